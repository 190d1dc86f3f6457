/*
 * Holds a report set's descriptive fields and an ordered list of NrpConfig tables, each carrying
 * an sorder. addNrpConfig and removeNrpConfig maintain that order, with tables matched by
 * rptableid. Equality uses rpcode, and toString renders the bean as JSON through json-lib.
 */
package com.galdario.nrp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import net.sf.json.JSONObject;

//零一套报表配置表
public class NrpNavi implements Serializable
{

	private ArrayList<NrpConfig> tables = new ArrayList<NrpConfig>();

	/**
	 * Returns null without adding when a table with the same rptableid exists. Otherwise it sorts
	 * by sorder and gives nc the current list size as its order: 0 for an empty list, 2 after two
	 * tables. It then appends nc and returns it.
	 */
	public NrpConfig addNrpConfig(NrpConfig nc)
	{
		Iterator iterator = tables.iterator();
		while (iterator.hasNext())
		{
			NrpConfig npc = (NrpConfig) iterator.next();
			if (npc.getRptableid().equals(nc.getRptableid()))
				return null;
		}
		Collections.sort(tables, new SortByOrder());
		nc.setSorder(tables.size());
		tables.add(nc);
		return nc;
	}

	/**
	 * Returns true whether or not a table matched. The break is required because removing inside a
	 * for-each loop would make the next iteration throw ConcurrentModificationException.
	 */
	public boolean removeNrpConfig(String rptableid)
	{
		Collections.sort(tables, new SortByOrder());
		for (NrpConfig npc : tables)
		{
			if (npc.getRptableid().equals(rptableid))
			{
				tables.remove(npc);
				break;
			}
		}
		// Renumbers the remaining tables from 1 in sorted order, so three tables become 1, 2, 3.
		int i = 0;
		for (NrpConfig npc : tables)
		{
			i++;
			npc.setSorder(i);
		}

		return true;
	}

	/**
	 * Ascending by sorder; ties return 0 and keep their relative order, since Collections.sort is
	 * stable.
	 */
	class SortByOrder implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{

			NrpConfig nc1 = (NrpConfig) obj1;
			NrpConfig nc2 = (NrpConfig) obj2;
			if (nc1.getSorder() > nc2.getSorder())
				return 1;
			else if (nc1.getSorder() < nc2.getSorder())
				return -1;
			else
				return 0;
		}
	}

	// tableype 报表分为用户自定义及连续系统版本
	public static String RT_USER = "user";
	public static String RT_SYS = "sys";

	private String rpcode;
	private String rpname;
	private String rpdesc;
	private String rprange;
	private String tableyear;
	private String rptype;

	public String getRpcode()
	{
		return rpcode;
	}

	public void setRpcode(String rpcode)
	{
		this.rpcode = rpcode;
	}

	public String getRpname()
	{
		return rpname;
	}

	public void setRpname(String rpname)
	{
		this.rpname = rpname;
	}

	public String getRpdesc()
	{
		return rpdesc;
	}

	public void setRpdesc(String rpdesc)
	{
		this.rpdesc = rpdesc;
	}

	public String getRprange()
	{
		return rprange;
	}

	public void setRprange(String rprange)
	{
		this.rprange = rprange;
	}

	public String getTableyear()
	{
		return tableyear;
	}

	public void setTableyear(String tableyear)
	{
		this.tableyear = tableyear;
	}

	public String getRptype()
	{
		return rptype;
	}

	public void setRptype(String rptype)
	{
		this.rptype = rptype;
	}

	@Override
	public String toString()
	{
		JSONObject nla = JSONObject.fromObject(this);
		return nla.toString();
	}

	@Override
	public boolean equals(Object anObject)
	{

		// Throws NullPointerException when this object's rpcode is null.
		if (anObject instanceof NrpNavi)
		{
			return getRpcode().equals(((NrpNavi) anObject).getRpcode());
		}
		return false;
	}

	public ArrayList<NrpConfig> getTables()
	{
		return tables;
	}

	public void setTables(ArrayList<NrpConfig> tables)
	{
		this.tables = tables;
	}

}
