/*
 * Drives a Struts flow for pulling chosen report cells for chosen units. Choice1Handler stores the
 * root unit, report, table and year in the HTTP session. unit2Service then serves the unit tree as
 * JSON. Choice2Handler stores the picked units and lists the table's rows and columns, and
 * ShowDataHandler runs one query per unit. The session keys link these steps, so they must run in
 * that order within one session. Other handlers keep named unit selections in BK_TB_CU, and they
 * browse report data against a cell template file as a JSP page or as JSON.
 */
package com.galdario.tb.action;

import com.galdario.dbutil.UUID;
import com.galdario.passport.UserSession;
import com.galdario.tb.bo.CollectBO;
import com.galdario.tb.statistic.StatisticCell;
import com.galdario.tb.statistic.StatisticRpt;
import com.galdario.tb.statistic.StatisticTable;
import com.galdario.tb.util.UnitImp;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.tree.TreeNode;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;
import com.lantaria.templateapi.DBDataUtil;

import java.io.File;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handlers that return null write their whole reply to the response writer, and the framework does
 * not forward anywhere. Handlers that return an ActionForward leave their results in request
 * attributes for the JSP.
 */
public class DistilldataAction extends BaseServiceAction {
	/*
	 * 实现action请求
	 */
	public ActionForward Choice1Handler(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String rootunitId = request.getParameter("UNITID");
		String type = request.getParameter("TYPE");
		// A missing TYPE becomes "3". Any value that is not numeric makes Integer.parseInt below
		// throw.
		if(type==null) type="3";
		HttpSession session = request.getSession();
		String rptID = request.getParameter("rptID");
		String rptTableID = request.getParameter("rptTableID");
		String year = request.getParameter("year");
		// These session keys are read later by Choice2Handler, ShowDataHandler and
		// OldShowDataHandler. The units map and root id are read by unit2Service and
		// Choice2Handler.
		session.setAttribute("destill_tableId", rptTableID);
		session.setAttribute("destill_rptId", rptID);
		session.setAttribute("destill_year", year);
		Map units = UnitImp.getSubUnitMap(rootunitId,Integer.parseInt(type));

		session.setAttribute("destill_unitsMap", units);
		session.setAttribute("distill_rootunitId", rootunitId);
		request.setAttribute("units",units);
		request.setAttribute("hztype",type);
		request.setAttribute("rptID", rptID);
		request.setAttribute("rptTableID", rptTableID);
		return new ActionForward("/bkcomp/tb/tbsearch/distill_data/choice1.jsp");
	}

	public ActionForward unit2Service(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		HttpSession session = request.getSession();
		// Both values come from the session set by Choice1Handler. If that handler has not run in
		// this session, they are null.
		Map unitsMps = (Map)session.getAttribute("destill_unitsMap");
		String rootunitId=((String)session.getAttribute("distill_rootunitId"));
		List list = new ArrayList();
		// The list holds a single top node, the root unit, with its descendants nested below it.
		list.add(recursionUnitsTree(rootunitId,unitsMps));

		PrintWriter out = httpServletResponse.getWriter();
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		String buf = treeload.toJsonString(list);
		out.println(buf);
		out.flush();
		return null;
	}
	
	/**
	 * Builds the subtree for one unit by prefix matching on ids. A child's key starts with the
	 * parent id and is exactly two characters longer. For example, under "1101" the key "110101"
	 * is a child but "11010101" is not. Under the root "0", every six-character key also counts as
	 * a child. Each call scans the whole map, and each level's keys are longer, so the recursion
	 * ends.
	 */
	private TreeNode recursionUnitsTree(String rootunitId,Map<String,String> unitsMps)
	{
		TreeNode rootnode = null;
		rootnode = new TreeNode();
		rootnode.setId(rootunitId);
		// The text is null if the root id is not a key in the map.
		rootnode.setText(unitsMps.get(rootunitId));
		rootnode.setIconCls("rs_dw_Cls");
		rootnode.setQtip(rootunitId);
		// A LinkedHashMap keeps the children in the same order as the source map's entries.
		Map<String,String> tmpUnitsMps = new LinkedHashMap<String,String>();
		for(Map.Entry<String,String> et:unitsMps.entrySet())
		{
			if(rootunitId.equals(et.getKey())) continue;
			if(et.getKey().startsWith(rootunitId)&&et.getKey().length()==rootunitId.length()+2)
			{
				tmpUnitsMps.put(et.getKey(),et.getValue());
			}
			else if(rootunitId.equals("0")&&et.getKey().length()==6)
			{
				tmpUnitsMps.put(et.getKey(),et.getValue());
			}
		}
		// A node with no matching keys is marked as a leaf and gets no children list.
		rootnode.setLeaf(tmpUnitsMps.isEmpty());
		ArrayList<TreeNode> tree= null;
		if(!tmpUnitsMps.isEmpty())
		{
			for(Map.Entry<String,String> et:tmpUnitsMps.entrySet())
			{
				if(tree==null) tree=new ArrayList<TreeNode>();
				tree.add(recursionUnitsTree(et.getKey(),unitsMps));
			}
			if(tree!=null) rootnode.setChildren(tree);
		}
		return rootnode;
	}
	//获取模板点选机构树
	public ActionForward loadChoiceUnitsService(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		UserSession userSession = (UserSession)request.getSession().getAttribute("BK_COMP_USERINFO");
		// Administrators, whose ucode equals "ADMIN" in any letter case, are keyed by that ucode.
		// Other users are keyed by their root unit id, so each root unit sees only its own saved
		// selections.
		String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode())?userSession.getUcode():userSession.getRootunitid();//从session里面获取是机构编号
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		PrintWriter out = response.getWriter();
		StringBuilder sql = new StringBuilder();
		// Every saved selection becomes a direct child of the synthetic root "BK_ROOT". The oldest
		// modification time comes first.
		sql.append("select t.name text,t.id id,'BK_ROOT' fid,'' qtip");
		sql.append(" from BK_TB_CU t where t.ucode=? and t.type=?");
		sql.append(" order by t.mtime asc");
		treeload.treesql = sql.toString();
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		treeload._config.setTreesql(treeload.treesql);
		List list = treeload.getAllNodes(new String[]{ucode,request.getParameter("TYPE")});
		String buf = treeload.toJsonString(list);
		out.println(buf);
		out.flush();
		return null;
	}

	//保存常用机构组合
	public ActionForward saveOrUpdateChoiceUnits(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		DBDataUtil dbDataUtil = new DBDataUtil();
		dbDataUtil.openTransaction();
		DBDataRow row = new DBDataRow();
		BaseBO bo = new BaseBO();
		// For an update the existing ID is reused and MTIME is stamped. For an insert a new random
		// UUID is the key and only CTIME is stamped.
		if(bo.isUpdate(request)){
			row.add(new DBDataField("ID",request.getParameter("ID"),true));
			row.add(new DBDataField("MTIME",new Timestamp(new Date().getTime())));
		}else{
			row.add(new DBDataField("ID",UUID.randomUUID().toString(),true));
			row.add(new DBDataField("CTIME",new Timestamp(new Date().getTime())));
		}
		UserSession userSession = (UserSession)request.getSession().getAttribute("BK_COMP_USERINFO");
		// Uses the same ucode rule as loadChoiceUnitsService, so a saved row shows up in that
		// user's list.
		String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode())?userSession.getUcode():userSession.getRootunitid();
		row.add(new DBDataField("UCODE",ucode));
		row.add(new DBDataField("NAME",request.getParameter("NAME")));
		row.add(new DBDataField("RPTID",request.getParameter("RPTID")));
		row.add(new DBDataField("RPTTABLE",request.getParameter("RPTTABLE")));
		row.add(new DBDataField("TYPE",request.getParameter("TYPE")));
		row.add(new DBDataField("CHOICEUNITS",request.getParameter("CHOICEUNITS")));
		dbDataUtil.buildDBOperate("BK_TB_CU", row);
		boolean flag = dbDataUtil.commitTransaction();
		PrintWriter out = response.getWriter();
		// The reply is the bare object {success:true} or {success:false}, with unquoted keys,
		// taken from the commit result.
		out.println("{success:"+flag+"}");
		out.flush();
		return null;
	}

	//点击常用机构获取常用机构组合
	public ActionForward getUseChoiceUnits(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		boolean flag = false;
		String choiceunits = null;
		String id = request.getParameter("ID");
		// A missing or blank ID skips the query and answers {success:false}.
		if(id!=null&&!"".equals(id.trim())){
			BaseBO bo = new BaseBO();
			Collection co = bo.output("select choiceunits from BK_TB_CU where id=?", new String[]{id});
			if(co!=null&&!co.isEmpty()){
				// Only the first matching row is used.
				DBRow row = (DBRow)co.iterator().next();
				choiceunits = (String)row.getValue("CHOICEUNITS");
				flag = true;
			}
		}
		PrintWriter out = response.getWriter();
		// The stored value is escaped by jsonText. If the column is null, it is sent as the text
		// "null".
		out.println("{success:"+flag+(flag?",CHOICEUNITS:\""+jsonText(choiceunits)+"\"":"")+"}");
		out.flush();
		return null;
	}

	//删除常用机构组合
	public ActionForward deleteChoiceUnits(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		// This handler reads the lowercase "id" parameter, while the others read "ID". It writes
		// no response body, and without an id it does nothing.
		String id = request.getParameter("id");
		if(id==null) return null;
		DBDataUtil dbDataUtil = new DBDataUtil();
		dbDataUtil.openTransaction();
		dbDataUtil.buildDBOperateSQL("delete from BK_TB_CU where id=?",new String[]{id});
		dbDataUtil.commitTransaction();
		return null;
	}

	public ActionForward Choice2Handler(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		HttpSession session = request.getSession();
		String unit = request.getParameter("unit");
		// The "unit" parameter is a comma-separated list of unit ids and must be present. An id
		// that is not in the session map gets a null name at the same index.
		String[] units = unit.split(",");
		String[] unitNames = new String[units.length];
		Map unitsMps = (Map)session.getAttribute("destill_unitsMap");
		for (int i = 0; i < units.length; i++) {
			unitNames[i]=(String)unitsMps.get(units[i]);
		}
		session.setAttribute("destill_units", units);
		session.setAttribute("destill_unitnames", unitNames);

		String tableId = (String) session.getAttribute("destill_tableId");
		String rptID = (String) session.getAttribute("destill_rptId");
		String year = (String) session.getAttribute("destill_year");
		StatisticTable statisticTable = new StatisticTable(rptID, tableId);

		Iterator rowIter = statisticTable.getRows().entrySet().iterator();
		Iterator colIter = statisticTable.getCols().entrySet().iterator();
		// The rows and columns are copied into TreeMaps keyed by Integer, so they sort
		// numerically, for example 2 before 10. Every key must be a numeric string, or parsing
		// throws.
		Map rows = new TreeMap();
		while (rowIter.hasNext()) {
			Map.Entry entry = (Map.Entry) rowIter.next();
			rows.put(new Integer((String) entry.getKey()), entry.getValue());
		}
		Map cols = new TreeMap();
		Map.Entry entry = null;
		while (colIter.hasNext()) {
			entry = (Map.Entry) colIter.next();
			cols.put(new Integer((String) entry.getKey()), entry.getValue());
		}
		request.setAttribute("rows", rows);
		request.setAttribute("cols", cols);
		return new ActionForward("/bkcomp/tb/tbsearch/distill_data/choice2.jsp");
	}

	private DataBaseFactory getDatabase() {
		try {
			// Uses an admin authorization. If the factory refuses it, the stack trace is printed
			// and null is returned.
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析报表数据
	 */
	public ActionForward ShowDataHandler(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		HttpSession session = request.getSession();
		String tableId = (String) session.getAttribute("destill_tableId");
		String rptID = (String) session.getAttribute("destill_rptId");
		String year = (String) session.getAttribute("destill_year");
		// Units and names come from Choice2Handler. The "row" and "col" parameters must each have
		// at least one value, or the loops below fail.
		String[] units = (String[]) session.getAttribute("destill_units");
		String[] unitNames = (String[]) session.getAttribute("destill_unitnames");
		String[] rows = request.getParameterValues("row");
		String[] cols = request.getParameterValues("col");

		StatisticTable statisticTable = new StatisticTable(rptID, tableId);
		Map mapRows = statisticTable.getRows();
		Map mapCols = statisticTable.getCols();
		Map bczlrows = new LinkedHashMap();
		Map bczlcols = new LinkedHashMap();
		Collection colNames = new ArrayList();
		Collection rowNames = new ArrayList();
		Collection rowValues = new ArrayList();
		//表名和列名无法绑定参数，只允许字母、数字和下划线
		boolean safeNames = tableId != null && tableId.matches("\\w+")
				&& StringHelper.join(",",cols).matches("[\\w,]+");
		//查询数据
		for (int i = 0; i < units.length; i++) {
			// This prefixes each column id with "J". For example, cols {"3","5"} join to "3,5",
			// which becomes "J3,J5".
			String colids = "J"+StringHelper.join(",",cols).replaceAll(",",",J");
			StringBuffer sb = new StringBuffer();
			sb.append("select ROWSID,");sb.append(colids);sb.append(" from ");sb.append(tableId);
			sb.append(" where unitId=? and datadate=? and rowsId in(");
			// The values are bound in order: unit id, year, then one value per requested row. For
			// example, rows {"1","4"} give the clause "rowsId in(?,?)" and the values [unit, year,
			// "1", "4"].
			String[] values = new String[rows.length + 2];
			values[0] = units[i];
			values[1] = new StringBuffer(String.valueOf(year)).toString();
			for (int r = 0; r < rows.length; r++) {
				sb.append(r == 0 ? "?" : ",?");
				values[r + 2] = rows[r];
			}
			sb.append(")");
			Collection coll = safeNames ? this.getDatabase().output(sb.toString(), values) : null;
			//组装
			for (int j = 0; j < rows.length; j++) {
				Iterator iterRow = coll==null?null:coll.iterator();
				DBRow _row = new DBRow();
				while(iterRow!=null&&iterRow.hasNext()){
					DBRow row = (DBRow)iterRow.next();
					String rowsid = (String)row.getField("ROWSID").getValue();
					if(rowsid.equals(rows[j])){
						_row = row;
						break;
					}
				}
				Collection colValues = new ArrayList();
				for (int k = 0; k < cols.length; k++) {
					// A column absent from the row reads as "0". A present value is cast to
					// String, so the column values must be strings.
					String cellValue = _row.getField("J"+cols[k])==null?"0":(String)_row.getField("J"+cols[k]).getValue();
					colValues.add(cellValue);
				}
				// rowValues is a flat list in unit-major order. For 2 units and 3 rows it holds 6
				// lists, and the first 3 belong to the first unit. The JSP pairs them with
				// unitNames and rowNames by position.
				rowValues.add(colValues);
			}
		}
		for (int i = 0; i < rows.length; i++) {
			rowNames.add(mapRows.get(rows[i]));
		}
		//波次列处理
		Map bczlcolmap = new HashMap();
		// Column names follow the request order of the col parameters and are looked up in the
		// table's column map.
		for (int i = 0; i < cols.length; i++) {
			if (!bczlcols.containsKey(cols[i])) {
				colNames.add(mapCols.get(cols[i]));
			}else{
				bczlcolmap.put(cols[i], "");
			}
		}
		if(!bczlcolmap.isEmpty()){
			Iterator oldcolIter = bczlcolmap.keySet().iterator();
			while(oldcolIter.hasNext()){
				String oldcolId = (String)oldcolIter.next();
				colNames.add(bczlcols.get(oldcolId));
			}
		}

		request.setAttribute("unitNames", unitNames);
		request.setAttribute("rowNames", rowNames);
		request.setAttribute("colNames", colNames);
		request.setAttribute("rowValues", rowValues);
		return new ActionForward("/bkcomp/tb/tbsearch/distill_data/show_data.jsp");

	}

	/**
	 * Produces the same attributes and page as ShowDataHandler. Instead of one query per unit, it
	 * builds a StatisticCell for every unit, row and column combination.
	 */
	public ActionForward OldShowDataHandler(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		HttpSession session = request.getSession();
		String tableId = (String) session.getAttribute("destill_tableId");
		String rptID = (String) session.getAttribute("destill_rptId");
		String year = (String) session.getAttribute("destill_year");
		String[] units = (String[]) session.getAttribute("destill_units");
		String[] unitNames = (String[]) session.getAttribute("destill_unitnames");
		String[] rows = request.getParameterValues("row");
		String[] cols = request.getParameterValues("col");

		StatisticTable statisticTable = new StatisticTable(rptID, tableId);
		Map mapRows = statisticTable.getRows();
		Map mapCols = statisticTable.getCols();
		Map bczlrows = new LinkedHashMap();
		Map bczlcols = new LinkedHashMap();
		Collection colNames = new ArrayList();
		Collection rowNames = new ArrayList();
		Collection rowValues = new ArrayList();

		for (int i = 0; i < units.length; i++) {
			for (int j = 0; j < rows.length; j++) {
				Collection colValues = new ArrayList();
				for (int k = 0; k < cols.length; k++) {
					String cellValue = "0";
					String row = "";
					String col = "";
					boolean colNotBczl = true;
					if (!bczlcols.containsKey(cols[k])) {
						row = rows[j];
						col = cols[k];
						colNotBczl = true;
					}
					else {
						row = rows[j];
						// A column listed in bczlcols is looked up under its negated id, so "5"
						// becomes "-5".
						col = Integer.toString(-Integer.parseInt(cols[k]));
						colNotBczl = false;
					}
					StatisticCell statisticCell = new StatisticCell(rptID,tableId, row, col);
					statisticCell.setUnitId(units[i]);
					// The session year must be numeric, or parsing throws here.
					statisticCell.setYear(Integer.parseInt(year));
					// A value is fetched only when the row and the column are on the same side,
					// both in the bczl maps or both outside them. A mixed pair is reported as "0".
					if (bczlrows.containsKey(rows[j]) && colNotBczl)
						cellValue = "0";
					if (bczlrows.containsKey(rows[j]) && !colNotBczl)
						cellValue = (String) statisticCell.getValue();
					if (!bczlrows.containsKey(rows[j]) && colNotBczl)
						cellValue = (String) statisticCell.getValue();
					if (!bczlrows.containsKey(rows[j]) && !colNotBczl)
						cellValue = "0";
					colValues.add(cellValue);
				}
				rowValues.add(colValues);
			}
		}
		for (int i = 0; i < rows.length; i++) {
			rowNames.add(mapRows.get(rows[i]));
		}
		Map bczlcolmap = new HashMap();
		for (int i = 0; i < cols.length; i++) {
			if (!bczlcols.containsKey(cols[i])) {
				colNames.add(mapCols.get(cols[i]));
			}else{
				bczlcolmap.put(cols[i], "");
			}
		}
		if(!bczlcolmap.isEmpty()){
			Iterator oldcolIter = bczlcolmap.keySet().iterator();
			while(oldcolIter.hasNext()){
				String oldcolId = (String)oldcolIter.next();
				colNames.add(bczlcols.get(oldcolId));
			}
		}

		request.setAttribute("unitNames", unitNames);
		request.setAttribute("rowNames", rowNames);
		request.setAttribute("colNames", colNames);
		request.setAttribute("rowValues", rowValues);
		return new ActionForward("/bkcomp/tb/tbsearch/distill_data/show_data.jsp");

	}

	/**
	 * 图例窗口
	 */
	public ActionForward BrowseDataHandler(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String rptID = request.getParameter("rptID");
		String year = request.getParameter("year");
		String unitId = request.getParameter("unit_id");
		String unitName ="";
		// These three parameters are URL-decoded again as UTF-8, on top of the container's own
		// decoding. Empty or missing values stay "".
		if(request.getParameter("unitName")!=null&&!request.getParameter("unitName").equals("")){
			unitName = URLDecoder.decode(request.getParameter("unitName"),"UTF-8");
		}
		String unitids = request.getParameter("unitids");
		String unitnames ="";
		if(request.getParameter("unitnames")!=null&&!request.getParameter("unitnames").equals("")){
			unitnames = URLDecoder.decode(request.getParameter("unitnames"),"UTF-8");
		}
		String rptnm = "";
		if(request.getParameter("rptnm")!=null&&!request.getParameter("rptnm").equals("")){
			rptnm = URLDecoder.decode(request.getParameter("rptnm"),"UTF-8");
		}
		// templateFile is the public URL of the report's template.cll. path is the same file on
		// the local disk, used only for the existence check.
		String templateFile = "http://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath() + "/cell_files/" + rptID;
		templateFile += "/template.cll";
		String path = request.getSession().getServletContext().getRealPath("/");
		path += "cell_files" + File.separator + rptID + File.separator + "template.cll";
		System.out.println(path);
		if (fileisexist(path)) {
			request.setAttribute("tempIsExist", "true");
		} else request.setAttribute("tempIsExist", "false");

		//获取数据
		CollectBO cbo = new CollectBO();
		// The data source returns an array whose element 0 is exposed as tplxys and element 1 as
		// tbvalues.
		Object[] lst = cbo.getRptNewDatas(year, rptID, unitId);
		request.setAttribute("year", year);
		request.setAttribute("rptID", rptID);
		request.setAttribute("unitId", unitId);
		request.setAttribute("unitName", unitName);
		request.setAttribute("templateFile", templateFile);
		request.setAttribute("unitnames", unitnames);
		request.setAttribute("unitids",unitids);
		request.setAttribute("rptnm", rptnm);
		request.setAttribute("tplxys",lst[0]);
		request.setAttribute("tbvalues",lst[1]);
		return new ActionForward("/bkcomp/tb/tbsearch/distill_data/browse_data_win.jsp");
	}

	/**
	 * 按机构查看，表外结构
	 */
	public ActionForward BrowseDataByUnit(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String rptID = request.getParameter("rptID");
		String year = request.getParameter("year");
		String unitId = request.getParameter("unit_id");
		String unitName = request.getParameter("unitName");
		// unitName is used as received, without the extra URL decoding that BrowseDataHandler
		// applies.
		String templateFile = "http://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath() + "/cell_files/" + rptID;
		templateFile += "/template.cll";
		String path = request.getSession().getServletContext().getRealPath("/");
		path += "cell_files" + File.separator + rptID + File.separator + "template.cll";
		String tempIsExist = "";
		if (fileisexist(path)) {
			tempIsExist = "true";
		} else tempIsExist="false";

		//获取数据
		CollectBO cbo = new CollectBO();
		Object[] lst = cbo.getRptNewDatas(year, rptID, unitId);
		StringBuffer tplxys = new StringBuffer();
		tplxys.append("[");
		// Both lists must line up by index. The i-th collection of values belongs to the i-th Tpl
		// in tplxysList.
		ArrayList tplxysList = (ArrayList) lst[0];
		Iterator itxy = tplxysList.iterator();
		boolean tplxys_flag = false;
		while(itxy.hasNext()){
			if(tplxys_flag) tplxys.append(",");
			Tpl tplxy = (Tpl)itxy.next();
			DBRow dr = tplxy.getR_row();
			// Each entry is appended using the DBRow's string form.
			tplxys.append(dr);
			tplxys_flag=true;
		}
		tplxys.append("]");

		StringBuffer tbvalues = new StringBuffer();
		tbvalues.append("[");
		ArrayList tbvaluesList = (ArrayList) lst[1];
		boolean tb_flag =false;
		Iterator itv  = tbvaluesList.iterator();
		int i = 0;
		while(itv.hasNext()){
			Collection values = (Collection)itv.next();

			Tpl tplxy = (Tpl)tplxysList.get(i);
			tplxy.getR_row();
			XY[][] xys = tplxy.getPosxy();

			Iterator it = values.iterator();
			while(it.hasNext()){
				DBRow row = (DBRow)it.next();
				// ROWSID is a 1-based row number that selects an entry of xys. Rows past the end
				// of xys are skipped.
				int rownm = Integer.parseInt(row.getStringValue("ROWSID"));
				if(rownm > xys.length) continue;
				XY[] rxy = xys[rownm-1];
				int j = 1;
				// The k-th entry of the row pairs with column "J"+k, counting from 1. For example,
				// template 0, ROWSID "2", entries (3,4),(5,4), with J1="10" and J2 null, emit
				// [3,4,0,10] and [5,4,0,0].
				for(XY xy:rxy){
					String _value = row.getStringValue("J"+j);
					if(_value==null) _value="0";
					if("".equals(_value)) _value="0";
					if(tb_flag)tbvalues.append(",");
					// The value is written unquoted, so each entry is a JSON array of four
					// numbers.
					tbvalues.append("[").append(xy.x).append(",").append(xy.y).append(",").append(i).append(",").append(_value).append("]");
					j++;
					tb_flag=true;
				}
			}

			i++;
		}

		tbvalues.append("]");



		StringBuffer outStr = new StringBuffer();
		// String fields go through jsonText. tempIsExist is only "true" or "false", so it is
		// written as is.
		outStr.append("{\"year\":\"").append(jsonText(year)).append("\",");
		outStr.append("\"rptID\":\"").append(jsonText(rptID)).append("\",");
		outStr.append("\"unitId\":\"").append(jsonText(unitId)).append("\",");
		outStr.append("\"unitName\":\"").append(jsonText(unitName)).append("\",");
		outStr.append("\"templateFile\":\"").append(jsonText(templateFile)).append("\",");
		outStr.append("\"tempIsExist\":\"").append(tempIsExist).append("\",");
		outStr.append("\"tplxys\":").append(tplxys).append(",");
		outStr.append("\"tbvalues\":").append(tbvalues).append("}");
		PrintWriter out = httpServletResponse.getWriter();
		out.println(outStr.toString());
		out.flush();

		return null;
	}

	//转义JSON字符串内容
	private static String jsonText(String s) {
		// String.valueOf turns a null argument into the text "null".
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length() + 16);
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '"') sb.append("\\\"");
			else if (c == '\\') sb.append("\\\\");
			else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\''
					|| c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.toString();
	}

	//判断文件是否存在，返回false表示无此路径（文件）存在
	public boolean fileisexist(String filepath) {
		File file = new File(filepath);
		// The result is true for any existing path, a directory as well as a file.
		return file.exists();
	}

	public String getFilePath(String rptID) {
		String path = null;
		// The classpath root must contain "/WEB-INF/classes/", or indexOf returns -1 and the
		// delete throws.
		path = getClass().getResource("/").getFile();
		StringBuffer sb = new StringBuffer(path);
		// Drops the leading character. For example, "/C:/app/WEB-INF/classes/" becomes
		// "C:/app/WEB-INF/classes/".
		sb.deleteCharAt(0);
		// The end index is exclusive, so the trailing "/" is kept. The path becomes "C:/app/", and
		// the result is then "C:/app/cell_files/" plus rptID.
		sb.delete(sb.indexOf("/WEB-INF/classes/"), sb.length() - 1);
		sb.append("cell_files/");
		path = sb.toString();
		path += rptID;
		return path;
	}

	/**
	 * 表头结构
	 */
	public ActionForward StructuresPageHandler(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String rptID = request.getParameter("rptID");
		// Builds the report's structure from rptID and passes the whole object to the JSP as
		// "statisticRpt".
		StatisticRpt statisticRpt = new StatisticRpt(rptID);
		request.setAttribute("statisticRpt", statisticRpt);
		return new ActionForward("/bkcomp/tb/tbsearch/distill_data/structures_page.jsp");
	}

}
