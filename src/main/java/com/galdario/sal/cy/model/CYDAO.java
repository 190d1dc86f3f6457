/*
 * Reads and writes the configuration of a participant category, keyed by CAT_CODE, across the
 * BK_SAL_CY, BK_SAL_CY_TYPE, BK_SAL_CY_APPLY, BK_SAL_CY_ITEMS, BK_SAL_CY_ITEMS_VAR and BK_SAL_CY_F
 * tables, copying each row into the matching bean. loadCyConfig chains the loaders into one CY
 * object, and loadItemList also refreshes the shared accList field that convertAccFormula reads to
 * turn target names in SUM formulas into target codes. Several writers come in pairs: a
 * one-argument wrapper opens an admin connection, turns auto-commit off, calls the overload that
 * takes a Connection, then commits or rolls back on an exception, and closes. The overloads look
 * rows up by key first and then insert, update or skip them. Adding items hands out numbered data
 * columns from the stored MAX_COL counter and alters the category's data table through
 * CyTableUtil, while removeCy deletes the related configuration and target rows in one transaction
 * and then drops that table.
 */
package com.galdario.sal.cy.model;

import com.galdario.dbutil.UUID;
import com.galdario.nrp.model.NrpTargetDAO;
import com.galdario.sal.cy.bean.CY;
import com.galdario.sal.cy.bean.CYApply;
import com.galdario.sal.cy.bean.CYF;
import com.galdario.sal.cy.bean.CYItems;
import com.galdario.sal.cy.bean.CYItemsVar;
import com.galdario.sal.cy.bean.CYTabModel;
import com.galdario.sal.cy.bean.CYType;
import com.galdario.sal.cy.bean.SortByFOrder;
import com.galdario.sal.cy.bean.SortByItemOrder;
import com.galdario.sal.cy.bean.SortByVarsOrder;
import com.galdario.sal.ff.bean.EmpOffer;
import com.galdario.sal.util.CyTableUtil;
import com.galdario.sal.util.TargetUtil;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.util.TargetException;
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
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 参与者管理，及其他参与者的方法
 * 
 */
public class CYDAO {
	/**
	 * Builds a database factory under admin authorization; if that authorization is refused the
	 * stack trace is printed and null is returned, so callers that chain getConnection() on the
	 * result get no connection.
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
	 * 返回指定参与者的所有配置信息，包括以下：
	 * <ol>
	 * <li>配置广场Item</li>
	 * <li>配置广场ItemVar</li>
	 * <li>配置广场Item的扩展信息</li>
	 * </ol>
	 * 
	 * @param cat_code 指定的参与者类别编码
	 * @return
	 * @throws Exception
	 */
	public CY loadCyConfig(String cat_code) throws Exception {
		// loadCy must run before loadCYType, because loadCYType looks the type up by the cy_code
		// that loadCy copies into cy; the item, variable and extension lists depend only on
		// cat_code.
		CY cy = new CY();
		loadCy(cy, cat_code);
		loadcYApply(cy, cat_code);
		loadCYType(cy);
		cy.setCyItems(loadItemList(cat_code));
		cy.setCyItemVars(loadItemVarList(cat_code));
		cy.setCyfs(loadCYFList(cat_code));
		return cy;
	}



	/**
	 * 加载参与者信息
	 * 
	 * @param cy 传入cy对象，包含加载的cat_code
	 * @throws Exception
	 */
	public void loadCy(CY cy, String cat_code) throws Exception {
		// Looks the category row up by its CAT_CODE key; when no row matches, cy is left exactly
		// as passed in.
		String tbname = "BK_SAL_CY";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "CAT_CODE", "string", true, true, cat_code));
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow != null) {
			cy.setCat_code(orow.getStringValue("CAT_CODE"));
			cy.setCat_name(orow.getStringValue("CAT_NAME"));
			cy.setCat_scope(orow.getStringValue("CAT_SCOPE"));
			cy.setCy_code(orow.getStringValue("CY_CODE"));
			// ORDERID and MAX_COL are stored as text and parsed here, so a null or non-numeric
			// value throws NumberFormatException out of this method.
			cy.setOrderid(Integer.parseInt(orow.getStringValue("ORDERID")));
			cy.setMax_col(Integer.parseInt(orow.getStringValue("MAX_COL")));
		}
	}
	/**
	 * 加载参与者的类型信息
	 * 
	 * @param cy  包含cy_code
	 * @throws Exception
	 */
	public void loadCYType(CY cy) throws Exception {
		if(cy.getCy_code()==null){
			cy.setCytype(null);
		}
		// Whatever happens above, cy ends up holding a CYType instance, left with empty fields
		// when no BK_SAL_CY_TYPE row matches the code.
		String tbname = "BK_SAL_CY_TYPE";
		DBRow row = new DBRow();
		CYType cytype = new CYType();
		row.add(new DataField(tbname, "CY_CODE", "string", true, true, cy.getCy_code()));
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow != null) {
			cytype.setCy_code(orow.getStringValue("CY_CODE"));
			cytype.setCy_name(orow.getStringValue("CY_NAME"));
			cytype.setCy_symbol(orow.getStringValue("CY_SYMBOL"));
			cytype.setCy_unit(orow.getStringValue("CY_UNIT"));
		}
		cy.setCytype(cytype);
	}

	/**
	 * 加载参与者的配置信息
	 * 
	 * @param cy 传入cy对象，包含加载的cat_code
	 * @param cat_code
	 * @throws Exception
	 */
	public void loadcYApply(CY cy, String cat_code) throws Exception {
		// Always attaches a CYApply to cy, left with empty fields when no row exists for cat_code;
		// the single-argument overload below returns null in that case instead.
		String tbname = "BK_SAL_CY_APPLY";
		DBRow row = new DBRow();
		CYApply cyApply = new CYApply();
		row.add(new DataField(tbname, "CAT_CODE", "string", true, true, cat_code));
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow != null) {
			cyApply.setCat_code(orow.getStringValue("CAT_CODE"));
			cyApply.setOp_un_id(orow.getStringValue("OP_UN_ID"));
			cyApply.setFormula(orow.getStringValue("FORMULA"));
			cyApply.setSqltext(orow.getStringValue("SQLTEXT"));
			cyApply.setSetting_store(orow.getStringValue("SETTING_STORE"));
			cyApply.setNlsql(orow.getStringValue("NLSQL"));
		}
		cy.setApply(cyApply);
	}

	/**
	 * Returns null when the category has no BK_SAL_CY_APPLY row, so callers can tell a missing
	 * setting apart from an empty one.
	 */
	public CYApply loadcYApply(String cat_code) throws Exception {
		String tbname = "BK_SAL_CY_APPLY";
		DBRow row = new DBRow();
		CYApply cyApply = null;
		row.add(new DataField(tbname, "CAT_CODE", "string", true, true, cat_code));
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow != null) {
			cyApply = new CYApply();
			cyApply.setCat_code(orow.getStringValue("CAT_CODE"));
			cyApply.setOp_un_id(orow.getStringValue("OP_UN_ID"));
			cyApply.setFormula(orow.getStringValue("FORMULA"));
			cyApply.setSqltext(orow.getStringValue("SQLTEXT"));
			cyApply.setSetting_store(orow.getStringValue("SETTING_STORE"));
			cyApply.setNlsql(orow.getStringValue("NLSQL"));
		}
		return cyApply;
	}

	/**
	 * 加载所有参与者的信息
	 * @return
	 */
	public ArrayList<CY> loadCyList() {
		// Lists every category ordered by ORDERID; only the code, name, scope and cy_code are
		// filled, so orderid, max_col, the type and the child lists stay at their defaults. An
		// empty table gives an empty list.
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_SAL_CY");
		selectsql.append("\torder by ORDERID asc");
		Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[] {});
		ArrayList<CY> subnodes = new ArrayList<CY>();
		for (DBRow orow : co) {
			CY cy = new CY();
			cy.setCat_code(orow.getStringValue("CAT_CODE"));
			cy.setCat_name(orow.getStringValue("CAT_NAME"));
			cy.setCat_scope(orow.getStringValue("CAT_SCOPE"));
			cy.setCy_code(orow.getStringValue("CY_CODE"));
			subnodes.add(cy);
		}
		return subnodes;
	}
	
	/**
	 * Source of the target list for EmpOffer.gz_table that loadItemList stores in accList.
	 */
	private NrpTargetDAO dao=new NrpTargetDAO();
	/**
	 * Shared, mutable state on the instance: written by loadItemList and read by
	 * convertAccFormula, so two threads using one CYDAO share this list.
	 */
	private List<TargetmentManage> accList;
	/**
	 * 加载 指定参与者所有指标
	 * @param cat_code
	 * @return
	 */
	public ArrayList<CYItems> loadItemList(String cat_code) {
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_SAL_CY_ITEMS");
		selectsql.append(" where CAT_CODE=? ");
		selectsql.append(" order by CY_SORDER asc");
		// The target list is fetched before the items so that convertAccFormula has names to
		// replace for SUM items; on TargetException accList keeps its previous value, which is
		// null on a first call.
		try {
		accList= dao.GetTargetMentNumberIndex(EmpOffer.gz_table);
	} catch (TargetException e) {
		e.printStackTrace();
	}
		Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[] { cat_code });
		ArrayList<CYItems> subnodes = new ArrayList<CYItems>();
		for (DBRow orow : co) {
			CYItems item = new CYItems();
			item.setCat_code(orow.getStringValue("CAT_CODE"));
			item.setFcode(orow.getStringValue("FCODE"));
			item.setCode(orow.getStringValue("CODE"));
			item.setCy_item_code(orow.getStringValue("CY_ITEM_CODE"));
			item.setCy_item_name(orow.getStringValue("CY_ITEM_NAME"));
			item.setCy_item_type(orow.getStringValue("CY_ITEM_TYPE"));
			item.setCy_imp_formula(orow.getStringValue("CY_IMP_FORMULA"));
			item.setCy_imp_f_show(orow.getStringValue("CY_IMP_F_SHOW"));
			item.setCy_acc_type(orow.getStringValue("CY_ACC_TYPE"));
			item.setCy_acc_formula(orow.getStringValue("CY_ACC_FORMULA"));
			item.setCy_acc_f_show(orow.getStringValue("CY_ACC_F_SHOW"));
			item.setCy_valid(orow.getStringValue("CY_VALID"));
			item.setCy_sorder(Integer.parseInt(orow.getStringValue("CY_SORDER")));
			item.setCol_name(orow.getStringValue("COL_NAME"));
			// Only SUM items get a converted copy of their accumulation formula; other items leave
			// sum_acc_formula unset.
			if(CYItems.TYPE_SUM.equals(item.getCy_item_type())){
				item.setSum_acc_formula(convertAccFormula(item.getCy_acc_formula()));
			}
			subnodes.add(item);
		}
		// Re-sorts in Java with SortByItemOrder after the SQL ORDER BY.
		Collections.sort(subnodes, new SortByItemOrder());
		return subnodes;
	}
	/**
	 * 将公式中的指标与id关联
	 * @param _cy_acc_formula
	 * @return
	 */
	public String convertAccFormula(String _cy_acc_formula){
		// A null formula is treated as empty, so the result is never null.
		if(_cy_acc_formula==null){
			_cy_acc_formula="";
		}
		// Each target name, taken literally, becomes that target's code wherever it stands as a
		// whole name, not inside a longer name or code (no letter, digit or _ next to it).
		// accList must already be loaded by loadItemList before this runs.
		for(TargetmentManage tm:accList){
			// Replacements run in accList order on the already rewritten text, so a code that
			// equals a later target's name would itself be replaced. (?U) makes \w Unicode-aware,
			// so CJK characters also count as parts of a longer name. Pattern.quote and
			// Matcher.quoteReplacement keep regex symbols, $ and \ literal. Example: with targets
			// named Base (code A1) and Bonus (code B2), "Base+Bonus+BaseX" becomes "A1+B2+BaseX".
			_cy_acc_formula=_cy_acc_formula.replaceAll("(?U)(?<!\\w)"+Pattern.quote(tm.getName())+"(?!\\w)", Matcher.quoteReplacement(tm.getId().getCode()));
		}
		return _cy_acc_formula;
	}
	/**
	 * 加载指定参与者的所有变量集
	 * @param cat_code
	 * @return
	 */
	public ArrayList<CYItemsVar> loadItemVarList(String cat_code) {
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_SAL_CY_ITEMS_VAR");
		selectsql.append(" where CAT_CODE=? ");
		selectsql.append(" order by SORDER asc");
		Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[] { cat_code });
		ArrayList<CYItemsVar> subnodes = new ArrayList<CYItemsVar>();
		for (DBRow orow : co) {
			CYItemsVar itemvar = new CYItemsVar();
			itemvar.setCat_code(orow.getStringValue("CAT_CODE"));
			itemvar.setVar_code(orow.getStringValue("VAR_CODE"));
			itemvar.setVar_name(orow.getStringValue("VAR_NAME"));
			itemvar.setVar_type(orow.getStringValue("VAR_TYPE"));

			// TAGLENGTH, TAGPRECISION and SORDER are parsed as ints and throw
			// NumberFormatException if null or non-numeric.
			itemvar.setTaglength(Integer.parseInt(orow.getStringValue("TAGLENGTH")));
			itemvar.setTagprecision(Integer.parseInt(orow.getStringValue("TAGPRECISION")));

			itemvar.setVar_formula(orow.getStringValue("VAR_FORMULA"));
			itemvar.setVar_f_show(orow.getStringValue("VAR_F_SHOW"));
			itemvar.setIsvalid(orow.getStringValue("ISVALID"));
			itemvar.setSorder(Integer.parseInt(orow.getStringValue("SORDER")));
			subnodes.add(itemvar);
		}
		Collections.sort(subnodes, new SortByVarsOrder());
		return subnodes;
	}

	/**
	 * 加载指定指标的扩展性属性
	 * @param cat_code
	 * @return
	 */
	public ArrayList<CYF> loadCYFList(String cat_code) {
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_SAL_CY_F");
		// Only extension rows with f_valid=1 are returned; invalid ones never reach the CY.
		selectsql.append(" where CAT_CODE=?  and f_valid=1 ");
		selectsql.append(" order by F_SORDER asc");
		Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[] { cat_code });
		ArrayList<CYF> subnodes = new ArrayList<CYF>();
		for (DBRow orow : co) {
			CYF cyf = new CYF();

			cyf.setCat_code(orow.getStringValue("CAT_CODE"));
			cyf.setCy_item_code(orow.getStringValue("CY_ITEM_CODE"));
			cyf.setF_code(orow.getStringValue("F_CODE"));
			cyf.setF_name(orow.getStringValue("F_NAME"));
			cyf.setExt_type(orow.getStringValue("EXT_TYPE"));
			cyf.setStd_code(orow.getStringValue("STD_CODE"));
			cyf.setF_formula(orow.getStringValue("F_FORMULA"));
			cyf.setF_f_show(orow.getStringValue("F_F_SHOW"));
			cyf.setF_valid(orow.getStringValue("F_VALID"));
			cyf.setF_sorder(Integer.parseInt(orow.getStringValue("F_SORDER")));

			subnodes.add(cyf);
		}
		Collections.sort(subnodes, new SortByFOrder());
		return subnodes;
	}
	/**
	 * 保存指标配置信息，不更新 生成指标表字段
	 * 保存 CY信息，CY申报信息，CY系统指标
	 * @param cy
	 * @return 配置是否成功
	 */

	public boolean saveCy(CY cy) {
		// Writes the category row, its apply settings when present, and the system items in one
		// transaction, so a failure in any of them rolls back all three. Auto-commit is restored
		// to its earlier state before the connection is closed.
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			saveCy(cy, con);
			if (cy.getApply() != null) {
				savecYApply(cy.getApply(), con);
			}
			// System items are added only where they are missing, so saving an existing category
			// again does not duplicate them.
			savecSysItems(cy.getCat_code(), con, cy);
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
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
		return false;
	}

	/**
	 * Transaction wrapper around the Connection overload of savecYApply; returns true after commit
	 * and false after a rollback.
	 */
	public boolean savecYApply(CYApply cyApply) {
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			savecYApply(cyApply, con);
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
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
		return false;
	}

	/**
	 * Transaction wrapper around the Connection overload of savecCyItemF; true only after commit,
	 * regardless of whether a row was actually updated.
	 */
	public boolean savecCyItemF(CYItems cyitem) {
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			savecCyItemF(cyitem, con);
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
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
		return false;
	}

	public boolean savecCyItemF(CYItems item, Connection con) {
		// Updates only the formula columns of an existing item found by CY_ITEM_CODE; an unknown
		// code adds no row, so nothing is written and false is returned.
		String[][] sysindex = CYTabModel.SYSINDEX;
		String tbname = "BK_SAL_CY_ITEMS";
		TableData td = new TableData(tbname);
		int i = 0;
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "CY_ITEM_CODE", "string", true, true, item.getCy_item_code()));
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow != null) {
			// SUM items keep their formula in the accumulation columns, every other type in the
			// import columns, so only the pair matching the item type is overwritten.
			if ("SUM".equals(item.getCy_item_type())) {
				row.add(new DataField(tbname, "CY_ACC_TYPE", "string", true, false, item.getCy_acc_type()));
				row.add(new DataField(tbname, "CY_ACC_FORMULA", "string", true, false, item.getCy_acc_formula()));
				row.add(new DataField(tbname, "CY_ACC_F_SHOW", "string", true, false, item.getCy_acc_f_show()));
			} else {
				row.add(new DataField(tbname, "CY_IMP_FORMULA", "string", true, false, item.getCy_imp_formula()));
				row.add(new DataField(tbname, "CY_IMP_F_SHOW", "string", true, false, item.getCy_imp_f_show()));
			}
			td.addRow(row);
		}
		boolean bok = false;
		if (td.getRows().size() > 0) {
			bok = getDatabase().update(td, con);
		}
		return bok;
	}

	/**
	 * Transaction wrapper around savecCyItems(list, con); the returned flag is true after commit
	 * even when no item was new.
	 */
	public boolean savecCyItems(ArrayList<CYItems> cyitems) {
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			savecCyItems(cyitems, con);
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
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
		return false;
	}

	public boolean savecCyItems(ArrayList<CYItems> cyitems, Connection con) throws Exception {
		// cy and max_col are loaded lazily from the first new item's CAT_CODE, so all items in one
		// call are expected to belong to that same category.
		CY cy = null;
		int max_col = 0;
		String[][] sysindex = CYTabModel.SYSINDEX;
		String tbname = "BK_SAL_CY_ITEMS";
		TableData td = new TableData(tbname);
		int i = 0;
		for (CYItems item : cyitems) {
			DBRow row = new DBRow();
			row.add(new DataField(tbname, "CAT_CODE", "string", true, true, item.getCat_code()));
			row.add(new DataField(tbname, "FCODE", "string", true, true, item.getFcode()));
			row.add(new DataField(tbname, "CODE", "string", true, true, item.getCode()));
			// Items are identified by CAT_CODE, FCODE and CODE; existing ones are skipped, not
			// updated, so this only inserts.
			DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
			if (orow == null) {

				if (cy == null) {
					cy = new CY();
					loadCy(cy, item.getCat_code());
					max_col = cy.getMax_col();
				}
				// A new item gets a random CY_ITEM_CODE, which later lookups such as savecCyItemF
				// and deleteCyItems use as its key.
				row.add(new DataField(tbname, "CY_ITEM_CODE", "string", true, false, UUID.randomUUID().toString()));
				row.add(new DataField(tbname, "CY_ITEM_NAME", "string", true, false, item.getCy_item_name()));
				row.add(new DataField(tbname, "CY_ITEM_TYPE", "string", true, false, item.getCy_item_type()));
				row.add(new DataField(tbname, "CY_SORDER", "string", true, false, item.getCy_sorder()));
				row.add(new DataField(tbname, "CY_VALID", "string", true, false, item.getCy_valid()));
				// Each new item takes the next data column number. Example: with MAX_COL 5 in
				// BK_SAL_CY, three new items get COL_NAME "6", "7" and "8", and MAX_COL becomes 8.
				max_col++;
				row.add(new DataField(tbname, "COL_NAME", "string", true, false, Integer.toString(max_col)));
				td.addRow(row);
			}
		}

		boolean bok = false;
		// The row set is non-empty only if some item was new, so cy has been loaded by this point.
		if (td.getRows().size() > 0) {
			bok = getDatabase().save(td, con);
			cy.setMax_col(max_col);
			if (bok) {
				// The raised counter is stored on the same connection so it commits or rolls back
				// with the inserted items; the data table is then altered to add the new columns.
				saveCyMaxCol(cy, con);
				CyTableUtil.alterOrCreateDataTable(cy.getTbname(), td, cy.getCat_name());
			}
		}

		return bok;

	}

	/**
	 * keyvalue is a JSON array of objects each carrying CY_ITEM_CODE and CAT_CODE, e.g.
	 * [{"CY_ITEM_CODE":"x","CAT_CODE":"c1"}].
	 */
	public boolean deleteCyItems(String keyvalue) throws Exception {
		String tbname = "BK_SAL_CY_ITEMS";
		CY cy=null;
		JSONArray json = JSONArray.fromObject(keyvalue);
		boolean rok = true;
		TableData td = new TableData(tbname);
		for (int k = 0; k < json.size(); k++) {
			DBRow row = new DBRow();
			String pkey = "CY_ITEM_CODE";
			DataField df = new DataField();
			df.setFieldID(pkey);
			df.setPrimaryKey(true);
			df.setValue(((JSONObject) json.get(k)).get(pkey).toString());
			row.add(df);
			pkey = "CAT_CODE";
			String catcode=((JSONObject) json.get(k)).get(pkey).toString();
			DataField df1 = new DataField();
			df1.setFieldID(pkey);
			df1.setPrimaryKey(true);
			df1.setValue(catcode);
			row.add(df1);
			DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
			if (orow != null) {
				// Rows of type SYS are never deleted; only the remaining items are collected.
				if (!"SYS".equals(orow.getStringValue("CY_ITEM_TYPE"))) {
					// The category, and so the data table name, is loaded once from the first
					// deletable item's CAT_CODE.
					if(cy==null){
						cy=new CY();
						loadCy(cy,catcode);
					}
					// COL_NAME is carried on each row so that DropCol can remove the matching data
					// column after the configuration rows are deleted.
					row.add(new DataField(tbname, "COL_NAME", "string", true, false, orow.getStringValue("COL_NAME")));
					td.addRow(row);
				}
			}
		}
		// Deletion runs without an explicit transaction; when nothing qualifies, no database call
		// is made and true is returned.
		if (td.getRows().size() > 0) {
			rok = getDatabase().delete(td);
			CyTableUtil.DropCol(cy.getTbname(), td);
		}
		return rok;
	}

	public boolean savecSysItems(String cat_code, Connection con, CY cy) throws Exception {
		String[][] sysindex = CYTabModel.SYSINDEX;
		String tbname = "BK_SAL_CY_ITEMS";
		TableData td = new TableData(tbname);
		int i = 0;
		// Each SYSINDEX entry supplies the FCODE (index 4), the CODE, also used as COL_NAME (index
		// 5), and the item name (index 6).
		for (String[] index : CYTabModel.SYSINDEX) {
			DBRow row = new DBRow();
			row.add(new DataField(tbname, "CAT_CODE", "string", true, true, cat_code));
			row.add(new DataField(tbname, "FCODE", "string", true, true, index[4]));
			row.add(new DataField(tbname, "CODE", "string", true, true, index[5]));
			row.add(new DataField(tbname, "CY_ITEM_CODE", "string", true, false, UUID.randomUUID().toString()));
			row.add(new DataField(tbname, "CY_ITEM_NAME", "string", true, false, index[6]));
			row.add(new DataField(tbname, "CY_ITEM_TYPE", "string", true, false, "SYS"));
			row.add(new DataField(tbname, "CY_SORDER", "string", true, false, i));
			row.add(new DataField(tbname, "CY_VALID", "string", true, false, "1"));
			row.add(new DataField(tbname, "COL_NAME", "string", true, false, index[5]));
			DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
			// i counts only inserted rows, so the system items added in one call get CY_SORDER 0,
			// 1, 2 and so on, skipping entries that already exist.
			if (orow == null) {
				i++;
				td.addRow(row);
			}
		}
		boolean bok = false;
		if (td.getRows().size() > 0) {
			bok = getDatabase().save(td, con);
		}
		return bok;
	}

	/**
	 * 根据数据库中现存的字段创建表
	 * 
	 * @param cy
	 */
	public void synchronTabInfo(CY cy) {
		// Rebuilds or aligns the category's data table from the item rows already stored, without
		// changing any configuration.
		String tbname = "BK_SAL_CY_ITEMS";
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_SAL_CY_ITEMS");
		selectsql.append(" where CAT_CODE=? ");
		selectsql.append(" order by CY_SORDER asc");
		Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[] { cy.getCat_code() });
		TableData td1 = new TableData(tbname);
		for (DBRow row : co) {
			// Marks CAT_CODE, FCODE and CODE as key fields on each row read back before handing
			// the rows to alterOrCreateDataTable.
			row.getField("CAT_CODE").setPrimaryKey(true);
			row.getField("FCODE").setPrimaryKey(true);
			row.getField("CODE").setPrimaryKey(true);
			td1.addRow(row);
		}
		CyTableUtil.alterOrCreateDataTable(cy.getTbname(), td1, cy.getCat_name());
	}

	/**
	 * 保存参与者的配置信息
	 * 
	 * @param cyApply
	 * @param con
	 * @return
	 */
	public boolean savecYApply(CYApply cyApply, Connection con) {
		// Upsert of the apply settings keyed by CAT_CODE: insert when no row exists, otherwise
		// update.
		String tbname = "BK_SAL_CY_APPLY";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "CAT_CODE", "string", true, true, cyApply.getCat_code()));
		// A null OP_UN_ID is stored as an empty string; the other columns are passed as they are.
		row.add(new DataField(tbname, "OP_UN_ID", "string", true, false, cyApply.getOp_un_id() == null ? "" : cyApply.getOp_un_id()));
		row.add(new DataField(tbname, "FORMULA", "string", true, false, cyApply.getFormula()));
		row.add(new DataField(tbname, "SQLTEXT", "string", true, false, cyApply.getSqltext()));
		row.add(new DataField(tbname, "SETTING_STORE", "string", true, false, cyApply.getSetting_store()));
		row.add(new DataField(tbname, "NLSQL", "string", true, false, cyApply.getNlsql()));
		TableData td = new TableData(tbname);
		td.addRow(row);
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow == null) {
			getDatabase().save(td, con);
		} else {
			getDatabase().update(td, con);
		}
		// Returns true whatever save or update report; only a thrown exception reaches the
		// caller's rollback.
		return true;
	}

	public boolean saveCy(CY cy, Connection con) {
		String tbname = "BK_SAL_CY";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "CAT_CODE", "string", true, true, cy.getCat_code()));
		row.add(new DataField(tbname, "CAT_NAME", "string", true, false, cy.getCat_name()));
		row.add(new DataField(tbname, "CAT_SCOPE", "string", true, false, cy.getCat_scope()));
		row.add(new DataField(tbname, "CY_CODE", "string", true, false, cy.getCy_code()));
		row.add(new DataField(tbname, "ORDERID", "string", true, false, cy.getOrderid()));
		// 未指定表名时由类别编码生成
		if ("".equals(cy.getTbname())) {
			String _tbname = cy.getCat_code().toUpperCase().replaceAll("-", "").substring(0, 10);
			cy.setTbname(_tbname);
		}
		row.add(new DataField(tbname, "TBNAME", "string", true, false, cy.getTbname()));
		TableData td = new TableData(tbname);
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		// MAX_COL is copied from the existing row on update and set to 0 on insert, so re-saving a
		// category never resets its column counter.
		int max_col = 0;
		if (orow != null) {
			max_col = Integer.parseInt(orow.getStringValue("MAX_COL"));
		}
		if (orow == null) {
			row.add(new DataField(tbname, "MAX_COL", "string", true, false, max_col));
			td.addRow(row);
			getDatabase().save(td, con);
		} else {
			row.add(new DataField(tbname, "MAX_COL", "string", true, false, max_col));
			td.addRow(row);
			getDatabase().update(td, con);
		}
		return true;
	}
	/**
	 * Upsert that writes only CAT_CODE and MAX_COL; savecCyItems calls it after adding columns so
	 * the counter stays in step with the data table.
	 */
	public boolean saveCyMaxCol(CY cy, Connection con) {
		String tbname = "BK_SAL_CY";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "CAT_CODE", "string", true, true, cy.getCat_code()));
		row.add(new DataField(tbname, "MAX_COL", "string", true, false, cy.getMax_col()));
		TableData td = new TableData(tbname);
		td.addRow(row);
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow == null) {
			getDatabase().save(td, con);
		} else {
			getDatabase().update(td, con);
		}
		return true;
	}

	public boolean removeCy(String cat_code) {
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			// The category is loaded before its rows are deleted so that its table name is still
			// available for DropTable after the commit.
			CY cy = new CY();
			loadCy(cy, cat_code);

			String del_cy_f_sql = "delete from BK_SAL_CY_F where CAT_CODE=?";
			String del_cy_var_sql = "delete from BK_SAL_CY_ITEMS_VAR where CAT_CODE=?";
			String del_cy_items_sql = "delete from BK_SAL_CY_ITEMS where CAT_CODE=?";
			String del_cy_apply_sql = "delete from BK_SAL_CY_APPLY where CAT_CODE=?";
			String del_sal_offer_sql = "delete from BK_SAL_OFFER where CAT_CODE=?";
			String del_cy_sql = "delete from BK_SAL_CY where CAT_CODE=?";
			Object[] cond = new String[] { cat_code };
			// Child configuration tables are cleared before BK_SAL_CY itself, all on the same
			// connection, so any failure rolls the whole removal back.
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_cy_f_sql, cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_cy_var_sql, cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_cy_items_sql, cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_cy_apply_sql, cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_sal_offer_sql, cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_cy_sql, cond), con);
			// Same name rule as in saveCy: upper-case, strip hyphens, keep the first 10
			// characters.
			String _tbname = cat_code.toUpperCase().replaceAll("-", "").substring(0, 10);
			//target中的remove
			String tcode = CyTableUtil.TBPRE + _tbname;
			String del_r_sql_0 = "delete from  TARGET_MANAGE where code=?";
			String del_r_sql_1 = "delete from  TARGETMENT_MANAGE where fcode=?";
			Object[] cond_r = new String[] { tcode };
			// Target rows that point to the table by fcode are deleted before the TARGET_MANAGE
			// row with that code.
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_r_sql_1, cond_r), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_r_sql_0, cond_r), con);
			//target中的view
			String vcode = TargetUtil.VIEWPRE + _tbname;
			String del_v_sql_0 = "delete from  TARGET_VIEW where vcode=?";
			String del_v_sql_1 = "delete from  TARGETMENT_VIEW_MANAGE where vcode=?";
			String del_v_sql_2 = "delete from  TARGETMENT_SERACH_MANAGE where vcode=?";
			String del_v_sql_3 = "delete from  TARGETMENT_SEARCH_CONSTOM where vcode=?";
			Object[] cond_v = new String[] { vcode };
			// View entries are cleared from the custom search, search and view-manage tables
			// before the TARGET_VIEW row itself.
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_v_sql_3, cond_v), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_v_sql_2, cond_v), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_v_sql_1, cond_v), con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_v_sql_0, cond_v), con);
			con.commit();
			con.setAutoCommit(oldStatu);
			//头表及其字段的配置信息清除完成后，清除头表
			if (cy != null) {
				// The table is dropped after the commit, outside the transaction, so if the drop
				// throws, the rollback in the catch block undoes nothing and the method returns
				// false while the configuration rows are already gone.
				CyTableUtil.DropTable(cy.getTbname());
			}
			return true;
		} catch (Exception e) {
			// The exception itself is not printed here; only a failing rollback is reported.
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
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
		return false;
	}
}
