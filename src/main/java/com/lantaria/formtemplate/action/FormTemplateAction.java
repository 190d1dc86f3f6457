/*
 * Serves a form-template module as Struts action methods: each handler reads request parameters,
 * calls FormDAO, FormEditDao, BaseBO or TargetDAO, and, in most cases, prints a JSON-style reply
 * straight to the response writer, then returns a null ActionForward. Many handlers first work out
 * the caller's scope code from the UserSession stored under BK_COMP_USERINFO. An ADMIN login keeps
 * its ucode; any other login uses its root unit id. Grid replies use a totalPorperty/data shape.
 * Status replies fill the inherited outString template by replacing its TRUE_OR_FALSE and SHOWMSG
 * placeholders. Batch handlers check the client's key list against the codes the DAO reports as
 * eligible before they update anything, and getPreferencesIcodes caches a list in the session that
 * getCurIcode reads back.
 */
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
import com.lantaria.util.EnlargeBaseBO;
import java.util.HashSet;
import java.util.Set;
import com.lantaria.formtemplate.FormEditDao;
import java.io.File;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.Date;
import net.sf.json.util.JSONUtils;
import com.galdario.dbutil.UUID;
import com.lantaria.formtemplate.map.BaseMap;
import org.apache.commons.collections.CollectionUtils;
import com.lantaria.templateapi.DBDataUtil;
import com.lantaria.util.SubTarget;
import java.util.Map;
import com.altedor.software.tool.JGlobals;
import java.util.HashMap;
import com.galdario.tree.PropertyFilterImp;
import com.lantaria.formtemplate.FormEditService;
import com.lantaria.formtemplate.TreeClsNode;
import com.lantaria.personnel.model.PersonSql;
import javax.servlet.http.HttpSession;
import net.sf.json.JsonConfig;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeLoadInterface;
import com.galdario.tree.TreeNode;

/**
 * bo, outString, getSortField, getSimpleQuery and getAdvanceQuery are inherited from
 * QuerySeriveceAction. The class declares no fields of its own, so each handler keeps its state in
 * locals, request attributes or the HTTP session.
 */
public class FormTemplateAction extends QuerySeriveceAction {

  /**
   * 机构过滤树(Grid)树加载方法
   */
  public ActionForward getTbusinessList(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    // A missing or blank DICCODE throws a RuntimeException whose message is that blank value.
    // Nothing has been written yet, so the exception leaves the handler without any reply body.
    String diccode = _request.getParameter("DICCODE");
    if (StringUtils.isBlank(diccode))
      throw new RuntimeException(diccode);
    FormDAO dao = new FormDAO();
    PrintWriter out = _response.getWriter();
    // The reply is written in three pieces as {items:[...]}. The key is unquoted, so whatever
    // reads it must accept object-literal syntax rather than strict JSON.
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
    // TBUSINESS is mandatory here. A blank value aborts before the DAO or the session is touched.
    String dwxzcode = _request.getParameter("TBUSINESS");
    if (StringUtils.isBlank(dwxzcode))
      throw new RuntimeException(dwxzcode);
    FormDAO dao = new FormDAO();

    List list = new ArrayList();
    // ALLSHOW=true (in any case) puts a synthetic row with ID -1 at the front, ahead of the real
    // type rows. A picker can then offer a catch-all choice whose id no real type uses.
    if ("true".equalsIgnoreCase(_request.getParameter("ALLSHOW"))) {
      /** 拼接 全部 字段 */
      DBRow dbRow = new DBRow();
      dbRow.add(new DataField("BK_FORM_TEMPLATE_TYPE", "ID", "STRING", false, false, "-1"));
      dbRow.add(new DataField("BK_FORM_TEMPLATE_TYPE", "NAME", "STRING", false, false, "全部"));
      list.add(dbRow);
    }
    UserSession userSession =
        (UserSession) _request.getSession().getAttribute("BK_COMP_USERINFO");
    // Gives the scope code passed to the DAO. For example, a session whose ucode is admin yields
    // "admin" unchanged, and a user in root unit U01 yields "U01". The same rule is repeated in
    // most handlers below.
    String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode()
        : userSession.getRootunitid();
    // A null or empty result leaves the list untouched. The reply is then [] or just the ALLSHOW
    // row, never a null.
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

    // Builds the flat leaf list for the type tree from the same DAO query getTsTypeList uses,
    // shaped as tree nodes instead of grid rows.
    String dwxzcode = _request.getParameter("TBUSINESS");
    if (StringUtils.isBlank(dwxzcode))
      throw new RuntimeException(dwxzcode);
    FormDAO dao = new FormDAO();
    UserSession userSession =
        (UserSession) _request.getSession().getAttribute("BK_COMP_USERINFO");
    String ucode =
        "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode() : userSession
            .getRootunitid();
    // ucodeflag is true for every non-admin caller. Below, it only affects the cls given to each
    // node.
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
        id = row.getStringValue("ID");
        name = row.getStringValue("NAME");
        jObject.accumulate("text", name);
        jObject.accumulate("qtip", name);
        // Every type node is a leaf here. The templates under a type are fetched separately
        // through getBottomTreeData with that node's id as TSVTYPE.
        jObject.accumulate("leaf", true);

        // For a non-admin caller, an ADMIN-owned row gets editable-node and every other row gets
        // uneditable-node. An admin caller sees all rows as uneditable-node. For example, caller
        // U01 with row UCODE ADMIN gives editable-node.
        jObject.accumulate("cls", ucodeflag ? ("ADMIN".equalsIgnoreCase(row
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
    // Lists the templates of one type (TSVTYPE) as leaf nodes, with the id taken from TCODE and
    // the text from TNAME.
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
    // ISENABLE goes straight to the DAO as a filter value. OPEDIT is only used below, to hide
    // ADMIN-owned templates from non-admin editors.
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
        id = row.getStringValue("TCODE");
        name = row.getStringValue("TNAME");
        // With OPEDIT=TRUE, a non-admin caller does not receive ADMIN-owned templates at all. The
        // continue skips them before any node is built, so they are absent rather than greyed out.
        if (ucodeflag && "TRUE".equalsIgnoreCase(opedit)
            && "ADMIN".equalsIgnoreCase(row.getStringValue("UCODE")))
          continue;
        jObject.accumulate("text", name);
        jObject.accumulate("qtip", name);
        jObject.accumulate("leaf", true);

        // This is the reverse of the type tree. For a non-admin caller, ADMIN-owned templates are
        // uneditable-node and the caller's own are editable-node. An admin caller gets
        // editable-node for every template.
        jObject.accumulate("cls", ucodeflag ? ("ADMIN".equalsIgnoreCase(row
            .getStringValue("UCODE")) ? "uneditable-node" : "editable-node") : "editable-node");
        jObject.accumulate("id", id);
        // ISENABLE is read through string concatenation, so numeric and string column values both
        // parse. A null value becomes the text "null", and parseInt then throws
        // NumberFormatException.
        _isenable = Integer.parseInt(""+row.getValue("ISENABLE"));
        // Only a value of exactly 1 gets the ok_cls icon class. Any other integer leaves the icon
        // class empty.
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
    // FLAG stays false unless the DAO is consulted. Only an empty TCODE skips the check; a missing
    // parameter (null) is not equal to "" and is still passed on.
    boolean flag = false;
    String tcode = _request.getParameter("TCODE");
    FormDAO dao = new FormDAO();
    if (!"".equals(tcode))
      flag = dao.checkFormConfigFlag(tcode);
    PrintWriter out = _response.getWriter();
    // The reply is {"FLAG": true} or {"FLAG": false}, built by hand without a JSON library.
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
      // TMP=DEL (in any case) passes true as the DAO's second argument. A missing or different TMP
      // passes false.
      flag = dao.deleteFormTemlate(tcode, tmp != null && "DEL".equalsIgnoreCase(tmp) ? true : false);

    }
    PrintWriter out = _response.getWriter();
    // replaceAll treats its first argument as a regex and its second as a replacement pattern. The
    // placeholders and the message keys contain no regex metacharacters, $ or backslash, so the
    // text is substituted literally, for example TRUE_OR_FALSE becomes true and SHOWMSG becomes
    // Msg.common.success.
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
      // The type is deleted by TCODE, and the boolean result alone decides between the success and
      // failure keys in the reply.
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
    // TBUSINESS is not checked here. An absent parameter reaches the DAO as null together with the
    // caller's scope code.
    Collection co = dao.formIndexData(_request.getParameter("TBUSINESS"), ucode);
    PrintWriter out = _response.getWriter();
    out.println("{items:");
    // A null collection is written as [], so the items value is always an array.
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
    // Reuses the bottom-tree query with the enable filter fixed at "1". The grid therefore lists
    // the same templates the tree would show for ISENABLE=1.
    Collection co = dao.getBottomTreeData(tsvtype, "1", ucode);
    PrintWriter out = _response.getWriter();
    // The reply has no real count: totalPorperty is fixed at 0 and data holds every row the DAO
    // returned.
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
    // The client's sort name is mapped through getSortField under the DICUSED key. ORDER BY is
    // appended only when that mapping yields a non-empty field.
    if (sort != null && !"".equals(sort))
      sortfileds = getSortField("DICUSED", sort);
    String sql =
        "SELECT TARGETMENT_MANAGE.CODE,TARGETMENT_MANAGE.NAME,TARGETMENT_MANAGE.TYPE,TARGETMENT_MANAGE.ISVALI FROM TARGETMENT_MANAGE TARGETMENT_MANAGE WHERE TARGETMENT_MANAGE.FORMTYPE != 'HIDDEN' AND TARGETMENT_MANAGE.FCODE=?";
    if (sortfileds != null && !"".equals(sortfileds))
      sql += new StringBuilder(" order by ").append(sortfileds).append(" ").append(dir).toString();
    // FCODE is bound as the single statement parameter. Rows with FORMTYPE HIDDEN are excluded by
    // the fixed WHERE clause.
    Collection co = bo.output(sql, new String[] {fcode});
    Hashtable htable = new Hashtable();
    // This Column descriptor is handed to outJsonString under the key TYPE. It describes that
    // column with dictionary code DIC_COLUMNTYPE, type VARCHAR2 and a grid width of 70, so TYPE is
    // rendered using that dictionary entry.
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

  /**
   * Looks up the stored value of one cell of template TCODE, addressed by P, X and Y, and replies
   * in a results/rows shape.
   */
  public ActionForward GetColValue(ActionMapping actionMapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
    String P = request.getParameter("P");
    String X = request.getParameter("X");
    String Y = request.getParameter("Y");
    String TCODE = request.getParameter("TCODE");
    FormDAO dao = new FormDAO();
    // X and Y are each passed twice, so the DAO's SQL must hold six placeholders bound in the
    // order P, TCODE, X, X, Y, Y.
    Collection co = dao.getFormTemplateColValue(new String[] {P, TCODE, X, X, Y, Y});
    PrintWriter out = httpServletResponse.getWriter();
    out.println("{");
    // results is fixed at 1 whatever the number of rows that follows.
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
    // The DAO result is placed between double quotes as it is, giving { TABLECOLUMN : "..." }. The
    // value must contain no quote or backslash for the reply to parse.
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
    // No blank check is made. The DAO receives TCODE as given, and its boolean is printed unquoted
    // after FLAG.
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
    // Save leaves the key row in the request attribute newrow. It is read back only when rok is
    // true, so a failed save reply carries no newrow.
    boolean rok = Save(_request);
    DBRow newrow = null;
    if (rok)
      newrow = (DBRow) _request.getAttribute("newrow");
    PrintWriter out = _response.getWriter();
    // The reply has the form {success:true, tips:'Msg.common.success', newrow:{...}}. It uses
    // unquoted keys and single-quoted tips, with newrow being the DBRow's own toString output.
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
    // tabCode is the table that is written. TEMPLATE_CODE, which falls back to tabCode when
    // absent, supplies the field table, the key row and the existing-row check, so one table's
    // definitions can drive writes to another.
    String targettable = _request.getParameter("tabCode");
    String template = _request.getParameter("TEMPLATE_CODE");
    if (template == null)
      template = targettable;
    TargetDAO dao = new TargetDAO();
    Hashtable h = dao.GetAllUpdate(template);
    // A local BaseBO shadows the inherited bo for the write. isUpdate still queries through the
    // inherited one.
    BaseBO bo = new BaseBO();
    // isUpdate counts rows matching the request's key values. One or more matches routes to Update
    // and zero routes to Save, so the same endpoint handles both insert and edit.
    boolean bkey = isUpdate(_request, template);
    DBRow newrow = BaseBO.getIdentify(_request, template);
    boolean rok = true;
    if (bkey)
      rok = bo.Update(_request, targettable, newrow, h);
    else
      rok = bo.Save(_request, targettable, newrow, h);
    // The key row is stored even when the write fails. SaveService ignores it in that case.
    _request.setAttribute("newrow", newrow);
    // BzLogger records the call with the request's method parameter and the written table name.
    BzLogger.info(_request, _request.getParameter("method"), "保存数据，该表为" + targettable);
    return rok;
  }

  /**
   * 清除数据方法，读取源数据进行返回
   * 
   */
  public ActionForward ClearService(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {

    // objs carries the selected rectangle in the positional order the DAO expects: start column,
    // end column, start row, end row, sheet, then TCODE. FormMergeCell builds the same array.
    Object[] objs = new Object[6];
    // All five coordinates must be integers. A missing or non-numeric value throws
    // NumberFormatException before any data is read.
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
    // The configured cells are fetched before the clear runs, because the reply reports the cells
    // that existed in the rectangle.
    Collection co = dao.getFormTemplateSearchTargetData(objs);

    PrintWriter out = _response.getWriter();
    out.println("{ cells : ");
    // There are three outcomes. A null result writes []. An empty result writes that empty list. A
    // non-empty result is expanded and returned only if formTemplateClearService succeeds,
    // otherwise [] is written.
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
            // K selects how a row is expanded. 0 is copied as is, 1 spans KNUM consecutive Y
            // positions, and 2 spans KNUM consecutive X positions. A row with any other K adds
            // nothing to the reply.
            if ("0".equals(k)) {
              list.add(dbRow);
              continue;
            }
            // KNUM, Y and X are cast to String before parsing. A non-string column value would
            // throw ClassCastException here.
            knum = Integer.parseInt((String) dbRow.getValue("KNUM"));
            if ("1".equals(k)) {
              // knum becomes the exclusive end of the span. For example, Y=3 and KNUM=2 give
              // knum=5, so copies with Y=3 and Y=4 are added.
              txy = Integer.parseInt((String) dbRow.getValue("Y"));
              knum += txy;
              for (; txy < knum; txy++) {
                // Each copy is cloned from the source row and only its coordinate field is
                // replaced. The new field is flagged as primary key, so the copy keeps the same
                // identity layout as the original.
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

  /**
   * Writes the BK_FORM_TEMPLATE row from the request, using the key list GetKeys returns for that
   * table and a one-entry option table instead of the GetAllUpdate field table.
   */
  public ActionForward SaveTemlateService(ActionMapping _mapping, ActionForm _form,
      HttpServletRequest _request, HttpServletResponse _response) throws Exception {

    boolean rok = false;
    try {
      TargetDAO dao = new TargetDAO();
      Hashtable h = new Hashtable();
      // Only the TEMPLATE=true entry is passed to Update as its field table.
      h.put("TEMPLATE", "true");
      String tagCode = "BK_FORM_TEMPLATE";
      BaseBO bo = new BaseBO(true);
      List keylist = dao.GetKeys(tagCode);
      bo.Update(_request, tagCode, keylist, h);
      // rok becomes true whenever Update returns without a TargetException; the boolean Update
      // returns is not inspected.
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

    
    /**
     * 保存模版数据
     */
    public ActionForward SaveTemlateDataService(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        boolean rok = false;
        String tcode = request.getParameter("TCODE");
        String perid = request.getParameter("USERID");
        // TCODE is mandatory. datavalues carries the form content passed unchanged to the DAO for
        // both create and edit.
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
        // BaseBO.isUpdate(request) selects edit mode. Editing needs the existing ICODE and aborts
        // with a RuntimeException when it is blank.
        if (BaseBO.isUpdate(request)) {
            icode = request.getParameter("ICODE");
            if (StringUtils.isBlank(icode)) {
                throw new RuntimeException(icode);
            }
            rok = dao.FormTemplateDataSaveOrEditService(tcode, icode, data, perid, true, null, ucode);
        } else {
            boolean flag = true;
            // Only for a new entry with a USERID: an existing BK_FORM_TEMPLATE_INDENT row for the
            // same template and user in ISTATE 0 or 1 blocks the insert. A blank USERID skips this
            // check.
            if (perid != null && !"".equals(perid.trim())) {
                String tsql = "SELECT T.USERID FROM BK_FORM_TEMPLATE_INDENT T WHERE T.TCODE=? AND (T.ISTATE=? OR T.ISTATE=?) AND T.USERID = ?";
                Collection tco = bo.output(tsql, new String[] { tcode, "0", "1", perid });
                if (tco != null && !tco.isEmpty()) {
                    flag = false;// 如果此用户的记录存在 且状态为0（待提交）或1（待审核通过）不能在添加一条记录
                }
            }
            if (flag) {
                // A new ICODE is drawn only after the duplicate check passes. TBUSINESS is passed
                // only on create; edit passes null.
                icode = FormDAO.getNewFormIndentId();
                rok = dao.FormTemplateDataSaveOrEditService(tcode, icode, data, perid, false,
                        request.getParameter("TBUSINESS"), ucode);
            }
        }
        PrintWriter out = response.getWriter();
        // When creation was blocked, rok is false and icode is still null, so the reply reads
        // "ICODE":"null". A caller must rely on success, not on ICODE, to know whether anything
        // was saved.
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
        // keyvalues must be a JSON array of objects that each carry ICODE. Other properties travel
        // along and are used by checkIdentifyValue to build the key row.
        JSONArray jArray = JSONArray.fromObject(keyvalues);
        // The eligible set holds the ICODEs of this template in state "0". Selected entries
        // outside it are dropped without error.
        Set dspids = fdao.getFormTemplateExamineData(tcode, "0");
        // editids is a HashSet of JSONObjects, so entries with equal content collapse and the
        // update order is not the client's order.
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
                // checkIdentifyValue turns the JSON keys into a key row for the indent table. A
                // null result skips that entry without touching rok.
                newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
                if (newrow != null) {
                    // rok is overwritten for each row, so the reply reports the outcome of the
                    // last row updated; earlier results are not combined.
                    rok = ebo.Update(request, template, newrow, h);
                }
            }
        } else {
            // With nothing eligible, the handler reports success without writing.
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
        // Same flow as the submit handler, but eligible rows are those in state "1". The changed
        // values are whatever ebo.Update takes from the request for the fields in h.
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
        // Only entries still in state "0" can be deleted. Here the set collects plain ICODE
        // strings, not the JSON objects the update handlers keep.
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
            // The delete runs once for the whole set. An empty set reports success without calling
            // the DAO.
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
    
    /**
     * Loads the BK_FORM_TEMPLATE row whose TCODE key equals the request parameter and prints it
     * with DBRow.toString, or {} when no row matches.
     */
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
    
    /**
     * Reports whether a row already exists in tableID for the key values found in the request, by
     * issuing a COUNT query over the table's key fields.
     */
    private boolean isUpdate(HttpServletRequest request, String tableID) {
        boolean flag = false;
        TargetDAO dao = new TargetDAO();
        try {
            // GetKeysForLoad gives one DataField per key column. Their upper-cased ids name both
            // the SQL columns and the request parameters read.
            DBRow row = dao.GetKeysForLoad(tableID);
            String[] keys = null;
            StringBuffer keysSql = new StringBuffer(" 1 = 1 ");
            for (int i = 0; i < row.size(); i++) {
                // The array is sized on the first key. A table with no key fields leaves keys
                // null, skips the query and returns false, which sends Save to insert.
                if (i == 0) {
                    keys = new String[row.size()];
                }
                DataField df = (DataField) row.get(i);
                // For example, keys TCODE and ICODE build " 1 = 1  AND TCODE = ?  AND ICODE = ? ",
                // with the two request values bound in that order.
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
                        // A count of one or more means the row exists. Only the first result row
                        // is read.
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
        // No blank check is made. The DAO's boolean for TCODE is reported through the outString
        // template.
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
        // start and limit are passed to parseInt below, so a non-numeric value throws
        // NumberFormatException before any reply is written.
        String start = request.getParameter("start") == null ? "0" : request.getParameter("start");   //判断初始记录数是否为空
        String limit = request.getParameter("limit") == null ? "20" : request.getParameter("limit");    //判断最多记录数是否为空
        List ql = null;
        FormDAO dao = new FormDAO();
        Collection co = new ArrayList();
        long size = 0;
        // query=TRUE switches to search mode, which requires queryCode. The inherited builders
        // then supply the SQL instead of the ISTATE listing.
        if ("TRUE".equalsIgnoreCase(query)) {   //打开查询设置
            String queryCode = request.getParameter("queryCode");
            if (StringUtils.isBlank(queryCode)) {
                throw new RuntimeException(queryCode);
            }
            String sqltext = request.getParameter("sqltext");
            // A blank sqltext uses the simple builder, otherwise the advanced one. Both return a
            // list whose element 1 is the count SQL and element 2 the row SQL.
            if (StringUtils.isBlank(sqltext)) {
                ql = getSimpleQuery(request);
            } else {
                ql = getAdvanceQuery(request);
            }
            size = bo.getSize((String) ql.get(1));
            // The paged rows from the search are handed to getFormTemplateData, which adds the
            // template's rows to co. The total comes separately from the count SQL.
            dao.getFormTemplateData(tcode, bo.output((String) ql.get(2), Integer.parseInt(start), Integer.parseInt(limit)), co);
        } else {
            String istate = request.getParameter("ISTATE");
            
            UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
            String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode() : userSession
                    .getRootunitid();
            // Outside search mode, the count and the page use the same template, ISTATE and scope
            // code, so totalPorperty matches the rows being paged.
            size = dao.getFormTemplateGridDataSize(tcode, istate, ucode);
            co = dao.getFormTemplateGridData(request.getParameter("TBUSINESS"), tcode, istate, ucode, Integer
                    .parseInt(start), Integer.parseInt(limit));
        }
        PrintWriter out = response.getWriter();
            // totalPorperty is written as a quoted string. loadFromCodeConfig(tcode) supplies the
            // column descriptors outJsonString uses for the template's coded fields.
            out.print("{\"totalPorperty\":\"");
            out.print(size);
            out.print("\", \"data\":");
            out.print(bo.outJsonString(co, dao.loadFromCodeConfig(tcode)));
            out.print("}");
        out.flush();
        return null;
    }
    
    /**
     * Variant of the grid loader keyed by TBUSINESS, TCODE, ISTATE and scope code, with a default
     * page size of 50 instead of 20.
     */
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
              // When the count is zero the page query is skipped, and the empty list is written in
              // the same reply shape.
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

    /**
     * Like FormTemplateGridDataService, but outside search mode the count and page also filter by
     * IEFFECTIVE and take TBUSINESS.
     */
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
    
    /**
     * Validates TCODE and, when query=TRUE, requires queryCode and chooses the simple or advanced
     * builder in the same way as the other grid handlers.
     */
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
        // readonly is false when ICODE is blank or the entry's examine state is "0", and true
        // otherwise. For example, an entry in state "1" gives true and one in state "0" gives
        // false.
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
        // The DAO returns two arrays: element 0 is the form data and element 1 the dictionary
        // data. Both are printed raw under data and dicdata.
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
        // readonly is always true here. The data text comes from loadFormTemplateUnmkgDataService
        // keyed by the USERID parameter.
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
        // Same call and reply as the person handler above, but keyed by the ORGID parameter.
        PrintWriter out = response.getWriter();
        out.print("{ \"readonly\" : ");
        out.print(flag);
        out.print(" , \"data\" : ");
        out.print(dao.loadFormTemplateUnmkgDataService(tcode, request.getParameter("ORGID")));
        out.print("}");
        out.flush();
        return null;
    }
    
    
	/*	模板打印页相关操作start	*/
	
	/**
	 * 模板打印页加载显示数据
	 */
	public ActionForward loadFormTemplatePrintDataService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		boolean flag=true;

		FormDAO dao = new FormDAO();

		// The print view always reports readonly true. Its data comes from
		// loadFormTemplatePrintDataService for TCODE and USERID.
		PrintWriter out = response.getWriter();
		out.print("{ \"readonly\" : ");
		out.print(flag);
		out.print(" , \"data\" : ");
		out.print(dao.loadFormTemplatePrintDataService(
				tcode,request.getParameter("USERID")));
		out.print("}");
		out.flush();
		return null;
	}

	/*	模板打印页相关操作end	*/
	
	/*	模板审查页相关操作start	*/
	public ActionForward moreEditService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = false;
		if (template == null) {
			template = targettable;
		}
		// rok starts true, so a selection with no eligible entries reports success.
		rok= true;

		TargetDAO dao = new TargetDAO();
		FormDAO fdao = new FormDAO();
		Hashtable h = dao.GetAllUpdate(template);
		EnlargeBaseBO bo = new EnlargeBaseBO();
		String keyvalue = request.getParameter("keyvalue");
		String tcode = request.getParameter("TCODE");

		JSONArray jArray = JSONArray.fromObject(keyvalue);
		String cistate = request.getParameter("CISTATE");
		// CISTATE defaults to "1". Only entries of this template in that state are eligible for
		// update.
		if(cistate == null) cistate="1";
		Set dspids = fdao.getFormTemplateExamineData(tcode, cistate);
		Set editids = new HashSet();
		JSONObject id = null;
		DBRow newrow = null;
		for (int i = 0; i < jArray.size(); i++) {
			id = jArray.getJSONObject(i);
			// Entries are matched by ICODE against the eligible set. The survivors go into a
			// HashSet, so their update order is unspecified.
			if(dspids.contains(id.getString("ICODE"))) editids.add(id);
		}

		if (!editids.isEmpty()) {
			Iterator iter = editids.iterator();
			while (iter.hasNext()) {
				id = (JSONObject) iter.next();
				newrow = EnlargeBaseBO.checkIdentifyValue(id, template);

				// After one Update fails, rok stays false and every later row is skipped. The
				// batch stops at the first failure, and rows updated before it remain written.
				if (newrow != null && rok) {
					//只有录入时才有效
					if ("1".equals(cistate)) {
						DataField df = new DataField();
						String tmpsvalue = request
								.getParameter("tmpsvalue");
						JSONArray tArray = null;
						// tmpsvalue is a JSON array of objects keyed by "I" plus an ICODE. For
						// example, for ICODE 42 the key is "I42", and a non-empty value under it
						// is URL-decoded into TEMPLATEINFO.
						if (tmpsvalue != null) {
							tArray = JSONArray.fromObject(tmpsvalue);
							JSONObject jObj = null;
							String tmpstr = null;
							for (int i = 0; i < tArray.size(); i++) {
								jObj = tArray.getJSONObject(i);
								if (jObj.containsKey("I"
										+ id.getString("ICODE"))) {
									tmpstr = ""
											+ jObj.getString("I"
													+ id.getString("ICODE"));
									if (tmpstr != null && !"".equals(tmpstr)) {
										df = new DataField();
										df.setFieldID("TEMPLATEINFO");
										// The one-argument URLDecoder.decode uses the platform
										// default charset.
										df.setValue(URLDecoder.decode(tmpstr));// 处理中文乱码
										newrow.add(df);
									}
								}
							}
						}

						// Each updated row is stamped with the current time and the session user's
						// name, but only when CISTATE is "1".
						df = new DataField();
						df.setFieldID("IDATETIME");
						df.setValue(new Timestamp((new Date()).getTime()));
						newrow.add(df);
						// 录入用户姓名
						UserSession uSession = UserSession.getUserSession(request);
						df = new DataField();
						df.setFieldID("IUSERNAME");
						df.setValue(uSession.getUname());
						newrow.add(df);
					}
					// The write goes to tabCode. TEMPLATE_CODE only chose the field table and key
					// layout.
					rok = bo.Update(request, targettable, newrow, h);
				}
			}
		}
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}
	
	public ActionForward moreEditQRService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = false;
		if (template == null) {
			template = targettable;
		}
		rok= true;

		TargetDAO dao = new TargetDAO();
		FormDAO fdao = new FormDAO();
		Hashtable h = dao.GetAllUpdate(template);
		EnlargeBaseBO bo = new EnlargeBaseBO();
		String keyvalue = request.getParameter("keyvalue");
		String tcode = request.getParameter("TCODE");

		JSONArray jArray = JSONArray.fromObject(keyvalue);
		// Eligible entries are those of this template in state "2".
		Set dspids = fdao.getFormTemplateExamineData(tcode, "2");
		Set editids = new HashSet();
		JSONObject id = null;
		DBRow newrow = null;
		for (int i = 0; i < jArray.size(); i++) {
			id = jArray.getJSONObject(i);
			if(dspids.contains(id.getString("ICODE"))) editids.add(id);
		}

		if (!editids.isEmpty()) {
			Iterator iter = editids.iterator();
			while (iter.hasNext()) {
				id = (JSONObject) iter.next();
				newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
				
				if (newrow != null) {
					// formTemplateDataQRService runs first with the row's IEFFECTIVE, the template
					// and the ICODE, and the table is updated only if it succeeds. rok is
					// reassigned for each row, so the reply reflects the last row processed.
					rok= fdao.formTemplateDataQRService((String)newrow.getValue("IEFFECTIVE"), tcode, (String)id.get("ICODE"));
					if(rok) rok = bo.Update(request, targettable, newrow, h);
				}
			}
		}
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}
	
	/*	模板审查页相关操作end	*/
	//录入操作
	public ActionForward validIdCard(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String idcard = request.getParameter("idcard");
		String state = request.getParameter("state");
		String uuid = request.getParameter("uuid");
		String nid = request.getParameter("nid");
		FormDAO dao = new FormDAO();
		// The DAO's integer result is returned unchanged as retv. success is always true, even
		// when retv signals a mismatch.
		int retv = dao.validIdCard(idcard, state,uuid,nid);
		PrintWriter out = response.getWriter();
		String _s = String.format("{\"success\":true,\"retv\":%d}",retv);
		out.println(_s);
		out.flush();
		return null;
	}
	
	public ActionForward JudgeUser(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String idcard = request.getParameter("idcard");
		String state = request.getParameter("state");
		String uuid = request.getParameter("uuid");
		FormDAO dao = new FormDAO();
		JSONObject retv = dao.JudgeUser(idcard, state,uuid);
		PrintWriter out = response.getWriter();
		// The DAO's JSONObject is embedded unquoted as retv, so retv is a nested object in the
		// reply.
		String _s = String.format("{\"success\":true,\"retv\":%s}",retv.toString());
		out.println(_s);
		out.flush();
		return null;
	}
	
	public ActionForward scanIdcardToDb(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String state = request.getParameter("state");
		String idcard = request.getParameter("idcard");
		String name = request.getParameter("name");
		String sex = request.getParameter("sex");
		String birthday = request.getParameter("birthday");
		String nation = request.getParameter("nation");
		String base64photo = request.getParameter("base64photo");
		FormEditDao fdao = new FormEditDao();
		String nid=UserSession.getUserSession(request).getRootunitid();
		// The scanned identity fields are stored under the session's root unit. The returned ID
		// keys the picture stored next.
		String ID = fdao.saveBaseMsg(idcard,name,sex,birthday,nation,state,nid);
		// getRealPath gives the web application's root directory. A separator is appended when
		// missing, so saveUserPic receives a directory path ending in a separator.
		String rpath = request.getSession().getServletContext()
		.getRealPath(File.separator);
		if (!rpath.endsWith(File.separator)) rpath += File.separator;
		fdao.saveUserPic(ID,idcard,base64photo,rpath);
		
		PrintWriter out = response.getWriter();
		// The new ID is embedded between double quotes with String.format, without escaping.
		String _s = String.format("{\"success\":true,\"ID\":\"%s\"}",ID);
		out.println(_s);
		out.flush();
		return null;
	}
	
	public ActionForward TempBZRelaDataLoadService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		String tablecode = request.getParameter("TABLECODE");
		String uuid = request.getParameter("UUID");

		FormDAO dao = new FormDAO();
		// No parameter is checked. The DAO's text is embedded raw under datav, so it must already
		// be a JSON value.
		String _sb = dao.LoadTmpBusinessRelaData(tcode,tablecode,uuid);

		PrintWriter out = response.getWriter();
		StringBuffer sb = new StringBuffer();
		sb.append("{datav:");
		sb.append(_sb);
		sb.append("}");
		out.println(sb);
		out.flush();
		return null;
	}
	
	public ActionForward TempBZDataLoadService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		String uuid = request.getParameter("UUID");
		// Both TCODE and UUID are required. The message names both values, so a failure shows
		// which one was blank.
		if (StringUtils.isBlank(tcode)||StringUtils.isBlank(uuid)) {
			throw new RuntimeException("tcode:"+tcode+";uuid:"+uuid);
		}

		FormDAO dao = new FormDAO();
		String _sb = dao.LoadTmpBusinessData(tcode,uuid);
		// LoadUserInfo is called with only the uuid; the values and append arguments that
		// TempDataSaveService supplies are null here.
		String info = dao.LoadUserInfo(uuid,null,null);
		PrintWriter out = response.getWriter();
		StringBuffer sb = new StringBuffer();
		sb.append("{datav:");
		sb.append(_sb);
		sb.append(",userinfo:");
		sb.append(info);
		sb.append("}");
		out.println(sb);
		out.flush();
		return null;
	}
	
	public ActionForward dealResume(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		FormEditDao dao = new FormEditDao();
		String id = request.getParameter("ID");
		// Delegates to FormEditDao by ID and writes no reply body.
		dao.dealResume(id);

		return null;
	}
	
	public ActionForward dealResumeAll(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		FormEditDao dao = new FormEditDao();
		// Runs the DAO's bulk pass and writes no reply body.
		dao.dealResumeAll();

		return null;
	}
	
	public ActionForward TempDataLoadService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String icode = request.getParameter("ICODE");
		if (StringUtils.isBlank(icode)||StringUtils.isBlank(icode)) {
			throw new RuntimeException(icode);
		}

		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("ICODE");
		df.setValue(icode);
		row.add(df);

		BaseBO bo = new BaseBO();
		DBRow r_row = bo.getByIdentify("BK_FORM_TEMPLATE_INDENT", row);

		PrintWriter out = response.getWriter();
		StringBuffer sb = new StringBuffer();
		sb.append("{tcode:");
		// The three identifiers are quoted with JSONUtils.quote. TEMPLATEINFO and APPENDINFO are
		// inserted unquoted, so their stored text must itself be valid JSON.
		sb.append(JSONUtils.quote(r_row.getStringValue("TCODE")));
		sb.append(",icode:");
		sb.append(JSONUtils.quote(r_row.getStringValue("ICODE")));
		sb.append(",uuid:");
		sb.append(JSONUtils.quote(r_row.getStringValue("USERID")));
		sb.append(",datav:");
		sb.append(r_row.getStringValue("TEMPLATEINFO"));
		sb.append(",appendv:");
		sb.append(r_row.getStringValue("APPENDINFO"));
		sb.append("}");
		out.println(sb);
		out.flush();
		return null;
	}

	public ActionForward getTempAndConfig(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}

		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("TCODE");
		df.setValue(tcode);
		row.add(df);

		BaseBO bo = new BaseBO();
		DBRow r_row = bo.getByIdentify("BK_FORM_TEMPLATE", row);
		FormDAO dao = new FormDAO();
		PrintWriter out = response.getWriter();
		// The reply joins the BK_FORM_TEMPLATE row (or {}) under template with the DAO's
		// configuration text, inserted raw, under config.
		out.println("{template:");
		out.println(r_row == null?"{}":r_row.toString());
		out.println(",config:");
		String cfg = dao.getCfgByTcode(tcode);
		out.println(cfg);
		out.println("}");
		out.flush();
		return null;
	}

	public ActionForward getPxyArrayByTcode(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		FormDAO dao = new FormDAO();
		// The DAO returns at least eleven strings, mapped by position to the reply keys. Positions
		// 0, 4 and 8 are wrapped in quotes as strings; the others are inserted raw as JSON values.
		String[] data = dao.getPxyArrayByTcode(tcode);
		PrintWriter out = response.getWriter();
		out.println(new StringBuilder("{\"datapxy\":\"")
		.append(data[0])
		.append("\",\"dataconfig\":")
		.append(data[1])
		.append(",\"datak\":")
		.append(data[2])
		.append(",\"datadic\":")
		.append(data[3])
		.append(",\"canfill\":\"")
		.append(data[4])
		.append("\",\"numprefix\":")
		.append(data[5])
		.append(",\"dateprefix\":")
		.append(data[6])
		.append(",\"datetype\":")
		.append(data[7])
		.append(",\"useridpxy\":\"")
		.append(data[8])
		.append("\",\"rpxyobj\":")
		.append(data[9])
		.append(",\"rzpxyobj\":")
		.append(data[10])
		.append("}").toString());
		 out.flush();
		return null;
	}
	public ActionForward SetDropListCell(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String key = request.getParameter("KEY");
		JSONObject data = null;
		if (StringUtils.isBlank(key)) {
			throw new RuntimeException(key);
		}
		FormDAO dao = new FormDAO();
		// The false flag is passed to the DAO unchanged. In the result, show is emitted as a
		// quoted string and dic as raw JSON.
		data = dao.getDropDownListData(key,false);
		PrintWriter out = response.getWriter();
		out.println(new StringBuilder("{\"data\":{\"show\":\"")
		 .append(data.getString("show"))
		 .append("\" ,\"dic\":")
		 .append(data.getString("dic"))
		 .append("}}")
		 .toString());
		out.flush();
		return null;
	}
	public ActionForward GetTreeCellConfig(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		String data = null;
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		FormDAO dao = new FormDAO();
		// TCODE is only checked for presence. The DAO receives the whole request and reads its own
		// parameters.
		data = dao.getTreeCellConfig(request);
		PrintWriter out = response.getWriter();
		out.println(new StringBuilder("{ \"dataparams\" : ").append(data).append(" }").toString());
		out.flush();
		return null;
	}
	public ActionForward checkFormTypeById(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		FormDAO dao = new FormDAO();
		String id = request.getParameter("ID");
		PrintWriter out = response.getWriter();
		// The reply is { FLAG : ... } with an unquoted key, printing checkFormTypeById's result
		// for ID.
		out.println(new StringBuilder("{ FLAG : ").append(dao.checkFormTypeById(id)).append(" }").toString());
		out.flush();
		return null;
	}
	public ActionForward FormTypeLoadService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		if (template == null) {
			template = targettable;
		}

		BaseBO bo = new BaseBO();
		// The key row is built from the template's key fields in the request. The same key is used
		// to load the row and to query the linked DWXZID values.
		DBRow newrow = BaseBO.getIdentify(request, template);
		DBRow r_row = bo.getByIdentify(targettable, newrow);
		if(r_row != null){
			String sql = "SELECT T.DWXZID FROM BK_FORM_TEMPLATE_CDWTYPE T WHERE T.FORMTYPEID = ?";
			// The link rows are found by FORMTYPEID. This assumes the key row carries a field
			// named ID.
			Collection co = bo.output(sql, new String[]{(String) newrow.getValue("ID")});
			if(co!=null && !co.isEmpty()){
				StringBuffer buffer=new StringBuffer();
				Iterator iter = co.iterator();
				DBRow dbrow=null;
				while(iter.hasNext()){
					dbrow=(DBRow)iter.next();
					// Each linked value is appended with a trailing comma. For example, A then B
					// gives "A,B,", and the substring below drops the last comma to give "A,B".
					buffer.append(dbrow.getValue("DWXZID")).append(",");
				}
				// 去掉末尾的逗号
				if(buffer.lastIndexOf(",")>0){
					DataField field=new DataField();
					field.setFieldID("TBUSINESS");
					field.setValue(buffer.substring(0, buffer.length()-1));
					r_row.add(field);
				}
			}
		}
		
		PrintWriter out = response.getWriter();
		out.println("{");
		out.println("'results':1, ");
		// The reply is {'results':1,'rows':[...]}. A missing row becomes [{}], so the client
		// always receives one record.
		out.println(new StringBuilder("'rows': [")
		.append(r_row==null?"{}":r_row.toString())
		.append("]").toString());
		out.println("}");
		out.flush();

		return null;
	}

	/**
	 * 表单模板管理
	 */

	/**
	 * 暂存表单数据服务
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward TempDataSaveService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String values = request.getParameter("values");
		String commonvalues = request.getParameter("commonvalues");
		String appendvalues = request.getParameter("appendvalues");
		// Both JSON parameters are parsed up front. Malformed text throws before any ICODE is
		// generated.
		JSONObject j_commonvalues = JSONObject.fromObject(commonvalues);
		JSONObject j_appendvalues = JSONObject.fromObject(appendvalues);
		FormDAO dao = new FormDAO();
		String icode = "";
		boolean bcreate = false;
		if (j_commonvalues.has("ICODE"))
			icode = j_commonvalues.getString("ICODE");
		// 当为空时，进行新增
		if (StringUtils.isBlank(icode)) {
			icode = FormDAO.getNewFormIndentId();
			bcreate = true;
		}
		String uuid = null;
		boolean bok = true;
		if (j_commonvalues.has("UUID"))
			uuid = j_commonvalues.getString("UUID");
		// The person id is resolved in this order: UUID from commonvalues; otherwise a lookup by
		// IDCARD with STATE defaulting to "1"; otherwise a fresh random value. Without UUID or
		// IDCARD, bok is false and nothing is saved.
		if (StringUtils.isBlank(uuid)) {
			if (j_appendvalues.has("IDCARD")
					&& !StringUtils.isBlank(j_appendvalues
							.getString("IDCARD"))) {
				String state = "1";
				String idcard = j_appendvalues.getString("IDCARD");
				if (j_appendvalues.has("STATE")
						&& StringUtils.isNotBlank(j_appendvalues
								.getString("STATE")))
					state = j_appendvalues.getString("STATE");
				uuid = dao.getUUID(idcard, state);
				if (StringUtils.isBlank(uuid)) {
					uuid = UUID.randomUUID().toString();
				}
			} else {
				bok = false;
			}
		}
		UserSession userSession = (UserSession) request.getSession()
				.getAttribute("BK_COMP_USERINFO");
		// This is the same scope rule as elsewhere with the condition inverted: a non-admin gets
		// the root unit id and an admin keeps the ucode.
		String ucode = !"ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession
				.getRootunitid() : userSession.getUcode();
		if (bok)
			bok = dao.SaveTmpBusinessData(bcreate, icode, uuid, ucode, values,
					j_commonvalues, appendvalues);
		// bsave2db selects the reply shape. With it, user info is reloaded from the saved values;
		// without it, the append values are echoed back.
		boolean bsave2db = j_appendvalues.has("bsave2db") ? j_appendvalues
				.getBoolean("bsave2db") : false;
		PrintWriter out = response.getWriter();
		// When bok is false nothing at all is printed, so the caller gets an empty body rather
		// than success:false.
		if (bok) {
			if (bsave2db) {
				String info = "{}";
				info = dao.LoadUserInfo(uuid, values, appendvalues);
				out.println(String.format(
						"{success:%s,icode:%s,uuid:%s,userinfo:%s}",
						bok ? "true" : "false",
						escapeMarkup(JSONUtils.quote(icode)),
						escapeMarkup(JSONUtils.quote(uuid)),
						escapeMarkup(info)));
			} else
				out.println(String.format("{success:%s,icode:%s,appendv:%s}",
						bok ? "true" : "false",
						escapeMarkup(JSONUtils.quote(icode)),
						escapeMarkup(j_appendvalues.toString())));
		}

		out.flush();
		return null;
	}

	private static String escapeMarkup(String json) {
		if (json == null)
			return null;
		return json.replace("<", "\\u003c").replace(">", "\\u003e")
				.replace("&", "\\u0026");
	}

	/**
	 * 保存表单类型及其业务关系
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward FormTypeSaveService(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		Boolean rok = false;
		String targettable = req.getParameter("tabCode");
		String template = req.getParameter("TEMPLATE_CODE");// 表单代码
		if (template == null)
			template = targettable;
		String dwxids = req.getParameter("TBUSINESS");
		FormDAO dao = new FormDAO();
		BaseBO bo = new BaseBO();// 定义根BO类
		boolean isupdate = BaseBO.isUpdate(req);// 判断是否为更新操作
		TargetDAO tdao = new TargetDAO();
		Hashtable h = tdao.GetAllUpdate(template);// 更新字段
		DBRow newrow = BaseBO.getIdentify(req, template);
		// On update, the business links are rewritten before the row. On insert, the row is saved
		// first and its ID is then used for the links, so the order differs by mode.
		if (isupdate) {
			rok = dao.formTypeRelationSaveOrDel(req.getParameter("ID"), dwxids);
			if (rok)
				rok = bo.Update(req, targettable, newrow, h);
		} else {
			rok = bo.Save(req, targettable, newrow, h);
			// The links for a new type read ID from newrow after Save, so the key row must carry
			// the ID by that point.
			if (rok)
				rok = dao.formTypeRelationSaveOrDel(
						(String) newrow.getValue("ID"), dwxids);
		}
		PrintWriter out = res.getWriter();
		out.println("{success:" + Boolean.toString(rok));
		out.println(",tips:'" + (rok ? "Msg.common.success" : "Msg.common.failure") + "'");
		// newrow is always the empty object here, whatever was saved.
		out.println(",newrow:{}");
		out.println("}");
		out.flush();
		return null;
	}

	/**
	 * 查询尚未填报指定表单的人员
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryItemInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		String tcode = req.getParameter("TCODE");// 表单代码
		String nid = req.getParameter("NID");
		String mid = req.getParameter("MID");
		String kid = req.getParameter("KID");
		String state = req.getParameter("STATE");
		StringBuffer rbuf = null;
		if (!StringUtils.isBlank(tcode)) {
			ArrayList params = new ArrayList();
			// Candidates are RS_A01 people, optionally filtered by the column named in
			// BaseMap.state. Only the first given prefix among KID, MID and NID is applied; for
			// example, KID 0101 adds LIKE '0101%' and ignores MID and NID.
			String psqlw = "SELECT RS_A01.ID,RS_A01.A0101 FROM RS_A01 WHERE  1 = 1 ";
			if (state != null) {
				psqlw += " AND RS_A01." + BaseMap.state + " = ? ";
				params.add(state);
			}
			if (kid != null && !"".equals(kid)) {
				psqlw += " AND RS_A01.KID like ? ";
				params.add(kid + "%");
			} else if (mid != null && !"".equals(mid)) {
				psqlw += " AND RS_A01.MID like ? ";
				params.add(mid + "%");
			} else if (nid != null && !"".equals(nid)) {
				psqlw += " AND RS_A01.NID like ? ";
				params.add(nid + "%");
			}
			Collection pco = bo.output(psqlw, params.toArray());
			if (pco != null && !pco.isEmpty()) {
				rbuf = new StringBuffer("[");
				Set pset = new HashSet();
				// Collects every user who already has an entry for this template in ISTATE 0 or 1.
				// These people are excluded from the reply.
				String tsql = "SELECT T.USERID FROM BK_FORM_TEMPLATE_INDENT T WHERE T.TCODE=? AND (T.ISTATE=? OR T.ISTATE=?) AND T.USERID IS NOT NULL";
				DBRow dbRow = null;
				String userid = null;
				Collection tco = bo.output(tsql, new String[] { tcode, "0", "1" });
				Iterator iter = tco.iterator();
				while (iter.hasNext()) {
					dbRow = (DBRow) iter.next();
					userid = (String) dbRow.getValue("USERID");
					if (!pset.contains(userid))
							pset.add(userid);
				}
				Iterator itr = pco.iterator();
				JSONObject jObj = null;
				while (itr.hasNext()) {
					dbRow = (DBRow) itr.next();
					// Only people without such an entry are appended as CODE/NAME pairs. The
					// values are inserted without escaping.
					if (!pset.contains((String)dbRow.getValue("ID")))
					rbuf.append("{\"CODE\":\"").append(dbRow.getValue("ID"))
							.append("\",\"NAME\":\"")
							.append(dbRow.getValue("A0101")).append(
									"\"},");
				}
				// Removes the trailing comma. If nobody qualified, the buffer is just "[" and
				// becomes "[]".
				if (rbuf.length() > 1) {
					rbuf = rbuf.deleteCharAt(rbuf.length() - 1);
				}
				rbuf.append("]");
			}
		}
		PrintWriter out = res.getWriter();
		out.println("{\"data\":");

		// rbuf is null when TCODE is blank or no person matched, and the reply then holds [].
		out.println(rbuf != null ? rbuf.toString() : "[]");
		out.println("}");
		out.flush();
		return null;
	}

	/**
	 * queryCustomItem(查询已填报指定表单的人员)
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryCustomItem(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String tcode = req.getParameter("TCODE");// 表单代码
		String nid = req.getParameter("NID");
		String mid = req.getParameter("MID");
		String kid = req.getParameter("KID");
		String state = req.getParameter("STATE");
		JSONArray data = new JSONArray();
		if (!StringUtils.isBlank(tcode)) {
			ArrayList params = new ArrayList();
			// The parameter order must match the SQL: tcode, "0" and "1" for the fixed conditions,
			// then the optional state, then the one prefix that psqlw adds.
			params.add(tcode);
			params.add("0");
			params.add("1");
			String psqlw = "";
			if (state != null) {
				psqlw += " AND T1." + BaseMap.state + " = ?";
				params.add(state);
			}
			if (kid != null && !"".equals(kid)) {
				psqlw += " AND T1.KID like ?";
				params.add(kid + "%");
			} else if (mid != null && !"".equals(mid)) {
				psqlw += " AND T1.MID like ?";
				params.add(mid + "%");
			} else if (nid != null && !"".equals(nid)) {
				psqlw += " AND T1.NID like ?";
				params.add(nid + "%");
			}
			DBRow dbRow = null;
			// This is the inverse of queryItemInfo: it joins entries in ISTATE 0 or 1 to RS_A01
			// and returns the people who already have one.
			String tsql = "SELECT T.USERID,T1.A0101 FROM BK_FORM_TEMPLATE_INDENT T,RS_A01 T1 WHERE T.USERID=T1.ID AND T.TCODE=? AND (T.ISTATE=? OR T.ISTATE=?) AND T.USERID IS NOT NULL "
					+ psqlw;
			String userid = null;
			JSONObject jObj = null;
			Collection tco = bo.output(tsql, params.toArray());
			Iterator iter = tco.iterator();
			while (iter.hasNext()) {
				dbRow = (DBRow) iter.next();
				userid = (String) dbRow.getValue("USERID");
				jObj = new JSONObject();
				jObj.accumulate("CODE", userid);
				jObj
						.accumulate("NAME", (String) dbRow.getValue("A0101"));
				data.add(jObj);
			}
		}
		PrintWriter out = res.getWriter();
		out.println("{\"data\":");
		out.println(data.toString());
		out.println("}");
		out.flush();
		return null;
	}

	/**
	 * 保存自选人员
	 * 
	 * @return
	 */
	public ActionForward saveCustomView(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String tcode = req.getParameter("TCODE");// 表单代码
		String opnote = req.getParameter("OPNOTE");
		String itemselector = req.getParameter("itemselector");
		boolean flag = false;
		String[] arrItem = null;
		Set sItem = new HashSet();
		if (itemselector != null) {
			// itemselector is a comma-separated list of person ids. A leading, trailing or doubled
			// comma leaves an empty string in the set, which is removed later.
			arrItem = itemselector.split(",");
			CollectionUtils.addAll(sItem, arrItem);
		}
		String nid = req.getParameter("NID");
		String mid = req.getParameter("MID");
		String kid = req.getParameter("KID");
		String state = req.getParameter("STATE");
		Collection pco = null;
		Set yxu = new HashSet();
		ArrayList params = new ArrayList();
		String psqlw = "SELECT RS_A01.ID,RS_A01.A0101 FROM RS_A01 WHERE  1 = 1 ";
		// Scope uses the first given prefix among KID, MID and NID, and falls back to the
		// session's root unit as the NID prefix when none is given.
		if (kid != null && !"".equals(kid)) {
			psqlw += " AND RS_A01.KID like ?";
			params.add(kid + "%");
		} else if (mid != null && !"".equals(mid)) {
			psqlw += " AND RS_A01.MID like ?";
			params.add(mid + "%");
		} else if (nid != null && !"".equals(nid)) {
			psqlw += " AND RS_A01.NID like ?";
			params.add(nid + "%");
		} else {
			psqlw += " AND RS_A01.NID like ?";
			params.add(UserSession.getUserSession(req).getRootunitid() + "%");
		}
		// yxu, the set of people in scope, is filled only when STATE is supplied. Without STATE it
		// stays empty, so no selected id is treated as already entered.
		if (state != null) {
			psqlw += " AND RS_A01." + BaseMap.state + " = ?";
			params.add(state);
			pco = bo.output(psqlw, params.toArray());
			if (pco != null && !pco.isEmpty()) {
				Iterator piter = pco.iterator();
				DBRow udbRow = null;
				while (piter.hasNext()) {
					udbRow = (DBRow) piter.next();
					yxu.add((String) udbRow.getValue("ID"));
				}
			}
		}
		String tsql = "SELECT T.USERID,T1.A0101 FROM BK_FORM_TEMPLATE_INDENT T,RS_A01 T1 WHERE T.USERID=T1.ID AND T.TCODE=? AND (T.ISTATE=? OR T.ISTATE=?) AND T.USERID IS NOT NULL";
		Collection tco = bo.output(tsql, new String[] { tcode, "0", "1" });
		PrintWriter out = res.getWriter();
		// OPNOTE=TRUE is a dry run that only reports counts. For example, selecting {a,b,c} when b
		// already has an in-scope entry reports 2 new and 1 already selected.
		if ("TRUE".equalsIgnoreCase(opnote)) {
			Iterator iter = tco.iterator();
			DBRow dbRow = null;
			String userid = null;
			int ycry = 0;
			while (iter.hasNext()) {
				dbRow = (DBRow) iter.next();
				userid = (String) dbRow.getValue("USERID");
				if (yxu.contains(userid)) {
					if (sItem.contains(userid))
						sItem.remove(userid);
					ycry++;
				}
			}
			// An empty id left by stray commas is removed so it is not counted as a person.
			if (sItem.contains("")) {
				sItem.remove("");
			}
			flag = true;
			StringBuffer showmsg = new StringBuffer();
			showmsg.append(
					"<b>提交详情：</b><br/>&nbsp;&nbsp;新增:&nbsp;<font color=\"red\">")
					.append(sItem.size()).append(
							"</font>&nbsp;人次<br/>&nbsp;&nbsp;");
			showmsg.append(
					"当前已选:&nbsp;<font color=\"red\">").append(ycry).append(
					"</font>&nbsp;人次");
			// The HTML summary contains no $ or backslash, so replaceAll inserts it literally for
			// SHOWMSG.
			out.println(
					outString.replaceAll("TRUE_OR_FALSE",
							Boolean.toString(flag))
							.replaceAll(
									"SHOWMSG",
									!flag ? "存在异常！无法正常保存！"
											: showmsg.toString()));
			out.flush();
			return null;
		} else {
			Iterator iter = tco.iterator();
			DBRow dbRow = null;
			String userid = null;
			while (iter.hasNext()) {
				dbRow = (DBRow) iter.next();
				userid = (String) dbRow.getValue("USERID");
				if (yxu.contains(userid) && sItem.contains(userid))
					sItem.remove(userid);
			}
			if (sItem.contains("")) {
				sItem.remove("");
			}
			// The save runs only when new ids remain. With nothing new, the result is success
			// without a DAO call.
			if (sItem.size()>0)
			{
				String tbusiness = req.getParameter("TBUSINESS");	
				int tbint = 0;
				// TBUSINESS must be present and an integer. When it is absent, flag stays false
				// and the reply reports failure.
				if (tbusiness != null) {
					UserSession userSession = (UserSession) req.getSession().getAttribute("BK_COMP_USERINFO");
					String ucode = !"ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession
							.getRootunitid() : userSession.getUcode();
					tbint = Integer.parseInt(tbusiness);
					FormDAO dao = new FormDAO();
					flag = dao.saveCustomViewData(tcode, tbint, ucode, sItem);
				}
			}
			else
			{
				flag=true;
			}
		}
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(flag))
				.replaceAll("SHOWMSG", flag ? "选择人员成功！" : "选择人员失败！"));
		out.flush();
		return null;
	}
	/**
	 * 插入行或列
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward InsertFormColOrRow(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String colrow = req.getParameter("COLROW");
		// INDEX and SHEET must be integers. The DAO result's toString is printed under cells, so
		// it must render as JSON.
		int index = Integer.parseInt(req.getParameter("INDEX"));
		int sheet = Integer.parseInt(req.getParameter("SHEET"));
		String tcode = req.getParameter("TCODE");
		FormDAO dao = new FormDAO();
		PrintWriter out = res.getWriter();
		out.println("{ cells : ");
		out.println(dao.InsertFormColOrRow(tcode,sheet,index,colrow)
				.toString());
		out.println(" }");
		out.flush();
		return null;

	}
	/**
	 * 删除行或列
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward DeleteFormColOrRow(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String colrow = req.getParameter("COLROW");
		// Mirrors the insert handler: COLROW, INDEX and SHEET identify what is removed, and the
		// DAO returns the resulting cells.
		int index = Integer.parseInt(req.getParameter("INDEX"));
		int sheet = Integer.parseInt(req.getParameter("SHEET"));
		String tcode = req.getParameter("TCODE");
		FormDAO dao = new FormDAO();
		PrintWriter out = res.getWriter();
		out.println("{ cells : ");
		out.println(dao.DeleteFormColOrRow(tcode,sheet,index,colrow)
				.toString());
		out.println(" }");
		out.flush();
		return null;

	}
	/**
	 * 表单合并单元格
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward FormMergeCell(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		Object[] objs=new Object[6];
		int scol = Integer.parseInt(req.getParameter("SCOL"));
		int ecol = Integer.parseInt(req.getParameter("ECOL"));
		int srow = Integer.parseInt(req.getParameter("SROW"));
		int erow = Integer.parseInt(req.getParameter("EROW"));
		int sheet = Integer.parseInt(req.getParameter("SHEET"));
		String tcode = req.getParameter("TCODE");
		objs[0]=scol;
		objs[1]=ecol;
		objs[2]=srow;
		objs[3]=erow;
		objs[4]=sheet;
		objs[5]=tcode;
		FormDAO dao = new FormDAO();
		PrintWriter out = res.getWriter();
		out.println("{ cells : ");
		// The DAO receives the rectangle array in the same order as ClearService, and its result
		// is printed under cells.
		out.println(dao.FormMergeCell(objs)
				.toString());
		out.println(" }");
		out.flush();
		return null;

	}
	/**
	 * 表单添加一个新的表格
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward InsertFormSheet(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		boolean flag = false;
		String tcode = req.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		int sheet = Integer.parseInt(req.getParameter("SHEET"));
		
		FormDAO dao = new FormDAO();
	    // The outcome of adding a sheet is printed as { FLAG : true|false } across three lines.
	    flag = dao.InsertSheet(tcode,sheet);
	
		PrintWriter out = res.getWriter();
		out.println("{ FLAG : ");
		out.println(flag);
		out.println(" }");
		out.flush();
	
		return null;

	}
	/**
	 * 表单删除一个表格
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward DeleteFormSheet(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		boolean flag = false;
		
		String tcode = req.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		int sheet = Integer.parseInt(req.getParameter("SHEET"));
	
		
		FormDAO dao = new FormDAO();
		// Removes the given sheet of TCODE and reports the boolean under FLAG in the same shape as
		// InsertFormSheet.
		flag = dao.DeleteSheet(tcode,sheet);
	
	
		PrintWriter out = res.getWriter();
		out.println("{ FLAG : ");
		out.println(flag);
		out.println(" }");
		out.flush();
	
		return null;

	}


	public ActionForward SizeCutFormColAndRow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		int sheet = Integer.parseInt(request.getParameter("SHEET"));
		int x = Integer.parseInt(request.getParameter("X"));
		int y = Integer.parseInt(request.getParameter("Y"));
		String tcode = request.getParameter("TCODE");
		FormDAO dao = new FormDAO();
		PrintWriter out = response.getWriter();
		out.println("{ FLAG : ");
		// The DAO's result for the sheet and the X, Y position is printed unquoted after FLAG.
		out.println(dao.SizeCutFormColAndRow(tcode, sheet, x, y));
		out.println(" }");
		out.flush();
		return null;
	}

	/**
	 * 获取输入类型为1的字段及其操作方式
	 */
	public ActionForward getGridQRColumn(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		String sort = request.getParameter("sort");
		String dir = "ASC";
		String sortfileds = null;
		if ("DESC".equalsIgnoreCase(request.getParameter("dir"))) {
			dir = "DESC";
		}
		if (sort != null && !"".equals(sort)) {
			sortfileds = getSortField("BK_RS_FORM_CONFIG", sort);
		}
		// Lists the configured cells of the template whose INPUTTYPE is "1". TNAME joins the item
		// name with its table name wrapped in a font tag for display.
		String sql = "SELECT " + "BK_FORM_TEMPLATE_CONFIG.TCODE,"
				+ "BK_FORM_TEMPLATE_CONFIG.P," + "BK_FORM_TEMPLATE_CONFIG.X,"
				+ "BK_FORM_TEMPLATE_CONFIG.Y,"
				+ "CONCAT(TARGETMENT_MANAGE.NAME,'[<font color=\"blue\">',TARGET_MANAGE.NAME,'</font>]') AS TNAME,"
				+ "BK_FORM_TEMPLATE_CONFIG.OPDATA " + "FROM BK_FORM_TEMPLATE_CONFIG "
				+ "LEFT JOIN TARGETMENT_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGETMENT_MANAGE.FCODE "
				+ "AND BK_FORM_TEMPLATE_CONFIG.TABLECOLUMN=TARGETMENT_MANAGE.CODE  "
				+ "LEFT JOIN TARGET_MANAGE  ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGET_MANAGE.CODE "
				+ "WHERE BK_FORM_TEMPLATE_CONFIG.TCODE=? AND BK_FORM_TEMPLATE_CONFIG.INPUTTYPE=? ";
		if (sortfileds != null && !"".equals(sortfileds)) {
			sql += " ORDER BY " + sortfileds + " " + dir;
		}
		Collection co = bo.output(sql, new String[] { tcode, "1" });
		Hashtable htable = new Hashtable();
		Column col = null;
		col = new Column();
		// OPDATA is described to outJsonString by dictionary code DIC_RS_FDATACU with a grid width
		// of 70.
		col.setAboutcode("DIC_RS_FDATACU");
		col.setName("操作方式");
        col.setType("VARCHAR2");
		col.setCode("OPDATA");
		col.setGridwidth(70);
		htable.put("OPDATA", col);
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':0, 'data':");
		out.print(bo.outJsonString(co, htable));
		out.print("}");
		return null;

	}

	/**
	 * 获取要显示的字段配置
	 */
	public ActionForward getGridShowColumn(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		String sort = request.getParameter("sort");
		String dir = "ASC";
		String sortfileds = null;
		if ("DESC".equalsIgnoreCase(request.getParameter("dir"))) {
			dir = "DESC";
		}
		if (sort != null && !"".equals(sort)) {
			sortfileds = getSortField("BK_RS_FORM_CONFIG", sort);
		}
		// Lists every configured cell except those with INPUTTYPE "3", with ISHOWCOLUMN and
		// SHOWORDER for the display settings.
		String sql = "SELECT "
				+ "BK_FORM_TEMPLATE_CONFIG.TCODE,BK_FORM_TEMPLATE_CONFIG.P,"
				+ "BK_FORM_TEMPLATE_CONFIG.X,"
				+ "BK_FORM_TEMPLATE_CONFIG.Y,"
				+ "CONCAT('[',TARGET_MANAGE.NAME,'] ',TARGETMENT_MANAGE.NAME) AS TNAME,"
				+ "BK_FORM_TEMPLATE_CONFIG.ISHOWCOLUMN,"
				+ "BK_FORM_TEMPLATE_CONFIG.SHOWORDER "
				+ "FROM  BK_FORM_TEMPLATE_CONFIG "
				+ "LEFT JOIN TARGETMENT_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGETMENT_MANAGE.FCODE "
				+ "AND BK_FORM_TEMPLATE_CONFIG.TABLECOLUMN=TARGETMENT_MANAGE.CODE  "
				+ "LEFT JOIN TARGET_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGET_MANAGE.CODE WHERE BK_FORM_TEMPLATE_CONFIG.TCODE=? AND BK_FORM_TEMPLATE_CONFIG.INPUTTYPE != ?";
		if (sortfileds != null && !"".equals(sortfileds)) {
			sql += " ORDER BY " + sortfileds + " " + dir;
		}
		Collection co = bo.output(sql, new String[] { tcode, "3" });
		Hashtable htable = new Hashtable();
		Column col = null;
		col = new Column();
		// ISHOWCOLUMN is described to outJsonString by dictionary code DIC_RS_FSH.
		col.setAboutcode("DIC_RS_FSH");
		col.setName("显示配置");
        col.setType("VARCHAR2");
		col.setCode("ISHOWCOLUMN");
		col.setGridwidth(70);
		htable.put("ISHOWCOLUMN", col);
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':0, 'data':");
		out.print(bo.outJsonString(co, htable));
		out.print("}");
		return null;

	}

	/**
	 * 根据TCODE获得TDATA值
	 */
	public ActionForward getTdataByTcode(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		// A blank TCODE answers "0" without a DAO call. Otherwise the DAO's value is printed
		// inside quotes.
		String tstr = "0";
		if (!StringUtils.isBlank(tcode)) {
			FormDAO dao = new FormDAO();
			tstr = dao.getTdataByTcode(tcode);
		}
		PrintWriter out = response.getWriter();
		out.print("{ \"tdata\": \"");
		out.print(tstr);
		out.print("\"}");
		return null;

	}

    /**
     * 根据TCODE是否需要表单空数据
     */
    public ActionForward getOpEmptyByTcode(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String tcode = request.getParameter("TCODE");
        // A blank TCODE answers false. Otherwise the DAO's boolean is printed unquoted.
        boolean flag = false;
        if (!StringUtils.isBlank(tcode)) {
            FormDAO dao = new FormDAO();
            flag = dao.getOpEmptyByTcode(tcode);
        }
        PrintWriter out = response.getWriter();
        out.print("{ \"opempty\": ");
        out.print(flag);
        out.print(" }");
        return null;

    }

	/**
	 * 根据TCODE获得TUSERDB值
	 */
	public ActionForward getTuserDbByTcode(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		// A blank TCODE answers "1" without a DAO call.
		String rstr = "1";
		if (!StringUtils.isBlank(tcode)) {
			FormDAO dao = new FormDAO();
			rstr = dao.getTuserDBByTcode(tcode);
		}
		PrintWriter out = response.getWriter();
		out.print("{ \"TUSERDB\": \"");
		out.print(rstr);
		out.print("\" }");
		return null;
	}

	/**
	 * 更新模板中已配置的单元格
	 */
	public ActionForward formExamineShowService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = true;
		if (template == null) {
			template = targettable;
		}
		TargetDAO dao = new TargetDAO();
		FormDAO fdao = new FormDAO();
		Hashtable h = dao.GetAllUpdate(template);
		EnlargeBaseBO bo = new EnlargeBaseBO();

		String keyvalue = request.getParameter("keyvalue");
		String tcode = request.getParameter("TCODE");
		JSONArray jArray = JSONArray.fromObject(keyvalue);
		// The eligible set holds keys of the form TCODE;P;X;Y. For example, TCODE T01 with sheet 1
		// at X 2 and Y 3 matches only "T01;1;2;3".
		Set allpxyids = fdao.getFormTemplateAllPxy(tcode);
		Set editids = new HashSet();
		JSONObject id = null;
		DBRow newrow = null;
		for (int i = 0; i < jArray.size(); i++) {
			id = jArray.getJSONObject(i);
			if (allpxyids.contains(id.getString("TCODE") + ";"
					+ id.getString("P") + ";" + id.getString("X") + ";"
					+ id.getString("Y"))) {
				editids.add(id);
			}
		}
		if (!editids.isEmpty()) {
			Iterator iter = editids.iterator();
			while (iter.hasNext()) {
				id = (JSONObject) iter.next();
				newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
				if (newrow != null) {
					// After the first failed Update, later rows are skipped. rok starts true, so
					// an empty selection reports success.
					if (rok) {
						rok = bo.Update(request, targettable, newrow, h);
					}
				}
			}
		}
		PrintWriter out = response.getWriter();
		out.println(outString
				.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 更新模板中配置了操作方式的单元格
	 */
	public ActionForward formOpDataService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = true;
		if (template == null) {
			template = targettable;
		}
		TargetDAO dao = new TargetDAO();
		FormDAO fdao = new FormDAO();
		Hashtable h = dao.GetAllUpdate(template);
		EnlargeBaseBO bo = new EnlargeBaseBO();

		String keyvalue = request.getParameter("keyvalue");
		String tcode = request.getParameter("TCODE");
		JSONArray jArray = JSONArray.fromObject(keyvalue);
		// Same flow as formExamineShowService, but eligibility comes from the cells that have an
		// operation mode configured.
		Set opdatapxyids = fdao.getFormTemplateAllOpDataPxy(tcode);
		Set editids = new HashSet();
		JSONObject id = null;
		DBRow newrow = null;
		for (int i = 0; i < jArray.size(); i++) {
			id = jArray.getJSONObject(i);
			if (opdatapxyids.contains(id.getString("TCODE") + ";"
					+ id.getString("P") + ";" + id.getString("X") + ";"
					+ id.getString("Y"))) {
				editids.add(id);
			}
		}
		if (!editids.isEmpty()) {
			Iterator iter = editids.iterator();
			while (iter.hasNext()) {
				id = (JSONObject) iter.next();
				newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
				if (newrow != null) {
					if (rok) {
						rok = bo.Update(request, targettable, newrow, h);
					}
				}
			}
		}

		PrintWriter out = response.getWriter();
		out.println(outString
				.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 保存模板属性
	 */
	public ActionForward SaveTemplataAttributeService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = true;
		if (template == null) {
			template = targettable;
		}
		TargetDAO dao = new TargetDAO();
		Hashtable h = dao.GetAllUpdate(template);

		EnlargeBaseBO bo = new EnlargeBaseBO();
		String tcode = request.getParameter("TCODE");
		// Builds a one-key JSON object so checkIdentifyValue can turn it into the key row.
		// JSONUtils.quote escapes TCODE, so a quote inside it cannot break the object.
		JSONObject id = JSONObject
				.fromObject("{ \"TCODE\" : " + JSONUtils.quote(tcode) + " }");
		DBRow newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
		// When no key row results, rok stays true and the reply reports success without writing.
		if (newrow != null) {
			rok = bo.Update(request, targettable, newrow, h);
		}
		PrintWriter out = response.getWriter();
		out.println(outString
				.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 保存表单模板数据
	 */
	public ActionForward SaveTemplataDataService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String keyvalue = request.getParameter("keyvalue");
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		FormDAO dao = new FormDAO();
		JSONArray jArray = JSONArray.fromObject(keyvalue);
		// Only ICODEs the DAO lists as saveable for this template are processed. The rest of the
		// client's list is ignored.
		Set cansaveicodes = dao.getFormIcodeCanSaveDataByTcode(tcode);
		Set icodes = new HashSet();
		JSONObject id = null;
		DBRow newrow = null;
		for (int i = 0; i < jArray.size(); i++) {
			id = jArray.getJSONObject(i);
			if (cansaveicodes.contains(id.getString("ICODE"))) {
				icodes.add(id);
			}
		}
		boolean rok = true;
		if (!icodes.isEmpty()) {
			// Only the first save-config row is read. OPEMPTY, TDATA and TUSERDB from it drive the
			// whole batch.
			Collection co = dao.getFormTcodeSaveConfig(tcode);
			if (co != null && !co.isEmpty()) {
				Iterator iter = co.iterator();
				if (iter.hasNext()) {
					DBRow dbRow = (DBRow) iter.next();
					String opempty = (String) dbRow.getValue("OPEMPTY");
					String tdata = (String) dbRow.getValue("TDATA");
					DBDataUtil dbUtil = null;
					JSONObject jObj = null;
					boolean flag = false;
					try {
						UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
						String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode() : userSession.getRootunitid();
						dbUtil = new DBDataUtil();
						// Every ICODE is written inside one DBDataUtil transaction with automatic
						// primary keys off, so the batch commits or rolls back as a whole.
						dbUtil.setAutoPrimaryKey(false);
						dbUtil.openTransaction();
						List<Map> sysadd = new ArrayList<Map>();
						List<Map> sysupdate = new ArrayList<Map>();
						// 0、2=>保存或更新数据,1=>保存数据并使用TUSERDB,其他=>回滚
						if ("0".equalsIgnoreCase(tdata) || "2".equalsIgnoreCase(tdata)) {
							Iterator icodesiter = icodes.iterator();
							JSONObject icodeobj = null;
							while (icodesiter.hasNext()) {
								icodeobj = (JSONObject) icodesiter.next();
								// Each ICODE returns a JSON result whose flag is checked. The
								// first false stops the loop, and the transaction is later rolled
								// back.
								jObj = dao.saveOrUpdateFormDataIntoDB(dbUtil, tcode, icodeobj.getString("ICODE"), opempty, ucode);
								flag = jObj.getBoolean("flag");
								if (!flag) {
									break;
								}
								if (jObj.has("keysmapupdate")) {
									// Key maps are collected, not applied, so the SubTarget calls
									// wait until the commit has succeeded.
									sysupdate.add((Map) jObj.get("keysmapupdate"));
								}
								if (jObj.has("keysmapadd")) {
									sysadd.add((Map) jObj.get("keysmapadd"));
								}
							}
						} else if ("1".equalsIgnoreCase(tdata)) {
							Iterator icodesiter = icodes.iterator();
							JSONObject icodeobj = null;
							while (icodesiter.hasNext()) {
								icodeobj = (JSONObject) icodesiter.next();
								jObj = dao.saveFormDataIntoDB(dbUtil, tcode, icodeobj.getString("ICODE"), opempty, (String) dbRow.getValue("TUSERDB"), ucode);
								flag = jObj.getBoolean("flag");
								if (!flag) {
									break;
								}
								if (jObj.has("keysmapadd")) {
									sysadd.add((Map) jObj.get("keysmapadd"));
								}
							}
						} else {
							// For an unrecognised TDATA, flag remains false, so the reply reports
							// failure.
							dbUtil.rollbackTransaction();
							System.out.println("表单模板数据最终提交已回滚（业务处理方式不存在.....）");
						}
						if (flag) {
							// The SubTarget calls run only after a successful commit, so
							// rolled-back data never triggers them.
							flag = dbUtil.commitTransaction();
							if (flag) {
								for (Map<String, String> updatemap : sysupdate) {
									for (Map.Entry<String, String> entry : updatemap.entrySet()) {
										SubTarget.UpdateSub(entry.getKey(), entry.getValue());
									}
								}
								for (Map<String, String> addmap : sysadd) {
									String[] objs = null;
									for (Map.Entry<String, String> entry : addmap.entrySet()) {
										// Keys of the add maps have the form A@B, and the two
										// parts are passed in reverse. For example, "X@Y" calls
										// AddSub("Y", "X", value).
										objs = entry.getKey().split("@");
										SubTarget.AddSub(objs[1], objs[0], entry.getValue());
									}
								}
							}
						} else {
							dbUtil.rollbackTransaction();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						if (dbUtil != null) {
							dbUtil.rollbackTransaction();
						}
						flag = false;
					}
					rok = flag;
				}
			}
		}
		// The reply reports whether the rows were saved; it stays success when nothing needed
		// saving.
		PrintWriter out = response.getWriter();
		out.println(outString
				.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 查询表单模板信息
	 */
	public ActionForward loadFormTemplateSetData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		FormDAO dao = new FormDAO();
		PrintWriter out = response.getWriter();
		// The DAO's text is embedded raw under DATA, so it must already be a JSON value.
		out.println("{\"DATA\":" + dao.loadFormTemplateSetData(tcode) + "}");
		out.flush();
		return null;
	}

	/**
	 * 启动
	 */
	public ActionForward startTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		String rStr = "0";
		FormDAO dao = new FormDAO();
		// "1" is passed to start the template. RESULT is "1" when the DAO reports success and "0"
		// otherwise.
		boolean flag = dao.startOrStopFormApp(tcode, "1");
		if (flag) {
			rStr = "1";
		}
		PrintWriter out = response.getWriter();
		out.println("{\"RESULT\":\"" + rStr + "\"}");
		out.flush();
		return null;
	}

	/**
	 * 停用
	 */
	public ActionForward stopTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		String rStr = "0";
		FormDAO dao = new FormDAO();
		// "0" is passed to stop the template. The reply has the same RESULT shape as
		// startTemplate.
		boolean flag = dao.startOrStopFormApp(tcode, "0");
		if (flag) {
			rStr = "1";
		}
		PrintWriter out = response.getWriter();
		out.println("{\"RESULT\":\"" + rStr + "\"}");
		out.flush();
		return null;
	}


	/**
	 * Request handlers for form template operations: publishing templates to ESS,
	 * generating form ids and icodes, validating data, and building JSON or grid
	 * responses.
	 */
	/**
	 * 表单模板发布到ESS
	 */
	public ActionForward fbTemplateToEss(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		String rStr="0";
		FormDAO dao=new FormDAO();
		// The DAO is called with "1". RESULT reports "1" on success and "0" otherwise.
		if(dao.fbOrNfbFormToEss(tcode, "1")){
			rStr="1";
		}
		PrintWriter out = response.getWriter();
		out.println("{\"RESULT\":\"" + rStr + "\"}");
		out.flush();
		return null;
	}
	/**
	 * 表单模板非发布到ESS
	 */
	public ActionForward nfbTemplateToEss(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		String rStr="0";
		FormDAO dao=new FormDAO();
		// Same call with "0", in the same reply shape.
		if(dao.fbOrNfbFormToEss(tcode, "0")){
			rStr="1";
		}
		PrintWriter out = response.getWriter();
		out.println("{\"RESULT\":\"" + rStr + "\"}");
		out.flush();
		return null;
	}
	/**
	 * 创建表单模板编码
	 */
	public ActionForward createFormId(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		String typeid = request.getParameter("TYPEID");
		if (StringUtils.isBlank(typeid)) {
			throw new RuntimeException(typeid);
		}
		boolean flag=false;
		String newid=null;
		FormDAO dao=new FormDAO();
		// A null id from the DAO gives FLAG false with an empty TCODE. Otherwise FLAG is true and
		// the new code is returned.
		newid=dao.getCreateFormId(typeid);
		if(newid!=null)
			flag=true;
		else
			newid="";
		PrintWriter out = response.getWriter();
		out.println("{\"FLAG\":"+flag+",\"TCODE\":\""+newid+"\"}");
		out.flush();
		return null;
	}
	/**
	 * 表单数据验证
	 */
	public ActionForward validateFormData(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		FormDAO dao=new FormDAO();
		String tcode = request.getParameter("TCODE");
		String data = request.getParameter("datavalues");
		// The DAO receives the form data, USERID and the new_or_edit mode. Its error array is
		// returned under data with totalPorperty fixed at 1.
		JSONArray errors=dao.validateFormData(tcode, data, request.getParameter("USERID"), request.getParameter("new_or_edit"));
		PrintWriter out = response.getWriter();
		out.println("{ \"totalPorperty\":1,\"data\":" + errors.toString() + " }");
		out.flush();
		return null;
	}
	/**
	 * 筛选出在审核数据中已存在的ICODE及其USERID
	 */
	public ActionForward filterICODEService(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean rok=true;
		FormDAO fdao=new FormDAO();
		String keyvalue = request.getParameter("keyvalue");
		String tcode = request.getParameter("TCODE");
		JSONArray jArray=JSONArray.fromObject(keyvalue);
		String cistate=request.getParameter("CISTATE");
		if(cistate==null)
			cistate="1";
		// CISTATE defaults to "1". The DAO rows are turned into an ICODE to USERID map, and when
		// ICODEs repeat the last row wins.
		Collection tco = fdao.getFormTemplateExamineDataInfo(tcode,cistate);
		Map dspids = new HashMap();
		Set icodes = new HashSet();
		if (tco != null) {
			Iterator itr = tco.iterator();
			DBRow dbRow = null;
			while (itr.hasNext()) {
				dbRow = (DBRow) itr.next();
				dspids.put((String) dbRow.getValue("ICODE"),(String) dbRow.getValue("USERID"));
			}
		}
		
		JSONObject id=null;
		JSONObject rObj=null;
		DBRow newrow=null;
		JSONArray rArray=new JSONArray();
		String icode=null;
		for(int i=0;i<jArray.size();i++){
			id=jArray.getJSONObject(i);
			icode=id.getString("ICODE");
			// Only client ICODEs present in that map are echoed back, each with TCODE and the
			// stored USERID.
			if(dspids.containsKey(icode)){
				rObj=new JSONObject();
				rObj.accumulate("TCODE",tcode);
				rObj.accumulate("ICODE",icode);
				rObj.accumulate("USERID",dspids.get(icode));
				rArray.add(rObj);
			}
		}
		PrintWriter out = response.getWriter();
		out.println("{ \"data\":"+ rArray.toString() + " }");
		out.flush();
		return null;
	}
	/**
	 * 获取单元格信息
	 */
	public ActionForward CellTemlateInfoLoadService(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		// Loads one indent row by its composite key, TCODE plus ICODE, and prints it or {}.
		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("TCODE");
		df.setValue(request.getParameter("TCODE"));
		row.add(df);
		df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("ICODE");
		df.setValue(request.getParameter("ICODE"));
		row.add(df);
		BaseBO bo =new BaseBO();
		DBRow r_row = bo.getByIdentify("BK_FORM_TEMPLATE_INDENT", row);
		PrintWriter out = response.getWriter();
		out.println(r_row==null?"{}":r_row.toString());
		out.flush();
		return null;
	}
	/**
	 * 关联表格列表
	 */
	public ActionForward getGridRelationColumn(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode=request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}	
		String sort=request.getParameter("sort");
		String dir="ASC";
		String sortfileds = null;
		if(request.getParameter("dir")!=null){
			// only a fixed sort direction goes into the SQL text
			dir="DESC".equalsIgnoreCase(request.getParameter("dir").trim())?"DESC":"ASC";
		}
		if(sort!=null&&!"".equals(sort)){
			sortfileds=getSortField("BK_RS_FORM_CONFIG",sort);
		}
		String sql=null;
		// On MySQL, P, X and Y are converted to CHAR before CONCAT; other databases concatenate
		// them directly. TNAME then reads like "[table] item [1|2|3]".
		if(JGlobals.getInstance().isMysql()){
			sql="SELECT BK_FORM_TEMPLATE_CONFIG.TCODE,BK_FORM_TEMPLATE_CONFIG.P,BK_FORM_TEMPLATE_CONFIG.X,BK_FORM_TEMPLATE_CONFIG.Y,CONCAT('[',TARGET_MANAGE.NAME,'] ',TARGETMENT_MANAGE.NAME,' [',CONVERT(BK_FORM_TEMPLATE_CONFIG.P,CHAR),'|',CONVERT(BK_FORM_TEMPLATE_CONFIG.X,CHAR),'|',CONVERT(BK_FORM_TEMPLATE_CONFIG.Y,CHAR),']') AS TNAME,BK_FORM_TEMPLATE_CONFIG.RPXY,BK_FORM_TEMPLATE_CONFIG.RDRAGIN FROM  BK_FORM_TEMPLATE_CONFIG LEFT JOIN TARGETMENT_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGETMENT_MANAGE.FCODE AND BK_FORM_TEMPLATE_CONFIG.TABLECOLUMN=TARGETMENT_MANAGE.CODE  LEFT JOIN TARGET_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGET_MANAGE.CODE WHERE BK_FORM_TEMPLATE_CONFIG.TCODE=? AND BK_FORM_TEMPLATE_CONFIG.INPUTTYPE != ?";
		}else{
			sql="SELECT BK_FORM_TEMPLATE_CONFIG.TCODE,BK_FORM_TEMPLATE_CONFIG.P,BK_FORM_TEMPLATE_CONFIG.X,BK_FORM_TEMPLATE_CONFIG.Y,CONCAT('[',TARGET_MANAGE.NAME,'] ',TARGETMENT_MANAGE.NAME,' [',BK_FORM_TEMPLATE_CONFIG.P,'|',BK_FORM_TEMPLATE_CONFIG.X,'|',BK_FORM_TEMPLATE_CONFIG.Y,']') AS TNAME,BK_FORM_TEMPLATE_CONFIG.RPXY,BK_FORM_TEMPLATE_CONFIG.RDRAGIN FROM  BK_FORM_TEMPLATE_CONFIG LEFT JOIN TARGETMENT_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGETMENT_MANAGE.FCODE AND BK_FORM_TEMPLATE_CONFIG.TABLECOLUMN=TARGETMENT_MANAGE.CODE  LEFT JOIN TARGET_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGET_MANAGE.CODE WHERE BK_FORM_TEMPLATE_CONFIG.TCODE=? AND BK_FORM_TEMPLATE_CONFIG.INPUTTYPE != ?";
		}
		if(sortfileds!=null&&!"".equals(sortfileds)){
			sql+=" ORDER BY "+sortfileds+" "+dir;
		}
		Collection co=bo.output(sql, new String[]{tcode,"3"});
		Hashtable htable=new Hashtable();
		Column col =new Column();
		// RDRAGIN is described to outJsonString by dictionary code DIC_RS_FDATADR.
		col.setAboutcode("DIC_RS_FDATADR");
		col.setName("关联值是否带入");
		col.setType("VARCHAR2");
		col.setCode("RDRAGIN");
		col.setGridwidth(70);
		htable.put("RDRAGIN",col);
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':0, 'data':");
		out.print(bo.outJsonString(co,htable));
		out.print("}");
		return null;
	}
	/**
	 * 获取表单关联单元格字典（json）
	 */
	public ActionForward loadFormTemplateRpxyJsonDic(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode=request.getParameter("TCODE");
		JSONArray rArray=new JSONArray();
		JSONObject jObj=null;
		String sql=null;
		if(JGlobals.getInstance().isMysql()){
			sql="SELECT CONCAT(BK_FORM_TEMPLATE_CONFIG.P,';',BK_FORM_TEMPLATE_CONFIG.X,';',BK_FORM_TEMPLATE_CONFIG.Y) AS TID,CONCAT('[',TARGET_MANAGE.NAME,'] ',TARGETMENT_MANAGE.NAME,' [',CONVERT(BK_FORM_TEMPLATE_CONFIG.P,CHAR),'|',CONVERT(BK_FORM_TEMPLATE_CONFIG.X,CHAR),'|',CONVERT(BK_FORM_TEMPLATE_CONFIG.Y,CHAR),']') AS TNAME FROM  BK_FORM_TEMPLATE_CONFIG LEFT JOIN TARGETMENT_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGETMENT_MANAGE.FCODE AND BK_FORM_TEMPLATE_CONFIG.TABLECOLUMN=TARGETMENT_MANAGE.CODE  LEFT JOIN TARGET_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGET_MANAGE.CODE WHERE BK_FORM_TEMPLATE_CONFIG.TCODE=? AND BK_FORM_TEMPLATE_CONFIG.K=? AND BK_FORM_TEMPLATE_CONFIG.INPUTTYPE != ? ORDER BY BK_FORM_TEMPLATE_CONFIG.P ,BK_FORM_TEMPLATE_CONFIG.X ,BK_FORM_TEMPLATE_CONFIG.Y ";
		}else{
			sql="SELECT CONCAT(BK_FORM_TEMPLATE_CONFIG.P,';',BK_FORM_TEMPLATE_CONFIG.X,';',BK_FORM_TEMPLATE_CONFIG.Y) AS TID,CONCAT('[',TARGET_MANAGE.NAME,'] ',TARGETMENT_MANAGE.NAME,' [',BK_FORM_TEMPLATE_CONFIG.P,'|',BK_FORM_TEMPLATE_CONFIG.X,'|',BK_FORM_TEMPLATE_CONFIG.Y,']') AS TNAME FROM  BK_FORM_TEMPLATE_CONFIG LEFT JOIN TARGETMENT_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGETMENT_MANAGE.FCODE AND BK_FORM_TEMPLATE_CONFIG.TABLECOLUMN=TARGETMENT_MANAGE.CODE  LEFT JOIN TARGET_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGET_MANAGE.CODE WHERE BK_FORM_TEMPLATE_CONFIG.TCODE=? AND BK_FORM_TEMPLATE_CONFIG.K=? AND BK_FORM_TEMPLATE_CONFIG.INPUTTYPE != ? ORDER BY BK_FORM_TEMPLATE_CONFIG.P ,BK_FORM_TEMPLATE_CONFIG.X ,BK_FORM_TEMPLATE_CONFIG.Y ";
		}
		// The parameters select this template, K "0", and INPUTTYPE not "3". Each entry's id is
		// P;X;Y and its text the labelled name, ordered by P, X, Y.
		Collection co=bo.output(sql, new String[]{tcode,"0","3"});
		if(co!=null&&!co.isEmpty()){
			Iterator iterco=co.iterator();
			DBRow dbRow=null;
			while(iterco.hasNext()){
				dbRow=(DBRow)iterco.next();
				jObj=new JSONObject();
				// Concatenating with "" turns a null column into the text "null" instead of
				// omitting the property.
				jObj.accumulate("id", dbRow.getValue("TID")+"");
				jObj.accumulate("text", dbRow.getValue("TNAME")+"");
				rArray.add(jObj);
			}
		}
		PrintWriter out = response.getWriter();
		out.println("{ \"data\": "+rArray.toString()+" }");
		out.flush();
		return null;
	}
	/**
	 *＃＃＃　生成单个预设编码
	 */
	public ActionForward getPreferencesIcode(ActionMapping actionMapping, ActionForm actionForm,
										   HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode=request.getParameter("TCODE");
		String userid=request.getParameter("USERID");
		boolean flag=true;
		String msg=null;
		String icode=null;
		String rprintstr=null;
		// Both checks run, so when TCODE and USERID are both blank, the USERID message is the one
		// reported.
		if(StringUtils.isBlank(tcode)){
			msg="模板编码为空！";
			flag=false;
		}
		if(StringUtils.isBlank(userid)){
			msg="预设编码为空！";
			flag=false;
		}
		if(flag){
			FormDAO dao=new FormDAO();
			// The template must exist before a code is generated. A null code from the DAO becomes
			// an error message.
			if(dao.checkFormById(tcode)){
				UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
				String ucode= "ADMIN".equalsIgnoreCase(userSession.getUcode())?userSession.getUcode():userSession.getRootunitid();
				icode=dao.getPreferencesIcode(tcode,userid,ucode);
				if(icode==null)
					msg="生成预设编码错误！";
			}else{
				msg="模板编码错误！";
			}
		}
		if(msg!=null){
			rprintstr="{ \"success\": false ,\"msg\": \""+msg+"\" }";
		}else{
			rprintstr="{ \"success\": true ,\"icode\": \""+icode+"\" }";
		}
		PrintWriter out = response.getWriter();
		out.println(rprintstr);
		out.flush();
		return null;
	}
	/**
	 *＃＃＃　生成单个预设发布数据编码
	 */

	public ActionForward getPreferencesEssIcode(ActionMapping actionMapping, ActionForm actionForm,
											   HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode=request.getParameter("TCODE");
		String userid=request.getParameter("USERID");
		boolean flag=true;
		String msg=null;
		String icode=null;
		String rprintstr=null;
		if(StringUtils.isBlank(tcode)){
			msg="模板编码为空！";
			flag=false;
		}
		if(StringUtils.isBlank(userid)){
			msg="预设编码为空！";
			flag=false;
		}
		if(flag){
			FormDAO dao=new FormDAO();
			if(dao.checkFormById(tcode)){
				UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
				String ucode= "ADMIN".equalsIgnoreCase(userSession.getUcode())?userSession.getUcode():userSession.getRootunitid();
				// Same validation and reply as getPreferencesIcode. TBUSINESS is passed on to the
				// DAO as well.
				icode=dao.getPreferencesEssIcode(tcode,userid,ucode,request.getParameter("TBUSINESS"));
				if(icode==null)
					msg="生成预设编码错误！";
			}else{
				msg="模板编码错误！";
			}
		}
		if(msg!=null){
			rprintstr="{ \"success\": false ,\"msg\": \""+msg+"\" }";
		}else{
			rprintstr="{ \"success\": true ,\"icode\": \""+icode+"\" }";
		}
		PrintWriter out = response.getWriter();
		out.println(rprintstr);
		out.flush();
		return null;
	}
	/**
	 *＃＃＃　生成多个预设编码
	 */
	public ActionForward getPreferencesIcodes(ActionMapping actionMapping, ActionForm actionForm,
										   HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode=request.getParameter("TCODE");
		String userids=request.getParameter("USERIDS");
		boolean flag=false;
		String msg=null;
		String rprintstr=null;
		int i=0;
		if(StringUtils.isBlank(tcode)){
			msg="模板编码为空！";
			// i counts the blank parameters, and the DAO is called only when it is 0. As above,
			// the last failing check's message wins.
			i++;
		}
		if(StringUtils.isBlank(userids)){
			msg="预设编码为空！";
			i++;
		}
		ArrayList<String> rdata=null;
		if(i==0){
			FormDAO dao=new FormDAO();
			if(dao.checkFormById(tcode)){
				UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
				String ucode= "ADMIN".equalsIgnoreCase(userSession.getUcode())?userSession.getUcode():userSession.getRootunitid();
				rdata=dao.getPreferencesIcodes(tcode,userids,ucode);
				// The generated list is cached in the session under BKTLIST_ plus TCODE, even when
				// it is empty. getCurIcode reads this key.
				request.getSession().setAttribute("BKTLIST_"+tcode, rdata);
				flag=!rdata.isEmpty();
			}else{
				msg="模板编码错误！";
			}
		}
		if(msg!=null){
			rprintstr="{ \"success\": false ,\"msg\": \""+msg+"\" }";
		}else if(flag){
			// Success reports only how many codes were generated. The codes themselves are fetched
			// one at a time through getCurIcode.
			rprintstr="{ \"success\": true ,\"rnum\":"+rdata.size()+" }";
		}else{
			rprintstr="{ \"success\": false ,\"msg\": \"系统异常错误!\" }";
		}
		PrintWriter out = response.getWriter();
		out.println(rprintstr);
		out.flush();
		return null;
	}

	/**
	 * Struts action handlers for form templates: tree loading, cached index
	 * lookup, and saving or reporting form fields through the form edit DAO.
	 */

	public ActionForward getCurIcode(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws  Exception{

		String tcode = request.getParameter("TCODE");
		String dindex = request.getParameter("DINDEX");
		String msg = null; //返回的提示消息
		//判断前台数据 
		if(StringUtils.isBlank(tcode))
			msg = "模板编码为空！";
		// When both are blank, the DINDEX message replaces the TCODE one.
		if(StringUtils.isBlank(dindex))
			msg = "索引为空无效！";
		String rprintstr = null;
		if(msg != null){
			rprintstr = new StringBuilder("{ \"success\": false ,\"msg\": \"").append(msg).append("\" }").toString();
		}else{
			// The list comes from the session entry written by getPreferencesIcodes for the same
			// TCODE. Without that earlier call, the cache error is returned.
			ArrayList<String> rdata = (ArrayList<String>) request.getSession().getAttribute(new StringBuilder("BKTLIST_").append(tcode).toString());
			if(rdata != null){
				// DINDEX is a zero-based position that must be an integer. For a list of 3, DINDEX
				// 2 returns the third code and 3 returns the out-of-range message; a negative
				// index passes the check and makes get throw.
				int tdindex = Integer.parseInt(dindex);
				if(tdindex<rdata.size()){
					rprintstr = new StringBuilder("{ \"success\": true ,\"icode\": \"").append(rdata.get(tdindex)).append("\" }").toString();
				}else{
					rprintstr = "{ \"success\": false ,\"msg\": \"索引超出范围!\" }";
				}
			}else{
				rprintstr = "{ \"success\": false ,\"msg\": \"缓存异常!\" }";
			}
		}
		PrintWriter out = response.getWriter();
		out.println(rprintstr);
		out.flush();
		return null;
	}




	/**
	 * 加载用户树
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadPersonTree(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws  Exception {

		String name = request.getParameter("NAME");
		String state = request.getParameter("STATE");
		String orgid = request.getParameter("ORGID");




		return null;


	}




	/**
	 * 查询表模板树数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getFormTemplateTreeData(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Builds a two-level tree: each type returned by getTopTreeData becomes a branch whose
		// children are its templates.
		String dwxzcode = request.getParameter("TBUSINESS");
		if(StringUtils.isBlank(dwxzcode)){
			throw new RuntimeException(dwxzcode);
		}
		FormDAO dao = new FormDAO();

		//获取session中的UserSession对象,

		UserSession userSession = (UserSession)request.getSession().getAttribute("BK_COMP_USERINFO");
		String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode():userSession.getRootunitid();

		 boolean ucodeflag = !("ADMIN".equalsIgnoreCase(ucode));



		Collection co = dao.getTopTreeData(dwxzcode,ucode);
		PrintWriter out = response.getWriter();
		JSONArray jArray = new JSONArray();
		List list = null;
		if(co != null && !co.isEmpty()){
			Iterator iter = co.iterator();
			Iterator titer = null;
			DBRow row = null;
			DBRow trow = null;
			JSONObject jObj = null;
			List tlist = null;
			Collection tco = null;
			TreeClsNode node = null;
			TreeClsNode tnode = null;
			list = new ArrayList();
			String name = "";
			String id = "";
			String tname = null;
			// 设置树的基本信息
			while(iter.hasNext()){
				row = (DBRow)iter.next();
				jObj = new JSONObject();
				id = row.getStringValue("ID");
				name = row.getStringValue("NAME");
				// The four-argument query fetches the templates of this type with enable filter
				// "1" and a fourth argument of "0". A type with no templates gets no branch.
				tco = dao.getBottomTreeData(id, "1",ucode,"0");
				if(tco != null && !tco.isEmpty()){
					node = new TreeClsNode();
					node.setId(id);
					node.setFid("BK_ROOT");
					node.setText(name);
					node.setQtip(name);
					// cls is set only for a non-admin caller on ADMIN-owned nodes. Every other
					// node keeps TreeClsNode's default.
					if((ucodeflag && "ADMIN".equalsIgnoreCase(row.getStringValue("UCODE") )) ){
						node.setCls("editable-node");
					}

					node.setIconCls(row.getStringValue("ICONCLS"));
					node.setLeaf(false);
					tlist = new ArrayList();
					titer = tco.iterator();
					while(titer.hasNext()){
						trow = (DBRow)titer.next();
						tnode = new TreeClsNode();
						tname = (String)trow.getValue("TNAME");
						tnode.setId((String)trow.getValue("TCODE"));
						tnode.setFid(id);
						tnode.setText(tname);
						// Template leaves get "@T" appended to their tooltip. String.valueOf keeps
						// a null name as the text "null".
						tnode.setQtip(new StringBuilder(String.valueOf(tname)).append("@T").toString());
						if((ucodeflag && "ADMIN".equalsIgnoreCase(trow.getStringValue("UCODE") )) ){
							tnode.setCls("editable-node");
						}
						tnode.setIconCls(trow.getStringValue("ICONCLS"));
						tnode.setLeaf(true);
						tlist.add(tnode);
					}
					node.setChildren(tlist);
					list.add(node);
				}
			}

			if (!list.isEmpty()){
				// The node list is serialized with json-lib using PropertyFilterImp as the
				// property filter. With no branches, the reply stays [].
				JsonConfig jsonConfig = new JsonConfig();
				jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
				jArray = JSONArray.fromObject(list,jsonConfig);
			}

		}

		out.print(jArray.toString());
		out.flush();

		return null;


	}

    /*
        自助录入模板树形（处理）
     */
	public ActionForward LoadSelfInputTemplateTree(ActionMapping mapping,ActionForm form,
										 HttpServletRequest request,HttpServletResponse response) throws Exception{
        FormDAO dao = new FormDAO();

        //获取session中的UserSession对象,
        UserSession userSession = (UserSession)request.getSession().getAttribute("BK_COMP_USERINFO");
        String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode():userSession.getRootunitid();
        boolean ucodeflag = !("ADMIN".equalsIgnoreCase(ucode));
        // The self-input templates come from one scoped query and are emitted as flat leaves, with
        // an empty icon class.
        Collection co = dao.loadSelfInputTemplateTree(ucode);
        PrintWriter out = response.getWriter();
        JSONArray jArray = new JSONArray();

        if(co != null && !co.isEmpty()){
            Iterator iter = co.iterator();
            DBRow row = null;
            JSONObject jObject = null;
            String name = "";
            String id = "";
            while(iter.hasNext()){
                id="";name ="";
                row = (DBRow)iter.next();
                jObject = new JSONObject();
                id = row.getStringValue("TCODE");
                name = row.getStringValue("TNAME");
                jObject.accumulate("text",name);
                jObject.accumulate("qtip",name);
                jObject.accumulate("leaf", true);
                // This uses the same cls rule as getTopTreeData: for a non-admin caller only
                // ADMIN-owned rows are editable-node.
                jObject.accumulate("cls", ucodeflag ? (("ADMIN".equalsIgnoreCase(row.getStringValue("UCODE")))? "editable-node" : "uneditable-node") :"uneditable-node");
                jObject.accumulate("iconCls","");
                jObject.accumulate("id",id);
                jArray.add(jObject);
            }
        }

        out.print(jArray.toString());
        out.flush();

        return null;
    }




	/**
	 * 查询从表id
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getSubId(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{

		String tabCode = request.getParameter("tabCode");
		String sid = request.getParameter("sid");

		FormEditDao fdao = new FormEditDao();
		// The DAO's id is printed raw, with no JSON wrapper.
		String id = fdao.getSubid(tabCode, sid);

		PrintWriter out = response.getWriter();
		out.print(id);
		out.flush();

		return null;
	}


	/**
	 * 更新table数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updtData(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{

		String tabCode = request.getParameter("tabCode");
		String metaCode = request.getParameter("metaCode");
		String metaValue = request.getParameter("metaValue");
		String id = request.getParameter("ID");

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			// Any exception from the update is printed and reported as {success:false}.
			fdao.updateData(tabCode,metaCode,metaValue,id);
			out.print("{success:true}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}


		out.flush();


		return null;
	}

	/**
	 * 获取主表数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getMData(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tabCode = request.getParameter("tabCode");
		String id = request.getParameter("ID");

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			Map map = fdao.getMData(id);
			JSONObject json = JSONObject.fromObject(map);
			// An empty map is written as [] rather than {}, so the reader must accept either
			// shape.
			out.print(json.isEmpty() ? "[]" : json);

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}


		out.flush();
		return null;
	}




	/**
	 * 输出数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward outputData(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{

		String tabCode = request.getParameter("tabCode");
		String metaCode = request.getParameter("metaCode");
		String id = request.getParameter("ID");
		// Boolean.valueOf returns false for a missing or non-"true" value.
		boolean ischecked = Boolean.valueOf(request.getParameter("ischecked"));

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			fdao.setOutput(tabCode, metaCode, id, ischecked);
			out.print("{success:true}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}




	/**
	 * 更新主表数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateMainTable(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tabCode = request.getParameter("tabCode");
		String id = request.getParameter("ID");

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			// Updates the main table for the given id. An exception is reported as
			// {success:false}.
			fdao.updateMT(tabCode,id);
			out.print("{success:true}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}


	/**
	 * 更新人员状态
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateMainState(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String state = request.getParameter("state");
		String id = request.getParameter("ID");

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			// Any exception from the state update turns into {success:false}.
			fdao.updateMTState(state,id);
			out.print("{success:true}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}




	/**
	 * 获取任职（从多表）
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getZgzwcc(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String id = request.getParameter("ID");

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			Map map = fdao.getZgzwcc(id);
			JSONObject json = JSONObject.fromObject(map);
			// This uses the same empty-map rule as getMData: an empty result is written as [].
			out.print(json.isEmpty() ? "[]" : json);

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}




	/**
	 * 输出单位职务信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward outputToRMB(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tabCode = request.getParameter("tabCode");
		String sid = request.getParameter("SID");
		boolean isUpdate = Boolean.valueOf(request.getParameter("isUpdate"));

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			String textQ="";
			String textJ="";
			// When isUpdate is true, the post rows are regenerated, turned into two texts by
			// dealUnitRtnStr and stored under items Q and J. Otherwise the stored texts are read
			// through the BaseMap.unitPostF and unitPostS keys.
			if(isUpdate){
				fdao.setOutputRMB(tabCode,sid);
				Collection<DBRow> dbrows = fdao.getUnitPost(sid);

				String[] textQJ = FormEditService.dealUnitRtnStr(dbrows);
				textQ = textQJ[0];
				textJ = textQJ[1];
				fdao.updtName(sid, textQ,"Q");
				fdao.updtName(sid, textJ,"J");

			}else{
				Map map = fdao.getUpname(sid);
				textQ = (String) map.get(BaseMap.unitPostF);
				textJ = (String) map.get(BaseMap.unitPostS);
			}
			// Both texts are embedded inside single quotes without escaping.
			out.print("{success:true,textJ:'"+textJ+"',textQ:'"+textQ+"'}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}

	/**
	 * 按项更新名称
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateUp(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String item = request.getParameter("item");
		String txt = request.getParameter("txt");
		String id = request.getParameter("ID");
		FormEditDao fdao = new FormEditDao();
		PrintWriter out = response.getWriter();

		try{
			// Stores txt for the given item of the record ID. Any exception is reported as
			// {success:false}.
			fdao.updtName(id, txt,item);
			out.print("{success:true}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}




	/**
	 * 保存明细数据并更新描述
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveRpdata(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tabCode = request.getParameter("tabCode");
		String sid = request.getParameter("SID");
		boolean isupdt = Boolean.valueOf(request.getParameter("isupdt"));
		String txt = request.getParameter("txt");
		String[] rowdata = request.getParameterValues("rowdata");
		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			// RS_A14 saves rows through saveRp and describes them in A14Z101; RS_A15 uses
			// saveAssess and A15Z101. Any other tabCode does nothing but still reports success.
			if("RS_A14".equals(tabCode)){
		        if(isupdt){
		        	fdao.saveRp(sid, rowdata);
		        }
				fdao.updtDescName(sid,txt,"A14Z101");
			}else if("RS_A15".equals(tabCode)){
				if(isupdt){
					fdao.saveAssess(sid,rowdata);
				}
				fdao.updtDescName(sid, txt,"A15Z101");
			}
			out.print("{success:true}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}

		return null;
	}


	/**
	 * 汇总描述文本至主表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward repAll(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tabCode = request.getParameter("tabCode");
		String sid = request.getParameter("SID");
		String id = request.getParameter("ID");
		boolean isUpdate = Boolean.valueOf(request.getParameter("isUpdate"));
		boolean isAddTo = Boolean.valueOf(request.getParameter("isaddto"));
		String txt = request.getParameter("txt");

		FormEditDao fdao = new FormEditDao();


		PrintWriter out = response.getWriter();

		try{
			String vtext = "";
			// There are three modes. isUpdate rebuilds and summarises all rows of SID; isaddto
			// appends the summary of one row ID to txt; neither returns the stored A14Z101 text.
			if(isUpdate){
				fdao.repAll(tabCode, sid);

			    Collection<DBRow> dbrows = fdao.searchData(tabCode, "SID", sid);
			    vtext = FormEditService.dealRtn(dbrows);
				// The last character, expected to be a separator, is replaced by a full stop. For
				// example, "a；b；" becomes "a；b。".
				if(!"".equals(vtext))
					vtext = vtext.substring(0, vtext.length()-1) + "。";
				fdao.updtDescName(sid, vtext,"A14Z101");
			
			}else if(isAddTo){
				Collection<DBRow> dbrows = fdao.searchData(tabCode, "ID", id);
			    String text = FormEditService.dealRtn(dbrows);
			    // txt is normalised to end with a semicolon before text is appended. For example,
			    // "x。" becomes "x；" and "x" becomes "x；".
			    if(txt.endsWith("。"))
			    	txt = txt.substring(0, txt.length()-1)+"；";
			    else if (!txt.endsWith("；"))
			    	txt = txt + "；";
			    vtext = txt + text;
			    
			    if(!"".equals(vtext))
					vtext = vtext.substring(0, vtext.length()-1) + "。";
			    
				fdao.updtDescName(sid, vtext,"A14Z101");
			} else {
				Map map = fdao.getUpname(sid); 
				vtext = (String) map.get("A14Z101");
			}
			out.print("{success:true,vtext:'"+vtext+"'}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}



	/**
	 * 考核至总表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward assessAll(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tabCode = request.getParameter("tabCode");
		String sid = request.getParameter("SID");
		String COUNT = request.getParameter("COUNT");
		COUNT = COUNT == null?"0":COUNT;
		// COUNT defaults to "0" and must be an integer.
		int count = Integer.parseInt(COUNT);
		boolean isUpdate = Boolean.valueOf(request.getParameter("isUpdate"));
		boolean isrelatedList = Boolean.valueOf(request.getParameter("isrelatedList"));
		String txt =request.getParameter("txt");

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			String vtext = "";
			int cou = 0;
			Collection<DBRow> dbrows = null;
			if(isUpdate){
				if(isrelatedList){
					fdao.assessAll(sid, count);
				    dbrows = fdao.searchAccessData(sid);
				    vtext = FormEditService.dealAssessRtnStr(dbrows);
				}else{
					vtext = txt;
				}
				fdao.updtDescName(sid, vtext,"A15Z101");
				// cou is 2 when no assessment rows exist and the row count otherwise. For example,
				// 0 rows give 2 and 3 rows give 3.
				cou = (dbrows==null||dbrows.size()==0)?2:dbrows.size();
			}else{
				Map map = fdao.getUpname(sid); 
				vtext = (String) map.get("A15Z101");
			    dbrows = fdao.searchAccessData(sid);
			    cou = (dbrows==null||dbrows.size()==0)?2:dbrows.size();
			}
			out.print("{success:true,vtext:'"+vtext+"',cou:'"+cou+"'}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}


	/**
	 * 获取比对后的待存储消息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getMessStore(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String name = request.getParameter("name");

		FormEditDao fdao = new FormEditDao();
		Collection co = fdao.detectName(name);

		PrintWriter out = response.getWriter();

		// totalPorperty is the size of the collection that is returned.
		out.print("{'totalPorperty':"+co.size()+", 'data':");
		out.print(co != null ? bo.outJsonString(co) : "[]");
		out.print("}");
		out.flush();
		return null;
	}



	/**
	 * 数据比对及存储消息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward detectAndDealName(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		boolean xbckd = Boolean.valueOf(request.getParameter("xb"));
		boolean csrqckd = Boolean.valueOf(request.getParameter("csrq"));
		
		String queryuuid = request.getParameter("PersonQueryUuid");
		HttpSession session_rq = request.getSession();
		// The query object is the PersonSql stored in the session under the PersonQueryUuid value.
		// When it is absent, the handler returns without writing anything.
		Object obj = session_rq.getAttribute(queryuuid);
		PersonSql personsql = null;
		if(obj != null){
			personsql = (PersonSql) obj;
		} else {
			return null;
		}

		FormEditDao fdao = new FormEditDao();
		Collection co = fdao.detectAndDeal(xbckd,csrqckd,personsql);

		PrintWriter out = response.getWriter();

		out.print("{'totalPorperty':"+co.size()+", 'data':");
		out.print(co != null ? bo.outJsonString(co) : "[]");
		out.print("}");
		out.flush();
		return null;
	}
	//检查必填项
	public ActionForward getCheckCondition(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
			boolean mandatory=Boolean.valueOf(request.getParameter("mandatory"));
			boolean rationality=Boolean.valueOf(request.getParameter("rationality"));
			FormEditDao fdao=new FormEditDao();
			// Both flags default to false when absent. totalPorperty is the size of the returned
			// collection.
			Collection co=fdao.checkCondition(mandatory,rationality);
			PrintWriter out = response.getWriter();
			out.print("{'totalPorperty':" + co.size() + ", 'data':");
			out.print(co != null ? bo.outJsonString(co) : "[]");
			out.print("}");
			out.flush();
		return null;
	}
	//检查结果错误
		public ActionForward getCheckErrCondition(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response) throws Exception{
			String type=request.getParameter("TB");
				FormEditDao fdao=new FormEditDao();
				UserSession user = UserSession.getUserSession(request);
				String rootunitid = user.getRootunitid();
				// Errors are checked within the session user's root unit for the TB type.
				Collection co=fdao.checkErrCondition(type,rootunitid);
				PrintWriter out = response.getWriter();
				out.print("{'totalPorperty':" + co.size() + ", 'data':");
				out.print(co != null ? bo.outJsonString(co) : "[]");
				out.print("}");
				out.flush();
			return null;
		}
		//查错方案
		public ActionForward getErrCondition(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response) throws Exception{
				String id=request.getParameter("ID");
				String type=request.getParameter("TB");
				UserSession user = UserSession.getUserSession(request);
				String rootunitid = user.getRootunitid();
				FormEditDao fdao=new FormEditDao();
				// The chosen check ID and TB type are run within the session's root unit.
				Collection co=fdao.ErrCondition(id,type,rootunitid);
				PrintWriter out = response.getWriter();
				out.print("{'totalPorperty':" + co.size() + ", 'data':");
				out.print(co != null ? bo.outJsonString(co) : "[]");
				out.print("}");
				out.flush();
			return null;
		}
		//领导班子
		public ActionForward getLdbzdition(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response) throws Exception{
			
				String id=request.getParameter("NID");
				String state=request.getParameter("STATE");
				String selectType=request.getParameter("selectType");
				String revisions=request.getParameter("revisions");
				//统计类别默认是全选
				if(selectType==null){
					selectType="0";
				}
				String start = request.getParameter("start")==null?"0":request.getParameter("start");
				String limit = request.getParameter("limit")==null?"20":request.getParameter("limit");
				FormEditDao fdao=new FormEditDao();
				String tempsql=fdao.ldbzCondition(selectType,id,state);
				// SqlUtil.changeTableName rewrites the generated SQL for the revisions parameter
				// before paging. totalPorperty is the size of the returned page.
				Collection co=bo.output(SqlUtil.changeTableName(tempsql, revisions),Integer.parseInt(start),Integer.parseInt(limit));
				PrintWriter out = response.getWriter();
				out.print("{'totalPorperty':" + co.size() + ", 'data':");
				out.print(co != null ? bo.outJsonString(co) : "[]");
				out.print("}");
				out.flush();
			return null;
		}

		// 数据分析
		public ActionForward getDbfxdition(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response)
				throws Exception {

			String id = request.getParameter("NID");
			String mid = request.getParameter("MID");
			String selectType = request.getParameter("selectType");
			String selectYear = request.getParameter("selectYear");
			String checktype = request.getParameter("checktype");
			String revisions = request.getParameter("revisions");
			// 统计类别默认是全选
			if (selectType == null) {
				selectType = "0";
			}
			// 检查类型默认为0
			if (checktype == null) {
				checktype = "0";
			}
			String start = request.getParameter("start") == null ? "0"
					: request.getParameter("start");
			String limit = request.getParameter("limit") == null ? "200"
					: request.getParameter("limit");
			FormEditDao fdao = new FormEditDao();
			Collection co = null;
			String tempsql = "";
			// checktype "1" selects the five-part condition builder. Any other value uses the
			// general one.
			if (checktype.equals("1") || checktype == "1") {
				tempsql = fdao.dbfxfiveCondition(selectType, id, mid,
						selectYear);
			} else {
				tempsql = fdao.dbfxCondition(selectType, id, mid, selectYear);
			}
			co = bo.output(SqlUtil.changeTableName(tempsql, revisions), Integer
					.parseInt(start), Integer.parseInt(limit));
			// The same SQL runs twice: once paged for data, with a default limit of 200, and once
			// unpaged only to count the total.
			Collection coto =bo.output(SqlUtil.changeTableName(tempsql, revisions));
			PrintWriter out = response.getWriter();
			out.print("{'totalPorperty':" + coto.size() + ", 'data':");
			out.print(co != null ? bo.outJsonString(co) : "[]");
			out.print("}");
			out.flush();
			return null;
		}

		// 代码项自定排序设置
		public ActionForward setPostOrder(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response)
				throws Exception {

			String[] idAndordernum = request.getParameterValues("updateOrder");
			FormEditDao fdao = new FormEditDao();

			// 用于向页面返回操作信息
			PrintWriter out = response.getWriter();
			try {
				// 更新ORDERNUM字段
				fdao.updtOrder(idAndordernum);
				out.print("{success:true}");
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}

			return null;
		}
		// 倒入已有单位指标定义的数据
		public ActionForward getUnitMsg(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response)
				throws Exception {
			String nid=request.getParameter("nid");
			FormEditDao fdao=new FormEditDao();
			// 用于向页面返回操作信息
			PrintWriter out = response.getWriter();
			try {
				// The DAO's type text is placed inside single quotes in the reply.
				String type=fdao.getUnitMap(nid);
				out.print("{success:true,typeval:'" + type + "'}");
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}
			
			
			return null;
		}
		
		// 导入人员信息集代码项定义数据
		public ActionForward getMainTabCodeMsg(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response)
				throws Exception {

			String ID = request.getParameter("ID");
			FormEditDao fdao = new FormEditDao();
			// 用于向页面返回操作信息
			PrintWriter out = response.getWriter();

			try {
					Map map = fdao.getMainTbMap(ID);
					// The DAO map is serialized by json-lib under rsmap.
					out.print("{success:true,rsmap:" + JSONObject.fromObject(map).toString() + "}");
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}

			return null;
		}
		
		// 导入单位信息集代码项定义数据
		public ActionForward getUnitTabCodeMsg(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response)
				throws Exception {

			String ID = request.getParameter("ID");
			FormEditDao fdao = new FormEditDao();
			// 用于向页面返回操作信息
			PrintWriter out = response.getWriter();

			try {
					Map map = fdao.getUnitTbMap(ID);
					// This mirrors getMainTabCodeMsg, returning the unit map under unmap.
					out.print("{success:true,unmap:" + JSONObject.fromObject(map).toString() + "}");
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}

			return null;
		}
		
		// 导入人员信息集代码项定义数据
		public ActionForward getPersonTabCodeMsg(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response)
				throws Exception {

			String ID = request.getParameter("ID");
			HttpSession session_rq = request.getSession();
			// The PersonSql in the session under ID supplies the join and where fragments. An
			// empty result throws on get(0), which is caught and reported as {success:false}.
			Object obj = session_rq.getAttribute(ID);
			PersonSql personsql = null;
			if (obj != null) {
				personsql = (PersonSql) obj;
				String leftsql=personsql.getLeftSql();
				String wheresql=personsql.getWhereSql();
				FormEditDao fdao = new FormEditDao();
				// 用于向页面返回操作信息
				PrintWriter out = response.getWriter();

				try {
						List<Map<String,Object>> map= fdao.getPersonTbMap(leftsql, wheresql);
						Map ma=new HashMap();
						ma=map.get(0);
						out.print("{success:true,unmap:" + JSONObject.fromObject(ma).toString() + "}");
				} catch (Exception e) {
					e.printStackTrace();
					out.print("{success:false}");
				}
			} else {
				return null;
			}

			return null;
		}
		
		//人员信息集按tablename和序号为基准排序
	public ActionForward orderByPTM(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String sid=request.getParameter("SID");
		FormEditDao fdao = new FormEditDao();
		PrintWriter out = response.getWriter();
		try {
			// Reorders the records of SID through the DAO. Any exception is reported as
			// {success:false}.
			fdao.orderByptm(sid);
			out.print("{success:true}");
		} catch (Exception e) {
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}
	
	/**
	 * 加载机构树（可单选复选） 
	 */
	public ActionForward showCheckUnm(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String node = request.getParameter("node");
		// When node is blank it falls back to the session's root unit, if that is non-blank.
		if (node == null || "".equals(node.trim())) {
			//获得登录的UserSession对象
			String rootid = UserSession.getUserSession(request).getRootunitid();
			if (rootid != null && !"".equals(rootid.trim())) {
				node = rootid;
			}
		}
		String utype = request.getParameter("TYPE");
		String treeconfig = null;
		// TYPE picks the tree configuration. UM gives RS_DQ_UM_Treeconfig when SUBNODE=TRUE and
		// RS_DQ_UN_Treeconfig otherwise; an unrecognised TYPE gives RS_DQ_@K_Treeconfig.
		if("UN".equals(utype)){
			treeconfig = "RS_UN_Treeconfig";
		}else if ("UNLEGAL".equals(utype)) {
			treeconfig = "RS_UN_LEGAL_Treeconfig";
		}else if ("UM".equals(utype)) {
			if("TRUE".equalsIgnoreCase(request.getParameter("SUBNODE"))){
				treeconfig = "RS_DQ_UM_Treeconfig";
			}else{
				treeconfig = "RS_DQ_UN_Treeconfig";
			}
		}else if("@K".equals(utype)){
			treeconfig = "RS_DQ_@K_INUM_Treeconfig";
		}else if("MG".equals(utype)){
			treeconfig = "RS_DQ_MG_INUM_Treeconfig";
		}else if("UNUM".equals(utype)){
			treeconfig = "JGBM_QBTX_Treeconfig";
		}else{
			treeconfig = "RS_DQ_@K_Treeconfig";
		}
		String Sync = "false";
		TreeLoadInterface treeload = null;
		//未获得XML配置文件
		if(treeconfig == null)
			treeload = new DefaultTreeLoad();
		else
			treeload = new DefaultTreeLoad(treeconfig);
		List<TreeNode> rlist = null;
		List list = null;
		// Sync is the literal "false", so children are loaded with getSubNodes.
		if(Sync!=null && Sync.equals("true")){
			//异步加载
			list = treeload.getSyncSubNodes(node);
		}else{
			//同步加载
			list = treeload.getSubNodes(node);	
		}
		FormEditDao fdao = new FormEditDao();
		Map rootMap =fdao.getUnitMsg(node);
		// The requested node is wrapped as the single root, named from the RS_UN_UM dictionary,
		// with B0198 as att1. Only non-UN types mark the root as checkable.
		if("UN".equals(utype)){
		 rlist = new ArrayList<TreeNode>();
		    String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node);
			TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setAtt1((String) rootMap.get("B0198"));
			rootnode.setIconCls((String) rootMap.get("ICONCLS"));
			rootnode.setQtip(rootunitname+"@UN");
			rootnode.setLeaf(list == null || list.size() <= 0);
			rootnode.setChildren(list);
			rlist.add(rootnode);
		}else{
			  rlist = new ArrayList<TreeNode>();
			String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node);
             TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setAtt1((String) rootMap.get("B0198"));
			rootnode.setIconCls((String) rootMap.get("ICONCLS"));
			rootnode.setQtip(rootunitname+"@UN");
			rootnode.setLeaf(list == null || list.size() <= 0);
			rootnode.setCheck(true);
			rootnode.setChildren(list);
			rlist.add(rootnode);
		}
		PrintWriter out = response.getWriter();
		// The root list is rendered by toOrgJsonString, the output differing from the two variants
		// below only in this call.
		String r = treeload.toOrgJsonString(rlist);
		out.print(r);
		out.flush();
		return null;
	}
	/**
	 * 加载机构树（可单选复选） 
	 */
	public ActionForward showCheckUnLegal(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String node = request.getParameter("node");
		if (node == null || "".equals(node.trim())) {
			//获得登录的UserSession对象
			String rootid = UserSession.getUserSession(request).getRootunitid();
			if (rootid != null && !"".equals(rootid.trim())) {
				node = rootid;
			}
		}
		// The TYPE mapping and root construction match showCheckUnm. This handler renders the tree
		// with toOrgLegalJsonString.
		String utype = request.getParameter("TYPE");
		String treeconfig = null;
		if("UN".equals(utype)){
			treeconfig = "RS_UN_Treeconfig";
		}else if ("UNLEGAL".equals(utype)) {
			treeconfig = "RS_UN_LEGAL_Treeconfig";
		}else if ("UM".equals(utype)) {
			if("TRUE".equalsIgnoreCase(request.getParameter("SUBNODE"))){
				treeconfig = "RS_DQ_UM_Treeconfig";
			}else{
				treeconfig = "RS_DQ_UN_Treeconfig";
			}
		}else if("@K".equals(utype)){
			treeconfig = "RS_DQ_@K_INUM_Treeconfig";
		}else if("MG".equals(utype)){
			treeconfig = "RS_DQ_MG_INUM_Treeconfig";
		}else if("UNUM".equals(utype)){
			treeconfig = "JGBM_QBTX_Treeconfig";
		}else{
			treeconfig = "RS_DQ_@K_Treeconfig";
		}
		String Sync = "false";
		TreeLoadInterface treeload = null;
		//未获得XML配置文件
		if(treeconfig == null)
			treeload = new DefaultTreeLoad();
		else
			treeload = new DefaultTreeLoad(treeconfig);
		List<TreeNode> rlist = null;
		List list = null;
		if(Sync!=null && Sync.equals("true")){
			//异步加载
			list = treeload.getSyncSubNodes(node);
		}else{
			//同步加载
			list = treeload.getSubNodes(node);	
		}
		FormEditDao fdao = new FormEditDao();
		Map rootMap =fdao.getUnitMsg(node);
		if("UN".equals(utype)){
		 rlist = new ArrayList<TreeNode>();
		    String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node);
			TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setAtt1((String) rootMap.get("B0198"));
			rootnode.setIconCls((String) rootMap.get("ICONCLS"));
			rootnode.setQtip(rootunitname+"@UN");
			rootnode.setLeaf(list == null || list.size() <= 0);
			rootnode.setChildren(list);
			rlist.add(rootnode);
		}else{
			  rlist = new ArrayList<TreeNode>();
			String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node);
             TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setAtt1((String) rootMap.get("B0198"));
			rootnode.setIconCls((String) rootMap.get("ICONCLS"));
			rootnode.setQtip(rootunitname+"@UN");
			rootnode.setLeaf(list == null || list.size() <= 0);
			rootnode.setCheck(true);
			rootnode.setChildren(list);
			rlist.add(rootnode);
		}
		PrintWriter out = response.getWriter();
		String r = treeload.toOrgLegalJsonString(rlist);
		out.print(r);
		out.flush();
		return null;
	}
	/**
	 * 加载机构树（可单选复选） 
	 */
	public ActionForward showCheckUn(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String node = request.getParameter("node");
		if (node == null || "".equals(node.trim())) {
			//获得登录的UserSession对象
			String rootid = UserSession.getUserSession(request).getRootunitid();
			if (rootid != null && !"".equals(rootid.trim())) {
				node = rootid;
			}
		}
		// There is no UNLEGAL branch here, so that TYPE falls through to RS_DQ_@K_Treeconfig. The
		// tree is rendered with toOrgCkdJsonString.
		String utype = request.getParameter("TYPE");
		String treeconfig = null;
		if("UN".equals(utype)){
			treeconfig = "RS_UN_Treeconfig";
		}else if ("UM".equals(utype)) {
			if("TRUE".equalsIgnoreCase(request.getParameter("SUBNODE"))){
				treeconfig = "RS_DQ_UM_Treeconfig";
			}else{
				treeconfig = "RS_DQ_UN_Treeconfig";
			}
		}else if("@K".equals(utype)){
			treeconfig = "RS_DQ_@K_INUM_Treeconfig";
		}else if("MG".equals(utype)){
			treeconfig = "RS_DQ_MG_INUM_Treeconfig";
		}else if("UNUM".equals(utype)){
			treeconfig = "JGBM_QBTX_Treeconfig";
		}else{
			treeconfig = "RS_DQ_@K_Treeconfig";
		}
		String Sync = "false";
		TreeLoadInterface treeload = null;
		//未获得XML配置文件
		if(treeconfig == null)
			treeload = new DefaultTreeLoad();
		else
			treeload = new DefaultTreeLoad(treeconfig);
		List<TreeNode> rlist = null;
		List list = null;
		if(Sync!=null && Sync.equals("true")){
			//异步加载
			list = treeload.getSyncSubNodes(node);
		}else{
			//同步加载
			list = treeload.getSubNodes(node);	
		}
		FormEditDao fdao = new FormEditDao();
		Map rootMap =fdao.getUnitMsg(node);
		if("UN".equals(utype)){
		 rlist = new ArrayList<TreeNode>();
		    String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node);
			TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setAtt1((String) rootMap.get("B0198"));
			rootnode.setIconCls((String) rootMap.get("ICONCLS"));
			rootnode.setQtip(rootunitname+"@UN");
			rootnode.setLeaf(list == null || list.size() <= 0);
			rootnode.setChildren(list);
			rlist.add(rootnode);
		}else{
			  rlist = new ArrayList<TreeNode>();
			String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node);
             TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setAtt1((String) rootMap.get("B0198"));
			rootnode.setIconCls((String) rootMap.get("ICONCLS"));
			rootnode.setQtip(rootunitname+"@UN");
			rootnode.setLeaf(list == null || list.size() <= 0);
			rootnode.setCheck(true);
			rootnode.setChildren(list);
			rlist.add(rootnode);
		}
		PrintWriter out = response.getWriter();
		String r = treeload.toOrgCkdJsonString(rlist);
		out.print(r);
		out.flush();
		return null;
	}
	//转换拼音
	public ActionForward toPinyin4j(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		new FormEditDao();
		PrintWriter out = response.getWriter();
		try {
			// The conversion runs through the static FormEditService method. Any exception is
			// reported as {success:false}.
			FormEditService.convertBypinyin4j();
			out.print("{success:true}");
		} catch (Exception e) {
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}
}
