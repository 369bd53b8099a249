package com.lorrerio.clemenza.framework.commonobjects;

/**
 * This names a level by its code and the code of its dimension, not by numeric ids.
 */
public class LevelReference
{
	private String m_levelCode;
	private String m_dimCode;

	public LevelReference(String levelCode, String dimCode)
	{
		m_levelCode = levelCode;
		m_dimCode = dimCode;
	}

	/**
	 * 
	 * @return The m_levelCode of type String is returned
	 */
	public String getLevelCode()
	{
		return m_levelCode;
	}

	protected void setLevelCode(String levelCode)
	{
		m_levelCode = levelCode;
	}

	/**
	 * 
	 * @return The m_dimCode of type String is returned
	 */
	public String getDimension()
	{
		return m_dimCode;
	}

	protected void setDimension(String dimensionCode)
	{
		m_dimCode = dimensionCode;
	}
}
