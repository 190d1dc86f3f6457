/*
 * Shared target constants: type codes 0 flat, 1 tree and 2 cascade; status 1 valid and 0 invalid;
 * index and database names; and the root node id "-1". getType returns the implementer's type
 * code.
 */
package com.galdario.target.model;

public interface BaseTarget {

	final public static int TARGET_TYPE_FLAT = 0;

	final public static int TARGET_TYPE_TREE = 1;

	final public static int TARGET_TYPE_CASCADE = 2;

	final public static int TARGET_STATUS_VALID = 1;

	final public static int TARGET_STATUS_INVALID = 0;

	public final static String TARGET_INDEX = "TARGET_MANAGE";
	
	public final static String TARGET_INDEXMENT = "TARGETMENT_MANAGE";

	public final static String DB_INDEX = "BEIKIPS";

	public final static String ROOT_NODE = "-1";

	public int getType();

}
