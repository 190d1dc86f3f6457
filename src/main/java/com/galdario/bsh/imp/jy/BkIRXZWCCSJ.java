/*
 * When both A0288 and A0243 are given, returns true only if A0288 is strictly later; if either
 * date is null the check passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Date;

/****
 * 任现职务层次时间
 * 
 *
 */
public class BkIRXZWCCSJ extends Formula{
	public static final String NAME = "任现职务层次时间";
	public static final String NOTE = "@BkIRXZWCCSJ(值,值)";

	/**
	 * 基本信息表-A0288 现职务层次时间
     */
	private Date A0288;
	/**
	 * 基本信息表-A0243 任现职务层次时间
     */
	private Date A0243;
	/**
	 * 基本信息表-A0222 职务类别
	 */
	private Object A0222;
	

	public BkIRXZWCCSJ(Date A0288,Date A0243,Object A0222) {
		super();
		this.A0288=A0288;
		this.A0243=A0243;
		this.A0222=A0222;
	}
	@Override
	public Object execute() {
		if(A0288!=null&&A0243!=null){
			if(A0288!=null){
				//A0288 须晚于 A0243
				int i=A0288.compareTo(A0243);
					// Equal dates give compareTo 0 and fail, e.g. both set to 2010-03-01 returns
					// false.
					if(i<=0){
						return false;
					}else{
						return true;
					}
			}else{
				 return false;
			}
		}
		return true;
	}

}
