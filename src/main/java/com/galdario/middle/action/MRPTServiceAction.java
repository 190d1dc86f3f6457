/*
 * Struts dispatch handlers for report query conditions. They save, delete and load filter
 * conditions in the tables M_RPT_QUERY_CON and M_RPT_COMMON_CON, keyed by CONID, and pass the
 * list, tree and config requests to a shared MRptDao whose returned text is written out unchanged.
 * Each handler writes its reply straight to the response writer and returns null, so Struts
 * performs no forward. Replies are object literals with unquoted keys, such as {success:true},
 * rather than strict JSON. The save handlers look the row up by CONID first and then choose
 * between insert and update.
 */
package com.galdario.middle.action;

import com.galdario.dbutil.UUID;
import com.galdario.middle.dao.MRptDao;
import com.galdario.middle.util.MidCfgInstance;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.util.WebParamUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.util.JSONUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 报表中间类
 */
public class MRPTServiceAction extends BaseServiceAction {

	/**
	 * Created once per action instance; every handler below that delegates to the DAO goes through
	 * this one object.
	 */
	private MRptDao mrptdao = new MRptDao();
	
	/**
	 * 保存查询条件
	 * */
	public ActionForward saveQueryConData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String rptid = request.getParameter("rptid");
		// The report id from the request is mapped through MidCfgInstance to a report code, and
		// that code, not the raw id, is stored in RPCODE.
		String rpcode = MidCfgInstance.getInstance().getKeys(rptid);
		String tb = request.getParameter("tb");
		DBRow row = new DBRow();
		// The condition fields are read through WebParamUtil.getChParameter, whereas rptid and tb
		// above come from request.getParameter directly.
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		String conName = WebParamUtil.getChParameter(request,"conName");
		
		String filter_formula = WebParamUtil.getChParameter(request, "filter_formula");
		String filtersave = WebParamUtil.getChParameter(request, "filtersave");
		String filter_show = WebParamUtil.getChParameter(request, "filter_show");
		String filter_store = WebParamUtil.getChParameter(request, "filter_store");
		String tbname = "M_RPT_QUERY_CON";
		// An empty or missing id marks a new condition, which gets a random UUID as its key. The
		// "".equals form does not throw on null, so the order of the two tests is harmless.
		if("".equals(conSelID) || conSelID == null){
			conSelID = UUID.randomUUID().toString();
		}
		// CONID is the only field built with the fifth flag set to true. The lookup below and the
		// delete handlers build a row from this field alone.
		row.add(new DataField(tbname,"CONID","string",true,true,conSelID));
		row.add(new DataField(tbname,"CONNAME","string",true,false,conName));
		row.add(new DataField(tbname,"RPCODE","string",true,false,rpcode));
		row.add(new DataField(tbname,"TB","string",true,false,tb));
		row.add(new DataField(tbname,"FILTERFORMULA","string",true,false,filter_formula));
		row.add(new DataField(tbname,"FILTERSHOW","string",true,false,filter_show));
		row.add(new DataField(tbname,"FILTERSTORE","string",true,false,filter_store));
		row.add(new DataField(tbname,"FILTERSAVE","string",true,false,filtersave));
		TableData td = new TableData(tbname);
		td.addRow(row);
		// A freshly generated UUID finds no row, so the condition is saved. A client id that
		// already exists is updated in place. A client id that is not yet stored is inserted under
		// that id.
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname,row);
		if(orow==null)
			BaseBO.getInstance().getDatabase().save(td);
		else
			BaseBO.getInstance().getDatabase().update(td);
		// The reply is a fixed {success:true}. A failing save or update leaves the method as an
		// exception (it declares throws Exception) instead of producing {success:false}.
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	
	/**
	 * 保存通用查询条件
	 * */
	public ActionForward saveCommonConData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// Same flow as saveQueryConData, but it targets M_RPT_COMMON_CON and stores no TB column.
		String rptid = request.getParameter("rptid");
		String rpcode = MidCfgInstance.getInstance().getKeys(rptid);
		DBRow row = new DBRow();
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		String conName = WebParamUtil.getChParameter(request,"conName");
		
		String filter_formula = WebParamUtil.getChParameter(request, "filter_formula");
		String filtersave = WebParamUtil.getChParameter(request, "filtersave");
		String filter_show = WebParamUtil.getChParameter(request, "filter_show");
		String filter_store = WebParamUtil.getChParameter(request, "filter_store");
		// Conditions stored here carry no TB value, unlike those in M_RPT_QUERY_CON.
		String tbname = "M_RPT_COMMON_CON";
		if("".equals(conSelID) || conSelID == null){
			conSelID = UUID.randomUUID().toString();
		}
		row.add(new DataField(tbname,"CONID","string",true,true,conSelID));
		row.add(new DataField(tbname,"CONNAME","string",true,false,conName));
		row.add(new DataField(tbname,"RPCODE","string",true,false,rpcode));
		row.add(new DataField(tbname,"FILTERFORMULA","string",true,false,filter_formula));
		row.add(new DataField(tbname,"FILTERSHOW","string",true,false,filter_show));
		row.add(new DataField(tbname,"FILTERSTORE","string",true,false,filter_store));
		row.add(new DataField(tbname,"FILTERSAVE","string",true,false,filtersave));
		TableData td = new TableData(tbname);
		td.addRow(row);
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname,row);
		if(orow==null)
			BaseBO.getInstance().getDatabase().save(td);
		else
			BaseBO.getInstance().getDatabase().update(td);
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	
	/**
	 * 移除查询条件
	 * */
	public ActionForward removeQueryConData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// No id is generated here, so a missing conSelID is passed to the delete as it is.
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		DBRow row = new DBRow();
		String tbname = "M_RPT_QUERY_CON";
		row.add(new DataField(tbname,"CONID","string",true,true,conSelID));
		TableData td = new TableData(tbname);
		td.addRow(row);
		// The reply carries the delete call's own boolean, for example {success:false} when it
		// returns false.
		boolean rok = BaseBO.getInstance().getDatabase().delete(td);
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{success:");
		out.print(rok);
		out.print("}");
		out.flush();
		return null;
	}
	
	/**
	 * 移除通用查询条件
	 * */
	public ActionForward removeCommonConData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// Mirrors removeQueryConData against M_RPT_COMMON_CON.
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		DBRow row = new DBRow();
		String tbname = "M_RPT_COMMON_CON";
		row.add(new DataField(tbname,"CONID","string",true,true,conSelID));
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
	
	/*
	 * 加载查询条件数据
	 * */
	public ActionForward loadQueryConData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Reads one condition by CONID. On a hit it replies {success:true,con:{...}} with five
		// fields. On a miss it replies {success:false}.
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		DBRow row = new DBRow();
		row.add(new DataField("M_RPT_QUERY_CON","CONID","string",true,true,conSelID));
		DBRow orow = BaseBO.getInstance().getByIdentify("M_RPT_QUERY_CON",row);
		if(orow != null){
			String value = null;
			String quoted = null;	
			PrintWriter out = response.getWriter();			
			out.print("{success:");
			out.print(true);		
			out.print(",con:{");
			
			value = orow.getStringValue("CONID");
			// Each text column is trimmed and passed through JSONUtils.quote, which yields a
			// double-quoted, escaped string literal. A null column value reaches quote as null.
			quoted = JSONUtils.quote(value != null ? value.trim() : value);
			out.print("CONID:");
			out.print(quoted);
			
			value = orow.getStringValue("FILTERFORMULA");
			quoted = JSONUtils.quote(value != null ? value.trim() : value);
			out.print(",FILTERFORMULA:");
			out.print(quoted);
			
			value = orow.getStringValue("FILTERSHOW");
			quoted = JSONUtils.quote(value != null ? value.trim() : value);
			out.print(",FILTERSHOW:");
			out.print(quoted);
			
			value = orow.getStringValue("FILTERSAVE");
			quoted = JSONUtils.quote(value != null ? value.trim() : value);
			out.print(",FILTERSAVE:");
			out.print(quoted);
			
			value = orow.getStringValue("FILTERSTORE");
			// FILTERSTORE is URL-encoded as UTF-8 before quoting, so the client must decode it. A
			// null column is first replaced by "[]", which is sent as "%5B%5D".
			try{
				if(value == null)
					value = "[]";
				value = URLEncoder.encode(value, "UTF-8");
				// URLEncoder writes spaces as "+". Turning them back into spaces leaves the text
				// decodable with decodeURIComponent. For example, "a b" becomes "a+b" and then "a
				// b" again. A literal plus in the data is encoded as "%2B", so it is not touched
				// here.
				value = value.replaceAll("\\+", " ");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				value = "[]";
			}
			quoted = JSONUtils.quote(value != null ? value.trim() : value);
			out.print(",FILTERSTORE:");
			out.print(quoted);
			
			// Closes the con object and then the outer reply object.
			out.print("}}");
			out.flush();
		} else {
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
		}
		return null;
	}
	/**
	 * 加载通用查询条件数据
	 * 
	 * */
	public ActionForward loadCommonConData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Mirrors loadQueryConData against M_RPT_COMMON_CON, including the URL encoding of
		// FILTERSTORE.
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		DBRow row = new DBRow();
		row.add(new DataField("M_RPT_COMMON_CON","CONID","string",true,true,conSelID));
		DBRow orow = BaseBO.getInstance().getByIdentify("M_RPT_COMMON_CON",row);
		if(orow != null){
			String value = null;
			String quoted = null;	
			PrintWriter out = response.getWriter();			
			out.print("{success:");
			out.print(true);		
			out.print(",con:{");
			
			value = orow.getStringValue("CONID");
			quoted = JSONUtils.quote(value != null ? value.trim() : value);
			out.print("CONID:");
			out.print(quoted);
			
			value = orow.getStringValue("FILTERFORMULA");
			quoted = JSONUtils.quote(value != null ? value.trim() : value);
			out.print(",FILTERFORMULA:");
			out.print(quoted);
			
			value = orow.getStringValue("FILTERSHOW");
			quoted = JSONUtils.quote(value != null ? value.trim() : value);
			out.print(",FILTERSHOW:");
			out.print(quoted);
			
			value = orow.getStringValue("FILTERSAVE");
			quoted = JSONUtils.quote(value != null ? value.trim() : value);
			out.print(",FILTERSAVE:");
			out.print(quoted);
			
			value = orow.getStringValue("FILTERSTORE");
			try{
				if(value == null)
					value = "[]";
				value = URLEncoder.encode(value, "UTF-8");
				value = value.replaceAll("\\+", " ");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				value = "[]";
			}
			quoted = JSONUtils.quote(value != null ? value.trim() : value);
			out.print(",FILTERSTORE:");
			out.print(quoted);
			
			out.print("}}");
			out.flush();
		} else {
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
		}
		return null;
	}
	/**
	 * 加载用户查询条件列表数据
	 * */
	public ActionForward loadQueryConList(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		// The DAO builds the entire reply text from the request parameters, and it is printed here
		// without change.
		String sd = mrptdao.loadQueryConList(request);
		PrintWriter out = response.getWriter();
		out.print(sd);
		out.flush();
		return null;
	}
	
	/**
	 *  加载通用查询条件列表数据
	 * */
	public ActionForward loadCommonConList (ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		// The DAO builds the reply text for common conditions, and it is printed here without
		// change.
		String sd = mrptdao.loadCommonConList(request);
		PrintWriter out = response.getWriter();
		out.print(sd);
		out.flush();
		return null;
	}
	
	/**
	 * 获取表列树
	 * */
	public ActionForward getTbTree(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		// The DAO builds the reply text for the tree, and it is printed here without change.
		String sd = mrptdao.getTbTree(request);
		PrintWriter out = response.getWriter();
		out.print(sd);
		out.flush();
		return null;
	}
	
	/**
	 * 设置私有排序
	 * */
	public ActionForward PrivateRanks(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The DAO reports success as a boolean, and the handler turns it into the reply itself.
		boolean bok = mrptdao.PrivateRanks(request);
		PrintWriter out = response.getWriter();

		String OutStrF = "{success:%b,tips:%s}";
		// %b prints true or false, and tips is a quoted string. A failure gives
		// {success:false,tips:"设置失败!"} and a success gives an empty tips string. Unlike the other
		// handlers, nothing here calls flush.
		out.print(String.format(OutStrF, bok, (bok ? JSONUtils.quote("") : JSONUtils.quote("设置失败!"))));

		return null;
	}
	
	/**
	 * 加载自定义数据
	 * */
	public ActionForward loadZKCfg(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		// The reply text comes entirely from the DAO.
		String sd = mrptdao.loadZKCfg(request);
		PrintWriter out = response.getWriter();
		out.print(sd);
		out.flush();
		return null;
	}
	
	/**
	 * 保存自定义数据
	 * */
	public ActionForward saveZKCfg(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		// The DAO both saves the data and builds the reply text, which is written here without
		// change.
		String sd = mrptdao.saveZKCfg(request);
		PrintWriter out = response.getWriter();
		out.print(sd);
		out.flush();
		return null;
	}
	
	/**
	 * 加载字段扩展数据
	 * */
	public ActionForward loadNodeCfg(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		// The reply text comes entirely from the DAO.
		String sd = mrptdao.loadNodeCfg(request);
		PrintWriter out = response.getWriter();
		out.print(sd);
		out.flush();
		return null;
	}
	
	/**
	 * 保存字段扩展数据
	 * */
	public ActionForward saveNodeCfg(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		// The DAO both saves the data and builds the reply text, which is written here without
		// change.
		String sd = mrptdao.saveNodeCfg(request);
		PrintWriter out = response.getWriter();
		out.print(sd);
		out.flush();
		return null;
	}
}
