/*
 * Fails a record when B0198 equals one of the comma-separated dictionary entries while B0193 is
 * null; execute returns true in every other case, including when no entry matches.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 信用度计算：B0198 属于字典值时，B0193 不能为空
 * 
 *
 */
public class BkINCJGTFZ extends Formula{
	
	public static final String NAME = "内设机构应配副职非领导职数";
	public static final String NOTE = "@BkINCJGTFZ(值,值)";
	
				
	/**
	 * 行政职务信息表-B0198 任职类别
	 */
	private Object B0198;
	/**
	 * 行政职务信息表-B0193 职务名称
	 */
	private Object B0193;
	/**
	 * 字典参数
	 */
	private Object Dicvalue;
	
	public BkINCJGTFZ(Object b0198,Object b0193,Object dicvalue) {
		super();
		this.B0198=b0198;
		this.B0193=b0193;
		// A null dictionary argument throws NullPointerException here, before execute can run.
		this.Dicvalue=dicvalue.toString();
	}

	@Override
	public Object execute() {
		// Entries are not trimmed, so with Dicvalue "1,2" a B0198 of "2" can fail, while " 2" or a
		// non-String B0198 never matches.
		String[] dicv=Dicvalue.toString().split(",");
		for(int j = 0; j < dicv.length; j++){ 
			//判断字典
			if(dicv[j].equals(B0198)&&B0193==null){
				return false;
			}
		}
		return true;
	}
	

}
