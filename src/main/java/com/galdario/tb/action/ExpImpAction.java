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

public class ExpImpAction extends BaseServiceAction {

/**
* <members>
* <method  name="ExportValidateFlow"  desc="校验并确定导出的参数流程"/>
* </members>
*/
public ActionForward ExportValidateFlow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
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
			List list = UnitImp.getSubUnit(unitID,0);//当前的单位
			// Falls back to the raw unit id when the unit query returns no row.
			request.setAttribute("UNITNAME",list.size()>0?((Object[])list.get(0))[1]:unitID);

			HttpSession session = request.getSession();
			session.setAttribute("exp_rptId", rptID);
			session.setAttribute("exp_year", year);
			session.setAttribute("exp_unit", unitID);

			DefineRptIsDoing rptflag=new DefineRptIsDoing();
			// A null or non-numeric year, when the session has no rpid either, throws
			// NumberFormatException here.
			boolean rptFlag = rptflag.RptIsDoingZnsh(rptID, Integer.parseInt(year));
			request.setAttribute("expimp.flag", new Boolean(rptFlag));
			BaseBO bo=new BaseBO();
			List Params=new ArrayList();
			Params.add(unitID);
			long subsize=bo.getSize(UnitImp.DsubunitCountsql, Params.toArray());
			request.setAttribute("expimp.colectunit", new Boolean(subsize>0));
			// The collected flag is only set when the unit has sub-units. Otherwise the page gets
			// no expimp.colect attribute.
			if(subsize>0){
				int collect=rptflag.isCollected(rptID, Integer.parseInt(year), unitID);
				request.setAttribute("expimp.colect",  new Boolean(collect>0));		
			}
			// expimp.pass is only set while the report flag is true.
			if(rptFlag){
				int pass=rptflag.isPassed(rptID, Integer.parseInt(year), unitID);
				request.setAttribute("expimp.pass", new Integer(pass));
			}
			int descstate=rptflag.isDesc(rptID, Integer.parseInt(year), unitID);
			request.setAttribute("expimp.desc", new Integer(descstate));			
			return new ActionForward("/bkcomp/tb/export_import/export/inputFileName.jsp");
	}

	private List getTbYear(){
		Hashtable yH=new Hashtable();
		new BaseBO();
		boolean isDM= false;
		// The connection is closed in the finally block. A SQLException is only printed, and
		// whatever years were read before it are still returned.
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
				// A stored rptyear can hold several comma-separated years, so each one is added on
				// its own.
				String[] years=rs.getString(1).split(",");
				for(int i=0;i<years.length;i++){
					// contains() checks the map's values, and every value equals its key, so this
					// works as a key check and keeps only the first occurrence of each year.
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
			public int compare(Object o1, Object o2) {
				int p1=Integer.parseInt((String)o1);
				int p2=Integer.parseInt((String)o2);
				// Sorts years in descending numeric order. Equal values return -1, but duplicates
				// were already removed above. A year that is not numeric throws
				// NumberFormatException out of this method.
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
		
		PrintWriter out=initOutPut(response);//初始化输出
		HttpSession session = request.getSession();
		String outtmpids = request.getParameter("outtmpids");
		boolean binclude_std = Boolean.parseBoolean(request.getParameter("binclude_std"));
		boolean binclude_fuc = Boolean.parseBoolean(request.getParameter("binclude_fuc"));
		boolean binclude_cy = Boolean.parseBoolean(request.getParameter("binclude_cy"));
				
		// A null outtmpids throws here, before the blank check further down. A blank value yields
		// one empty code, which then reaches the per-code table loop.
		String[] all_codes = outtmpids.split(",");
		// Drops duplicate codes. Hashtable gives no order, so cal_tbcodes and every list built
		// from it come out in no fixed order.
		Hashtable cal_tbcodeH=new Hashtable();
		for(int i=0;i<all_codes.length;i++){
			if(cal_tbcodeH.get(all_codes[i])==null){
				cal_tbcodeH.put(all_codes[i],all_codes[i]);
			}
		}
		String[] cal_tbcodes =(String[])cal_tbcodeH.keySet().toArray(new String[0]);

		UserSession user = UserSession.getUserSession(request);
		String rootunitid =user.getRootunitid();
		List list = UnitImp.getSubUnit(rootunitid,0);
		// Assumes the root unit has at least one row. An empty list throws
		// IndexOutOfBoundsException, and this is outside the try, so no error text is printed.
		String unitname = (String)((Object[])list.get(0))[ 1 ];

		CollectInfo pathInfo=new CollectInfo(request.getSession().getServletContext().getRealPath("/"),rootunitid,unitname,"SAL工资发放类别");
		
		
		FileInfo fi =new FileInfo(user.getUname(),rootunitid);//文件头信息		
		fi.setSource(unitname);
		// The report id list in the file header is ';'-joined, while the console line below is
		// ','-joined.
		fi.setRptids(cal_tbcodes.length>0?StringHelper.join(";",cal_tbcodes):"");
		fi.setDestination("SAL工资发放类别配置");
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
			
			// With blank outtmpids, none of the category tables are exported. The std, fuc and cy
			// groups still run on their own flags.
			if(!StringUtils.isBlank(outtmpids)){
			
			// 单引号转义，避免拼入SQL条件时破坏语句
			String _cal_tbcodes=StringHelper.join(",",cal_tbcodes).replace("'","''");
			// Turns "A,B" into "A','B" so that, wrapped in "('...')", it becomes the IN list
			// ('A','B'). Quotes are doubled first, so this only rewrites the commas that join the
			// codes.
			_cal_tbcodes=_cal_tbcodes.replaceAll(",","','");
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
			
			// BK_SAL_OFFER is exported in full with no filter, unlike the CAT_CODE-filtered tables
			// above.
			Table nrp_t3_1 =new Table("BK_SAL_OFFER","",true);
			expAndOut(pathInfo,"BK_SAL_OFFER【Sal工资发放类别_批次_配置】",out,e,nrp_t3_1);
			fi.addRTable(nrp_t3_1);
			
			Hashtable TarH=new Hashtable();
			Hashtable TarVH=new Hashtable();
			for(String cat_code:cal_tbcodes){
				// Table-name key: upper-cased, hyphens removed, then the first 10 characters. For
				// example, "ab-cd-ef-gh-ij" gives "ABCDEFGHIJ". A code shorter than 10 characters
				// after this throws StringIndexOutOfBoundsException, which the catch below reports
				// as an export error. Two codes that share those 10 characters map to the same
				// table.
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
			// TARGET_* rows are keyed by the BK_SAL_CY_ table names, and view rows by the
			// VIEW_SAL_ names, built in the loop above.
			if(TarH.size()>0){	
//				导出 指标表	部分
				String[] Tar_Codes=(String[])TarH.keySet().toArray(new String[0]);		
				String[] TarV_Codes=(String[])TarVH.keySet().toArray(new String[0]);			
				String _Tar_Codes=StringHelper.join(",",Tar_Codes).replace("'","''");
				_Tar_Codes=_Tar_Codes.replaceAll(",","','");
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
				// Only the formula table is marked for incremental import. The other tables use
				// the Table default.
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
		outPrintln(out,"......开始对文件【压缩】并进行【加密】");
		// Compresses and encrypts the directory into the single download file. It must happen
		// before clearTempFiles removes the directory's files.
		ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath());
		outPrintln(out,"......【压缩】【加密】 结束");
		outPrintln(out,"------------------------------------------------<br>");
		
		//计算总用时间
		outPrintln(out,"......共花费"+(System.currentTimeMillis() - begin)/1000+"秒");
		outPrintln(out,"------------------------------------------------<br>");
		// Stops the progress indicator in the parent frame before the download window is opened.
		out.println("<script type=\"text/javascript\">parent.stopProssor();</script>");
		

		openNewWin(pathInfo.getFileName(),request.getContextPath(),out);//弹出窗口
		outPrintln(out,"<br>");	
		outPrintln(out,"<br>");
		
		out.println("</body></html>");
		out.flush();		
		pathInfo.clearTempFiles();
		return null;	
	}
	}
