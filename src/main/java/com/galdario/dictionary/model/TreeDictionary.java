/*
 * Keeps a dictionary of nodes, each with an id, a parent id and a name, in two hashtables. h maps
 * id to DNode and hn maps name back to id; add and remove keep both in step. Nodes are stored flat
 * and linked only by parent id, so the child and parent lookups scan every node. The output
 * methods render nodes as leaf entries with id, text and qtip in Hashtable enumeration order;
 * containsValue filters and caps the list first.
 */
package com.galdario.dictionary.model;

import com.galdario.util.GB2Alpha;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.util.JSONUtils;

public class TreeDictionary implements BaseDictionary
{
	/**
	 * Maps each id to its DNode; every key equals that node's id.
	 */
	public Hashtable h = new Hashtable();

	/**
	 * Maps name to id; when two nodes share a name, only the id added last is kept.
	 */
	public Hashtable hn = new Hashtable();

	public int getType()
	{
		return 1;
	}

	/**
	 * A repeated id replaces the earlier node in h, and a repeated name points hn at this newest
	 * id.
	 */
	public void add(String id, String pid, String name)
	{
		h.put(id, new DNode(id, pid, name));
		hn.put(name, id);
	}

	/**
	 * Emits only nodes whose id starts with startId, so "01" takes "0103" but not "1001". The keys
	 * id, text, leaf and qtip are written unquoted, so the result is a JavaScript literal rather
	 * than strict JSON.
	 */
	public String outFlatDic(String startId)
	{
		long beginTime = System.currentTimeMillis();
		Enumeration enumeration = h.elements();
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int i = 0;
		while (enumeration.hasMoreElements())
		{
			DNode node = (DNode) enumeration.nextElement();
			if (!node.getID().startsWith(startId))
				continue;
			// i counts entries already written, so every entry but the first gets a leading comma.
			sb.append((i == 0) ? "{" : ",{");
			sb.append("id:");
			sb.append(JSONUtils.quote(node.getID()));
			sb.append(",text:");
			sb.append(JSONUtils.quote(node.getName()));
			sb.append(",leaf:");
			sb.append(true);
			sb.append(",qtip:");
			sb.append(JSONUtils.quote(node.getID()));
			sb.append("}");
			i++;
		}
		sb.append("]");
		long endTime = System.currentTimeMillis();
		return sb.toString();
	}

	/**
	 * Same output format as the prefix version, but with every node included.
	 */
	public String outFlatDic()
	{
		long beginTime = System.currentTimeMillis();
		Enumeration enumeration = h.elements();
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int i = 0;
		while (enumeration.hasMoreElements())
		{
			DNode node = (DNode) enumeration.nextElement();
			sb.append((i == 0) ? "{" : ",{");
			sb.append("id:");
			sb.append(JSONUtils.quote(node.getID()));
			sb.append(",text:");
			sb.append(JSONUtils.quote(node.getName()));
			sb.append(",leaf:");
			sb.append(true);
			sb.append(",qtip:");
			sb.append(JSONUtils.quote(node.getID()));
			sb.append("}");
			i++;
		}
		sb.append("]");
		long endTime = System.currentTimeMillis();
		return sb.toString();
	}

	public void remove(String id)
	{
		// look up the name while the node is still present
		String s = getName(id);
		h.remove(id);
		if (s != null)
			hn.remove(s);
	}

	/**
	 * Cap on plain matches in containsValue.
	 */
	private static long maxszie = 50;

	/**
	 * An all-letter value is matched case-insensitively against the spelling
	 * GB2Alpha.getFirstSpell gives for each name; any other value is a plain substring test on the
	 * name. Matches 1 to 50 are added as they are; the 51st gets a red *** suffix to mark the cut,
	 * and the scan stops, so at most 51 entries come back.
	 */
	public String containsValue(String value)
	{
		List listTree = new ArrayList();
		Enumeration enumeration = h.elements();
		long size = 0;
		boolean ifEN = value.matches("^[a-zA-Z]*");
		while (enumeration.hasMoreElements())
		{
			boolean flag = true;
			DNode node = (DNode) enumeration.nextElement();
			String name = node.getName();
			if (ifEN)
			{
				String tname = GB2Alpha.getFirstSpell(name);
				flag = (tname.toUpperCase().indexOf(value.toUpperCase()) != -1);
				if (!flag)
					continue;
				Map map = new HashMap();
				map.put("text", name);
				map.put("id", node.getID());
				map.put("qtip", node.getID());
				map.put("leaf", true);
				size++;
				// With the cap at 50, size 50 still takes this branch, while size 51 takes the
				// else branch and ends the loop.
				if (size <= maxszie)
				{
					listTree.add(map);
				} else
				{
					map.put("text", name + "<font color='red'>***</font>");
					listTree.add(map);
					break;
				}

			} else
			{
				flag = (name.indexOf(value) != -1);
				if (!flag)
					continue;
				Map map = new HashMap();
				map.put("text", name);
				map.put("id", node.getID());
				map.put("qtip", node.getID());
				map.put("leaf", true);
				size++;
				if (size <= maxszie)
				{
					listTree.add(map);
				} else
				{
					map.put("text", name + "<font color='red'>***</font>");
					listTree.add(map);
					break;
				}
			}
		}
		JSONArray jsonFlat = JSONArray.fromObject(listTree);
		return jsonFlat.toString();
	}

	/**
	 * Names come back in hashtable order. Every node needs a non-null parent id, because equals is
	 * called on it.
	 */
	public String[] childNames(String pid)
	{
		Vector cn = new Vector();
		Enumeration enumeration = h.elements();
		while (enumeration.hasMoreElements())
		{
			DNode node = (DNode) enumeration.nextElement();
			if (!node.getParentID().equals(pid))
				continue;
			cn.addElement(node.getName());
		}
		String[] rnames = new String[cn.size()];
		cn.toArray(rnames);
		return rnames;
	}

	public String[] childIds(String pid)
	{
		Vector ci = new Vector();
		Enumeration enumeration = h.elements();
		while (enumeration.hasMoreElements())
		{
			DNode node = (DNode) enumeration.nextElement();
			if (!node.getParentID().equals(pid))
				continue;
			ci.addElement(node.getID());
		}
		String[] rids = new String[ci.size()];
		ci.toArray(rids);
		// The ids are sorted as strings, so "10" comes before "9".
		Arrays.sort(rids);
		return rids;
	}

	/**
	 * Returns null only when id itself is not found. A parent id absent from h yields "" through
	 * getName.
	 */
	public String parentName(String id)
	{
		Enumeration enumeration = h.elements();
		while (enumeration.hasMoreElements())
		{
			DNode node = (DNode) enumeration.nextElement();
			if (!node.getID().equals(id))
				continue;
			String pid = node.getParentID();
			return getName(pid);
		}
		return null;
	}

	public String parentID(String id)
	{
		Enumeration enumeration = h.elements();
		while (enumeration.hasMoreElements())
		{
			DNode node = (DNode) enumeration.nextElement();
			if (!node.getID().equals(id))
				continue;
			return node.getParentID();
		}
		return null;
	}

	/**
	 * Returns "" both for a null id and for an id that is not in h.
	 */
	public String getName(String id)
	{
		if (id == null)
			return "";
		DNode node = (DNode) h.get(id);
		if (node == null)
			return "";
		return node.getName();
	}

	/**
	 * Only the DNode changes; hn still maps the old name to this id.
	 */
	public void setNameById(String id, String name)
	{
		DNode node = (DNode) h.get(id);
		if (node != null)
			node.setName(name);
	}

	/**
	 * Inner class, so each node is bound to its enclosing dictionary instance.
	 */
	public class DNode
	{
		private String id = null;

		private String pid = null;

		private String name = null;

		public DNode(String id, String pid, String name)
		{
			this.id = id;
			this.pid = pid;
			this.name = name;
		}

		public String getID()
		{
			return id;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getParentID()
		{
			return pid;
		}

		public String getName()
		{
			return name;
		}

		public String toString()
		{
			// concat throws a NullPointerException if any of the three fields is null.
			return ("{id=".concat(id).concat(",pid=").concat(pid).concat(",name=").concat(name).concat("}"));
		}
	}

	/**
	 * Returns "" for a null name and null for a name that is not in hn.
	 */
	public String getKey(String name)
	{
		if (name == null)
			return "";
		return (String) hn.get(name);
	}

	public String toString()
	{
		return h.toString();
	}

}
