/*
 * Collects the ids of active records (state 1) found under a given parent id through the sid link
 * in the rs_unmk and rs_unmkg tables, and appends them to a list the caller supplies. getSubDepts
 * and getSubUnits walk down recursively, following only UM rows or only UN rows. getSubKids and
 * getSubGids take the direct children of the start id, then the children of every UM descendant
 * that getSubDepts finds. getDatabase separately builds a factory from an admin authorization. The
 * list is appended to and never cleared, and no id is checked for duplicates.
 */
package com.galdario.nrp.model;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class UNMKGDAO {
	
	/**
	 * Returns null when creating the authorization throws UnauthorizedException (the stack trace
	 * is printed), so callers must check for null.
	 */
	public DataBaseFactory getDatabase() {
		   DataBaseFactory db=null;
	        try {
	            db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
	        } catch (UnauthorizedException ex) {
	            ex.printStackTrace();
	        }
	         return db;
	}
	
	/**
	 * The walk is depth-first, and each UM child is added before its own descendants, so for a
	 * chain A→B→C started at A the list receives B, then C. No visited set is kept, so the
	 * recursion ends only when the sid links form no cycle.
	 */
	public void getSubDepts(ArrayList al,String  unitid)
	{
		String sql="select t.id from rs_unmk t where t.sid=? and t.type='UM' and t.state=1";
		Collection c=BaseBO.getInstance().output(sql, new String[]{unitid});
		Hashtable h=new Hashtable();
		Iterator it=c.iterator();
		while(it.hasNext()) {
			DBRow row=(DBRow)it.next();
			String deptid=row.getStringValue("ID");
			al.add(deptid);
			getSubDepts(al,deptid);
		}
			
	}
	
	/**
	 * Works like getSubDepts but follows only UN rows, and the filter holds at every level, so a
	 * UN record under a UM child is not reached.
	 */
	public void getSubUnits(ArrayList al,String  unitid)
	{
		String sql="select t.id from rs_unmk t where t.sid=? and t.type='UN' and t.state=1";
		Collection c=BaseBO.getInstance().output(sql, new String[]{unitid});
		Hashtable h=new Hashtable();
		Iterator it=c.iterator();
		while(it.hasNext()) {
			DBRow row=(DBRow)it.next();
			String deptid=row.getStringValue("ID");
			al.add(deptid);
			getSubUnits(al,deptid);
		}
			
	}
	
	public void getSubKids(ArrayList al,String unitid)
	{
		String sql="select t.id from rs_unmk t where t.sid=? and t.type='@K' and t.state=1";
		Collection c=BaseBO.getInstance().output(sql, new String[]{unitid});
		Hashtable h=new Hashtable();
		Iterator it=c.iterator();
		while(it.hasNext()) {
			DBRow row=(DBRow)it.next();
			String deptid=row.getStringValue("ID");
			al.add(deptid);
		}
		//search the sub departments
		ArrayList subdepts=new ArrayList();
		// This is the full recursive UM walk, so @K records under departments at any depth are
		// included.
		getSubDepts(subdepts,unitid);
		Iterator ith=subdepts.iterator();
		while(ith.hasNext()) {
			String subdeptid=(String)ith.next();
			Iterator itk=BaseBO.getInstance().output(sql, new String[]{subdeptid}).iterator();
			while(itk.hasNext()) {
				al.add(((DBRow)itk.next()).getStringValue("ID"));
			}
		}
	}
	
	public void getSubGids(ArrayList al,String unitid)
	{
		// Collects ids in the same two steps as getSubKids, but reads rs_unmkg and applies no type
		// filter.
		String sql="select t.id from rs_unmkg t where t.sid=? and t.state=1";
		Collection c=BaseBO.getInstance().output(sql, new String[]{unitid});
		Hashtable h=new Hashtable();
		Iterator it=c.iterator();
		while(it.hasNext()) {
			DBRow row=(DBRow)it.next();
			String deptid=row.getStringValue("ID");
			al.add(deptid);
		}
		//search the sub departments
		ArrayList subdepts=new ArrayList();
		getSubDepts(subdepts,unitid);
		Iterator ith=subdepts.iterator();
		while(ith.hasNext()) {
			String subdeptid=(String)ith.next();
			Iterator itg=BaseBO.getInstance().output(sql, new String[]{subdeptid}).iterator();
			while(itg.hasNext()) {
				al.add(((DBRow)itg.next()).getStringValue("ID"));
			}
		}
	}

}
