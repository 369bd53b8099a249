package com.lorrerio.clemenza.framework.sdi;

public interface SDIConstants {

	// Member Related

	/**
	 * KENDOFSIBLING is -1. used to specify end of sibling connected members.
	 * same as NOMEMBERPRESENT
	 */
	public static final int KENDOFSIBLING = -1;

	/**
	 * KNOMEMBERPRESENT is -1. used to specify end of linked members.
	 */
	public static final int KNOMEMBERPRESENT = -1;

	/**
	 * KDELETEDMEMBER is -1. used to specify that member is deleted and not
	 * valid.
	 */
	public static final int KDELETEDMEMBER = -1;

	// Level Related

	/**
	 * KSAMELEVEL_IN_PATH is -1.
	 */
	public static final int KSAMELEVEL_IN_PATH = -1;

	/**
	 * KNORELATION_IN_PATH is -1.
	 */
	public static final int KNORELATION_IN_PATH = -1;

	// Dimension Related

	/**
	 * KNOPARENTCHILD is -1.
	 */
	public static final int KNOPARENTCHILD = -1;

	/**
	 * Zero id used as the null marker; compare it with equals, because it is a separate boxed
	 * instance.
	 */
	public static final Long nullId = new Long(0);

}
