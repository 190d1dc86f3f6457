/*
 * Session attribute that marks which template a session is editing. When the servlet container
 * binds or unbinds it, it forwards the event to the shared SalTmpSessionFactory, which keeps the
 * tmpid-to-binding map; ucode and uname only carry editor details for readers of that map.
 */
package com.galdario.sal.tmp.bean;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SalTmpSessionBind implements Serializable,HttpSessionBindingListener{
	private String tmpid;
	
	private String ucode;
	private String uname;
	
	public SalTmpSessionBind(String tmpid)
	{
		this.tmpid = tmpid;
	}


	public String getTmpid() {
		return tmpid;
	}


	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
	}


	public String getUcode() {
		return ucode;
	}


	public void setUcode(String ucode) {
		this.ucode = ucode;
	}


	public String getUname() {
		return uname;
	}


	public void setUname(String uname) {
		this.uname = uname;
	}


	/**
	 * Called by the container when this object is stored in a session.
	 */
	public void valueBound(HttpSessionBindingEvent event) {
		SalTmpSessionFactory ssn = SalTmpSessionFactory.getInstance();
		ssn.valueBound(event,this);
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
		SalTmpSessionFactory ssn = SalTmpSessionFactory.getInstance();
		ssn.valueUnbound(event,this);
	}

}
