/*
 * Closed set of level orderings, held as three singleton constants coded 0 to 2. The private
 * constructor allows no other instances, so values can be compared by reference.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public final class LevelType
{
	private int id;

	private LevelType(int anID)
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

	public static final LevelType Ordered = new LevelType(0);
	public static final LevelType UnOrdered = new LevelType(1);
	public static final LevelType ExplicitelyOrdered = new LevelType(2);
}
