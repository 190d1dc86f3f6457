/*
 * Base for converters that turn row rc of a list into a cell value, with a shared yyyyMMdd date
 * format.
 */
package com.lantaria.formtemplate.processor;

import com.altedor.software.waf.database.DBRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public abstract class BaseExp {
	public SimpleDateFormat sdateFormat=new java.text.SimpleDateFormat("yyyyMMdd");
	public abstract Object getConvertValue(ArrayList<DBRow> dbrows,int rc,String uuid,DBRow cfgdr);
	
}
