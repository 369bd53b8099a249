/*
 * Empty object with no state; DimensionLock keeps one as given.
 */
package com.lorrerio.clemenza.framework.sdi;

public class CritSec {

    public CritSec(){

    }
}
