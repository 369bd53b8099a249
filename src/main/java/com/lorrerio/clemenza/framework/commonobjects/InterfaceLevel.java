/*
 * Holds one hierarchy level's data: name, id, description, offset, type, custom and shared flags,
 * persistence id and code. All of it is set once in the constructor; there are no setters. equals
 * and hashCode both use only the level id, so instances act as keys by id in hash-based
 * collections.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public class InterfaceLevel {

	private String mLevelName;
	
	private long mLevelId;
	private String mLevelDescription;
	private int mLevelOffset;
	private LevelType mLevelType;
	private boolean mIsCustom;
	/**
	 * Boxed, so a level may have no persistence id, and getPersistanceId then returns null.
	 */
	private Long m_lPersistanceId;
	private boolean m_bIsShared;
	private String m_strCode;
	
	public InterfaceLevel(
			String levelName, 
			long levelId,
			String levelDescription,
			int levelOffset,
			LevelType levelType,
			boolean bIsCustom,
			Long lPersistanceId,
			boolean bIsShared,
			String strCode)
	{
		mLevelName = levelName;
		mLevelId = levelId;
		mLevelDescription = levelDescription;
		mLevelOffset = levelOffset;
		mLevelType = levelType;
		mIsCustom = bIsCustom;
		m_lPersistanceId = lPersistanceId;
		m_bIsShared = bIsShared;
		m_strCode = strCode;
	}
	
	public boolean equals(Object other) {
		
		if ((other != null) &&   (other instanceof InterfaceLevel)) {
			// Levels are equal when their numeric ids match. All other fields are ignored, so a
			// level with id 7 named "A" equals a level with id 7 named "B".
			return (mLevelId == (((InterfaceLevel)other).mLevelId));
		}
		else {
			return false;
		}
	}
	
	public int hashCode() {
		// Hashes the same field that equals compares, so equal levels always get equal hash codes.
		return Long.hashCode(mLevelId);
	}
	
	/**
	 * Lists every field as name=value pairs separated by spaces.
	 */
	public String toString() {
		StringBuffer strBuff = new StringBuffer(100);
		strBuff.append("LevelName=").append(mLevelName)
			   .append(" LevelId=").append(mLevelId)
			   .append(" LevelDescription=").append(mLevelDescription)
			   .append(" LevelOffset=").append(mLevelOffset)
			   .append(" LevelType=").append(mLevelType)
			   .append(" IsCustom=").append(mIsCustom)
			   .append(" lPersistanceId=").append(m_lPersistanceId)
			   .append(" bIsShared=").append(m_bIsShared)
			   .append(" strCode=").append(m_strCode);
		return 
			strBuff.toString();
	}
	
	
	/**
	 * @return the bIsCustom
	 */
	public boolean isCustom() {
		return mIsCustom;
	}

	public String getDescription() {
		return mLevelDescription;
	}

	
	public long getId() {
		return mLevelId;
	}

	
	public String getName() {
		return mLevelName;
	}

	
	public int getOffset() {
		return mLevelOffset;
	}
	
	public LevelType getType() {
		return mLevelType;
	}

	public String getCode() {
		return m_strCode;
	}

	public Long getPersistanceId() {
		return m_lPersistanceId;
	}

	public boolean isShared() {
		return m_bIsShared;
	}
}
