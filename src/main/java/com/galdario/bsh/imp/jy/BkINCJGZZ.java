/*
 * Fails a record when B0198 equals one of the comma-separated dictionary entries and B0190 is
 * null; every other record, matching or not, returns true.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 *  信用度计算：B0198 属于字典值时，B0190 不能为空
 * 
 *
 */
public class BkINCJGZZ extends Formula{
	
	public static final String NAME = "内设机构正职领导职数";
	public static final String NOTE = "@BkINCJGZZ(值,值)";
	
				
	/**
	 * 行政职务信息表-B0198 任职类别
	 */
	private Object B0198;
	/**
	 * 机构信息职务表-B0190 职务类别
	 */
	private Object B0190;
	
	/**
	 * 字典参数
	 */
	private Object Dicvalue;
	
	public BkINCJGZZ(Object b0198,Object b0190,Object dicvalue) {
		super();
		this.B0198=b0198;
		this.B0190=b0190;
		// Passing a null dictionary makes this toString call throw NullPointerException.
		this.Dicvalue=dicvalue.toString();
	}

	@Override
	public Object execute() {
		// split does not trim entries, so Dicvalue "X, Y" yields "X" and " Y", and a B0198 of "Y"
		// would not match.
		String[] dicv=Dicvalue.toString().split(",");
		for(int j = 0; j < dicv.length; j++){ 
			//判断字典
			if(dicv[j].equals(B0198)&&B0190==null){
				return false;
			}
		}
		return true;
	}

}
