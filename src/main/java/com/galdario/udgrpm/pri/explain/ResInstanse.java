/*
 * Caches, for each pmtregres and resid pair, the sub-node IDs gathered by a DefaultTreeLoad,
 * served through one lazily created instance.
 */
package com.galdario.udgrpm.pri.explain;

import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeLoadInterface;

import java.util.ArrayList;
import java.util.Hashtable;

public class ResInstanse {
	
	private static ResInstanse instance         = null;
	
	public Hashtable di=new Hashtable();
	
	/**
	 * The key joins both arguments with an underscore, so "menu" and "42" give "menu_42". On a
	 * miss the tree is walked once and the list is stored, and later calls return that same list.
	 */
	public  synchronized ArrayList getIds(String pmtregres,String resid){
		ArrayList ids = (ArrayList)di.get(pmtregres+"_"+resid);
		if((ArrayList)di.get(pmtregres+"_"+resid)==null)
		{
			TreeLoadInterface treeload = new DefaultTreeLoad(pmtregres);
			ids=new ArrayList();
			treeload.getSubNodesID(ids,resid);
			
			di.put(pmtregres+"_"+resid,ids);
			return ids;
		}else
		{
		     return ids;
		}
		
	}
	 public static ResInstanse getInstance() {
	    if(instance == null) {
	    	instance = new ResInstanse();
	    }
	    return instance;
	 }

}
