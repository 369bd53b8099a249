/*
 * Closed set of measure storage kinds, held as singleton constants coded 0 to 3, which value() and
 * toString() expose. The private constructor allows no other instances, so reference comparison is
 * enough.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public final class MeasureStorageType
{
	private int id;

	private MeasureStorageType(int anID)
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

	public static final MeasureStorageType STORED = new MeasureStorageType(0);
	public static final MeasureStorageType COMPUTED = new MeasureStorageType(1);
	public static final MeasureStorageType COMPUTED_ONCE = new MeasureStorageType(2);
	public static final MeasureStorageType INVALID_STORAGE_TYPE = new MeasureStorageType(3);
}
