package com.lorrerio.clemenza.framework.commonobjects;

/**
 * This holds a dimension, a propagation technique, and the free and fixed dimensions involved in
 * the mapping.
 */
public class MappingInfo
{
	private DimensionInfo m_dimImpl;
	private PropagationTechnique m_propagationTechnique;
	/**
	 * The free and fixed dimensions stay null until set, so callers must handle a null array as
	 * well as an empty one.
	 */
	private DimensionInfo[] m_freeDimensions = null;
	private DimensionInfo[] m_fixedDimensions = null;

	/**
	 * The dimension accessors are protected, unlike the public getters for the other fields.
	 */
	protected DimensionInfo getDimension()
	{
		return m_dimImpl;
	}

	protected void setDimension(DimensionInfo dimImpl)
	{
		m_dimImpl = dimImpl;
	}

	/**
	 * @param freeDimIDs
	 *            the m_freeDimensions to set
	 */
	protected void setFreeDimensions(DimensionInfo[] freeDimIDs)
	{
		m_freeDimensions = freeDimIDs;
	}

	/**
	 * Gets the m_freeDimensions for this MappingInfo.
	 * 
	 * @return The m_freeDimensions.
	 */
	public DimensionInfo[] getFreeDimensions()
	{
		return m_freeDimensions;
	}

	/**
	 * @param fixedDimIDs
	 *            the m_fixedDimensions to set
	 */
	protected void setFixedDimensions(DimensionInfo[] fixedDimIDs)
	{
		m_fixedDimensions = fixedDimIDs;
	}

	/**
	 * Gets the m_fixedDimensions for this MappingInfo.
	 * 
	 * @return The m_fixedDimensions.
	 */
	public DimensionInfo[] getFixedDimensions()
	{
		return m_fixedDimensions;
	}

	protected void setPropagationTechnique(PropagationTechnique propTech)
	{
		m_propagationTechnique = propTech;
	}

	public PropagationTechnique getPropagationTechnique()
	{
		return m_propagationTechnique;
	}
}
