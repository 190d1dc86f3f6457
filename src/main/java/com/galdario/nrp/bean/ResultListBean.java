/*
 * Carries one list-style query result: a report table id, a date as long and a unit code, plus two
 * node ids, filter and condition strings, a SQL text and the result. Every field is independent
 * and is set and read only through its accessor pair.
 */
package com.galdario.nrp.bean;

public class ResultListBean
{

	private String rptableid;
	private long datadate;
	private String unitcode;
	private String cnodeid;
	private String rnodeid;
	private String cmstr;
	private String filterstr;
	/**
	 * Stored as given; nothing in this class builds, checks or runs this SQL.
	 */
	private String sql;
	private String result;

	public String getRptableid()
	{
		return rptableid;
	}

	public void setRptableid(String rptableid)
	{
		this.rptableid = rptableid;
	}

	public long getDatadate()
	{
		return datadate;
	}

	public void setDatadate(long datadate)
	{
		this.datadate = datadate;
	}

	public String getUnitcode()
	{
		return unitcode;
	}

	public void setUnitcode(String unitcode)
	{
		this.unitcode = unitcode;
	}

	public String getCnodeid()
	{
		return cnodeid;
	}

	public void setCnodeid(String cnodeid)
	{
		this.cnodeid = cnodeid;
	}

	public String getRnodeid()
	{
		return rnodeid;
	}

	public void setRnodeid(String rnodeid)
	{
		this.rnodeid = rnodeid;
	}

	public String getCmstr()
	{
		return cmstr;
	}

	public void setCmstr(String cmstr)
	{
		this.cmstr = cmstr;
	}

	public String getFilterstr()
	{
		return filterstr;
	}

	public void setFilterstr(String filterstr)
	{
		this.filterstr = filterstr;
	}

	public String getSql()
	{
		return sql;
	}

	public void setSql(String sql)
	{
		this.sql = sql;
	}

	public String getResult()
	{
		return result;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

}
