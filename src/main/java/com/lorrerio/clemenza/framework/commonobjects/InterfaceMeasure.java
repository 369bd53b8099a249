/*
 * Measure member carrying a data type, formula, several behaviour flags, a precomputation
 * threshold, per-dimension dependency details and source measure ids. The constructor passes the
 * identity and position data to InterfaceMember and stores the rest here. Afterwards only the
 * evaluate-on-change, constrained, consistent and single-valued flags can change, through
 * one-argument overloads of their is-methods.
 */
package com.lorrerio.clemenza.framework.commonobjects;

import java.util.Vector;

public class InterfaceMeasure extends InterfaceMember{

	private DataType m_dtType;
	private Vector m_vecValDesc;
	private String  m_strShortName;
	private String  m_formula;
	private boolean m_bIsComputed;
	private boolean m_bIsStored;
	private boolean m_IsEvaluateOnChange;
	private boolean m_IsConstrained;
	private boolean m_IsConsistent;
	private boolean m_IsSingleValued;
	/**
	 * Integer threshold stored exactly as given; no range is checked.
	 */
	private int  m_precomputationThreshold;
	/**
	 * Each element describes how this measure depends on one dimension.
	 */
	private DependentDimension[] m_vecDepDimImpl;
	/**
	 * The null initializer is always overwritten, because the constructor assigns this field from
	 * its argument.
	 */
	private long[] m_sourceMeasures = null;
	private MappingInfo m_mappingInfo;	
	
	public  InterfaceMeasure(
			Long lId, String strName,String strCode, String strDescription, Integer offset, Integer levelOffset,
			DataType dtType,
			String formula,
			boolean bIsComputed,
			boolean bIsStored,
			boolean IsEvaluateOnChange,
			boolean IsConstrained,
			boolean IsConsistent,
			boolean IsSingleValued,
			int precomputationThreshold,
			DependentDimension[] vecDepDimImpl,
			long[] sourceMeasures
	)
	{
		// The superclass takes its arguments in a different order from this constructor's
		// parameters: offset, levelOffset, code, id, name, description. Reordering them here would
		// silently pass the wrong values, because several share a type.
		super(offset, levelOffset, strCode, lId, strName, strDescription);
		m_dtType = dtType;
		m_formula = formula;
		m_bIsComputed = bIsComputed;
		m_bIsStored = bIsStored;
		m_IsEvaluateOnChange = IsEvaluateOnChange;
		m_IsConstrained = IsConstrained;
		m_IsConsistent = IsConsistent;
		m_IsSingleValued = IsSingleValued;
		m_precomputationThreshold = precomputationThreshold;
		// Both arrays are stored by reference. The getters return those same arrays, so changes
		// made by the caller, or through the getters, alter this measure.
		m_vecDepDimImpl = vecDepDimImpl;
		m_sourceMeasures = sourceMeasures;
	}

	
	public DataType getDataType() {
		return m_dtType;
	}

	public Vector getValDescriptors() {
		return m_vecValDesc;
	}

	public String getShortName() {
		return m_strShortName;
	}

	public String getFormula() {
		return m_formula;
	}

	public boolean isComputed() {
		return m_bIsComputed;
	}

	public boolean isStored() {
		return m_bIsStored;
	}

	public boolean isEvaluateOnChange() {
		return m_IsEvaluateOnChange;
	}
	
	/**
	 * A one-argument overload of isEvaluateOnChange that acts as the setter; the other flags below
	 * follow the same pattern.
	 */
	public void isEvaluateOnChange(boolean m_IsEvaluateOnChange) {
		this.m_IsEvaluateOnChange = m_IsEvaluateOnChange;
	}

	public boolean isConstrained() {
		return m_IsConstrained;
	}
	
	public void isConstrained(boolean m_IsConstrained) {
		this.m_IsConstrained = m_IsConstrained;;
	}
	
	public boolean isConsistent() {
		return m_IsConsistent;
	}
	
	public void isConsistent(boolean m_IsConsistent) {
		this.m_IsConsistent = m_IsConsistent;;
	}
	
	public boolean isSingleValued() {
		return m_IsSingleValued;
	}
	
	public void isSingleValued(boolean m_IsSingleValued) {
		this.m_IsSingleValued = m_IsSingleValued;;
	}
	
	
	public int getPrecomputationThreshold() {
		return m_precomputationThreshold;
	}

	public DependentDimension[] getDepDimensions() {
		return m_vecDepDimImpl;
	}

	
	/**
	 * Ids of other measures, stored as a primitive long array; returns whatever array the
	 * constructor received, which may be null.
	 */
	public long[] getSourceMeasures() {
		return m_sourceMeasures;
	}

	
	public MappingInfo getMappingInfo() {
		return m_mappingInfo;
	}
}
