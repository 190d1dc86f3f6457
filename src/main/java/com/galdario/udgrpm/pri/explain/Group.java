/*
 * Describes a group by code, a second group code and a name, and fetches its roles and permissions
 * from the database whenever those getters are called. Each lookup binds gcode as the sole
 * parameter to a query run through a shared static BaseBO. It then maps every returned row to a
 * fresh Role or Permission bean, and an empty or null result becomes an empty list. toString
 * renders the bean as JSON through json-lib.
 */
package com.galdario.udgrpm.pri.explain;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.sf.json.JSONObject;

public class Group implements Serializable {
	private static BaseBO bo = new BaseBO();
	
	public String gcode = null;

	public String fgcode = null;

	public String gname = null;
	public ArrayList roles;
	public ArrayList permissions   ;
	
	
	public Group(){		
	}

	public String toString(){
		JSONObject jo = JSONObject.fromObject(this);
		return jo.toString();
	}

	
	public String getGcode() {
		return gcode;
	}

	public void setGcode(String gcode) {
		this.gcode = gcode;
	}

	public String getFgcode() {
		return fgcode;
	}

	public void setFgcode(String fgcode) {
		this.fgcode = fgcode;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}
	public Collection getRoles() {
		Collection result = new ArrayList();
		// Role rows come from the group-role link table joined to the role table on rcode.
		Collection coll = bo.output("select t1.rcode,t1.rname from bk_up_r_g t,bk_up_r t1 where t.rcode=t1.rcode and   t.gcode=?", new String[] { gcode });

		if (coll == null || coll.size() == 0)
		{
			return result;
		}
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			result.add(loadRolesBeanByRow(row));
		}

		return result;
	}
	private Role loadRolesBeanByRow(DBRow row) {
		Role ub = new Role();
		ub.setRcode((String)row.getField("RCODE").getValue());
		ub.setRname((String)row.getField("RNAME").getValue());
		return ub;
	}
	
	
	public Collection getPermissions() {
		Collection result = new ArrayList();
		// Same shape as the department query but linked through bk_up_p_g on gcode, so each
		// Permission also carries pmtregres from bk_up_p_m_t.
		Collection coll = bo.output("select t.pname,t1.pcode,t1.pmtcode,t1.resid,t1.pgrecursive,t2.pmtregres from bk_up_p t,bk_up_p_g t1,bk_up_p_m_t t2 where t.pcode=t1.pcode and t1.pmtcode=t2.pmtcode and  t1.gcode=?", new String[] { gcode });

		if (coll == null || coll.size() == 0)
		{
			return result;
		}
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			result.add(loadPermissionsBeanByRow(row));
		}

		return result;
	}
	/**
	 * Each column value is cast to String, so a non-string value in any of these six columns
	 * raises ClassCastException.
	 */
	private Permission loadPermissionsBeanByRow(DBRow row) {
		Permission ub = new Permission();
		ub.setPcode((String)row.getField("PCODE").getValue());
		ub.setPmtcode((String)row.getField("PMTCODE").getValue());
		ub.setPname((String)row.getField("PNAME").getValue());
		ub.setResid((String)row.getField("RESID").getValue());
		ub.setPgrecursive((String)row.getField("PGRECURSIVE").getValue());
		ub.setPmtregres((String)row.getField("PMTREGRES").getValue());			
		return ub;
	}

	
}
