/*
 * Renumbers each person's sub-table rows by configured sort rules. subSQLMap turns the sort
 * configuration into one SELECT per table, and executeSub runs that query for a person, writes
 * each row's 1-based position into SYS002 and sets SYS001 to 1 only on the last row. The SQL map
 * must exist before executeSub, which returns without work for tables lacking an entry;
 * executeSubsSort and executePersonSubsSort build it once and reuse it for every person. operate
 * stores manual sort rules and assemData exports them as JSON.
 */
package com.lantaria.person;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.TableData;
import com.lantaria.person.dao.PersonSortDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class PersonSortService {
	
	public PersonSortDao pdao = new PersonSortDao();
	
	/**
	 * 人员排序子集过滤
	 * @param subs 人员子集
	 */
	public String subFilter(String subs) {
		Map mapCfg = new HashMap();
		List list = pdao.getSubSortCfgList();
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map)list.get(i);
			String tablecode = map.get("TABLECODE").toString();
			mapCfg.put(tablecode, tablecode);
		}
		String subtables = "";
		String[] subs_ = subs.split(",");
		for (String subt: subs_) {
			// The result keeps the input order and ends with a comma, e.g. "A,B,C" with A and C
			// configured gives "A,C,"; none configured gives an empty string.
			if (mapCfg.containsKey(subt)) {
				subtables += subt + ",";
			}
		}
		return subtables;
	}
	
	
	/**
	 * 生成所有子集的SQL语句
	 */
	public Map<String, String> subSQLMap() {
		List list = pdao.getSubSortCfgMetas();
		Map<String, String> mapMetas = new HashMap<String, String>();
		 
		//将所有的排序信息改造为sql语句，一张表中的排序字段为一组
		List<String[]> metasList = new ArrayList<String[]>();
		String tablecodeTemp = "";
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map)list.get(i);
			String tablecode = map.get("TABLECODE").toString();
			String metacode = map.get("METACODE").toString();
			String formtype = map.get("FORMTYPE").toString();
			String type = map.get("TYPE").toString();
			String sortmode = map.get("SORTMODE").toString();
			
			// Rows must arrive grouped by table: a change of table flushes the previous group,
			// e.g. tables A, A, B flush A at the third row and B at the end. A table appearing in
			// two separate runs has its SQL overwritten by the later run.
			if (!tablecodeTemp.equals(tablecode) && i != 0) {
				//表名变化时生成上一张表的SQL
				generateSql(metasList, mapMetas);
				//初始化列表
				metasList.clear();
				//补充新的元组
				String[] metasCurrent = {tablecode, metacode, formtype, type, sortmode}; 
				metasList.add(metasCurrent);
			} else {
				String[] metas = {tablecode, metacode, formtype, type, sortmode}; 
				metasList.add(metas);
			}
				
				
			//如果是最后一次，不论如何都执行此操作
			if (i == list.size() - 1) {
				// This also covers a one-row list, where the flush branch is never taken; an empty
				// list yields an empty map.
				generateSql(metasList, mapMetas);
			}
			
			tablecodeTemp = tablecode;
		}
		
		return mapMetas;
	}
	
	/**
	 * 拼装sql
	 * @param metasList
	 * @param mapMetas
	 */
	public void generateSql(List<String[]> metasList, Map<String, String> mapMetas) {
		 StringBuffer sb = new StringBuffer();
		 sb.append("SELECT ID,SYS002,SYS001 FROM ");
		 String tablecode = "";
		 
		 for (int i = 0; i < metasList.size(); i++) {
			String[] metas = metasList.get(i);
			if (i == 0) {
				tablecode = metas[0];
				sb.append(tablecode);
				sb.append(" WHERE SID = ? ORDER BY ");
			}
			
			String metacode = metas[1];
			String formtype = metas[2];
			String type = metas[3];
			String sortmode = metas[4];
			if (type.indexOf("VARCHAR") != -1) {
				//树和下拉类型的字段按数值排序
				if ("TREE".equalsIgnoreCase(formtype) || "SELECT".equalsIgnoreCase(formtype)) {
					sb.append("BKTONUM(").append(metacode).append(")").append(" ").append(sortmode);
				} else {
					sb.append(metacode).append(" ").append(sortmode);
				}
			} else if ("CLOB".equalsIgnoreCase(type) || "BLOB".equalsIgnoreCase(type)) {
				// Skipping a LOB field also skips its comma; a trailing comma is trimmed after the loop.
				continue;
			} else { 
				sb.append(metacode).append(" ").append(sortmode);
			}
			 	 
			if (i < metasList.size() - 1) {
				sb.append(",");
			}
		 }
		 
		 String sql = sb.toString();
		 // A trailing comma remains when the last column is a LOB, e.g. X then a CLOB gives "ORDER
		 // BY X ASC," before trimming; if every column is a LOB the dangling ORDER BY is cut as
		 // well.
		 if (sql.endsWith(",")) {
			 sql = sql.substring(0, sql.length() - 1);
		 }
		 if (sql.endsWith(" ORDER BY ")) {
			 sql = sql.substring(0, sql.length() - " ORDER BY ".length());
		 }
		 mapMetas.put(tablecode, sql);
	}
	
	/**
	 * 具体执行子集的排序操作,没有返回值
	 */
	public void executeSub(String subtablecode, String personid, Map<String, String> mapMetas) {
		BaseBO bo = BaseBO.getInstance();
		//从预先生成的SQL映射中取语句
		if (mapMetas.get(subtablecode) == null) return;
		Collection co = bo.output(mapMetas.get(subtablecode), new String[] {personid});
		
		Iterator it = co.iterator();
		int size = co.size();
		int i = 0;
		TableData td = new TableData(subtablecode);
		while (it.hasNext()) {
			i++;
			DBRow orow = (DBRow) it.next();
			DBRow nrow = new DBRow();
			// Marking ID as primary key lets the update target each row by ID, and only these
			// three fields are copied into the new row, so no other column is written.
			orow.getField("ID").setPrimaryKey(true);
			orow.getField("SYS002").setValue(i);
			// With three rows, SYS002 becomes 1, 2, 3 and SYS001 becomes 0, 0, 1.
			orow.getField("SYS001").setValue(size == i ? 1 : 0);
			
			nrow.add(orow.getField("ID"));
			nrow.add(orow.getField("SYS002"));
			nrow.add(orow.getField("SYS001"));
			td.addRow(nrow);
		}
		if(td.size()>0){
			bo.getDatabase().update(td);
		}
		
	}
	
	/**
	 * 执行所有的人员排序
	 */
	public void executeSubsSort(String subid, String nid) {
		Map<String, String> mapSubSql = subSQLMap();
		//批量查出所有的人员id，然后进行更新操作
		List list = pdao.getPersonList(nid);
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map)list.get(i);
			String id = map.get("ID").toString();
			executeSub(subid,  id, mapSubSql);
		}
	}
	
	
	/**
	 * 子集排序操作
	 * @param subid
	 * @param list
	 */
	public void executePersonSubsSort(String subid, List<String> list) {
		Map<String, String> mapSubSql = subSQLMap();
		for (int i = 0; i < list.size(); i++) {
			String id = list.get(i);
			executeSub(subid,  id, mapSubSql);
		}
	}

	/**
	 * 保存人员排序
	 */
	public void operate(String[] arrs, String subid) {
		//如果有手动设置，就先删除后添加每个子集的排序信息
		if (arrs.length > 0) {
			pdao.deleteSubSort(subid);
		}
		
		String[][] dataArray = new String[arrs.length][2];
		for (int i = 0; i < arrs.length; i++) {
			// Each entry has the form TABLE.COLUMN$MODE, e.g. "T.C$DESC" becomes {"C","DESC"}; an
			// entry lacking either separator throws ArrayIndexOutOfBoundsException.
			String arr_[] = arrs[i].split("\\$");
			
			String metacode_ = arr_[0];
			String metacode = metacode_.split("\\.")[1];
			
			String sortmode = arr_[1];
			String[] data = {metacode, sortmode};
			dataArray[i] = data;
		}
		// This runs even when arrs is empty, passing an empty array.
		pdao.saveSubSort(subid, dataArray);
	}
	
	/**
	 * 组装组件需要加载的数据信息
	 */
	public String assemData(String isdefault) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		List list = pdao.getConcatCfg(isdefault);
		String meta = "";
		String tabCode = "";
		// Grouping works by consecutive table code as in subSQLMap: rows (T1,a), (T1,b), (T2,c)
		// give [{subid:T1, meta:"a,b"}, {subid:T2, meta:"c"}], wrapped as {"data":[...]}.
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map)list.get(i);
			String tablecode = map.get("TABLECODE").toString();
			String metacode = map.get("META").toString();
			//表名变化时保存上一张表的字段
			if (i > 0 && !tabCode.equals(tablecode)) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("subid", tabCode);
				m.put("meta", meta.substring(0, meta.length() - 1));
				data.add(m);
				meta = "";
			}
			meta += metacode + ",";
			if (i == list.size() - 1) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("subid", tablecode);
				m.put("meta", meta.substring(0, meta.length() - 1));
				data.add(m);
			}
			tabCode = tablecode;
		}
		Map mapa = new HashMap();
		mapa.put("data", data);  
		JSONObject jo = JSONObject.fromObject(mapa);  
		return jo.toString();
	}
}
