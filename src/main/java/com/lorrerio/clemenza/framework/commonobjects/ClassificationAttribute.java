package com.lorrerio.clemenza.framework.commonobjects;

/**
 * 
 *
 * classification data object
 */
public class ClassificationAttribute {
	
	/**
	 * Plain data holder; no field is checked, so any of them may be null or unset.
	 */
	private long m_lId;
	private String m_strName;
	private String m_oStrCACode;
	private String m_strCADescription;
	private boolean m_bIsShared;
	private boolean m_bIsCustom;
	
	/**
	 * Leaves every field at its default: id 0, strings null, both flags false.
	 */
	public ClassificationAttribute()
	{				
	}
	
	public ClassificationAttribute(
		long lId,
		String strName,
		String oStrCACode,
		String strCADescription,
		boolean bIsShared,
		boolean bIsCustom
	)
	{
		m_lId = lId;
		m_strName = strName;
		m_oStrCACode = oStrCACode;
		m_strCADescription = strCADescription;
		m_bIsShared = bIsShared;
		m_bIsCustom = bIsCustom;		
	}
	
	/**
	 * @return the id
	 */
	public long getId() {
		return m_lId;
	}
	/**
	 * @param m_lId the id to set
	 */
	public void setId(long m_lId) {
		this.m_lId = m_lId;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return m_strName;
	}
	/**
	 * @param m_strName the name to set
	 */
	public void setName(String m_strName) {
		this.m_strName = m_strName;
	}
	/**
	 * @return the code
	 */
	public String getCode() {
		return m_oStrCACode;
	}
	/**
	 * @param m_oStrCACode the code to set
	 */
	public void setCode(String m_oStrCACode) {
		this.m_oStrCACode = m_oStrCACode;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return m_strCADescription;
	}
	/**
	 * @param m_strCADescription the description to set
	 */
	public void setDescription(String m_strCADescription) {
		this.m_strCADescription = m_strCADescription;
	}
	/**
	 * @return the shared flag
	 */
	public boolean isShared() {
		return m_bIsShared;
	}
	/**
	 * @param m_bIsShared the shared flag to set
	 */
	public void isShared(boolean m_bIsShared) {
		this.m_bIsShared = m_bIsShared;
	}
	/**
	 * @return the custom flag
	 */
	public boolean isCustom() {
		return m_bIsCustom;
	}
	/**
	 * @param m_bIsCustom the custom flag to set
	 */
	public void isCustom(boolean m_bIsCustom) {
		this.m_bIsCustom = m_bIsCustom;
	}

	
	
	
}
