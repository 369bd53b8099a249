/*
 * Fixed set of four dependency types for a dependent dimension, one of them a marker for an
 * invalid type. Each is a singleton with an int code, and the private constructor keeps them the
 * only instances. value() returns the code, and toString returns it as text, so Block prints "2".
 */
package com.lorrerio.clemenza.framework.commonobjects;

/*
 * Enumeration of the dependency types of a "DependentDimension"
 * 
 */
public final class DependencyType
{
     private int id;
     private DependencyType(int newId)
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
     
     public static final DependencyType Indexed        = new DependencyType(0);
     public static final DependencyType Free           = new DependencyType(1);
     public static final DependencyType Block          = new DependencyType(2);
     public static final DependencyType InvalidDependencyType = new DependencyType(3);
}
