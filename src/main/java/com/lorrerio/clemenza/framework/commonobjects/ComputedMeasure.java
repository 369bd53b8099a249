/*
 * Empty class: it declares no fields or methods, so its instances carry no state.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public class ComputedMeasure {
    
}
