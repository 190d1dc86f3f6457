/*
 * Exports configuration and report data into encrypted packages, and imports such packages,
 * writing progress to the browser as HTML. Each export flow reads codes from the request and drops
 * duplicates through a Hashtable. It then exports one Table per expAndOut call into a CollectInfo
 * folder, writes the FileInfo header as fileinfo.xml, zips and encrypts the folder, prints a
 * download link and clears the folder. Import takes two requests: an upload method unpacks the
 * file under temp/<impId>/re/ and answers with a description of the package, and a do-method hands
 * the request to ImpExpBo and then refreshes unit names and dictionaries.
 */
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
import com.galdario.tb.dao.DefineRptIsDoing;
import com.galdario.tb.util.UnitImp;
import com.galdario.util.Calhelper;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;

import edu.emory.mathcs.backport.java.util.Collections;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import com.altedor.software.waf.database.DBRow;
import java.util.Collection;
import java.util.Iterator;
import com.altedor.software.tool.JGlobals;
import com.galdario.tb.dao.TbDAO;
import com.galdario.tree.PropertyFilterImp;
import com.galdario.tree.TreeNode;
import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;
import com.galdario.impexp.processor.TableNotFoundException;
import com.galdario.impexp.DateUtils;
import com.galdario.impexp.datautil.TbDataUtil;
import com.lantaria.unmk.UnmkDAO;
import java.io.File;
import java.net.URLDecoder;
import java.util.Calendar;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import com.galdario.impexp.action.ImpExpPrinter;
import com.galdario.impexp.bo.ImpExpBo;
import com.lantaria.templateapi.DBDataUtil;
import com.galdario.dictionary.DicLoadInstance;
import com.galdario.dictionary.model.LoadDictionary;
import com.altedor.software.waf.database.query.Query;
import com.lantaria.util.ZipUtil;
import java.util.HashMap;
import java.util.Map;
import net.sf.json.JSONObject;
import com.galdario.impexp.bo.xml.FileSet;
import com.galdario.impexp.bo.xml.SingleFile;
import com.lantaria.formtemplate.map.BaseMap;
import com.galdario.tb.service.ExpImpService;

/**
 * Every public method that takes mapping, form, request and response is a Struts dispatch target:
 * it writes its own response and returns null, so no forward follows it. The class keeps no
 * fields. The only point shared between requests is getImpId, which is synchronized on the action
 * instance.
 */
public class ExpImpAction extends BaseServiceAction {

/**
* <members>
* <method  name="ExportValidateFlow"  desc="校验并确定导出的参数流程"/>
* </members>
*/
public ActionForward ExportValidateFlow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
			// Reads the report, year and unit for the export dialog. A blank unit falls back to
			// the user's root unit and a blank year to the user's getRpid value, so a bare request
			// still opens the dialog for the user's own unit.
			String rptID = request.getParameter("rptID");
			String year = request.getParameter("year");
			String unitID = request.getParameter("unit_id");
			
			UserSession user = UserSession.getUserSession(request);
			if(StringUtils.isBlank(unitID)){
				unitID =user.getRootunitid();
			}
			if(StringUtils.isBlank(year)){
				year =user.getRpid();
			}
			request.setAttribute("unitID", unitID);
			// getSubUnit with MY returns rows as Object arrays whose element 1 is the unit name.
			// When the list is empty the page shows the raw unit id instead.
			List list = UnitImp.getSubUnit(unitID,UnitImp.MY);//当前的单位
			request.setAttribute("UNITNAME",list.size()>0?((Object[])list.get(0))[1]:unitID);

			// The chosen report, year and unit are kept in the session under the exp_* keys, so a
			// later request in the same session can read them without resending the form.
			HttpSession session = request.getSession();
			session.setAttribute("exp_rptId", rptID);
			session.setAttribute("exp_year", year);
			session.setAttribute("exp_unit", unitID);

			DefineRptIsDoing rptflag=new DefineRptIsDoing();
			// Integer.parseInt(year) throws NumberFormatException for a year that is not a number,
			// and nothing here catches it. The same parse is repeated for each later state check.
			boolean rptFlag = rptflag.RptIsDoingZnsh(rptID, Integer.parseInt(year));
			request.setAttribute("expimp.flag", new Boolean(rptFlag));
			BaseBO bo=new BaseBO();
			List Params=new ArrayList();
			Params.add(unitID);
			// Counts the sub-units of unitID with DsubunitCountsql. The collected state is looked
			// up only when there is at least one, so expimp.colect is absent from the request for
			// a unit without sub-units.
			long subsize=bo.getSize(UnitImp.DsubunitCountsql, Params.toArray());
			request.setAttribute("expimp.colectunit", new Boolean(subsize>0));
			if(subsize>0){
				int collect=rptflag.isCollected(rptID, Integer.parseInt(year), unitID);
				request.setAttribute("expimp.colect",  new Boolean(collect>0));		
			}
			// The pass state is looked up only when RptIsDoingZnsh reports the report as in
			// progress; otherwise expimp.pass is absent. expimp.desc is always set.
			if(rptFlag){
				int pass=rptflag.isPassed(rptID, Integer.parseInt(year), unitID);
				request.setAttribute("expimp.pass", new Integer(pass));
			}
			int descstate=rptflag.isDesc(rptID, Integer.parseInt(year), unitID);
			request.setAttribute("expimp.desc", new Integer(descstate));			
			return new ActionForward("/bkcomp/tb/export_import/export/inputFileName.jsp");
	}

	/**
	 * Collects every distinct year from BK_TB_NAVI.rptyear, where one row can hold several
	 * comma-separated years, and returns them as strings, newest first. For rows "2021,2020" and
	 * "2019,2021" each year is added once and the result is [2021, 2020, 2019]. A SQLException is
	 * printed, and whatever was read so far is still sorted and returned. Statement, result set
	 * and connection are closed in finally.
	 */
	private List getTbYear(){
		Hashtable yH=new Hashtable();
		new BaseBO();
		boolean isDM= false;
		Connection bconn = BaseBO.getDatabaseConn();
		List list=new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = bconn.createStatement();
			rs = stmt.executeQuery("select rptyear from BK_TB_NAVI group by rptyear order by rptyear desc");
			while (rs.next())
			{
				String[] years=rs.getString(1).split(",");
				for(int i=0;i<years.length;i++){
					// yH maps each year to itself, so testing its values with contains is the same
					// as testing its keys. The list keeps only the first occurrence of each year.
					if(!yH.contains(years[i])){
						yH.put(years[i],years[i]);
						list.add(years[i]);
					}
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (bconn != null)
					bconn.close(); //释放资源
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		//排序
		Collections.sort(list, new Comparator(){
			// Compares the years as integers in descending order, so "2020" sorts before "999". A
			// value that is not a number makes parseInt throw here, after the try block, out of
			// getTbYear.
			public int compare(Object o1, Object o2) {
				int p1=Integer.parseInt((String)o1);
				int p2=Integer.parseInt((String)o2);
				return p1<p2?1:-1;
			}
		});
		return list;
	}


	
	/**
	 * @desc:SAL工资发放类别配置
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward SalCyRenwuExportFlow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		//开始计时
		long begin =System.currentTimeMillis();	
		
		// Exports the salary category configuration for the codes in outtmpids. Three binclude_*
		// flags add the standard, formula and dictionary/currency groups; each flag is true only
		// for the text "true", ignoring case, and a missing parameter counts as false.
		PrintWriter out=initOutPut(response);//初始化输出
		HttpSession session = request.getSession();
		String outtmpids = request.getParameter("outtmpids");
		boolean binclude_std = Boolean.parseBoolean(request.getParameter("binclude_std"));
		boolean binclude_fuc = Boolean.parseBoolean(request.getParameter("binclude_fuc"));
		boolean binclude_cy = Boolean.parseBoolean(request.getParameter("binclude_cy"));
				
		// outtmpids must be present: split on a null parameter throws before any progress line is
		// printed. The Hashtable drops repeated codes, so "A,B,A" gives two codes, in the
		// Hashtable's own key order rather than the request order.
		String[] all_codes = outtmpids.split(",");
		Hashtable cal_tbcodeH=new Hashtable();
		for(int i=0;i<all_codes.length;i++){
			if(cal_tbcodeH.get(all_codes[i])==null){
				cal_tbcodeH.put(all_codes[i],all_codes[i]);
			}
		}
		String[] cal_tbcodes =(String[])cal_tbcodeH.keySet().toArray(new String[0]);

		UserSession user = UserSession.getUserSession(request);
		String rootunitid =user.getRootunitid();
		List list = UnitImp.getSubUnit(rootunitid,UnitImp.MY);
		// Takes the root unit's name from the first row. An empty list throws
		// IndexOutOfBoundsException here, before the try block, so no error message reaches the
		// progress page.
		String unitname = (String)((Object[])list.get(0))[ 1 ];

		// CollectInfo supplies three things: the working directory the exporter writes table files
		// into, the full path of the final package, and its file name. The last argument is the
		// label used for the package.
		CollectInfo pathInfo=new CollectInfo(request.getSession().getServletContext().getRealPath("/"),rootunitid,unitname,"SAL工资发放类别");
		
		
		// FileInfo is the package header. Every exported table is registered on it with addRTable,
		// and the whole object is serialized to fileinfo.xml after the exports, so an importer can
		// read which tables the package holds.
		FileInfo fi =new FileInfo(user.getUname(),rootunitid);//文件头信息		
		fi.setSource(unitname);
		fi.setRptids(cal_tbcodes.length>0?StringHelper.join(";",cal_tbcodes):"");
		fi.setDestination("SAL工资发放类别配置");
		// For configuration packages the year field holds the export date in yyyy-MM-dd form, not
		// a report year.
		fi.setYear(Calhelper.CovertDateToString(new Date(), "yyyy-MM-dd"));		
		try{
			Exporter e = ProcessorFactory.getExporter();
		
		
			outPrintln(out,"开始导出SAL工资发放类别配置......");
			outPrintln(out,"导出......："+StringEscapeUtils.escapeHtml(StringHelper.join(",",cal_tbcodes)));
			outPrintln(out,"------------------------------------------------");
			
			outPrintln(out,"");
//			开始导出区域
			Category outc=new Category("impId","SAL工资发放类别配置","SAL工资发放类别配置");//XML类别
			fi.addCategory(outc);
			outPrintln(out,"");
			outPrintln(out,"***********************************************");
			outPrintln(out,"开始导出SAL工资发放类别配置");
			
			if(!StringUtils.isBlank(outtmpids)){
			
			// 单引号转义，避免拼入SQL条件时破坏语句
			String _cal_tbcodes=StringHelper.join(",",cal_tbcodes).replace("'","''");
			// Quotes are doubled before the comma separators are replaced, so each code stays
			// inside its own literal. Codes A and B'C become A','B''C, and the clause reads
			// CAT_CODE in ('A','B''C').
			_cal_tbcodes=_cal_tbcodes.replaceAll(",","','");
			// The five category tables are filtered by the same CAT_CODE list. The order of the
			// expAndOut calls is also the order in which tables are registered in the header.
			Table nrp_t1 =new Table("BK_SAL_CY"," where "+(cal_tbcodes.length>0?"CAT_CODE in ('"+_cal_tbcodes+"') ":" "),false);
			expAndOut(pathInfo,"BK_SAL_CY【Sal工资发放类别表_类别_配置】",out,e,nrp_t1);
			fi.addRTable(nrp_t1);
			
			Table nrp_t1_0 =new Table("BK_SAL_CY_APPLY"," where "+(cal_tbcodes.length>0?"CAT_CODE in ('"+_cal_tbcodes+"') ":" "),false);
			expAndOut(pathInfo,"BK_SAL_CY_APPLY【Sal工资发放类别_应用范围_配置】",out,e,nrp_t1_0);
			fi.addRTable(nrp_t1_0);	
			
			Table nrp_t2 =new Table("BK_SAL_CY_F"," where "+(cal_tbcodes.length>0?"CAT_CODE in ('"+_cal_tbcodes+"') ":" "),false);
			expAndOut(pathInfo,"BK_SAL_CY_F【Sal工资发放类别计算公式配置】",out,e,nrp_t2);
			fi.addRTable(nrp_t2);		
			
			Table nrp_t3 =new Table("BK_SAL_CY_ITEMS"," where "+(cal_tbcodes.length>0?"CAT_CODE in ('"+_cal_tbcodes+"') ":" "),false);
			expAndOut(pathInfo,"BK_SAL_CY_ITEMS【Sal工资发放类别_项目_配置】",out,e,nrp_t3);
			fi.addRTable(nrp_t3);
			
			Table nrp_t3_0 =new Table("BK_SAL_CY_ITEMS_VAR"," where "+(cal_tbcodes.length>0?"CAT_CODE in ('"+_cal_tbcodes+"') ":" "),false);
			expAndOut(pathInfo,"BK_SAL_CY_ITEMS_VAR【Sal工资发放类别_变量_配置】",out,e,nrp_t3_0);
			fi.addRTable(nrp_t3_0);
			
			// BK_SAL_OFFER is exported with an empty clause and the flag true; it is not filtered
			// by category.
			Table nrp_t3_1 =new Table("BK_SAL_OFFER","",true);
			expAndOut(pathInfo,"BK_SAL_OFFER【Sal工资发放类别_批次_配置】",out,e,nrp_t3_1);
			fi.addRTable(nrp_t3_1);
			
			Hashtable TarH=new Hashtable();
			Hashtable TarVH=new Hashtable();
			for(String cat_code:cal_tbcodes){
				// Each category has its own change table whose name derives from the code:
				// upper-case it, remove the hyphens, keep the first ten characters. Code
				// ab-cd-ef-gh-ij-kl gives BK_SAL_CY_ABCDEFGHIJ and VIEW_SAL_ABCDEFGHIJ. A code
				// with fewer than ten characters after removing hyphens makes substring throw, and
				// the catch below reports that as an export error.
				String _tbname=cat_code.toUpperCase().replaceAll("-","").substring(0,10);
				String TNAME="BK_SAL_CY_"+_tbname;
				String VNAME="VIEW_SAL_"+_tbname;
				TarH.put(TNAME,TNAME);	
				TarVH.put(VNAME,VNAME);	
				//			导出SAL动态表 部分
				Table nrp_t4_0 =new Table(TNAME,"",true);
				expAndOut(pathInfo,TNAME+"【Sal工资发放类别_工资变动表_数据结构】",out,e,nrp_t4_0);
				fi.addRTable(nrp_t4_0);	
			}			
			// The collected table and view names select their target definitions. TARGET_MANAGE is
			// matched by CODE and TARGETMENT_MANAGE by FCODE, both using the table names; the
			// three view tables are matched by VCODE using the view names.
			if(TarH.size()>0){	
//				导出 指标表	部分
				String[] Tar_Codes=(String[])TarH.keySet().toArray(new String[0]);		
				String[] TarV_Codes=(String[])TarVH.keySet().toArray(new String[0]);			
				String _Tar_Codes=StringHelper.join(",",Tar_Codes).replace("'","''");
				_Tar_Codes=_Tar_Codes.replaceAll(",","','");
				// This clause starts with where itself, unlike the category clauses, which have it
				// prepended. The names are quoted with the same doubling and separator rule as the
				// category codes.
				Table nrp_t4_1 =new Table("TARGET_MANAGE",(Tar_Codes.length>0?"where CODE in ('"+_Tar_Codes+"') ":" "),false);
				expAndOut(pathInfo,"......TARGET_MANAGE【指标配置】",out,e,nrp_t4_1);
				fi.addRTable(nrp_t4_1);
				
				Table nrp_t4_2 =new Table("TARGETMENT_MANAGE",(Tar_Codes.length>0?"where FCODE in ('"+_Tar_Codes+"') ":" "),false);
				expAndOut(pathInfo,"......TARGETMENT_MANAGE【指标配置】",out,e,nrp_t4_2);
				fi.addRTable(nrp_t4_2);
				
//				导出 指标视图 部分
				String _TarV_Codes=StringHelper.join(",",TarV_Codes).replace("'","''");
				_TarV_Codes=_TarV_Codes.replaceAll(",","','");

				Table nrp_t4_3 =new Table("TARGET_VIEW",(TarV_Codes.length>0?" where VCODE in ('"+_TarV_Codes+"') ":" "),false);
				expAndOut(pathInfo,"......TARGET_VIEW【指标配置】",out,e,nrp_t4_3);
				fi.addRTable(nrp_t4_3);
				
				Table nrp_t4_4 =new Table("TARGETMENT_VIEW_MANAGE",(TarV_Codes.length>0?" where VCODE in ('"+_TarV_Codes+"') ":" "),false);
				expAndOut(pathInfo,"......TARGETMENT_VIEW_MANAGE【指标配置】",out,e,nrp_t4_4);
				fi.addRTable(nrp_t4_4);
				
				Table nrp_t4_5 =new Table("TARGETMENT_SERACH_MANAGE",(TarV_Codes.length>0?" where VCODE in ('"+_TarV_Codes+"') ":" "),false);
				expAndOut(pathInfo,"......TARGETMENT_SERACH_MANAGE【指标配置】",out,e,nrp_t4_5);
				fi.addRTable(nrp_t4_5);
				
				Table nrp_t4_6 =new Table("TARGETMENT_SEARCH_CONSTOM",(TarV_Codes.length>0?" where VCODE in ('"+_TarV_Codes+"') ":" "),false);
				expAndOut(pathInfo,"......TARGETMENT_SERACH_MANAGE【指标配置】",out,e,nrp_t4_6);
				fi.addRTable(nrp_t4_6);
			}	
			}
			// The optional groups do not depend on outtmpids, and their tables are exported
			// without a filter.
			if(binclude_std){
				Table nrp_t4 =new Table("BK_SAL_STD","",false);
				expAndOut(pathInfo,"BK_SAL_STD【工资标准】",out,e,nrp_t4);
				fi.addRTable(nrp_t4);
				Table nrp_t4_0 =new Table("BK_SAL_STD_H_SEL","",false);
				expAndOut(pathInfo,"BK_SAL_STD_H_SEL【工资标准_H】",out,e,nrp_t4_0);
				fi.addRTable(nrp_t4_0);
				Table nrp_t4_1 =new Table("BK_SAL_STD_V_SEL","",false);
				expAndOut(pathInfo,"BK_SAL_STD_V_SEL【工资标准_V】",out,e,nrp_t4_1);
				fi.addRTable(nrp_t4_1);
				Table nrp_t4_2 =new Table("BK_SAL_STD_VAL","",false);
				expAndOut(pathInfo,"BK_SAL_STD_VAL【工资标准_值】",out,e,nrp_t4_2);
				fi.addRTable(nrp_t4_2);
			}
			if(binclude_fuc){
				Table nrp_t11 =new Table("BK_FORMULA_F","",false);
				// Marks the formula table with Table.IMP_STY_INCRE, so the header records that
				// style for it instead of the Table default. Every flow that exports BK_FORMULA_F
				// marks it the same way.
				nrp_t11.setImportStyle(Table.IMP_STY_INCRE);
				expAndOut(pathInfo,"BK_FORMULA_F【FORMULA计算函数】",out,e,nrp_t11);
				fi.addRTable(nrp_t11);
			}
			if(binclude_cy){
				Table nrp_t11_0 =new Table("BK_SAL_DIC_EXT_TYPE","",false);
				expAndOut(pathInfo,"BK_SAL_DIC_EXT_TYPE【字典】",out,e,nrp_t11_0);
				fi.addRTable(nrp_t11_0);
				
				Table nrp_t11_1 =new Table("BK_SAL_DIC_ACC_TYPE","",false);
				expAndOut(pathInfo,"BK_SAL_DIC_ACC_TYPE【字典】",out,e,nrp_t11_1);
				fi.addRTable(nrp_t11_1);
				
				Table nrp_t11_2 =new Table("BK_SAL_CY_TYPE","",false);
				expAndOut(pathInfo,"BK_SAL_CY_TYPE【币种】",out,e,nrp_t11_2);
				fi.addRTable(nrp_t11_2);
				
				Table nrp_t11_3 =new Table("BK_SAL_CY_TYPE_VAL","",false);
				expAndOut(pathInfo,"BK_SAL_CY_TYPE_VAL【币种】",out,e,nrp_t11_3);
				fi.addRTable(nrp_t11_3);
			}
			outPrintln(out,"");
			outPrintln(out,"***********************************************");
			outPrintln(out,"导出〖SAL工资发放类别及相关公式〗相关配置完成");
		}
		catch(Exception e){
			// Any exception in the export block lands here, including TableNotFoundException from
			// expAndOut. The page is ended with the message, and the method returns before
			// fileinfo.xml and the zip are made.
			outPrintln(out,"");
			outPrintln(out,"------------------------------------------------");
			outPrintlnErr(out,"导出〖SAL工资发放类别及相关公式〗相关配置错误："+StringEscapeUtils.escapeHtml(e.getMessage()));	
			endOutPut(out);
			return null;
		}

		

		//导出文件各个数据表文件生成完毕,生成文件头信息
		XmlUtil.ObjectToXml(fi,pathInfo.getDirectoryPath()+"fileinfo.xml");

		//执行文件压缩与加密
		
		outPrintln(out,"------------------------------------------------<br>");			
		// By this point fileinfo.xml has been written into the same folder the zip is built from,
		// so the package carries a header that lists every table added with addRTable.
		outPrintln(out,"......开始对文件【压缩】并进行【加密】");
		// encryptZip packs the working directory into the file named by getGetWholeFilePath. The
		// link printed by openNewWin refers to that file by its name.
		ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath());
		outPrintln(out,"......【压缩】【加密】 结束");
		outPrintln(out,"------------------------------------------------<br>");
		
		//计算总用时间
		outPrintln(out,"......共花费"+(System.currentTimeMillis() - begin)/1000+"秒");
		outPrintln(out,"------------------------------------------------<br>");
		// Calls stopProssor in the parent frame, so the page that hosts this output needs that
		// function. The download link is printed after it.
		out.println("<script type=\"text/javascript\">parent.stopProssor();</script>");
		

		openNewWin(pathInfo.getFileName(),request.getContextPath(),out);//弹出窗口
		outPrintln(out,"<br>");	
		outPrintln(out,"<br>");
		
		out.println("</body></html>");
		out.flush();		
		// Temporary table files are removed only after the page has been flushed, and only on the
		// success path.
		pathInfo.clearTempFiles();
		return null;	
	}
	 /**
	  * Exports salary template configuration. A plain code in outtmpids is a template type and
	  * brings in every template of that type from BK_SAL_TMP. A code of the form type__tmpid adds
	  * just that template and its type. For "T1,T2__X9" the types are T1 and T2, and the templates
	  * are all tmpids of type T1 plus X9.
	  */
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
				 // The type id is passed as a bound parameter, so it needs no quote doubling,
				 // unlike the codes spliced into the Table clauses further down.
				 Collection cols =  BaseBO.getInstance().getDatabase().output(bznodesql, new String[]{all_codes[i]});
				 Iterator<DBRow> its = cols.iterator();
				 while(its.hasNext()){
					   DBRow tmpRow = its.next();
					   String tmpid =  tmpRow.getStringValue("TMPID");
					   if(cal_tbcodeH.get(tmpid)==null) {
						   cal_tbcodeH.put(tmpid, tmpid);
					   }
				}
			}
		 }
		 // 形如 "类型__模版ID" 的编码：直接指定单个模版
		 for(int i=0;i<all_codes.length;i++) {
			 if(all_codes[i].indexOf(SplitStr)>=0) {
				 // split takes a regular expression, but "__" has no special characters, so it
				 // splits literally. A code ending in "__" yields a single element, so nt[1]
				 // throws here, outside the try block, and no error line is printed.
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
		 List list = UnitImp.getSubUnit(rootunitid, UnitImp.MY);// 单位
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
				// Template types are filtered by CODE and every template table by TMPID. Both
				// lists are quoted with the same doubling rule.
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
					// Uses the same ten-character derivation as the category flow, with other
					// prefixes. Tmpid ab-cd-ef-gh-ij-kl gives BK_SAL_CHANG_ABCDEFGHIJ and
					// VIEW_SAL_CHANGEABCDEFGHIJ; the view name has no underscore before the code.
					final String _tbname = tmpid.toUpperCase().replaceAll("-", "").substring(0, 10);
					final String TNAME = "BK_SAL_CHANG_"+_tbname;
					final String VNAME = "VIEW_SAL_CHANGE"+_tbname;
					TarH.put(TNAME, TNAME);
					TarVH.put(VNAME, VNAME);
					Table nrp_t4_0 = new Table(TNAME,"",true);
					expAndOut(pathInfo, StringEscapeUtils.escapeHtml(TNAME)+"【Sal工资模版_工资变动表_数据结构】", out, exporter, nrp_t4_0);
					fi.addRTable(nrp_t4_0);
				}
					
				 // Target definitions for the derived change tables and views follow the same
				 // layout as in SalCyRenwuExportFlow: table names against CODE and FCODE, view
				 // names against VCODE.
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
		// The header is serialized only after the whole try block has finished without an
		// exception.
		XmlUtil.ObjectToXml(fi, pathInfo.getDirectoryPath()+"fileinfo.xml");
		outPrintln(out, "------------------------------------------------<br>");
		outPrintln(out, "......开始对文件【压缩】并进行【加密】");
		
		ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath());
		
		outPrintln(out, "......【压缩】【加密】 结束");
		outPrintln(out, "------------------------------------------------<br>");
		// Elapsed time is printed in whole seconds by integer division: 2500 ms prints 2, and
		// anything under a second prints 0.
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


/*
 * 报表方案导出操作流程
 */

    /**
     * NRP报表
     */
    public ActionForward NrpRenwuExportFlow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
	    HttpServletResponse response) throws Exception {
	// Exports NRP report configuration for the codes in outnrpids. With binclude_other it also
	// exports the shared NRP and formula tables, unfiltered.
	long begin = System.currentTimeMillis();

	PrintWriter out = initOutPut(response);
	request.getSession();

	// 获取客户端表，公式，统计单元等的参数
	String outnrpids = request.getParameter("outnrpids");
	boolean binclude_other = Boolean.parseBoolean(request.getParameter("binclude_other"));

	String[] all_codes = outnrpids.split(",");
	Hashtable rpcodeH = new Hashtable();
	String SplitStr = "__";// 区别复杂统计的混合分界符
	// A plain code selects a whole report; report__table selects one table of a report. Pairs
	// whose report is also selected whole are skipped. "R1,R1__T3,R2__T4" gives whole reports
	// {R1}, pair reports {R2} and pair tables {T4}.
	for (int i = 0; i < all_codes.length; i++) {
	    if (all_codes[i].indexOf(SplitStr) != -1)
		continue;
	    rpcodeH.put(all_codes[i], all_codes[i]);
	}
	Hashtable cal_rpcodeH = new Hashtable();
	Hashtable cal_tbcodeH = new Hashtable();
	// cal_rpcodeH and cal_tbcodeH are always filled together, so one is empty exactly when the
	// other is. The clauses below can therefore test either one.
	for (int i = 0; i < all_codes.length; i++) {
	    if (all_codes[i].indexOf(SplitStr) >= 0) {// 遇到复杂统计单元则进行拆分，对应报表对应统计单元；
		String[] nt = all_codes[i].split(SplitStr);
		if (rpcodeH.get(nt[0]) != null) {
		    continue;
		}
		cal_tbcodeH.put(nt[1], nt[1]);
		cal_rpcodeH.put(nt[0], nt[0]);
	    }
	}

	String[] rpcodes = (String[]) rpcodeH.keySet().toArray(new String[0]);
	String[] cal_rpcodes = (String[]) cal_rpcodeH.keySet().toArray(new String[0]);
	String[] cal_tbcodes = (String[]) cal_tbcodeH.keySet().toArray(new String[0]);

	UserSession user = UserSession.getUserSession(request);
	String rootunitid = user.getRootunitid();
	List list = UnitImp.getSubUnit(rootunitid, UnitImp.MY);
	String unitname = (String) ((Object[]) list.get(0))[1];
	CollectInfo pathInfo = new CollectInfo(request.getSession().getServletContext().getRealPath("/"), rootunitid, unitname, "NRP报表任务");
	FileInfo fi = new FileInfo(user.getUname(), rootunitid);
	fi.setSource(unitname);
	String systype = JGlobals.getInstance().getProperty("JGlobals.systype");
	// Only the systype values GWY and SL set a file type. Any other value leaves whatever type
	// FileInfo was created with.
	if ("GWY".equals(systype)) {
	    fi.setFiletype(FileInfo.T_RENWU_GWY);
	} else if ("SL".equals(systype)) {
	    fi.setFiletype(FileInfo.T_RENWU_SL);
	}
	// The header's report field is display HTML: whole reports joined by ';', then for the pairs
	// the tables in parentheses and their reports in brackets. For example:
	// R1<br><br>(T4)<br>【R2】.
	fi.setRptids((rpcodes.length > 0 ? StringHelper.join(";", rpcodes) : "")
		+ ((rpcodes.length > 0 && cal_tbcodes.length > 0) ? "<br><br>" : "")
		+ (cal_tbcodes.length > 0 ? "(" + StringHelper.join(";", cal_tbcodes) + ")" + "<br>【" + StringHelper.join(";", cal_rpcodes) + "】"
			: ""));
	fi.setDestination("NRP报表配置");
	fi.setYear(Calhelper.CovertDateToString(new Date(), "yyyy-MM-dd"));

	Exporter i = null;
	try {
	    i = ProcessorFactory.getExporter();
	    outPrintln(out, "开始导出NRP报表配置任务......");
	    outPrintln(out, "导出套表......：" + escapeHtml(StringHelper.join(",", rpcodes)));
	    outPrintln(out, "------------------------------------------------");
	    outPrintln(out, "");
	    Category outc = new Category("impId", "NRP报表配置任务", "NRP报表配置任务");
	    fi.addCategory(outc);
	    outPrintln(out, "");
	    outPrintln(out, "***********************************************");

	    outPrintln(out, "开始导出NRP相关配置");

	    // 单引号转义后再拼成 SQL 的 in 列表
	    String _rpcodes = StringHelper.join(",", rpcodes);
	    // Same quoting rule as elsewhere: quotes are doubled first, then each comma becomes ',' so
	    // the joined list fits inside one in (...) literal.
	    _rpcodes = _rpcodes.replace("'", "''").replaceAll(",", "','");
	    String _cal_rpcodes = StringHelper.join(",", cal_rpcodes);
	    _cal_rpcodes = _cal_rpcodes.replace("'", "''").replaceAll(",", "','");
	    String _cal_tbcodes = StringHelper.join(",", cal_tbcodes);
	    _cal_tbcodes = _cal_tbcodes.replace("'", "''").replaceAll(",", "','");

	    // With both lists the clause reads where RPCODE in ('R1') or RPCODE in ('R2'). With only
	    // one list, spaces take the place of the or.
	    Table nrp_t = new Table("BK_NRP_NAVI", " where "
		    + (rpcodes.length > 0 ? ("RPCODE in ('" + _rpcodes + "')") : "") + (rpcodes.length > 0 && cal_rpcodes.length > 0 ? " or " : " ")
		    + (cal_rpcodes.length > 0 ? (" RPCODE in ('" + _cal_rpcodes + "') ") : " "), false);
	    expAndOut(pathInfo, "BK_NRP_NAVI【NRP表类】", out, i, nrp_t);
	    fi.addRTable(nrp_t);

	    // Table-level tables add the pair condition RPCODE in (pair reports) and RPTABLEID in
	    // (pair tables). The two lists are tested separately, so any listed pair report combined
	    // with any listed pair table matches, not only the exact pairs given.
	    Table nrp_t1 = new Table("BK_NRP_CONFIG", " where "
		    + (rpcodes.length > 0 ? ("RPCODE in ('" + _rpcodes + "')") : "") + (rpcodes.length > 0 && cal_rpcodes.length > 0 ? " or " : " ")
		    + (cal_tbcodes.length > 0 ? ("(RPCODE in ('" + _cal_rpcodes + "') and RPTABLEID in ('" + _cal_tbcodes + "') )") : " "), false);
	    expAndOut(pathInfo, "BK_NRP_CONFIG【NRP表配置】", out, i, nrp_t1);
	    fi.addRTable(nrp_t1);

	    Table nrp_t2 = new Table("BK_NRP_COL_NODE", " where "
		    + (rpcodes.length > 0 ? ("RPCODE in ('" + _rpcodes + "')") : "") + (rpcodes.length > 0 && cal_rpcodes.length > 0 ? " or " : " ")
		    + (cal_tbcodes.length > 0 ? ("(RPCODE in ('" + _cal_rpcodes + "') and RPTABLEID in ('" + _cal_tbcodes + "') )") : " "), false);
	    expAndOut(pathInfo, "BK_NRP_COL_NODE【NRP列配置】", out, i, nrp_t2);
	    fi.addRTable(nrp_t2);

	    Table nrp_t3 = new Table("BK_NRP_ROW_NODE", " where "
		    + (rpcodes.length > 0 ? ("RPCODE in ('" + _rpcodes + "')") : "") + (rpcodes.length > 0 && cal_rpcodes.length > 0 ? " or " : " ")
		    + (cal_tbcodes.length > 0 ? ("(RPCODE in ('" + _cal_rpcodes + "') and RPTABLEID in ('" + _cal_tbcodes + "') )") : " "), false);
	    expAndOut(pathInfo, "BK_NRP_ROW_NODE【NRP行配置】", out, i, nrp_t3);
	    fi.addRTable(nrp_t3);

	    // 是否包括其它NRP配置
	    if (binclude_other) {
		// The optional tables are exported whole. BK_NRP_COMMON_CON and BK_FORMULA_F are also
		// marked IMP_STY_INCRE.
		Table nrp_t4 = new Table("BK_NRP_COMMON_CON", "", false);
		nrp_t4.setImportStyle(Table.IMP_STY_INCRE);
		expAndOut(pathInfo, "BK_NRP_COMMON_CON【NRP常用条件】", out, i, nrp_t4);
		fi.addRTable(nrp_t4);

		Table nrp_t5 = new Table("BK_NRP_RESULT", "", true);
		expAndOut(pathInfo, "BK_NRP_RESULT【NRP统计结果_数据结构】", out, i, nrp_t5);
		fi.addRTable(nrp_t5);

		Table nrp_t6 = new Table("BK_NRP_RESULT_LIST", "", true);
		expAndOut(pathInfo, "BK_NRP_RESULT_LIST【NRP统计结果列表_数据结构】", out, i, nrp_t6);
		fi.addRTable(nrp_t6);

		Table nrp_t7 = new Table("BK_NRP_DIC_SCAN", "", false);
		expAndOut(pathInfo, "BK_NRP_DIC_SCAN【NRP报表扫描类型】", out, i, nrp_t7);
		fi.addRTable(nrp_t7);

		Table nrp_t8 = new Table("BK_NRP_DIC_USER", "", false);
		expAndOut(pathInfo, "BK_NRP_DIC_USER【NRP报表用户类型】", out, i, nrp_t8);
		fi.addRTable(nrp_t8);

		Table nrp_t9 = new Table("BK_FORMULA_DIC_APP", "", false);
		expAndOut(pathInfo, "BK_FORMULA_DIC_APP【FORMULA公式字典应用范围】", out, i, nrp_t9);
		fi.addRTable(nrp_t9);

		Table nrp_t10 = new Table("BK_FORMULA_DIC_CJ", "", false);
		expAndOut(pathInfo, "BK_FORMULA_DIC_CJ【FORMULA公式字典场景】", out, i, nrp_t10);
		fi.addRTable(nrp_t10);

		Table nrp_t11 = new Table("BK_FORMULA_F", "", false);
		nrp_t11.setImportStyle(Table.IMP_STY_INCRE);
		expAndOut(pathInfo, "BK_FORMULA_F【FORMULA计算公式】", out, i, nrp_t11);
		fi.addRTable(nrp_t11);

		Table nrp_t12 = new Table("TARGET_RELATION", "", false);
		expAndOut(pathInfo, "TARGET_RELATION【TARGET指标间关系】", out, i, nrp_t12);
		fi.addRTable(nrp_t12);

	    }

	    outPrintln(out, "");
	    outPrintln(out, "***********************************************");
	    outPrintln(out, "导出〖NRP及相关公式〗相关配置完成");
	} catch (Exception e) {
	    outPrintln(out, "");
	    outPrintln(out, "------------------------------------------------");
	    outPrintlnErr(out, "导出〖NRP及相关公式〗相关配置错误：" + escapeHtml(e.getMessage()));
	    endOutPut(out);
	    return null;
	}
	// 基本配置导出完成
	XmlUtil.ObjectToXml(fi, pathInfo.getDirectoryPath() + "fileinfo.xml");

	outPrintln(out, "------------------------------------------------<br>");

	// 打包加密
	outPrintln(out, "......开始对文件【压缩】并进行【加密】");
	ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath());
	outPrintln(out, "......【压缩】【加密】 结束");

	outPrintln(out, "------------------------------------------------<br>");
	outPrintln(out, "......共花费" + (System.currentTimeMillis() - begin) / 1000 + "秒");
	outPrintln(out, "------------------------------------------------<br>");

	out.println("<script type=\"text/javascript\">parent.stopProssor();</script>");

	openNewWin(pathInfo.getFileName(), request.getContextPath(), out);
	outPrintln(out, "<br>");
	outPrintln(out, "<br>");

	out.println("</body></html>");
	out.flush();

	pathInfo.clearTempFiles();
	return null;
    }

    /**
     * Excel2Db模版配置
     */
    public ActionForward Excel2DbMbRenwuExportFlow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	// Exports the Excel2Db templates listed in outmdids: template rows, index mappings and
	// dictionary mappings, all by TEMPLATEID. It also exports every learning-library row whose
	// UCODE is SYSTEM, regardless of the selection.
	long begin = System.currentTimeMillis();

	PrintWriter out = initOutPut(response);
	request.getSession();

	// 获取参数
	String outmdids = request.getParameter("outmdids");

	// Codes are not deduplicated here. A repeated id appears twice in the in list and in the
	// header, which does not change the rows selected.
	String[] mbcodes = outmdids.split(",");
	UserSession user = UserSession.getUserSession(request);
	String rootunitid = user.getRootunitid();
	List list = UnitImp.getSubUnit(rootunitid, UnitImp.MY);
	String unitname = (String) ((Object[]) list.get(0))[1];
	CollectInfo pathInfo = new CollectInfo(request.getSession().getServletContext().getRealPath("/"), rootunitid, unitname, "Excel2Db模版配置");
	FileInfo fi = new FileInfo(user.getUname(), rootunitid);
	fi.setSource(unitname);
	String systype = JGlobals.getInstance().getProperty("JGlobals.systype");
	if ("GWY".equals(systype)) {
	    fi.setFiletype(FileInfo.T_RENWU_GWY);
	} else if ("SL".equals(systype)) {
	    fi.setFiletype(FileInfo.T_RENWU_SL);
	}
	// Unlike the other flows, the header's report field joins the ids with commas.
	fi.setRptids(StringHelper.join(",", mbcodes));
	fi.setDestination("NRP报表配置");
	fi.setYear(Calhelper.CovertDateToString(new Date(), "yyyy-MM-dd"));

	Exporter i = null;
	try {
	    i = ProcessorFactory.getExporter();
	    outPrintln(out, "开始导出Excel2Db模版配置任务......");
	    outPrintln(out, "导出Excel2Db模版......：" + escapeHtml(StringHelper.join(",", mbcodes)));
	    outPrintln(out, "------------------------------------------------");
	    outPrintln(out, "");
	    Category outc = new Category("impId", "Excel2Db模版", "Excel2Db模版");
	    fi.addCategory(outc);
	    outPrintln(out, "");
	    outPrintln(out, "***********************************************");

	    outPrintln(out, "开始导出NRP相关配置");

	    // 单引号转义后再拼成 SQL 的 in 列表
	    String _mbcodes = StringHelper.join(",", mbcodes);
	    _mbcodes = _mbcodes.replace("'", "''").replaceAll(",", "','");
	    Table excel_t = new Table("BK_EXCEL_TEMPLATE", " where TEMPLATEID in ('" + _mbcodes + "') ", false);
	    expAndOut(pathInfo, "BK_EXCEL_TEMPLATE【模版类别】", out, i, excel_t);
	    fi.addRTable(excel_t);

	    Table excel_index_t = new Table("BK_EXCEL_INDEX", " where TEMPLATEID in ('" + _mbcodes + "') ", false);
	    expAndOut(pathInfo, "BK_EXCEL_INDEX【指标映射关系】", out, i, excel_index_t);
	    fi.addRTable(excel_index_t);

	    Table excel_dic_t = new Table("BK_EXCEL_DIC", " where TEMPLATEID in ('" + _mbcodes + "') ", false);
	    expAndOut(pathInfo, "BK_EXCEL_DIC【字典映射关系】", out, i, excel_dic_t);
	    fi.addRTable(excel_dic_t);

	    Table excel_learn_t = new Table("BK_EXCEL_LEARNLIB", " where UCODE='SYSTEM' ", false);
	    expAndOut(pathInfo, "BK_EXCEL_LEARNLIB【学习库】", out, i, excel_learn_t);
	    fi.addRTable(excel_learn_t);

	    outPrintln(out, "");
	    outPrintln(out, "***********************************************");
	    outPrintln(out, "导出〖Excel2Db模版〗相关配置完成");
	} catch (Exception e) {
	    outPrintln(out, "");
	    outPrintln(out, "------------------------------------------------");
	    outPrintlnErr(out, "导出〖Excel2Db模版〗相关配置错误：" + escapeHtml(e.getMessage()));
	    endOutPut(out);
	    return null;
	}
	// 基本配置导出完成
	XmlUtil.ObjectToXml(fi, pathInfo.getDirectoryPath() + "fileinfo.xml");

	outPrintln(out, "------------------------------------------------<br>");

	// 打包加密
	outPrintln(out, "......开始对文件【压缩】并进行【加密】");
	ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath());
	outPrintln(out, "......【压缩】【加密】 结束");

	outPrintln(out, "------------------------------------------------<br>");
	outPrintln(out, "......共花费" + (System.currentTimeMillis() - begin) / 1000 + "秒");
	outPrintln(out, "------------------------------------------------<br>");

	out.println("<script type=\"text/javascript\">parent.stopProssor();</script>");

	openNewWin(pathInfo.getFileName(), request.getContextPath(), out);
	outPrintln(out, "<br>");
	outPrintln(out, "<br>");

	out.println("</body></html>");
	out.flush();

	pathInfo.clearTempFiles();
	return null;
    }

    /**
     * Replaces &, <, >, the double quote and the single quote with HTML entities and leaves other
     * characters unchanged; null comes back as null. For a<b & 'c' the result is a&lt;b &amp;
     * &#39;c&#39;. It is applied to codes and error text printed to the progress page and, through
     * expAndOut, to every table title.
     */
    private static String escapeHtml(String s) {
	if (s == null) {
	    return null;
	}
	StringBuilder sb = new StringBuilder(s.length());
	for (int k = 0; k < s.length(); k++) {
	    char c = s.charAt(k);
	    switch (c) {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }

	/**
	 * Builds the tree of years, data sets and tables and writes it out as JSON.
	 */
	public ActionForward TbRenwuList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		// A table leaf's id is rptid__tableid, the form TbRenwuExportFlow splits on "__" to tell
		// single tables from whole data sets.
		TbDAO centerDao = new TbDAO();
	
		List dataMapList = new ArrayList();
		List<String> yearlist=this.getTbYear();
		for(int i=0;i<yearlist.size();i++){
			String year = yearlist.get(i);
			TreeNode m = new TreeNode();
			// Year nodes hang under the root id "0" and cannot be checked. A year whose
			// getTbDataUtil list is null becomes a leaf with no children.
			m.setFid("0");
			m.setCheck(false);
			m.setId(year);
			m.setText(year);
			m.setQtip(year);
			List list = centerDao.getTbDataUtil(year);
			if(list!=null){
				List s_dataMapList = new ArrayList();
				for (int j = 0; j < list.size(); j++) {
					Object[] o = (Object[]) list.get(j);
					// Rows are Object arrays holding the id and then the name. Concatenating with
					// "" turns a null value into the text "null" instead of throwing.
					String id = o[0]+"";
					String name = o[1]+"";
					TreeNode sm = new TreeNode();
					sm.setFid(year);
					sm.setCheck(true);
					sm.setId(id);
					sm.setText(name);
					sm.setQtip(id+name);
					sm.setIconCls("slpc_hzgl_hzbb_cls");
					//加入表节点
					List tablelist=centerDao.getRtpTables(id);
					if(tablelist!=null){
						List s_tableMapList = new ArrayList();
						for (int tabj = 0; tabj < tablelist.size(); tabj++) {
							Object[] tabo = (Object[]) tablelist.get(tabj);
							String tabid = tabo[0]+"";
							String tabname = tabo[1]+"";
							TreeNode tabsm = new TreeNode();
							tabsm.setFid(id);
							tabsm.setCheck(true);
							tabsm.setId(id+"__"+tabid);
							tabsm.setText(tabname);
							// The tooltip shows the table id and its name separated by '|'. The
							// data-set node, by contrast, shows id and name run together.
							tabsm.setQtip(tabid+'|'+tabname);
							tabsm.setIconCls("taget_leaf_notdel");
							tabsm.setLeaf(true);
							s_tableMapList.add(tabsm);
						}
						sm.setLeaf(false);
						sm.setChildren(s_tableMapList);
					}else{
						sm.setLeaf(true);
					}
					s_dataMapList.add(sm);
				}
				m.setLeaf(false);
				m.setChildren(s_dataMapList);
			}else{
				m.setLeaf(true);
			}
			m.setIconCls("tzcx_Cls");
			dataMapList.add(m);
		}
		PrintWriter out = response.getWriter();
		// An empty year list is written directly as []. Otherwise json-lib converts the TreeNode
		// list, and PropertyFilterImp decides which bean properties are left out.
		if (dataMapList.size()==0){
			out.println("[]");
		} else {
			JsonConfig jsonConfig = new JsonConfig();
			jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
			JSONArray jsonList = JSONArray.fromObject(dataMapList, jsonConfig);
			out.println(jsonList.toString());
		}
		out.flush();
		out.close();
		return null;
		}


/*
 * 
 * 汇总上报
 */

    // 汇总填报_ 填报任务表(下级任务)导出流程

    public ActionForward TbRenwuExportFlow(ActionMapping actionMapping, ActionForm actionForm,
                                            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Exports report task configuration for RPTIDS, which mixes whole report ids and
        // rptid__tableid pairs from TbRenwuList. Report-level tables are filtered by RPTID and
        // table-level ones by report and table. Each configured physical table is exported as its
        // own Table, and binclude_other and binclude_zjk add further groups. A checkbox counts as
        // set only for the value on.
        long begin = System.currentTimeMillis();
        PrintWriter out=this.initOutPut(response);
        request.getSession();
        String RPTIDS = request.getParameter("RPTIDS");//待导出的表类;

        String include_other = request.getParameter("binclude_other");
        String include_nrp = request.getParameter("binclude_nrp");
        String include_zjk = request.getParameter("binclude_zjk");
        include_nrp = "off";
        //包含其它配置
        boolean binclude_other = "on".equals(include_other);
        // 包含NRP配置（当前固定为不包含）
        boolean binclude_nrp = "on".equals(include_nrp);
        // 包含中间库配置
        boolean binclude_zjk = "on".equals(include_zjk);


        //要导出的所有类
        String[] all_codes = RPTIDS.split(",");
        Hashtable rpcodeH = new Hashtable();

        //表类与表之间的分隔符
        String SplitStr="__";

        // Same split as the NRP flow: plain ids are whole reports, and pairs whose report is also
        // selected whole are dropped. "R1,R1__T1,R2__T5" gives whole {R1}, pair reports {R2} and
        // pair tables {T5}.
        for (int i = 0; i < all_codes.length; i++)
        {
            if(all_codes[i].indexOf(SplitStr)==-1){
                //操作表类
                rpcodeH.put(all_codes[i], all_codes[i]);
            }
        }

        Hashtable cal_rpcodeH = new Hashtable();
        Hashtable cal_tbcodeH = new Hashtable();
        for (int i = 0; i < all_codes.length; i++)
        {
            if(all_codes[i].indexOf(SplitStr)>=0){
                //操作表
                String [] nt = all_codes[i].split(SplitStr);
                //排除重复选
                if(rpcodeH.get(nt[0])==null){
                    cal_tbcodeH.put(nt[1], nt[1]);
                    cal_rpcodeH.put(nt[0], nt[0]);
                }
            }
        }

        String [] rpcodes = (String [])rpcodeH.keySet().toArray(new String [] {});

        String [] cal_rpcodes = (String [])cal_rpcodeH.keySet().toArray(new String [] {});

        String [] cal_tbcodes = (String [])cal_tbcodeH.keySet().toArray(new String [] {});


        UserSession user = UserSession.getUserSession(request);
        String rootunitid = user.getRootunitid();
        List list = UnitImp.getSubUnit(rootunitid, UnitImp.MY);
        String unitname = (String) ((Object[]) list.get(0))[1];

        // 导出路径
        CollectInfo pathInfo = new CollectInfo(request.getSession().getServletContext().getRealPath("/"), rootunitid,unitname,"统计任务");
        // 文件头
        // 导出 用户、(导出)单位、导出类表、(导出)期间、导出目的
        FileInfo fi = new FileInfo(user.getUname(), rootunitid);
        // 源
        fi.setSource(unitname);
        // 文件种类
        if("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
            fi.setFiletype(FileInfo.T_RENWU_GWY);
        }else if("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
            fi.setFiletype(FileInfo.T_RENWU_SL);
        }

        // Both branches of the middle test give <br>, so the separator is always inserted, even
        // when one side is empty. outinfo goes unescaped into the header; outhtml is the same text
        // with the codes escaped for the page.
        String outinfo=(rpcodes.length>0?StringHelper.join(";", rpcodes):"")+(rpcodes.length>0&&cal_tbcodes.length>0?"<br>":"<br>")+(cal_tbcodes.length>0?"("+StringHelper.join(";", cal_tbcodes)+")"+"<br>【"+StringHelper.join(";", cal_rpcodes)+"】":"");
        // 备注  存储导出的表的编号
        fi.setRptids(outinfo);
        // 目的
        fi.setDestination("统计任务");
        // 期间
        fi.setYear(Calhelper.CovertDateToString(new Date(),"yyyy-MM-dd"));
        String outhtml=(rpcodes.length>0?escapeHtml(StringHelper.join(";", rpcodes)):"")+(rpcodes.length>0&&cal_tbcodes.length>0?"<br>":"<br>")+(cal_tbcodes.length>0?"("+escapeHtml(StringHelper.join(";", cal_tbcodes))+")"+"<br>【"+escapeHtml(StringHelper.join(";", cal_rpcodes))+"】":"");
        try {
            Exporter exporter = ProcessorFactory.getExporter();

            outPrintln(out, "开始导出汇总上报任务......");
            // 导出不用记录导出日志
            outPrintln(out, "导出表类......："+outhtml);
            outPrintln(out, "------------------------------------------------");
            outPrintln(out, "");

            // 导出表的信息
            Category outc = new Category("impId", "统计任务", "统计任务");
            fi.addCategory(outc);
            
            // 编号中的单引号转义后再拼入条件
            String _rpcodes = StringHelper.join(",", rpcodes);
            _rpcodes = _rpcodes.replace("'", "''").replaceAll(",","','");
            String _cal_rpcodes = StringHelper.join(",",cal_rpcodes);
            _cal_rpcodes = _cal_rpcodes.replace("'", "''").replaceAll(",","','");
            String _cal_tbcodes = StringHelper.join(",",cal_tbcodes);
            _cal_tbcodes = _cal_tbcodes.replace("'", "''").replaceAll(",","','");

            //所有表
            //公共配置文件
            Table t = null;
            //配置表
            t = new Table("BK_TB_NAVI", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_rpcodes.length>0?" RPTID in ('"+_cal_rpcodes+"') ":" "), false);
            expAndOut(pathInfo, "BK_TB_NAVI【表类】", out, exporter, t);
            fi.addRTable(t);
            Table t0 = null;
            t0 = new Table("TB_RPT_CV", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_rpcodes.length>0?" RPTID in ('"+_cal_rpcodes+"') ":" "), false);
            expAndOut(pathInfo, "TB_RPT_CV【封面】", out, exporter, t0);
            fi.addRTable(t0);
            Table t1 = null;
            t1 = new Table("BK_TB_WUY", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_rpcodes.length>0?" RPTID in ('"+_cal_rpcodes+"') ":" "), false);
            expAndOut(pathInfo, "BK_TB_WUY【自定义报表_汇总关系设置】", out, exporter, t1);
            fi.addRTable(t1);
            Table t2 = null;
            t2 = new Table("BK_TB_TBL", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_rpcodes.length>0?" RPTID in ('"+_cal_rpcodes+"') ":" "), false);
            expAndOut(pathInfo, "BK_TB_TBL【总表汇总】", out, exporter, t2);
            fi.addRTable(t2);
            Table t3 = null;
            t3 = new Table("BK_TB_TBL_CFG", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_rpcodes.length>0?" RPTID in ('"+_cal_rpcodes+"') ":" "), false);
            expAndOut(pathInfo, "BK_TB_TBL_CFG【总表汇总关系】", out, exporter, t3);
            fi.addRTable(t3);

            // 指标解释
            if (binclude_other) {
                Table t01 = null;
                // The help table's pair condition matches TABLENAME against the pair tables only,
                // without checking the report.
                t01 = new Table("XSSTATISTICRPTHELP", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(TABLENAME in ('"+_cal_tbcodes+"') )":" "), false);
                expAndOut(pathInfo, "XSSTATISTICRPTHELP【指标解释】", out, exporter, t01);
                fi.addRTable(t01);
            }

            // 统计核心信息

            // BK_TB_COMPARE
            Table t02 = null;
            // Table-level tables pair RPTID with a table column whose name differs by table. It is
            // RPTTABLE here and in the two formula tables, and TABLEID in BK_TB_CONFIG and
            // BK_TB_CONFIG_CELL.
            t02 = new Table("BK_TB_COMPARE", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(RPTID in ('"+_cal_rpcodes+"') and RPTTABLE in ('"+_cal_tbcodes+"') )":" "), false);
            expAndOut(pathInfo, "BK_TB_COMPARE【历史数据对比配置】", out, exporter, t02);
            fi.addRTable(t02);
            // BK_TB_CONFIG
            Table t11 = null;
            t11 = new Table("BK_TB_CONFIG", "where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(RPTID in ('"+_cal_rpcodes+"') and TABLEID in ('"+_cal_tbcodes+"') )":" "), false);
            expAndOut(pathInfo, "BK_TB_CONFIG【表单】", out, exporter, t11);
            fi.addRTable(t11);

            BaseBO bo = new BaseBO();
            // Re-reads the selected BK_TB_CONFIG rows in order to export each configured physical
            // table. TABLEID holds the physical table name and TABLENAME the display name. A
            // missing table is reported and skipped; any other exception still aborts the whole
            // export.
            String sql = "select t.tablename,t.tableid from bk_tb_config t where "+(rpcodes.length>0?"t.RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(t.RPTID in ('"+_cal_rpcodes+"') and t.TABLEID in ('"+_cal_tbcodes+"') )":" ");
            Collection co = bo.output(sql);
            Iterator it = co.iterator();
            while (it.hasNext()) {
                DBRow viewRow = (DBRow) it.next();
                String TABLENAME = viewRow.getField("TABLEID").getValue()
                        .toString();
                String rptname = viewRow.getField("TABLENAME").getValue()
                        .toString();
                try {
                    Table t_x = new Table(TABLENAME, "", true);
                    expAndOut(pathInfo, TABLENAME + "【" + rptname + "】",
                            out, exporter, t_x);
                    fi.addRTable(t_x);
                } catch (TableNotFoundException e) {
                    outPrintlnErr(out, "表" + rptname + "不存在，未执行导出");
                }
            }

            // BK_TB_CONFIG_CELL 表单配置关系
            Table t21 = null;
            t21 = new Table("BK_TB_CONFIG_CELL", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(RPTID in ('"+_cal_rpcodes+"') and TABLEID in ('"+_cal_tbcodes+"') )":" "), false);
            expAndOut(pathInfo, "BK_TB_CONFIG_CELL【表单配置关系】", out, exporter, t21);
            fi.addRTable(t21);

            // 表内公式
            Table t31 = null;
            t31 = new Table("BK_TB_TABLELOGICRELATION", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(RPTID in ('"+_cal_rpcodes+"') and RPTTABLE in ('"+_cal_tbcodes+"') )":" "), false);
            expAndOut(pathInfo, "BK_TB_TABLELOGICRELATION【表内公式】", out, exporter, t31);
            fi.addRTable(t31);

            Table t4 = null;

            StringBuffer rptcode = new StringBuffer();
            
            // Inter-table formulas are matched by substring. Each whole report adds RPTID like
            // '%code%', so R1 also matches rows whose RPTID contains R10 or R1X. Pair reports use
            // an exact in list.
            for(int a=0;a<rpcodes.length;a++){
            	if(a== 0){
            		rptcode.append("(RPTID like '%"+rpcodes[a].replace("'", "''")+"%')");
            	}else{
                	rptcode.append(" or (RPTID like '%"+rpcodes[a].replace("'", "''")+"%')");	
            	}
            	
            }            

            t4 = new Table("BK_TB_TABLESLOGICRELATION", " where "+(rpcodes.length>0?"( "+rptcode.toString()+" ) ":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(RPTID in ('"+_cal_rpcodes+"') )":" "), false);
            expAndOut(pathInfo, "BK_TB_TABLESLOGICRELATION【表间公式】", out, exporter, t4);
            fi.addRTable(t4);

            Table t4_0 = null;
            t4_0 = new Table("BK_TB_FORMULA", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(RPTID in ('"+_cal_rpcodes+"') and RPTTABLE in ('"+_cal_tbcodes+"') )":" "), false);
            expAndOut(pathInfo, "BK_TB_FORMULA【计算公式】", out, exporter, t4_0);
            fi.addRTable(t4_0);

            Table t01 = null;
            // These tables are exported whole with the flag true, independent of the selection.
            t01 = new Table("TB_RPT_CV_CFG", "", true);
            expAndOut(pathInfo, "TB_RPT_CV_CFG【通讯录表_数据结构】", out,
                    exporter, t01);
            fi.addRTable(t01);

            // TB_ZYHZ 自由汇总
            Table _t1 = null;
            _t1 = new Table("TB_ZYHZ", "", true);
            expAndOut(pathInfo, "TB_ZYHZ【自由汇总_数据结构】", out, exporter,
                    _t1);
            fi.addRTable(_t1);
            // TB_ZYHZ_UNITS 自由汇总单位选择
            Table _t2 = null;
            _t2 = new Table("TB_ZYHZ_UNITS", "", true);
            expAndOut(pathInfo, "TB_ZYHZ_UNITS【自由汇总单位选择_数据结构】", out,
                    exporter, _t2);
            fi.addRTable(_t2);
            // TB_SET_PERIOD 填报期设置
            Table _t3 = null;
            _t3 = new Table("TB_SET_PERIOD", "", true);
            expAndOut(pathInfo, "TB_SET_PERIOD【填报期_数据结构】", out,
                    exporter, _t3);
            fi.addRTable(_t3);

            // 其它配置的数据结构
            if (binclude_other) {
                // BK_TB_TABLEPROOFREAD 表内数据校验结果
                Table t5 = new Table("BK_TB_TABLEPROOFREAD", "", true);
                expAndOut(pathInfo, "BK_TB_TABLEPROOFREAD【表内结果表_数据结构】", out,
                        exporter, t5);
                fi.addRTable(t5);
                // BK_TB_SEL_UN 单位汇总选择
                Table t5_0 = new Table("BK_TB_SEL_UN", "", true);
                expAndOut(pathInfo, "BK_TB_SEL_UN【单位汇总选择_数据结构】", out,
                        exporter, t5_0);
                fi.addRTable(t5_0);
                // BK_TB_TABLESPROOFREAD 表间数据校验结果
                Table t6 = new Table("BK_TB_TABLESPROOFREAD", "", true);
                expAndOut(pathInfo, "BK_TB_TABLESPROOFREAD【表间结果表_数据结构】",
                        out, exporter, t6);
                fi.addRTable(t6);
                // PROOFREAD 验证情况表
                Table t7 = new Table("PROOFREAD", "", true);
                expAndOut(pathInfo, "PROOFREAD【验证情况表_数据结构】", out,
                        exporter, t7);
                fi.addRTable(t7);
                // REPORTALLDESC 总描述表
                Table t8 = new Table("REPORTALLDESC", "", true);
                expAndOut(pathInfo, "REPORTALLDESC【总描述表_数据结构】", out,
                        exporter, t8);
                fi.addRTable(t8);
                // REPORTDESC 分表描述表
                Table t9 = new Table("REPORTDESC", "", true);
                expAndOut(pathInfo, "REPORTDESC【分表描述表_数据结构】", out,
                        exporter, t9);
                fi.addRTable(t9);
            }            
            
            
//处理rptids
            ArrayList sets = new ArrayList();
            // Whole and pair report ids are merged into rptids, which only the NRP block uses.
            sets.addAll(rpcodeH.keySet());
            sets.addAll(cal_rpcodeH.keySet());

            String [] rptids = (String [])sets.toArray(new String [] {});

            /*****************************导出NRP*****************************/

            if (binclude_nrp) {
                // Finds the NRP report codes whose tables are referenced through nrptableid in the
                // selected reports' BK_TB_CONFIG rows. It exports their NRP configuration plus the
                // shared NRP and formula tables; when no code is found nothing is printed.
                String _rpts = StringHelper.join(",", rptids);
                _rpts = _rpts.replace("'", "''").replaceAll(",","','");
                // 查找出关联的统计类表
                String sql_navi = "select distinct ntpc.rpcode from bk_nrp_config ntpc "
                        + " where ntpc.rptableid in ( select distinct t.nrptableid from bk_tb_config t "
                        + "\twhere t.rptid in('"
                        + _rpts + "') and (t.nrptableid is not null or t.nrptableid!='')"
                        + " )";
                Collection navi_co = bo.output(sql_navi);
                if (navi_co != null && navi_co.size() > 0) {
                	outPrintln(out, "");
                	outPrintln(out, "***********************************************");
                	outPrintln(out, "开始导出NRP相关配置");

                    Iterator navi_it = navi_co.iterator();
                    List<String> navilist = new ArrayList<String>();
                    while (navi_it.hasNext()) {
                        DBRow navi_Row = (DBRow) navi_it.next();
                        String rpcode = navi_Row
                                .getStringValue("RPCODE");
                        navilist.add(rpcode);
                    }
                    String[] nrpcodes = new String[navilist.size()];
                    navilist.toArray(nrpcodes);
                    // 表类关联表
                    String _nrpcodes = StringHelper.join(",", nrpcodes);
                    _nrpcodes = _nrpcodes.replaceAll(",","','");
                    Table nrp_t = new Table("BK_NRP_NAVI",
                            " where RPCODE in ('" + _nrpcodes + "') ", false);
                    expAndOut(pathInfo, "BK_NRP_NAVI【NRP表类】", out, exporter,
                            nrp_t);
                    fi.addRTable(nrp_t);
                    // NRP中间表配置
                    Table nrp_t1 = new Table("BK_NRP_CONFIG",
                            " where RPCODE in ('" + _nrpcodes + "') ", false);
                    expAndOut(pathInfo, "BK_NRP_CONFIG【NRP表配置】", out, exporter,
                            nrp_t1);
                    fi.addRTable(nrp_t1);
                    // NRP 列
                    Table nrp_t2 = new Table("BK_NRP_COL_NODE",
                            " where RPCODE in ('" + _nrpcodes + "') ", false);
                    expAndOut(pathInfo, "BK_NRP_COL_NODE【NRP列配置】", out,
                            exporter, nrp_t2);
                    fi.addRTable(nrp_t2);
                    // NRP 行
                    Table nrp_t3 = new Table("BK_NRP_ROW_NODE",
                            " where RPCODE in ('" + _nrpcodes + "') ", false);
                    expAndOut(pathInfo, "BK_NRP_ROW_NODE【NRP行配置】", out,
                exporter, nrp_t3);
                    fi.addRTable(nrp_t3);
                    // 条件
                    Table nrp_t4 = new Table("BK_NRP_COMMON_CON", "", false);
                    nrp_t4.setImportStyle(Table.IMP_STY_INCRE);
                    expAndOut(pathInfo, "BK_NRP_COMMON_CON【NRP常用条件】", out,
                exporter, nrp_t4);
                    fi.addRTable(nrp_t4);
                    // BK_NRP_RESULT 汇总结果
                    Table nrp_t5 = new Table("BK_NRP_RESULT", "", true);
                    expAndOut(pathInfo, "BK_NRP_RESULT【NRP统计结果_数据结构】", out,
                            exporter, nrp_t5);
                    fi.addRTable(nrp_t5);
                    // BK_NRP_RESULT_LIST 汇总结果列表
                    Table nrp_t6 = new Table("BK_NRP_RESULT_LIST", "", true);
                    expAndOut(pathInfo, "BK_NRP_RESULT_LIST【NRP统计结果列表_数据结构】",
                            out, exporter, nrp_t6);
                    fi.addRTable(nrp_t6);

                    // BK_NRP_DIC_SCAN 报表扫描类型
                    Table nrp_t7 = new Table("BK_NRP_DIC_SCAN", "", false);
                    expAndOut(pathInfo, "BK_NRP_DIC_SCAN【NRP报表扫描类型】", out,
                            exporter, nrp_t7);
                    fi.addRTable(nrp_t7);
                    // BK_NRP_DIC_USER 报表用户类型
                    Table nrp_t8 = new Table("BK_NRP_DIC_USER", "", false);
                    expAndOut(pathInfo, "BK_NRP_DIC_USER【NRP报表用户类型】", out,
                            exporter, nrp_t8);
                    fi.addRTable(nrp_t8);
                    // BK_FORMULA_DIC_APP FORMULA公式字典应用范围
                    Table nrp_t9 = new Table("BK_FORMULA_DIC_APP", "", false);
                    expAndOut(pathInfo, "BK_FORMULA_DIC_APP【FORMULA公式字典应用范围】", out,
                            exporter, nrp_t9);
                    fi.addRTable(nrp_t9);
                    // BK_FORMULA_DIC_CJ FORMULA公式字典场景
                    Table nrp_t10 = new Table("BK_FORMULA_DIC_CJ", "", false);
                    expAndOut(pathInfo, "BK_FORMULA_DIC_CJ【FORMULA公式字典场景】", out,
                            exporter, nrp_t10);
                    fi.addRTable(nrp_t10);
                    // BK_FORMULA_F FORMULA计算公式
                    Table nrp_t11 = new Table("BK_FORMULA_F", "", false);
                    nrp_t11.setImportStyle(Table.IMP_STY_INCRE);
                    expAndOut(pathInfo, "BK_FORMULA_F【FORMULA计算公式】", out,
                            exporter, nrp_t11);
                    fi.addRTable(nrp_t11);
                    // TARGET_RELATION TARGET指标间关系
                    Table nrp_t12 = new Table("TARGET_RELATION", "", false);
                    expAndOut(pathInfo, "TARGET_RELATION【TARGET指标间关系】", out,
                            exporter, nrp_t12);
                    fi.addRTable(nrp_t12);

                    outPrintln(out, "");
                    outPrintln(out, "***********************************************");
                    outPrintln(out, "导出〖NRP及相关公式〗相关配置完成");
                }

            }

            // 导出中间库
            if (binclude_zjk) {
            	// The intermediate-database group exports three sets. First, every leaf dictionary
            	// whose TABLECODE starts with M. Second, every target table whose FCODE starts
            	// with M, except MD, with the flag true. Third, four fixed configuration tables.
            	// Missing tables are reported and skipped, as with the configured tables above.
            	outPrintln(out, "");
            	outPrintln(out, "***********************************************");
            	outPrintln(out, "开始导出中间库相关配置");

                String dicSql = "SELECT t.TABLECODE,t.TABLENAME FROM dic_manage t WHERE t.TABLECODE LIKE 'M%' AND t.ISLEAF ='true'";

                co = bo.output(dicSql);
                it = co.iterator();
                while (it.hasNext()) {
                    DBRow viewRow = (DBRow) it.next();
                    String TABLENAME = viewRow.getField("TABLECODE")
                            .getValue().toString();
                    String rptname = viewRow.getField("TABLENAME").getValue()
                            .toString();
                    try {
                        Table t_x = new Table(TABLENAME, "", false);
                        expAndOut(pathInfo, TABLENAME + "【" + rptname + "】",
                                out, exporter, t_x);
                        fi.addRTable(t_x);
                    } catch (TableNotFoundException e) {
                        outPrintlnErr(out, "表" + rptname + "不存在，未执行导出");
                    }
                }

                String targetSql = "SELECT T.CODE,t.NAME FROM target_manage t WHERE t.fcode LIKE 'M%' AND t.FCODE !='MD'";

                co = bo.output(targetSql);
                it = co.iterator();
                while (it.hasNext()) {
                    DBRow viewRow = (DBRow) it.next();
                    String TABLENAME = viewRow.getField("CODE")
                            .getValue().toString();
                    String rptname = viewRow.getField("NAME").getValue()
                            .toString();
                    try {
                        Table t_x = new Table(TABLENAME, "", true);
                        expAndOut(pathInfo, TABLENAME + "【" + rptname + "】",
                                out, exporter, t_x);
                        fi.addRTable(t_x);
                    } catch (TableNotFoundException e) {
                        outPrintlnErr(out, "表" + rptname + "不存在，未执行导出");
                    }
                }

                Table bk_tb_mcfg = new Table("BK_TB_MCFG", "", false);
                expAndOut(pathInfo, "BK_TB_MCFG【封面配置】", out, exporter, bk_tb_mcfg);
                fi.addRTable(bk_tb_mcfg);

                Table m_rpt_cfg = new Table("M_RPT_CFG", "", false);
                expAndOut(pathInfo, "M_RPT_CFG【中间库配置】", out, exporter, m_rpt_cfg);
                fi.addRTable(m_rpt_cfg);

                Table m_rpt_common_con = new Table("M_RPT_COMMON_CON", "", false);
                expAndOut(pathInfo, "M_RPT_COMMON_CON【中间库配置】", out, exporter, m_rpt_common_con);
                fi.addRTable(m_rpt_common_con);

                Table m_rpt_node = new Table("M_RPT_NODE", "", false);
                expAndOut(pathInfo, "M_RPT_NODE【中间库配置】", out, exporter, m_rpt_node);
                fi.addRTable(m_rpt_node);
            }


            outPrintln(out, "");
        	outPrintln(out, "------------------------------------------------");
        	outPrintln(out, "导出汇总填报任务数据完成");

        } catch (Exception e) {
        	outPrintln(out, "");
        	outPrintln(out, "------------------------------------------------");
        	outPrintlnErr(out, "导出汇总填报任务数据错误："+escapeHtml(e.getMessage()));
        	endOutPut(out);
            return null;
        }

        // 生成导入描述文件XML fileinfo.xml
        // 用户、导出单位、导出表类 ，导出年、月、要和文件保持一致
        XmlUtil.ObjectToXml(fi, pathInfo.getDirectoryPath() + "fileinfo.xml");

        outPrintln(out, "------------------------------------------------<br>");
        // 压缩加密
        outPrintln(out, "......开始对文件【压缩】并进行【加密】");
        ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath());
        outPrintln(out, "......【压缩】【加密】 结束");
        
        outPrintln(out, "------------------------------------------------<br>");
        outPrintln(out, "......共花费"+((System.currentTimeMillis()-begin)/1000)+"秒");
		outPrintln(out, "------------------------------------------------<br>");
        
		out.println("<script type=\"text/javascript\">parent.stopProssor();</script>");
        //生成可以下载的链接
		this.openNewWin(pathInfo.getFileName(), request.getContextPath(),out);
        outPrintln(out, "<br>");
        outPrintln(out, "<br>");
        out.println("</body></html>");
        out.flush();
        
        //清理文件
        pathInfo.clearTempFiles();
        return null;
    }


	/**
	 * 多表导出
	 */
	public ActionForward MultiDataExportFlow(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Exports report data for one unit and year across several reports and tags the package
		// with a random code. The folder label combines tp (0 gives 上报, any other value 返还), the
		// sub-unit flag, the year and the report ids.
		long begin = System.currentTimeMillis();

		PrintWriter out = initOutPut(response);

		//=======================
		request.getSession();
		String unitId = request.getParameter("UNITID");
		String RPTIDS = request.getParameter("RPTIDS");
		String year = request.getParameter("DATADATE");
		String hassub = request.getParameter("hassub");
		String tp = request.getParameter("tp");
		// A missing hassub counts as false, and only "true", ignoring case, switches sub-units on.
		if(hassub==null) hassub="false";
		boolean b_hassub = false;
		if(hassub.equalsIgnoreCase("true")){
			b_hassub = true;
		}else{
			b_hassub = false;
		}
		//=========================

		UserSession user = UserSession.getUserSession(request);
		List list = UnitImp.getSubUnit(unitId, UnitImp.MY);
		String unitname = (String) ((Object[]) list.get(0))[1];

		CollectInfo pathInfo = new CollectInfo(request.getSession()
				.getServletContext().getRealPath("/"), unitId, unitname, "数据"+("0".equals(tp)? "上报" : "返还")+ "_" +
						(b_hassub?"包含下级数据":"") + "(" + year+")(" + RPTIDS + ")");
		//======================================
		TbDataUtil tbDataUtil=null;
		String randomcode=null;
			// getRandomCode from a fresh TbDataUtil is stored in the header and handed to each
			// per-table TbDataUtil. updateTbData is the method that replaces such a code in the
			// named columns with a unit code, and imp refuses a package whose header has no random
			// code.
			tbDataUtil = new TbDataUtil();
			randomcode = tbDataUtil.getRandomCode();

		FileInfo fi = new FileInfo(user.getUname(), unitId);
		
		// Source is written as [name][year], the form imp2015 splits to recover the unit name.
		fi.setSource("[" + unitname + "][" + year + "]");
		if("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
			fi.setFiletype(FileInfo.T_BBDATA_GWY);
		}else if("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
			fi.setFiletype(FileInfo.T_BBDATA_SL);
		}
		fi.setRptids(RPTIDS);
		fi.setDestination("数据上报");
		fi.setRandomCode(randomcode);
		fi.setExpUnitName(unitname);
		fi.setYear(year);
		//======================================
		try {
			Exporter exporter = ProcessorFactory.getExporter();
			outPrintln(out, "开始导出数据上报数据：" + "单位：" + unitname + "(" + unitId
					+ ") " + ";年份:" + year);
			outPrintln(out, "------------------------------------------------");
			outPrintln(out, "");

				// sqlText doubles quotes, and on MySQL also backslashes, before values are spliced
				// into literals. The report ids then become an in list by turning each comma into
				// ','.
				String sql = "select t.TABLEID,t.TABLENAME from BK_TB_CONFIG t  where t.RPTID in ('" + sqlText(RPTIDS).replaceAll(",", "','") + "') order by t.ORDERID";
				String unitIdText = sqlText(unitId);
				String yearText = sqlText(year);

				BaseBO bo = new BaseBO();
				Collection co = bo.output(sql);
				Iterator it = co.iterator();
				tbDataUtil = new TbDataUtil(unitId,randomcode);
				// setColname names the column updateTbData rewrites for these tables. The unit
				// table below names two columns, ID and SID, in one comma-separated string.
				tbDataUtil.setColname("UNITID");
				while (it.hasNext()) {
					DBRow viewRow = (DBRow) it.next();
					String tableid = viewRow.getField("TABLEID").getValue().toString();
					String tableName = viewRow.getField("TABLENAME").getValue().toString();

					Table t = null;
					// With hassub true the unit filter is a prefix match, so unit 001 also exports
					// rows of 001002 and deeper; otherwise only rows whose unit equals the id are
					// exported. The Oracle and MySQL branches build identical clauses.
					if (JGlobals.isOracle()) {
						if (b_hassub)
							t = new Table(tableid, " where UNITID like '" + unitIdText + "%' and datadate='" + yearText + "'",tbDataUtil);
						else
							t = new Table(tableid, " where UNITID='" + unitIdText + "' and datadate='" + yearText + "'",tbDataUtil);
					} else if (JGlobals.isMysql()) {
						if (b_hassub)
							t = new Table(tableid, " where UNITID like '" + unitIdText + "%' and datadate='" + yearText + "'",tbDataUtil);
						else
							t = new Table(tableid, " where UNITID='" + unitIdText + "' and datadate='" + yearText + "'",tbDataUtil);
					}
					expAndOut(pathInfo, tableName, out, exporter, t);
					fi.addRTable(t);
				}
			outPrintln(out, "------------------------------------------------");

			/**
			 * 添加 单位编码、单位信息 到zip包
			 */
			Table t = null;
			// Unit rows are limited to type UN and state 1, with the same choice between prefix
			// and exact match as the data tables.
			tbDataUtil = new TbDataUtil(unitId,randomcode);
			tbDataUtil.setColname("ID,SID");
			if(b_hassub){
				t = new Table("RS_UNMK",
						" where ID like '" + unitIdText	+ "%'  and type='UN' and state=1",tbDataUtil);
				expAndOut(pathInfo, "单位及下级单位信息", out, exporter, t);
			}else{
				t = new Table("RS_UNMK",
						" where ID='" + unitIdText	+ "'  and type='UN' and state=1",tbDataUtil);
				expAndOut(pathInfo, "单位信息", out, exporter, t);
			}
			fi.addRTable(t);

			outPrintln(out, "");
			outPrintln(out, "------------------------------------------------");
			outPrintln(out, "导出 数据上报 数据完成");
		} catch (Exception e) {
			outPrintln(out, "");
			outPrintln(out, "------------------------------------------------");
			outPrintlnErr(out, "导出 数据上报 数据错误：" + e.getMessage());
			endOutPut(out);
			return null;
		}

		XmlUtil
				.ObjectToXml(fi, pathInfo.getDirectoryPath() + "fileinfo.xml");

		outPrintln(out, "------------------------------------------------<br>");
		outPrintln(out, "......开始对文件【压缩】并进行【加密】");
		ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo
				.getDirectoryPath());

		outPrintln(out, "......【压缩】【加密】 结束");
		outPrintln(out, "------------------------------------------------<br>");
		outPrintln(out, "......共花费" + (System.currentTimeMillis() - begin)
				/ 1000 + "秒");
		outPrintln(out, "------------------------------------------------<br>");

		openNewWin(pathInfo.getFileName(),request.getContextPath(),out);

		outPrintln(out, "<br>");
		endOutPut(out);

		pathInfo.clearTempFiles();
		return null;
	}
	/**
	 *数据导出
	 */
	public ActionForward DataExportFlow(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Single-report data export. No random code is set, includesub switches on sub-units only
		// for the value yes (ignoring case), and the package also carries both description tables
		// and unit base data.
		long begin = System.currentTimeMillis();

		PrintWriter out = initOutPut(response);

		//=======================
		request.getSession();
		String unitId = request.getParameter("UNITID");
		String rptID = request.getParameter("RPTID");
		String year = request.getParameter("DATADATE");
		String includesub = request.getParameter("includesub");
		if(includesub==null) includesub="no";
		boolean b_hassub = false;
		if(includesub.equalsIgnoreCase("yes")){
			b_hassub = true;
		}else{
			b_hassub = false;
		}
		//=========================

		UserSession user = UserSession.getUserSession(request);
		List list = UnitImp.getSubUnit(unitId, UnitImp.MY);
		String unitname = (String) ((Object[]) list.get(0))[1];

		CollectInfo pathInfo = new CollectInfo(request.getSession()
				.getServletContext().getRealPath("/"), unitId, unitname, "数据上报" + "[" + year + "]"
						+ "[" + rptID + "]");

		FileInfo fi = new FileInfo(user.getUname(), unitId);
		fi.setSource("[" + unitname + "][" + year + "]");
		if("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
			fi.setFiletype(FileInfo.T_BBDATA_GWY);
		}else if("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
			fi.setFiletype(FileInfo.T_BBDATA_SL);
		}
		fi.setRptids(rptID);
		fi.setDestination("数据上报");
		fi.setYear(year);

		try {
			Exporter exporter = ProcessorFactory.getExporter();
			outPrintln(out, "开始导出数据上报数据：" + "单位：" + unitname + "(" + unitId
					+ ") " + ";年份:" + year);
			outPrintln(out, "------------------------------------------------");
			outPrintln(out, "");

			String sql = "select t.TABLEID,t.TABLENAME from BK_TB_CONFIG t  where t.RPTID='" + sqlText(rptID) + "' order by t.ORDERID";
			String unitIdText = sqlText(unitId);
			String yearText = sqlText(year);

			BaseBO bo = new BaseBO();
			Collection co = bo.output(sql);
			Iterator it = co.iterator();
			while (it.hasNext()) {
				DBRow viewRow = (DBRow) it.next();
				String tableid = viewRow.getField("TABLEID").getValue().toString();
				String tableName = viewRow.getField("TABLENAME").getValue().toString();

				Table t = null;
				if (JGlobals.isOracle()) {
					if (b_hassub)
						t = new Table(tableid, " where UNITID like '" + unitIdText + "%' and datadate='" + yearText + "'");
					else
						t = new Table(tableid, " where UNITID='" + unitIdText + "' and datadate='" + yearText + "'");
				} else if (JGlobals.isMysql()) {
					if (b_hassub)
						t = new Table(tableid, " where UNITID like '" + unitIdText + "%' and datadate='" + yearText + "'");
					else
						t = new Table(tableid, " where UNITID='" + unitIdText + "' and datadate='" + yearText + "'");
				}
				expAndOut(pathInfo, tableName, out, exporter, t);
				fi.addRTable(t);
			}

			outPrintln(out, "------------------------------------------------");

			/**
			 * 添加 报表总说明 到 ZIP包
			 */
			Table t = null;
			// The description tables are filtered on descdate rather than datadate.
			if (b_hassub)
				t = new Table("reportalldesc", "where UNITID like '" + unitIdText + "%' and descdate='" + yearText + "'");
			else
				t = new Table("reportalldesc", "where UNITID='" + unitIdText + "' and descdate='" + yearText + "'");

			expAndOut(pathInfo, "报表总说明", out, exporter, t);
			fi.addRTable(t);

			/**
			 * 添加 报表分表说明 到zip包
			 */
			if (b_hassub)
				t = new Table("reportdesc", " where UNITID like '" + unitIdText + "%' and descdate='" + yearText + "'");
			else
				t = new Table("reportdesc", " where UNITID='" + unitIdText + "' and descdate='" + yearText + "'");

			expAndOut(pathInfo, "报表分表说明", out, exporter, t);
			fi.addRTable(t);

			/**
			 * 添加 单位编码 到ZIP包
			 */
			t = new Table("RS_UNMK",
					" where ID like '" + unitIdText	+ "%'  and type='UN' and state=1");
			// Unit codes are always taken with a prefix match, so sub-units come along even when
			// includesub is not yes. RS_B01 rows are chosen through the same prefix, via a
			// subquery on RS_UNMK.
			expAndOut(pathInfo, "本级单位及下级单位 编码信息", out, exporter, t);
			fi.addRTable(t);

			t = new Table("RS_B01",
					" where ID in " +
					"(select unmk.ID from RS_UNMK unmk " +
					"where unmk.ID like '" + unitIdText	+ "%'  and unmk.type='UN')");
			expAndOut(pathInfo, "本级单位及下级单位 基础信息", out, exporter, t);
			fi.addRTable(t);

			outPrintln(out, "");
			outPrintln(out, "------------------------------------------------");
			outPrintln(out, "导出 数据上报 数据完成");
		} catch (Exception e) {
			outPrintln(out, "");
			outPrintln(out, "------------------------------------------------");
			outPrintlnErr(out, "导出 数据上报 数据错误：" + e.getMessage());
			endOutPut(out);
			return null;
		}

		XmlUtil
				.ObjectToXml(fi, pathInfo.getDirectoryPath() + "fileinfo.xml");

		outPrintln(out, "------------------------------------------------<br>");
		outPrintln(out, "......开始对文件【压缩】并进行【加密】");
		ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo
				.getDirectoryPath());

		outPrintln(out, "......【压缩】【加密】 结束");
		outPrintln(out, "------------------------------------------------<br>");
		outPrintln(out, "......共花费" + (System.currentTimeMillis() - begin)
				/ 1000 + "秒");
		outPrintln(out, "------------------------------------------------<br>");

		openNewWin(pathInfo.getFileName(),request.getContextPath(),out);

		outPrintln(out, "<br>");
		endOutPut(out);

		pathInfo.clearTempFiles();
		return null;
	}

	/**
	 * Returns the current time formatted by DateUtils with the pattern yyyyMMddHHmmssSS. Callers
	 * use it as a temporary folder name under temp/ and as the id sent back to the page. The
	 * method is synchronized on this action, so concurrent requests obtain their ids one at a
	 * time.
	 */
	synchronized private String getImpId() {
		String opId = "";
		opId = DateUtils
				.Calendar2Str(Calendar.getInstance(), "yyyyMMddHHmmssSS");
		return opId;
	}

	/**
	 * 生成导入文件的头部信息
	 */
	private String getHeadInfo(FileInfo fi) {
		// Builds the exporter part of the import preview from the header: exporting user, export
		// time, unit code and name, and then a destination line only when the destination is not
		// blank. A null header gives an empty string. Callers append the receiving unit's lines
		// after it.
		if (fi == null)
			return "";
		String addvcd = fi.getExpaddvcd();
		String source = fi.getSource();
		StringBuffer sb = new StringBuffer();
		sb.append("导&nbsp;&nbsp;出&nbsp;&nbsp;人：").append(fi.getExpuser())
				.append("<br/>");
		sb.append("导出时间：").append(fi.getExptimeStr()).append("<br/>");
		sb.append("单位代码：").append("【").append(addvcd).append("】").append(
				"<br/>");
		sb.append("单位名称：").append("【").append(source).append("】").append(
				"<br/>");
		sb.append("<br/>");
		String destination = fi.getDestination();
		if (StringUtils.isNotBlank(destination)) {
			sb.append("文件类型：【").append(destination).append("】").append(
					"<br/>");
		}

		return sb.toString();

	}

	/**
	 * 判断 childAdd 是否为 parentAdd 的直接下级代码
	 */
	public boolean isParent(String parentAdd, String childAdd) {
		// A child code is either a six-character code under the root code 0, or the parent code
		// followed by exactly two more characters. ("0","110000") and ("11","1101") are true;
		// ("11","110101"), equal codes and blank codes are false.
		if (StringUtils.isBlank(childAdd) || StringUtils.isBlank(parentAdd))
			return false;
		if (childAdd.equals(parentAdd))
			return false;
		if ("0".equals(parentAdd) && !"0".equals(childAdd)
				&& childAdd.length() == 6) {
			return true;
		}
		if (childAdd.startsWith(parentAdd)
				&& childAdd.length() == parentAdd.length() + 2) {
			return true;
		}
		return false;
	}

	/**
	 * 判断单位名称是否重复
	 */
	public ActionForward unitNamePp(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// UNITNAME is URL-decoded once more as UTF-8 on top of the container's own decoding. A
		// name found by checkUnitName gives {success:true,ucode:"..."}, and otherwise
		// {success:false}. The keys are unquoted, so the reply is a JavaScript object literal
		// rather than strict JSON.
		String unitname = URLDecoder.decode(request
				.getParameter("UNITNAME"), "UTF-8");
		UnmkDAO dao = new UnmkDAO();
		String ucode = dao.checkUnitName(unitname);
		boolean flag = false;
		PrintWriter out = response.getWriter();
		if (ucode != null) {
			flag = true;
		}
		out.print("{success:" + flag + (flag ? (",ucode:\"" + ucode + "\"") : "")+ "}");
		out.flush();
		return null;
	}
	/**
	 * 导入验证的第一步
	 */
	public ActionForward imp(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// First import step for data packages. The upload is saved under temp/<impId>/ using only
		// the last path part of the client's file name, decrypted into re/, and fileinfo.xml is
		// read back into FileInfo. The reply is a JavaScript object with single-quoted values
		// holding the categories, header text, impId, the receiving unit and the report info. Any
		// failure after the upload produces the generic format error.
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		String impId = getImpId();
		String uploadPath = request.getSession().getServletContext().getRealPath(
				"/")
				+ "/temp/" + impId + "/";
		String releaseDir = uploadPath + "re/";
		// forceMkdir creates each folder together with any missing parents and leaves an existing
		// folder alone.
		FileUtils.forceMkdir(new File(uploadPath));
		FileUtils.forceMkdir(new File(releaseDir));
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);

		List<FileItem> items = upload.parseRequest(request);
		String fileName = "";
		// Only the field named bakefile is saved. If several arrive, the last one's name is the
		// file that gets unpacked.
		for (FileItem item : items) {
			if ("bakefile".equals(item.getFieldName())) {
				File fullFile = new File(item.getName());
				fileName = fullFile.getName();
				File savedFile = new File(uploadPath, fullFile.getName());
				item.write(savedFile);
			}
		}
		if (StringUtils.isBlank(fileName)) {
			out.print("{success:false,msg:'没有上传文件'}");
			return null;
		}
		try {
			ZipFileUtils
					.decryptUnzip(uploadPath + fileName, releaseDir);
			// fileinfo.xml is the header every export flow writes into the folder before zipping.
			FileInfo fi = (FileInfo) XmlUtil.XmlToObject(releaseDir
					+ "/fileinfo.xml");
			// A package whose header has no random code is rejected before the user or unit is
			// looked up.
			if(fi.getRandomCode()==null){
				out.print("{success:false,msg:'数据包格式错误(随机码问题)'}");
				return null;
			}
			UserSession user = UserSession.getUserSession(request);
			String rootunitid = user.getRootunitid();
			List list = UnitImp.getSubUnit(rootunitid, UnitImp.MY);

			String unitname = (String) ((Object[]) list.get(0))[1];

			TbDAO dao = new TbDAO();
			// getRptUtil receives the header's report ids exactly as they were stored at export
			// time.
			List l = dao.getRptUtil(fi.getRptids());

			JSONArray jsonArray = JSONArray.fromObject(fi.getCategoryList());
			out.print("{data:");
			out.print(jsonArray.toString());
			out.print(",addvcd:'");
			out.print(fi.getExpaddvcd());
			out.print("',headInfo:'");
			String headinfo = getHeadInfo(fi);
			headinfo += "接收单位信息<br/>";
			headinfo += "单位代码：" + rootunitid + "<br/>";
			headinfo += "单位名称：" + unitname + "<br/>";
			out.print(headinfo);
			out.print("',EXPUNITNAME:'");
			out.print(fi.getExpUnitName());
			out.print("',impId:'");
			out.print(impId);
			out.print("',importunitname:'");
			out.print(unitname);
			out.print("',importunitid:'");
			out.print(rootunitid);
			out.print("',rptsinfo:");
			out.print(JSONArray.fromObject(l).toString());
			out.print(",rptids:'");
			out.print(fi.getRptids());
			out.print("',year:'");
			out.print(fi.getYear());
			out.print("',customerImpStyle:'"); //　定制导入格式
			out.print(fi.isCustomerImpStyle());
			out.print("',success:true}");
		} catch (Exception e) {
			out.print("{success:false,msg:'数据包格式错误'}");
		}
		return null;
	}

	/**
	 * Same first step as imp, but without the random-code check. The exporting unit name is taken
	 * from the header's source field rather than from getExpUnitName.
	 */
	public ActionForward imp2015(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setHeader("Content-Type","text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		String impId=this.getImpId();
		String tempDir=request.getSession().getServletContext().getRealPath("/")+"/temp/"+impId+"/";
		String re=tempDir+"re/";
		FileUtils.forceMkdir(new File(tempDir));
		FileUtils.forceMkdir(new File(re));
		// 创建该对象
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload fileUpload = new ServletFileUpload(factory);
		List<FileItem> fileItems = fileUpload.parseRequest(request);
		String fileName = "";
		for (FileItem item : fileItems){
			if ("bakefile".equals(item.getFieldName())){
				File file = new File((item.getName()));
				fileName = file.getName();
				File upFile = new File(tempDir,file.getName());
				item.write(upFile);
			}
		}
		if (StringUtils.isBlank(fileName)){
			out.print("{success:false,msg:'没有上传文件'}");
			return null;
		}
		try {
			ZipFileUtils.decryptUnzip(tempDir+fileName,re);
			FileInfo fi=(FileInfo)XmlUtil.XmlToObject(re+ "/fileinfo.xml");
			UserSession user=UserSession.getUserSession(request);
			String rootunitid=user.getRootunitid();
			List list =UnitImp.getSubUnit(rootunitid, UnitImp.MY);
			String unitname=(String)((Object[])list.get(0))[1];
			TbDAO dao=new TbDAO();
			List l=dao.getRptUtil(fi.getRptids());
			JSONArray jsonArray = JSONArray.fromObject(fi.getCategoryList());
			out.print("{data:");
			out.print(jsonArray.toString());
			out.print(",addvcd:'");
			out.print(fi.getExpaddvcd());
			out.print("',headInfo:'");
			String headinfo = getHeadInfo(fi);
			headinfo += "接收单位信息<br/>";
            headinfo += "单位代码："+rootunitid+"<br/>";
            headinfo += "单位名称："+unitname+"<br/>";
            out.print(headinfo);
			out.print("',EXPUNITNAME:'");
			// Data exports write source as [name][year], so splitting on ] and dropping the first
			// character yields the name: [Unit A][2020] gives Unit A. A null source throws and
			// ends in the generic format error.
			out.print(fi.getSource().split("]")[0].substring(1));
			out.print("',impId:'");
			out.print(impId);
			out.print("',importunitname:'");
			out.print(unitname);
			out.print("',importunitid:'");
			out.print(rootunitid);
			out.print("',rptsinfo:");
			out.print(JSONArray.fromObject(l).toString());
			out.print(",rptids:'");
			out.print(fi.getRptids()); 
			out.print("',year:'");
			out.print(fi.getYear());
			out.print("',customerImpStyle:'");
			out.print(fi.isCustomerImpStyle());
			out.print("',success:true}");
		} catch (Exception e) {
			out.print("{success:false,msg:'数据包格式错误'}");
		}
		return null;
	}

	/**
	 * First step for task configuration packages. There is no unit lookup, and the preview lists
	 * the header's report ids one per line after splitting them on commas.
	 */
	public ActionForward rwimp(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setHeader("Content-Type","text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		String impId=this.getImpId();
		String tempDir=request.getSession().getServletContext().getRealPath("/")+"/temp/"+impId+"/";
		String re=tempDir+"re/";
		FileUtils.forceMkdir(new File(tempDir));
		FileUtils.forceMkdir(new File(re));
		// 创建该对象
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload fileUpload = new ServletFileUpload(factory);
		List<FileItem> fileItems = fileUpload.parseRequest(request);
		String fileName = "";
		for (FileItem item : fileItems){
			if ("bakefile".equals(item.getFieldName())){
				File file = new File(item.getName());
				fileName = file.getName();
				File upFile = new File(tempDir,file.getName());
				item.write(upFile);
			}
		}
		if (StringUtils.isBlank(fileName)){
			out.print("{success:false,msg:'没有上传文件'}");
			return null;
		}
		try {
			ZipFileUtils.decryptUnzip(tempDir+fileName,re);
			FileInfo fi=(FileInfo)XmlUtil.XmlToObject(re+ "/fileinfo.xml");
			JSONArray jsonArray = JSONArray.fromObject(fi.getCategoryList());
			out.print("{data:");
			out.print(jsonArray.toString());
			out.print(",addvcd:'");
			out.print(fi.getExpaddvcd());
			out.print("',headInfo:'");
			String headinfo = getHeadInfo(fi);
			String rptid=fi.getRptids();
			String [] rptids=rptid.split(",");
			headinfo +="接收表单信息："+"<br/>";
			for (String rpt: rptids) {
				headinfo += "&nbsp;&nbsp;"+rpt+"<br/>";
			}
            out.print(headinfo);
			out.print("',impId:'");
			out.print(impId);
			out.print("',customerImpStyle:'");
			out.print(fi.isCustomerImpStyle());
			out.print("',success:true}");
		} catch (Exception e) {
			out.print("{success:false,msg:'数据包格式错误'}");
		}
		return null;
	}

	/**
	 * Second step for task packages. ImpExpBo, printing through an ImpExpPrinter on the same
	 * writer, takes the webapp root and the request and performs the import. parent.onImpComplete
	 * is called on both the success and the failure path.
	 */
	public ActionForward dorwImp(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		long begin=System.currentTimeMillis();
		PrintWriter out = initOutPut(response);
		outPrintln(out,"开始导入......");
		outPrintln(out,"");
		ImpExpBo bo=new ImpExpBo(new ImpExpPrinter(out));
		try {
			bo.imp(request.getSession().getServletContext().getRealPath("/"), request);
		} catch (Exception e) {
			outPrintlnErr(out,"导入失败，失败原因"+e.getMessage());
			out.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
			return null;
		}
		outPrintln(out,"");
		outPrintlnSuc(out,"导入成功");
		outPrintln(out,"");
		outPrintln(out,"共花费"+(System.currentTimeMillis()-begin)/1000+"秒");
		out.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
		outPrintln(out,"");
		outPrintln(out,"");
		return null;
	}
	/**
	 * Clears an imported table's rows for unit ucode; a delete clause containing % switches to
	 * like and appends % to ucode. RS_UNMK in a BBDATA package on a GWY system deletes from TJ_UN
	 * by exact id, and RS_UNMK otherwise deletes by id. Tables starting with J delete by the first
	 * column of the table's TbDataUtil. Any other table uses its own delete clause with #UNID#
	 * replaced by ucode, and no parameter.
	 */
	public void deleteData(String tabCode,String ucode,Table table,FileInfo fi){
		String delSql = null;
		DBDataUtil dbDataUtil = null;
		TbDataUtil tbDataUtil=table.getTbDataUtil();
		boolean isLike=false;
		boolean withoutParams=false;//为true时按删除条件整表删除，不带参数
		if(table.getDeleteWhereClause().indexOf("%")!=-1){
			isLike=true;
		}
		try {
			if("BBDATA".equals(fi.getFiletype())&&"RS_UNMK".equalsIgnoreCase(tabCode)&&"GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
				delSql = "delete from TJ_UN where id = ?";
			}else if("RS_UNMK".equalsIgnoreCase(tabCode)){
				if(isLike){
					delSql = "delete from RS_UNMK where id like ?";
				}else{
					delSql = "delete from RS_UNMK where id = ?";
				}
			}else if(tabCode.startsWith("J")){
				if(isLike){
					// The column comes from getColnames, so the TbDataUtil of a J table must name
					// at least one column.
					delSql = "delete from " + tabCode+ " where "+tbDataUtil.getColnames().toArray()[0]+" like ?";
				}else{
					delSql = "delete from " + tabCode+ " where "+tbDataUtil.getColnames().toArray()[0]+" = ?";
				}
			}else{
				delSql ="delete from "+tabCode;
				if(StringUtils.isNotBlank(table.getDeleteWhereClause())){
					if(ucode!=null){
						// Clause where nid like '#UNID#%' with ucode 001 gives delete from RS_A01
						// where nid like '001%'. With ucode null the placeholder stays in the
						// text.
						delSql += " "+table.getDeleteWhereClause().replaceAll("#UNID#", ucode);
					}else{
						delSql += " "+table.getDeleteWhereClause();
					}
				}
				withoutParams=true;
			}
			dbDataUtil = new DBDataUtil();
			dbDataUtil.openTransaction();
			// The % is appended even when the statement takes no parameter; in that case it has no
			// effect.
			if(isLike) {
				ucode = ucode + "%";
			}
			boolean flag = false;
			if(withoutParams){
				flag=dbDataUtil.buildDBOperateSQL(delSql);
			}else{
				flag=dbDataUtil.buildDBOperateSQL(delSql,new String[] { ucode }) ;
			}
			// Commits only when buildDBOperateSQL reports success. An exception is printed and
			// rolled back, and the caller is not told.
			if (flag) {
				dbDataUtil.commitTransaction();
			} else {
				dbDataUtil.rollbackTransaction();
			}
		} catch (Exception e) {
			System.out.println("导入数据时：清除表"+tabCode+"异常!");
			if (dbDataUtil != null) {
				dbDataUtil.rollbackTransaction();
			}
		}
	}
	/**
	 * Variant for 2015 packages. RS_UNMK in a BBDATA package always deletes from TJ_UN with like,
	 * whatever the system type, and J tables delete by the fixed column UNITID. Only RS_UNMK and
	 * J-prefixed tables get a statement here; the delete clause is read only to choose between
	 * like and =.
	 */
	public void deleteData2015(String tabCode,String ucode,Table table,FileInfo fi){
		String delSql = null;
		DBDataUtil dbDataUtil = null;
		table.getTbDataUtil();
		boolean isLike=false;
		boolean withoutParams=false;
		if(table.getDeleteWhereClause().indexOf("%")!=-1){
			isLike=true;
		}
		try {
			if("BBDATA".equals(fi.getFiletype())&&"RS_UNMK".equalsIgnoreCase(tabCode)){
				delSql = "delete from TJ_UN where id like ?";
			}else if("RS_UNMK".equalsIgnoreCase(tabCode)){
				if(isLike){
					delSql = "delete from RS_UNMK where id like ?";
				}else{
					delSql = "delete from RS_UNMK where id = ?";
				}
			}else if(tabCode.startsWith("J")){
				if(isLike){
					delSql = "delete from " + tabCode+ " where UNITID like ?   ";
				}else{
					delSql = "delete from " + tabCode+ " where UNITID = ?  ";
				}
			}
			dbDataUtil = new DBDataUtil();
			dbDataUtil.openTransaction();
			if(isLike) {
				ucode = ucode + "%";
			}
			boolean flag = false;
			if(withoutParams){
				flag=dbDataUtil.buildDBOperateSQL(delSql);
			}else{
				flag=dbDataUtil.buildDBOperateSQL(delSql,new String[] { ucode }) ;
			}
			if (flag) {
				dbDataUtil.commitTransaction();
			} else {
				dbDataUtil.rollbackTransaction();
			}
		} catch (Exception e) {
			System.out.println("导入数据时：清除表"+tabCode+"异常!");
			if (dbDataUtil != null) {
				dbDataUtil.rollbackTransaction();
			}
		}
	}
	/**
	 * 更新单位表中指定id记录的名称
	 * @param newname
	 * @param id
	 * @param untb
	 */
	public void updateUMKName(String newname,String id,String untb){
		// Sets the name of row id in the unit table untb inside its own transaction. The table
		// name is spliced into the text, so untb must be a plain table name; name and id are bound
		// parameters.
		DBDataUtil dbDataUtil = null;
		try {
			dbDataUtil = new DBDataUtil();
			dbDataUtil.openTransaction();
			boolean flag = false;
			flag=dbDataUtil.buildDBOperateSQL("update "+untb+" set name=? where id=?", new String[] { newname,id }) ;
			if (flag) {
				dbDataUtil.commitTransaction();
			} else {
				dbDataUtil.rollbackTransaction();
			}
		} catch (Exception e) {
			dbDataUtil.rollbackTransaction();
		}
	}
	
	/**
	 * Writes info[0] as name and info[1] as uorder for row id. These are the two values the
	 * do-methods read with getUNMKName before importing, so the receiving side's name and order
	 * survive the import.
	 */
	public void updateUMKinfo(String [] info,String id,String untb){
		DBDataUtil dbDataUtil = null;
		try {
			dbDataUtil = new DBDataUtil();
			dbDataUtil.openTransaction();
			boolean flag = false;
			flag=dbDataUtil.buildDBOperateSQL("update "+untb+" set name=?,uorder=? where id=?", new String[] { info[0],info[1],id }) ;
			if (flag) {
				dbDataUtil.commitTransaction();
			} else {
				dbDataUtil.rollbackTransaction();
			}
		} catch (Exception e) {
			dbDataUtil.rollbackTransaction();
		}
	}
	/**
	 * 导入的时候将ID中包含的随机数替换为单位编码
	 * 替换SQL为:UPDATE tablename set nid=replace(nid,'表单编号随机数',ucode) where nid like 'like'
	 * @param tabCode
	 * @param randomCode
	 * @param ucode
	 * @param tbDataUtil
	 */
	public void updateTbData(String tabCode,String randomCode,String ucode,TbDataUtil tbDataUtil){
		// Replaces the random code in an imported table's columns with the unit code. For columns
		// ID and SID, random code R and ucode 001002, the statement is update T t set
		// t.ID=replace(t.ID,?,?), t.SID=replace(t.SID,?,?) plus a where clause. The parameters are
		// R, 001002, R, 001002, followed by the where parameter.
		String updSql = "update "+ tabCode +" t set ";
		List<String> params=new ArrayList<String>();
		DBDataUtil dbDataUtil = null;
		int udigit=3;//单位编码每级的位数
		try {
			boolean flag = false;
			int i =1;
			int size=tbDataUtil.getColnames().size();
			for(String colname:tbDataUtil.getColnames()){
				// The last column gets no trailing comma; i counts from 1, so i==size marks the
				// last column.
				if(size>=1 && i==size){
					updSql += " t."+colname+"=replace(t."+colname+",?,?)";
				}else{
					updSql += " t."+colname+"=replace(t."+colname+",?,?),";
				}
				params.add(randomCode);
				params.add(ucode);
				i++;
			}
			dbDataUtil = new DBDataUtil();
			dbDataUtil.openTransaction();
			// For unit tables the package's root row, whose id equals the random code, is fixed
			// first. With ucode 0 its id becomes 0; otherwise its sid becomes ucode minus its last
			// three characters, so 001002 gives 001. The replace then runs on every id starting
			// with the random code, and only when this first update reported success.
			if("RS_UNMK".equalsIgnoreCase(tabCode)){
				updSql += " where t.id like ?";
				if("0".equals(ucode)){
					flag=dbDataUtil.buildDBOperateSQL("update RS_UNMK set id=? where id=?", new String[] { ucode,randomCode }) ;
				}else{
					flag=dbDataUtil.buildDBOperateSQL("update RS_UNMK set sid=? where id=?", new String[] { ucode.substring(0, ucode.length()-udigit),randomCode }) ;
				}
				params.add(randomCode+"%");
			}else if("TJ_UN".equalsIgnoreCase(tabCode)){
                updSql += " where t.id like ?";
                if("0".equals(ucode)){
                    flag=dbDataUtil.buildDBOperateSQL("update TJ_UN set id=? where id=?", new String[] { ucode,randomCode }) ;
                }else{
                    flag=dbDataUtil.buildDBOperateSQL("update TJ_UN set sid=? where id=?", new String[] { ucode.substring(0, ucode.length()-udigit),randomCode }) ;
                }
                params.add(randomCode+"%");
			}else if(tbDataUtil.getWheresqltext()!=null){
				updSql += " "+tbDataUtil.getWheresqltext().replaceAll("#UNID#", ucode);
				flag=true;
			}else if(tabCode.startsWith("J")){
				updSql += " where t.unitid like ?";
				flag=true;
				params.add(randomCode+"%");
			}else if(tbDataUtil.getWherecolnames()!=null){
				updSql += " where t."+tbDataUtil.getWherecolnames()+" like ?";
				flag=true;
				params.add(randomCode+"%");
			}else{
				updSql += " where t.nid like ?";
				flag=true;
				params.add(randomCode+"%");
			}
			// Commit follows only a successful replace; a failed replace rolls back everything run
			// in this transaction.
			if (flag) {
				flag=dbDataUtil.buildDBOperateSQL(updSql,params.toArray());
				if(flag){
					dbDataUtil.commitTransaction();
				}else{
					dbDataUtil.rollbackTransaction();
				}
			} 
		} catch (Exception e) {
			System.out.println("导入数据时：更新表"+tabCode+"异常！");
			if (dbDataUtil != null) {
				dbDataUtil.rollbackTransaction();
			}
		}
	}


	/**
	 * 导入单位数据包。
	 */
	public ActionForward doImp(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Second step for data packages; UCODE is the receiving unit. The value -1 asks for a new
		// direct child of the user's root unit, whose code is the root code followed by the next
		// free code from getDownUnCode. For any other code, the current name and order are read
		// first and written back after the import. A new unit is named newunname instead.
		long begin = System.currentTimeMillis();
		java.io.PrintWriter out = this.initOutPut(response);

		outPrintln(out, "开始导入......");
		outPrintln(out, "");
		String ucode = request.getParameter("UCODE");
		String newunname = request.getParameter("newunname");
		if (ucode == null || "".equals(ucode.trim())) {
			outPrintln(out,
					"<font color=\"red\">错误：导入单位编码，尚未匹配！</font>");
			return null;
		}

		// The unit table comes from the JGlobals.sysunmk setting, so which table is read and
		// updated depends on configuration.
		String untb = JGlobals.getInstance().getProperty(
				"JGlobals.sysunmk");
		UnmkDAO dao = new UnmkDAO();
		String[] info = null;
		boolean bcreate = false;
		if ("-1".equals(ucode)) {
			//选择直属单位，则重新产生一个新的编号。
			String curunitid = UserSession.getUserSession(
					request).getRootunitid();
			String newucode = dao.getDownUnCode(curunitid, untb);
			if (newucode == null) {
				//单位挂接点已经到头，最多只能接收999家。如果当前机构中有已撤销的单位，
				//可以将这些单位删除，之后可以接收。
				String ws = "";
				// getDownUnCode returning null means no free child code is left. The loop only
				// builds the limit text 999 shown in the message.
				for (int i = 0; i < 3; i++) {
					ws += "9";
				}
				outPrintln(
						out,
						"<font color=\"red\">错误：本单位最多只能接收"
								+ ws
								+ "家直属单位填报数据！</font>（可以将已撤销的单位进行删除）");
				return null;
			}
			ucode = curunitid + newucode;	
			bcreate = true;
		} else {
			info = dao.getUNMKName(ucode, untb);
		}
		ImpExpBo bo = new ImpExpBo(new ImpExpPrinter(out));
		try {
			bo.imp(request.getSession().getServletContext().getRealPath("/"),
					request, ucode);
			if(info != null){
				this.updateUMKinfo(info, ucode, untb);
			
			}else{
				this.updateUMKName(newunname, ucode, untb);
			}
			outPrintln(out, "重新装载机构职位树......");
			// Whether the import succeeds or fails, the root rows of rs_unmk and TJ_UN get sid -1
			// again and the three unit dictionaries are reloaded. The unit tree is therefore
			// rebuilt from the current tables either way.
			BaseBO.getInstance().getDatabase().executeQuery(new Query("update rs_unmk set sid ='-1' where id ='0' ", new Object[0]));
			BaseBO.getInstance().getDatabase().executeQuery(new Query("update TJ_UN set sid ='-1' where id ='0' ", new Object[0]));
			LoadDictionary loadDic = new LoadDictionary();
			loadDic.reLoadTable("RS_UN_UM");
			loadDic.reLoadTable("RS_UN_UM_TJ");
			loadDic.reLoadTable("DIC_UMK");
			DicLoadInstance.getInstance().setReloadAll(true);
		} catch (Exception e) {
			// 失败时同样复位根节点并重新装载字典

			BaseBO.getInstance().getDatabase().executeQuery(new Query("update rs_unmk set sid ='-1' where id ='0' ", new Object[0]));
			BaseBO.getInstance().getDatabase().executeQuery(new Query("update TJ_UN set sid ='-1' where id ='0' ", new Object[0]));
			LoadDictionary loadDic = new LoadDictionary();
			loadDic.reLoadTable("RS_UN_UM");
			loadDic.reLoadTable("RS_UN_UM_TJ");
			loadDic.reLoadTable("DIC_UMK");
			DicLoadInstance.getInstance().setReloadAll(true);

			outPrintlnErr(out, "导入失败，失败原因" + e.getMessage());
			out
					.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
			return null;
		}
		outPrintln(out, "");
		outPrintlnSuc(out, "恭喜您...数据导入成功");
		outPrintln(out, "");
		outPrintln(out, "共花费" + (System.currentTimeMillis() - begin) / 1000
				+ "秒");
		out
				.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
		outPrintln(out, "");
		outPrintln(out, "");

		return null;

	}

	/**
	 * 导入2015版数据文件。
	 */
	public ActionForward doImp2015(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Same flow as doImp, except that ImpExpBo.imp2015 performs the import.
		long begin = System.currentTimeMillis();
		java.io.PrintWriter out = this.initOutPut(response);

		outPrintln(out, "开始导入......");
		outPrintln(out, "");
		String ucode = request.getParameter("UCODE");
		String newunname = request.getParameter("newunname");
		if (ucode == null || "".equals(ucode.trim())) {
			outPrintln(out,
					"<font color=\"red\">错误：导入单位编码，尚未匹配！</font>");
			return null;
		}

		String untb = JGlobals.getInstance().getProperty(
				"JGlobals.sysunmk");
		UnmkDAO dao = new UnmkDAO();
		String[] info = null;
		boolean bcreate = false;
		if ("-1".equals(ucode)) {
			//选择直属单位，则重新产生一个新的编号。
			String curunitid = UserSession.getUserSession(
					request).getRootunitid();
			String newucode = dao.getDownUnCode(curunitid, untb);
			if (newucode == null) {
				//单位挂接点已经到头，最多只能接收999家。如果当前机构中有已撤销的单位，
				//可以将这些单位删除，之后可以接收。
				String ws = "";
				for (int i = 0; i < 3; i++) {
					ws += "9";
				}
				outPrintln(
						out,
						"<font color=\"red\">错误：本单位最多只能接收"
								+ ws
								+ "家直属单位填报数据！</font>（可以将已撤销的单位进行删除）");
				return null;
			}
			ucode = curunitid + newucode;	
			bcreate = true;
		} else {
			info = dao.getUNMKName(ucode, untb);
		}
		ImpExpBo bo = new ImpExpBo(new ImpExpPrinter(out));
		try {
			bo.imp2015(request.getSession().getServletContext().getRealPath("/"),
					request, ucode);
			if(info != null){
				this.updateUMKinfo(info, ucode, untb);
			
			}else{
				this.updateUMKName(newunname, ucode, untb);
			}
			outPrintln(out, "重新装载机构职位树......");
			BaseBO.getInstance().getDatabase().executeQuery(new Query("update rs_unmk set sid ='-1' where id ='0' ", new Object[0]));
			BaseBO.getInstance().getDatabase().executeQuery(new Query("update TJ_UN set sid ='-1' where id ='0' ", new Object[0]));
			LoadDictionary loadDic = new LoadDictionary();
			loadDic.reLoadTable("RS_UN_UM");
			loadDic.reLoadTable("RS_UN_UM_TJ");
			loadDic.reLoadTable("DIC_UMK");
			DicLoadInstance.getInstance().setReloadAll(true);
		} catch (Exception e) {
			// 失败时同样复位根节点并重新装载字典

			BaseBO.getInstance().getDatabase().executeQuery(new Query("update rs_unmk set sid ='-1' where id ='0' ", new Object[0]));
			BaseBO.getInstance().getDatabase().executeQuery(new Query("update TJ_UN set sid ='-1' where id ='0' ", new Object[0]));
			LoadDictionary loadDic = new LoadDictionary();
			loadDic.reLoadTable("RS_UN_UM");
			loadDic.reLoadTable("RS_UN_UM_TJ");
			loadDic.reLoadTable("DIC_UMK");
			DicLoadInstance.getInstance().setReloadAll(true);

			outPrintlnErr(out, "导入失败，失败原因" + e.getMessage());
			out
					.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
			return null;
		}
		outPrintln(out, "");
		outPrintlnSuc(out, "恭喜您...数据导入成功");
		outPrintln(out, "");
		outPrintln(out, "共花费" + (System.currentTimeMillis() - begin) / 1000
				+ "秒");
		out
				.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
		outPrintln(out, "");
		outPrintln(out, "");

		return null;

	}

	/**
	 * 导入汇总汇报数据包。
	 */
	public ActionForward doImpMultipleFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Imports several packages unpacked by impMultipleFile. units is a JSON array of objects
		// with impId, mappingUnit and packageUnNM, the keys impMultipleFile returns in its data,
		// and impfileId names the upload folder. Packages are imported in array order; the first
		// failure stops the rest, while packages already imported remain.
		long begin = System.currentTimeMillis();
		java.io.PrintWriter out = this.initOutPut(response);
		String files = request.getParameter("units");
		// A missing impstyle counts as 0. A value that is not a number makes parseInt throw before
		// any package is imported.
		int impstyle = request.getParameter("impstyle") == null ? 0 : Integer.parseInt(request.getParameter("impstyle"));
		String impfileId = request.getParameter("impfileId");
		String untb = JGlobals.getInstance().getProperty("JGlobals.sysunmk");
		JSONArray filesjson = JSONArray.fromObject(files);
		outPrintln(out, "开始导入......");
		outPrintln(out, "");
		ImpExpBo bo = new ImpExpBo(new ImpExpPrinter(out));
		UnmkDAO dao = new UnmkDAO();
		try {
			for (int k = 0; k < filesjson.size(); k++) {
				String impId = ((JSONObject) filesjson.get(k)).get("impId").toString();
				String mappingUnit = ((JSONObject) filesjson.get(k)).get("mappingUnit").toString();
				String packageUnNM = ((JSONObject) filesjson.get(k)).get("packageUnNM").toString();
				outPrintln(out, "导入数据包......" + packageUnNM);
				// The target unit's name and order are read before each import and written back
				// after it, as in doImp. A code that is not found leaves the name as imported.
				String[] info = dao.getUNMKName(mappingUnit, untb);
				bo.impByOneFile(request.getSession().getServletContext().getRealPath("/"), request, mappingUnit, impId , impfileId);
				if (info != null) {
					this.updateUMKinfo(info, mappingUnit, untb);
				}
			}
		} catch (Exception e) {
			outPrintlnErr(out, "导入失败，失败原因" + e.getMessage());
			out.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
			return null;
		}
		outPrintln(out, "");
		outPrintlnSuc(out, "恭喜您...数据导入成功");
		outPrintln(out, "");
		outPrintln(out, "共花费" + (System.currentTimeMillis() - begin) / 1000 + "秒");
		out.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
		outPrintln(out, "");
		outPrintln(out, "");
		return null;
	}

	/**
	 * 上传并解压汇总汇报数据包。
	 */
	public ActionForward impMultipleFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// First step for a bundle of data packages. The uploaded zip is unpacked with GBK file
		// names into zp/, and each .bkrs file in it is decrypted into its own folder re/<id>/ with
		// its header checked. The reply has one entry per package: its folder id, the exporting
		// unit name, and the id and name of a top-level unit with the same trimmed name, or empty
		// strings when there is none.
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		String impfileId = this.getImpId();
		String uploadPath = request.getSession().getServletContext().getRealPath("/") + "/temp/"+ impfileId +"/";
		String releaseDir = uploadPath + "re/";    //解密后的数据包放在re中
		String unzipDir = uploadPath + "zp/";      //汇总包解压在zp中
		FileUtils.forceMkdir(new File(uploadPath));
		FileUtils.forceMkdir(new File(releaseDir));
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		List<FileItem> items = upload.parseRequest(request);
		String fileName = "";
		for (FileItem item : items) {
			if ("bakefile".equals(item.getFieldName())) {
				File fullFile = new File(item.getName());
				fileName = fullFile.getName();
				File savedFile = new File(uploadPath, fullFile.getName());
				item.write(savedFile);
			}
		}
		if (StringUtils.isBlank(fileName)) {
			out.print("{success:false,msg:'没有上传文件'}");
			return null;
		}
		List<String> impFiles = new ArrayList();
		// unZipCode returning false for the outer zip produces the unpack-failure message.
		if (ZipUtil.unZipCode(uploadPath + File.separator + fileName, unzipDir, "GBK")) {
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
			impFiles = this.searchFiles(unzipDir);         //查找解压出的加密数据包
			String bznodesql = "select ID ,NAME from " + JGlobals.getInstance().getProperty("JGlobals.sysunmk") + " where sid ='0' ";
			// The top-level units (sid 0) of the configured unit table are loaded once and
			// compared with each package's exporting unit name.
			Collection cols = BaseBO.getInstance().getDatabase().output(bznodesql, new String[0]);
			List<Map<String, String>> unitList = new ArrayList();
			
			for (int i = 0; i < impFiles.size(); i++) {
				String filepath = impFiles.get(i);
				try {
					// Each package gets a fresh id from getImpId as its folder name under re/.
					// That id is returned as impId in the package's entry.
					String bkrsfileId = this.getImpId();
					String lastDir = releaseDir + bkrsfileId + "/";     //在re中为每个数据包建立目录
					FileUtils.forceMkdir(new File(lastDir));
					ZipFileUtils.decryptUnzip(unzipDir+filepath, lastDir);
					
					FileInfo fi = (FileInfo)XmlUtil.XmlToObject(lastDir + "/fileinfo.xml");
					// Only data packages are accepted. A header of any other file type ends the
					// whole request with a message naming the type expected on this system, even
					// if earlier packages were valid.
					if ((!FileInfo.T_BBDATA_GWY.equals(fi.getFiletype())) 
						&& (!FileInfo.T_BBDATA_SL.equals(fi.getFiletype()))) {
						String msg = "";
						if ("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
							msg = FileInfo.T_BBDATA_SL;
						} else if ("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
							msg = FileInfo.T_BBDATA_GWY;
						}
						out.print("{success:false,msg:'上传文件种类不对;\\r\\n当前上传的文件类型为:" + fi.getFiletype() + ";应为：" + msg + "'}");
						return null;
					}
					if (fi.getRandomCode() == null) {
						out.print("{success:false,msg:'数据包格式错误(随机码问题)'}");
						return null;
					}
					Map<String, String> unitMap = new HashMap();
					unitMap.put("impId", bkrsfileId);
					unitMap.put("packageUnNM", fi.getExpUnitName());
					boolean hasUint = false;
					Iterator its = cols.iterator();
					while (its.hasNext()) {
						DBRow tmpRow = (DBRow) its.next();
						String uname = tmpRow.getStringValue("NAME");
						// Matching uses the exact name after trimming both sides, and the first
						// top-level unit with that name wins.
						if (fi.getExpUnitName().trim().equals(uname.trim())) {
							String uid = tmpRow.getStringValue("ID");
							unitMap.put("mappingUnNM", uname);
							unitMap.put("mappingUnit", uid);
							hasUint = true;
							break;
						}
					}
					if (!hasUint) {
						unitMap.put("mappingUnNM", "");
						unitMap.put("mappingUnit", "");
					}
					unitList.add(unitMap);
				} catch (Exception e) {
					// A package that fails to decrypt or parse writes an error object, and the
					// loop goes on with the next package.
					out.print("{success:false,msg:'数据包格式错误'}");
				}
			}
			JSONArray jsonArr = JSONArray.fromObject(unitList);
			out.print("{success:true,impfileId:\"" + impfileId + "\",data:" + jsonArr.toString() + "}");
		} else {
			out.print("{success:false,msg:'解压文件失败'}");
		}
		return null;
	}




    /**
     * Sends data back to several units. For each unit id a separate data package is built as in
     * MultiDataExportFlow, with the sub-unit flag fixed to false and tp fixed to 1, so the label
     * says 返还. With more than one unit the packages are bundled into one zip under bak/ and the
     * single files are deleted after the link is printed; with one unit the link points at its own
     * package.
     */
    public ActionForward MultiDataGOExport(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception{
        long begin = System.currentTimeMillis();
        PrintWriter out = initOutPut(response);
        request.getSession();
        String[] unitIds = request.getParameter("UNITID").split(",");

        String RPTIDS = request.getParameter("RPTIDS");
        String year = request.getParameter("DATADATE");
        String hassub = "false";
        String tp = "1";
        if(hassub==null) hassub="false";
        boolean b_hassub = false;
        if(hassub.equalsIgnoreCase("true"))
            b_hassub=true;
        else
            b_hassub=false;
        if(unitIds.length<1)
        {
            outPrintlnErr(out, "请选择需要返回的单位！");
            return null;
        }
        UserSession user = UserSession.getUserSession(request);
        CollectInfo pathInfo = null;
        File[] fileList = new File[unitIds.length];
        // Each iteration creates its own CollectInfo and random code. After the loop, pathInfo
        // belongs to the last unit and supplies only the single-unit file name.
        for(int k = 0; k<unitIds.length; k++)
        {
            String unitId = unitIds[k];
            String unitIdText = sqlText(unitId);
            String yearText = sqlText(year);
            List list = UnitImp.getSubUnit(unitId,UnitImp.MY);
            String unitname = (String)((Object[])list.get(0))[1];
            pathInfo = new CollectInfo(request.getSession().getServletContext().getRealPath("/"), unitId, unitname ,"数据"+("0".equals(tp)?"上报":"返还")+"_"+(b_hassub?"包含下级数据":"")+"(" + year +")("+RPTIDS+")");

            TbDataUtil tbDataUtil = null;
            String randomcode = null;
            tbDataUtil = new TbDataUtil();
            randomcode = tbDataUtil.getRandomCode();
            FileInfo fi = new FileInfo(user.getUname(), unitId);
            fi.setSource("["+ unitname + "][" + year +"]");
            if ("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
                fi.setFiletype(FileInfo.T_BBDATA_GWY);
            }else if ("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
                fi.setFiletype(FileInfo.T_BBDATA_SL);
            }

            fi.setRptids(RPTIDS);
            fi.setDestination("数据上报");
            fi.setRandomCode(randomcode);
            fi.setExpUnitName(unitname);
            fi.setYear(year);

            try
            {
                Exporter i = ProcessorFactory.getExporter();
                outPrintln(out, "开始导出数据上报数据：单位：" + unitname + "(" + unitId + ") " + ";年份:" + year);
                outPrintln(out, "------------------------------------------------");
                outPrintln(out, "");

                // 报表编号以绑定参数传入
                String[] rptIdArr = RPTIDS.split(",", -1);
                // Report ids are bound as parameters, one ? per id. split with limit -1 keeps
                // empty entries so the marks match the array: R1,R2 gives ?,?, and R1, also gives
                // ?,? with an empty second id.
                StringBuilder marks = new StringBuilder();
                for (int r = 0; r < rptIdArr.length; r++) {
                    if (r > 0) marks.append(",");
                    marks.append("?");
                }
                String sql = "select t.TABLEID,t.TABLENAME from BK_TB_CONFIG t " +
                        " where t.RPTID in ("+marks+") order by t.ORDERID";
                BaseBO bo = new BaseBO();
                Collection co = bo.output(sql, (Object[]) rptIdArr);
                // As in MultiDataExportFlow, the data tables name UNITID as the column to rewrite,
                // and the unit table names ID and SID.
                tbDataUtil = new TbDataUtil(unitId, randomcode);
                tbDataUtil.setColname("UNITID");
                DBRow viewRow;
                for(Iterator it = co.iterator();it.hasNext();)
                {
                    viewRow = (DBRow)it.next();
                    String tableid = viewRow.getField("TABLEID").getValue().toString();

                    String tableName = viewRow.getField("TABLENAME").getValue().toString();

                    Table t = null;

                    if(JGlobals.isOracle())
                    {
                        if(b_hassub)
                            t = new Table(tableid," where UNITID like '"+unitIdText+"%' and datadate='" + yearText + "'", tbDataUtil);
                        else
                            t = new Table(tableid," where UNITID='"+unitIdText+"' and datadate='" + yearText + "'", tbDataUtil);
                    }
                    else if(JGlobals.isMysql())
                    {
                        if(b_hassub)
                            t = new Table(tableid," where UNITID like '"+unitIdText+"%' and datadate='" + yearText + "'", tbDataUtil);
                        else
                            t = new Table(tableid," where UNITID='"+unitIdText+"' and datadate='" + yearText + "'", tbDataUtil);
                    }
                    expAndOut(pathInfo, tableName, out, i, t);
                    fi.addRTable(t);
                }
                outPrintln(out, "------------------------------------------------");
                //-----------------导出单位信息----RS_UNMK-----------------------
                Table t = null;

                tbDataUtil = new TbDataUtil(unitId, randomcode);
                tbDataUtil.setColname("ID,SID");
                if (b_hassub){
                    t = new Table("RS_UNMK", " where ID like '"+unitIdText+"%'  and type='UN' and state=1", tbDataUtil);
                    expAndOut(pathInfo, "单位及下级单位信息", out, i, t);
                }else{
                    t = new Table("RS_UNMK", " where ID='"+unitIdText+"'  and type='UN' and state=1", tbDataUtil);
                    expAndOut(pathInfo, "单位信息", out, i, t);
                }



                fi.addRTable(t);
                outPrintln(out, "");
                outPrintln(out, "------------------------------------------------");

                outPrintln(out, "导出 数据上报 数据完成");

            } catch (Exception e)
            {
                // An error for one unit ends the whole request; units after it are not exported.
                outPrintln(out, "");
                outPrintln(out, "------------------------------------------------");
                outPrintlnErr(out, "导出 数据上报 数据错误："+e.getMessage());
                endOutPut(out);
                return null;
            }

            XmlUtil.ObjectToXml(fi,pathInfo.getDirectoryPath()+"fileinfo.xml");

            outPrintln(out, "------------------------------------------------" + "<br>");
            outPrintln(out, "......开始对文件【压缩】并进行【加密】");
            ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath());
            outPrintln(out, "......【压缩】【加密】 结束");
            outPrintln(out, "------------------------------------------------" + "<br>");
            //返回单个文件
            fileList[k] = new File(pathInfo.getGetWholeFilePath());
            // fileList keeps the package path for bundling after the working files are cleared.
            pathInfo.clearTempFiles();      //删除临时文件
        }

        String impfileId = getImpId();
        String zipFileName = pathInfo.getFileName();
        // doZipCode bundles the per-unit packages, with GBK entry names, into bak/, the folder the
        // openNewWin download link is served from.
        if(unitIds.length>1){
            zipFileName = "返还数据_" + impfileId + ".zip";
            ZipUtil.doZipCode(request.getSession().getServletContext().getRealPath("/") + "/bak/" + zipFileName, fileList, "GBK");
        }
        outPrintln(out, "......共花费" + (System.currentTimeMillis() - begin) / 1000 + "秒" );
        outPrintln(out, "------------------------------------------------<br>");
        openNewWin(zipFileName, request.getContextPath(), out);
        outPrintln(out, "<br>");
        outPrintln(out, "------------------------------------------------<br>");
        endOutPut(out);
        if (unitIds.length>1){
            for (int f = 0; f < fileList.length; f++) {
                fileList[f].delete();
            }
        }
        return null;
    }

    /**
     * Prepares a value for a single-quoted SQL literal. Null stays null; on MySQL each backslash
     * is doubled first, then every quote is doubled. O'Brien becomes O''Brien, and on MySQL a\b
     * becomes a\\b.
     */
    public static String sqlText(String value)
    {
        if (value == null)
            return null;
        String text = value;
        if (JGlobals.isMysql())
            text = text.replace("\\", "\\\\");
        return text.replace("'", "''");
    }

    /**
     * 查找指定目录下实现传输的数据文件
     * @param path 指定查询目录
     * @return 文件集合
     */
    public List searchFiles(String path)
    {
        // Lists the names, not the paths, of the .bkrs files directly inside path. Subfolders are
        // not searched, and a path that is not a directory gives an empty list; the caller
        // prefixes the folder again.
        List<String> impFiles = new ArrayList<String>();
        File f = new File(path);
        if(f.isDirectory())
        {
            String fileName = null;
            File[] fList = f.listFiles();
            for (int j = 0; j < fList.length; j++)
            {
                fileName = fList[j].getName();
                if (fileName.endsWith(".bkrs"))
                    impFiles.add(fileName);
            }
            return impFiles;
        }
        return impFiles;
    }

    /**
     * 人员基础数据导出向导
     */
    public ActionForward BaseDataExportFlow(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Exports the personnel base data of one unit (by default the user's root unit) together
        // with its sub-units. This covers the person main table, the unit table, each valid person
        // sub-table listed in target_manage, and photo files. Every table carries a TbDataUtil
        // with the package's random code and a delete clause containing #UNID#, the values
        // deleteData and updateTbData read from a Table and its TbDataUtil.
        long begin = System.currentTimeMillis();
        PrintWriter out = initOutPut(response);
        request.getSession();

        String unitId = request.getParameter("UNITID");
        UserSession user = UserSession.getUserSession(request);
        String rootunitid = user.getRootunitid();
        if(StringUtils.isBlank(unitId))
            unitId = rootunitid;
        // Unit lookup here is forced onto RS_UNMK, whatever the configured unit table.
        List list = UnitImp.getSubUnit(unitId, UnitImp.MY, "RS_UNMK");
        String unitIdText = sqlText(unitId);
        String unitname = (String)((Object[])list.get(0))[1];


        CollectInfo pathInfo = new CollectInfo(request.getSession().getServletContext().getRealPath("/"), unitId, unitname,"基础人员数据");

        FileInfo fi = new FileInfo(user.getUname(), unitId);

        TbDataUtil tbDataUtil = null;
        String randomcode = null;
        tbDataUtil = new TbDataUtil();
        randomcode = tbDataUtil.getRandomCode();
        fi.setRandomCode(randomcode);
        fi.setExpUnitName(unitname);
        fi.setSource(unitname);
        if ("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
            fi.setFiletype(FileInfo.T_BASEDATA_GWY);
        }else if ("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
            fi.setFiletype(FileInfo.T_BASEDATA_SL);
        }

        fi.setDestination("人员基础数据");
        fi.setYear(Calhelper.CovertDateToString(new Date(), "yyyy-MM-dd"));
        int haspic = 0;
        try
        {
            Exporter i = ProcessorFactory.getExporter();
            outPrintln(out, "开始导出人员基础数据......");
            outPrintln(out, "<hr>");
            outPrintln(out, "");
            Category outc = new Category("impId", "人员基础数据", "人员基础数据");
            fi.addCategory(outc);

            Table t = null;
            //-----------------导出 人员基础信息主集---------------------------------
            tbDataUtil = new TbDataUtil(unitId, randomcode);
            // Person rows name NID, MID and KID as the columns to rewrite and NID as the where
            // column, so updateTbData matches them by NID prefix. ID is set as the insert column.
            tbDataUtil.setColname("NID,MID,KID");
            tbDataUtil.setWherecolnames("NID");
            tbDataUtil.setInsertrpcol("ID");
            t = new Table("RS_A01", "where nid like '"+unitIdText+"%' ", false, tbDataUtil);
            // setChangeMeta(false) is applied to every table of this package.
            t.setChangeMeta(false);
            expAndOut(pathInfo, "RS_A01【人员基础信息主集】", out, i, t);
            // The delete clause is set after exporting, so it does not affect the rows selected.
            // It is stored for import, where #UNID# becomes the receiving unit code, e.g. where
            // nid like '001%'.
            t.setDeleteWhereClause("where nid like '#UNID#%' ");

            fi.addRTable(t);

            //-----------------导出 单位部门索引表----RS_UNMK-----------------------
            tbDataUtil = new TbDataUtil(unitId, randomcode);
            tbDataUtil.setColname("ID,SID");
            tbDataUtil.setWherecolnames("ID");

            t = new Table("RS_UNMK", "where state=1 and id like '"+unitIdText+"%'", false, tbDataUtil);

            t.setChangeMeta(false);
            expAndOut(pathInfo, "RS_UNMK【单位部门索引表】", out, i, t);
            t.setDeleteWhereClause("where id like '#UNID#%'");

            fi.addRTable(t);

            //-----------------导出 人员基础数据其他信息子集----RS_AXX-----------------------
            BaseBO bo = new BaseBO();
            //查找与人员关联的相关子集表数据并导出
            Collection rs_a_co = bo.output("select t.code CODE,t.name NAME from target_manage t where t.fcode='RS_A01' and t.type=1 and t.isvali='true' or t.code in('RS_A01_USERPIC') order by t.orderid asc");

            // In the query, and binds tighter than or, so RS_A01_USERPIC is listed even when it
            // fails the fcode, type and isvali tests.
            DBRow viewRow;
            if(rs_a_co != null && rs_a_co.size()>0){
                for (Iterator it = rs_a_co.iterator();it.hasNext();)
                {
                    viewRow = (DBRow)it.next();
                    String tableName = viewRow.getField("CODE").getValue().toString();
                    String tableDsc = viewRow.getField("NAME").getValue().toString();
                    try {
                        Table t_x;
                        // Sub-tables are selected by sid pointing to a person of the unit. On GWY
                        // systems RS_A02 also rewrites column A0201B and restricts the update by a
                        // where text. The photo table rewrites no column and names USERSID and SID
                        // as insert columns; all other sub-tables name ID and SID.
                        if ("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))
                                && "RS_A02".equals(tableName)){
                            tbDataUtil = new TbDataUtil(unitId, randomcode);
                            tbDataUtil.setColname("A0201B");
                            tbDataUtil.setInsertrpcol("ID,SID");
                            tbDataUtil.setWheresqltext("where sid in (select id from rs_a01 where nid like '#UNID#%')");

                            t_x = new Table(tableName, "where sid in (select id from rs_a01 where nid like '"+unitIdText+"%')", false, tbDataUtil);
                        }else if("RS_A01_USERPIC".equals(tableName)){
                            tbDataUtil = new TbDataUtil(unitId, randomcode);
                            tbDataUtil.setColname(null);
                            tbDataUtil.setInsertrpcol("USERSID,SID");
                            t_x = new Table(tableName, "where sid in (select id from rs_a01 where nid like '"+unitIdText+"%')", false, tbDataUtil);
                        }else{
                            tbDataUtil = new TbDataUtil(unitId, randomcode);
                            tbDataUtil.setColname(null);
                            tbDataUtil.setInsertrpcol("ID,SID");
                            t_x= new Table(tableName, "where sid in (select id from rs_a01 where nid like '"+unitIdText+"%')", false, tbDataUtil);
                        }
                        t_x.setChangeMeta(false);
                        expAndOut(pathInfo, tableName+"【"+tableDsc+"】", out, i, t_x);
                        t_x.setDeleteWhereClause("where sid in (select id from rs_a01 where nid like '#UNID#%')");

                        fi.addRTable(t_x);
                    } catch (TableNotFoundException e) {
                        outPrintlnErr(out, "表"+tableName+"【"+tableDsc+"】"+"不存在，未执行导出");
                    }
                }
            }

            //导出人员照片
            outPrintln(out, "......导出人员照片");
            // Photo paths of the unit's persons are read with the unit prefix as a bound
            // parameter. Rows with a blank path, or whose file does not exist under the webapp,
            // are skipped.
            Collection rs_pic_co = bo.output("select pic.picpath ,"+ BaseMap.name +"  name from  rs_a01_userpic pic  left join rs_a01 r on r.id = pic.sid where r.nid like ? ",
                    new Object[]{String.valueOf(unitId) + '%'});
            if (rs_pic_co != null && rs_pic_co.size() > 0) {
                for (Iterator it = rs_pic_co.iterator(); it.hasNext(); ) {

                    viewRow = (DBRow) it.next();
                    String pic = viewRow.getField("PICPATH").getValue().toString().replace("\\", "/"); //获得图片路径
                    String name = viewRow.getField("NAME").getValue().toString();

                    if (StringUtils.isBlank(pic) || !(new File(request.getSession().getServletContext().getRealPath(pic))).exists())
                        continue;

                    // A stored path such as upload/p/7/b.png gives picType .png and picPath
                    // upload/p/7/, with the one character before the dot dropped. The x and b
                    // variants of the image are then copied from that folder.
                    String picType = pic.substring(pic.lastIndexOf("."));  //获得图片后缀名

                    String picPath = pic.substring(0, pic.lastIndexOf(".") - 1);

                    String tempPicPath = request.getSession().getServletContext().getRealPath(picPath);

                    String direcPath = pathInfo.getDirectoryPath() + picPath;  //目标文件夹
                    File destDirec = new File(direcPath);
                    FileUtils.forceMkdir(destDirec);
                    // haspic is set as soon as one photo folder has been created, even if the copy
                    // that follows fails.
                    haspic = 1;
                    try {
                        // Source names are joined with a backslash to the real path of picPath,
                        // giving ...\x.png and ...\b.png.
                        FileUtils.copyFileToDirectory(new File(tempPicPath + "\\x" + picType), destDirec);
                        FileUtils.copyFileToDirectory(new File(tempPicPath + "\\b" + picType), destDirec);
                    } catch (Exception e) {
                        outPrintlnErr(out, "......导出  " + name + " 照片错误:" + e.getMessage());
                        continue;
                    }

                    // Each photo folder becomes a FileSet in the category with its two files, so
                    // the header lists the image files as well as the tables.
                    FileSet fs = new FileSet(tempPicPath, picPath);
                    outc.addFileSet(fs);
                    SingleFile f = new SingleFile(picPath + "x" + picType);
                    fs.addFile(f);
                    SingleFile f2 = new SingleFile(picPath + "b" + picType);
                    fs.addFile(f2);
                }
            }
            outPrintln(out, "......");
            outPrintln(out, "......导出人员照片完成");
            outPrintln(out, "......");
            outPrintln(out, "");
            outPrintln(out, "<hr>");
            outPrintln(out, "......导出人员基础数据完成");

        } catch (Exception e)
        {
            outPrintln(out, "");
            outPrintln(out, "<hr>");
            outPrintlnErr(out, "......导出人员基础数据错误："+e.getMessage());
            endOutPut(out);
            return null;
        }
        try{
            XmlUtil.ObjectToXml(fi,pathInfo.getDirectoryPath()+"fileinfo.xml");
            outPrintln(out, "<hr><br>");
            outPrintln(out, "......开始对文件【压缩】并进行【加密】");
            // encryptZipByFiles is given a count of two per registered table, plus one, plus
            // haspic: five tables with photos give 12.
            ZipFileUtils.encryptZipByFiles(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath(),fi.getrTableList().size()*2+1+haspic);
            outPrintln(out, "......【压缩】【加密】 结束");
            outPrintln(out, "<hr><br>");

            outPrintln(out, "......共花费" + (System.currentTimeMillis() - begin) / 1000 + "秒" );
            outPrintln(out, "<hr><br>");
        }catch(Exception e){
            // A failure while writing the header or zipping prints the message three times and
            // returns, with no download link and no cleanup.
            outPrintlnErr(out, "生成数据包异常！！！请重新生成。");
            outPrintlnErr(out, "生成数据包异常！！！请重新生成。");
            outPrintlnErr(out, "生成数据包异常！！！请重新生成。");
            outPrintln(out, "-" + "<br>");
            outPrintln(out, "-" + "<br>");
            outPrintln(out, "-" + "<br>");
            return null;
        }


        out.println("<script type=\"text/javascript\">parent.stopProssor();</script>");
        String zipFileName = pathInfo.getFileName();
        openNewWin(zipFileName, request.getContextPath(), out);
        outPrintln(out, "<hr><br>");
        out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");

        outPrintln(out, "<br>");
        outPrintln(out, "<br><br><br><br><br>");
        out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
        out.println("</body></html>");
        out.flush();
        pathInfo.clearTempFiles();
        return null;
    }


    /**
     * 基础数据导入：上传并解析数据包
     */
    public ActionForward BaseDataImp(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // First step for personnel base data. It performs the same upload and unpack as imp,
        // without the random-code check, builds the reply in a buffer with double-quoted values,
        // and flushes it at the end.
        response.setHeader("Content-Type", "text/html; charset=utf-8");
        PrintWriter out = response.getWriter();
        // 取得本次上传的ID
        String impId = getImpId();
        // 上传的基础目录
        String uploadPath = request.getSession().getServletContext().getRealPath("/") + "/temp/" + impId + "/";
        // 释放包的目录
        String releaseDir = uploadPath + "re/";
        FileUtils.forceMkdir(new File(uploadPath));
        FileUtils.forceMkdir(new File(releaseDir));
        // 开始上传
        FileItemFactory factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);
        List<FileItem> items = upload.parseRequest(request);
        String fileName = "";
        for (FileItem item : items) {
            String name = item.getFieldName();

            if ("bakefile".equals(name)) {
                File fullFile = new File(item.getName());
                fileName = fullFile.getName();
                File savedFile = new File(uploadPath, fullFile.getName());
                item.write(savedFile);
            }
        }
        if (StringUtils.isBlank(fileName)) {
            out.print("{success:false,msg:\"没有上传文件\"}");
            return null;
        }
        
        StringBuffer sb = new StringBuffer();        
        // 初始化XMLBEAN类
        try {
            ZipFileUtils.decryptUnzip(uploadPath + fileName, releaseDir);
            FileInfo fi = (FileInfo) XmlUtil.XmlToObject(releaseDir + "/fileinfo.xml");
            //获取本单位代码及名称
            UserSession user = UserSession.getUserSession(request);
            String rootunitid = user.getRootunitid();
            List list = UnitImp.getSubUnit(rootunitid,UnitImp.MY);
            String unitname = (String)((Object[]) list.get(0))[1] ;
            //*.xml文件内容
            JSONArray jsonArray = JSONArray.fromObject(fi.getCategoryList());
            sb.append("{data:").append(jsonArray.toString()).append(",addvcd:\"").append(fi.getExpaddvcd())
              .append("\",headInfo:\"");
            //*.xml文件头信息
            String headinfo = getHeadInfo(fi);
            headinfo += "接收单位信息<br/>";
            headinfo += "单位代码："+rootunitid+"<br/>";
            headinfo +="单位名称："+unitname+"<br/>";
            sb.append(headinfo).append("\",EXPUNITNAME:\"").append(fi.getExpUnitName()).append("\",impId:\"")
              .append(impId).append("\",importunitname:\"").append(unitname).append("\",importunitid:\"")
              .append(rootunitid).append("\",customerImpStyle:\"")
              .append(fi.isCustomerImpStyle())
              .append("\",success:true}");
        } catch (Exception e) {
            sb.append("{success:false,msg:\"数据包格式错误\"}");
        }
        out.print(sb.toString());
        out.flush();
        return null;
    }
    
    /**
     * 基础数据导入：执行导入
     */
    public ActionForward doBaseDataImp(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        long begin = System.currentTimeMillis();
        PrintWriter out = initOutPut(response);
        outPrintln(out, "开始导入\"人员基础数据\"......");
        outPrintln(out, "");
        String ucode = request.getParameter("UCODE");
        String newunname = request.getParameter("newunname");
        if (ucode == null || "".equals(ucode.trim())) {
            outPrintln(out, "<font color=\"red\">错误：导入单位编码，尚未匹配!</font>");
            return null;
        }
        // The unit table is fixed to RS_UNMK here, instead of the JGlobals.sysunmk setting that
        // doImp uses.
        String untb = "RS_UNMK";
        if ("0".equals(ucode));
        UnmkDAO dao = new UnmkDAO();
        // 判断单位是否在RS_UNMK
        String[] info = null;
        boolean bcreate = false;// 是否新建中间表 RS_UNMK 数据
        if ("-1".equals(ucode)) {// 被汇总单位在填报库不存在，根据下载表码自动生成填报库单位码
            // 获取当前单位在填报库的单位码
            String curunitid = UserSession.getUserSession(request).getRootunitid();
            // 获取下一级单位分配码
            String newucode = dao.getDownUnCode(curunitid, untb);
            if (newucode == null) {
                String ws = "";
                // The limit text built here has two nines, not three as in doImp.
                for (int i = 0; i < 2; i++) {
                    ws += "9";
                }
                outPrintln(out, "<font color=\"red\">错误：本单位最多只能接收" + ws + "家直属单位填报数据!</font>（可以将已撤销的单位进行删除）");
                return null;
            }
            ucode = curunitid + newucode;
            bcreate = true;
        } else {
            info = dao.getUNMKName(ucode, untb);
        }
        ImpExpBo bo = new ImpExpBo(new ImpExpPrinter(out));
        try {
            bo.imp(request.getSession().getServletContext().getRealPath("/"), request, ucode);
            if (info != null) {
                updateUMKinfo(info, ucode, untb);
            } else {
                updateUMKName(newunname, ucode, untb);
            }
            // 重新装在职位树表
            outPrintln(out, "重新装载机构职位树......");
            // Only the rs_unmk root row is reset here. On both paths the parent frame's
            // stopProssor is called, not onImpComplete.
            BaseBO.getInstance().getDatabase().executeQuery(new Query("update rs_unmk set sid ='-1' where id ='0' ", new Object[] {}));
            LoadDictionary loadDic = new LoadDictionary();
            loadDic.reLoadTable("RS_UN_UM");
            loadDic.reLoadTable("RS_UN_UM_TJ");
            loadDic.reLoadTable("DIC_UMK");
            DicLoadInstance.getInstance().setReloadAll(true);
        } catch (Exception e) {
            BaseBO.getInstance().getDatabase().executeQuery(new Query("update rs_unmk set sid ='-1' where id ='0' ", new Object[] {}));
            // 重新装在类型表
            LoadDictionary loadDic = new LoadDictionary();
            loadDic.reLoadTable("RS_UN_UM");
            loadDic.reLoadTable("RS_UN_UM_TJ");
            loadDic.reLoadTable("DIC_UMK");
            DicLoadInstance.getInstance().setReloadAll(true);
            outPrintlnErr(out, "导入\"人员基础库任务\"失败，失败原因" + e.getMessage());
            out.println("<script type=\"text/javascript\">parent.stopProssor();</script>");
            return null;
        }
        outPrintln(out, "");
        outPrintlnSuc(out, "导入\"人员基础库任务\"成功");
        outPrintln(out, "");
        outPrintln(out, "共花费" + (System.currentTimeMillis() - begin) / 1000 + "秒");
        out.println("<script type=\"text/javascript\">parent.stopProssor();</script>");
        outPrintln(out, "");
        outPrintln(out, "");
        return null;
    }
    
    /**
     * 多单位数据导出
     */
    public ActionForward MultiDataExport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        //单位(用逗号分隔)
        String[] unitIds = request.getParameter("UNITID").split(",");
        // Exports data for several units through ExpImpService.expData, one call per unit. hassub,
        // haszjk and hasjck each count as set only for true, ignoring case. With tp 1 each unit
        // gets only those selected reports it is assigned in TB_SET_UNIT for the year, and a unit
        // with none is skipped.
        long begin = System.currentTimeMillis();
        //导出版本 EXPTYPE
        request.getParameter("EXPTYPE");
        //报表(用逗号分隔)
        String RPTIDS = request.getParameter("RPTIDS");
        //年度
        String year = request.getParameter("DATADATE");
        //是否含下级单位
        String hassub = request.getParameter("hassub");
        //是否含在职库
        String haszjk = request.getParameter("haszjk");
        //是否含退休库
        String hasjck = request.getParameter("hasjck");
        // 导出类型，tp=1 时只导出该单位已设置的报表
        String tp = request.getParameter("tp");
        
        if (hassub == null) {
            hassub = "false";
        }
        boolean b_hassub = false;
        if (hassub.equalsIgnoreCase("true")) {
            b_hassub = true;
        } else {
            b_hassub = false;
        }

        if (haszjk == null) {
            haszjk = "false";
        }
        boolean b_haszjk = false;
        if (haszjk.equalsIgnoreCase("true")) {
            b_haszjk = true;
        } else {
            b_haszjk = false;
        }

        if (hasjck == null) {
            hasjck = "false";
        }
        boolean b_hasjck = false;
        if (hasjck.equalsIgnoreCase("true")) {
            b_hasjck = true;
        } else {
            b_hasjck = false;
        }
        //当前登录用户名 
        UserSession user = UserSession.getUserSession(request);
        String uname = user.getUname();
        //要导出的包信息
        CollectInfo pathInfo = null;
        PrintWriter out = initOutPut(response);
        request.getSession();
        ProcessorFactory.getExporter();
        ExpImpService expimpservice = new ExpImpService();
        //导出的文件列表
        File[] fileList = new File[unitIds.length];
        String sql ="select T.TBID from TB_SET_UNIT t where t.tbunitid = ? and t.rpid = ? ";
        BaseBO bo = new BaseBO();
        for (int k = 0; k < unitIds.length; k++) {
            String unitId = unitIds[k];
            //报表列表
            String rparr = RPTIDS;
            // For RPTIDS R1,R2,R3 and assigned rows R2 and R5, rparr becomes R2. Kept ids follow
            // the order of the query, and a row with a null TBID is ignored.
            if("1".equals(tp)){
                Collection co = bo.output(sql,new Object[]{unitId,year});
                Iterator it = co.iterator();
                boolean f = false;
                StringBuffer bf = new StringBuffer();
                while (it.hasNext()) {
                    DBRow viewRow = (DBRow) it.next();
                    if(viewRow.getField("TBID").getValue()==null){
                        continue;
                    }
                   String tbid = viewRow.getField("TBID").getValue().toString();
                   String[] rp = RPTIDS.split(",");
                   for (int n = 0; n < rp.length; n++) {
                      if(tbid.equals(rp[n])){
                         if(f){
                            bf.append(",");
                         }
                          bf.append(tbid);
                          f = true;
                     }
                   }
                }
                if("".equals(bf.toString())){
                    continue;
                }
                rparr = bf.toString();
            }
            
            // expData receives this action and the writer. A null map aborts the whole request,
            // and an empty map means nothing was exported for that unit. Otherwise the map holds
            // the package file under file and its CollectInfo under info.
            Map map = expimpservice.expData(this,request, out, unitId, tp, b_hassub, b_hasjck, b_haszjk, year, rparr,uname);

            // 导出中止
            if (map == null) {
                return null;
            }
            //导出成功
            if (!map.isEmpty()) {
                File file = (File) map.get("file");
                pathInfo = (CollectInfo) map.get("info");
                fileList[k] = file;
            } 
        }

        //本次导出ID
        String impfileId = getImpId();
        // pathInfo is the CollectInfo of the last unit that produced a package; null means no unit
        // produced one.
        if (pathInfo == null) {
            outPrintlnErr(out, "未导出返回数据，正确请选择 套表与对应的填报单位<br>");
            outPrintln(out, "------------------------------------------------<br>");
            return null;
        }
        //zip文件名
        String zipFileName = pathInfo.getFileName();
        //多单位返回
        if (unitIds.length > 1) {
            // With several units the packages are bundled. fileList entries of skipped units are
            // null, and only non-null entries are deleted afterwards.
            zipFileName = "返还数据_" + impfileId + ".zip";
            ZipUtil.doZipCode(request.getSession().getServletContext().getRealPath("/") + "/bak/" + zipFileName, fileList, "GBK");
        }
        outPrintln(out, "......共花费" + (System.currentTimeMillis() - begin) / 1000 + "秒");
        outPrintln(out, "------------------------------------------------<br>");
        // 打开导出新窗口
        openNewWin(zipFileName, request.getContextPath(), out);
        outPrintln(out, "<br>");
        outPrintln(out, "------------------------------------------------<br>");
        endOutPut(out);
        //删除zip前面的小文件，有且只有多单位时，才需要执行删除操作
        if (unitIds.length > 1) {
            for (int f = 0; f < fileList.length; f++) {
                // 未导出的单位没有文件
                if (fileList[f] != null) {
                    fileList[f].delete();
                }
            }
        }
        return null;
    }

    /** Exports one table into the export folder, telling the page which table it is doing. */
    public void expAndOut(CollectInfo pathInfo, String title, PrintWriter out, Exporter exporter, Table t)
            throws TableNotFoundException {
        // Prints the escaped title before exporting and ...完成 only after exportTable returns, so a
        // failing table leaves its line unfinished on the page. TableNotFoundException is passed
        // on, so each caller decides whether to skip the table or abort.
        outPrint(out, "......导出表 <FONT  COLOR=#00CC00>" + escapeHtml(title) + "</FONT>..........");
        exporter.exportTable(pathInfo.getDirectoryPath(), t);
        outPrintln(out, "...完成");
    }

    /**
     * Flushes after every message so progress reaches the browser while a long export is still
     * running.
     */
    private static void outPrint(PrintWriter out, String message) {
        out.print(message);
        out.flush();
    }

    /** A message in green: the step went well. */
    public static void outPrintlnSuc(PrintWriter out, String message) {
        // Each line is followed by a script that scrolls the page to the bottom.
        out.println("<FONT  COLOR=\"#00dd00\">" + message + "</FONT><br/>");
        out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
        out.flush();
    }

    /** Link to the finished file (written under bak/, served by ImpExpAction's download) and opens it. */
    public static void openNewWin(String fileName, String contextPath, PrintWriter out) throws java.io.UnsupportedEncodingException {
        // The file name is URL-encoded twice, so the download handler has to decode it twice: a
        // b.zip becomes a+b.zip and then a%2Bb.zip. The link is printed and also opened at once
        // with window.open.
        String url = contextPath + "/ImpExpAction.do?method=download&fileName="
                + java.net.URLEncoder.encode(java.net.URLEncoder.encode(fileName, "utf-8"), "utf-8");
        out.println("完成压缩，点击<a href=\"" + url + "\">" + escapeHtml(fileName) + "</a>进行下载"
                + "<script type=\"text/javascript\">window.open('" + url + "')</script><br/>");
        out.flush();
    }
}
