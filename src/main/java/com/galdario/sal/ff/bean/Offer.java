/*
 * Holds one salary-adjustment run for a set of employees and evaluates its configured items and
 * formulas in bulk. loadOfferEmps or AddEmpOffer fill selEmps, keyed by employee id. setCy must
 * come first, because most calculations walk the CY's items, variables and formula list.
 * initValues fills variables, standard indexes, import items and accumulation items; calValue or
 * calAllValue then apply each formula in list order and write rows back in batches of 200. The
 * batch methods build one variable map per employee, evaluate the formula once through the shared
 * ShowTranslate, and read results back by position, so both passes over the employees must visit
 * them in the same order.
 */
package com.galdario.sal.ff.bean;

import bsh.EvalError;

import com.galdario.bsh.FormulaEvalError;
import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.translate.ShowTranslate;
import com.galdario.sal.cy.bean.CY;
import com.galdario.sal.cy.bean.CYF;
import com.galdario.sal.cy.bean.CYItems;
import com.galdario.sal.cy.bean.CYItemsVar;
import com.galdario.sal.ff.model.OfferDao;
import com.galdario.sal.ff.model.OfferRead;
import com.galdario.sal.std.bean.stdBean;
import com.galdario.sal.util.CyTableUtil;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.util.TargetException;
import com.galdario.util.AgentLogger;
import com.galdario.util.CloneUtil;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class Offer implements Serializable, Cloneable {

	/**
	 * Lookup table of configuration rows, each a String[] of five entries; getGzConfig matches on
	 * index 1 and queryTargetInfo uses that match as a membership test.
	 */
	public static String[][] GZCONFIG = {
			{ "事业单位工资子集", "RS_A88", "A8802", "A8843", "DATE" },
			{ "工资子集(企业)", "RS_AJS01", "AJS0101", "AJS0200", "NUMBER" },
			{ "工资子集", "RS_ABK03", "ABK0301", "ABK0400", "DATE" },
			{ "机关/参公单位工资子集", "RS_A58", "A58Z0", "A58Z1", "DATE" },
			{ "个人缴费情况", "RS_AZ1", "AZ1Z0", "AZ1Z1", "DATETIME" },
			{ "基本养老保险个人帐户情况", "RS_AZ2", "AZ1Z0", "AZ1Z1", "DATETIME" } };

	/**
	 * 根据fcode在GZCONFIG获取对应配置信息
	 */
	public static String[] getGzConfig(final String fcode) {
		// Linear scan in declaration order; the first row whose index-1 entry equals fcode wins,
		// and the shared row array itself is returned, not a copy.
		for (final String[] config : GZCONFIG) {
			// fcode must be non-null here, since equals is called on it rather than on the table
			// entry.
			if (fcode.equals(config[1]))
				return config;
		}
		// No matching row gives null, which queryTargetInfo treats as "not a known table".
		return null;
	}

	/**
	 * Selected employees keyed by employee id; putting an existing id replaces the earlier
	 * EmpOffer.
	 */
	private HashMap<String, EmpOffer> selEmps = new HashMap<String, EmpOffer>();
	private OfferRead offerread = null;
	/**
	 * ADD, UPDATE and NONE are operator values; ConfirmSalFF compares each entry's OPERATOR
	 * against NONE to decide whether to apply it.
	 */
	public static String ADD = "ADD";
	public static String UPDATE = "UPDATE";
	public static String NONE = "NONE";
	// 引用的调薪方案对象cy
	private CY cy = null;
	public static String SESSION_NAME = "BK_SAL_OFFER_SESSION";
	public static String SESSION_BIND_NAME = "BK_SAL_OFFER_BIND_SESSION";

	/**
	 * Category code; with hyphens removed and upper-cased, its first 10 characters name the
	 * per-category table.
	 */
	private String cat_code;
	// 加薪年月(yyyyMM)
	private int s_ym;
	// 加薪次数
	private int s_n = 0;
	private String op_un_id;
	// 加薪年份
	private int s_y = 0;
	// 加薪月份
	private int s_m = 0;
	/**
	 * Quarter 1 to 4, derived only in setS_ym and used as the parameter for quarterly accumulation
	 * filters.
	 */
	private int s_q = 0;
	// 记录方案是否已经被确定（已经执行生成过，0-否，1-是）
	private String is_sure = "0";

	// 加薪时间
	private Date s_time;

	public String getCat_code() {
		return cat_code;
	}

	public void setCat_code(final String cat_code) {
		this.cat_code = cat_code;
	}

	public int getS_ym() {
		return s_ym;
	}

	/**
	 * Splits a yyyyMM value, e.g. 202407 gives s_y 2024 and s_m 7, then s_q 3; year and month are
	 * only filled while still 0, so a later call with another ym keeps the earlier year and month.
	 */
	public void setS_ym(final int s_ym) {
		this.s_ym = s_ym;
		// Integer.toString(s_ym) must have at least 6 digits, or substring throws
		// StringIndexOutOfBoundsException.
		if (this.s_y == 0) {
			this.s_y = Integer.parseInt(Integer.toString(this.s_ym).substring(
					0, 4));
		}

		if (this.s_m == 0) {
			this.s_m = Integer.parseInt(Integer.toString(this.s_ym).substring(
					4, 6));
		}

		// Default quarter is 1, which also stays in place when s_m lies outside 1 to 12.
		this.s_q = 1;
		if (this.s_m >= 1 && this.s_m <= 3) {
			this.s_q = 1;
		} else if (this.s_m >= 4 && this.s_m <= 6) {
			this.s_q = 2;
		} else if (this.s_m >= 7 && this.s_m <= 9) {
			this.s_q = 3;
		} else if (this.s_m >= 10 && this.s_m <= 12) {
			this.s_q = 4;
		}

	}

	public int getS_n() {
		return s_n;
	}

	public void setS_n(final int s_n) {
		this.s_n = s_n;
	}

	public String getOp_un_id() {
		return op_un_id;
	}

	public void setOp_un_id(final String op_un_id) {
		this.op_un_id = op_un_id;
	}

	public int getS_y() {
		return s_y;
	}

	public void setS_y(final int s_y) {
		this.s_y = s_y;
	}

	public int getS_m() {
		return s_m;
	}

	public void setS_m(final int s_m) {
		this.s_m = s_m;
	}

	public String getIs_sure() {
		return is_sure;
	}

	public void setIs_sure(final String is_sure) {
		this.is_sure = is_sure;
	}

	public Date getS_time() {
		return s_time;
	}

	public OfferRead getOfferread() {
		return offerread;
	}

	public void setOfferread(final OfferRead offerread) {
		this.offerread = offerread;
	}

	public void setS_time(final Date s_time) {
		this.s_time = s_time;
	}

	public CY getCy() {
		return cy;
	}

	/**
	 * Replaces the reader as well, so offerread always wraps the CY most recently set.
	 */
	public void setCy(final CY cy) {
		this.cy = cy;
		this.offerread = new OfferRead(this.cy);
	}

	@SuppressWarnings("unchecked")
	public void loadOfferEmps() throws Exception {
		long statl = System.currentTimeMillis();
		// Table name rule: e.g. cat_code "a1b2-c3d4-e5f6" becomes "A1B2C3D4E5F6" and then
		// "A1B2C3D4E5"; fewer than 10 characters after removing hyphens makes substring throw.
		final String _tbname = getCat_code().toUpperCase()
				.replaceAll("-", "").substring(0, 10);
		final String tbname = CyTableUtil.TBPRE + _tbname;
		final StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		selectsql.append(" CY_S_YM=? ");
		selectsql.append(" and CY_CAT_CODE=? ");
		selectsql.append(" and CY_S_N=? ");
		selectsql.append(" and CY_OP_UN_ID=? ");

		// Parameter order must match the four placeholders: ym, category, count, operating unit.
		final ArrayList parameters = new ArrayList();
		parameters.add(this.s_ym);
		parameters.add(this.cat_code);
		parameters.add(this.s_n);
		parameters.add(this.op_un_id);
		final Collection<DBRow> co = BaseBO.getInstance().output(
				selectsql.toString(), parameters.toArray());
		for (final Iterator iter = co.iterator(); iter.hasNext();) {
			final DBRow info = (DBRow) iter.next();
			final String empid = (String) info.getField("CY_ID").getValue();
			// The five identifying columns are flagged as key fields on the row before it is kept,
			// since the same DBRow is later handed to TableData for the update.
			info.getField("CY_ID").setPrimaryKey(true);
			info.getField("CY_S_YM").setPrimaryKey(true);
			info.getField("CY_CAT_CODE").setPrimaryKey(true);
			info.getField("CY_S_N").setPrimaryKey(true);
			info.getField("CY_OP_UN_ID").setPrimaryKey(true);

			// CALVARS holds the variable map that initItemVars serialised; rows without it get an
			// InfoH with no VARNAMEH entry.
			final String objstr = info.getStringValue("CALVARS");
			final HashMap InfoH = new HashMap();
			HashMap varH = null;
			if (StringUtils.isNotBlank(objstr)) {
				final Object storedVars = CloneUtil.getObjectFromString(objstr,
						HashMap.class);
				// Stored data may come back as a HashMap or as a Hashtable; a Hashtable is copied
				// into a new HashMap so callers can always cast VARNAMEH to HashMap.
				if (storedVars instanceof HashMap) {
					varH = (HashMap) storedVars;
					InfoH.put(EmpOffer.VARNAMEH, varH);
				} else {
					varH = new HashMap();
					varH.putAll((Hashtable) storedVars);
					InfoH.put(EmpOffer.VARNAMEH, varH);
				}
			}
			final EmpOffer empoffer = new EmpOffer();
			empoffer.setInfoH(InfoH);
			empoffer.setEmpid(empid);
			empoffer.setYm(this.s_ym);
			empoffer.setN(this.s_n);
			empoffer.setInfo(info);
			empoffer.setCy(this.cy);
			selEmps.put(empoffer.getEmpid(), empoffer);
		}

		long endl = System.currentTimeMillis();
		AgentLogger.info("offerdao.loadOfferEmps-->" + (endl - statl));
	}

	@SuppressWarnings("unchecked")
	public void calValue(final String empid) throws EvalError, NotDefinedError,
			FormulaEvalError {

		final String empids[] = empid.split(",");

		long startl = System.currentTimeMillis();
		this.batchCalValue(empids);
		long endl = System.currentTimeMillis();
		AgentLogger
				.info("calValue 01:batchCalValue()-->" + (endl - startl));

		startl = System.currentTimeMillis();
		final String _tbname = getCat_code().toUpperCase()
				.replaceAll("-", "").substring(0, 10);
		final String realtable = CyTableUtil.TBPRE + _tbname;
		final TableData td = new TableData(realtable);
		int i = 0;

		// Every non-blank id must be present in selEmps, since the looked-up EmpOffer is used
		// without a null check.
		for (final String _empid : empids) {
			if (StringUtils.isBlank(_empid))
				continue;
			final EmpOffer empoffer = selEmps.get(_empid);

			td.addRow(empoffer.getInfo());
			// Flushes after each 200th row: with 450 rows, updates run after rows 200 and 400, and
			// the last 50 go in the check below.
			if (i % 200 == 199) {
				BaseBO.getInstance().getDatabase().update(td);
				td.clear();
			}
			i++;
		}
		// Writes the partial final batch; an empty id list sends no update at all.
		if (td.size() > 0) {
			BaseBO.getInstance().getDatabase().update(td);
			td.clear();
		}

		endl = System.currentTimeMillis();
		AgentLogger.info("calValue 02:getDatabase().update()-->"
				+ (endl - startl));

	}

	/**
	 * Same as batchCalStd but over every selected employee; the result is written as a Double into
	 * the column of the item that the formula targets.
	 */
	public void batchCalAllStd(final CYF cyf, final stdBean std) {
		final CYItems item = this.getItemsInfo(cyf.getCy_item_code());

		final Collection<EmpOffer> _selEmps = this.selEmps.values();
		for (final Iterator iter = _selEmps.iterator(); iter.hasNext();) {
			final EmpOffer empoffer = (EmpOffer) iter.next();

			final double std_val = empoffer.calStdValue(std, this);

			// 更新表字段
			final String fieldName = CyTableUtil.TPRE + item.getCol_name();
			// A missing column is appended as a new DataField; an existing one is overwritten in
			// place.
			final DataField df = empoffer.getInfo().getField(fieldName);
			if (df == null) {
				empoffer.getInfo().add(
						new DataField("", fieldName, "string", true, false,
								std_val));
			} else {
				df.setValue(new Double(std_val));
			}
		}
	}

	/**
	 * Applies each formula entry of the CY, in list order, to the given employees only; later
	 * entries read field values that earlier entries just wrote.
	 */
	public void batchCalValue(final String[] empids) throws EvalError,
			NotDefinedError, FormulaEvalError {
		final ArrayList<CYF> cyfs = this.cy.getCyfs();

		for (final Iterator iter1 = cyfs.iterator(); iter1.hasNext();) {
			final CYF cyf = (CYF) iter1.next();

			// An f_valid of "0" disables the entry; standard-type entries run for any other
			// f_valid, while formula entries need f_valid "1" and a non-blank formula.
			if ("0".equals(cyf.getF_valid())) {
				continue;
			}

			final String f_formula = cyf.getF_formula();

			if (CYF.STAND.equals(cyf.getExt_type())) {
				final stdBean std = cyf.getStd();
				batchCalStd(cyf, std, empids);
			} else if (!StringUtils.isBlank(f_formula)
					&& "1".equals(cyf.getF_valid())) {
				batchCalFormula(cyf, empids);
			}
		}
	}

	/**
	 * Computes a standard value per listed employee through EmpOffer.calStdValue and stores it in
	 * the target item's column.
	 */
	public void batchCalStd(final CYF cyf, final stdBean std,
			final String[] empids) {
		final CYItems item = getItemsInfo(cyf.getCy_item_code());

		for (final String _empid : empids) {
			if (StringUtils.isBlank(_empid))
				continue;
			final EmpOffer empoffer = this.selEmps.get(_empid);
			// 计算值
			final double std_val = empoffer.calStdValue(std, this);
			// 更新表字段
			final String fieldName = CyTableUtil.TPRE + item.getCol_name();
			final DataField df = empoffer.getInfo().getField(fieldName);
			if (df == null) {
				empoffer.getInfo().add(
						new DataField("", fieldName, "string", true, false,
								std_val));
			} else {
				df.setValue(new Double(std_val));
			}
		}
	}

	/**
	 * Builds one variable map per listed employee, evaluates the formula once for all of them, and
	 * writes each result into the target item's column.
	 */
	public void batchCalFormula(final CYF cyf, final String[] empids)
			throws EvalError, NotDefinedError, FormulaEvalError {

		HashMap fileds = null;
		HashMap varsH = null;
		final ArrayList VarsHs = new ArrayList();
		// 获取所有需要计算公式的值
		for (final String _empid : empids) {
			if (StringUtils.isBlank(_empid))
				continue;

			final EmpOffer empoffer = this.selEmps.get(_empid);

			fileds = new HashMap();
			varsH = new HashMap();

			// 主要是为了对null值进行转化处理
			final ArrayList<CYItems> cyItems = this.cy.getCyItems();
			for (final CYItems items : cyItems) {
				final String fieldName = CyTableUtil.TPRE + items.getCol_name();
				final DataField df = empoffer.getInfo().getField(fieldName);
				if (df == null) {
					final Object o = EmpOffer.getNullValue(items.getFcode(),
							items.getCode(), fieldName);
					varsH.put(items.getCy_item_name(), o);
				} else {
					final Object o = EmpOffer.getValue(items.getFcode(),
							items.getCode(), fieldName, empoffer.getInfo());
					varsH.put(items.getCy_item_name(), o == null ? "" : o);
				}
			}
			fileds.clear();
			fileds = null;

			// Saved calculation variables override same-named item values, so VARNAMEH must exist
			// in InfoH here, as initItemVars guarantees.
			varsH.putAll((HashMap) empoffer.getInfoH().get(EmpOffer.VARNAMEH));
			final ArrayList<CYItemsVar> cyItemVars = this.cy.getCyItemVars();

			// Only variables with a blank formula and isvalid "1" or "0" are put in, overriding
			// anything of the same name already in the map.
			for (final CYItemsVar itemsvar : cyItemVars) {
				// 只加载数值型参变量
				if (StringUtils.isBlank(itemsvar.getVar_formula().trim())
						&& "1".equals(itemsvar.getIsvalid())) {
					varsH.put(itemsvar.getVar_name(),
							EmpOffer.getVarValue(itemsvar));
				} else if (StringUtils.isBlank(itemsvar.getVar_formula().trim())
						&& "0".equals(itemsvar.getIsvalid())) {
					varsH.put(itemsvar.getVar_name(),
							EmpOffer.getVarValue(itemsvar));
				}
			}
			VarsHs.add(varsH);
		}

		// 批量计算值
		final Object[] rvs = this.translate.batchExplain(cyf.getF_formula(),
				VarsHs);

		int i = 0;
		final CYItems item = this.getItemsInfo(cyf.getCy_item_code());
		for (final String _empid : empids) {
			if (StringUtils.isBlank(_empid))
				continue;
			final EmpOffer empoffer = this.selEmps.get(_empid);

			final String fieldName = CyTableUtil.TPRE + item.getCol_name();
			final DataField df = empoffer.getInfo().getField(fieldName);
			if (df == null) {

				empoffer.getInfo().add(
						new DataField("", fieldName, "string", true, false,
								rvs[i]));
			} else {
				df.setValue(rvs[i]);
			}
			i++;
		}
	}

	/**
	 * First item whose code matches, or null; callers dereference the result, so a formula's
	 * target item code must exist among the CY's items.
	 */
	public CYItems getItemsInfo(final String cy_item_code) {
		final ArrayList<CYItems> cyItems = this.cy.getCyItems();
		for (final CYItems items : cyItems) {
			if (items.getCy_item_code().equals(cy_item_code)) {
				return items;
			}
		}
		return null;
	}

	public void deleteEmp(final String empid) {
		this.selEmps.remove(empid);
	}

	/**
	 * Whole-run counterpart of calValue: recomputes every selected employee and writes all rows
	 * back in batches of 200.
	 */
	public void calAllValue() throws EvalError, NotDefinedError,
			FormulaEvalError {
		long startl = System.currentTimeMillis();
		this.batchCalAllValue();
		long endl = System.currentTimeMillis();
		AgentLogger
				.info("calValue 01:batchCalValue()-->" + (endl - startl));
		startl = System.currentTimeMillis();
		final String _tbname = getCat_code().toUpperCase()
				.replaceAll("-", "").substring(0, 10);
		final String realtable = CyTableUtil.TBPRE + _tbname;
		final TableData td = new TableData(realtable);
		// 循环更新每个人员的基础表信息
		int i = 0;
		// Both the calculation and this write loop walk selEmps.values(), so nothing may add or
		// remove employees in between.
		final Collection<EmpOffer> _selEmps = this.selEmps.values();
		for (final Iterator iter = _selEmps.iterator(); iter.hasNext();) {
			final EmpOffer empoffer = (EmpOffer) iter.next();
			td.addRow(empoffer.getInfo());
			if (i % 200 == 199) {
				BaseBO.getInstance().getDatabase().update(td);
				td.clear();
			}
			i++;
		}
		if (td.size() > 0) {
			BaseBO.getInstance().getDatabase().update(td);
			td.clear();
		}
		endl = System.currentTimeMillis();
		AgentLogger.info("calValue 02:getDatabase().update-->"
				+ (endl - startl));
	}

	@SuppressWarnings("unchecked")
	public void batchCalAllValue() throws EvalError, NotDefinedError,
			FormulaEvalError {
		final ArrayList<CYF> cyfs = this.cy.getCyfs();

		for (final Iterator iter1 = cyfs.iterator(); iter1.hasNext();) {
			final CYF cyf = (CYF) iter1.next();

			if ("0".equals(cyf.getF_valid())) {
				continue;
			}

			final String f_formula = cyf.getF_formula();

			if (CYF.STAND.equals(cyf.getExt_type())) {
				final stdBean std = cyf.getStd();
				batchCalAllStd(cyf, std);
			} else if (!StringUtils.isBlank(f_formula)
					&& "1".equals(cyf.getF_valid())) {
				batchCalAllFormula(cyf);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void batchCalAllFormula(final CYF cyf) throws EvalError,
			NotDefinedError, FormulaEvalError {

		HashMap fileds = null;
		HashMap varsH = null;
		final ArrayList VarsHs = new ArrayList();
		// 获取所有需要计算公式的值
		final Collection<EmpOffer> _selEmps = this.selEmps.values();
		for (final Iterator iter = _selEmps.iterator(); iter.hasNext();) {
			final EmpOffer empoffer = (EmpOffer) iter.next();

			fileds = new HashMap();
			varsH = new HashMap();

			// 主要是为了对null值进行转化处理
			final ArrayList<CYItems> cyItems = this.cy.getCyItems();
			for (final CYItems items : cyItems) {
				final String fieldName = CyTableUtil.TPRE + items.getCol_name();
				final DataField df = empoffer.getInfo().getField(fieldName);
				if (df == null) {
					final Object o = EmpOffer.getNullValue(items.getFcode(),
							items.getCode(), fieldName);
					varsH.put(items.getCy_item_name(), o);
				} else {
					final Object o = EmpOffer.getValue(items.getFcode(),
							items.getCode(), fieldName, empoffer.getInfo());
					varsH.put(items.getCy_item_name(), o == null ? "" : o);
				}
			}
			fileds.clear();
			fileds = null;

			varsH.putAll((HashMap) empoffer.getInfoH().get(EmpOffer.VARNAMEH));
			final ArrayList<CYItemsVar> cyItemVars = this.cy.getCyItemVars();
			for (final CYItemsVar itemsvar : cyItemVars) {
				// 只加载数值型参变量
				if (StringUtils.isBlank(itemsvar.getVar_formula().trim())
						&& "1".equals(itemsvar.getIsvalid())) {
					varsH.put(itemsvar.getVar_name(),
							EmpOffer.getVarValue(itemsvar));
				} else if (StringUtils.isBlank(itemsvar.getVar_formula().trim())
						&& "0".equals(itemsvar.getIsvalid())) {
					varsH.put(itemsvar.getVar_name(),
							EmpOffer.getVarValue(itemsvar));
				}
			}
			VarsHs.add(varsH);
		}

		// 批量计算值
		final Object[] rvs = this.translate.batchExplain(cyf.getF_formula(),
				VarsHs);

		int i = 0;
		// An unmodified HashMap iterates in the same order both times, which is what lets rvs[i]
		// match the employee at position i.
		for (final Iterator iter = _selEmps.iterator(); iter.hasNext();) {
			final EmpOffer empoffer = (EmpOffer) iter.next();
			final CYItems item = this.getItemsInfo(cyf.getCy_item_code());
			// 更新表字段
			final String fieldName = CyTableUtil.TPRE + item.getCol_name();
			final DataField df = empoffer.getInfo().getField(fieldName);
			if (df == null) {
				empoffer.getInfo().add(
						new DataField("", fieldName, "string", true, false,
								rvs[i]));
			} else {
				df.setValue(rvs[i]);
			}
			i++;
		}
	}

	/**
	 * 修改value基础表某个员工的指定列的值
	 */
	public void Update(final String empid, final String name, final String value) {
		final EmpOffer empoffer = this.selEmps.get(empid);

		if (empoffer != null) {
			empoffer.Update(name, value);
		}
	}

	/**
	 * Preparation before formulas run: variables and standard indexes first, then import items,
	 * then accumulation items, each in item-list order.
	 */
	public void initValues() throws EvalError, NotDefinedError,
			FormulaEvalError {
		this.initItemVars();
		final ArrayList<CYItems> cyItems = this.cy.getCyItems();
		for (final CYItems items : cyItems) {
			if (CYItems.TYPE_IMP.equals(items.getCy_item_type())) {
				// 导入项目的值需要重新计算
				if (StringUtils.isBlank(items.getCy_imp_formula())) {
					continue;
				}
				// 批量计算导入项值
				this.batchCalIMPItems(items);
			} else if (CYItems.TYPE_SUM.equals(items.getCy_item_type())) {
				// Accumulation items are skipped when cy_acc_formula is blank, although
				// batchCalAccItems reads getSum_acc_formula for the SQL.
				if (StringUtils.isBlank(items.getCy_acc_formula())) {
					continue;
				}

				// 计算累计项值
				this.batchCalAccItems(items);
			}
		}
	}

	/**
	 * 修改每个员工的计算参数(包括标准值，新的参变量，导入型参变量)
	 */
	public void initItemVars() throws EvalError, NotDefinedError,
			FormulaEvalError {
		// 参变量计算后的值
		final ArrayList<CYItemsVar> cyItemVars = this.cy.getCyItemVars();
		for (final CYItemsVar itemsvar : cyItemVars) {
			// Variables without a formula are not evaluated here; batchCalFormula copies them in
			// later.
			if (StringUtils.isBlank(itemsvar.getVar_formula()))
				continue;
			BatchItemVars(itemsvar);
		}

		// 需要将标准值也放到计算参变量中
		int i = 0;
		final Collection<EmpOffer> _c = this.selEmps.values();
		for (final Iterator iter = _c.iterator(); iter.hasNext();) {
			final EmpOffer eo = (EmpOffer) iter.next();

			// Makes sure VARNAMEH exists before calStandVars, which reads it without a null check.
			HashMap varH = (HashMap) eo.getInfoH().get(EmpOffer.VARNAMEH);
			if (varH == null) {
				varH = new HashMap(10);
			}
			eo.getInfoH().put(EmpOffer.VARNAMEH, varH);

			// 计算标准项的值
			final ArrayList<CYF> cyfs = this.cy.getCyfs();
			for (final Iterator iter1 = cyfs.iterator(); iter1.hasNext();) {
				final CYF cyf = (CYF) iter1.next();

				if ("0".equals(cyf.getF_valid())) {
					continue;
				}

				if (CYF.STAND.equals(cyf.getExt_type())) {
					final stdBean std = cyf.getStd();
					calStandVars(std, eo);
				}
			}
			// 将map的值写入数据库字段CALVARS
			final String objstr = CloneUtil.object2String(varH);
			// add is called, not setValue, so an existing CALVARS field is handled however
			// DBRow.add treats duplicates.
			eo.getInfo().add(
					new DataField("", "CALVARS", "string", true, false, objstr));
			i++;
		}
	}

	/**
	 * 按照标准值定义计算值
	 */
	@SuppressWarnings("unchecked")
	public void calStandVars(final stdBean std, final EmpOffer eo) {
		Object hvalue = null;
		Object vvalue = null;

		if (!StringUtils.isBlank(std.getStd_h_index())) {
			final String std_h_index = std.getStd_h_index();
			// The index takes the form "table.column"; the part before the first dot keys a list
			// of rows in InfoH, and that list must be present.
			final String indexcode[] = std_h_index.split("\\.");
			final ArrayList infos = (ArrayList) eo.getInfoH().get(indexcode[0]);

			// Only the first row is used; an empty list passes null to getValue.
			final DBRow dr = infos.size() > 0 ? (DBRow) infos.get(0) : null;
			final Object o = eo.getValue(std_h_index, dr);

			final HashMap varH = (HashMap) eo.getInfoH().get(
					EmpOffer.VARNAMEH);
			varH.put(std_h_index, o);
		}

		if (!StringUtils.isBlank(std.getStd_v_index())) {
			final String std_v_index = std.getStd_v_index();
			final String indexcode[] = std_v_index.split("\\.");
			final ArrayList infos = (ArrayList) eo.getInfoH().get(indexcode[0]);

			final DBRow dr = infos.size() > 0 ? (DBRow) infos.get(0) : null;
			final Object o = eo.getValue(std_v_index, dr);

			final HashMap varH = (HashMap) eo.getInfoH().get(
					EmpOffer.VARNAMEH);
			varH.put(std_v_index, o);
		}

	}

	/**
	 * A single evaluator shared by every batch formula call on this object.
	 */
	private ShowTranslate translate = new ShowTranslate();

	@SuppressWarnings("unchecked")
	public void BatchItemVars(final CYItemsVar itemsvar) throws EvalError,
			NotDefinedError, FormulaEvalError {

		final ArrayList VarsHs = new ArrayList();
		// 获取所有需要计算公式的值
		final Set<Map.Entry<String, EmpOffer>> _c = this.selEmps.entrySet();
		for (final Iterator iter = _c.iterator(); iter.hasNext();) {
			final Map.Entry<String, EmpOffer> et = (Map.Entry<String, EmpOffer>) iter
					.next();
			final EmpOffer eo = et.getValue();

			final HashMap varsH = eo.getCalVarH(itemsvar);
			VarsHs.add(varsH);
		}

		// 批量计算值
		final Object[] rvs = this.translate.batchExplain(
				itemsvar.getVar_formula(), VarsHs);

		int i = 0;
		// Second pass over the same entry set, in the same order as the gathering pass, so rvs[i]
		// pairs with the right employee.
		for (final Iterator iter = _c.iterator(); iter.hasNext();) {
			final Map.Entry<String, EmpOffer> et = (Map.Entry<String, EmpOffer>) iter
					.next();
			final EmpOffer eo = et.getValue();
			// 放入参变量中
			HashMap varH = (HashMap) eo.getInfoH().get(EmpOffer.VARNAMEH);
			// A missing map is created and then put back into InfoH, so later steps can rely on
			// VARNAMEH existing.
			if (varH == null) {
				varH = new HashMap();
			}
			varH.put(itemsvar.getVar_name(), rvs[i]);

			eo.getInfoH().put(EmpOffer.VARNAMEH, varH);
			i++;
		}
	}

	/**
	 * 批量计算导入型项目
	 */
	@SuppressWarnings("unchecked")
	public void batchCalIMPItems(final CYItems items) throws EvalError,
			NotDefinedError, FormulaEvalError {
		final String cy_imp_formula = items.getCy_imp_formula();

		final ArrayList VarsHs = new ArrayList();
		// 获取所有需要计算公式的值
		final Set<Map.Entry<String, EmpOffer>> _c = this.selEmps.entrySet();
		for (final Iterator iter = _c.iterator(); iter.hasNext();) {
			final Map.Entry<String, EmpOffer> et = (Map.Entry<String, EmpOffer>) iter
					.next();
			final EmpOffer eo = et.getValue();

			final HashMap varsH = eo.getCalIMPItems(cy_imp_formula);
			VarsHs.add(varsH);
		}

		// 批量计算值
		final Object[] rvs = this.translate.batchExplain(cy_imp_formula, VarsHs);

		// 更新到数据表的值
		int i = 0;
		for (final Iterator iter = _c.iterator(); iter.hasNext();) {
			final Map.Entry<String, EmpOffer> et = (Map.Entry<String, EmpOffer>) iter
					.next();
			final EmpOffer eo = et.getValue();

			final String fieldName = CyTableUtil.TPRE + items.getCol_name();
			final DataField df = eo.getInfo().getField(fieldName);
			if (df == null) {
				// On Oracle the result is stored as returned; on other databases an empty-string
				// result is stored as null instead.
				if (JGlobals.getInstance().isOracle()) {
					eo.getInfo().add(
							new DataField("", fieldName, "string", true, false,
									rvs[i]));
				} else {
					if (rvs[i] != null && "".equals(rvs[i].toString())) {
						eo.getInfo()
								.add(new DataField("", fieldName, "string",
										true, false, null));
					} else {
						eo.getInfo().add(
								new DataField("", fieldName, "string", true,
										false, rvs[i]));
					}
				}
			} else {
				if (JGlobals.getInstance().isOracle()) {
					df.setValue(rvs[i]);
				} else {
					if (rvs[i] != null && "".equals(rvs[i].toString())) {
						df.setValue(null);
					} else {
						df.setValue(rvs[i]);
					}
				}
			}
			i++;
		}

	}

	/**
	 * 批量计算累计项目
	 */
	public void batchCalAccItems(final CYItems items) throws EvalError,
			NotDefinedError {

		final String formula = items.getSum_acc_formula();

		final StringBuffer sb = new StringBuffer();

		final ArrayList parameters = new ArrayList();
		sb.append("select SID,sum(");
		// The formula text is placed directly inside sum(...), so it must be a valid SQL
		// expression over the salary table.
		sb.append(formula);
		sb.append(") V from ");
		sb.append(EmpOffer.gz_table);
		// NEED_REPLACE_IDS is a placeholder replaced below by the chunked employee id filter.
		sb.append(" where NEED_REPLACE_IDS ");

		// Each type adds placeholders with matching parameters: month uses s_ym, quarter s_q, year
		// s_y, per-run s_n, and the combined types add the period first and s_n second.
		if (CYItems.ACC_TYPE_M.equals(items.getCy_acc_type())) {
			// 按月累计
			sb.append(" and  BkYearMonth(");
			sb.append(EmpOffer.gz_ym);
			sb.append(")=?");
			parameters.add(this.s_ym);
		} else if (CYItems.ACC_TYPE_Q.equals(items.getCy_acc_type())) {
			// 按季度累计
			sb.append(" and  BkQuarter(");
			sb.append(EmpOffer.gz_ym);
			sb.append(")=?");
			parameters.add(this.s_q);
		} else if (CYItems.ACC_TYPE_Y.equals(items.getCy_acc_type())) {
			// 按年累计
			sb.append(" and  BkYear(");
			sb.append(EmpOffer.gz_ym);
			sb.append(")=?");
			parameters.add(this.s_y);
		} else if (CYItems.ACC_TYPE_T.equals(items.getCy_acc_type())) {
			// 每次累计
			sb.append(" and  ");
			sb.append(EmpOffer.gz_n);
			sb.append("=?");
			parameters.add(this.s_n);
		} else if (CYItems.ACC_TYPE_QT.equals(items.getCy_acc_type())) {
			// 每季度每次累计
			sb.append(" and  BkQuarter(");
			sb.append(EmpOffer.gz_ym);
			sb.append(")=?");
			parameters.add(this.s_q);

			sb.append(" and  ");
			sb.append(EmpOffer.gz_n);
			sb.append("=?");
			parameters.add(this.s_n);

		} else if (CYItems.ACC_TYPE_YT.equals(items.getCy_acc_type())) {
			// 每年每次累计
			sb.append(" and  BkYear(");
			sb.append(EmpOffer.gz_ym);
			sb.append(")=?");
			parameters.add(this.s_y);

			sb.append(" and  ");
			sb.append(EmpOffer.gz_n);
			sb.append("=?");
			parameters.add(this.s_n);

		}
		sb.append(" group by sid");
		// 由于select sql中in的参数最大为1000, 为了解决这个问题而加了此处逻辑(参数太大访问效率也变低)
		final int MaxPageSize = 500;
		final StringBuffer sqlbuf = new StringBuffer();
		int pagesize = 0;
		sqlbuf.append("(");
		int osize = 0;
		final long tsize = this.selEmps.size();
		// With 1200 employees, chunks start at 0, 500 and 1000 (the last has 200 ids); an exact
		// multiple of 500, or zero employees, adds a final chunk whose list is empty, giving sid
		// in ('').
		while (pagesize * MaxPageSize <= tsize) {
			final String _ids = join("','", (pagesize * MaxPageSize),
					MaxPageSize);
			if (osize > 0) {
				sqlbuf.append(" or ");
			}

			sqlbuf.append("sid in ('");
			sqlbuf.append(_ids);
			sqlbuf.append("') ");
			osize++;
			pagesize++;
		}
		sqlbuf.append(")");
		String sql = sb.toString();
		sql = sql.replace("NEED_REPLACE_IDS", sqlbuf.toString());

		final Collection<DBRow> co = BaseBO.getInstance().output(
				sql.toString(), parameters.toArray());

		// Maps employee id to the summed value, which the code casts to String.
		final HashMap sid_v = new HashMap();
		for (final Iterator iter = co.iterator(); iter.hasNext();) {
			final DBRow info = (DBRow) iter.next();
			final String sid = (String) info.getField("SID").getValue();
			final String v = (String) info.getField("V").getValue();
			sid_v.put(sid, v);
		}

		// 循环更新,就有值了
		int i = 0;
		final Set<Map.Entry<String, EmpOffer>> _c = this.selEmps.entrySet();
		for (final Iterator iter = _c.iterator(); iter.hasNext();) {
			final Map.Entry<String, EmpOffer> et = (Map.Entry<String, EmpOffer>) iter
					.next();
			final EmpOffer eo = et.getValue();

			final String fieldName = CyTableUtil.TPRE + items.getCol_name();
			final DataField df = eo.getInfo().getField(fieldName);
			// Employees with no matching salary rows get a null value in the column.
			if (df == null) {
				eo.getInfo().add(
						new DataField("", fieldName, "string", true, false,
								sid_v.get(eo.getEmpid())));
			} else {
				df.setValue(sid_v.get(eo.getEmpid()));
			}
			i++;
		}

	}

	public final String EMPTY_STRING = "";

	/**
	 * 将选中人员中从start开始的number个人员ID用seperator连接（单引号已转义）
	 */
	public String join(final String seperator, final int start, final int number) {

		final int length = this.selEmps.size();
		if (length == 0) {
			return this.EMPTY_STRING;
		}
		final List<EmpOffer> emps = new ArrayList<EmpOffer>(this.selEmps.values());
		final StringBuffer buf = new StringBuffer();
		// Stops at the end of the list, so a start beyond the size yields an empty string.
		for (int i = start; i < length && i < (number + start); i++) {
			buf.append((i == start) ? "" : seperator);
			buf.append(StringUtils.replace(emps.get(i).getEmpid(), "'", "''"));
		}
		return buf.toString();
	}

	/**
	 * Attaches the run's CY to the employee and adds it, replacing any entry with the same id.
	 */
	public void AddEmpOffer(final EmpOffer empoffer) throws IOException,
			ClassNotFoundException, EvalError, NotDefinedError {
		empoffer.setCy(this.cy);
		this.selEmps.put(empoffer.getEmpid(), empoffer);
	}

	/**
	 * 处理传入的数据
	 */
	public void dealInputList(final List<TargetmentManage> list) {
		final ArrayList<CYItems> cyItems = this.cy.getCyItems();
		TargetmentManage mana;
		// 该控件是否为只读控件
		for (final Iterator iter = list.iterator(); iter.hasNext();) {
			mana = (TargetmentManage) iter.next();
			for (final Iterator iter1 = cyItems.iterator(); iter1.hasNext();) {
				final CYItems items = (CYItems) iter1.next();
				// 表输入项目
				final String fieldName = CyTableUtil.TPRE + items.getCol_name();
				if (mana.getId().getCode().equals(fieldName)) {
					if (CYItems.TYPE_INPUT.equals(items.getCy_item_type())) {
						mana.setIsreadonly("false");
					} else {
						mana.setIsreadonly("true");
					}
					// Only the first matching item decides the flag.
					break;
				}
			}
		}
	}

	/**
	 * 查询(工资项目中引用了所有业务项目，则业务项目就只读)，以便设置控件为只读的
	 */
	public Hashtable queryTargetInfo() {
		final Hashtable fcodeH = new Hashtable();
		final ArrayList<CYItems> cyItems = this.cy.getCyItems();
		for (final CYItems items : cyItems) {

			// 表输入项目，导入或累计时引用
			if (CYItems.TYPE_INPUT.equals(items.getCy_item_type())
					|| (CYItems.TYPE_IMP.equals(items.getCy_item_type()) && StringUtils
							.isNotBlank(items.getCy_imp_formula()))
					|| (CYItems.TYPE_SUM.equals(items.getCy_item_type()) && StringUtils
							.isNotBlank(items.getSum_acc_formula()))) {

				// 每张表中有哪些因素作为变量引用了

				final String fcode = items.getFcode();

				// The Hashtable acts as a set: each code is stored once, mapped to itself.
				if (fcodeH.get(fcode) == null && getGzConfig(fcode) != null) {
					fcodeH.put(fcode, fcode);
				}
			}

		}
		return fcodeH;
	}

	private OfferDao offerdao = new OfferDao();

	/**
	 * 刷新业务对应的表到当前的方案中
	 */
	public void ConfirmSalFF(final String changcode) throws TargetException {
		// 方案已确定过则不再刷新
		if (is_sure.equals("1")) {
			return;
		}

		final HashMap codeConfig = new HashMap();

		final TargetDAO dao = new TargetDAO();

		JSONArray sortjson = JSONArray.fromObject(changcode);
		for (int k = 0; k < sortjson.size(); k++) {

			final String fcode = ((JSONObject) sortjson.get(k)).get(
					"FCODE").toString();

			final String operator = ((JSONObject) sortjson.get(k)).get(
					"OPERATOR").toString();
			if (!NONE.equals(operator)) {
				// 将数据表中的所有字段都更新过来
				final Hashtable h = dao.GetAllUpdate(fcode);
				codeConfig.put(fcode + "F", h);
				// 逐一更新到所有的方案中
				final Set<Map.Entry<String, EmpOffer>> _c = this.selEmps
						.entrySet();
				for (final Iterator iter = _c.iterator(); iter.hasNext();) {
					final Map.Entry<String, EmpOffer> et = (Map.Entry<String, EmpOffer>) iter
							.next();
					final EmpOffer empoffer = et.getValue();
					empoffer.ConfirmSalFF(h, fcode, operator, this);
				}
			}
		}

		// The flag is set and saved only after all entries succeed; a TargetException thrown
		// earlier leaves is_sure "0".
		is_sure = "1";

		// 保存方案的确定状态
		this.offerdao.saveFFStatus(this);

	}

	/**
	 * 判断参变量是否存在未设置的数值变量
	 */
	public boolean hasEmptyVars() {
		final ArrayList<CYItemsVar> cyItemVars = getCy().getCyItemVars();
		for (final CYItemsVar itemsvar : cyItemVars) {
			if (StringUtils.isBlank(itemsvar.getVar_formula().trim())
					&& "1".equals(itemsvar.getIsvalid())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 选中的人员数据情况
	 */
	public HashMap<String, EmpOffer> getSelEmps() {
		// Returns the live map, so changes made by callers affect every later calculation.
		return this.selEmps;
	}

	public void setSelEmps(final HashMap<String, EmpOffer> selEmps) {
		this.selEmps = selEmps;
	}

}
