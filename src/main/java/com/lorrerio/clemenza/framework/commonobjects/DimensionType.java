/*
 * Fixed set of six dimension kinds, among them measure, ordered, member, what-if and version
 * dimensions plus a catch-all. Each is a singleton holding an int code, and the private
 * constructor allows no others. value() and toString expose that code, so VersionDim gives 5 and
 * prints "5".
 */
package com.lorrerio.clemenza.framework.commonobjects;

//Dimension Type
public final class DimensionType
{
    private int id;
    private DimensionType(int newId)
    {
        id = newId;
    }
    public String toString() 
    {
        return Integer.toString(id);
    }
    
    public int value()
    {
        return id;
    }
    
    public static final DimensionType MeasureDim   = new DimensionType(0);
    public static final DimensionType OrderedDim   = new DimensionType(1);
    public static final DimensionType OtherDim     = new DimensionType(2);
    public static final DimensionType MemberDim    = new DimensionType(3);
    public static final DimensionType WhatifDim    = new DimensionType(4);
    public static final DimensionType VersionDim   = new DimensionType(5);
}
