/*
 * Backs a browser-based report-layout editor as a Struts DispatchAction whose handlers all work on
 * one report configuration object kept in the HTTP session under NrpConfig.SESSION_NAME. Each
 * handler reads request parameters, reads or changes that session object (or loads, saves or
 * removes it through NrpConfigDAO), and writes its reply directly as JavaScript object-literal
 * text with unquoted keys and a success flag. Every handler other than execute returns null, so
 * Struts forwards nowhere. A configuration must first be put in the session by newNrpConfig,
 * OpenTable or SaveTable, because most editing handlers read it without checking. OpenTable and
 * SaveTable ask NrpConfigSessionFactory whether the table id is already held by another user, and
 * if so they refuse and name that user.
 */
package com.galdario.nrp.action;

import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.nrp.bean.ColNode;
import com.galdario.nrp.bean.Node;
import com.galdario.nrp.bean.NodePropertyFilterImp;
import com.galdario.nrp.bean.NrpConfig;
import com.galdario.nrp.bean.NrpConfigSessionBind;
import com.galdario.nrp.bean.NrpConfigSessionFactory;
import com.galdario.nrp.bean.RowNode;
import com.galdario.nrp.bean.TwoDim;
import com.galdario.nrp.model.NrpConfigDAO;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.passport.UserSession;
import com.galdario.util.AgentLogger;
import com.altedor.util.WebParamUtil;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Dispatch target for the report editor. Which public method runs is chosen by DispatchAction from
 * the request parameter named in the action mapping.
 */
public class NrpTableAction extends DispatchAction{
	 /**
	  * Common entry for every request. It logs the URI and each parameter, sets no-cache headers
	  * and the UTF-8 content type, and only then lets DispatchAction call the chosen handler. The
	  * handlers rely on this content type being set before they call getWriter.
	  */
	 public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
		 AgentLogger.info(httpServletRequest.getRequestURI() +".....");
   		Enumeration names = null;
		// Parameter names are walked once, and each value is logged as one "name=value" line.
		names = httpServletRequest.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (httpServletRequest.getParameter(name) != null) {
	            try{
	            	// The TEMPLATE parameter carries the whole editor template, so it is left out
	            	// of the log. It is still passed on to the handler.
	            	if(name.equalsIgnoreCase("TEMPLATE")){
	            		continue;
	            	}
	       	    	// Values are logged URL-decoded as UTF-8. If decoding throws, for example on a
	       	    	// stray '%' that isn't a valid escape, the catch logs the raw value, so a bad
	       	    	// value never stops the request.
	       	    	AgentLogger.info(name + "="
	                        +URLDecoder.decode(httpServletRequest.getParameter(name),"UTF-8"));
	            }catch(Exception e){
	            	AgentLogger.info(name + "="
	                        +httpServletRequest.getParameter(name));
	       	    	
	            }
			}
		}
		// These three headers stop browsers and proxies from caching replies. Expires 0 is the
		// epoch, so the reply is already stale.
		httpServletResponse.setHeader("Pragma", "No-cache");
		httpServletResponse.setHeader("Cache-Control", "no-cache");
		httpServletResponse.setDateHeader("Expires", 0);
		 httpServletResponse.setContentType("text/html; charset=utf-8");
		 // DispatchAction looks up the handler method by name through reflection, so renaming any
		 // public handler breaks the client calls that use that name.
		 return super.execute(actionMapping,  actionForm,  httpServletRequest,  httpServletResponse);
	 }
	 /**
	  * Starts a new report by putting an empty NrpConfig into the session, replacing any one
	  * there. The user-binding attribute is left as it was.
	  */
	 public ActionForward newNrpConfig(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		 NrpConfig table = new NrpConfig();
		 HttpSession session = request.getSession();
		 session.setAttribute(NrpConfig.SESSION_NAME , table);
		 PrintWriter out = response.getWriter();
		 out.print("{success:");
		 out.print(true);
		 out.print("}");
		 out.flush();
		 return null;
	 }
	 /*******************关闭报表配置*********************************/
	 public ActionForward NRpClose(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		 NrpConfig table = new NrpConfig();
		 HttpSession session = request.getSession();
		 // Both the configuration and its user binding are removed. Afterwards, handlers that
		 // check for a missing table reply success:false or an empty array.
		 session.removeAttribute(NrpConfig.SESSION_NAME );
		 session.removeAttribute(NrpConfig.SESSION_BIND_NAME);
		 PrintWriter out = response.getWriter();
		 out.print("{success:");
		 out.print(true);
		 out.print("}");
		 out.flush();
		 return null;
	 }
	 /*******************NRP2维显示*********************************/
	 public ActionForward get2Dim(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		 // Builds the two-dimensional view of the session table. TwoDim wraps the table, cal2Dim
		 // and calNodeXY are run in that order, and the table is then read back from TwoDim for
		 // output.
		 HttpSession session = request.getSession();
		 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		 TwoDim td = new TwoDim(table);
		 td.cal2Dim();
		 td.calNodeXY();
		 // The table returned by TwoDim replaces the local reference, so the serialized table
		 // reflects what TwoDim holds after both calculations.
		 table = td.getNrp();
		 JsonConfig jsonConfig = new JsonConfig();    
		 // JSON-lib asks this property filter about every property during serialization and drops
		 // those it accepts. This keeps the node graph's output limited to what
		 // NodePropertyFilterImp allows.
		 jsonConfig.setJsonPropertyFilter(new NodePropertyFilterImp());
		 JSONObject tableja = JSONObject.fromObject(table,jsonConfig);
		 PrintWriter out = response.getWriter();
		 out.print("{success:");
		 out.print(true);
		 out.print(",tdim:");
		 // td.toString() is written unquoted into the reply, so it must already be valid
		 // object-literal text.
		 out.print(td.toString());
		 out.print(",table:");
		 out.print(tableja.toString());
		 out.print("}");
		 out.flush();
		 return null;
	 }
	 /******************保存模板数据************************/
	 public ActionForward saveTempData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		 // TEMPLATE is read with plain getParameter rather than getChParameter. It replaces the
		 // session table's tableclob in memory only, and nothing is written to the database until
		 // SaveTable runs.
		 String template = request.getParameter("TEMPLATE");
		 HttpSession session = request.getSession();
		 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		 table.setTableclob(template);
		 PrintWriter out = response.getWriter();
		 out.print("{success:");
		 out.print(true);
		 out.print("}");
		 out.flush();
		 return null;
		}
	/******************保存报表过滤条件************************/
	 public ActionForward saveTableCondData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		 // Stores the table-level filter. The "filtersave" parameter goes into setFilter, while
		 // the other three go into fields with matching names.
		 String filter_formula = WebParamUtil.getChParameter(request, "filter_formula");
		 String filtersave = WebParamUtil.getChParameter(request, "filtersave");
		 String filter_show = WebParamUtil.getChParameter(request, "filter_show");
		 String filter_store = WebParamUtil.getChParameter(request, "filter_store");
		 HttpSession session = request.getSession();
		 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		 // With no configuration in the session, the reply is success:false and nothing is stored.
		 if(table==null){
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(false);
			 out.print("}");
			 out.flush();
		 }else{
			 table.setFilter(filtersave);
			 table.setFilter_store(filter_store);
			 table.setFilterformula(filter_formula);
			 table.setFiltershow(filter_show);
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print("}");
			 out.flush();
		 }
		 return null;
		}
    /*******************保存格子配置项**********************/
	 public ActionForward saveConfigData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		 // Updates the properties of one node and echoes the node back.
		 HttpSession session = request.getSession();
		 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		 // The node is found by nodeid when that is non-empty, and otherwise by grid position.
		 // Missing x or y count as 0, so a request with neither nodeid nor coordinates targets
		 // getNode(0,0).
		 String nodeid = request.getParameter("nodeid");
		 int x = Integer.parseInt( request.getParameter("x")==null?"0":request.getParameter("x"));
		 int y = Integer.parseInt( request.getParameter("y")==null?"0":request.getParameter("y"));
		 String nodename = WebParamUtil.getChParameter(request, "nodename");
		 String nodetext = WebParamUtil.getChParameter(request, "nodetext");
		 String filtertype = WebParamUtil.getChParameter(request, "filtertype");
		 String filter_formula = WebParamUtil.getChParameter(request, "filter_formula");
		 String filtersave = WebParamUtil.getChParameter(request, "filtersave");
		 String filter_show = WebParamUtil.getChParameter(request, "filter_show");
		 String filter_store = WebParamUtil.getChParameter(request, "filter_store");
		 String formula = WebParamUtil.getChParameter(request, "formula");
		 String formulascope = WebParamUtil.getChParameter(request, "formulascope");
		 String scan_his = request.getParameter("scan_his");
		 // scan_his defaults to "N" when it is absent, empty, or the literal text "undefined" that
		 // a JavaScript client sends for an unset variable.
		 if(scan_his==null||"".equals(scan_his)||"undefined".equals(scan_his)){
			 scan_his = "N";
		 }
		 String _cal_type = request.getParameter("cal_type");
		 // cal_type uses the same defaulting rule as scan_his, falling back to "0" before it is
		 // parsed.
		 if(_cal_type==null||"".equals(_cal_type)||"undefined".equals(_cal_type)){
			 _cal_type = "0";
		 }
		 int cal_type = Integer.parseInt(_cal_type);
		 // cal_decimalnum has no default. A missing or non-numeric value throws
		 // NumberFormatException before any node is changed.
		 int cal_decimalnum = Integer.parseInt(request.getParameter("cal_decimalnum"));
		 String cal_formula = WebParamUtil.getChParameter(request, "cal_formula");
		 String cal_show = WebParamUtil.getChParameter(request, "cal_show");
		 Node nnd = null;
		 if(nodeid!=null&&!"".equals(nodeid)){
			 nnd = table.getNodeByID(nodeid);
		 }else{
			 nnd = table.getNode(x,y);
		 }
		 // Every listed property is overwritten, including with null when the matching parameter
		 // was absent. The reply carries nnd.toString() so the client can refresh the node.
		 if(nnd!=null){
			 nnd.setNodename(nodename);
			 nnd.setNodetext(nodetext);
			 nnd.setFilterformula(filter_formula);
			 nnd.setFiltershow(filter_show);
			 nnd.setFiltersave(filtersave);
			 nnd.setFilter_store(filter_store);
			 nnd.setFiltertype(filtertype);
			 nnd.setCal_decimalnum(cal_decimalnum);
			 nnd.setCal_formula(cal_formula);
			 nnd.setCal_show(cal_show);
			 nnd.setCal_type(cal_type);
			 nnd.setScan_his(scan_his);
			 nnd.setFormula(formula);
			 nnd.setFormulascope(formulascope);
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print(",nd:");
			 out.print(nnd.toString());
			 out.print("}");
			 out.flush();
		 }else{
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(false);
			 out.print("}");
			 out.flush();
		 }
		 return null;
	 }
		/*******************保存NRP报表配置项**********************/
		public ActionForward saveNrpConfigData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			// Sets the report's header properties on the session table.
			HttpSession session = request.getSession();
			NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			// subttcolslenth is required. A missing or non-numeric value throws before any setter
			// runs.
			int subttcolslenth = Integer.parseInt(request.getParameter("subttcolslenth"));
			String tablename = WebParamUtil.getChParameter(request, "tablename");
			String dbrange = WebParamUtil.getChParameter(request, "dbrange");
			String tabletitle = WebParamUtil.getChParameter(request, "tabletitle");
			String subtabletitle = WebParamUtil.getChParameter(request, "subtabletitle");
			// At table level cal_type is kept as a string, whereas saveConfigData stores the
			// per-node cal_type as an int.
			String cal_type = WebParamUtil.getChParameter(request, "cal_type");
			table.setTablename(tablename);
			table.setDbrange(dbrange);
			table.setTabletitle(tabletitle);
			table.setSubttcolslenth(subttcolslenth);
			table.setSubtabletitle(subtabletitle);
			table.setCal_type(cal_type);
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);
			out.print("}");
			out.flush();
			return null;
		}
		/*******************删除报表配置*******************/
		public ActionForward RemoveTable(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			// Deletes a stored configuration by id through the DAO and echoes the DAO's boolean.
			// The session is left untouched.
			String rptableid = request.getParameter("rptableid");
			NrpConfigDAO dao = new NrpConfigDAO();
			boolean b = dao.RemoveNrpConfig(rptableid);
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(b);
			out.print("}");
			return null;
		}

		/********************加载报表配置表*******************/
		public ActionForward OpenTable(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			// Loads a stored configuration into the session, unless another user already has it
			// open.
			String rptableid = request.getParameter("rptableid");
			NrpConfigDAO dao = new NrpConfigDAO();
			HttpSession session = request.getSession();
			// This check happens before any load. getByNrpTableId reports whether the id is
			// already open, and getOpenTabByNrpTable returns the binding that records who holds
			// it.
			boolean hasopen = NrpConfigSessionFactory.getInstance().getByNrpTableId(rptableid);
			if(hasopen){
				NrpConfigSessionBind nsb = NrpConfigSessionFactory.getInstance().getOpenTabByNrpTable(rptableid);
				UserSession us = UserSession.getUserSession(request);
				// If the holder's ucode differs from the current user's, the handler stops and
				// replies with the holder's code and name in single quotes so the client can show
				// who has the report.
				if(!nsb.getUcode().equals(us.getUcode())){
					PrintWriter out = response.getWriter();
					out.print("{success:");
					out.print(false);
					out.print(",ucode:'");
					out.print(nsb.getUcode());
					out.print("'");
					out.print(",uname:'");
					out.print(nsb.getUname());
					out.print("'}");
					out.flush();
					return null;
				}
				// When the same user is reopening the report, the old session copy and binding are
				// dropped first.
				session.removeAttribute(NrpConfig.SESSION_NAME );
				session.removeAttribute(NrpConfig.SESSION_BIND_NAME);
			}
		 NrpConfig table = dao.LoadNrpConfig(rptableid);
			 // An unknown id, or any load that returns null, replies success:false and leaves the
			 // session as it is after the steps above.
			 if(table==null){
				 PrintWriter out = response.getWriter();
				 out.print("{success:");
				 out.print(false);
				 out.print("}");
				 out.flush();
			 }else {
				 // The loaded table and a fresh binding are stored together. The binding records
				 // the table id and the current user's code and name, which is what the lock check
				 // above reads back as holder details.
				 session.removeAttribute(NrpConfig.SESSION_NAME );
				 session.removeAttribute(NrpConfig.SESSION_BIND_NAME);
				 NrpConfigSessionBind nsb = new NrpConfigSessionBind(table.getRptableid());
				 UserSession usersession = UserSession.getUserSession(request);
				 nsb.setUcode(usersession.getUcode());
				 nsb.setUname(usersession.getUname());
				 session.setAttribute(NrpConfig.SESSION_NAME , table);
				 session.setAttribute(NrpConfig.SESSION_BIND_NAME , nsb);
				 PrintWriter out = response.getWriter();
				 out.print("{success:");
				 out.print(true);
				 out.print("}");
				 out.flush();
			 }
			return null;
		}

		/********************保存报表配置表*******************/
		public ActionForward SaveTable(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			// Persists the session table. The lock check is the same as in OpenTable, after which
			// the session is rebound to either the same object or a freshly loaded copy, depending
			// on savetype.
			String template = request.getParameter("TEMPLATE");
			String rptableid = request.getParameter("rptableid");
			String rptcode = request.getParameter("rptcode");
			String tablename = WebParamUtil.getChParameter(request, "tablename");
			// An absent or empty savetype becomes "save". Any other value takes the reload path
			// further down.
			String savetype = WebParamUtil.getChParameter(request, "savetype");
			if(savetype==null||"".equals(savetype)){
				savetype = "save";
			}
			HttpSession session = request.getSession();
			// The table is fetched before the lock check. The local reference stays valid even
			// after the session attributes are removed at the next step, so the updates below
			// still apply to that same object.
			NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			boolean hasopen = NrpConfigSessionFactory.getInstance().getByNrpTableId(rptableid);
			if(hasopen){
				NrpConfigSessionBind nsb = NrpConfigSessionFactory.getInstance().getOpenTabByNrpTable(rptableid);
				UserSession us = UserSession.getUserSession(request);
				if(!nsb.getUcode().equals(us.getUcode())){
					PrintWriter out = response.getWriter();
					out.print("{success:");
					out.print(false);
					out.print(",ucode:'");
					out.print(nsb.getUcode());
					out.print("'");
					out.print(",uname:'");
					out.print(nsb.getUname());
					out.print("'}");
					out.flush();
					return null;
				}else{
					session.removeAttribute(NrpConfig.SESSION_NAME );
					session.removeAttribute(NrpConfig.SESSION_BIND_NAME);
				}
			}
			// Only non-empty rptableid, rptcode and tablename parameters override the table's
			// values. Empty ones leave the stored values unchanged.
			if (rptableid != null && !"".equals(rptableid)) {
			    table.setRptableid(rptableid);
				}
			if (rptcode != null && !"".equals(rptcode)) {
			    table.setRpcode(rptcode);
				}
			if (tablename != null && !"".equals(tablename)) {
				table.setTablename(tablename);
			}
			table.setSavetype(savetype);
			// tableclob is replaced with TEMPLATE unconditionally, so it becomes null when the
			// client omits that parameter.
			table.setTableclob(template);
			NrpConfigDAO dao = new NrpConfigDAO();
			boolean b = dao.SaveNrpConfig(table);
			// For "save", the same in-memory object is put back into the session together with a
			// new binding for the current user.
			if("save".equals(table.getSavetype())){
			    NrpConfigSessionBind nsb = new NrpConfigSessionBind(table.getRptableid());
			    UserSession usersession = UserSession.getUserSession(request);
			    nsb.setUcode(usersession.getUcode());
			    nsb.setUname(usersession.getUname());
			    session.setAttribute(NrpConfig.SESSION_NAME , table);
			    session.setAttribute(NrpConfig.SESSION_BIND_NAME , nsb);
			}
			if(!"save".equals(table.getSavetype())){
				// For any other savetype, the configuration is reloaded from the DAO using the
				// rptableid request parameter, not the table's own id. That loaded copy then
				// replaces the session entries.
				table = dao.LoadNrpConfig(rptableid);
				session.removeAttribute(NrpConfig.SESSION_NAME );
				session.removeAttribute(NrpConfig.SESSION_BIND_NAME);
				NrpConfigSessionBind nsb = new NrpConfigSessionBind(table.getRptableid());
				UserSession usersession = UserSession.getUserSession(request);
				nsb.setUcode(usersession.getUcode());
				nsb.setUname(usersession.getUname());
				session.setAttribute(NrpConfig.SESSION_NAME , table);
				session.setAttribute(NrpConfig.SESSION_BIND_NAME , nsb);
			}
			PrintWriter out = response.getWriter();
			out.print("{success:");
			// The reply reflects only the DAO save result. The session is rebound whether the save
			// succeeded or not.
			out.print(b);
			out.print("}");
			out.flush();
			return null;
		}
		   /********************获取配置项树*******************/
				public ActionForward getNodeTreeConfig(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,  HttpServletResponse response)throws Exception {
					// Returns the top level of the row or column tree as an array. When there is
					// no table, the reply is a bare empty array rather than a success object.
					HttpSession session = request.getSession();
					NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
					if(table==null){
						 PrintWriter out = response.getWriter();
						 out.print("[]");
						 out.flush();
						 return null;
					}else{
					 // RorC selects the row root or the column root, case-insensitively. Any other
					 // value, including a missing one, yields "[]".
					 String rorc = request.getParameter("RorC");
					 Node RootNode = null;
					 if("ROW".equalsIgnoreCase(rorc)){
						    RootNode = table.getRowRootNode();
					 }else if("COL".equalsIgnoreCase(rorc)){
						    RootNode = table.getColRootNode();
					 }else{
						 PrintWriter out = response.getWriter();
						 out.print("[]");
						 out.flush();
						 return null;
					 }
					 ArrayList<Node> _ns = RootNode.getSubNodes();
					 StringBuffer nsb = new StringBuffer();
					 nsb.append("[");
					 // Each direct child of the root contributes its toTreeString(), and commas
					 // are placed before every element after the first. For example, two children
					 // a and b give "[a,b]", and no children give "[]".
					 if(RootNode.getSubNodes()!=null && RootNode.getSubNodes().size()>0){
						 int i = 0;
					     for(Node nd:_ns){
					            if(i!=0){
						    		nsb.append(",");
						    	}
						    	nsb.append(nd.toTreeString());
						    	i++;
					      }
					 }
					 nsb.append("]");
					 PrintWriter out = response.getWriter();
					 out.print(nsb.toString());
					 out.flush();
					 return null;
				  }
				}
		  /******************初始化编辑区************************/
		 public ActionForward reportEdit(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		     // Reports only whether a configuration is present in the session, without changing
		     // anything.
		     HttpSession session = request.getSession();
		     NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			 if(table==null){
				 PrintWriter out = response.getWriter();
				 out.print("{success:");
				 out.print(false);
				 out.print("}");
				 out.flush();
			 }else{
				 PrintWriter out = response.getWriter();
				 out.print("{success:");
				 out.print(true);
				 out.print("}");
				 out.flush();
			 }
		     return null;
		 }
		  /******************加载编辑区************************/
		 public ActionForward loadTempData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		     HttpSession session = request.getSession();
		     NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			 if(table==null){
				 PrintWriter out = response.getWriter();
				 out.print("{success:");
				 out.print(false);
				 out.print("}");
				 out.flush();
			 }else{
				 // The template is trimmed and then quoted by JSONUtils.quote, which escapes it
				 // and wraps it in double quotes. A null template is sent as an empty quoted
				 // string.
				 String template = table.getTableclob();
				 PrintWriter out = response.getWriter();
				 out.print("{success:");
				 out.print(true);
				 out.print(",TEMPLATE:");
				 out.print(JSONUtils.quote(template!=null?template.trim():""));
				 out.print("}");
				 out.flush();
			 }
		     return null;
		 }
		  /******************重置编辑区************************/
		 public ActionForward resetTempData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		     HttpSession session = request.getSession();
		     NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			 // Sends back tableoldclob rather than tableclob, using the same quoting. The session
			 // table itself is not modified here.
			 String template = table.getTableoldclob();
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print(",TEMPLATE:");
			 out.print(JSONUtils.quote(template!=null?template.trim():""));
			 out.print("}");
			 out.flush();
		     return null;
		 }
		  /******************插入列************************/
		 public ActionForward insertCol(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		     // x and count are required integers. The insertion is followed by calLevel, which
		     // every grid-structure handler below runs after its change.
		     int x =  Integer.parseInt(request.getParameter("x"));
		     int count  =  Integer.parseInt(request.getParameter("count"));
		     HttpSession session = request.getSession();
		     NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		     table.insertCol(x,count);
		     table.calLevel();
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print("}");
			 out.flush();
		     return null;
		 }
		  /******************插入行************************/
		 public ActionForward insertRow(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		     // Row counterpart of insertCol, taking y as the position and count.
		     int y =  Integer.parseInt(request.getParameter("y"));
		     int count  =  Integer.parseInt(request.getParameter("count"));
		     HttpSession session = request.getSession();
		     NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		     table.insertRow(y, count);
		     table.calLevel();
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print("}");
			 out.flush();
		     return null;
		 }
		  /******************合并单元格************************/
		 public ActionForward MergeCells(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		     // The block to merge runs from (x,y) to (ex,ey). All four are required integers, and
		     // calLevel runs after the change.
		     int x =  Integer.parseInt(request.getParameter("x"));
		     int y =  Integer.parseInt(request.getParameter("y"));
		     int ex =  Integer.parseInt(request.getParameter("ex"));
		     int ey =  Integer.parseInt(request.getParameter("ey"));
		     HttpSession session = request.getSession();
		     NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		     table.MergeCells(x,y,ex, ey);
		     table.calLevel();
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print("}");
			 out.flush();
		     return null;
		 }
		  /******************取消合并单元格************************/
		 public ActionForward UnmergeCells(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		     // Takes the same four corners as MergeCells and reverses that operation, followed by
		     // calLevel.
		     int x =  Integer.parseInt(request.getParameter("x"));
		     int y =  Integer.parseInt(request.getParameter("y"));
		     int ex =  Integer.parseInt(request.getParameter("ex"));
		     int ey =  Integer.parseInt(request.getParameter("ey"));
		     HttpSession session = request.getSession();
		     NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		     table.UnmergeCells(x,y,ex, ey);
		     table.calLevel();
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print("}");
			 out.flush();
		     return null;
		 }
		 /******************删除列************************/
		 public ActionForward deleteCol(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		     // Deletes count columns starting at x, then runs calLevel.
		     int x =  Integer.parseInt(request.getParameter("x"));
		     int count  =  Integer.parseInt(request.getParameter("count"));
		     HttpSession session = request.getSession();
		     NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		     table.deleteCol(x,count);
		     table.calLevel();
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print("}");
			 out.flush();
		     return null;
		 }
		 /******************删除行************************/
		 public ActionForward deleteRow(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		     // Deletes count rows starting at y, then runs calLevel.
		     int y =  Integer.parseInt(request.getParameter("y"));
		     int count  =  Integer.parseInt(request.getParameter("count"));
		     HttpSession session = request.getSession();
		     NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		     table.deleteRow(y, count);
		     table.calLevel();
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print("}");
			 out.flush();
		     return null;
		 }
		 /*******************获取报表编码***********************/
		 public ActionForward GetRpCode(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		     // Returns the report code wrapped in single quotes, or success:false when no
		     // configuration is loaded.
		     HttpSession session = request.getSession();
		     NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		     if(table==null){
				 PrintWriter out = response.getWriter();
				 out.print("{success:");
				 out.print(false);
				 out.print("}");
				 out.flush();
				 return null;
		     }
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print(",rpcode:'");
			 out.print(table.getRpcode());
			 out.print("'}");
			 out.flush();
		     return null;
		 }
		 /******************展示报表信息*********************/
		 public ActionForward showNrpSet(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
		     // Serializes the session table with the same property filter as get2Dim, but without
		     // any layout calculation.
		     HttpSession session = request.getSession();
		     NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		     if(table==null){
				 PrintWriter out = response.getWriter();
				 out.print("{success:");
				 out.print(false);
				 out.print("}");
				 out.flush();
				 return null;
		     }
			 JsonConfig jsonConfig = new JsonConfig();    
			 jsonConfig.setJsonPropertyFilter(new NodePropertyFilterImp());
			 JSONObject tableja = JSONObject.fromObject(table,jsonConfig);
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print(",table:");
			 out.print(tableja.toString());
			 out.print("}");
			 out.flush();
		     return null;
		 }
		 /*******************批量添加节点（以字典项划分记录规格）************************/
		 public ActionForward batchAddData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			 // Creates one child node for each dictionary value, each with a ready-made
			 // single-condition filter on indexcode.
			 String nodeid = request.getParameter("nodeid");
			 String indexcode = WebParamUtil.getChParameter(request, "indexcode");
			 String aboutcode = WebParamUtil.getChParameter(request, "aboutcode");
			 String operator = WebParamUtil.getChParameter(request, "operator");
			 String dics = WebParamUtil.getChParameter(request, "dics");
			 String type = WebParamUtil.getChParameter(request, "type");
			 HttpSession session = request.getSession();
			 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			 Node oldnd =null;
			 // The pseudo-id "BK_ROOT" stands for the row root or the column root, depending on
			 // type. Any other id is looked up as a real node.
			 if("BK_ROOT".equals(nodeid)&&"ROW".equalsIgnoreCase(type)){
				 oldnd = table.getRowRootNode();
			 }else if("BK_ROOT".equals(nodeid)&&"COL".equalsIgnoreCase(type)){
				 oldnd = table.getColRootNode();
			 }else{
				 oldnd = table.getNodeByID(nodeid);
			 }
			 // dics is split on commas, and each value becomes its own node. For example, "01,02"
			 // produces two nodes.
			 String[] cdics = dics.split(",");
			 for(String v:cdics){
				 // A type of "ROW" in any case creates a RowNode. Every other value, including
				 // null, creates a ColNode.
				 Node nd = "ROW".equalsIgnoreCase(type)? new RowNode():new ColNode();
				 String showexp="";
				 String sql = "";
				 // The operator string picks both a display phrase and a SQL condition, and '|' in
				 // an operator marks where the value goes inside the pattern. For example,
				 // indexcode F with operator "like '|%'" and value 01 gives "F like '01%'". An
				 // unmatched operator leaves both strings empty.
				 if("in".equalsIgnoreCase(operator)){
					 showexp = "包含...";
					 sql = indexcode +" in ('"+v+"')";
				 }else if("not in".equalsIgnoreCase(operator)){
					 showexp = "不包含...";
					 sql = indexcode +" not in ('"+v+"')";
				 }else if("like '|%'".equalsIgnoreCase(operator)){
					 showexp ="以...开头";
					 sql = indexcode +" like '"+v+"%'";
				 }else if("not like '|%'".equalsIgnoreCase(operator)){
					 showexp ="不以...开头";
					 sql = indexcode +" not like '"+v+"%'";
				 }else if("like '%|'".equalsIgnoreCase(operator)){
					 showexp ="以...结尾'";
					 sql = indexcode +" like '%"+v+"'";
				 }else if("not like '%|'".equalsIgnoreCase(operator)){
					 showexp ="不以...结尾";
					 sql = indexcode +" not like '%"+v+"'";
				 }else if("like '%|%'".equalsIgnoreCase(operator)){
					 showexp ="包含...";
					 sql = indexcode +" like '%"+v+"%'";
				 }else if("not like '%|%'".equalsIgnoreCase(operator)){
					 showexp ="不包含...";
					 sql = indexcode +" not like '%"+v+"%'";
				 }else if("=".equalsIgnoreCase(operator)){
					 showexp ="等于...";
					 sql = indexcode +" ='"+v+"'";
				 }else if("<>".equalsIgnoreCase(operator)){
					 showexp ="不等于...";
					 sql = indexcode +" <>'"+v+"'";
				 }
				 DictionaryInstanse  di = DictionaryInstanse.getInstance();
				 // The value's display name comes from dictionary aboutcode. That name replaces
				 // "..." in the phrase, with a space in front, and the result is wrapped in 【】
				 // after the index name.
				 String vs = di.getName(aboutcode, v);
				 String fs = "【"+NrpUtils.getIndexName(indexcode)+showexp.replace("...", " "+vs)+"】";
				 nd.setFnodeid(oldnd.getNodeid());
				 nd.setFnode(oldnd);
				 nd.setNodename(vs);
				 nd.setNodetext(fs);
				 nd.setFilterformula("@1");
				 nd.setFiltershow(fs);
				 nd.setFiltersave(sql);
				 // filter_store holds the same single condition in structured form, as an array of
				 // one object with the field name, operator and value.
				 nd.setFilter_store("[{fieldname:\""+indexcode+"\",operator:\""+operator+"\",value:\""+v+"\"}]");
				 nd.setFiltertype("RS_A01");
				 nd.setCal_decimalnum(0);
				 nd.setCal_type(2);
				 // sorder is set to the parent's current child count, so each new node goes to the
				 // end. For example, a parent with 3 children gives the new node sorder 3, and the
				 // next one in the loop gets 4.
				 nd.setSorder(oldnd.getSubNodes()==null?0:oldnd.getSubNodes().size());
				 // The node is first attached to its parent, and then registered with the table
				 // through the row or column method that matches type.
				 oldnd.addNode(nd);
				 Node nnd = null;
				 if("ROW".equalsIgnoreCase(type)){
					    nnd = table.addRowNodeByID(nd); 
				 }else{
					    nnd = table.addColNodeByID(nd);
				 }
			 }
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print("}");
			 out.flush();
			 return null;
		 }
		 /*******************增加节点************************/
		 public ActionForward SetConfigNode(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			 // Boolean.parseBoolean is true only for "true" in any case, so a missing sub
			 // parameter means "add a sibling".
			 boolean sub = Boolean.parseBoolean(request.getParameter("sub"));
			 String nodeid = request.getParameter("nodeid");
			 String type = request.getParameter("type");
			 HttpSession session = request.getSession();
			 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			 Node oldnd =null;
			 if("BK_ROOT".equals(nodeid)&&"ROW".equalsIgnoreCase(type)){
				 oldnd = table.getRowRootNode();
			 }else if("BK_ROOT".equals(nodeid)&&"COL".equalsIgnoreCase(type)){
				 oldnd = table.getColRootNode();
			 }else{
				 oldnd = table.getNodeByID(nodeid);
			 }
			 Node nd = "ROW".equalsIgnoreCase(type)? new RowNode():new ColNode();
			 // When sub is true the new node becomes the last child of the chosen node. Otherwise
			 // it becomes the last child of that node's parent, which makes it a sibling.
			 if(sub){
				 nd.setFnodeid(oldnd.getNodeid());
				 nd.setFnode(oldnd);
				 nd.setNodename("");
				 nd.setSorder(oldnd.getSubNodes()==null?0:oldnd.getSubNodes().size());
				 oldnd.addNode(nd);
			 }else{
				 Node fnode = oldnd.getFnode();
				 nd.setFnodeid(oldnd.getFnode().getNodeid());
				 nd.setFnode(oldnd.getFnode());
				 nd.setNodename("");
				 // As in batchAddData, the node's sorder is the parent's child count taken before
				 // the node is added.
				 nd.setSorder(fnode.getSubNodes()==null?0:fnode.getSubNodes().size());
				 fnode.addNode(nd);
			 }
			 Node nnd = null;
			 // The node is registered in the table after it is linked into the tree, and the
			 // registered node is what gets echoed back.
			 if("ROW".equalsIgnoreCase(type)){
				    nnd = table.addRowNodeByID(nd); 
			 }else{
				    nnd = table.addColNodeByID(nd);
			 }
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print(",nd:");
			 out.print(nnd.toString());
			 out.print("}");
			 out.flush();
			 return null;
		 }
		 /*******************设置单元格************************/
		 public ActionForward SetConfigCol(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			 // Marks the grid block (x,y)-(ex,ey) as a column node, either reusing the node
			 // already at (x,y) or creating a new one.
			 int x = Integer.parseInt(request.getParameter("x"));
			 int y = Integer.parseInt(request.getParameter("y"));
			 int ex = Integer.parseInt(request.getParameter("ex"));
			 int ey = Integer.parseInt(request.getParameter("ey"));
			 String text = WebParamUtil.getChParameter(request, "text");
			 HttpSession session = request.getSession();
			 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			 Node nd = table.getColNode(x, y);
			 Node nnd = null;
			 if(nd!=null){
				 // On an existing node, text fills in only a name or text that is null or empty.
				 // Values that are already set are kept.
				 if(text!=null&&!"".equals(text)){
					 if(nd.getNodename()==null ||"".equals(nd.getNodename())){
						 nd.setNodename(text);
					 }
					 if(nd.getNodetext()==null ||"".equals(nd.getNodetext())){
						 nd.setNodetext(text);
					 }
				 }
				 nnd = table.addColNode(nd);
			 }else{
				// A new node spans (x,y) to (ex,ey). calLevel runs only on this path, after the
				// node has been added.
				nd = new ColNode();
				nd.setXaxis(x);
				nd.setYaxis(y);
				nd.setEnd_xaxis(ex);
				nd.setEnd_yaxis(ey);
				nd.setNodename("".equals(text)?"":text);
				nd.setNodetext("".equals(text)?"":text);
				nnd = table.addColNode(nd);
				table.calLevel();
			 }
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print(",nd:");
			 out.print(nnd.toString());
			 out.print("}");
			 out.flush();
			 return null;
		 }
		 /**********************重置起始位置******************/
		 public ActionForward SetOriginalPos(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			 // Sets the content origin to (x,y) and makes the top title span rows 1 through y. For
			 // example, x=2 and y=3 give offsets 2 and 3 and top-title rows 1–3.
			 int x = Integer.parseInt(request.getParameter("x"));
			 int y = Integer.parseInt(request.getParameter("y"));
			 HttpSession session = request.getSession();
			 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			 table.setCoffsetx(x);
			 table.setCoffsety(y);
			 table.setToptitlesr(1);
			 table.setToptitleer(y);
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print("}");
			 out.flush();
		     return null;
		 }
		 /**********************设置表尾******************/
		 public ActionForward SetBottomTitle(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			 // Only y is stored, as the first row of the bottom title. x must still parse as an
			 // integer, or the request throws.
			 int x = Integer.parseInt(request.getParameter("x"));
			 int y = Integer.parseInt(request.getParameter("y"));
			 HttpSession session = request.getSession();
			 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			 table.setBottomtitlesr(y);
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print("}");
			 out.flush();
		     return null;
		 }
		 /********************获取节点属性设置值*******************/
		 public ActionForward getNodePro(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			 // Returns one node's properties, found by nodeid or by (x,y) with the same defaulting
			 // as saveConfigData.
			 String nodeid = request.getParameter("nodeid");
			 int x = Integer.parseInt( request.getParameter("x")==null?"0":request.getParameter("x"));
			 int y = Integer.parseInt( request.getParameter("y")==null?"0":request.getParameter("y"));
			 HttpSession session = request.getSession();
			 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			 Node nnd = null;
			 if(nodeid!=null&&!"".equals(nodeid)){
				 nnd = table.getNodeByID(nodeid);
			 }else{
				 nnd = table.getNode(x,y);
			 }
			 if(nnd!=null){
				 PrintWriter out = response.getWriter();
				 out.print("{success:");
				 out.print(true);
				 out.print(",nd:");
				 out.print(nnd.toString());
				 out.print("}");
				 out.flush();
			 }else{
				 PrintWriter out = response.getWriter();
				 out.print("{success:");
				 out.print(false);
				 out.print("}");
				 out.flush();
			 }
			 return null;
		 }
		 /***************取消配置节点*******************/
		 public ActionForward CancleConfigNode(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			 // Removes a node's configuration, either by id or by grid position when no id is
			 // given. Missing coordinates count as 0, and the reply echoes cancleNode's result.
			 String nodeid = request.getParameter("nodeid");
		   	 int x = Integer.parseInt( request.getParameter("x")==null?"0":request.getParameter("x"));
			 int y = Integer.parseInt( request.getParameter("y")==null?"0":request.getParameter("y"));
			 HttpSession session = request.getSession();
			 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			 Node nnd = null;
			 boolean cancleok = false;
			 if(nodeid!=null&&!"".equals(nodeid)){
				 cancleok = table.cancleNode(nodeid);
			 }else{
				 cancleok = table.cancleNode(x,y);
			 }
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(cancleok);
			 out.print("}");
			 out.flush();
			 return null;
		 }
		 /***************节点变换*******************/
		 public ActionForward NodeMove(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			 // Moves a node to a new parent at a given position within that parent's children.
			 String nodeid = request.getParameter("nodeid");
			 String oldfnodeid = request.getParameter("oldfnodeid");
			 String newfnodeid = request.getParameter("newfnodeid");
			 String index = request.getParameter("index");
			 HttpSession session = request.getSession();
			 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			 Node nnd = table.getNodeByID(nodeid);
			 Node newnnd = null;
			 Node oldnnd = null;
			 boolean bs = false;
			 if(nnd!=null){
				 // BK_ROOT is resolved through the moved node's own getColrow value, so a row node
				 // can only reach the row root and a column node only the column root.
				 if("BK_ROOT".equals(newfnodeid)&&nnd.getColrow().equalsIgnoreCase("ROW")){
					 newnnd = table.getRowRootNode();
				 }else if("BK_ROOT".equals(newfnodeid)&&nnd.getColrow().equalsIgnoreCase("COL")){
					 newnnd = table.getColRootNode();
				 } else{
					 newnnd = table.getNodeByID(newfnodeid);
				 }
				 
				 if("BK_ROOT".equals(oldfnodeid)&&nnd.getColrow().equalsIgnoreCase("ROW")){
					 oldnnd = table.getRowRootNode();
				 }else if("BK_ROOT".equals(oldfnodeid)&&nnd.getColrow().equalsIgnoreCase("COL")){
					 oldnnd = table.getColRootNode();
				 }else{
					 oldnnd = table.getNodeByID(oldfnodeid);
				 }
				 if(oldnnd!=null&&newnnd!=null){
					 // Removal happens before reparenting and insertion. The move succeeds only
					 // when the node and both the old and new parent resolve to nodes.
					 oldnnd.removeNode(nnd);
					 nnd.setFnodeid(newnnd.getNodeid());
					 nnd.setFnode(newnnd);
					 int _index = Integer.parseInt(index);
					 // moving within the same parent: the removal shifted later positions down by one
					 if(oldnnd.getNodeid().equals(newnnd.getNodeid())){
						 // For example, a node with sorder 1 moved to index 3 in the same parent
						 // goes in at 2, while a node with sorder 4 moved to index 1 stays at 1.
						 _index = nnd.getSorder()>_index? _index:_index-1;
					 }
					 newnnd.insertNode(nnd,_index);
					 bs = true;
				 }else{
					 bs = false;
				 }
			 }else{
				 bs = false;
			 }
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(bs);
			 out.print("}");
			 out.flush();
			 return null;
		 }
		 /*******************设置单元格************************/
		 public ActionForward SetConfigRow(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception {
			 // Row counterpart of SetConfigCol: it reuses the row node at (x,y) or creates a
			 // RowNode spanning to (ex,ey), then calls calLevel for a new node.
			 int x = Integer.parseInt(request.getParameter("x"));
			 int y = Integer.parseInt(request.getParameter("y"));
			 int ex = Integer.parseInt(request.getParameter("ex"));
			 int ey = Integer.parseInt(request.getParameter("ey"));
			 String text = WebParamUtil.getChParameter(request, "text");
			 HttpSession session = request.getSession();
			 NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
			 Node nd = table.getRowNode(x, y);
			 Node nnd = null;
			 if(nd!=null){
				 if(text!=null&&!"".equals(text)){
					 if(nd.getNodename()==null ||"".equals(nd.getNodename())){
						 nd.setNodename(text);
					 }
					 if(nd.getNodetext()==null ||"".equals(nd.getNodetext())){
						 nd.setNodetext(text);
					 }
				 }
				 nnd = table.addRowNode(nd);
			 }else{
				nd = new RowNode();
				nd.setXaxis(x);
				nd.setYaxis(y);
				nd.setEnd_xaxis(ex);
				nd.setEnd_yaxis(ey);
				nd.setNodename("".equals(text)?"":text);
				nd.setNodetext("".equals(text)?"":text);
				nnd = table.addRowNode(nd);
				table.calLevel();
			 }
			 PrintWriter out = response.getWriter();
			 out.print("{success:");
			 out.print(true);
			 out.print(",nd:");
			 out.print(nnd.toString());
			 out.print("}");
			 out.flush();
			 return null;
		 }
}
