/*
 * Fails a record only when A0222 equals an entry of the comma-separated dictionary and A0251 is
 * null; any other combination, including a null A0222, yields true.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/***
 * 任职变动类别
 * 
 *
 */
public class BkIPOST extends Formula{
	public static final String NAME = "任职变动类别";
	public static final String NOTE = "@BkIPOST(值,值)";
	/**
	 * 字典参数
	 */
	private Object Dicvalue;
	/**
	 * 参数A0251--免职原因
	 */
	private Object A0251;
	/**
	 * 参数A0222--职务类别
	 */
	private Object A0222;
	
	public BkIPOST(Object a0251,Object a0222,Object dicvalue){
		super();
		this.A0251=a0251;
		this.A0222=a0222;
		this.Dicvalue=dicvalue.toString();
	}
	
	@Override
	public Object execute() {
		String[] dicv=Dicvalue.toString().split(",");
		// A null A0222 makes every iteration continue, so the loop ends and true is returned; a
		// match with a non-null A0251 keeps scanning.
		for(int j = 0; j < dicv.length; j++){ 
			//判断字典
			if(A0222==null)
				continue;
			if(dicv[j].equals(A0222)){
                if(A0251==null)
                    return false;
			}
					
		}
		return true;
	}
}
