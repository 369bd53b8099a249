/*
 * Pairs a propagation technique with an array of termination levels. The fields are public and the
 * constructor keeps the array reference it is given, so the getters and direct field access see
 * the same array.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public class Propagation
{
	public PropagationTechnique m_type;
	public TerminationLevel[] m_termination_levels;

	public Propagation(PropagationTechnique type, TerminationLevel[] termination_levels)
	{
		m_type = type;
		m_termination_levels = termination_levels;
	}

	/**
	 * @return the m_type
	 */
	public PropagationTechnique getType()
	{
		return m_type;
	}

	/**
	 * @return the m_termination_levels
	 */
	public TerminationLevel[] getTerminationLevels()
	{
		return m_termination_levels;
	}
}
