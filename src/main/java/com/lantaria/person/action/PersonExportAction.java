/*
 * Serves person searches as a Struts action: `query` builds SQL through `getSimpleQuery` or
 * `getAdvanceQuery`, then either writes one page as JSON or streams an export as txt, xls or xml.
 * `getSimpleQuery` assembles the select list, a where clause from the view's configured search
 * conditions and request values, a picture join, a data-permission filter and
 * `#LEFTJOIN#`/`#APPENDSQL#` placeholders filled from `ConvertLeftJoin`. When exporting, the
 * select list and ordering come from the user's saved export columns and sort orders
 * (`bk_p_exp_cols`, `bk_p_exp_orders`). Otherwise they come from the view configuration. The other
 * actions read and save those per-user choices. Instance fields `operatorH`, `exportkey`, `_table`
 * and `flFlag` carry state from `query` into the SQL and field builders, so they must be set
 * before building.
 */
package com.lantaria.person.action;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.passport.UserSession;
import com.galdario.target.action.QueryCatch;
import com.galdario.target.export.ExportAbstract;
import com.galdario.target.export.imp.TextExport;
import com.galdario.target.export.imp.XmlExport;
import com.galdario.target.model.ConvertLeftJoin;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.util.WebParamUtil;
import com.lantaria.person.bean.IndexCol;
import com.lantaria.person.bean.IndexOrder;
import com.lantaria.person.dao.PersonExportDao;

import java.io.File;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PersonExportAction extends PersonQuerySeriveceAction{
	/**
	 * When true, references to the main table are rewritten to the main table name plus `_R`, both
	 * in the join text built by `getSimpleQuery` and in the column lists built by the field
	 * builders.
	 */
	private boolean flFlag = false;

	Log lg = LogFactory.getLog(PersonQuerySeriveceAction.class);
	
	
	private File imgfile;



	/**
	 * Per-column operator overrides keyed by condition CODE. `getSimpleQuery` consults this map
	 * before the operator configured in `searchsql`.
	 */
	private Hashtable operatorH = null;
	/**
	 * Chooses the JSON writer in `query`: when true, rows are written with
	 * `loadConfig(queryCode)`.
	 */
	private boolean exportkey = false;
	public BaseBO bo = new BaseBO();
	/**
	 * Main table name recorded by `getSimpleQuery`. The field builders compare each FCODE against
	 * it to decide on the `_R` rename.
	 */
	private String _table = "";
	//创建视图
	private String search_table = "search_table" ;
	private ConvertLeftJoin clj = new ConvertLeftJoin();
	/**
	 * Lists the valid search conditions of a view code, in orderid order. Each row carries the
	 * field's FORMTYPE and the view's CAL expression. A null FORMTYPE means no `Targetment_Manage`
	 * row matched, and `getSimpleQuery` treats such a row as a calculated condition in its second
	 * loop.
	 */
	private static String searchsql  = "select  a.ACODE CODE,a.FCODE,b.FORMTYPE,a.OPERATOR,b1.CAL  from TARGETMENT_SERACH_MANAGE a " +
		"  left join Targetment_Manage b on b.code=a.code and b.fcode=a.fcode " +
		"  left join targetment_view_manage b1 on  b1.vcode=a.vcode and b1.fcode=a.fcode and b1.code=a.code " +
		" where a.vcode = ? and a.isvali = 'true' order by a.orderid";
	
	@Override
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		// Logs every request parameter with its value URL-decoded as UTF-8. If decoding fails, the
		// raw value is logged instead. It then sets no-cache headers and the content type before
		// handing dispatch to the superclass.
		AgentLogger.info(httpServletRequest.getRequestURI() + ".....");
		Enumeration		names = null;
		names = httpServletRequest.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (httpServletRequest.getParameter(name) != null){
				try {
				AgentLogger.info(name
						+ "="
						+ URLDecoder.decode(httpServletRequest.getParameter(name), "UTF-8"));
				}catch (Exception e) {
				AgentLogger.info(name
						+ "="
						+ httpServletRequest.getParameter(name));
			
				}
			}
		}
		httpServletResponse.setHeader("Pragma", "No-cache");
		httpServletResponse.setHeader("Cache-Control", "no-cache");
		httpServletResponse.setDateHeader("Expires", 0);
		httpServletResponse.setContentType("text/html; charset=utf-8");

		return super.execute(actionMapping,actionForm, httpServletRequest,httpServletResponse);
	}
	@Override
	public ActionForward query(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		// Entry point for both listing and export. It fixes operator overrides, builds the query
		// list and reads the SQL at index 2 and the row count at index 6. It then streams an
		// export when PS_export is true, or else writes one JSON page.
		long querystart = System.currentTimeMillis();
		String queryCode = request.getParameter("queryCode");
		String zip = request.getParameter("zip");
		boolean bzip = false;
		// Only the exact string "true" turns zipping on here. Large exports also force it further
		// down.
		if(zip !=null && "true".equals(zip)){
			bzip = true;
		}
		if (StringUtils.isBlank(queryCode)) {
			throw new RuntimeException(queryCode);
		}
		String cn = request.getParameter("cn");
		Hashtable operatorH = new Hashtable();
		// For `SEARCH_RS_PERSON` with a `cn` parameter, cn "0" forces exact matches on NID, MID
		// and KID. Any other cn value forces prefix matches. Without cn, or for other query codes,
		// the map stays empty.
		if("SEARCH_RS_PERSON".equals(queryCode) && cn !=null){
			if("1".equals(cn)){
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
				operatorH.put("KID", "r-like");
			}else if("0".equals(cn)){
				operatorH.put("NID", "=");
				operatorH.put("MID", "=");
				operatorH.put("KID", "=");
			}else{
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
				operatorH.put("KID", "r-like");
			}
		}
		// These two calls must run before the query is built, because `getSimpleQuery` reads the
		// overrides while composing conditions.
		this.setOperatorH(operatorH);
		this.setExportkey(true);
		List ql = null;
		String sqltext = request.getParameter("sqltext");
		// `SEARCH_ADMIN` always takes the simple path, which splices sqltext into the where clause
		// itself. For other codes, a non-blank sqltext selects the advanced builder.
		if (queryCode.equals("SEARCH_ADMIN")){
			ql = this.getSimpleQuery(request);
		}else if (StringUtils.isBlank(sqltext)) {
			 ql = this.getSimpleQuery(request);
		}else{
			ql = this.getAdvanceQuery(request);
		}
		// Paging defaults are offset 0 and 20 rows. They apply to the JSON listing and the xml
		// export, not to txt/xls, which fetch every page.
		String start = request.getParameter("start") == null ? "0" : request.getParameter("start");
		String limit = request.getParameter("limit") == null ? "20" : request.getParameter("limit");
		String PS_export = request.getParameter("PS_export");
		if (PS_export == null) {
			PS_export = "false";
		}
		boolean b_export = Boolean.parseBoolean(PS_export);
		if(b_export){
			
			String PS_type = request.getParameter("PS_type");
			String tabCode = request.getParameter("PS_tabCode");
			// Index 6 of the query list is the total row count as a `Long`. The cast fails if the
			// builder puts anything else there.
			long tsize = (Long)ql.get(6);
			//如果结果集大于10000转化为zip文件
			if(tsize > 10000){
				bzip = true;
			}
			
			ExportAbstract export = null;
			// Resetting the response clears the headers set in `execute`, including the no-cache
			// headers and the content type. Each export type then sets its own.
			response.reset();
			String tname = DictionaryInstanse.getName("DIC_TARGET_VIEW", tabCode.toUpperCase());
			// PS_type must be txt, xls or xml. Any other value leaves `export` null, so the
			// `Export` call below throws. Xls picks a .zip or .xls download name from `bzip`.
			if(PS_type.equals("txt")){
				export = new TextExport();
				String fileName = tname+".txt";
				response.setHeader("Content-Disposition", "attachment; filename="+ URLEncoder.encode(fileName,"UTF-8"));
			}else if(PS_type.equals("xls")){
				export = new ExportImp();
				if(bzip){
					String fileName = tname+".zip";
					response.setHeader("Content-Disposition","attachment; filename="+ URLEncoder.encode(fileName, "UTF-8"));
				}else{
					String fileName = tname+".xls";
					response.setHeader("Content-Disposition","attachment; filename="+ URLEncoder.encode(fileName, "UTF-8"));
				}
				
				
			}else if(PS_type.equals("xml")){
				export = new XmlExport(tabCode);
				String fileName = tname+".xml";
			}
			
			// Rows fetched per database round trip for txt/xls exports.
			int pagenumber = 5000;
			
			export.Export(true, tabCode,request);			
			if(!PS_type.equals("xml")){				
				// Index 2 is the final ordered SQL with placeholders substituted. If filtering
				// throws, the stack trace is printed and the unfiltered SQL is used.
				String tempsql = (String) ql.get(2);
				try {
					tempsql = SqlUtil.toFilterSql(tempsql);
				} catch (EvalError e) {
					e.printStackTrace();
				} catch (NotDefinedError e) {
					e.printStackTrace();
				}
				export.setBzip(bzip);
				// Fetches page k at offset k*5000 while that offset is at most the total. For
				// 12000 rows, offsets 0, 5000 and 10000 are read. For 0 rows, one fetch at offset
				// 0 still runs. The header is written only from the first page, before its rows.
				for(int pagesize = 0;pagesize*pagenumber <= tsize ; pagesize++ ){
					Collection co = bo.output(tempsql, pagesize*pagenumber,
							pagenumber);
					if(pagesize == 0)
						export.ExportHead(response.getOutputStream(), co);
					export.ContinueExport(co);
				}
				export.EndExport();
				return null;
				
			}else
			{
				
				// The xml branch writes a single start/limit page through the response writer as
				// UTF-8. It sets the total count after the rows and before `EndExport`.
				String tempsql = (String) ql.get(2);
				try {
					tempsql = SqlUtil.toFilterSql(tempsql);
				} catch (EvalError e) {
					e.printStackTrace();
				} catch (NotDefinedError e) {
					e.printStackTrace();
				}
				Collection co = bo.output(tempsql, Integer.parseInt(start),
						Integer.parseInt(limit));
			
				long size = (Long)ql.get(6);

				((XmlExport)export).setStartpos(Integer.parseInt(start));
				response.setCharacterEncoding("UTF-8");
				((XmlExport)export).ExportHead(response.getWriter());				
				export.ContinueExport(co);
				((XmlExport)export).setTotalPorperty(size);				
				export.EndExport();
				return null;				
			}
		}else{
			// Listing path: one page of rows plus the total, written as `{'totalPorperty':'N',
			// 'data':[...]}` with single quotes.
			String tempsql = (String) ql.get(2);
			try {
				tempsql = SqlUtil.toFilterSql(tempsql);
			} catch (EvalError e) {
				e.printStackTrace();
			} catch (NotDefinedError e) {
				e.printStackTrace();
			}

			long startt = System.currentTimeMillis();
			Collection co = bo.output(tempsql, Integer.parseInt(start),
					Integer.parseInt(limit));
			long endt = System.currentTimeMillis();
			// Prints the page fetch time in milliseconds to standard output. The full request time
			// goes to the log below.
			System.out.println(endt-startt);
			long size = (Long)ql.get(6);
			PrintWriter out = response.getWriter();
			out.print("{'totalPorperty':'");
			out.print(size);
			out.print("', 'data':");
			// `query` set `exportkey` to true before building, so this call takes the `loadConfig`
			// variant.
			if(this.exportkey)
				out.print(bo.outJsonString(co,this.loadConfig(queryCode)));
			else
				out.print(bo.outJsonString(co));
			out.print("}");
			out.flush();

			long queryend = System.currentTimeMillis();
			lg.info("query used:" + (queryend - querystart) + " ms");
			return null;
		}
	}
	


	/**
	 * 获取简单查询的sql
	 */
	@Override
	public List getSimpleQuery(HttpServletRequest request){
		// Requires a logged-in `UserSession`. Returns eight entries: [0] the SQL before ORDER BY,
		// still holding placeholders. [1] the count SQL with joins and append text substituted.
		// [2] the final ordered SQL. [3] the main table plus joins. [4] the where clause with
		// append text. [5] the calculated-condition where clause. [6] the row count as `Long`. [7]
		// the last calculated append fragment.
		UserSession session = UserSession.getUserSession(request);
		String userCode = session.getUcode();
		String queryCode = request.getParameter("queryCode");
		String fl = request.getParameter("fl");
		String browseString = request.getParameter("BROWSE");
		if(StringUtils.isBlank(queryCode)){
			throw new RuntimeException(queryCode);
		}
		BaseBO bo = new BaseBO();
		// 获取具体查询相关的表
		DBRow r = this.getViewTables(queryCode);
		//获得表关联的leftjoin字符串
		String leftjoin = r.getField("LEFTJOINSTR").getValue()!=null?r.getField("LEFTJOINSTR").getValue().toString():"";
		String table = r.getField("MAINTABLE").getValue().toString().trim();
		// Recorded before the field builders below run, since they read it. `maintable` keeps the
		// original name for ROWID and permissions even when `table` is renamed.
		_table = table;
		String maintable = r.getField("MAINTABLE").getValue().toString().trim();
		// 获取查询会涉及到的表 table1,table2,table3
		String all_valid_tables = r.getField("TABLES").getValue().toString().trim();
		String fileds = "";
		// Example: main table `RS_A01` turns `RS_A01.ID` in the join text into `RS_A01_R.ID` and
		// selects from `RS_A01_R`. The rewritten text no longer contains `RS_A01.`, so the loop
		// ends after one pass.
		if(flFlag){
			//将 RS_A01. 替换成 RS_A01_R.
			String newtable = table+"_R";	
			while(leftjoin.indexOf(table+".")!=-1){
				leftjoin = leftjoin.replace(table+".", newtable+".");
			}						
			table = newtable;	
		}
		if ("true".equals(browseString)) {
			fileds = this.getSearchFieldAll(queryCode,request);
		} else {
			fileds = this.getSearchField(queryCode,request);
		}

		// 如果数据库是以Oracle为后台，则在查询字段显示中增加一列ROWID
		if (JGlobals.getInstance().isOracle()) {
			fileds = maintable+".ROWID R1,"+fileds;
		}
		String sort = request.getParameter("sort");
		
		
		// Any dir other than DESC in any case becomes ASC. A value such as "desc" passes through
		// unchanged.
		String dir = "ASC";
		if(request.getParameter("dir")!=null){
			dir = request.getParameter("dir");
		}
		if(!"DESC".equalsIgnoreCase(dir))
			dir = "ASC";
		//获取相关的查询条件
		//将表字段分为有关联关系的字段和无关联关系的字段
		Collection co = bo.output(searchsql, new String[] { queryCode });
		String middle = ".";
		// Starting with `1=1` lets every condition simply append `and ...`.
		String where = " where 1=1 ";
		// 如果查询的条件里有sqltext 专家查询
		if (queryCode.equals("SEARCH_ADMIN")) {
			String sqltext = request.getParameter("sqltext");
			where = where + " and ("+sqltext+") ";
		}
		String operator = null;
		String formtype = null;
		Iterator it = co.iterator();
		//有关联关系的查询字段
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			String fcode = viewRow.getField("FCODE").getValue().toString();
			String code = viewRow.getField("CODE").getValue().toString();
			operator = viewRow.getField("OPERATOR").getValue().toString();
			if (StringUtils.isBlank(request.getParameter(code))) {
				continue;
			}		
			if(viewRow.getField("FORMTYPE").getValue() == null) continue;
			formtype = viewRow.getField("FORMTYPE").getValue().toString();
			if(operatorH != null && operatorH.containsKey(code)){
				operator = (String)operatorH.get(code);
			}
			if("in".equals(operator)){
				String _v = request.getParameter(code);
				if("NULL".equalsIgnoreCase(_v)){
					where += " and " + fcode + middle + code + " is null ";
				}else{
					where += " and " + fcode + middle + code + " "
					+ operator + " " + "('"+ esc(request.getParameter(code)).replaceAll(",", "','") + "')";
				}
			}else if("like".equals(operator)){
				where += " and " + fcode + middle + code + " "
				+ operator + " " + "'%"+ esc(request.getParameter(code)) + "%'";
				
			}else if("l-like".equals(operator)){
				where += " and " + fcode + middle + code + " like " + "'%"+ esc(request.getParameter(code)) + "'";
			}else if("r-like".equals(operator)){
				where += " and " + fcode + middle + code + " like " + "'"+ esc(request.getParameter(code)) + "%'";
			}else{
				if("NUMBER".equals(formtype)){
					where += " and " + fcode + middle + code + " "
					+ operator + "  " + sqlNumber(request.getParameter(code)) + " ";
				}else if("DATETIME".equals(formtype)){
					where += " and " + fcode + middle + code + " "
					+ operator + " '" + esc(request.getParameter(code)) + "'";
				}else{
					where += " and " + fcode + middle + code + " "
					+ operator + " '" + esc(request.getParameter(code)) + "'";
				}
			}
		}
		// A showflag of "show" or "noshow", or a picmodule of "true", left-joins `RS_A01_USERPIC`
		// on `RS_A01.ID` and adds it to the valid tables. Picmodule also selects PICPATH, and
		// show/noshow add opposite PICPATH tests.
		String show = request.getParameter("showflag");
		String picmodule = request.getParameter("picmodule");
		if("show".equals(show)||"noshow".equals(show) || "true".equals(picmodule)){
			leftjoin += "  left join RS_A01_USERPIC on RS_A01.ID = RS_A01_USERPIC.SID";
			all_valid_tables += ",RS_A01_USERPIC";
		}
		if("true".equals(picmodule)){
			fileds += ",RS_A01_USERPIC.PICPATH PICPATH";
		}
		if("show".equals(show)){
			where += "  and (RS_A01_USERPIC.PICPATH is null or RS_A01_USERPIC.PICPATH = '') ";
		}else if("noshow".equals(show)){
			where += "  and (RS_A01_USERPIC.PICPATH is not null or RS_A01_USERPIC.PICPATH != '') ";
		}				
		
		/*管理权限*/
		
		if (maintable.equalsIgnoreCase("RS_A01")) {
			String prinsql = session.getLoginUser().getDataPriByMC(maintable);
			if(!"".equals(prinsql))
				where += " and ( "+prinsql+" )";
		}
		where +=  " #APPENDSQL# ";
		String sql = "select  distinct " + fileds + " from "	+ table + " #LEFTJOIN#";	
		String sizesql = "select count(*) as count from (" + sql +where + " ) ct";
		sql += where;
		
		
		
		// Second pass over calculated conditions (null FORMTYPE). These filter the wrapped
		// subquery by the column alias `search_table.CODE`, and CAL must be non-null. `formtype`
		// is forced to TEXT, so operators other than the like forms compare against a quoted
		// value. `append_cal_sql` is reassigned on each match, so it holds the last condition
		// only.
		String where_cal = " where 1=1 ";
		String append_cal_sql = "";
		it = co.iterator();
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			String code = viewRow.getField("CODE").getValue().toString();
			if (StringUtils.isBlank(request.getParameter(code))) {
				continue;
			}		
			if(viewRow.getField("FORMTYPE").getValue() == null) {
				formtype = "TEXT";
				String calexp =  viewRow.getField("CAL").getValue().toString();
				operator = viewRow.getField("OPERATOR").getValue().toString();
				String _value = esc(request.getParameter(code));
				if("in".equals(operator)){
					where_cal +=" and "+search_table + middle +code +" "+operator+" ('"+_value.replaceAll(",", "','") + "')";
					append_cal_sql ="and ("+ calexp+") in ('"+_value.replaceAll(",", "','") + "')";
				}else if("like".equals(operator)){
					where_cal += " and " + search_table  + middle + code + " " + operator + " '%"+ _value + "%'";
					append_cal_sql ="and (" + calexp + ") like '%" + _value +"%'";
				}else if("l-like".equals(operator)){
					where_cal += " and " + search_table  + middle + code + " like " + "'%" + _value  + "'";
					append_cal_sql ="and (" + calexp + ") like '%" + _value  + "'";
				}else if("r-like".equals(operator)){
					where_cal += " and " + search_table  + middle  + code  + " like " + "'" + _value + "%'";	
					append_cal_sql ="and (" + calexp + ") " + " like '" + _value + "%'";
				}else {
					if("NUMBER".equals(formtype)){
						where_cal += " and " +search_table + middle + code + " " + operator + "  '" + _value + "' ";
						append_cal_sql ="and (" + calexp + ") " + " " + operator + " '" +_value + "'";
					}else if("DATETIME".equals(formtype)){
						where_cal += " and " +  search_table + middle + code + " " +  operator + "'" +_value + "'";
						append_cal_sql ="and (" + calexp + ") " + " " + operator + " '" +_value + "'";
					}else{
						where_cal += " and " + search_table + middle + code + " " + operator + " '" + _value+ "'";
						append_cal_sql ="and (" + calexp + ") " + " " + operator + " '" +_value + "'";
					}
				}
			}
		}
		long tsize = 0;

		String PS_export = request.getParameter("PS_export");
		if (PS_export == null) {
			PS_export = "false";
		}
		boolean b_export = Boolean.parseBoolean(PS_export);
		// `ConvertLeftJoin` receives the table, count SQL, valid tables, join text and view code.
		// Element 0 replaces `#LEFTJOIN#` and element 1 replaces `#APPENDSQL#` everywhere below.
		String []s = clj.ConvertSql2LeftJoin(table,sizesql,all_valid_tables,leftjoin,queryCode);
		String newleftjoin = s[0];
		String append_sql = s[1];
		String _sql ;
		// With no calculated conditions the SQL runs directly. Otherwise the next branch wraps it
		// as `search_table` and filters by `where_cal`.
		if(" where 1=1 " .equals(where_cal)){
			//如果是多人目录的查询则使用distinct,除去重复记录
			if("SEARCH_RS_PERSON".equals(queryCode)){
				// Person searches count distinct `RS_A01.ID` over the joined tables, instead of
				// counting rows of the distinct select.
				sizesql = "select count(distinct RS_A01.ID) count from "+table+" "+newleftjoin+where.replace("#APPENDSQL#", append_sql);
			}
			_sql = sql;
			String tempsizesql = "";
			try {
				tempsizesql = SqlUtil.toFilterSql(sizesql.replace(
						"#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#",
						append_sql));
			} catch (EvalError e) {
				e.printStackTrace();
			} catch (NotDefinedError e) {
				e.printStackTrace();
			}
			// The count comes from `QueryCatch` for this request and view. If filtering threw,
			// `tempsizesql` is still the empty string it started as.
			tsize = QueryCatch.getSize(request, queryCode, tempsizesql);
			String orderSql = "";
			// 排序字段设定
			String[] sortfileds = null;
			// Exports order by the user's saved export sort (this class's override). Listings use
			// the superclass ordering.
			if(b_export){
				sortfileds = this.getDefaultSortField(queryCode,userCode,sort,dir);
			}else{
				sortfileds = super.getDefaultSortField(queryCode,userCode,sort,dir);
			}
			// Joins both sort parts with a comma. On Oracle R1 ASC is always appended: with [0]
			// null and [1] "RS_A01.NID ASC", the result is `order by RS_A01.NID ASC, R1 ASC`.
			// Elsewhere, ORDER BY is added only when the text is longer than one character.
			if (sortfileds[0] != null) {
				orderSql += sortfileds[0];
			}
			if (sortfileds[1] != null) {
				orderSql += (sortfileds[0] == null ? "" : ",")
				+ sortfileds[1];
			}
			if (JGlobals.getInstance().isOracle()) {
				orderSql += (sortfileds[0] == null && sortfileds[1] == null ? " "
						: ",")
						+ " R1 ASC ";
				sql += " order by " + orderSql;
			} else {
				if (orderSql.length() > 1) {
					sql += " order by " + orderSql;
				}
			}
		}else{
			// The original select becomes a subquery aliased `search_table`, so calculated aliases
			// can be filtered and sorted by name. On Oracle, R1 is qualified with that alias.
			sizesql = "select count(*) as count  from (" + sql+") "+search_table+where_cal;
			sql = "select * from (" + sql+") "+search_table+where_cal;
			_sql = sql;
			String tempsizesql = "";
			try {
				tempsizesql = SqlUtil.toFilterSql(sizesql.replace(
						"#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#",
						append_sql));
			} catch (EvalError e) {
				e.printStackTrace();
			} catch (NotDefinedError e) {
				e.printStackTrace();
			}
			tsize = QueryCatch.getSize(request, queryCode, tempsizesql);
			String orderSql = "";
			// 排序字段设定
			String[] sortfileds = null;
			if(b_export){
				sortfileds = this.getNewDefaultSortField(queryCode,userCode,sort,dir);
			}else{
				sortfileds = super.getNewDefaultSortField(queryCode,userCode,sort,dir);
			}
			if (sortfileds[0] != null) {
				orderSql += sortfileds[0];
			}
			if (sortfileds[1] != null) {
				orderSql += (sortfileds[0] == null ? "" : ",")
				+ sortfileds[1];
			}
			if (JGlobals.getInstance().isOracle()) {
				orderSql += (sortfileds[0] == null && sortfileds[1] == null ? " "
						: ",")
						+ search_table+".R1 ASC ";
				sql += " order by " + orderSql;
			} else {
				if (orderSql.length() > 1) {
					sql += " order by " + orderSql;
				}
			}
			
		}
		
		// Index positions are relied on by `query` (2 and 6). Keep this order when adding entries.
		List rtl = new ArrayList();
		rtl.add(_sql);
		rtl.add(sizesql.replace("#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#", append_sql));
		rtl.add(sql.replace("#LEFTJOIN#", newleftjoin).replace("#APPENDSQL#", append_sql));
		rtl.add(table+" "+newleftjoin);
		rtl.add(where.replace("#APPENDSQL#", append_sql));
		rtl.add(where_cal);
		rtl.add(new Long(tsize));		
		rtl.add(append_cal_sql);
		return rtl;
	}
	
	private static String sqlNumber(String v) {
		// Parses the trimmed value as a `BigDecimal` and writes it without an exponent. For
		// example, " 1e3 " becomes "1000". Non-numeric input throws `NumberFormatException`.
		return new java.math.BigDecimal(v.trim()).toPlainString();
	}

	/**
	 * View columns of a vcode that the user picked as export columns or export sorts, ordered by
	 * the picked column's sorder. Parameters are vcode, ucode, ucode.
	 */
	private String customColumnInfo = "select  t.* from targetment_view_manage t "+
	" left join  targetment_manage t1 on t.fcode = t1.fcode and t1.code = t.acode " +
	" left join bk_p_exp_cols c on c.fcode = t.fcode and t.acode = c.code " +
	" left join bk_p_exp_orders r on r.fcode = t.fcode and t.acode = r.code" +
	"   where t.vcode = ? and (c.ucode = ? or r.ucode = ? )  " +
	" and (t.acode in (select code from bk_p_exp_orders) or t.acode in (select code from bk_p_exp_cols)) order by c.sorder asc";
	
	/**
	 * The user's picked columns and sort columns that match no view column of the vcode, returned
	 * with ACODE equal to CODE, an empty CAL and ISCAL '0'. Union all can yield the same column
	 * twice. Parameters are ucode, ucode, vcode, ucode, ucode.
	 */
	String uncustomColumnInfo = "  select cr.code,cr.fcode,cr.code acode,'' cal,'0' iscal "+
		 "  from (select c.fcode, c.code "+ 
		 " from bk_p_exp_cols c where c.ucode = ? " +
		 " union all select r.fcode, r.code "+
		 " from bk_p_exp_orders r  where r.ucode = ?) cr  "+
		 " where not exists  (select t.acode, t.fcode from targetment_view_manage t "+
			" left join bk_p_exp_cols c on c.fcode = t.fcode and t.acode = c.code "+ 
			" left join bk_p_exp_orders r on r.fcode = t.fcode and t.acode = r.code " +
			" where t.vcode = ? " +
			" and (c.ucode = ? or r.ucode = ?) " +
			" and (t.acode in (select code from bk_p_exp_orders) or t.acode in (select code from bk_p_exp_cols)) " +
			" and cr.code = t.acode and cr.fcode = t.fcode)";
	/**
	 * 获取浏览模式的查询字段，导出时使用用户自定义的列
	 */
	private String getSearchFieldAll(String queryCode,HttpServletRequest request) { 
		// When exporting, merges the user's matched view columns with their unmatched picks into a
		// select list, using SYSTEM when there is no session. If the user has no matched columns,
		// or this is not an export, it falls back to the view's browse columns.
		String PS_export = request.getParameter("PS_export");
		if (PS_export == null) {
			PS_export = "false";
		}
		boolean b_export = Boolean.parseBoolean(PS_export);
		if(b_export){
			UserSession user = UserSession.getUserSession(request);
			String ucode = null;
			if(user==null){
				ucode = "SYSTEM";
			}else{
				ucode = user.getUcode();
			}	
			BaseBO bo = new BaseBO();
			Collection co = bo.output(customColumnInfo,new String[]{queryCode,ucode,ucode});
			if(co.size()==0)
				return this.getSearchFieldAll(queryCode);
			
			Collection unco = bo.output(uncustomColumnInfo,new String[]{ucode,ucode,queryCode,ucode,ucode});
			co.addAll(unco);
			Iterator it = co.iterator();
			String fileds = "";
			String middle = ".";
			String ali_middle = "_";
			int i=0;
			while (it.hasNext()) {
				i=i+1;
				DBRow viewRow = (DBRow) it.next();
				String iscal = (String)viewRow.getField("ISCAL").getValue();
				String cal = viewRow.getField("CAL").getValue()==null?"":viewRow.getField("CAL").getValue().toString();
				// A row is plain when ISCAL is null or "0", or when CAL is empty. Plain rows give
				// `FCODE.CODE ACODE`, calculated rows give `(CAL) ACODE`.
				if(iscal == null || iscal.equals("0")||"".equals(cal)){					
					String fCode = viewRow.getField("FCODE").getValue().toString();
					String code = viewRow.getField("CODE").getValue().toString();				
					String aCode = viewRow.getField("ACODE").getValue().toString();
					if(fCode.equals(_table) && flFlag){
						fCode += "_R";
					}
					if ("".equals(fileds)) {
						fileds += fCode + middle + code + " " + aCode;
					} else {
						// A repeated FCODE.CODE is dropped. If the alias already occurs anywhere
						// in the list text (substring match), the row counter is appended: a third
						// row aliased NAME becomes NAME3.
						if(!fileds.contains(fCode+ middle + code)){
							if(fileds.contains(aCode)){
								fileds += "," + fCode + middle + code
								+ " " + aCode+i;
							}else{
								fileds += "," + fCode + middle + code
								+ " " + aCode;
							}
						}
					}
				}else{
					if(flFlag){
						while(cal.indexOf(_table+".")!=-1){
							String newtable = _table+"_R";
							cal = cal.replace(_table+".", newtable+".");
						}	
					}
					String aCode = viewRow.getField("ACODE").getValue().toString();
					if ("".equals(fileds)) {
						fileds += "("+cal+") " + aCode;
					} else {
						fileds += ",("+cal+") " + aCode;
					}
				}
			}
			return fileds;
		}else{
			return this.getSearchFieldAll(queryCode);
		}
	}
	/**
	 * 获取浏览模式下配置的全部查询字段
	 */
	private String getSearchFieldAll(String queryCode) {
		// Browse columns of the view (browse = '1') in orderid, then acode order. Unlike the
		// export variant, no duplicate checks are made.
		BaseBO bo = new BaseBO();
		String rsql = "select * from Targetment_View_Manage a where a.vcode = ? and browse = '1' order by orderid asc ,a.acode asc";
		Collection co = bo.output(rsql,new String[]{queryCode});
		Iterator it = co.iterator();
		String fileds = "";
		String middle = ".";
		String ali_middle = "_";
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			String iscal = (String)viewRow.getField("ISCAL").getValue();
			String cal = viewRow.getField("CAL").getValue()==null?"":viewRow.getField("CAL").getValue().toString();
			if(iscal == null || iscal.equals("0")||"".equals(cal)){					
				String fCode = viewRow.getField("FCODE").getValue().toString();
				String code = viewRow.getField("CODE").getValue().toString();				
				String aCode = viewRow.getField("ACODE").getValue().toString();
				if(fCode.equals(_table) && flFlag){
					fCode += "_R";
				}
				if ("".equals(fileds)) {
					fileds += fCode + middle + code + " " + aCode;
				} else {
					fileds += "," + fCode + middle + code + " " + aCode;
				}
			}else{
				if(flFlag){
					while(cal.indexOf(_table+".")!=-1){
						String newtable = _table+"_R";
						cal = cal.replace(_table+".", newtable+".");
					}	
				}
				String aCode = viewRow.getField("ACODE").getValue().toString();
				if ("".equals(fileds)) {
					fileds += "("+cal+") " + aCode;					
				} else {
					fileds += ",("+cal+") " + aCode;
				}
			}
		}
		return fileds;
	}
	
	
	/**
	 * 获取查询字段，即select后的字段
	 */
	@Override
	public String getSearchField(String queryCode,HttpServletRequest request) {
		// PS_export and sort fall back to request attributes when the parameters are blank. The
		// export path mirrors `getSearchFieldAll`, but skips rows with a null FCODE and treats a
		// column as a duplicate only when the full `FCODE.CODE ALIAS` text already occurs.
		String PS_export = request.getParameter("PS_export");
		if (StringUtils.isBlank(PS_export) && request.getAttribute("PS_export") != null) {
			PS_export = (String) request.getAttribute("PS_export");
		}
		if (PS_export == null) {
			PS_export = "false";
		}
		boolean b_export = Boolean.parseBoolean(PS_export);
		if(b_export){
			String sort = request.getParameter("sort");
			if (StringUtils.isBlank(sort) && request.getAttribute("sort") != null) {
				sort = (String) request.getAttribute("sort");
			}
			UserSession user = UserSession.getUserSession(request);
			String ucode = null;
			if(user==null){
				ucode = "SYSTEM";
			}else{
				ucode = user.getUcode();
			}	
			BaseBO bo = new BaseBO();
			// 自定义
			Collection co = bo.output(customColumnInfo,new String[]{queryCode,ucode,ucode});
			if(co.size()==0)
				return  this.getSearchField(queryCode);
			String []_ps = {ucode,ucode,queryCode,ucode,ucode};
			Collection unco = bo.output(uncustomColumnInfo,_ps);
			co.addAll(unco);
			Iterator it = co.iterator();
			String fileds = "";
			String middle = ".";
			String ali_middle = "_";
			int i=0;
			while (it.hasNext()) {
				i=i+1;
				DBRow viewRow = (DBRow) it.next();
				String iscal = (String)viewRow.getField("ISCAL").getValue();
				String cal = viewRow.getField("CAL").getValue()==null?"":viewRow.getField("CAL").getValue().toString();
				if(iscal == null || iscal.equals("0")||"".equals(cal)){					
					String fcodefield = (String)viewRow.getValue("FCODE");
					if (fcodefield == null){
						continue;
					}
					String fCode = viewRow.getField("FCODE").getValue().toString();
					String code = viewRow.getField("CODE").getValue().toString();				
					String aCode = viewRow.getField("ACODE").getValue().toString();
					if(fCode.equals(_table) && flFlag){
						fCode += "_R";
					}
					if ("".equals(fileds)) {
						fileds += fCode + middle + code + " " + aCode;
					} else {
						if(!fileds.contains(fCode+ middle + code+" " + aCode)){
							if(fileds.contains(aCode)){
								fileds += "," + fCode + middle + code
								+ " " + aCode+i;
							}else{
								fileds += "," + fCode + middle + code
								+ " " + aCode;
							}
						}
					}
				}else{
					if(flFlag){
						while(cal.indexOf(_table+".")!=-1){
							String newtable = _table+"_R";
							cal = cal.replace(_table+".", newtable+".");
						}	
					}
					String aCode = viewRow.getField("ACODE").getValue().toString();
					if ("".equals(fileds)) {
						fileds += "("+cal+") " + aCode;
					} else {
						fileds += ",("+cal+") " + aCode;
					}
				}
			}
			return fileds;
		}else{
			// the listing of an advanced query is sorted by the user's export sort too
			// (getNewDefaultSortField, search_table.CODE): its columns of this view are selected, as in the export
			String fileds = this.getSearchField(queryCode);
			// Each added column is written as `FCODE.CODE CODE` and skipped when that exact text
			// is already in the list. This needs a session, since the user code is read directly.
			Collection co = bo.output("select FCODE,CODE from bk_p_exp_orders where UCODE=?"
					+ " and FCODE in (select fcode from Targetment_View_Manage where vcode=?)",
					new String[] { UserSession.getUserSession(request).getUcode(), queryCode });
			for (Iterator it = co.iterator(); it.hasNext();) {
				DBRow r = (DBRow) it.next();
				String col = r.getStringValue("FCODE") + "." + r.getStringValue("CODE") + " " + r.getStringValue("CODE");
				fileds += fileds.contains(col) ? "" : "," + col;
			}
			return fileds;
		}
	}
	@Override
	public String getSearchField(String queryCode) {
		// Selects valid view columns, plus calculated columns whose alias is a valid search
		// condition. This lets the calculated-condition pass in `getSimpleQuery` filter on their
		// alias. Calculated rows must have a non-null CAL.
		String newrsql  = "select * from Targetment_View_Manage a where a.vcode = ? and  " +
		"(a.isvali = 'true' or (a.iscal='1' and a.acode in (select ta.acode from targetment_serach_manage ta where ta.vcode = ? and ta.isvali = 'true'))) order by a.orderid";
		Collection co = bo.output(newrsql,new String[]{queryCode,queryCode});
		Iterator it = co.iterator();
		String fileds = "";
		String middle = ".";
		String ali_middle = "_";
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			String iscal = (String)viewRow.getField("ISCAL").getValue();
			if(iscal == null || iscal.equals("0")){				
				String fCode = viewRow.getField("FCODE").getValue().toString();
				String code = viewRow.getField("CODE").getValue().toString();
				String aCode = viewRow.getField("ACODE").getValue().toString();
				if ("".equals(fileds)) {
					fileds += fCode + middle + code + " " + aCode;
				} else {
					fileds += "," + fCode + middle + code + " " + aCode;
				}
			}else{
				String cal = viewRow.getField("CAL").getValue().toString();
				String aCode = viewRow.getField("ACODE").getValue().toString();
				if ("".equals(fileds)) {
					fileds += "("+cal+") " + aCode;
				} else {
					fileds += ",("+cal+") " + aCode;
				}
			}
		}
		return fileds;
	}
	public ActionForward getIndexMulti(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// Lists the valid, non-HIDDEN fields of table `node` as `{'data':[...]}`, with each code
		// written as `FCODE.CODE`. A blank node throws.
		String node = request.getParameter("node");
		if (StringUtils.isBlank(node)) {
			throw new RuntimeException(node);
		}
		BaseBO bo = new BaseBO();
		List Params = new ArrayList();
		Params.add(node);
			String sql = "select CONCAT(fcode,'.',code) code,name name from TARGETMENT_MANAGE where fcode=? and isvali='true' " +
			"and  formtype!='HIDDEN' " +
			"order by orderid asc";
			Collection co = bo.output(sql, Params.toArray());
			PrintWriter out = httpServletResponse.getWriter();
			out.println("{'data':" + bo.outJsonString(co) + "}");
			out.flush();
		return null;
	}
	
	public ActionForward getIndexSelected(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
			// The user code is filled only when UNITCODE is absent. When UNITCODE is given, ucode
			// stays "", and the query matches rows saved with an empty user code. Returns the
			// saved export columns in sorder.
			String hmselid = request.getParameter("hmselid");
			PrintWriter out = httpServletResponse.getWriter();
		  String unitcode = WebParamUtil.getChParameter(request, "UNITCODE");
		  String ucode = "";
		  if(unitcode == null||"".equals(unitcode)){
			 UserSession user = UserSession.getUserSession(request);
			 unitcode = user.getRootunitid();
			 ucode = user.getUcode();
		  }
			BaseBO bo = new BaseBO();
			List Params = new ArrayList();
		  Params.add(ucode);
		  String sql = "select CONCAT(t.fcode,'.',t.code) code,t1.name name from  bk_p_exp_cols t,TARGETMENT_MANAGE t1 " +
		   " where t.fcode=t1.fcode and t.code=t1.code and t.ucode = ? order by t.sorder asc";  
		  Collection co = bo.output(sql, Params.toArray());
		  out.println("{'data':" + bo.outJsonString(co) + "}");
		  out.flush();
		  return null;
	}
	
	public ActionForward getSortIndex(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
			// Same lookup as `getIndexSelected`, but over saved sort orders, also returning each
			// column's position and SORTTYPE.
			String hmselid = request.getParameter("hmselid");
			PrintWriter out = httpServletResponse.getWriter();
		  String unitcode = WebParamUtil.getChParameter(request, "UNITCODE");
		  String ucode = "";
		  if(unitcode == null||"".equals(unitcode)){
			 UserSession user = UserSession.getUserSession(request);
			 unitcode = user.getRootunitid();
			 ucode = user.getUcode();
		  }
			BaseBO bo = new BaseBO();
			List Params = new ArrayList();
		  Params.add(ucode);
		  String sql = "select CONCAT(t.fcode,'.',t.code) fieldname,t.sorder sorder,t.da sorttype," +
		   "t1.name name from  bk_p_exp_orders t,TARGETMENT_MANAGE t1 " +
		   " where t.fcode=t1.fcode and t.code=t1.code and t.ucode = ? order by t.sorder asc";
		  Collection co = bo.output(sql, Params.toArray());
		  out.println("{'data':" + bo.outJsonString(co) + "}");
		  out.flush();
		  return null;
	}
	
	public ActionForward index_save(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,HttpServletResponse response) throws Exception{
		  // `selectindex` is a comma list of `FCODE.CODE` entries. Each must contain a dot, or the
		  // split indexing throws. An empty string fails the same way.
		  String sortindex = WebParamUtil.getChParameter(request, "sortindex");
		  String selectindex = WebParamUtil.getChParameter(request, "selectindex");
		  String maincode = WebParamUtil.getChParameter(request, "maincode");
		  String nmtype = request.getParameter("nmtype");
		  if(nmtype == null)
			  nmtype = "";
		  String timeformat = WebParamUtil.getChParameter(request, "timeformat");
		  if(timeformat == null||"".equals(timeformat)){
			  timeformat = "yyyy-MM-dd";
		  }
		  String unitcode = WebParamUtil.getChParameter(request, "unitcode");
		  String ucode = "";
		  if(unitcode == null||"".equals(unitcode)){
			 UserSession user = UserSession.getUserSession(request);
			 unitcode = user.getRootunitid();
			 ucode = user.getUcode();
		  }
			if("ADMIN".equals(ucode))
		  unitcode = "SYSTEM";
			PersonExportDao dao = new PersonExportDao();
		  String []cx_hm_cols = selectindex.split(",");
		  int i = 0;
		  ArrayList<IndexCol> subcols = new ArrayList<IndexCol>();
		  Hashtable h = new Hashtable();
		  // Repeats are dropped via `h`, but `i` still advances, so sorder is the position in the
		  // original list: "A.X,A.Y,A.X" saves X at 0 and Y at 1.
		  for(String cols:cx_hm_cols){
		   String []col = cols.split("\\.");
		   String fcode = col[0];
		   String code = col[1];
		   int sorder = i;
		   i++;
		   if(h.get(fcode+"_"+code) == null){
			   IndexCol hcol = new IndexCol();
			   hcol.setFcode(fcode);hcol.setCode(code);hcol.setUcode(ucode);hcol.setSorder(sorder);
			   subcols.add(hcol);
			   h.put(fcode+"_"+code, hcol);
		   }
		  }
		  h.clear();
		  ArrayList<IndexOrder> suborders = new ArrayList<IndexOrder>();
		  // `sortindex` is a JSON array of objects with FIELDNAME (`FCODE.CODE`) and SORTTYPE.
		  // Repeated fields keep their first position.
		  JSONArray sortjson = JSONArray.fromObject(sortindex);
		 for(int k = 0;k < sortjson.size();k++){
		   String cols = ((JSONObject)sortjson.get(k)).get("FIELDNAME").toString();
		   String []col = cols.split("\\.");
		   String fcode = col[0];
		   String code = col[1];
		   String da = ((JSONObject)sortjson.get(k)).get("SORTTYPE").toString();
		   int sorder = k;
		   if(h.get(fcode+"_"+code) == null){
			   IndexOrder horder = new IndexOrder();
			   horder.setFcode(fcode);horder.setCode(code);horder.setDa(da);horder.setUcode(ucode);horder.setSorder(sorder);
			   suborders.add(horder);
			   h.put(fcode+"_"+code, horder);
			  }
		  }
		  h.clear();
		  PrintWriter out = response.getWriter();
		  request.getSession(); 
		  // Saves both lists for the user code. The reply is `{success:<bool>,nmtype:"..."}`, with
		  // `nmtype` trimmed and JSON-quoted.
		  boolean bok = dao.SaveIndex(subcols,suborders,ucode);
		  out.print("{success:");
		  out.print(bok);
		  out.append(",nmtype:");
		  out.append(JSONUtils.quote(nmtype !=null?nmtype.trim(): ""));
		  out.print("}");
		  out.flush();
		return null;
		
	} 
	@Override
	public String[] getDefaultSortField(String queryCode,String ucode,String sort,String dir){
		// Builds export ordering into element 1 and never assigns element 0. Sources are tried in
		// order: the user's saved sorts for the view's tables (the same query is run a second time
		// if empty), then SYSTEM's DA entries, then the view's isorder columns using `dir`. Rows
		// whose ACODE equals `sort` are skipped. Calculated rows order by alias, the others by
		// `FCODE.ACODE` with their DA.
		BaseBO bo = new BaseBO();
		String sql = "select t.fcode fcode,t.code acode,'0' iscal,t.da da" +
			" from bk_p_exp_orders t " +
			" where t.ucode = ? and t.fcode in (select fcode from Targetment_View_Manage where vcode=?)" +
			" order by t.sorder asc ";
		
		String rsql = null;
		Collection co = bo.output(sql,new String[]{ucode,queryCode});
		if(co == null || co.size() == 0){
			co = bo.output(sql,new String[]{ucode,queryCode});
		}				
		 rsql = "select t1.fcode,t.acode,t1.ISCAL,t.da from targetment_search_constom t,targetment_view_manage t1 " +
			" where t.vcode=t1.vcode and t.acode=t1.acode and t.formtype='DA'  " +
			" and t.ucode=? and t.vcode=? order by t.orderid";
		if(co == null || co.size() == 0){
			co = bo.output(rsql,new String[]{"SYSTEM",queryCode});
		}
		if(co == null || co.size() == 0){
			 rsql =  "select a.fcode,a.ACODE,a.ISCAL,'"+("DESC".equalsIgnoreCase(dir)?"DESC":"ASC")+"' da from Targetment_View_Manage a where a.vcode = ? and a.isorder='true' and a.isvali = 'true'" +
			" order by orderid";
			co = bo.output(rsql,new String[]{queryCode});
		}		
		Iterator it = co.iterator();
		String[] fileds = new String[2];
		String middle = ".";
		//为数据库查询结果集
		int ik = 0;
		int ir = 0;
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			String acode = viewRow.getField("ACODE").getValue().toString();
			if (acode.equalsIgnoreCase(sort)){
				continue;
			}
			if(o != null && !o.toString().equals("0")){
				if (fileds[1] == null) {fileds[1] ="";
				}
				String da = viewRow.getStringValue("DA");
				fileds[1] += (ir>0?",":"")+acode+ " "+da;
				ir++;
				continue;
			}
			if (fileds[1] == null) {fileds[1] ="";
			}			
			fcode = viewRow.getField("FCODE").getValue().toString();
			String da = viewRow.getStringValue("DA");
			fileds[1] += (ir>0?",":"")+fcode+ middle+acode + " "+da;
			ir++;
		}		
		// When a sort column is requested, element 1 from `getSortFieldA` goes first. For example,
		// prefix "X DESC" plus saved "RS_A01.NID ASC" gives "X DESC,RS_A01.NID ASC".
		if(sort != null){
			String []fileds1 = this.getSortFieldA(queryCode, sort, dir);
			if(fileds1[1] != null){
				fileds[1] = fileds1[1]+(fileds[1]!=null?(","+fileds[1]):"");
			}
		}
		return fileds;
	}
	
	
	
	@Override
	public String[] getNewDefaultSortField(String queryCode,String ucode,String sort,String dir){
		// Same source order as `getDefaultSortField`, but every column is written as
		// `search_table.ACODE` so it resolves in the wrapped query. If the user has no saved
		// sorts, the same SQL is run again with no parameters.
		BaseBO bo = new BaseBO();
		String sql = "select t.fcode fcode,t.code acode,'0' iscal,t.da da" +
			" from bk_p_exp_orders t " +
			" where t.ucode = ? and t.fcode in (select fcode from Targetment_View_Manage where vcode=?)" +
			" order by t.sorder asc ";
		
		String rsql = null;
		Collection co = bo.output(sql,new String[]{ucode,queryCode});
		if(co == null || co.size() == 0){
			co = bo.output(sql,new String[]{});
		}				
		 rsql = "select t1.fcode,t.acode,t1.ISCAL,t.da from targetment_search_constom t,targetment_view_manage t1 " +
			" where t.vcode=t1.vcode and t.acode=t1.acode and t.formtype='DA'  " +
			" and t.ucode=? and t.vcode=? order by t.orderid";
		if(co == null || co.size() == 0){
			co = bo.output(rsql,new String[]{"SYSTEM",queryCode});
		}
		if(co == null || co.size() == 0){
			 rsql =  "select a.fcode,a.ACODE,a.ISCAL,'"+("DESC".equalsIgnoreCase(dir)?"DESC":"ASC")+"' da from Targetment_View_Manage a where a.vcode = ? and a.isorder='true' and a.isvali = 'true'" +
			" order by orderid";
			co = bo.output(rsql,new String[]{queryCode});
		}		
		Iterator it = co.iterator();
		String[] fileds = new String[2];
		String middle = ".";
		//为数据库查询结果集
		int ik = 0;
		int ir = 0;
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			String acode = viewRow.getField("ACODE").getValue().toString();
			if (acode.equalsIgnoreCase(sort)){
				continue;
			}
			if(o==null || o.toString().equals("0")){
				if (fileds[1] == null) {fileds[1] ="";
				}
				String da = viewRow.getStringValue("DA");
				fileds[1] += (ir>0?",":"")+search_table+middle+acode + " "+da;
				ir++;
				continue;
			}
			if (fileds[1] == null) {fileds[1] ="";
			}			
			fcode = search_table;
			String da = viewRow.getStringValue("DA");
			fileds[1] += (ir>0?",":"")+fcode+ middle+acode + " "+da;
			ir++;
		}		
		if(sort != null){
			String []fileds1 = this.getNewSortFieldA(queryCode, sort, dir);
			if(fileds1[1] != null){
				fileds[1] = fileds1[1]+(fileds[1]!=null?(","+fileds[1]):"");
			}
		}
		return fileds;
	}

}
