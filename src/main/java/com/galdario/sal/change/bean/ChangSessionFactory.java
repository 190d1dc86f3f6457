/*
 * Shared registry mapping each changid to the ChangSessionBind most recently bound for it, with
 * size counting entries. Binding another object for the same changid replaces the first, so the
 * last binder wins. Unbinding removes the entry only if it is still that object's own, so a
 * replaced binder leaving does not evict its replacement.
 */
package com.galdario.sal.change.bean;

import com.galdario.util.AgentLogger;

import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;

public class ChangSessionFactory {
	private static ChangSessionFactory instance = null;
	private Hashtable sessionListMap; // 存放绑定登陆和退出对象，key=ChangSessionBind中的Chagid

	private int size = 0;

	public void setSize(int size) {
		this.size = size;
	}

	/* 判断此工程是否有人正在编辑 */
	public boolean isOpenByChangid(String changid) {
		if (this.sessionListMap.get(changid) != null) {
			return true;
		}
		return false;
	}

	/* 根据chagid获取正在编辑 此工程的人 */
	public ChangSessionBind getOpenChangBychangid(String changid) {
		if (this.sessionListMap.get(changid) != null) {
			return (ChangSessionBind) this.sessionListMap
					.get(changid);
		}
		return null;
	}

	public ChangSessionFactory() {
		this.sessionListMap = new Hashtable();

		size = 0;
	}

	public static ChangSessionFactory getInstance() {
		if (instance == null) {
			instance = new ChangSessionFactory();
		}

		return instance;
	}

	public int getSize() {
		return size;
	}

	public void valueBound(HttpSessionBindingEvent event, ChangSessionBind info) {
		// 如果该工程已经在被编辑了那么就把另一个编辑者删除，以最后工程编辑为主。
		if (this.sessionListMap.get(info.getChangid()) != null) {
			this.sessionListMap.remove(info.getChangid());
			// The put below then increments, so replacing an existing entry leaves size unchanged,
			// e.g. 1 becomes 0 then 1.
			size--;
		}
		// 如果该工程尚未被编辑那么加到sessionListMap中
		if (this.sessionListMap.get(info.getChangid()) == null) {
			this.sessionListMap.put(info.getChangid(), info);
			size++;
		}
		AgentLogger.info("当前正在编辑的工资变动批次:" + size);
	}

	public void valueUnbound(HttpSessionBindingEvent event,
			ChangSessionBind info) {
		// Removes the entry with this id only if it is still this editor's own entry.
		if (this.sessionListMap.get(info.getChangid()) == info) {
			this.sessionListMap.remove(info.getChangid());
			size--;
		}
		AgentLogger.info("当前正在编辑的工资变动批次:" + size);
	}
}
