/*
 * Builds aggregate SQL for one indicator over a main table and its related tables, runs it, and
 * keeps the actual value, an expected count and a detail query. The constructor fixes the decimal
 * places, then the formula, then the select list, then the FROM clause, in that order, because
 * each step reads what the one before it wrote. setNmtype rebuilds the FROM clause and the extra
 * conditions, while setRangesql and setIdResult set the row scope used later. Calc runs the
 * queries through getCalValue, which passes each statement through SqlUtil.toFilterSql and a
 * JdbcTemplate. Callers then read v_cal, e_num, bresult and analysisSql, or the formatted
 * getShowValue.
 */
package com.galdario.cxhm.model;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.nrp.bean.TargetRelation;
import com.galdario.nrp.model.TargetRelationDAO;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.passport.UserSession;
import com.galdario.tjfx.cal.TjCellCalException;
import com.galdario.tjfx.model.TjCellDAO;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class DXResultService {
	/**
	 * When true, every SQL string built here is logged at info level before it is filtered.
	 */
	private static boolean bdebug = true;
	private static Logger logger = Logger.getLogger(DXResultService.class);
	/**
	 * Aggregate codes held in cal_type; getCalMethod maps them to sum, count, max, min and avg.
	 */
	public static int TSUM = 1;
	public static int TCOUNT = 2;
	public static int TMAX = 3;
	public static int TMIN = 4;
	public static int TAVG = 5;
	private int digital=0;//输出小数位数
	private String idcode = "ID";//主键
	private String dataType;//类型
	private String index;//指标
	private String jzdate;//截至日期
	private String maincode;//种群
	private String U_NM_TYPE="";//单位类型过滤(UN/UM)
	private String nmtype;
	/**
	 * A subquery that returns main-table ids; it is used as maincode.idcode in (rangesql) and is
	 * counted by getNumSql, and blank means no id restriction.
	 */
	private String rangesql="";
	private int cal_type=TCOUNT;
	/**
	 * Ids written out literally by getCalSqlIMP; set them with setIdResult before calling it.
	 */
	private String[] idResult;

	private double v_num=0;//实际数量
	private double e_num=0;	//期望数量
	private double v_cal=0;	//指标实际值
	private String cal_formula;//指标公式
	private String tables="";//表
	private String  showFileds;//字段在SQL中的应用
	private String  appendWhere="";//外加sql条件
	/**
	 * Keys are table.field names, each mapped to Boolean false, so a name is added only once;
	 * filedC keeps the same names in the order they were found.
	 */
	private Hashtable filedH;//字段Map
	private Collection<String> filedC; //字段Collection
	private boolean bresult = false;//统计结果
	private String analysisSql="";

	private Collection co;//多数据源
	private UserSession usession;//用户会话
	private BaseBO bo = new BaseBO();//数据处理类
	private ArrayList<TargetRelation> tr;  //关联关系
	private Hashtable<String,String> hisSub;//子集列表
	
	
	/**
	 * Order matters: cal_Formula must run before getFileds, which parses cal_formula, and
	 * getFileds before getFrom, which finds tables in showFileds.
	 */
	public DXResultService(String mainCode,
			String dataType,
			String index,
			int caltype,
			double v_num,
			String jzdate){
		TargetRelationDAO dao = new TargetRelationDAO();
		tr = NrpUtils.getRelation();
		hisSub = NrpUtils.getSubTables();
		this.maincode = mainCode;
		this.dataType = dataType;
		this.cal_type = caltype;
		this.index=index;
		this.v_num = v_num;
		// e_num starts equal to v_num, so it stays the expected count when getNumSql returns early
		// for a blank rangesql.
		this.e_num = v_num;
		this.jzdate = jzdate;
		this.calDigital();
		this.cal_Formula();
		this.getFileds();
		this.getFrom();
	}

	/**
	 * 计算合计,平均,最大，最小值时的小数位数
	 */
	public void calDigital(){
		// Any cal_type outside the five codes leaves digital at its current value, which is 0
		// unless set earlier.
		if(cal_type==DXResultService.TMAX || cal_type==DXResultService.TMIN || cal_type==DXResultService.TAVG
				|| cal_type==DXResultService.TSUM){
			digital=2;
		}else if(cal_type==DXResultService.TCOUNT){
			digital=0;
		}
	}
	//计算公式
	public void cal_Formula(){
		// For non-DATE types the formula is the index expression itself; for DATE, index
		// RS_A01.CSRQ with an empty jzdate becomes @BkDefaultDays(RS_A01.CSRQ), which later passes
		// through SqlUtil.toFilterSql with the rest of the SQL.
		cal_formula = index;
		if("DATE".equalsIgnoreCase(dataType)){//年,月，日
			if(jzdate!=null && !jzdate.equals("")){
				cal_formula = new StringBuilder("@BkDays(").append(index).append(",'").append(jzdate).append("')").toString();
			}else{
				cal_formula = new StringBuilder("@BkDefaultDays(").append(index).append(")").toString();
			}
		}
	}
	private static void getFormulaFileds(String formula,Hashtable fileds,Collection c){

		// Each side must be a letter followed by at least one word character, so RS_A01.CSRQ
		// matches but a one-letter table or field such as A.B does not.
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";//表名或字段名
		Pattern pattern = Pattern.compile(regexp);
		Matcher m = pattern.matcher(formula);
		while(m.find()){
			StringBuffer tmpBuf = new StringBuffer();
			String v = m.group();
			v.split("\\.");
			// The hashtable is the seen-set; only the first occurrence of a name reaches the
			// ordered collection.
			if(fileds.get(v)==null){
				fileds.put(v, new Boolean(false));
				c.add(v);
			}
		}
	}

	public StringBuffer getFileds(){
		StringBuffer fileds = new StringBuffer();
		this.filedH= new Hashtable();
		this.filedC=new ArrayList<String>();
		TargetRelationDAO dao = new TargetRelationDAO();
		// Entries the DAO adds come first and formula fields last, which fixes the column order of
		// showFileds.
		dao.getPindex(maincode,filedH,filedC);
		dao.getPname(maincode,filedH, filedC);
		getFormulaFileds(cal_formula,filedH,filedC);
		int i=0;
		for(String filed:filedC){
			if(i>0){
				fileds.append(",");
			}
			fileds.append(filed);
			fileds.append(" as ");
			// Every collected name must contain a dot, because code[1] is read without a check.
			String[] code = filed.split("\\.");
			// Alias is FIELD_TABLE in upper case, e.g. rs_a01.age becomes "rs_a01.age as
			// AGE_RS_A01", so the same field name from two tables gets two distinct aliases.
			fileds.append(code[1].toUpperCase()).append("_").append(code[0].toUpperCase());
			i++;
		}
		this.showFileds = fileds.toString();
		return fileds;
	}
	public String getCalSqlIMP(){
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("select ");
		sqlbuf.append(showFileds);
		sqlbuf.append(" from ");
		sqlbuf.append(tables);
		sqlbuf.append(" where ");
		sqlbuf.append(maincode);
		sqlbuf.append(".");
		sqlbuf.append(idcode);
		sqlbuf.append(" in ('");
		// Example: ids {"1","O'K"} join to 1,O'K, doubling quotes gives 1,O''K, and splitting on
		// commas gives in ('1','O''K').
		String ids = StringHelper.join(",", idResult);
		ids = ids.replace("'", "''");//转义单引号
		ids = ids.replaceAll(",","','");
		sqlbuf.append(ids);
		sqlbuf.append("')");
		if(isNotBlank(appendWhere)){
			sqlbuf.append(" and ");
			sqlbuf.append(getAP(appendWhere));//外加条件
		}
		if(bdebug){
			logger.info(new StringBuilder("HMC SQL:").append(sqlbuf.toString()).toString());
		}
		String sql = sqlbuf.toString();
		try {
			// On EvalError or NotDefinedError the stack trace is printed and the SQL is returned
			// unfiltered.
			sql = SqlUtil.toFilterSql(sql);//解析公式
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		return sql;
	}
	
	public void Calc(){
		// CalValue must run first in both branches, because CalMaxMin compares rows against v_cal.
		if(cal_type==TMAX || cal_type==TMIN){
			CalValue();//计算实际值
			CalMaxMin();//计算最大最小值，同时计算期望值
		}else{
			CalValue();//计算实际值
			getNumSql();//期望值
		}
	}
	public void getNumSql(){
		if(!isNotBlank(this.rangesql)){
			// Without a range the constructor's v_num stays as the expected count.
			return;//无范围时保留期望值
		}
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("select count(*) from (");
		sqlbuf.append(this.rangesql);
		// The derived table needs an alias because some databases reject an unnamed subquery in
		// FROM.
		sqlbuf.append(") BKT");
		String sql = sqlbuf.toString();
		try {
			sql = SqlUtil.toFilterSql(sql);//解析公式
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		try {
			// getCalValue filters the text again; if that fails, e_num keeps its previous value.
			this.e_num = getCalValue(sql);
		} catch (TjCellCalException e) {
			e.printStackTrace();
		}
	}
	//计算最大，最小值时调用
	public void CalMaxMin(){
		try {
			// e_num becomes the number of rows whose formula equals the extreme just found in
			// v_cal.
			this.e_num=getCalValue(getDeepCountSql());//等于值的数量
			if(e_num>0){
				this.bresult = true;//有结果值
				this.calAnalysisSql();//明细SQL
			}
		} catch (TjCellCalException e) {
			e.printStackTrace();
		}
	}
/*
 * 计算结果
 */
	public void CalValue(){
		try {
			// If filtering fails, v_cal keeps its old value; a failed query instead yields 0 from
			// getCalValue.
			v_cal = getCalValue(getValueSql());
		} catch (TjCellCalException e) {
			e.printStackTrace();
		}
	}
	private int MaxPageSize=900;
	/*
	 * 生成计算指标值的SQL
	 */
	public String getValueSql(){
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("select ");
		sqlbuf.append(getCalMethod());
		sqlbuf.append(" from ");
		sqlbuf.append(tables);
		// The always-true 1=1 lets every later condition be appended with " and " whether or not
		// any came before it.
		sqlbuf.append(" where 1=1 ");
		// Example: rangesql "select ID from X" becomes "and (RS_A01.ID in (select ID from X))"
		// when maincode is RS_A01.
		if(isNotBlank(rangesql)){
			StringBuffer appendsqlbuf = new StringBuffer();
			appendsqlbuf.append(maincode);
			appendsqlbuf.append(".");
			appendsqlbuf.append(idcode);
			appendsqlbuf.append(" in (");
			appendsqlbuf.append(rangesql);
			appendsqlbuf.append(")");
			sqlbuf.append(" and ");
			sqlbuf.append(getAP(appendsqlbuf.toString()));//主键范围
		}
		if(isNotBlank(appendWhere)){
			sqlbuf.append(" and ");
			sqlbuf.append(getAP(appendWhere));//外加条件
		}
		if(bdebug){
			logger.info(new StringBuilder("HMC SQL:").append(sqlbuf.toString()).toString());
		}
		String sql = sqlbuf.toString();
		try {
			sql = SqlUtil.toFilterSql(sql);//解析公式
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		return sql;
	}
	
	public final String EMPTY_STRING = "";
	/**
	 * The result always starts with strings[0], then adds separator plus strings[i] while i is
	 * below both length and start+number; e.g. {a,b,c,d}, start 1, number 2 gives "a,b,c". An
	 * empty array returns EMPTY_STRING.
	 */
	public String join(String seperator,String[] strings,int start,int number) {
        int length = strings.length;
        if (length==0) return EMPTY_STRING;
        StringBuffer buf = new StringBuffer( length * strings[0].length() )
            .append( strings[0] );
        for (int i=start; i<length && i<number+start; i++) {
            buf.append(seperator).append( strings[i] );
        }
        return buf.toString();
    }
	
	/**
	 * Builds the detail query for rows hitting the max or min value, with the same scope and extra
	 * conditions as getValueSql, and stores it in analysisSql.
	 */
	public String calAnalysisSql(){
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append(" select ");
		sqlbuf.append(this.showFileds);
		sqlbuf.append(" from  ");
		sqlbuf.append(tables);
		sqlbuf.append(" where 1=1 ");
		if(isNotBlank(rangesql)){
			StringBuffer appendsqlbuf = new StringBuffer();
			appendsqlbuf.append(maincode);
			appendsqlbuf.append(".");
			appendsqlbuf.append(idcode);
			appendsqlbuf.append(" in (");
			appendsqlbuf.append(rangesql);
			appendsqlbuf.append(")");
			
			sqlbuf.append(" and ");
			sqlbuf.append(getAP(appendsqlbuf.toString()));
		}
		
		if(isNotBlank(appendWhere)){
			sqlbuf.append(" and ");
			sqlbuf.append(getAP(appendWhere));//外加条件
		}
		sqlbuf.append(" and ");
		// v_cal is appended as Java double text, so a maximum of 35 is written as 35.0.
		sqlbuf.append(cal_formula);
		sqlbuf.append("=");
		sqlbuf.append(v_cal);
		
		if(bdebug){
			logger.info(new StringBuilder("HMC SQL:").append(sqlbuf.toString()).toString());
		}
		String sql = sqlbuf.toString();
		try {
			sql = SqlUtil.toFilterSql(sql);//解析公式
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		analysisSql = sql;//明细sql
		return sql;
	}
	/**
	 * Counts the main-table ids under the same filters as calAnalysisSql; the inner select is
	 * wrapped as derived table t so count(*) runs over it.
	 */
	public String getDeepCountSql(){
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("select count(*) from (");
		sqlbuf.append(" select ");
		sqlbuf.append(maincode).append(".").append(idcode);
		sqlbuf.append(" from  ");
		sqlbuf.append(tables);
		sqlbuf.append(" where 1=1 ");
		if(isNotBlank(rangesql)){
			StringBuffer appendsqlbuf = new StringBuffer();
			appendsqlbuf.append(maincode);
			appendsqlbuf.append(".");
			appendsqlbuf.append(idcode);
			appendsqlbuf.append(" in (");
			appendsqlbuf.append(rangesql);
			appendsqlbuf.append(")");
			sqlbuf.append(" and ");
			sqlbuf.append(getAP(appendsqlbuf.toString()));
		}
		
		if(isNotBlank(appendWhere)){
			sqlbuf.append(" and ");
			sqlbuf.append(getAP(appendWhere));//外加条件
		}
		sqlbuf.append(" and ");
		sqlbuf.append(cal_formula);
		sqlbuf.append("=");
		sqlbuf.append(v_cal);
		sqlbuf.append(") t");
		
		if(bdebug){
			logger.info(new StringBuilder("HMC SQL:").append(sqlbuf.toString()).toString());
		}
		String sql = sqlbuf.toString();
		try {
			sql = SqlUtil.toFilterSql(sql);//解析公式
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		return sql;
	}

	/*
	 * 计算方法
	 */
	public String getCalMethod(){
		StringBuffer sql = new StringBuffer();
		// Count ignores the formula and counts joined rows; a cal_type outside the five codes
		// returns an empty string.
		if(this.cal_type==TSUM){
			sql.append(" sum(");
			sql.append(cal_formula);
			sql.append(")");
		}else if(this.cal_type==TCOUNT){
			sql.append(" count(*)");
		}else if(this.cal_type==TMAX){
			sql.append(" max(");
			sql.append(cal_formula);
			sql.append(")");
		}else if(this.cal_type==TMIN){
			sql.append(" min(");
			sql.append(cal_formula);
			sql.append(")");
		}else if(this.cal_type==TAVG){
			sql.append(" avg(");
			sql.append(cal_formula);
			sql.append(")");
		}
		return sql.toString();
	}


	/**
	 * 根据主集获取关联表联接
	 */
	public StringBuffer getFrom(){
		StringBuffer tablesbuf = new StringBuffer();
		// Tables are taken from both the select list and the formula, so a table referenced only
		// in the formula is still joined.
		Collection<String> cl = this.getFormulaTable(new StringBuilder(String.valueOf(showFileds)).append(" ").append(cal_formula).toString());
		tablesbuf.append(maincode);
		// The main table is matched case-insensitively; any other maincode gets a FROM clause of
		// the main table alone, with no joins.
		if("RS_A01".equalsIgnoreCase(maincode)){//主集为RS_A01
			getFromRS_A01(tablesbuf ,cl);
		}else if("RS_B01".equalsIgnoreCase(maincode)){//主集为RS_B01
			getFromRS_B01(tablesbuf ,cl);
		}else if("RS_K01".equalsIgnoreCase(maincode)){//主集为RS_K01
			getFromRS_K01(tablesbuf ,cl);
		}else if("RS_G01".equalsIgnoreCase(maincode)){//主集为RS_G01
			getFromRS_G01(tablesbuf ,cl);
		}

		// tables is overwritten, but appendWhere keeps growing on each call, so callers that
		// rebuild must clear appendWhere first, as setNmtype does.
		tables = tablesbuf.toString();
		return tablesbuf;
	}
	public void getFromRS_B01(StringBuffer tables,Collection<String> cl){

		//RS_UNMK为中间表
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_B01.SID ");
		// U_NM_TYPE is set only by setNmtype, so this filter is absent after the constructor
		// alone.
		if(U_NM_TYPE.equalsIgnoreCase("UN")){
			String of="RS_UNMK.TYPE='UN'";
			// Conditions chain as e.g. "" plus RS_UNMK.TYPE='UN' giving (RS_UNMK.TYPE='UN'), then
			// a later condition X giving (RS_UNMK.TYPE='UN') and (X).
			appendWhere = new StringBuilder(appendWhere).append(isNotBlank(appendWhere)&& isNotBlank(of)?" and ":"").append(this.getAP(of)).toString();
		}else if(U_NM_TYPE.equalsIgnoreCase("UM")){
			String of="RS_UNMK.TYPE='UM'";
			appendWhere = new StringBuilder(appendWhere).append(isNotBlank(appendWhere)&& isNotBlank(of)?" and ":"").append(this.getAP(of)).toString();
		}
		for(String tablename:cl){
			// The main table and RS_UNMK are already in the FROM clause, so they are skipped to
			// avoid joining them twice.
			if(maincode.equalsIgnoreCase(tablename) ||"RS_UNMK".equalsIgnoreCase(tablename)){
				continue;
			}
			convertPK(tables,maincode,tablename);
		}


		int i=0;

		for(String tablename:cl){
			if(maincode.equalsIgnoreCase(tablename) ||"RS_UNMK".equalsIgnoreCase(tablename)){
				continue;
			}
			// Only tables listed in hisSub get the extra condition from JGlobals.getOfSql.
			boolean bsubtab =IsSubTab(tablename);//判断是不是子集
			if(bsubtab){//附加子集条件

				String of = com.altedor.software.tool.JGlobals.getOfSql(tablename);
				appendWhere = new StringBuilder(isNotBlank(appendWhere)?appendWhere:"").append(isNotBlank(appendWhere)&& isNotBlank(of)?" and ":"").append(this.getAP(of)).toString();
			}
			i++;
		}

	}
	public void getFromRS_G01(StringBuffer tables,Collection<String> cl){

		//RS_UNMKG为中间表
		tables.append(" left join RS_UNMKG on RS_UNMKG.ID=RS_G01.SID ");

		for(String tablename:cl){
			if(maincode.equalsIgnoreCase(tablename) ||"RS_UNMKG".equalsIgnoreCase(tablename)){
				continue;
			}
			convertPK(tables,maincode,tablename);
		}


		int i=0;

		for(String tablename:cl){
			if(maincode.equalsIgnoreCase(tablename) ||"RS_UNMKG".equalsIgnoreCase(tablename)){
				continue;
			}
			boolean bsubtab =IsSubTab(tablename);//判断是不是子集
			if(bsubtab){//附加子集条件

				String of = com.altedor.software.tool.JGlobals.getOfSql(tablename);
				String of1 = new StringBuilder(tablename).append(".状态='当前'").toString();
				appendWhere = new StringBuilder(appendWhere).append(isNotBlank(appendWhere)&& isNotBlank(of)?" and ":"").append(this.getAP(of)).toString();
			}
			i++;
		}

	}
	public void getFromRS_K01(StringBuffer tables,Collection<String> cl){
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_K01.SID ");
		// The K01 main set always restricts RS_UNMK rows by this fixed type, regardless of
		// U_NM_TYPE.
		String of="RS_UNMK.TYPE='@K'";
		appendWhere = new StringBuilder(appendWhere).append(isNotBlank(appendWhere)&& isNotBlank(of)?" and ":"").append(this.getAP(of)).toString();
		for(String tablename:cl){
			if(maincode.equalsIgnoreCase(tablename) ||"RS_UNMK".equalsIgnoreCase(tablename)){
				continue;
			}
			convertPK(tables,maincode,tablename);
		}


		int i=0;

		for(String tablename:cl){
			if(maincode.equalsIgnoreCase(tablename) ||"RS_UNMK".equalsIgnoreCase(tablename)){
				continue;
			}
			boolean bsubtab =IsSubTab(tablename);//判断是不是子集
			if(bsubtab){//附加子集条件
				String of1 = com.altedor.software.tool.JGlobals.getOfSql(tablename);
				appendWhere = new StringBuilder(appendWhere).append(isNotBlank(appendWhere)&& isNotBlank(of1)?" and ":"").append(this.getAP(of1)).toString();

			}
			i++;
		}

	}
	public void getFromRS_A01(StringBuffer tables,Collection<String> cl){
		boolean bb=false;
		boolean bm=false;
		boolean bk=false;
		boolean bg=false;
		// Each flag makes sure that a main set and its intermediate table are joined once, however
		// many tables share the prefix; prefix tests are case-sensitive.
		for(String tablename:cl){//判断表前缀
			if(tablename.startsWith("RS_B") && bb==false){
				tables.append(" left join RS_B01 on RS_B01.SID=RS_A01.NID ");
				tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
				bb=true;
			}
			if(tablename.startsWith("RS_M") && bm==false){
				tables.append(" left join RS_M01 on RS_M01.SID=RS_A01.MID ");
				tables.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
				bm=true;
			}
			if(tablename.startsWith("RS_K") && bk==false){
				tables.append(" left join RS_K01 on RS_K01.SID=RS_A01.KID ");
				bk=true;
			}
			if(tablename.startsWith("RS_G") && bg==false){
				tables.append(" left join RS_G01 on RS_G01.SID=RS_A01.GID ");
				bg=true;
			}
		}

		// RS_UNMK and RS_UNMK_M are joined even when no RS_B or RS_M table appears, so each is
		// present exactly once for RS_A01.
		if(bb==false){
			tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
		}
		if(bm==false){
			tables.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
		}
		// These tables were joined above with fixed conditions, so they are not passed to
		// convertPK.
		for(String tablename:cl){
			if(maincode.equalsIgnoreCase(tablename)
					|| "RS_B01".equalsIgnoreCase(tablename)
					|| "RS_K01".equalsIgnoreCase(tablename)
					|| "RS_G01".equalsIgnoreCase(tablename)
					|| "RS_M01".equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename)
					|| "RS_UNMK_M".equalsIgnoreCase(tablename)){
				continue;
			}

			//按表前缀关联到对应的主集
			if(tablename.startsWith("RS_B")){
				convertPK(tables,"RS_B01",tablename);
				continue;
			}
			if(tablename.startsWith("RS_M")){
				convertPK(tables,"RS_M01",tablename);
				continue;
			}
			if(tablename.startsWith("RS_K")){
				convertPK(tables,"RS_K01",tablename);
				continue;
			}
			if(tablename.startsWith("RS_G")){
				convertPK(tables,"RS_G01",tablename);
				continue;
			}
			convertPK(tables,maincode,tablename);
		}


		int i=0;

		for(String tablename:cl){
			// RS_A01_USERPIC is excluded here too, so it never receives a subset condition even if
			// hisSub lists it.
			if(maincode.equalsIgnoreCase(tablename)
					|| "RS_B01".equalsIgnoreCase(tablename)
					|| "RS_K01".equalsIgnoreCase(tablename)
					|| "RS_G01".equalsIgnoreCase(tablename)
					|| "RS_M01".equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename)
					|| "RS_UNMK_M".equalsIgnoreCase(tablename)
					|| "RS_A01_USERPIC".equalsIgnoreCase(tablename)){//RS_A01_USERPIC 特殊处理
				continue;
			}
			boolean bsubtab =IsSubTab(tablename);//判断是不是子集
			if(bsubtab){//附加子集条件

				String of = com.altedor.software.tool.JGlobals.getOfSql(tablename);
				appendWhere = new StringBuilder(isNotBlank(appendWhere)?appendWhere:"").append(isNotBlank(appendWhere)&& isNotBlank(of)?" and ":"").append(this.getAP(of)).toString();
			}
			i++;
		}

	}
	/**
	 * Wrapping keeps an OR inside a condition from mixing with the surrounding ANDs, e.g. a=1 or
	 * b=2 becomes (a=1 or b=2); a blank string is returned unchanged.
	 */
	private String getAP(String s){
		StringBuffer sb = new StringBuffer();
		if(s.trim().length()>0){
			sb.append("(");
		}
		sb.append(s);
		if(s.trim().length()>0){
			sb.append(")");
		}
		return sb.toString();
	}
	/**
	 * Finds the relation linking mtb and stb and appends a left join; the local tr shadows the
	 * field, and relations come from getTr().
	 */
	private void convertPK(StringBuffer tables,String mtb,String stb){
		TargetRelation tr=null;
		boolean isP =false;
		for(TargetRelation tarela:this.getTr()){//根据映射关系原则
			// A forward match (mtb is the parent and stb the child) wins at once and ends the
			// scan; the child name is compared case-sensitively.
			if(tarela.getPtcode().equalsIgnoreCase(mtb) && tarela.getTcode().equals(stb)){
				tr = tarela;
				isP=false;
				break;
			}
			// A reverse candidate is kept only if none is held yet or its child is mtb, and the
			// scan continues, so a later forward match still replaces it.
			if((tr==null || tarela.getTcode().equalsIgnoreCase(mtb)) && (tarela.getPtcode().equalsIgnoreCase(stb) ||tarela.getTcode().equals(stb))){//stb为父表或子表时反向关联
				tr = tarela;
				isP=true;
			}
		}

		// With no matching relation the table is left out of the FROM clause, and any column of it
		// in the SQL stays unresolved.
		if(tr==null) return;
		tables.append(" left join ");
		tables.append(stb);
		tables.append(" on ");
		// Forward: mtb.pindex = stb.cindex; reverse: the columns swap, so mtb.cindex = stb.pindex;
		// e.g. relation RS_A01 to RS_A02 on ID/AID gives left join RS_A02 on RS_A01.ID=RS_A02.AID.
		tables.append(mtb).append(".").append((isP==false)?tr.getPindex():tr.getCindex());
		tables.append("=");
		tables.append(stb).append(".").append((isP==false) ? tr.getCindex():tr.getPindex());
	}

	public boolean IsSubTab(String tablename){
		// hisSub is looked up by the upper-cased name, so the check is case-insensitive only if
		// its keys are upper case.
		String fcode = this.getHisSub().get(tablename.toUpperCase());
		if(fcode!=null){
			return true;
		}
		return false;
	}

	public Hashtable<String, String> getHisSub() {
		return hisSub;
	}

	public boolean isNotBlank(String s){
		// Null, empty and whitespace-only strings all count as blank.
		if(s==null)return false;
		if(s.trim().equals("")){
			return false;
		}
		return true;
	}
	/**
	 * 根据公式获取所有表名
	 */
	private static Set getFormulaTable(String formula){
		// Keys are the table part of each table.field match, so repeated tables collapse to one;
		// the returned key set does not keep match order, which sets the order of joins.
		Hashtable tables = new Hashtable();
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";//表名或字段名
		Pattern pattern = Pattern.compile(regexp);
		Matcher m = pattern.matcher(formula);
		while(m.find()){
			StringBuffer tmpBuf = new StringBuffer();
			String v = m.group();
			String[] code = v.split("\\.");
			tables.put(code[0], v);
		}
		return tables.keySet();
	}


	public ArrayList<TargetRelation> getTr() {
		return tr;
	}

	public String getIdcode() {
		return idcode;
	}
	public void setIdcode(String idcode) {
		this.idcode = idcode;
	}
	public Collection getCo() {
		return co;
	}
	public void setCo(Collection co) {
		this.co = co;
	}
	public String getMaincode() {
		return maincode;
	}
	public void setMaincode(String maincode) {
		this.maincode = maincode;
	}
	/**
	 * Filter errors become TjCellCalException, while query errors are only logged and give 0, as
	 * does a null result such as sum over no rows.
	 */
	public double getCalValue(String sql) throws TjCellCalException{
		String _sql;
		try {
			_sql = SqlUtil.toFilterSql(sql);
		} catch (EvalError e1) {
			throw new TjCellCalException(e1.getMessage());
		} catch (NotDefinedError e1) {
			throw new TjCellCalException(e1.getMessage());
		}
		// getInstance is called before isOracle is read; on Oracle the filtered SQL then goes
		// through SqlConvertUtil.ConvertDate2OracleSelect.
		JGlobals.getInstance();
		if(com.altedor.software.tool.JGlobals.isOracle()){
			_sql = com.galdario.util.SqlConvertUtil.ConvertDate2OracleSelect(_sql);
		}
		TjCellDAO celldao = new TjCellDAO();
		Double d = null;

		try{
			d = (celldao.getJdbcTemplate().queryForObject(_sql, Double.class));
		}catch(Exception e){
			logger.error(e.toString());
		}
		return d==null?0:d.doubleValue();
	}
	public double getV_num() {
		return v_num;
	}
	public void setV_num(double v_num) {
		this.v_num = v_num;
	}
	public double getE_num() {
		return e_num;
	}
	public void setE_num(double e_num) {
		this.e_num = e_num;
	}
	public double getV_cal() {
		return v_cal;
	}
	public String getShowValue(){
		// digital 2 gives pattern #.00 and digital 0 gives #; with #.00 a value of 0.5 prints as
		// .50, with no leading zero.
		String fs = digital>0?"#.":"#";
		for(int i=0;i<digital;i++){
			fs=new StringBuilder(fs).append("0").toString();
		}
		DecimalFormat zdecimalFormat = new DecimalFormat(fs);
		// For DATE the value is divided by 365 before formatting, e.g. 12775 with digital 2 prints
		// as 35.00.
		return zdecimalFormat.format("DATE".equalsIgnoreCase(dataType)?(v_cal/365):v_cal);
	}
	public void setV_cal(double v_cal) {
		this.v_cal = v_cal;
	}
	public boolean isBresult() {
		return bresult;
	}
	public void setBresult(boolean bresult) {
		this.bresult = bresult;
	}
	public String[] getIdResult() {
		return idResult;
	}
	public void setIdResult(String[] idResult) {
		this.idResult = idResult;
	}
	public String getJzdate() {
		return jzdate;
	}
	public void setJzdate(String jzdate) {
		this.jzdate = jzdate;
	}
	public int getCal_type() {
		return cal_type;
	}
	public void setCal_type(int cal_type) {
		this.cal_type = cal_type;
	}
	public String getAnalysisSql() {
		return analysisSql;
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

	public String getNmtype() {
		return nmtype;
	}

	/**
	 * Matching is case-insensitive; any value other than UN or UM clears the type filter, and
	 * nmtype must not be null.
	 */
	public void setNmtype(String nmtype) {
		this.nmtype = nmtype;
		if(nmtype.equalsIgnoreCase("UN")){
			U_NM_TYPE = "UN";
		}else if(nmtype.equalsIgnoreCase("UM")){
			U_NM_TYPE = "UM";
		}else{
			U_NM_TYPE ="";
		}
		// Clearing appendWhere before getFrom stops the type and subset conditions from being
		// appended a second time.
		appendWhere="";
		this.getFrom();
	}

	public UserSession getUsession() {
		return usession;
	}

	public void setUsession(UserSession usession) {
		this.usession = usession;
	}

	public String getRangesql() {
		return rangesql;
	}

	/**
	 * Stored only; the range takes effect when Calc or one of the SQL builders runs next.
	 */
	public void setRangesql(String rangesql) {
		this.rangesql = rangesql;
	}


}
