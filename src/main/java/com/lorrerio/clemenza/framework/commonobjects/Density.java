package com.lorrerio.clemenza.framework.commonobjects;

/* 
 * This class corresponds to the enumeration - "Density" used with a "DependentDimension" object
 * 
 */

public final class Density
{
     /**
      * Only the constants below exist; InvalidDensity, id 2, marks a density that is not set.
      */
     private int id;
     private Density(int newId)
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
     
     public static final Density Sparse  = new Density(0);
     public static final Density Dense   = new Density(1);
     public static final Density InvalidDensity = new Density(2);
}
