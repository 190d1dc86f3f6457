/*
 * Provides table structures through one implementation whose class is named by the
 * JGlobals.tableManager.class property and loaded lazily in getInstance under the class lock. If
 * the property is missing or three characters or shorter, instance stays null and getInstance
 * returns null. A failed load also returns null, and in both cases the next call tries again.
 */
package com.altedor.software.waf.database;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.exception.TableNotFoundException;

import java.util.ArrayList;
import java.util.Collection;

public abstract class TableManage{
	private static TableManage instance;
	
	public static synchronized TableManage getInstance() {
    	if (instance==null) {
    		String tableManageClass = JGlobals.getInstance().getProperty("JGlobals.tableManager.class");
            if (null != tableManageClass && tableManageClass.length() > 3) {
	    		try {
					Class c = TableManage.class.getClassLoader().loadClass(tableManageClass);
					instance = (TableManage)c.newInstance();
	    		}
	    		catch(Exception e) {
	    			e.printStackTrace();
	    			return null;
	    		}
            }
    	}
    	return instance;
    }

	public TableStructure getTableStructure(String tableID)throws TableNotFoundException{
		// Dispatches on the cached instance, so the loaded subclass's override supplies the result
		// whichever object this is called on.
		return instance.getTableStructure(tableID);
	}
	
	public TableStructure getTableStructure(String tableID,boolean reload)throws TableNotFoundException{
		return instance.getTableStructure(tableID,reload);
	}

	public ArrayList getTables(){
		return instance.getTables();
	}
	
	public static void main(String[] args) {
		// getInstance can return null, which makes this line throw NullPointerException.
		Collection coll = getInstance().getTables();
		System.err.println(coll.size());
	}

}
