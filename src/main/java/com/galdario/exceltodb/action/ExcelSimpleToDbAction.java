/*
 * Struts dispatch actions for general Excel import in an advanced and a simple mode, chosen by the
 * isAdvanced parameter. Each mode keeps its own session attributes: advanced names are plain and
 * simple ones end in "_SIMPLE". uploadExcel parses the file through ExcelToDbService and stores
 * the resulting BkExcelTemplate. CheckExcel records the import options, loads that stored template
 * and runs the check, so it needs an earlier upload in the same session. importToDb then hands the
 * mode and an optional left node id to the service, which writes the output.
 */
package com.galdario.exceltodb.action;

import com.galdario.exceltodb.model.BkExcelTemplate;
import com.galdario.exceltodb.services.ExcelToDbService;
import com.altedor.software.tool.JGlobals;
import com.lantaria.personnel.model.PersonSql;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Excel导入
 * <p>
 * 功能描述：com.galdario.exceltodb.action<br>
 * 类型名称：ExcelSimpleToDbAction<br>
 */
public class ExcelSimpleToDbAction extends DispatchAction {
  /**
   * 上传EXCEL文件到服务器，并导入到服务器上
   * 
   * @param form
   * @param actionMapping
   * @param httpServletRequest
   * @param response
   * @return
   * @throws Exception
   */
  public ActionForward uploadExcel(ActionMapping actionMapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    String excelstartpos = null;
    boolean isAdvancedMode = true;
    String isAdvanced = request.getParameter("isAdvanced");
    String templateid = request.getParameter("templateid");
    BkExcelTemplate template = null;
    // Advanced mode takes the start position from the session attribute
    // "BK_EXCEL_RS_EXCELSTARTPOS". Simple mode uses "1", or "2" for the base message template. Any
    // other value, including a missing one, leaves excelstartpos null and the mode advanced.
    if ("Y".equals(isAdvanced)) {
      excelstartpos = (String) request.getSession().getAttribute("BK_EXCEL_RS_EXCELSTARTPOS");
    } else if ("N".equals(isAdvanced)) {
		  excelstartpos = "1";
      if(templateid.equals(JGlobals.getInstance().getProperty("JGlobals.baseMsgTemplateid"))) {
        excelstartpos = "2";
      }
      isAdvancedMode = false;
    }
    template = ExcelToDbService.uploadfile(request, response, excelstartpos, isAdvancedMode); //调用EXCEL导入服务
    // When the service returns no template, nothing is stored and the session keeps its previous
    // template.
    if (template == null) {
      return null;
    }
    if (isAdvancedMode) {
      // A new advanced upload keeps the id, name and mapped index list of the template already in
      // the session, so the earlier mapping survives a re-upload. The merged template then
      // replaces the session one.
      BkExcelTemplate session_template =
          (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
      template.setTemplateid(session_template.getTemplateid());
      template.setTemplateName(session_template.getTemplateName());
      template.setMappedIndexList(session_template.getMappedIndexList());
      request.getSession().setAttribute("BK_EXCEL_TEMPLATE", template);
    } else {
      request.getSession().setAttribute("BK_EXCEL_TEMPLATE_SIMPLE", template);
    }
    return null;
  }
  
  /**
   * 检查EXCEL
   * 
   * @param form
   * @param actionMapping
   * @param httpServletRequest
   * @param response
   * @return
   * @throws Exception
   */
  public ActionForward CheckExcel(ActionMapping actionMapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    response.setCharacterEncoding("UTF-8");
    String templateid = request.getParameter("templateid");
    
    String isAdvanced = request.getParameter("isAdvanced");
    String sign = "";
    boolean flag = true;
    // sign selects the attribute set: "" in advanced mode and "_SIMPLE" in simple mode, e.g.
    // "BK_EXCEL_RS_STATE_SIMPLE".
    if ("N".equals(isAdvanced)) {
      sign = "_SIMPLE";
      flag = false;
    }    
    // Each option falls back to a default when its parameter is absent: "1" for STATE and SUBMODE,
    // "false" for ISCLEAR and ISMULTI, and "" for NIDVAL. These are stored before the template
    // loads and the check runs.
    request.getSession().setAttribute("BK_EXCEL_RS_STATE"+sign, request.getParameter("STATE") != null ? request.getParameter("STATE") : "1");
    request.getSession().setAttribute("BK_EXCEL_RS_SUBMODE"+sign, request.getParameter("SUBMODE") != null ? request.getParameter("SUBMODE") : "1");
    request.getSession().setAttribute("BK_EXCEL_RS_ISCLEAR"+sign, request.getParameter("ISCLEAR") != null ? request.getParameter("ISCLEAR") : "false");
    request.getSession().setAttribute("BK_EXCEL_RS_ISMULTI"+sign, request.getParameter("ISMULTI") != null ? request.getParameter("ISMULTI") : "false");
    request.getSession().setAttribute("BK_EXCEL_RS_NIDVAL"+sign, request.getParameter("NIDVAL") != null ? request.getParameter("NIDVAL") : "");
    BkExcelTemplate session_template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE"+sign);
    
    // Loading the template comes before the check, and both steps get the same mode flag as the
    // session attributes chosen above.
    ExcelToDbService.loadTemplate(request, session_template, templateid, flag); //调用加载模板服务
    ExcelToDbService.check(request, response, flag); //调用检查EXCEL服务
    return null;
  }
  

  /**
   * 导入到数据库中
   * 
   * @param form
   * @param actionMapping
   * @param httpServletRequest
   * @param response
   * @return
   * @throws Exception
   */
  public ActionForward importToDb(ActionMapping actionMapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws IOException {
    response.setCharacterEncoding("UTF-8");
    PrintWriter out = response.getWriter();
    String isAdvanced = request.getParameter("isAdvanced");
    String PersonQueryUuid = request.getParameter("PersonQueryUuid");
    String templateid = request.getParameter("templateid");
    String leftNid = null;
    String baseTpid = JGlobals.getInstance().getProperty("JGlobals.baseMsgTemplateid");
    // The person tree filter is read only for the base message template. Otherwise, or when the
    // session has no PersonSql under PersonQueryUuid, leftNid stays null.
    if(null!=templateid && templateid.equals(baseTpid))
    {
      //获取当前用户的人员树的过滤条件信息
      HttpSession session_rq = request.getSession();
      Object obj = session_rq.getAttribute(PersonQueryUuid);
      PersonSql personsql = null;
      if (obj != null) {
          personsql = (PersonSql) obj;
          leftNid = personsql.getLeftNid();
      }
    }
    
 
    
    // Only the exact value "N" selects simple mode, so a missing parameter imports in advanced
    // mode.
    boolean flag = true;
    if ("N".equals(isAdvanced)) {
      flag = false;
    }
    // The service writes the import result to out, and no forward follows.
    ExcelToDbService.executeImportToDb(request, response, out, flag, leftNid);

    return null;
  }

  /**
   * 下载模板
   * 
   * @param form
   * @param actionMapping
   * @param httpServletRequest
   * @param response
   * @return
   * @throws Exception
   */
  public ActionForward downloadTemplate(ActionMapping actionMapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    response.setCharacterEncoding("UTF-8");
    // The service writes the template download into the response.
    ExcelToDbService.downloadTp(request, response);
    return null;
  }
}
