/*
 * Stores and reads definitions made of one header row in BK_TJFX_T and ordered child rows in
 * BK_TJFX_TSUBS, linked by TJFXSELID. Writes go through SaveTjfx, which opens a connection, turns
 * auto-commit off, deletes the old rows with RemoveT(id, con), inserts the header with SaveT and
 * each child with SaveTsubs, then commits, rolling back on an exception. The methods that take a
 * Connection never commit or roll back, so the caller owns that transaction. Reads build
 * TjCalModel headers with LoadT and TjNode children with LoadTsubs, and LoadTjfx combines them;
 * the list queries return headers without children.
 */
package com.galdario.tjfx.model;

import com.galdario.dbutil.UUID;
import com.galdario.tjfx.bean.TjNode;
import com.galdario.tjfx.cal.TjCalModel;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TjfxDAO {
	public TjfxDAO() {
	}

	/**
	 * Builds a factory with admin authorization on every call. When authorization is refused it
	 * prints the stack trace and returns null.
	 */
	public DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Deletes the children before the header in a single transaction, so no child row is left
	 * behind when the header goes. It returns true only when both deletes commit. The connection's
	 * earlier auto-commit setting is restored after either the commit or the rollback.
	 */
	public boolean RemoveT(String tjfxselid)
	{
		Connection con=null;
		boolean oldStatu = true;
		try {
			con=this.getDatabase().getConnection();
			oldStatu=con.getAutoCommit();			   
			con.setAutoCommit(false);

			String deltsubssql="delete from BK_TJFX_TSUBS where TJFXSELID=?";
			String deltsql="delete from BK_TJFX_T where TJFXSELID=?";
			// One parameter array serves both statements, since each has the single TJFXSELID
			// placeholder.
			Object[] cond = new String[]{tjfxselid};	
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltsubssql.toString(),cond),con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltsql.toString(),cond),con);
			con.commit();
			con.setAutoCommit(oldStatu);	
			return true;
		} catch (Exception e) {
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException e1) {
				e1.printStackTrace();
				return false;				
			}
		}finally{
			try {
				if(con != null){
					con.close(); 
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;		
	}

	/**
	 * Runs the same two deletes on the caller's connection with no commit. Any exception is
	 * swallowed and reported as false, which leaves the rollback to the caller.
	 */
	public boolean RemoveT(String tjfxselid,Connection con)
	{
		try {

			String deltsubssql="delete from BK_TJFX_TSUBS where TJFXSELID=?";
			String deltsql="delete from BK_TJFX_T where TJFXSELID=?";
			Object[] cond = new String[]{tjfxselid};	
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltsubssql.toString(),cond),con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltsql.toString(),cond),con);
			return true;
		} catch (Exception e) {

		}
		return false;		
	}

	/**
	 * Save works by replacement: the header and all its children are deleted and then written
	 * again. Example: if 5 children are stored and 3 subnodes are saved, exactly 3 remain. The
	 * children also get new TJFXSUBID values on each save.
	 */
	public boolean SaveTjfx(TjCalModel tjc,ArrayList<TjNode> subnodes,String unitcode)
	{
		Connection con=null;
		boolean oldStatu = true;
		try {
			con=this.getDatabase().getConnection();
			oldStatu=con.getAutoCommit();			   
			con.setAutoCommit(false);
			// The delete shares the transaction, so an exception thrown by SaveT or SaveTsubs also
			// rolls back the delete.
			this.RemoveT(tjc.getTjfxselid(), con);
			this.SaveT(tjc, unitcode, con);
			this.SaveTsubs(subnodes, unitcode, con,tjc.getTjfxselid());

			con.commit();
			con.setAutoCommit(oldStatu);		   

			return true;
		} catch (Exception e) {
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException e1) {
				e1.printStackTrace();
				return false;				
			}
		}finally{
			try {
				if(con != null){
					con.close(); 
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Writes one header row. UNITCODE comes from the argument, not from the model. Errors surface
	 * as exceptions from save; otherwise the method returns true.
	 */
	public boolean SaveT(TjCalModel tjc,String unitcode,Connection con)
	{
		String tbname="BK_TJFX_T";
		
		DBRow row = new DBRow();
		row.add(new DataField(tbname,"TJFXSELID", "string",true,true,tjc.getTjfxselid()));
		row.add(new DataField(tbname,"TJTYPE", "string",true,false,tjc.getTjtype()));
		row.add(new DataField(tbname,"TJFXNAME", "string",true,false,tjc.getTjName()));
		row.add(new DataField(tbname,"MAINCODE", "string",true,false,tjc.getMainCode()));
		// CAL_TYPE is boxed to Integer before it is stored.
		row.add(new DataField(tbname,"CAL_TYPE", "string",true,false,(Integer)(tjc.getCal_type())));
		row.add(new DataField(tbname,"UNITCODE", "string",true,false,unitcode));
		row.add(new DataField(tbname,"SETTING_STORE", "string",true,false,tjc.getSetting_store()));
		row.add(new DataField(tbname,"HXINDEX", "string",true,false,tjc.getHxindex()));
		row.add(new DataField(tbname,"ZXINDEX", "string",true,false,tjc.getZxindex()));
		row.add(new DataField(tbname,"NMTYPE", "string",true,false,tjc.getNmtype()));
		row.add(new DataField(tbname,"FL", "string",true,false,tjc.getFl()));

		TableData td = new TableData(tbname);
		td.addRow(row);
		this.getDatabase().save(td, con);
		return true;
	}

	/**
	 * Each child is stored under the header id tyid. An empty list inserts nothing. The stored
	 * SORDER comes from each node, not from its position in the list.
	 */
	public boolean SaveTsubs(ArrayList<TjNode> subnodes,String unitcode,Connection con,String tyid)
	{
		for(TjNode subnode:subnodes)
		{			 
			this.SaveTsub(subnode, unitcode, con,tyid);			
		}
		return true;
	}

	public boolean SaveTsub(TjNode subnode,String unitcode,Connection con,String tyid)
	{
		String tbname="BK_TJFX_TSUBS";
		
		DBRow row = new DBRow();
		row.add(new DataField(tbname,"TJFXSELID", "string",true,true,tyid));
		// A fresh random UUID string becomes each child's own id.
		row.add(new DataField(tbname,"TJFXSUBID", "string",true,true,UUID.randomUUID().toString()));
		row.add(new DataField(tbname,"SUBNAME", "string",true,false,subnode.getName()));
		row.add(new DataField(tbname,"NLSQL", "string",true,false,subnode.getSql()));
		row.add(new DataField(tbname,"SQLTEXT", "string",true,false,subnode.getSqltext()));
		row.add(new DataField(tbname,"FORMULA", "string",true,false,subnode.getCal_formula()));
		row.add(new DataField(tbname,"SETTING_STORE", "string",true,false,subnode.getSetting_store()));
		row.add(new DataField(tbname,"SORDER", "string",true,false,(Integer)(subnode.getSorder())));

		TableData td = new TableData(tbname);
		td.addRow(row);
		this.getDatabase().save(td, con);
		return true;
	}
	
	/**
	 * Returns the header's FL. LoadT maps a null FL to "".
	 */
	public String LoadTjfxFL(String tjfxselid)
	{
		TjCalModel tjcal=this.LoadT(tjfxselid);
		return tjcal.getFl();
	}
	/**
	 * Sets FL on one header in its own transaction. The parameter order (FL, then id) matches the
	 * placeholders. It returns true whenever the update commits, including when no row has that
	 * id.
	 */
	public boolean MoveNode(String tjfxselid,String FL)
	{
		Connection con=null;
		boolean oldStatu = true;
		try {
			con=this.getDatabase().getConnection();
			oldStatu=con.getAutoCommit();			   
			con.setAutoCommit(false);

			String movesql="update BK_TJFX_T set FL=? where TJFXSELID=?";
			Object[] cond = new String[]{FL,tjfxselid};	
			BaseBO.getInstance().getDatabase().executeQuery(new Query(movesql.toString(),cond),con);
			con.commit();
			con.setAutoCommit(oldStatu);	
			return true;
		} catch (Exception e) {
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException e1) {
				e1.printStackTrace();
				return false;				
			}
		}finally{
			try {
				if(con != null){
					con.close(); 
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;		
	}

	/**
	 * Loads the header and attaches its children, in SORDER order, as column nodes.
	 */
	public TjCalModel LoadTjfx(String tjfxselid)
	{
		TjCalModel tjcal=this.LoadT(tjfxselid);
		ArrayList<TjNode> subnodes=this.LoadTsubs(tjfxselid);
		tjcal.setColnodes(subnodes);
		return tjcal;
	}
	
	/**
	 * Matches this unit's rows plus those with UNITCODE 'SYSTEM'. Rows whose NMTYPE is null match
	 * any nmtype. Only list fields are filled: CAL_TYPE, the stored settings, the index fields and
	 * the children stay unset.
	 */
	public ArrayList<TjCalModel> LoadTjfxByTjtypeA(String mainCode,String unitcode,String tjtype,String nmtype)
	{
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_TJFX_T");
		selectsql.append(" where ");
		selectsql.append(" MAINCODE=? and TJTYPE=? and (UNITCODE=? or UNITCODE='SYSTEM') ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		selectsql.append(" order by UNITCODE asc,TJFXNAME asc ");
		  
		// The array is ordered mainCode, tjtype, unitcode, nmtype to follow the placeholders,
		// which is not the order of the method's parameters.
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),new String[]{mainCode,tjtype,unitcode,nmtype});
		ArrayList<TjCalModel> subnodes=new ArrayList<TjCalModel>();
		for(DBRow orow:co)
		{		
			TjCalModel tjcal=new TjCalModel();
			tjcal.setTjfxselid(orow.getStringValue("TJFXSELID"));
			tjcal.setTjtype(orow.getStringValue("TJTYPE"));
			tjcal.setTjName(orow.getStringValue("TJFXNAME"));
			tjcal.setMainCode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setNmtype((orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE")));
			tjcal.setFl((orow.getStringValue("FL")==null?"":orow.getStringValue("FL")));
			subnodes.add(tjcal);
		}
		
		return subnodes;
		
	}
	
	/**
	 * Maps CODE to NAME for rows with valid='1'. HashMap does not keep the orderid order, and a
	 * repeated CODE keeps the last NAME read.
	 */
	public Map LoadTjcxfl()
	{
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("dic_rs_tjcxfl where valid='1'");
		selectsql.append(" order by orderid asc ");
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),new String[]{});
		Map mp=new HashMap();
		for(DBRow orow:co)
		{		
			mp.put(orow.getStringValue("CODE"),orow.getStringValue("NAME"));
		}
		return mp;
	}	
	/**
	 * Same mapping as LoadTjfxByTjtypeA, but only exact UNITCODE matches are returned; 'SYSTEM'
	 * rows are left out.
	 */
	public ArrayList<TjCalModel> LoadTjfxByTjtype(String mainCode,String unitcode,String tjtype,String nmtype)
	{
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_TJFX_T");
		selectsql.append(" where ");
		selectsql.append(" MAINCODE=? and TJTYPE=? and UNITCODE=? ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		selectsql.append(" order by UNITCODE asc,TJFXNAME asc ");
		  
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),new String[]{mainCode,tjtype,unitcode,nmtype});
		ArrayList<TjCalModel> subnodes=new ArrayList<TjCalModel>();
		for(DBRow orow:co)
		{		
			TjCalModel tjcal=new TjCalModel();
			tjcal.setTjfxselid(orow.getStringValue("TJFXSELID"));
			tjcal.setTjtype(orow.getStringValue("TJTYPE"));
			tjcal.setTjName(orow.getStringValue("TJFXNAME"));
			tjcal.setMainCode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setNmtype((orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE")));
			tjcal.setFl((orow.getStringValue("FL")==null?"":orow.getStringValue("FL")));
			subnodes.add(tjcal);
		}
		
		return subnodes;
		
	}
	/**
	 * Excludes TJTYPE 'EW'. Under SQL comparison rules, != also drops rows whose TJTYPE is null.
	 */
	public ArrayList<TjCalModel> LoadTjfxListNotEW(String mainCode,String unitcode,String nmtype)
	{
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_TJFX_T");
		selectsql.append(" where ");
		selectsql.append(" MAINCODE=? and TJTYPE!='EW' and (UNITCODE=? or UNITCODE='SYSTEM')  ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		selectsql.append(" order by UNITCODE asc,TJFXNAME asc ");
		  
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),new String[]{mainCode,unitcode,nmtype});
		ArrayList<TjCalModel> subnodes=new ArrayList<TjCalModel>();
		for(DBRow orow:co)
		{		
			TjCalModel tjcal=new TjCalModel();
			tjcal.setTjfxselid(orow.getStringValue("TJFXSELID"));
			tjcal.setTjtype(orow.getStringValue("TJTYPE"));
			tjcal.setTjName(orow.getStringValue("TJFXNAME"));
			tjcal.setMainCode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setNmtype((orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE")));
			tjcal.setFl((orow.getStringValue("FL")==null?"":orow.getStringValue("FL")));
			subnodes.add(tjcal);
		}
		
		return subnodes;
		
	}
	/**
	 * Same filters as LoadTjfxListNotEW with no condition on TJTYPE.
	 */
	public ArrayList<TjCalModel> LoadTjfxList(String mainCode,String unitcode,String nmtype)
	{
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_TJFX_T");
		selectsql.append(" where ");
		selectsql.append(" MAINCODE=?  and (UNITCODE=? or UNITCODE='SYSTEM')  ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		selectsql.append("\t\torder by UNITCODE asc,TJFXNAME asc ");
		  
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),new String[]{mainCode,unitcode,nmtype});
		ArrayList<TjCalModel> subnodes=new ArrayList<TjCalModel>();
		for(DBRow orow:co)
		{		
			TjCalModel tjcal=new TjCalModel();
			tjcal.setTjfxselid(orow.getStringValue("TJFXSELID"));
			tjcal.setTjtype(orow.getStringValue("TJTYPE"));
			tjcal.setTjName(orow.getStringValue("TJFXNAME"));
			tjcal.setMainCode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setNmtype((orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE")));
			tjcal.setFl((orow.getStringValue("FL")==null?"":orow.getStringValue("FL")));
			subnodes.add(tjcal);
		}
		
		return subnodes;
		
	}

	/**
	 * Combines two definitions. The first supplies the header fields and the column nodes; the
	 * second supplies the row nodes. Ids and names are joined: ids "A" and "B" with names "X" and
	 * "Y" give "A_B" and "X/Y".
	 */
	public TjCalModel LoadTjfx(String tjfxselid,String tjfxselid_row)
	{
		TjCalModel tjcal=this.LoadT(tjfxselid);
		TjCalModel tjcal_row=this.LoadT(tjfxselid_row);
		
		ArrayList<TjNode> col_subnodes=this.LoadTsubs(tjfxselid);
		ArrayList<TjNode> row_subnodes=this.LoadTsubs(tjfxselid_row);
		
		tjcal.setColnodes(col_subnodes);
		tjcal.setRownodes(row_subnodes);		
		tjcal.setTjfxselid(tjcal.getTjfxselid()+"_"+tjcal_row.getTjfxselid());
		tjcal.setTjName(tjcal.getTjName()+"/"+tjcal_row.getTjName());
		return tjcal;
	}

	/**
	 * Always returns a new model. When no row has the id, its fields stay unset. UNITCODE is not
	 * copied here.
	 */
	public TjCalModel LoadT(String tjfxselid)
	{
		TjCalModel tjcal = null;
		String tbname="BK_TJFX_T";
		
		tjcal = new TjCalModel();
		DBRow row = new DBRow();
		row.add(new DataField(tbname,"TJFXSELID", "string",true,true,tjfxselid));
		DBRow orow=BaseBO.getInstance().getByIdentify(tbname, row);
		if(orow != null)
		{		
			tjcal.setTjfxselid(orow.getStringValue("TJFXSELID"));
			tjcal.setTjtype(orow.getStringValue("TJTYPE"));
			tjcal.setTjName(orow.getStringValue("TJFXNAME"));
			tjcal.setMainCode(orow.getStringValue("MAINCODE"));
			// Integer.parseInt throws NumberFormatException when CAL_TYPE is null or not numeric.
			tjcal.setCal_type(Integer.parseInt(orow.getStringValue("CAL_TYPE")));  
			
			tjcal.setSetting_store(orow.getStringValue("SETTING_STORE"));
			tjcal.setHxindex(orow.getStringValue("HXINDEX"));
			tjcal.setZxindex(orow.getStringValue("ZXINDEX"));			
			
			tjcal.setNmtype((orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE")));
			tjcal.setFl((orow.getStringValue("FL")==null?"":orow.getStringValue("FL")));
		}
		
		return tjcal;
	}

	/**
	 * Maps one BK_TJFX_TSUBS row to a node. A null FORMULA becomes "", and SORDER must parse as an
	 * integer.
	 */
	public TjNode LoadTsub(DBRow orow)
	{
		TjNode tjnode=new TjNode();
		tjnode.setTjfxselid(orow.getStringValue("TJFXSELID"));
		tjnode.setTjfxsubid(orow.getStringValue("TJFXSUBID"));
		tjnode.setName(orow.getStringValue("SUBNAME"));
		tjnode.setSql(orow.getStringValue("NLSQL"));
		tjnode.setSqltext(orow.getStringValue("SQLTEXT"));
		String calf=orow.getStringValue("FORMULA");
		calf=calf==null?"":calf;
		tjnode.setCal_formula(calf);
		tjnode.setSetting_store(orow.getStringValue("SETTING_STORE"));  
		tjnode.setSorder(Integer.parseInt(orow.getStringValue("SORDER")));  
		return tjnode;
	}
	
	/**
	 * Returns the children of one header sorted by SORDER ascending, or an empty list when none
	 * exist.
	 */
	public ArrayList<TjNode> LoadTsubs(String tjfxselid)
	{
		String tbname="BK_TJFX_TSUBS";
		ArrayList<TjNode> subnodes=new ArrayList<TjNode>();
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		selectsql.append(" tjfxselid=?");
		selectsql.append(" order by SORDER asc ");
		  
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),new String[]{tjfxselid});
		for(DBRow dr:co)
		{
			TjNode nd=this.LoadTsub(dr);
			subnodes.add(nd);
		}
		
		return subnodes;
		
	}
}
