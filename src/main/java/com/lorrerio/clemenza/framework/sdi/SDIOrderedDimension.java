package com.lorrerio.clemenza.framework.sdi;

import com.lorrerio.clemenza.framework.commonobjects.DimensionType;
import com.lorrerio.clemenza.framework.commonobjects.InterfaceMember;
import com.lorrerio.clemenza.framework.commonobjects.LevelType;
import com.lorrerio.clemenza.framework.exceptions.ObjectNotFoundException;
import com.lorrerio.framework.exceptions.UserException;

/**
 * Represents a dimension on which a total order is defined (e.g Time)
 * 
 */
public final class SDIOrderedDimension extends SDIDimension 
{
	/*********************** CONSTRUCTORS **********************/
	
	public SDIOrderedDimension(String strDimensionCode, DimensionType DimensionType, boolean bIsHierarchical, int initialMemberSize, int initialLevelSize) 
	{
		super(strDimensionCode, DimensionType, bIsHierarchical, initialMemberSize, initialLevelSize);
	}

	
	/**
	 * Add a member to the Dimension OffsetScheme.
	 * If this member is not present, it is added with the basic information found in the InterfaceMember
	 * object passed
	 * If the member exists and a member code is given, its information is updated
	 * and the offset scheme is left as it is.
	 * In both cases, update the indexes
	 * @param pimMember The member to add
	 * @param offMemberAtOrderLevel Offset of the member used to determine the order
	 */
	public void AddMemberToOffsetScheme(InterfaceMember pimMember, int offMemberAtOrderLevel) throws UserException, ObjectNotFoundException 
	{
		int offMember = pimMember.getMemberOffset();
		int offLevel  = pimMember.getLevelOffset();
		
		// The level offset from the interface member indexes the level array directly; an offset
		// outside it throws.
		SDILevel pLevel = sdiLevelArr[offLevel];
		// Add the member only if this is a new member
		if(m_voffsetArray.getElementAt(offMember) == -1)
		{
			int offPrevMember = -1;
			
			// For explicitly ordered levels the position is derived from the member at the order
			// level; for other levels that offset is used as the previous member as given.
			if (pLevel.GetLevelType() == LevelType.ExplicitelyOrdered) 
			{
				OrderDeterminationReturnClass retClass = OrderDetermination(offLevel, offMemberAtOrderLevel);
				offPrevMember = retClass.offPrevMember;
			}
			else		// No order info provided
				offPrevMember = offMemberAtOrderLevel;
	
			// Update the indexes
			populateIndexes(pimMember);
			
			SDIMember pNewMember = new SDIMember(pimMember, this, offPrevMember);
	
			m_vmemArray.add(pNewMember);
			// The offset map points this member's offset at the slot just added to the member
			// array, so the add must come first.
			m_voffsetArray.addElement(offMember,getMemberArrayIndex());
			
			populateRelationArrays(pLevel, pNewMember, null, null, null);
			
			
			int offNextMember = -1;
			if (pLevel.GetLevelType() == LevelType.ExplicitelyOrdered)
			{
				offNextMember = pLevel.AddMemberToLevel(offMember, offPrevMember);
				if (offNextMember != -1)
					GetMember(offNextMember).SetPrevMember(offMember);
			}
			else
				pLevel.AddMemberToLevel(offMember); // Add this member to the level and increase total members count
	
			// The next link is set from the level add for explicitly ordered levels; otherwise a new
			// member here ends the order.
			pNewMember.SetNextMember(offNextMember);
		}
		else
		{
			SDIMember pMember = GetMember(offMember);
			
			// Update the member information
			if(pimMember.getMemberCode() != null)
			{
				removeMemberFromNameIndex(pMember.GetInterfaceMember());
				pMember.SetMemberInfo(pimMember);
				
				// Update indexes: if this member previously had all null values
				// then indexes will not match
				populateIndexes(pimMember);
				
				// Ordering not being considered at this stage
			}
		}
	}


	/**
	 * Add the given member to the dimension offset scheme
	 * @param pimMember The member to add
	 * @param offPrevMember  Previous member's offset
	 * @param voffParentMembers Array of offsets of parent members
	 * @return The offset of the member added
	 * @throws ObjectNotFoundException 
	 * @throws UserException 
	 */
	protected int AddMemberToOffsetScheme(InterfaceMember pimMember,int offPrevMember, int[] voffParentMembers) throws ObjectNotFoundException, UserException 
	{
		// First add it to the dimension
		int offMember = pimMember.getMemberOffset();
		int offLevel = pimMember.getLevelOffset();
		SDILevel pLevel = sdiLevelArr[offLevel];

		// Update the indexes
		populateIndexes(pimMember);
		
		SDIMember pNewMember = new SDIMember(pimMember, this, offPrevMember);

		m_vmemArray.add(pNewMember);
		m_voffsetArray.addElement(offMember, getMemberArrayIndex());
		
		populateRelationArrays(pLevel, pNewMember, voffParentMembers, null, null);


		// Now add it to its level
		int offNextMember = pLevel.AddMemberToLevel(offMember, offPrevMember);

		// Whatever we get offNextMember, we'll have to add a prev member, since put after will fail when no member is present
		pNewMember.SetNextMember(offNextMember);
		pNewMember.SetPrevMember(offPrevMember);
		
		if (offNextMember!= -1) 	
		{
			SDIMember pNextMember = GetMember(offNextMember);
			pNextMember.SetPrevMember(offMember);
		}

		return offMember;
	}

	
	private class OrderDeterminationReturnClass
	{
		boolean bRetFlag;
		int offPrevMember;
		int offNextMember;
		
		OrderDeterminationReturnClass(boolean bRetFlag, int offPrevMember, int offNextMember)
		{
			this.bRetFlag = bRetFlag;
			this.offPrevMember = offPrevMember;
			this.offNextMember = offNextMember;
		}
	}

	public void AddMemberByOffset(InterfaceMember pimMember, int offMemberAtOrderLevel) throws ObjectNotFoundException, UserException 
	{
		AddMemberToOffsetScheme(pimMember, offMemberAtOrderLevel);
	}


	/**
	 * Finds where a new member of level offLevel belongs from the neighbours of the member at the
	 * order level: the result's previous and next offsets are members of offLevel, or -1 when no
	 * neighbour has a parent there.
	 */
	private OrderDeterminationReturnClass OrderDetermination(int offLevel, int offMemberAtEOL) throws ObjectNotFoundException, UserException
	{
		int offPrevOffset = -1, offNextOffset = -1;
		int offParentAtLevel;

		// Without an order-level member there is nothing to place against, so the flag is false
		// and both offsets are -1.
		if (offMemberAtEOL == -1) 
		{
			return new OrderDeterminationReturnClass(false, -1, -1);
		}

		SDIMember pMember = GetMember(offMemberAtEOL);

		int offPredecessor = pMember.GetPrevMember(), offSuccessor = pMember.GetNextMember();

		if (offPredecessor == -1)		// That means, MOAEOL is a start of the ordering
		{
			if (offSuccessor == -1) 	// Only member of the ordering
			{
				return new OrderDeterminationReturnClass(true, -1, -1);
			}

			offParentAtLevel = -1;
			if(IsHierarchical())
			{
				// Walks successors until one has a parent at the target level; the new member then
				// goes just before that parent.
				while((offParentAtLevel = GetParentAtLevel(offSuccessor, offLevel))==-1) 
				{
					offSuccessor = GetSuccessor(offSuccessor);

					if(offSuccessor == -1)			// No successor has a parent at this level
					{
						return new OrderDeterminationReturnClass(true, -1, -1);
					}
				}
			}

			if (offParentAtLevel != -1) 
			{
				offPrevOffset = GetPredecessor(offParentAtLevel);
				offNextOffset = offParentAtLevel;
			}

			return new OrderDeterminationReturnClass(true, offPrevOffset, offNextOffset);
		}

		else if(offSuccessor == -1) 
		{
			if(IsHierarchical())
			{
				// Walks predecessors back until one has a parent at the target level; the new
				// member goes just after that parent.
				while((offPrevOffset = GetParentAtLevel(offPredecessor, offLevel)) == -1)
				{
					offPredecessor = GetPredecessor(offPredecessor);
					//Handle the case when prev is unavailable
					if(offPredecessor == -1)
					{
						offPrevOffset = -1;
						offNextOffset = -1;
						return new OrderDeterminationReturnClass(true, offPrevOffset, offNextOffset);
					}
				}
			}
			// When the dimension is not hierarchical the loop is skipped and offPrevOffset is
			// still -1, so the successor lookup returns -1.
			offNextOffset = GetSuccessor(offPrevOffset);
			return new OrderDeterminationReturnClass(true, offPrevOffset, offNextOffset);
		}

		int offParentAtLevel1, offParentAtLevel2;


		// Member in the middle: search both directions for the nearest neighbour that has a parent
		// at the target level.
		while((offParentAtLevel1 = GetParentAtLevel(offPredecessor, offLevel)) == -1) 
		{
			offPredecessor = GetPredecessor(offPredecessor);
			if(offPredecessor == -1) 
			{
				offParentAtLevel1 = -1;
				break;
			}
		}


		while((offParentAtLevel2 = GetParentAtLevel(offSuccessor, offLevel)) == -1) 
		{
			offSuccessor = GetSuccessor(offSuccessor);
			if (offSuccessor == -1) 
			{
				offParentAtLevel2 = -1;
				break;
			}
		}


		if(offParentAtLevel1 == -1 && offParentAtLevel2 == -1) 
		{
			offPrevOffset = -1;
			offNextOffset = -1;
			return new OrderDeterminationReturnClass(true, offPrevOffset, offNextOffset);
		}

		else if (offParentAtLevel1 == offParentAtLevel2) 
		{
			throw new UserException("Order determination failed", 23000139, new Object[]{});
		}

		else if(offParentAtLevel1 != -1) 
		{
			offPrevOffset = offParentAtLevel1;
			offNextOffset = GetSuccessor(offPrevOffset);
		}

		else 
		{
			offPrevOffset = GetPredecessor(offParentAtLevel2);
			offNextOffset = offParentAtLevel2;
		}

		return new OrderDeterminationReturnClass(true, offPrevOffset, offNextOffset);

	}


	/**
	 * Checks that a child's neighbours are under the same parents as the child, level by level;
	 * explicitly ordered parent levels are skipped. The child is assumed to have a predecessor or
	 * a successor; if both are -1 the lookup is on -1.
	 */
	protected void OrderConsistency(int offPredecessorChild, int offSuccessorChild, int[] voffParentMembers) throws ObjectNotFoundException, UserException
	{
		SDIMember pParentMember;
		int iNumParents, iParentIndex, offParentLevel, offParentAtLevel, offPredecessorParent;
		SDILevel pParentLevel;
		int offSuccessorParent;

		iNumParents = voffParentMembers.length;
		for (iParentIndex = 0; iParentIndex < iNumParents; iParentIndex++)
		{
			pParentMember = GetMember((int)voffParentMembers[iParentIndex]);
			offParentLevel = pParentMember.GetLevel();
			pParentLevel = sdiLevelArr[offParentLevel];

			if (pParentLevel.GetLevelType() == LevelType.ExplicitelyOrdered) 		// Explicit ordering
				continue;

			if(offPredecessorChild == -1) 
			{
				if ((offParentAtLevel = GetParentAtLevel(offSuccessorChild, offParentLevel)) == -1)
					throw new UserException("Order consistancy check failed", 23000140, new Object[]{});
				if (offParentAtLevel != voffParentMembers[iParentIndex]) 
					throw new UserException("Order consistancy check failed", 23000140, new Object[]{});
			}

			else if(offSuccessorChild == -1) 
			{
				if((offPredecessorParent = GetParentAtLevel(offPredecessorChild, offParentLevel)) == -1)
					throw new UserException("Order consistancy check failed", 23000140, new Object[]{});
				if (offPredecessorParent != voffParentMembers[iParentIndex]) 
					throw new UserException("Order consistancy check failed", 23000140, new Object[]{});
			}

			else 
			{
				if((offSuccessorParent = GetParentAtLevel(offSuccessorChild, offParentLevel)) == -1)
					throw new UserException("Order consistancy check failed", 23000140, new Object[]{});

				if((offPredecessorParent = GetParentAtLevel(offPredecessorChild, offParentLevel)) == -1)
					throw new UserException("Order consistancy check failed", 23000140, new Object[]{});

				// In the middle only one neighbour needs to share the parent, since the child may
				// sit at a boundary between two parents.
				if (offPredecessorParent != voffParentMembers[iParentIndex] && offSuccessorParent != voffParentMembers[iParentIndex])
					throw new UserException("Order consistancy check failed", 23000140, new Object[]{});
			}
		}
	}


	/**
	 * Walks every implicitly ordered level from its first member along the next links and checks
	 * each member against its neighbours; the first failure throws and stops the walk.
	 */
	public void OrderConsistency() throws ObjectNotFoundException, UserException
	{
		int iLevelIndex, offMember, offPrevMember, offNextMember;
		int[] voffParents;
		SDILevel pLevel;
		SDIMember pMember;

		for(iLevelIndex = 0; iLevelIndex < getTotalLevels(); iLevelIndex++)
		{
			pLevel = sdiLevelArr[iLevelIndex];
			if (pLevel.GetLevelType() == LevelType.ExplicitelyOrdered) 				// Check consistency only for levels that are not explicitly ordered
				continue;


			if((offMember = pLevel.GetFirstMember()) == -1) 
				continue;

			pMember = GetMember(offMember);
			do 
			{
				offPrevMember = pMember.GetPrevMember();
				offNextMember = pMember.GetNextMember();
				voffParents = GetAllParents((int) offMember);

				if (offPrevMember != -1 || offNextMember != -1)
					OrderConsistency(offPrevMember, offNextMember, voffParents);

				log("Order consistency successful for Member : " + offMember);

				offMember = offNextMember;
				if (offMember == -1)
					break;
				pMember = GetMember(offMember);
			}while(true);
		}
	}


	/**
	 * Unlike GetSuccessor, -1 is not guarded here and goes to GetMember as is.
	 */
	public int GetPredecessor(int offMember) throws ObjectNotFoundException
	{
		SDIMember pMember = GetMember(offMember);
		return(pMember.GetPrevMember());
	}

	public int GetSuccessor(int offMember) throws ObjectNotFoundException
	{
		if (offMember != -1) 
		{
			SDIMember pMember = GetMember(offMember);
			return(pMember.GetNextMember());
		}
		return(-1);
	}

	@Override
	public boolean isOrdered() 
	{
		return true;
	}
}
