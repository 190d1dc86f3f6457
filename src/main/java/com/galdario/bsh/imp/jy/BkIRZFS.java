/*
 * Requires an appointment method A02B1 whenever the position category A0222 equals one of the
 * comma-separated dictionary entries; otherwise returns true.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/***
 * 任职方式
 * 
 *
 */
public class BkIRZFS extends Formula{
	public static final String NAME = "任职方式";
	public static final String NOTE = "@BkIRZFS(值,值)";
	/**
	 * A02B1任职方式
	 */
	private Object A02B1;
	/**
	 * A0222--职务类别
	 */
	private Object A0222;
	/**
	 * 字典参数
	 */
	private Object Dicvalue;
	
	public BkIRZFS(Object a02B1,Object a0222,Object dicvalue){
		super();
		this.A02B1=a02B1;
		this.A0222=a0222;
		this.Dicvalue=dicvalue.toString();
	}
	
	@Override
	public Object execute() {
		
		if(Dicvalue==null){
			return false;
		}
		String[] dicv=Dicvalue.toString().split(",");
		// Every entry is compared and the only early exit is false, so a matching A0222 with a
		// non-null A02B1 scans the rest before returning true.
		for(int i=0; i < dicv.length; i++){ 
			//判断字典
			if(dicv[i].equals(A0222)){
				if(A02B1==null){
					return false;
				}
			}
		}
		return true;
	}
}
