package com.lorrerio.clemenza.framework.sdi.util;

import java.util.Arrays;

/**
* A dynamic integer array, which grows as elements are added.
* Wraps a plain integer array.
*/
public class DynamicIntArray 
{
	/*****************************MEMBER VARIABLES*****************************/
	
	/**
	 * Member intitialized to store actual integer elements of this array
	 */
	protected int[] members;

	/**
	 * Size of actual array where we store the data
	 */
	protected int actualArrSize ;

	/**
	 * Amount by which the array grows
	 */
	private int increment;
	
	/**
     * Offset of locally invalid members of the dynamic array
     */
	public static final int NULL = -1;
	
	/*****************************CONSTRUCTORS*******************************/
	
	public DynamicIntArray(int initialSize, int increment)
	{
		actualArrSize = 0;
		this.increment = increment;
		members = new int[initialSize];
	}
	
	public DynamicIntArray(int initialSize)
	{
		actualArrSize = 0;
		// The default increment is a tenth of the initial size, plus 10 when that is 10 or less:
		// 50 gives 15, 200 gives 20.
		increment = initialSize / 10;
		increment = increment > 10 ? increment : increment + 10;
		members = new int[initialSize];
	}
	
	
	/********************************METHODS**********************************/

	/**
	 * Increments the increment of the array: by (size/10) each time
	 */
	private final int getIncrement()
	{
		// Each call permanently raises the stored increment by a tenth of the current size, so
		// growth steps get larger over time.
		increment += actualArrSize / 10;
		return increment;
	}
	
	/**
	 * If a record is contained in the array or not
	 * <p>May not be very efficient for big arrays
	 * @param entry value to test
	 * @return true if it is actually a valid entry
	 */
	public final synchronized boolean contains(int entry)
	{
		for(int i = 0; i < actualArrSize; i++)
		{
			if(entry == members[i]) return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if any of the record is contained in the passed array
	 * <p>May not be very efficient for big arrays
	 * @param arr Array to test
	 * @return true if any of the records passed is contained in this array
	 */
	public final boolean containsAny(DynamicIntArray arr)
	{
		return containsAny(arr.getAllMemberCopy());
	}
	
	/**
	 * Checks if any of the record is contained in the passed array
	 * <p>May not be very efficient for big arrays
	 * @param arr Array to test
	 * @return true if any of the records passed is contained in this array
	 */
	public final synchronized boolean containsAny(int[] arr)
	{
		for(int i = 0; i < arr.length; i++)
		{
			if(contains(arr[i])) return true;
		}
		
		return false;
	}
	
	
	/**
	 * Checks if all of the record is contained in the passed array
	 * <p>May not be very efficient for big arrays
	 * @param arr Array to test
	 * @return true if all of the records passed is contained in this array
	 */
	public final boolean containsAll(DynamicIntArray arr)
	{
		return containsAll(arr.getAllMemberCopy());
	}
	
	/**
	 * Checks if all of the record is contained in the passed array
	 * <p>May not be very efficient for big arrays
	 * @param arr Array to test
	 * @return true if all of the records passed is contained in this array
	 */
	public final synchronized boolean containsAll(int[] arr)
	{
		for(int i = 0; i < arr.length; i++)
		{
			if(!contains(arr[i])) return false;
		}
		
		return true;
	}
	
	/**
	 * Add an integer to the members array
	 * @param entry value to be added
	 */
	public final synchronized void addElement(int entry)
	{
		// Growth happens only when full, before the write, so the write index is always in range.
		if (actualArrSize == members.length)
		{
			members = getLargerArray(members, getIncrement());
		}
		
		members[actualArrSize++] = entry;
	}
	
	/**
	 * Append the passed number of NULL entries to this array
	 * @param entryCount Number of entries requested
	 */
	public final synchronized void addNullEntries(int entryCount)
	{
		// getIncrement is called only when growing, so the stored increment does not change
		// otherwise.
		if(members.length < actualArrSize + entryCount) 
			resize(actualArrSize + entryCount + getIncrement());
		
		for (int i=0; i<entryCount; i++)
		{
			members[actualArrSize++] = NULL;
		}
	}
	
	
	/**
	 * Add the set of elements passed to this array
	 * @param entries array of entires
	 */
	public final synchronized void addAll(int[] entries)
	{
		if(entries != null && entries.length > 0)
		{
			if(members.length < actualArrSize + entries.length) 
				resize(actualArrSize + entries.length + getIncrement());
			
			for (int i=0; i<entries.length; i++)
			{
				members[actualArrSize++] = entries[i];
			}
		}
	}

	public final synchronized void addElement(int index, int entry)
	{
		addElement(index, entry, 0);
	}
	
	/**
	* Add an integer to the members array at the administered index
	* If the index is found greater than the current array size, it 
	* fills up the gap with NULL entries
	* @param index Location where the element of the value is to be placed
	* @param entry value to be added
	* @param reserveAdditionalSize Reserve this space after the required index as well
	*/
	public final synchronized void addElement(int index, int entry, int reserveAdditionalSize)
	{
		if(reserveAdditionalSize < 0) reserveAdditionalSize = 0;
		
		// index comes starting with zero. Shift it 1 up, therefore!
		int reservedArraySize = index + 1 + reserveAdditionalSize; // least possible new array size  
		
		// Honor the NULL value!
		if(index == NULL) return;
		
		// If the new array size is less than or equal to the current occupied size of the array then just set the value at the index
		if(reservedArraySize <= actualArrSize)
		{
			members[index] = entry;
		}
		else
		{
			//If the new array size is greater than or equal to the absolute array size then
			//recreate a larger array: of size (reservedArraySize + increment)
			if(reservedArraySize >= members.length) 
			{
				// Using >= leaves at least one spare slot when the reserved size equals the
				// capacity.
				resize(reservedArraySize + getIncrement());
			}
			
			//Finally, add the element at the index specified
			//If the administered index is greater than the current occupied size, then fill up 
			//unfilled position from the end of the occupied array to the administered index with NULL
			if(index > actualArrSize || reserveAdditionalSize > 0)
			{
				// The gap between the old end and the new size is filled with NULL, so reads of unset
				// slots return -1, like reads out of range.
				fillArray(actualArrSize, reservedArraySize, members);
			}
			
			//Added here the member, both if there are spaces in between and if it is perfect anyway
			members[index] = entry;
			
			// The size becomes index + 1 + reserve, so the reserved slots count as stored and hold
			// NULL.
			actualArrSize = reservedArraySize;
		}
	}
	
    /**
     * Fills the entries of the passed array from the start index
     * up to (but not including) the end index with NULL.
     * <br><b>This method does not check the array bounds.</b>
     */
	private final void fillArray(int fromIndex, int toIndex, int[] array)
	{
		Arrays.fill(array, fromIndex, toIndex, NULL);
	}
	
	
	/**
	 * Get a larger array, adding the administered size incrementor to the passed 
	 * array
	 * @param arrToGrow Source array to GROW
	 * @return The new array with larger size
	 */
	protected static final int[] getLargerArray(int[] arrToGrow, int increment)
	{
		int[] newArray = new int[arrToGrow.length + increment];
		
		System.arraycopy(arrToGrow, 0, newArray, 0, arrToGrow.length);
				
		return newArray;
	}
	
	/**
	 * Removes an element value from current array
	 * @param element value to be removed from the array
	 */
	public final synchronized void removeElement(int element)
	{
		// An element not present gives index -1, which removeElementAt ignores.
		removeElementAt(indexOf(element));
	}

	/**
	 * Find out index of an element. If not found, return -1
	 * 
	 * @param element value to search for
	 * @return index of the element, or else -1 
	*/
	public final synchronized int indexOf(int element)
	{
		for (int i=0; i<actualArrSize; i++)
		{
			if(members[i] == element)
				return i;
		}
		return -1;
	}
	
	/**
	 * Removes an element value at the specified index
	 * @param index integer entry at which the element is to removed from the array
	 */
	public synchronized void removeElementAt(int index)
	{	
		if (index >=actualArrSize || index < 0)
			return;
		
		//If not last element, actually shift them and remove
		for(int i = index; i < actualArrSize - 1; i++)
			members[i] = members[i + 1];
		
		actualArrSize--;
	}
	
	
	/**
	 * Gets member value for the index supplied
	 * @param index integer entry at which the element value is required
	 * @return integer element at the index
	 */
	public final synchronized int getElementAt(int index)
	{	
		// Out-of-range reads return -1, the same as a stored NULL, so callers cannot tell the two
		// apart.
		if (index >=actualArrSize || index < 0)
			return -1;
		
		return (members[index]);
	}
	
	
	public final synchronized int size()
	{				
		return actualArrSize;
	}
	
	
	/**
	 * Re-initialization
	 */
	public final synchronized void clear()
	{
		// Slots past the size are also set to -1, so later growth by addElement with an index sees
		// NULL in them.
		Arrays.fill(members, -1);
		actualArrSize = 0;
	}
	
	/**
	 * Resize the array. This may mean to REDUCE (i.e. shrink) the array if 
	 * the newSize passed is less than the current length of the array
	 * @param newSize
	 */
	public synchronized void resize(int newSize)
	{
		if(newSize < members.length)	
		{
			shrinkArray(newSize);
		}
		else
		{
			// GROWTH!
			members = getLargerArray(members, newSize - members.length);
		}
	}
	
	/**
	 * Shrinks the underlying array to the number of stored elements,
	 * without losing any data.
	 */
	public final synchronized void shrinkToSize()
	{
		shrinkArray(actualArrSize);
	}
	
	/**
	 * Low level method to truncate the array at the desired new size
	 * @param newSize Size of the new array
	 */
	protected synchronized void shrinkArray(int newSize)
	{
		// Passing newSize greater than the stored size is fine; newSize above the capacity makes
		// the copy throw.
		int newArray[] = new int[newSize];
		
		if (newSize < actualArrSize)
		{
			System.err.println("#######Warning: Shrinking the array to size(" + 
					newSize + ") lower than the actual size(" + actualArrSize + 
					"), some entries might be lost");
			actualArrSize = newSize;
		}
		
		System.arraycopy(members, 0, newArray, 0, newSize);
		
		members = newArray;
	}
	
	/**
	 * Same as removeElementAt
	 */
	public final synchronized void delete(int index)
	{
		removeElementAt(index);
	}

	/**
	 * Get member array
	 * 
	 * @param shrinkToSize 'true' means shrink the members array to the number of stored elements first
	 * @return the underlying integer array
	*/
	public final synchronized int[] getAllMembers(boolean shrinkToSize)
	{
		// The returned array is the live backing array, not a copy; it may be longer than size()
		// unless shrinking is asked for.
		if(shrinkToSize && (actualArrSize < members.length)) shrinkToSize();
		
		return (members);
	}

	/**
	 * Get the copy of the member array
	 * 
	 * @return copy of the stored elements
	*/
	public final synchronized int[] getAllMemberCopy()
	{
		int[] retArr = new int[actualArrSize];
		System.arraycopy(members, 0, retArr, 0, actualArrSize);
		
		return retArr;
	}

	
	/**
	 * Its returns something like "4[4, 4, 2, 5]"
	 */
	public final String toString()
	{
		// For example three stored values 4, 2, 5 give "3[4, 2, 5]".
		StringBuffer sb = new StringBuffer(10000).append(actualArrSize).append("[");
		for(int i = 0; i < (actualArrSize - 1); i++)
			sb.append(members[i]).append(", ");
		
		if(actualArrSize > 0) sb.append(members[actualArrSize-1]);
		
		sb.append("]");

		return sb.toString();
	}
}
