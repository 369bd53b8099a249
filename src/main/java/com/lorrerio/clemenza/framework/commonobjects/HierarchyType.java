/*
 * Two hierarchy kinds, aggregation (code 0) and classification (code 1), each a singleton whose
 * int code value() returns and toString prints.
 */
package com.lorrerio.clemenza.framework.commonobjects;

//hierarchy type
public final class HierarchyType {

	private int id;

	private HierarchyType(int newId) {
		id = newId;
	}

	public String toString() {
		return Integer.toString(id);
	}

	public int value() {
		return id;
	}

	public static final HierarchyType Aggregation = new HierarchyType(0);
	public static final HierarchyType Classification = new HierarchyType(1);
}
