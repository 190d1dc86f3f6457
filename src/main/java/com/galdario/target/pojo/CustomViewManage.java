/*
 * A Serializable bean for one column of a user's custom view. Each field is text with a getter and
 * setter and no checks.
 */
package com.galdario.target.pojo;

import java.io.Serializable;

/**
 * 用户自定义视图的一列(TARGETMENT_SEARCH_CONSTOM 的一行)
 */
public class CustomViewManage implements Serializable {
	private String id;
	private String usercode;
	private String formtype;
	private String vcode;
	private String acode;
	/**
	 * Held as text, so comparing these values as strings puts "10" before "9".
	 */
	private String orderId;
	private String showName;
	/**
	 * All eight values, this one included, are plain strings with no format check, and null is
	 * stored as given.
	 */
	private String fcode;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	public String getFormtype() {
		return formtype;
	}
	public void setFormtype(String formtype) {
		this.formtype = formtype;
	}
	public String getVcode() {
		return vcode;
	}
	public void setVcode(String vcode) {
		this.vcode = vcode;
	}
	public String getAcode() {
		return acode;
	}
	public void setAcode(String acode) {
		this.acode = acode;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public String getFcode() {
		return fcode;
	}
	public void setFcode(String fcode) {
		this.fcode = fcode;
	}
}
