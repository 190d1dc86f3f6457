/*
 * Requires a school name A0814 whenever A0801 equals a comma-separated dictionary entry; the first
 * matching entry decides the result, and unmatched records pass.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/***
 * 学校(单位)名称
 * 
 *
 */
public class BkIXXMC extends Formula{
	public static final String NAME = "学校(单位)名称";
	public static final String NOTE = "@BkIXXMC(值,值,值)";
	/**
	 * A0801毕业院校名称和系（院）
	 */
	private Object A0801;
	/**
	 * A0814-毕业院校名称
	 */
	private Object A0814;
	/**
	 * 字典参数
	 */
	private Object Dicvalue;
	
	public BkIXXMC(Object a0801,Object a0814,Object dicvalue){
		super();
		this.A0801=a0801;
		this.A0814=a0814;
		this.Dicvalue=dicvalue.toString();
	}
	
	@Override
	public Object execute() {
		
		if(Dicvalue==null){
			return false;
		}
		String[] dicv=Dicvalue.toString().split(",");
		// Entries are compared untrimmed with String.equals, so Dicvalue "U1, U2" matches an A0801
		// of "U1" but not "U2", and a non-String A0801 never matches.
		for(int i=0; i < dicv.length; i++){ 
			//判断字典
			if(dicv[i].equals(A0801)){
				if(A0814==null){
					return false;
				}else{
					return true;
				}
			}
		}
		return true;
	}
}
