/*
 * Serializable holder of five string fields pairing a parent code, index and name with a child
 * code and index; nothing here validates or links them.
 */
package com.galdario.nrp.bean;

import java.io.Serializable;

public class TargetRelation implements Serializable
{

	private String ptcode;
	private String pindex;
	private String pname;
	private String tcode;
	private String cindex;

	public String getPtcode()
	{
		return ptcode;
	}

	public void setPtcode(String ptcode)
	{
		this.ptcode = ptcode;
	}

	public String getPindex()
	{
		return pindex;
	}

	public void setPindex(String pindex)
	{
		this.pindex = pindex;
	}

	public String getTcode()
	{
		return tcode;
	}

	public void setTcode(String tcode)
	{
		this.tcode = tcode;
	}

	public String getCindex()
	{
		return cindex;
	}

	public void setCindex(String cindex)
	{
		this.cindex = cindex;
	}

	public String getPname()
	{
		return pname;
	}

	public void setPname(String pname)
	{
		this.pname = pname;
	}

}
