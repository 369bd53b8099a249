/*
 * Mutable holder for one dimension's attributes: ids, name, identification code, description,
 * dimension type, default hierarchy, and the ordered, shared and custom flags. It can be filled in
 * three ways: through the full constructor, through setAllDimensionInfo on an instance made with
 * the default constructor, or one field at a time through the setters. No value is checked or
 * copied, so whatever is passed in is what the getters return.
 */
package com.lorrerio.clemenza.framework.commonobjects;

/*
 * A dimension's attributes
 * 
 *
 */
 
public class DimensionInfo
{
    /**
     * The id is boxed, so it can be null, which happens on a default-constructed instance.
     * Unboxing it to a long would then throw a NullPointerException.
     */
    private Long id;    
    private String name;
    private String identification_code;
    private String description;
    private DimensionType dtType;
    /**
     * Also boxed and null until set. It holds a reference to a hierarchy by its id, not a
     * Hierarchy object.
     */
    private Long defaultHierarchyID;
    private boolean isOrdered;
    /**
     * This second identifier is a primitive, so it is 0 rather than null until set, and 0 cannot
     * be told apart from a real value of 0.
     */
    private long persistentId;
    private boolean isShared;
    private boolean isCustom;
    
    /* 
     * The default constructor
     */
    public DimensionInfo() 
    {       
    }
    
    /*
     * Constructor that sets the member variables
     * 
     */
    public DimensionInfo(Long id,
                         String name,
                         String identification_code,
                         String description,
                         DimensionType dtType,
                         Long defaultHierarchyID,
                         boolean isOrdered,
                         long persistentId,
                         boolean isShared,
                         boolean isCustom
     )
    {                
         // Each field is assigned straight from its parameter. Arguments of the same type sit next
         // to each other (three Strings, three booleans), so swapping two of them compiles without
         // error.
         this.id = id;
         this.name = name;
         this.identification_code = identification_code;
         this.description = description;
         this.dtType = dtType;
         this.defaultHierarchyID = defaultHierarchyID;                  
         this.isOrdered = isOrdered;
         this.persistentId = persistentId;
         this.isShared = isShared;
         this.isCustom = isCustom;
    }
    
    /**
     * Overwrites every field at once, taking the parameters in the same order as the full
     * constructor. It is the only way besides the constructor to change id, because id has no
     * individual setter.
     */
    public void setAllDimensionInfo(Long id,
                                    String name,
                                    String identification_code,
                                    String description,
                                    DimensionType dtType,
                                    Long defaultHierarchyID,
                                    boolean isOrdered,
                                    long persistentId, 
                                    boolean isShared,
                                    boolean isCustom                
                  ) {
                this.id = id;
                this.name = name;
                this.identification_code = identification_code;
                this.description = description;
                this.dtType = dtType;
                this.defaultHierarchyID = defaultHierarchyID;
                this.isOrdered = isOrdered;
                this.persistentId = persistentId;
                this.isShared = isShared;
                this.isCustom = isCustom;
            }
    
    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * There is no matching setter for id, so after construction it changes only through
	 * setAllDimensionInfo.
	 */
	public Long getId() 
    {
        return id;
    }

  
    public String getIdentification_code() 
    {
        return identification_code;
    }
   
    public void setIdentification_code(String identification_code) 
    {
        this.identification_code = identification_code;
    }
    

    public String getDescription() 
    {
        return description;
    }
    
    public void setDescription(String description) 
    {
        this.description = description;
    }
   
    public DimensionType getDtType() 
    {
        return dtType;
    }
    
    public void setDtType(DimensionType dtType) 
    {
        this.dtType = dtType;
    }
    
    /**
     * Returns null when no default hierarchy has been set.
     */
    public Long getDefaultHierarchyID() 
    {
        return defaultHierarchyID;
    }
    
    public void setDefaultHierarchyID(Long defaultHierarchyID) 
    {
        this.defaultHierarchyID = defaultHierarchyID;       
    }
    
    public boolean isOrdered() 
    {
        return isOrdered;
    }
    
    /**
     * Sets the flag that isOrdered() reads; the setter is named setOrdered, not setIsOrdered.
     */
    public void setOrdered(boolean isOrdered) 
    {
        this.isOrdered = isOrdered;
    }       
    
    public long getPersistentId() 
    {
        return persistentId;
    }
    
    public void setPersistentId(long persistentId) 
    {
        this.persistentId = persistentId;
    }
    
    public boolean isShared() 
    {
        return isShared;
    }
    
    public void setShared(boolean isShared) 
    {
        this.isShared = isShared;
    }
   
    public boolean isCustom() 
    {
        return isCustom;
    }
    
    public void setCustom(boolean isCustom) 
    {
        this.isCustom = isCustom;
    }
    
    
}
