/*
 * Requires a major name A0827B when A0801 equals a dictionary entry; the first match returns
 * immediately, and records with no match pass.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/***
 * 所学专业名称-毕业院校系统学历学位
 * 
 *
 */
public class BkISXZYMC extends Formula{
	public static final String NAME = "所学专业名称";
	public static final String NOTE = "@BkISXZYMC(值,值)";
	/**
	 * A0801毕业院校名称和系（院）
	 */
	private Object A0801;
	/**
	 * A0827B-所学专业名称
	 */
	private Object A0827B;
	/**
	 * 字典参数
	 */
	private Object Dicvalue;
	
	public BkISXZYMC(Object a0801,Object a0827b,Object dicvalue){
		super();
		this.A0801=a0801;
		this.A0827B=a0827b;
		this.Dicvalue=dicvalue.toString();
	}
	
	@Override
	public Object execute() {
		
		if(Dicvalue==null){
			return false;
		}
		String[] dicv=Dicvalue.toString().split(",");
		// Example: Dicvalue "S1,S2" with A0801 "S2" and a null A0827B returns false; with A0801
		// "S3" the loop finishes and returns true.
		for(int i=0; i < dicv.length; i++){ 
			//判断字典
			if(dicv[i].equals(A0801)){
				if(A0827B==null){
					return false;
				}else{
					return true;
				}
			}
		}
		return true;
	}
}
