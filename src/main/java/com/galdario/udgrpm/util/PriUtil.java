/*
 * Answers whether a table code appears among the child nodes of the INDEX_PRI_TreeConfig tree
 * root, ignoring case. One shared instance loads those node IDs once into a table keyed by the
 * upper-cased code, and every later check reads that cached table.
 */
package com.galdario.udgrpm.util;

import com.galdario.tree.DefaultTreeLoad;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class PriUtil {
	private static PriUtil instance =null;
	public static PriUtil getInstance(){
		if(instance==null){
			instance = new PriUtil();
		}
		return instance;
	}
    private Hashtable priH = null;
	/**
	 * The table is filled only on the first call and never reloaded, so tree changes made after
	 * that are not seen.
	 */
	private Hashtable getPriControlIndex() {
		if (priH == null) {
			priH = new Hashtable();
			DefaultTreeLoad treeload = new DefaultTreeLoad("INDEX_PRI_TreeConfig");
			treeload.setBznodesql("");
			String rootnodeid = treeload.getRootNodeId();
			ArrayList list = new ArrayList();
			treeload.getSubNodesID(list, rootnodeid);
			for (Iterator it = list.iterator(); it.hasNext();) {
				String tablecode = (String) it.next();
				priH.put(tablecode.toUpperCase(), tablecode);
			}
			return priH;
		} else
			return priH;
	}
	public boolean isPriControl(String tablecode) {
		if (getPriControlIndex().get(tablecode.toUpperCase()) != null)
			return true;
		return false;
	}
}
