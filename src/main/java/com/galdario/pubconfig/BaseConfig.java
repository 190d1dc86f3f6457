/*
 * Holds one shared string constant, ROOTNODE, whose value is BK_ROOT.
 */
package com.galdario.pubconfig;

public abstract interface BaseConfig
{
	public static final String ROOTNODE = "BK_ROOT";
}
