/*
 * Keeps one shared queue of table names plus a reload-all flag. Producers queue names with addDic,
 * and a consumer drains them with getDic, which copies the names into a list and empties the queue
 * in one synchronized step.
 */
package com.galdario.dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DicLoadInstance extends Thread {

	private HashMap dic_For_H = new HashMap();
	private boolean reloadAll = false;
	private static DicLoadInstance instance = null;

	public static DicLoadInstance getInstance() {
		if (instance == null) {
			instance = new DicLoadInstance();
		}
		return instance;
	}

	public synchronized void addDic(Object value) {
		try {
			// The map uses each name as both key and value, so it acts as a set and a name queued
			// twice is stored once.
			if (dic_For_H.get(value) == null) {
				dic_For_H.put(value, value);
			}
		} catch (Exception e) {
		}
	}

	// Returns the queued table names and empties the queue; null when nothing is queued
	public synchronized List getDic() {
		if (dic_For_H.size() == 0) {
			return null;
		}
		Set<String> set = dic_For_H.keySet();
		List<String> sl = new ArrayList<String>();
		for (String tname : set) {
			sl.add(tname);
		}
		// Because the clear happens under the same lock as the copy, a name added afterward waits
		// for the next drain and none are lost.
		dic_For_H.clear();
		return sl;
	}

	public boolean isReloadAll() {
		return reloadAll;
	}

	public synchronized void setReloadAll(boolean reloadAll) {
		this.reloadAll = reloadAll;
	}

}
