/*
 * Holds a user's code and name and loads their roles, permissions, departments and groups from the
 * database through a shared BaseBO, with parent department and group chains found by repeated
 * single-row lookups. loadAllPermission merges permissions from every source, drops those with
 * duplicate hash codes, and expands each into "pmtcode@pcode@resid" keys in us_Res_Permissions.
 * Along the way it builds AND-combined SQL filter fragments per upper-cased maincode in
 * us_Dis_Roles. Every permission and data query calls loadAllPermission first, which does nothing
 * once us_Res_Permissions exists, until reLoadAllPermission clears all caches.
 */
package com.galdario.udgrpm.pri.explain;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import net.sf.json.JSONObject;

public class User implements Serializable {

	
	/**
	 * One static BaseBO runs the queries for every User instance.
	 */
	private static BaseBO bo = new BaseBO();
	public String ucode = null;
	public String uname= null;
	public ArrayList roles;
	public ArrayList permissions;
	public ArrayList departments;
	public ArrayList groups;
	public ArrayList superGroups;
	/**
	 * json-lib reads bean properties through their getters, so building this string can run the
	 * database queries below.
	 */
	public String toString()
	{
		return JSONObject.fromObject(this).toString();
	}

	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
	
	
	/**
	 * Not cached: each call queries again, and an empty list comes back when no rows match.
	 */
	public Collection getRoles() {
		Collection result = new ArrayList();
		Collection coll = bo
				.output(
						"select t1.rcode,t1.rname from bk_up_r_u t,bk_up_r t1 where t.rcode=t1.rcode and t.ucode=?",
						new String[] { ucode });
		if (coll == null || coll.size() == 0)
			return result;
		Iterator it = coll.iterator();
		while (it.hasNext())
		{
			result.add(loadRolesBeanByRow((DBRow)it.next()));
		}
		return result ;
	}
	/**
	 * Row fields are read by upper-case column name and cast to String.
	 */
	private Role loadRolesBeanByRow(DBRow row)
	{
		Role ub = new Role();
		ub.setRcode((String)row.getField("RCODE").getValue());
		ub.setRname((String)row.getField("RNAME").getValue());
		return ub;
	}
	
	/**
	 * Not cached; each row of the three-table join becomes one Permission that carries its type's
	 * pmtregres column.
	 */
	public Collection getPermissions() {
		Collection result = new ArrayList();

		Collection coll = bo
				.output(
						"select t.pname,t1.pcode,t1.pmtcode,t1.resid,t1.pgrecursive,t2.pmtregres from bk_up_p t,bk_up_p_u t1,bk_up_p_m_t t2 where t.pcode=t1.pcode and t2.pmtcode=t1.pmtcode and  t1.ucode=?",
						new String[] { ucode });
		if (coll == null || coll.size() == 0)
			return result;
		Iterator it = coll.iterator();
		while (it.hasNext())
		{
			result.add(loadPermissionsBeanByRow((DBRow)it.next()));
		}
		return result;
	}
	private Permission loadPermissionsBeanByRow(DBRow row)
	{
		Permission ub = new Permission();
		ub.setPcode((String)row.getField("PCODE").getValue());
		ub.setPmtcode((String)row.getField("PMTCODE").getValue());
		ub.setPname((String)row.getField("PNAME").getValue());
		ub.setResid((String)row.getField("RESID").getValue());
		ub.setPgrecursive((String)row.getField("PGRECURSIVE").getValue());
		ub.setPmtregres((String)row.getField("PMTREGRES").getValue());
		return ub;
	}
	/**
	 * The result is stored in departments even when empty, so later calls return the stored list
	 * without querying.
	 */
	public Collection getDepartments() {
		if(departments!=null) return departments;
		Collection result = new ArrayList();
		Collection coll = bo.output("select t.dcode,t.dname,t.fdcode from bk_up_d t,bk_up_u_d t1 where t.dcode=t1.dcode and t1.ucode=?",
				new String[] { ucode });
		if (coll != null && coll.size() != 0)
		{
			Iterator it = coll.iterator();
			while (it.hasNext())
			{
				result.add(loadDeptsBeanByRow((DBRow)it.next()));
			}
		}
		this.departments=(ArrayList)result;
		return result;
	}
	private Department loadDeptsBeanByRow(DBRow row)
	{
		Department ub = new Department();
		ub.setDcode((String)row.getField("DCODE").getValue());
		ub.setFdCode((String)row.getField("FDCODE").getValue());
		ub.setDname((String)row.getField("DNAME").getValue());
		return ub;
	}

	/**
	 * Walks each direct department's parent chain into superdepartments; an ancestor shared by two
	 * chains is added once per chain.
	 */
	public Collection getSuperDepartments()
	{
		if(superdepartments!=null) return superdepartments;
		
		// departments must be loaded before iterating, since the loop reads the field directly.
		if(this.departments==null)getDepartments();
		
		Iterator it = this.departments.iterator();
		while(it.hasNext())
		{
			Department tempg = (Department)it.next();
			loadSupDepartments(tempg.getFdCode());
		}
		// Guarantees a non-null list when the user has no departments.
		if(superdepartments==null) superdepartments = new ArrayList();
		return superdepartments;
	}
	ArrayList superdepartments = null;

	/**
	 * Recursion stops when getDepartment finds no single row. Example: A's parent B, B's parent C,
	 * C's parent missing: calling with B adds B, then C, then stops.
	 */
	public void loadSupDepartments(String fgcode)
	{
		Department tempsupd = this.getDepartment(fgcode);
		if(superdepartments==null)superdepartments = new ArrayList();
		if(tempsupd!=null)
		{
			superdepartments.add(tempsupd);
			loadSupDepartments(tempsupd.getFdCode());
		}
	}

	/**
	 * Returns null unless exactly one row matches, so a missing or ambiguous code ends a parent
	 * chain.
	 */
	public Department getDepartment(String fdcode) {
		Collection coll = bo.output("select t.dcode,t.dname,t.fdcode from bk_up_d t where t.dcode=?",
				new String[] { fdcode });
		Department d = null;
		if (coll == null || coll.size() == 0||coll.size()>1)
			return null;
		Iterator it = coll.iterator();
		while (it.hasNext())
		{
			d = loadDeptsBeanByRow((DBRow)it.next());
		}
		return d;
	}
	
	public Collection getGroups() {
		if(groups!=null) return groups;
		Collection result = new ArrayList();
		Collection coll = bo
				.output(
						"select g.gcode,g.fgcode,g.gname from bk_up_u_g ug,bk_up_g g where ug.gcode=g.gcode and ug.ucode=?",
						new String[] { ucode });
		if (coll != null && coll.size() != 0)
		{
			Iterator it = coll.iterator();
			while (it.hasNext())
			{
				result.add(loadGroupsBeanByRow((DBRow)it.next()));
			}
		}
		this.groups=(ArrayList)result;
		return result;
	}
	private Group loadGroupsBeanByRow(DBRow row)
	{
		Group ub = new Group();
		ub.setGcode((String)row.getField("GCODE").getValue());
		ub.setFgcode((String)row.getField("FGCODE").getValue());
		ub.setGname((String)row.getField("GNAME").getValue());
		return ub;
	}
	
	/**
	 * Same chain walk as getSuperDepartments, applied to group fgcode links.
	 */
	public Collection getSupergroups()
	{
		if(supergroups!=null) return supergroups;
		
		if(this.groups==null)getGroups();
		
		Iterator it = this.groups.iterator();
		while(it.hasNext())
		{
			Group tempg = (Group)it.next();
			loadSupGroups(tempg.getFgcode());
		}
		if(supergroups==null) supergroups = new ArrayList();
		return supergroups;
	}
	private ArrayList supergroups = null;

	/**
	 * Adds the group for fgcode and recurses on its own parent until a lookup fails.
	 */
	public void loadSupGroups(String fgcode)
	{
		Group tempsupg = this.getGroup(fgcode);
		if(supergroups==null)supergroups = new ArrayList();
		if(tempsupg!=null)
		{
			supergroups.add(tempsupg);
			loadSupGroups(tempsupg.getFgcode());
		}
	}

	/**
	 * Zero or several matching rows both give null.
	 */
	public Group getGroup(String fgcode) {
		Collection coll = bo.output("select t.gcode,t.gname,t.fgcode from bk_up_g t where t.gcode=?",
				new String[] { fgcode });
		Group g = null;
		if (coll == null || coll.size() == 0||coll.size()>1)
			return null;
		Iterator it = coll.iterator();
		while (it.hasNext())
		{
			g = loadGroupsBeanByRow((DBRow)it.next());
		}
		return g;
	}
	/**
	 * synchronized so that concurrent callers do not both build the tables; the null check makes
	 * later calls return at once.
	 */
	public synchronized void loadAllPermission()
	{
		if(us_Res_Permissions!=null)
		{
			return ;
		}
		if(us_Res_Permissions==null)
			us_Res_Permissions = new Hashtable();
		if(us_Dis_Roles==null)
			us_Dis_Roles = new Hashtable();
		// _allRoles gathers roles from all sources, hP keeps one Permission per hashCode, and
		// allsize counts permissions before de-duplication.
		ArrayList _allRoles = new ArrayList();
		Hashtable hP = new Hashtable();
		int allsize = 0;
		ArrayList _tempgroups =(ArrayList)this.getGroups();
		if(_tempgroups!=null)
		{
			Iterator it = _tempgroups.iterator();
			while(it.hasNext())
			{
				Group ub = (Group)it.next();
				ArrayList ub_permissions = (ArrayList)ub.getPermissions();
				Collection _c = ub.getRoles();

				_allRoles.addAll(_c);
				allsize+=ub_permissions.size();
				Iterator itp = ub_permissions.iterator();
				while(itp.hasNext())
				{
					Permission up = (Permission)itp.next();
					// When two permissions share a hashCode, the first one seen is kept.
					if(hP.containsKey(up.hashCode()))
					{
					}else
					{
						hP.put(up.hashCode(),up);
					}
				}
			}
		}
		ArrayList tempdepartments = (ArrayList)this.getDepartments();
		if(tempdepartments!=null)
		{
			Iterator it = tempdepartments.iterator();
			while(it.hasNext())
			{
				Department ub = (Department)it.next();
				ArrayList ub_permissions = (ArrayList)ub.getPermissions();
				Collection _c = ub.getRoles();
				_allRoles.addAll(_c);

				allsize+=ub_permissions.size();
				Iterator itp = ub_permissions.iterator();
				while(itp.hasNext())
				{
					Permission up = (Permission)itp.next();
					if(hP.containsKey(up.hashCode()))
					{
					}else
					{
						hP.put(up.hashCode(),up);
					}
				}
			}
		}
		// The user's own roles and direct permissions are merged after groups and departments.
		ArrayList _temproles =  (ArrayList)this.getRoles() ;
		_allRoles.addAll(_temproles);
		ArrayList _temppermissions = (ArrayList)this.getPermissions();
		if(_temppermissions!=null)
		{
			allsize+=_temppermissions.size();
			Iterator itp = _temppermissions.iterator();
			while(itp.hasNext())
			{
				Permission up = (Permission)itp.next();
				if(hP.containsKey(up.hashCode()))
				{
				}else
				{
					hP.put(up.hashCode(),up);
				}
			}
		}
		ArrayList _tempsupergroups = (ArrayList)this.getSupergroups();
		if(_tempsupergroups!=null)
		{
			Iterator it = _tempsupergroups.iterator();
			while(it.hasNext())
			{
				Group ub = (Group)it.next();
				ArrayList ub_permissions = (ArrayList)ub.getPermissions();
				Collection _c = ub.getRoles();
				_allRoles.addAll(_c);
				allsize+=ub_permissions.size();
				Iterator itp = ub_permissions.iterator();
				while(itp.hasNext())
				{
					Permission up = (Permission)itp.next();
					if(hP.containsKey(up.hashCode()))
					{
					}else
					{
						hP.put(up.hashCode(),up);
					}
				}
			}
		}
		
		ArrayList _tempsuperdepartments = (ArrayList)this.getSuperDepartments();
		if(_tempsuperdepartments!=null)
		{
			Iterator it = _tempsuperdepartments.iterator();
			while(it.hasNext())
			{
				Department ub = (Department)it.next();
				ArrayList ub_permissions = (ArrayList)ub.getPermissions();
				Collection _c = ub.getRoles();
				_allRoles.addAll(_c);
				allsize+=ub_permissions.size();
				Iterator itp = ub_permissions.iterator();
				while(itp.hasNext())
				{
					Permission up = (Permission)itp.next();
					if(hP.containsKey(up.hashCode()))
					{
					}else
					{
						hP.put(up.hashCode(),up);
					}
				}
			}
		}
		
		// Roles are keyed by rcode, so a role reached through several sources is processed once;
		// each adds its data filters and its permissions.
		if(_allRoles!=null){
			Hashtable	_roles = new Hashtable ();
			Iterator it = _allRoles.iterator();
			while(it.hasNext())
			{
				Role ub = (Role)it.next();
				_roles.put(ub.getRcode(),ub);
			}
			Enumeration e = _roles.elements();
			while(e.hasMoreElements()){
				Role ub = (Role)e.nextElement();
				ArrayList ub_permissions = (ArrayList)ub.getPermissions();
		 
				ArrayList getDataPris = (ArrayList)ub.getDataPri();
				// us_Dis_Roles was created above, which setDataPris needs.
				setDataPris(getDataPris);
				
				allsize+=ub_permissions.size();
				Iterator itp = ub_permissions.iterator();
				while(itp.hasNext())
				{
					Permission up = (Permission)itp.next();
					if(hP.containsKey(up.hashCode()))
					{
					}else
					{
						hP.put(up.hashCode(),up);
					}
				}
			}
		}
		
		// The two counts show how many permissions were collapsed as duplicates.
		System.out.println("allsize:"+allsize);
		System.out.println("hPSize:"+hP.size());
		// Each unique permission becomes one or more resource keys.
		Enumeration e = hP.elements();
		while(e.hasMoreElements())
		{
			Permission up = (Permission)e.nextElement();
			loadResPermission(up);
		}
		hP.clear();
		hP = null;
		this.ResH.clear();
		ResH = null;
	}
	
	/**
	 * Non-empty filters for the same maincode are combined with AND. Example: "x=1" then "y=2" for
	 * "abc" store " ( x=1 )  and  ( y=2 ) " under "ABC".
	 */
	public void setDataPris(ArrayList getDataPris)
	{
		Iterator itp = getDataPris.iterator();
		while (itp.hasNext()) {
			DataPri up = (DataPri) itp.next();
			String _nlsql = (String) us_Dis_Roles.get(up.maincode
					.toUpperCase());
			String newsql = up.getNlsql();
			if ("".equals(newsql))
				continue;
			if (_nlsql == null) {
				_nlsql = " ( " + up.getNlsql() + " ) ";
			} else {
				_nlsql = _nlsql + " and " + " ( " + up.getNlsql()
						+ " ) ";
			}
			us_Dis_Roles.put(up.maincode.toUpperCase(), _nlsql);

		}
	}
	/**
	 * Case-insensitive lookup by upper-casing; returns an empty string when no filter exists.
	 */
	public String getDataPriByMC(String maincode)
	{
		this.loadAllPermission();
		String _nlsql = (String) us_Dis_Roles.get(maincode
		.toUpperCase());
		if(_nlsql==null) return "";
		return _nlsql;
	}
	/**
	 * Nulling us_Res_Permissions makes the next query run loadAllPermission in full again.
	 */
	public void reLoadAllPermission() {
		if(us_Res_Permissions!=null) us_Res_Permissions.clear();
		us_Res_Permissions = null;
		if(us_Dis_Roles!=null) us_Dis_Roles.clear();
		us_Dis_Roles = null;
		departments = null;
		groups = null;
		roles = null;
		permissions = null;
		superGroups = null;
		supergroups = null;
		superdepartments = null;
		// loadAllPermission discards the resource cache, so a fresh one is needed for the next load
		ResH = new Hashtable();
	}
	/**
	 * Resource permission keys; null means not yet loaded.
	 */
	private Hashtable us_Res_Permissions = null;
	/**
	 * Upper-case maincode mapped to the combined SQL filter.
	 */
	private Hashtable us_Dis_Roles = null;
	/**
	 * Caches id lists from ResInstanse under "pmtregres_resid" during one load.
	 */
	private Hashtable ResH = new Hashtable();

	/**
	 * Recursive permissions also grant every id returned for pmtregres and resid. Example: M, P,
	 * resid 10 with ids [11, 12] yields M@P@11, M@P@12 and M@P@10. Always returns null.
	 */
	public ArrayList loadResPermission(Permission up)
	{
		String resid = up.getResid();
		ArrayList ids = null;
		if(Permission.RECURSIVE.equals(up.getPgrecursive()))
		{
			String pmtregres = up.getPmtregres();
			if(ResH.get(pmtregres+"_"+resid)==null)
			{
				ids = ResInstanse.getInstance().getIds(pmtregres,resid);
				ResH.put(pmtregres+"_"+resid,ids);
			}else
			{
				ids = (ArrayList)ResH.get(pmtregres+"_"+resid);
			}
			Iterator itp = ids.iterator();
			while(itp.hasNext())
			{
				resid = (String)itp.next();
				us_Res_Permissions.put(up.getPmtcode()+"@"+up.getPcode()+"@"+resid, true);
			}
		}
		// The permission's own resid is granted whether or not it is recursive.
		us_Res_Permissions.put(up.getPmtcode()+"@"+up.getPcode()+"@"+up.getResid(), true);
		return null;
	}
	/**
	 * True when any granted key, and so any pmtcode, starts with "PRI_MENU".
	 */
	public boolean getAdminPermission()
	{
		this.loadAllPermission();
		if(us_Res_Permissions==null) return false;
		
		Enumeration e = us_Res_Permissions.keys();
		if(us_Res_Permissions.size()==0)
			return false;
		while(e.hasMoreElements())
		{
			String key=(String)e.nextElement();
			if(key.startsWith("PRI_MENU"))
				return true;
		}
		return false;
	}
	/**
	 * Exact match on the combined key.
	 */
	public boolean getResPermission(String pmtcode,String pcode,String resid)
	{
		this.loadAllPermission();
		if(us_Res_Permissions==null) return false;
		return us_Res_Permissions.get(pmtcode+"@"+pcode+"@"+resid)!=null;
	}
	public boolean HasPri(String pmtcode,String pcode,String resid){
		return this.getResPermission(pmtcode, pcode, resid);
	}
	/**
	 * True if any of the pcodes grants the resource; an empty array gives false.
	 */
	public boolean getResPermission(String pmtcode,String[] pcodes,String resid)
	{
		this.loadAllPermission();
		if(us_Res_Permissions==null) return false;
		
		for(  String pcode : pcodes)
		{
			if(us_Res_Permissions.get(pmtcode+"@"+pcode+"@"+resid)!=null)
			{
				return true;
			}
		}
		return false;
	}
}
