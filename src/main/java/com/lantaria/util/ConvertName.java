/*
 * Replaces unit ids in a JSON array string with names looked up in rs_unmk. Each name is cached in
 * a static map shared by all callers. getJsonStr converts NID, MID and KID when they are present,
 * and SID as well when the tables string contains RS_B01. Each cache miss opens a connection, runs
 * one lookup and closes it.
 */
package com.lantaria.util;

import com.altedor.base.BaseBO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ConvertName {
	private static BaseBO baseBO =new BaseBO();
	/**
	 * The map is never cleared, so a name keeps the value from its first lookup for the life of
	 * the class.
	 */
	private static Map idMap = new HashMap();
	private ConvertName(){
		super();
	}
	public static String getJsonStr(String jsonsStr, String tables){
		boolean flag = false;
		if(tables != null){
			flag = tables.contains("RS_B01");
		}
		JSONArray JsonArray = new JSONArray();
		JSONArray jArray = JSONArray.fromObject(jsonsStr);
		for(int i = 0;i<jArray.size();i++){
			JSONObject obj = jArray.getJSONObject(i);
			if(obj.get("NID") != null){
				obj.element("NID", getNameById(obj.get("NID").toString()));
			}
			if(obj.get("MID") != null){
				obj.element("MID", getNameById(obj.get("MID").toString()));
			}
			if(obj.get("KID") != null){
				obj.element("KID", getNameById(obj.get("KID").toString()));
			}
			if(flag){
				// Unlike the other keys, SID is read without a null check, so RS_B01 in tables
				// requires every object to have SID.
				obj.element("SID", getNameById(obj.get("SID").toString()));
			}
			JsonArray.add(obj);
		}
		return JsonArray.toString();
	}
	private static String getNameById(String id){
		// Empty or null ids give "" without a query. Ids with no match are cached as "", so they
		// are not queried again.
		if("".equals(id) || id == null){
			return "";
		}
		if(idMap.get(id) == null){
			idMap.put(id, getRSUnmkNameById(id));
		}
		return idMap.get(id).toString();
	}
	private static String getRSUnmkNameById(String id){
		PreparedStatement st = null;
		ResultSet rs = null;
		String name="";
		Connection con = BaseBO.getDatabaseConn();
		try {
			String sql = "select t.name from rs_unmk t where t.id=?";
			st = con.prepareStatement(sql);
			st.setString(1, id);
		    rs = st.executeQuery();
			// If several rows match, the last name wins. No row leaves "".
			while(rs.next()){
				name = rs.getString(1);
			}
			return name;
		} catch (SQLException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if(st!=null){
					st.close();
				}				
				if(rs!=null){
					rs.close();
				}
				if(con!=null){
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
