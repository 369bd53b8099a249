/*
 * Describes a named, typed property with an id, a derived flag, a multi-valued flag and a current
 * value. The full constructor sets everything except the value, which stays null until setValue is
 * called. The no-argument constructor leaves the id at 0 and both flags false. The boolean setters
 * reuse the getter names and differ from them only by taking an argument.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public class Property
{
	private String m_strName;
	/**
	 * Held as a plain Object with no check against m_dtType, so callers must cast it to the type
	 * they expect.
	 */
	private Object m_value;
	private long m_lId;
	private DataType m_dtType;
	private boolean m_bIsDerived;
	private boolean m_bIsMultiValued;

	public Property()
	{
	}

	public Property(String strName, long lId, DataType dtType, boolean bIsDerived, boolean bIsMultiValued)
	{
		m_strName = strName;
		m_lId = lId;
		m_dtType = dtType;
		m_bIsDerived = bIsDerived;
		m_bIsMultiValued = bIsMultiValued;
	}

	/**
	 * @return the m_strName
	 */
	public String getName()
	{
		return m_strName;
	}

	/**
	 * @param strName
	 *            the m_strName to set
	 */
	public void setName(String strName)
	{
		m_strName = strName;
	}

	/**
	 * @return the m_value
	 */
	public Object getValue()
	{
		return m_value;
	}

	/**
	 * @param value
	 *            the m_value to set
	 */
	public void setValue(Object value)
	{
		m_value = value;
	}

	/**
	 * @return the m_lId
	 */
	public long getId()
	{
		return m_lId;
	}

	/**
	 * @param lId
	 *            the m_lId to set
	 */
	public void setId(long lId)
	{
		m_lId = lId;
	}

	public DataType getDataType()
	{
		return m_dtType;
	}

	public void setDataType(DataType m_dtType)
	{
		this.m_dtType = m_dtType;
	}

	public boolean isDerived()
	{
		return m_bIsDerived;
	}

	public void isDerived(boolean m_bIsDerived)
	{
		this.m_bIsDerived = m_bIsDerived;
	}

	public boolean isMultiValued()
	{
		return m_bIsMultiValued;
	}

	public void isMultiValued(boolean m_bIsMultiValued)
	{
		this.m_bIsMultiValued = m_bIsMultiValued;
	}

}
