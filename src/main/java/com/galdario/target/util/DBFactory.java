/*
 * Hands out one lazily created DBFactory; construction only calls init, which is empty, so the
 * private context and data source stay null.
 */
package com.galdario.target.util;

import javax.naming.Context;
import javax.sql.DataSource;

public class DBFactory
{
	private Context ctx = null;
	private static DBFactory dbf = null;
	private DataSource ds = null;
	protected DBFactory() throws TargetException
	{
		init(); 
	}
	
	protected void init() throws TargetException
	{
		
	}
	
	public static DBFactory getInstance() throws TargetException
	{
		if ( dbf == null)
		{
			dbf = new DBFactory();
		}
		return dbf;
	}
	
	
	
}
