package com.lorrerio.clemenza.framework.sdi.util;

/**
* FixedPositionIntArray: A special kind of dynamic integer array, the size of which
* cannot be trimmed below its stored elements, and whose entries keep their positions.
* 
* @see DynamicIntArray
*/
public final class FixedPositionIntArray extends DynamicIntArray
{
	/*****************************CONSTRUCTORS*******************************/
	
	public FixedPositionIntArray(int initialSize, int increment)
	{
		super(initialSize, increment);
	}
	
	public FixedPositionIntArray(int initialSize)
	{
		super(initialSize);
	}
		
	/********************************METHODS**********************************/
	
	/**
	 * Resize the array. No trimming below the stored elements is allowed
	 * @param newSize size to resize to
	 */
	public final synchronized void resize(int newSize)
	{
		// Shrinking goes through the overridden shrinkArray, which throws below the stored size;
		// super.resize then runs again with the same size, which has no effect once the length
		// equals newSize.
		if(newSize < members.length) 	// Trimming not easy
			shrinkArray(newSize);
		
		super.resize(newSize);
	}
	
	/**
	 * Shrink the array.
	 * <br><b>No trimming</b>
	 * @param newSize size to which the array needs to be trimmed
	 * @throws UnsupportedOperationException if trimming is requested
	 */
	protected final synchronized void shrinkArray(int newSize)
	{
		if(newSize < actualArrSize)
			throw new UnsupportedOperationException(
					"FixedPositionIntArray: Cannot trim the array below size -- (" + 
					newSize + "<" + actualArrSize + ")");
		
		super.shrinkArray(newSize);
	}
	
	/**
     * Sets the entry at the given index to NULL without shifting the
     * other entries. Index 0 is left untouched.
     */
	public final synchronized void removeElementAt(int index)
	{	
		// Entries never shift, so offsets kept elsewhere stay valid; index 0 is never cleared and
		// the size never goes down.
		if (index >= actualArrSize || index <= 0)
			return;
		
		//Set the value to NULL
		members[index] = NULL;
	}
	
}
