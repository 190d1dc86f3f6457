/*
 * Computes one statistics cell by building a single aggregate SQL query and running it. getSql
 * first joins the inner, row-node, column-node and outer filters, plus a user permission clause
 * for RS_A01, into filterformula. It then picks the aggregate from cal_type and the formula from
 * the row or column node. getFrom joins mainCode to each other table named as code.field in the
 * filter through TargetRelation links and adds a status condition for sub tables. Calc resets the
 * result, runs the query, and records failures in error and errorMsg, which toString reports with
 * the formatted value.
 */
package com.galdario.tjfx.bean;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.nrp.bean.TargetRelation;
import com.galdario.passport.UserSession;
import com.galdario.tjfx.cal.TjCalModel;
import com.galdario.tjfx.cal.TjCellCalException;
import com.galdario.tjfx.model.TjCellDAO;
import com.altedor.software.tool.JGlobals;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.util.JSONUtils;

import org.apache.log4j.Logger;

/**
 * 通用指标计算的单元格<br>
 * getSql可以得到计算所需的SQL，如果不能得到计算所需的SQL表示有错误<br>
 * 可在 getSql 与 Calc 得到 error=true， errorMsg != ""<br>
 * <br>
 * 
 */
public class DxTjCell extends TjCell {
	/**
	 * When true, each generated SQL and its display text are logged at info level.
	 */
	private static boolean bdebug = true;
	private static Logger logger = Logger.getLogger(TjCalModel.class);
	/**
	 * Shared by all cells; supplies the JdbcTemplate used by getCalValue.
	 */
	private static TjCellDAO celldao = new TjCellDAO();

	// 求和
	public static int TSUM = 1;
	// 计数
	public static int TCOUNT = 2;
	// 最大
	public static int TMAX = 3;
	// 最小
	public static int TMIN = 4;
	// 平均
	public static int TAVG = 5;

	/**
	 * 计算类型 1: 求和; 2: 计数; 3: 最大; 4: 最小; 5: 平均;
	 * 
	 */
	private int cal_type = TCOUNT; // 计算类型 求和 计数 最大 最小 平均

	private String filter = ""; // 过滤字符

	private int digital = 0; // 小数位数

	/**
	 * The row and column nodes each supply filter SQL (getSql) and display text (getSqltext);
	 * caltype decides which one gives the formula.
	 */
	private TjNode colnode; // 列节点
	private TjNode rownode; // 行节点

	/**
	 * Table named after FROM; getFrom throws if it is null, and the value RS_A01 adds the user
	 * permission filter.
	 */
	private String mainCode; // 统计表代码

	/**
	 * "ROW" in any case takes the formula from rownode; any other value, null included, takes it
	 * from colnode.
	 */
	private String caltype; // 行列选择

	private Hashtable filedH; // 字段hash 列名:列英文(KEY)

	private Collection<String> filedC; // Collection

	private double value = 0; // 计算结果

	private boolean error = false; // true 表重有错误

	private String errorMsg = "";

	/**
	 * WHERE text rebuilt by getFilter and then extended by getFrom; getSql appends it after the
	 * FROM part.
	 */
	private String filterformula = "";// 过滤字符

	/**
	 * Readable counterpart of filterformula, built the same way with " 并且 " joins and shown only
	 * in the debug log.
	 */
	private String filtershow = "";// 过滤字符

	/**
	 * cAll中
	 */
	private String inner_filter = "";// 过滤字符

	/**
	 * Display text for inner_filter, joined first in getFilterShow.
	 */
	private String inner_filtershow = "";// 过滤字符

	/**
	 * 外部设置 ::: 比如 _Oracle..etc_SysScope or _Oracle..etc_SysScope ....
	 */
	private String out_filter = "";// 过滤字符

	/**
	 * Display text for out_filter, joined last in getFilterShow.
	 */
	private String out_filtershow = "";// 过滤字符
	
	private UserSession usession;

	private String cal_formula; // 公式

	// 表间关系表的 相关集合
	private java.util.ArrayList<TargetRelation> tr;

	// 从表的fCode的hashtable
	private java.util.Hashtable<String, String> hisSub;

	// 表间关系tr
	@Override
	public java.util.ArrayList<TargetRelation> getTr() {
		return tr;
	}

	// 表间关系tr
	@Override
	public void setTr(java.util.ArrayList<TargetRelation> tr) {
		// These relations are searched by convertPK, so they must be set before getFrom joins any
		// table other than mainCode.
		this.tr = tr;
	}

	@Override
	public java.util.Hashtable<String, String> getHisSub() {
		return hisSub;
	}

	@Override
	public void setHisSub(java.util.Hashtable<String, String> hisSub) {
		// IsSubTab looks tables up by upper-case name and only tests whether a key exists.
		this.hisSub = hisSub;
	}

	@Override
	public String getCal_formula() {
		return cal_formula;
	}

	@Override
	public void setCal_formula(String cal_formula) {
		this.cal_formula = cal_formula;
	}

	private String getCalFormula(TjNode nd) {
		// A missing node yields "*".
		if (nd == null) {
			return "*";
		}
		return nd.getCal_formula();
	}

	/**
	 * 得到计算公式, 按行列选择取行节点或列节点中的计算公式, 计数时返回'*'
	 * 
	 * @return
	 */
	@Override
	public String getCalFormula() {
		// Counting ignores both nodes. The chosen formula is also stored in cal_formula, which
		// getSql reads after this call.
		if (cal_type == TCOUNT) {
			cal_formula = "*";
			return cal_formula;
		}
		if ("ROW".equalsIgnoreCase(caltype)) {
			cal_formula = getCalFormula(rownode);
		} else {
			cal_formula = getCalFormula(colnode);
		}
		return cal_formula;
	}

	/**
	 * 得到公式中的表代码<br>
	 * 从等式中归纳出codename.codevalue 的字符串为表名（关键字）<br>
	 * Key:表代码 vlaue：整个cva,也就是公式中的：codename.codevalue
	 * 
	 * @param formula
	 * @return
	 */
	private static Set getFormulaTable(String formula) {
		// Example: "RS_A02.AGE>30 and RS_B01.SEX=1" gives the keys RS_A02 and RS_B01. Repeats
		// collapse into one key, and the Hashtable gives no fixed order.
		Hashtable tables = new Hashtable();
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
		Pattern pattern = Pattern.compile(regexp);
		Matcher m = pattern.matcher(formula);
		StringBuffer sb = null;
		while (m.find()) {
			// 如果找到
			sb = new StringBuffer();
			String v = m.group();
			String[] code = null;
			code = v.split("\\.");
			tables.put(code[0], v);
		}
		return tables.keySet();
	}

	/**
	 * 增加左向连接，二表主键相关的<br>
	 * sb=sb+' left join '+<br>
	 * 从表代码 + ' on ' +基本表代码+"."+索引字段+'='+从表代码+'.'+索引字段 为条件 Ex:<br>
	 * select bkToNum(J06002_1) T from RS_A02 left join RS_B01 on RS_A02.RS_ID =
	 * RS_B01.RS_ID
	 * 
	 * @param tables
	 *            FROM后的表连接字符串
	 * @param mtb
	 *            基本表英文代码
	 * @param stb
	 *            从表英文代码
	 * @throws TjCellCalException
	 */
	private void convertPK(StringBuffer tables, String mtb, String stb)
			throws TjCellCalException {
		TargetRelation tr = null;
		boolean isP = false;
		// A forward relation (parent mtb, child stb) wins at once with isP false. Otherwise a
		// relation where stb is parent or child is kept with isP true. After the first such match,
		// only relations whose child is mtb can replace it, so the last of these wins.
		for (TargetRelation tarela : this.getTr()) {
			if (tarela.getPtcode().equalsIgnoreCase(mtb)
					&& tarela.getTcode().equals(stb)) {
				tr = tarela;
				isP = false;
				break;
			}
			// 说明从表是基本表
			if ((tr == null || tarela.getTcode().equalsIgnoreCase(mtb)) && (tarela.getPtcode().equalsIgnoreCase(stb)
					|| tarela.getTcode().equals(stb))) {
				tr = tarela;
				isP = true;
			}
		}
		if (tr == null) {
			// With no qualifying relation the query cannot be built; Calc turns this exception
			// into error and errorMsg.
			throw new TjCellCalException("表间关系没有定义:" + stb + "-" + mtb);
		}
		// KX_WGSBPHZ.FUNDC_RS_ID=KX_WGSBPHZ_FUND_INFO.RS_ID
		tables.append(" left join ");
		// Example, forward relation RS_A02→RS_B01 on RS_ID: " left join RS_B01 on
		// RS_A02.RS_ID=RS_B01.RS_ID". With isP true, the child index goes on mtb's side and the
		// parent index on stb's.
		tables.append(stb);
		tables.append(" on ");
		tables.append(mtb);
		tables.append(".");
		tables.append((isP == false) ? tr.getPindex() : tr.getCindex());
		tables.append("=");
		tables.append(stb);
		tables.append(".");
		tables.append((isP == false) ? tr.getCindex() : tr.getPindex());
	}

	/**
	 * 传入的表名是否为主表下的从表 including 表名大小写
	 * 
	 * @param tablename
	 *            大小从都可以
	 * @return
	 */
	@Override
	public boolean IsSubTab(String tablename) {
		// Case-insensitive only when hisSub keys are stored in upper case.
		String fcode = this.getHisSub().get(tablename.toUpperCase());
		return !(fcode == null);
	}

	/**
	 * 取得 FORM后的 FORMSQL
	 */
	@Override
	public StringBuffer getFrom() throws TjCellCalException {
		StringBuffer tables = new StringBuffer();

		// filterformula must already hold getFilter's result, which is why getSql calls getFilter
		// before this.
		Collection<String> cl = getFormulaTable(this.filterformula);
		// .MAINCODE不能为空
		if (mainCode == null) {
			throw new TjCellCalException("没有定义扫描表");
		}
		tables.append(mainCode);
		int i = 0;
		// Each other table gets one left join; mainCode itself is skipped, compared
		// case-insensitively.
		for (String tablename : cl) {
			if (mainCode.equalsIgnoreCase(tablename))
				continue;
			convertPK(tables, mainCode, tablename);
			i = i + 1;
		}
		i = 0;
		// 中间状态控制，外部过滤从表为取‘当前’信息
		for (String tablename : cl) {
			// Sub tables add the JGlobals status condition to both SQL and display text. getFilter
			// and getFilterShow reset those strings, so each getSql rebuilds it once rather than
			// stacking it.
			boolean bsubtab = this.IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfSql(tablename);

				String ofshow = tablename + ".状态='当前'";
				filterformula += isNotBlank(of) ? " and " : "";
				filtershow += isNotBlank(ofshow) ? " 并且 " : "";
				filterformula += getAP(of);
				filtershow += getAP(ofshow);
			}
			i = i + 1;
		}

		return tables;
	}

	/**
	 * 取得SQL
	 */
	@Override
	public String getSql() throws TjCellCalException {
		// Order matters: the two filter methods reset the strings, getFrom then extends them, and
		// only afterwards is WHERE decided.
		getFilter();
		getFilterShow();
		StringBuffer sql = new StringBuffer();
		sql.append("select ");

		if (cal_type == 0) {
			throw new TjCellCalException("没有定义计算类型");
		}
		// Example: TSUM with row formula J06002 and mainCode RS_A02 gives "select  sum(J06002)
		// from RS_A02".
		if (cal_type == TSUM) {
			getCalFormula();
			// 求和
			sql.append(" sum(");
			sql.append(cal_formula);
			sql.append(")");
		} else if (cal_type == TCOUNT) {
			// 计数
			sql.append(" count(*)");
		} else if (cal_type == TMAX) {
			getCalFormula();
			// 最大
			sql.append(" max(");
			sql.append(cal_formula);
			sql.append(")");
		} else if (cal_type == TMIN) {
			getCalFormula();
			// 最小
			sql.append(" min(");
			sql.append(cal_formula);
			sql.append(")");
		} else if (cal_type == TAVG) {
			getCalFormula();
			// 平均
			sql.append(" avg(");
			sql.append(cal_formula);
			sql.append(")");
		}
		sql.append(" from ");

		// getFrom must run before the WHERE test because it can extend filterformula.
		sql.append(getFrom());

		// （（DxTjCellt.inner_filter）AND（DxTjCellt.row.fliter）AND（DxTjCellt.col.fliter））AND((DxTjCell.out_filter))
		if (!filterformula.trim().equals("")) {
			sql.append(" where ");
		}
		// WHERE is added only for a non-blank filter, while the filter text is appended either
		// way.
		sql.append(filterformula);

		if (bdebug)
			logger.info("CAL SQL:" + sql.toString());

		if (bdebug)
			logger.info("CAL SHOW:" + filtershow);

		return sql.toString();
	}

	/**
	 * 通过传入的值进行计算返回，如果计算出现异常将返回："0"
	 */
	@Override
	public double Calc() {
		// Resetting first means a failed run returns 0, never the value from a previous run.
		value = 0;
		error = false;
		errorMsg = "";
		try {
			getCalValue(getSql());
		} catch (TjCellCalException e) {
			error = true;
			errorMsg = e.toString();
		}
		return value;
	}

	/**
	 * 执行SQL并把结果存入value
	 */
	@Override
	public void getCalValue(String sql) throws TjCellCalException {

		try {
			// SqlUtil.toFilterSql rewrites the SQL before it runs; its script errors are rethrown
			// as TjCellCalException.
			sql = SqlUtil.toFilterSql(sql);
		} catch (EvalError e1) {
			throw new TjCellCalException(e1.getMessage());
		} catch (NotDefinedError e1) {
			throw new TjCellCalException(e1.getMessage());
		}
		Double d = null;
		// Database errors do not throw: they set error and errorMsg and leave the result null.
		try {
			d = celldao.getJdbcTemplate().queryForObject(sql, Double.class);
		} catch (Exception e) {
			error = true;
			errorMsg = e.toString();
			logger.error(e.toString());
		}
		// A null result, such as a sum over no rows, is stored as 0.
		value = (d == null) ? 0d : d;
	}

	@Override
	public int getCal_type() {
		return cal_type;
	}

	@Override
	public void setCal_type(int cal_type) {
		this.cal_type = cal_type;
	}

	private String getAP(String s) {
		StringBuffer sb = new StringBuffer();
		// Blank input comes back unchanged without parentheses; "a=1" becomes "(a=1)". s must not
		// be null.
		if (s.trim().length() > 0) {
			sb.append("(");
		}
		sb.append(s);
		if (s.trim().length() > 0) {
			sb.append(")");
		}
		return sb.toString();
	}

	@Override
	public boolean isNotBlank(String s) {
		if (s == null)
			return false;
		if (s.trim().equals(""))
			return false;
		return true;
	}

	// 得到节点的过滤字符串
	private String getFiltersave(TjNode nd) {
		if (nd == null) {
			return "";
		}
		String fs = nd.getSql();
		if (fs == null)
			fs = "";
		return getAP(fs);
	}

	// 得到节点的过滤显示字符串
	private String getFilterShow(TjNode nd) {
		if (nd == null) {
			return "";
		}
		String fs = nd.getSqltext();
		if (fs == null)
			fs = "";
		return getAP(fs);
	}

	@Override
	public String getFilterShow() {

		String slshow, srshow, scshow, ssum;
		slshow = srshow = scshow = "";
		// AND (( XXX )AND (XXX))AND (( XXX )AND (XXX))
		// 1.内部过滤
		slshow = isNotBlank(inner_filtershow) ? inner_filtershow : "";

		// 2.行节点ROW
		srshow = getFilterShow(rownode);

		// 3.列节点COL
		scshow = getFilterShow(colnode);

		// （（DxTjCellt.inner_filter）AND（DxTjCellt.row.fliter）AND（DxTjCellt.col.fliter））AND((DxTjCell.out_filter))
		ssum = getAP(slshow) + (isNotBlank(slshow) && isNotBlank(srshow) ? " 并且 "
				: "") + getAP(srshow);
		// Unlike getFilter, the running result is wrapped in another pair of parentheses before
		// the column part is joined.
		ssum = getAP(ssum)
				+ (isNotBlank(ssum) && isNotBlank(scshow) ? " 并且 " : "")
				+ getAP(scshow);
		// 如果存在 out_filter;
		slshow = isNotBlank(out_filtershow) ? out_filtershow : "";
		filtershow = ssum
				+ (isNotBlank(ssum) && isNotBlank(slshow) ? " 并且 " : "")
				+ getAP(slshow);
		return filtershow;
	}

	/**
	 * 得到节点的Filter (sql fliter), 返回类型是 Sring((String)。
	 * 
	 * @return
	 */
	@Override
	public String getFilter() {

		String slsql, srsql, scsql, ssum;
		slsql = srsql = scsql = "";
		slsql = isNotBlank(inner_filter) ? inner_filter : "";
		// 行节点
		srsql = getFiltersave(rownode);
		// 列节点
		scsql = getFiltersave(colnode);
		// （（DxTjCellt.inner_filter）AND（DxTjCellt.row.fliter）AND（DxTjCellt.col.fliter））AND((DxTjCell.out_filter))
		ssum = getAP(slsql) + (isNotBlank(slsql) && isNotBlank(srsql) ? " and "
				: "") + getAP(srsql);
		ssum = ssum
				+ (isNotBlank(ssum) && isNotBlank(scsql) ? " and " : "")
				+ getAP(scsql);
		// 如果存在 out_filter;
		slsql = isNotBlank(out_filter) ? out_filter : "";
		filterformula = "";
		// Example: inner "x=1" and row "y=2", with no column or outer filter, give "(x=1) and
		// ((y=2))", because getFiltersave already wraps the node text.
		filterformula = ssum
				+ (isNotBlank(ssum) && isNotBlank(slsql) ? " and " : "")
				+ getAP(slsql);
		
		// RS_A01 按用户的数据权限追加过滤
		if("RS_A01".equalsIgnoreCase(mainCode)){
			//setting值从用户session中取得
			String prinsql = this.usession.getLoginUser().getDataPriByMC(mainCode);
				if(!"".equals(prinsql)){
					filterformula +=  (isNotBlank(filterformula) && isNotBlank(prinsql) ? " and " : "")+getAP(prinsql);
				}
		}
		return filterformula;
	}

	@Override
	public void setFilter(String filter) {
		this.filter = filter;
	}

	@Override
	public int getDigital() {
		return digital;
	}

	@Override
	public void setDigital(int digital) {
		this.digital = digital;
	}

	@Override
	public TjNode getColnode() {
		return colnode;
	}

	@Override
	public void setColnode(TjNode colnode) {
		this.colnode = colnode;
	}

	@Override
	public TjNode getRownode() {
		return rownode;
	}

	@Override
	public void setRownode(TjNode rownode) {
		this.rownode = rownode;
	}

	@Override
	public Hashtable getFiledH() {
		return filedH;
	}

	@Override
	public void setFiledH(Hashtable filedH) {
		this.filedH = filedH;
	}

	@Override
	public Collection<String> getFiledC() {
		return filedC;
	}

	@Override
	public void setFiledC(Collection<String> filedC) {
		this.filedC = filedC;
	}

	@Override
	public double getValue() {
		return value;
	}

	@Override
	public void setValue(double value) {
		this.value = value;
	}

	@Override
	public String getMainCode() {
		return mainCode;
	}

	@Override
	public void setMainCode(String mainCode) {
		this.mainCode = mainCode;
	}

	@Override
	public String getInner_filter() {
		return inner_filter;
	}

	@Override
	public void setInner_filter(String inner_filter) {
		this.inner_filter = inner_filter;
	}

	/**
	 * 返回数据的形式,表示的精度<br>
	 * 例如：<br>
	 * 数据：34.12345 <br>
	 * digital=0 <br>
	 * 返回：34<br>
	 * digital=2 <br>
	 * 返回：34.12 <br>
	 * 
	 * 如果存在&quot;#,##0.00&quot;形式显示将达不到效果
	 * 
	 * @return
	 */
	@Override
	public String getShowValue() {
		// Pattern "#." plus digital zeros. Example: 0.25 with digital 2 shows ".25" with no
		// leading zero, and 0.5 with digital 0 shows "0" under half-even rounding.
		String fs = digital > 0 ? "#." : "#";
		for (int i = 0; i < digital; i++) {
			fs += "0";
		}
		DecimalFormat zdecimalFormat = new DecimalFormat(fs);
		return zdecimalFormat.format(value);
	}

	/**
	 * 返回numberCal需要的参数
	 */
	@Override
	public String toString() {

		getDigital();

		// Produces a JavaScript-style object with unquoted keys, e.g. {digital:2,value:34.12}. The
		// error keys appear only after a failed calculation, and value is the formatted text,
		// unquoted.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		if (error) {
			sb.append("error:");
			sb.append(error);
			sb.append(",");
			sb.append("errorMsg:");
			sb.append(JSONUtils.quote(errorMsg));
			sb.append(",");
		}
		sb.append("digital:");
		sb.append(getDigital());
		sb.append(",");
		sb.append("value:");
		sb.append(getShowValue());
		sb.append("}");

		return sb.toString();
	}

	@Override
	public UserSession getUsession() {
		return usession;
	}

	@Override
	public void setUsession(UserSession usession) {
		this.usession = usession;
	}

}
