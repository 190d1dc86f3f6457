/*
 * Cross-checks party fields: whether A0141 appears in the first dictionary decides if the date
 * A0144 must be present or absent, and in either branch A3921 must not equal any entry of the
 * second dictionary.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Date;

/**
 * 政治面貌
 * 
 *
 */
public class BkIRDYZ extends Formula{
	
	public static final String NAME = "政治面貌";
	public static final String NOTE = "@BkIRDYZ(值,值,值,值)";
	
	
	/**
	 * 基本信息表-A0141 中共党员标识
	 */
	private Object A0141;
	
	/**
	 * 基本信息表-A0144 参加中共工作日期
	 */
	private Date A0144;
	
	/**
	 * 基本信息表-A3921 入团时间
	 */
	private Object A3921;
	
	/**
	 * 基本信息表-A3927 优秀团员标识
	 */
	private Object A3927;
	
	/**
	 * 字典
	 */
	private Object Dicvalue;
	
	private Object Dicvalue1;
	
	
	/**
	 * Both dictionary arguments are converted with toString, so a null for either throws
	 * NullPointerException before execute can run.
	 */
	public BkIRDYZ(Object a0141,Date a0144,Object a3921,Object a3927,Object dicvalue,Object dicvalue1){
		
		this.A0141=a0141;
		this.A0144=a0144;
		this.A3921=a3921;
		this.A3927=a3927;
		this.Dicvalue=dicvalue.toString();
		this.Dicvalue1=dicvalue1.toString();
		
	}
	
	@Override
	public Object execute() {
		String[] dicv=Dicvalue.toString().split(",");
		String[] dicv1=Dicvalue1.toString().split(",");
		boolean matched=false;
		// The loop keeps scanning after a hit; matched only records whether any entry equals
		// A0141, so duplicate entries change nothing.
		for(int j = 0; j < dicv.length; j++){ 
			if(dicv[j].equals(A0141))
				matched=true;
		}
		if(matched){
			if(A0144==null)
				return false;
			// Example: with Dicvalue1 "X,Y" an A3921 of "Y" fails even though A0144 is set.
			for(int i = 0; i < dicv1.length; i++){ 
				if(dicv1[i].equals(A3921))
					return false;
			}
		}else{
			// When A0141 matches no entry, a set A0144 fails.
			if(A0144!=null)
				return false;
			for(int i = 0; i < dicv1.length; i++){ 
				if(dicv1[i].equals(A3921))
					return false;
			}
		}
        return true;
	}

}
