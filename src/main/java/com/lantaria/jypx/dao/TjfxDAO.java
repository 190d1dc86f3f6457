/*
 * Stores and loads analysis definitions: one header row in BK_JYPX_TJFX_T keyed by TJFXSELID, and
 * child rows in BK_JYPX_TJFX_TSUBS that carry the same id. The one-argument RemoveT, SaveTjfx and
 * MoveNode each take a connection from getDatabase and switch auto-commit off. They run the
 * connection-taking helpers on it, then commit or roll back and close it, so those helpers rely on
 * a connection the caller manages. Reads go through BaseBO, mapping header rows into TjCalModel
 * and child rows into TjNode, and LoadTjfx joins a header with its ordered children.
 */
package com.lantaria.jypx.dao;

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

public class TjfxDAO
{
	/**
	 * Asks DataBaseFactory for an admin-authorised instance on every call; a refused authorization
	 * is printed and null is returned, so the caller's getConnection then throws.
	 */
	public DataBaseFactory getDatabase()
	{
		DataBaseFactory db = null;
		try {
			db = DataBaseFactory.getInstance(DBAuthorizationFactory
					.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return db;		
	}
	/**
	 * 删除统计分析
	 * @param tjfxselid
	 */
	public boolean RemoveT(String tjfxselid)
	{
		Connection con=null;
		// Replaced by the connection's real setting before auto-commit is switched off, and
		// written back after commit or rollback so the connection is closed in the mode it came
		// in.
		boolean oldStatu=true;
		try {
			con=getDatabase().getConnection();
			//禁止自动提交
			oldStatu=con.getAutoCommit();
			con.setAutoCommit(false);
			//开始事务操作
			String deltsubssql="delete from BK_JYPX_TJFX_TSUBS where TJFXSELID=?";
			String deltsql="delete from BK_JYPX_TJFX_T where TJFXSELID=?";
			Object[] cond=new String[]{tjfxselid};
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltsubssql.toString(),cond),con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltsql.toString(),cond),con);
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e){
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			} 
		}finally{
			try {
				if (con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Reached when the try threw and the rollback went through; true is returned only after a
		// successful commit.
		return false;
	}
	/**
	 * Runs both deletes on the caller's connection with no commit, rollback or close, so the
	 * caller owns the transaction; any exception is swallowed and reported only as false.
	 */
	public boolean RemoveT(String tjfxselid,Connection con)
	{
		try{
			String deltsubssql="delete from BK_JYPX_TJFX_TSUBS where TJFXSELID=?";
			String deltsql="delete from BK_JYPX_TJFX_T where TJFXSELID=?";
			Object[] cond=new String[]{tjfxselid};
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltsubssql.toString(),cond),con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltsql.toString(),cond),con);
			return true;
		}catch(Exception e){
			return false;
		}
	}
	/**
	 * 保存统计分析定义
	 * @param tjc
	 * @param unitcode
	 */
	public boolean SaveTjfx(TjCalModel tjc,ArrayList<TjNode> subnodes,String unitcode)
	{
		Connection con=null;
		boolean oldStatu=true;
		try {
			con=getDatabase().getConnection();
			//禁止自动提交
			oldStatu=con.getAutoCommit();
			con.setAutoCommit(false);
			//开始事务操作
			RemoveT(tjc.getTjfxselid(),con);
			SaveT(tjc,unitcode,con);	
			SaveTsubs(subnodes,unitcode,con,tjc.getTjfxselid());
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e){
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			} 
		}finally{
			try {
				if (con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * 保存BK_JYPX_TJFX_T表
	 * @param tjc
	 * @param unitcode
	 */
	public boolean SaveT(TjCalModel tjc,String unitcode,Connection con)
	{
		// Builds one header row from tjc and saves it through the factory on the caller's
		// connection, so it joins whatever transaction con is in.
		String tbname="BK_JYPX_TJFX_T";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "TJFXSELID", "string", true, true,tjc.getTjfxselid()));
		row.add(new DataField(tbname, "TJTYPE", "string", true, false,tjc.getTjtype()));		
		row.add(new DataField(tbname, "TJFXNAME", "string", true, false,tjc.getTjName()));
		row.add(new DataField(tbname, "MAINCODE", "string", true, false,tjc.getMainCode()));
		row.add(new DataField(tbname, "CAL_TYPE", "string", true, false,tjc.getCal_type()));
		// UNITCODE comes from the argument, not from tjc; LoadT does not read it back, while the
		// list loaders do.
		row.add(new DataField(tbname, "UNITCODE", "string", true, false,unitcode));
		row.add(new DataField(tbname, "SETTING_STORE", "string", true, false,tjc.getSetting_store()));
		row.add(new DataField(tbname, "HXINDEX", "string", true, false,tjc.getHxindex()));
		row.add(new DataField(tbname, "ZXINDEX", "string", true, false,tjc.getZxindex()));
		
		row.add(new DataField(tbname, "NMTYPE", "string", true, false,tjc.getNmtype()));
		//分类字段FL
		row.add(new DataField(tbname, "FL", "string", true, false,tjc.getFl()));
		
		TableData td=new TableData(tbname);
		td.addRow(row);
		// 保存数据
		getDatabase().save(td,con);   			
		return true;
	}
	public boolean SaveTsubs(ArrayList<TjNode> subnodes,String unitcode,Connection con,String tyid)
	{
		// Nodes are saved in list order on the one connection; an empty list writes no children,
		// and a null list throws NullPointerException, which SaveTjfx turns into a rollback.
		for(TjNode subnode:subnodes)
		{
			SaveTsub(subnode,unitcode,con,tyid);
		}
		return true;
	}
	/**
	 * 保存每个TJSUB
	 * @param subnode
	 * @param unitcode
	 */
	public boolean SaveTsub(TjNode subnode,String unitcode,Connection con,String tyid)
	{
		String tbname="BK_JYPX_TJFX_TSUBS";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "TJFXSELID", "string", true, true,tyid));
		// TJFXSUBID is generated by UUID.randomUUID() at every save rather than taken from the
		// node's tjfxsubid, and TJFXSELID comes from tyid rather than the node. So children
		// rewritten through SaveTjfx do not keep the sub ids LoadTsubs read.
		row.add(new DataField(tbname, "TJFXSUBID", "string", true, true,UUID.randomUUID().toString()));		
		row.add(new DataField(tbname, "SUBNAME", "string", true, false,subnode.getName()));
		row.add(new DataField(tbname, "NLSQL", "string", true, false,subnode.getSql()));
		row.add(new DataField(tbname, "SQLTEXT", "string", true, false,subnode.getSqltext()));
		row.add(new DataField(tbname, "FORMULA", "string", true, false,subnode.getCal_formula()));
		row.add(new DataField(tbname, "SETTING_STORE", "string", true, false,subnode.getSetting_store()));
		row.add(new DataField(tbname, "SORDER", "string", true, false,subnode.getSorder()));
		
		TableData td=new TableData(tbname);
		td.addRow(row);
		// 保存数据
		getDatabase().save(td,con);  
		return true;
	}
	/**
	 * Loads only the header, no children, and returns its FL, which is an empty string when the
	 * column is null; an unknown id gives an unfilled model, so the result is TjCalModel's own
	 * default.
	 */
	public String LoadTjfxFL(String tjfxselid)//这个没有得到子选择项，只是得到FL
	{
		TjCalModel tjcal = LoadT(tjfxselid);
		return tjcal.getFl();
		
	}
	
	//移动一个方案到新的节点下
	public boolean MoveNode(String tjfxselid,String FL)
	{
		
		Connection con=null;
		boolean oldStatu=true;
		try {
			con=getDatabase().getConnection();
			//禁止自动提交
			oldStatu=con.getAutoCommit();
			con.setAutoCommit(false);
			// Changes only the header's FL under the same auto-commit-off, commit-or-rollback
			// pattern as RemoveT; child rows are not touched. The bind array lists FL first and
			// the id second to match the placeholders.
			String movesql="update BK_JYPX_TJFX_T set FL=? where TJFXSELID=?";
			Object[] cond=new String[]{FL,tjfxselid};
			BaseBO.getInstance().getDatabase().executeQuery(new Query(movesql.toString(),cond),con);
			
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e){
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			} 
		}finally{
			try {
				if (con != null) con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * 取得统计分析内容
	 * @param tjfxselid
	 * @return
	 */
	public TjCalModel LoadTjfx(String tjfxselid)
	{
		// The header comes from LoadT and the children, ordered by SORDER, become the column
		// nodes; row nodes are left unset here.
		TjCalModel tjcal=LoadT(tjfxselid);
		ArrayList<TjNode> subnodes=LoadTsubs(tjfxselid);
		tjcal.setColnodes(subnodes);
		return tjcal;
	}
	/**
	 * 根据类别得到分析定制内容（含SYSTEM单位）
	 * @param mainCode
	 * @param unitcode
	 * @param tjtype
	 * @return
	 */
	public ArrayList<TjCalModel> LoadTjfxByTjtypeA(String mainCode,String unitcode,String tjtype,String nmtype)
	{
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_JYPX_TJFX_T");
		selectsql.append(" where ");
		// Matches the unit's own definitions plus shared ones whose UNITCODE is 'SYSTEM', and
		// treats a null NMTYPE as matching any nmtype. Sorting by UNITCODE keeps the two groups
		// apart, each ordered by name.
		selectsql.append(" MAINCODE=? and TJTYPE=? and (UNITCODE=? or UNITCODE='SYSTEM') ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
	
		selectsql.append(" order by UNITCODE asc,TJFXNAME asc ");
		// Bind order follows the placeholders (mainCode, tjtype, unitcode, nmtype), not the order
		// of the method's parameters.
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),new String[]{mainCode,tjtype,unitcode,nmtype});
		ArrayList<TjCalModel> subnodes=new ArrayList<TjCalModel>();
		for(DBRow orow:co)
		{
		    // List rows carry only id, type, name, main code, unit, NMTYPE and FL, with null
		    // NMTYPE and FL turned into empty strings; use LoadTjfx for settings, CAL_TYPE and
		    // children.
		    TjCalModel tjcal	=new TjCalModel();
			tjcal.setTjfxselid(orow.getStringValue("TJFXSELID"));
			tjcal.setTjtype(orow.getStringValue("TJTYPE"));
			tjcal.setTjName(orow.getStringValue("TJFXNAME"));
			tjcal.setMainCode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setNmtype(orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE"));
			tjcal.setFl(orow.getStringValue("FL")==null?"":orow.getStringValue("FL"));
			subnodes.add(tjcal);
 
		}		
		return subnodes;
	}
	
	//查询分类字典（CODE到NAME）
	public Map LoadTjcxfl()
	{
		// Only rows with valid '1' are read, ordered by orderid, but HashMap keeps no order, and a
		// CODE seen twice keeps the NAME read last.
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("dic_rs_tjcxfl where valid='1'");
		selectsql.append(" order by orderid asc ");
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),new String[]{});
		
		Map mp = new HashMap();
		
		for(DBRow orow:co)
		{
			mp.put(orow.getStringValue("CODE"), orow.getStringValue("NAME"));
			
		}
		return mp;
	}
	
	
	
	//根据类别得到分析定制内容（仅本单位）
	public ArrayList<TjCalModel> LoadTjfxByTjtype(String mainCode,String unitcode,String tjtype,String nmtype)
	{
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_JYPX_TJFX_T");
		selectsql.append(" where ");
		// Same query and mapping as LoadTjfxByTjtypeA but without the 'SYSTEM' rows, so only the
		// unit's own definitions come back.
		selectsql.append(" MAINCODE=? and TJTYPE=? and UNITCODE=? ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
	
		selectsql.append(" order by UNITCODE asc,TJFXNAME asc ");
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),new String[]{mainCode,tjtype,unitcode,nmtype});
		ArrayList<TjCalModel> subnodes=new ArrayList<TjCalModel>();
		for(DBRow orow:co)
		{
		    TjCalModel tjcal	=new TjCalModel();
			tjcal.setTjfxselid(orow.getStringValue("TJFXSELID"));
			tjcal.setTjtype(orow.getStringValue("TJTYPE"));
			tjcal.setTjName(orow.getStringValue("TJFXNAME"));
			tjcal.setMainCode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setNmtype(orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE"));
			tjcal.setFl(orow.getStringValue("FL")==null?"":orow.getStringValue("FL"));
			subnodes.add(tjcal);
		}		
		return subnodes;
	}	
	/**
	 * 取得TJTYPE不为EW的信息列表
	 * @param mainCode
	 * @param unitcode
	 * @return
	 */
	public ArrayList<TjCalModel> LoadTjfxListNotEW(String mainCode,String unitcode,String nmtype)
	{
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_JYPX_TJFX_T");
		selectsql.append(" where ");
		// Under SQL's null rules TJTYPE!='EW' is not true for a null TJTYPE, so such rows are left
		// out along with the 'EW' ones; scope and mapping match LoadTjfxByTjtypeA.
		selectsql.append(" MAINCODE=? and TJTYPE!='EW' and (UNITCODE=? or UNITCODE='SYSTEM')  ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		selectsql.append(" order by UNITCODE asc,TJFXNAME asc ");
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),new String[]{mainCode,unitcode,nmtype});
		ArrayList<TjCalModel> subnodes=new ArrayList<TjCalModel>();
		for(DBRow orow:co)
		{
		    TjCalModel tjcal	=new TjCalModel();
			tjcal.setTjfxselid(orow.getStringValue("TJFXSELID"));
			tjcal.setTjtype(orow.getStringValue("TJTYPE"));
			tjcal.setTjName(orow.getStringValue("TJFXNAME"));
			tjcal.setMainCode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setNmtype(orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE"));
			tjcal.setFl(orow.getStringValue("FL")==null?"":orow.getStringValue("FL"));
			subnodes.add(tjcal);
		}		
		return subnodes;
	}
	/**
	 * 根据主表代码取得信息列表
	 * @param mainCode
	 * @param unitcode
	 * @return
	 */
	public ArrayList<TjCalModel> LoadTjfxList(String mainCode,String unitcode,String nmtype)
	{

		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_JYPX_TJFX_T");
		selectsql.append(" where ");
		// Same as LoadTjfxByTjtypeA with no TJTYPE filter, returning every type for the main code.
		selectsql.append(" MAINCODE=?  and (UNITCODE=? or UNITCODE='SYSTEM')  ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		selectsql.append("		order by UNITCODE asc,TJFXNAME asc ");
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),new String[]{mainCode,unitcode,nmtype});
		ArrayList<TjCalModel> subnodes=new ArrayList<TjCalModel>();
		for(DBRow orow:co)
		{
		    TjCalModel tjcal	=new TjCalModel();
			tjcal.setTjfxselid(orow.getStringValue("TJFXSELID"));
			tjcal.setTjtype(orow.getStringValue("TJTYPE"));
			tjcal.setTjName(orow.getStringValue("TJFXNAME"));
			tjcal.setMainCode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setNmtype(orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE"));
			tjcal.setFl(orow.getStringValue("FL")==null?"":orow.getStringValue("FL"));
			subnodes.add(tjcal);

		}		
		return subnodes;
	}
	/**
	 * 得到一个分析定制对象的方法。双选(row_col)的得到结果
	 * @param tjfxselid
	 * @param tjfxselid_row
	 * @return
	 */
	public TjCalModel LoadTjfx(String tjfxselid,String tjfxselid_row)
	{
		// Merges two definitions: columns come from tjfxselid and rows from tjfxselid_row. The id
		// and name are joined, so ids "A" and "B" give "A_B" and names "Age" and "Sex" give
		// "Age/Sex". Type, CAL_TYPE, settings and FL all come from the column definition only.
		TjCalModel tjcal=LoadT(tjfxselid);
		TjCalModel tjcal_row=LoadT(tjfxselid_row);
		
		ArrayList<TjNode> col_subnodes=LoadTsubs(tjfxselid);
		ArrayList<TjNode> row_subnodes=LoadTsubs(tjfxselid_row);
		tjcal.setColnodes(col_subnodes);
		tjcal.setRownodes(row_subnodes);
		tjcal.setTjfxselid(tjcal.getTjfxselid()+"_"+tjcal_row.getTjfxselid());
		tjcal.setTjName(tjcal.getTjName()+"/"+tjcal_row.getTjName());
		return tjcal;
	}
	/**
	 * 得到T对象
	 * @param tjfxselid
	 * @return
	 */
	public TjCalModel LoadT(String tjfxselid)
	{
		String tbname="BK_JYPX_TJFX_T";
		TjCalModel tjcal=new TjCalModel();
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "TJFXSELID", "string", true, true,tjfxselid));
		// Looks the header up by TJFXSELID; with no match the new, unfilled model is returned
		// rather than null, so callers never get null but may get empty fields.
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if(orow!=null){
			tjcal.setTjfxselid(orow.getStringValue("TJFXSELID"));
			tjcal.setTjtype(orow.getStringValue("TJTYPE"));
			tjcal.setTjName(orow.getStringValue("TJFXNAME"));
			tjcal.setMainCode(orow.getStringValue("MAINCODE"));
			// Integer.parseInt throws NumberFormatException on a null or non-numeric CAL_TYPE,
			// which propagates out of LoadT and every loader built on it.
			tjcal.setCal_type(Integer.parseInt(orow.getStringValue("CAL_TYPE")));
			tjcal.setSetting_store(orow.getStringValue("SETTING_STORE"));
			tjcal.setHxindex(orow.getStringValue("HXINDEX"));
			tjcal.setZxindex(orow.getStringValue("ZXINDEX"));
			tjcal.setNmtype(orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE"));
			tjcal.setFl(orow.getStringValue("FL")==null?"":orow.getStringValue("FL"));
		}
		return tjcal;
	}
	/**
	 * 从一个ROW到一个NODE
	 * @param orow
	 * @return
	 */
	public TjNode LoadTsub(DBRow orow)
	{
		TjNode tjnode=new TjNode();
		tjnode.setTjfxselid(orow.getStringValue("TJFXSELID"));
		tjnode.setTjfxsubid(orow.getStringValue("TJFXSUBID"));
		tjnode.setName(orow.getStringValue("SUBNAME"));
		tjnode.setSql(orow.getStringValue("NLSQL"));
		tjnode.setSqltext(orow.getStringValue("SQLTEXT"));
		// A null FORMULA becomes an empty string; other columns are copied as read, and a null or
		// non-numeric SORDER makes parseInt throw.
		String calf=orow.getStringValue("FORMULA");
		if(calf==null)calf="";
		tjnode.setCal_formula(calf);
		tjnode.setSetting_store(orow.getStringValue("SETTING_STORE"));
		tjnode.setSorder(Integer.parseInt(orow.getStringValue("SORDER")));
		return tjnode;
	}	
	/**
	 * 用分析ID得到一个tjnodes
	 * @param tjfxselid
	 * @return
	 */
	public ArrayList<TjNode> LoadTsubs(String tjfxselid)
	{
		String tbname="BK_JYPX_TJFX_TSUBS";
		ArrayList<TjNode> subnodes=new ArrayList<TjNode>();
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		// Children come back in ascending SORDER; an id with no children gives an empty list.
		selectsql.append(" tjfxselid=? order by SORDER asc ");
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),new String[]{tjfxselid});
		for(DBRow dr:co)
		{
			TjNode nd=LoadTsub(dr);
			subnodes.add(nd);
		}
		return subnodes;
	}

}
