/*
 * Rebuilds the static table sH on each GetDicJSON call, under a lock on the class. The result is a
 * root map for tabCode whose "children" list holds one node per child table, each holding its
 * field leaves, followed by the main table's fields. GetChildJSON also writes "subtableH" into sH,
 * so sH must already exist when it runs; GetDicJSON creates sH first.
 */
package com.galdario.extjs.config;

import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetManage;
import com.galdario.target.pojo.TargetmentManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Search_Json_Codition {
	private static Logger logger = Logger.getLogger("PSFRAME");
	private static Search_Json_Codition instance = null;

	public static Hashtable sH = null;
	TargetDAO dao = new TargetDAO();
	String tablePre = "SA";

	public static Search_Json_Codition getInstance() throws Exception {
		if (instance == null) {
			instance = new Search_Json_Codition();
		}
		return instance;
	}

	public Search_Json_Codition() throws Exception {
	}

	public void GetDicJSON(String tabCode) throws Exception {
		synchronized (Search_Json_Codition.class) {
		// Replacing sH discards the previous call's entries; readers still holding the old
		// reference keep the old data.
		sH = new Hashtable();
		List allList = new ArrayList();
		List conditionList = new ArrayList();
		Hashtable subtableHMain = new Hashtable();
		Map main = new HashMap();
		main.put("value", tabCode);
		main.put("text", tabCode);
		main.put("type", "");
		// Child-table nodes are added before the main table's own fields.
		allList = GetChildJSON(tabCode, allList);
		List main_fields = dao.GetAllTargetMent(tabCode);
		if (main_fields.size() > 0) {
			for (int i = 0; i < main_fields.size(); i++) {
				TargetmentManage mana = (TargetmentManage) main_fields.get(i);
				Map map = new HashMap();
				String value = tablePre + "." + mana.getId().getCode();
				String textName = (mana.getName());
				textName = textName + "(" + tabCode + ")";
				String type = "string";
				// Here the value equals the display text, e.g. "Name(tabCode)", not the
				// "SA."-prefixed alias.
				map.put("value", textName);
				map.put("text", textName);
				map.put("type", type);
				if (mana.getAboutcode() != null
						&& !mana.getAboutcode().equals("")) {
					String key = mana.getAboutcode();
					map.put("key", key);
				}
				allList.add(map);
			}
			// Children are attached only when the main table has fields; otherwise the child nodes
			// built above are dropped.
			main.put("children", allList);
		}
		sH.put("conditionList", main);
		}
	}

	/**
	 * Each child table becomes a node whose text is its code. Its leaves have values
	 * "SA<i>.<fieldCode>", with i being the child's position, and subtableH maps "SA<i>." back to
	 * the code. subtableH is written to sH only when child tables exist.
	 */
	public List GetChildJSON(String tabCode, List allList) throws Exception {
		// 再查子表
		List Tablist = dao.TagFindByFCode(tabCode);
		Hashtable subtableH = new Hashtable();
		if (Tablist.size() > 0) {
			for (int i = 0; i < Tablist.size(); i++) {
				TargetManage manaL = (TargetManage) Tablist.get(i);
				String tablename = manaL.getCode();
				String tablePreName = tablePre + i + ".";
				subtableH.put(tablePreName, tablename);
				// 返回子表结构JSON
				List mainlist = new ArrayList();
				Map child_node = new HashMap();
				child_node.put("value", "");
				child_node.put("text", tablename);
				child_node.put("type", "");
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
						map.put("value", value);
						map.put("text", textName);
						map.put("type", type);
						map.put("leaf", true);
						if (mana.getAboutcode() != null
								&& !mana.getAboutcode().equals("")) {
							String key = mana.getAboutcode();
							map.put("key", key);
						}
						mainlist.add(map);
					}
				}
				child_node.put("children", mainlist);
				allList.add(child_node);
			}
			sH.put("subtableH", subtableH);
			return allList;
		}
		return allList;
	}
}
