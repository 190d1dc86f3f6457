/*
 * Builds the SQL that computes one report cell, where a row node meets a column node, and formats
 * the number stored back into it. setCfg must run after setRownode and setColnode; it fixes the
 * cell's coordinates and its config filters. getSql and getDetailsSql first run dealInnerSql if it
 * has not run yet, which builds the aggregate expression and joins the config, row and column
 * filters. dealFrom then finds the tables named as table.field, builds the FROM clause, and sets
 * the alias that replaces the XXXXXX placeholder. The text then passes through SqlUtil.toFilterSql
 * and reporting-period substitution, and a caller stores the result with setValue and reads it
 * back through getShowValue.
 */
package com.galdario.middle.model;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.middle.bean.MRptCfg;
import com.galdario.middle.bean.MRptNode;
import com.galdario.middle.util.MidCfgInstance;
import com.galdario.util.SqlConvertUtil;
import com.altedor.software.tool.JGlobals;
import com.altedor.util.StringHelper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Cell  implements Serializable,Cloneable  {
    private  static   boolean  bdebug=false;
    private static Logger logger = Logger.getLogger(Cell.class);
    /**
     * Decimal places for getShowValue; stays 0 until getDigital runs, which dealInnerSql does.
     */
    private int digital = 0;  //小数位
    private MRptNode colnode;//动态列,或者是重复行传进来的列
    private MRptNode rownode;//动态行,或者是重复行传进来的行
    private String cal_type = null;//计算类型
    private String cal_formula = "*";//计算公式(要统计的字段名)
    private double value = 0.0;//值

    private boolean error = false; //错误
    private String errorMsg = ""; //错误信息
    private int x;
    private int y;

    /**
     * When this equals "ROW" (any case), the row node supplies the calculation type, formula and
     * decimals; any other value, including null, uses the column node.
     */
    private String cfg_rc; //config静态列和静态行
    private String cfg_sql; //config主过滤
    private String cfg_filtershow;

    private String cfg_rpcode;

    //设置配置常量
    public void setCfg(MRptCfg cfg) {
        // Reads the nodes' sequence numbers, so the row and column nodes must already be set or
        // this throws. A cell whose "x_y" key is in nocalM (for example "3_5" for x=3, y=5) is
        // marked not to be calculated, and then both SQL builders return null.
        cfg_rc = cfg.getCal_type();
        cfg_sql = cfg.getFiltersave();
        cfg_filtershow = cfg.getFiltershow();
        cfg_rpcode = cfg.getRpcode();
        x = colnode.getSeqnum();
        y = rownode.getSeqnum();
        if(null!=cfg.getNocalM() && null != (cfg.getNocalM().get(String.format("%d_%d",x,y)))){
            this.isnocalcell=true;
        }
    }

    /**
     * 报告起始日期
     */
    private String reportingPeriodStart = null;
    /**
     * 报告结束日期
     */
    private String reportingPeriodEnd = null;



    public Cell() {
    }

    /**
     * Extra filter that getSql and getDetailsSql AND onto the cell's own filter; appendshow is
     * only stored here.
     */
    private String appendsql;
    private String appendshow;

    public void appendSql(String appendsql, String appendshow) {
        this.appendsql=appendsql;
        this.appendshow=appendshow;
    }

    private String DetailsSQLF="SELECT %s FROM %s WHERE %s";
    /**
     * 获取详细数据sql
     */
    public String getDetailsSql() throws CellCalException {
        // Same steps as getSql, except the select list is the raw columns from getFileds instead
        // of the aggregate.
        if (isnocalcell)
            return null;
        if (!isdealInner)
            dealInnerSql();// 没有预先执行dealInnerSql()时
        // 注意,table alias必须时XXXXXX
        StringBuffer filtersb = new StringBuffer();
        this.getAP(filtersb, innerfiltersql,false, " AND ");
        this.getAP(filtersb, appendsql,true, " AND ");

        String filter=filtersb.toString();

        //根据字段下滑线前面部分取主键

        String script =new StringBuilder().append(innerformula).append(" ").append(filter).toString();
        // dealFrom must run before the next line, because it sets tableAlias, which the key field
        // names and the XXXXXX replacement read.
        String from = dealFrom(script);
        // Key column named from the alias: with alias "a1tb", substring(2) gives "tb", so the name
        // is "TB01".
        String nm=this.tableAlias.substring(2).toUpperCase() +"01";
        // The alias's UNID and key columns are appended to the text that getFileds scans, so the
        // alias table's UNID and key columns enter the select list.
        String fileds = getFileds(script+this.tableAlias + ".UNID AND " + this.tableAlias + "." + nm);

        String sql =String.format(DetailsSQLF,fileds,from,filter.trim().length()==0 ? "1=1" : filter);

        // Placeholder alias replaced only after dealFrom has chosen the real table; replaceAll
        // reads the alias as replacement text.
        sql = sql.replaceAll("XXXXXX", tableAlias);
        try {
            sql = SqlUtil.toFilterSql(sql);
        } catch (EvalError ex) {
            throw new CellCalException(x, y, "EvalError:"+ex.toString());
        } catch (NotDefinedError ex) {
            throw new CellCalException(x, y, "NotDefinedError:"+ex.toString());
        }
        sql =DealReportingPeriod(sql);
        return sql;
    }

    public static String regex="@Bk(.*?)\\(";

    /**
     * Returns the index of the ')' closing a bracket that is already open before start, or -1 if
     * none closes it. Example: for "f(a(b))c" and start 2, the count goes 1→2 at index 3, back to
     * 1 at 5, and reaches 0 at 6, so 6 is returned.
     */
    public static int findMatch(String formula,int start)
    {
	boolean exprFlag=false;
	int bracket=1;
	for(int i=start;i<formula.length();i++)
	{
	    char s=formula.charAt(i);
	    if (s=='(') bracket++;
	    if (s==')') bracket--;
	    if (bracket==0) return i;
	}
	return -1;
    }


    //主表+相关表
    public String getFileds(String script)
    {
        // Both collections are rebuilt on each call, so filedC holds only the columns of the
        // latest details query.
        filedH=new Hashtable();
        filedC=new ArrayList<String>();
	HashMap<String,String> clm=this.getFormulaFileds(script);
	Iterator it=clm.keySet().iterator();
        StringBuffer sb=new StringBuffer();
        int vi=0;
        HashMap<String,String> pc=new HashMap<String,String>();
        // mainBzTable comes from the latest dealFrom. If its entry in getSm has a name or idcard
        // column, that column leads the list, and pc keeps the loop below from listing it twice.
        if(StringUtils.isNotBlank(this.mainBzTable)){
             com.galdario.middle.bean.CSBean cs=(com.galdario.middle.bean.CSBean)MidCfgInstance.getInstance().getSm().get(this.mainBzTable);
             if(cs!=null){
                 //有人名
                 if(StringUtils.isNotBlank(cs.getName())){
                     String f=cs.getTb()+"."+cs.getName();
                     pc.put(f,f);
                     if(vi>0)sb.append(",");
                     sb.append(f);
                     // Each column gets the alias field_table, so "a1tb.NAME" becomes "a1tb.NAME
                     // NAME_a1tb" and equal field names from different tables stay distinct.
                     sb.append(" "+cs.getName()+"_"+cs.getTb()+"");
                     filedC.add(f);
                     vi++;
                 }
                 //有证件
                 if(StringUtils.isNotBlank(cs.getIdcard())){
                     String f=cs.getTb()+"."+cs.getIdcard();
                     pc.put(f,f);
                     if(vi>0)sb.append(",");
                     sb.append(f);
                     sb.append(" "+cs.getIdcard()+"_"+cs.getTb()+"");
                     filedC.add(f);
                     vi++;
                 }
             }
        }
	// The other columns follow in HashMap key order, not in the order they appear in the formula;
	// vi only decides when a comma is needed.
	while(it.hasNext())
	{
	    String fds=(String)it.next();
            if(pc.get(fds)!=null) continue;
            if(vi>0)sb.append(",");
	    sb.append(fds);
            String[] ss = fds.split("\\.");
	    sb.append( " "+ss[1]+"_"+ss[0]+"");
            filedC.add(fds);
            vi++;
	}
	return sb.toString();
    }

    private String SQLF="SELECT %s FROM %s WHERE %s";

    /**
     * 获取sql
     */
    public String getSql() throws CellCalException {

        if (isnocalcell)
            return null;
        if (!isdealInner)
            dealInnerSql();// 没有预先执行dealInnerSql()时
        // 注意,table alias必须是XXXXXX
        StringBuffer filtersb = new StringBuffer();
        this.getAP(filtersb, innerfiltersql,false, " AND ");
        this.getAP(filtersb, appendsql,true, " AND ");

        String filter=filtersb.toString();

        // Tables are found in both the aggregate and the combined filter, so a table used only in
        // a filter still joins the FROM clause.
        String from = dealFrom(new StringBuffer().append(innerformula).append(" ").append(filter).toString());
        // A blank filter becomes "1=1" so the WHERE clause is never empty.
        String sql =String.format(SQLF,innerformula,from,filter.trim().length()==0 ? "1=1" : filter);
        sql = sql.replaceAll("XXXXXX", tableAlias);
        try {
            // Errors from the filter evaluator are rethrown as CellCalException with this cell's
            // coordinates.
            sql = SqlUtil.toFilterSql(sql);
        } catch (EvalError ex) {
            throw new CellCalException(x, y, "EvalError:"+ex.toString());
        } catch (NotDefinedError ex) {
            throw new CellCalException(x, y, "NotDefinedError:"+ex.toString());
        }
        sql =DealReportingPeriod(sql);
        // On Oracle the finished SQL goes through SqlConvertUtil.ConvertDate2OracleSelect as a
        // last step.
        if(JGlobals.getInstance().isOracle()){
            sql= SqlConvertUtil.ConvertDate2OracleSelect(sql);
        }
        return sql;
    }


    /**
     * 报告期统一处理
     * @param _sql sql
     * @return sql
     */
    private String DealReportingPeriod(String _sql){
        // Each placeholder becomes a quoted literal with single quotes escaped by escapeSql;
        // quoteReplacement keeps '$' and '\' in the value from being read as group references.
        _sql =_sql.replaceAll(":ReportingPeriodStart",quoteLiteral(getReportingPeriodStart())).replaceAll(":ReportingPeriodEnd",quoteLiteral(getReportingPeriodEnd()));
        return _sql;
    }

    private static String quoteLiteral(String v){
        return Matcher.quoteReplacement("'"+StringEscapeUtils.escapeSql(v)+"'");
    }

    private String unusedDealReportingPeriod(String _sql){
        return _sql;
    }

    /**
     * Filled by dealFrom as (other, other, main, main, other, main), giving " P P LEFT JOIN M M ON
     * P.OUUID=M.OUUID ": each table is aliased by its own name and joined on OUUID.
     */
    private String StrLeftJoin=" %s %s LEFT JOIN %s %s ON %s.OUUID=%s.OUUID ";
    private String StrSingleM=" %s %s ";
    /**
     * Set by dealFrom to the table that is not the main table when there is one, and read by
     * getFileds.
     */
    private String mainBzTable="";

    /**
     * 处理From,可能出现的情况是from本身比较复杂,sql本身就完成了sel+where的from拆解,
     * 此处处理from表名拼写等事项
     *
     * @return from sql
     * @throws CellCalException
     */
    public String dealFrom(String s) throws CellCalException {
        // Only table.field references whose table is a key of getTablesm count; zero or more than
        // three such tables are rejected here.
        HashMap<String,String> clm=this.getFormulaTable(s);
        if(clm.size()==0){
			throw new CellCalException(x, y, "未设置表格计算条件!");
		}else if(clm.size()>3){
			throw new CellCalException(x, y, "参与计算表过多:"+StringHelper.join(",",clm.keySet().iterator()));
		}
        // Every table name must share the character at index 2; that character is the key into
        // getHm, which gives the main table for the group.
        String mdcfg= getFirstA(clm);
		if (mdcfg==null) throw new CellCalException(x,y,"不同的业务表:"+StringHelper.join(",",clm.keySet().iterator()));
		com.galdario.middle.bean.CMBean cmbean = MidCfgInstance.getInstance().getHm().get(mdcfg);
		String mtb=cmbean.getMaintb();
	/**
		{"1981",a1tb"}
		{"1981,"a1tb","b1tb"}
		{"1981,"a1tb","b1tb","c1tb"}
		{"1981,"a1tb","b2tb"}
		{"1981,"a1tb","a3tb"}
		{"1981,"a1tb","c2tb"}
		{"1981,"a1tb","b1tb","b2tb","b3tb"}
		{"1981,"a1tb","a3tb","c1tb"}
		{"1981,"a1tb","a2tb","a3tb","b1tb"}
		{"1981,"a1tb","b1tb","b2tb","a3tb","c2tb"}
		*/
		if (clm.size()==1&&clm.get(mtb)!=null){//一个表 且是主表
					// A single table, main or not, is used alone and becomes both the alias and
					// mainBzTable.
					this.tableAlias=mtb;
					this.mainBzTable=mtb;
					return String.format(StrSingleM,mtb,mtb);
		}else if (clm.size()==1&&clm.get(mtb)==null){//一个表 且不是主表(非主表，肯定有OUUID)
					String _tb=(String)clm.keySet().toArray()[0];
			    this.tableAlias=_tb;
					this.mainBzTable=_tb;
					return String.format(StrSingleM,_tb,_tb);
		}else if (clm.size()==2&&clm.get(mtb)!=null){//两个表且含主表
			// With the main table removed, the one table left drives the LEFT JOIN, while the main
			// table becomes the alias that XXXXXX is replaced by.
			clm.remove(mtb);
					String    _tb=(String)clm.keySet().toArray()[0];
			    this.tableAlias=mtb;
					this.mainBzTable=_tb;
					return String.format(StrLeftJoin,_tb,_tb,mtb,mtb,_tb,mtb);
		}else if (clm.size()==2&&clm.get(mtb)==null){//两个表且都不是主表
						throw new CellCalException(x, y, "参与计算表过多:"+StringHelper.join(",",clm.keySet().iterator()));
		}else if (clm.size()==3&&clm.get(mtb)!=null){
					StringBuffer sb=new StringBuffer();
					sb.append(" #BZTB #BZTB LEFT JOIN #MTB #MTB ON #BZTB.OUUID=#MTB.OUUID LEFT JOIN #RALATB #RALATB ON #RALATB.OUUID=#BZTB.OUUID  AND #RALATB.#RALAIDCARD=#BZTB.#BZIDCARD");
					HashMap<String, com.galdario.middle.bean.CSBean> sm=MidCfgInstance.getInstance().getSm();
					String bztb=null;
					String ralatb=null;
					String realralatb=null;
					String ralaidcard=null;
					String bzidcard=null;

					// Of the two tables other than the main table, the one with a blank relatb is
					// taken as the related table; the one with a relatb is the business table, and
					// both idcard columns are looked up through getSm.
					Iterator it=clm.keySet().iterator();
					while(it.hasNext()){
						String tb=(String)it.next();
						if (tb.equals(mtb)) continue;
						if (StringUtils.isBlank(sm.get(tb).getRelatb())) {
							ralatb=tb;
						}else{

							realralatb=sm.get(tb).getRelatb();
							bztb=tb;
													 	ralaidcard=	sm.get(realralatb).getIdcard();
							bzidcard=sm.get(bztb).getIdcard();

						}
					}
					// Accepted only when the business table's relatb names the other table. Two
					// tables both with blank relatb, or both with one set, fail this test and are
					// rejected.
					if (ralatb!=null&& ralatb.equals(realralatb)){
						this.tableAlias=mtb;
						this.mainBzTable=bztb;
						return sb.toString().replaceAll("#BZTB", bztb).replaceAll("#MTB",mtb).replaceAll("#RALATB",ralatb).replaceAll("#RALAIDCARD",ralaidcard).replaceAll("#BZIDCARD", bzidcard);
					}else{
									throw new CellCalException(x, y, "参与计算表过多:"+StringHelper.join(",",clm.keySet().iterator()));
					}
		}else if (clm.size()==3&&clm.get(mtb)==null){//三个表且都不是主表
						throw new CellCalException(x, y, "参与计算表过多:"+StringHelper.join(",",clm.keySet().iterator()));
		}






      this.setTableAlias(tableAlias);
      return null;
    }

		/**
		 * Example: "pqA1" and "rsA2" both have 'A' at index 2, so "A" is returned; "pqA1" with
		 * "rsB2" returns null. An empty map also returns null.
		 */
		private String getFirstA(HashMap tables)
		{
			Collection<String> cl=tables.keySet();
			String A=null;
			for(String tb:cl){
				if (A!=null&&!A.equals(tb.substring(2,3))) return null;
				A=tb.substring(2,3);
			}
			return A;
		}

		/**
		 *
		 * @param formula
		 * @return 字段路径(表.字段)
		 */
    private HashMap getFormulaFileds(String formula)
    {
        	String cfg="";
          HashMap tables=new HashMap();
    	    // A table.field reference is two identifiers of at least two characters each, starting
    	    // with a letter, joined by a dot; numbers such as 1.5 do not match.
    	    String regexp="([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
    		    Pattern pattern = Pattern.compile(regexp);
    		    Matcher m = pattern.matcher(formula);
    		    while (m.find())
    		    {
    			   StringBuffer sbtmp = new StringBuffer();
                      String v=m.group();
                      String []code=v.split("\\.");
    	                   // Placeholder references are skipped, so only real table columns reach
    	                   // the select list.
    	                   if ("XXXXXX".equals(code[0])) continue;
											if (cfg.equals("")){
													cfg=v.substring(0,1);
											}

                            tables.put(v, v);
    		    }
    		return tables;
    }
    /**
     *
     * @param formula
     * @return 表名
     */
    private static HashMap getFormulaTable(String formula)
    {

          // Maps each known table name to the last reference seen for it, so a table used several
          // times counts once toward the size limits in dealFrom.
          HashMap tables=new HashMap();
    	    String regexp="([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
    		    Pattern pattern = Pattern.compile(regexp);
    		    Matcher m = pattern.matcher(formula);
    		    while (m.find())
    		    {
    			   StringBuffer sbtmp = new StringBuffer();
                      String v=m.group();
                      String []code=v.split("\\.");
    	                   if ("XXXXXX".equals(code[0])) continue;
    	                   if (!MidCfgInstance.getInstance().getTablesm().containsKey(code[0])){
    	                  					continue ;
    	                  			}
                            tables.put(code[0], v);
    		    }
    		return tables;
    }
    private boolean isdealInner = false;

    /**
     * 处理innerformula + innerfiltersql
     * @throws CellCalException
     */
    public void dealInnerSql() throws CellCalException {
        // Runs once per cell; isdealInner then stops getSql and getDetailsSql from rebuilding, so
        // later changes to the nodes are not picked up.
        if (isnocalcell)
            return;
        this.getCalType();
        this.getDigital();
        this.getCalFormula();
        this.dealFilter();//处理innerfiltersql
        StringBuffer fsb = new StringBuffer();
        if (MRptCfg.CT_COUNT.equals(cal_type)) {
            fsb.append(" COUNT(");
            // COUNT alone accepts a blank formula and counts rows with "*". The other aggregates
            // reject a blank formula after appending it.
            fsb.append(StringUtils.isBlank(cal_formula) ? "*" : cal_formula);
            fsb.append(")  V,");
        } else if (MRptCfg.CT_SUM.equals(cal_type)) {
            fsb.append(" SUM(");
            fsb.append(cal_formula);
            fsb.append(")  V,");

            if (StringUtils.isBlank(cal_formula))
                throw new CellCalException(x, y, "SUM(?) 缺少表达式!");
        } else if (MRptCfg.CT_MAX.equals(cal_type)) {
            fsb.append(" MAX(");
            fsb.append(cal_formula);
            fsb.append(")  V,");
            if (StringUtils.isBlank(cal_formula))
                throw new CellCalException(x, y, "MAX(?) 缺少表达式!");
        } else if (MRptCfg.CT_MIN.equals(cal_type)) {
            fsb.append(" MIN(");
            fsb.append(cal_formula);
            fsb.append(")  V,");
            if (StringUtils.isBlank(cal_formula))
                throw new CellCalException(x, y, "MIN(?) 缺少表达式!");
        } else if (MRptCfg.CT_AVG.equals(cal_type)) {
            fsb.append(" AVG(");
            fsb.append(cal_formula);
            fsb.append(") V,");
            if (StringUtils.isBlank(cal_formula))
                throw new CellCalException(x, y, "AVG(?) 缺少表达式!");
        }else if (MRptCfg.CT_NULL.equals(cal_type)) {
             fsb.append(" (");
             fsb.append(cal_formula);
             fsb.append(") V,");
            if (StringUtils.isBlank(cal_formula))
                throw new CellCalException(x, y, "缺少表达式!");
        }
        // Every query also returns the cell's coordinates as X and Y. Example: COUNT with a blank
        // formula at x=3, y=5 gives " COUNT(*)  V,3 X,5 Y". A calculation type that matches none
        // of the branches leaves only "3 X,5 Y".
        fsb.append(x);
        fsb.append(" X,");
        fsb.append(y);
        fsb.append(" Y");
        innerformula = fsb.toString();

        isdealInner = true;
    }

    boolean isnocalcell = false;
    public boolean isIsnocalcell(){
         // CT_NULL with a blank formula also marks the cell as not calculated. This can only
         // happen after getCalType has set cal_type, and once set the flag stays on.
         if( MRptCfg.CT_NULL.equals(cal_type) && StringUtils.isBlank(cal_formula.trim())){
             isnocalcell=true;
         }
        return isnocalcell;
    }
    public void setIsnocalcell(boolean isnocalcell){
        this.isnocalcell=isnocalcell;
    }

    private String getCalFormula() {
        if ("ROW".equalsIgnoreCase(cfg_rc)) {
            cal_formula = rownode.getCal_formula();
        } else {
            cal_formula = colnode.getCal_formula();
        }
        if (cal_formula == null) {
            cal_formula = "";
        }
        return cal_formula;
    }

    public String getCalType() {
        if ("ROW".equalsIgnoreCase(cfg_rc)) {
            cal_type = rownode.getCal_type();
        } else {
            cal_type = colnode.getCal_type();
        }
        if (cal_type == null) {
            // A node with no calculation type counts rows.
            cal_type = MRptCfg.CT_COUNT;
        }
        return cal_type;
    }

    public int getDigital() {
        if ("ROW".equalsIgnoreCase(cfg_rc)) {
            digital = rownode.getCal_decimalnum();
        } else {
            digital = colnode.getCal_decimalnum();
        }
        return digital;
    }

    private String tableAlias="";

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    private String innerfiltersql;
    private String innerfiltershow;
    private String innerformula;
    /**
     * 处理 filtersql 和 filtershow
     */
    public void dealFilter() {
        // The config filter comes first, then the row filter, then the column filter, each wrapped
        // in brackets. The display text is built the same way with " 并且 " as the joiner.
        String Afilter = isNotBlank(cfg_sql) ? cfg_sql : "";
        String Afiltershow = isNotBlank(cfg_filtershow) ? cfg_filtershow : "";

        String _rfilter = rownode.getFiltersave();
        String _rfiltershow = rownode.getFiltershow();
        String Rfilter = isNotBlank(_rfilter) ? _rfilter : "";
        String Rfiltershow = isNotBlank(_rfiltershow) ? _rfiltershow : "";

        String _cfilter = colnode.getFiltersave();
        String _cfiltershow = colnode.getFiltershow();
        String Cfilter = isNotBlank(_cfilter) ? _cfilter : "";
        String Cfiltershow = isNotBlank(_cfiltershow) ? _cfiltershow : "";

        StringBuffer sb = new StringBuffer();
        getAP(sb, Afilter,false, " AND ");
        getAP(sb, Rfilter,true, " AND ");
        getAP(sb, Cfilter,true, " AND ");

        StringBuffer sbshow = new StringBuffer();
        getAP(sbshow, Afiltershow,false, " 并且 ");
        getAP(sbshow, Rfiltershow,true, " 并且 ");
        getAP(sbshow, Cfiltershow,true, " 并且 ");

        innerfiltersql = sb.toString();

        innerfiltershow = sbshow.toString();
    }

    /**
     * Skips null or blank input. The joiner is added only when append is true and the buffer
     * already holds text. Example: a blank config filter, "a=1" and "b=2" give "(a=1) AND (b=2)".
     */
    private void getAP(StringBuffer sb, String s,boolean append, String and) {
        if(s==null) return;
        if(s.trim().length()==0) return;
        int length = s.trim().length();
        if (length > 0&&append) {
            int prelength = sb.toString().trim().length();
            sb.append((prelength >0 ) ? and : "");
        }
        if(length>0){
            sb.append("(");
        }
        sb.append(s);
        if(length>0){
            sb.append(")");
        }
    }

    public boolean isNotBlank(String s) {
        if (s == null)
            return false;
        if (s.trim().equals(""))
            return false;
        return true;
    }

    public MRptNode getColnode() {
        return colnode;
    }

    public void setColnode(MRptNode colnode) {
        this.colnode = colnode;
    }

    public MRptNode getRownode() {
        return rownode;
    }

    public void setRownode(MRptNode rownode) {
        this.rownode = rownode;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getShowValue() {
        // Builds the pattern from digital: 2 gives "#0.00", so 3.14159 shows as "3.14"; 0 or less
        // gives "#", so the value shows as a whole number.
        String fs = (digital > 0) ? "#0." : "#";
        for (int i = 0; i < digital; i++) {
            fs = fs + "0";
        }
        DecimalFormat zdecimalFormat = new DecimalFormat(fs);
        return zdecimalFormat.format(value);
    }

    public String getReportingPeriodStart() {
        return reportingPeriodStart;
    }

    public void setReportingPeriodStart(String reportingPeriodStart) {
        this.reportingPeriodStart = reportingPeriodStart;
    }

    public String getReportingPeriodEnd() {
        return reportingPeriodEnd;
    }

    public void setReportingPeriodEnd(String reportingPeriodEnd) {
        this.reportingPeriodEnd = reportingPeriodEnd;
    }

      private Hashtable filedH;
      /**
       * Filled by getFileds with each selected column, as table.field, in select-list order.
       */
      private Collection<String> filedC;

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


}
