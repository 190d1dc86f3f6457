/*
 * Only records whose A0801 equals a dictionary entry are checked; they need both A0804 and A0107,
 * with A0804 strictly later, and every other record passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Date;

/***
 * 
 * 入学日期
 * 
 *
 */
public class BkIRXRQ extends Formula{
	public static final String NAME = "入学日期";
	public static final String NOTE = "@BkIRXRQ(值,值,值,值)";
	/**
	 * A0804-入学日期
	 */
	private Date A0804;
	/**
	 * A0801-毕业院校名称和系（院）
	 */
	private Object A0801;
	/**
	 * A0107-出生年月
	 */
	private Date A0107;
	/**
	 * 字典参数
	 */
	private Object Dicvalue;
	
	public BkIRXRQ(Date a0804,Object a0801,Date a0107,Object dicvalue){
		super();
		this.A0804=a0804;
		this.A0801=a0801;
		this.A0107=a0107;
		this.Dicvalue=dicvalue.toString();
	}
	
	@Override
	public Object execute() {
		String[] dicv=Dicvalue.toString().split(",");
		for(int j = 0; j < dicv.length; j++){ 
			//判断字典
			if(dicv[j].equals(A0801)){
				 // The first matching entry decides the result, so later entries are never read; a
				 // missing date here fails rather than skipping the check.
				 if(A0804!=null && A0107!=null){
					 // A0804 不晚于 A0107 时校验失败
					 int i=A0804.compareTo(A0107);
					 if(i<=0){
						 return false;
					 }else{
						 return true;
					 }
				}else{
					 return false;
				}
			}
					
		}
		return true;
	}
}
