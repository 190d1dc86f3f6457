/*
 * Serializable, cloneable holder for one statistics row or column node, used by TjTwoDim to pair
 * rows with columns. It keeps a display name, SQL and SQL text, a calculation formula, a sort
 * order, stored settings and two ids. All of these are plain get/set properties.
 */
package com.galdario.tjfx.bean;

import java.io.Serializable;

/**
 * 统计节点
 * 
 */
public class TjNode implements Serializable,Cloneable
{
	public static String ROW="row";
	public static String COL="col";
	private String colrow="";
	/**
	 * sorder starts at 1, and every String field starts as an empty string. A getter therefore
	 * returns null only after a setter was given null.
	 */
	private int sorder=1;
	private String cal_formula="";
	private String sql="";
	private String sqltext="";
	private String name="";
	private String setting_store="";
	private String tjfxselid="";
	private String tjfxsubid="";
	
	
	public String getTjfxselid()
	{
		return tjfxselid;
	}
	public void setTjfxselid(String tjfxselid)
	{
		this.tjfxselid = tjfxselid;
	}
	public String getTjfxsubid()
	{
		return tjfxsubid;
	}
	public void setTjfxsubid(String tjfxsubid)
	{
		this.tjfxsubid = tjfxsubid;
	}
	public int getSorder()
	{
		return sorder;
	}
	public void setSorder(int sorder)
	{
		this.sorder = sorder;
	}
	
	public String getSql()
	{
		return sql;
	}
	public void setSql(String sql)
	{
		this.sql = sql;
	}
	public String getSqltext()
	{
		return sqltext;
	}
	public void setSqltext(String sqltext)
	{
		this.sqltext = sqltext;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getCal_formula()
	{
		return cal_formula;
	}
	public void setCal_formula(String cal_formula)
	{
		this.cal_formula = cal_formula;
	}
	
	public String getColrow()
	{
		return colrow;
	}
	public void setColrow(String colrow)
	{
		this.colrow = colrow;
	}
	public String getName()
	{
		return name;
	}
	public String getSetting_store()
	{
		return setting_store;
	}
	public void setSetting_store(String setting_store)
	{
		this.setting_store = setting_store;
	}
	
}
