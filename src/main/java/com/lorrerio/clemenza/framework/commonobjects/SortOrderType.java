/*
 * Sort directions as two singleton constants, Ascending coded 0 and Descending coded 1; the
 * private constructor allows no other instances.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public final class SortOrderType
{
	private int id;

	private SortOrderType(int anID)
	{
		this.id = anID;
	}

	public String toString()
	{
		return Integer.toString(this.id);
	}

	public int value()
	{
		return this.id;
	}

	public static final SortOrderType Ascending = new SortOrderType(0);
	public static final SortOrderType Descending = new SortOrderType(1);
}
