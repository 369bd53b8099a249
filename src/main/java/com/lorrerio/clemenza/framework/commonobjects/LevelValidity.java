package com.lorrerio.clemenza.framework.commonobjects;

/**
 * This marks a member range on one level, from a start member id to an end member id, and says
 * whether the range is stored.
 */
public class LevelValidity
{
	private long m_levelId;
	private long m_startMemberId;
	private long m_endMemberId;
	private boolean m_isStored;

	public LevelValidity(long levelId, long startMemberId, long endMemberId, boolean isStored)
	{
		m_levelId = levelId;
		m_startMemberId = startMemberId;
		m_endMemberId = endMemberId;
		m_isStored = isStored;
	}

	/**
	 * @param isStored
	 *            the m_isStored to set
	 */
	protected void isStored(boolean isStored)
	{
		m_isStored = isStored;
	}

	/**
	 * 
	 * @return the m_isStored flag of this range
	 */
	public boolean isStored()
	{
		return m_isStored;
	}

	/**
	 * @param level
	 *            the m_levelId to set
	 */
	protected void setLevel(long level)
	{
		m_levelId = level;
	}

	/**
	 * 
	 * @return The m_levelId of type long is returned
	 */
	public long getLevel()
	{
		return m_levelId;
	}

	protected void setStartMemberId(long startMemberId)
	{
		m_startMemberId = startMemberId;
	}

	/**
	 * 
	 * @return The m_startMemberId as a String is returned
	 */
	public String getStartMemberId()
	{
		return Long.toString(m_startMemberId);
	}

	protected void setEndMemberId(long endMemberId)
	{
		m_endMemberId = endMemberId;
	}

	/**
	 * 
	 * @return The m_endMemberId as a String is returned
	 */
	public String getEndMemberId()
	{
		return Long.toString(m_endMemberId);
	}
}
