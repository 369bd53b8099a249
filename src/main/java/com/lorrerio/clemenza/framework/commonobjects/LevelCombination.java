package com.lorrerio.clemenza.framework.commonobjects;

/**
 * This is one set of level references, one per dimension, together with how a measure is stored
 * for that set.
 */
public class LevelCombination
{
	private LevelReference[] m_levelReferences;
	private MeasureStorageType m_measureStorageType;

	/**
	 * The array is kept by reference, so later changes by the caller show through
	 * getLevelReferences.
	 */
	public LevelCombination(LevelReference[] levelReferences, MeasureStorageType measureStorageType)
	{
		m_levelReferences = levelReferences;
		m_measureStorageType = measureStorageType;
	}

	/**
	 * @param measureStorageType
	 *            the m_measureStorageType to set
	 */
	protected void setMeasureStorageType(MeasureStorageType measureStorageType)
	{
		m_measureStorageType = measureStorageType;
	}

	/**
	 * 
	 * @return The m_measureStorageType of type MeasureStorageType is returned
	 */
	public MeasureStorageType getMeasureStorageType()
	{
		return m_measureStorageType;
	}

	/**
	 * @param colLevels
	 *            The m_levelReferences to set.
	 */
	protected void setLevelReferences(LevelReference[] colLevels)
	{
		m_levelReferences = colLevels;
	}

	/**
	 * Gets the m_levelReferences for this LevelCombination.
	 * 
	 * @return The m_levelReferences.
	 */
	public LevelReference[] getLevelReferences()
	{
		return m_levelReferences;
	}
}
