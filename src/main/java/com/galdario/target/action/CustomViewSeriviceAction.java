/*
 * Serves the browser-side pickers that let a user choose and order search fields, list columns,
 * sort fields, salary report items and people, as Struts action methods that each write a
 * JSON-style response body and return null. Every handler resolves a user code (the "user"
 * parameter, else the session's ucode, else "SYSTEM"), runs SQL through BaseBO, CostomViewDAO's
 * JdbcTemplate or a raw connection, and prints the rows. Query pairs follow one shape: an
 * "Info"/"Nosel" query lists candidates not yet chosen, and a "Default"/"CustomInfo" query lists
 * the chosen ones, with "SYSTEM" rows acting as defaults. The save handlers delete a user's rows
 * for a view and form type and then insert the new selection with ORDERID or ORD taken from the
 * position in the submitted list. The salary handlers share state in BK_SAL_REPORT_SIGN, where
 * valid='false' rows hold a pending selection that overrides the valid='true' ones until
 * querySalSearchDefault deletes them.
 */
package com.galdario.target.action;

import com.galdario.dbutil.UUID;
import com.galdario.extjs.config.FormConfigs;
import com.galdario.passport.UserSession;
import com.galdario.target.model.CostomViewDAO;
import com.galdario.target.model.QueryDAO;
import com.galdario.target.util.IndexIconCls;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.util.JsonUtil;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.util.WebParamUtil;
import com.lantaria.workprogress.dao.WorkProgressDao;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no per-request state: every handler builds its own BaseBO, DAO and parameter lists, so one
 * instance can serve concurrent requests. The response template outString, used by the save
 * handlers, is not declared here and must carry the TRUE_OR_FALSE and SHOWMSG placeholders they
 * replace.
 */
public class CustomViewSeriviceAction extends BaseServiceAction {
    /**
     * Used only by the three save handlers to record a failed delete before they go on to the
     * inserts.
     */
    private static Logger logger = Logger
            .getLogger(CustomViewSeriviceAction.class);

    /**
     * Makes a value fit inside a single-quoted SQL literal by doubling backslashes first and then
     * quotes; for example a\b'c becomes a\\b''c. Doing backslashes first keeps the added quote
     * from being touched again. Used by getSortSelTargetIndex, whose table codes are spliced into
     * an IN list.
     */
    private static String escapeSqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    /**
     * Lists the search fields of view tableCode that the resolved user has not yet put into a
     * formtype 'S' selection, as {'data':[...]} with CODE and NAME per row.
     */
    public ActionForward querySearchInfo(ActionMapping actionMapping,
                      ActionForm actionForm, HttpServletRequest request, 
                      HttpServletResponse httpServletResponse) throws Exception{
         String tableCode = request.getParameter("tableCode");
         String ucode = null;
         BaseBO bo = new BaseBO();
         List Params = new ArrayList();
         // User resolution used across the class: an explicit "user" parameter wins; an absent or
         // empty one falls back to the logged-in session, and with no session the shared "SYSTEM"
         // user is used, whose rows act as the defaults.
         ucode = request.getParameter("user");
         if(ucode == null || "".equalsIgnoreCase(ucode)){
             UserSession user = UserSession.getUserSession(request);
             if(user == null){
                 ucode = "SYSTEM";
             }else{
                 ucode = user.getUcode();
             }
         }    
         // Order matters: the first ? in the SQL is the user in the subquery and the second is the
         // view code.
         Params.add(ucode);
         Params.add(tableCode);
         // The correlated NOT IN drops any acode the user already saved for this view, so a field
         // appears either here or in querySearchCustomInfo, never in both; HIDDEN fields are never
         // offered.
         String sql = " select t.acode code,t.showname name  from Targetment_Serach_Manage t " +
                        " where t.isvali='true' and t.acode not in (select tc.acode from targetment_search_constom tc " +
                        "   where t.vcode = tc.vcode and t.acode = tc.acode and tc.formtype ='S' and tc.ucode = ? )" +
                        " and  vcode = ? and isvali = 'true' and t.formtype <> 'HIDDEN' order by vcode";
         Collection co = bo.output(sql,Params.toArray());
         PrintWriter out = httpServletResponse.getWriter();
         // The body is the row JSON under a 'data' key written with single quotes, the format
         // every list handler here uses.
         out.println("{'data':" + bo.outJsonString(co) + "}" );
         out.flush();
         return null;
     }
    
    /**
     * Lists the salary items that may still be added to report reportid. reportid is required,
     * because equals is called on it directly and a missing parameter throws NullPointerException.
     */
    public ActionForward querySalInfo(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request, 
            HttpServletResponse httpServletResponse) throws Exception{
         String tableCode = request.getParameter("tableCode");
         String reportid = request.getParameter("reportid");
         String catcode = request.getParameter("catcode");
         String ucode = null;
         BaseBO bo = new BaseBO();
         List Params = new ArrayList();
         ucode = request.getParameter("user");
         if(ucode == null || "".equalsIgnoreCase(ucode)){
             UserSession user = UserSession.getUserSession(request);
             if(user == null){
                 ucode = "SYSTEM";
             }else{
                 ucode = user.getUcode();
             }
         }
         Params.add(ucode);
         Params.add(tableCode);
         String sql = "";
         List sqlParams = new ArrayList();
         // "gzt" joins item definitions to the category's items, excludes a fixed set of codes,
         // and keeps every type; the other named report ids keep only NUMBER items outside fcode
         // SYS and RS_A01.
         if(reportid.equals("gzt")){
             sql = "select p.code as CODE,p.cy_item_name NAME from targetment_manage t,bk_sal_cy_items p" +
             " where t.code= p.code and t.fcode=p.fcode and p.cat_code=? and p.code != 'ID' and p.code != 'STATE' and p.code != 'ABK0339'  " +
             "and p.code != 'AJS0114' and p.code != 'AJS0146' and p.code != 'AJS0147' and p.code != 'AJS0145' and p.code != 'AJS0144' and p.code != 'AJS0140' and p.code != 'AJS0120' and p.code != 'AJS0136' " +
             "and p.code != 'AJS0137' and p.code != 'AJS0138' and p.code != 'AJS0139' and p.code != 'AJS0134' and p.code != 'AJS0135' and p.code != 'AJS0126'  and p.code != 'AJS0125'  and p.code != 'AJS0113'  " +
             "and p.code != 'AJS0127' and p.code != 'AJS0128' and p.code != 'AJS0129' and p.code != 'AJS0130' and p.code != 'AJS0131' and p.code != 'AJS0132'  and p.code != 'AJS0119' " +
             "and p.code != 'AJS0133' and p.code != 'AJS0103' and p.code != 'AJS0101' and p.code != 'AJS0443' and p.code != 'AJS0102' and p.code != 'AJS0141'  " +
             "and p.code != 'ABK0302'  and p.code != 'ABK0350'  and p.code != 'ABK0352'   and p.code != 'ABK0338' and p.code != 'ABK0349'  and p.code != 'ABK0301' and p.code != 'NID' and p.code != 'MID' and p.code != 'A0101'" +
             "and p.code not in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) order by p.cy_sorder desc";
             // Parameters are added in the order of the ? marks: category code for p.cat_code,
             // then the report id for the BK_SAL_REPORT_SIGN subquery.
             sqlParams.add(catcode);
             sqlParams.add(reportid);
         }else if(reportid.equals("gzqmb")){
             sql = "select p.code as CODE,p.cy_item_name NAME from targetment_manage t,bk_sal_cy_items p" +
             " where t.code= p.code and t.fcode=p.fcode and p.cat_code=? and p.fcode not in('SYS','RS_A01') and t.type='NUMBER' " +
             "and p.code not in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) order by p.cy_sorder desc";
             sqlParams.add(catcode);
             sqlParams.add(reportid);
         }else if (reportid.equals("ryjgfx")) {
        	 sql = "select p.code as CODE,p.cy_item_name NAME from targetment_manage t,bk_sal_cy_items p" +
        	 " where t.code= p.code and t.fcode=p.fcode and p.cat_code=? and p.fcode not in('SYS','RS_A01') and t.type='NUMBER' " +
        	 "and p.code not in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) order by p.cy_sorder desc";
        	 sqlParams.add(catcode);
        	 sqlParams.add(reportid);
		}else if (reportid.equals("gzhzb")) {
        	 sql = "select p.code as CODE,p.cy_item_name NAME from targetment_manage t,bk_sal_cy_items p" +
        	 " where t.code= p.code and t.fcode=p.fcode and p.cat_code=? and p.fcode not in('SYS','RS_A01') and t.type='NUMBER' " +
        	 "and p.code not in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) order by p.cy_sorder desc";
        	 sqlParams.add(catcode);
        	 sqlParams.add(reportid);
		}else{
             // Any other report id reads targetment_manage alone under fcode RS_ABK03, so catcode
             // is not used and only the report id is bound.
             sql = " select  CODE CODE,NAME NAME from targetment_manage t where t.fcode='RS_ABK03' and t.type='NUMBER' and t.code !='SYS002' and t.code != 'ABK0305'  and t.code != 'ABK0306' and t.code != 'ABK0400' and t.ISVALI = 'true' and t.code not in " +
                    "(select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?)  order by t.code";
             sqlParams.add(reportid);
         }
         // The subquery excludes codes on the report regardless of their valid flag, so items in a
         // pending (valid='false') selection are not offered again here.
         Collection co = bo.output(sql,sqlParams.toArray());
         PrintWriter out = httpServletResponse.getWriter();
         out.println("{'data':" + bo.outJsonString(co) + "}" );
         out.flush();
         return null;
     }
    
    /**
     * Same candidate lists as querySalInfo, but the exclusion subquery counts only valid='true'
     * rows, so items that sit only in a pending selection still show as available. For example, an
     * item with just a valid='false' row for the report appears here but not in querySalInfo.
     */
    public ActionForward querySalSearchDefaultNosel(ActionMapping actionMapping, 
            ActionForm actionForm, HttpServletRequest request, 
            HttpServletResponse httpServletResponse) throws Exception{
            String tableCode = request.getParameter("tableCode");
            String reportid = request.getParameter("reportid");
            String catcode = request.getParameter("catcode");
            String ucode = null;
            BaseBO bo = new BaseBO();
            List Params = new ArrayList();
            ucode = request.getParameter("user");
            if(ucode == null || "".equalsIgnoreCase(ucode)){
                UserSession user = UserSession.getUserSession(request);
                if(user == null){
                    ucode = "SYSTEM";
                }else{
                    ucode = user.getUcode();
                }
            }
            Params.add(ucode);
            Params.add(tableCode);
            String sql = "";
            List sqlParams = new ArrayList();
            if(reportid.equals("gzt")){
             sql = "select p.code as CODE,p.cy_item_name NAME from targetment_manage t,bk_sal_cy_items p" +
            	 " where t.code= p.code and t.fcode=p.fcode and p.cat_code=? and p.code != 'ID' and p.code != 'STATE' and p.code != 'ABK0339'  " +
            	 "and p.code != 'AJS0114' and p.code != 'AJS0146' and p.code != 'AJS0147' and p.code != 'AJS0145' and p.code != 'AJS0144' and p.code != 'AJS0140' and p.code != 'AJS0120' and p.code != 'AJS0136' " +
            	 "and p.code != 'AJS0137' and p.code != 'AJS0138' and p.code != 'AJS0139' and p.code != 'AJS0134' and p.code != 'AJS0135' and p.code != 'AJS0126'  and p.code != 'AJS0125'  and p.code != 'AJS0113'  " +
            	 "and p.code != 'AJS0127' and p.code != 'AJS0128' and p.code != 'AJS0129' and p.code != 'AJS0130' and p.code != 'AJS0131' and p.code != 'AJS0132'  and p.code != 'AJS0119' " +
            	 "and p.code != 'AJS0133' and p.code != 'AJS0103' and p.code != 'AJS0101' and p.code != 'AJS0443' and p.code != 'AJS0102' and p.code != 'AJS0141'  " +
            	 "and p.code != 'ABK0302'  and p.code != 'ABK0350'  and p.code != 'ABK0352'   and p.code != 'ABK0338' and p.code != 'ABK0349'  and p.code != 'ABK0301' and p.code != 'NID' and p.code != 'MID' and p.code != 'A0101'" +
            	 "and p.code not in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ? and valid = 'true') order by p.cy_sorder desc";
             sqlParams.add(catcode);
             sqlParams.add(reportid);
            }else if(reportid.equals("gzqmb")){
             sql = "select p.code as CODE,p.cy_item_name NAME from targetment_manage t,bk_sal_cy_items p" +
        	 " where t.code= p.code and t.fcode=p.fcode and p.cat_code=? and p.fcode not in('SYS','RS_A01') and t.type='NUMBER' " +
        	 "and p.code not in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ? and valid = 'true') order by p.cy_sorder desc";
             sqlParams.add(catcode);
             sqlParams.add(reportid);
            }else if (reportid.equals("ryjgfx")) {
         	 sql = "select p.code as CODE,p.cy_item_name NAME from targetment_manage t,bk_sal_cy_items p" +
         	 " where t.code= p.code and t.fcode=p.fcode and p.cat_code=? and p.fcode not in('SYS','RS_A01') and t.type='NUMBER' " +
         	 "and p.code not in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ? and valid = 'true') order by p.cy_sorder desc";
         	 sqlParams.add(catcode);
         	 sqlParams.add(reportid);
         	}else if (reportid.equals("gzhzb")) {
        	 	sql = "select p.code as CODE,p.cy_item_name NAME from targetment_manage t,bk_sal_cy_items p" +
            	 " where t.code= p.code and t.fcode=p.fcode and p.cat_code=? and p.fcode not in('SYS','RS_A01') and t.type='NUMBER' " +
            	 "and p.code not in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ? and valid = 'true') order by p.cy_sorder desc";
        	 	sqlParams.add(catcode);
        	 	sqlParams.add(reportid);
         	}else {
		       	sql = " select  CODE CODE,NAME NAME from targetment_manage t where t.fcode='RS_ABK03' and t.type='NUMBER' and t.code !='SYS002' and t.code != 'ABK0305'  and t.code != 'ABK0306' and t.code != 'ABK0400' and t.ISVALI = 'true' and t.code not in " +
			       	"(select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ? and valid = 'true')  order by t.code";
		       	sqlParams.add(reportid);
		     }
             Collection co = bo.output(sql,sqlParams.toArray());
             PrintWriter out = httpServletResponse.getWriter();
             out.println("{'data':" + bo.outJsonString(co) + "}" );
             out.flush();
             return null;
        }
    
    /**
     * Returns the committed item list of report reportid ordered by ord, after first discarding
     * any pending selection.
     */
    public ActionForward querySalSearchDefault(ActionMapping actionMapping, 
                      ActionForm actionForm, HttpServletRequest request, 
                      HttpServletResponse httpServletResponse) throws Exception{
         String reportid = request.getParameter("reportid");
         String tableCode = request.getParameter("tableCode");
         String formType = request.getParameter("formType");
         String ucode = null;
            ucode = request.getParameter("user");
            if(ucode == null || "".equalsIgnoreCase(ucode)){
                UserSession user = UserSession.getUserSession(request);
                if(user == null){
                    ucode = "SYSTEM";
                }else{
                    ucode = user.getUcode();
                }
            }
         BaseBO bo = new BaseBO();
         List params = new ArrayList();
         params.add(tableCode);
         params.add(ucode);
         CostomViewDAO dao = new CostomViewDAO();
         // Runs before the select and drops every valid='false' row for the report, so after this
         // call querySalCustomInfo falls back to the valid='true' rows.
         String delsql = "delete from bk_sal_report_sign where listid = ? and valid = 'false'";
         
   		 dao.getJdbcTemplate().update(delsql, new Object[]{reportid});
         String sql = "";
         // For "gzt" the four codes that saveSalCustomView always prepends are filtered out, so
         // the client never sees the fixed leading items.
         if(reportid.equals("gzt")){
             sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
             " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? " +
             " and s.TARGETCODE != 'ABK0301'  and  s.TARGETCODE != 'A0101' and  s.TARGETCODE != 'MID'  and  s.TARGETCODE != 'NID' and s.valid = 'true' order by s.ord";
         }else if(reportid.equals("gzqmb")){
             sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
             " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? and s.valid = 'true' order by s.ord";
         }else if (reportid.equals("ryjgfx")) {
	         sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
	         " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? and s.valid = 'true' order by s.ord";
		 }else if (reportid.equals("gzhzb")) {
		     sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
		     " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? and s.valid = 'true' order by s.ord";
		 }else {
        	 sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
             " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? and s.valid = 'true' order by s.ord";
         }
         // Both ? marks take the report id: the first for the IN subquery, the second for
         // s.listid.
         Collection co = bo.output(sql,new Object[]{reportid, reportid});
         PrintWriter out = httpServletResponse.getWriter();
         out.println("{'data':" + bo.outJsonString(co) + "}" );
         out.flush();
         return null;
     }
    
    /**
     * Like querySearchInfo but always for the "SYSTEM" user, giving the fields not in the default
     * search selection of view tableCode.
     */
    public ActionForward querySearchDefaultNosel(ActionMapping actionMapping, 
                      ActionForm actionForm, HttpServletRequest request, 
                      HttpServletResponse httpServletResponse) throws Exception{
         String tableCode = request.getParameter("tableCode");
         String ucode = "SYSTEM";
         BaseBO bo = new BaseBO();
         List Params = new ArrayList();
         Params.add(ucode);
         Params.add(tableCode);
         String sql = " select t.acode code,t.showname name  from Targetment_Serach_Manage t " +
                        " where t.isvali='true' and t.acode not in (select tc.acode from targetment_search_constom tc " +
                        " where t.vcode = tc.vcode and t.acode = tc.acode and tc.formtype ='S' and tc.ucode = ? )" +
                        " and  vcode = ? and isvali = 'true' and t.formtype <> 'HIDDEN' order by vcode";
         Collection co = bo.output(sql,Params.toArray());
         PrintWriter out = httpServletResponse.getWriter();
         out.println("{'data':" + bo.outJsonString(co) + "}" );
         out.flush();
         return null;
      }
    
    /**
     * Returns the default ("SYSTEM", formtype 'S') search selection of view tableCode, in saved
     * ORDERID order.
     */
    public ActionForward querySearchDefault(ActionMapping actionMapping, 
                          ActionForm actionForm, HttpServletRequest request, 
                          HttpServletResponse httpServletResponse) throws Exception{
             String tableCode = request.getParameter("tableCode");
             String formType = "S";
             String ucode = "SYSTEM";
             BaseBO bo = new BaseBO();
             List params = new ArrayList();
             params.add(tableCode);
             params.add(ucode);
             params.add(formType);
             // Grouping by acode, name and orderid folds duplicate saved rows into one; the count
             // column is carried along with each group.
             String sql = " select t.acode code,tm.showname name ,count(distinct t.acode) " +
         		" from targetment_search_constom t,Targetment_Serach_Manage tm " +
         		" where tm.isvali='true' and t.vcode = tm.vcode and t.vcode =? and t.UCODE = ? and t.formtype = ? "+
         		" and t.acode = tm.acode and tm.formtype <> 'HIDDEN' group by t.acode,tm.showname,t.orderid order by t.orderid ";
             Collection co = bo.output(sql,params.toArray());
             PrintWriter out = httpServletResponse.getWriter();
             out.println("{'data':" + bo.outJsonString(co) + "}" );
             out.flush();
             return null;
        }
     
    
    /**
     * Returns the resolved user's saved selection for view tableCode and the requested formType,
     * in ORDERID order; parameters bind view, user, form type to match the ? order.
     */
    public ActionForward querySearchCustomInfo(ActionMapping actionMapping, 
                     ActionForm actionForm, HttpServletRequest request, 
                     HttpServletResponse httpServletResponse) throws Exception{
         String tableCode = request.getParameter("tableCode");
         String formType = request.getParameter("formType");
         String ucode = null;
         ucode = request.getParameter("user");
         if(ucode == null || "".equalsIgnoreCase(ucode)){
             UserSession user = UserSession.getUserSession(request);
             if(user == null){
                 ucode = "SYSTEM";
             }else{
                 ucode = user.getUcode();
             }
         }
         BaseBO bo = new BaseBO();
         List params = new ArrayList();
         params.add(tableCode);
         params.add(ucode);
         params.add(formType);
         String sql = " select t.acode code,tm.showname name ,count(distinct t.acode) " +
     		" from targetment_search_constom t,Targetment_Serach_Manage tm " +
     		" where tm.isvali='true' and t.vcode = tm.vcode and t.vcode =? and t.UCODE = ? and t.formtype = ? "+
     		" and t.acode = tm.acode and tm.formtype <> 'HIDDEN' group by t.acode,tm.showname,t.orderid order by t.orderid ";
         Collection co = bo.output(sql,params.toArray());
         PrintWriter out = httpServletResponse.getWriter();
         out.println("{'data':" + bo.outJsonString(co) + "}" );
         out.flush();
         return null;
     }
    
    /**
     * Returns the items shown for report reportid, choosing between the pending and the committed
     * selection.
     */
    public ActionForward querySalCustomInfo(ActionMapping actionMapping, 
            ActionForm actionForm, HttpServletRequest request, 
            HttpServletResponse httpServletResponse) throws Exception{
    	String reportid = request.getParameter("reportid");
    	String tableCode = request.getParameter("tableCode");
    	String formType = request.getParameter("formType");
        String ucode = null;
        ucode = request.getParameter("user");
        if(ucode == null || "".equalsIgnoreCase(ucode)){
            UserSession user = UserSession.getUserSession(request);
            if(user == null){
                ucode = "SYSTEM";
            }else{
                ucode = user.getUcode();
            }
        }
        BaseBO bo = new BaseBO();
        List params = new ArrayList();
        params.add(tableCode);
        params.add(ucode);
        CostomViewDAO dao = new CostomViewDAO();
        // Counts the pending rows; any count above zero means a selection saved by
        // saveSalCustomView is waiting, and it is shown instead of the committed one.
        String countSql = "select count(*) from BK_SAL_REPORT_SIGN where valid = 'false' and listid = ?";
        
        int signCount = dao.getJdbcTemplate().queryForInt(countSql, new Object[]{reportid});
        
        String sql = "";
        if(reportid.equals("gzt")){
            // With no pending rows the valid='true' list is shown; otherwise the valid='false'
            // list. For example, after a save that inserted five pending rows, signCount is 5 and
            // those five rows come back in their ORD order.
            if(signCount == 0){
                // For "gzt" the fixed codes A0101, NID, MID and ABK0301 are hidden in both
                // branches, matching querySalSearchDefault.
                sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
		           " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? " +
                   " and s.valid = 'true' "+
                   " and s.TARGETCODE != 'ABK0301'  and  s.TARGETCODE != 'A0101' and  s.TARGETCODE != 'MID'  and  s.TARGETCODE != 'NID'  order by s.ord";
            }else{
                sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
                " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? " +
                " and s.valid = 'false' "+
                " and s.TARGETCODE != 'ABK0301'  and  s.TARGETCODE != 'A0101' and  s.TARGETCODE != 'MID'  and  s.TARGETCODE != 'NID'  order by s.ord";
            }
         
        }else if(reportid.equals("gzqmb")){
            if(signCount == 0){
	            sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
	            " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? " +
	            " and s.valid = 'true' order by s.ord";
            }else{
	             sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
	             " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? " +
	             " and s.valid = 'false' order by s.ord";
            }
            
        }else if (reportid.equals("ryjgfx")) {
            if(signCount == 0){
	            sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
	            " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? " +
	            " and s.valid = 'true' order by s.ord";
            }else{
	             sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
	             " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? " +
	             " and s.valid = 'false' order by s.ord";
            }
		}else if (reportid.equals("gzhzb")) {
            if(signCount == 0){
	            sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
	            " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? " +
	            " and s.valid = 'true' order by s.ord";
            }else{
	            sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
	            " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? " +
	            " and s.valid = 'false' order by s.ord";
            }
		}else{
            if(signCount == 0){
                sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
        		" where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? " +
        		" and s.valid = 'true' order by s.ord";
            }else{
                sql = " select  CODE CODE,NAME NAME from targetment_manage t,BK_SAL_REPORT_SIGN s " +
                " where t.code = s.targetcode and t.code  in (select TARGETCODE from BK_SAL_REPORT_SIGN where listid = ?) and s.listid = ? " +
                " and s.valid = 'false' order by s.ord";
            }
        }
        // Both ? marks take the report id, as in querySalSearchDefault.
        Collection co = bo.output(sql,new Object[]{reportid, reportid});
        PrintWriter out = httpServletResponse.getWriter();
        out.println("{'data':" + bo.outJsonString(co) + "}" );
        out.flush();
        return null;
     }
    
    /**
     * Builds an ExtJS form description for query queryCode and returns it as a JSON object with
     * success, readerConfig and items.
     */
    public ActionForward querySearchCustomJSON(ActionMapping actionMapping, 
                          ActionForm actionForm, HttpServletRequest request, 
                          HttpServletResponse response) throws Exception{
             QueryDAO searchDao = new QueryDAO();
             String queryCode = request.getParameter("queryCode");
             String column = request.getParameter("column");
             // A missing "column" parameter means three columns; a non-numeric one makes
             // Integer.parseInt throw NumberFormatException.
             if(column == null){
                 column = "3";
             }
             FormConfigs sfc = new FormConfigs();
             List searchTarge = searchDao.GetAllQueryTargetMent(queryCode,request);
             // The targets must be added before setColumn and the getReaderstr/getItemstr calls,
             // since those read the configuration built here.
             sfc.AddConfig(searchTarge);
             sfc.setColumn(Integer.parseInt(column));
             Map<String,String> resultMap = new HashMap<String,String>();
             String outstr = "";
             PrintWriter out = response.getWriter();
             // The map is typed String to String, so success is sent as the string "true" rather
             // than a JSON boolean.
             resultMap.put("success", "true");
             resultMap.put("readerConfig",sfc.getReaderstr());
             resultMap.put("items",sfc.getItemstr());
             outstr = JsonUtil.getJsonString4JavaPOJO(resultMap);
             out.print(outstr);
             return null;
        }
     
     /**
      * 返回照片文件路径
      */
     public ActionForward gwGetZzzsmlZPhoto(ActionMapping mapping,
    	        ActionForm form, HttpServletRequest request,
    	        HttpServletResponse response) throws IOException {
    	    // The rows come back from gwGetZZZPath for the COWNED parameter; each row is expected
    	    // to carry a non-null FILEPATH, since toString is called on it.
    	    String COWNED = request.getParameter("COWNED");
    	    WorkProgressDao work = new WorkProgressDao();
    	    List listPath = work.gwGetZZZPath(COWNED);
    	    Iterator it = listPath.iterator();
    	    StringBuffer arrList= new StringBuffer();
    	    // Every FILEPATH is appended with no separator, so rows "a" and "b" give "ab"; no rows
    	    // give an empty value.
    	    while(it.hasNext()){
    	    	Map m = (Map)it.next();
    	    	String thisId = m.get("FILEPATH").toString();
    	    	arrList.append(thisId);
    	    }
    	    String path = arrList.toString();
    	    StringBuffer sb = new StringBuffer();
    	    // The path is written between double quotes as the value of "data"; it is not passed
    	    // through a JSON encoder.
    	    sb.append("{\"data\":");
    	    sb.append("\""+path+"\"");
    	    sb.append("}");
    	    response.setHeader("Pragma", "No-cache");
    	    response.setHeader("Cache-Control", "no-cache");
    	    response.setDateHeader("Expires", 0); 
    	    response.setContentType("text/html; charset=utf-8");
    	    response.getWriter().println(sb);
    	    response.getWriter().flush();
    	    return null;
    }
     
    
    
     /**
      * 返回照片文件路径
      */
     public ActionForward gwGetZzzsmlFPhoto(ActionMapping mapping,
    	        ActionForm form, HttpServletRequest request,
    	        HttpServletResponse response) throws IOException {
    	    // Same flow as gwGetZzzsmlZPhoto, but the paths come from gwGetZZFPath.
    	    String COWNED = request.getParameter("COWNED");
    	    WorkProgressDao work = new WorkProgressDao();
    	    List listPath = work.gwGetZZFPath(COWNED);
    	    Iterator it = listPath.iterator();
    	    StringBuffer arrList= new StringBuffer();
    	    while(it.hasNext()){
    	    	Map m = (Map)it.next();
    	    	String thisId = m.get("FILEPATH").toString();
    	    	arrList.append(thisId);
    	    }
    	    String path = arrList.toString();
    	    StringBuffer sb = new StringBuffer();
    	    sb.append("{\"data\":");
    	    sb.append("\""+path+"\"");
    	    sb.append("}");
    	    response.setHeader("Pragma", "No-cache");
    	    response.setHeader("Cache-Control", "no-cache");
    	    response.setDateHeader("Expires", 0); 
    	    response.setContentType("text/html; charset=utf-8");
    	    response.getWriter().println(sb);
    	    response.getWriter().flush();
    	    return null;
    }
    
     
     /**
      * 
      * 加载可选项树结构
      * */
     public ActionForward getSortSelTargetIndex(ActionMapping actionMapping, 
             ActionForm actionForm, HttpServletRequest request, 
             HttpServletResponse httpServletResponse) throws Exception{
                         
                         // Builds the selectable tree for query queryCode: first reads the
                         // comma-separated table codes stored for that view, then loads the
                         // matching TARGET_MANAGE nodes.
                         String queryCode = request.getParameter("queryCode");
                         DefaultTreeLoad treeload = new DefaultTreeLoad();
                         //从target_view表取出所有指标
                         BaseBO bo = new BaseBO();
                         String sql = "select tables from target_view  where vcode=?";
                         List Params = new ArrayList();
                         Params.add(queryCode);                 
                         Collection co = bo.output(sql,Params.toArray());
                         String tables="";
                         Iterator it=co.iterator();
                         // If several target_view rows match, the last one read wins; with none,
                         // tables stays empty.
                         while(it.hasNext()){
                             DBRow row = (DBRow)it.next();
                             tables=row.getStringValue("TABLES");
                         }
                         // The limit -1 keeps trailing empty entries, so "A,B," yields three
                         // codes, the last one empty.
                         String[] tableCodes = tables.split(",", -1);
                         for (int i = 0; i < tableCodes.length; i++) {
                             tableCodes[i] = escapeSqlLiteral(tableCodes[i]);
                         }
                         // Joining with "','" and wrapping in ('...') forms the IN list; for
                         // example A and B''C become ('A','B''C').
                         tables = StringUtils.join(tableCodes, "','");
                         // The node icon is chosen from type (2 or 1) and isvali, with 'folder'
                         // for any other type; qtip carries CODE@type, for example X01@1.
                         treeload.treesql="select t.name text,t.CODE id,t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," +
                         "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' " +
                         "when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " +
                         " from TARGET_MANAGE t  where t.CODE in ('"+tables+"')  and t.isvali = 'true' "  +
                         " order by t.CODE asc";
                         
                         // The tree loader hangs the loaded nodes under BK_ROOT.
                         treeload.rootNodeId = "BK_ROOT";
                         
                         // The SQL must be set on the config before getAllNodes, which reads it
                         // from there.
                         treeload._config = new TreeConfig();
                         treeload._config.setTreesql(treeload.treesql); 
                         List list = treeload.getAllNodes(new String[]{queryCode});
                         PrintWriter out = httpServletResponse.getWriter();
                         out.println(treeload.toJsonString(list));
                         out.flush();
                         return null; 
             }
                 
      
     /**
      * Replaces the resolved user's selection of fields for view tableCode and formType with the
      * comma-separated codes in itemselector, and for formType "L" also replaces the sort order
      * from sortindex.
      */
     public ActionForward saveCustomView(ActionMapping actionMapping, 
             ActionForm actionForm, HttpServletRequest request, 
             HttpServletResponse response) throws Exception{
             String tableCode = request.getParameter("tableCode");
             String formType = request.getParameter("formType");
             String sortindex = WebParamUtil.getChParameter(request, "sortindex");                   
             String ucode = null;
             ucode = request.getParameter("user");
             if(ucode == null || "".equalsIgnoreCase(ucode)){
                 UserSession user = UserSession.getUserSession(request);
                 if(user == null){
                     ucode = "SYSTEM";
                 }else{
                     ucode = user.getUcode();
                 }
             }
             String itemselector = request.getParameter("itemselector");
             // A missing itemselector is treated as an empty selection, so the call only clears
             // the saved rows.
             String[] arrItem = itemselector == null?new String[0]:itemselector.split(",");
             PrintWriter out = response.getWriter();
             boolean flag = true;
             // 先删除
             if(StringUtils.isNotBlank(tableCode)){
                 String sql = " DELETE FROM targetment_search_constom WHERE UCODE=? AND VCODE = ? AND FORMTYPE = ?"; 
                 // For list views ("L") the user's 'DA' sort rows are cleared too, since they are
                 // rebuilt from sortindex below.
                 if("L".equalsIgnoreCase(formType)){
                     sql = " DELETE FROM targetment_search_constom WHERE UCODE=? AND VCODE = ? AND (FORMTYPE = ? or FORMTYPE = 'DA')"; 
                 }
                 Connection c = null;
                 PreparedStatement pst = null;
                 // The delete uses its own connection, closed in finally before the inserts start;
                 // a failure here is logged and flagged but does not stop the inserts.
                 try{
                      c = BaseBO.getDatabaseConn();
                     pst = c.prepareStatement(sql);
                     pst.setString(1, ucode);
                     pst.setString(2, tableCode);
                     pst.setString(3, formType);
                     pst.executeUpdate();
                 }catch (Exception ex) {
                     logger.error("查询视图出错！", ex);
                     flag = false;
                 } finally {
                     DbUtils.closeQuietly(c, pst, null);
                 }
             }
             String sql = "";
             try{
                   CostomViewDAO dao = new CostomViewDAO();
                   // ORDERID is the position in the submitted list, counting from 1, and empty
                   // entries are skipped without renumbering: "a,,b" stores a with 1 and b with 3.
                   for(int i=0;i<arrItem.length;i++){
                         if(arrItem[i] != null && !arrItem[i].equals("")){
                             // Each row gets a fresh UUID as its ID; SHOWNAME and FCODE are stored
                             // empty.
                             String id = UUID.randomUUID().toString();
                             String acode = arrItem[i];
                             sql = "INSERT INTO targetment_search_constom(ID,UCODE,FORMTYPE,VCODE,ACODE,ORDERID,SHOWNAME,FCODE)" +
                                     " VALUES(?,?,?,?,?,?,?,?)";

                             dao.getJdbcTemplate().update(sql,new Object[]{id,ucode,formType,tableCode,acode,(i+1),"",""});
                         }
                   }
                   if("L".equalsIgnoreCase(formType)){
                       //保存排序信息
                       JSONArray sortjson = JSONArray.fromObject(sortindex);
                       for(int k = 0;k<sortjson.size();k++){
                           String cols = ((JSONObject)sortjson.get(k)).get("FIELDNAME").toString();
                           String da = ((JSONObject)sortjson.get(k)).get("SORTTYPE").toString();
                           String id = UUID.randomUUID().toString();
                           sql = "INSERT INTO targetment_search_constom(ID,UCODE,FORMTYPE,VCODE,ACODE,ORDERID,SHOWNAME,FCODE,DA)" +
                                 " VALUES(?,?,?,?,?,?,?,?,?)";

                           // Sort rows are stored under FORMTYPE 'DA' with the field name in
                           // ACODE, the direction in DA and the array position in ORDERID, which
                           // querySortDefault and querySortCustomInfo read back as fieldname,
                           // sorttype and sorder.
                           dao.getJdbcTemplate().update(sql,new Object[]{id,ucode,"DA",tableCode,cols,(k+1),"","",da});
                       }
                   }
                   
             }catch(Exception ex){
                 ex.printStackTrace();
                 flag = false;
             }
             // The outString template gets flag in place of TRUE_OR_FALSE and the matching success
             // or failure message in place of SHOWMSG.
             out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(flag)).replaceAll("SHOWMSG",flag?"保存成功":"保存失败"));
             out.flush();
             return null;
     }
     
     /**
      * Same delete-then-insert as saveCustomView for one formType only, leaving the 'DA' sort rows
      * untouched even for "L".
      */
     public ActionForward saveColumnCustomView(ActionMapping actionMapping, 
             ActionForm actionForm, HttpServletRequest request, 
             HttpServletResponse response) throws Exception{
             String tableCode = request.getParameter("tableCode");
             String formType = request.getParameter("formType");
             String ucode = null;
             ucode = request.getParameter("user");
             if(ucode == null || "".equalsIgnoreCase(ucode)){
                 UserSession user = UserSession.getUserSession(request);
                 if(user == null){
                     ucode = "SYSTEM";
                 }else{
                     ucode = user.getUcode();
                 }
             }
             String itemselector = request.getParameter("itemselector");
             // A missing itemselector clears the selection without inserting anything.
             String[] arrItem = itemselector == null?new String[0]:itemselector.split(",");
             PrintWriter out = response.getWriter();
             boolean flag = true;
             // 先删除
             if(StringUtils.isNotBlank(tableCode)){
                 String sql = " DELETE FROM targetment_search_constom WHERE UCODE=? AND VCODE = ? AND FORMTYPE = ?"; 
                 Connection c = null;
                 PreparedStatement pst = null;
                 try{
                      c = BaseBO.getDatabaseConn();
                     pst = c.prepareStatement(sql);
                     pst.setString(1, ucode);
                     pst.setString(2, tableCode);
                     pst.setString(3, formType);
                     pst.executeUpdate();
                 }catch (Exception ex) {
                     logger.error("查询视图出错！", ex);
                     flag = false;
                 } finally {
                     DbUtils.closeQuietly(c, pst, null);
                 }
             }
             String sql = "";
             try{
                   CostomViewDAO dao = new CostomViewDAO();
                   // ORDERID follows the submitted position from 1, with gaps where empty entries
                   // are skipped.
                   for(int i=0;i<arrItem.length;i++){
                         if(arrItem[i] != null && !arrItem[i].equals("")){
                             String id = UUID.randomUUID().toString();
                             String acode = arrItem[i];
                             sql = "INSERT INTO targetment_search_constom(ID,UCODE,FORMTYPE,VCODE,ACODE,ORDERID,SHOWNAME,FCODE)" +
                                     " VALUES(?,?,?,?,?,?,?,?)";

                             dao.getJdbcTemplate().update(sql,new Object[]{id,ucode,formType,tableCode,acode,(i+1),"",""});
                         }
                   }
                   
             }catch(Exception ex){
                 ex.printStackTrace();
                 flag = false;
             }
             // Reports flag through the outString template, as in saveCustomView.
             out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(flag)).replaceAll("SHOWMSG",flag?"保存成功":"保存失败"));
             out.flush();
             return null;
     }
     
     /**
      * Replaces the resolved user's 'DA' sort rows for view tableCode from the sortindex JSON and,
      * when isSavePerson is "true", also rewrites the stored person order.
      */
     public ActionForward saveSortCustomView(ActionMapping actionMapping, 
             ActionForm actionForm, HttpServletRequest request, 
             HttpServletResponse response) throws Exception{
             String tableCode = request.getParameter("tableCode");
             String sortindex = WebParamUtil.getChParameter(request, "sortindex");
             String ucode = null;
             ucode = request.getParameter("user");
             if(ucode == null || "".equalsIgnoreCase(ucode)){
                 UserSession user = UserSession.getUserSession(request);
                 if(user == null){
                     ucode = "SYSTEM";
                 }else{
                     ucode = user.getUcode();
                 }
             }
             PrintWriter out = response.getWriter();
             boolean flag = true;
             // 先删除
             if(StringUtils.isNotBlank(tableCode)){
                 // Only the sort rows are cleared; search and column selections for the view stay
                 // in place.
                 String sql = " DELETE FROM targetment_search_constom WHERE UCODE=? AND VCODE = ? AND FORMTYPE = 'DA'"; 
                 Connection c = null;
                 PreparedStatement pst = null;
                 try{
                      c = BaseBO.getDatabaseConn();
                     pst = c.prepareStatement(sql);
                     pst.setString(1, ucode);
                     pst.setString(2, tableCode);
                     pst.executeUpdate();
                 }catch (Exception ex) {
                     logger.error("查询视图出错！", ex);
                     flag = false;
                 } finally {
                     DbUtils.closeQuietly(c, pst, null);
                 }
             }
             String sql = "";
             try{
                   CostomViewDAO dao = new CostomViewDAO();
                       //保存排序信息
                       JSONArray sortjson = JSONArray.fromObject(sortindex);
                       for(int k = 0;k<sortjson.size();k++){
                           String cols = ((JSONObject)sortjson.get(k)).get("FIELDNAME").toString();
                           String da = ((JSONObject)sortjson.get(k)).get("SORTTYPE").toString();
                           String id = UUID.randomUUID().toString();
                           sql = "INSERT INTO targetment_search_constom(ID,UCODE,FORMTYPE,VCODE,ACODE,ORDERID,SHOWNAME,FCODE,DA)" +
                                 " VALUES(?,?,?,?,?,?,?,?,?)";

                           dao.getJdbcTemplate().update(sql,new Object[]{id,ucode,"DA",tableCode,cols,(k+1),"","",da});
                       }
                   
                   
             }catch(Exception ex){
                 ex.printStackTrace();
                 flag = false;
             }
             // Boolean.valueOf is true only for a case-insensitive "true"; a missing parameter
             // reads as false and skips the reorder.
             Boolean isSavePerson = Boolean.valueOf(request.getParameter("isSavePerson"));
             if (isSavePerson) {
            	 String sortidstr = WebParamUtil.getChParameter(request, "sortids");
            	 // sortids must be present when isSavePerson is true; the ids are used in the
            	 // order given.
            	 String[] sortids = sortidstr.split(",");
            	 
            	 PreparedStatement statement = null;
            	 Connection conn = null;
            	 boolean isAutoCommit = true;
            	 try {
					 conn = BaseBO.getDatabaseConn();
					 // The current auto-commit mode is kept so it can be restored after the batch,
					 // whichever way it ends.
					 isAutoCommit = conn.getAutoCommit();
					 conn.setAutoCommit(false);
            		 statement = conn.prepareStatement("update rs_a01 set rs_a01.aorder=? where rs_a01.id=?");
            		 // Each id gets aorder equal to its position from 1: "x,y,z" sets x to 1, y to
            		 // 2 and z to 3.
            		 int i = 1;
            		 for (String id : sortids) {
            			 statement.setInt(1, i);
            			 statement.setString(2, id);
            			 statement.addBatch();
            			 ++i;
            		 }
            		 // All updates go in one batch and one commit, so either every aorder changes
            		 // or, after the rollback below, none do.
            		 statement.executeBatch();
            		 conn.commit();
            		 conn.setAutoCommit(isAutoCommit);
					 
				} catch (SQLException sqle) {
					try {
						flag = false;
						// Rolls back the partly applied batch and restores the earlier auto-commit
						// mode before the connection is closed.
						conn.rollback();
						conn.setAutoCommit(isAutoCommit);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} finally {
					// Closing is done here whether the batch succeeded or not; a failure to close
					// also reports the save as failed.
					try {
						if (statement != null) statement.close();
						if (conn != null) conn.close();
					} catch (SQLException sqle) {
						flag = false;
					}
				}
			}
             // Reports flag through the outString template, covering both the sort rows and the
             // person order.
             out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(flag)).replaceAll("SHOWMSG",flag?"保存成功":"保存失败"));
             out.flush();
             return null;
     }
     
     
     /**
      * Saves a pending item selection for report reportid as valid='false' rows in
      * BK_SAL_REPORT_SIGN, which querySalCustomInfo then shows until querySalSearchDefault removes
      * them. reportid is required, as equals is called on it.
      */
     public ActionForward saveSalCustomView(ActionMapping actionMapping, 
             ActionForm actionForm, HttpServletRequest request, 
             HttpServletResponse response) throws Exception{
             request.getParameter("tableCode");
             request.getParameter("formType");
             String reportid = request.getParameter("reportid");
             // The USERCODE stored with each row comes from the "ucode" parameter, not from the
             // resolved user below.
             String _ucode = request.getParameter("ucode");
             WebParamUtil.getChParameter(request, "sortindex");
             String ucode = null;
             ucode = request.getParameter("user");
             if(ucode == null || "".equalsIgnoreCase(ucode)){
                 UserSession user = UserSession.getUserSession(request);
                 if(user == null){
                     ucode = "SYSTEM";
                 }else{
                     ucode = user.getUcode();
                 }
             }
             StringBuffer sb = new StringBuffer();
             String fixedStr = "A0101,NID,MID,";
             String itemselector = request.getParameter("itemselector");
             // For "gzt" the fixed codes A0101, NID and MID are put in front of the submitted
             // list, so they always take ORD 1 to 3; other reports use the list as sent.
             if (reportid.equals("gzt")) {
            	 itemselector = sb.append(fixedStr).append(itemselector).toString();
			}else{
				itemselector = request.getParameter("itemselector");
			}
             
             String[] arrItem = itemselector == null?new String[0]:itemselector.split(",");
             PrintWriter out = response.getWriter();
             boolean flag = true;
             String sql = "";
             try{
                   CostomViewDAO dao = new CostomViewDAO();
                   //查询sort模版中的code
                   String codeSql = "select targetcode from bk_sal_report_sign where listid = ? order by ord";
                   
                   // Reads the report's current codes in ord order, across both valid values,
                   // before the pending rows are deleted.
                   List codeList = dao.getJdbcTemplate().queryForList(codeSql, new Object[]{reportid});
                   // Flattens the list of row maps into a comma list by stripping the TARGETCODE
                   // key name, braces, equals signs, brackets and spaces: [{TARGETCODE=A},
                   // {TARGETCODE=B}] becomes "A,B", which can then be compared with itemselector.
                   String codeText = codeList.toString().replaceAll("TARGETCODE|\\{|\\}|\\=|\\[|\\]| ", "");
                   
                   String delsql = "delete from bk_sal_report_sign where listid = ? and valid = 'false'";
                   // Any earlier pending selection is always discarded first, so at most one
                   // pending selection exists per report.
                   dao.getJdbcTemplate().update(delsql, new Object[]{reportid});
                   // When the submitted list equals the stored order, no pending rows are written
                   // and querySalCustomInfo falls back to the valid='true' rows.
                   if(!codeText.equals(itemselector)){
	                   for(int i=0;i<arrItem.length;i++){
	                         if(arrItem[i] != null && !arrItem[i].equals("")){
	                             String acode = arrItem[i];
	                             // Each code is stored as valid='false' with ORD equal to its
	                             // position from 1; empty entries are skipped and leave a gap in
	                             // ORD.
	                             sql = "INSERT INTO bk_sal_report_sign(LISTID,TARGETCODE,USERCODE,VALID,ORD)" +
	                                     " VALUES(?,?,?,'false',?)";
	
	                             dao.getJdbcTemplate().update(sql,new Object[]{reportid,acode,_ucode,(i+1)});
	                         }
	                   }
                   }
             }catch(Exception ex){
                 ex.printStackTrace();
                 flag = false;
             }
             // Reports flag through the outString template, as the other save handlers do.
             out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(flag)).replaceAll("SHOWMSG",flag?"保存成功":"保存失败"));
             out.flush();
             return null;
     }
     
     /**
      * Lists the columns of view tableCode that the resolved user has not yet chosen for list form
      * 'L'.
      */
     public ActionForward queryItemInfo(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request, 
            HttpServletResponse httpServletResponse) throws Exception{
         String tableCode = request.getParameter("tableCode");
         String ucode = null;
         BaseBO bo = new BaseBO();
         List Params = new ArrayList();
            ucode = request.getParameter("user");
            if(ucode == null || "".equalsIgnoreCase(ucode)){
                UserSession user = UserSession.getUserSession(request);
                if(user == null){
                    ucode = "SYSTEM";
                }else{
                    ucode = user.getUcode();
                }
            }

         Params.add(ucode);
         Params.add(tableCode);
         // The left join keeps computed columns (iscal '1') that have no TARGETMENT_MANAGE row;
         // other columns must be valid and not HIDDEN there. The first ? binds the user, the
         // second the view.
         String sql = " select t.acode code,t.showname name  from Targetment_View_Manage t " +
                       " left join TARGETMENT_MANAGE t1 on t.fcode = t1.fcode and t.code=t1.code "+
                       " where t.isvali='true' and t.acode not in (select tc.acode from targetment_search_constom tc " +
                                                                   " where t.vcode = tc.vcode and t.acode = tc.acode and tc.formtype ='L' and tc.ucode = ? ) " +
                                                                   " and t.vcode = ? and t.isvali = 'true'  and  ((t1.formtype <> 'HIDDEN' and t1.isvali = 'true') or t.iscal = '1') order by t.orderid asc";
         Collection co = bo.output(sql,Params.toArray());
         PrintWriter out = httpServletResponse.getWriter();
         out.println("{'data':" + bo.outJsonString(co) + "}" );
         out.flush();
         return null;
     }
    
    /**
     * Same candidate columns as queryItemInfo, but measured against the "SYSTEM" user's default
     * list selection.
     */
    public ActionForward queryItemDefaultNosel(ActionMapping actionMapping, 
            ActionForm actionForm, HttpServletRequest request, 
            HttpServletResponse httpServletResponse) throws Exception{
            String tableCode = request.getParameter("tableCode");
            String ucode = "SYSTEM";
            BaseBO bo = new BaseBO();
            List Params = new ArrayList();
            Params.add(ucode);
            Params.add(tableCode);
            String sql = " select t.acode code,t.showname name from Targetment_View_Manage t " +
                          " left join TARGETMENT_MANAGE t1 on t.fcode = t1.fcode and t.code=t1.code "+
                             " where t.isvali='true' and t.acode not in (select tc.acode from targetment_search_constom tc " +
                             " where t.vcode = tc.vcode and t.acode = tc.acode and tc.formtype ='L' and tc.ucode = ? )" +
                             " and t.vcode = ? and t.isvali = 'true'  and  ((t1.formtype <> 'HIDDEN' and t1.isvali = 'true') or t.iscal = '1') order by t.orderid asc";
             Collection co = bo.output(sql,Params.toArray());
             PrintWriter out = httpServletResponse.getWriter();
             out.println("{'data':" + bo.outJsonString(co) + "}" );
             out.flush();
             return null;
       }
	
	/**
	 * Returns the "SYSTEM" user's saved selection of view tableCode for the requested formType, in
	 * ORDERID order, with names taken from Targetment_View_Manage.
	 */
	public ActionForward queryItemDefault(ActionMapping actionMapping, 
	                     ActionForm actionForm, HttpServletRequest request, 
	                     HttpServletResponse httpServletResponse) throws Exception{
	         String tableCode = request.getParameter("tableCode");
	         String formType = request.getParameter("formType");
	         String ucode = "SYSTEM";
	         BaseBO bo = new BaseBO();
	         List params = new ArrayList();
	         params.add(tableCode);
	         params.add(ucode);
	         params.add(formType);
	         // Only columns still valid in Targetment_View_Manage are returned; grouping folds
	         // duplicate saved rows with the same code, name and ORDERID.
	         String sql = " select t.acode code,tm.showname name,count(distinct t.acode)  " +
	             " from targetment_search_constom t,Targetment_View_Manage tm "+
	                     " where  t.acode = tm.acode and t.vcode = tm.vcode and  tm.isvali='true' and  t.vcode =? and t.UCODE = ? and t.formtype = ?  "+
	                     " group by t.acode,tm.showname,t.orderid order by t.orderid asc";
	         Collection co = bo.output(sql,params.toArray());
	         PrintWriter out = httpServletResponse.getWriter();
	         out.println("{'data':" + bo.outJsonString(co) + "}" );
	         out.flush();
	         return null;
	    }
     
	
	/**
	 * Returns the resolved user's saved column selection for view tableCode and formType, in
	 * ORDERID order; parameters bind view, user and form type in the order of the ? marks.
	 */
	public ActionForward queryItemCustomInfo(ActionMapping actionMapping, 
            ActionForm actionForm, HttpServletRequest request, 
            HttpServletResponse httpServletResponse) throws Exception{
    String tableCode = request.getParameter("tableCode");
    String formType = request.getParameter("formType");
    String ucode = null;
    ucode = request.getParameter("user");
    if(ucode == null || "".equalsIgnoreCase(ucode)){
        UserSession user = UserSession.getUserSession(request);
        if(user == null){
            ucode = "SYSTEM";
        }else{
            ucode = user.getUcode();
        }
    }
    BaseBO bo = new BaseBO();
    List params = new ArrayList();
    params.add(tableCode);
    params.add(ucode);
    params.add(formType);
    String sql = " select t.acode code,tm.showname name,count(distinct t.acode)  " +
        " from targetment_search_constom t,Targetment_View_Manage tm "+
                " where  t.acode = tm.acode and t.vcode = tm.vcode and  t.vcode =? and  tm.isvali='true' and t.UCODE = ? and t.formtype = ?  "+
                " group by t.acode,tm.showname,t.orderid order by t.orderid asc";
    Collection co = bo.output(sql,params.toArray());
    PrintWriter out = httpServletResponse.getWriter();
    out.println("{'data':" + bo.outJsonString(co) + "}" );
    out.flush();
    return null;
}
	
	 
	/**
	 * Builds leaf tree nodes for the sortable columns of view tableCode, skipping ID and SID, and
	 * prints them as a bare JSON array rather than under 'data'.
	 */
	public ActionForward querySortInfo(ActionMapping actionMapping, 
	                      ActionForm actionForm, HttpServletRequest request, 
	                      HttpServletResponse httpServletResponse) throws Exception{
	         String tableCode = request.getParameter("tableCode");
	         String ucode = null;
	         BaseBO bo = new BaseBO();
	         List Params = new ArrayList();
	         ucode = request.getParameter("user");
	         if(ucode == null || "".equalsIgnoreCase(ucode)){
	             UserSession user = UserSession.getUserSession(request);
	             if(user == null){
	                 ucode = "SYSTEM";
	             }else{
	                 ucode = user.getUcode();
	             }
	         }
	         Params.add(tableCode);
	         // The left join keeps computed columns (iscal '1'); other columns need a valid
	         // TARGETMENT_MANAGE row. Only tableCode is bound.
	         String sql = " select t.acode id,t.showname text,t1.formtype " +
	                           "  from Targetment_View_Manage t  "+
	                           " left join TARGETMENT_MANAGE t1 on t.fcode = t1.fcode and t.code=t1.code " +
	                           " where  t.acode !='ID' and t.acode !='SID' and t.vcode = ? and t.isvali = 'true'  and  (( t1.isvali = 'true') or t.iscal = '1')  order by t.orderid asc";
	          
	         List resultList =  (List)bo.output(sql, Params.toArray());
	         List map_child = new ArrayList();
	          for(int i=0;i<resultList.size();i++) {
	        	  DBRow drow = (DBRow) resultList.get(i);
	        	  Map c_map = new HashMap();
	        	  // The icon class comes from the column's TARGETMENT_MANAGE formtype, which is
	        	  // null for computed columns without a match.
	        	  String icon = IndexIconCls.getIconCls(drow.getStringValue("FORMTYPE"));
	       
	               c_map.put("text", drow.getStringValue("TEXT"));
	               c_map.put("id", drow.getStringValue("ID"));
	               // Every node is marked as a leaf, so the client shows a flat list inside the
	               // tree.
	               c_map.put("leaf", true);
	               
	               
	               c_map.put("iconCls", icon);
	 
	               map_child.add(c_map);
	           }
	          JSONArray jsonArray = JSONArray.fromObject(map_child);
	          PrintWriter out = httpServletResponse.getWriter();
	          out.print(jsonArray.toString());
	          out.flush();
	         return null;
	     }
	 
	 
	/**
	 * Returns the "SYSTEM" user's default sort fields for view tableCode, read from the 'DA' rows
	 * the save handlers write, with ID and SID left out.
	 */
	public ActionForward querySortDefault(ActionMapping actionMapping, 
                   ActionForm actionForm, HttpServletRequest request,
                   HttpServletResponse httpServletResponse) throws Exception{
         String tableCode = request.getParameter("tableCode");
         String formType = "DA";
         String ucode = "SYSTEM";
         BaseBO bo = new BaseBO();
         List params = new ArrayList();
         params.add(tableCode);
         params.add(ucode);
         params.add(formType);
         // The aliases map the stored columns back to the names the save side reads from
         // sortindex: ACODE as fieldname, ORDERID as sorder and DA as sorttype.
         String sql = " select t.acode fieldname,t.ORDERID sorder,t.da sorttype,tm.showname name " +
         " from targetment_search_constom t,Targetment_View_Manage tm " +
         " where t.acode !='ID' and t.acode !='SID' and t.acode = tm.acode and t.vcode = tm.vcode and  tm.isvali='true' and  t.vcode =? and t.UCODE = ? and t.formtype = ? "+
         " order by t.orderid asc";

         Collection co = bo.output(sql,params.toArray());
         PrintWriter out = httpServletResponse.getWriter();
         out.println("{'data':" + bo.outJsonString(co) + "}" );
         out.flush();
         return null;
    }
	
    /**
     * Returns the resolved user's 'DA' sort rows for view tableCode in ORDERID order, using the
     * same aliases as querySortDefault but without leaving out ID and SID.
     */
    public ActionForward querySortCustomInfo(ActionMapping actionMapping, 
                   ActionForm actionForm, HttpServletRequest request,
                   HttpServletResponse httpServletResponse) throws Exception{
         String tableCode = request.getParameter("tableCode");
         String formType = "DA";
         String ucode = null;
         ucode = request.getParameter("user");
         if(ucode == null || "".equalsIgnoreCase(ucode)){
             UserSession user = UserSession.getUserSession(request);
             if(user == null){
                 ucode = "SYSTEM";
             }else{
                 ucode = user.getUcode();
             }
         }
         BaseBO bo = new BaseBO();
         List params = new ArrayList();
         params.add(tableCode);
         params.add(ucode);
         params.add(formType);
         String sql = " select t.acode fieldname,t.orderid sorder,t.da sorttype,tm.showname name  " +
          " from targetment_search_constom t,Targetment_View_Manage tm "+
                 " where  t.acode = tm.acode and t.vcode = tm.vcode and  tm.isvali='true' and  t.vcode =? and t.UCODE = ? and t.formtype = ?  "+
                 " order by t.orderid asc";
         Collection co = bo.output(sql,params.toArray());
         PrintWriter out = httpServletResponse.getWriter();
         out.println("{'data':" + bo.outJsonString(co) + "}" );
         out.flush();
         return null;
    }
    
    /**
     * 
      * 加载可排序的指标列表
      * */
    public ActionForward getAllSortMentIndex(ActionMapping actionMapping, 
                         ActionForm actionForm, HttpServletRequest request, 
                         HttpServletResponse httpServletResponse) throws Exception{
                // Lists every sortable column of view tableCode as {text, value} pairs and prints
                // the elapsed time to standard output.
                long start =System.currentTimeMillis();
                String tableCode = request.getParameter("tableCode");
                BaseBO bo = new BaseBO();
                // Same selection as querySortInfo except that ID and SID are kept.
                String sql = " select t.acode id,t.showname text,t1.formtype " +
                                  "  from Targetment_View_Manage t  "+
                                  " left join TARGETMENT_MANAGE t1 on t.fcode = t1.fcode and t.code=t1.code " +
                                  " where  t.vcode = ? and t.isvali = 'true'  and  (( t1.isvali = 'true') or t.iscal = '1')  order by t.orderid asc";
                                  
                List Params = new ArrayList();
                Params.add(tableCode);
                List resultList =  (List)bo.output(sql, Params.toArray());
                List map_child = new ArrayList();
                for(int i=0;i<resultList.size();i++) {
                    DBRow drow = (DBRow) resultList.get(i);
                    Map c_map = new HashMap();
                   String icon = IndexIconCls.getIconCls(drow.getStringValue("FORMTYPE"));
                   c_map.put("text", drow.getStringValue("TEXT"));
                   c_map.put("value", drow.getStringValue("ID"));
                   map_child.add(c_map);
                }
                JSONArray jsonArray = JSONArray.fromObject(map_child); 
                PrintWriter out = httpServletResponse.getWriter();
                // totalPorperty is always written as the fixed value 100, whatever number of rows
                // was found.
                out.print("{'totalPorperty':'");
                out.print(100);
                out.print("', 'data':");
                out.print(jsonArray.toString());
                out.print("}");
                long end =System.currentTimeMillis();
                System.out.println("getAllSortMentIndex:"+(end-start));
                return null; 
            }
    
    /**
     * Lists the people of node node_id (ID as CODE, a0101 as NAME) who are not yet recorded in
     * js_sal_change for that node, in aorder order.
     */
    public ActionForward queryPersonInfo(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request, 
            HttpServletResponse httpServletResponse) throws Exception{
         String nid = request.getParameter("node_id");
         BaseBO bo = new BaseBO();
         String sql = "select ID CODE, a0101 NAME from rs_a01 t where t.nid = ? " +
         		"and t.id not in (select tt.id from js_sal_change tt where tt.nid = ?) order by t.aorder ";
         // Both ? marks take the node id: one for rs_a01.nid and one for the js_sal_change
         // subquery.
         Collection co = bo.output(sql,new Object[]{nid, nid});
         PrintWriter out = httpServletResponse.getWriter();
         out.println("{'data':" + bo.outJsonString(co) + "}" );
         out.flush();
         return null;
     }
    
    /**
     * Returns the complement of queryPersonInfo: people of node node_id already recorded in
     * js_sal_change for that node, in aorder order, so each person shows in exactly one of the two
     * lists.
     */
    public ActionForward queryPersonCustomInfo(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request, 
            HttpServletResponse httpServletResponse) throws Exception{
        String nid = request.getParameter("node_id");
        BaseBO bo = new BaseBO();
        CostomViewDAO dao = new CostomViewDAO();
        String sql = "select ID CODE, a0101 NAME from rs_a01 t where t.nid = ? " +
        		"and t.id in (select tt.id from js_sal_change tt where tt.nid = ?)  order by t.aorder ";
        
        Collection co = bo.output(sql,new Object[]{nid, nid});
        PrintWriter out = httpServletResponse.getWriter();
        out.println("{'data':" + bo.outJsonString(co) + "}" );
        out.flush();
        return null;
     }

    /**
     * Replaces the js_sal_change rows of node node_id with the ids listed in itemselector.
     */
    public ActionForward savePersonCustomView(ActionMapping actionMapping, 
            ActionForm actionForm, HttpServletRequest request, 
            HttpServletResponse response) throws Exception{
            String nid = request.getParameter("node_id");
            String itemselector = request.getParameter("itemselector");
            // A missing itemselector is an empty selection, so the node's rows are only deleted.
            String[] arrItem = itemselector == null?new String[0]:itemselector.split(",");
            PrintWriter out = response.getWriter();
            boolean flag = true;
            String sql = "";
            try{
            	CostomViewDAO dao = new CostomViewDAO();
            	String delsql = "delete from js_sal_change where nid = ? ";
            	// Every row of the node is deleted before the inserts, so the stored list always
            	// matches the latest submission.
            	dao.getJdbcTemplate().update(delsql, new Object[]{nid});
            	for(int i=0;i<arrItem.length;i++){
	                if(arrItem[i] != null && !arrItem[i].equals("")){
	                    String acode = arrItem[i];
	                    sql = "INSERT INTO js_sal_change(id,nid,valid,ord)" +
	                            " VALUES(?,?,'false',?)";
	
	                    // Each person id is stored with valid 'false' and ORD equal to its
	                    // position from 1; empty entries are skipped without renumbering.
	                    dao.getJdbcTemplate().update(sql,new Object[]{acode,nid,(i+1)});
	                }
            	}
    		}catch(Exception ex){
            	ex.printStackTrace();
                flag = false;
            }
            // Reports flag through the outString template; any failure in the delete or the
            // inserts sets it false.
            out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(flag)).replaceAll("SHOWMSG",flag?"保存成功":"保存失败"));
            out.flush();
            return null;
    }
}
