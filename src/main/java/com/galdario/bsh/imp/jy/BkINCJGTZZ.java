/*
 * Fails a record when B0198 equals any comma-separated dictionary entry and B0192 is null; all
 * other combinations, including no matching entry, return true.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 信用度计算：B0198 属于字典值时，B0192 不能为空
 * 
 *
 */
public class BkINCJGTZZ extends Formula{
	public static final String NAME = "内设机构应配正职非领导职数";
	public static final String NOTE = "@BkINCJGTZZ(值,值)";
	
				
	/**
	 * 行政职务信息表-B0198 任职类别
	 */
	private Object B0198;
	/**
	 * 机构信息职务表-B0192 职务
	 */
	private Object B0192;
	
	/**
	 * 字典参数
	 */
	private Object Dicvalue;
	
	public BkINCJGTZZ(Object b0198,Object b0192,Object dicvalue) {
		super();
		this.B0198=b0198;
		this.B0192=b0192;
		// The dictionary is turned into its string form at construction, so a null argument throws
		// NullPointerException immediately.
		this.Dicvalue=dicvalue.toString();
	}

	@Override
	public Object execute() {
		// String.equals matches only a String with identical characters, so with Dicvalue "A,B" a
		// B0198 of "B" and a null B0192 fails, but "b" passes.
		String[] dicv=Dicvalue.toString().split(",");
		for(int j = 0; j < dicv.length; j++){ 
			//判断字典
			if(dicv[j].equals(B0198)&&B0192==null){
				return false;
			}
		}
		return true;
	}

}
