/*
 * Copies a source schema into a new prefixed database. createDb records the database, copies each
 * source table named in the cached mapping index under prefix plus name with its data and primary
 * key, then recreates each view with table names rewritten to the prefixed copies. Every created
 * object is recorded against the id with type TABLE or VIEW, and clearHdb reads those records to
 * drop the objects before deleting the records.
 */
package com.lantaria.person;

import com.galdario.bsh.util.SqlUtil;
import com.galdario.nrp.model.NrpTargetDAO;
import com.galdario.nrp.util.TargetIndexInstance;
import com.galdario.target.util.TargetException;
import com.altedor.software.tool.JGlobals;
import com.lantaria.person.dao.CreateDbDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CreateDbService {
	CreateDbDao cdao = new CreateDbDao();
	
	public void createDb(String name, String prefix, String ucode, String id) {
		//先保存库信息，再执行建库语句
		cdao.saveDbInfo(name, prefix, ucode, id);
		
		//查询所有需要建库的表名
		List list = cdao.getSourceTablesByCreate();
		
		//获取所有映射关系
		String mentIndexJson = TargetIndexInstance.getInstance().getTargetMentIndex("AllMentIndex");
		// The mapping JSON is cached under "AllMentIndex"; it is loaded from the DAO and cached
		// only on a miss. If loading throws, mentIndexJson stays null and is still parsed below.
		if (mentIndexJson == null) {
			NrpTargetDAO dao = new NrpTargetDAO();
			try {
				mentIndexJson = dao.GetAllTargetMentIndexJson();
				TargetIndexInstance.getInstance().setTargetMentIndex("AllMentIndex", mentIndexJson);
			} catch (TargetException e) {
				e.printStackTrace();
			}
		}
		//过滤表名,只有真实含有映射关系的表才能对其建库
		Map<String, String> tableMap = new HashMap<String, String>();
		JSONArray dataArray = JSONArray.fromObject(mentIndexJson);
		for (int j = 0; j < dataArray.size(); j++) {
			JSONObject jo = (JSONObject)dataArray.get(j);
			String value = jo.getString("value");
			// Only the part before the first dot is kept, upper-cased, so a mapping value such as
			// "t1.col" contributes the table key "T1"; repeated tables are stored once.
			String val = value.split("\\.")[0].toUpperCase();
			if(!tableMap.containsKey(val)) {
				tableMap.put(val, val);
			}
		}
		
		//获取指标库中相应表的主键信息
		Map<String, String> pkMap = generateTablePkMap();
		
		//为含有映射关系的表建表并复制数据
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map)list.get(i);
			String tablecode = map.get("TABLE_NAME").toString();
			//表名统一转为大写后比较
			if (tableMap.containsKey(tablecode.toUpperCase())) {
				// The copy's name is the prefix joined directly to the source name with no
				// separator, e.g. prefix "H_" and "T1" give "H_T1", whose key constraint becomes
				// "H_T1_PKEY"; views use the same rule.
				String newHTablecode = prefix + tablecode;

				cdao.createDbAndData(newHTablecode, tablecode);

				//保存基本表信息
				cdao.saveDbTables(newHTablecode, id, "TABLE");

				//给新表添加主键
				if (pkMap.get(tablecode) != null) {
					String pkcolumn = pkMap.get(tablecode).toString();
					String pkname = newHTablecode + "_PKEY";
					cdao.setTablePk(newHTablecode, pkname, pkcolumn);
				}
			}
		}
		
		//创建视图
		List listView = cdao.getViewList();
		for (int j = 0; j < listView.size(); j++) {
			Map map = (Map)listView.get(j);
			String view_name = map.get("VIEW_NAME").toString(); 
			String newViewcode = prefix + view_name;
			String sqltext = "";
			if (JGlobals.isOracle()) {
				sqltext = map.get("TEXT").toString();
			} else if (JGlobals.isMysql()) {
				Map mapv = cdao.getViewMap(view_name);
				String cv = mapv.get("Create View").toString();
				String cvBIG = cv.toUpperCase();
				// The upper-cased copy is searched so the keyword matches in any case, while the
				// substring is taken from the original text; adding 3 skips "AS ", so "CREATE VIEW
				// v AS SELECT a FROM t" yields "SELECT a FROM t".
				int signIndex = cvBIG.indexOf("AS SELECT") + 3;
				sqltext = cv.substring(signIndex, cv.length());
			}
			
			//替换视图中用到的表名
			sqltext = SqlUtil.changeTableName(sqltext, prefix);
			cdao.createDbView(newViewcode, sqltext);

			//保存视图信息
			cdao.saveDbTables(newViewcode, id, "VIEW");
		}
	}
	
	/**
	 * 生成表名到主键字段的映射
	 * @return
	 */
	public Map<String, String> generateTablePkMap() {
		// Each row gives one table-to-column pair; when a table has several key rows the last
		// overwrites the rest, so one key column per table is kept.
		List list = cdao.getTablePkList();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			Map pmap = (Map)list.get(i);
			String tablecode = pmap.get("TABLECODE").toString();
			String columncode = pmap.get("COLUMNCODE").toString();
			map.put(tablecode, columncode);
		}
		return map;
	}
	
	/**
	 * 清理已建库的表和视图
	 */
	public void clearHdb(String id) {
		List list = cdao.getSourceTablesByDelete(id);
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map)list.get(i);
				String tablecode = map.get("TABLECODE").toString(); 
				String type = map.get("TYPE").toString();
				String executeSql = "";
				if ("TABLE".equals(type)) {
					executeSql = "DROP TABLE " + tablecode;
				} else if ("VIEW".equals(type)) {
					executeSql = "DROP VIEW " + tablecode;
				}
				cdao.dropTableOrView(executeSql);
			}
		}
		//删除原先的记录，以及表信息
		cdao.deleteHtables(id);
		cdao.deleteHtableInfo(id);
	}
	
}
