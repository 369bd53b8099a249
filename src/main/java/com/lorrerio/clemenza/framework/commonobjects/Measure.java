/*
 * Wraps an InterfaceMeasure together with a dimension id, keeping its own copy of each and also
 * passing both to the Member superclass. Member's getters, equals and hashCode then read the same
 * values. Each setter updates both copies so they stay in step. Measure-specific getters forward
 * to the wrapped measure and throw NullPointerException if it was never set.
 */
package com.lorrerio.clemenza.framework.commonobjects;

import java.io.Serializable;
import java.util.Vector;

public class Measure extends Member implements Serializable
{
	private InterfaceMeasure m_intfMeasure;
	private Long m_lDimId;

	/**
	 * Leaves every field null, in Member as well; setIntfMeasure and setDimensionId must be called
	 * before the getters are used.
	 */
	public Measure()
	{

	}

	public Measure(InterfaceMeasure intfMeasure, Long lDimId)
	{
		super(intfMeasure, lDimId);
		m_intfMeasure = intfMeasure;
		m_lDimId = lDimId;
	}

	public String toString()
	{
		// Guarded so that a Measure built with the no-argument constructor can still be printed.
		return m_intfMeasure == null ? "null" : m_intfMeasure.toString();
	}

	public Long getDimensionId()
	{
		return m_lDimId;
	}

	public void setDimensionId(Long m_lDimId)
	{
		// The superclass copy drives equals and hashCode, so updating only this field would let
		// them disagree with getDimensionId.
		super.setDimId(m_lDimId);
		this.m_lDimId = m_lDimId;
	}

	/**
	 * @param intfMeasure
	 *            the m_intfMeasure to set
	 */
	public void setIntfMeasure(InterfaceMeasure intfMeasure)
	{
		super.setIntfMember(intfMeasure);
		m_intfMeasure = intfMeasure;
	}

	public DataType getDataType()
	{
		return m_intfMeasure.getDataType();
	}

	public Vector getValDescriptors()
	{
		return m_intfMeasure.getValDescriptors();
	}

	public String getShortName()
	{
		return m_intfMeasure.getShortName();
	}

	public String getFormula()
	{
		return m_intfMeasure.getFormula();
	}

	public boolean isComputed()
	{
		return m_intfMeasure.isComputed();
	}

	public boolean isStored()
	{
		return m_intfMeasure.isStored();
	}

	public boolean isEvaluateOnChange()
	{
		return m_intfMeasure.isEvaluateOnChange();
	}

	public boolean isConstrained()
	{
		return m_intfMeasure.isConstrained();
	}

	public boolean isConsistent()
	{
		return m_intfMeasure.isConsistent();
	}

	public boolean isSingleValued()
	{
		return m_intfMeasure.isSingleValued();
	}

	public int getPrecomputationThreshold()
	{
		return m_intfMeasure.getPrecomputationThreshold();
	}

	public DependentDimension[] getDepDimensions()
	{
		return m_intfMeasure.getDepDimensions();
	}

	public long[] getSourceMeasures()
	{
		return m_intfMeasure.getSourceMeasures();
	}

	public MappingInfo getMappingInfo()
	{
		return m_intfMeasure.getMappingInfo();
	}
}
