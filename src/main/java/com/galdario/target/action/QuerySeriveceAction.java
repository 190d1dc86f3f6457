/*
 * Turns view configuration rows and HTTP request parameters into SQL, runs it, and sends the rows
 * back as a JSON page or an exported file; it also serves the condition lists and saved searches
 * used to build advanced queries. query picks getSimpleQuery (field-by-field conditions) or
 * getAdvanceQuery (a free condition text), and both return the same nine-slot list of SQL strings
 * and row counts, of which query reads slots 2 and 6. Select lists come from the getSearchField
 * and getSearchFieldAll variants, and ORDER BY text comes from getDefaultSortField or
 * getNewDefaultSortField. The #LEFTJOIN# and #APPENDSQL# placeholders are filled from
 * ConvertLeftJoin.ConvertSql2LeftJoin. Instance fields flFlag, operatorH and exportkey shape every
 * query, and getSimpleQuery stores the main table in _table before the field builders read it.
 */
package com.galdario.target.action;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.extjs.config.BaseGridSearch;
import com.galdario.passport.UserSession;
import com.galdario.target.export.Column;
import com.galdario.target.export.ExportAbstract;
import com.galdario.target.export.imp.ExcelExport;
import com.galdario.target.export.imp.TextExport;
import com.galdario.target.export.imp.XmlExport;
import com.galdario.target.model.ConvertLeftJoin;
import com.galdario.target.model.QueryDAO;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetManage;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.util.IndexIconCls;
import com.galdario.util.JsonUtil;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.map.BaseMap;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @describe : 通过配置信息，生成查询语句 ,并返回json 对象 ，
 * 		可以定制化修改
 * 		 flFlag 主表使用 _R 别名
 *	    operatorH  覆盖原有查询条件的运算符
 */
public class QuerySeriveceAction extends BaseServiceAction  {

	/**
	 * Logger; on the JSON path, query writes the total elapsed milliseconds of the request here.
	 */
	Log lg = LogFactory.getLog(QuerySeriveceAction.class);
	/***
	 * 是否自起别名
	 */
	private boolean flFlag =false;
	/**
	 * Maps a search field code to an operator that replaces the OPERATOR column read by searchsql
	 * in getSimpleQuery's first condition pass; null means no overrides, and it is set through
	 * setOperatorH.
	 */
	private Hashtable operatorH = null; 
	/**
	 * When true, query's JSON path passes the column metadata from loadConfig to outJsonString;
	 * otherwise the rows are serialized without it.
	 */
	protected boolean exportkey = false;
	
	/**
	 * Shared BaseBO used by getViewTables, getSearchField(String) and the paged export loop in
	 * query; most other methods create their own local BaseBO instead.
	 */
	public BaseBO bo = new BaseBO();
	/**
	 * Main table of the current view, stored by getSimpleQuery before it builds the select list;
	 * the field builders compare FCODE with it to decide which references get the _R suffix when
	 * flFlag is set.
	 */
	private String _table ="";
	/**
	 * Alias given to the subquery that wraps the base select when calculated-field conditions or
	 * an advanced query are applied; the "New" sort builders qualify their columns with it.
	 */
	private String search_table="search_table";	
	/**
	 * Produces, from the main table, count SQL, table list and configured join text, the join text
	 * and extra condition that replace #LEFTJOIN# and #APPENDSQL#.
	 */
	private ConvertLeftJoin clj = new ConvertLeftJoin();

	/**
	 * 转义字符串常量中的引号
	 */
	protected static String esc(String v){
		// Null passes straight through; every other value has each single quote doubled, e.g.
		// O'Neil becomes O''Neil, so the value can sit inside a '...' literal.
		if(v==null) return null;
		String r = v;
		// Backslashes are doubled only on MySQL, where they act as escapes inside string literals;
		// doing this before the quote step keeps the added quotes untouched, e.g. a\b'c becomes
		// a\\b''c.
		if(JGlobals.isMysql()) r = r.replace("\\", "\\\\");
		return r.replace("'", "''");
	}
	
	/**
	 * 根据查询条件生成查询语句
	 * 1、获取model ,id
	 * 2、获取对应查询实体\活动表\结果集列列表
	 * 3、根据查询条件生成sql
	 * 4、执行sql
	 * 5、返回sql对象
	 * 
	 * 查询条件     queryCode(查询编码)
	 *   		   返回结果集   BROWSE（为true时整表查询）
	 */
	private static String searchsql =  "select  a.ACODE CODE,a.FCODE,b.FORMTYPE,a.OPERATOR,b1.CAL  from TARGETMENT_SERACH_MANAGE a   left join Targetment_Manage b on b.code=a.code and b.fcode=a.fcode   left join targetment_view_manage b1 on  b1.vcode=a.vcode and b1.fcode=a.fcode and b1.code=a.code  where a.vcode = ? and a.isvali = 'true' order by a.orderid";
	
	/**
	 * Builds the simple-search SQL and returns a nine-element list: [0] the select before ORDER BY
	 * with placeholders still in it, [1] count SQL, [2] ordered select, [3] from and join text,
	 * [4] where text, [5] calculated-field where, [6] total Long, [7] last calculated condition,
	 * [8] count without the photo filter.
	 */
	public List getSimpleQuery(HttpServletRequest request){
		UserSession session = UserSession.getUserSession(request);
		// A logged-in UserSession is required here, because its user code selects the per-user
		// sort settings.
		String userCode = session.getUcode();
		String queryCode = request.getParameter("queryCode");//查询编码
		request.getParameter("fl");
		String browseString = request.getParameter("BROWSE");//返回结果集  false大部分  true整表查询功能
		// pidValue is a semicolon list of RS_A01 ids, escaped before splitting; it becomes a
		// quoted comma list used later in an IN clause.
		String pidValue = request.getParameter("pidValue");
		String[] pidValue_ = null;
		String pids = "";
		if(pidValue!=null&&(!pidValue.equals(""))){
			pidValue_ = esc(pidValue).split(";");
			// Example with a;b;c: the first id gives "   'a',", the middle one " 'b',", and the
			// last " 'c'" with no trailing comma; a single id x gives "  'x'".
			if(pidValue_.length>1){
				pids = "   '"+pidValue_[0]+"',";
			for(int i=1;i<pidValue_.length;i++){
				if(i==(pidValue_.length-1)){
					pids+=" '"+pidValue_[i]+"'";
				}else{
					pids+=" '"+pidValue_[i]+"',";
				}
				}
			}else{
				pids = "  '"+pidValue_[0]+"'";
			}
			
		}
		// A blank query code stops the request with a RuntimeException whose message is that blank
		// value.
		if(StringUtils.isBlank(queryCode))throw new RuntimeException(queryCode);
		BaseBO bo = new BaseBO();	
		
		// Throws when Target_View has no row for the code; LEFTJOINSTR may be null and becomes
		// empty, but MAINTABLE and TABLES are dereferenced directly.
		DBRow r = getViewTables(queryCode);
		String leftjoin = r.getField("LEFTJOINSTR").getValue()!=null?r.getField("LEFTJOINSTR").getValue().toString():"";
	    String table = r.getField("MAINTABLE").getValue().toString().trim();
	    _table= table;
	    String maintable = r.getField("MAINTABLE").getValue().toString().trim();
	    String all_valid_tables =  r.getField("TABLES").getValue().toString().trim();
		String sql = "";
		String fileds  = "";
		// With flFlag set, every "MAIN." reference in the join text becomes "MAIN_R." and the from
		// clause uses MAIN_R; one replace pass covers all occurrences, so the loop ends after it.
		if(flFlag){
			while(leftjoin.indexOf(table+".")!=-1){
				leftjoin= leftjoin.replace(table+".", table+"_R.");
			}
			table = table+"_R";
		}
		// BROWSE=true selects the columns marked browse='1' (whole-table browsing); any other
		// value selects the search-valid columns.
		if("true".equals(browseString)){
			fileds = getSearchFieldAll(queryCode,request);
		}else{
			fileds = getSearchField(queryCode,request);	
		}
		
		// On Oracle the main table's ROWID is selected as R1, so the ORDER BY built below can
		// always end with R1 ASC.
		if(JGlobals.getInstance().isOracle())fileds =maintable+".ROWID R1,"+fileds;
		String sort = request.getParameter("sort");
		String dir = "ASC";
		if(request.getParameter("dir")!=null){
			dir = request.getParameter("dir");
		}
		// Any direction other than DESC (in any case), including a missing one, becomes ASC.
		if(!"DESC".equalsIgnoreCase(dir))
			dir = "ASC";
		// One row per valid search field of the view, in orderid order, with its column code,
		// table (FCODE), form type, operator and calculation expression.
		Collection co = bo.output(searchsql,new String[]{queryCode});
		String middle = ".";	
		// Starting from 1=1 lets every condition below be added with a leading " and " whatever
		// the order.
		String where = " where 1=1 "; 

		
		if(queryCode.equals("SEARCH_ADMIN"))
		{
			String sqltext = request.getParameter("sqltext");
			where = where+ " and ("+sqltext+") ";
		}
		Iterator  it= co.iterator();
		// First pass: only fields whose request parameter (named by CODE) is non-blank and that
		// have a FORMTYPE; fields without a form type are calculated fields, handled in the second
		// pass.
		while(it.hasNext()){
			DBRow viewRow =(DBRow)it.next();
			String fcode = viewRow.getField("FCODE").getValue().toString();
			String code = viewRow.getField("CODE").getValue().toString();	
			String operator = viewRow.getField("OPERATOR").getValue().toString();
			if(StringUtils.isBlank(request.getParameter(code))) continue;
			String formtype = null;
			if(viewRow.getField("FORMTYPE").getValue()==null) continue;
			formtype = viewRow.getField("FORMTYPE").getValue().toString();
			if(operatorH!=null&&operatorH.containsKey(code))
			{
				operator = (String)operatorH.get(code);
			}	
			
			// in: the comma list becomes a quoted IN list, e.g. 1,2 gives "T.C in ('1','2')"; the
			// word NULL in any case becomes "is null" instead. Escaping happens before the split,
			// so commas are unaffected.
			if("in".equals(operator))
			{
				String _v = request.getParameter(code);
				 if("NULL".equalsIgnoreCase(_v))
				 {
					 where += " and "+ fcode+middle+code+" is null " ;
				 }else 
				 {
					 where +=" and "+ fcode+middle+code+" "+operator+" "+"('"+esc(request.getParameter(code)).replaceAll(",", "','")+"')" ;
				 }
				
			}else if("like".equals(operator))
			{		
				// like matches anywhere (%v%); for the BaseMap.name field the value is first
				// URL-decoded and then checked with SqlUtil.judgeChar.
				String code_ = request.getParameter(code);
				//如果是用户查询 查询姓名的时候
				if(BaseMap.name.equalsIgnoreCase(code))
				{
					try {
						code_ =URLDecoder.decode(code_,"UTF-8");	
					} catch (UnsupportedEncodingException e) {
						// A decoding failure is only printed, and the value continues undecoded.
						e.printStackTrace();
					}
					// When judgeChar accepts the text it is uppercased and matched against the FP
					// or SP columns of the same table; otherwise it is matched against the name
					// column itself.
					if(SqlUtil.judgeChar(code_)){
						code_ = esc(SqlUtil.regexpStr(code_).toUpperCase());
						where +=" and ( "+ fcode+middle+"FP "+operator+" '%"+code_+"%' or "+fcode+middle+"SP "+operator+" '%"+code_+"%')" ;
					}else{
						code_ = esc(SqlUtil.regexpStr(code_));
						where +=" and "+ fcode+middle+code+" "+operator+" '%"+code_+"%'" ;
					}
				}
				else{
					where +=" and "+ fcode+middle+code+" "+operator+" '%"+esc(code_)+"%'" ;
				}			
			}else if("l-like".equals(operator))
			{
				// l-like matches values ending with the text ('%v'); the name field keeps the same
				// FP/SP or %v% handling as like.
				String code_ = request.getParameter(code);
				//如果是用户查询 查询姓名的时候
				if(BaseMap.name.equalsIgnoreCase(code))
				{
					try {
						code_ =URLDecoder.decode(code_,"UTF-8");		
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(SqlUtil.judgeChar(code_)){
					code_ = esc(SqlUtil.regexpStr(code_).toUpperCase());
					where +=" and ( "+ fcode+middle+"FP like '%"+code_+"%' or "+fcode+middle+"SP like '%"+code_+"%')" ;
					}else{
						code_ = esc(SqlUtil.regexpStr(code_));
						where +=" and "+ fcode+middle+code+" like '%"+code_+"%'" ;
					}
				}
				else{
					where +=" and "+ fcode+middle+code+" like '%"+esc(code_)+"'" ;
				}			
			}else if("r-like".equals(operator))
			{
				
				// r-like matches values starting with the text ('v%'); again the name field keeps
				// the like handling.
				String code_ = request.getParameter(code);
				//如果是用户查询 查询姓名的时候
				if(BaseMap.name.equalsIgnoreCase(code))
				{
					try {
						code_ =URLDecoder.decode(code_,"UTF-8");	
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(SqlUtil.judgeChar(code_)){
					code_ = esc(SqlUtil.regexpStr(code_).toUpperCase());
					where +=" and ( "+ fcode+middle+"FP like '%"+code_+"%' or "+fcode+middle+"SP like '%"+code_+"%')" ;
					}else{
						code_ = esc(SqlUtil.regexpStr(code_));
						where +=" and "+ fcode+middle+code+" like '%"+code_+"%'" ;
					}
				}
				else{
					where +=" and "+ fcode+middle+code+" like '"+esc(code_)+"%'" ;
				}			
			}
			else if("NUMBER".equals(formtype)){
				where += " and "+ fcode+middle+code+" "+operator+" '"+  esc(request.getParameter(code))+"' ";
			}else if("DATETIME".equals(formtype))
			{
				where += " and "+ fcode+middle+code+" "+operator+" '"+ esc(request.getParameter(code))+"'";
			}
			else{
				where += " and "+ fcode+middle+code+" "+operator+" '"+ esc(request.getParameter(code))+"'";
			}
		}
			/**
			 * 查询结果是否包含有照片
			 */
			String show = request.getParameter("showflag");
			// showflag show or noshow, or picmodule=true, adds the RS_A01_USERPIC join and adds
			// that table to the list handed to ConvertSql2LeftJoin.
			String picmodule = request.getParameter("picmodule");
			if("show".equals(show) || "noshow".equals(show) || "true".equals(picmodule))
			{
				leftjoin +="  left join RS_A01_USERPIC on RS_A01.ID = RS_A01_USERPIC.SID";
				all_valid_tables+=",RS_A01_USERPIC";
			}
			/**
			 * 查询结果是否包含有照片
			 */
			if("true".equals(picmodule))
			{
				// Only picmodule=true also selects the picture path, as column PICPATH.
				fileds +=",RS_A01_USERPIC.PICPATH PICPATH";
			}	
			String nextsql = null;
			
			// The id list built at the top restricts RS_A01.ID; it lands in both where and
			// where_num.
			if(pidValue!=null&&(!pidValue.equals("")))
			{
				
			where +=" and RS_A01.ID IN ("+pids+")  ";
			}
			
			// Snapshot taken before the photo filter; it feeds sizesql_, whose count becomes pnum
			// in slot 8, so pnum ignores show and noshow.
			String where_num = where;
			// show keeps rows with no picture path, and noshow adds the opposite test.
			if("show".equals(show)){
				where +="  and (RS_A01_USERPIC.PICPATH is null or RS_A01_USERPIC.PICPATH = '')  ";
			}else if("noshow".equals(show)){
				where +="  and (RS_A01_USERPIC.PICPATH is not null or RS_A01_USERPIC.PICPATH != '')   ";
			}
			// For the RS_A01 main table, the user's data-privilege condition from getDataPriByMC
			// is added to both where strings; an empty string means no restriction.
			if(maintable.equalsIgnoreCase("RS_A01"))
			{
				String prinsql = session.getLoginUser().getDataPriByMC(maintable);
				if(!"".equals(prinsql)){
					where +=" and ( "+prinsql+" )";
				}
				
				if(!"".equals(prinsql)){
					where_num +=" and ( "+prinsql+" )";
				}

			}
			
			where+=" #APPENDSQL# ";
			where_num+=" #APPENDSQL# ";
			
			
			// The select carries #LEFTJOIN# for the join text; the count queries wrap the DISTINCT
			// select, so they count distinct result rows.
			sql = "select  distinct "+fileds+" from "+table+" #LEFTJOIN#";
			String sizesql = "select count(*) as count from ("+sql+where+" ) ct";
			String sizesql_ = "select count(*) as count from ("+sql+where_num+" ) ct";
			sql +=where;
			// Conditions on calculated fields are applied to the wrapped select, aliased
			// search_table, because their values exist only as select aliases.
			String where_cal = " where 1=1 ";
	
			String append_cal_sql = "";
			// Second pass over the same rows: only fields without FORMTYPE that have a non-blank
			// parameter are used, and CAL must then be non-null.
			it= co.iterator();
			while(it.hasNext()){
				DBRow viewRow =(DBRow)it.next();
				String code = viewRow.getField("CODE").getValue().toString();	
				if(StringUtils.isBlank(request.getParameter(code))) continue;
				
				String formtype = null;
				// 只处理没有表单类型的计算字段
				if(viewRow.getField("FORMTYPE").getValue()==null)
				{
					// formtype is always TEXT here, so operators other than in, like, l-like and
					// r-like fall to the final branch.
					formtype = "TEXT";
				}else continue;

					String calexp =	viewRow.getField("CAL").getValue().toString();
					String operator = viewRow.getField("OPERATOR").getValue().toString();	
					String _value = esc(request.getParameter(code));
	
					if("in".equals(operator))
					{		
						where_cal +=" and "+ search_table+middle+code+" "+operator+" "+"('"+_value.replaceAll(",", "','")+"')" ;
						// where_cal gathers every calculated condition, but append_cal_sql is
						// overwritten per row, so slot 7 holds only the last one, written against
						// the raw expression.
						append_cal_sql = "and ("+calexp+") in ('"+_value.replaceAll(",", "','")+"')";
					
					}else if("like".equals(operator))
					{		
						where_cal +=" and "+ search_table+middle+code+" "+operator+" '%"+_value+"%'" ;
						append_cal_sql =  "and ("+calexp+") like '%"+_value+"%'";
					}
					else if("l-like".equals(operator))
					{		
						where_cal +=" and "+ search_table+middle+code+" like '%"+_value+"'" ;
						append_cal_sql =  "and ("+calexp+") like '%"+_value+"'";
					}
					else if("r-like".equals(operator))
					{		
						where_cal +=" and "+ search_table+middle+code+" like '"+_value+"%'" ;
						append_cal_sql =  "and ("+calexp+")  like '"+_value+"%'";
					}					
					else if("NUMBER".equals(formtype)){
						where_cal += " and "+ search_table+middle+code+" "+operator+" '"+  _value+"' ";
						append_cal_sql = "and ("+calexp+")  "+operator+" '"+_value+"'";
					}else if("DATETIME".equals(formtype))
					{
						where_cal += " and "+ search_table+middle+code+" "+operator+"'"+ _value+"'";
						append_cal_sql = "and ("+calexp+")  "+operator+" '"+_value+"'";
					}
					else{
						where_cal += " and "+ search_table+middle+code+" "+operator+" '"+ _value+"'";
						append_cal_sql = "and ("+calexp+")  "+operator+" '"+_value+"'";
					}
			}
				long tsize =0;
				long pnum = 0;
					// Returns [0] the join text to put at #LEFTJOIN# and [1] the condition text to
					// put at #APPENDSQL#.
					String[] s = clj.ConvertSql2LeftJoin(table, sizesql, all_valid_tables, leftjoin, queryCode);
					String newleftjoin = s[0];
					String append_sql = s[1];
					// No calculated conditions means the base select is used directly; otherwise
					// it is wrapped and filtered by where_cal.
					if(" where 1=1 ".equals(where_cal))
					{
						// For SEARCH_RS_PERSON both counts are replaced by a count of distinct
						// RS_A01.ID over the joined tables.
						if("SEARCH_RS_PERSON".equals(queryCode))														
						{
						// 按 RS_A01.ID 去重计数
						sizesql ="select count(distinct RS_A01.ID) count from "+table+" "+newleftjoin+where.replace("#APPENDSQL#", append_sql);
						sizesql_ ="select count(distinct RS_A01.ID) count from "+table+" "+newleftjoin+where_num.replace("#APPENDSQL#", append_sql);
						}
						nextsql = sql;
						
						String tempsizesql = "";
						String sqlcount = "";
						try {
							// Both count queries are resolved and passed through
							// SqlUtil.toFilterSql; if that throws, the error is printed and an
							// empty string goes to QueryCatch.getSize.
							tempsizesql = SqlUtil.toFilterSql(sizesql.replace("#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#", append_sql));
							sqlcount = SqlUtil.toFilterSql(sizesql_.replace("#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#", append_sql));
						} catch (EvalError e1) {
							e1.printStackTrace();
						} catch (NotDefinedError e1) {
							e1.printStackTrace();
						}
						 // tsize counts with the photo filter (slot 6, used for paging and
						 // export); pnum counts without it (slot 8).
						 tsize = QueryCatch.getSize(request,queryCode,tempsizesql);		
						pnum =  QueryCatch.getSize(request,queryCode,sqlcount);
						String orderSql = "";
						
						// Slot 0 is never filled by the shown sort builders, so only slot 1, the
						// comma-joined column list, reaches orderSql.
						String[] sortfileds=getDefaultSortField(queryCode,userCode,sort,dir);					
						if(sortfileds[0]!=null)
						orderSql+=sortfileds[0];		
						if(sortfileds[1]!=null)
						orderSql+=((sortfileds[0]==null?"":",")+sortfileds[1]);		
						// On Oracle R1 ASC is always appended; with no sort columns orderSql
						// becomes " R1 ASC ", with them "cols, R1 ASC ".
						if(JGlobals.getInstance().isOracle())orderSql+=((sortfileds[0]==null&&sortfileds[1]==null?" ":",")+ " R1 ASC ");
						if(JGlobals.isOracle())
						{
							sql += " order by "+orderSql;
						}
						else
						{
							// Elsewhere ORDER BY is added only when orderSql is non-empty (length
							// above one).
							if(orderSql.length()>1)
							sql += " order by "+orderSql;	
						}
						
					}
					else{
						
						// The count and the select both wrap the base select as search_table and
						// apply where_cal; pnum simply equals tsize here.
						sizesql = "select count(*) as count  from ("+ sql+") "+search_table+where_cal;			
						sql = "select * from ("+ sql+") "+search_table+ where_cal;
						nextsql = sql;
						String tempsizesql = "";
						try {
							tempsizesql = SqlUtil.toFilterSql(sizesql.replace("#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#", append_sql));
						} catch (EvalError e) {
							e.printStackTrace();
						} catch (NotDefinedError e) {
							e.printStackTrace();
						}
						 tsize = QueryCatch.getSize(request,queryCode,tempsizesql);			
						 pnum = tsize;
						
						String orderSql = "";
						// Sort columns are qualified with search_table because the outer query
						// sees only the inner select's aliases.
						String[] sortfileds = getNewDefaultSortField(queryCode,userCode,sort,dir);					
						if(sortfileds[0]!=null)
						orderSql+=sortfileds[0];
						if(sortfileds[1]!=null)
						orderSql+=((sortfileds[0]==null?"":",")+sortfileds[1]);	
						// The wrapped variant orders by search_table.R1, the ROWID alias selected
						// inside.
						if(JGlobals.getInstance().isOracle())
						orderSql+=((sortfileds[0]==null&&sortfileds[1]==null?" ":",")+ search_table+".R1 ASC ");
						if(JGlobals.isOracle())
						{
							sql += " order by "+orderSql;
						}
						else
						{
							if(orderSql.length()>1)
							sql += " order by "+orderSql;	
						}
					}					
			List rtl = new ArrayList();
			rtl.add(nextsql);
		
			// Slots 1 and 2 have both placeholders resolved; slot 4 has only #APPENDSQL# resolved,
			// because where never held #LEFTJOIN#.
			rtl.add(sizesql.replace("#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#", append_sql));
			rtl.add(sql.replace("#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#", append_sql));	
			rtl.add(table+" "+newleftjoin);
			rtl.add(where.replace("#APPENDSQL#", append_sql));
			rtl.add(where_cal);	
			rtl.add(new Long(tsize));
			rtl.add(append_cal_sql);
			rtl.add(new Long(pnum));
			return rtl;
		}
	/**
	 * Runs the request's query and writes either a JSON page or an exported file; every path
	 * returns null, as the response is written directly.
	 */
	public ActionForward query(
			ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		long querystart = System.currentTimeMillis();
		String queryCode = request.getParameter("queryCode");//查询编码
		 
		//压缩文件 参数zip 传递进来
		String zip = request.getParameter("zip");	
		// zip=true asks for a zipped xls export; large exports switch it on anyway below.
		boolean bzip = (zip!=null&&"true".equals(zip)?true:false);
		if(StringUtils.isBlank(queryCode))throw new RuntimeException(queryCode);
		
		
		List ql = null;	
		String sqltext = request.getParameter("sqltext");
		// SEARCH_ADMIN and requests without sqltext use the field-by-field search; a sqltext on
		// any other code selects the advanced search.
		if(queryCode.equals("SEARCH_ADMIN"))
		{
			ql = getSimpleQuery(request);
		}else if(StringUtils.isBlank(sqltext))
		{
			ql = getSimpleQuery(request);
		}else {
			ql = getAdvanceQuery(request);
		}
		//分类查询好后，后面的流程都是一样的
		
		String start = null;
		String limit = null;

			// start defaults to 0 and limit to 20; both must parse as int later.
			start = request.getParameter("start")==null?"0":request.getParameter("start");
			limit = request.getParameter("limit")==null?"20":request.getParameter("limit");

		String PS_export = request.getParameter("PS_export");
		if( PS_export == null) 
			PS_export = "false";
		boolean b_export = Boolean.parseBoolean(PS_export);
		if (b_export) {
			String PS_type = request.getParameter("PS_type");
			String tabCode = request.getParameter("PS_tabCode");
			// Slot 6 is the total row count from the chosen query builder.
			long tsize = (Long)ql.get(6);
			//如果记录数大于10000 则自动转换成压缩文件_zip
			if(tsize>10000L)
			bzip = true;
			ExportAbstract export = null;
			// reset clears any buffered output and headers before the download headers are set.
			response.reset();
			// The download name is the dictionary name of PS_tabCode in DIC_TARGET_VIEW, so
			// PS_tabCode must be present; PS_type must be txt, xls or xml for an exporter to be
			// created.
			String tname = DictionaryInstanse.getName("DIC_TARGET_VIEW", tabCode.toUpperCase());
			if (PS_type.equals("txt")) {
				export = new TextExport(); 
				String fileName = tname + ".txt";
				response.setHeader("Content-Disposition", "attachment; filename="+URLEncoder.encode(fileName, "UTF-8")); 
				
			} else if (PS_type.equals("xls")) {

				export = new ExcelExport();
				if(bzip){
						String fileName = tname + ".zip";
						response.setHeader("Content-Disposition","attachment; filename="+ URLEncoder.encode(fileName, "UTF-8"));
					}else{
						String fileName = tname + ".xls";
						response.setHeader("Content-Disposition","attachment; filename="+ URLEncoder.encode(fileName, "UTF-8"));
					}
				
				
			} else if (PS_type.equals("xml")) {
				// The xml branch sets no Content-Disposition header, so the XML is written as an
				// ordinary response body.
				export = new XmlExport(tabCode);
				String fileName = tname + ".xml";
			}
			// Export page size: the loop runs while page*5000 <= tsize, so 12000 rows read offsets
			// 0, 5000 and 10000, and 0 rows still run one read at offset 0.
			int pagenumber = 5000;
			export.Export(true, tabCode, request);// 导出
			
			if(!PS_type.equals("xml"))
			{
				// Slot 2 is the fully resolved ordered SQL; it goes through SqlUtil.toFilterSql
				// once before paging.
				String tempsql = (String)ql.get(2);//原始sql 需要根据limit 来链接相关参数
				try {
					tempsql = SqlUtil.toFilterSql(tempsql);
				} catch (EvalError e) {
					e.printStackTrace();
				} catch (NotDefinedError e) {
					e.printStackTrace();
				}
				export.setBzip(bzip);
				// 按每页 pagenumber 条分页导出
				int pagesize =0;
				while(pagesize*pagenumber<=tsize)
				{
					Collection co = bo.output(tempsql,pagesize*pagenumber,pagenumber);	
					// The header is written only once, from the first page's rows, to the response
					// output stream; later pages only add rows.
					if(pagesize==0) export.ExportHead(response.getOutputStream(),co);
					export.ContinueExport(co);
					pagesize++;
				}

				export.EndExport();
				
				return null;
			}else {
				// XML export sends just the requested page (start and limit) plus the total from
				// slot 6, through a UTF-8 writer.
				String tempsql = (String)ql.get(2);//原始sql 需要根据limit 来链接相关参数 
				try {
					tempsql = SqlUtil.toFilterSql(tempsql);
				} catch (EvalError e) {
					e.printStackTrace();
				} catch (NotDefinedError e) {
					e.printStackTrace();
				}
				Collection co = bo.output(tempsql,Integer.parseInt(start),Integer.parseInt(limit));	
				long size = (Long)ql.get(6);
				((XmlExport)export).setStartpos(Integer.parseInt(start));
				response.setCharacterEncoding("UTF-8");// 这句话必须要，因为默认的对于中文是用Latin-1来进行编码的，这样一来会出现乱码现象			
				((XmlExport)export).ExportHead(response.getWriter());
				export.ContinueExport(co);
				((XmlExport)export).setTotalPorperty(size);
				export.EndExport();
				
				return null;
			}
		}
		else
		{
			// JSON path: a single page is read using start as offset and limit as row count.
			String tempsql = (String)ql.get(2);//原始sql 需要根据limit 来链接相关参数
			try {
				tempsql = SqlUtil.toFilterSql(tempsql);
			} catch (EvalError e) {
				e.printStackTrace();
			} catch (NotDefinedError e) {
				e.printStackTrace();
			}	long startt = System.currentTimeMillis();
			Collection co = bo.output(tempsql,Integer.parseInt(start),Integer.parseInt(limit));	
			long endt = System.currentTimeMillis();
			// The read time goes to standard output, separately from the full-request time logged
			// below.
			System.out.println((endt-startt));

			long size = (Long)ql.get(6);
			
			PrintWriter out = response.getWriter();
						
			// Output looks like {'totalPorperty':'57', 'data':[...]}: single-quoted keys, the
			// total as a quoted string, and the key spelled totalPorperty as the client expects.
			out.print("{'totalPorperty':'");
			out.print(size);
			out.print("', 'data':");
			// With exportkey the rows are serialized with the column metadata from loadConfig, and
			// the JSON is also printed to standard output.
			if(exportkey)
			{

					String dataJson = bo.outJsonString(co,loadConfig(queryCode));
					System.out.println(dataJson);
					out.print(dataJson);
					
			}
			else
			{		
					out.print(bo.outJsonString(co));
			}
			out.print("}");
			out.flush();
			long queryend = System.currentTimeMillis();
			lg.info("query used:"+(queryend-querystart) +" ms");
			return null;
		}		
	}
	
	
	/**
	 * Returns the first Target_View row for the code (main table, table list, join text); no row
	 * throws a RuntimeException meaning no view configuration was found.
	 */
	public  DBRow getViewTables(String queryCode) {
		String tables = null;
		String vsql = "select * from Target_View a where a.vcode = ?";
		Collection co = bo.output(vsql, new String[] { queryCode });
		Iterator it = co.iterator();
		if (it.hasNext()) {
			return (DBRow) it.next();
		} else {
			throw new RuntimeException("没有找到视图配置");
		}
	}

	/**
	 * Per-user list columns (targetment_search_constom rows with formtype L) in the user's order,
	 * left-joined to view columns that are valid and either on a visible, valid field or
	 * calculated; parameters are vcode, vcode, ucode, and unmatched rows come back with null
	 * columns.
	 */
	private String customColumnInfo = " select t2.* from targetment_search_constom tc "+
			"  left join  ( select t.* from targetment_view_manage t \t"+
			"  left join targetment_manage t1 on "+
			" t.fcode=t1.fcode and t.code=t1.code " +
			" where t.vcode=? and t.isvali = 'true' " +
			"  and " +
			" ((t1.formtype <> 'HIDDEN' and t1.isvali = 'true') " +
			"or t.iscal = '1') " +
			")  t2  "
			+
			"on tc.acode=t2.acode  " +
			"where  tc.vcode=? and tc.ucode=? and tc.formtype='L'  order by tc.orderid asc";
	
	
	/**
	 * The remaining view columns that are not in the user's L list: valid ones, plus calculated
	 * ones that are also valid search fields, in orderid order; parameters are vcode, vcode,
	 * ucode.
	 */
	String uncustomColumnInfo = 
    "select * from ( select * from Targetment_View_Manage ta where ta.vcode = ? and " +
    " (ta.isvali = 'true' or (ta.iscal='1' and ta.acode in (select tc1.acode from targetment_serach_manage tc1 where tc1.vcode = ? and tc1.isvali = 'true'))) " +
    		"\t\t\tand"+
    		"  ta.acode not in \t     "  +
    		  "(select tc.acode from targetment_search_constom tc where ta.vcode = tc.vcode and ta.acode = tc.acode and tc.formtype ='L' and tc.ucode =? ) "+
    		  "\t\t\torder by orderid) b" ;
	/**
	 * Export-only column list: the user's custom columns followed by the rest; when the user has
	 * none, or when not exporting, it falls back to the browse columns.
	 */
	private String getSearchFieldAll(String queryCode,HttpServletRequest request){
		String PS_export = request.getParameter("PS_export");
		if( PS_export == null) 
			PS_export = "false";
		boolean b_export = Boolean.parseBoolean(PS_export);
		
		if (b_export) {
			UserSession user = UserSession.getUserSession(request);
			// Without a session, the SYSTEM user's custom columns are used.
			String ucode=null;
			if(user==null){
				ucode="SYSTEM";
			}else{
				ucode=user.getUcode();
			}
			BaseBO bo = new BaseBO();
			
			Collection co = bo.output(customColumnInfo, new String[] {queryCode,queryCode,ucode});
			if(co.size()==0){
				return getSearchFieldAll(queryCode);
			}
			Collection unco = bo.output(uncustomColumnInfo, new String[] {queryCode,queryCode,ucode});
			co.addAll(unco);
			Iterator it = co.iterator();
			String fileds = "";
			String middle = ".";
			while (it.hasNext()) {
				DBRow viewRow = (DBRow) it.next();
				// A row counts as plain when ISCAL is null or "0" or CAL is empty, giving
				// "FCODE.CODE ACODE"; otherwise it gives "(CAL) ACODE", e.g. "RS_A01.NAME A1" or
				// "(expr) A2".
				String iscal = (String)viewRow.getField("ISCAL").getValue();
				String cal = viewRow.getField("CAL").getValue()==null?"":viewRow.getField("CAL").getValue().toString();
				//0--普通字段
				if(iscal==null||iscal.equals("0")||"".equals(cal)){	
					String fCode = viewRow.getField("FCODE").getValue().toString();
					String code = viewRow.getField("CODE").getValue().toString();				
					String aCode = viewRow.getField("ACODE").getValue().toString();
					// With flFlag, a column of the main table is read from MAIN_R, matching the
					// renamed from clause.
					if(fCode.equals(_table)&&flFlag)fCode =fCode+"_R";
					if ("".equals(fileds))
						fileds = fileds + fCode + middle + code + " " + aCode;
					else
						fileds = fileds + "," + fCode + middle + code + " " + aCode;	
				}else{//1-2--计算字段
					String aCode = viewRow.getField("ACODE").getValue().toString();
					if(flFlag)
					{
						// With flFlag, main-table references inside the expression get the same _R
						// rename.
						while(cal.indexOf(_table+".")!=-1){
							cal =cal.replace(_table+".", _table+"_R.");
						}
					}
					if ("".equals(fileds))
						fileds = fileds + "("+cal + ") " + aCode;
					else
						fileds = fileds + "," + "("+cal + ") " + aCode;	
				}
			}
			return fileds;
		}
		else{
			return getSearchFieldAll(queryCode);
		}

	}
	
	/**
	 * Columns marked browse='1', ordered by orderid then acode, built with the same plain or
	 * calculated rules and the same _R handling.
	 */
	private String getSearchFieldAll(String queryCode){
		BaseBO bo = new BaseBO();
		String rsql = "select * from Targetment_View_Manage a where a.vcode = ? and browse = '1' order by orderid asc ,a.acode asc";
		Collection co = bo.output(rsql, new String[] { queryCode });
		Iterator it = co.iterator();
		String fileds = "";
		String middle = ".";
		String ali_middle = "_";	
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			String iscal = (String)viewRow.getField("ISCAL").getValue();
			String cal = viewRow.getField("CAL").getValue()==null?"":viewRow.getField("CAL").getValue().toString();
			//0--普通字段
			if(iscal==null||iscal.equals("0")||"".equals(cal)){	
				String fCode = viewRow.getField("FCODE").getValue().toString();
				String code = viewRow.getField("CODE").getValue().toString();				
				String aCode = viewRow.getField("ACODE").getValue().toString();
				if(fCode.equals(_table)&&flFlag)fCode =fCode+"_R";
				if ("".equals(fileds))
					fileds = fileds + fCode + middle + code + " " + aCode;
				else
					fileds = fileds + "," + fCode + middle + code + " " + aCode;	
			}else{//1-2--计算字段
				String aCode = viewRow.getField("ACODE").getValue().toString();
				if(flFlag)
				{
					while(cal.indexOf(_table+".")!=-1){
						cal =cal.replace(_table+".", _table+"_R.");
					}
				}
				if ("".equals(fileds))
					fileds = fileds + "("+cal + ") " + aCode;
				else
					fileds = fileds + "," + "("+cal + ") " + aCode;	
			}
		}
		return fileds;
	}
	
	public String getSearchField(String queryCode,HttpServletRequest request){
		String PS_export = request.getParameter("PS_export");
		// PS_export, and sort below, fall back to request attributes when the parameter is blank,
		// so a forwarding action can supply them.
		if(StringUtils.isBlank(PS_export)&&request.getAttribute("PS_export")!=null){
			PS_export = (String)request.getAttribute("PS_export");
		}
		if( PS_export == null) 
			PS_export = "false";
		boolean b_export = Boolean.parseBoolean(PS_export);
		if (b_export) {
			String sort = request.getParameter("sort");
			if(StringUtils.isBlank(sort)&&request.getAttribute("sort")!=null){
				sort = (String)request.getAttribute("sort");
			}
			UserSession user = UserSession.getUserSession(request);
			String ucode = null;
			if (user == null) {
				ucode = "SYSTEM";
			} else {
				ucode = user.getUcode();
			}
			BaseBO bo = new BaseBO();
			// Same per-user then remaining column merge as getSearchFieldAll; with no custom
			// columns, or when not exporting, it falls back to getSearchField(queryCode).
			Collection co = bo.output(customColumnInfo, new String[] {queryCode,queryCode,ucode});
			if(co.size()==0){
				return getSearchField(queryCode);
			}
			String _ps[] = new String[]{queryCode, queryCode,ucode};
			Collection unco = bo.output(uncustomColumnInfo, _ps);
			co.addAll(unco);
			Iterator it = co.iterator();
			String fileds = "";
			String middle = ".";
			String ali_middle = "_";	
			while (it.hasNext()) {
				DBRow viewRow = (DBRow) it.next();
				String iscal = (String)viewRow.getField("ISCAL").getValue();
				String cal = viewRow.getField("CAL").getValue()==null?"":viewRow.getField("CAL").getValue().toString();
				//0--普通字段
				if(iscal==null||iscal.equals("0")||"".equals(cal)){	
					String fcodefield = (String)viewRow.getValue("FCODE");
					// Custom rows whose left join found no view column have a null FCODE and are
					// skipped.
					if(fcodefield==null) continue;					
					String fCode = viewRow.getField("FCODE").getValue().toString();
					String code = viewRow.getField("CODE").getValue().toString();				
					String aCode = viewRow.getField("ACODE").getValue().toString();
					if(fCode.equals(_table)&&flFlag)fCode =fCode+"_R";
					if ("".equals(fileds))
						fileds = fileds + fCode + middle + code + " " + aCode;
					else
						fileds = fileds + "," + fCode + middle + code + " " + aCode;	
				}else{//1-2--计算字段
					String aCode = viewRow.getField("ACODE").getValue().toString();
					if(flFlag)
					{
						while(cal.indexOf(_table+".")!=-1){
							cal =cal.replace(_table+".", _table+"_R.");
						}
					}
					if ("".equals(fileds))
						fileds = fileds + "("+cal + ") " + aCode;
					else
						fileds = fileds + "," + "("+cal + ") " + aCode;	
				}		
			}
			return fileds;
		}
		else{
			return getSearchField(queryCode);
		}
	}
	/**
	 * Valid view columns plus calculated ones that are also valid search fields; plain only when
	 * ISCAL is null or "0", with no CAL-empty check and no _R rename, so a calculated row needs a
	 * non-null CAL.
	 */
	public String getSearchField(String queryCode){
		String newrsql = "select * from Targetment_View_Manage a where a.vcode = ? and  (a.isvali = 'true' or (a.iscal='1' and a.acode in (select ta.acode from targetment_serach_manage ta where ta.vcode = ? and ta.isvali = 'true'))) order by a.orderid";
		Collection co = bo.output(newrsql, new String[] { queryCode,queryCode });
		Iterator it = co.iterator();
		String fileds = "";
		String middle = ".";
		String ali_middle = "_";	
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			String iscal = (String)viewRow.getField("ISCAL").getValue();
			if(iscal==null||iscal.equals("0")){	
				String fCode = viewRow.getField("FCODE").getValue().toString();
				String code = viewRow.getField("CODE").getValue().toString();				
				String aCode = viewRow.getField("ACODE").getValue().toString();
				if ("".equals(fileds))
					fileds = fileds + fCode + middle + code + " " + aCode;
				else
					fileds = fileds + "," + fCode + middle + code + " " + aCode;	
			}else{
				String cal =viewRow.getField("CAL").getValue().toString();
				String aCode = viewRow.getField("ACODE").getValue().toString();
				if ("".equals(fileds))
					fileds = fileds + "("+cal + ") " + aCode;
				else
					fileds = fileds + "," + "("+cal + ") " + aCode;	
			}
		}
		return fileds;
	}
	
	
	/**
	 * Looks up the requested sort column; slot 1 becomes "FCODE.ACODE dir" for a plain column or
	 * "ACODE dir" for a calculated one, and stays null when nothing matches; slot 0 is never set.
	 */
	public String [] getSortFieldA(String queryCode,String sort,String dir){
		BaseBO bo = new BaseBO();
		String rsql = "select  a.fcode,a.ACODE,a.ISCAL from Targetment_View_Manage a where a.vcode = ? and a.ACODE=? and a.isvali = 'true' order by orderid";
		Collection co = bo.output(rsql, new String[] { queryCode,sort });
		Iterator it = co.iterator();
		String fileds[] = new String[2];
		String middle = ".";

		if (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			if(o==null||o.toString().equals("0")){	
				
				fcode = viewRow.getField("FCODE").getValue().toString();
				fileds[1] = fcode + middle + viewRow.getField("ACODE").getValue().toString()+" "+dir;
			}else{
				
				fileds[1]= viewRow.getField("ACODE").getValue().toString()+" "+dir;
			}
		}
		return fileds;
	}
	
	/**
	 * Like getSortFieldA, but both kinds are qualified with search_table, for sorting the wrapped
	 * query.
	 */
	public String [] getNewSortFieldA(String queryCode,String sort,String dir){
		BaseBO bo = new BaseBO();
		String rsql = "select  a.fcode,a.ACODE,a.ISCAL from Targetment_View_Manage a where a.vcode = ? and a.ACODE=? and a.isvali = 'true' order by orderid";
		Collection co = bo.output(rsql, new String[] { queryCode,sort });
		Iterator it = co.iterator();
		String fileds[] = new String[2];
		String middle = ".";

		if (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			if(o==null||o.toString().equals("0")){	
				fcode = search_table;
				fileds[1] = fcode + middle + viewRow.getField("ACODE").getValue().toString()+" "+dir;
			}else{
				fcode = search_table;
				fileds[1]= fcode +middle+viewRow.getField("ACODE").getValue().toString()+" "+dir;
			}
		}
		return fileds;
	}
	
	/**
	 * Sort list source, first non-empty wins: the user's DA rows in targetment_search_constom,
	 * then the SYSTEM user's, then view columns with isorder='true' using the requested direction.
	 */
	public String[] getDefaultSortField(String queryCode,String ucode,String sort,String dir){
		// The direction is forced to DESC or ASC here, so only those two words reach the SQL
		// literal built below.
		dir = "DESC".equalsIgnoreCase(StringUtils.trim(dir))?"DESC":"ASC";
		BaseBO bo = new BaseBO();
		String rsql = "select t1.fcode,t.acode,t1.ISCAL,t.da from targetment_search_constom t,targetment_view_manage t1 " +
				" where t.vcode=t1.vcode and t.acode=t1.acode " +
				"and t.formtype='DA'  " +
				" and t.ucode=? and t.vcode=? order by t.orderid";
		Collection co = bo.output(rsql, new String[] { ucode,queryCode });
		if(co==null||co.size()==0){
			co = bo.output(rsql, new String[] { "SYSTEM",queryCode });
		}
		if(co==null||co.size()==0){
			rsql = "select a.fcode,a.ACODE,a.ISCAL,'"+dir+"' da from Targetment_View_Manage a where a.vcode = ? and a.isorder='true' and a.isvali = 'true' order by orderid";
			co = bo.output(rsql, new String[] { queryCode });
		}
		Iterator it = co.iterator();
		String fileds[] = new String[2];
		String middle = ".";
		int ik =0;
		int ir =0;
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			String acode = viewRow.getField("ACODE").getValue().toString();
			// The current sort column is skipped here because it is put first after the loop, e.g.
			// DA rows A1 DESC and A2 ASC with sort=A2 give "T.A2 ASC,T.A1 DESC".
			if(acode.equalsIgnoreCase(sort))continue;
			if(o==null||o.toString().equals("0")){	
				if(fileds[1]==null)fileds[1] = "";
				fcode = viewRow.getField("FCODE").getValue().toString();
				String da = viewRow.getStringValue("DA");
				// ir counts the columns added so far, so commas go only between entries.
				fileds[1]=fileds[1]+(ir>0?",":"")+fcode+middle+acode+" "+da;
				ir++;
			}else{
				if(fileds[1]==null)fileds[1] = "";
				String da = viewRow.getStringValue("DA");
				fileds[1]=fileds[1]+(ir>0?",":"")+acode+" "+da;
				ir++;
			}
		}
		
		// With no sort parameter, or one matching no valid column, only the default list remains.
		if(sort!=null){
			String[] sortFields = getSortFieldA(queryCode,sort,dir);
			if(sortFields[1]!=null){
				fileds[1] = sortFields[1]+(fileds[1]!=null?(","+fileds[1]):"");
			}
		}		
		
		return fileds;
	}
	
	/**
	 * Same three-source lookup as getDefaultSortField, but every column, plain or calculated, is
	 * qualified with search_table for the wrapped query.
	 */
	public String[] getNewDefaultSortField(String queryCode,String ucode,String sort,String dir){
		dir = "DESC".equalsIgnoreCase(StringUtils.trim(dir))?"DESC":"ASC";
		BaseBO bo = new BaseBO();
		String rsql = "select t1.fcode,t.acode,t1.ISCAL,t.da from targetment_search_constom t,targetment_view_manage t1 " +
				" where t.vcode=t1.vcode and t.acode=t1.acode " +
				"and t.formtype='DA'  " +
				" and t.ucode=? and t.vcode=? order by t.orderid";
		Collection co = bo.output(rsql, new String[] { ucode,queryCode });
		if(co==null||co.size()==0){
			co = bo.output(rsql, new String[] { "SYSTEM",queryCode });
		}
		if(co==null||co.size()==0){
			rsql = "select a.fcode,a.ACODE,a.ISCAL,'"+dir+"' da from Targetment_View_Manage a where a.vcode = ? and a.isorder='true' and a.isvali = 'true' order by orderid";
			co = bo.output(rsql, new String[] { queryCode });
		}
		Iterator it = co.iterator();
		String fileds[] = new String[2];
		String middle = ".";
		int ik =0;
		int ir =0;
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			String acode = viewRow.getField("ACODE").getValue().toString();
			if(acode.equalsIgnoreCase(sort))continue;
			if(o==null||o.toString().equals("0")){	
				if(fileds[1]==null)fileds[1] = "";
				fcode = search_table;
				String da = viewRow.getStringValue("DA");
				fileds[1]=fileds[1]+(ir>0?",":"")+fcode+middle+acode+" "+da;
				ir++;
			}else{
				if(fileds[1]==null)fileds[1] = "";
				fcode = search_table;
				String da = viewRow.getStringValue("DA");
				fileds[1]=fileds[1]+(ir>0?",":"")+fcode+middle+acode+" "+da;
				ir++;
			}
		}
		
		if(sort!=null){
			String[] sortFields = getNewSortFieldA(queryCode,sort,dir);
			if(sortFields[1]!=null){
				fileds[1] = sortFields[1]+(fileds[1]!=null?(","+fileds[1]):"");
			}
		}		
		
		return fileds;
	}
	
	/**
	 *取默认排序设置
	 * @param queryCode 查询编码
	 */
	public String getDefaultSortField(String queryCode){
		BaseBO bo = new BaseBO();
		String rsql = "select a.fcode,a.ACODE,a.ISCAL from Targetment_View_Manage a where a.vcode = ? and a.isorder='true' and a.isvali = 'true' order by orderid";
		Collection co = bo.output(rsql, new String[] { queryCode });
		Iterator it = co.iterator();
		String fileds = "";
		String middle = ".";

		if (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			if(o==null||o.toString().equals("0")){	
				
				fcode = viewRow.getField("FCODE").getValue().toString();
				fileds = fcode + middle + viewRow.getField("ACODE").getValue().toString();
			}else{
				
				fileds= viewRow.getField("ACODE").getValue().toString();
			}
		}
		return fileds;
	}
	
	
	/**
	 * 获取查询编码对应的排序字段
	 * @param queryCode 查询编码
	 * @param Code 字段编码
	 */
	public String getSortField(String queryCode,String Code ){
		BaseBO bo = new BaseBO();
		String rsql = "select  a.fcode,a.ACODE,a.ISCAL from Targetment_View_Manage a where a.vcode = ? and a.ACODE=? and a.isvali = 'true' order by orderid";
		Collection co = bo.output(rsql, new String[] { queryCode,Code });
		Iterator it = co.iterator();
		String fileds = "";
		String middle = ".";

		if (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			if(o==null||o.toString().equals("0")){	
				
				fcode = viewRow.getField("FCODE").getValue().toString();
				fileds = fcode + middle + viewRow.getField("ACODE").getValue().toString();
			}else{
				
				fileds= viewRow.getField("ACODE").getValue().toString();
			}
		}
		return fileds;
	}
	
	/**
	 * First isorder column qualified with search_table, or an empty string when none.
	 */
	private String getNewDefaultSortField(String queryCode){
		BaseBO bo = new BaseBO();
		String rsql = "select a.fcode,a.ACODE,a.ISCAL from Targetment_View_Manage a where a.vcode = ? and a.isorder='true' and a.isvali = 'true' order by orderid";
		Collection co = bo.output(rsql, new String[] { queryCode });
		Iterator it = co.iterator();
		String fileds = "";
		String middle = ".";

		if (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			if(o==null||o.toString().equals("0")){	
				fcode = search_table;
				fileds = fcode + middle + viewRow.getField("ACODE").getValue().toString();
			}else{
				
				fcode = search_table;
				fileds= fcode +middle+viewRow.getField("ACODE").getValue().toString();
			}
		}
		return fileds;
	}
	/**
	 * Writes the advanced-search condition list: each field becomes value FCODE.CODE, text
	 * "name(FCODE)" and its form type, plus key when aboutcode is non-empty.
	 */
	public ActionForward getAdvanceTarget(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
			String queryCode = request.getParameter("queryCode");//查询编码
			if(StringUtils.isBlank(queryCode))throw new RuntimeException(queryCode);
			String tablePre = "SB";
			QueryDAO qdao = new QueryDAO();
			List targetList = qdao.GetAdvanceTargetMentByTable(queryCode);
			List oriTargetMentList = new ArrayList();
			List conditionList = new ArrayList();
			if(targetList.size()>0){
				for(int i=0;i<targetList.size();i++){
					TargetmentManage mana = (TargetmentManage)targetList.get(i);
					Map map = new HashMap();
					String value = mana.getId().getFcode()+"."+mana.getId().getCode();
					String text = mana.getName();
					text = mana.getName()+"("+mana.getId().getFcode()+")";
					String type = mana.getFormtype();
					map.put("value", value);
					map.put("text", text);
					map.put("type", type);
					if(mana.getAboutcode()!=null&&!mana.getAboutcode().equals("")){
						String key = mana.getAboutcode();
						map.put("key", key);
					}
					conditionList.add(map);
				}
			}
			
			
			JSONArray jsonArray = JSONArray.fromObject(conditionList);
			PrintWriter out= httpServletResponse.getWriter();
			// totalPorperty is fixed at 100 rather than the list size.
			out.print("{'totalPorperty':'");
			out.print(100);
			out.print("', 'data':");
			out.print(jsonArray.toString());
			out.print("}");
		return null;	
	}
	/**
	 * 高级搜索中用到 userTree
	 */
	public ActionForward getAdvanceUserTreeTarget(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");//查询编码
		if(StringUtils.isBlank(queryCode))throw new RuntimeException(queryCode);
		String node = request.getParameter("node");	
		List resultList = null;
		String ostr = null;
		if("BK_ROOT".equals(node)){
			node = "";
		}
		if(StringUtils.isBlank(node)){
			if(!BaseGridSearch.getInstance().jsonh.containsKey(queryCode+"_ForAdvance")){
				QueryDAO qdao = new QueryDAO();
				String tables = qdao.getTablesByQueryCode(queryCode);
				// The view's table list is comma separated; each table's fields come from
				// GetAllTargetMent with flag "1".
				String[] tablesArr = tables.split(",");
				TargetDAO dao = new TargetDAO();
				resultList = new ArrayList();
				for(int j=0;j<tablesArr.length;j++){
					List main_fields = dao.GetAllTargetMent(tablesArr[j], "1");
					if(main_fields.size()>0){					
						for(int i=0;i<main_fields.size();i++){
							TargetmentManage mana = (TargetmentManage)main_fields.get(i);
							Map c_map = new HashMap();
							String main_text=null,main_id=null;
							main_text =	mana.getName();
							main_id = mana.getId().getCode();
							c_map.put("text", main_text);
							c_map.put("id",tablesArr[j]+"."+main_id);	
							c_map.put("qtip",tablesArr[j]+"."+main_id);	
							c_map.put("leaf",true);	
							resultList.add(c_map);						
						}
					}
				}
				JSONArray jsonArray = JSONArray.fromObject(resultList);
				ostr = jsonArray.toString();		
				BaseGridSearch.getInstance().jsonh.put(queryCode+"_ForAdvance", ostr);
			}	else{
				ostr =(String) BaseGridSearch.getInstance().jsonh.get(queryCode+"_ForAdvance");
			}
		}
		PrintWriter out= httpServletResponse.getWriter();
		// For any other node nothing is built, and PrintWriter.print writes the text null.
		out.print(ostr);
		return null;	
	}
/**
 * Root request: merges each table's tree conditions, taken from treeconditionJSON when present or
 * built by getTreeCondition, and stores the result under queryCode_ForAdvanceTree on every call.
 */
public ActionForward getAdvanceTreeTarget(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");//查询编码
		if(StringUtils.isBlank(queryCode))throw new RuntimeException(queryCode);
		String node = request.getParameter("node");
		String ostr = null;
		if("BK_ROOT".equals(node)){
			node = "";
		}
		if(StringUtils.isBlank(node)){
			QueryDAO qdao = new QueryDAO();
			String tables = qdao.getTablesByQueryCode(queryCode);	
			String[] tablesArr = tables.split(",");
			List resultList = new ArrayList();
			for(int i=0;i<tablesArr.length;i++){
				if(!BaseGridSearch.getInstance().treeconditionJSON.containsKey(tablesArr[i]+"-"+node)){
					List list = BaseGridSearch.getInstance().getTreeCondition(tablesArr[i], node);
					resultList.addAll(list);
				}else{
					List list = (List) BaseGridSearch.getInstance().treeconditionJSON.get(tablesArr[i]+"-"+node);
					resultList.addAll(list);
				}
			}
			JSONArray jsonArray = JSONArray.fromObject(resultList);
			ostr = jsonArray.toString();		
			BaseGridSearch.getInstance().jsonh.put(queryCode+"_ForAdvanceTree", ostr);
		
			
		}
		else{
			// Child request: asks getTreeCondition(node, node) when jsonh lacks the node-node key,
			// then prints whatever jsonh holds under that key.
			if(!BaseGridSearch.getInstance().jsonh.containsKey(node+"-"+node)){
				List resultList = BaseGridSearch.getInstance().getTreeCondition(node,node);				
			}		
			ostr =(String) BaseGridSearch.getInstance().jsonh.get(node+"-"+node);
		}
		PrintWriter out= httpServletResponse.getWriter();
		out.print(ostr);
		return null;	
	}	

	/**
	 * Like the user-tree action, but grouped: one parent per table that has fields, carrying the
	 * table name, code and index_list_cls icon, with leaf children; cached under
	 * queryCode_ForAdvanceGroup.
	 */
	public ActionForward getAdvanceGroupTreeTarget(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");//查询编码
		if(StringUtils.isBlank(queryCode))throw new RuntimeException(queryCode);
		String node = request.getParameter("node");	
		List resultList = null;
		String ostr = null;
		if("BK_ROOT".equals(node)){
			node = "";
		}
		if(StringUtils.isBlank(node)){
			if(!BaseGridSearch.getInstance().jsonh.containsKey(queryCode+"_ForAdvanceGroup")){
				QueryDAO qdao = new QueryDAO();
				String tables = qdao.getTablesByQueryCode(queryCode);
				String[] tablesArr = tables.split(",");
				TargetDAO dao = new TargetDAO();
				resultList = new ArrayList();
				for(int j=0;j<tablesArr.length;j++){
					List main_fields = dao.GetAllTargetMent(tablesArr[j], "1");
					if(main_fields.size()>0){		
						TargetManage manaL = dao.GetTarget(tablesArr[j]);
						Map cl_map = new HashMap();
						cl_map.put("text", manaL.getName());
						cl_map.put("id",manaL.getCode());			
						cl_map.put("iconCls", "index_list_cls");			
						List map_child = new ArrayList();
						for(int i=0;i<main_fields.size();i++){
							TargetmentManage mana = (TargetmentManage)main_fields.get(i);
							Map c_map = new HashMap();
							String main_text=null,main_id=null,isvali=null;
							main_text =	mana.getName();
							main_id = mana.getId().getCode();
							isvali = mana.getIsvali();
							String formtype = mana.getFormtype();
							// Each leaf's icon class is chosen from its form type, and aboutcode
							// travels with the leaf for the client.
							String icon = IndexIconCls.getIconCls(formtype);
							String aboutcode = mana.getAboutcode();
							c_map.put("text", main_text);
							c_map.put("id",tablesArr[j]+"."+main_id);	
							c_map.put("qtip",tablesArr[j]+"."+main_id);	
							c_map.put("leaf",true);	
							c_map.put("aboutcode", aboutcode);	
							c_map.put("iconCls", icon);
							map_child.add(c_map);											
						}
						cl_map.put("children", map_child);	
						resultList.add(cl_map);
					}
				}
				JSONArray jsonArray = JSONArray.fromObject(resultList);
				ostr = jsonArray.toString();		
				BaseGridSearch.getInstance().jsonh.put(queryCode+"_ForAdvanceGroup", ostr);
			}	else{
				ostr =(String) BaseGridSearch.getInstance().jsonh.get(queryCode+"_ForAdvanceGroup");
			}
		}
		PrintWriter out= httpServletResponse.getWriter();
		out.print(ostr);
		return null;	
	}
		
	public ActionForward saveAdvanceTarget(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		// URLDecoder turns + into a space, so every space in sqldefine is turned back into +; all
		// four parameters must be present.
		String sqldefine = URLDecoder.decode(request.getParameter("sqldefine"),"UTF-8").replaceAll(" ", "+");
		String sqlshowtext = URLDecoder.decode(request.getParameter("sqlshowtext"),"UTF-8");
		String sqltext =URLDecoder.decode(request.getParameter("sqltext"),"UTF-8"); 
		String store =URLDecoder.decode(request.getParameter("store"),"UTF-8");
		String queryCode = request.getParameter("queryCode");
		// userCode falls back to the session's user when the parameter is blank.
		String userCode = request.getParameter("userCode");
		
		if(StringUtils.isBlank(userCode))
		{
			UserSession session = UserSession.getUserSession(request);	
			userCode = session.getUcode();
		}
		QueryDAO qdao = new QueryDAO();
		boolean result = qdao.saveSearchConfig(userCode,queryCode,sqldefine, sqltext, sqlshowtext, store);
		PrintWriter out= httpServletResponse.getWriter();
		// The outString template gets TRUE_OR_FALSE replaced by the save result and SHOWMSG by the
		// matching message key.
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(result)).replaceAll("SHOWMSG", (result?"Msg.common.success":"Msg.common.failure")));
		out.flush();
		
		return null;	
	}
	/**
	 * Writes the saved sqlstore text unchanged as the data value, so it must already be JSON;
	 * totalPorperty is fixed at 100.
	 */
	public ActionForward loadSqlStore(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");
		String userCode = request.getParameter("userCode");
		if(StringUtils.isBlank(userCode))
		{
			UserSession session = UserSession.getUserSession(request);	
			userCode = session.getUcode();
		}
		
		QueryDAO qdao = new QueryDAO();
		Map store = qdao.getSearchConfigInfo(queryCode,userCode);
		
		PrintWriter out= httpServletResponse.getWriter();
		 out.print("{'totalPorperty':'");
       out.print(100);
       out.print("', 'data':");
       out.print(store.get("sqlstore")!=null?store.get("sqlstore"):"");
       out.print("}");
       
       System.out.println(store.get("sqlstore"));
		return null;	
	}
	
	/**
	 * 与 loadSqlStore 相同，但 sqlstore 以 JSON 字符串形式输出
	 */
	
	public ActionForward loadSqlStore4MLManage(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");
		String userCode = request.getParameter("userCode");
		if(StringUtils.isBlank(userCode))
		{
			UserSession session = UserSession.getUserSession(request);	
			userCode = session.getUcode();
		}
		
		QueryDAO qdao = new QueryDAO();
		// The extra false argument selects another form of the stored config; sqlstore is then
		// written as a quoted JSON string by JSONUtils.quote.
		Map store = qdao.getSearchConfigInfo(queryCode,userCode,false);
		
		PrintWriter out= httpServletResponse.getWriter();
		 out.print("{'totalPorperty':'");
       out.print(100);
       out.print("', 'data':");
       out.print(store.get("sqlstore")!=null?JSONUtils.quote( (String)store.get("sqlstore")):"");
       out.print("}");
       
       System.out.println(store.get("sqlstore"));
		return null;	
	}
	
	/**
	 * Writes the whole saved search configuration map as JSON.
	 */
	public ActionForward loadSqlConfigInfo(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");
		String userCode = request.getParameter("userCode");
		if(StringUtils.isBlank(userCode))
		{
			UserSession session = UserSession.getUserSession(request);	
			userCode = session.getUcode();
		}
		QueryDAO qdao = new QueryDAO();
		Map store = qdao.getSearchConfigInfo(queryCode,userCode);	
		PrintWriter out= httpServletResponse.getWriter();
		out.print(JsonUtil.getJsonString4JavaPOJO(store));	 
		return null;	
	}

		
	/**
	 *AdvanceQuery 执行高级查询搜索
	 *	请参考 {@link #getSimpleQuery(HttpServletRequest)}
	 * @param request
	 * @throws UnsupportedEncodingException 
	 */
	
	public List getAdvanceQuery(HttpServletRequest request) throws UnsupportedEncodingException{
		UserSession session = UserSession.getUserSession(request);
		
		String userCode = session.getUcode();
		String queryCode = request.getParameter("queryCode");//查询编码
		// queryCode, sqltext, sort, dir, showflag and datefield fall back to request attributes
		// when the parameter is blank.
		if(StringUtils.isBlank(queryCode)&&request.getAttribute("queryCode")!=null){
			queryCode = (String)request.getAttribute("queryCode");
		}
		String sqltext = request.getParameter("sqltext");
		if(StringUtils.isBlank(sqltext)&&request.getAttribute("sqltext")!=null){
			sqltext = (String)request.getAttribute("sqltext");
		}
		// sqltext arrives URL-encoded and is decoded as UTF-8 before the Oracle date rewrite.
		sqltext = URLDecoder.decode(sqltext,"UTF-8");
		DBRow r = getViewTables(queryCode);	
		String leftjoin = r.getField("LEFTJOINSTR").getValue()!=null?r.getField("LEFTJOINSTR").getValue().toString():"";
	    String table = r.getField("MAINTABLE").getValue().toString().trim();
	    String maintable = r.getField("MAINTABLE").getValue().toString().trim();
	    String all_valid_tables =  r.getField("TABLES").getValue().toString().trim();
		String sql = "";
		String fileds  = "";

		fileds = getSearchField(queryCode,request);			
		if(JGlobals.getInstance().isOracle())fileds =maintable+".ROWID R1,"+fileds;
		
		String sort = request.getParameter("sort");	
		if(StringUtils.isBlank(sort)&&request.getAttribute("sort")!=null){
			sort = (String)request.getAttribute("sort");
		}
		String dir = request.getParameter("dir");
		if(StringUtils.isBlank(dir)&&request.getAttribute("dir")!=null){
			dir = (String)request.getAttribute("dir");
		}	
		if(!"DESC".equalsIgnoreCase(dir)){
		dir = "ASC";
		}	
		// The condition is parenthesised so the photo and privilege conditions appended below
		// combine with it as one unit.
		sqltext = "("+changeDateField(request,sqltext)+")";

		
		String show = request.getParameter("showflag");
		if(StringUtils.isBlank(show)&&request.getAttribute("showflag")!=null){
			show = (String)request.getAttribute("showflag");
		}
		
		String picmodule = request.getParameter("picmodule");	
		if("show".equals(show) || "noshow".equals(show)||"true".equals(picmodule))
		{
			leftjoin +="  left join RS_A01_USERPIC on RS_A01.ID = RS_A01_USERPIC.SID";
			all_valid_tables+=",RS_A01_USERPIC";
		}
		if("true".equals(picmodule))
		{
			fileds +=",RS_A01_USERPIC.PICPATH PICPATH";
		}	
		if("show".equals(show))
		{
			sqltext +="  and (RS_A01_USERPIC.PICPATH is null or RS_A01_USERPIC.PICPATH = '') ";
		}else if("noshow".equals(show))
		{
			sqltext +="  and (RS_A01_USERPIC.PICPATH is not null or RS_A01_USERPIC.PICPATH != '') ";
		}

		// As in the simple search, an RS_A01 main table adds the user's data-privilege condition
		// when it is non-empty.
		if(maintable.equalsIgnoreCase("RS_A01"))
		{
			String prinsql = session.getLoginUser().getDataPriByMC(maintable);
			if(!"".equals(prinsql)){
				sqltext +=" and ( "+prinsql+" )";
			}
		}
		
		// The base select puts #APPENDSQL# right after 1=1, before the user's condition; sizesql
		// counts its distinct rows and sql wraps it as search_table.
		sql = "select distinct "+fileds+" from "+table+" #LEFTJOIN# where 1=1 #APPENDSQL# and "+sqltext;
		String sizesql = "select count(*) as count from ("+sql+") ct";
		sql = "select * from ("+sql+") "+search_table;
		long tsize = 0;
		// ConvertSql2LeftJoin receives the wrapped count query, before the SEARCH_RS_PERSON
		// replacement below.
		String[] s = clj.ConvertSql2LeftJoin(table, sizesql, all_valid_tables, leftjoin, queryCode);
		String newleftjoin = s[0];
		String append_sql = s[1];
		String tempsizesql = "";
		if("SEARCH_RS_PERSON".equals(queryCode))														
		{
		// 按 RS_A01.ID 去重计数
		 sizesql = "select count(distinct RS_A01.ID) count from "+table+" #LEFTJOIN# where 1=1 #APPENDSQL# and "+sqltext;
		}
		try {
			tempsizesql = SqlUtil.toFilterSql(sizesql.replace("#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#", append_sql));
		} catch (EvalError e1) {
			e1.printStackTrace();
		} catch (NotDefinedError e1) {
			e1.printStackTrace();
		}
		 tsize = QueryCatch.getSize(request,queryCode,tempsizesql);	
		
		String nextsql = sql;
		String orderSql = "";
		// Sort columns are qualified with search_table; on Oracle search_table.R1 ASC is always
		// appended, so ORDER BY is always present there.
		String[] sortfileds=getNewDefaultSortField(queryCode,userCode,sort,dir);
		if(sortfileds[0]!=null)
			 orderSql +=sortfileds[0];	
		if(sortfileds[1]!=null)
			orderSql+=((sortfileds[0]==null?"":",")+sortfileds[1]);
		if(JGlobals.getInstance().isOracle()){
		orderSql += ((sortfileds[0]==null&&sortfileds[1]==null?" ":",")+ search_table+".R1 ASC ");
		}
		if(orderSql.length()>1)
		sql +=" order by "+orderSql;

		List rtl = new ArrayList();
		
		rtl.add(nextsql.replace("#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#", append_sql));
	
		rtl.add((sizesql).replace("#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#", append_sql));
		rtl.add((sql).replace("#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#", append_sql));	
		rtl.add(table+" "+newleftjoin);
		rtl.add((" where 1=1 and "+sqltext).replace("#APPENDSQL#", append_sql));
		rtl.add("");
		rtl.add(new Long(tsize));
		rtl.add("");
		rtl.add(new Long(tsize));
		return rtl;
	}
	
	/**
	 * 对查询sql中出现类似 (a.date like '2000-09-12')  转成  to_date('2000-09-12','yyyy-mm-dd')
	 * @param request
	 * @param sqltext
	 */
	private String changeDateField(HttpServletRequest request,String sqltext){
		String ret = sqltext;
		//只对oracle处理

		if (!JGlobals.isMysql()&&JGlobals.isOracle()) {
			ret = changeDateFieldOracle(request,sqltext);
		}
		return ret;
		
	}
	private String changeDateFieldOracle(HttpServletRequest request,String sqltext){
		String ret = sqltext;
		// datefield is a comma list of field names whose compared literals must become Oracle
		// dates; with none set the text is returned unchanged.
		String datefield = request.getParameter("datefield");
		if(StringUtils.isBlank(datefield)&&request.getAttribute("datefield")!=null){
			datefield = (String)request.getAttribute("datefield");
		}
		if(StringUtils.isBlank(datefield))return ret;
		String [] arr = datefield.split(",");
		for(int i=0;i<arr.length;i++){
			int start = 0;
			// For each name, while it still occurs from the current search position, the next
			// single-quoted literal after that position is replaced by to_date('value',
			// 'yyyy-mm-dd'), and the search moves to the name's next occurrence.
			while(start!=-1&&ret.indexOf(arr[i], start)!=-1)
				{
				int start_quote = ret.indexOf("'",start+1);
				int end_quote = ret.indexOf("'",start_quote+1);
				String value = ret.substring(start_quote+1, end_quote);
				ret = ret.substring(0, start_quote)+"to_date('"+value+"', 'yyyy-mm-dd')"+ret.substring(end_quote+1);
				start = ret.indexOf(arr[i], start+1);				
			}
		}
		return ret;
	}
	
	/**
	 * Column metadata per valid, non-hidden view column: display name, field name, alias, code,
	 * aboutcode, type and grid width, in orderid order.
	 */
	private static String columninfo = "select t.showname name,t1.name tagname,t.acode,t1.code,t1.aboutcode,t1.type,t1.gridwidth  from targetment_view_manage t"+
	" left join targetment_manage t1 "+
	" on  t.code=t1.code and t.fcode=t1.fcode  "+
	"where t.vcode=? " +
	" and t.isvali='true' and  (t1.isvali='true' or t1.isvali is null) and  (t1.formtype!='HIDDEN' or t1.formtype is null)  order by t.orderid asc ";
	/**
	 * Builds a Hashtable of Column objects keyed by ACODE for outJsonString; ACODE and NAME must
	 * be non-null, because Hashtable rejects null keys and values and the name length is used.
	 */
	public Hashtable loadConfig(String queryCode)
			 {
		Hashtable index_h = new Hashtable();	
		List Params = new ArrayList();
		Params.add(queryCode);
		Collection co = BaseBO.getInstance().output(columninfo, Params.toArray());
		Iterator it = co.iterator();		
		while(it.hasNext()){
			DBRow row=(DBRow)it.next();
			String code =(String) row.getField("ACODE").getValue();
			String name=(String) row.getField("NAME").getValue();
			String aboutcode="";
			if(row.getField("ABOUTCODE").getValue()!=null)
			{
				aboutcode =(String) row.getField("ABOUTCODE").getValue();
			}
			
			String type =null;
			if(row.getField("TYPE").getValue()==null)
			{
				// A missing TYPE defaults to VARCHAR2.
				type = "VARCHAR2";
			}else{
				type=(String) row.getField("TYPE").getValue();
			}
			// The width is the larger of name length times 14 and the configured GRIDWIDTH, which
			// must be a numeric string: a 4-character name gives 56, so GRIDWIDTH 80 yields 80 and
			// GRIDWIDTH 40 yields 56.
			int gridwidth = name.length()*14;
			int tempgridwidth = 0;
			if(row.getField("GRIDWIDTH").getValue()!=null)
			{
				tempgridwidth = Integer.parseInt((String)row.getField("GRIDWIDTH").getValue());
			}
			gridwidth = gridwidth>tempgridwidth?gridwidth:tempgridwidth;
			Column col = new Column();
			col.setAboutcode(aboutcode);
			col.setName(name);
			col.setType(type);
			col.setCode(code);
			col.setGridwidth(gridwidth);
			index_h.put(code,col);
		}
		return index_h;
	}
	
	public Hashtable getOperatorH() {
		return operatorH;
	}
	public void setOperatorH(Hashtable operatorH) {
		this.operatorH = operatorH;
	}
	public boolean isExportkey() {
		return exportkey;
	}
	public void setExportkey(boolean exportkey) {
		this.exportkey = exportkey;
	}
}
