/*
 * Reads target relation metadata through BaseBO queries. getRelation maps every TARGET_RELATION
 * row to a bean, and getSubTables lists the current sub-table codes. getPindex and getPname
 * collect "PTCODE.field" keys for one table into a Hashtable and Collection owned by the caller,
 * so repeated calls across tables add each key once, in first-seen order.
 */
package com.galdario.nrp.model;

import com.galdario.nrp.bean.TargetRelation;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

public class TargetRelationDAO{
	public DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance()
					.createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}
	}


	public ArrayList<TargetRelation> getRelation() {
		Collection<DBRow> c = BaseBO.getInstance().output("select * from TARGET_RELATION");
		TargetRelation tr;
		ArrayList rl = new ArrayList();
		for (DBRow row : c) {
			tr = new TargetRelation();
			tr.setPtcode(row.getStringValue("PTCODE"));
			tr.setPindex(row.getStringValue("PINDEX"));
			tr.setPname(row.getStringValue("PNAME"));
			tr.setTcode(row.getStringValue("TCODE"));
			tr.setCindex(row.getStringValue("CINDEX"));
			rl.add(tr);
		}
		return rl;
	
	}
	
	/**
	 * Keys are the upper-cased FCODE and values the original, so callers can look codes up without
	 * regard to case. Two codes that differ only in case collapse to one entry, and the later row
	 * wins. The query is limited to the 'SYS001' code and to current targets.
	 */
	public Hashtable getSubTables() {
		Collection<DBRow> c =BaseBO.getInstance().output(
			"select distinct tm.fcode from TARGETMENT_MANAGE tm,TARGET_MANAGE t where tm.fcode=t.code and tm.code ='SYS001' and t.ISCURRENT='1'"
		);
		Hashtable Subtables= new Hashtable();
		for (DBRow row : c) {
			String fcode = row.getStringValue("FCODE");
			Subtables.put(fcode.toUpperCase(),fcode);
		}
		return Subtables;
	}
	
	//fileds: TableCode.FieldName->Boolean(true:primary key,false:name field),Collection: "PTCODE.FieldName" Array
	public void getPindex(String mtb, Hashtable fileds, Collection c1) {
		if(mtb==null){
			return;
		}
		// quotes are doubled so the table code stays inside the SQL literal
		Collection<DBRow> c = BaseBO.getInstance().output(
				"select t.ptcode,t.pindex from TARGET_RELATION t where t.ptcode='" + mtb.toUpperCase().replace("'", "''") + "' "+
				"group by t.ptcode,t.pindex");
		String ptcode,pindex,v;
		for (DBRow row : c) {
			ptcode = row.getStringValue("PTCODE");
			pindex = row.getStringValue("PINDEX");
			v = ptcode+"."+pindex;
			if(fileds.get(v)==null){
				fileds.put(v,new Boolean(true));
				c1.add(v);
			}
		}
	}

	
	/**
	 * Name-field counterpart of getPindex that marks keys false. Because keys already present are
	 * skipped, whichever of the two methods sees a key first decides its flag.
	 */
	public void getPname(String mtb, Hashtable fileds, Collection c1) {
		if(mtb==null){
			return;
		}
		Collection<DBRow> c = BaseBO.getInstance().output(
				"select t.ptcode,t.pname from TARGET_RELATION t where t.ptcode='" + mtb.toUpperCase().replace("'", "''") + "' "+
				"group by t.ptcode,t.pname");
		String ptcode,pindex,v;
		for (DBRow row : c) {
			ptcode = row.getStringValue("PTCODE");
			pindex = row.getStringValue("PNAME");
			v = ptcode+"."+pindex;
			if(fileds.get(v)==null){
				fileds.put(v,new Boolean(false));
				c1.add(v);
			}
		}
	}
	
}
