/*
 * Struts dispatch handlers for a tree of saved query conditions and condition folders kept in
 * BK_CX_Common_Con. execute logs the request and sets no-cache and UTF-8 headers before
 * dispatching to a handler method. Handlers load, save, delete or reparent a record, or list one
 * level of children for the client tree. Each handler writes a brace-style result straight to the
 * response and returns null, so no forward follows.
 */
package com.galdario.cxhm.action;

import com.galdario.cxhm.bean.CxSearchConfig;
import com.galdario.cxhm.model.CxhmDAO;
import com.galdario.dbutil.UUID;
import com.galdario.passport.UserSession;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;
import com.altedor.util.WebParamUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.util.JSONUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class CommonCondAction extends DispatchAction {
	
	/**
	 * 打印请求信息
	 */
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
		AgentLogger.info(httpServletRequest.getRequestURI()+"....." );
		Enumeration names = null;
		names = httpServletRequest.getParameterNames();
		
		while(names.hasMoreElements()){
			String name = (String)names.nextElement();
			if(httpServletRequest.getParameter(name) != null){
				try{
					// Values are logged URL-decoded; if decoding throws, the raw value is logged
					// instead.
					AgentLogger.info(name+"=" +URLDecoder.decode(httpServletRequest.getParameter(name),"UTF-8"));
				}catch(Exception e){
					AgentLogger.info(name+"=" +httpServletRequest.getParameter(name));
				}
				
			}
		}
		
		httpServletResponse.setHeader("Pragma","No-cache"); 
		httpServletResponse.setHeader("Cache-Control","no-cache"); 
		httpServletResponse.setDateHeader("Expires", 0); 
		// Setting the content type here, before any handler calls getWriter, gives every handler's
		// writer UTF-8 output.
		httpServletResponse.setContentType("text/html; charset=utf-8");
		
		return super.execute(actionMapping, actionForm, httpServletRequest,
				httpServletResponse);
	}
	
	/**
	 * 删除导读条件
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward removeCommonConData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse httpServletResponse) throws Exception {
		// 获取参数
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		DBRow row = new DBRow();
		String tbname = "BK_CX_Common_Con";
		// CONID alone identifies the row to delete.
		row.add(new DataField(tbname, "CONID", "string", true, true, conSelID));
		TableData td = new TableData(tbname);
		td.addRow(row);
		boolean rok = false;
 		rok = BaseBO.getInstance().getDatabase().delete(td);
 
		PrintWriter out = httpServletResponse.getWriter();
		// The output has unquoted keys, such as {success:false} when the delete fails.
		out.print("{success:");
		out.print(rok);
		out.print("}");
		out.flush();
		return null;
	}
	
	/**
	 * This is the template for MoveNode's reply; a success gives {success:true,tips:'Move
	 * Successful'}.
	 */
	public String outString = "{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";
	
	public ActionForward MoveNode(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse httpServletResponse) throws Exception {
		// These parameters are read raw, not through getChParameter. index becomes CORDER, which
		// loadCommonConList uses for sibling order.
		String index = request.getParameter("index");//要插入的位置
		String FL = request.getParameter("newParentId");//新的父节点编号
		String nodeId = request.getParameter("nodeId");//移动的节点编号
		Query query = new Query();
		query
				.setQueryText("update BK_CX_Common_Con set FCONID=?,CORDER=? where CONID=?");
		query.setValues(new String[] { FL, index, nodeId });
		//更改记录序号和所属父节点
		boolean rok = false;
 		// The values are bound as parameters; rok reports whether the update ran.
 		rok = BaseBO.getInstance().getDatabase().executeQuery(new Query[] { query });

		PrintWriter out = httpServletResponse.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).replaceAll("SHOWMSG",
				rok ? "Move Successful" : "Move Failed"));
		out.flush();
		return null;
	}
	
	public ActionForward loadcxhmsql(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
 		CxhmDAO dao = new CxhmDAO();
 		// 获取参数
		String cxselid = WebParamUtil.getChParameter(request, "cxselid");
		CxSearchConfig cx = dao.LoadCXSC(cxselid);

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",FILTERSAVE:");
		// Only the SQL of the loaded search config is returned, JSON-quoted, under FILTERSAVE.
		out.print(JSONUtils.quote(cx.getSql()));
		out.print("}");
		out.flush();
 
		return null;
	}
	
	/**
	 * 根据Conid加载导读条件
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCommonConData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse httpServletResponse) throws Exception {
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		DBRow row = new DBRow();
 		row.add(new DataField("BK_CX_Common_Con", "CONID", "string", true, true, conSelID));
		// The lookup is by CONID; no match sends {success:false}.
		DBRow orow = BaseBO.getInstance().getByIdentify("BK_CX_Common_Con", row);
		if (orow != null) {
			String _v = null;
			String _value = null;
 			PrintWriter out = httpServletResponse.getWriter();
			out.print("{success:");
			out.print(true);
			out.print(",con:{");
			_v = orow.getStringValue("CONID");
			// Each value is trimmed before quoting, and a null value goes to JSONUtils.quote as
			// null.
			_value = JSONUtils.quote(_v != null ? _v.trim() : _v);
			out.print("CONID:");
			out.print(_value);
			_v = orow.getStringValue("FILTERFORMULA");
			_value = JSONUtils.quote(_v != null ? _v.trim() : _v);
			out.print(",FILTERFORMULA:");
			out.print(_value);
			_v = orow.getStringValue("FILTERSHOW");
			_value = JSONUtils.quote(_v != null ? _v.trim() : _v);
			out.print(",FILTERSHOW:");
			out.print(_value);
			_v = orow.getStringValue("FILTERSAVE");
			_value = JSONUtils.quote(_v != null ? _v.trim() : _v);
			out.print(",FILTERSAVE:");
			out.print(_value);
			_v = orow.getStringValue("FILTERSTORE");
			try{
				if(_v==null){
					_v="[]";
				}
				// FILTERSTORE is URL-encoded as UTF-8, then '+' is turned back into spaces. A
				// missing value is encoded from "[]", giving "%5B%5D".
				_v = URLEncoder.encode(_v,"UTF-8");
				_v = _v.replaceAll("\\+", " ");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				_v="[]";
			}
	 
			_value = JSONUtils.quote(_v != null ? _v.trim() : _v);
			out.print(",FILTERSTORE:");
			out.print(_value);
			out.print("}}");
			out.flush();
		} else {
			PrintWriter out = httpServletResponse.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
		}
 
		return null;
	}
	
	/**
	 * 保存当前导读条件
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveCommonConData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse httpServletResponse) throws Exception {
		DBRow row = new DBRow();
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		String conName = WebParamUtil.getChParameter(request, "conName");
		String filter_formula = WebParamUtil.getChParameter(request,"filter_formula");
		String filtersave = WebParamUtil.getChParameter(request,"filtersave");
		String filter_show = WebParamUtil.getChParameter(request, "filter_show");
		String filter_store = WebParamUtil.getChParameter(request, "filter_store");
		String fconID = WebParamUtil.getChParameter(request, "fconID");
		String maincode = WebParamUtil.getChParameter(request, "maincode");
		// SEARCH_RS_PERSON is an alias for RS_A01, and a null maincode also defaults to it; an
		// empty string is kept as is.
		if ("SEARCH_RS_PERSON".equals(maincode)) {
			maincode = "RS_A01";
		}
		// 默认查询主表为基础人员信息
		if (maincode == null) {
			maincode = "RS_A01";
		}
		String unitcode = WebParamUtil.getChParameter(request, "unitcode");
		// Without a unitcode parameter, the unit is taken from the session's root unit.
		if (unitcode == null || "".equals(unitcode)) {
			UserSession user = UserSession.getUserSession(request);
			unitcode = user.getRootunitid();
		}
		String tbname = "BK_CX_Common_Con";
		// A missing id means a new record with a random UUID.
		if ("".equals(conSelID) || conSelID == null) {
			// 增加
			conSelID = UUID.randomUUID().toString();
		}
		
		// Records with no parent are placed under BK_ROOT, the node loadCommonConList treats as
		// the top.
		if ("".equals(fconID) || fconID == null) {
			fconID = "BK_ROOT";
		}
		row.add(new DataField(tbname, "CONID", "string", true, true, conSelID));
		row.add(new DataField(tbname, "CONNAME", "string", true, false, conName));
		row.add(new DataField(tbname, "MAINCODE", "string", true, false, maincode));
		row.add(new DataField(tbname, "UNITCODE", "string", true, false,unitcode));
		row.add(new DataField(tbname, "FILTERFORMULA", "string", true,false, filter_formula));
		row.add(new DataField(tbname, "FILTERSHOW", "string", true, false,filter_show));
		row.add(new DataField(tbname, "FILTERSTORE", "string", true, false,filter_store));
		row.add(new DataField(tbname, "FILTERSAVE", "string", true, false,filtersave));
		row.add(new DataField(tbname, "FCONID", "string", true, false, fconID));
		TableData td = new TableData(tbname);
		td.addRow(row);
		// Whether the row exists decides between insert and update, so the same call both creates
		// and edits. A freshly generated id always leads to a save.
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
 
		boolean rok = false;
		if (orow == null) {
			rok = BaseBO.getInstance().getDatabase().save(td);
		} else {
			rok = BaseBO.getInstance().getDatabase().update(td);
		}	
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{success:");
		out.print(rok);
		out.print("}");
		out.flush();
		return null;
	}
	
	/**
	 * 保存共公条件分类
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveCommonConD(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse httpServletResponse) throws Exception {
		DBRow row = new DBRow();
		
		String conName = WebParamUtil.getChParameter(request, "conName");
		String maincode = WebParamUtil.getChParameter(request, "maincode");
		if ("SEARCH_RS_PERSON".equals(maincode)) {
			maincode = "RS_A01";
		}
		// 默认查询主表为基础人员信息
		if (maincode == null) {
			maincode = "RS_A01";
		}
		String unitcode = WebParamUtil.getChParameter(request, "unitcode");
		if (unitcode == null || "".equals(unitcode)) {
			UserSession user = UserSession.getUserSession(request);
			unitcode = user.getRootunitid();
		}
		
		String conSelID = WebParamUtil.getChParameter(request,"conSelID");
		String tbname = "BK_CX_Common_Con";
		if ("".equals(conSelID) || conSelID == null) {
			// 增加
			conSelID = UUID.randomUUID().toString();
		}
		row.add(new DataField(tbname, "CONID", "string", true, true,conSelID));
		
		// The lookup runs while the row holds only CONID, so it tests existence by id alone.
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
 
		row.add(new DataField(tbname, "CONNAME", "string", true, false,conName));
		TableData td = new TableData(tbname);
		
		
		// A new folder gets CTYPE 'D', which the list shows with folder_icon, and sits under
		// BK_ROOT. An existing record only has CONNAME updated.
		if (orow == null) {
			row.add(new DataField(tbname, "MAINCODE", "string", true,false, maincode));
			row.add(new DataField(tbname, "UNITCODE", "string", true,false, unitcode));
			row.add(new DataField(tbname, "CTYPE", "string", true, false,"D"));
			row.add(new DataField(tbname, "FCONID", "string", true, false,"BK_ROOT"));
			td.addRow(row);
			BaseBO.getInstance().getDatabase().save(td);
		} else {
			td.addRow(row);
			BaseBO.getInstance().getDatabase().update(td);
		}
		
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{success:");
		// success is always true here; the save or update result is not checked.
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	
	/**
	 * 加载条件列表
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCommonConList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse httpServletResponse) throws Exception {
		// node is the parent id whose direct children are listed, and it is bound to fconid.
		String node = request.getParameter("node");
		String maincode = WebParamUtil.getChParameter(request, "maincode");
		String filterText = WebParamUtil.getChParameter(request, "RegExp");
		String unitcode = WebParamUtil.getChParameter(request, "unitcode");
		
		if (unitcode == null || "".equals(unitcode)) {
			UserSession user = UserSession.getUserSession(request);
			unitcode = user.getRootunitid();
			// The ADMIN override applies only when no unitcode was sent. unitcode only fills the
			// constant qtip column and does not filter rows.
			String ucode = user.getUcode();
			if("ADMIN".equals(ucode)){
				unitcode = "SYSTEM";
			}
		}
		if ("SEARCH_RS_PERSON".equals(maincode)) {
			maincode = "RS_A01";
		}
		// 默认查询主表为基础人员信息
		if (maincode == null) {
			maincode = "RS_A01";
		}
		
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		StringBuffer sb = new StringBuffer();
		// The aliases give the row names a tree loader reads, as FormulaTreeLoad's getSubNodes
		// reads ID, TEXT, FID, QTIP and ICONCLS.
		sb.append("select t.CONNAME text,t.CONID id,t.UNITCODE fid,");
		sb.append(" '"+escapeSql(unitcode)+"' qtip,(case when t.CTYPE='D' then 'folder_icon' else 'cxhm_fzhm_cls' end) iconCls from BK_CX_Common_Con t ");
	
 		sb.append("where t.fconid=?");
 		
		if ("BK_ROOT".equals(node)) {
			// MAINCODE is filtered only when listing the root; deeper levels are selected by
			// parent id alone.
			sb.append(" and t.MAINCODE='" + escapeSql(maincode) + "' ");
  		}
		if (!"".equals(filterText) && filterText != null) {
			// The name filter is a substring match on CONNAME, with quotes escaped.
			sb.append(" and t.CONNAME like '%" + escapeSql(filterText) + "%' ");
		}
		
		// Rows sort by CTYPE, then by the CORDER that MoveNode sets, then by name.
		sb.append(" order by t.ctype asc ,t.CORDER asc,t.CONNAME asc ");
		treeload.treesql = sb.toString();
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		// getSubNodes runs the SQL held in _config, so the config must be set before the call,
		// with node as the single bound value.
		treeload._config.setTreesql(treeload.treesql);
		List list = treeload.getSubNodes(node);
 		
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		
		return null;

	}
	
	/**
	 * 转义拼入sql字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Single quotes are doubled, so O'Brien becomes O''Brien. A null stays null, and string
		// concatenation then writes it as null.
		return value == null ? null : value.replace("'", "''");
	}
}
