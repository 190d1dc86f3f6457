/*
 * Reads and writes salary issue headers in BK_SAL_OFFER, keyed by category code, year-month,
 * sequence number and operator unit id, plus their per-employee rows in a detail table whose name
 * comes from the category code. getYearsAndOffers and getOffers build a year-then-issue tree.
 * saveOffer picks the next free sequence number and writes the header. CompareAppendEMPInfo prunes
 * and selects employees, SaveOfferEMPInfo computes and stores their rows through the Offer, and
 * removeOffer and deleteEmp delete them. Multi-statement changes share one transaction on a
 * connection taken from getDatabase.
 */
package com.galdario.sal.ff.model;

import bsh.EvalError;

import com.galdario.bsh.FormulaEvalError;
import com.galdario.bsh.NotDefinedError;
import com.galdario.sal.ff.bean.EmpOffer;
import com.galdario.sal.ff.bean.Offer;
import com.galdario.sal.util.CyTableUtil;
import com.galdario.tree.TreeNode;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;
import com.lantaria.formtemplate.map.BaseMap;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OfferDao {
	/**
	 * Returns a factory under admin authorization, or null after printing the trace when
	 * UnauthorizedException is thrown.
	 */
	public DataBaseFactory getDatabase()
	{
		DataBaseFactory db = null;
		try
		{
			 db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		}catch(UnauthorizedException e){
			e.printStackTrace();
		}
		return db;
	}
	
	private static String GroupBySql = "select s_y from bk_sal_offer where cat_code=? and op_un_id=? group by s_y";
	/**
	 * Each row becomes a tree leaf. id joins s_ym and s_n, so 202403 and 2 give "2024032" with
	 * text "202403[2]". is_sure '1' selects offer_1_cls. att1–att5 carry the four key columns and
	 * is_sure. Newest month and sequence come first.
	 */
	private static String OfferBySySql = "select CONCAT(s_ym,s_n) id,CONCAT(s_ym,'[',s_n,']') text,(case when is_sure = '1' then 'offer_1_cls' else 'offer_0_cls' end) iconCls, '' qtip  ,cat_code att1,s_ym att2,s_n att3,op_un_id att4,is_sure att5 from bk_sal_offer where cat_code=? and s_y=? and op_un_id=? order by s_m desc,s_n desc";
	
	/**
	 * Builds one non-leaf node per year with fid "0", and issues one getOffers query per year for
	 * its children. Returns an empty list when the category and unit have no issues.
	 */
	public ArrayList getYearsAndOffers(final String cat_code, final String opuid) 
	{
		Collection<DBRow> cs = BaseBO.getInstance().output(GroupBySql, new String[]{cat_code,opuid});
		
		TreeNode node = null;
		ArrayList<TreeNode> tree = new ArrayList<TreeNode>();
		for (DBRow yearR : cs) {
			String sy = yearR.getStringValue("S_Y");
			node = new TreeNode();
			node.setId(sy);
			node.setText(sy);
			node.setFid("0");
			node.setIconCls(sy);
			node.setQtip(sy);
			node.setLeaf(false);
			List subs = getOffers(cat_code,sy,opuid);
			node.setChildren(subs);
			tree.add(node);
		}		
		return tree;
	}
	
	public ArrayList getOffers(final String cat_code, final String sy, final String opuid) 
	{
		Collection<DBRow> offers = BaseBO.getInstance().output(OfferBySySql, new String[]{cat_code,sy,opuid});
		TreeNode node = null;
		ArrayList<TreeNode> tree = new ArrayList<TreeNode>();
		for (DBRow tmpRow : offers) {
			node = new TreeNode();
			String code = tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			node.setAtt1(tmpRow.getStringValue("ATT1"));
			node.setAtt2(tmpRow.getStringValue("ATT2"));
			node.setAtt3(tmpRow.getStringValue("ATT3"));
			node.setAtt4(tmpRow.getStringValue("ATT4"));
			node.setAtt5(tmpRow.getStringValue("ATT5"));
			tree.add(node);
		}		
		return tree;
	}
	
	private static String MaxNSql = "select count(*) count from bk_sal_offer where cat_code=? and S_YM=? and op_un_id=?";
	
	/**
	 * Returns a row count, not a maximum. saveOffer treats it as the starting point for probing
	 * sequence numbers.
	 */
	public long getMaxN(String cat_code,int s_ym,String op_un_id){
		return BaseBO.getInstance().getSize(MaxNSql, new String[]{cat_code,Integer.toString(s_ym),op_un_id});
	}

	private boolean offerExists(Offer offer){
		return BaseBO.getInstance().getByIdentify("BK_SAL_OFFER", keyRow(offer)) != null;
	}

	/** The key of an issue's BK_SAL_OFFER row. */
	private DBRow keyRow(Offer offer){
		String tbname = "BK_SAL_OFFER";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "CAT_CODE", "string", true, true, offer.getCat_code()));
		row.add(new DataField(tbname, "S_YM", "string", true, true, offer.getS_ym()));
		row.add(new DataField(tbname, "S_N", "string", true, true, offer.getS_n()));
		row.add(new DataField(tbname, "OP_UN_ID", "string", true, true, offer.getOp_un_id()));
		return row;
	}

	/**
	 * 保存发放情况
	 * @param offer
	 * @return 
	 */
	public boolean saveOffer(Offer offer, Connection con){
		String tbname = "BK_SAL_OFFER";
		DBRow row = new DBRow();
		
		row.add(new DataField(tbname, "CAT_CODE", "string", true, true, offer.getCat_code()));
		row.add(new DataField(tbname, "S_YM", "string", true, true, offer.getS_ym()));
		// The sequence number starts at count plus one and rises until no row has that key. For
		// example, existing numbers 1 and 3 give count 2; 3 is taken, so it settles on 4. The
		// chosen number is written back into offer.
		int sn = (int)getMaxN(offer.getCat_code(),offer.getS_ym(),offer.getOp_un_id());
		offer.setS_n(sn+1);
		while (offerExists(offer)) {
			offer.setS_n(offer.getS_n()+1);
		}
		row.add(new DataField(tbname, "S_N", "string", true, true, offer.getS_n()));
		row.add(new DataField(tbname, "OP_UN_ID", "string", true, true, offer.getOp_un_id()));

		row.add(new DataField(tbname, "S_Y", "string", true, false, offer.getS_y()));
		row.add(new DataField(tbname, "S_M", "string", true, false, offer.getS_m()));
		
		row.add(new DataField(tbname, "IS_SURE", "string", true, false, offer.getIs_sure()));
			
		row.add(new DataField(tbname, "S_TIME", "string", true, false, new Date(offer.getS_time().getTime())));
		
		TableData td = new TableData(tbname);
		td.addRow(row);
		// After the probe the key is normally absent, so the row is inserted, otherwise updated.
		// Both calls use the caller's connection, leaving commit or rollback to the caller.
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow == null) {
			getDatabase().save(td,con);
		} else {
			getDatabase().update(td,con);
		}
		return true;
	}
	
	public boolean openOffer(Offer offer){

		// Fills S_Y, S_N and IS_SURE of offer from the row found by its key and returns true. With
		// no match, offer is left unchanged and false is returned. A non-numeric S_Y or S_N throws
		// NumberFormatException.
		DBRow orow = BaseBO.getInstance().getByIdentify("BK_SAL_OFFER", keyRow(offer));
		if (orow != null) {
			offer.setS_y(Integer.parseInt(orow.getStringValue("S_Y")));
			offer.setS_n(Integer.parseInt(orow.getStringValue("S_N")));
			offer.setIs_sure(orow.getStringValue("IS_SURE"));
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 删除发放情况
	 * @param offer
	 * @return 
	 */
	public boolean removeOffer(Offer offer){
		// The detail table name is the category code upper-cased, with hyphens removed, cut to ten
		// characters and prefixed by CyTableUtil.TBPRE. For example, "ab-cd-efghijkl" gives
		// "ABCDEFGHIJ". Fewer than ten remaining characters make substring throw.
		String _tbname = offer.getCat_code().toUpperCase().replaceAll("-", "").substring(0,10);
		String realtable = CyTableUtil.TBPRE+ _tbname;
		
		Connection con = null;
		boolean oldStatu = true;
		try
		{
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);

			String del_sql_01 = "delete from " + realtable + " where CY_CAT_CODE=? and CY_S_YM=? and CY_S_N=? and CY_OP_UN_ID=?";
			String del_sql_02 = "delete from bk_sal_offer where CAT_CODE=? and S_YM=? and S_N=? and OP_UN_ID=?";
			
			Object[] cond = new Object[]{offer.getCat_code(),offer.getS_ym(),offer.getS_n(),offer.getOp_un_id()};
			
			// Detail rows are deleted first, then the header, with the same four bound values. If
			// either delete fails, the catch rolls both back.
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_sql_01,cond) ,con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_sql_02,cond) ,con);
			
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		}
		catch (Exception e) {
			try
			{
				con.rollback();
				con.setAutoCommit(oldStatu);
			}
			catch (SQLException se) {
				se.printStackTrace();
				return false;
			}
		}
		finally {
			try {
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Reached after a rollback in the catch, so false means neither delete was kept.
		return false;
	}

	/**
	 * 保存发放情况
	 * @param offer
	 * @return 
	 */
	public boolean saveOffer(Offer offer){
		// Runs saveOffer(offer, con) in its own transaction: commit on success, rollback and false
		// on any exception. The finally block closes the connection.
		Connection con = null;
		boolean oldStatu = true;
		try
		{
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			
			saveOffer(offer,con);
			
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			try
			{
				con.rollback();
				con.setAutoCommit(oldStatu);
			}
			catch (SQLException se) {
				se.printStackTrace();
				return false;
			}
		}
		finally {
			try {
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 
	 * @param appendsql 子查询
	 * @param op_un_id 操作人单位
	 * @return
	 */
	public Collection<DBRow> loadAppendEMPInfo(String appendsql ,String op_un_id){
		String sql=
			"select rs_a01.id cy_id,rs_a01.a0101 cy_a0101," +
			"rs_a01." + BaseMap.state + " cy_" + BaseMap.state + "," +
			" rs_b01_n.id cy_nid, rs_b01_n.name cy_s_un_name," +
			" rs_b01_m.id cy_mid,rs_b01_m.name cy_s_um_name," +
			" rs_a01.a01z0 cy_s_a01z0 " +
			" from RS_A01 rs_a01 " +
			" left join RS_UNMK rs_b01_n on rs_b01_n.ID=RS_A01.NID " +		
			" left join RS_UNMK rs_b01_m on rs_b01_m.ID=RS_A01.MID " +
			" where NEED_REPLACE_IDS ";
		
		// appendsql is pasted as text into rs_a01.id in (...) and runs with no bind values, so it
		// must contain no ? marks. It also passes through replaceAll as replacement text, where $
		// and backslash are special.
		String snql = sql.replaceAll("NEED_REPLACE_IDS", " rs_a01.id in ("+appendsql+")");
		
		return BaseBO.getInstance().output(snql.toString(), new String[0]);
	}

	public void deleteEmp(String empid,Offer offer) {
		// Same table-name derivation as removeOffer.
		String _tbname = offer.getCat_code().toUpperCase().replaceAll("-", "").substring(0,10);
		String tbname = CyTableUtil.TBPRE + _tbname;		
		//将前次的工资管理信息从数据库中删除
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("delete from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		selectsql.append(" CY_S_YM=? ");
		selectsql.append(" and CY_CAT_CODE=? ");	
		selectsql.append(" and CY_S_N=? ");		
		selectsql.append(" and CY_OP_UN_ID=? ");
		selectsql.append(" and CY_ID in ('NEED_REPLACE_IDS')");
		
		// The four key values are added in the order of the ? marks above: S_YM, CAT_CODE, S_N,
		// OP_UN_ID.
		ArrayList parameters = new ArrayList();
		parameters.add(offer.getS_ym());
		parameters.add(offer.getCat_code());
		parameters.add(offer.getS_n());
		parameters.add(offer.getOp_un_id());
		
		// 每个员工ID作为一个绑定参数
		String[] idparams = empid.split(",", -1);
		StringBuffer marks = new StringBuffer();
		for(int k = 0; k < idparams.length; k++){
			marks.append(k == 0 ? "?" : ",?");
			parameters.add(idparams[k]);
		}
		
		String delsql = selectsql.toString();
		delsql = delsql.replace("'NEED_REPLACE_IDS'", marks.toString());
		BaseBO.getInstance().getDatabase().executeQuery(new Query(delsql,parameters.toArray()));
		
		//将前次的工资管理信息从内存中删除
		for(String _empid:empid.split(",")){
			if(!StringUtils.isBlank(_empid))
				offer.deleteEmp(_empid);
		}		
	}
	
	/**
	 * 从工资管理清单中删除已经不合格的员工
	 * @param appendsql 子查询
	 * @param op_un_id 操作人单位
	 * @return
	 */
	public Collection<DBRow> CompareAppendEMPInfo(String appendsql ,String op_un_id,Offer offer){
		// First deletes this issue's detail rows whose CY_ID the subquery does not return. It then
		// returns the employees the subquery does return that have no detail row yet for this
		// issue, which brings the stored list in line with appendsql.
		String _tbname = offer.getCat_code().toUpperCase().replaceAll("-", "").substring(0,10);
		String tbname = CyTableUtil.TBPRE + _tbname;		
		//将前次的工资管理信息从数据库中删除
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("delete from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		selectsql.append(" CY_S_YM=? ");
		selectsql.append(" and CY_CAT_CODE=? ");	
		selectsql.append(" and CY_S_N=? ");		
		selectsql.append(" and CY_OP_UN_ID=? ");
		selectsql.append(" and NEED_REPLACE_IDS ");
		
		ArrayList parameters = new ArrayList();
		parameters.add(offer.getS_ym());
		parameters.add(offer.getCat_code());
		parameters.add(offer.getS_n());
		parameters.add(offer.getOp_un_id());
		
		String delsql = selectsql.toString();
		// appendsql follows the four bound ? marks as plain text and must add no placeholders of
		// its own.
		delsql = delsql.replaceAll("NEED_REPLACE_IDS", " CY_ID not in ("+appendsql+")");
		BaseBO.getInstance().getDatabase().executeQuery(new Query(delsql,parameters.toArray()));
		
		String sql=
			"select rs_a01.id cy_id,rs_a01.a0101 cy_a0101," +
			"rs_a01." + BaseMap.state + " cy_" + BaseMap.state + "," +
			" rs_b01_n.id cy_nid, rs_b01_n.name cy_s_un_name," +
			" rs_b01_m.id cy_mid,rs_b01_m.name cy_s_um_name," +
			" rs_a01.a01z0 cy_s_a01z0 " +
			" from RS_A01 rs_a01 " +
			" left join RS_UNMK rs_b01_n on rs_b01_n.ID=RS_A01.NID " +		
			" left join RS_UNMK rs_b01_m on rs_b01_m.ID=RS_A01.MID " +
			" where NEED_REPLACE_IDS " +
			" AND  NOT_REPLACE_IDS ";
		
		StringBuffer selectidsql = new StringBuffer();
		selectidsql.append("select CY_ID from ");
		selectidsql.append(tbname);
		selectidsql.append(" where ");
		selectidsql.append(" CY_S_YM=? ");
		selectidsql.append(" and CY_CAT_CODE=? ");	
		selectidsql.append(" and CY_S_N=? ");		
		selectidsql.append(" and CY_OP_UN_ID=? ");		
		
		String snql = sql.replaceAll("NEED_REPLACE_IDS", " rs_a01.id in ("+appendsql+")");
		// The NOT IN subquery holds the only ? marks in the select, in the order s_ym, cat_code,
		// s_n, op_un_id. That is why the parameter list built for the delete is reused unchanged.
		snql = snql.replaceAll("NOT_REPLACE_IDS", " rs_a01.id not in (" + selectidsql.toString() +")");
		
		return BaseBO.getInstance().output(snql.toString(),parameters.toArray());
	}
	
	/**
	 * Insert工资发放情况
	 * @param cls
	 * @param offer
	 * @return 
	 * @throws ClassNotFoundException 
	 * @throws IOException 
	 * @throws FormulaEvalError 
	 * @throws NotDefinedError 
	 * @throws EvalError 
	 */
	public boolean SaveOfferEMPInfo(Collection<DBRow> cls, Offer offer) throws IOException, ClassNotFoundException, EvalError, NotDefinedError, FormulaEvalError{
		
		String _tbname = offer.getCat_code().toUpperCase().replaceAll("-", "").substring(0,10);
		String realtable = CyTableUtil.TBPRE + _tbname;
		/**
		 * 加载员工信息,计算工资管理信息
		 */
		long statl = System.currentTimeMillis();
		for(DBRow info : cls){
			// Every row in cls needs a CY_ID. It is marked as a key, and the issue's key, year and
			// month columns are added before the row is wrapped as an EmpOffer with data loaded
			// through offer.getOfferread().
			info.getField("CY_ID").setPrimaryKey(true);
			
			info.add(new DataField("", "CY_S_YM", "string", true, true, offer.getS_ym()));
			info.add(new DataField("", "CY_CAT_CODE", "string", true, true, offer.getCat_code()));
			info.add(new DataField("", "CY_S_N", "string", true, true, offer.getS_n()));
			info.add(new DataField("", "CY_OP_UN_ID", "string", true, true, offer.getOp_un_id()));
			
			info.add(new DataField("", "CY_S_Y", "string", true, false, offer.getS_y()));
			info.add(new DataField("", "CY_S_M", "string", true, false, offer.getS_m()));
			
			String empid = (String)info.getField("CY_ID").getValue();
			
			HashMap InfoH = offer.getOfferread().LoadEmpInfo(empid);
			EmpOffer empoffer = new EmpOffer();
			empoffer.setEmpid(empid);
			empoffer.setYm(offer.getS_ym());
			empoffer.setN(offer.getS_n());
			empoffer.setInfo(info);
			empoffer.setInfoH(InfoH);
			offer.AddEmpOffer(empoffer);
			
		}
		long endl = System.currentTimeMillis();
		
		AgentLogger.info("SaveOfferEMPInfo 01:LoadEmpInfo-->" + (endl - statl) );

		statl = System.currentTimeMillis();
		// Called once, after every EmpOffer has been added. The rows saved next come from
		// offer.getSelEmps(), not from cls, so they are whatever set the offer holds after
		// initValues.
		offer.initValues();
		endl = System.currentTimeMillis();

		AgentLogger.info("SaveOfferEMPInfo 02:offer.initValues-->" + (endl - statl) );
		
		statl = System.currentTimeMillis();
		Collection<EmpOffer> eos = offer.getSelEmps().values();
		TableData td = new TableData(realtable);
		int i=0;
		for(EmpOffer eo : eos){
			td.addRow(eo.getInfo());
			// i 199 is the 200th row, so saves happen in batches of 200. For example, 450 rows
			// save as 200 and 200 here, then the last 50 in the block below.
			if(i%200 == 199){
				getDatabase().save(td);
				td.clear();
			}
			i++;
		}
		if(td.size() > 0 ){
			getDatabase().save(td);
			td.clear();
		}
		endl = System.currentTimeMillis();
		AgentLogger.info("SaveOfferEMPInfo 03:getDatabase().save-->" + (endl - statl) );
		
		return true;
	}
	
	/**
	 * Writes only IS_SURE for the issue's key, inserting the header when none exists. Unlike
	 * saveOffer(offer, con), it takes no connection argument.
	 */
	public boolean saveFFStatus(Offer offer) {
		String tbname = "BK_SAL_OFFER";
		DBRow row = keyRow(offer);
		row.add(new DataField(tbname, "IS_SURE", "string", true, false, offer.getIs_sure()));
		
		TableData td = new TableData(tbname);
		td.addRow(row);
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow == null) {
			getDatabase().save(td);
		} else {
			getDatabase().update(td);
		}
		return true;
	}
}
