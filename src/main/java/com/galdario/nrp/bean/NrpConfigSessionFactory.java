/*
 * Keeps one process-wide map from report table id to the bind object last bound for it, with size
 * counting entries, so callers can ask whether a table is open. getInstance creates the single
 * instance on first use.
 */
package com.galdario.nrp.bean;

import com.galdario.util.AgentLogger;

import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;

public class NrpConfigSessionFactory {
		private int size=0;
		private Hashtable sessionListMap=null;
		private static  NrpConfigSessionFactory instance=null;
		public void setSize(int size) {
		    this.size = size;
		}
		public boolean getByNrpTableId(String rptableid){
		    if(sessionListMap.get(rptableid)!=null){
		        return true;
		    }
		    return false;
		}
		public NrpConfigSessionBind getOpenTabByNrpTable(String rptableid) {
		    if(sessionListMap.get(rptableid)!=null){
		        return (NrpConfigSessionBind) sessionListMap.get(rptableid);
		    }
		    return null;
		}
		public NrpConfigSessionFactory(){
		    super();
		    sessionListMap=new Hashtable();
		    this.size = 0;
		}
		public static NrpConfigSessionFactory getInstance(){
	        if(instance==null){
	            instance=new NrpConfigSessionFactory();
	        }
	        return instance;
	    }
		public int getSize() {
		    return size;
		}
		public void valueBound(HttpSessionBindingEvent event, NrpConfigSessionBind info) {
			// A second bind for the same table replaces the first, keeping one entry per id;
			// Hashtable throws NullPointerException for a null id.
			if (sessionListMap.get(info.getRptableid()) != null) {
				sessionListMap.remove(info.getRptableid());
				size--;
			}
			if (sessionListMap.get(info.getRptableid()) == null) {
				sessionListMap.put(info.getRptableid(), info);
				size++;
			}
			AgentLogger.info("当前正在编辑表:" + size);
		}
		public void valueUnbound(HttpSessionBindingEvent event, NrpConfigSessionBind info) {
			// Compares by identity, so unbinding an older object whose entry a newer bind replaced
			// leaves the entry and size alone.
			if (sessionListMap.get(info.getRptableid()) == info) {
				sessionListMap.remove(info.getRptableid());
				size--;
			}
			AgentLogger.info("当前正在编辑表:" + size);
		}
}
