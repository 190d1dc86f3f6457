/*
 * Keeps one process-wide registry of offer wrappers bound to HTTP sessions, keyed by the integer
 * id built from an offer's four key fields. OfferSessionBind drives valueBound and valueUnbound,
 * and isOpenById or getOpenById report whether an offer is open. size tracks net adds and removes,
 * and setSize overwrites it.
 */
package com.galdario.sal.ff.bean;

import com.galdario.util.AgentLogger;

import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;

public class OfferSessionFactory {
	private static OfferSessionFactory instance = null;

	private Hashtable sessionListMap;

	private int size = 0;

	private String cat_code;

	private int s_ym;

	private int s_n = 0;

	private String op_un_id;

	public void setSize(int size) {
		this.size = size;
	}
	
	
	private int getId(Offer offer) {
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

	/**
	 * 判断纪录是否存在
	 * @param offer
	 * @return
	 */
	public boolean isOpenById(Offer offer){
		if(sessionListMap.get(getId(offer)) != null)
			return true;
		return false;
	}
	
	/**
	 * 得到已打开纪录
	 * @param offer
	 * @return
	 */
	public OfferSessionBind getOpenById(Offer offer){
		int id = getId(offer);
		if(sessionListMap.get(id) != null){
			return (OfferSessionBind)(sessionListMap.get(id));
		}
		return null;
	}
	
	public OfferSessionFactory() {
		this.sessionListMap = new Hashtable();
		this.size = 0;
	}

	public static OfferSessionFactory getInstance() {
		if (instance == null) {
			instance = new OfferSessionFactory();
		}
		return instance;
	}

	public int getSize() {
		return this.size;
	}

	/**
	 * A newer wrapper for an id already present replaces the old one. The remove-then-put leaves
	 * size unchanged (−1, +1), and a new id adds one.
	 */
	public void valueBound(HttpSessionBindingEvent event,OfferSessionBind info) {
		if (sessionListMap.get(info.getId()) != null) {
			sessionListMap.remove(info.getId());
			size--;
		}
		if (sessionListMap.get(info.getId()) == null) {
			sessionListMap.put(info.getId(), info);
			size++;
		}
		AgentLogger.info("当前正在发放工资:" + size);
	}

	public void valueUnbound(HttpSessionBindingEvent event,OfferSessionBind info) {
		// Removes only when this exact instance is registered. Unbinding an older wrapper that was
		// already replaced leaves the newer entry and the count intact.
		if (sessionListMap.get(info.getId()) == info) {
			sessionListMap.remove(info.getId());
			size--;
		}
		AgentLogger.info("当前正在发放工资:" + size);
	}
}
