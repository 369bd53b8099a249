/*
 * Holds one hierarchy's data: id, persistence id, shared, custom and symmetric flags, default
 * member, level offsets, hierarchy type, and text fields. All values are set in the constructor.
 * Afterwards only the three flags (through one-argument overloads of isShared, isCustom and
 * isSymmetric) and the public text fields can change. Equality uses the id alone, and the level
 * offsets are given out only as copies. Hierarchy wraps an instance of this class and passes its
 * getters through to it.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public class InterfaceHierarchy {

	/**
	 * Boxed, so it may be null; equals calls id.equals and therefore needs it set.
	 */
	private Long id;
	private long m_lPersistanceId;
	private boolean m_bIsShared;
	private boolean m_bIsCustom;
	private boolean m_bIsSymmetric;
	private long defaultMember;
	private int levels[]; 
	private HierarchyType eHrType;
	/**
	 * These four fields are public, so any code can reassign them without using the getters.
	 */
	public String name;
	public String Description;
	public String code;
	public String strCurrentMember;
	
	public InterfaceHierarchy(Long id, 			
	
			long lPersistanceId, boolean bIsShared, boolean bIsCustom,
			boolean bIsSymmetric, long defaultMember,
			int[] listLevelOffsets, HierarchyType hrType, String name,
			String description, String code,String currentMember ) {
		super();
		this.id = id;
		this.m_lPersistanceId = lPersistanceId;
		this.m_bIsShared = bIsShared;
		this.m_bIsCustom = bIsCustom;
		this.m_bIsSymmetric = bIsSymmetric;
		this.defaultMember = defaultMember;
		this.levels = listLevelOffsets;
		this.eHrType = hrType;
		this.name = name;
		this.Description = description;
		this.code = code;
		this.strCurrentMember = currentMember;
	}
	
	public String toString() {
		StringBuffer strBuff = new StringBuffer(1000);
		// The text begins "id" with no equals sign before the value. The fields follow in
		// declaration order, separated by spaces.
		strBuff.append("id").append(id)
			   .append(" PersistanceId=").append(m_lPersistanceId)
			   .append(" IsShared=").append(m_bIsShared)
			   .append(" IsCustom=").append(m_bIsCustom)
			   .append(" IsSymmetric=").append(m_bIsSymmetric)
			   .append(" defaultMember=").append(defaultMember)
			   .append(" levels=").append(levels)
			   .append(" HrType=").append(eHrType)
			   .append(" Name=").append(name)
			   .append(" Description=").append(Description)
			   .append(" Code=").append(code)
			   .append(" CurrentMember=").append(strCurrentMember);
		
		return strBuff.toString();
	}
	
	public boolean equals(Object other) {
		
		if ((other != null) && ((other instanceof InterfaceHierarchy))){
			// Only the id is compared. Two hierarchies with the same id but a different name,
			// flags or levels count as equal.
			return (id.equals(((InterfaceHierarchy)other).id ));
		}
		else {
			return false;
		}
	 }

	public long getPersistanceId() {
		return m_lPersistanceId;
	}

	public boolean isShared() {
		return m_bIsShared;
	}

	/**
	 * A one-argument overload of isShared that acts as the setter; calling isShared() with no
	 * argument reads the flag.
	 */
	public void isShared(boolean m_bIsShared) {
		this.m_bIsShared = m_bIsShared;
	}

	public boolean isCustom() {
		return m_bIsCustom;
	}

	public void isCustom(boolean m_bIsCustom) {
		this.m_bIsCustom = m_bIsCustom;
	}

	public boolean isSymmetric() {
		return m_bIsSymmetric;
	}

	public void isSymmetric(boolean m_bIsSymmetric) {
		this.m_bIsSymmetric = m_bIsSymmetric;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return Description;
	}

	public String getCode() {
		return code;
	}

	public String getStrCurrentMember() {
		return strCurrentMember;
	}
	
	public Long getId(){
		return id; 
	}
	
	public long getDefaultMember() {
		return defaultMember;
	}

	/**
	 * Returns a new array with the same contents as the stored one. For example, stored offsets
	 * {0, 2, 5} give a fresh {0, 2, 5}, and changing it leaves this object unchanged. When no
	 * offsets were given, it returns null rather than an empty array.
	 */
	public int[] getLevelOffsets() {
		
		int retLevelArr[] = null;
		
		// hand out a copy so callers cannot modify the internal array
		if ( levels != null) {
			int levelCount = levels.length;
			retLevelArr = new int[levelCount];
					
			System.arraycopy(levels, 0, retLevelArr, 0, levelCount);
		}
		
		return retLevelArr;
	}

	public HierarchyType getHierarchyType() {
		return eHrType;
	}
}
