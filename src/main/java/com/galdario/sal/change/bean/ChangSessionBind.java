/*
 * Session attribute keyed by changid, with optional user code and name. When the servlet container
 * binds it to or unbinds it from an HttpSession, it forwards the event and itself to the shared
 * ChangSessionFactory. That factory keeps one entry per changid.
 */
package com.galdario.sal.change.bean;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * 同一个工程多次编辑方案只能打开一个。==========把同一个工程的多次编辑ID替换成最有一次编辑方案ID
 * ChangSessionBind实现HttpSessionBindingListener的valueBound方法和valueUnbound方法。
 */

public class ChangSessionBind implements Serializable,
		HttpSessionBindingListener {

	private java.lang.String changid;

	private String ucode;

	private String uname;

	public ChangSessionBind(java.lang.String changid) {
		this.changid = changid;
	}

	public java.lang.String getChangid() {
		return changid;
	}

	public void setChangid(java.lang.String changid) {
		this.changid = changid;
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

	/*
	 * valueBound方法是当绑定发生，如用户登陆时，调用该方法
	 */
	public void valueBound(HttpSessionBindingEvent event) {
		ChangSessionFactory instance = ChangSessionFactory.getInstance();
		// Passing this object itself lets the factory check on unbind whether the stored entry for
		// changid is still this one.
		instance.valueBound(event, this);
	}

	/*
	 * valueUnbound方法是当绑定取消，如用户退出时，调用该方法
	 */

	public void valueUnbound(HttpSessionBindingEvent event) {
		ChangSessionFactory instance = ChangSessionFactory.getInstance();
		instance.valueUnbound(event, this);
	}

}
