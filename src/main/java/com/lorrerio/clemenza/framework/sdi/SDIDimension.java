package com.lorrerio.clemenza.framework.sdi;

import com.lorrerio.clemenza.framework.commonobjects.DimensionType;
import com.lorrerio.clemenza.framework.commonobjects.InterfaceLevel;
import com.lorrerio.clemenza.framework.commonobjects.InterfaceMember;
import com.lorrerio.clemenza.framework.commonobjects.LevelType;
import com.lorrerio.clemenza.framework.commonobjects.ObjectType;
import com.lorrerio.clemenza.framework.exceptions.ObjectNotFoundException;
import com.lorrerio.clemenza.framework.sdi.util.DynamicIntArray;
import com.lorrerio.clemenza.framework.sdi.util.FixedPositionIntArray;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.UserException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Holds one dimension's levels and members. A member is addressed by its offset; the member object
 * lives in m_vmemArray and m_voffsetArray maps the offset to its position there. Relation arrays
 * hold per-member slots in fixed-size blocks; each member stores the start of its block and a
 * level index selects the slot.
 */
public abstract class SDIDimension implements SDIConstants {

    protected String m_strDimensionCode;

    protected List m_vmemArray;

    // Maps a member offset to the member's position in m_vmemArray. If the member
    // is not present the value at that position will be -1.

    protected DynamicIntArray m_voffsetArray;

    /**
     * Per parent member, one slot per child level holding the offset of the first child at that
     * level, or -1. Created only for hierarchical dimensions.
     */
    protected DynamicIntArray m_vChildRelationArray;

    /**
     * Per member, one slot per parent level holding the parent member's offset. Created only for
     * hierarchical dimensions.
     */
    protected DynamicIntArray m_vParentRelationArray;

    /**
     * Per member, one slot per parent level holding the next sibling under that parent, or -1 at
     * the end of the chain. Created only for hierarchical dimensions.
     */
    protected DynamicIntArray m_vSiblingRelationArray;

    /**
     * Per parent member, one slot per child level holding the last child at that level, so
     * appending a child needs no walk of the sibling chain. Created only for hierarchical
     * dimensions.
     */
    protected DynamicIntArray m_vLastChildRelationArray;

    // String (name)--> collection of member offsets.

    protected Map m_prtMemberNameIndex;

    /**
     * Indexed by level offset. Slots between added levels stay null until a level with that offset
     * is added.
     */
    protected SDILevel[] sdiLevelArr;

    /** Map<LevelMemberCodeKey, Integer offset> */

    protected Map levelMCodeMOffsetMap;

    /** Map<Long id, Integer offset> */
    protected Map memberIdOffsetMap;

    /** Map<String, Integer offset> */

    protected Map levelNameLevelOffsetMap;

    private DimensionType dimensionType;

    /**
     * Fixed at construction. When false the four relation arrays stay null, so every relation
     * method needs this to be true.
     */
    boolean isHierarchical;
    private static final Logger lg = LogHelper.getLogger(SDIDimension.class);

    /**
     * Method Consructor. Accepts the parameters to intialize the current
     * instance of the class members.
     */

    public SDIDimension(String strDimensionCode, DimensionType dimensionType,
            boolean bIsHierarchical, int initialMemberSize, int initialLevelSize) {

        this.dimensionType = dimensionType;
        this.isHierarchical = bIsHierarchical;
        sdiLevelArr = new SDILevel[0];
        this.m_strDimensionCode = strDimensionCode;

        // Initial capacities are only sizing hints. Hashtable rejects null keys and values, so
        // lookups with a null name or code throw.
        levelMCodeMOffsetMap = new Hashtable(initialMemberSize);
        levelNameLevelOffsetMap = new Hashtable(initialLevelSize);
        memberIdOffsetMap = new Hashtable(initialMemberSize);
        m_prtMemberNameIndex = new Hashtable(initialMemberSize);
        m_vmemArray = new Vector(initialMemberSize);
        m_voffsetArray = new FixedPositionIntArray(initialMemberSize);

        if (this.isHierarchical) {
            // Each relation array starts at three times the member count, on the assumption of
            // about three relation slots per member; the arrays still grow past this.
            m_vChildRelationArray = new FixedPositionIntArray(initialMemberSize * 3);
            m_vParentRelationArray = new FixedPositionIntArray(initialMemberSize * 3);
            m_vSiblingRelationArray = new FixedPositionIntArray(initialMemberSize * 3);
            m_vLastChildRelationArray = new FixedPositionIntArray(initialMemberSize * 3);

        }
    }

    /**
     * Method clear our current instance of the dimension class
     * 
     * 
     * @return void
     * 
     */

    public void cleanup() {

        // The last-child array is not cleared here while the other relation arrays are. Block
        // starts stored on new members come from the current array sizes, so they would then
        // differ between the two child arrays.
        sdiLevelArr = new SDILevel[0];
        levelMCodeMOffsetMap.clear();
        levelNameLevelOffsetMap.clear();
        memberIdOffsetMap.clear();

        m_prtMemberNameIndex.clear();
        m_vmemArray.clear();

        m_voffsetArray.clear();
        if (this.isHierarchical) {

            m_vChildRelationArray.clear();
            m_vParentRelationArray.clear();
            m_vSiblingRelationArray.clear();
        }

    }

    /**
     * This Methods gets the the member at a particular offset.
     * 
     * @param posInOffsetArray -
     * position in m_voffsetArray array
     * 
     * @throws InvalidPositionException - if the mentioned position is not part of m_voffsetArray array
     * @throws ObjectNotFoundException
     * @return InterfaceMember - Return InterfaceMember object if member corresponding to the offset exists
     * otherwise return null
     * 
     */
    public InterfaceMember getMemberAt(int posInOffsetArray) throws InvalidPositionException,
            ObjectNotFoundException {

        // An offset equal to the offset array's size is one past the end and yields null instead
        // of throwing. Offsets inside the range that hold no member make GetMember throw
        // ObjectNotFoundException.
        if (posInOffsetArray == m_voffsetArray.size()) {
            return null;
        }

        if (posInOffsetArray > m_voffsetArray.size() || posInOffsetArray < 0) {
            throw new InvalidPositionException("Invalid position in offset array:"
                    + posInOffsetArray, 41000000,
                    new Object[]{posInOffsetArray});
        }
        return GetMemberFromOffset(posInOffsetArray);
    }

    /**
     * Returns the total number of levels present in this dimension
     * 
     * @return int
     */
    public final int getTotalLevels() {
        return sdiLevelArr.length;
    }

    /**
     * Returns the index of the last entry in the member array
     */

    protected final int getMemberArrayIndex() {
        // Called just after an add to get the position of the member that was appended last; gives
        // -1 when the array is empty.
        return m_vmemArray.size() - 1;

    }

    protected final int getOffsetArrayIndex() {
        return m_voffsetArray.size() - 1;
    }

    /**
     * Adding one to this gives the start of the next member's block, which is where
     * populateRelationArrays appends.
     */
    protected final int getChildRelationArrayIndex() {
        return m_vChildRelationArray.size() - 1;
    }

    protected final int getParentRelationArrayIndex() {
        return m_vParentRelationArray.size() - 1;
    }

    protected final int getSiblingRelationArrayIndex() {
        return m_vSiblingRelationArray.size() - 1;
    }

    protected final int getLastChildRelationArrayIndex() {
        return m_vLastChildRelationArray.size() - 1;
    }

    /**
     * This Methods gets the the member for given name and levelname
     * 
     * @param pcMemberCode -
     * member code of given member
     * @param pcLevelName -
     * level name for given member
     * 
     * @throws ObjectNotFoundException if the level member with given name does not exists
     * @return InterfaceMember - if Member found return member, null if the level does not exist
     * 
     */
    public InterfaceMember GetMemberFromCode(String pcMemberCode, String pcLevelName)
            throws ObjectNotFoundException {

        SDILevel pLevel;

        if ((pLevel = GetLevel(pcLevelName)) == null) {
            return null;
        }
        return GetMemberFromCode(pcMemberCode, pLevel.GetLevelIndex());
    }

    /**
     * This Methods gets the the member for given code and levelindex
     * 
     * @param pcMemberCode -
     * member code of given member
     * @param offLevel -
     * index of level for given member
     * 
     * @return InterfaceMember - the member found
     * @throws ObjectNotFoundException if no member with the given code exists at the level
     * 
     */
    public final InterfaceMember GetMemberFromCode(String pcMemberCode, int offLevel)
            throws ObjectNotFoundException {

        int offset = GetMemberOffsetFromCode(pcMemberCode, offLevel);
        if (offset != -1) {
            return GetMemberFromOffset(offset);
        }
        throw new ObjectNotFoundException("Could not find object", ObjectType.MemberObj,
                23000126,
                new Object[]{pcMemberCode, new Integer(offLevel)});
    }

    /**
     * Looks in every level for a member with this code. Levels without one are skipped, so the
     * result may be empty but is never null.
     */
    public InterfaceMember[] GetMembersFromCode(String strCode) {
        int levelCount = getTotalLevels();
        // Indexes sdiLevelArr directly, so a gap in the level array (a level offset never added)
        // causes a NullPointerException.
        List ifMembers = new ArrayList(levelCount);

        for (int i = 0; i < levelCount; i++) {
            InterfaceMember ifMember;
            try {
                ifMember = GetMemberFromCode(strCode, sdiLevelArr[i].GetLevelIndex());
                ifMembers.add(ifMember);
            } catch (ObjectNotFoundException ex) {
            }

        }
        return (InterfaceMember[]) (InterfaceMember[]) ifMembers
                .toArray(new InterfaceMember[ifMembers.size()]);

    }

    /**
     * Same search as GetMembersFromCode but returns offsets. Order follows the level array.
     */
    public int[] GetMemberOffsetsFromCode(String strCode) {
        int levelCount = getTotalLevels();
        DynamicIntArray ifMembers = new DynamicIntArray(levelCount);

        for (int i = 0; i < levelCount; i++) {
            int memberOffset = GetMemberOffsetFromCode(strCode, sdiLevelArr[i].GetLevelIndex());
            if (memberOffset != -1) {
                ifMembers.addElement(memberOffset);
            }
        }
        return ifMembers.getAllMembers(true);
    }

    /***************************************************************************************
     * Private Methods used internally by other methods of the class *
     **************************************************************************************
     */

    private final int getIntValue(Map map, Object key) {

        int value = -1;

        Integer lvlIndx = (Integer) map.get(key);

        if (lvlIndx != null) {
            value = lvlIndx.intValue();
        }

        return value;
    }

    /**
     * This Methods gets the the Level for given level name
     * 
     * @param pcLevelName -
     * Name of the level
     * 
     * @return SDILevel - given Level
     * 
     */
    protected final SDILevel GetLevel(String pcLevelName) {

        int iActualLevelIndex = -1;

        // Names are matched exactly as stored in levelNameLevelOffsetMap; an unknown name returns
        // null.
        if ((iActualLevelIndex = getIntValue(levelNameLevelOffsetMap, pcLevelName)) != -1) {
            return sdiLevelArr[iActualLevelIndex];
        }

        return null;
    }

    /**
     * This Methods gets the last child member of current Member at given child level index
     * 
     * @param relOffLastChildMember -
     * Relative Offset of last child member in the m_vLastChildRelationArray.
     * @param iChildLevelIndex -
     * Index in relative(offset) array for it's child member.
     * 
     * @return int - Actual offset of last child member in the m_voffsetArray.
     * 
     */
    private int GetLastChildMember(int relOffLastChildMember, int iChildLevelIndex) {

        return m_vLastChildRelationArray.getElementAt(relOffLastChildMember + iChildLevelIndex);
    }

    /**
     * This Methods set the current Member as child member to it's parent member
     * 
     * @param offMemberOffset -
     * Relative Offset of current Member array.
     * @param offParentMember -
     * Relative Offset of Parent Member.
     * @param iParentIndex -
     * Index in relative(offset) array for it's child member.
     * 
     * @throws ObjectNotFoundException
     * @return void
     * 
     */
    protected void SetCurrentMemberAsChildToParent(int offMemberOffset, int offParentMember,
            int iParentIndex) throws ObjectNotFoundException {

        SDIMember pMember = this.GetMember(offMemberOffset);
        int offLevel = pMember.GetLevel();
        LevelType LevelType1 = this.sdiLevelArr[offLevel].GetLevelType();

        SDIMember pParentMember = this.GetMember(offParentMember);
        // iChildLevelIndex selects the slot in the parent's child blocks. iParentIndex selects the
        // slot in the child's sibling block; the two indexes are not the same.
        int iChildLevelIndex = this.GetChildLevelIndex(offLevel, pParentMember);

        int reloffFirstChildMember = pParentMember.GetFirstChildMember();
        int offFirstChild = this.GetFirstChildMember(reloffFirstChildMember, iChildLevelIndex);

        int offLastChild = this.GetLastChildMember(pParentMember.GetLastChildMember(),
                iChildLevelIndex);

        // -1 means the parent has no child at this level yet.
        if (offFirstChild != -1) {

            SDIMember pLastMember = this.GetMember(offLastChild);

            // For explicitly ordered levels the new member takes over whatever the old last child
            // pointed to before being linked after it. For other levels its own sibling slot keeps
            // its initial value.
            if (LevelType1 == LevelType.ExplicitelyOrdered) {
                int offNextMember = this.GetNextSiblingMember(offLastChild, iParentIndex);
                pMember.SetNextSiblingMember(offNextMember, iParentIndex, this);
            }
            pLastMember.SetNextSiblingMember(offMemberOffset, iParentIndex, this);

        }// end of if

        else {
            // Writes the parent's first-child slot; here the sibling chain is still empty.
            pParentMember.SetNextChildMember(offMemberOffset, iChildLevelIndex, this);
        }

        pParentMember.SetLastChildMember(offMemberOffset, iChildLevelIndex, this);
    }// EOF

    /**
     * This Methods gets the appropriate member at a givn offset.
     * 
     * @param offset -
     * Offset of the required member.
     * 
     * @throws ObjectNotFoundException
     * @return SDIMember - required member.
     * 
     */
    protected final SDIMember GetMember(int offset) throws ObjectNotFoundException {
        SDIMember member = null;
        int position = m_voffsetArray.getElementAt(offset);

        if (position != -1) {
            member = (SDIMember) m_vmemArray.get(position);
        }

        if (member == null) {
            throw new ObjectNotFoundException("Could not find member at offset:",
                    ObjectType.MemberObj, 23000136, new Object[]{new Integer(
                            offset)});
        }
        return member;
    }

    /**
     * This Methods gets the the child level index for counting the number of children in its parent
     * member.
     * 
     * @param offLevel -
     * Offset of the child level.
     * @param pParentMember -
     * SDIMember [Actual parent member] .
     * 
     * @return int - child level index
     * 
     */

    protected final int GetChildLevelIndex(int offLevel, SDIMember pParentMember) {

        // Returns -1 when offLevel is not a direct child level of the parent's level; callers test
        // for -1 and then fall back to level paths.
        SDILevel pParentLevel = this.sdiLevelArr[pParentMember.GetLevel()];

        return pParentLevel.GetChildIndex(offLevel);
    }

    /**
     * This Methods gets the the Parent level index for counting the number of parents for child
     * members
     * 
     * @param offParentLevel -
     * Offset of the parent level.
     * @param pMember -
     * the child member.
     * 
     * @return int - parent level index
     * 
     */
    protected int GetParentLevelIndex(int offParentLevel, SDIMember pMember) {

        return GetParentLevelIndex(offParentLevel, pMember.GetLevel());
    }

    /**
     * This Methods gets the the Parent level index for counting the number of parents for child levels
     * 
     * @param offParentLevel -
     * Offset of the parent level.
     * @param offLevel -
     * Offset of the child level.
     * 
     * @return int - parent level index
     * 
     */
    protected int GetParentLevelIndex(int offParentLevel, int offLevel) {

        // Returns a negative value when offParentLevel is not a direct parent of offLevel.
        return sdiLevelArr[offLevel].GetParentIndex(offParentLevel);
    }

    /**
     * This Methods sets the level path offset for navigation from one leve to another
     * 
     * @param iLevelIndex -
     * Offset of the level.
     * @param iParentLevelIndex -
     * Offset of the parent level.
     * 
     * @return Void
     * 
     */
    protected void SetLevelPathOffsets(int iLevelIndex, int iParentLevelIndex) {

        // The two-argument form writes the neighbour itself as the next hop for a direct link.
        this.sdiLevelArr[iLevelIndex].SetLevelPathOffset(iParentLevelIndex, iParentLevelIndex);

        this.sdiLevelArr[iParentLevelIndex].SetLevelPathOffset(iLevelIndex, iLevelIndex);

        int totalLevels = getTotalLevels();

        // Work arrays shared by both walks, indexed by level offset. pbParentLevels marks the
        // ancestors reached, piWeight holds their distance to iLevelIndex and poffPathLevels holds
        // the level to step through from each ancestor.
        boolean[] pbParentLevels = new boolean[totalLevels];

        int[] piWeight = new int[totalLevels];
        int[] poffPathLevels = new int[totalLevels];

        for (int iIndex = 0; iIndex < totalLevels; iIndex++) {
            pbParentLevels[iIndex] = false;
            piWeight[iIndex] = 0;
            poffPathLevels[iIndex] = -1;
        }

        // Seeds the direct parent at distance 1, with the child itself as the next hop.
        pbParentLevels[iParentLevelIndex] = true;
        piWeight[iParentLevelIndex] = 1;
        poffPathLevels[iParentLevelIndex] = iLevelIndex;

        SetAncestorLevelPathOffset(iParentLevelIndex, iLevelIndex, iParentLevelIndex, 1,
                pbParentLevels, piWeight, poffPathLevels);

        // Uses the ancestors collected by the ancestor walk, so it has to run after it.
        SetDescendentLevelPathOffset(iLevelIndex, 0, pbParentLevels, piWeight, poffPathLevels);

    }// EOF

    /**
     * This Methods sets the descendent level path offset for navigation from one leve to another
     * 
     * @param iLevelIndex -
     * Offset of the level.
     * @param iWeight -
     * Level weight for navigation.
     * @param pbParentLevels -
     * Array for storing the parent levels for specified level.
     * @param piWeight -
     * Level weight for navigation at each array entry.
     * @param poffPathLevels -
     * Array for storing the level path offset from one level to other level.
     * 
     * @return Void
     * 
     */
    private void SetDescendentLevelPathOffset(int iLevelIndex, int iWeight, boolean[] pbParentLevels,
            int[] piWeight, int[] poffPathLevels) {

        SDILevel pLevel = sdiLevelArr[iLevelIndex];

        int[] vChildLevel = pLevel.GetChildLevels();

        if (vChildLevel != null) {

            int iNumChildren = vChildLevel.length;
            // Each step down adds one; the total distance from an ancestor is its own weight plus
            // this.
            iWeight++;

            for (int iChildIndex = 0; iChildIndex < iNumChildren; iChildIndex++) {

                for (int iIndex = 0; iIndex < getTotalLevels(); iIndex++) {

                    if (pbParentLevels[iIndex]) {

                        // The child reaches the ancestor by going through iLevelIndex.
                        if (sdiLevelArr[vChildLevel[iChildIndex]].SetLevelPathOffset(iIndex,
                                iLevelIndex, piWeight[iIndex] + iWeight)) {

                            // The ancestor reaches the child through the same next hop it uses to
                            // reach the new child level.
                            sdiLevelArr[iIndex].SetLevelPathOffset(vChildLevel[iChildIndex],
                                    poffPathLevels[iIndex], piWeight[iIndex] + iWeight);

                            SetDescendentLevelPathOffset(vChildLevel[iChildIndex], iWeight,
                                    pbParentLevels, piWeight, poffPathLevels);

                        }// end of2nd if
                    }// end of 1st if
                }// end of inner for-loop
            }// end of outer for-loop
        }// end of if
    }// EOF

    /**
     * This Methods sets the ancestor level path offset for navigation from one leve to another
     * 
     * @param iParentLevelIndex -
     * Offset of the parent level.
     * @param iLevelIndex -
     * Offset of the child level.
     * @param iParentOfLevelIndex -
     * Array for storing the parent levels for specified level.
     * @param iWeight -
     * Level weight fot navigation for each array.
     * @param pbParentLevels -
     * Array for storing the parent levels for specified level.
     * @param piWeight -
     * Level weight for navigation at each array entry.
     * @param poffPathLevels -
     * Array for storing the level path offset from one level to other level.
     * 
     * @return Void
     * 
     */
    protected void SetAncestorLevelPathOffset(int iParentLevelIndex, int iLevelIndex,
            int iParentOfLevelIndex, int iWeight, boolean[] pbParentLevels, int[] piWeight,
            int[] poffPathLevels) {

        SDILevel pParentLevel = sdiLevelArr[iParentLevelIndex];

        int[] vGrandParentLevels = pParentLevel.GetParentLevels();

        if (vGrandParentLevels != null) {
            int iNumGrandParents = vGrandParentLevels.length;

            // Distance from iLevelIndex to the grandparents is one more than to iParentLevelIndex;
            // iWeight is a copy, so this does not affect the caller.
            iWeight++;

            for (int iParentIndex = 0; iParentIndex < iNumGrandParents; iParentIndex++) {

                // Going down, the grandparent steps through iParentLevelIndex. Going up, the child
                // always steps first through its direct parent iParentOfLevelIndex.
                if (sdiLevelArr[vGrandParentLevels[iParentIndex]].SetLevelPathOffset(iLevelIndex,
                        iParentLevelIndex, iWeight)) {

                    sdiLevelArr[iLevelIndex].SetLevelPathOffset(vGrandParentLevels[iParentIndex],
                            iParentOfLevelIndex, iWeight);

                    pbParentLevels[vGrandParentLevels[iParentIndex]] = true;
                    piWeight[vGrandParentLevels[iParentIndex]] = iWeight;
                    poffPathLevels[vGrandParentLevels[iParentIndex]] = iParentLevelIndex;

                    SetAncestorLevelPathOffset(vGrandParentLevels[iParentIndex], iLevelIndex,
                            iParentOfLevelIndex, iWeight, pbParentLevels, piWeight, poffPathLevels);

                }// end of if
            }// end of for-loop
        }// end of if
    }// EOF

    /**
     * This Methods gets the next sibling member to the current sibling member offset for navigation
     * current sibling to next sibling with in the same parent level.
     * 
     * @param CurrentSiblingMember -
     * Offset of the current sibling member.
     * @param iParentIndex -
     * Parent index for counting the sibling members.
     * 
     * @throws ObjectNotFoundException
     * @return int - Offset of the next sibling member.
     * 
     */
    protected int GetNextSiblingMember(int CurrentSiblingMember, int iParentIndex)
            throws ObjectNotFoundException {

        // The sibling slot is in this member's own sibling block, selected by iParentIndex.
        // Returns -1 at the end of the chain.
        SDIMember pMember = this.GetMember(CurrentSiblingMember);
        int reloffFirstSiblingMember = pMember.GetFirstSiblingMember();
        return m_vSiblingRelationArray.getElementAt(reloffFirstSiblingMember + iParentIndex);
    }

    /**
     * This Methods sets the offset of the next sibling member of the current member.
     * 
     * @param offCurMember -
     * Offset of the current member.
     * @param offNextMember -
     * Offset of the next sibling member.
     * @param iParentIndex -
     * parent index for counting the siblings.
     * 
     * @throws ObjectNotFoundException
     * @return Void
     * 
     */
    protected void SetNextSiblingMember(int offCurMember, int offNextMember, int iParentIndex)
            throws ObjectNotFoundException {

        SDIMember pMember = this.GetMember(offCurMember);
        int reloffFirstSiblingMember = pMember.GetFirstSiblingMember();
        // Overwrites the slot at an existing index, so the block must already exist, as created in
        // populateRelationArrays.
        m_vSiblingRelationArray
                .addElement(reloffFirstSiblingMember + iParentIndex, offNextMember);
    }// EOF

    /**
     * This Methods gets the first child member of current parent member.
     * 
     * @param relOffFirstChildMember -
     * Relative offset of first child in the m_vChildRelationArray.
     * @param iChildLevelIndex -
     * index in relative offset array for child members.
     * 
     * @return int - offset of the first child member.
     * 
     */
    protected final int GetFirstChildMember(int relOffFirstChildMember, int iChildLevelIndex) {
        // Gives -1 when the parent has no child at that level.
        return m_vChildRelationArray.getElementAt(relOffFirstChildMember + iChildLevelIndex);
    } // End of GetFirstChildMember(int reloffFirstChildMember , int
      // iChildLevelIndex )

    /**
     * This Methods set the parent relations for a given child level
     * 
     * @param offLevel -
     * Offset of the child level.
     * @param offParentLevel -
     * Offset of the parent level.
     * 
     * @return boolean
     * 
     */
    public boolean SetLevelRelationShip(int offLevel, int offParentLevel) {

        SDILevel pLevel = this.sdiLevelArr[offLevel];

        SDILevel pParentLevel = this.sdiLevelArr[offParentLevel];

        // If there is already indirect relationship then retuen false
        if (pLevel.CheckInDirectRelationship(offParentLevel)) {
            log("There is indirect relationship between these 2 levels ... ");

            return false;
        }

        boolean bRetFlag = pLevel.AddParentLevel(pParentLevel, true);

        if (bRetFlag) {
            // Path offsets are updated only after a successful link; a failed AddParentLevel
            // leaves paths unchanged.
            SetLevelPathOffsets(offLevel, offParentLevel);
        } else {
            log("AddParentLevel failed ...");
        }

        return bRetFlag;
    }// EOF

    /**
     * This Methods puts an entry for each last child member in m_vLastChildRelationArray.
     * 
     * @param offMember -
     * Offset of the member being processed & inserted in the member array.
     * @param relOffset -
     * Index at which the current last child member has to be noted.
     * 
     * @return void
     * 
     */
    protected final void SetMemberInLastChildRelationArray(int offMember, int relOffset) {

        m_vLastChildRelationArray.addElement(relOffset, offMember);

    } // ef

    /**
     * This Methods puts an entry for each child member in m_vChildRelationArray.
     * 
     * @param offMember -
     * Offset of the member being processed & inserted in the member array.
     * @param relOffset -
     * Offset (of the parent member) in m_vChildRelationArray at which the current child member has to
     * be noted.
     * 
     * @return void
     * 
     */

    public final void SetMemberInChildRelationArray(int offMember, int relOffset) {
        m_vChildRelationArray.addElement(relOffset, offMember);
    } // end of SetMemberInChildRelationArray(int offMember , int relOffset )

    /**
     * This Methods puts an entry for each parent member in m_vParentRelationArray.
     * 
     * @param offMember -
     * Offset of the member being processed & inserted in the member array.
     * @param relOffset -
     * Index in m_vParentRelationArray to add parentmember to the specified relative offset.
     * 
     * @return void
     * 
     */
    public final void SetMemberInParentRelationArray(int offMember, int relOffset) {
        m_vParentRelationArray.addElement(relOffset, offMember);
    } // EoF

    /**
     * This Methods puts an entry for each sibling member in m_vSiblingRelationArray.
     * 
     * @param offMember -
     * Offset of the member being processed & inserted in the member array.
     * @param relOffset -
     * Offset (of the sibling member ) in m_vSiblingRelationArray at which the current sibling member
     * has to be noted.
     * 
     * @return void
     * 
     */
    public final void SetMemberInSiblingRelationArray(int offMember, int relOffset) {
        m_vSiblingRelationArray.addElement(relOffset, offMember);

    } // EOF

    /**
     * 
     * @param pcMemberCode
     * @param levelOffset
     * @return offset of the member, -1 if not found
     */

    public final int GetMemberOffsetFromCode(String pcMemberCode, int levelOffset) {

        // A member code is unique only within a level, so the key combines level offset and code.
        return getIntValue(levelMCodeMOffsetMap, new LevelMemberCodeKey(new Integer(levelOffset),
                pcMemberCode));
    }

    public int GetMemberOffsetFromCode(String pcMemberCode, String pcLevelName)
            throws ObjectNotFoundException {
        SDILevel pLevel;

        if ((pLevel = this.GetLevel(pcLevelName)) != null) {
            return GetMemberOffsetFromCode(pcMemberCode, pLevel.GetLevelIndex());
        }

        return -1;
    }

    /**
     * Method Get all parent offsets of a member.
     * 
     * @param offset of the member
     * 
     * @return array of parent offsets
     */
    public int[] GetAllParents(int offMember) throws ObjectNotFoundException {
        SDIMember pMember = GetMember(offMember);
        SDILevel pLevel = sdiLevelArr[pMember.GetLevel()];
        int iNumParents = pLevel.GetNumberOfParents();

        DynamicIntArray voffParentOffsets = new DynamicIntArray(iNumParents);

        int roFirstParentMember = pMember.GetFirstParentMember();
        for (int iParentIndex = 0; iParentIndex < iNumParents; iParentIndex++) {
            voffParentOffsets.addElement(m_vParentRelationArray.getElementAt(roFirstParentMember
                    + iParentIndex));
        }
        return voffParentOffsets.getAllMembers(true);
    }

    /**
     * Method to get a member's parent at a given level.
     * 
     * @param offset of the member
     * @param name of the member's parent level
     * 
     * @return offset of the parent mmeber -1 if no parent
     * 
     * @throws ObjectNotFoundException if the member offset or level name is invalid
     */
    public int GetParentAtLevel(int offMember, String pcLevelName) throws ObjectNotFoundException {
        InterfaceLevel pLevel;

        // GetLevelFromName throws for an unknown name, so the -1 return is never reached by that
        // path; it throws instead.
        if ((pLevel = this.GetLevelFromName(pcLevelName)) != null)
            return GetParentAtLevel(offMember, pLevel.getOffset());

        return -1;
    }// EOF

    /**
     * Method to get a member's parent at a given level.
     * 
     * @param offset of the member
     * @param offset of the member's parent level in the Structure
     * 
     * @return offset of the parent mmeber -1 if no parent
     * 
     * @throws ObjectNotFoundException if the member offset is invalid
     */
    public int GetParentAtLevel(int offMember, int offLevel) throws ObjectNotFoundException {
        int iTempMemOffset;
        int offParentMember = -1;
        SDIMember pMember = GetMember(offMember);
        if (pMember.GetLevel() == offLevel) {
            return -1;
        }
        int iParentIndex = GetParentLevelIndex(offLevel, pMember);
        if (iParentIndex >= 0) {
            int roFirstParentMember = pMember.GetFirstParentMember();
            // May return the relation array's initial value if SetMemberRelationShip was never
            // called for this parent level.
            iTempMemOffset = m_vParentRelationArray.getElementAt(roFirstParentMember + iParentIndex);
            offParentMember = iTempMemOffset;
        } else {

            SDILevel memberLevel = sdiLevelArr[pMember.GetLevel()];

            int offLevelPath = memberLevel.GetLevelPathOffset(offLevel);
            if (offLevelPath != -1) {

                int offNextLevelPath = offLevelPath;
                iTempMemOffset = offMember;

                SDILevel level;
                // On each pass offNextLevelPath becomes the hop about to be taken, so the loop
                // ends after the hop that reaches offLevel. A hop that finds no parent ends the
                // walk with -1.
                while (offNextLevelPath != offLevel) {

                    offNextLevelPath = offLevelPath;

                    offParentMember = GetParentAtLevel(iTempMemOffset, offNextLevelPath);
                    if (offParentMember == -1) break;

                    iTempMemOffset = offParentMember;

                    level = sdiLevelArr[offLevelPath];
                    offLevelPath = level.GetLevelPathOffset(offLevel);
                }// end of while
            }// end of if
            else {
                log(" No Parent relationship ...for member " + pMember.getName()
                        + " at parent level " + sdiLevelArr[offLevel].GetLevelName());
            }
        }// end of else
        return offParentMember;
    }// EOF

    /**
     * Method to get a member's children at a given level.
     * 
     * @param offset of the member
     * @param name of the member's children level
     * 
     * @return array of children offsets
     * 
     * @throws ObjectNotFoundException if the member offset is invalid
     */
    public int[] GetChildren(int offMember, String pcChildLevel) throws ObjectNotFoundException {
        SDILevel pChildLevel;

        if ((pChildLevel = GetLevel(pcChildLevel)) != null) {

            return GetChildren(offMember, pChildLevel.GetLevelIndex());

        }

        return new int[0];
    }// EOF

    /**
     * Method to get a member's children at a given level.
     * 
     * @param offset of the member
     * @param offset in the structure of the members's children level
     * 
     * @return array of children offsets
     * 
     * @throws ObjectNotFoundException if the member offset is invalid
     */
    public int[] GetChildren(int offMember, int offLevel) throws ObjectNotFoundException {

        DynamicIntArray voffChildrenOffsets = new DynamicIntArray(10, 3);
        int iChildLevelIndex;

        SDIMember pMember = GetMember(offMember);

        iChildLevelIndex = GetChildLevelIndex(offLevel, pMember);

        if (iChildLevelIndex == -1) {

            log(" Not a direct child so get descendent ... ");

            SDILevel memberLevel = (SDILevel) sdiLevelArr[pMember.GetLevel()];
            int offLevelPath = memberLevel.GetLevelPathOffset(offLevel);

            if (offLevelPath != -1) {

                iChildLevelIndex = GetChildLevelIndex(offLevelPath, pMember);
                if (iChildLevelIndex >= 0) {

                    int iIndex;

                    // Recursive call
                    int[] voffDirectChildren = GetChildren(offMember, offLevelPath);
                    int iDirectChildren = voffDirectChildren.length;

                    int[] children;

                    for (iIndex = 0; iIndex < iDirectChildren; iIndex++) {

                        children = GetChildren(voffDirectChildren[iIndex], offLevel);

                        voffChildrenOffsets.addAll(children);
                    }
                    return voffChildrenOffsets.getAllMembers(true);
                }// end of if
                else {
                    log(" No Parent child relationship ... ");
                }
            }// end of if
            else {
                log(" No Parent child relationship ... ");
            }
        } else {

            int offFirstChildMember = GetFirstChildMember(pMember.GetFirstChildMember(),
                    iChildLevelIndex);
            if (offFirstChildMember == -1) {
                // There are no children at this level ..
                log("No children at this level ... ");
            } else {

                SDIMember pChildMember = GetMember(offFirstChildMember);

                // Siblings are chained per parent level, so the slot is found from the child's
                // view of this member's level.
                int iParentLevelIndex = GetParentLevelIndex(pMember.GetLevel(), pChildMember);

                // Put first child in the array
                voffChildrenOffsets.addElement(offFirstChildMember);
                int offSiblingMember = -1;

                offSiblingMember = GetNextSiblingMember(offFirstChildMember, iParentLevelIndex);

                while (offSiblingMember != -1) {
                    voffChildrenOffsets.addElement(offSiblingMember);
                    offSiblingMember = GetNextSiblingMember(offSiblingMember, iParentLevelIndex);
                } // end of while
            }// end of else
        }// end of else
        return voffChildrenOffsets.getAllMembers(true);

    }// EOF

    /**
     * This Methods gets the the member for given id
     * 
     * @param id - member id of given member
     * 
     * @return InterfaceMember - if Member found return member otherwise throw error.
     * @throws ObjectNotFoundException if no member is found corresponding to given id
     * 
     */

    public InterfaceMember GetMemberFromId(long memberID) throws ObjectNotFoundException {

        int offMember;

        if ((offMember = getIntValue(memberIdOffsetMap, new Long(memberID))) != -1) {
            return GetMemberFromOffset(offMember);
        }

        throw new ObjectNotFoundException("Could not find member", ObjectType.MemberObj,
                23000124, new Object[]{new Long(memberID)});
    }

    /**
     * Method get offset of a member by matching it's id
     * 
     * @param id of the member
     * 
     * @return offset of the member
     */
    public int GetMemberOffsetFromId(long memberID) {

        return getIntValue(memberIdOffsetMap, new Long(memberID));
    }

    /**
     * Method to get an array of members having the given name
     * 
     * @param name of the member
     * 
     * @return the array of members
     * 
     * @throws ObjectNotFoundException if the member could not be found
     */
    public InterfaceMember[] GetMembersFromName(String name) throws ObjectNotFoundException {

        // GetMemberOffsetsFromName never returns null, so an unknown name gives an empty array,
        // not null or an exception.
        int[] offsetArr = GetMemberOffsetsFromName(name);
        InterfaceMember[] ifMembers = null;
        if (offsetArr != null) {

            int totalMembers = offsetArr.length;

            ifMembers = new InterfaceMember[totalMembers];

            for (int i = 0; i < totalMembers; i++) {
                ifMembers[i] = GetMemberFromOffset(offsetArr[i]);
            }
        }
        return ifMembers;
    }// EOF

    /**
     * Method to get an array of members having the given name
     * 
     * @param name of the member
     * 
     * @return the array of offsets, empty if no member has the given name
     */
    public int[] GetMemberOffsetsFromName(String name) {
        Collection offsets = (Collection) m_prtMemberNameIndex.get(name);

        if (offsets == null) {
            return new int[0];
        }

        // Offsets come out in insertion order, since name lists are LinkedLists.
        int[] members = new int[offsets.size()];
        Iterator iter = offsets.iterator();
        int i = 0;
        while (iter.hasNext()) {
            members[i++] = ((Integer) iter.next()).intValue();
        }
        return members;
    }

    /**
     * Puts the level at its own offset, growing the array as needed. A second level with a known
     * name is ignored but still returns true, and the first one added under that name is kept.
     */
    public boolean AddLevelByOffset(InterfaceLevel intfLevel) {
        SDILevel sdiLevel = new SDILevel(intfLevel, this);

        String levelName = intfLevel.getName();
        int levelOffset = intfLevel.getOffset();

        if (!this.levelNameLevelOffsetMap.containsKey(levelName)) {

            this.levelNameLevelOffsetMap.put(levelName, new Integer(levelOffset));

            // Growth sizes the array to exactly levelOffset + 1; adding offsets 0 and then 5
            // leaves slots 1 to 4 null.
            if (levelOffset >= getTotalLevels()) {
                ensureLevelCapacity(levelOffset + 1);
            }

            this.sdiLevelArr[levelOffset] = sdiLevel;
            return true;
        } else {
            log("SDILevel is already added...");
            return true;
        }
    }

    /**
     * This Methods adds the given member to the offset scheme: it stores the member in the member
     * array and notes its position in the m_voffsetArray at the member's offset. If the member is
     * already present its information and indexes are updated.
     * 
     * @param pimMember
     *            the member to add
     * 
     * @return boolean true if a new member was added
     * @throws ObjectNotFoundException , UserException
     * 
     */

    private final boolean AddMemberToOffsetScheme(InterfaceMember pimMember)
            throws ObjectNotFoundException, UserException {

        boolean bNewMemberAdded = true;

        if (pimMember.getLevelOffset().intValue() > -1
                && pimMember.getLevelOffset().intValue() < sdiLevelArr.length) {

            SDILevel pLevel = sdiLevelArr[pimMember.getLevelOffset().intValue()];
            int offMember = pimMember.getMemberOffset();

            // -1 in the offset array means this offset is free, so this is a new member. Otherwise
            // the existing member is updated in place.
            if ((m_voffsetArray.getElementAt(offMember)) == -1) {
                // Member is not already present in any of the level
                // Throws UserException if another offset already has this code in this level,
                // before the member is put in any array.
                populateIndexes(pimMember);
                SDIMember pNewMember = new SDIMember(pimMember, this);
                m_vmemArray.add(pNewMember);
                // The member was just appended, so its position is the last index of the member
                // array.
                m_voffsetArray.addElement(offMember, getMemberArrayIndex());
                populateRelationArrays(pLevel, pNewMember, null, null, null);
                pLevel.AddMemberToLevel(offMember);
                // New members start as the end of the level's member chain; -1 ends the loop in
                // GetMemberList.
                pNewMember.SetNextMember(-1);

            } else {
                // member exist so 1) update member information 2)update indexes.

                SDIMember pMember = GetMember(offMember);
                // Members without a code are left unchanged, not even their name.
                if (pimMember.getMemberCode() != null) {
                    removeMemberFromNameIndex(pMember.GetInterfaceMember());
                    pMember.SetMemberInfo(pimMember);
                    populateIndexes(pimMember);
                }
                bNewMemberAdded = false;
            }
            return bNewMemberAdded;
        }
        this
                .log(".....................Unable to add member:"
                        + pimMember.getName()
                        + " the level offset specified is incorrect:"
                        + pimMember.getLevelOffset());

        return false;

    }

    /**
     * populates the parent, sibling, child relation arrays for the given member in respective tables
     * and sets the relational offsets in member object.
     * 
     * @param pLevel
     * @param pNewMember
     */
    protected final void populateRelationArrays(SDILevel pLevel, SDIMember pNewMember,
            int[] parents, int[] siblings, int[] children) {

        if (this.isHierarchical) {
            /*
             * Parent related data.
             */
            int iNumOfParents = pLevel.GetNumberOfParents();
            if (iNumOfParents > 0) {
                // Reading the start before appending makes it point at the first slot of the new
                // block; reversing the order would point past it.
                pNewMember.SetFirstParentMember(getParentRelationArrayIndex() + 1);
                if (parents == null) {
                    m_vParentRelationArray.addNullEntries(iNumOfParents);
                } else {
                    m_vParentRelationArray.addAll(parents);
                }

                pNewMember.SetFirstSiblingMember(getSiblingRelationArrayIndex() + 1);
                if (siblings == null) {
                    m_vSiblingRelationArray.addNullEntries(iNumOfParents);
                } else {
                    m_vSiblingRelationArray.addAll(siblings);
                }

            }

            /*
             * Child related data
             */

            int iNumChildren = pLevel.GetNumberOfChildren();
            if (iNumChildren > 0) {
                pNewMember.SetFirstChildMember(getChildRelationArrayIndex() + 1);
                if (children == null) {
                    m_vChildRelationArray.addNullEntries(iNumChildren);
                } else {
                    m_vChildRelationArray.addAll(children);
                }
                pNewMember.SetLastChildMember(getLastChildRelationArrayIndex() + 1);
                m_vLastChildRelationArray.addNullEntries(iNumChildren);

            }
        }
    }

    /**
     * removes a member from all indexes
     * 
     * @param pimMember
     */
    private void removeMemberFromIndexes(InterfaceMember pimMember) {

        levelMCodeMOffsetMap.remove(new LevelMemberCodeKey(pimMember.getLevelOffset(), pimMember
                .getMemberCode()));
        memberIdOffsetMap.remove(pimMember.getId());
        removeMemberFromNameIndex(pimMember);

    }

    /***************************************************************************************
     * removes the given member from the nameindex. *
     **************************************************************************************
     */
    protected final void removeMemberFromNameIndex(InterfaceMember pimMember) {
        Collection members = (Collection) m_prtMemberNameIndex.get(pimMember.getName());
        // Removes by value (an Integer offset) from the collection. Does nothing if the name was
        // never indexed, for example for a member without a code.
        if (members == null) {
            return;
        }
        members.remove(pimMember.getMemberOffset());
        // Drops the name key once its last offset is gone, so unknown names keep giving an empty
        // array.
        if (members.size() == 0) {
            m_prtMemberNameIndex.remove(pimMember.getName());
        }
    }

    /**
     * 
     * @param pimMember
     * @return boolean
     * @throws UserException ,
     *             ObjectNotFoundException
     * 
     */

    protected void populateIndexes(InterfaceMember pimMember) throws UserException,
            ObjectNotFoundException {

        if (pimMember.getMemberCode() != null) {// We need to add members which
                                                // have
            // member code only.

            LevelMemberCodeKey pNewKey = new LevelMemberCodeKey(pimMember.getLevelOffset(),
                    pimMember.getMemberCode());

            Integer prevValue;

            // put already replaced the old mapping before the check, so the old offset is put
            // back before the exception.
            if ((prevValue = (Integer) levelMCodeMOffsetMap.put(pNewKey, pimMember
                    .getMemberOffset())) != null && !prevValue.equals(pimMember.getMemberOffset())) {
                levelMCodeMOffsetMap.put(pNewKey, prevValue);
                throw new UserException("Unable to insert member " + pimMember.getName()
                        + " member with same code & level already exists",
                        23000132,
                        new Object[0]);
            }

            // With Hashtable a null id throws NullPointerException here.
            memberIdOffsetMap.put(pimMember.getId(), pimMember.getMemberOffset());

            // Adds to the name list without checking for an existing entry, so callers updating
            // an existing member remove its old entry first.
            addMemberToNameIndex(pimMember);
        }
    }

    /***************************************************************************************
     * this method adds the given member to the nameindex. *
     **************************************************************************************
     */
    private final void addMemberToNameIndex(InterfaceMember pimMember) {
        Collection arr = (Collection) m_prtMemberNameIndex.get(pimMember.getName());
        if (arr == null) {
            arr = new LinkedList();
            m_prtMemberNameIndex.put(pimMember.getName(), arr);
        }
        arr.add(pimMember.getMemberOffset());

    }// EOF

    /**
     * This Methods gets the the Level for given level code
     * 
     * @param code -
     * given code for level
     * 
     * @return InterfaceLevel - given Level
     * @throws ObjectNotFoundException
     */
    public InterfaceLevel GetLevelFromCode(String code) throws ObjectNotFoundException {

        int iLevelIndex;

        for (iLevelIndex = 0; iLevelIndex < this.getTotalLevels(); iLevelIndex++) {
            // Skips nothing: a null slot in the level array or a level with a null code throws
            // NullPointerException.
            if (this.sdiLevelArr[iLevelIndex].m_pilLevel.getCode().equals(code))
                return this.sdiLevelArr[iLevelIndex].m_pilLevel;
        }
        throw new ObjectNotFoundException("Cannot find level with given code",
                ObjectType.LevelObj, 23000127, new Object[]{code});
    }

    /**
     * This Methods gets the the Level for given level id
     * 
     * @param liLevel -
     * given id of the level
     * 
     * @return InterfaceLevel - given Level
     * @throws ObjectNotFoundException
     */
    public InterfaceLevel GetLevelFromId(long liLevel) throws ObjectNotFoundException {

        int iLevelIndex;

        for (iLevelIndex = 0; iLevelIndex < this.getTotalLevels(); iLevelIndex++) {
            if (this.sdiLevelArr[iLevelIndex].m_pilLevel.getId() == liLevel)
                return this.sdiLevelArr[iLevelIndex].m_pilLevel;
        }
        throw new ObjectNotFoundException("Cannot find level at given id",
                ObjectType.LevelObj, 23000125, new Object[]{new Long(liLevel)});
    }

    /**
     * This Methods gets the the Level for given level offset
     * 
     * @param offLevel -
     * given offset of the level
     * 
     * @return InterfaceLevel - given Level
     * @throws ObjectNotFoundException
     */
    public InterfaceLevel GetLevelFromOffset(int offLevel) throws ObjectNotFoundException {
        if (offLevel < this.getTotalLevels() && offLevel >= 0) {
            return this.sdiLevelArr[offLevel].m_pilLevel;
        }

        throw new ObjectNotFoundException("Cannot find level at given offset",
                ObjectType.LevelObj, 23000137, new Object[]{new Integer(offLevel)});
    }

    /**
     * This Methods gets the the Level for given level name
     * 
     * @param pcLevelName -
     * given Name for level
     * 
     * @return InterfaceLevel - given Level
     * @throws ObjectNotFoundException
     */
    public InterfaceLevel GetLevelFromName(String pcLevelName) throws ObjectNotFoundException {
        int levelOffset;

        // Level names are unique per dimension, since AddLevelByOffset ignores a duplicate name.
        if ((levelOffset = getIntValue(this.levelNameLevelOffsetMap, pcLevelName)) != -1)
            return this.sdiLevelArr[levelOffset].getInterfaceLevel();

        throw new ObjectNotFoundException("Cannot find level at given name",
                ObjectType.LevelObj, 23000128, new Object[]{pcLevelName});
    }

    /**
     * @param levelOffset offset of the level
     * @return the id of the level
     */
    public long GetLevelId(int levelOffset) {
        return this.sdiLevelArr[levelOffset].GetLevelId();
    }

    /**
     * This Methods adds the given member to the dimension: it stores the member in the member array
     * and notes its position in the m_voffsetArray at the member's offset.
     * 
     * @param pimMember
     *            the member to add
     * @throws UserException
     * @throws ObjectNotFoundException
     * 
     * @return boolean
     */

    public final boolean AddMemberByOffset(InterfaceMember pimMember)
            throws ObjectNotFoundException, UserException {

        return AddMemberToOffsetScheme(pimMember);
    }// AddMemberByOffset

    /**
     * Links a member to its parent member.
     * 
     * @param offMember
     * @param offParentMember
     * @throws ObjectNotFoundException
     */
    public final void SetMemberRelationShip(int offMember, int offParentMember)
            throws ObjectNotFoundException {

        SDILevel pLevel;

        int iParentIndex, roffFirstParentMember;

        // Fetched before the -1 check, so an unknown member offset throws even with no parent.
        SDIMember pMember = this.GetMember(offMember);

        if (offParentMember == -1)
            return;

        SDIMember pParentMember = this.GetMember(offParentMember);
        int offLevel = pMember.GetLevel();
        int offParentLevel = pParentMember.GetLevel();

        pLevel = this.sdiLevelArr[offLevel];

        if ((iParentIndex = pLevel.GetParentIndex(offParentLevel)) >= 0) {
            roffFirstParentMember = pMember.GetFirstParentMember();

            SetMemberInParentRelationArray(offParentMember, roffFirstParentMember + iParentIndex);

            this.SetCurrentMemberAsChildToParent(offMember, offParentMember, iParentIndex);

        } else {
            log("Member is not specified at parent level for SetMemberRelationShip ... ");
        }
    } // End of VOID SetMemberRelationShip( int offMember )

    /**
     * Method that returns number of levels in the dimension
     * 
     * @return int - the level count
     * 
     */
    public int getLevelCount() {

        return getTotalLevels();
    }

    /**
     * Private method for finding batch of next lowest levels
     * 
     * @param voffNextLowestLevels holds the returned array
     * 
     * @return boolean true if found any levels false if not.
     */
    private boolean GetNextLowestLevels(DynamicIntArray voffNextLowestLevels) {

        int iNumInLowestLevels, iIndex, iLevelIndex;

        boolean bRetFlag = false;

        iNumInLowestLevels = voffNextLowestLevels.size();

        if (iNumInLowestLevels == 0) {

            // Add all the lowest levels of the dimension
            for (iLevelIndex = 0; iLevelIndex < this.getTotalLevels(); iLevelIndex++) {

                if (sdiLevelArr[iLevelIndex].GetNumberOfChildren() == 0) {
                    voffNextLowestLevels.addElement(iLevelIndex);
                    bRetFlag = true;
                }
            }// end of for-loop
        }// end of if
        else {

            DynamicIntArray voffTemp = new DynamicIntArray(10);

            for (iIndex = 0; iIndex < iNumInLowestLevels; iIndex++) {
                voffTemp.addElement(voffNextLowestLevels.getElementAt(iIndex));
            }

            // Clear the array
            voffNextLowestLevels.clear();

            for (iIndex = 0; iIndex < iNumInLowestLevels; iIndex++) {

                // Add all the parents to the array
                int[] voffParents = sdiLevelArr[voffTemp.getElementAt(iIndex)].GetParentLevels();

                if (voffParents != null) {
                    int iNumParents = voffParents.length;
                    for (iLevelIndex = 0; iLevelIndex < iNumParents; iLevelIndex++) {
                        if (!voffNextLowestLevels.contains(voffParents[iLevelIndex])) {
                            voffNextLowestLevels.addElement(voffParents[iLevelIndex]);
                            bRetFlag = true;
                        }
                    }
                }
            }// end of for-loop
        }// end of else
        return bRetFlag;
    }

    /**
     * Private method for populating the level list in topdown manner starting with lowest level.
     */
    private void GetLevelList(DynamicIntArray voffLevels) {

        DynamicIntArray voffNextLowestLevels = new DynamicIntArray(10);

        int iNumLowestLevels = 0;

        SDILevel pLevel;

        while (GetNextLowestLevels(voffNextLowestLevels)) {

            iNumLowestLevels = voffNextLowestLevels.size();

            for (int iIndex = 0; iIndex < iNumLowestLevels; iIndex++) {

                int levelOffset = voffNextLowestLevels.getElementAt(iIndex);

                pLevel = this.sdiLevelArr[levelOffset];

                int[] voffChildLevels = pLevel.GetChildLevels();

                // containsAll is passed GetChildLevels directly; for leaves that array must be
                // empty, not null.
                if (!(voffLevels.contains(levelOffset))
                        && voffLevels.containsAll(voffChildLevels)) {
                    voffLevels.addElement(levelOffset);
                }
            }// end of for-loop
        }// end of while
    }

    /**
     * Method to retrieve a list of level offsets given a dimension this retrieves the levels in a
     * topdown fashion starting with the lowest level. The method uses the Breadth First Search
     * algorithm to retrieve the level offsets.
     * 
     * @return list of offsets.
     */
    public int[] GetLevelList() {

        DynamicIntArray arr = new DynamicIntArray(10);

        GetLevelList(arr);

        return arr.getAllMembers(true);
    }

    /**
     * Method to get the parent offsets of a level.
     * 
     * @param offset of the level.
     * 
     * return array having the parent offsets.
     */
    public int[] GetLevelParentOffsets(int offLevel) {
        SDILevel pLevel;
        pLevel = sdiLevelArr[offLevel];
        // Returns the level's own array; changes by the caller may affect the level.
        return pLevel.GetParentLevels();
    }

    /**
     * Log object
     * 
     * @param message Object message to be logged
     */
    protected final void log(Object message) {
        LogHelper.debug(lg, message.toString());
    }

    /**
     * Log exception.
     * 
     * @param exception Exception to be logged.
     */
    protected final void log(Exception exception) {
        exception.printStackTrace();
    }

    /**
     * Ensures the capacity of level array. It adds some place holders to the level array ( enough to
     * hold the newCapacity number of levels)
     * 
     * @param newCapacity new size of the level array.
     */
    private final void ensureLevelCapacity(int newCapacity) {
        SDILevel[] newArray = new SDILevel[newCapacity];
        System.arraycopy(this.sdiLevelArr, 0, newArray, 0, getTotalLevels());
        sdiLevelArr = newArray;
    }

    /**
     * Reads the parent's first-child slot for the level index, so it needs a block created for the
     * member.
     */
    protected boolean FirstChildPresent(int reloffFirstChildMember, int iChildLevelIndex) {
        return GetFirstChildMember(reloffFirstChildMember, iChildLevelIndex) != -1;
    }

    /**
     * Returns the interface member stored at the given member offset.
     * 
     * @param offMember offset of the member
     * @throws ObjectNotFoundException if there is no member at the offset
     */
    public final InterfaceMember GetMemberFromOffset(int offMember) throws ObjectNotFoundException {
        return GetMember(offMember).m_pimMember;
    }

    public abstract boolean isOrdered();

    /**
     * Logs the child and parent levels of a given member.
     * 
     * @param member the member for which the parent/child information is requested
     * 
     * @return void
     * 
     * @throws ObjectNotFoundException if the member or it's level does not exist in the dimension.
     */

    public void printRelationships(InterfaceMember member) throws ObjectNotFoundException {
        int[] array;

        // Results of GetChildren and GetParentAtLevel are discarded; only the log output is
        // produced.
        int memberOffset = member.getMemberOffset();

        SDILevel level, relatedLevel;
        int levelOffset;

        level = this.getLevel(member.getLevelOffset());

        this.log(member + ":" + level.GetLevelName());

        array = level.GetChildLevels();
        for (int i = 0; i < array.length; i++) {
            levelOffset = array[i];
            relatedLevel = this.getLevel(levelOffset);
            this.log("Children at level:" + relatedLevel.GetLevelName());
            GetChildren(memberOffset, levelOffset);
        }
        this.log("\n");
        array = level.GetParentLevels();
        for (int i = 0; i < array.length; i++) {
            levelOffset = array[i];
            relatedLevel = this.getLevel(levelOffset);
            this.log("parent at level:" + relatedLevel.GetLevelName());
            GetParentAtLevel(memberOffset, levelOffset);
        }
    }// EOF

    /**
     * Method returns the list of child level offsets in the structure for a given level.
     * 
     * @param offset of the level in the structure.
     * 
     * @return the list of child level offsets.
     */
    public int[] GetLevelChildOffsets(int offLevel) {
        SDILevel pLevel;
        pLevel = sdiLevelArr[offLevel];
        return pLevel.GetChildLevels();
    }

    /**
     * Method returns the level in the dimension given an offset.
     * 
     * @param the offset of the level.
     * 
     * @return the level object.
     * 
     * @throws ObjectNotFoundException if the required level is not present.
     */
    protected SDILevel getLevel(int offset) throws ObjectNotFoundException {

        SDILevel level = null;

        if (offset >= 0 && offset < sdiLevelArr.length) {

            level = sdiLevelArr[offset];
        }

        if (level == null) {
            throw new ObjectNotFoundException("Cannot find level at given offset",
                    ObjectType.LevelObj, 23000137, new Object[]{new Integer(
                            offset)});
        }
        return level;
    }// EOF

    /**
     * @param offLevel offset of the level
     * @return the offsets of the members of the level
     */
    public int[] GetMemberList(int offLevel) throws ObjectNotFoundException {
        SDILevel pLevel = this.sdiLevelArr[offLevel];
        int offMember = pLevel.GetFirstMember();
        SDIMember pMember;
        DynamicIntArray voffMembers = new DynamicIntArray(pLevel.GetNumMembers());

        while (offMember != -1) {
            pMember = GetMember(offMember);
            voffMembers.addElement(offMember);
            offMember = pMember.GetNextMember();
        }// end of while

        return voffMembers.getAllMembers(true);
    }// EOF

    /**
     * This method returns the offset of the next member after the given member offset
     * 
     * @param previous memberoffset
     * 
     * @return next memberoffset
     * 
     * @throws ObjectNotFoundException
     */
    public int getNextMember(int currentMemberOffset) throws ObjectNotFoundException {
        return GetMember(currentMemberOffset).GetNextMember();
    }

    public boolean IsHierarchical() {
        return isHierarchical;
    }

    public DimensionType getDimensionType() {
        return dimensionType;
    }

    public void setDimensionType(DimensionType m_DimensionType) {
        this.dimensionType = m_DimensionType;
    }

    public int getMemberCount() {
        return this.m_vmemArray.size();
    }

    /**
     * Method returns a list of level offsets of the given dimension.
     * 
     * @return the level list.
     */
    public int[] getAllLevels() {
        int levelCount = getTotalLevels();
        int[] levelOffsets = new int[levelCount];
        for (int i = 0; i < levelCount; i++) {
            levelOffsets[i] = sdiLevelArr[i].GetLevelIndex();
        }
        return levelOffsets;
    }

    /**
     * Method is implemented to provide a textual representation of a dimension.
     * 
     * @return the string representation of the data in the dimension.
     */
    public String toString() {

        StringBuffer sb = new StringBuffer(5000);
        sb.append("\n\n\n\n\n");
        for (int i = 0; i < getTotalLevels(); i++) {
            sb.append(sdiLevelArr[i]).append("\n");
        }
        sb.append("\n\n\nMEmbers are:[\n");
        int memberCount = m_vmemArray.size();
        // All members but the last are followed by a newline, and the last one closes the bracket.
        for (int i = 0; i < memberCount - 1; i++) {
            sb.append(i).append(") ").append(m_vmemArray.get(i)).append("\n");
        }

        if (memberCount != 0) {
            int lastIndex = memberCount - 1;
            sb.append(lastIndex).append(") ").append(m_vmemArray.get(lastIndex)).append("]");
        } else {
            sb.append("\n]");
        }
        sb.append("\nm_voffsetArray:" + m_voffsetArray).append(
                "\nm_vChildRelationArray:" + m_vChildRelationArray).append(
                "\nm_vParentRelationArray:" + m_vParentRelationArray).append(
                "\nm_vSiblingRelationArray:" + m_vSiblingRelationArray);
        return sb.toString();
    }

    /**
     * This Method gets the offset of all the first children at a specified level from each unordered
     * level starting from offMember through the parent links
     * 
     * @param offMember
     * @param offChildLevel
     * @param poffMemberArray
     * @param iChildMemerPosition
     * @return iChildMemberPosition is the position of last inserted child offset level
     * @throws ObjectNotFoundException ,
     *             UserException
     */
    public int GetFirstChildAtLevel(int offMember, int offChildLevel, int[] poffMemberArray,
            int iChildMemerPosition) throws ObjectNotFoundException, UserException {

        SDIMember pMember = GetMember(offMember);
        poffMemberArray[iChildMemerPosition] = offMember;
        iChildMemerPosition++;
        int iChildLevelIndex;
        int newMbrOffset;

        if ((iChildLevelIndex = GetChildLevelIndex(offChildLevel, pMember)) != -1) {

            // Keeps trying the next member on the path until one has a child at this level. The
            // found child stays in the slot after the loop.
            while ((poffMemberArray[iChildMemerPosition] = GetFirstChildMember(pMember
                    .GetFirstChildMember(), iChildLevelIndex)) == (-1)) {
                if ((newMbrOffset = GetNextChildAtLevel(poffMemberArray, iChildMemerPosition - 1)) != (-1)) {
                    pMember = this.GetMember(newMbrOffset);
                } else {
                    poffMemberArray[iChildMemerPosition] = -1;
                    return iChildMemerPosition;
                }

            }
        }

        else {
            log(" Not a direct child so get descendent ... ");

            SDILevel memberLevel = sdiLevelArr[pMember.GetLevel()];
            int offLevelPath = memberLevel.GetLevelPathOffset(offChildLevel);

            if (offLevelPath != -1) {
                iChildLevelIndex = GetChildLevelIndex(offLevelPath, pMember);

                if (iChildLevelIndex >= 0) {

                    int offFirstChild;

                    // For a deeper level, first waits for a member on the path with a child at the
                    // intermediate level and then continues down from that child.
                    while ((offFirstChild = GetFirstChildMember(pMember.GetFirstChildMember(),
                            iChildLevelIndex)) == (-1)) {
                        if ((newMbrOffset = GetNextChildAtLevel(poffMemberArray, iChildMemerPosition - 1)) != (-1)) {
                            pMember = this.GetMember(newMbrOffset);
                        } else {
                            poffMemberArray[iChildMemerPosition] = -1;
                            return iChildMemerPosition;
                        }
                    }

                    if (poffMemberArray[iChildMemerPosition - 1] != -1) {
                        iChildMemerPosition = GetFirstChildAtLevel(offFirstChild, offChildLevel,
                                poffMemberArray, iChildMemerPosition);
                    }
                }// end of if
                else {
                    log(" No Parent child relationship ... ");
                    throw new UserException("No Parent child relationship ... ",
                            41000023,
                            new Object[0]);

                }
            } else {
                log(" No Parent child relationship ... ");
                throw new UserException("No Parent child relationship ... ",
                        41000023,
                        new Object[0]);

            }
        }// end of else

        return iChildMemerPosition;

    }// EOF

    /**
     * This method returns the first child offset at level from the array of member offsets.
     * 
     * @param poffMemberArray array of member offsets. iChildMemerPosition the position of offMember
     *            in the array poffMemberArray.
     * 
     * return the offset of the child found at the required level or -1 if there is no child found at
     * that level.
     */
    public int GetNextChildAtLevel(int[] poffMemberArray, int iChildMemberPosition)
            throws ObjectNotFoundException {

        if (iChildMemberPosition == 0) {
            return -1;
        }

        int offMember = poffMemberArray[iChildMemberPosition];
        if (offMember == (-1)) {
            return -1;
        }

        boolean bRetFlag = true;

        SDIMember pMember = GetMember(offMember);

        if (pMember != null) {

            SDIMember pParentMember = GetMember(poffMemberArray[iChildMemberPosition - 1]);

            if (pParentMember != null) {
                int iParentLevelIndex = GetParentLevelIndex(pParentMember.GetLevel(), pMember);

                int offSiblingMember = GetNextSiblingMember(offMember, iParentLevelIndex);

                if (offSiblingMember != (-1)) {
                    poffMemberArray[iChildMemberPosition] = offSiblingMember;
                    return poffMemberArray[iChildMemberPosition];

                } else {

                    poffMemberArray[iChildMemberPosition] = -1;
                }
            }
        }

        // Recurses on the previous slot until either a new branch fills this slot or no more
        // branches exist. Exceptions from branches with no path are swallowed so the search goes
        // on to the next branch.
        while (GetNextChildAtLevel(poffMemberArray, iChildMemberPosition - 1) != -1) {
            try {
                int offChildLevel, iTempChildMemerPosition;

                iTempChildMemerPosition = iChildMemberPosition - 1;

                offChildLevel = pMember.GetLevel();

                iTempChildMemerPosition = GetFirstChildAtLevel(
                        poffMemberArray[iTempChildMemerPosition], offChildLevel, poffMemberArray,
                        iTempChildMemerPosition);

                if (bRetFlag && (poffMemberArray[iChildMemberPosition] != -1)) {
                    break;
                }
            } catch (Exception e) {
            }

        }// end of while

        return poffMemberArray[iChildMemberPosition];
    }// EOF

    /**
     * This Method Deletes the member and it's children.
     * 
     * @param offMember
     * @return boolean
     * @throws ObjectNotFoundException
     */

    public boolean DeleteMember(int offMember) throws ObjectNotFoundException {

        SDILevel pLevel;

        SDIMember pMember = this.GetMember(offMember);

        pLevel = this.sdiLevelArr[pMember.GetLevel()];

        return DeleteMember(offMember, pMember, pLevel);
    }

    /**
     * method that performs the actual deletion of a member.
     * 
     * @param offMember offset of the member to be deleted.
     * @param pMember SDIMember for the above offsetted member
     * @param pLevel level {SDILevel object} of the above member.
     * @return success
     * @throws ObjectNotFoundException
     */
    private boolean DeleteMember(int offMember, SDIMember pMember, SDILevel pLevel)
            throws ObjectNotFoundException {
        // The member is removed from its level before the parent and child links are changed.
        pLevel.DeleteMemberFromLevel(offMember);

        // Remove from parents
        this.RemoveMemberFromParent(offMember);

        // Delete the children at each child level.
        int[] vpChildLevels = pLevel.GetChildLevels();
        int iNumChildLevels = vpChildLevels.length;
        SDILevel pChildLevel;

        for (int iChildIndex = 0; iChildIndex < iNumChildLevels; iChildIndex++) {
            pChildLevel = this.sdiLevelArr[vpChildLevels[iChildIndex]];
            // iChildIndex is the loop position in the child-level array; the child slot blocks
            // rely on it matching the level's child index.
            DeleteChildrenAtLevel(pMember, pLevel, pChildLevel, iChildIndex);
        }// end of for-loop

        // synch indexes:
        InterfaceMember pimMember = pMember.GetInterfaceMember();

            this.removeMemberFromIndexes(pimMember);

        // Clears the member slot without compacting, so other members keep their positions.
        this.m_vmemArray.set(this.m_voffsetArray.getElementAt(offMember), null);
        // The offset array entry is removed after the member is nulled; reversing the order would
        // lose its position.
        this.m_voffsetArray.removeElementAt(offMember);
        return true;
    }

    /**
     * Unlinks the member from every parent's child chain, one parent level at a time.
     */
    private void RemoveMemberFromParent(int offMember) throws ObjectNotFoundException {

        // Get all the parents of it.
        int[] voffParentOffsets = GetAllParents(offMember);

        int iNumParents = voffParentOffsets.length;
        for (int iParentIndex = 0; iParentIndex < iNumParents; iParentIndex++) {
            RemoveMemberFromParent(offMember, voffParentOffsets[iParentIndex], iParentIndex);
        }// end of for-loop.
    }

    /**
     * This Method remove the member node from between the neighbour members.
     * 
     * @param offMember
     * @param offParentMember
     * @param iParentIndex
     */
    private void RemoveMemberFromParent(int offMember, int offParentMember, int iParentIndex)
            throws ObjectNotFoundException {

        SDIMember pMember = GetMember(offMember);
        SDILevel pLevel = sdiLevelArr[pMember.GetLevel()];

        SDIMember pParentMember = GetMember(offParentMember);

        if (pParentMember != null) {

            int iChildIndex;
            int offFirstChildMember, offLastChildMember;

            iChildIndex = GetChildLevelIndex(pLevel.GetLevelIndex(), pParentMember);
            offFirstChildMember = GetFirstChildMember(pParentMember.GetFirstChildMember(),
                    iChildIndex);
            offLastChildMember = GetLastChildMember(pParentMember.GetLastChildMember(), iChildIndex);
            boolean bMoreChildPresent = true;

            if (offFirstChildMember == (-1)) {
                // There are no children at this level ..

                log("No children at this level ... ");
                bMoreChildPresent = false;
            }

            else {

                int offSiblingMember = GetNextSiblingMember(offFirstChildMember, iParentIndex);

                // Removing the first child moves the parent's first-child slot to the next
                // sibling, which is -1 when it was the only child.
                if (offMember == offFirstChildMember) {

                    if (offSiblingMember == (-1)) {
                        // There are no more childs
                        offSiblingMember = -1;
                        bMoreChildPresent = false;

                    }

                    SetMemberInChildRelationArray(offSiblingMember,
                            pParentMember.GetFirstChildMember() + iChildIndex);
                    if (offMember == offLastChildMember) {
                        pParentMember.SetLastChildMember(offSiblingMember, iChildIndex, this);
                    }
                } else {
                    int offPrevSiblingMember = offFirstChildMember;

                    // Linear walk to find the predecessor; an absent member leaves the chain as it
                    // is.
                    while (offSiblingMember != (-1) && offSiblingMember != offMember) {
                        // Get next member
                        offPrevSiblingMember = offSiblingMember;
                        offSiblingMember = GetNextSiblingMember(offPrevSiblingMember, iParentIndex);
                    }

                    if (offSiblingMember == offMember) {
                        offSiblingMember = GetNextSiblingMember(offSiblingMember, iParentIndex);

                        this.SetNextSiblingMember(offPrevSiblingMember, offSiblingMember,
                                iParentIndex);

                        if (offMember == offLastChildMember) {
                            pParentMember.SetLastChildMember(offPrevSiblingMember, iChildIndex,
                                    this);
                        }
                    }// end of if
                }// end of else
            }// end of else

            // An ordered parent with no more children is deleted recursively. Unordered levels
            // keep childless members.
            if (!bMoreChildPresent && pLevel.GetLevelType() != LevelType.UnOrdered) {
                SDILevel pParentLevel = sdiLevelArr[pParentMember.GetLevel()];
                if (pParentLevel.GetLevelType() != LevelType.UnOrdered)
                    DeleteMember(offParentMember, pParentMember, pParentLevel);
            }
        }// end of if
        else {

            this.log(" could not get the parent to remove child ... ");
        }
    }// end RemoveMemberFromParent

    /**
     * This method delete all member children at the specified level
     * 
     * @param pMember
     * @param pLevel
     * @param pChildLevel
     * @param iChildIndex
     */
    private void DeleteChildrenAtLevel(SDIMember pMember, SDILevel pLevel, SDILevel pChildLevel,
            int iChildIndex) throws ObjectNotFoundException {
        int iParentIndex = GetParentLevelIndex(pLevel.GetLevelIndex(), pChildLevel.GetLevelIndex());

        SDIMember pCurrMember;
        int offFirstChild = GetFirstChildMember(pMember.GetFirstChildMember(), iChildIndex);
        int offNextSiblingMember = offFirstChild;

        if (offFirstChild != (-1)) {

            do {
                offFirstChild = offNextSiblingMember;
                pCurrMember = GetMember(offFirstChild);

                if (pCurrMember != null) {
                    offNextSiblingMember = GetNextSiblingMember(offFirstChild, iParentIndex);
                    DeleteMember(offFirstChild, pCurrMember, pChildLevel);
                }

            } while (offNextSiblingMember != (-1));
            log(" All children at Level : " + pLevel.GetLevelName() + " are deleted ... ");
        }// end of if

        else {
            log("There is no child at this Level ... " + pLevel.GetLevelName());
        }
        return;
    }

    /**
     * This method returns the offset of the first member of the level specified by levelOffset.
     * 
     * @param levelOffset int actual offset of the level
     * 
     * @return int the offset of the first member of the level.
     */
    public int getFirstMemberInLevel(int levelOffset) throws ObjectNotFoundException {
        return getLevel(levelOffset).GetFirstMember();
    }

    /**
     * This method returns the shortest distance between level.
     * 
     * @param level1 int actual offset of the level1.
     * @param level2 int actual offset of the level2.
     * 
     * @return int the distance between levels.
     */
    public int getShortestDistance(int level1, int level2) throws ObjectNotFoundException {
        return getLevel(level1).getShortestPath(level2);
    }

    /**
     * Method to set a member name.
     * 
     * @param offset of the member
     * @param name to be set (as member)
     * 
     * @return the updated member interface
     * 
     * @throws ObjectNotFoundException
     * @throws UserException
     */
    public InterfaceMember setMemberName(int memberOffset, String strName)
            throws ObjectNotFoundException, UserException {
        try {
            SDIMember member = GetMember(memberOffset);
            InterfaceMember ifMember = member.GetInterfaceMember();
            member.m_pimMember = (InterfaceMember) member.m_pimMember.clone(strName, ifMember
                    .getMemberCode(), ifMember.getDescription());
            // Uses the old object so the old name is removed before the new one is added.
            this.removeMemberFromNameIndex(ifMember);
            this.addMemberToNameIndex(member.m_pimMember);
            return member.m_pimMember;
        } catch (CloneNotSupportedException ex) {
            this.log(ex.toString());
            this.log(ex);
            throw new UserException("Unable to change name of the member", ex,
                    23000138, new Object[0]);

        }

    }

}
