/*
 * Builds and runs the SQL for one cell of a statistics grid, where the cell's row and column are
 * nodes in a tree, and holds that cell's value or error. Each setting comes from the row node or
 * the column node, chosen by whether nrpConfig's cal type is "ROW": aggregate type, formula, scan
 * table, decimals and scan-history flag. The formula, aggregate type, scan table and filters are
 * also inherited from parent nodes up to the root. The setting getters store their results in
 * fields, and getFilter, appendOutFilter, getFilterShow and the getFrom* helpers build the WHERE
 * text in filterformula and filtershow, so callers must run them in the order the SQL builders use
 * before getFrom or getFileds read those fields. getCalSql returns the finished aggregate SQL,
 * while Calc runs it through a DAO shared by every cell and leaves the outcome in value, error and
 * errorMsg.
 */
package com.galdario.nrp.bean;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.nrp.cal.CalModel;
import com.galdario.nrp.cal.CellCalException;
import com.galdario.nrp.model.CellDAO;
import com.galdario.nrp.model.TargetRelationDAO;
import com.galdario.passport.UserSession;
import com.galdario.tjfx.cal.TjCellCalException;
import com.galdario.util.SqlConvertUtil;
import com.altedor.software.tool.JGlobals;
import com.lantaria.formtemplate.map.BaseMap;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.util.JSONUtils;

import org.apache.log4j.Logger;

public class Cell implements Serializable,Cloneable {
	/**
	 * Gates the SQL logging in getAnalysisSql and getSql; nothing in this class sets it to true.
	 */
	private static boolean bdebug = false;
	/**
	 * The logger is keyed on CalModel, so messages from this class appear under that category.
	 */
	private static Logger logger = Logger.getLogger(CalModel.class);
	/**
	 * Written verbatim as the C column of the aggregate select in getSql, so the caller can match
	 * result rows to cells.
	 */
	private int colnum=0;
	private int x;
	private int y;
	/**
	 * Aggregate codes compared against cal_type in getSql; 0 is reserved as "not set", which
	 * getCalType(Node) treats as "inherit from parent".
	 */
	public static int TSUM=1;
	public static int TCOUNT=2;
	public static int TMAX=3;
	public static int TMIN=4;
	public static int TAVG=5;
	/**
	 * Zero-based grid positions; isCalNode adds 1 before comparing them with the one-based numbers
	 * in a node's formulascope.
	 */
	private int array_x;
	private int array_y;
	/**
	 * Cached by getDigital; getShowValue reads this field directly, so it holds the last value
	 * getDigital computed (toString refreshes it first).
	 */
	private int digital=0;
	private Node colnode;
	private Node rownode;
	/**
	 * Shared report configuration: it supplies the ROW/column choice, global and outer filters,
	 * unit and state lists, table relations and the reporting period.
	 */
	private NrpConfig nrpConfig;

	/**
	 * Result state written by Calc, getCalSql and getCalValue, each of which resets all three
	 * before working.
	 */
	private double value=0;
	private boolean error=false;
	private String errorMsg="";
	public UserSession getUsession() {
		return usession;
	}
	public void setUsession(UserSession usession) {
		this.usession = usession;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public Node getColnode() {
		return colnode;
	}

	public void setColnode(Node colnode) {
		this.colnode = colnode;
	}

	public Node getRownode() {
		return rownode;
	}

	public void setRownode(Node rownode) {
		this.rownode = rownode;
	}
	/**
	 * 设置取计算表达式，如果取不到则取上级节点的表达式，如果表达式为空则默认为计算列
	 * @param nd
	 * @return
	 */
	private String getCalFormula(Node nd) {
		if (nd.getNodeid().equalsIgnoreCase(NrpConfig.ROOT_NAME)) {
			// 默认按照计算列来处理
			return "*";
		}
		if (nd.getCal_formula() == null || nd.getCal_formula().equals("")) {
			return getCalFormula(nd.getFnode());
		}
		return nd.getCal_formula();
	}
	
	/**
	 * 读取保存的过滤公式
	 * @param nd
	 * @return
	 */
	private String getFiltersave(Node nd) {
		if (nd.getNodeid().equalsIgnoreCase(NrpConfig.ROOT_NAME)) {
			return "";
		}
		String pf = getFiltersave(nd.getFnode());
		if (pf == null) {
			pf = "";
		}
		
		String fs = nd.getFiltersave();
		if (fs == null) {
			fs = "";
		}
		return getAP(fs) + (isNotBlank(pf) && isNotBlank(fs)? " and ":" ") + pf;
	}
	/**
	 * 读取显示格式的过滤公式
	 * @param nd
	 * @return
	 */
	private String getFilterShow(Node nd) {
		if (nd.getNodeid().equalsIgnoreCase(NrpConfig.ROOT_NAME)) {
			return "";
		}
		String pf = getFilterShow(nd.getFnode());
		if (pf == null) {
			pf = "";
		}
		
		String fs = nd.getFiltershow();
		if (fs == null) {
			fs = "";
		}
		return getAP(fs) + (isNotBlank(pf) && isNotBlank(fs)? " and ":" ") + pf;
	}
	/**
	 * Builds the unit restriction on the given column from nrpConfig's comma-separated unit list,
	 * whose items are expected to be quoted literals. With sub-units included, each item loses its
	 * last character and gets "%'" appended, turning it into a prefix LIKE. For example
	 * "'001','002'" gives "col LIKE '001%' OR col LIKE '002%'"; otherwise it gives "col IN
	 * ('001','002')". The OR chain is unparenthesised, so callers wrap it with getAP.
	 */
	private String getAPPENDUN(String tabfileds) {
		if (nrpConfig.isGlobleIncludeSub()) {
			String[] us = nrpConfig.getCal_units().split(",");
			StringBuffer sb = new StringBuffer();
			int i = 0;
			for (String u : us) {
				if (i > 0)
					sb.append(" OR ");
				sb.append(tabfileds).append(" LIKE ").append(u.substring(0, u.length() - 1)).append("%'");
				i++;
			}
			return sb.toString();
		} else {
			return tabfileds + " IN (" + nrpConfig.getCal_units() + ")";
		}
	}
	/**
	 * 如果 外部有过滤指标，并且临时过滤方式扫描表的话
	 */
	public void appendOutFilter() {
		if ("RS_A01".equalsIgnoreCase(filtertype)) {
			String _tempsmk = "RS_A01." + BaseMap.state + " in (" + nrpConfig.getCal_smk() + ")";
			String _tempunits = getAPPENDUN("RS_A01.NID");
			filterformula += (isNotBlank(filterformula) ? " and ":"")+ getAP(_tempsmk);
			filterformula += (isNotBlank(filterformula) ? " and ":"")+ getAP(_tempunits);
		} else if ("RS_B01_UN".equalsIgnoreCase(filtertype)) {
			String _tempunits = getAPPENDUN("RS_B01.SID");
			filterformula += (isNotBlank(filterformula) ? " and ":"")+  getAP(_tempunits);

		} else if ("RS_B01_UM".equalsIgnoreCase(filtertype)) {
			String _tempdepts = "RS_B01.SID in (" + nrpConfig.callCal_depts() + ")";
			filterformula += (isNotBlank(filterformula) ? " and ":"")+ getAP(_tempdepts);

		} else if ("RS_K01".equalsIgnoreCase(filtertype)) {
			String _tempkids = "RS_K01.SID in (" + nrpConfig.callCal_kids() + ")";
			filterformula += (isNotBlank(filterformula) ? " and ":"")+  getAP(_tempkids);

		} else if ("RS_G01".equalsIgnoreCase(filtertype)) {
			String _tempgids = "RS_G01.SID in (" + nrpConfig.callCal_gids() + ")";
			filterformula += (isNotBlank(filterformula) ? " and ":"")+  getAP(_tempgids);
		}
	}
	/**
	 * 读取保存的过滤公式
	 * @return
	 */
	public String getFilter() {
		String Afilterformula = isNotBlank(nrpConfig.getFilter()) ? nrpConfig.getFilter() : "";
		String Bfilterformula = getFiltersave(rownode);
		String Cfilterformula = getFiltersave(colnode);
		String Dfilterformula = getAP(Afilterformula) + (isNotBlank(Afilterformula) && isNotBlank(Bfilterformula)? " and ":"") + getAP(Bfilterformula);
		String _filterformula = Dfilterformula + (isNotBlank(Dfilterformula) && isNotBlank(Cfilterformula)? " and ":"") + getAP(Cfilterformula);
		String Ofilterformula = isNotBlank(nrpConfig.getOut_filter()) ? nrpConfig.getOut_filter() : "";
		filterformula = "";
		filterformula += _filterformula + (isNotBlank(_filterformula) && isNotBlank(Ofilterformula)? " and ":"")+getAP(Ofilterformula);
		if("RS_A01".equalsIgnoreCase(filtertype)){
		String prinsql=usession.getLoginUser().getDataPriByMC(filtertype);
		// Only an exactly empty string is skipped; a whitespace-only string is appended unwrapped
		// and without a joiner, because isNotBlank and getAP both treat it as blank.
		if(!"".equals(prinsql))
			filterformula += (isNotBlank(filterformula) && isNotBlank(prinsql)? " and ":"")+getAP(prinsql);
		}
		return filterformula;
	}
	/**
	 * 加()
	 * @param s
	 * @return
	 */
	private String getAP(String s){
		StringBuffer sb=new StringBuffer();
		if(s.trim().length()>0)sb.append("(");
		sb.append(s);
		if(s.trim().length()>0) sb.append(")");
		return sb.toString();
	}
	/**
	 * 读取显示格式的过滤公式
	 * @return
	 */
	public String getFilterShow() {
		String Afiltershow = isNotBlank(nrpConfig.getFiltershow()) ? nrpConfig.getFiltershow() : "";
		String Bfiltershow = getFilterShow(rownode);
		String Cfiltershow = getFilterShow(colnode);
		String Dfiltershow = getAP(Afiltershow) + (isNotBlank(Afiltershow) && isNotBlank(Bfiltershow)? " 并且 ":"") + getAP(Bfiltershow);
		String _filtershow = getAP(Dfiltershow) + (isNotBlank(Dfiltershow) && isNotBlank(Cfiltershow)? " 并且 ":"") + getAP(Cfiltershow);
		String Ofiltershow = isNotBlank(nrpConfig.getOut_filter()) ? nrpConfig.getOut_filter() : "";
		filtershow = "";
		filtershow+= _filtershow + (isNotBlank(_filtershow) && isNotBlank(Ofiltershow)? " 并且 ":"")+getAP(Ofiltershow);
		return filtershow;
	}
	/**
	 * Stays TCOUNT until getCalType runs; getSql reads this field without recomputing it.
	 */
	private int cal_type = Cell.TCOUNT;
	private String cal_formula = "";
	/**
	 * Mutable accumulators: getFilter resets them, and appendOutFilter and the getFrom* helpers
	 * append further conditions to them.
	 */
	private String filterformula="";
	private String filtershow="";
	/**
	 * Null until getFilterType runs, and also null when no node up to the root defines a scan
	 * table.
	 */
	private String filtertype;
	private boolean bscanhis = false;

	/**
	 * 设置统计类型，如果取不到则取上级节点的统计类型，如果统计类型为空则默认为统计人数
	 * @return
	 */
	public int getCalType() {
		String caltype = nrpConfig.getCal_type();
		if ("ROW".equalsIgnoreCase(caltype)) {
			cal_type = getCalType(rownode);
		} else {
			cal_type = getCalType(colnode);
		}
		return cal_type;
	}
	/**
	 * False for null, empty or whitespace-only text.
	 */
	public boolean isNotBlank(String s) {
		if (s == null)return false;
		if (s.trim().equals(""))return false;
		return true;
	}
	/**
	 * 判断当前单元格是否为计算项
	 * @return
	 */
	public int isCalNode() {
		String formulascope="";
		if(isNotBlank(rownode.getFormula())||isNotBlank(rownode.getFormula())){
			formulascope=rownode.getFormulascope();
			String[] scope=formulascope.split(",");
			for (int i = 0; i < scope.length; i++) {
				// Scope entries must be bare integers; an entry such as " 4" or "a" makes
				// Integer.parseInt throw NumberFormatException.
				int ci=Integer.parseInt(scope[i]);
				if( getArray_x()+1 ==ci){
					return 1;
				}
			}
		}else if(isNotBlank(colnode.getFormula())||isNotBlank(colnode.getFormula())){
			formulascope=colnode.getFormulascope();
			String[] scope=formulascope.split(",");
			for (int i = 0; i < scope.length; i++) {
				int ri=Integer.parseInt(scope[i]);
				if( getArray_y()+1 ==ri){
					return 1;
				}
			}
		}else{
			return -1;
		}
		return 0;
	}
	/**
	 * 获取小数位数
	 * @return
	 */
	public int getDigital() {
		String caltype = nrpConfig.getCal_type();
		if ("ROW".equalsIgnoreCase(caltype)) {
			digital = rownode.getCal_decimalnum();
		} else {
			digital = colnode.getCal_decimalnum();
		}
		return digital;
	}
	/**
	 * 过滤方式
	 * @return
	 */
	public String getFilterType() {
		String caltype = nrpConfig.getCal_type();
		if ("ROW".equalsIgnoreCase(caltype)) {
			filtertype = getFilterType(rownode);
		} else {
			filtertype = getFilterType(colnode);
		}
		return filtertype;
	}
	/**
	 * 获取是否扫描历史，读取保存数据
	 * @param nd
	 * @return
	 */
	private boolean getScanHis(Node nd) {
		return ("Y".equals(nd.getScan_his()))?true:false;
	}
	/**
	 * Only getSql calls this, so the other SQL builders use whatever bscanhis was last set to,
	 * which is false initially. When it is true, the getFrom* helpers skip the current-state
	 * conditions for sub tables.
	 */
	public boolean getScanHis() {
		bscanhis = false;
		String caltype = nrpConfig.getCal_type();
		if ("ROW".equalsIgnoreCase(caltype)) {
			bscanhis = getScanHis(rownode);
		} else {
			bscanhis = getScanHis(colnode);
		}
		return bscanhis;
	}

	/**
	 * 读取保存的计算公式
	 * @return
	 */
	public String getCalFormula() {
		String caltype = nrpConfig.getCal_type();
		if ("ROW".equalsIgnoreCase(caltype)) {
			cal_formula = getCalFormula(rownode);
		} else {
			cal_formula = getCalFormula(colnode);
		}
		return cal_formula;
	}
	/**
	 * 设置统计类型，如果取不到则取上级节点的统计类型，如果统计类型为空则默认为统计人数
	 * @param nd
	 * @return
	 */
	private int getCalType(Node nd) {
		if (nd.getNodeid().equalsIgnoreCase(NrpConfig.ROOT_NAME)) {
			// 默认按照人数来统计
			return Cell.TCOUNT;
		}
		if (nd.getCal_type() == 0) {
			return getCalType(nd.getFnode());
		}
		return nd.getCal_type();
	}
	/**
	 * Same inheritance as the formula, except that a null type also inherits and the root yields
	 * null.
	 */
	private String getFilterType(Node nd) {
		if (nd.getNodeid().equalsIgnoreCase(NrpConfig.ROOT_NAME)) {
			return null;
		}
		if (nd.getFiltertype() == null || nd.getFiltertype().equals("")) {
			return getFilterType(nd.getFnode());
		}
		return nd.getFiltertype();
	}
	/**
	 * filedH de-duplicates "TABLE.COLUMN" entries and filedC keeps their insertion order;
	 * getFileds rebuilds both on every call.
	 */
	private Hashtable filedH;
	private Collection<String> filedC;

	/**
	 * 根据公式生成字段列表
	 * @return
	 */
	public StringBuffer getFileds() {
		StringBuffer fileds = new StringBuffer();
		filedH = new Hashtable();
		filedC = new ArrayList<String>();
		TargetRelationDAO dao = new TargetRelationDAO();
		dao.getPindex(filtertype, filedH, filedC);
		dao.getPname(filtertype, filedH, filedC);
		getFormulaFileds(cal_formula, filedH, filedC);
		getFormulaFileds(filterformula, filedH, filedC);
		int i = 0;
		for (String filed : filedC) {
			if (i > 0) {
				fileds.append(",");
			}
			fileds.append(filed);
			fileds.append(" as ");
			String[] code = filed.split("\\.");
			fileds.append(code[1].toUpperCase() + "_" + code[0].toUpperCase());
			i++;
		}
		return fileds;
	}
	/**
	 * Looks in nrpConfig's relations for a way to join stb onto mtb. A relation with mtb as parent
	 * and stb as child wins at once and gives "mtb.pindex=stb.cindex". Otherwise the last relation
	 * mentioning stb whose child is mtb (or the first relation mentioning stb, if none has mtb as
	 * child) gives the reversed "mtb.cindex=stb.pindex". If nothing matches, no join is appended.
	 */
	private void convertPK(StringBuffer tables, String mtb, String stb) {
		TargetRelation tr = null;
		boolean isP = false;
		for (TargetRelation tarela : nrpConfig.getTr()) {
			if (tarela.getPtcode().equalsIgnoreCase(mtb) && tarela.getTcode().equalsIgnoreCase(stb)) {
				tr = tarela;
				isP = false;
				break;
			}
			if ((tr == null || tarela.getTcode().equalsIgnoreCase(mtb)) && (tarela.getPtcode().equalsIgnoreCase(stb) || tarela.getTcode().equalsIgnoreCase(stb))) {
				tr = tarela;
				isP = true;
			}
		}

		if (tr == null) {
			return;
		}
		// Example: relation parent RS_A01, child RS_A02, pindex ID, cindex SID gives " left join
		// RS_A02 on RS_A01.ID=RS_A02.SID".
		tables.append(" left join ");
		tables.append(stb);
		tables.append(" on ");
		tables.append(mtb);
		tables.append(".");
		tables.append(!isP ? tr.getPindex() : tr.getCindex());
		tables.append("=");
		tables.append(stb);
		tables.append(".");
		tables.append((!isP) ? tr.getCindex() : tr.getPindex());
	}
	/**
	 * 算法基本重前面过滤公式和计算公式分析出涉及的表
	 * 主表设置为主表，其他表按照RS_A01.{表名}=主表.{表主键}方式进行处理。可以处理向上和向下关联
	 * @return
	 * @throws CellCalException
	 */
	public StringBuffer getFrom() throws CellCalException {
		StringBuffer tables = new StringBuffer();
		Collection<String> cl = getFormulaTable(filterformula + " " + cal_formula);
		if (filtertype == null) {
			throw new CellCalException(this.x, this.y, "没有定义扫描表");
		}
		// Both RS_B01 variants scan the same physical table and differ only in the type condition
		// their helper adds; any other unrecognised type appends no base table.
		if("RS_A01".equalsIgnoreCase(filtertype))
			tables.append(filtertype);
		else if("RS_B01_UN".equalsIgnoreCase(filtertype))
			tables.append("RS_B01");
		else if("RS_B01_UM".equalsIgnoreCase(filtertype))
			tables.append("RS_B01");
		else if("RS_K01".equalsIgnoreCase(filtertype))
			tables.append(filtertype);
		else if("RS_G01".equalsIgnoreCase(filtertype))
			tables.append(filtertype);
		if("RS_A01".equalsIgnoreCase(filtertype))
			getFromRS_A01(tables, cl);
		else if("RS_B01_UN".equalsIgnoreCase(filtertype))
			getFromRS_B01_UN(tables, cl);
		else if("RS_B01_UM".equalsIgnoreCase(filtertype))
			getFromRS_B01_UM(tables, cl);
		else if("RS_K01".equalsIgnoreCase(filtertype))
			getFromRS_K01(tables, cl);
		else if("RS_G01".equalsIgnoreCase(filtertype))
			getFromRS_G01(tables, cl);
		return tables;
	}
	/**
	 * Scans RS_B01 limited to RS_UNMK rows of type UN, with the condition added to both filter
	 * texts. Other referenced tables are joined from RS_B01. When history is not scanned, each
	 * joined sub table adds its current-state condition from JGlobals.getOfSql plus matching
	 * display text.
	 */
	public void getFromRS_B01_UN(StringBuffer tables,Collection<String> cl){
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_B01.SID ");
		
		String of = "RS_UNMK.TYPE='UN'";
		String ofshow = "RS_UNMK.类型='单位'";
		filterformula = (isNotBlank(filterformula) ? filterformula : "")
				+ (isNotBlank(filterformula) && isNotBlank(of) ? " and " : "") + getAP(of);
		filtershow = (isNotBlank(filtershow) ? filtershow : "")
				+ (isNotBlank(filtershow) && isNotBlank(ofshow) ? " 并且 " : "") + getAP(ofshow);
		for (String tablename : cl) {
			if ("RS_B01".equalsIgnoreCase(tablename) || "RS_UNMK".equalsIgnoreCase(tablename))continue;
			convertPK(tables, "RS_B01", tablename);
		}
		int i = 0;
		for (String tablename : cl) {
			if ("RS_B01".equalsIgnoreCase(tablename) || "RS_UNMK".equalsIgnoreCase(tablename))continue;
			if(!bscanhis){
				// 如果子表则拼接条件
				boolean bsubtab = IsSubTab(tablename);
				if (bsubtab) {
					String of1 = JGlobals.getOfSql(tablename);
					String ofshow1 = tablename + ".状态='当前'";
					
					filterformula = (isNotBlank(filterformula) ? filterformula : "")
							+ (isNotBlank(filterformula) && isNotBlank(of1) ? " and " : "") + getAP(of1);
					filtershow = (isNotBlank(filtershow) ? filtershow : "")
							+ (isNotBlank(filtershow) && isNotBlank(ofshow1) ? " 并且 " : "") + getAP(ofshow1);
				}
			}
			i++;
		}
	}
	/**
	 * Same as the UN variant, except that it keeps RS_UNMK rows of type UM.
	 */
	public void getFromRS_B01_UM(StringBuffer tables,Collection<String> cl){
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_B01.SID ");
		
		String of = "RS_UNMK.TYPE='UM'";
		String ofshow = "RS_UNMK.类型='部门'";
		filterformula = (isNotBlank(filterformula) ? filterformula : "")
				+ (isNotBlank(filterformula) && isNotBlank(of) ? " and " : "") + getAP(of);
		filtershow = (isNotBlank(filtershow) ? filtershow : "")
				+ (isNotBlank(filtershow) && isNotBlank(ofshow) ? " 并且 " : "") + getAP(ofshow);
		for (String tablename : cl) {
			if ("RS_B01".equalsIgnoreCase(tablename) || "RS_UNMK".equalsIgnoreCase(tablename))continue;
			convertPK(tables, "RS_B01", tablename);
		}
		int i = 0;
		for (String tablename : cl) {
			if ("RS_B01".equalsIgnoreCase(tablename) || "RS_UNMK".equalsIgnoreCase(tablename))continue;
			if (!bscanhis) {
				// 如果子表则拼接条件
				boolean bsubtab = IsSubTab(tablename);
				if (bsubtab) {
					String of1 = JGlobals.getOfSql(tablename);
					String ofshow1 = tablename + ".状态='当前'";
					filterformula = (isNotBlank(filterformula) ? filterformula : "")
							+ (isNotBlank(filterformula) && isNotBlank(of1) ? " and " : "") + getAP(of1);
					filtershow = (isNotBlank(filtershow) ? filtershow : "")
							+ (isNotBlank(filtershow) && isNotBlank(ofshow1) ? " 并且 " : "") + getAP(ofshow1);
				}
			}
			i++;
		}
	}

	public void getFromRS_K01(StringBuffer tables,Collection<String> cl){
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_K01.SID ");
		
		String of="RS_UNMK.TYPE='@K'";
		String ofshow="RS_UNMK.类型='职位'";
		filterformula=(isNotBlank(filterformula)?filterformula:"")+(isNotBlank(filterformula) && isNotBlank(of)?" and ":"")+getAP(of);
		filtershow=(isNotBlank(filtershow)?filtershow:"")+(isNotBlank(filtershow) && isNotBlank(ofshow)?" 并且 ":"")+getAP(ofshow);
		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename) || "RS_UNMK".equalsIgnoreCase(tablename))continue;
			convertPK(tables, filtertype, tablename);
		}
		int i = 0;
		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename) || "RS_UNMK".equalsIgnoreCase(tablename))
				continue;
			if (!bscanhis) {
				// 如果子表则拼接条件
				boolean bsubtab = IsSubTab(tablename);
				if (bsubtab) {
					String of1 = JGlobals.getOfSql(tablename);
					String ofshow1 = tablename + ".状态='当前'";
					filterformula = (isNotBlank(filterformula) ? filterformula : "")
							+ (isNotBlank(filterformula) && isNotBlank(of1) ? " and " : "") + getAP(of1);
					filtershow = (isNotBlank(filtershow) ? filtershow : "")
							+ (isNotBlank(filtershow) && isNotBlank(ofshow1) ? " 并且 " : "") + getAP(ofshow1);
				}
			}
			i++;
		}
	}
	/**
	 * Joins RS_UNMKG but adds no type condition; otherwise it follows the same join and sub-table
	 * rules as the other helpers.
	 */
	public void getFromRS_G01(StringBuffer tables,Collection<String> cl){
		tables.append(" left join RS_UNMKG on RS_UNMKG.ID=RS_G01.SID ");
		
		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename) || "RS_UNMKG".equalsIgnoreCase(tablename))continue;
			convertPK(tables, filtertype, tablename);
		}
		int i = 0;
		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename) || "RS_UNMKG".equalsIgnoreCase(tablename) )
				continue;
			if (!bscanhis) {
				// 如果子表则拼接条件
				boolean bsubtab = IsSubTab(tablename);
				if (bsubtab) {
					String of = JGlobals.getOfSql(tablename);
					String ofshow = tablename + ".状态='当前'";
					filterformula = (isNotBlank(filterformula) ? filterformula : "")
							+ (isNotBlank(filterformula) && isNotBlank(of) ? " and " : "") + getAP(of);
					filtershow = (isNotBlank(filtershow) ? filtershow : "")
							+ (isNotBlank(filtershow) && isNotBlank(ofshow) ? " 并且 " : "") + getAP(ofshow);
				}

			}
			i++;
		}
	}
	/**
	 * Adds each family's base join at most once, chosen by case-sensitive name prefix (RS_B, RS_M,
	 * RS_K, RS_G), so any RS_B table also pulls in RS_B01 and RS_UNMK. The blocks below guarantee
	 * that RS_UNMK and RS_UNMK_M are always joined exactly once, because the drill and picture SQL
	 * reference them unconditionally. Remaining tables are joined through convertPK from their
	 * family's base table or from the scan table.
	 */
	public void getFromRS_A01(StringBuffer tables,Collection<String> cl){
		boolean bb = false;
		boolean bm = false;
		boolean bk = false;
		boolean bg = false;
		for (String tablename : cl) {
			if (tablename.startsWith("RS_B") && !bb) {
				tables.append(" left join RS_B01 on RS_B01.SID=RS_A01.NID ");
				tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
				bb = true;
			}
			if (tablename.startsWith("RS_M") && !bm) {
				tables.append(" left join RS_M01 on RS_M01.SID=RS_A01.MID ");
				tables.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
				bm = true;
			}
			if (tablename.startsWith("RS_K") && !bk) {
				tables.append(" left join RS_K01 on RS_K01.SID=RS_A01.KID ");
				bk = true;
			}
			if (tablename.startsWith("RS_G") && !bg) {
				tables.append(" left join RS_G01 on RS_G01.SID=RS_A01.GID ");
				bg = true;
			}
		}
		if(!bb){
			tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
		}
		if(!bm){
			tables.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
		}
		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename) || "RS_B01".equalsIgnoreCase(tablename)
				|| "RS_K01".equalsIgnoreCase(tablename) || "RS_G01".equalsIgnoreCase(tablename)||"RS_M01".equalsIgnoreCase(tablename) )continue;
			// These tables are joined already: by the family joins above, or, for RS_A01_USERPIC,
			// by getPicSql itself.
			if("RS_UNMK".equalsIgnoreCase(tablename) || "RS_UNMK_M".equalsIgnoreCase(tablename) || "RS_A01_USERPIC".equalsIgnoreCase(tablename))continue;
			if (tablename.startsWith("RS_B")) {
				convertPK(tables, "RS_B01", tablename);
			} else if (tablename.startsWith("RS_M")) {
				convertPK(tables, "RS_M01", tablename);
			} else if (tablename.startsWith("RS_K")) {
				convertPK(tables, "RS_K01", tablename);
			} else if (tablename.startsWith("RS_G")) {
				convertPK(tables, "RS_G01", tablename);
			} else {
				convertPK(tables, filtertype, tablename);
			}
		}
		int i = 0;
		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename) || "RS_B01".equalsIgnoreCase(tablename)
					|| "RS_K01".equalsIgnoreCase(tablename) || "RS_G01".equalsIgnoreCase(tablename)||"RS_M01".equalsIgnoreCase(tablename) )
					continue;
			if("RS_UNMK".equalsIgnoreCase(tablename) || "RS_UNMK_M".equalsIgnoreCase(tablename))continue;
			i++;
		}
	}

	/**
	 * Simpler builder: the base table is filtertype verbatim and every other table is joined from
	 * it. It adds current-state conditions for every sub table, the base table included,
	 * regardless of bscanhis.
	 */
	public StringBuffer getFromOld() throws CellCalException {
		StringBuffer tables = new StringBuffer();
		Collection<String> cl = getFormulaTable(filterformula + " " + cal_formula);
		if (filtertype == null) {
			throw new CellCalException(this.x, this.y, "没有定义扫描表");
		}
		tables.append(filtertype);
		int i = 0;
		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename))
				continue;
			convertPK(tables, filtertype, tablename);
			i++;
		}
		// 如果条件中定义了子表则增加 状态='当前' 条件
		i = 0;
		for (String tablename : cl) {
			// 如果子表则拼接条件
			boolean bsubtab = IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfSql(tablename);
				String ofshow = tablename + ".状态='当前'";
				filterformula += (isNotBlank(filterformula) && isNotBlank(of) ? " and " : "") + getAP(of);
				filtershow += (isNotBlank(filtershow) && isNotBlank(ofshow) ? " 并且 " : "") + getAP(ofshow);
			}
			i++;
		}
		return tables;
	}
	/**
	 * 判断是否子表
	 * @param tablename
	 * @return
	 */
	public boolean IsSubTab(String tablename) {
		String fcode = nrpConfig.getHisSub().get(tablename.toUpperCase());
		if (fcode != null) return true;
		return false;
	}
	/**
	 * 读取当前单元格的分析SQL
	 * @return
	 * @throws CellCalException
	 */
	public String getAnalysisSql() throws CellCalException {
		int iscal=isCalNode();
		if(iscal==1)throw new CellCalException(this.x, this.y, "该单元格式 是 计算列:");
		if(iscal==0)throw new CellCalException(this.x, this.y, "该单元格式 行/列 计算列:");
		getCalType();
		getDigital();
		getFilterType();
		getCalFormula();
		getFilter();
		appendOutFilter();
		getFilterShow();
		// Inheritance always ends in a non-empty value, so this fails only when a node stores a
		// whitespace-only formula.
		if (cal_formula.trim().equals("")) {
			throw new CellCalException(this.x, this.y, "计算表达式 定义错误:" + cal_formula);	
		}
		StringBuffer sql = new StringBuffer();
		sql.append("select distinct ");
		
		sql.append(getFileds());
		sql.append(" from ");
		sql.append(getFrom());
		if (!filterformula.trim().equals("")) {
			sql.append(" where ");
		}
		sql.append(filterformula);
				
		if(bdebug){
			logger.info("Analysis SQL:"+sql.toString());
		}
		if(bdebug){
			logger.info("Analysis SHOW:"+this.filtershow);
		}
		return sql.toString();
	}
	
	
	
	/**
	 * Names the table whose ID column is counted: both RS_B01 variants map to RS_B01, and every
	 * other value, including unknown ones, is returned unchanged.
	 */
	public String getCountIDStr(String _filtertype){
		if("RS_A01".equalsIgnoreCase(_filtertype))
			return _filtertype;
		else if("RS_B01_UN".equalsIgnoreCase(_filtertype))
			return "RS_B01";
		else if("RS_B01_UM".equalsIgnoreCase(_filtertype))
			return "RS_B01";
		else if("RS_K01".equalsIgnoreCase(_filtertype))
			return _filtertype;
		else if("RS_G01".equalsIgnoreCase(_filtertype))
			return _filtertype;
		else
			return _filtertype;
	}
	/**
	 * Does not call getCalType, so it aggregates with whatever cal_type last held; Calc and
	 * getCalSql call getCalType first. TCOUNT ignores the formula and counts distinct IDs, while
	 * the other codes wrap cal_formula. Example: TSUM, formula "RS_A01.A0101", colnum 3 gives
	 * "select  sum(RS_A01.A0101) V,3 C  FROM ...". Values other than the five codes add nothing to
	 * the select list.
	 */
	public String getSql() throws CellCalException {
		this.getDigital();
		getFilterType();
		getScanHis();
		getCalFormula();
		getFilter();
		appendOutFilter();
		getFilterShow();
		if (cal_formula.trim().equals("")) {
			throw new CellCalException(this.x, this.y, "计算表达式 定义错误:" + cal_formula);
		}
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		if (cal_type == Cell.TSUM) {
			sql.append(" sum(");
			sql.append(cal_formula);
			sql.append(")");

			sql.append(" V,");
			sql.append(this.colnum);
			sql.append(" C ");
		} else if (cal_type == Cell.TCOUNT) {
			sql.append(" count(distinct " + this.getCountIDStr(filtertype) + ".ID)");
			sql.append(" V,");
			sql.append(this.colnum);
			sql.append(" C ");
		} else if (cal_type == Cell.TMAX) {
			sql.append(" max(");
			sql.append(cal_formula);
			sql.append(")");

			sql.append(" V,");
			sql.append(this.colnum);
			sql.append(" C ");
		} else if (cal_type == Cell.TMIN) {
			sql.append(" min(");
			sql.append(cal_formula);
			sql.append(")");

			sql.append(" V,");
			sql.append(this.colnum);
			sql.append(" C ");
		} else if (cal_type == Cell.TAVG) {
			sql.append(" avg(");
			sql.append(cal_formula);
			sql.append(")");

			sql.append(" V,");
			sql.append(this.colnum);
			sql.append(" C ");
		}

		sql.append(" FROM ");
		sql.append(getFrom());
		// filterformula is read after getFrom, so the type and current-state conditions added
		// during the join step are included in the WHERE clause.
		if (!filterformula.trim().equals("")) {
			sql.append(" where ");
		}
		sql.append(filterformula);
		if(bdebug){
			logger.info("CAL SQL:"+sql.toString());
		}

		return sql.toString();
	}

	/**
	 * Holds the last SQL produced by getCalSql; the early "" returns leave it unchanged.
	 */
	private String genSql;
	/**
	 * Builds the runnable aggregate SQL without executing it. The steps are getSql, then
	 * dictionary conversion, then reporting-period substitution, then, on Oracle, date conversion.
	 * It returns "" for formula cells (isCalNode 1 or 0), for a zero type and for any build
	 * failure, recording that failure in error and errorMsg.
	 */
	public String getCalSql(){

		value = 0;
		error = false;
		errorMsg = "";
		int iscal=isCalNode();
		if(iscal==1){
			value = 0;
			return "";
		}
		if(iscal==0){
			value = 0;
			return "";
		}
		this.getCalType();
		if (cal_type == 0) {
			value = 0;
			return "";
		}
		String _sql = null;
		try {
			String calsql = this.getSql();
			// 将 配制的数据字典编码置换为真实编码
			_sql =SqlUtil.toFilterSql(calsql);
		} catch (EvalError e1) {
			e1.printStackTrace();
			error = true;
			errorMsg = e1.toString();
			return "";
		} catch (NotDefinedError e1) {
			e1.printStackTrace();
			error = true;
			errorMsg = e1.toString();
			return "";
		} catch (CellCalException e) {
			e.printStackTrace();
			error = true;
			errorMsg = e.toString();
			return "";
		}
		_sql = this.DealReportingPeriod(_sql);
		JGlobals.getInstance();
		if(JGlobals.isOracle()) _sql = SqlConvertUtil.ConvertDate2OracleSelect(_sql);

		genSql=_sql;
		return genSql;
	}
	
	/**
	 * Replaces every occurrence of the two placeholders with quoted literals. quoteReplacement is
	 * required because replaceAll would otherwise treat $ and \ in the value as group references
	 * or escapes.
	 */
	private String DealReportingPeriod(String _sql) {
		return _sql.replaceAll(":ReportingPeriodStart", Matcher.quoteReplacement(toSqlLiteral(nrpConfig.getReportingPeriodStart())))
				.replaceAll(":ReportingPeriodEnd", Matcher.quoteReplacement(toSqlLiteral(nrpConfig.getReportingPeriodEnd())));
	}
	/**
	 * Doubles embedded single quotes and wraps the value in single quotes. Example: Q1'A becomes
	 * 'Q1''A'; a null becomes 'null' through String.valueOf.
	 */
	private static String toSqlLiteral(Object v) {
		return "'" + String.valueOf(v).replace("'", "''") + "'";
	}
	public String getGenSql() {
		return genSql;
	}
	public void setGenSql(String genSql) {
		this.genSql = genSql;
	}
	/**
	 * 计算当前单元格的值
	 * @return
	 */
	public double Calc(){
		
		value = 0;
		error = false;
		errorMsg = "";
		int iscal=isCalNode();
		if(iscal==1){
			value = 0;
			return value;
		}
		if(iscal==0){
			value = 0;
			return value;
		}
		this.getCalType();
		if (cal_type == 0) {
			value = 0;
			return value;
		}
		try {
			String calsql = this.getSql();
			
		
			this.getCalValue(calsql);
			
		} catch (CellCalException e) {
			error=true;
			errorMsg=e.toString();
		}
		
		
		return value;
	}
	
	/**
	 * Runs the given SQL through the shared DAO and returns every row; it is static and uses no
	 * cell state.
	 */
	public static List getCalList(String sql) {
		return celldao.getJdbcTemplate().queryForList(sql);
	}
	private UserSession usession;
	/**
	 * One DAO instance per class, shared by every cell and by getCalList.
	 */
	private static CellDAO celldao = new CellDAO();
	/**
	 * Dictionary-conversion errors are rethrown as CellCalException carrying this cell's position.
	 * The query must return a single numeric value. Any query exception is logged and stored in
	 * error and errorMsg instead of being thrown, and a null result, such as SUM over no rows,
	 * becomes 0.
	 */
	public void getCalValue(String sql) throws CellCalException {
		// 将 配制的数据字典编码置换为真实编码
		String _sql = null;
				
		try {
			_sql = SqlUtil.toFilterSql(sql);		
		} catch (EvalError e1) {
			throw new CellCalException(this.x, this.y, e1.getMessage());
		} catch (NotDefinedError e1) {
			throw new CellCalException(this.x, this.y, e1.getMessage());			

		}
		JGlobals.getInstance();
		if(JGlobals.isOracle()) _sql = SqlConvertUtil.ConvertDate2OracleSelect(_sql);
		System.out.println(_sql);
		Double d = null;
		try {
			d = celldao.getJdbcTemplate().queryForObject(_sql, Double.class);
		} catch (Exception e) {
			error=true;
			errorMsg=e.toString();
			logger.error(e.toString());
		}
		value = d == null ? 0 : d.doubleValue();
	}

	/**
	 * Builds the pattern from digital: 2 gives "#.00" and 0 gives "#". DecimalFormat rounds
	 * half-even and omits a leading zero, so with "#" the value 2.5 shows as "2", and with "#.00"
	 * the value 0.5 shows as ".50". A negative digital is treated like 0.
	 */
	public String getShowValue() {
		String fs = this.digital > 0 ? "#." : "#";
		for (int i = 0; i < digital; i++) {
			fs += "0";
		}
		DecimalFormat zdecimalFormat = new DecimalFormat(fs);
		return zdecimalFormat.format(value);
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	/**
	 * Emits a JSON-like object with unquoted keys; only errorMsg is quoted through JSONUtils.
	 * getDigital runs first so the formatted value uses the current decimal count, which requires
	 * nrpConfig and both nodes to be set.
	 */
	public String toString() {
		this.getDigital();
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("x:");
		sb.append(this.x);

		sb.append(",y:");
		sb.append(this.y);
		sb.append(",error:");
		sb.append(this.error);
		sb.append(",errorMsg:");
		sb.append(JSONUtils.quote(errorMsg));
		
		sb.append(",digital:");
		sb.append(this.digital);
		sb.append(",value:");
		sb.append(this.getShowValue());
		sb.append("}");
		return sb.toString();
	}

	public NrpConfig getNrpConfig() {
		return nrpConfig;
	}

	public void setNrpConfig(NrpConfig nrpConfig) {
		this.nrpConfig = nrpConfig;
	}

	/**
	 * Matches TABLE.COLUMN tokens in which each side starts with a letter and is at least two
	 * characters long, so "A.B" is ignored; text inside quoted literals is scanned too. Example:
	 * "RS_A01.A0101>30 and RS_A08.A0801='x'" gives {RS_A01, RS_A08}. The keys keep their written
	 * case, duplicates collapse, and the order is unspecified.
	 */
	private static Set getFormulaTable(String formula) {
		Hashtable tables = new Hashtable();
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
		Pattern pattern = Pattern.compile(regexp);
		Matcher m = pattern.matcher(formula);
		while (m.find()) {
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			String[] code = v.split("\\.");
			tables.put(code[0], v);
		}
		return tables.keySet();
	}


	/**
	 * Uses the same token rule as getFormulaTable but keeps the whole TABLE.COLUMN. A token is
	 * added to the list only the first time it appears in the shared map, which also holds the
	 * DAO's entries. The comparison is case-sensitive.
	 */
	private static void getFormulaFileds(String formula, Hashtable fileds, Collection c) {
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
		Pattern pattern = Pattern.compile(regexp);
		Matcher m = pattern.matcher(formula);
		while (m.find()) {
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			String[] code = v.split("\\.");
			if (fileds.get(v) == null) {
				fileds.put(v, new Boolean(false));
				c.add(v);
			}
		}
	}

	/**
	 * Lists the detail rows behind a data cell, using caller-supplied column text inserted
	 * verbatim. The result is ordered by person order, then unit order, then department order (0
	 * when MID is null), with ROWID as a final tie-breaker on Oracle. It refers to RS_A01
	 * directly, so it assumes RS_A01 appears in the FROM clause.
	 */
	public String getDrillSql(String fields) throws CellCalException, TjCellCalException {
		int iscal=isCalNode();
		if(iscal==1)throw new CellCalException(this.x, this.y, "该单元格式 是 计算列:");
		if(iscal==0)throw new CellCalException(this.x, this.y, "该单元格式 行/列 计算列:");
		getCalType();
		getDigital();
		getFilterType();
		getCalFormula();
		getFilter();
		appendOutFilter();
		getFilterShow();
		if (cal_formula.trim().equals("")) {
			throw new CellCalException(this.x, this.y, "计算表达式 定义错误:" + cal_formula);	
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DISTINCT ");
		JGlobals.getInstance();
		if(JGlobals.isOracle()){
			sql.append(" RS_A01.ROWID R1, ");
		}
		//获取扫描表中的画像字段
		sql.append(" ").append(fields).append(" ");
		//增加单位、部门排序
		sql.append(" ,(SELECT T.SYSUMPORDER  FROM RS_UNMK T WHERE T.ID = RS_A01.NID) UNORDER, ");
		sql.append(" (CASE WHEN RS_A01.MID IS NOT NULL THEN (SELECT T.SYSUMPORDER FROM RS_UNMK T WHERE T.ID = RS_A01.MID) ELSE  0 END) UMORDER ");
		sql.append(" FROM ");
		sql.append(getDrillFrom());
		// The unit and party tables are joined here, which is why getFormulaTableDrill leaves them
		// out of the table list: otherwise they would be joined twice.
		sql.append(" LEFT JOIN "+BaseMap.unitTable+" ON RS_A01.ID = "+BaseMap.unitTable+".SID ");
		sql.append(" LEFT JOIN "+BaseMap.partyTable+" ON RS_A01.ID = "+BaseMap.partyTable+".SID  ");
		if (!filterformula.trim().equals("")) {
			sql.append(" WHERE ");
		}
		sql.append(filterformula);
		sql.append(" ORDER BY RS_A01.AORDER ASC, UNORDER ASC, UMORDER ASC ");
		JGlobals.getInstance();
		if(JGlobals.isOracle()){
			sql.append(" , R1 ASC ");
		}
		String _sql = sql.toString();
		_sql = this.DealReportingPeriod(_sql);
		return _sql;
	}
	/**
	 * Returns a fixed set of profile columns plus the photo path, using the same joins and
	 * ordering as getDrillSql. It does not reject formula cells or check that the formula is
	 * blank.
	 */
	public String getPicSql() throws TjCellCalException {
		this.getDigital();
		getFilterType();
		getCalFormula();
		getFilter();
		appendOutFilter();
		getFilterShow();

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DISTINCT  ");
		JGlobals.getInstance();
		if(JGlobals.isOracle()){
			sql.append(" RS_A01.ROWID R1, ");
		}
		//画像默认查询字段
		sql.append("RS_A01.ID,RS_A01.A0101,BKTOCHAR(RS_A01.A0107,'YYYY.MM') A0107");
		sql.append(",RS_A01.A0111 A0111");
		sql.append(",(SELECT NAME FROM DIC_RS_ZB64 WHERE CODE = (SELECT MIN("+BaseMap.education+") FROM RS_A08 WHERE SID = RS_A01.ID)) A0801");
		sql.append(",BKTOCHAR(RS_A01.A0134,'YYYY.MM') A0134,RS_A01.A0192A,RS_A01_USERPIC.PICPATH PICPATH");
		//增加单位、部门排序
		sql.append(" ,(SELECT T.SYSUMPORDER  FROM RS_UNMK T WHERE T.ID = RS_A01.NID) UNORDER, ");
		sql.append(" (CASE WHEN RS_A01.MID IS NOT NULL THEN (SELECT T.SYSUMPORDER FROM RS_UNMK T WHERE T.ID = RS_A01.MID) ELSE  0 END) UMORDER,RS_A01.AORDER ");
		sql.append(" FROM ");
		sql.append(getDrillFrom());
		sql.append(" LEFT JOIN "+BaseMap.unitTable+" ON RS_A01.ID = "+BaseMap.unitTable+".SID ");
		sql.append(" LEFT JOIN "+BaseMap.partyTable+" ON RS_A01.ID = "+BaseMap.partyTable+".SID ");
		sql.append(" LEFT JOIN RS_A01_USERPIC ON RS_A01.ID = RS_A01_USERPIC.SID ");
		if (!filterformula.trim().equals("")) {
			sql.append(" WHERE ");
		}
		sql.append(filterformula);
		sql.append(" ORDER BY RS_A01.AORDER ASC, UNORDER ASC, UMORDER ASC ");
		JGlobals.getInstance();
		if(JGlobals.isOracle()){
			sql.append(" , R1 ASC ");
		}
		String _sql = sql.toString();
		_sql = this.DealReportingPeriod(_sql);
		return _sql;
	}
	/**
	 * Unlike getFrom, it always appends filtertype verbatim as the base table, builds its table
	 * list through getFormulaTableDrill, and reports a missing scan table with TjCellCalException.
	 */
	public StringBuffer getDrillFrom() throws TjCellCalException {
		StringBuffer tables = new StringBuffer();
		Collection<String> cl = getFormulaTableDrill(filterformula + cal_formula);
		if (filtertype == null) {
			throw new TjCellCalException("没有定义扫描表");
		}
		tables.append(filtertype);
		if("RS_A01".equalsIgnoreCase(filtertype))
			getFromRS_A01(tables, cl);
		else if("RS_B01_UN".equalsIgnoreCase(filtertype))
			getFromRS_B01_UN(tables, cl);
		else if("RS_B01_UM".equalsIgnoreCase(filtertype))
			getFromRS_B01_UM(tables, cl);
		else if("RS_K01".equalsIgnoreCase(filtertype))
			getFromRS_K01(tables, cl);
		else if("RS_G01".equalsIgnoreCase(filtertype))
			getFromRS_G01(tables, cl);
		return tables;
	}
	/**
	 * Same as getFormulaTable, except that it drops tokens whose table name exactly equals
	 * (case-sensitively) BaseMap's unit or party table, because the drill and picture SQL join
	 * those tables themselves.
	 */
	private static Set getFormulaTableDrill(String formula) {
		Hashtable tables = new Hashtable();
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
		Pattern pattern = Pattern.compile(regexp);
		Matcher m = pattern.matcher(formula);
		while (m.find()) {
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			String[] code = v.split("\\.");
			if(!code[0].equals(BaseMap.unitTable) && !code[0].equals(BaseMap.partyTable))
				tables.put(code[0], v);
		}
		return tables.keySet();
	}
	public Hashtable getFiledH() {
		return filedH;
	}
	public void setFiledH(Hashtable filedH) {
		this.filedH = filedH;
	}

	public Collection<String> getFiledC() {
		return filedC;
	}

	public void setFiledC(Collection<String> filedC) {
		this.filedC = filedC;
	}

	public int getArray_x() {
		return array_x;
	}

	public void setArray_x(int array_x) {
		this.array_x = array_x;
	}

	public int getArray_y() {
		return array_y;
	}

	public void setArray_y(int array_y) {
		this.array_y = array_y;
	}
	
	public boolean isError() {
		return error;
	}
	public void setError(boolean error) {
		this.error = error;
	}
	public int getColnum() {
		return colnum;
	}
	public void setColnum(int colnum) {
		this.colnum = colnum;
	}
}
