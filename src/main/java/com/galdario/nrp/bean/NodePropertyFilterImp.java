/*
 * JSON-lib property filter used by Node.toString that excludes subNodes, fnode and level and keeps
 * all others.
 */
package com.galdario.nrp.bean;

import net.sf.json.util.PropertyFilter;

public class NodePropertyFilterImp implements PropertyFilter {
		public boolean apply(Object source, String name, Object value) {
				if(name.equals("subNodes")||name.equals("fnode")||name.equals("level")){
						return true;
				}else{
						return  false;
				}
		}
}
