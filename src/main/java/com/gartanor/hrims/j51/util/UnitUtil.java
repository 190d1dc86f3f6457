/*
 * Reads organisational units from the XsUnit table and represents each one as String[]{unitID,
 * name, parentID, hasChild}. getUnits queries the direct children of a parent on every call.
 * getUnderlingUnits loads all units once into a per-instance map and walks that map recursively to
 * collect a unit and all its descendants. parseWhereQueryOfUnits turns such a collection into a
 * SQL "where unitID in(...)" clause.
 */
package com.gartanor.hrims.j51.util;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UnitUtil {
	private static final String QUERY_UNITS = "SELECT unitID,name,parentID,hasChild FROM XsUnit";
	private static final String QUERY_UNITS_BY_PARENTID = "SELECT unitID,name,parentID,hasChild from XsUnit where parentID=? order by unitID";
	/**
	 * Maps unitID to its four-element array. loadUnits fills it on first use, and it is never
	 * refreshed for this instance.
	 */
	private Map units = null;
	private Map units1 = null;
	
	public UnitUtil(){

	}

	/**
	 * 将单位信息转换成为where查询语句
	 * @param units
	 * @return
	 */
	public String parseWhereQueryOfUnits(Collection units){
		StringBuffer sb = new StringBuffer();
		// An empty collection gives " where unitID in()". For the ids 01 and 0'2 the result is "
		// where unitID in('01','0''2')".
		sb.append(" where unitID in(");
		Iterator it = units.iterator();
		int i = 0;
		while(it.hasNext()){
			String[] values = (String[])it.next();
			// 单引号转义，防止SQL注入
			String unitID = values[0] == null ? null : values[0].replace("'", "''");
			sb.append("'").append(unitID).append("'");
			if(i != units.size()-1)
				sb.append(",");
			i++;
		}
		sb.append(")");
		return sb.toString();
	}
	
	public Collection getUnits(String parentID){
		Collection result = new ArrayList();
		// Runs a fresh query each time. The parentID in each array is the argument itself, not a
		// value read from the row.
		Collection coll = getDataBase().output(QUERY_UNITS_BY_PARENTID,new String[]{parentID});
		Iterator it = coll.iterator();
		while(it.hasNext()){
			DBRow row = (DBRow)it.next();
			String unitID = (String)row.getField("unitID").getValue();
			String name = (String)row.getField("name").getValue();
			String hasChild = (String)row.getField("hasChild").getValue();
			String[] values = {unitID,name,parentID,hasChild};
			result.add(values);
		}
		return result;
	}
	
	/**
	 * 根据传入的一个unitID获取其下级所有单位，返回一个为含有String[]的Collection数组，一个String[]的格式为{unitID,unitName,parentID,hasChild}
	 * @param coll
	 * @param unitID
	 */
	public void getUnderlingUnits(Collection coll,String unitID){
		// Pre-order walk: the unit itself is added first, then each child's subtree. An unknown
		// unitID adds nothing.
		loadUnits();
		Object obj = units.get(unitID);
		if(obj == null)
			return;
		String[] values = (String[])obj;
		coll.add(values);
		// Descends only when hasChild is "1". Children are found by scanning every cached unit for
		// a matching parentID, and sibling order follows HashMap iteration.
		if(values[3].equals("1")){
			Iterator it = units.values().iterator();
			while(it.hasNext()){
				String[] workValues = (String[])it.next();
				if(workValues[2].equals(unitID)){
					getUnderlingUnits(coll,workValues[0]);
				}
			}
		}
	}
	
	private void loadUnits(){
		// A non-null map means the cache is already loaded, so the full XsUnit query runs at most
		// once per instance.
		if(units != null)
			return;
		units = new HashMap();
		// The query has no placeholders, so no parameter values are passed.
		Collection coll = getDataBase().output(QUERY_UNITS,null);
		Iterator it = coll.iterator();
		while(it.hasNext()){
			DBRow row = (DBRow)it.next();
			String unitID = (String)row.getField("unitID").getValue();
			String name = (String)row.getField("name").getValue();
			String parentID = (String)row.getField("parentID").getValue();
			String hasChild = (String)row.getField("hasChild").getValue();
			String[] values = {unitID,name,parentID,hasChild};
			units.put(unitID, values);
		}
	}
	
	private DataBaseFactory getDataBase(){
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {}
		return null;
	}
	
	public static void main(String[] s){
		UnitUtil uu = new UnitUtil();
		Collection coll = new ArrayList();
		// Collects unit "01" and all units under it, then prints how many were found.
		uu.getUnderlingUnits(coll,"01");
		System.err.println(coll.size());
	}
	
	
	
}
