/*
 * Three singleton keys, Code (0), Name (1) and ImportId (2); value() returns the int code and
 * toString returns it as text.
 */
package com.lorrerio.clemenza.framework.commonobjects;

public final class IndexType {

	private int id;

	private IndexType (int newId) {
		id = newId;
	}

	public String toString() {
		return Integer.toString(id);
	}

	public int value() {
		return id;
	}

	public static final IndexType Code = new IndexType(0);
	public static final IndexType Name = new IndexType(1);
	public static final IndexType ImportId = new IndexType(2);
}
