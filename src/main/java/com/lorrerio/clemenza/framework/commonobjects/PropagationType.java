/*
 * Closed set of propagation directions, held as singleton constants coded 0 to 3.
 * InvalidPropagationType is an ordinary member of the set, and the private constructor allows no
 * other instances.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public final class PropagationType
{
	private int id;

	private PropagationType(int anID)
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

	public static final PropagationType Upward = new PropagationType(0);
	public static final PropagationType Downward = new PropagationType(1);
	public static final PropagationType Bidirectional = new PropagationType(2);
	public static final PropagationType InvalidPropagationType = new PropagationType(3);
}
