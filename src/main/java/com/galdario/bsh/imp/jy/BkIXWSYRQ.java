/*
 * A degree A0901 requires a grant date A0904, and when both A0904 and enrollment date A0804 are
 * present the grant must not precede enrollment; otherwise the record passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Date;

/***
 * 学位授予日期
 * 
 *
 */
public class BkIXWSYRQ extends Formula{
	public static final String NAME = "学位授予日期";
	public static final String NOTE = "@BkIXWSYRQ(值,值,值)";
	/**
	 * A0804-入学日期
	 */
	private Date A0804;
	/**
	 * A0901-学位
	 */
	private Object A0901;
	/**
	 * A0904-学位授予时间
	 */
	private Date A0904;
	
	public BkIXWSYRQ(Date a0804,Object a0901,Date a0904){
		super();
		this.A0804=a0804;
		this.A0901=a0901;
		this.A0904=a0904;
	}
	
	@Override
	public Object execute() {
		
		if(A0901!=null&&A0904==null){
			return false;
		}
		if(A0904!=null&&A0804!=null){
			// 学位授予日期早于入学日期时校验失败
			int i=A0804.compareTo(A0904);
			// Equal dates give compareTo 0 and pass, so a degree granted on the enrollment day is
			// accepted.
			if(i<=0){
				return true;
			}else{
				return false;
			}
		}
		return true;
	}	
}
