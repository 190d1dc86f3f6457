package com.galdario.tb.action;
import com.galdario.impexp.ZipFileUtils;
import com.galdario.impexp.bo.xml.Category;
import com.galdario.impexp.bo.xml.FileInfo;
import com.galdario.impexp.bo.xml.Table;
import com.galdario.impexp.bo.xml.XmlUtil;
import com.galdario.impexp.processor.Exporter;
import com.galdario.impexp.processor.ProcessorFactory;
import com.galdario.passport.UserSession;
import com.galdario.tb.bo.CollectInfo;
import com.galdario.tb.util.UnitImp;
import com.galdario.util.Calhelper;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExpImpAction extends BaseServiceAction{
	 public ActionForward SalTmpRenwuExportFlow(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response)throws Exception {
		 long begin = System.currentTimeMillis();
		 PrintWriter out = this.initOutPut(response);
		 req.getSession();
		 String outtmpids = req.getParameter("outtmpids");
		 boolean binclude_std = Boolean.parseBoolean(req.getParameter("binclude_std"));
		 boolean binclude_fuc = Boolean.parseBoolean(req.getParameter("binclude_fuc"));
		 String[] all_codes=outtmpids.split(",");
		 final String SplitStr = "__";
		 Hashtable cal_rpcodeH = new Hashtable();//所有要导出的套表
		 Hashtable cal_tbcodeH = new Hashtable();//所有要导出的套表下的套表计算表
		 for(int i=0;i<all_codes.length;i++) {
			if(all_codes[i].indexOf(SplitStr)==-1) {
				
				 if(cal_rpcodeH.get(all_codes[i])==null) {
					cal_rpcodeH.put(all_codes[i], all_codes[i]);	
				 }
				
				 String bznodesql = "select t.tmpid from BK_SAL_TMP t where t.type_id=?";
				 Collection cols =  BaseBO.getInstance().getDatabase().output(bznodesql, new String[]{all_codes[i]});
				 Iterator<DBRow> its = cols.iterator();
				 while(its.hasNext()){
					   DBRow tmpRow = its.next();
					   String tmpid =  (String) tmpRow.getStringValue("TMPID");
					   if(cal_tbcodeH.get(tmpid)==null) {
						   cal_tbcodeH.put(tmpid, tmpid);
					   }
				}
			}
		 }
		 // 形如 "类型__模版ID" 的编码：直接指定单个模版
		 for(int i=0;i<all_codes.length;i++) {
			 if(all_codes[i].indexOf(SplitStr)>=0) {
				 String[] nt = all_codes[i].split(SplitStr);
				 if(cal_tbcodeH.get(nt[1])==null) {
					 cal_tbcodeH.put(nt[1], nt[1]);
				 }
				 if(cal_rpcodeH.get(nt[0])==null) {
					 cal_rpcodeH.put(nt[0], nt[0]);	 
				 }
				
			 }
		 }
		 String[] cal_rpcodes = (String[]) cal_rpcodeH.keySet().toArray(new String[0]);
		 String[] cal_tbcodes = (String[]) cal_tbcodeH.keySet().toArray(new String[0]);
		 UserSession user = UserSession.getUserSession(req);
		 String rootunitid = user.getRootunitid();
		 List list = UnitImp.getSubUnit(rootunitid, 0);// 单位
		 String unitname = (String)(((Object[])list.get(0))[1]);
		 CollectInfo pathInfo = new CollectInfo(req.getSession().getServletContext().getRealPath("/"), rootunitid, unitname, "SAL工资模版任务");
		 FileInfo fi = new FileInfo(user.getUname(), rootunitid);
		 fi.setSource(unitname);
		 fi.setRptids(cal_rpcodes.length>0?StringHelper.join(";",cal_rpcodes):"");
		 fi.setDestination("SAL工资模版配置");
		 fi.setYear(Calhelper.CovertDateToString(new java.util.Date(), "yyyy-MM-dd"));
		 try {	
			Exporter exporter = ProcessorFactory.getExporter();
			outPrintln(out, "开始导出SAL工资模版配置......");
			outPrintln(out, "导出套表......："+StringEscapeUtils.escapeHtml(StringHelper.join(",", cal_rpcodes)));
			outPrintln(out, "------------------------------------------------");
			outPrintln(out, "");
			Category outc = new Category("impId","SAL工资模版配置","SAL工资模版配置");
			fi.addCategory(outc);
			outPrintln(out, "");
			outPrintln(out, "***********************************************");
			outPrintln(out, "开始导出SAL工资模版配置");
			if(!StringUtils.isBlank(outtmpids)) {
				String _cal_rpcodes = StringHelper.join(",", cal_rpcodes);
				_cal_rpcodes = _cal_rpcodes.replace("'", "''").replaceAll(",", "','");
				String _cal_tbcodes = StringHelper.join(",", cal_tbcodes);
				_cal_tbcodes = _cal_tbcodes.replace("'", "''").replaceAll(",", "','");
				Table nrp_t = new Table("BK_SAL_TMP_TYPE"," where "+(cal_rpcodes.length>0?" CODE in ('"+_cal_rpcodes+"') ":" "),false);
				expAndOut(pathInfo, "BK_SAL_TMP_TYPE【Sal工资模版类型】", out, exporter, nrp_t);			
				fi.addRTable(nrp_t);
				Table nrp_t1 = new Table("BK_SAL_TMP"," where "+(cal_tbcodes.length>0?"TMPID in ('"+_cal_tbcodes+"') ":" "),false);
				expAndOut(pathInfo, "BK_SAL_TMP【Sal工资模版表配置】", out, exporter, nrp_t1); 
				fi.addRTable(nrp_t1);
				Table nrp_t2 = new Table("BK_SAL_TMP_F"," where "+(cal_tbcodes.length>0?"TMPID in ('"+_cal_tbcodes+"') ":" "),false);
				expAndOut(pathInfo, "BK_SAL_TMP_F【Sal工资模版计算公式配置】", out, exporter, nrp_t2); 
				fi.addRTable(nrp_t2);
				Table nrp_t3 = new Table("BK_SAL_TMP_FILTER"," where "+(cal_tbcodes.length>0?"TMPID in ('"+_cal_tbcodes+"') ":" "),false);
				expAndOut(pathInfo, "BK_SAL_TMP_FILTER【Sal工资模版过滤配置】", out, exporter, nrp_t3);
      	fi.addRTable(nrp_t3);
				Table nrp_t3_0 = new Table("BK_SAL_TMP_INDEX"," where "+(cal_tbcodes.length>0?"TMPID in ('"+_cal_tbcodes+"') ":" "),false);
				expAndOut(pathInfo, "BK_SAL_TMP_INDEX【Sal工资模版指标配置】", out, exporter, nrp_t3_0);
				fi.addRTable(nrp_t3_0);
				Table nrp_t3_1 = new Table("BK_SAL_TMP_VAR"," where "+(cal_tbcodes.length>0?"TMPID in ('"+_cal_tbcodes+"') ":" "),false);
				expAndOut(pathInfo, "BK_SAL_TMP_VAR【Sal工资模版变量配置】", out, exporter, nrp_t3_1);
				fi.addRTable(nrp_t3_1);
				Table nrp_t3_2 = new Table("BK_SAL_TMP_STD"," where "+(cal_tbcodes.length>0?"TMPID in ('"+_cal_tbcodes+"') ":" "),false);
				expAndOut(pathInfo, "BK_SAL_TMP_STD【Sal工资模版引用标准配置】", out, exporter, nrp_t3_2);
				fi.addRTable(nrp_t3_2);	
				Table nrp_t3_3 = new Table("BK_SAL_CHANG"," where "+(cal_tbcodes.length>0?"TMPID in ('"+_cal_tbcodes+"') ":" "),false);
				expAndOut(pathInfo, "BK_SAL_CHANG【Sal工资模版_工资变动_数据结构】", out, exporter, nrp_t3_3);
				fi.addRTable(nrp_t3_3);
				Table nrp_t3_4 = new Table("BK_SAL_CHANG_EMP"," where "+(cal_tbcodes.length>0?"TMPID in ('"+_cal_tbcodes+"') ":" "),false);
				expAndOut(pathInfo, "BK_SAL_CHANG_EMP【Sal工资模版_工资变动人员_数据结构】", out, exporter, nrp_t3_4);
				fi.addRTable(nrp_t3_4);			
				Hashtable TarH = new Hashtable();
				Hashtable TarVH = new Hashtable();
				for(String tmpid:cal_tbcodes) {
					final String _tbname = tmpid.toUpperCase().replaceAll("-", "").substring(0, 10);
					final String TNAME = "BK_SAL_CHANG_"+_tbname;
					final String VNAME = "VIEW_SAL_CHANGE"+_tbname;
					TarH.put(TNAME, TNAME);
					TarVH.put(VNAME, VNAME);
					Table nrp_t4_0 = new Table(TNAME,"",true);
					expAndOut(pathInfo, StringEscapeUtils.escapeHtml(TNAME)+"【Sal工资模版_工资变动表_数据结构】", out, exporter, nrp_t4_0);
					fi.addRTable(nrp_t4_0);
				}
					
				 if(TarH.size()>0) {
					 String[] Tar_Codes = (String[]) TarH.keySet().toArray(new String[0]);
					 String[] TarV_Codes = (String[]) TarVH.keySet().toArray(new String[0]);
					 String _Tar_Codes = StringHelper.join(",", Tar_Codes);
					 _Tar_Codes = _Tar_Codes.replace("'", "''").replaceAll(",", "','");
					 Table nrp_t4_1 = new Table("TARGET_MANAGE",Tar_Codes.length>0?"where CODE in ('"+_Tar_Codes+"') ":" ",false);
					 expAndOut(pathInfo, "......TARGET_MANAGE【指标配置】", out, exporter, nrp_t4_1);
					 fi.addRTable(nrp_t4_1);
					 Table nrp_t4_2 = new Table("TARGETMENT_MANAGE",Tar_Codes.length>0?"where FCODE in ('"+_Tar_Codes+"') ":" ",false);
					 expAndOut(pathInfo, "......TARGETMENT_MANAGE【指标配置】", out, exporter, nrp_t4_2);
					 fi.addRTable(nrp_t4_2);
					 
					 String _TarV_Codes = StringHelper.join(",", TarV_Codes);
					 _TarV_Codes = _TarV_Codes.replace("'", "''").replaceAll(",", "','");					
					 Table nrp_t4_3 = new Table("TARGET_VIEW",TarV_Codes.length>0?" where VCODE in ('"+_TarV_Codes+"') ":" ",false);
					 expAndOut(pathInfo, "......TARGET_VIEW【指标配置】", out, exporter, nrp_t4_3);
					 fi.addRTable(nrp_t4_3);
					 Table nrp_t4_4 = new Table("TARGETMENT_VIEW_MANAGE",TarV_Codes.length>0?" where VCODE in ('"+_TarV_Codes+"') ":" ",false);
					 expAndOut(pathInfo, "......TARGETMENT_VIEW_MANAGE【指标配置】", out, exporter, nrp_t4_4);
					 fi.addRTable(nrp_t4_4);
					 Table nrp_t4_5 = new Table("TARGETMENT_SERACH_MANAGE",TarV_Codes.length>0?" where VCODE in ('"+_TarV_Codes+"') ":" ",false);
					 expAndOut(pathInfo, "......TARGETMENT_SERACH_MANAGE【指标配置】", out, exporter, nrp_t4_5);
					 fi.addRTable(nrp_t4_5);
					 Table nrp_t4_6 = new Table("TARGETMENT_SEARCH_CONSTOM",TarV_Codes.length>0?" where VCODE in ('"+_TarV_Codes+"') ":" ",false);
					 expAndOut(pathInfo, "......TARGETMENT_SERACH_MANAGE【指标配置】", out, exporter, nrp_t4_6);
					 fi.addRTable(nrp_t4_6);
				 }
				
			}
			
			if(binclude_std) {
				Table nrp_t4 = new Table("BK_SAL_STD","",false);		
				expAndOut(pathInfo, "BK_SAL_STD【工资标准】", out, exporter, nrp_t4);
				fi.addRTable(nrp_t4);
				Table nrp_t4_0 = new Table("BK_SAL_STD_H_SEL","",false);		
				expAndOut(pathInfo, "BK_SAL_STD_H_SEL【工资标准_H】", out, exporter, nrp_t4_0);
				fi.addRTable(nrp_t4_0);
				Table nrp_t4_1 = new Table("BK_SAL_STD_V_SEL","",false);		
				expAndOut(pathInfo, "BK_SAL_STD_V_SEL【工资标准_V】", out, exporter, nrp_t4_1);
				fi.addRTable(nrp_t4_1);
				Table nrp_t4_2 = new Table("BK_SAL_STD_VAL","",false);		
				expAndOut(pathInfo, "BK_SAL_STD_VAL【工资标准_值】", out, exporter, nrp_t4_2);
				fi.addRTable(nrp_t4_2);
			}
			
			if(binclude_fuc) {
				Table nrp_t11 =new Table("BK_FORMULA_F","",false);		
				nrp_t11.setImportStyle(Table.IMP_STY_INCRE);
				expAndOut(pathInfo, "BK_FORMULA_F【FORMULA计算函数】", out, exporter, nrp_t11);
				fi.addRTable(nrp_t11);	
			}	
			
			outPrintln(out, "");
			outPrintln(out, "***********************************************");
			outPrintln(out, "导出〖SAL工资模版及相关公式〗相关配置完成");	
			
		} catch (Exception e) {
			outPrintln(out, "");
			outPrintln(out, "------------------------------------------------");
			outPrintlnErr(out, "导出〖SAL工资模版及相关公式〗相关配置错误："+e.getMessage());
			endOutPut(out);
			return null;
		}
		XmlUtil.ObjectToXml(fi, pathInfo.getDirectoryPath()+"fileinfo.xml");
		outPrintln(out, "------------------------------------------------<br>");
		outPrintln(out, "......开始对文件【压缩】并进行【加密】");
		
		ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath());
		
		outPrintln(out, "......【压缩】【加密】 结束");
		outPrintln(out, "------------------------------------------------<br>");
		outPrintln(out, "......共花费"+((System.currentTimeMillis()-begin)/1000)+"秒");
		outPrintln(out, "------------------------------------------------<br>");
		out.println("<script type=\"text/javascript\">parent.stopProssor();</script>");
		this.openNewWin(pathInfo.getFileName(), req.getContextPath(), out);
		outPrintln(out, "<br>");
		outPrintln(out, "<br>");
		out.println("</body></html>");		
		out.flush();
		pathInfo.clearTempFiles();

		 return null;
	 }
}
