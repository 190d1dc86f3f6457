/*
 * A plain bean of three strings and an int order, each reached through its own getter and setter;
 * sorder is 0 until set, and nothing here checks or links the values.
 */
package com.lantaria.person.bean;

public class IndexCol
{
	private String fcode;
	private String code;
	private String ucode;
	private int    sorder;
	
	public String getFcode()
	{
		return fcode;
	}
	public void setFcode(String fcode)
	{
		this.fcode = fcode;
	}
	public String getCode()
	{
		return code;
	}
	public void setCode(String code)
	{
		this.code = code;
	}
	public String getUcode()
	{
		return ucode;
	}
	public void setUcode(String ucode)
	{
		this.ucode = ucode;
	}
	public int getSorder()
	{
		return sorder;
	}
	public void setSorder(int sorder)
	{
		this.sorder = sorder;
	}
}
