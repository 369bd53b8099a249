/*
 * Fixed set of five measure data types, each a singleton holding an int code. The private
 * constructor blocks any other instance, so the constants can be compared by identity. toString
 * gives the code as text, so Bool prints "3".
 */
package com.lorrerio.clemenza.framework.commonobjects;

/*
 * Enumeration of the data types of a measure
 * 
 */
public final class DataType
{
     private int id;
     private DataType(int newId)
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
     
     public static final DataType Numeric     = new DataType(0);
     public static final DataType Text        = new DataType(1);
     public static final DataType BLOB         = new DataType(2);
     public static final DataType Bool        = new DataType(3);
     public static final DataType UserDefined = new DataType(4);
}
