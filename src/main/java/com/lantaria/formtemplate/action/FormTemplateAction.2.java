package com.lantaria.formtemplate.action;

import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.util.TargetException;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.lantaria.formtemplate.FormDAO;
import com.lantaria.util.EnlargeBaseBO;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FormTemplateAction extends QuerySeriveceAction {
    
    /**
     * 保存模版数据
     */
    public ActionForward SaveTemlateDataService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        boolean rok = false;
        String tcode = request.getParameter("TCODE");
        String perid = request.getParameter("USERID");
        if (StringUtils.isBlank(tcode)) {
            throw new RuntimeException(tcode);
        }
        String data = request.getParameter("datavalues");
        String icode = null;
        BaseBO bo = new BaseBO();
        FormDAO dao = new FormDAO();
        UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
        String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode() : userSession
                .getRootunitid();
        if (BaseBO.isUpdate(request)) {
            icode = request.getParameter("ICODE");
            if (StringUtils.isBlank(icode)) {
                throw new RuntimeException(icode);
            }
            rok = dao.FormTemplateDataSaveOrEditService(tcode, icode, data, perid, true, null, ucode);
        } else {
            boolean flag = true;
            if (perid != null && !"".equals(perid.trim())) {
                String tsql = "SELECT T.USERID FROM BK_FORM_TEMPLATE_INDENT T WHERE T.TCODE=? AND (T.ISTATE=? OR T.ISTATE=?) AND T.USERID = ?";
                Collection tco = bo.output(tsql, new String[] { tcode, "0", "1", perid });
                if (tco != null && !tco.isEmpty()) {
                    flag = false;// 如果此用户的记录存在 且状态为0（待提交）或1（待审核通过）不能在添加一条记录
                }
            }
            if (flag) {
                icode = FormDAO.getNewFormIndentId();
                rok = dao.FormTemplateDataSaveOrEditService(tcode, icode, data, perid, false,
                        request.getParameter("TBUSINESS"), ucode);
            }
        }
        PrintWriter out = response.getWriter();
        out.println("{\"success\":" + Boolean.toString(rok) + ",\"tips\":\"" + (rok ? "Msg.common.success" : "Msg.common.failure")
                + "\",\"ICODE\":\"" + icode + "\"}");
        out.flush();
        return null;
    }
    
    /**
     * 提交审核模版数据
     */
    public ActionForward SubmitExamineTemlateDataService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        boolean rok = false;
        String tcode = request.getParameter("TCODE");
        if (StringUtils.isBlank(tcode)) {
            throw new RuntimeException(tcode);
        }
        String keyvalues = request.getParameter("keyvalues");
        String template = "BK_FORM_TEMPLATE_INDENT";
        TargetDAO dao = new TargetDAO();
        FormDAO fdao = new FormDAO();
        Hashtable h = dao.GetAllUpdate(template);
        EnlargeBaseBO ebo = new EnlargeBaseBO();
        JSONArray jArray = JSONArray.fromObject(keyvalues);
        Set dspids = fdao.getFormTemplateExamineData(tcode, "0");
        Set editids = new HashSet();
        JSONObject id = null;
        DBRow newrow = null;
        for (int i = 0; i < jArray.size(); i++) {
            id = jArray.getJSONObject(i);
            if (dspids.contains(id.getString("ICODE").toString())) {
                editids.add(id);
            }
        }
        if (!editids.isEmpty()) {
            Iterator iter = editids.iterator();
            while (iter.hasNext()) {
                id = (JSONObject) iter.next();
                newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
                if (newrow != null) {
                    rok = ebo.Update(request, template, newrow, h);
                }
            }
        } else {
            rok = true;
        }
        PrintWriter out = response.getWriter();
        out
                .println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
                        .replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
        out.flush();
        return null;
    }

    /**
     * 后退审核模版数据
     */
    public ActionForward BackExamineTemlateDataService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        boolean rok = false;
        String tcode = request.getParameter("TCODE");
        if (StringUtils.isBlank(tcode)) {
            throw new RuntimeException(tcode);
        }
        String keyvalues = request.getParameter("keyvalues");
        String template = "BK_FORM_TEMPLATE_INDENT";
        TargetDAO dao = new TargetDAO();
        FormDAO fdao = new FormDAO();
        Hashtable h = dao.GetAllUpdate(template);
        EnlargeBaseBO ebo = new EnlargeBaseBO();
        JSONArray jArray = JSONArray.fromObject(keyvalues);
        Set dspids = fdao.getFormTemplateExamineData(tcode, "1");
        Set editids = new HashSet();
        JSONObject id = null;
        DBRow newrow = null;
        for (int i = 0; i < jArray.size(); i++) {
            id = jArray.getJSONObject(i);
            if (dspids.contains(id.getString("ICODE").toString())) {
                editids.add(id);
            }
        }
        if (!editids.isEmpty()) {
            Iterator iter = editids.iterator();
            while (iter.hasNext()) {
                id = (JSONObject) iter.next();
                newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
                if (newrow != null) {
                    rok = ebo.Update(request, template, newrow, h);
                }
            }
        } else {
            rok = true;
        }
        PrintWriter out = response.getWriter();
        out
                .println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
                        .replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
        out.flush();
        return null;
    }
    
    /**
     * 删除模版数据
     */
    public ActionForward DeleteTemlateDataService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        boolean rok = false;
        String tcode = request.getParameter("TCODE");
        if (StringUtils.isBlank(tcode)) {
            throw new RuntimeException(tcode);
        }
        String keyvalues = request.getParameter("keyvalues");
        JSONArray jArray = JSONArray.fromObject(keyvalues);
        FormDAO dao = new FormDAO();
        Set candelids = dao.getFormTemplateExamineData(tcode, "0");
        Set ids = new HashSet();
        JSONObject id = null;
        for (int i = 0; i < jArray.size(); i++) {
            id = jArray.getJSONObject(i);
            if (candelids.contains(id.getString("ICODE").toString())) {
                ids.add(id.getString("ICODE"));
            }
        }
        if (!ids.isEmpty()) {
            rok = dao.FormTemplateDataDeleteService(tcode, ids);
        } else {
            rok = true;
        }
        PrintWriter out = response.getWriter();
        out
                .println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
                        .replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
        out.flush();
        return null;
    }
    
    public ActionForward CellTemlateLoadService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        DBRow row = new DBRow();
        DataField df = new DataField();
        df.setPrimaryKey(true);
        df.setFieldID("TCODE");
        df.setValue(request.getParameter("TCODE"));
        row.add(df);
        BaseBO bo = new BaseBO();
        DBRow r_row = bo.getByIdentify("BK_FORM_TEMPLATE", row);
        PrintWriter out = response.getWriter();
        out.println(r_row == null ? "{}" : r_row.toString());
        out.flush();
        return null;
    }
    
    private boolean isUpdate(HttpServletRequest request, String tableID) {
        boolean flag = false;
        TargetDAO dao = new TargetDAO();
        try {
            DBRow row = dao.GetKeysForLoad(tableID);
            String[] keys = null;
            StringBuffer keysSql = new StringBuffer(" 1 = 1 ");
            for (int i = 0; i < row.size(); i++) {
                if (i == 0) {
                    keys = new String[row.size()];
                }
                Object obj = row.get(i);
                DataField df = (DataField) obj;
                keysSql.append(" AND " + df.getFieldID().toUpperCase() + " = ? ");
                keys[i] = request.getParameter(df.getFieldID().toUpperCase());
            }
            if (keys != null) {
                String sql = "SELECT COUNT(*) AS ALLNUM FROM " + tableID + " WHERE " + keysSql.toString();
                Collection co = bo.output(sql, keys);
                if (co != null && !co.isEmpty()) {
                    Iterator iter = co.iterator();
                    if (iter.hasNext()) {
                        DBRow dbrow = (DBRow) iter.next();
                        int allnum = Integer.parseInt(dbrow.getStringValue("ALLNUM").toString());
                        if (allnum >= 1) {
                            flag = true;
                            return flag;
                        }
                    }
                    return flag;
                }
            }
            return flag;
        } catch (TargetException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public ActionForward CreateTableService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        boolean rok = false;
        String tcode = request.getParameter("TCODE");
        FormDAO dao = new FormDAO();
        rok = dao.createOrAlterFormConfigTable(tcode);
        PrintWriter out = response.getWriter();
        out
                .println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
                        .replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
        out.flush();
        return null;
    }
    
    public ActionForward FormTemplateGridDataService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        String tcode = request.getParameter("TCODE");
        if (StringUtils.isBlank(tcode)) {
            throw new RuntimeException(tcode);
        }

        String query = request.getParameter("query");
        String start = request.getParameter("start") == null ? "0" : request.getParameter("start");   //判断初始记录数是否为空
        String limit = request.getParameter("limit") == null ? "20" : request.getParameter("limit");    //判断最多记录数是否为空
        List ql = null;
        FormDAO dao = new FormDAO();
        Collection co = new ArrayList();
        long size = 0;
        if ("TRUE".equalsIgnoreCase(query)) {   //打开查询设置
            String queryCode = request.getParameter("queryCode");
            if (StringUtils.isBlank(queryCode)) {
                throw new RuntimeException(queryCode);
            }
            String sqltext = request.getParameter("sqltext");
            if (StringUtils.isBlank(sqltext)) {
                ql = getSimpleQuery(request);
            } else {
                ql = getAdvanceQuery(request);
            }
            size = bo.getSize((String) ql.get(1));
            dao.getFormTemplateData(tcode, bo.output((String) ql.get(2), Integer.parseInt(start), Integer.parseInt(limit)), co);
        } else {
            String istate = request.getParameter("ISTATE");
            
            UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
            String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode() : userSession
                    .getRootunitid();
            size = dao.getFormTemplateGridDataSize(tcode, istate, ucode);
            co = dao.getFormTemplateGridData(request.getParameter("TBUSINESS"), tcode, istate, ucode, Integer
                    .parseInt(start), Integer.parseInt(limit));
        }
        PrintWriter out = response.getWriter();
            out.print("{\"totalPorperty\":\"");
            out.print(size);
            out.print("\", \"data\":");
            out.print(bo.outJsonString(co, dao.loadFromCodeConfig(tcode)));
            out.print("}");
        out.flush();
        return null;
    }
    
    public ActionForward FormTemplateGridDataLeftService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        String tcode = request.getParameter("TCODE");
        String tbusiness = request.getParameter("TBUSINESS");
        if (StringUtils.isBlank(tcode)) {
            throw new RuntimeException(tcode);
        }
        FormDAO dao = new FormDAO();
        Collection co = new ArrayList();
        long size = 0;
              String istate = request.getParameter("ISTATE");
              
             
              String start = request.getParameter("start") == null ? "0" : request.getParameter("start");   //判断初始记录数是否为空
              String limit = request.getParameter("limit") == null ? "50" : request.getParameter("limit");    //判断最多记录数是否为空
              
              UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
              String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode() : userSession
                      .getRootunitid();
              size = dao.getFormTemplateLeftGridDataSize(tbusiness,tcode, istate, ucode);
              if(size > 0){
                  co = dao.getFormTemplateLeftGridData(tbusiness, tcode, istate, ucode, Integer
                                                                                    .parseInt(start), Integer.parseInt(limit));
                  PrintWriter out = response.getWriter();
                  out.print("{'totalPorperty':'");
                  out.print(size);
                  out.print("', 'data':");
                  out.print(bo.outJsonString(co,dao.loadFromCodeConfig(tcode)));
                  out.print("}");
                  out.flush();
              }else{
                  PrintWriter out = response.getWriter();
                  out.print("{'totalPorperty':'");
                  out.print(size);
                  out.print("', 'data':");
                  out.print(bo.outJsonString(co,dao.loadFromCodeConfig(tcode)));
                  out.print("}");
                  out.flush();
              }
        return null;
    }

    public ActionForward FormTemplateQRGridDataService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        String tcode = request.getParameter("TCODE");
        if (StringUtils.isBlank(tcode)) {
            throw new RuntimeException(tcode);
        }

        String query = request.getParameter("query");
        String start = request.getParameter("start") == null ? "0" : request.getParameter("start");   //判断初始记录数是否为空
        String limit = request.getParameter("limit") == null ? "20" : request.getParameter("limit");    //判断最多记录数是否为空
        FormDAO dao = new FormDAO();
        Collection co = new ArrayList();
        long size = 0;
        List ql = null;
        if ("TRUE".equalsIgnoreCase(query)) {   //打开查询设置
            String queryCode = request.getParameter("queryCode");
            if (StringUtils.isBlank(queryCode)) {
                throw new RuntimeException(queryCode);
            }
            
            String sqltext = request.getParameter("sqltext");
            if (StringUtils.isBlank(sqltext)) {
                ql = getSimpleQuery(request);
            } else {
                ql = getAdvanceQuery(request);
            }
            
            size = bo.getSize((String) ql.get(1));
            dao.getFormTemplateData(tcode, bo.output((String) ql.get(2), Integer.parseInt(start), Integer.parseInt(limit)), co);
        } else {
            String istate = request.getParameter("ISTATE");
            String ieffective = request.getParameter("IEFFECTIVE");
            String tbusiness = request.getParameter("TBUSINESS");
            
            UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
            String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode() : userSession
                    .getRootunitid();
            
            size = dao.getFormTemplateGridDataSize(tcode, istate, ieffective, ucode);
            co = dao.getFormTemplateGridData(tbusiness, tcode, istate, ieffective, ucode, Integer
                    .parseInt(start), Integer.parseInt(limit));
        }
        PrintWriter out = response.getWriter();
        // 构造json格式
        out.print("{'totalPorperty':'");
        out.print(size);
        out.print("', 'data':");
        out.print(bo.outJsonString(co, dao.loadFromCodeConfig(tcode)));
        out.print("}");
        out.flush();
        return null;
    }
    
    public ActionForward FormTemplateTargetGridDataService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        String tcode = request.getParameter("TCODE");
        if (StringUtils.isBlank(tcode)) {
            throw new RuntimeException(tcode);
        }

        String query = request.getParameter("query");
        String start = request.getParameter("start") == null ? "0" : request.getParameter("start");   //判断初始记录数是否为空
        String limit = request.getParameter("limit") == null ? "20" : request.getParameter("limit");    //判断最多记录数是否为空
        List ql = null;
        FormDAO dao = new FormDAO();
        Collection co = new ArrayList();
        long size = 0;
        if ("TRUE".equalsIgnoreCase(query)) {   //打开查询设置
            String queryCode = request.getParameter("queryCode");
            if (StringUtils.isBlank(queryCode)) {
                throw new RuntimeException(queryCode);
            }
            
            String sqltext = request.getParameter("sqltext");
            if (StringUtils.isBlank(sqltext)) {
                ql = getSimpleQuery(request);
            } else {
                ql = getAdvanceQuery(request);
            }
            size = bo.getSize((String) ql.get(1)); //size是列表的总数
        } else {
            String istate = request.getParameter("ISTATE");
        }
        PrintWriter out = response.getWriter();
        out.print("{'totalPorperty':'");
        out.print(size);
        out.print("', 'data':");
        out.print(bo.outJsonString(co, dao.loadFromCodeConfig(tcode)));
        out.print("}");
        out.flush();
        return null;
    }
    
    public ActionForward FormTemplateLoadDataService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        String tcode = request.getParameter("TCODE");
        if (StringUtils.isBlank(tcode)) {
            throw new RuntimeException(tcode);
        }
        boolean flag = true;
        FormDAO dao = new FormDAO();
        String icode = request.getParameter("ICODE");
        if (icode == null || "".equals(icode.trim())) {
            flag = false;
        } else {
            if ("0".equals(dao.getFormTemplateExamineState(tcode, icode))) {
                flag = false;
            }
        }
        JSONArray[] rArray = dao.getFormTemplateLoadData(tcode, request.getParameter("ICODE"), request
                .getParameter("USERID"));
        PrintWriter out = response.getWriter();
        out.print("{ \"readonly\" : ");
        out.print(flag);
        out.print(" , \"data\" : ");
        out.print(rArray[0]);
        out.print(" , \"dicdata\" : ");
        out.print(rArray[1]);
        out.print("}");
        out.flush();
        return null;
    }
    
    public ActionForward loadFormTemplatePersonDataService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        String tcode = request.getParameter("TCODE");
        if (StringUtils.isBlank(tcode)) {
            throw new RuntimeException(tcode);
        }
        boolean flag = true;
        FormDAO dao = new FormDAO();
        PrintWriter out = response.getWriter();
        out.print("{ \"readonly\" : ");
        out.print(flag);
        out.print(" , \"data\" : ");
        out.print(dao.loadFormTemplateUnmkgDataService(tcode, request.getParameter("USERID")));
        out.print("}");
        out.flush();
        return null;
    }
    
    public ActionForward loadFormTemplateUnmkgDataService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        String tcode = request.getParameter("TCODE");
        if (StringUtils.isBlank(tcode)) {
            throw new RuntimeException(tcode);
        }
        boolean flag = true;
        FormDAO dao = new FormDAO();
        PrintWriter out = response.getWriter();
        out.print("{ \"readonly\" : ");
        out.print(flag);
        out.print(" , \"data\" : ");
        out.print(dao.loadFormTemplateUnmkgDataService(tcode, request.getParameter("ORGID")));
        out.print("}");
        out.flush();
        return null;
    }
    
    
}
