/*
 * Moves a unit, with its whole subtree, under a new parent. It also merges one unit's persons into
 * another and then recomputes each person's post sequence. transfer moves the top unit through
 * udao.transferUnit, which returns the moved unit's new id. addDataList then walks the old unit's
 * children depth-first and places each one under its parent's new id.
 */
package com.lantaria.unitnel;

import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.FormEditDao;
import com.lantaria.formtemplate.FormEditService;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class UnitNelService {

	public UnitNelDao udao =new UnitNelDao();
	
	public void transfer(String nid,String tonid)
	{
		String newnid=udao.transferUnit(nid,tonid);
		addDataList(nid,newnid);
	}
	
	//递归
	public boolean addDataList(String sid,String newnid)
	{
		boolean flag =false;
		List<Map<String,String>>  list=udao.subUnits(sid);
	
	    for(Map<String,String> map:list) { 
	    	String nid=map.get("ID");
	    	String newnid_=udao.transferUnit(nid,newnid);
	    	if(addDataList(nid,newnid_)) {};
	    }
	    
	    if(list.size()>0)flag=true;
	    
	      return flag;
	}
	
	public void merge(String nid,String tonid)
	{
		  //获取所有nid的人员
		  List<Map<String,String>> personList=udao.getPersons(nid);
		  //全部转移到新节点
		  udao.mergePersons(nid,tonid);
		  
		  //然后更改所有人员岗位序列
		  FormEditDao fdao =new FormEditDao();
		  //得到该单位岗位
		  String [] params =new String[personList.size()];
		 
		  for(int i=0;i<personList.size();i++)
		  {
			  Map<String,String> map=personList.get(i);
			  String ID=map.get("SID");
			  
			  Collection<DBRow> dbrows=fdao.getUnitPost(ID);
			 
			  String [] textQJ=FormEditService.dealUnitRtnStr(dbrows);
			  
			  String textQ=textQJ[0];
			  String textJ=textQJ[1];
			  
			  // Each batch entry packs the two post texts and the person's SID into one
			  // '$'-separated string.
			  String val=textQ+"$"+textJ+"$"+ID;
			  params[i]=val;
		  }
		  //开始批量更新
		  udao.updatePersons(params);
		  
	}

}
