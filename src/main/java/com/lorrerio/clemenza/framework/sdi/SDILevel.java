package com.lorrerio.clemenza.framework.sdi;

import com.lorrerio.clemenza.framework.commonobjects.InterfaceLevel;
import com.lorrerio.clemenza.framework.commonobjects.LevelType;
import com.lorrerio.clemenza.framework.exceptions.ObjectNotFoundException;
import com.lorrerio.clemenza.framework.sdi.util.DynamicIntArray;
import com.lorrerio.clemenza.framework.sdi.util.FixedPositionIntArray;
import com.lorrerio.clemenza.framework.util.LogHelper;

import org.apache.log4j.Logger;

/**
 * <b> SDILevel:</b><br>
 * <br>
 * This is a level of an SDIDimension.
 * 
 */

public final class SDILevel implements SDIConstants
{/**
	 * <b>Field.</b><br>
	 * <br>
	 * Interface level holding name, id, offset, type and description
	 */
    protected InterfaceLevel m_pilLevel;
    
    /**
	 * <b>Field.</b><br>
	 * <br>
	 * Dimension this level belongs to
	 */
    private SDIDimension m_sdiDimInfo;
    /**
	 * <b>Field.</b><br>
	 * <br>
	 * Starting member offset in dimension member list
	 */
    private int m_offFirstMember = -1;
    /**
	 * <b>Field.</b><br>
	 * <br>
	 * Last member offset in dimension member list
	 */
    private int m_offLastMember = -1;
    /**
	 * <b>Field.</b><br>
	 * <br>
	 * No. of members in this level
	 */
    private int m_iNumMembers = 0;
    /**
	 * <b>Field.</b><br>
	 * <br>
	 * Vector containing indexes of all parent levels. Contains dimension
	 * indexes
	 */
    private DynamicIntArray m_vParentLevel;
    /**
	 * <b>Field.</b><br>
	 * <br>
	 * Vector containing indexes of all child levels.
	 */
    private DynamicIntArray m_vChildLevel;
    /**
	 * <b>Field.</b><br>
	 * <br>
	 * Vector containing indexes of shortest level path from this level to the
	 * level given by the index.
	 */
    private DynamicIntArray m_voffLevelPath;
    /**
	 * <b>Field.</b><br>
	 * <br>
	 * Vector containing weight indicating the shortest path from this level to
	 * the level given by index. In level path if a level with -1 should appear
	 * the level has -1 weight.
	 */
    private DynamicIntArray m_voffWeightPath;
    /**
	 * <b>Field.</b><br>
	 * <br>
	 * Vector containing indexes in m_vParentLevel for the level index of this
	 * level.
	 */
    private DynamicIntArray m_viParentIndex;
    /**
	 * <b>Field.</b><br>
	 * <br>
	 * Vector containing indexes in m_vChildLevel for the level index of this
	 * level.
	 */
    private DynamicIntArray m_viChildIndex;
    
    /**
     * Shared by all levels; debug output goes through LogHelper.
     */
    private static final Logger containerlg = LogHelper
    .getLogger(SDILevel.class.getName());
    /*====== ====== ====== ====== ====== ======/
      == == == == == == == == == ==  == == == == 
     =                          =
     =           Methods        =
     =                          =
     == == == == == == == == == == == == == == = 
     ======= = = = = = = = = = = = = = = = = = ======*/
     
    
/**
	 * "toString" gives the textual description of this object.
	 * 
	 * <br/>
	 * 
	 * @return a String
	 */
	public String toString() {
		// Reads m_pilLevel directly, so this throws if the interface level has not been set.
		StringBuffer buf = new StringBuffer(300).append(
				m_pilLevel.getName()).append(":").append(
				" Offset=").append(m_pilLevel.getOffset()).append(
				" LevelType=").append(m_pilLevel.getType()).append(
				" m_LevelId=").append(m_pilLevel.getId())
				.append(" m_offFirstMember=").append(m_offFirstMember)
				.append(" m_iNumMembers=").append(m_iNumMembers).append(
						"\n m_vParentLevel=").append(m_vParentLevel).append(
						"\n m_vChildLevel=").append(m_vChildLevel).append(
						"\n m_voffLevelPath=").append(m_voffLevelPath).append(
						"\n m_voffWeightPath=").append(m_voffWeightPath)
				.append("\n m_viParentIndex=").append(m_viParentIndex).append(
						"\n m_viChildIndex=").append(m_viChildIndex);
		return buf.toString();
	}

    /**<b> SDILevel Constructor Default</b><br/>
	 * @param  pil
	 * @param  sdiDimInfo
	 */
    public SDILevel(InterfaceLevel pil,SDIDimension sdiDimInfo)
    {    	
    		// Starts each relation array with room for 10 levels.
    		this(pil, sdiDimInfo, 10);
    }
    
    /**<b> SDILevel Constructor Default</b><br/>
	 * @param  nInitialLevelCount
	 */
    protected SDILevel(InterfaceLevel pil,SDIDimension sdiDimInfo,
            int nInitialLevelCount)
    {
        m_pilLevel = pil; 
        m_sdiDimInfo = sdiDimInfo; 
        m_vParentLevel = new DynamicIntArray(nInitialLevelCount) ;
        m_vChildLevel = new DynamicIntArray(nInitialLevelCount);
        // Path, weight and index arrays are addressed by level offset rather than appended, hence
        // the fixed-position type.
        m_voffLevelPath = new FixedPositionIntArray(nInitialLevelCount);
        m_voffWeightPath = new FixedPositionIntArray(nInitialLevelCount);
        m_viParentIndex = new FixedPositionIntArray(nInitialLevelCount);
        m_viChildIndex = new FixedPositionIntArray(nInitialLevelCount);
    }
    // ~ SDILevel()

    /**<b>IsDescendentOf(int iLevelIndex)</b><br/>
	 * @param iLevelIndex
	 * @return boolean
	 * This Function Tells whether current level is Descendent
	 * of Specified Level
	 */
    public boolean IsDescendentOf(int iLevelIndex)
    {
        boolean bResult = true;
        int nPathIndex;
        // The path entry for a level it has no relation with is KNORELATION_IN_PATH, meaning none.
        nPathIndex = m_voffLevelPath.getElementAt(iLevelIndex);
        if( nPathIndex == KNORELATION_IN_PATH )
        {
            return false;
        }
        
        //if last Relation in  Descendent OF is True then This Level is Descendent
        if ( m_viParentIndex.getElementAt(nPathIndex) >= 0 )
        {
              return true;
        }
        else
            bResult = false;

        return bResult;
    }

    /**<b>IsAncestorOf(int iLevelIndex)</b><br/>
	 * @param iLevelIndex
	 * @return boolean
	 * This Function Tells whether current level is Ancestor
	 * of Specified Level
	 */
    public boolean IsAncestorOf(int iLevelIndex)
    {
        boolean bResult = true;
        int nPathIndex;
        nPathIndex = m_voffLevelPath.getElementAt(iLevelIndex);
        if( nPathIndex == KNORELATION_IN_PATH )
        {
            return false;
        }
        // Mirror of IsDescendentOf: a recorded child slot on the path means the target lies below
        // this level.
        if ( m_viChildIndex.getElementAt(nPathIndex) >= 0 )
        {
              return true;
        }
        else
            bResult = false;

        return bResult;
    }
     
    /**<b>CheckInDirectRelationship(int iLevelIndex)</b><br/>
	 * This Method Check that whether there is any Direct Relatonship between Current Level 
	 * And The Specified Level
	 * @param iLevelIndex 
	 * @return boolean
	 * This Function Tells whether this Level has Direct Relationship with Specified Level
	 * OR Not , it may be ancestor Or Descendent
	 */
	 boolean CheckInDirectRelationship(int iLevelIndex)
	 {
	   int nPathIndex;
	   // Only checks that a path exists; it does not tell ancestor from descendant.
	   nPathIndex = m_voffLevelPath.getElementAt(iLevelIndex);
	   if( nPathIndex == KNORELATION_IN_PATH )
	   {
	        return false;
	   }
	   return true;
	  }

      /**
       * 
       * @param Member1
       * @param Member2
       * @return True if Member1 is Predecessor of Member2<br/>
       * False if Member1 is Successor of Member2
       * @throws ObjectNotFoundException 
       */
     public boolean IsPredecessor(int Member1, int Member2) throws ObjectNotFoundException
    {
        // Predecessor and successor relationship is predefined
        // in the member list of the dimension.
        int offMember = m_offFirstMember;
        // Walks this level's member chain from its head and returns by whichever member is met
        // first.
        if( offMember == Member1 )
            return true;             // offMember is Member1 hence Member1
							        // is Predecessor.
        if( offMember == Member2 )
            return false;             // offMember is member2 hence Member2
								    // is Successor

        //else check for others
        int offNextMember;
        // If neither member is found in the chain, the result is false, the same as for a
        // successor.
        while ( ( offNextMember =  m_sdiDimInfo.GetMember(offMember).GetNextMember()) != -1)
        {
            if ( offNextMember == Member1 )
            {
                return true;
            }
            else
            {
                if ( offNextMember == Member2 )
                {
                    return false;
                }
            }
            offMember = offNextMember;
        }
        // Also reached when neither member lies in this level.
        return false;
    }
   /**
    * 
    * @param Member1
    * @param Member2
    * @return  True if Member1 is Successor of Member2<br/>
    * False if Member1 is Predecessor of Member2
    * @throws ObjectNotFoundException 
    */
     boolean IsSuccessor(int Member1, int Member2) throws ObjectNotFoundException
    {
        // Predecessor and successor relationship is predefined
        // in the member list of the dimension.
        int offMember = m_offFirstMember;
        // Inverse of IsPredecessor, but it also returns false when neither member is found.
        if( offMember == Member1 )
            return false;             // offMember is Member1 hence Member1
							        // is Predecessor.
        if( offMember == Member2 )
            return true;             // offMember is member2 hence Member2
								    // is Successor

        //else check for others
        int offNextMember;
        while ( ( offNextMember =  m_sdiDimInfo.GetMember(offMember).GetNextMember()) != -1)
        {
            if ( offNextMember == Member1 )
            {
                return false;
            }
            else
            {
                if ( offNextMember == Member2 )
                {
                    return true;
                }
            }
            offMember = offNextMember;
        }
        return false;
    }

    /**
	 * <b>AddMemberToLevel(int offMember)</b><br/>
	 * 
	 * @param offMember
	 * @throws ObjectNotFoundException 
	 */
    // Assumption:  offMember is already appended to the end of the member list
    // of this Dimension.  ( offMember - start addressing from 0 )
     public void AddMemberToLevel(int offMember) throws ObjectNotFoundException
    {
        // Counts the member before linking it, so the count and the chain must be kept in step by
        // the caller.
        m_iNumMembers++;
        // An empty level has both ends at -1; the first member becomes head and tail.
        if ( m_offFirstMember == -1 ) // Not even a single member is in the list
        {
            m_offFirstMember = offMember;
            m_offLastMember = offMember;
        }
        else
        {
        	// Appends at the tail: the old last member points forward to the new one and the new
        	// one points back to it.
        	SDIMember prevMember = m_sdiDimInfo.GetMember(m_offLastMember);
        	prevMember.SetNextMember ( offMember);
            SDIMember member = m_sdiDimInfo.GetMember(offMember);
            member.SetPrevMember( m_offLastMember);
            m_offLastMember = offMember;        
        }
    }

    /**
     * Inserts after offPrevMember, or at the head when it is -1, and returns the member that used
     * to follow that spot.
     */
    public int AddMemberToLevel(int offMember, int offPrevMember) throws ObjectNotFoundException
    {
    	int retOffset;
        m_iNumMembers++;
        // Head insert: the old head is returned, but the new member's next link and the old head's
        // back link are left for the caller to set.
        if ( offPrevMember == -1)
        {
            retOffset = m_offFirstMember;
            m_offFirstMember = offMember;
        }
        else
        {
        	// Links prev to the new member both ways; the caller must link the returned successor
        	// to the new member.
        	SDIMember pMember = m_sdiDimInfo.GetMember(offPrevMember);
        	retOffset = pMember.GetNextMember();
        	pMember.SetNextMember( offMember);
            SDIMember member = m_sdiDimInfo.GetMember(offMember);
            member.SetPrevMember( offPrevMember);
        }
        
        // Inserting after the tail, or into an empty level where both are -1, moves the tail to
        // the new member.
        if ( offPrevMember == m_offLastMember )
            m_offLastMember = offMember;  
        
        return retOffset;
    }
    

    /**
	 * <b>GetFirstMember()</b><br/> This method returns the starting list
	 * offset for the list containing members in current level
	 * 
	 * @return
	 */
    public int GetFirstMember()
    {
        return m_offFirstMember;
    }   
   /**
    * 
    * @param offMember
    * @return offPrevious
    * @throws ObjectNotFoundException 
    */
    private int FindPreviousMemberInLevel( int offMember) throws ObjectNotFoundException
    {
        // Linear scan of the level chain; -1 means the member is the head or is not in this level.
        if ( offMember == m_offFirstMember)
        {
            return -1;
        }
        else
        {
        	boolean bFound = false;
        	int offNextMember;
        	int offPreviousMember = m_offFirstMember;
        	while ( ( offNextMember = m_sdiDimInfo.GetMember(offPreviousMember).GetNextMember() ) != -1)
            {
                if ( offNextMember == offMember )
                {
                	bFound = true;
                    break;
                }
                else
                {
                	offPreviousMember = offNextMember;
                }
            }
            return (bFound) ? offPreviousMember : -1;
        }
    }
    
    /**
	 * <b>DeleteMemberFromLevel(int offMember)</b><br/> Deletes the
	 * specified Member from the List maintained for this level. <b>Note: </b>
	 * This function doesn't delete member from the dimension's member list,
	 * that has to be set as not valid and handled separately.
	 * 
	 * @param offMember
	 *            <b>Int</b>
	 */

    public void DeleteMemberFromLevel(int offMember) throws ObjectNotFoundException
    {
        	// Unlinks by the member's own prev and next links, which must therefore be accurate
        	// for this level.
        	SDIMember member = m_sdiDimInfo.GetMember(offMember);
        	int nextMember = member.GetNextMember();  
        	int prevMember =  member.GetPrevMember();
        	if ( nextMember != -1)
        	{
        		m_sdiDimInfo.GetMember(nextMember).SetPrevMember (prevMember);
        	}
        	
        	if ( prevMember != -1)
        	{
        		m_sdiDimInfo.GetMember(prevMember).SetNextMember (nextMember);
        	}

             
        // Adjusts the ends after relinking so a removed head or tail does not leave a dangling
        // end.
        if ( offMember == m_offLastMember )
        {
            m_offLastMember = prevMember;   // Earlier Before current deleted member
        }
        if ( offMember == m_offFirstMember)
        	m_offFirstMember = nextMember;   // here FirstMember get changed
    
        // The member's own next and prev links are left as they were.
        m_iNumMembers--;
    }

    /**
	 * <b>GetParentLevels()</b><br/>
	 * <br/>
	 * This method returns all of the parent level offsets with respect to
	 * dimension level array.
	 * 
	 * @return int[]
	 */
    public int[] GetParentLevels()
    {
        // Returns a copy, so callers may change it without touching this level.
        return m_vParentLevel.getAllMemberCopy();
    }
    /**
	 * <b>GetChildLevels()</b><br/>
	 * <br/>
	 * This method returns all of the child level offsets with respect to
	 * dimension level array.
	 * 
	 * @return int[]
	 */
    public int[] GetChildLevels()
    {
        // The true flag is passed to the array's getAllMembers; whether the result is shared
        // depends on DynamicIntArray.
        return m_vChildLevel.getAllMembers(true);
    }

    /**
     * <b>AddParentLevel( SDILevel* pParentLevel)</b><br/>
     * This method adds the parent level to the parent level array with relative
     * offsets. This method doesn't applies any checks on relationship defined.
     * These checks must be applied by the calling method.
     * 
     * @param pParentLevel
     */

	public boolean AddParentLevel(SDILevel pParentLevel, boolean bSetReverseRelation) {
        // Return if parent level is null
    	if(pParentLevel != null)
    	{

    		// Parents are stored by dimension level offset; the position in m_vParentLevel is
    		// recorded per offset so IsParent can look it up.
    		int offParent = pParentLevel.GetLevelIndex();
        
            m_vParentLevel.addElement( offParent );//append
            SetParentIndex ( offParent,(m_vParentLevel.size() - 1));
           
            // Reverse linking passes false so the parent does not call back here again.
            if( ( bSetReverseRelation ) &&
                    (!pParentLevel.AddChildLevel( this, false)) )
        		    return false;
            
            return true;
    	}
    	else 
    	{
        	// A null parent is reported on stderr and leaves the level unchanged.
        	System.err.println("Can not add null parent to this level " + m_pilLevel.getName());
        	return false;        		
        }
    
	}



/**
 * <b>GetLevelIndex()</b><br/>
 * <br/>
 * This method returns the index of this level in the overall level array of the
 * dimension.
 * 
 * @return Int
 */
    public int GetLevelIndex()  {
        return m_pilLevel.getOffset();
    }
    public boolean AddParentLevel(SDILevel pParentLevel)  {
        return AddParentLevel( pParentLevel,  false);
    }

    /**
     * <b>AddChildLevel( SDILevel* pChildLevel)</b><br/>
     * 
     * @param pChildLevel
     */
    public boolean AddChildLevel(SDILevel pChildLevel, boolean bSetReverseRelation)
    {
        int offChild;
        // The size is read before appending, so it equals the new child's position in
        // m_vChildLevel.
        int iNumChildren = m_vChildLevel.size();
        // Unlike AddParentLevel, a null child is not checked and throws here.
        offChild = pChildLevel.GetLevelIndex();
        m_vChildLevel.addElement( offChild );
        SetChildIndex( offChild,( iNumChildren));
        if( (bSetReverseRelation) &&
                (!pChildLevel.AddParentLevel( this, false) ))
            return false;
        return true;
    }
    public boolean AddChildLevel(SDILevel pChildLevel)
    {
        return AddChildLevel( pChildLevel, false);
    }
    
    /**
     * <b>GetLevelName()</b><br/>
     * 
     * @return String
     */
  

    public String GetLevelName()
    {
        return m_pilLevel.getName();
    }

    /**
     * <b>GetLevelId()</b><br/>
     * This method returns the ID of current level.
     * 
     * @return long
     */
   

    public long GetLevelId()
    {
        return m_pilLevel.getId();
    }

    /**
     * <b>GetNumberOfParents()</b><br/>
     * This method returns the No. of parents of current level.
     * 
     * @return int
     */
    public int GetNumberOfParents()
    {
        return m_vParentLevel.size();
    }

    /**
     * <b>GetNumberOfChildren()</b><br/>
     * This method returns the No. of children of current level. Returns: Int
     * Description: GetNumberOfChildren()
     */
    public int GetNumberOfChildren()
    {
        return m_vChildLevel.size();
    }

    /**
     * <b>GetNumMembers()</b><br/>
     * This method returns the No. of members in current level. Returns: Int
     * Description: GetNumMembers()
     */
    
   

    public int GetNumMembers()
    {
        return m_iNumMembers;
    }
    /**
     * <b>GetLevelPathOffset(int levelIndex)</b><br/> 
     * @param levelIndex
     * @return
     */

    public int GetLevelPathOffset(int levelIndex)
    {
        return m_voffLevelPath.getElementAt(levelIndex);
    }
    /**
	 * <b>SetLevelPathOffset(int levelIndex, int nOffset)</b><br/>
	 * Sets the offset to the level with respect to the other level whose index
	 * is passed.
	 * 
	 * @param levelIndex
	 *            <b>int</b> is the index of the level to which the offset is
	 *            relative to.
	 * @param nOffset
	 *            <b>int</b> is the offset of the level calculated through
	 *            relationship.
	 */
    public void SetLevelPathOffset(int levelIndex, int nOffset)
    {
        // A weight of KSAMELEVEL_IN_PATH marks the same level; any other direct offset counts as
        // one step.
        m_voffLevelPath.addElement( levelIndex,  nOffset);     
        if( nOffset == KSAMELEVEL_IN_PATH)
            m_voffWeightPath.addElement( levelIndex,  KSAMELEVEL_IN_PATH);
        else
            m_voffWeightPath.addElement( levelIndex, 1);
    }
    public boolean SetLevelPathOffset(int levelIndex, int nOffset, int iWeight)
    {
    	// Existing weights above 1 are replaced only by a strictly smaller one; for example a
    	// stored weight of 3 gives way to 2, but not to 3.
    	if ( m_voffWeightPath.getElementAt(levelIndex)> 1)
    	{
    		if ( m_voffWeightPath.getElementAt(levelIndex) > iWeight)
    		{
    	        m_voffLevelPath.addElement( levelIndex,  nOffset);
    	        m_voffWeightPath.addElement( levelIndex, iWeight);			
                
                return true;
    		}
    		else
    			return false;		    			
    	}
    	else
    	{
	        // A stored weight of 1 or less, including unset or -1, is overwritten, except that
	        // a direct link of weight 1 is not replaced by a longer path.
	        if ( m_voffWeightPath.getElementAt(levelIndex) == 1 && iWeight > 1)
	            return false;
	        m_voffLevelPath.addElement( levelIndex,  nOffset);
	        m_voffWeightPath.addElement( levelIndex, iWeight);
    	}
      return true;
    }
    /**
     * <b>GetLevelDesc()</b><br/>
     * @return
     */
    
    public String GetLevelDesc()
    {
    	return m_pilLevel.getDescription();
    }
    
    public int getShortestPath(int otherLevelOffset){
    	// Returns the stored weight, which is -1 for the same level.
    	return m_voffWeightPath.getElementAt(otherLevelOffset);
    }

  

   
    /**<b>SetParentIndex(int parOffset, int parIndex)</b><br/>
     * 
     * @param parOffset
     * @param parIndex
     */
    public final void SetParentIndex(int parOffset, int parIndex)
    {
      // Maps a parent's level offset to its position in m_vParentLevel; negative means that level
      // is not a parent.
      m_viParentIndex.addElement( parOffset, parIndex);   
    }
    
    /**
	 * <b>GetParentIndex(int parOffset)</b><br/>
	 * This is not a getter but <br/>
	 * 
	 * @return int
	 * @param parOffset
	 *            is the offset in the overall dimension level array
	 */
    public final int GetParentIndex(int parOffset)
    {
        return m_viParentIndex.getElementAt( parOffset);
    }
    
    /**
     * <b>SetChildIndex(int offChild, int iChildIndex)</b><br/>
     * 
     * @param offChild
     * @param iChildIndex
     */
    public final void SetChildIndex(int offChild, int iChildIndex)
    {
        m_viChildIndex.addElement( offChild, iChildIndex);
    }
    /**
	 * <b>GetChildIndex(int levelOffset)</b><br/>
	 * This function is not a getter but<br/>
	 * 
	 * @return int is the child parent level relation index
	 * @param levelOffset
	 *            is the level offset in the dimension level array
	 */
    public final int GetChildIndex(int levelOffset)
    {
        return m_viChildIndex.getElementAt(levelOffset);
    }

    //////////////////////////////////////////////
    ///////     setters and getters    ///////////
    /////////////////////////////////////////////

    public final LevelType  GetLevelType()
    {
    	return m_pilLevel.getType();
    }
    /**<b> log(String message) </b><br/>
	 * @param message
	 *            <b>String</b>
	 */
	private final void log(String message) {
		LogHelper.debug(containerlg, message);
	}

	/**<b> log(Exception exception) </b><br/>
	 * @param exception
	 *            <b>Exception</b>
	 */
	private final void log(Exception exception) {
		exception.printStackTrace();
	}

	/**
	 * @param offParentLevel
	 * @return boolean
	 * Description: <b>Is It Parent or Not</b> 
	 */
	public  boolean IsParent (int offParentLevel)
	{
		// Relies on the fixed-position array reporting a negative value for offsets never set.
		if ( m_viParentIndex.getElementAt ( offParentLevel) >= 0 )
			return true;
	   return false;
	}

   /**
    * @param offChildLevel
    * @return boolean
    * Description: <b>Is It Child or Not</b>
    */
public boolean IsChild (int offChildLevel){
   if ( m_viChildIndex.getElementAt ( offChildLevel) >= 0 )
	   return true;
   return false;
   }

public InterfaceLevel getInterfaceLevel() {
	return m_pilLevel;
}

public void setInterfaceLevel(InterfaceLevel intfLevel) {
	this.m_pilLevel = intfLevel;
}
}
