/*
 * Wraps an Offer as a session attribute so that, when the servlet container binds or unbinds it
 * from an HttpSession, it registers with or leaves the shared OfferSessionFactory. ucode and uname
 * are plain properties that the binding logic here does not read.
 */
package com.galdario.sal.ff.bean;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class OfferSessionBind implements Serializable,HttpSessionBindingListener {
	private Offer offer;
	private String ucode;
	private String uname;
	
	public Offer getOffer() {
		return offer;
	}

	public void setOffer(Offer offer) {
		this.offer = offer;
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

	public OfferSessionBind(Offer offer){
		this.offer = offer;
	}
	
	/**
	 * The registry key is the String hash of "cat_code|op_un_id|s_ym|s_n", e.g. "A|U1|202403|2".
	 * It matches OfferSessionFactory's private getId, so a lookup by Offer finds this wrapper.
	 */
	public int getId(){
		StringBuffer sb = new StringBuffer();
		sb.append(offer.getCat_code());
		sb.append("|");
		sb.append(offer.getOp_un_id());
		sb.append("|");
		sb.append(offer.getS_ym());
		sb.append("|");
		sb.append(offer.getS_n());
		return sb.toString().hashCode();
	}
	
	public void valueBound(HttpSessionBindingEvent event) {
		OfferSessionFactory instance = OfferSessionFactory.getInstance();
		instance.valueBound(event, this);
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
		OfferSessionFactory instance = OfferSessionFactory.getInstance();
		instance.valueUnbound(event, this);
	}
}
