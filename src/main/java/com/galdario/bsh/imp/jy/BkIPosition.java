/*
 * Holds an administrative level A0501 and an institution level B0127 from the constructor; execute
 * returns null and reads neither field.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/******
 * 职务层次高于任职机构级别的
 * 
 *
 */
public class BkIPosition extends Formula{
	
	public static final String NAME = "职务层次高于任职机构级别的";
	public static final String NOTE = "@BkIPosition(值)";
    /**
     * 行政职务信息表-A0501 行政级别
     */
    private Object A0501;
    /**
     * 机构信息表-B0127 机构级别
     */
    private Object B0127;
	
	public BkIPosition(Object a0501,Object b0127) {
		super();
		this.A0501=a0501;
		this.B0127=b0127;
	}

	@Override
	public Object execute() {
		return null;
	}

}
