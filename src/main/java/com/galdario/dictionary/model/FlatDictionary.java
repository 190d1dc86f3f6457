/*
 * Keeps a flat code-to-name dictionary in three structures that add and remove keep in step: h
 * maps id to name, hn maps name back to id, and _names holds ids in insertion order. ids() and
 * names() follow _names order, while containsValue walks h's keys in the unspecified order
 * Hashtable gives and returns matches as a JSON array of leaf maps.
 */
package com.galdario.dictionary.model;

import com.galdario.util.GB2Alpha;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;

public class FlatDictionary implements BaseDictionary {

	public Hashtable h = new Hashtable();

	public Hashtable hn = new Hashtable();

	public Vector _names = new Vector();

	public int getType() {
		return 0;
	}

	/**
	     * 向字典表中增加一个字段代码及其对应名称
	     * 
	     * @param id
	     *  			字典代码
	     * @param name
	     *  			字典名称
	     */
	public void add(String id, String name) {
		// Hashtable rejects nulls, so a null id or name throws NullPointerException; re-adding an
		// existing id appends it to _names a second time.
		h.put(id, name);
		hn.put(name, id);
		_names.add(id);
	}

	/**
	     * 从字典表中删除一个字段代码
	     * 
	     * @param id
	     *  			字典代码
	     * 
	     */
	public void remove(String id) {
		// The name is read before h.remove because the reverse entry in hn is keyed by it; an
		// unknown id gives null, which is skipped since Hashtable.remove(null) throws.
		String name = getName(id);
		h.remove(id);
		if (name != null)
			hn.remove(name);
		_names.remove(id);
	}

	/**
	 * Caps containsValue: after 50 matches the 51st is still added with a red *** suffix and the
	 * scan stops.
	 */
	private static long maxszie = 50;

	/**
	     * 根据记忆值查找字典项：纯字母时匹配名称拼音首字母，否则匹配名称片段
	     * 
	     * @param value  
	     *  			记忆值
	     * @return 
	     * 			匹配字典项的JSON数组字符串，超出maxszie条时最后一条名称加红色标记
	     *      
	     */
	public String containsValue(String value) {
		List listTree = new ArrayList();
		Enumeration e = h.keys();
		long size = 0;
		// matches() needs the whole string to be letters, so "zg" takes the initials branch and
		// "z1" the substring branch; an empty value counts as letters and matches every name,
		// since indexOf("") is 0.
		boolean balpha = value.matches("^[a-zA-Z]*");
		while (e.hasMoreElements()) {
			boolean bmatch = true;
			String key = (String) e.nextElement();
			String v = (String) h.get(key);
			if (balpha) {
				String fs = GB2Alpha.getFirstSpell(v);
				// Ignores case and matches anywhere in the initials, so "ab" hits initials "XABY".
				bmatch = (fs.toUpperCase().indexOf(value.toUpperCase()) != -1);
				if (!bmatch)
					continue;
				Map map = new HashMap();
				map.put("text", (String) h.get(key));
				map.put("id", key);
				map.put("qtip", key);
				map.put("leaf", true);
				size = size + 1;
				if (size <= maxszie) {
					listTree.add(map);
				} else {
					map.put("text", v
							+ "<font color='red'>***</font>");
					listTree.add(map);
					break;
				}
			} else {
				// Other values match as a case-sensitive substring of the name.
				if (v.indexOf(value) == -1)
					continue;
				Map map = new HashMap();
				map.put("text", v);
				map.put("id", key);
				map.put("qtip", key);
				map.put("leaf", true);
				size = size + 1;
				if (size <= maxszie) {
					listTree.add(map);
				} else {
					map.put("text", v
							+ "<font color='red'>***</font>");
					listTree.add(map);
					break;
				}
			}
		}
		JSONArray jsonFlat = JSONArray.fromObject(listTree);
		return jsonFlat.toString();
	}

	/**
	     * 获取平铺字典中关键字集合
	     * 
	     * @return String 
	     * 			关键字集合
	     *      
	     */
	public String[] ids() {
		Vector ids = new Vector();
		Enumeration e = _names.elements();
		while (e.hasMoreElements()) {
			ids.addElement(e.nextElement());
		}
		String[] rids = new String[ids.size()];
		ids.toArray(rids);
		return rids;
	}

	/**
	     * 获取字典中名称集合
	     * 
	     * @return String
	     * 			字典表中所有字典代码对应的名称集合
	     *      
	     */
	public String[] names() {
		Vector names = new Vector();
		Enumeration e = _names.elements();
		while (e.hasMoreElements()) {
			names.addElement(h.get(e.nextElement()));
		}
		String[] rnames = new String[names.size()];
		names.toArray(rnames);
		return rnames;
	}

	/**
	     * 根据字典id获取字典名称
	     * @param id 
	     * 			字典id
	     * @return name
	     * 			字典名称
	     */
	public String getName(String id) {
		// A null id yields an empty string, while an id missing from h yields null.
		if (id == null)
			return "";
		return (String) h.get(id);
	}

	/**
	     * 更新id对应的字典名称
	     * @param id
	     * 			字典id
	     * @param name
	     * 			     新的字典名称 
	     */
	public void setNameById(String id, String name) {
		String prename = (String) hn.get(id);
		h.put(id, name);
		hn.put(prename == null ? name : prename, id);
	}

	/**
	     * 根据字典名称获取字典Key值
	     * @param name
	     * 			字典名称
	     * @return id
	     * 			字典ID
	     */
	public String getKey(String name) {
		if (name == null)
			return "";
		return (String) hn.get(name);
	}

	/**
	     * 显示字典Hashtable表的内容
	     * @return
	     * 			字典表的内容
	     */
	public String toString() {
		return h.toString();
	}

}
