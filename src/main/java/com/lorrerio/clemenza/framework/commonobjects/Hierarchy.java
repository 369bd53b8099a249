/*
 * Pairs an InterfaceHierarchy with the id of the dimension it belongs to. Almost every getter
 * passes straight through to the wrapped hierarchy, so the object must have one, either from the
 * two-argument constructor or from setInterfaceHierarchy, before those getters are called.
 * Otherwise they throw a NullPointerException.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public class Hierarchy {
	
	/**
	 * toString is the one delegating method that checks for a missing wrapped hierarchy; in that
	 * case it returns the text "null".
	 */
	public String toString() {
		if (m_intfHie != null)
			return m_intfHie.toString();
		else
			return "null";
	}
		
	InterfaceHierarchy m_intfHie;
	Long m_lDimId;
	
	public Hierarchy(){
		
	}
	public Hierarchy(InterfaceHierarchy intfHie,Long lDimId) {
		m_intfHie = intfHie;
		m_lDimId = lDimId;
	}
	
	public boolean equals(Object other) {
		if ((other != null) && ((other instanceof Hierarchy))) {
			// Two Hierarchy objects are equal when their wrapped hierarchies are equal (which
			// compares only their ids) and their dimension ids are equal. This object's own fields
			// must both be non-null, or the call throws.
			return ((m_intfHie.equals(((Hierarchy) other).m_intfHie)) && (m_lDimId.equals(((Hierarchy) other).m_lDimId)));
		} else {
			return false;
		}
	}

	public Long getDimensionId(){
		return m_lDimId;
	}
	
	public void setDimensionId(Long lDimId ){
		m_lDimId = lDimId;
	}
	
	/**
	 * @param intfHie the interface hierarchy to set
	 */
	public void setInterfaceHierarchy(InterfaceHierarchy intfHie) {
		m_intfHie = intfHie;
	}

	public long getPersistanceId() {
		return m_intfHie.getPersistanceId();
	}

	public boolean isShared() {
		return m_intfHie.isShared();
	}

	public boolean isCustom() {
		return m_intfHie.isCustom();
	}
	
	public boolean isSymmetric() {
		return m_intfHie.isSymmetric();
	}

	public String getName() {
		return m_intfHie.getName();
	}

	public String getDescription() {
		return m_intfHie.getDescription();
	}

	public String getCode() {
		return m_intfHie.getCode();
	}
	
	/**
	 * Reads the wrapped object's public field directly instead of calling its getter; both return
	 * the same value.
	 */
	public String getStrCurrentMember() {
		return m_intfHie.strCurrentMember;
	}
	
	public Long getId(){
		return m_intfHie.getId();
	}
	
	public long getDefaultMember() {
		return m_intfHie.getDefaultMember();
	}

	public int[] getLevelOffsets() {
		return m_intfHie.getLevelOffsets();
	}

	public HierarchyType getHierarchyType() {
		return m_intfHie.getHierarchyType();
	}
}
