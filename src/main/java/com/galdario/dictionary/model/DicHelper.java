/*
 * Builds the navigation tree of managed dictionaries as nested maps, each with text, id and either
 * children or leaf. The top level has a SYSTEM node, whose children are the tables from
 * getFromDic, and a NORMAL node, whose children are prefix groups from getFromDicGroupbyPre, each
 * holding its tables from getFromDicByPre. A node without children is marked leaf instead.
 */
package com.galdario.dictionary.model;

import com.galdario.dictionary.pojo.DicManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DicHelper {
	private static DicHelper instance = null;
	
	public static DicHelper getInstance() throws Exception{
		if(instance==null){
			instance = new DicHelper();
		}
		return instance;
	}
	public List dicLoad() throws Exception{
		List jsonList=new ArrayList();
		String mainName="";
		String mainCode="";
		DictionaryDAO dao = new DictionaryDAO();
		try{
			// The loop runs exactly twice, k 0 for the system branch and k 1 for the business
			// branch, which fixes their order in the result.
			for(int k=0;k<2 ;k++){
				if(k==0){
					mainName="系统常数代码";
					mainCode="SYSTEM";
					Map mainMap=new HashMap();
					mainMap.put("text",mainName);
					mainMap.put("id",mainCode);
					List list = dao.getFromDic(mainCode);
					List childlist=new ArrayList();
					if(list.size() > 0){
						for ( int i=0;i<list.size();i++ ) {
							DicManage man=(DicManage)list.get(i);
							String tablecode=man.getTablecode();
							String tabletname=man.getTablename().toUpperCase().trim();
							man.getTabledesc();
							Long tabletype=man.getTabletype();
							Map c_map=new HashMap();
							c_map.put("text",tabletname+" 【"+tablecode+"】");
							c_map.put("qtip",tabletname+" 【"+tablecode+"】");
							// A table leaf's id joins code and type with @: code SEX with type 0
							// gives id SEX@0 and icon class Dic_Cls_0, while the text shows the
							// upper-cased, trimmed name followed by the code in brackets.
							c_map.put("id",tablecode+"@"+tabletype);
							c_map.put("iconCls","Dic_Cls_"+tabletype);
							c_map.put("leaf",true);							
							childlist.add(c_map);
						}
						mainMap.put("children", childlist);
					}else {
						mainMap.put("leaf",true);
					}
					jsonList.add(mainMap);
				}else{
					if(k==1){
						mainName="业务常数代码";
						mainCode="NORMAL"; 
						Map mainMap=new HashMap();
						mainMap.put("text",mainName);
						mainMap.put("id",mainCode);
						List l =dao.getFromDicGroupbyPre();
						if(l.size() > 0){
							List sub_childlist=new ArrayList();
							for(int j=0;j<l.size();j++){
								Map _mainMap=new HashMap();
								_mainMap.put("text",(String)l.get(j));
								_mainMap.put("id", (String)l.get(j));
								// One DAO query runs for every prefix group.
								List _list = dao.getFromDicByPre(mainCode, (String)l.get(j));
								List _childlist=new ArrayList();
								if(_list.size() > 0){
									for ( int i=0;i<_list.size();i++ ) {
										DicManage man=(DicManage)_list.get(i);
										String tablecode=man.getTablecode();
										String tabletname=man.getTablename().toUpperCase().trim();
										man.getTabledesc();
										Long tabletype=man.getTabletype();
										Map c_map=new HashMap();
										c_map.put("text",tabletname+" 【"+tablecode+"】");
										c_map.put("qtip",tabletname+" 【"+tablecode+"】");
										c_map.put("id",tablecode+"@"+tabletype);
										c_map.put("iconCls","Dic_Cls_"+tabletype);
										c_map.put("leaf",true);							
										_childlist.add(c_map);
									}
									_mainMap.put("children", _childlist);
								}else {
									_mainMap.put("leaf",true);
								}
								sub_childlist.add(_mainMap);
							}
							mainMap.put("children", sub_childlist);
						}else{
							mainMap.put("leaf",true);
						}
						jsonList.add(mainMap);						
					}
				}

			}	
			return jsonList;	
		}catch(Exception e){
			e.printStackTrace();
		}
	return jsonList;
	}
}
