/*
 * Describes a role by code and name and reads two kinds of data for it on demand, each query
 * binding rcode as its single parameter. getPermissions joins the role-permission link table with
 * permission names and types and maps each row to a Permission. getDataPri reads main-code and
 * SQL-text pairs from BK_UP_R_COND into DataPri beans. Neither result is cached, an empty or null
 * query result gives an empty list, and toString renders the bean as JSON.
 */
package com.galdario.udgrpm.pri.explain;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.sf.json.JSONObject;

public class Role implements Serializable {
	private static BaseBO bo = new BaseBO();
	public String rcode = null;

	public String rname = null;

	public ArrayList permissions;

	public Role() {
	}

	public String toString() {
		JSONObject jo = JSONObject.fromObject(this);
		return jo.toString();
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public Collection getPermissions() {
		Collection result = new ArrayList();
		Collection coll = bo
				.output(
						"select t.pname,t1.pcode,t1.pmtcode,t1.resid,t1.pgrecursive,t2.pmtregres from bk_up_p t,bk_up_p_r t1,bk_up_p_m_t t2 where t.pcode=t1.pcode and t1.pmtcode=t2.pmtcode and  t1.rcode=?",
						new String[] { this.rcode });

		if (coll == null || coll.size() == 0) {
			return result;
		}
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			result.add(loadPermissionsBeanByRow(row));
		}

		return result;
	}

	/************************* 实体关系约束条件 *****************************/
	private String up_r_cond_name = "BK_UP_R_COND";

	public Collection getDataPri() {
		Collection result = new ArrayList();
		// Builds the query text from constants and up_r_cond_name, giving select MAINCODE,NLSQL
		// from BK_UP_R_COND where rcode=? with rcode bound.
		Collection coll = bo.output("select "+"MAINCODE" + "," + "NLSQL" + " from "+ up_r_cond_name
				+" "+" where rcode=?", new String[] { this.rcode });
		if (coll == null || coll.size() == 0) {
			return result;
		}
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			result.add(loadDataPriByRow(row));
		}

		return result;
	}
	private DataPri loadDataPriByRow(DBRow row) {
		DataPri ub = new DataPri();
		ub.setMaincode((String)row.getField("MAINCODE").getValue());
		ub.setNlsql((String)row.getField("NLSQL").getValue());
		return ub;
	}

	/**
	 * Copies six columns into a Permission, with the pmtregres value coming from the joined
	 * bk_up_p_m_t row.
	 */
	private Permission loadPermissionsBeanByRow(DBRow row) {
		Permission ub = new Permission();
		ub.setPcode((String) row.getField("PCODE").getValue());
		ub.setPmtcode((String) row.getField("PMTCODE").getValue());
		ub.setPname((String) row.getField("PNAME").getValue());
		ub.setResid((String) row.getField("RESID").getValue());
		ub.setPgrecursive((String) row.getField("PGRECURSIVE").getValue());
		ub.setPmtregres((String) row.getField("PMTREGRES").getValue());

		return ub;
	}
}
