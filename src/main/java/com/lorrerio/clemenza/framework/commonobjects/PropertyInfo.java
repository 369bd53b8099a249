/*
 * Describes one configurable setting: its name, its current and previously saved values as string
 * arrays, its kind, flags for presentation and validation, and an optional list of nested
 * PropertyInfo objects that forms a tree. The class is Serializable, but isValidateProp is
 * transient. Every accessor reads or writes a field directly, and arrays and lists are kept by
 * reference, not copied.
 */
package com.lorrerio.clemenza.framework.commonobjects;

import java.io.Serializable;
import java.util.List;

public class PropertyInfo implements Serializable
{
	private String name;

	private String[] values;

	/**
	 * Kept apart from values so a caller can hold on to the last saved state while editing;
	 * setOldValue writes it and getOldSavedValue reads it, despite the different names.
	 */
	private String[] oldSavedValues;

	private PropertyInfoType type;

	private boolean blankAllowed;

	/**
	 * A String rather than a boolean; this class does not interpret its content.
	 */
	private String requiresRestart;

	private String description;

	private String requiredIf;

	/**
	 * Changes only through setDirtyFlag; setValue does not set it.
	 */
	private boolean isDirty;

	/**
	 * Nested property infos.
	 */
	private List<PropertyInfo> propertyInfos;

	/**
	 * Transient, so default serialization skips it and a deserialized copy reads false whatever
	 * the original held.
	 */
	private transient boolean isValidateProp;

	private String[] valuesMetaData;

	private String[] sampleValues;
	private boolean inHerited;
	private boolean multiValued;
	private boolean readOnly;

	public boolean isInHerited()
	{
		return this.inHerited;
	}

	public void setInHerited(boolean inHerited1)
	{
		this.inHerited = inHerited1;
	}

	public boolean isMultiValued()
	{
		return this.multiValued;
	}

	public void setMultiValued(boolean multiValued1)
	{
		this.multiValued = multiValued1;
	}

	public boolean isReadOnly()
	{
		return this.readOnly;
	}

	public void setReadOnly(boolean readOnly1)
	{
		this.readOnly = readOnly1;
	}

	/**
	 * @return the sampleValues
	 */
	public String[] getSampleValues()
	{
		return this.sampleValues;
	}

	/**
	 * @param sampleValues1
	 *            the sampleValues to set
	 */
	public void setSampleValues(String[] sampleValues1)
	{
		this.sampleValues = sampleValues1;
	}

	/**
	 * @param valuesMetaData1
	 *            the valuesMetaData to set
	 */
	public void setValuesMetaData(String[] valuesMetaData1)
	{
		this.valuesMetaData = valuesMetaData1;
	}

	/**
	 * @return the valuesMetaData
	 */
	public String[] getValuesMetaData()
	{
		return this.valuesMetaData;
	}

	public PropertyInfo()
	{
	}

	/**
	 * Leaves propertyInfos null rather than an empty list, so code walking getPropertyInfos must
	 * handle null.
	 */
	public PropertyInfo(String name, String[] value)
	{
		this.name = name;
		this.values = value;
	}

	/**
	 * @param name
	 * @param value
	 * @param ldapProps
	 *            the nested property infos
	 */
	public PropertyInfo(String name, String[] value, List<PropertyInfo> ldapProps)
	{
		this.name = name;
		this.values = value;
		this.propertyInfos = ldapProps;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String propertyName)
	{
		this.name = propertyName;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this object's
	 * values.
	 */
	public String[] getValue()
	{
		return values;
	}
	
	public String[] getOldSavedValue()
	{
		return this.oldSavedValues;
	}

	/**
	 * Replaces only values; oldSavedValues and the dirty flag stay as they were.
	 */
	public void setValue(String[] propertyValue)
	{
		values = propertyValue;
	}
	
	public void setOldValue(String[] propertyValue)
	{
		this.oldSavedValues = propertyValue;
	}
	

	public PropertyInfoType getType()
	{
		return type;
	}

	public void setType(PropertyInfoType type)
	{
		this.type = type;
	}

	public boolean isBlankAllowed()
	{
		return blankAllowed;
	}

	public void setBlankAllowed(boolean blankAllowed)
	{
		this.blankAllowed = blankAllowed;
	}

	public String getRequiresRestart()
	{
		return requiresRestart;
	}

	public void setRequiresRestart(String requiresRestart)
	{
		this.requiresRestart = requiresRestart;

	}

	/**
	 * @param propertyInfos
	 *            the propertyInfos to set
	 */
	public void setPropertyInfos(List<PropertyInfo> propertyInfos)
	{
		this.propertyInfos = propertyInfos;
	}

	/**
	 * @return the propertyInfos
	 */
	public List<PropertyInfo> getPropertyInfos()
	{
		return propertyInfos;
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * 
	 * @return required if string.
	 */
	public String getRequiredIf()
	{
		return requiredIf;
	}

	public void setRequiredIf(String requiredIf)
	{
		this.requiredIf = requiredIf;
	}

	public void setDirtyFlag(boolean isDirty)
	{
		this.isDirty = isDirty;
	}

	public boolean isDirty()
	{
		return isDirty;
	}

	public void setIsValidateProp(boolean isValidateProp)
	{
		this.isValidateProp = isValidateProp;
	}

	public boolean isValidateProp()
	{
		return isValidateProp;
	}
}
