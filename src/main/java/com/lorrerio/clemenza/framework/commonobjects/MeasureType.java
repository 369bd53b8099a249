/*
 * Closed set of measure kinds, held as four singleton constants coded 0 to 3. The private
 * constructor allows no other instances, so values are compared by reference.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public final class MeasureType
{
	private int id;

	private MeasureType(int anID)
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

	public static final MeasureType General = new MeasureType(0);
	public static final MeasureType Input = new MeasureType(1);
	public static final MeasureType TimeSeries = new MeasureType(2);
	public static final MeasureType DailyInput = new MeasureType(3);
}
