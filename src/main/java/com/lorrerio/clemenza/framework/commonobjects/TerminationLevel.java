/*
 * Holds a hierarchy id with an upper and a lower level id. All three fields are set once in the
 * constructor and have no setters, so an instance never changes. Nothing here checks that the two
 * levels belong to the hierarchy or how they are ordered relative to each other.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public class TerminationLevel
{
	private long m_hierarchy_id;
	private long m_upper_level_id;
	private long m_lower_level_id;

	public TerminationLevel(long hierarchy_id, long upper_level_id, long lower_level_id)
	{
		m_hierarchy_id = hierarchy_id;
		m_upper_level_id = upper_level_id;
		m_lower_level_id = lower_level_id;
	}

	/**
	 * @return the m_hierarchy_id
	 */
	public long getHierarchyId()
	{
		return m_hierarchy_id;
	}

	/**
	 * @return the m_upper_level_id
	 */
	public long getUpperLevelId()
	{
		return m_upper_level_id;
	}

	/**
	 * @return the m_lower_level_id
	 */
	public long getLowerLevelId()
	{
		return m_lower_level_id;
	}
}
