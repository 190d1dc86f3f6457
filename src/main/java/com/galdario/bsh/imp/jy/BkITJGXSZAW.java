/*
 * Passes a record only when NID is present and B0198 equals one of the comma-separated dictionary
 * entries; a record with no matching entry falls through to false.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/***
 * 统计关系所在单位
 * 
 *
 */
public class BkITJGXSZAW extends Formula{
	public static final String NAME = "统计关系所在单位";
	public static final String NOTE = "@BkITJGXSZAW(值,值)";
	/**
	 * A0177--NID
	 */
	private Object NID;
	/**
	 * B0198--行政职务类别
	 */
	private Object B0198;
	/**
	 * 字典参数
	 */
	private Object Dicvalue;
	
	public BkITJGXSZAW(Object nID,Object b0198,Object dicvalue){
		super();
		this.NID=nID;
		this.B0198=b0198;
		this.Dicvalue=dicvalue.toString();
	}
	
	@Override
	public Object execute() {
		
		if(NID==null){
			return false;
		}
		String[] dicv=Dicvalue.toString().split(",");
		// Example: Dicvalue "A,B" with B0198 "B" returns true; with "C" or a non-String value the
		// loop ends and false is returned.
		for(int i=0; i < dicv.length; i++){ 
			//判断字典
			if(dicv[i].equals(B0198)){
				// B0198 is one of the entries: it passes.
				if(NID!=null){
					return true;
				}
			}
		}
		return false;
	}
}
