/*
 * Drives export of report data and review-flow state for one unit and year. ExportValidateFlow
 * reads rptID, year and unit_id from the request and stores them in the session under exp_rptId,
 * exp_year and exp_unit. It also fills request attributes describing the flag, collection, review
 * and description states for the file-name page. DataExportFlow and UnitSaveDesc expect those
 * session keys, which in this code only ExportValidateFlow sets. DataExportFlow builds the zip
 * through DefaultDataExport, adds a description file, encrypts the result in place and reports
 * success or failure to the message page.
 */
package com.galdario.tb.action;

import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.tb.dao.DefineRptIsDoing;
import com.galdario.tb.statistic.StatisticRpt;
import com.galdario.tb.statistic.StatisticTable;
import com.galdario.tb.util.UnitImp;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.gartanor.hrims.j52.export.DataExportException;
import com.gartanor.hrims.j52.export.DefaultDataExport;
import com.gartanor.hrims.j52.export.IDataExport;
import com.gartanor.hrims.j52.export.util.ExportUtil;
import com.gartanor.hrims.j52.export.zip_string.create.Zip_Str_fileCreate;
import com.gartanor.hrims.j52.report.report_desc.CreateSaveDescContentXml;
import com.gartanor.hrims.j52.report.report_desc.ReportDesc;
import com.gartanor.hrims.j52.security.J52FileSecurity;
import com.gartanor.hrims.j52.web.util.ExportAndImportUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import java.util.Base64;

/**
 *
 * <code>ExpImpBakAction</code>
 * 说明：报表数据及审核流数据导接出
 *
 */
public class ExpImpBakAction extends BaseServiceAction {


    /**
     *
     * <B>方法名称：</B>报表数据及审核流数据导接出(校核文件)<BR>
     * <B>概要说明：</B><BR>
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param httpServletResponse
     * @return org.apache.struts.action.ActionForward<BR>
     */
    public ActionForward ExportValidateFlow(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,
            HttpServletResponse httpServletResponse) throws Exception {
    	// year must be a decimal integer; it is parsed at each status lookup below and a
    	// non-number throws NumberFormatException.
    	String rptID = request.getParameter("rptID");
    	String year = request.getParameter("year"); 
    	String unitID = request.getParameter("unit_id"); 
    	request.setAttribute("unitID",unitID);
    	/*取单位名称，取不到时使用单位编号*/
        List list = UnitImp.getSubUnit(unitID,UnitImp.MY);
        // Uses element 1 of the first returned row as the name; with no rows the unit id itself is
        // shown.
        request.setAttribute("UNITNAME", list.size() > 0 ? ((Object[])list.get(0))[1] : unitID);
        HttpSession session = request.getSession();
        // These session keys are how DataExportFlow and UnitSaveDesc learn the report, year and
        // unit.
        session.setAttribute("exp_rptId",rptID);
        session.setAttribute("exp_year",year);
        session.setAttribute("exp_unit",unitID);
        
        /*表示该表不付标    true:表示付标  false:表示不付标  */
        DefineRptIsDoing rptflag=new DefineRptIsDoing();
        boolean rptFlag = rptflag.RptIsDoingZnsh(rptID,Integer.parseInt(year));
        request.setAttribute("expimp.flag",new Boolean(rptFlag));

        /*判断该单位是否为末级收集单位或傍路集报单位  true:表示是   false:表示不是  */
        BaseBO bo = new BaseBO();
        List Params = new ArrayList();
        Params.add(unitID);
        // Counts rows of UnitImp.DsubunitCountsql bound to unitID; expimp.colect is set only when
        // this count is positive, so the page may find it absent.
        long subsize  = bo.getSize(UnitImp.DsubunitCountsql,Params.toArray());        
        request.setAttribute("expimp.colectunit",new Boolean(subsize > 0)); 
        
        
        if(subsize > 0){
	        /*该单位的收集报盘状态 :true 已收集   false:没有收集  */
	        int collect = rptflag.isCollected(rptID,Integer.parseInt(year),unitID);        
	        request.setAttribute("expimp.colect",new Boolean(collect > 0));        
        }
        
        /*该单位的审核状态  1: 审核通过   2: 审核未通过   3：待审核  */
        if(rptFlag){
	        // expimp.pass is set only for reports whose flag is true.
	        int pass = rptflag.isPassed(rptID,Integer.parseInt(year),unitID);
	        request.setAttribute("expimp.pass", new Integer(pass));        	
        }
      
        // expimp.desc is set in every case.
        int descstate = rptflag.isDesc(rptID,Integer.parseInt(year),unitID);        
        request.setAttribute("expimp.desc",new Integer(descstate));        

        return new ActionForward("/bkcomp/tb/export_import/export/inputFileName.jsp");
    }

    public ActionForward DataExportFlow(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,
            HttpServletResponse httpServletResponse) throws Exception {

        HttpSession session = request.getSession();
        // Without a prior ExportValidateFlow these are null; parsing year then fails inside the
        // try and the page gets export.result false.
        String rptID  = (String) session.getAttribute("exp_rptId");
        String year   = (String) session.getAttribute("exp_year");
        String unitID =	(String) session.getAttribute("exp_unit");

        String exportFileName = ExportAndImportUtils.getChParameter(request,"fileName");
        // 只取文件名部分，导出文件始终位于导出目录内
        if (exportFileName != null) {
            exportFileName = new File(exportFileName).getName();
        }
        // When fileName is missing, the name becomes "null.zip" because a null String concatenates
        // as null.
        exportFileName += ".zip";
        String exportPath = ExportAndImportUtils.getExportPath(request);
        // The export path and file name are joined with no separator, so getExportPath's result is
        // used exactly as given.
        File newfile = new File(exportPath+exportFileName);
            // An earlier file of the same name is removed so stale content from a previous export
            // is not left behind.
            if (newfile.exists()) {
                newfile.delete();
            }
        try {
            // Writes the data zip to exportPath plus exportFileName; any failure skips the
            // remaining steps and sets export.result false.
            this.doBusiness(unitID, rptID, Integer.parseInt(year),exportPath,exportFileName);
            ReportDesc reportdesc = ReportDesc.getInstance();
            List tableList = reportdesc.getReportTableDesc(rptID);
            Map descMap = reportdesc.getReportDesc(rptID,unitID,Integer.parseInt(year),tableList);
            Collections.sort(tableList);
            CreateSaveDescContentXml createDesc = new CreateSaveDescContentXml();
            // The description XML is built from placeholder text, compressed by Zip_Str_fileCreate
            // and MIME Base64 encoded, together with the per-table descriptions in descMap.
            String allDesc ="未编辑说明文件";
            allDesc = Base64.getMimeEncoder().encodeToString(Zip_Str_fileCreate.compress(allDesc));
            createDesc.setRequest(request);
            createDesc.getCreateSaveDescXml(rptID,unitID,allDesc,descMap);            
            ExportUtil exportUtil = new ExportUtil();
            File descFile = new File(ExportAndImportUtils.getExportDescName(request));
            // The description file goes through writeDescriptionFile before the zip is read back,
            // so encryption covers whatever that step leaves in the zip.
            exportUtil.writeDescriptionFile(descFile,new File(exportPath+exportFileName));
            File outFile = new File(exportPath + exportFileName);
            byte[] bytes = new ExportUtil().getBytes(outFile);
            // Overwrites the zip in place with its encrypted form, keyed by ExportUtil.get123.
            this.encrypt(new ExportUtil().get123(),bytes, outFile);
            String exportWebPath = ExportAndImportUtils.getExportWebPath(request);
            // The page links to the file through its web path rather than its file system path.
            request.setAttribute("loadFileName",exportWebPath + exportFileName);
            request.setAttribute("export.result","true");
        } catch (Exception ex) {
            ex.printStackTrace();
            request.setAttribute("export.result","false");
        }
        return new ActionForward("/bkcomp/tb/export_import/export/exportMsg.jsp");
    }
    /**
     *
     * <B>方法名称：</B>跳转到说明文件提交页面<BR>
     * <B>概要说明：</B><BR>
     * @param actionMapping actionMapping
     * @param actionForm actionForm
     * @param request request
     * @param httpServletResponse httpServletResponse
     * @return ActionForward <BR>
     */

    public ActionForward SaveDesAllContent(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,
            HttpServletResponse httpServletResponse) throws Exception {

        return new ActionForward("/bkcomp/tb/export_import/submitXML/start.jsp");
    }

    public ActionForward UnitSaveDesc(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,
            HttpServletResponse httpServletResponse) throws Exception {

        HttpSession session = request.getSession();
        String rptID  = (String) session.getAttribute("exp_rptId");
        String _year   = (String) session.getAttribute("exp_year");
        // Parsed outside any try, so a session without exp_year makes this method throw
        // NumberFormatException.
        int year = Integer.parseInt(_year);
        String unitID =	(String) session.getAttribute("exp_unit");

        StatisticRpt statisticRpt = new StatisticRpt(rptID);
        String rptName = statisticRpt.getRptName();

        // table_id is read as a request attribute, not a parameter; when absent the first table of
        // the report is chosen.
        String talbeDescId = (String) request.getAttribute("table_id");
        talbeDescId = (talbeDescId != null ? talbeDescId : this.getReportDesc(rptID));
        ReportDesc reportdesc = ReportDesc.getInstance();
        List tableList = reportdesc.getReportTableDesc(rptID);
        Map descMap = reportdesc.getReportDesc(rptID,unitID,year,tableList);
        Collections.sort(tableList);
        request.setAttribute("SaveDescBool","false");
        request.setAttribute("tableDescMap",descMap);
        request.setAttribute("tableDescYear",new StringBuffer().append(year).toString());

        // The unit name comes from the RS_UN_UM dictionary.
        request.setAttribute("tableDescName",DictionaryInstanse.getName("RS_UN_UM",unitID));
        request.setAttribute("tableDescId",talbeDescId);
        request.setAttribute("tableDescList",tableList);
        request.setAttribute("tableRptName",rptName);
        request.setAttribute("unitID",unitID);

        // Builds the same placeholder description XML as DataExportFlow, with SaveDescBool set to
        // false above.
        CreateSaveDescContentXml createDesc = new CreateSaveDescContentXml();
        String allDesc ="未编辑说明文件";
        allDesc = Base64.getMimeEncoder().encodeToString(Zip_Str_fileCreate.compress(allDesc));
        createDesc.setRequest(request);
        createDesc.getCreateSaveDescXml(rptID,unitID,allDesc,descMap);
        return new ActionForward("/bkcomp/tb/export_import/yyh_export/export_unitSaveDesc.jsp");
    }

    /**
     * Returns the id of the first statistic table of the report, since the loop breaks when count
     * reaches 1; a report with no tables gives the empty string.
     */
    public String getReportDesc(String rptID){
        String tableDescId = "";
        int count =0;
        StatisticRpt statisticRpt = new StatisticRpt(rptID);
        Iterator iterTable = statisticRpt.getStatisticTables().iterator();
        while (iterTable.hasNext()) {
            count++;
            StatisticTable statisticTable = (StatisticTable) iterTable.next();
            tableDescId = statisticTable.getTableId();
            if (count == 1) {
                break;
            }
        }
        return tableDescId;
    }

  /**
   * Encrypts bytes with the t123 key and overwrites outFile with the encrypted array written as
   * one serialized Java object, so readers must use ObjectInputStream to get the byte array back.
   * Any failure is rethrown as a new Exception with the original as cause.
   */
  private void encrypt(String t123, byte[] bytes, File outFile) throws Exception {
    OutputStream os = null;
    BufferedOutputStream bos = null;
    ObjectOutputStream oos = null;
    try
    {
        J52FileSecurity fs = new J52FileSecurity();
        byte[] encryptedBytes = fs.encryptFile(t123,bytes);

        os = new FileOutputStream(outFile);
        bos = new BufferedOutputStream(os);
        oos = new ObjectOutputStream(bos);

        oos.writeObject(encryptedBytes);
        oos.close();
    }catch (Exception e) {
        throw new Exception("\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd!", e);
    } finally {
    		if(oos != null){
    			oos.close();
    		}
       if(bos != null){
        bos.close();
       }
       if(os != null){
        os.close();
       }
    }
  }

  /**
   * Runs DefaultDataExport for the unit, report and year (the date argument) into dir and
   * fileName, and rewraps any DataExportException around the original.
   */
  private void doBusiness(String unitID,String rptID,int date,String dir,String fileName) throws DataExportException {
    IDataExport dataExport = new DefaultDataExport();
    try {
        dataExport.export(unitID, rptID, date, dir, fileName);
    } catch (DataExportException e) {
        throw new DataExportException(e);
    }
  }

  /**
   * Percent-encodes characters above 255 as their UTF-8 bytes while copying characters 0 to 255
   * unchanged; for example U+4E2D becomes %E4%B8%AD.
   */
  public static String StringtoUtf8String(String s){
      StringBuffer sb = new StringBuffer();
      for (int i=0;i<s.length();i++) {
          char c = s.charAt(i);
          if (c >= 0 && c <= 255) {
              sb.append(c);
          } else {
              byte[] b;
              try {
                  b = Character.toString(c).getBytes("utf-8");
              } catch (Exception ex) {
                  System.out.println(ex);
                  b = new byte[0];
              }
              for (int j = 0; j < b.length; j++) {
                  // Java bytes are signed; adding 256 turns a negative byte such as -28 into 228,
                  // printed as E4.
                  int k = b[j];
                  if (k < 0) k += 256;
                  sb.append("%" + Integer.toHexString(k).toUpperCase());
              }
          }
      }
      return sb.toString();
  }

}
