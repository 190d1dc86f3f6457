/*
 * Holds a fixed catalogue of system configuration groups, each keyed by a code and listing the
 * database tables that belong to it, and turns the catalogue into checkbox definitions for a
 * client form. The static block fills the shared map once, when the class loads, with seven
 * groups; getJsonStrOfConfig then reads every entry in the map.
 */
package com.galdario.impexp.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public class SysConfigData {

	/**
	 * Keyed by the same code that is set on each item; the map is public and mutable, so entries
	 * put in elsewhere also show up in getJsonStrOfConfig.
	 */
	public static final Map<String,SysConfigItem> sysConfigMap = new HashMap<String,SysConfigItem>();
	
	static{
    	
        // One variable is reused by reassignment: each item is fully configured and put under its
        // code before the next is created. Tables are registered with an empty second argument.
        SysConfigItem item = new SysConfigItem();
        item.setCode("sysViewManage");
        item.setName("系统视图指标维护");
        item.setDesc("系统视图指标维护");
        item.addTable("Target_View", "");
        item.addTable("Target_Search_Config", "");
        item.addTable("TARGETMENT_SERACH_MANAGE", "");
        item.addTable("Targetment_View_Manage", "");
        item.addTable("Target_Group", "");
        item.addTable("Target_Manage", "");
        item.addTable("Targetment_Manage", "");
        item.addTable("TARTGET_SHOW_CONFIG", "");
        sysConfigMap.put("sysViewManage", item);
        
        item = new SysConfigItem();
        item.setCode("treeConfig");
        item.setName("树系统配置");
        item.setDesc("树系统配置");
        item.addTable("BK_SYS_TREE_CONFIG", "");
        sysConfigMap.put("treeConfig", item);
        
        item = new SysConfigItem();
        item.setCode("huizongbaobiao");
        item.setName("汇总报表");
        item.setDesc("汇总报表");
        item.addTable("BK_SYS_R_MANAGE", "");
        sysConfigMap.put("huizongbaobiao", item);
        
        item = new SysConfigItem();
        item.setCode("systemMenuManage");
        item.setName("系统菜单配置");
        item.setDesc("系统菜单配置");
        item.addTable("BK_SYS_MENU", "");
        sysConfigMap.put("systemMenuManage", item);
        
        item = new SysConfigItem();
        item.setCode("checkFormulaManage");
        item.setName("校验公式管理");
        item.setDesc("校验公式管理");
        item.addTable("BK_SYS_FORMULA", "");
        sysConfigMap.put("checkFormulaManage", item);
        
        item = new SysConfigItem();
        item.setCode("bussinisConstant");
        item.setName("业务常数");
        item.setDesc("业务常数");
        item.addTable("BK_SYS_CONFIG", "");
        item.addTable("Dic_Manage", "");
        sysConfigMap.put("bussinisConstant", item);
        
        item = new SysConfigItem();
        item.setCode("formTemplet");
        item.setName("任务");
        item.setDesc("任务");
        item.addTable("BK_SYS_CELL_TEMPLATE", "");
        item.addTable("BK_SYS_F_INDEX", "");
        item.addTable("BK_SYS_F_CF_CELLS", "");
        item.addTable("BK_SYS_F_CF_ITEMS", "");
        item.addTable("BK_SYS_F_CONFIG", "");
        sysConfigMap.put("formTemplet", item);
        
    }
    /**
     * Builds one checkbox definition per entry: checked by default, empty label separator, item
     * name as the label and the map key as the field name. Order follows HashMap iteration, so it
     * need not match the order of the static block.
     */
    public static String getJsonStrOfConfig(){
    	List<Map<String,String>> jlist = new ArrayList<Map<String,String>>();
    	for(String key:sysConfigMap.keySet() ){
    		SysConfigItem item = sysConfigMap.get(key);
    		Map<String,String> m = new HashMap<String,String>();
    		m.put("checked", "true");
    		m.put("labelSeparator", "");
    		m.put("boxLabel", item.getName());
    		m.put("name", key);
    		jlist.add(m);
    	}
    	JSONArray jsonArray = JSONArray.fromObject(jlist);
    	return jsonArray.toString();
    }
}
