package com.lorrerio.clemenza.framework.util;

/**
 * This is an Enumeration for DB Details Reader related classes.
 */
public enum DBDetailsReaderEnum {
    /**
     * The factory maps each constant to a reader; a new constant needs a branch there too.
     */
    CONTROLSERVICE, FILE;
}
