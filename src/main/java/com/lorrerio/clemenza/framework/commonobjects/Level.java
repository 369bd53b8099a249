/*
 * Pairs a shared InterfaceLevel with the id of the dimension it is used in, so one level
 * definition placed in two dimensions gives two unequal Level values. Equality and hashing combine
 * both fields, and nearly every accessor forwards to the wrapped level. The no-argument
 * constructor leaves both fields null, so setInterfaceLevel must be called before any forwarding
 * getter, or that getter throws NullPointerException.
 */
package com.lorrerio.clemenza.framework.commonobjects;

import java.util.Objects;

public class Level
{
	private InterfaceLevel m_interfaceLevel;
	private Long m_lDimensionId;

	public Level()
	{
	}

	public Level(InterfaceLevel interfaceLevel, Long lDimensionId)
	{
		m_interfaceLevel = interfaceLevel;
		m_lDimensionId = lDimensionId;
	}

	public boolean equals(Object other)
	{
		if (other != null && other instanceof Level)
		{
			// Objects.equals lets either field be null without throwing; the same interface level
			// under different dimension ids compares unequal.
			return Objects.equals(m_interfaceLevel, ((Level) other).m_interfaceLevel)
					&& Objects.equals(m_lDimensionId, ((Level) other).m_lDimensionId);
		}
		else
			return false;
	}

	public int hashCode()
	{
		return Objects.hash(m_interfaceLevel, m_lDimensionId);
	}

	public String toString()
	{
		// Guarded so that a Level built with the no-argument constructor can still be printed.
		return m_interfaceLevel == null ? "null" : m_interfaceLevel.toString();
	}

	/**
	 * @param m_interfaceLevel
	 *            the m_interfaceLevel to set
	 */
	public void setInterfaceLevel(InterfaceLevel m_interfaceLevel)
	{
		this.m_interfaceLevel = m_interfaceLevel;
	}

	/**
	 * @return the m_lDimensionId
	 */
	public Long getDimensionId()
	{
		return m_lDimensionId;
	}

	/**
	 * @param m_lDimensionId
	 *            the m_lDimensionId to set
	 */
	public void setDimensionId(Long m_lDimensionId)
	{
		this.m_lDimensionId = m_lDimensionId;
	}

	public long getId()
	{
		// Unlike toString, the forwarding getters from here down have no null check on the wrapped
		// level.
		return this.m_interfaceLevel.getId();
	}

	public String getName()
	{
		return this.m_interfaceLevel.getName();
	}

	public String getDescription()
	{
		return this.m_interfaceLevel.getDescription();
	}

	public boolean isCustom()
	{
		return this.m_interfaceLevel.isCustom();
	}

	public int getOffset()
	{
		return this.m_interfaceLevel.getOffset();
	}

	public String getCode()
	{
		return this.m_interfaceLevel.getCode();
	}

	public boolean isShared()
	{
		return this.m_interfaceLevel.isShared();
	}

	public Long getPersistanceId()
	{
		return this.m_interfaceLevel.getPersistanceId();
	}

	public LevelType getType()
	{
		return this.m_interfaceLevel.getType();
	}
}
