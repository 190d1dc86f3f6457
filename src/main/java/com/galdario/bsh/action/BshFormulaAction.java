/*
 * Struts dispatch action that serves formula trees and saved common query conditions to the
 * browser. execute logs the request, marks the response as uncached UTF-8 HTML and hands off to
 * DispatchAction, which chooses the handler method by name. The four formula handlers differ only
 * in how their SQL over BK_FORMULA_F filters on isvalid, appscope and appcj; each loads the
 * children of BK_ROOT through FormulaTreeLoad and prints them as JSON. The remaining handlers
 * delete, load, save and list rows of BK_CX_Common_Con keyed by CONID. Every handler writes its
 * reply directly and returns null, so no forward is followed.
 */
package com.galdario.bsh.action;

import com.galdario.bsh.tree.FormulaTreeLoad;
import com.galdario.bsh.util.ZeroSubFilterImp;
import com.galdario.dbutil.UUID;
import com.galdario.passport.UserSession;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.tree.TreeNode;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.util.WebParamUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class BshFormulaAction extends DispatchAction {

	
	/**
	 * Parameter values are URL-decoded only for the log; if decoding throws, for example on a
	 * stray % sign, the raw value is logged instead. The request itself is passed on unchanged.
	 */
	@Override
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception { 
		AgentLogger.info(new StringBuilder(String.valueOf(httpServletRequest.getRequestURI())).append(".....").toString());
		Enumeration names=null;
		names=httpServletRequest.getParameterNames();
		String name;
		while(names.hasMoreElements()){ 
			name=(String)names.nextElement();
			if(httpServletRequest.getParameter(name)!=null)
				try{
					AgentLogger.info(new StringBuilder(name).append("=")
							.append(URLDecoder.decode(httpServletRequest.getParameter(name),"UTF-8")).toString());					
					}catch (Exception e){
						AgentLogger.info(new StringBuilder(name).append("=")
								.append(httpServletRequest.getParameter(name)).toString());	
					}
		} 
		// These headers are set before dispatch, so every handler's reply, which is written
		// straight to the writer, goes out uncached and as UTF-8.
		httpServletResponse.setHeader("Pragma", "No-cache");
		  httpServletResponse.setHeader("Cache-Control", "no-cache");
		  httpServletResponse.setDateHeader("Expires", 0);		  
		  httpServletResponse.setContentType("text/html; charset=utf-8");	 	 
		return super.execute(actionMapping, actionForm, httpServletRequest,
				httpServletResponse);
	}
	
	 /**
	  * Returns formulas whose appscope is LATER or blank and whose appcj contains CON or is null,
	  * so a value such as CAL,CON also matches. The icon class is built from appcj, so CON gives
	  * ICO_CON.
	  */
	 public ActionForward getCONFormula(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request,  
	    		HttpServletResponse httpServletResponse) throws Exception {	    	

	    	FormulaTreeLoad treeload = new FormulaTreeLoad();
	    	treeload.treesql="select t.fmname text,t.code id,t.fcode fid,t.formula qtip,CONCAT('ICO_',t.appcj) iconCls " + 
	    			" ,t.fmdesc att1,t.fmexample att2,t.formula att3 from BK_FORMULA_F t where t.fcode=? and t.isvalid=1 " + 
	    			" and (t.appscope='LATER' or t.appscope is null or t.appscope='') and (t.appcj like '%CON%' or t.appcj is null) "  +
	    			" order by t.orderid asc";
	    	  	
	    	treeload.rootNodeId="BK_ROOT";
	    	// treesql must be set first, because its value at this point is what gets copied into
	    	// the new TreeConfig.
	    	treeload._config = new TreeConfig();
	    	treeload._config.setTreesql(treeload.treesql);
	    	
	    	String  snode = "BK_ROOT";	   			
			List list =treeload.getSubNodes(snode);
			List nlist = new ArrayList();
		    Iterator it = list.iterator();
		    TreeNode node= null;
		    // only nodes that have children are returned
		    while (it.hasNext()) {  
				node = (TreeNode)it.next();  
				 if(node.children!=null&&node.children.size()>0){
					nlist.add(node);
				}
				
		     }
		    
			PrintWriter out = httpServletResponse.getWriter();
			String outStr = "[]";			
			if(list==null)
			outStr = "[]";
			
			// Unlike the other formula handlers, this one serializes the filtered list itself with
			// json-lib, applying ZeroSubFilterImp as a property filter, and does not call
			// toJsonString.
			JsonConfig jsonConfig = new JsonConfig();
			jsonConfig.setJsonPropertyFilter(new ZeroSubFilterImp());
			JSONArray jsonList = JSONArray.fromObject(nlist,
					jsonConfig);
			
			outStr = jsonList.toString();

			out.println(outStr);
			out.flush();

			return null;
	    }
	 
	    
    /**
     * Returns valid formulas whose appscope is IMMEDIATE or blank and whose appcj contains CAL or
     * is null. The icon class comes from appscope, so IMMEDIATE gives ICO_IMMEDIATE. All top-level
     * nodes are sent, without the children filter that the CON handler applies.
     */
    public ActionForward getImmediateFormula(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		FormulaTreeLoad treeload = new FormulaTreeLoad();
		treeload.treesql = "select t.fmname text,t.code id,t.fcode fid,t.formula qtip,CONCAT('ICO_',t.appscope) iconCls "
				+ " ,t.fmdesc att1,t.fmexample att2,t.formula att3 from BK_FORMULA_F t where t.fcode=? and t.isvalid=1 "
				+ " and (t.appscope='IMMEDIATE' or t.appscope is null or t.appscope='') and (t.appcj like '%CAL%' or t.appcj is null) "
				+ " order by t.orderid asc";

		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		treeload._config.setTreesql(treeload.treesql);

		String snode = "BK_ROOT";
		List list = treeload.getSubNodes(snode);
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}
    
	/**
	 * Same as the immediate query but without the appscope condition, so LATER formulas with a CAL
	 * appcj are included as well.
	 */
	public ActionForward getCALFormula(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request,  
    		HttpServletResponse httpServletResponse) throws Exception {	    	

	    	FormulaTreeLoad treeload = new FormulaTreeLoad();
	    	treeload.treesql="select t.fmname text,t.code id,t.fcode fid,t.formula qtip,CONCAT('ICO_',t.appscope) iconCls " + 
	    			" ,t.fmdesc att1,t.fmexample att2,t.formula att3 from BK_FORMULA_F t where t.fcode=? and t.isvalid=1" + 
	    			" and (t.appcj like '%CAL%' or t.appcj is null) "  +
	    			" order by t.orderid asc";
	    	  	
	    	treeload.rootNodeId="BK_ROOT";
	    	treeload._config = new TreeConfig();
	    	treeload._config.setTreesql(treeload.treesql);
	    	
	    	String  snode = "BK_ROOT";    			
			List list =treeload.getSubNodes(snode);
			
			PrintWriter out = httpServletResponse.getWriter();
			out.println(treeload.toJsonString(list));
			out.flush();

			return null;

    }
	
   /**
    * Drops the isvalid, appscope and appcj conditions and returns every formula row under the
    * code, including inactive ones.
    */
   public ActionForward getALLFormula(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request,  
    		HttpServletResponse httpServletResponse) throws Exception {	    	

    	FormulaTreeLoad treeload = new FormulaTreeLoad();
    	treeload.treesql="select t.fmname text,t.code id,t.fcode fid,t.formula qtip,CONCAT('ICO_',t.appscope) iconCls " + 
    			" ,t.fmdesc att1,t.fmexample att2,t.formula att3 from BK_FORMULA_F t where t.fcode=?" + 
    			" order by t.orderid asc";
	    		   	
    	treeload.rootNodeId="BK_ROOT";
    	treeload._config = new TreeConfig();
    	treeload._config.setTreesql(treeload.treesql);
    	
    	String  snode = "BK_ROOT";    			
		List list =treeload.getSubNodes(snode);
		
		PrintWriter out = httpServletResponse.getWriter();			
		out.println(treeload.toJsonString(list));
		out.flush();

		return null;

}    
    
	/**
	 * Deletes the saved condition whose CONID equals the conSelID parameter and replies
	 * {success:true} or {success:false} according to the delete's result.
	 */
	public ActionForward removeCommonConData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		DBRow row = new DBRow();
		String tbname = "BK_CX_Common_Con";
		//主键
		row.add(new DataField(tbname, "CONID", "string", true, true, conSelID));
		TableData td = new TableData(tbname);
		td.addRow(row);
		boolean rok = BaseBO.getInstance().getDatabase().delete(td);
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{success:");
		out.print(rok);
		out.print("}");
		out.flush();
		return null;
	}
	
	/**
	 * Looks up one saved condition by CONID. If it is found, CONID, FILTERFORMULA, FILTERSHOW and
	 * FILTERSAVE are trimmed and JSON-quoted into a con object; if not, only {success:false} is
	 * written.
	 */
	public ActionForward loadCommonConData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		DBRow row = new DBRow();
		row.add(new DataField("BK_CX_Common_Con", "CONID", "string", true, true, conSelID));

		DBRow orow = BaseBO.getInstance().getByIdentify("BK_CX_Common_Con",
                row);
		if (orow != null) {
			String _v = null;
			String _value = null;
			PrintWriter out = httpServletResponse.getWriter();
			out.print("{success:");
			out.print(true);
			out.print(",con:{");
			_v = orow.getStringValue("CONID");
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

			// FILTERSTORE defaults to [] and is URL-encoded before quoting. URLEncoder turns
			// spaces into + and real plus signs into %2B, so replacing + restores spaces: "a b"
			// encodes to "a+b" and comes back as "a b", while "a+b" stays "a%2Bb".
			_v = orow.getStringValue("FILTERSTORE");
			try {
				if (_v == null) {
					_v = "[]";
				}
				_v = URLEncoder.encode(_v, "UTF-8");
				_v = _v.replaceAll("\\+", " ");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				_v = "[]";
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
	 * Inserts or updates one saved condition keyed by CONID. The main code is fixed at RS_A01.
	 */
	public ActionForward saveCommonConData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		DBRow row = new DBRow();
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		String conName = WebParamUtil.getChParameter(request, "conName");
		String filter_formula = WebParamUtil.getChParameter(request, "filter_formula");
		String filtersave = WebParamUtil.getChParameter(request, "filtersave");
		String filter_show = WebParamUtil.getChParameter(request, "filter_show");
		String filter_store = WebParamUtil.getChParameter(request, "filter_store");
		String maincode = "RS_A01";
		String unitcode = WebParamUtil.getChParameter(request, "unitcode");
		// When no unitcode parameter is sent, the session user's root unit is used, and the ADMIN
		// user is stored under SYSTEM instead.
		if (unitcode == null || "".equals(unitcode)) {
			UserSession user = UserSession.getUserSession(request);
			unitcode = user.getRootunitid();
			String ucode = user.getUcode();
			if ("ADMIN".equals(ucode)) {
				unitcode = "SYSTEM";
			}
		}
		String tbname = "BK_CX_Common_Con";
		// A missing or empty conSelID means a new condition, so a random UUID becomes its key.
		if("".equals(conSelID)||conSelID==null){
			// 主键值
			conSelID = UUID.randomUUID().toString();
		}
		//主键
		row.add(new DataField(tbname, "CONID", "string", true, true, conSelID));
		row.add(new DataField(tbname, "CONNAME", "string", true, false, conName));
		row.add(new DataField(tbname, "MAINCODE", "string", true, false, maincode));
		row.add(new DataField(tbname, "UNITCODE", "string", true, false, unitcode));
		row.add(new DataField(tbname, "FILTERFORMULA", "string", true, false, filter_formula));
		row.add(new DataField(tbname, "FILTERSHOW", "string", true, false, filter_show));
		row.add(new DataField(tbname, "FILTERSTORE", "string", true, false, filter_store));
		row.add(new DataField(tbname, "FILTERSAVE", "string", true, false, filtersave));
		TableData td = new TableData(tbname);
		td.addRow(row);
		// The same row serves as the key for the lookup: if no row exists, save is called;
		// otherwise update is called with the full row.
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow == null) {
			BaseBO.getInstance().getDatabase().save(td);
		} else {
			BaseBO.getInstance().getDatabase().update(td);
		}

		// success:true is written whatever save or update returns; only an exception prevents it.
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * Lists the saved conditions whose MAINCODE is RS_A01 as a tree, with each row giving its name
	 * as text, CONID as id and UNITCODE as parent id.
	 */
	public ActionForward loadCommonConList(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String maincode = "RS_A01";
		String unitcode = WebParamUtil.getChParameter(request, "unitcode");
		if (unitcode == null || "".equals(unitcode)) {
			UserSession user = UserSession.getUserSession(request);
			unitcode = user.getRootunitid();
			String ucode = user.getUcode();
			if ("ADMIN".equals(ucode)) {
				unitcode = "SYSTEM";
			}
		}

		// The resolved unit code is only echoed as the constant qtip column of every row and does
		// not filter the rows; a null unit code appears as the text null.
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		// the unit code is embedded as a literal, so quotes are doubled
		treeload.treesql = "select t.CONNAME text,t.CONID id,t.UNITCODE fid, '" + String.valueOf(unitcode).replace("'", "''")
				+ "' qtip,'Cls_table' iconCls from BK_CX_Common_Con t where MAINCODE=?  order by t.CONID asc";
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		treeload._config.setTreesql(treeload.treesql);
		// getSubNodes receives the main code here, whereas the formula handlers pass the root id
		// BK_ROOT.
		List list = treeload.getSubNodes(maincode);
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();

		return null;

	}
	
}
