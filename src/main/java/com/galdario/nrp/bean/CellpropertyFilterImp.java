/*
 * JSON-lib property filter that drops the colnode and rownode properties during serialization and
 * keeps all others.
 */
package com.galdario.nrp.bean;

import net.sf.json.util.PropertyFilter;

public class CellpropertyFilterImp implements PropertyFilter {
		public boolean apply(Object source, String name, Object value) {
				
				if(name.equals("colnode")||name.equals("rownode")){
						return true;
				}else{
						return  false;
				}
		}
}
