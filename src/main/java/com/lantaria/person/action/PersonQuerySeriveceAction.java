/*
 * Handles person-query requests from the web client. Each request turns its parameters into SQL
 * through the inherited getSimpleQuery or getAdvanceQuery, then does one job with that SQL: return
 * a page of rows as JSON, return a count, return a bare WHERE fragment, bulk-delete rows of named
 * tables for the matched person IDs, remove photo rows and photo folders, or zip photo files while
 * streaming HTML progress. Most entry points first build an NID/MID(/KID) operator map and call
 * setOperatorH and setExportkey, and only then call the query builders. The results are read from
 * fixed positions in the returned list. imgRegisterQuery can also take its SQL from report models
 * or PersonSql objects kept in the HTTP session.
 */
package com.lantaria.person.action;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.impexp.DateUtils;
import com.galdario.nrp.bean.Cell;
import com.galdario.nrp.bean.NrpConfig;
import com.galdario.nrp.cal.CalModel;
import com.galdario.nrp.model.NrpConfigDAO;
import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.tjfx.bean.TjCell;
import com.galdario.tjfx.cal.TjCalModel;
import com.galdario.util.SqlConvertUtil;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.util.WebParamUtil;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.person.dao.PersonSortDao;
import com.lantaria.personnel.model.PersonSql;
import com.lantaria.util.SubTarget;
import com.lantaria.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.tools.zip.ZipOutputStream;

/**
  * <p>Description: 基于人员信息表的自定义查询 Action</p>
  */
public class PersonQuerySeriveceAction extends QuerySeriveceAction {

	/**
	 * Used only to log elapsed milliseconds in imgquery and downLoadQueryImgsZip.
	 */
	Log lg = LogFactory.getLog(PersonQuerySeriveceAction.class);
	
	/**
	 * Read only by imgquery. When true, the JSON rows are rendered together with
	 * loadConfig(queryCode). Otherwise the plain rendering is used.
	 */
	private boolean exportkey=false;
	
	/**
	 * Prefix stripped from order SQL in imgRegisterQuery. It is passed to replaceAll as a regular
	 * expression, so the dot after it matches any single character.
	 */
	private String search_table = "search_table";
	
	private File imgfile;

	/**
	 * Sets per-request operators for the person query and then hands the whole request to the
	 * inherited query method unchanged.
	 */
	public ActionForward query(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request,HttpServletResponse httpServletResponse)throws Exception {
		//增加查询sql拼装条件
		String queryCode = request.getParameter("queryCode");
		String cn = request.getParameter("cn");
		Hashtable operatorH = new Hashtable();
		// Operators are set only for SEARCH_RS_PERSON with a cn parameter. cn "0" gives exact "="
		// matching, and any other value, including "1", gives "r-like". Example: cn=0 makes NID,
		// MID and KID all "=".
		if("SEARCH_RS_PERSON".equals(queryCode) && cn!=null){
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
		// When the condition above fails, an empty map is passed.
		setOperatorH(operatorH);
		setExportkey(true);
		return super.query(actionMapping, actionForm, request, httpServletResponse);
	}

	/**
	 * Same operator mapping as query, but for SEARCH_RS_PERSONIMG. This method pages the result
	 * itself and writes the JSON response directly instead of forwarding.
	 */
	public ActionForward imgquery(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request,HttpServletResponse response)throws Exception{
		long querystart = System.currentTimeMillis();

		//增加查询sql拼装条件
		String queryCode = request.getParameter("queryCode");
		String cn = request.getParameter("cn");
		Hashtable operatorH = new Hashtable();
		/**
		 * 将前台传来的查询模式转换成对应的操作符（r-like 或 =）
		 */
		if("SEARCH_RS_PERSONIMG".equals(queryCode) && cn!=null){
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
		setOperatorH(operatorH);
		setExportkey(true);
		// The blank check runs only after the operator map is installed. A null or blank queryCode
		// throws, with that value as the message.
		if(StringUtils.isBlank(queryCode)){
			throw new RuntimeException(queryCode);
		}
		List ql = null;
		String sqltext = request.getParameter("sqltext");
		// A blank sqltext selects the simple builder. Any non-blank value selects the advanced
		// builder.
		if(StringUtils.isBlank(sqltext)){
			//简单查询
			ql = getSimpleQuery(request);
		}else{
			//高级查询
			ql = getAdvanceQuery(request);
		}

		//全部查询
		Collection co = null;
		// Paging defaults to start 0 and limit 20. Non-numeric values make Integer.parseInt throw
		// below.
		String start = request.getParameter("start")==null ? "0" : request.getParameter("start");
		String limit = request.getParameter("limit")==null ? "20" : request.getParameter("limit");
		// Position 2 of the builder's list holds the row SQL that is paged. Position 6 holds the
		// total, read as a Long.
		String tempsql = (String)ql.get(2);
		// On EvalError or NotDefinedError only the stack trace is printed, and the SQL is used as
		// built without filtering.
		try{
			tempsql = SqlUtil.toFilterSql(tempsql);
		}catch(EvalError e){
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		co = bo.output(tempsql,Integer.parseInt(start),Integer.parseInt(limit));
		long size = (Long)ql.get(6);
		long queryend = System.currentTimeMillis();
		lg.info("query used:"+(queryend-querystart) + " ms");
		PrintWriter out = response.getWriter();
		// Writes single-quoted JSON-like text with the total quoted as a string. Example:
		// {'totalPorperty':'42', 'data':[...]}.
		out.print("{'totalPorperty':'");
		out.print(size);
		out.print("', 'data':");
		//判断是否要输出键值数组
		if(exportkey){
			// loadConfig(queryCode) is passed along so the rows are rendered with that query's
			// configuration.
			out.print(bo.outJsonString(co,loadConfig(queryCode)));
		}else{
			out.print(bo.outJsonString(co));
		}
		out.print("}");
		return null;
	}
	
	/**
	 * Returns a page of rows for the photo register from one of three SQL sources. With an empty
	 * PersonQueryUuid, type "1" reads a TjCalModel cell's pic SQL and type "3" reads a CalModel
	 * cell's pic SQL. Any other case rebuilds a SELECT from a PersonSql kept in the session under
	 * that uuid. The limit defaults to 50.
	 */
	public ActionForward imgRegisterQuery(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request,HttpServletResponse response)throws Exception{
		//全部查询
		Collection co = null;
		String start = request.getParameter("start")==null ? "0" : request.getParameter("start");
		String limit = request.getParameter("limit")==null ? "50" : request.getParameter("limit");
		String queryuuid = request.getParameter("PersonQueryUuid");
		String type=request.getParameter("type");
		String selectSQL = "";
		// PersonQueryUuid must be present: calling equals on a missing value throws. Only an empty
		// value leads to the cell branches.
		if(queryuuid.equals("")&&"1".equals(type)){
			String _ci = request.getParameter("ci");
			String _ri = request.getParameter("ri");
			String attributename = request.getParameter("attributename");
			// ri selects the row and ci the column of the grid, which is indexed [ri][ci].
			// attributename names the session attribute that holds the TjCalModel.
			int ci = Integer.parseInt(_ci);
			int ri = Integer.parseInt(_ri);
			HttpSession session = request.getSession();
			TjCell[][] cells2Dim = null;
			TjCalModel cm = (TjCalModel) session.getAttribute(attributename);
			TjCell c = null;
			cells2Dim = cm.getCells2Dim();
			c = cells2Dim[ri][ci];
			// An empty cell leaves selectSQL as the empty string, and that string is what is paged
			// and counted below.
			if(c != null){
				String sql = c.getPicSql();
				selectSQL = SqlUtil.toFilterSql(sql);
			}
		}else if(queryuuid.equals("")&&"3".equals(type)){
			String col1 = request.getParameter("col1");
			String row1 = request.getParameter("row1");
			int coli = Integer.parseInt(col1);
			int rowi = Integer.parseInt(row1);
			String rptableid = request.getParameter("rptableid");
			HttpSession session = request.getSession();
			Cell[][] cells2Dim = null;
			// The model is cached per rptableid. On a miss, the NrpConfig is loaded and both the
			// config and a new CalModel are stored in the session, so later calls reuse them.
			CalModel cm = (CalModel) session.getAttribute(NrpConfig.SESSION_CELL_NAME+"_"+rptableid);
			if (cm==null){
				//读取样式
				NrpConfigDAO dao = new NrpConfigDAO();
				NrpConfig table = dao.LoadNrpConfig(rptableid);
				session.setAttribute(NrpConfig.SESSION_NAME+"_"+rptableid, table);		
				cm = new CalModel(table);
				session.setAttribute(NrpConfig.SESSION_CELL_NAME+"_"+rptableid, cm);
			}
			String outparam = WebParamUtil.getChParameter(request, "outparam");//接受表头信息
			String _globleIncludeSub = WebParamUtil.getChParameter(request, "globleIncludeSub");//是否包括下级
			// Include-sub is true unless the parameter is exactly "false", so a missing parameter
			// counts as true.
			boolean globleIncludeSub = !"false".equals(_globleIncludeSub);
			String globleOutSmks = WebParamUtil.getChParameter(request, "globleOutSmks");//选出报表所属套表
			// Blank suite selection defaults to "1". Blank units fall back to the logged-in user's
			// root unit id.
			if(globleOutSmks==null || "".equals(globleOutSmks)) globleOutSmks="1";
			String globleOutunits = WebParamUtil.getChParameter(request, "globleOutunits");//选出报表所属单位
			if(globleOutunits==null || "".equals(globleOutunits)) {
				//默认使用用户的根节点ROOTUNITID
				UserSession user = UserSession.getUserSession(request);
				globleOutunits = user.getRootunitid();
			}
			// The unit and suite scope, reporting period and out filter are all set on the model's
			// config before any cell is looked up.
			cm.getNrpConfig().calGlobleSmkUnits(globleOutSmks, globleOutunits, globleIncludeSub);
			
			String reportingperiodend = WebParamUtil.getChParameter(request, "ReportingPeriodEnd");
			String reportingperiodstart = WebParamUtil.getChParameter(request, "ReportingPeriodStart");
			//计算报表已设置的时间段
			cm.getNrpConfig().setReportingPeriodStart(reportingperiodstart);
			cm.getNrpConfig().setReportingPeriodEnd(reportingperiodend);
			// The out filter is replaced only when outparam is non-empty. Otherwise the filter
			// already held by the session-cached config stays in effect.
			if(outparam!=null&&!"".equals(outparam)) {
				cm.getNrpConfig().setOut_filter(outparam);
			}
			Cell c = null;
			cells2Dim = cm.getCells2Dim();
			String btb = request.getParameter("btb");
			// Without btb=true, the cell is found by matching axis values rather than array
			// position. The first cell whose column node X equals col1 and whose row node Y equals
			// row1 wins. The inner break leaves only the inner loop, so the outer check is needed
			// to stop scanning rows.
			if(!"true".equals(btb)){
				Cell[][] cellRows = cells2Dim;
				int rowCount = cells2Dim.length;
				for(int i  = 0; i < rowCount; i++){
					Cell[] cellRow = cellRows[i];
					for(Cell cell : cellRow){
						//这里反过来了
						if(cell.getColnode().getXaxis() == coli
								&& cell.getRownode().getYaxis() == rowi){
							c = cell;
							break;
						}
					}
					if(c != null){
						break;
					}
				}
			}else{
				// With btb=true, the grid is indexed directly. The column bound is taken from the
				// first row's length. Out-of-range indices give no cell.
				if(!(rowi<cells2Dim.length && coli<cells2Dim[0].length)){
					c = null;
				}else{
					c = cells2Dim[rowi][coli];
				}
			}
			
			if(c != null){
				String sql = c.getPicSql();
				selectSQL = SqlUtil.toFilterSql(sql);
			}
		}else{
			HttpSession sessionRq = request.getSession();
			Object obj = sessionRq.getAttribute(queryuuid);
			PersonSql personsql = null;
			// A missing session object ends the request without writing any response body.
			if(obj == null){
				return null;
			}else{
				personsql = (PersonSql)obj;
			}
			// Builds a fixed column list aliased A0107, A0111, A0801, A0134, A0192A and PICPATH.
			// On Oracle, the ROWID is added first as R1.
			StringBuffer select = new StringBuffer();
			select.append("SELECT DISTINCT ");
			JGlobals.getInstance();
			if(JGlobals.isOracle()){
				select.append(" RS_A01.ROWID R1, ") ;
			}
			select.append("RS_A01.ID,RS_A01.").append(BaseMap.name).append(",BKTOCHAR(RS_A01.");
			select.append(BaseMap.birthday).append(",'YYYY.MM') A0107");
			select.append(", RS_A01.").append(BaseMap.nativePlace).append("  A0111,RS_A01.");
			select.append(BaseMap.nid);
			select.append(",(SELECT NAME FROM ").append(BaseMap.xlAboutcode).append(" WHERE CODE = "+
					"(SELECT MIN(").append(BaseMap.education).append(") FROM ").append(BaseMap.educationTable);
			select.append(" WHERE SID = RS_A01.ID)) A0801");
			select.append(",BKTOCHAR(RS_A01.").append(BaseMap.workTime).append(",'YYYY.MM') A0134,RS_A01.");
			select.append(BaseMap.unitPostF).append(" A0192A,RS_A01_USERPIC.PICPATH PICPATH");
			// Each sort helper column is added only when the stored order SQL mentions it. SELECT
			// DISTINCT requires that ORDER BY items appear in the select list.
			if(personsql.getOrderSql().contains("UNORDER")){
				//单位排序
				select.append(",(SELECT T.SYSUMPORDER FROM RS_UNMK T WHERE T.ID=RS_A01.NID) UNORDER");
			}
			if(personsql.getOrderSql().contains("UMORDER")){
				//部门排序
				select.append(",(CASE WHEN RS_A01.MID IS NOT NULL THEN (SELECT T.SYSUMPORDER FROM RS_UNMK T WHERE T.ID=RS_A01.MID) ELSE 0 END)" +
						" UMORDER");
			}
			if(personsql.getOrderSql().contains("BMMC")){
				//部门名称
				select.append(",(SELECT T.NAME FROM RS_UNMK T WHERE T.ID=RS_A01.MID) BMMC");
			}
			if(personsql.getOrderSql().contains("DWMC")){
				//单位名称
				select.append(",(SELECT T.NAME FROM RS_UNMK T WHERE T.ID=RS_A01.NID) DWMC");
			}
			if(personsql.getOrderSql().contains("AORDER")){
				//人员排序
				select.append(",RS_A01.AORDER");
			}
			select.append(" FROM RS_A01 ");
			// A LEFT JOIN keeps persons who have no photo row; their PICPATH comes back null.
			select.append(" LEFT JOIN RS_A01_USERPIC ON RS_A01.ID = RS_A01_USERPIC.SID ");
			//拼接连接SQL
			select.append(personsql.getLeftSql());
			//拼接WHERE子句
			select.append(" WHERE ");
			select.append(personsql.getWhereSql());
			//拼接排序条件
			select.append(" ORDER BY ");
			// Removes the search_table prefix from the order clause. Example:
			// "search_table.AORDER" becomes "AORDER", matching the aliases above.
			select.append(personsql.getOrderSql().replaceAll(this.search_table+".", ""));
			selectSQL = select.toString();
			try{
				selectSQL = SqlUtil.toFilterSql(selectSQL);
			}catch(EvalError e){
				e.printStackTrace();
			} catch (NotDefinedError e) {
				e.printStackTrace();
			}
		}
		
		co = bo.output(selectSQL,Integer.parseInt(start),Integer.parseInt(limit));
		// The total is counted by wrapping the full SQL as a subquery aliased A, so the count
		// follows the same DISTINCT and joins as the page.
		String sizesql="select count(*) as count  from ( "+selectSQL+" ) A ";
		long tsize=bo.getSize(sizesql);
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':'");
		out.print(tsize);
		out.print("', 'data':");
		out.print(bo.outJsonString(co));
		out.print("}");
		return null;
	}
	
	
	/**
	 * Replies with {success:true,querysql:"..."}. JSONUtils.quote adds the double quotes and
	 * escapes the fragment built by getSearchInSql.
	 */
	public ActionForward getQuerySql(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request,HttpServletResponse response)throws Exception{
		String searchSql=getSearchInSql(request);
		
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",querysql:");
		out.print(JSONUtils.quote(searchSql));
		out.print("}");
		out.flush();
		return null;
	}
	
	/**拼装sql语句 如果有左关联的条件则把关联条件匀出来*/
	private String getSearchInSql(HttpServletRequest request) throws UnsupportedEncodingException{
		//增加查询sql拼装条件
		String queryCode = request.getParameter("queryCode");
		// Unlike imgquery, the blank check here comes before the operator map is set.
		if(StringUtils.isBlank(queryCode)){
			throw new RuntimeException(queryCode);
		}
		String cn = request.getParameter("cn");
		Hashtable operatorH = new Hashtable();
		/**
		 * 将前台传来的查询模式转换成对应的操作符（r-like 或 =）
		 */
		if("SEARCH_RS_PERSON".equals(queryCode) && cn!=null){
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
		setOperatorH(operatorH);
		setExportkey(true);
		List ql = null;
		String sqltext = request.getParameter("sqltext");
		if(StringUtils.isBlank(sqltext)){
			//简单查询
			ql = getSimpleQuery(request);
		}else{
			//高级查询
			ql = getAdvanceQuery(request);
		}
		String sql = null;
		// Position 4 holds the condition string. Position 7 holds the extra left-join conditions
		// that are appended after it.
		String appendsql = (String)ql.get(4);
		//取出左关联查询条件 
		String appendcalsql=(String)ql.get(7);
		
		// Finds the first lowercase "and", or failing that the first uppercase "AND", and keeps
		// everything after it. Example: " and X=1 and Y=2" becomes " X=1 and Y=2".
		int sl = appendsql.indexOf("and");
		if(sl == -1){
			sl = appendsql.indexOf("AND");
		}
		// and 为3个字符；没有条件时为 1=1
		sql = sl == -1 ? " 1=1" : appendsql.substring(sl + 3);
		String tempsql = sql;
		// Position 7 is concatenated with no separator, so any spacing or leading connective it
		// needs must already be in it.
		tempsql=sql+appendcalsql;
		JGlobals.getInstance();
		// The Oracle date conversion is applied before filtering, so the filter sees the converted
		// text.
		if(JGlobals.isOracle()){
			tempsql = SqlConvertUtil.ConvertDate2OracleSelect(tempsql);
		}
		try{
			tempsql = SqlUtil.toFilterSql(tempsql);
		}catch(EvalError e){
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		return tempsql;
	}

	/**
	 * Counts matches for the request's query. Unlike query, only NID and MID get operators here,
	 * with no KID.
	 */
	public ActionForward queryNum(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request,HttpServletResponse response)throws Exception{
		request.getParameter("tabCode");
		String queryCode = request.getParameter("queryCode");
		if(StringUtils.isBlank(queryCode)){
			throw new RuntimeException(queryCode);
		}
		String cn = request.getParameter("cn");
		Hashtable operatorH = new Hashtable();
		/**
		 * 将前台传来的查询模式转换成对应的操作符（r-like 或 =）
		 */
		if("SEARCH_RS_PERSON".equals(queryCode) && cn!=null){
			if("1".equals(cn)){
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
			}else if("0".equals(cn)){
				operatorH.put("NID", "=");
				operatorH.put("MID", "=");
			}else{
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
			}
		}
		setOperatorH(operatorH);
		setExportkey(true);
		List ql = null;
		String sqltext = request.getParameter("sqltext");
		if(StringUtils.isBlank(sqltext)){
			//简单查询
			ql = getSimpleQuery(request);
		}else{
			//高级查询
			ql = getAdvanceQuery(request);
		}
		//数量sql
		String sizesql = (String)ql.get(1);
		String tempsizesql = "";
		try{
			// If filtering fails here, tempsizesql stays the empty string, whereas the other
			// methods keep the unfiltered SQL.
			tempsizesql = SqlUtil.toFilterSql(sizesql);
		}catch(EvalError e){
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		long size = bo.getSize(tempsizesql);
		PrintWriter out = response.getWriter();
		// Writes {'totalNum':N} with the count unquoted.
		out.print("{'totalNum':");
		out.print(size);
		out.print("}");
		return null;
	}
	
	//根据id进行子集删除
	public ActionForward deleteQueryZJ(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		request.getParameter("tabCode");
		String queryCode = request.getParameter("queryCode");
		String zjCode = request.getParameter("ZJCODE");
		boolean flag = false;
		if(StringUtils.isBlank(queryCode)){
			throw new RuntimeException(queryCode);
		}
		String cn = request.getParameter("cn");
		Hashtable operatorH = new Hashtable();
		/**
		 * 将前台传来的查询模式转换成对应的操作符（r-like 或 =）
		 */
		if("SEARCH_RS_PERSON".equals(queryCode) && cn!=null){
			if("1".equals(cn)){
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
			}else if("0".equals(cn)){
				operatorH.put("NID", "=");
				operatorH.put("MID", "=");
			}else{
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
			}
		}
		setOperatorH(operatorH);
		setExportkey(true);
		List ql = null;
		String sqltext = request.getParameter("sqltext");
		if(StringUtils.isBlank(sqltext)){
			//简单查询
			ql = getSimpleQuery(request);
		}else{
			//高级查询
			ql = getAdvanceQuery(request);
		}
		//查询人员ID
		String sql = "select distinct ID from (" + (String)ql.get(2) + ") T";
		try{
			sql = SqlUtil.toFilterSql(sql);
		}catch(EvalError e){
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		Collection co = bo.output(sql);
		/*
		 * 	开始批量删除辅助子集数据
		 */
		String msg = "";
		// With no matched IDs or an empty ZJCODE, nothing is touched, and the reply is success
		// false with an empty msg.
		if(co != null && zjCode != null && !co.isEmpty() && !"".equals(zjCode)){
			String[] zjs = zjCode.split(";");
			Connection conn = BaseBO.getDatabaseConn();
			// Autocommit is off so the deletes on all listed tables commit together, or are rolled
			// back together in the catch below.
			conn.setAutoCommit(false);
			PreparedStatement pstmt = null;
			DBRow dbRow = null;
			try {
				for(int i=0;i<zjs.length;i++){
					// Blank entries are skipped. Example: "T1;;T2" runs for T1 and T2 only.
					if(zjs[i] == null || "".equals(zjs[i].toString().trim())){
						continue;
					}
					// Each non-blank name must match TABLE_NAME before it is concatenated into
					// SQL. A mismatch throws inside the try, so the catch rolls back and reports
					// the failure.
					if(!isTableName(zjs[i])){
						throw new IllegalArgumentException(zjs[i]);
					}
					StringBuffer sBuf = new StringBuffer("");
					// IDs are deleted in batches of 20, and the trailing comma is cut from the
					// buffer each time. Example: 45 IDs give batches of 20 and 20 inside the loop,
					// plus 5 in the remainder step below.
					int num = 1;
					Iterator itr = co.iterator();
					while(itr.hasNext()){
						dbRow = (DBRow)itr.next();
						sBuf.append("'").append(dbRow.getValue("ID")).append("',");
						if(num%20==0){
							String delsql = "delete from " + zjs[i].toString() +
								" where SID in ( " + sBuf.substring(0, sBuf.length() - 1)
								+ " )";
							pstmt = conn.prepareStatement(delsql); 
							pstmt.execute();
							try { 
								if (null != pstmt) 
									pstmt.close();  
							} catch (Exception e) { 
								msg = "PreparedStatement:关闭异常！";
								System.out.println(msg); 
							}
							sBuf = new StringBuffer("");
						}
						num++;
					}
					// An empty buffer has length 0, so this runs only while at least one ID is
					// still pending.
					if(sBuf.length() > 1){
						String delsql = "delete from " + zjs[i].toString() +
							" where SID in ( " + sBuf.substring(0, sBuf.length() - 1)
							+ " )";
						pstmt = conn.prepareStatement(delsql);
						pstmt.execute();
						try { 
							if (null != pstmt) 
								pstmt.close();  
						} catch (Exception e) { 
							msg = "PreparedStatement:关闭异常！";
							System.out.println(msg); 
						}
					}
				}
				// The commit happens before any UpdateSub call. An exception from UpdateSub
				// reaches the catch below after the deletes are already committed.
				conn.commit();
				//更新各个辅助子集在主表的信息
				for(int i=0;i<zjs.length;i++){
					if(zjs[i] == null || "".equals(zjs[i].toString().trim())){
						continue;
					}
					// Every name reaching this point passed isTableName in the first loop, because
					// both loops skip the same blank entries. It is upper-cased for UpdateSub.
					String tableCode = zjs[i].toString().toUpperCase();
					Iterator itr = co.iterator();
					while(itr.hasNext()){
						dbRow = (DBRow)itr.next();
						String id=dbRow.getStringValue("ID");
						SubTarget.UpdateSub(tableCode,id);
					}
				}
				flag = true;
			} catch (Exception e) {
				conn.rollback();
				msg = "数据库操作异常，事务已回滚！";
				System.out.println(msg);
			} finally {
				if (conn != null)
					conn.close();
			}
		}
		PrintWriter out = response.getWriter();
		// Replies {"success":...,"msg":"..."}. msg is empty or one of the fixed messages set
		// above.
		out.print("{ \"success\":" + flag + ", \"msg\":\"" + msg + "\" }");
		return null;
	}

	
	/**
	 * 照片下载
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward downLoadQueryImgsZip(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		long querystart = System.currentTimeMillis();
		// Progress is streamed to the client as HTML lines through the inherited output helpers,
		// ending with endOutPut.
		PrintWriter out = initOutPut(response);
		String pidValue = request.getParameter("pidValue");//选中记录的标记字段
		String titel = "查询";
		// A non-empty pidValue only changes the label in the progress text.
		if(pidValue!=null && !pidValue.equals("")){
			titel="选中";
		}
		//进度初始
		outPrintln(out,"<b>数据查询</b>");
		//增加查询sql拼装条件
		String queryCode = request.getParameter("queryCode");
		/**
		 * 将前台传来的查询模式转换成对应的操作符（r-like 或 =）
		 */
		String cn = request.getParameter("cn");
		Hashtable operatorH = new Hashtable();
		if("SEARCH_RS_PERSON".equals(queryCode) && cn!=null){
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
		setOperatorH(operatorH);
		setExportkey(true);
		if(StringUtils.isBlank(queryCode)){
			throw new RuntimeException(queryCode);
		}
		List ql = null;
		String sqltext = request.getParameter("sqltext");
		if(StringUtils.isBlank(sqltext)){
			//简单查询
			ql = getSimpleQuery(request);
		}else{
			//高级查询
			ql = getAdvanceQuery(request);
		}
		//全部查询
		Collection co = null;
		String tempsql = (String)ql.get(2);
		// Position 8 is read as a Long. Subtracting the number of returned rows from it gives the
		// count reported as having no photo.
		long num_l = (Long)ql.get(8);
		int num = (int) num_l;
		try{
			tempsql = SqlUtil.toFilterSql(tempsql);
		}catch(EvalError e){
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		// All matching rows are fetched with no paging, because every one of them is zipped.
		co = bo.output(tempsql);
		boolean zipflag=false;//压缩是否成功
		boolean showerror=false;
		// The zip name is the fixed prefix, an 8-digit yyyyMMdd date, an underscore and a
		// 32-hex-digit UUID with its dashes removed, so each export gets its own file.
		String zipFileName = "人员照片"+exZipImgName()+"_"+UUID.randomUUID().toString().replace("-", "")+".zip";
		int allnum=0;
		int allErrors=0;
		int Nopic=0;
		if(co!=null && !co.isEmpty()){
			allnum=co.size();
			Nopic=num-allnum;
			outPrintln(out,"共"+titel+"总数&nbsp;"+num+"&nbsp;人");
			outPrintln(out," ");
			//压缩照片
			outPrintln(out,"<b>压缩照片</b>");
			String einame = request.getParameter("EXP_IMG_NAME");
			einame =  einame!=null?einame:"{$A0101}";
			// EXP_IMG_NAME is a template of {$FIELD} placeholders and defaults to {$A0101}. Only
			// the field codes are kept, in order.
			List<String> nameRules = this.matchRuleToList(einame);
			Iterator iter = co.iterator();
			DBRow dbRow = null;
			String picpath = null;
			String picorgpath = null;//原图
			String tname=null;//人名
			String zipname = null;
			String ziporgname=null;//原图
			ZipOutputStream zipout=null;
			try{
				File imgfile=null;
				File imgorgfile =null;//原图的File
				//是否同时压缩原图
				boolean oglflag = request.getParameter("EXP_IMG_OGL")!=null?Boolean.parseBoolean(request.getParameter("EXP_IMG_OGL")):false;
				int wErrors=0;
				int zErrors=0;
				Set<String> rnames = new HashSet<String>();
				// Photo paths are resolved under the web application root. The zip is written
				// under /images/temp/expimgs/, which is created if missing.
				String filePath = request.getSession().getServletContext()
						.getRealPath("/");
				String zipFilePath = request.getSession().getServletContext()
						.getRealPath("/images/temp/expimgs/");
				File fileDir = new File(zipFilePath);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				zipFilePath += File.separator + zipFileName;
				zipout = new ZipOutputStream(new FileOutputStream(zipFilePath));
				// Entry names are encoded as GBK.
				zipout.setEncoding("GBK");
				while(iter.hasNext()){
					dbRow = (DBRow)iter.next();
					tname = (String)dbRow.getValue("A0101");
					// A row with no PICPATH is reported and counted in allErrors, but no entry is
					// added for it.
					picpath = dbRow.getValue("PICPATH")!=null?(String)dbRow.getValue("PICPATH"):null;
					if(picpath == null){
						outPrintlnErr(out," "+tname+" 无照片!");
						wErrors++;
						allErrors++;
					}else{
						// The entry name joins the template's field values with "_". Example:
						// fields X and Y with values a and b give "a_b".
						for(int i=0;i<nameRules.size();i++){
							if(i==0){
								zipname = (String)dbRow.getValue(nameRules.get(i));
							}else{
								zipname += "_"+(String)dbRow.getValue(nameRules.get(i));
							}
						}
						try{
							//重名处理
							if(rnames.contains(zipname)){ 
								if(zipname.contains("_")){
									zipname = zipname.split("_")[0];
								}
								zipname = reZipName(rnames, zipname, 1);
							}
							rnames.add(zipname);
							if(oglflag){//压缩原图
								// The original's name adds "_原" plus the photo's extension. Its
								// path is the photo's path up to the last backslash, followed by
								// "b" and the same extension. Example: "p\\7\\s.jpg" gives
								// "p\\7\\b.jpg". A missing original is skipped silently.
								ziporgname = zipname+"_原";
								ziporgname += picpath.substring(picpath.lastIndexOf("."), picpath.length());
								//生成一个zip实体，并添加进压缩包
								picorgpath = picpath.substring(0, picpath.lastIndexOf("\\")+1)+"b"+picpath.substring(picpath.lastIndexOf("."));
								imgorgfile = new File(filePath + File.separator + picorgpath);
								if (imgorgfile.exists()) {
									ZipUtil.doZipByOpache(zipout, imgorgfile, ziporgname);
								} 
							}
							//生成一个zip实体，并添加进压缩包 
							zipname += picpath.substring(picpath.lastIndexOf("."), picpath.length());
							imgfile = new File(filePath + File.separator + picpath);
							if (imgfile.exists()) {
								ZipUtil.doZipByOpache(zipout, imgfile, zipname);
								// zipflag stays true once any photo is added. showerror is
								// overwritten for each photo-bearing row, so it reflects only the
								// most recent one.
								zipflag=true;
								showerror=false;
							} else {
								outPrintlnErr(out,tname+"&nbsp压缩照片失败!");
								zErrors++;
								allErrors++;
								showerror=true;
							}
						}catch(Exception fe){
							//单个人压缩照片失败
							outPrintlnErr(out,tname+"&nbsp压缩照片失败!");
							zErrors++;
							allErrors++;
						}
					}
				}
				// The per-run summary is printed only if at least one photo entry was written.
				if(zipflag){
					//压缩照片完成
					outPrintln(out,"压缩照片完成!");
					outPrintln(out,"");
					//导出结果
					outPrintln(out,"<b>导出结果</b>");
					outPrintln(out,"导出人数:&nbsp;"+(allnum-allErrors)+"&nbsp人");
					if(allErrors!=0){
						outPrintln(out,"<font color=\"red\">失败人数:&nbsp"+allErrors+"&nbsp人</font>&nbsp;");
					}
					if(Nopic!=0){
						outPrintln(out,"无照片人数:&nbsp;"+Nopic+"&nbsp;人");
					}
				}else{
					outPrintln(out,"压缩照片失败!");
				}
			}catch (FileNotFoundException fe) {
					outPrintlnErr(out,"系统异常错误!");
			}finally{
				// The zip stream is closed on every path once it has been opened.
				try {
					if(zipout!=null){
						zipout.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			// With no rows, nothing is zipped and every counted person is reported as having no
			// photo.
			outPrintln(out,"共"+titel+"总数&nbsp;"+num+"&nbsp;人");
			outPrintln(out," ");
			//显示导出结果
			outPrintln(out,"<b>导出结果</b>");
			outPrintln(out,"导出人数:&nbsp;0&nbsp人");
			outPrintln(out,"无照片人数:&nbsp;"+num+"&nbsp;人");
		}
		//导出结果
		if(showerror){
			outPrintln(out,"<b>导出结果</b>");
			outPrintln(out,"导出人数:&nbsp;"+(allnum-allErrors)+"&nbsp人");
			if(allErrors!=0){
				outPrintln(out,"<font color=\"red\">失败人数:&nbsp"+allErrors+"&nbsp人</font>&nbsp;");
			}
			if(Nopic!=0){
				outPrintln(out,"无照片人数:&nbsp;"+Nopic+"&nbsp;人");
			}
		}
		//任务结束
		long queryend = System.currentTimeMillis();
		lg.info("query used:"+(queryend-querystart) + " ms");
//		任务结束，添加任务的处理时间
		outPrintln(out,"程序处理时间:&nbsp;"+(queryend-querystart)/1000+"&nbsp;秒");
		//照片下载
		if(co!=null && !co.isEmpty()){
			// The download link is shown only when the error count is below the number of fetched
			// rows.
			if((allnum-allErrors)!=0){
				outPrintln(out," ");
				outPrintln(out,"<b>照片下载</b>");
				this.outPrintlnDownLoadFile(zipFileName, out);
			}
		}
		endOutPut(out, zipflag);
		return null;
	}

	/**
	 * Each PICPATH loses its last six characters before it is appended to bspath. Example:
	 * "u\\p1\\s.jpg" becomes "u\\p1", the folder holding the file. A null or shorter PICPATH
	 * throws before the per-entry try and ends the loop. Errors inside delpic are printed, and the
	 * loop moves on.
	 */
	public void deletePicFolders(List<Map<String,Object>> glist, String bspath) throws Exception{
		for(int i=0;i<glist.size();i++){
			Map<String,Object> map = glist.get(i);
			String path = (String)map.get("PICPATH");
			String path_=bspath+path.substring(0, path.length()-6);
			try{
				delpic(path_);
			}catch(Exception e){
				System.out.println(e);
			}
		}
	}
	
	/**
	 * A path that is not a regular file is treated as a directory. Only its direct children are
	 * deleted, so a non-empty subdirectory stays, and then the directory itself is deleted. For a
	 * path that does not exist, list() returns null and the loop throws.
	 */
	public void delpic(String path) throws Exception{ 
		File f = new File(path); 
		if(!f.isFile()){
			String[] childFilePaths = f.list();   
			for (String childFilePath : childFilePaths) {   
				File childFile = new File(f.getAbsolutePath()+File.separator+childFilePath); 
				childFile.delete();
			} 
			f.delete();
		}else{
			f.delete();
		} 
	}
	
	/**
	 * Deletes the RS_A01_USERPIC rows for the ';'-separated person IDs in hisValue, commits, and
	 * then removes each photo's folder from disk.
	 */
	public ActionForward deletePic(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		boolean flag = false;
		String pids = request.getParameter("hisValue");
		String path = request.getRealPath("/");
		// A trailing separator is ensured so bspath plus PICPATH forms a valid path.
		if (!path.endsWith(File.separator)) path += File.separator;
		String[] pid_=null;
		String other="";
		if(pids != ""){
			//转义单引号，防止拼接进SQL时被注入
			pid_=pids.replace("'", "''").split(";");
			// Builds a quoted, comma-separated list. Example: "a;b" gives "   'a', 'b'" and "a"
			// gives "  'a'".
			if(pid_.length>1){
				other ="   '"+pid_[0]+"',";
				for(int i=1;i<pid_.length;i++){
					if(i==pid_.length-1){
						other +=" '"+pid_[i]+"'";
					}else{
					other +=" '"+pid_[i]+"',";
					}
				}
			}else{
				other = "  '"+pid_[0]+"'";
			}
		}
		String msg = "";
		Connection conn = BaseBO.getDatabaseConn();
		conn.setAutoCommit(false);
		PreparedStatement pstmt = null;
		try {
				PersonSortDao sdao = new PersonSortDao() ;
				// The photo rows are read before the delete, while they still exist, so their
				// paths are known for the folder cleanup.
				List<Map<String,Object>> glist = sdao.getpicid(other);
				String delsql = "delete from RS_A01_USERPIC where SID IN (" + other +") ";
				pstmt = conn.prepareStatement(delsql);
				pstmt.execute();
				try { 
					if (null != pstmt) 
						pstmt.close();
				} catch (Exception e) { 
					msg = "PreparedStatement:关闭异常！";
					System.out.println(msg); 
				}
			// The commit comes before the disk cleanup. A failure while deleting folders is only
			// printed and does not change the reply.
			conn.commit();
			flag = true;
			try {
				deletePicFolders(glist, path);
			} catch (Exception e) {
				System.out.println(e);
			}
		} catch (Exception e) {
			conn.rollback();
			msg = "数据库操作异常，事务已回滚！";
			System.out.println(msg);
		} finally {
			if (conn != null)
				conn.close();
		}
		PrintWriter out = response.getWriter();
		out.print("{ \"success\":" + flag + ", \"msg\":\"" + msg + "\" }");
		return null;
	}
	
	/**
	 * Deletes rows of the single table named by ZJCODE for every person ID the query matches, in
	 * batches of 20. Before each batch's delete it collects that batch's photo rows, and after the
	 * commit it deletes their folders.
	 */
	public ActionForward deleteQueryPic(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		String queryCode = request.getParameter("queryCode");
		String zjCode = request.getParameter("ZJCODE");
		String path = request.getRealPath("/");
		boolean flag = false;
		PersonSortDao sdao = new PersonSortDao() ;
		if(StringUtils.isBlank(queryCode)){
			throw new RuntimeException(queryCode);
		}
		String cn = request.getParameter("cn");
		Hashtable operatorH = new Hashtable();
		/**
		 * 将前台传来的查询模式转换成对应的操作符（r-like 或 =）
		 */
		if("SEARCH_RS_PERSON".equals(queryCode) && cn!=null){
			if("1".equals(cn)){
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
			}else if("0".equals(cn)){
				operatorH.put("NID", "=");
				operatorH.put("MID", "=");
			}else{
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
			}
		}
		setOperatorH(operatorH);
		setExportkey(true);
		List ql = null;
		String sqltext = request.getParameter("sqltext");
		if(StringUtils.isBlank(sqltext)){
			//简单查询
			ql = getSimpleQuery(request);
		}else{
			//高级查询
			ql = getAdvanceQuery(request);
		}
		//查询人员ID
		String sql = "select distinct ID from (" + (String)ql.get(2) + ") T";
		try{
			sql = SqlUtil.toFilterSql(sql);
		}catch(EvalError e){
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		Collection co = bo.output(sql);
		String msg = "";
		if(co != null && zjCode != null && !co.isEmpty() && !"".equals(zjCode)){
			Connection conn = BaseBO.getDatabaseConn();
			conn.setAutoCommit(false);
			PreparedStatement pstmt = null;
			DBRow dbRow = null;
			try {
					List<Map<String, Object>> delList = new ArrayList<Map<String, Object>>();
					// The table name is validated once, inside the try, so a mismatch rolls back
					// and is reported.
					if(!isTableName(zjCode)){
						throw new IllegalArgumentException(zjCode);
					}
					StringBuffer sBuf = new StringBuffer("");
					int num = 1;
					Iterator itr = co.iterator();
					while(itr.hasNext()){
						dbRow = (DBRow)itr.next();
						sBuf.append("'").append(dbRow.getValue("ID")).append("',");
						if(num%20==0){
							// Photo rows are looked up with the same ID list just before that
							// batch's delete.
							List<Map<String, Object>> glist = sdao.getpicid(sBuf.substring(0, sBuf.length() - 1));
							String delsql = "delete from " + zjCode +
								" where SID in ( " + sBuf.substring(0, sBuf.length() - 1)
								+ " )";
							pstmt = conn.prepareStatement(delsql); 
							pstmt.execute();
							try { 
								if (null != pstmt) 
									pstmt.close();
								delList.addAll(glist);
							} catch (Exception e) { 
								msg = "PreparedStatement:关闭异常！";
								System.out.println(msg); 
							}
							sBuf = new StringBuffer("");
						}
						num++;
					}
					if(sBuf.length() > 1){
						List<Map<String, Object>> glist = sdao.getpicid(sBuf.substring(0, sBuf.length() - 1));
						String delsql = "delete from " + zjCode +
							" where SID in ( " + sBuf.substring(0, sBuf.length() - 1)
							+ " )";
						pstmt = conn.prepareStatement(delsql);
						pstmt.execute();
						try { 
							if (null != pstmt) 
								pstmt.close(); 
							delList.addAll(glist);
						} catch (Exception e) { 
							msg = "PreparedStatement:关闭异常！";
							System.out.println(msg); 
						}
					}
				conn.commit();
				flag = true;
				try {
					// Folders are removed only after the commit. Errors here are printed and do
					// not change the success flag.
					deletePicFolders(delList, path);
				} catch (Exception e) {
					System.out.println(e);
				}
			} catch (Exception e) {
				conn.rollback();
				msg = "数据库操作异常，事务已回滚！";
				System.out.println(msg);
			} finally {
				if (conn != null)
					conn.close();
			}
		}
		PrintWriter out = response.getWriter();
		out.print("{ \"success\":" + flag + ", \"msg\":\"" + msg + "\" }");
		return null;
	}
	
    /**
     * Accepts an identifier that starts with a letter or underscore and continues with word
     * characters, '$' or '#', with an optional single dot-qualified second part. Example: "RS_A02"
     * and "S.RS_A02" match, while "RS_A02;X" and "A B" do not.
     */
    private static final Pattern TABLE_NAME = Pattern.compile("[A-Za-z_][\\w$#]*(\\.[A-Za-z_][\\w$#]*)?");

    /**
     * A null name is rejected. The name is trimmed only for the check, and callers concatenate the
     * untrimmed value.
     */
    private static boolean isTableName(String name) {
    	return name != null && TABLE_NAME.matcher(name.trim()).matches();
    }

    /**
     * Tries suffixes _i, _i+1 and so on until it finds one missing from rnames. Example: with a_1
     * and a_2 taken, it returns a_3. The caller adds the result to the set.
     */
    private String reZipName(Set<String> rnames, String name, int i) {
    	String rname = null;
		if(!rnames.contains(name+"_"+i)){
			rname = name+"_"+i;
			return rname;
		}
		i++;
		return reZipName(rnames, name, i); 
	}
    
    
	/**
	 * Matches {$ followed by a letter and at least one more word character}, so a one-character
	 * code such as {$A} is not matched.
	 */
	public static String REGEXP = "\\{\\$([a-zA-Z]{1}\\w+)\\}";
	/**
	 * Returns the field codes in template order. Text outside placeholders is dropped. Example:
	 * "{$A0101}_{$A0184}" gives [A0101, A0184], from which the caller's join rebuilds the "_"
	 * separator.
	 */
	public List<String> matchRuleToList(String mRule){
		String fieldcode = null;
		List<String> mRules = new ArrayList<String>();
		Pattern p = Pattern.compile(REGEXP);
		Matcher matcher = p.matcher(mRule);
		while (matcher.find()) {	// 不可以书写为：while （matcher.matches()）
			String v = matcher.group();
			fieldcode = v.substring(2, v.length() - 1);	
			mRules.add(fieldcode);
		}
		return mRules;
	}
	
	/**
	 * Formats the current date as yyyyMMdd.
	 */
	private synchronized String exZipImgName() {
		// yyyyMMdd
		return DateUtils.Calendar2Str(Calendar.getInstance(), "yyyyMMdd");
	}
	
	private void outPrintlnDownLoadFile(String fileName,PrintWriter out) throws UnsupportedEncodingException{
		// The name is URL-encoded twice with UTF-8, so every '%' from the first pass becomes
		// "%25". Example: a space becomes "+" and then "%2B".
		String encodeFileName=URLEncoder.encode(URLEncoder.encode(fileName,"utf-8"),"utf-8");
		// Both prints a link and opens the same download URL in a new window through script.
		out.print("点击<a href =\"uploadPic.do?operate=downLoadZipFile&fileName="+encodeFileName+"\">"+fileName+"</a>进行下载 " +
		"<script type=\"text/javascript\">window.open('uploadPic.do?operate=downLoadZipFile&fileName="+encodeFileName+"')</script><br/>");
	}
	
	public static void outPrintlnErr(PrintWriter  out,String message){
		// Prints the message in red, then scrolls the page down so the newest line stays visible.
		// The flush sends it at once.
		out.println("<font color=\"red\">"+message+"</font><br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	
	public static void endOutPut(PrintWriter out,boolean flag) throws IOException{
		// Calls stopProssor in the parent frame with the outcome flag, then closes the HTML
		// document that initOutPut started.
		out.println("<script type=\"text/javascript\">parent.stopProssor("+flag+");</script>" +
				    "</body></html>");
	}

}
