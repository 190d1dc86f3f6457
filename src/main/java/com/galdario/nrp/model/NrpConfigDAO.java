/*
 * Reads and writes an NRP report definition: one BK_NRP_CONFIG row plus two trees of nodes, held
 * in BK_NRP_Row_Node and BK_NRP_Col_Node. LoadNrpConfig fills an NrpConfig from the config row,
 * walks each node tree depth first from the parent id BK_ROOT, and then has the config compute
 * node levels. SaveNrpConfig runs SaveNrpTable and then SaveNrpNodes for rows and for columns on
 * one connection with auto-commit off, so a failure in any step rolls back the whole save. Each
 * row is written by looking it up first and then inserting or updating it. RemoveNrpConfig deletes
 * results, nodes and the config row in a single transaction.
 */
package com.galdario.nrp.model;

import com.galdario.nrp.bean.ColNode;
import com.galdario.nrp.bean.Node;
import com.galdario.nrp.bean.NrpConfig;
import com.galdario.nrp.bean.RowNode;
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

/*
 * NrpConfigDAO: 访问数据库获取，存取 NrpConfig
 */
public class NrpConfigDAO {
	
	public NrpConfigDAO() {
		
	}
	/**
	 * Returns null when the admin authorization is refused. RemoveNrpConfig and SaveNrpConfig then
	 * fail at getConnection, and their catch blocks turn that failure into a false result.
	 */
	public DataBaseFactory getDatabase() {
		DataBaseFactory db = null;
		try {
			db = DataBaseFactory
			.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}

		return db;
	}
	/**
	 * Returns true only after the commit succeeds. Any exception rolls back all five deletes and
	 * yields false, whether or not the rollback itself succeeds.
	 */
	public boolean RemoveNrpConfig(String rptableid){
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			// The caller's auto-commit setting is kept so it can be restored on both the commit
			// path and the rollback path before the connection is closed.
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			String deltablesql="delete from BK_NRP_CONFIG where RPTABLEID=?";
			String delcolsql="delete from bk_nrp_col_node where RPTABLEID=?";
			String delrowsql="delete from bk_nrp_row_node where RPTABLEID=?";
			String delresultlistsql="delete from  BK_NRP_RESULT_LIST where RPTABLEID=?";
			String delresultsql="delete from  BK_NRP_RESULT where RPTABLEID=?";
			// All five deletes bind this same one-element array to their single placeholder.
			Object[] cond = new String[] { rptableid };
			// 执行sql
			BaseBO.getInstance().getDatabase().executeQuery(new Query(delresultlistsql.toString(),cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(delresultsql.toString(),cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(delcolsql.toString(),cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(delrowsql.toString(),cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltablesql.toString(),cond), con);
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			try {
				if (con != null) {
					con.rollback();
					con.setAutoCommit(oldStatu);
				}
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			}
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
			
		
		// Reached after a successful rollback, so false here means nothing was removed.
		return false;
	}

	/**
	 * If no config row exists, LoadNrpTable throws and no nodes are loaded. A
	 * CloneNotSupportedException from node loading or calLevelByID is only printed, so the config
	 * may come back with part of its nodes or without levels computed.
	 */
	public NrpConfig LoadNrpConfig(String rptableid) throws Exception {
		NrpConfig nrpc = new NrpConfig();
		// load table
		this.LoadNrpTable(nrpc, rptableid);
		try {
			// load row nodes
			this.LoadNrpNodes(nrpc, rptableid, "ROW", "BK_ROOT");
			// load col nodes
			this.LoadNrpNodes(nrpc, rptableid, "COL", "BK_ROOT");
			// cal level by rowid&&colid
			nrpc.calLevelByID();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// return config
		return nrpc;
	}

	public void LoadNrpTable(NrpConfig table, String rptableid)
			throws Exception {
		String tbname = "BK_NRP_CONFIG";
		// row for search
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "RPTABLEID", "string", true,
				true, rptableid));
		// get by identify
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		// load properties
		if (orow != null) {
			table.setRptableid(orow.getStringValue("RPTABLEID"));
			table.setRpcode(orow.getStringValue("RPCODE"));
			table.setTablename(orow.getStringValue("TABLENAME"));
			table.setTabletitle(orow.getStringValue("TABLETITLE"));
			table.setSubtabletitle(orow.getStringValue("SUBTABLETITLE"));
			// Numeric columns go through Integer.parseInt. A null or non-numeric value throws
			// NumberFormatException, which leaves the object partly filled and propagates to the
			// caller.
			table.setSubttcolslenth(Integer.parseInt(orow.getStringValue("SUBTTCOLSLENTH")));
			table.setIndustrytype(orow.getStringValue("INDUSTRYTYPE"));
			table.setDbrange(orow.getStringValue("DBRANGE"));
			table.setCal_type(orow.getStringValue("CAL_TYPE"));
			table.setFilter(orow.getStringValue("FILTER"));
			table.setFiltershow(orow.getStringValue("FILTERSHOW"));
			table.setFilter_store(orow.getStringValue("FILTERSTORE"));
			table.setFilterformula(orow.getStringValue("FILTERFORMULA"));
			table.setTableclob(orow.getStringValue("TABLECLOB"));
			// TABLECLOB is copied into both the current and the old clob, so the two are equal
			// right after a load.
			table.setTableoldclob(orow.getStringValue("TABLECLOB"));
			table.setSorder(Integer.parseInt(orow.getStringValue("SORDER")));
			table.setToptitlesr(Integer.parseInt(orow.getStringValue("TOPTITLESR")));
			table.setToptitleer(Integer.parseInt(orow.getStringValue("TOPTITLEER")));
			table.setCoffsetx(Integer.parseInt(orow.getStringValue("COFFSETX")));
			table.setCoffsety(Integer.parseInt(orow.getStringValue("COFFSETY")));
			table.setBottomtitlesr(Integer.parseInt(orow.getStringValue("BOTTOMTITLESR")));
			table.setBottomtitleer(Integer.parseInt(orow.getStringValue("BOTTOMTITLEER")));
		} else {
			throw new Exception("没有定义NRP报表：" + rptableid);
		}
	}

	/**
	 * Depth-first walk in pre-order. Example: BK_ROOT has children A (SORDER 1) and B (SORDER 2),
	 * and A has child A1. The nodes are then added as A, A1, B, because each node's subtree is
	 * loaded before its next sibling. Recursion stops at nodes that no row names as a parent.
	 */
	public void LoadNrpNodes(NrpConfig table, String rptableid, String type, String fnodeid) throws CloneNotSupportedException {
		
		String tbname = null;
		// Only "ROW", compared case-insensitively, selects the row-node table. Any other value,
		// including null, selects the column-node table.
		if ("ROW".equalsIgnoreCase(type)) {
			tbname = "BK_NRP_Row_Node";
		} else {
			tbname = "BK_NRP_Col_Node";
		}
		
		// load select sql
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		selectsql.append(" RPTABLEID=? and ");
		selectsql.append(" fnodeid=? ");
		selectsql.append(" order by SORDER asc ");
		// The table id and parent id are bound as parameters, in that order.
		Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[]{rptableid, fnodeid});
		// set to table
		for (DBRow dr : co) {
			Node nd = this.LoadNrpNode(dr, type);
			if ("ROW".equalsIgnoreCase(type)) {
				table.addRowNode(nd);
			} else {
				table.addColNode(nd);
			}
			// load sub node
			this.LoadNrpNodes(table, rptableid, type, nd.getNodeid());
		}
	}

	/**
	 * Maps one node row to a RowNode or ColNode. The columns EX and EY fill the end x and end y
	 * axis values. Each numeric column is parsed with Integer.parseInt, so a null or non-numeric
	 * value throws NumberFormatException.
	 */
	public Node LoadNrpNode(DBRow row, String type) {

		String tbname = null;
		Node nd = null;
		if ("ROW".equalsIgnoreCase(type)) {
			tbname = "BK_NRP_Row_Node";
			nd = new RowNode();
		} else {
			tbname = "BK_NRP_Col_Node";
			nd = new ColNode();
		}
		
		nd.setRpttableid(row.getStringValue("RPTABLEID"));
		nd.setRpcode(row.getStringValue("RPCODE"));
		nd.setNodeid(row.getStringValue("NODEID"));
		nd.setNodename(row.getStringValue("NODENAME"));
		nd.setFnodeid(row.getStringValue("FNODEID"));
		nd.setNodetype(row.getStringValue("NODETYPE"));
		nd.setSorder(Integer.parseInt(row.getStringValue("SORDER")));
		nd.setNodetext(row.getStringValue("NODETEXT"));
		nd.setFormula(row.getStringValue("FORMULA"));
		nd.setFormulascope(row.getStringValue("FORMULASCOPE"));
		nd.setFilterformula(row.getStringValue("FILTERFORMULA"));
		nd.setFiltershow(row.getStringValue("FILTERSHOW"));
		nd.setFilter_store(row.getStringValue("FILTERSTORE"));
		nd.setFiltertype(row.getStringValue("FILTERTYPE"));
		nd.setFiltersave(row.getStringValue("FILTERSAVE"));
		nd.setIndicationtype(Integer.parseInt(row.getStringValue("INDICATIONTYPE")));
		nd.setCal_formula(row.getStringValue("CAL_FORMULA"));
		nd.setCal_decimalnum( Integer.parseInt(row.getStringValue("CAL_DECIMALNUM")));
		nd.setCal_type( Integer.parseInt(row.getStringValue("CAL_TYPE")));
		nd.setScan_his(row.getStringValue("SCAN_HIS"));
		nd.setCal_show(row.getStringValue("CAL_SHOW"));
		nd.setXaxis( Integer.parseInt(row.getStringValue("XAXIS")));
		nd.setYaxis(Integer.parseInt(row.getStringValue("YAXIS")));
		nd.setEnd_xaxis(Integer.parseInt(row.getStringValue("EX")));
		nd.setEnd_yaxis( Integer.parseInt(row.getStringValue("EY")));
		return nd;
	}

	/**
	 * Runs the config row, then the row nodes, then the column nodes on one connection. An
	 * exception in any of them, including a failed id substring in SaveNrpnode, rolls back
	 * everything and returns false.
	 */
	public boolean SaveNrpConfig(NrpConfig table) {
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			this.SaveNrpTable(table, con);
			this.SaveNrpNodes(table, con, Node.ROW);
			this.SaveNrpNodes(table, con, Node.COL);
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			try {
				if (con != null) {
					con.rollback();
					con.setAutoCommit(oldStatu);
				}
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			}
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// Reached after a successful rollback, so false means none of the save was kept.
		return false;
	}

	/**
	 * Builds the same shape of row that LoadNrpTable uses for its lookup. RPTABLEID is the only
	 * field whose fifth argument is true. The FILTERSTORE value comes from getOriFilter_store, and
	 * only the current clob is written; the old clob is not.
	 */
	public boolean SaveNrpTable( NrpConfig table,
			Connection con) {

		String tbname = "BK_NRP_CONFIG";
		
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "RPTABLEID", "string", true,
				true, table.getRptableid()));
		row.add(new DataField(tbname, "RPCODE", "string", true,
				false, table.getRpcode()));
		row.add(new DataField(tbname, "TABLENAME", "string", true,
				false, table.getTablename()));
		row.add(new DataField(tbname, "TABLETITLE", "string",
				true, false, table.getTabletitle()));
		row.add(new DataField(tbname, "SUBTABLETITLE", "string",
				true, false, table.getSubtabletitle()));
		row.add(new DataField(tbname, "SUBTTCOLSLENTH", "string",
				true, false, table.getSubttcolslenth()));
		row.add(new DataField(tbname, "INDUSTRYTYPE", "string",
				true, false, table.getIndustrytype()));
		row.add(new DataField(tbname, "DBRANGE", "string", true,
				false, table.getDbrange()));
		row.add(new DataField(tbname, "FILTER", "string", true,
				false, table.getFilter()));
		row.add(new DataField(tbname, "FILTERFORMULA", "string",
				true, false, table.getFilterformula()));
		row.add(new DataField(tbname, "FILTERSHOW", "string",
				true, false, table.getFiltershow()));
		row.add(new DataField(tbname, "FILTERSTORE", "string",
				true, false, table.getOriFilter_store()));
		row.add(new DataField(tbname, "TABLECLOB", "string", true,
				false, table.getTableclob()));
		row.add(new DataField(tbname, "SORDER", "string", true,
				false, table.getSorder()));
		row.add(new DataField(tbname, "TOPTITLESR", "string", true,
				false, table.getToptitlesr()));
		row.add(new DataField(tbname, "TOPTITLEER", "string", true,
				false, table.getToptitleer()));
		row.add(new DataField(tbname, "COFFSETX", "string", true,
				false, table.getCoffsetx()));
		row.add(new DataField(tbname, "COFFSETY", "string", true,
				false, table.getCoffsety()));
		row.add(new DataField(tbname, "BOTTOMTITLESR", "string", true,
				false, table.getBottomtitlesr()));
		row.add(new DataField(tbname, "BOTTOMTITLEER", "string", true,
				false, table.getBottomtitleer()));
		row.add(new DataField(tbname, "CAL_TYPE", "string", true,
				false, table.getCal_type()));
		TableData td = new TableData(tbname);
		td.addRow(row);
		// Upsert: when getByIdentify finds no row for this RPTABLEID, the row is saved; otherwise
		// the existing row is updated.
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow == null) {
			this.getDatabase().save(td, con);
		} else {
			this.getDatabase().update(td, con);
		}
		return true;
	}

	/**
	 * First deletes the stored nodes of this table that are absent from the in-memory list, then
	 * upserts every listed node. Example: with nodes n1 and n2, the statement is "delete from
	 * BK_NRP_Row_Node where RPTABLEID=? and NODEID not in( ?,?) " with the parameters [tableid,
	 * n1, n2].
	 */
	public boolean SaveNrpNodes( NrpConfig table,
			Connection con, String type) {
		ArrayList<Node> subnodes;
		String tablename = null;
		if ("ROW".equalsIgnoreCase(type)) {
			subnodes = table.getRownodes();
			tablename = "BK_NRP_Row_Node";
		} else {
			subnodes = table.getColnodes();
			tablename = "BK_NRP_Col_Node";
		}
		// bound values: the table id first, then the kept node ids
		ArrayList<String> params = new ArrayList<String>();
		// The table id must come first, because RPTABLEID=? comes before the NOT IN placeholders
		// in the SQL.
		params.add(table.getRptableid());
		StringBuffer nodeids = new StringBuffer();
		// delete sub nodes not in nodes
		int i = 0;
		for (Node nd : subnodes) {
			// Commas go only between placeholders, so three nodes give "?,?,?".
			if (i != 0) {
				nodeids.append(",");
			}
			nodeids.append("?");
			params.add(nd.getNodeid());
			i++;
		}
		StringBuffer deletesql = new StringBuffer();
		deletesql.append("delete from ");
		deletesql.append(tablename);
		deletesql.append(" where ");
		deletesql.append(" RPTABLEID=?");
		// With an empty node list the NOT IN clause is left out, so every node of this table in
		// the target table is deleted.
		if (nodeids.length() > 0) {
			deletesql.append(" and ");
			deletesql.append(" NODEID not in( ");
			deletesql.append(nodeids);
			deletesql.append(") ");
		}
		// 执行sql
		BaseBO.getInstance().getDatabase().executeQuery(new Query(deletesql.toString(),params.toArray(new String[0])), con);
		// save sub nodes
		for (Node nd : subnodes) {
			// Each node is written on the caller's connection, so it joins the transaction opened
			// by SaveNrpConfig.
			SaveNrpnode(nd, table, type, con);
		}
		return true;
	}

	/**
	 * Writes one node row keyed by NODEID. Unlike SaveNrpTable, RPTABLEID is not flagged as an
	 * identifier here.
	 */
	public boolean SaveNrpnode(Node nd, NrpConfig table, String type,
			Connection con) {

		String tbname = null;
		if ("ROW".equalsIgnoreCase(type)) {
			tbname = "BK_NRP_Row_Node";
		} else {
			tbname = "BK_NRP_Col_Node";
		}
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "RPTABLEID", "string", true,
				false, table.getRptableid()));
		row.add(new DataField(tbname, "RPCODE", "string", true,
				false, table.getRpcode()));
		// When the save type is not "save", the node id gets its leading characters replaced by
		// the current table id, with as many characters replaced as the table id is long. Example:
		// table id "T2" and node id "T1_05" give "T2_05". A node id shorter than the table id
		// makes substring throw StringIndexOutOfBoundsException.
		if("save".equals(table.getSavetype())){
			row.add(new DataField(tbname, "NODEID", "string", true,
					true, nd.getNodeid()));
		}else{
			row.add(new DataField(tbname, "NODEID", "string", true,
					true, new StringBuilder(table.getRptableid()).append(nd.getNodeid().substring(table.getRptableid() .length())).toString() ));
		}
		
		row.add(new DataField(tbname, "NODENAME", "string", true,
				false, nd.getNodename()));
		if("save".equals(table.getSavetype())){
			row.add(new DataField(tbname, "FNODEID", "string", true,
					false, nd.getFnodeid()));
		}else{
			// The root parent id is kept as is. Every other parent id gets the same prefix
			// replacement as NODEID, so the parent links still match the rewritten node ids.
			if(nd.getFnodeid().equals(NrpConfig.ROOT_NAME)){
				row.add(new DataField(tbname, "FNODEID", "string", true,
						false, nd.getFnodeid()));
			}else{
				row.add(new DataField(tbname, "FNODEID", "string", true,
						false, new StringBuilder(table.getRptableid()).append(nd.getFnodeid().substring(table.getRptableid().length()))
				.toString()));
			}
		}
		row.add(new DataField(tbname, "NODETYPE", "string", true,
				false, nd.getNodetype()));
		// Integer values such as SORDER and the axes are passed as field values alongside the
		// "string" type label, just as in SaveNrpTable.
		row.add(new DataField(tbname, "SORDER", "string", true,
				false, nd.getSorder()));
		row.add(new DataField(tbname, "NODETEXT", "string", true, false,nd.getNodetext()));
		row.add(new DataField(tbname, "FORMULA", "string", true, false, nd.getFormula()));
		row.add(new DataField(tbname, "FORMULASCOPE", "string", true, false, nd.getFormulascope()));
		row.add(new DataField(tbname, "FILTERFORMULA", "string", true, false, nd.getFilterformula()));
		row.add(new DataField(tbname, "FILTERSHOW", "string", true, false, nd.getFiltershow()));
		row.add(new DataField(tbname, "FILTERSTORE", "string", true, false, nd.getOriFilter_store()));
		row.add(new DataField(tbname, "FILTERTYPE", "string", true, false, nd.getFiltertype()));
		row.add(new DataField(tbname, "FILTERSAVE", "string", true, false, nd.getFiltersave()));
		row.add(new DataField(tbname, "INDICATIONTYPE", "string", true, false, nd.getIndicationtype()));
		row.add(new DataField(tbname, "CAL_FORMULA", "string", true, false, nd.getCal_formula()));
		row.add(new DataField(tbname, "CAL_DECIMALNUM", "string", true, false, nd.getCal_decimalnum() ));
		row.add(new DataField(tbname, "CAL_TYPE", "string", true, false, nd.getCal_type()));
		row.add(new DataField(tbname, "SCAN_HIS", "string", true, false, nd.getScan_his()));
		row.add(new DataField(tbname, "CAL_SHOW", "string", true, false, nd.getCal_show()));
		row.add(new DataField(tbname, "XAXIS", "string", true, false, nd.getXaxis()));
		row.add(new DataField(tbname, "YAXIS", "string", true, false, nd.getYaxis()));
		row.add(new DataField(tbname, "EX", "string", true, false, nd.getEnd_xaxis()));
		row.add(new DataField(tbname, "EY", "string", true, false, nd.getEnd_yaxis()));
		
		TableData td = new TableData(tbname);
		td.addRow(row);
		// find row if exist
		DBRow orow = BaseBO.getInstance().getByIdentify(
				tbname, row);
		// Upsert on NODEID: the node is inserted when no matching row is found, and updated
		// otherwise.
		if (orow == null) {
			this.getDatabase().save(td, con);
		} else {
			this.getDatabase().update(td, con);
		}

		return true;
	}

}
