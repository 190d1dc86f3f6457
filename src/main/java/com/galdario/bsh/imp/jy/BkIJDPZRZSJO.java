/*
 * Passes only when the resume text contains the appointment date formatted as year.month, so an
 * appointment in March 2015 must appear as "2015.03"; a null resume or null date fails.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 决定或批准任职的时间（yyyy.MM）应在简历中有相应记录
 * 
 *
 */
public class BkIJDPZRZSJO extends Formula {
	public final static String NAME = "决定或批准任职的时间";
	public final static String NOTE  = "@BkIJDPZRZSJO(值,值)";

	private Date appointTime;
	private String resume;

	public BkIJDPZRZSJO(Date _appointTime, String _resume){
		appointTime = _appointTime;
		resume = _resume;
	}

	@Override
	public Object execute() {
		if (resume==null){
			return false;
		}
		// The month is always two digits, so "2015.3" in the resume would not match.
		SimpleDateFormat f2=new SimpleDateFormat("yyyy.MM");
		String monthText;
		if (appointTime!=null){
			monthText= f2.format(appointTime);
		}else {
			return false;
		}
		boolean flag=resume.contains(monthText);
		boolean exist = !flag;
		if(exist){
			return false;
		}
		return true;
	}

}
