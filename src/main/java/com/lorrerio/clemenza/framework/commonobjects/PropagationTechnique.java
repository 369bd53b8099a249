/*
 * Closed set of propagation techniques, held as singleton constants coded 0 to 2.
 * INVALID_PROPAGATION_TECHNIQUE is a constant of its own, and the private constructor allows no
 * others.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public final class PropagationTechnique
{
	private int id;

	private PropagationTechnique(int anID)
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

	public static final PropagationTechnique SUM = new PropagationTechnique(0);
	public static final PropagationTechnique AVERAGE = new PropagationTechnique(1);
	public static final PropagationTechnique INVALID_PROPAGATION_TECHNIQUE = new PropagationTechnique(2);
}
