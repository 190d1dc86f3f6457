package com.lantaria.formtemplate.action;

import com.galdario.log.BzLogger;
import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.target.export.Column;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.util.TargetException;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.lantaria.formtemplate.FormDAO;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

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
   * 机构过滤树(Grid)树加载方法
   */
  public ActionForward getTbusinessList(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    String diccode = _request.getParameter("DICCODE");
    if (StringUtils.isBlank(diccode))
      throw new RuntimeException(diccode);
    FormDAO dao = new FormDAO();
    PrintWriter out = _response.getWriter();
    out.println("{items:");
    out.print(bo.outJsonString(dao.getTbusinessList(diccode)));
    out.println("}");
    out.flush();
    return null;
  }

  /**
   * 报表类型管理(Grid)树加载方法
   */
  public ActionForward getTsTypeList(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    String dwxzcode = _request.getParameter("TBUSINESS");
    if (StringUtils.isBlank(dwxzcode))
      throw new RuntimeException(dwxzcode);
    FormDAO dao = new FormDAO();

    List list = new ArrayList();
    if ("true".equalsIgnoreCase(_request.getParameter("ALLSHOW"))) {
      /** 拼接 全部 字段 */
      DBRow dbRow = new DBRow();
      dbRow.add(new DataField("BK_FORM_TEMPLATE_TYPE", "ID", "STRING", false, false, "-1"));
      dbRow.add(new DataField("BK_FORM_TEMPLATE_TYPE", "NAME", "STRING", false, false, "全部"));
      list.add(dbRow);
    }
    UserSession userSession =
        (UserSession) _request.getSession().getAttribute("BK_COMP_USERINFO");
    String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode()
        : userSession.getRootunitid();
    Collection co = dao.getTopTreeData(dwxzcode, ucode);
    if (co != null && !co.isEmpty()) {
      list.addAll(co);
    }
    PrintWriter out = _response.getWriter();
    out.println("{items:");
    out.print(bo.outJsonString(list));
    out.println("}");
    out.flush();
    return null;
  }

  /**
   * 报表类型管理(TreeData)树加载方法
   */
  public ActionForward getTopTreeData(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {

    String dwxzcode = _request.getParameter("TBUSINESS");
    if (StringUtils.isBlank(dwxzcode))
      throw new RuntimeException(dwxzcode);
    FormDAO dao = new FormDAO();
    UserSession userSession =
        (UserSession) _request.getSession().getAttribute("BK_COMP_USERINFO");
    String ucode =
        "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode() : userSession
            .getRootunitid();
    boolean ucodeflag = !"ADMIN".equalsIgnoreCase(ucode);
    Collection co = dao.getTopTreeData(dwxzcode, ucode);
    PrintWriter out = _response.getWriter();
    JSONArray jArray = new JSONArray();
    if (co != null && !co.isEmpty()) {
      Iterator iter = co.iterator();
      DBRow row = null;
      JSONObject jObject = null;
      String name = "";
      String id = "";
      while (iter.hasNext()) {
        id = "";
        name = "";
        row = (DBRow) iter.next();
        jObject = new JSONObject();
        id = (String) row.getStringValue("ID");
        name = (String) row.getStringValue("NAME");
        jObject.accumulate("text", name);
        jObject.accumulate("qtip", name);
        jObject.accumulate("leaf", true);

        jObject.accumulate("cls", ucodeflag ? ("ADMIN".equalsIgnoreCase((String) row
            .getStringValue("UCODE")) ? "editable-node" : "uneditable-node") : "uneditable-node");
        jObject.accumulate("iconCls", row.getStringValue("ICONCLS"));
        jObject.accumulate("id", id);
        jArray.add(jObject);
      }
    }
    out.print(jArray.toString());
    out.flush();
    return null;
  }

  /**
   * 报表模板管理(TreeData)树加载方法
   */
  public ActionForward getBottomTreeData(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    String tsvtype = _request.getParameter("TSVTYPE");
    if (StringUtils.isBlank(tsvtype))
      throw new RuntimeException(tsvtype);
    UserSession userSession =
        (UserSession) _request.getSession().getAttribute("BK_COMP_USERINFO");
    String ucode =
        "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode() : userSession
            .getRootunitid();
    boolean ucodeflag = !"ADMIN".equalsIgnoreCase(ucode);
    FormDAO dao = new FormDAO();
    String isenable = _request.getParameter("ISENABLE");
    String opedit = _request.getParameter("OPEDIT");
    Collection co = dao.getBottomTreeData(tsvtype, isenable, ucode);
    PrintWriter out = _response.getWriter();
    JSONArray jArray = new JSONArray();
    if (co != null && !co.isEmpty()) {
      Iterator iter = co.iterator();
      DBRow row = null;
      JSONObject jObject = null;
      String name = "";
      String id = "";
      int _isenable = 0;
      while (iter.hasNext()) {

        id = "";
        name = "";
        row = (DBRow) iter.next();
        jObject = new JSONObject();
        id = (String) row.getStringValue("TCODE");
        name = (String) row.getStringValue("TNAME");
        if (ucodeflag && "TRUE".equalsIgnoreCase(opedit)
            && "ADMIN".equalsIgnoreCase((String) row.getStringValue("UCODE")))
          continue;
        jObject.accumulate("text", name);
        jObject.accumulate("qtip", name);
        jObject.accumulate("leaf", true);

        jObject.accumulate("cls", ucodeflag ? ("ADMIN".equalsIgnoreCase((String) row
            .getStringValue("UCODE")) ? "uneditable-node" : "editable-node") : "editable-node");
        jObject.accumulate("id", id);
        _isenable = Integer.parseInt(""+row.getValue("ISENABLE"));
        jObject.accumulate("iconCls", _isenable == 1 ? "ok_cls" : "");
        jArray.add(jObject);
      }
    }
    out.print(jArray.toString());
    out.flush();
    return null;
  }

  /**
   * 判断是否删除警告
   */
  public ActionForward FormDeleteNote(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    boolean flag = false;
    String tcode = _request.getParameter("TCODE");
    FormDAO dao = new FormDAO();
    if (!"".equals(tcode))
      flag = dao.checkFormConfigFlag(tcode);
    PrintWriter out = _response.getWriter();
    out.print(new StringBuilder("{ \"FLAG\": ").append(flag).append(" }").toString());
    out.flush();
    return null;
  }

  /**
   * 删除报表模板
   */
  public ActionForward DeleteTemlateService(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {

    boolean flag = false;
    String tcode = _request.getParameter("TCODE");
    FormDAO dao = new FormDAO();
    if (!"".equals(tcode)) {
      String tmp = _request.getParameter("TMP");
      flag = dao.deleteFormTemlate(tcode, tmp != null && "DEL".equalsIgnoreCase(tmp) ? true : false);

    }
    PrintWriter out = _response.getWriter();
    out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(flag)).replaceAll(
        "SHOWMSG", flag ? "Msg.common.success" : "Msg.common.failure"));
    out.flush();
    return null;
  }

  /**
   * 删除报表模板类型
   */
  public ActionForward DeleteTemlateTypeService(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {

    boolean flag = false;
    String tcode = _request.getParameter("TCODE");
    FormDAO dao = new FormDAO();
    if (!"".equals(tcode)) {
      _request.getParameter("TMP");
      flag = dao.deleteFormTemlateType(tcode);
    }
    PrintWriter out = _response.getWriter();
    out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(flag)).replaceAll(
        "SHOWMSG", flag ? "Msg.common.success" : "Msg.common.failure"));
    out.flush();
    return null;
  }

  /***************************************************************************************************************************************************************************************************
   * 表单列表模型
   ***************************************************************************************************************************************************************************************************
   */

  /**
   * 加载表格首页树(DataStoreTree)构造属性方法
   */
  public ActionForward formIndexTypeList(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    FormDAO dao = new FormDAO();

    UserSession userSession =
        (UserSession) _request.getSession().getAttribute("BK_COMP_USERINFO");
    String ucode =
        "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode() : userSession
            .getRootunitid();
    Collection co = dao.formIndexData(_request.getParameter("TBUSINESS"), ucode);
    PrintWriter out = _response.getWriter();
    out.println("{items:");
    out.print(co != null ? bo.outJsonString(co) : "[]");
    out.println("}");
    out.flush();
    return null;
  }

  /**
   * 表单模型首页表格加载数据方法
   */
  public ActionForward formIndexGridLoadData(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    String tsvtype = _request.getParameter("TSVTYPE");
    UserSession userSession =
        (UserSession) _request.getSession().getAttribute("BK_COMP_USERINFO");
    String ucode =
        "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode() : userSession
            .getRootunitid();
    if (StringUtils.isBlank(tsvtype))
      throw new RuntimeException(tsvtype);
    FormDAO dao = new FormDAO();
    Collection co = dao.getBottomTreeData(tsvtype, "1", ucode);
    PrintWriter out = _response.getWriter();
    out.print("{'totalPorperty':0, 'data':");
    out.print(co != null ? bo.outJsonString(co) : "[]");
    out.print("}");
    out.flush();
    return null;
  }

  /**
   * 表单模型维护指标选择指标
   */
  public ActionForward getGridTargetCodes(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    String fcode = _request.getParameter("FCODE");
    if (StringUtils.isBlank(fcode))
      throw new RuntimeException(fcode);
    String sort = _request.getParameter("sort");
    String dir = "ASC";
    String sortfileds = null;
    // only a known sort direction goes into the SQL text
    if ("DESC".equalsIgnoreCase(_request.getParameter("dir")))
      dir = "DESC";
    if (sort != null && !"".equals(sort))
      sortfileds = getSortField("DICUSED", sort);
    String sql =
        "SELECT TARGETMENT_MANAGE.CODE,TARGETMENT_MANAGE.NAME,TARGETMENT_MANAGE.TYPE,TARGETMENT_MANAGE.ISVALI FROM TARGETMENT_MANAGE TARGETMENT_MANAGE WHERE TARGETMENT_MANAGE.FORMTYPE != 'HIDDEN' AND TARGETMENT_MANAGE.FCODE=?";
    if (sortfileds != null && !"".equals(sortfileds))
      sql += new StringBuilder(" order by ").append(sortfileds).append(" ").append(dir).toString();
    Collection co = bo.output(sql, new String[] {fcode});
    Hashtable htable = new Hashtable();
    Column col = new Column();
    col.setAboutcode("DIC_COLUMNTYPE");
    col.setName("指标类型");
    col.setType("VARCHAR2");
    col.setCode("TYPE");
    col.setGridwidth(70);
    htable.put("TYPE", col);

    PrintWriter out = _response.getWriter();
    out.print("{'totalPorperty':0, 'data':");
    out.print(bo.outJsonString(co, htable));
    out.print("}");
    return null;
  }

  public ActionForward GetColValue(ActionMapping actionMapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
    String P = request.getParameter("P");
    String X = request.getParameter("X");
    String Y = request.getParameter("Y");
    String TCODE = request.getParameter("TCODE");
    FormDAO dao = new FormDAO();
    Collection co = dao.getFormTemplateColValue(new String[] {P, TCODE, X, X, Y, Y});
    PrintWriter out = httpServletResponse.getWriter();
    out.println("{");
    out.println("'results':1, ");
    String rows;
    if (co != null && !co.isEmpty()) {
      rows = bo.outJsonString(co);
    } else {
      JSONObject jRow = new JSONObject();
      jRow.accumulate("P", String.valueOf(P));
      jRow.accumulate("X", String.valueOf(X));
      jRow.accumulate("Y", String.valueOf(Y));
      jRow.accumulate("TCODE", String.valueOf(TCODE));
      jRow.accumulate("FLAG", "FALSE");
      JSONArray jRows = new JSONArray();
      jRows.add(jRow);
      rows = jRows.toString();
    }
    out.println("'rows': " + rows);
    out.println("}");
    out.flush();
    return null;
  }

  /* 创建保存表格table 和 column的方法 */
  public ActionForward createSaveCol(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    FormDAO dao = new FormDAO();
    String tcode = _request.getParameter("TCODE");
    if (StringUtils.isBlank(tcode))
      throw new RuntimeException(tcode);
    PrintWriter out = _response.getWriter();
    out.println(new StringBuilder("{ TABLECOLUMN : \"").append(dao.createSaveColumn(tcode))
        .append("\" }").toString());
    out.flush();
    return null;
  }

  /**
   * 表单模板保存检测方法，检测按钮是否可用
   */
  public ActionForward checkFormById(ActionMapping actionMapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {

    FormDAO dao = new FormDAO();
    String tcode = request.getParameter("TCODE");
    PrintWriter out = httpServletResponse.getWriter();
    out.println(new StringBuilder("{ FLAG : ").append(dao.checkFormById(tcode)).append(" }")
        .toString());
    out.flush();
    return null;
  }

  /**
   * 表单模型最新保存服务方法
   */
  @Override
  public ActionForward SaveService(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    boolean rok = Save(_request);
    DBRow newrow = null;
    if (rok)
      newrow = (DBRow) _request.getAttribute("newrow");
    PrintWriter out = _response.getWriter();
    out.println(new StringBuilder("{").append("success:")
        .append(Boolean.toString(rok).toString()).toString());
    out
        .println(new StringBuilder(",").append("tips:'")
            .append(rok ? "Msg.common.success" : "Msg.common.failure").append("'").toString());
    if (newrow != null)
      out.println(new StringBuilder(",").append("newrow:").append(newrow.toString()).toString());
    out.println("}");
    out.flush();
    return null;
  }

  /**
   * 表单模型数据保存方法
   */
  @Override
  public boolean Save(HttpServletRequest _request) throws TargetException {
    String targettable = _request.getParameter("tabCode");
    String template = _request.getParameter("TEMPLATE_CODE");
    if (template == null)
      template = targettable;
    TargetDAO dao = new TargetDAO();
    Hashtable h = dao.GetAllUpdate(template);
    BaseBO bo = new BaseBO();
    boolean bkey = isUpdate(_request, template);
    DBRow newrow = BaseBO.getIdentify(_request, template);
    boolean rok = true;
    if (bkey)
      rok = bo.Update(_request, targettable, newrow, h);
    else
      rok = bo.Save(_request, targettable, newrow, h);
    _request.setAttribute("newrow", newrow);
    BzLogger.info(_request, _request.getParameter("method"), "保存数据，该表为" + targettable);
    return rok;
  }

  /**
   * 清除数据方法，读取源数据进行返回
   * 
   */
  public ActionForward ClearService(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {

    Object[] objs = new Object[6];
    int scol = Integer.parseInt(_request.getParameter("SCOL"));
    int ecol = Integer.parseInt(_request.getParameter("ECOL"));
    int srow = Integer.parseInt(_request.getParameter("SROW"));
    int erow = Integer.parseInt(_request.getParameter("EROW"));
    int sheet = Integer.parseInt(_request.getParameter("SHEET"));
    String tcode = _request.getParameter("TCODE");

    objs[0] = scol;
    objs[1] = ecol;
    objs[2] = srow;
    objs[3] = erow;
    objs[4] = sheet;
    objs[5] = tcode;

    FormDAO dao = new FormDAO();
    Collection co = dao.getFormTemplateSearchTargetData(objs);

    PrintWriter out = _response.getWriter();
    out.println("{ cells : ");
    if (co != null) {
      if (!co.isEmpty()) {
        if (dao.formTemplateClearService(scol, ecol, srow, erow, sheet, tcode)) {
          Collection list = new ArrayList();
          Iterator iter = co.iterator();
          DBRow dbRow = null;
          DBRow tempDBRow = null;
          String k = null;
          int txy = 0;
          int knum = 0;
          while (iter.hasNext()) {
            dbRow = (DBRow) iter.next();
            k = (String) dbRow.getValue("K");
            if ("0".equals(k)) {
              list.add(dbRow);
              continue;
            }
            knum = Integer.parseInt((String) dbRow.getValue("KNUM"));
            if ("1".equals(k)) {
              txy = Integer.parseInt((String) dbRow.getValue("Y"));
              knum += txy;
              for (; txy < knum; txy++) {
                tempDBRow = (DBRow) dbRow.clone();
                tempDBRow.removeField(tempDBRow.getField("Y"));
                DataField df = new DataField();
                df.setFieldID("Y");
                df.setPrimaryKey(true);
                df.setValue("" + txy);
                tempDBRow.add(df);
                list.add(tempDBRow);
              }
            } else if ("2".equals(k)) {
              txy = Integer.parseInt((String) dbRow.getValue("X"));
              knum += txy;
              for (; txy < knum; txy++) {
                tempDBRow = (DBRow) dbRow.clone();
                tempDBRow.removeField(tempDBRow.getField("X"));
                DataField df = new DataField();
                df.setFieldID("X");
                df.setPrimaryKey(true);
                df.setValue("" + txy);
                tempDBRow.add(df);
                list.add(tempDBRow);
              }
            }
          }
          out.println(bo.outJsonString(list));
        } else {
          out.println("[]");
        }
      } else {
        out.println(bo.outJsonString(co));
      }
    } else {
      out.println("[]");
    }
    out.println(" }");
    out.flush();
    return null;
  }

  public ActionForward SaveTemlateService(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {

    boolean rok = false;
    try {
      TargetDAO dao = new TargetDAO();
      Hashtable h = new Hashtable();
      h.put("TEMPLATE", "true");
      String tagCode = "BK_FORM_TEMPLATE";
      BaseBO bo = new BaseBO(true);
      List keylist = dao.GetKeys(tagCode);
      bo.Update(_request, tagCode, keylist, h);
      rok = true;

    } catch (TargetException e) {
      e.printStackTrace();
    }
    PrintWriter out = _response.getWriter();
    out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",
        rok ? "Msg.common.success" : "Msg.common.failure"));
    out.flush();
    return null;
  }

}
