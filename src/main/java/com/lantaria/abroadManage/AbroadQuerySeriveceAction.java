/*
 * Serves Struts query endpoints for abroad-related records. It builds SQL from request parameters,
 * then either returns one page as hand-written JSON or streams the full result as a txt, xls or
 * xml download. It also delegates record state changes and certificate lookups to an AbroadCount
 * helper. query, zjdjquery and loanquery first store a per-field operator table (NID, MID, KID)
 * chosen from the cn parameter and set the export-key flag on the action instance. They then run a
 * query method, which reads that instance state. queryBBperson consumes a list whose index 2 is
 * the runnable ordered SQL and index 6 is the Long row count.
 */
package com.lantaria.abroadManage;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.passport.UserSession;
import com.galdario.target.action.QueryCatch;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.target.export.ExportAbstract;
import com.galdario.target.export.imp.ExcelExport;
import com.galdario.target.export.imp.TextExport;
import com.galdario.target.export.imp.XmlExport;
import com.galdario.target.model.ConvertLeftJoin;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AbroadQuerySeriveceAction extends QuerySeriveceAction {

	/**
	 * Helper behind the state-changing endpoints and the certificate lookups at the end of the
	 * class.
	 */
	AbroadCount abroadCount = new AbroadCount();
	/**
	 * Runs paged SQL through output(sql, offset, count) and serialises the returned rows with
	 * outJsonString.
	 */
	BaseBO bo = new BaseBO(true);

	/**
	 * When true, queryBBperson serialises rows with loadConfig(queryCode). It starts false, and
	 * each of query, zjdjquery and loanquery sets it to true before querying.
	 */
	private boolean exportkey = false;
	/**
	 * Alias given to the wrapped advanced query, so the outer order by can name the derived
	 * columns UNORDER, UMORDER and AORDER.
	 */
	private String search_table = "search_table";
	/**
	 * Turns the count SQL and the view's join text into the strings that replace the #LEFTJOIN#
	 * and #APPENDSQL# placeholders.
	 */
	private ConvertLeftJoin clj = new ConvertLeftJoin();

	@Override
	public ActionForward query(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String queryCode =  request.getParameter("queryCode");
		String cn = request.getParameter("cn");
		Hashtable operatorH=new Hashtable();

		// Only these two query codes with a cn value fill the table. cn "0" gives exact "="
		// matching, and "1" or any other value gives "r-like". Otherwise the table stays empty.
		if(("SEARCH_ABROAD_BB".equals(queryCode)||"SEARCH_ABROAD_BBR".equals(queryCode))&& cn!=null){

             if ("1".equals(cn)){
            	 operatorH.put("NID", "r-like");
            	 operatorH.put("MID", "r-like");
            	 operatorH.put("KID", "r-like");
            }
            else if("0".equals(cn)){
            	operatorH.put("NID", "=");
            	operatorH.put("MID", "=");
            	operatorH.put("KID", "=");
            }
            else{
            	operatorH.put("NID", "r-like");
            	operatorH.put("MID", "r-like");
            	operatorH.put("KID", "r-like");
            }
		}
                // Runs whether or not the branch above ran, so an empty table replaces whatever
                // the previous request left on this instance.
                setOperatorH(operatorH);

				setExportkey(true);
                // Goes to the local queryBBperson rather than the inherited query, so a non-blank
                // sqltext is handled by getAdvanceQueryBb.
                return queryBBperson(mapping, form, request, response);
    }

    public ActionForward queryBBperson(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        String queryCode = request.getParameter("queryCode");
        String zip = request.getParameter("zip");
        // Zipping is requested only by the exact text "true".
        boolean bzip = zip != null && "true".equals(zip);

        // A missing or blank query code aborts the request with a runtime exception that carries
        // the blank value.
        if (StringUtils.isBlank(queryCode)) {
            throw new RuntimeException(queryCode);
        }

        // 取得sql语句
        List ql = null;
        String sqltext = request.getParameter("sqltext");

        // SEARCH_ADMIN always takes the simple query. Any other code takes the advanced query only
        // when sqltext is non-blank.
        if (queryCode.equals("SEARCH_ADMIN")) {
            ql = getSimpleQuery(request); // 简单查询
        } else {
            if (StringUtils.isBlank(sqltext)) {
                ql = getSimpleQuery(request); // 简单查询
            } else {
                ql = getAdvanceQueryBb(request); // 高级查询
            }
        }

        // 取得页数
        String start = request.getParameter("start") == null ? "0" : request.getParameter("start");
        // start and limit default to 0 and 20. They are later read with Integer.parseInt, so
        // non-numeric text throws NumberFormatException.
        String limit = request.getParameter("limit") == null ? "20" : request.getParameter("limit");

        String PS_export = request.getParameter("PS_export");
        if(PS_export==null)
		   PS_export = "false";
        // Boolean.parseBoolean is true only for "true" in any letter case, so any other value
        // falls through to the JSON page.
        boolean b_export = Boolean.parseBoolean(PS_export);
        if (b_export) {
            String PS_type = request.getParameter("PS_type");
            String tabCode = request.getParameter("PS_tabCode");
            // Index 6 of the query list holds the total row count as a Long.
            long tsize = ((Long) ql.get(6)).longValue();

            // More than 10000 rows forces zipping even when the zip parameter was not "true". For
            // xls this also switches the download name to .zip.
            if (tsize > 10000)
                bzip = true;
            ExportAbstract export = null;
            // Clears any buffered headers and content before the attachment header is set.
            response.reset();

            // The file base name comes from the DIC_TARGET_VIEW dictionary, keyed by the
            // upper-cased tab code. It is URL-encoded as UTF-8 so non-ASCII names fit in the
            // header.
            String tname = DictionaryInstanse.getName("DIC_TARGET_VIEW", tabCode.toUpperCase());
            if (PS_type.equals("txt")) {
                export = new TextExport();
                String fileName = tname + ".txt";
                response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
            } else if (PS_type.equals("xls")) {
                export = new ExcelExport();
                if (bzip) {

                    String fileName = tname + ".zip";
                    response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));

                } else {
                    String fileName = tname + ".xls";
                    response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
                }
            }

            else if (PS_type.equals("xml")) {
                export = new XmlExport(tabCode);
                String fileName = tname + ".xml";

            }
            // 每次导出5000行

            int pagenumber = 5000;
            // Prepares the exporter for this tab before any head or row data is written.
            export.Export(true, tabCode, request);

            // txt and xls stream every row in pages of 5000, while xml writes only the requested
            // page.
            if (!PS_type.equals("xml")) {
                // Index 2 is the ordered SQL. It goes through SqlUtil.toFilterSql, and if that
                // fails the unfiltered text is kept.
                String tempsql = (String) ql.get(2);
                try {
            		tempsql = com.galdario.bsh.util.SqlUtil.toFilterSql(tempsql);
            	} catch (EvalError e) {
            		e.printStackTrace();
            	} catch (NotDefinedError e) {
            		e.printStackTrace();
            	}
                export.setBzip(bzip);
                // Example: with 12000 rows, pagesize runs 0, 1, 2 at offsets 0, 5000 and 10000,
                // and stops at 3 because 15000 exceeds 12000.
                for (int pagesize = 0; pagesize * pagenumber <= tsize; pagesize++) {

                    // 取得要显示的当前页数据
                    Collection co = bo.output(tempsql, pagesize * pagenumber, pagenumber);
                    // 第一次导出执行输出头信息
                    if (pagesize == 0)
                        export.ExportHead(response.getOutputStream(), co);
                    // 执行导出
                    export.ContinueExport(co);
                }
                // 导出结束
                export.EndExport();

                // Returning null tells Struts not to forward, because the file has already been
                // written to the response.
                return null;
            }

            else {
                // 第一次导出取得query中的sql
                String tempsql = (String) ql.get(2);
                try {
                	tempsql = com.galdario.bsh.util.SqlUtil.toFilterSql(tempsql);
                } catch (EvalError e) {
                	e.printStackTrace();
                } catch (NotDefinedError e) {
                	e.printStackTrace();
                }
                // 取得要显示的当前页数据
                Collection co = bo.output(tempsql, Integer.parseInt(start), Integer.parseInt(limit));
                // 取得数据总数
                long size = ((Long) ql.get(6)).longValue();
                // 设置当前页码
                ((XmlExport) export).setStartpos(Integer.parseInt(start));
                // 写Xml文件抬头信息
                response.setCharacterEncoding("UTF-8");

                ((XmlExport) export).ExportHead(response.getWriter());
                // 点击下一页需要的数据
                export.ContinueExport(co);
                // 设置条件属性值
                ((XmlExport) export).setTotalPorperty(size);
                // 文件导出结束
                export.EndExport();
                // The xml page also carries the total count through setTotalPorperty, so the
                // client can page further.
                return null;
            }
        }

        // 取得sql
        String tempsql = (String) ql.get(2);
        try {
        	tempsql = com.galdario.bsh.util.SqlUtil.toFilterSql(tempsql);
        } catch (EvalError e) {
            e.printStackTrace();
        } catch (NotDefinedError e) {
            e.printStackTrace();
        }
		// Times the page fetch and prints the elapsed milliseconds to standard output.
		long startt=System.currentTimeMillis();
        // 取得要显示的当前页数据
        Collection co = bo.output(tempsql, Integer.parseInt(start), Integer.parseInt(limit));
		long endt=System.currentTimeMillis();
		System.out.println(endt-startt);
        // 取得数据总数
        long size = ((Long) ql.get(6)).longValue();
        // Writes single-quoted keys by hand with the total as a quoted string, for example
        // {'totalPorperty':'42', 'data': followed by whatever outJsonString returns, then the
        // closing brace.
        PrintWriter out = response.getWriter();
        out.print("{'totalPorperty':'");
        out.print(size);
        out.print("', 'data':");

        if (exportkey) {
            out.print(bo.outJsonString(co, loadConfig(queryCode)));
        } else {
            out.print(bo.outJsonString(co));
        }
        out.print("}");
        out.flush();
        return null;
    }

    /**
     * 取得高级查询的sql语句
     * 
     * @param request
     * @return
     * @throws UnsupportedEncodingException
     */
    public List getAdvanceQueryBb(HttpServletRequest request) throws UnsupportedEncodingException {
        // The session supplies the login user whose data privilege is appended for RS_A01 queries
        // below.
        UserSession session = UserSession.getUserSession(request);
        session.getUcode();
        String queryCode = request.getParameter("queryCode"); // 查询索引名
        // Each input falls back to the request attribute of the same name when the parameter is
        // blank, so forwarded requests can pass values as attributes.
        if (StringUtils.isBlank(queryCode) && request.getAttribute("queryCode") != null)
            queryCode = (String) request.getAttribute("queryCode");
        String sqltext = request.getParameter("sqltext");
        if (StringUtils.isBlank(sqltext) && request.getAttribute("sqltext") != null)
            sqltext = (String) request.getAttribute("sqltext");

        // sqltext arrives URL-encoded. Callers reach this method only with non-blank sqltext.
        sqltext = URLDecoder.decode(sqltext, "UTF-8");
        // The view row supplies an optional LEFTJOINSTR, the MAINTABLE (read into both table and
        // maintable) and the comma list of TABLES the converter may use.
        DBRow viewRow = getViewTables(queryCode);
        String leftjoin = "";

        if (viewRow.getField("LEFTJOINSTR").getValue() != null)
            leftjoin = viewRow.getField("LEFTJOINSTR").getValue().toString();

        String table = viewRow.getField("MAINTABLE").getValue().toString().trim();

        String maintable = viewRow.getField("MAINTABLE").getValue().toString().trim();
        
        String all_valid_tables=viewRow.getField("TABLES").getValue().toString().trim();

        String fileds = getSearchField(queryCode, request);

         JGlobals.getInstance();
         if (JGlobals.isOracle()){
             // On Oracle the main table's ROWID is selected as R1 and serves as the last
             // tiebreaker in the final order by.
             fileds= maintable+".ROWID R1,"+fileds;
         }
         String sort = request.getParameter("sort");
         if (StringUtils.isBlank(sort) && request.getAttribute("sort") != null)
             sort = (String) request.getAttribute("sort");
        String dir = request.getParameter("dir");
        if (StringUtils.isBlank(dir) && request.getAttribute("dir") != null)
            dir = (String) request.getAttribute("dir");
        if (!"DESC".equalsIgnoreCase(dir)) {
            dir = "ASC";
        }
        // 将日期字段前后的日期转化了
        sqltext = "(" + changeDateField(request, sqltext) + ")";

		String show = request.getParameter("showflag");
		if (StringUtils.isBlank(show) && request.getAttribute("showflag") != null)
            show = (String) request.getAttribute("showflag");
		String picmodule = request.getParameter("picmodule");
		// The photo table is joined when a photo filter or the picture column is requested. It is
		// also added to the valid-tables list so the converter keeps it.
		if("show".equals(show)||"noshow".equals(show)||"true".equals(picmodule)){
			leftjoin = leftjoin+"  left join RS_A01_USERPIC on RS_A01.ID = RS_A01_USERPIC.SID";
			all_valid_tables = all_valid_tables +",RS_A01_USERPIC";
		}

		if("true".equals(picmodule)){
			fileds = fileds+",RS_A01_USERPIC.PICPATH PICPATH";
		}
		// 增加排序
		 fileds=fileds+",(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,"+"(case when rs_a01.mid is not null" +
                 " then (select t.sysumporder  from rs_unmk t where t.id = rs_a01.mid) else 0 end) UMORDER,rs_a01.AORDER AORDER";
		 //是否/否有照片
        if("show".equals(show)){
            // "show" keeps people whose photo path is null or empty.
            sqltext = sqltext+"  and (RS_A01_USERPIC.PICPATH is null or RS_A01_USERPIC.PICPATH = '') ";
        }else if("noshow".equals(show)){
            // "noshow" keeps people who have a photo path.
            sqltext = sqltext+"  and (RS_A01_USERPIC.PICPATH is not null or RS_A01_USERPIC.PICPATH != '') ";
        }

        // Only RS_A01 queries get the login user's data-privilege condition, and only when that
        // condition is not the empty string.
        if (maintable.equalsIgnoreCase("RS_A01")) {
			String prinsql = session.getLoginUser().getDataPriByMC(maintable);
			if (!"".equals(prinsql)) {
				sqltext = sqltext + " and ( " + prinsql + " )";
			  }
		}

        // The two placeholders stay in the text until the converter output is known. They are
        // substituted separately into each SQL kept below.
        String _sql = "select distinct "+ fileds + " from " +table+ ""
                + " #LEFTJOIN# where 1=1 #APPENDSQL# and " + sqltext;

        // Counts the rows of the distinct query by wrapping it as a subquery named ct.
        String sizesql = "select count(*) as count from (" + _sql + ") ct";

        // The wrapper lets the order by refer to the derived column aliases.
        _sql = "select * from (" + _sql + ") " + search_table;

        long tsize = 0;
        String tempappendsql = "";
        String templeftjoin = "";
        // parts[0] replaces #LEFTJOIN# and parts[1] replaces #APPENDSQL# in every SQL built here.
        String[]parts = clj.ConvertSql2LeftJoin(table, sizesql, all_valid_tables, leftjoin, queryCode);

        templeftjoin = parts[0];
        tempappendsql = parts[1];

        String tempsizesql = "";
        // For SEARCH_RS_PERSON, the count becomes count(distinct RS_A01.ID) over the joined tables
        // instead of counting the distinct field rows.
        if("SEARCH_RS_PERSON".equals(queryCode)){
			sizesql = "select count(distinct RS_A01.ID) count from "+ table+ ""
			                + " #LEFTJOIN# where 1=1 #APPENDSQL# and " + sqltext;
           }
          
        try {
            // If filtering throws, tempsizesql stays the empty string that is passed to getSize.
            tempsizesql = SqlUtil.toFilterSql(sizesql.replace("#LEFTJOIN#", templeftjoin).replace("#APPENDSQL#", tempappendsql));
        } catch (EvalError e) {
            e.printStackTrace();
        } catch (NotDefinedError e) {
            e.printStackTrace();
        }

        // The row count comes from QueryCatch, keyed by the request, the query code and the final
        // count SQL.
        tsize = QueryCatch.getSize(request, queryCode, tempsizesql);

		// The order is fixed by the two unit orders and AORDER, with R1 appended on Oracle.
		String sql = _sql + " order by UNORDER ASC, UMORDER ASC, AORDER ASC "+(JGlobals.isOracle()?", R1 ASC ":"");

        // The list layout is: 0 unordered SQL, 1 count SQL, 2 ordered SQL, 3 from-and-join text, 4
        // where clause, 5 and 7 empty, 6 Long row count.
        List rtl = new ArrayList();
        rtl.add(_sql.replace("#LEFTJOIN#", templeftjoin).replace("#APPENDSQL#", tempappendsql)); // 0
        rtl.add(sizesql.replace("#LEFTJOIN#", templeftjoin).replace("#APPENDSQL#", tempappendsql)); // 1
        rtl.add(sql.replace("#LEFTJOIN#", templeftjoin).replace("#APPENDSQL#", tempappendsql)); // 2
        rtl.add(table + " " + templeftjoin); // 3
        rtl.add((" where 1=1 and " + sqltext).replace("#APPENDSQL#", tempappendsql)); // 4
        rtl.add(""); // 5
        rtl.add(new Long(tsize)); // 6
        rtl.add(""); // 7
        return rtl;
    }

    /**
     * Only Oracle rewrites date values. MySQL and any other database get sqltext back unchanged.
     */
    private String changeDateField(HttpServletRequest request, String sqltext) {
        String ret = sqltext;
        if (JGlobals.isMysql()) {
            // 如果mysql暂时不变
        } else {
            if (JGlobals.isOracle()) {
                ret = changeDateFieldOracle(request, sqltext);
            }
        }
        return ret;
    }

    /**
     * For each comma-separated name in datefield, every occurrence in the SQL has its next quoted
     * literal wrapped in to_date. For example, with datefield A, "A = 'x'" becomes "A =
     * to_date('x', 'yyyy-mm-dd')".
     */
    private String changeDateFieldOracle(HttpServletRequest request, String sqltext) {
        String ret = sqltext;
        String datefield = request.getParameter("datefield");
        if (StringUtils.isBlank(datefield) && request.getAttribute("datefield") != null)
            datefield = (String) request.getAttribute("datefield");

        if (!StringUtils.isBlank(datefield)) {
            String[] arr = datefield.split(",");
            for (int i = 0; i < arr.length; i++) {
                int start = 0;
                // The loop ends once no further occurrence of the field name exists from the
                // current position.
                while (start != -1 && ret.indexOf(arr[i], start) != -1) {
                    start = ret.indexOf(arr[i], start);
                    // Each occurrence needs a quoted value after it, because the text between the
                    // next two single quotes is taken as the date value.
                    int startQuote = ret.indexOf("'", start + 1);
                    int endQuote = ret.indexOf("'", startQuote + 1);

                    String value = ret.substring(startQuote + 1, endQuote);
                    ret = ret.substring(0, startQuote) + "to_date('" + value + "', 'yyyy-mm-dd')" + ret.substring(endQuote + 1);
                    // The search resumes one character past the last found name, so the
                    // already-rewritten literal is not matched again as a name.
                    start = ret.indexOf(arr[i], start + 1);
                }
            }
        }
        return ret;
    }


	/**
	 * Same operator selection as query, but keyed to SEARCH_ABROAD_CREDENT. It then runs the
	 * inherited query with this instance's operator table and export flag.
	 */
	public ActionForward zjdjquery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String queryCode = request.getParameter("queryCode");
		String cn = request.getParameter("cn");

		Hashtable operatorH = new Hashtable();

		if ("SEARCH_ABROAD_CREDENT".equals(queryCode) && cn != null) {
			if ("1".equals(cn)) {
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
				operatorH.put("KID", "r-like");
			} else if ("0".equals(cn)) {
				operatorH.put("NID", "=");
				operatorH.put("MID", "=");
				operatorH.put("KID", "=");
			} else {
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
				operatorH.put("KID", "r-like");
			}
		}
		setOperatorH(operatorH);
		setExportkey(true);
		return super.query(mapping, form, request, response);
	}
	
	
	
	/**
	 * Same operator selection keyed to SEARCH_ABROAD_LOAN, followed by the inherited query.
	 */
	public ActionForward loanquery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String queryCode = request.getParameter("queryCode");
		String cn = request.getParameter("cn");

		Hashtable operatorH = new Hashtable();

		if ("SEARCH_ABROAD_LOAN".equals(queryCode) && cn != null) {
			if ("1".equals(cn)) {
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
				operatorH.put("KID", "r-like");
			} else if ("0".equals(cn)) {
				operatorH.put("NID", "=");
				operatorH.put("MID", "=");
				operatorH.put("KID", "=");
			} else {
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
				operatorH.put("KID", "r-like");
			}
		}
		setOperatorH(operatorH);
		setExportkey(true);
		return super.query(mapping, form, request, response);
	}
/**
 * When selectId finds nothing for the ids, a row is inserted first, so setBbstate always has a
 * record to update. Any exception is printed and reported as {success:false}.
 */
public ActionForward setBbstate(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {

	String queryIds = request.getParameter("queryIds");

        PrintWriter out = response.getWriter();
        try {
        	if(abroadCount.selectId(queryIds).isEmpty())
        		abroadCount.insertId(queryIds);
        	abroadCount.setBbstate(queryIds);
        	// The reply is an object with an unquoted key. An exception from any of the helper
        	// calls yields the false variant instead.
        	out.print("{success:true}");
		} catch (Exception e) {
			 e.printStackTrace();
	         out.print("{success:false}");
		}
        out.flush();
        return null;
}

/**
 * Follows the same insert-if-absent pattern as setBbstate but calls setBbstatey.
 */
public ActionForward setBbstatey(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {

	String queryIds = request.getParameter("queryIds");

        PrintWriter out = response.getWriter();
        try {
        	if(abroadCount.selectId(queryIds).isEmpty())
        		abroadCount.insertId(queryIds);
        	abroadCount.setBbstatey(queryIds);
        	out.print("{success:true}");
		} catch (Exception e) {
			 e.printStackTrace();
	         out.print("{success:false}");
		}
        out.flush();
        return null;
}

/**
 * Unlike the two state setters, it calls documentsReturned directly with no insert-if-absent step.
 */
public ActionForward documentsReturned(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {

	String queryIds = request.getParameter("queryIds");

        PrintWriter out = response.getWriter();
        try {
        	abroadCount.documentsReturned(queryIds);
        	out.print("{success:true}");
		} catch (Exception e) {
			 e.printStackTrace();
	         out.print("{success:false}");
		}
        out.flush();
        return null;
}

/**
 * code 1, 2 and 3 select passports, travel permits and Taiwan passes for the given sid. Any other
 * code leaves json null, which prints list:null. A missing code throws inside the try and yields
 * {success:false}.
 */
public ActionForward queryCertificate(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {

	    String sid = request.getParameter("sid");
	    String code = request.getParameter("code");
	    
	    String json = null;

        PrintWriter out = response.getWriter();
        try {
        	if(code.equals("1"))
        		json = abroadCount.getPassports(sid);
        	if(code.equals("2"))
        		json = abroadCount.getPermittravel(sid);
        	if(code.equals("3"))
        		json = abroadCount.getPasstaiwan(sid);
        	out.print("{success:true,list:"+json+"}");
		} catch (Exception e) {
				e.printStackTrace();
	         out.print("{success:false}");
		}
        out.flush();
        return null;
}
}
