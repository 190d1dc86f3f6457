/*
 * Keeps a static lookup of which metadata codes belong to each sub-table, built from the DAO rows
 * as "TABLECODE$METACODE" keys, and uses it to test and mark rows of imported data. setCfgMap must
 * run before isCoverSub or setSubTablePK, because both read scMap directly and throw a
 * NullPointerException while it is null, which is also the state initScMap leaves. operate and
 * assemData work on the stored sub-table settings through the DAO and do not touch scMap.
 */
package com.galdario.exceltodb.services;

import com.galdario.exceltodb.dao.ExcelSubSetDao;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class ExcelSubSetService {

	/**
	 * 元数据内容map
	 */
	public static Map<String, String> scMap = null;
	
	/**
	 * 初始化元数据map
	 */
	public static void initScMap(){
		scMap = null;
	}
	
	/**
	 * 获取元数据数据map
	 * @return
	 */
	public static Map<String, String> getScMap(){
		return scMap;
	}
	
	
	

	
	/**
	 * 设置元数据map,为之后的查找提供方便
	 */
	public static void setCfgMap()
	{
		// The new map is filled completely before being assigned to scMap, so readers never see a
		// half-built lookup; a repeated table/meta pair simply overwrites the same key.
		Map<String, String> mapSet = new HashMap<String, String>();
		ExcelSubSetDao sdao = new ExcelSubSetDao();
		List list = sdao.getSubSetCfg();
		for(int i = 0; i < list.size(); i++)
		{
			Map map = (Map)list.get(i);
			String tablecode = map.get("TABLECODE").toString();
			String metacode = map.get("METACODE").toString();
			// The "$" separator keeps pairs such as ("T1","0A") and ("T10","A") from producing the
			// same key.
			String key = tablecode + "$" + metacode;
			mapSet.put(key, metacode);
		}
		scMap = mapSet;
	}
	
	/**
	 * 判断某组元数据是否构成一张被覆盖的从表
	 * @param tablecode
	 * @param dbRow
	 * @return
	 */
	public static boolean isCoverSub(String tablecode, DBRow dbRow)
	{
		// A row covers a sub-table when every configured code for that table appears among its
		// field IDs. For table T1 configured with A and B, a row with fields A, B, C gives
		// matchCount 2 and mapCount 2, so true; a row with A, C gives 1 against 2, so false.
		boolean flag = false;
		/**
		 * 匹配到的元数据数量
		 */
		int matchCount = 0;
		/**
		 * 遍历一组 元数据
		 */
		for(int i = 0; i < dbRow.size(); i++)
		{
			DataField df = (DataField)dbRow.get(i);
			String keyRow = df.getFieldID();
			String keyConcat = tablecode + "$" + keyRow;
			if(scMap.containsKey(keyConcat))
				matchCount++;
		}
		/**
		 * 当前组内在关系映射表内的元数据数量
		 */
		int mapCount = 0;
		Iterator<Map.Entry<String, String>> it = scMap.entrySet().iterator();
		while (it.hasNext()) { 
            Map.Entry e = it.next();
            String key = (String)e.getKey();
           
           // Checking the prefix with "$" keeps table "T1" from counting the keys of "T10". A
           // table with no configuration is no covered sub-table.
           if(key.startsWith(tablecode + "$"))
        	   mapCount++;
        } 
		
		/**
		 * 若当前组内的匹配上的元数据数量等于关系映射表内的元数据数量，则当前组是个被覆盖的从表
		 */
		if(mapCount > 0 && matchCount == mapCount)
			flag = true;
		return flag;
	}
	
	/**
	 * 设置从表的主键
	 */
	public static void setSubTablePK(String tablecode, DBRow dbRow)
	{
		/**
		 * 遍历一组 元数据
		 */
		for(int i = 0; i < dbRow.size(); i++)
		{
			// Marks exactly the fields that isCoverSub counted as matches, using the same key
			// rule.
			DataField df = (DataField)dbRow.get(i);
			String keyRow = df.getFieldID();
			String keyConcat = tablecode + "$" + keyRow;
			if(scMap.containsKey(keyConcat))
				df.setPrimaryKey(true);
		}
	}
	
	/**
	 * 保存从表设置，有新设置时先删除旧设置
	 * @param subid
	 * @param arrs
	 */
	public static void operate(String subid, String[] arrs)
	{
	    ExcelSubSetDao sdao = new ExcelSubSetDao();
	    // With an empty array the existing settings are left in place; saveSubSet is still called
	    // either way.
	    if(arrs.length > 0)
	        sdao.deleteSubSet(subid);
	    sdao.saveSubSet(subid, arrs);
	}
	
	/**
	 * 按表编码汇总元数据，组装成JSON字符串
	 * @param subid
	 * @param isdefault
	 * @return
	 */
	public static String assemData(String subid, String isdefault)
	{
	    ExcelSubSetDao sdao = new ExcelSubSetDao();
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // Rows must arrive sorted by TABLECODE, because only consecutive rows with the same table
        // code are merged into one entry.
        List list = sdao.getConcatCfg(subid, isdefault);
        String meta = "";
        String tabCode = "";
        for(int i = 0; i < list.size(); i++)
        {
            Map map = (Map)list.get(i);
            String tablecode = map.get("TABLECODE").toString();
            String metacode = map.get("META").toString();
            // A change of table code closes the previous group; substring drops the trailing
            // comma, e.g. "a,b," becomes "a,b".
            if(i > 0 && !tabCode.equals(tablecode))
            {
                Map<String, String> m = new HashMap<String, String>();
                m.put("subid", tabCode);
                m.put("meta", meta.substring(0, meta.length() - 1));
                data.add(m);
                meta = "";
            }
            meta += metacode + ",";
            // The last row closes its group here, since no later row triggers the flush. For rows
            // (T1,a), (T1,b), (T2,c) the result is [{subid:T1, meta:"a,b"}, {subid:T2, meta:"c"}].
            if(i == list.size() - 1)
            {
                Map<String, String> m = new HashMap<String, String>();
                m.put("subid", tablecode);
                m.put("meta", meta.substring(0, meta.length() - 1));
                data.add(m);
            }
            tabCode = tablecode;
        }
        // Gives JSON such as {"data":[...],"hasdata":true}; an empty query result yields an empty
        // data array and hasdata false.
        Map mapa = new HashMap();
        mapa.put("data", data);
        boolean hasdata = false;
        if(data.size() > 0)
            hasdata = true;
        mapa.put("hasdata", hasdata);
        JSONObject jo = JSONObject.fromObject(mapa);
        return jo.toString();
	}
	
}
