/*
 * Builds tree data as lists of maps with id, text, qtip, leaf and children keys. Each method takes
 * root codes and names from a flat dictionary and loads the targets whose parent code is each root
 * via TargetDAO.TagFindByFCodeH. It then loads one more level below each of those, so trees are at
 * most three levels deep. targetHelper and targetMainHelper follow the same steps and differ only
 * in the dictionary read, the root id prefix and the root qtip.
 */
package com.galdario.target.model;

import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.target.pojo.TargetManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetHelper {
	private static TargetHelper instance = null;

	/**
	 * Creates the shared instance on the first call and returns that same instance on later calls.
	 */
	public static TargetHelper getInstance() throws Exception {
		if (instance == null) {
			instance = new TargetHelper();
		}
		return instance;
	}


	public List targetHelper() throws Exception {
		TargetDAO dao = new TargetDAO();
		
		List jsonList = new ArrayList();
		
		String rootCode = "";
		String rootName = "";
		//遍历所有项目
		FlatDictionary fd  = (FlatDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get("DIC_TAG_TYPE");
		// Each dictionary entry becomes one root node, in the order ids() returns them. If
		// DIC_TAG_TYPE is absent from the index, fd is null and this call throws.
		String[] ids = fd.ids();
		for (int i=0;i<ids.length;i++){
			rootCode =ids[i] ;
			rootName = fd.getName(ids[i]);
		
			Map rootMap = new HashMap();
			// Root ids carry the BEIK_ prefix, while lower nodes use the bare target code; for
			// example, dictionary code 01 becomes BEIK_01.
			rootMap.put("id", "BEIK_"+rootCode);
			rootMap.put("text", rootName);
			rootMap.put("qtip", "单击右键");
			rootMap.put("iconCls", "TarMent_Cls");
			
			//获取当前项目信息放到jsonList中
			List list_child = dao.TagFindByFCodeH(rootCode);
			List main_json = new ArrayList();
			// A root with no targets is marked as a leaf instead of getting an empty children
			// list. The same rule applies to each second-level node.
			if (list_child.size() > 0) {
				for (int j = 0; j < list_child.size(); j++) {
					Map mainMap = new HashMap();
					TargetManage mana = (TargetManage) list_child.get(j);
					String code = mana.getCode();
					String name = mana.getName();
					mainMap.put("id", code);
					mainMap.put("text", name);
					mainMap.put("qtip",name+"["+code+"]");
					main_json.add(mainMap);
					List child_json = new ArrayList();
					// One query per second-level node fetches its children. These third-level
					// nodes are always leaves and are not expanded further.
					List list_user = dao.TagFindByFCodeH(mana
							.getCode());
					if (list_user.size() > 0) {

						for (int m = 0; m < list_user.size(); m++) {
							Map childMap = new HashMap();
							TargetManage childmana = (TargetManage) list_user
									.get(m);
							String childcode = childmana.getCode();
							String childname = childmana.getName();
							childmana.getImportance();
							childMap.put("id", childcode);
							// Leaf text shows name and code, so name Sales with code S1 gives
							// Sales[S1], while second-level text shows the name alone.
							childMap.put("text", childname+"["+childcode+"]");
							childMap.put("qtip",childname+"["+childcode+"]");
							childMap.put("leaf", true);
							child_json.add(childMap);
						}
						mainMap.put("children", child_json);
					} else {
						
						mainMap.put("leaf", true);
					}
				}
				rootMap.put("children", main_json);
			}else{
				
				rootMap.put("leaf", true);
			}
			jsonList.add(rootMap);
		}
		
		return jsonList;
	}
	
	
	
	public List targetMainHelper() throws Exception {
		TargetDAO dao = new TargetDAO();
		
		List jsonList = new ArrayList();
		
		String rootCode = "";
		String rootName = "";
		//遍历所有项目
		FlatDictionary fd  = (FlatDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get("DIC_RSS_MAINT");
		String[] ids = fd.ids();
		for (int i=0;i<ids.length;i++){
			rootCode =ids[i] ;
			rootName = fd.getName(ids[i]);
		
			Map rootMap = new HashMap();
			// Roots use the BK_ prefix and carry no qtip; the rest of the tree is built as in
			// targetHelper.
			rootMap.put("id", "BK_"+rootCode);
			rootMap.put("text", rootName);
			rootMap.put("iconCls", "TarMent_Cls");
			
			//获取当前项目信息放到jsonList中
			List list_child = dao.TagFindByFCodeH(rootCode);
			List main_json = new ArrayList();
			if (list_child.size() > 0) {
				for (int j = 0; j < list_child.size(); j++) {
					Map mainMap = new HashMap();
					TargetManage mana = (TargetManage) list_child.get(j);
					String code = mana.getCode();
					String name = mana.getName();
					mainMap.put("id", code);
					mainMap.put("text", name);
					mainMap.put("qtip",name+"["+code+"]");
					main_json.add(mainMap);
					List child_json = new ArrayList();
					List list_user = dao.TagFindByFCodeH(mana
							.getCode());
					if (list_user.size() > 0) {

						for (int m = 0; m < list_user.size(); m++) {
							Map childMap = new HashMap();
							TargetManage childmana = (TargetManage) list_user
									.get(m);
							String childcode = childmana.getCode();
							String childname = childmana.getName();
							childmana.getImportance();
							childMap.put("id", childcode);
							childMap.put("text", childname+"["+childcode+"]");
							childMap.put("qtip",childname+"["+childcode+"]");
							childMap.put("leaf", true);
							child_json.add(childMap);
						}
						mainMap.put("children", child_json);
					} else {
						
						mainMap.put("leaf", true);
					}
				}
				rootMap.put("children", main_json);
			}else{
				
				rootMap.put("leaf", true);
			}
			jsonList.add(rootMap);
		}
		
		return jsonList;
	}
	
	
	
	
}
