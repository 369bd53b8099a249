/*
 * Lists object kinds as 23 singleton constants coded 0 to 22. The class is Serializable, and
 * readResolve maps each deserialized copy back to its constant, so comparing by reference still
 * works after a round trip.
 */
package com.lorrerio.clemenza.framework.commonobjects;

import java.io.Serializable;

public final class ObjectType implements Serializable
{
	private int id;

	private ObjectType(int anID)
	{
		this.id = anID;
	}

	public String toString()
	{
		return Integer.toString(this.id);
	}

	public int value()
	{
		return this.id;
	}

	/**
	 * Java serialization calls readResolve after reading, and the id indexes VALUES: a stream
	 * holding id 6 yields the LevelObj constant. An id outside 0 to 22 returns the freshly read
	 * object, which is then not any of the constants.
	 */
	private Object readResolve()
	{
		if (this.id >= 0 && this.id < VALUES.length)
			return VALUES[this.id];
		return this;
	}

	public static final ObjectType ModelObj = new ObjectType(0);
	public static final ObjectType SchemaObj = new ObjectType(1);
	public static final ObjectType DimensionObj = new ObjectType(2);
	public static final ObjectType AliasObj = new ObjectType(3);
	public static final ObjectType CustomCollectionObj = new ObjectType(4);
	public static final ObjectType HierarchyObj = new ObjectType(5);
	public static final ObjectType LevelObj = new ObjectType(6);
	public static final ObjectType DataMeasureObj = new ObjectType(7);
	public static final ObjectType ComputedMeasureObj = new ObjectType(8);
	public static final ObjectType MappingInfoObj = new ObjectType(9);
	public static final ObjectType DependentDimensionObj = new ObjectType(10);
	public static final ObjectType PropagationObj = new ObjectType(11);
	public static final ObjectType TerminationLevelObj = new ObjectType(12);
	public static final ObjectType LevelValidityObj = new ObjectType(13);
	public static final ObjectType MemberObj = new ObjectType(14);
	public static final ObjectType ValueDescriptorObj = new ObjectType(15);
	public static final ObjectType Value_TypeObj = new ObjectType(16);
	public static final ObjectType ParameterObj = new ObjectType(17);
	public static final ObjectType PropertyObj = new ObjectType(18);
	public static final ObjectType PropertyCollectionObj = new ObjectType(19);
	public static final ObjectType PropertyValueObj = new ObjectType(20);
	public static final ObjectType VersionObj = new ObjectType(21);
	public static final ObjectType ClassificationAttributeObj = new ObjectType(22);

	/**
	 * Must list the constants in id order, because readResolve uses the id as the array index; a
	 * new constant belongs at the position equal to its id. It is declared after the constants so
	 * that they are already initialized when the array is built.
	 */
	private static final ObjectType[] VALUES = { ModelObj, SchemaObj, DimensionObj, AliasObj,
			CustomCollectionObj, HierarchyObj, LevelObj, DataMeasureObj, ComputedMeasureObj,
			MappingInfoObj, DependentDimensionObj, PropagationObj, TerminationLevelObj,
			LevelValidityObj, MemberObj, ValueDescriptorObj, Value_TypeObj, ParameterObj,
			PropertyObj, PropertyCollectionObj, PropertyValueObj, VersionObj,
			ClassificationAttributeObj };

}
