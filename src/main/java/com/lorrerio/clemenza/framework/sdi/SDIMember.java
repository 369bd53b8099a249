package com.lorrerio.clemenza.framework.sdi;

import com.lorrerio.clemenza.framework.commonobjects.InterfaceMember;

/**
 * <b>SDIMember:</b><br>
 * <br>
 * This is a member of an SDIDimension
 * 
 */
public final class SDIMember implements SDIConstants{
        
        /**
         * Supplies code, name, level offset and member offset for the getters below.
         */
        InterfaceMember m_pimMember;
	/**
	 * <b>Field.</b><br>
	 * <br>
	 * Offset of first parent member in dimension member array. For single
	 * parent , array size is 1. Array contains offsets in order of store.
	 */
	int m_offFirstParentMember  = -1;
	/**
	 * <b>Field.</b><br>
	 * <br>
	 * Offset of first child member in dimension member array.
	 */
	int m_offFirstChildMember   = -1;
	/**
	 * <b>Field.</b><br>
	 * <br>
	 * Offset of first sibling member. This is used as offset of the array which
	 * gives a value related to offset denoted by <b> offSetValue </b> Offset
	 * of current level's first member in the array
	 * m_offFirstSiblingMember[<b>offSetValue</b>].
	 */
	int m_offFirstSiblingMember = -1;
	/**
	 * <b>Field</b>
	 * <br>
	 * Offset of last child member. It is used as <br>
	 * m_offLastChildMember[(<b>offSetValue</b> of the first parent member)],
	 * Array index is offset of the first parent member as in
	 * <b>m_offFirstParentMember</b>
	 */
	int m_offLastChildMember    = -1;

	/**
	 * <b>Field.</b><br>
	 * <br>
	 * Offset of next member in list. Used with Dimension structures.
	 */
	int               m_offNextMember      = -1;
	/**
	 * <b>Field.</b><br>
	 * <br>
	 * Offset of previous member in list. Used with Dimension structures.
	 */
	int               m_offPrevMember      = -1;
	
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
        return (new StringBuffer(100))
                .append(m_pimMember)
                .append(" m_offFirstParentMember="+m_offFirstParentMember)
                .append(" m_offFirstChildMember="+m_offFirstChildMember)
                .append(" m_offFirstSiblingMember="+m_offFirstSiblingMember)
                .append(" m_offNextMember="+m_offNextMember)
                .toString();
    }

	/**
	 * Stores the back link at construction; the dimension argument is not kept.
	 */
	public SDIMember(InterfaceMember pimMember,SDIDimension sdiDimInfo,int offPrevMember)
	{
            m_pimMember = pimMember;
            m_offPrevMember = offPrevMember;
	}

        /**<b> SDIMember Constructor</b><br/>
	 * @param pimMember
       * @param sdiDimInfo
	 */
        public SDIMember(InterfaceMember pimMember,SDIDimension sdiDimInfo){

            m_pimMember = pimMember;
        }
        
        public void SetMemberInfo(InterfaceMember pimMember){
                m_pimMember = pimMember;
        }
       
   //get the m_offLastChildMember from member class
       
         int GetLastChildMember(){
                return m_offLastChildMember;

        }                   
        
  public void SetFirstParentMember(int offFirstParentMember){
                m_offFirstParentMember = offFirstParentMember;
        }

        public void SetFirstSiblingMember( int offFirstSiblingMember){                
                m_offFirstSiblingMember = offFirstSiblingMember;                
          }
         public void SetNextSiblingMember(int offNextMember, int iParentLevelIndex, SDIDimension sdiDim){
                 // Sibling entries are a block starting at m_offFirstSiblingMember, with one slot
                 // per parent level index.
                 sdiDim.SetMemberInSiblingRelationArray( offNextMember, (m_offFirstSiblingMember + iParentLevelIndex));
            }
         public void SetNextChildMember(  int offNextMember,  int iChildLevelIndex, SDIDimension  sdiDim )         {
            // Child entries are a block starting at m_offFirstChildMember, with one slot per child
            // level index.
            sdiDim.SetMemberInChildRelationArray( offNextMember, ( m_offFirstChildMember + iChildLevelIndex ));
        }
           public void SetLastChildMember( int offLastChildMember, int iChildLevelIndex, SDIDimension pSdiDimInfo)
        {
             // Last-child entries use a block starting at m_offLastChildMember; set that base
             // before calling this.
             pSdiDimInfo.SetMemberInLastChildRelationArray(offLastChildMember,( m_offLastChildMember + iChildLevelIndex));

         }

          public void SetFirstChildMember( int offFirstChildMember ){
                m_offFirstChildMember = offFirstChildMember;
        }
        
         public void SetLastChildMember( int offLastChildMember ){
            m_offLastChildMember = offLastChildMember;
        }
        

        public void SetNextMember( int offNextMember){
                m_offNextMember = offNextMember;
        }
        
        public int GetNextMember(){
                return m_offNextMember;
        }
         public int GetFirstParentMember(){
                return m_offFirstParentMember;
        }
         
        public void SetPrevMember(int offPrevMember){
                 m_offPrevMember = offPrevMember;
        }
        
         public int GetPrevMember(){
                return m_offPrevMember;
        }
        public int GetFirstSiblingMember(){
                return m_offFirstSiblingMember;
        }
        public int GetFirstChildMember(){
                return m_offFirstChildMember;
        }
        
    public String GetMemberCode() { 
    	return m_pimMember.getMemberCode();
    }
    
    public int GetLevel() { 
    	return m_pimMember.getLevelOffset();
    }
    
    public String getName() {
		return m_pimMember.getName();
	}

	public InterfaceMember GetInterfaceMember() { 
    	return m_pimMember;
    }

    public Integer getMemberOffset() {
        return m_pimMember.getMemberOffset();
    }
}
