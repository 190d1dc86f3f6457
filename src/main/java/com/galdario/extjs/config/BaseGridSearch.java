/*
 * Builds search-condition and tree-node descriptions for a table code and its child or related
 * tables from TargetDAO metadata, and caches them in Hashtables on a lazily created shared
 * instance. getCondition is static and always writes into getInstance().conditionJSON. The tree
 * methods write into whichever instance they are called on, so callers must go through
 * getInstance() for one cache to hold all results. Each call replaces the earlier entry for the
 * same key.
 */
package com.galdario.extjs.config;

import com.galdario.target.model.QueryDAO;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetManage;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.util.TargetException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public class BaseGridSearch {
	private static BaseGridSearch instance = null;

	/**
	 * JSON strings: "tabCode-childCode" holds one table's field leaves, and tabCode+node (no dash)
	 * holds the whole tree from getTreeCondition.
	 */
	public Hashtable jsonh = null;

	/**
	 * Keyed by tabCode; each value is a Map with "subtableH", "conditionList" and "conditionJson".
	 */
	public Hashtable conditionJSON = null;// tabCode
											// <Map>
	public Hashtable treeconditionJSON = null;// tabCode-node
												// <List<Map>>
	
	public BaseGridSearch(){
		conditionJSON = new Hashtable();
		treeconditionJSON = new Hashtable();
		jsonh = new Hashtable();
	}
	public static BaseGridSearch getInstance() {
		if (instance == null) {
			instance = new BaseGridSearch();
		}
		return instance;
	}

	/**
	 * Main-table fields get the alias prefix "SA." and are always typed "string". Child-table
	 * fields get "SA0.", "SA1." and so on, by their position in the TagFindByFCode result. For
	 * example, field X of the second child table becomes "SA1.X", and subtableH maps "SA1." back
	 * to that child's code.
	 */
	public static void getCondition(String tabCode) throws TargetException {

		// parentTable主表下的子表加载
		TargetDAO dao = new TargetDAO();
		String tablePre = "SA";
		Map listmap = new HashMap();
		List allList = new ArrayList();
		List conditionList = new ArrayList();
		List main_fields = dao.GetAllTargetMent(tabCode);
		if (main_fields.size() > 0) {
			for (int i = 0; i < main_fields.size(); i++) {
				TargetmentManage mana = (TargetmentManage) main_fields.get(i);
				Map map = new HashMap();
				String value = tablePre + "." + mana.getId().getCode();
				String textName = (mana.getName());
				textName = textName + "(" + tabCode + ")";
				String type = "string";
				map.put("value", value);
				map.put("text", textName);
				map.put("type", type);
				if (mana.getAboutcode() != null
						&& !mana.getAboutcode().equals("")) {
					String key = mana.getAboutcode();
					map.put("key", key);
				}
				conditionList.add(map);
			}
		}

		// 再查子表

		List Tablist = dao.TagFindByFCode(tabCode);
		Hashtable subtableH = new Hashtable();
		if (Tablist.size() > 0) {
			for (int i = 0; i < Tablist.size(); i++) {
				TargetManage manaL = (TargetManage) Tablist.get(i);
				String tablename = manaL.getCode();
				// The alias depends on list order, so a change in the order the DAO returns
				// renames every alias after it.
				String tablePreName = tablePre + i + ".";
				subtableH.put(tablePreName, tablename);
				// 返回子表结构JSON
				List child_list = dao.GetAllTargetMent(tablename);
				if (child_list.size() > 0) {
					for (int j = 0; j < child_list.size(); j++) {
						TargetmentManage mana = (TargetmentManage) child_list
								.get(j);
						Map map = new HashMap();
						String value = tablePreName + mana.getId().getCode();
						String textName = mana.getName();
						textName = textName + "(" + tablename + ")";
						String type = "string";
						// DATE and TIME map to "date", DATETIME to "datetime" and NUMBER to "int".
						// Only otherwise does a non-empty aboutcode make the field a "lookup".
						if (mana.getFormtype().equals("DATE")
								|| mana.getFormtype().equals("TIME")) {
							type = "date";
						} else if (mana.getFormtype().equals("DATETIME")) {
							type = "datetime";
						} else if (mana.getFormtype().equals("NUMBER")) {
							type = "int";
						} else if (mana.getAboutcode() != null
								&& !mana.getAboutcode().equals("")) {
							type = "lookup";
							map.put("key", mana.getAboutcode());
						}
						map.put("value", value);
						map.put("formtype", mana.getFormtype());
						map.put("text", textName);
						map.put("type", type);
						// The key is added whatever the type, so a NUMBER or DATE field with an
						// aboutcode also carries "key".
						if (mana.getAboutcode() != null
								&& !mana.getAboutcode().equals("")) {
							String key = mana.getAboutcode();
							map.put("key", key);
						}
						conditionList.add(map);
					}
				}
			}
		}
		listmap.put("subtableH", subtableH);
		listmap.put("conditionList", conditionList);
		// The same list is kept both as objects and as a serialized JSON array string.
		JSONArray jsonArray = JSONArray.fromObject(conditionList);
		listmap.put("conditionJson", jsonArray.toString());
		getInstance().conditionJSON.put(tabCode, listmap);
	}

	/**
	 * Builds a tree whose leaf ids are "tableCode.fieldCode", for the main table and for the other
	 * tables named by queryCode. Unlike getTreeCondition, the main node joins the list only when
	 * it has fields.
	 */
	public void getAdvanceTreeCondition(String tabCode, String node,
			String queryCode) throws TargetException {

		// parentTable主表下的子表加载
		TargetDAO dao = new TargetDAO();
		String tablePre = "" + tabCode;

		TargetManage main = dao.TagFindByCode(tabCode);
		Map map_main = new HashMap();
		map_main.put("text", main.getName());
		map_main.put("id", tabCode);
		List main_List = new ArrayList();
		List main_fields = dao.GetAllTargetMent(tabCode, "1");
		if (main_fields.size() > 0) {
			List main_children = new ArrayList();
			for (int i = 0; i < main_fields.size(); i++) {
				TargetmentManage mana = (TargetmentManage) main_fields.get(i);
				Map c_map = new HashMap();
				String main_text = mana.getName();
				String main_id = mana.getId().getCode();
				c_map.put("text", main_text);
				c_map.put("id", tabCode + "." + main_id);
				c_map.put("leaf", true);
				main_children.add(c_map);
			}
			map_main.put("leaf", false);
			// The main table's leaves are stored under "tabCode-tabCode_ForAdvance".
			treeconditionJSON.put(tabCode + "-" + tabCode + "_ForAdvance",
					main_children);
			main_List.add(map_main);
		} else {
			map_main.put("leaf", true);
		}
		// 根据queryCode加载RefenceTable

		QueryDAO qdao = new QueryDAO();
		String tables = qdao.getTablesByQueryCode(queryCode);
		// The table list is comma-separated and is processed only when it has two or more entries.
		// For example, with tabCode A, "A,B" adds B, while "A" alone adds nothing. The main table
		// is skipped case-insensitively.
		String[] tablesArr = tables.split(",");
		if (tablesArr.length > 1) {
			for (int i = 0; i < tablesArr.length; i++) {
				String tcode = tablesArr[i];
				if (tcode.equalsIgnoreCase(tabCode)) {
					continue;
				}
				// 第二层关联table

				List child_list = dao.GetAllTargetMent(tcode, "1");
				// Tables without fields get no node at all.
				if (child_list.size() == 0)
					continue;
				TargetManage manaL = dao.GetTarget(tcode);

				Map cl_map = new HashMap();
				String tablePreName = tablePre + i;
				cl_map.put("text", manaL.getName());
				cl_map.put("id", manaL.getCode());

				List map_child = new ArrayList();
				if (child_list.size() > 0) {
					for (int j = 0; j < child_list.size(); j++) {
						TargetmentManage mana = (TargetmentManage) child_list
								.get(j);
						Map child_map = new HashMap();
						child_map.put("text", mana.getName());
						child_map.put("id", tcode + "." + mana.getId().getCode());
						child_map.put("leaf", true);
						map_child.add(child_map);
					}
					cl_map.put("leaf", false);
					// Each related table's leaves are stored under "tcode-code_ForAdvance".
					treeconditionJSON.put(tcode + "-" + manaL.getCode()
							+ "_ForAdvance", map_child);
					main_List.add(cl_map);
				} else {
					cl_map.put("leaf", true);
				}
			}
		}
		// The assembled top-level list is stored under "tabCode-node_ForAdvance".
		treeconditionJSON.put(tabCode + "-" + node + "_ForAdvance", main_List);

	}

	/**
	 * Returns the top-level node list, with the main table first and then one node per child
	 * table. Main leaves have ids "tabCode.field". Child leaves use "tabCode0.field",
	 * "tabCode1.field" and so on, by child position. Results are cached in jsonh and
	 * treeconditionJSON.
	 */
	public List getTreeCondition(String tabCode, String node)
			throws TargetException {

		// parentTable主表下的子表加载
		TargetDAO dao = new TargetDAO();
		String tablePre = "" + tabCode;

		TargetManage main = dao.TagFindByCode(tabCode);
		Map map_main = new HashMap();
		map_main.put("text", main.getName());
		map_main.put("id", tabCode);
		List main_List = new ArrayList();
		List main_fields = dao.GetAllTargetMent(tabCode, null);
		if (main_fields.size() > 0) {
			List main_children = new ArrayList();
			for (int i = 0; i < main_fields.size(); i++) {
				TargetmentManage mana = (TargetmentManage) main_fields.get(i);
				Map c_map = new HashMap();
				String main_text = mana.getName();
				String main_id = mana.getId().getCode();
				c_map.put("text", main_text);
				c_map.put("id", tablePre + "." + main_id);
				c_map.put("leaf", true);
				main_children.add(c_map);
			}
			map_main.put("leaf", false);

			JSONArray jsonArray = JSONArray.fromObject(main_children);
			jsonh.put(tabCode + "-" + tabCode, jsonArray.toString());
		} else {
			map_main.put("leaf", true);
		}
		// The main node is always added, even when it is a leaf.
		main_List.add(map_main);
		List Tablist = dao.TagFindByFCode(tabCode);

		if (Tablist.size() > 0) {
			for (int i = 0; i < Tablist.size(); i++) {
				TargetManage manaL = (TargetManage) Tablist.get(i);
				Map cl_map = new HashMap();
				String tablePreName = tablePre + i;
				cl_map.put("text", manaL.getName());
				cl_map.put("id", manaL.getCode());

				List map_child = new ArrayList();
				List child_list = dao.GetAllTargetMent(manaL.getCode());
				if (child_list.size() > 0) {
					for (int j = 0; j < child_list.size(); j++) {
						TargetmentManage mana = (TargetmentManage) child_list
								.get(j);
						Map child_map = new HashMap();
						child_map.put("text", mana.getName());
						child_map
								.put("id", tablePreName + "." + mana.getId().getCode());
						child_map.put("leaf", true);
						map_child.add(child_map);
					}
					cl_map.put("leaf", false);
					JSONArray jsonArray = JSONArray.fromObject(map_child);
					jsonh.put(tabCode + "-" + manaL.getCode(), jsonArray.toString());
				} else {
					cl_map.put("leaf", true);
				}
				main_List.add(cl_map);
			}

		}
		JSONArray jsonArray = JSONArray.fromObject(main_List);
		// This jsonh key has no separator, while the treeconditionJSON key below uses "-".
		jsonh.put(tabCode + node, jsonArray.toString());
		treeconditionJSON.put(tabCode + "-" + node, main_List);
		return main_List;
	}
}
