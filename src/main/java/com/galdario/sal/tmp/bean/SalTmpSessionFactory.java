/*
 * Shared registry of templates currently open for editing, created lazily by getInstance, keyed by
 * tmpid in a Hashtable, with a separate count in size. SalTmpSessionBind objects add and remove
 * themselves through valueBound and valueUnbound, while isOpenBySalTmpid and getOpenSalByTmpid
 * read the map.
 */
package com.galdario.sal.tmp.bean;

import com.galdario.util.AgentLogger;

import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;

public class SalTmpSessionFactory {

	private static SalTmpSessionFactory instance = null;
	private Hashtable sessionListMap;
	/**
	 * Matches the entry count only while changes go through valueBound and valueUnbound; setSize
	 * overwrites it.
	 */
	private int size = 0;
	
	public void setSize(int size) {
		this.size = size;
	}
	
	//根据模板ID判断该模板是否正在编辑
	public boolean isOpenBySalTmpid(String tmpid) {
		boolean btmpid = false;
    	if(sessionListMap.get(tmpid)!=null)
    		btmpid = true;
		
		return btmpid;
	}
	public SalTmpSessionBind getOpenSalByTmpid(String tmpid) {
    	SalTmpSessionBind nsb = null;
    	if(sessionListMap.get(tmpid)!=null)
    		nsb = (SalTmpSessionBind) sessionListMap.get(tmpid);
		
		return nsb;
	}
	
	//构造函数
	public SalTmpSessionFactory() {
		super();
		this.sessionListMap = new Hashtable();
		this.size = 0;
	}


	public static SalTmpSessionFactory getInstance() {
		if(instance == null) {
			instance = new SalTmpSessionFactory();
		}
		return instance;
	}


	


	public int getSize() {
		return size;
	}

	/**
	 * A new binding for a tmpid already present replaces the old one, so the latest editor wins
	 * and size is unchanged: 1, minus 1, plus 1 gives 1.
	 */
	public void  valueBound(HttpSessionBindingEvent event,SalTmpSessionBind info) {
		if(sessionListMap.get(info.getTmpid())!=null){
			sessionListMap.remove(info.getTmpid());
			size--;
		}
			
		if(sessionListMap.get(info.getTmpid())==null){
			sessionListMap.put(info.getTmpid(),info);
			size++;
		}
			
		AgentLogger.info("当前正在编辑的工资模版:"+size);
		
	}
    public void valueUnbound(HttpSessionBindingEvent event,SalTmpSessionBind info) {
    	// Removes the entry of this tmpid only if it is still this editor's own entry.
    	if(sessionListMap.get(info.getTmpid())==info){
			sessionListMap.remove(info.getTmpid());
			size--;
		}
			
    	AgentLogger.info("当前正在编辑的工资模版:"+size);
	}

}
