/*
 * Adds up numeric field values for one person. Fields are given as "table@field" strings and
 * grouped by table. Each table is queried with the unit, person and flag set through setCondition,
 * and the latest row is kept, or zero placeholders when there is none. Every value is then parsed
 * as a float and summed. setCondition must run before getTotal, because its flag picks the query
 * path and is also bound into each query.
 */
package com.gartanor.hrims.j51.util;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TotalFieldUtil {
	private ArrayList fields = null;
	private String unitID = null;
	private String personID = null;
	/**
	 * Chooses between getTotalOld and getTotalNew in getTotal and is also bound as the third query
	 * parameter.
	 */
	private String flag = null;
	
	public TotalFieldUtil(){
		fields = new ArrayList();
	}
	
	public void setFields(ArrayList fields){
		this.fields = fields;
	}

	public void setCondition(String unitID,String personID,String flag){
		this.unitID = unitID;
		this.personID = personID;
		this.flag = flag;
	}
	
	public float getTotal(){
		// Compared as strings. Any value other than "0" or "1", such as "2", returns 0 without
		// running a query.
		if(flag.equals("0")){
			return getTotalOld();
		}else if(flag.equals("1")){
			return getTotalNew();
		}
		return 0;
	}
	
	/**
	 * Follows the same steps as getTotalNew: one query per table, the first row or zero
	 * placeholders, then a sum.
	 */
	public float getTotalOld(){
		DBRow row = new DBRow(1);
		Map tableMap = classifyFields();
		Iterator tableIt = tableMap.keySet().iterator();
		while(tableIt.hasNext()){
			String tableID = (String)tableIt.next();
			ArrayList workFields = (ArrayList)tableMap.get(tableID);
			String query = getSelectByTableID(tableID,workFields);
			// Bound in order to the unitID, personID and flag placeholders of the query.
			String[] values = {this.unitID,this.personID,this.flag};
			Collection coll = getDataBase().output(query,values);
			if(coll == null || coll.size() == 0){
				DBRow blankRow = new DBRow(1);
				Iterator fieldIt = workFields.iterator();
				while(fieldIt.hasNext()){
					String fieldID = (String)fieldIt.next();
					DataField df = new DataField();
					df.setTableID(tableID);
					df.setFieldID(fieldID);
					// "0.0" parses to 0 in getTotal, so a table with no record adds nothing to the
					// sum.
					df.setValue("0.0");
					blankRow.add(df);
				}
				row.addAll(blankRow);
				continue;
			}
			Iterator collIt = coll.iterator();
			if(collIt.hasNext()){
				DBRow r = (DBRow)collIt.next();
				row.addAll(r);
			}
		}
		return getTotal(row, tableMap);
	}
	
	public float getTotalNew(){
		DBRow row = new DBRow(1);
		Map tableMap = classifyFields();
		Iterator keyIt = tableMap.keySet().iterator();
		while(keyIt.hasNext()){
			String tableID = (String)keyIt.next();
			ArrayList workFields = (ArrayList)tableMap.get(tableID);
			String query = getSelectByTableID(tableID,workFields);
			String[] values = {this.unitID,this.personID,this.flag};
			Collection coll = this.getDataBase().output(query,values);
			if(coll == null || coll.size() == 0){
				DBRow blankRow = new DBRow(1);
				Iterator fieldIt = workFields.iterator();
				while(fieldIt.hasNext()){
					String fieldID = (String)fieldIt.next();
					DataField df = new DataField();
					df.setTableID(tableID);
					df.setFieldID(fieldID);
					df.setValue("0.0");
					blankRow.add(df);
				}
				row.addAll(blankRow);
				continue;
			}
			Iterator dataIt = coll.iterator();
			if(dataIt.hasNext()){
				DBRow dbRow = (DBRow)dataIt.next();
				row.addAll(dbRow);
			}
		}
		return getTotal(row, tableMap);
	}
	
	private float getTotal(DBRow row,Map tableMap){
		float total = 0;
		Iterator tableIt = tableMap.keySet().iterator();
		while(tableIt.hasNext()){
			String tableID = (String)tableIt.next();
			ArrayList workFields = (ArrayList)tableMap.get(tableID);
			Iterator fieldIt = workFields.iterator();
			while(fieldIt.hasNext()){
				String fieldID = (String)fieldIt.next();
				// Values are looked up by field id alone, across all tables merged into the row.
				Object obj = row.getField(fieldID).getValue();
				// A null value adds nothing to the total.
				if(obj != null)
					total = total + Float.parseFloat("" + obj);
			}
		}
		return total;
	}
	
	private Map classifyFields(){
		Map tableMap = new HashMap();
		Iterator it = fields.iterator();
		while(it.hasNext()){
			String workFieldInfo = (String)it.next();
			// Each entry must contain "@". "A58@E5803" gives table A58 and field E5803. Text after
			// a second "@" is ignored, and an entry without "@" makes info[1] throw
			// ArrayIndexOutOfBoundsException.
			String[] info = workFieldInfo.split("@");
			String tableID = info[0];
			String fieldID = info[1];
			// Repeated field ids within the same table are kept once, so they are queried and
			// summed only once.
			if(tableMap.containsKey(tableID)){
				ArrayList workFields = (ArrayList)tableMap.get(tableID);
				if(!workFields.contains(fieldID))
					workFields.add(fieldID);
				tableMap.put(tableID,workFields);
			}else{
				ArrayList workFields = new ArrayList();
				workFields.add(fieldID);
				tableMap.put(tableID,workFields);
			}
		}
		return tableMap;
	}
	
	/**
	 * The select list follows the grouped field order, with a comma between fields but not after
	 * the last one.
	 */
	private String getSelectByTableID(String tableID,ArrayList fields){
		//select A13_H02,A13_H05,A13_H12 from A13 where unitID=? and personID=? and flag=? order by dateSign desc
		StringBuffer sb = new StringBuffer(" select ");
		Iterator it = fields.iterator();
		int i = 0;
		while(it.hasNext()){
			String fieldID = (String)it.next();
			sb.append(fieldID);
			if(i != fields.size()-1){
				sb.append(",");
			}
			i++;
		}
		sb.append(" from ").append(tableID);
		sb.append(" where unitID=? and personID=? and flag=? order by dateSign desc");
		return sb.toString();
	}
	
	/**
	 * Uses an admin authorization and returns null if an UnauthorizedException is thrown.
	 */
	private DataBaseFactory getDataBase(){
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {}
		return null;
	}
	
	/**
	 * Sums two fields from two different tables for one person, using flag "1".
	 */
	public static void main(String[] args){
		TotalFieldUtil util = new TotalFieldUtil();
		ArrayList fields = new ArrayList();
		fields.add("A58@E5803");
		fields.add("A5801@A58_J05");
		util.setCondition("01","01002","1");
		util.setFields(fields);
		System.err.println(util.getTotal());
	}
	
}
