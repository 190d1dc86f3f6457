/*
 * Reads one person's stored values for a configured list of DataField descriptors and merges them
 * into a single DBRow. The fields are grouped by table, and one parameterised select runs per
 * table, filtered by unit, person and a flag fixed at "1". The most recent row by dateSign is kept
 * for each table. A table with no rows adds placeholder fields instead. setFields must supply
 * DataField objects before getPersonData is called.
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

public class PersonDataUtil {
	/**
	 * Holds DataField objects. Their table id, field id and type drive the grouping, the queries
	 * and the placeholder values.
	 */
	ArrayList fields = null;
	
	public PersonDataUtil(){
		fields = new ArrayList();
	}
	
	public void setFields(ArrayList fields){
		this.fields = fields;
	}
	
	public DBRow getPersonData(String unitID,String personID){
		DBRow row = new DBRow(1);
		Map tableMap = classifyFields();
		// HashMap key order is not fixed, so the order of fields in the merged row can differ from
		// the order in fields.
		Iterator keyIt = tableMap.keySet().iterator();
		while(keyIt.hasNext()){
			String tableID = (String)keyIt.next();
			ArrayList workFields = (ArrayList)tableMap.get(tableID);
			String query = getSelectByTableID(tableID,workFields);
			// Bound in order to the unitID, personID and flag placeholders of the query.
			String[] values = {unitID,personID,"1"};
			Collection coll = this.getDataBase().output(query,values);
			if(coll == null || coll.size() == 0){
				DBRow blankRow = new DBRow(1);
				Iterator fieldIt = workFields.iterator();
				while(fieldIt.hasNext()){
					String fieldID = (String)fieldIt.next();
					DataField df = new DataField();
					df.setTableID(tableID);
					df.setFieldID(fieldID);
					String type = getFieldType(fieldID);
					// The placeholder type comes from getFieldType. An unknown field gives "",
					// which takes the text branch, so the empty value is used.
					if(type.equalsIgnoreCase("int") || type.equalsIgnoreCase("float")){
						df.setValue("0");
					}else{
						df.setValue("");
					}
					blankRow.add(df);
				}
				row.addAll(blankRow);
				continue;
			}
			Iterator dataIt = coll.iterator();
			// Only the first row is used. Because of "order by dateSign desc", that is the latest
			// record.
			if(dataIt.hasNext()){
				DBRow dbRow = (DBRow)dataIt.next();
				row.addAll(dbRow);
			}
		}
		return row;
	}
	
	private String getFieldType(String fieldID){
		Iterator it = this.fields.iterator();
		DataField df;
		while(it.hasNext()){
			df = (DataField)it.next();
			// Ids are compared trimmed and ignoring case, and the first descriptor that matches
			// supplies the type.
			if(df.getFieldID().trim().equalsIgnoreCase(fieldID.trim())){
				return df.getType();
			}
		}
		return "";
	}
	
	/**
	 * Groups field ids by table and drops repeated ids. For example, A13.H02, A13.H05 and A13.H02
	 * give {A13: [H02, H05]}.
	 */
	private Map classifyFields(){
		Map tableMap = new HashMap();
		Iterator it = fields.iterator();
		while(it.hasNext()){
			DataField df = (DataField)it.next();
			String tableID = df.getTableID();
			String fieldID = df.getFieldID();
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
	 * Field and table ids are joined into the SQL text. Only the three conditions are bound as
	 * parameters.
	 */
	private String getSelectByTableID(String tableID,ArrayList fields){
		//select A13_H02,A13_H05,A13_H12 from A13 where unitID=? and personID=? and flag=? order by dateSign desc
		StringBuffer sb = new StringBuffer(" select ");
		Iterator it = fields.iterator();
		int i = 0;
		while(it.hasNext()){
			String fieldID = (String)it.next();
			sb.append(fieldID);
			// The comma is skipped after the last field, so [H02, H05] gives "H02,H05".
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
	
}
