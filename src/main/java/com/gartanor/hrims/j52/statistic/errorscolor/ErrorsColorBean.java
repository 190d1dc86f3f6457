/*
 * Holds one error cell position as built by ErrorsColorInit: a table id plus the row and column of
 * the error, each kept as the string split from the matched token.
 */
package com.gartanor.hrims.j52.statistic.errorscolor;

public class ErrorsColorBean
{
	private String tableID = null;
	private String errorcol = null;
	private String errorrow = null;

	public ErrorsColorBean()
	{
	}
	public String getErrorcol()
	{
		return errorcol;
	}

	public void setErrorcol(String errorcol)
	{
		this.errorcol = errorcol;
	}

	public String getErrorrow()
	{
		return errorrow;
	}

	public void setErrorrow(String errorrow)
	{
		this.errorrow = errorrow;
	}
	public String getTableID()
	{
		return tableID;
	}

	public void setTableID(String tableID)
	{
		this.tableID = tableID;
	}
	

}
