/*
 * Plain data holder tying a report table id, a unit code and a report name to a result string,
 * with the date kept as a long; it has accessors only and no logic.
 */
package com.galdario.nrp.bean;

public class ResultBean
{

	private String rptableid;
	private long datadate;
	private String unitcode;
	private String rptname;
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

	public String getRptname()
	{
		return rptname;
	}

	public void setRptname(String rptname)
	{
		this.rptname = rptname;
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
