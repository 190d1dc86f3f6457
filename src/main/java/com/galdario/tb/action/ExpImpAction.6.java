package com.galdario.tb.action;
import com.galdario.impexp.DateUtils;
import com.galdario.impexp.ZipFileUtils;
import com.galdario.impexp.bo.xml.FileInfo;
import com.galdario.impexp.bo.xml.Table;
import com.galdario.impexp.bo.xml.XmlUtil;
import com.galdario.impexp.datautil.TbDataUtil;
import com.galdario.impexp.processor.Exporter;
import com.galdario.impexp.processor.ProcessorFactory;
import com.galdario.passport.UserSession;
import com.galdario.tb.bo.CollectInfo;
import com.galdario.tb.dao.TbDAO;
import com.galdario.tb.util.UnitImp;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.unmk.UnmkDAO;

import java.io.File;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExpImpAction extends BaseServiceAction {

	/**
	 * 多表导出
	 */
	public ActionForward MultiDataExportFlow(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		long begin = System.currentTimeMillis();

		PrintWriter out = initOutPut(response);

		//=======================
		request.getSession();
		String unitId = request.getParameter("UNITID");
		String RPTIDS = request.getParameter("RPTIDS");
		String year = request.getParameter("DATADATE");
		String hassub = request.getParameter("hassub");
		String tp = request.getParameter("tp");
		if(hassub==null) hassub="false";
		boolean b_hassub = false;
		if(hassub.equalsIgnoreCase("true")){
			b_hassub = true;
		}else{
			b_hassub = false;
		}
		//=========================

		UserSession user = UserSession.getUserSession(request);
		List list = UnitImp.getSubUnit(unitId, 0);
		String unitname = (String) ((Object[]) list.get(0))[1];

		CollectInfo pathInfo = new CollectInfo(request.getSession()
				.getServletContext().getRealPath("/"), unitId, unitname, "数据"+("0".equals(tp)? "上报" : "返还")+ "_" +
						(b_hassub?"包含下级数据":"") + "(" + year+")(" + RPTIDS + ")");
		//======================================
		TbDataUtil tbDataUtil=null;
		String randomcode=null;
			tbDataUtil = new TbDataUtil();
			randomcode = tbDataUtil.getRandomCode();

		FileInfo fi = new FileInfo(user.getUname(), unitId);
		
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

				String sql = "select t.TABLEID,t.TABLENAME from BK_TB_CONFIG t  where t.RPTID in ('" + RPTIDS.replaceAll(",", "','") + "') order by t.ORDERID";

				BaseBO bo = new BaseBO();
				Collection co = bo.output(sql);
				Iterator it = co.iterator();
				tbDataUtil = new TbDataUtil(unitId,randomcode);
				tbDataUtil.setColname("UNITID");
				while (it.hasNext()) {
					DBRow viewRow = (DBRow) it.next();
					String tableid = viewRow.getField("TABLEID").getValue().toString();
					String tableName = viewRow.getField("TABLENAME").getValue().toString();

					Table t = null;
					if (JGlobals.isOracle()) {
						if (b_hassub)
							t = new Table(tableid, " where UNITID like '" + unitId + "%' and datadate=" + year,tbDataUtil);
						else
							t = new Table(tableid, " where UNITID='" + unitId + "' and datadate=" + year,tbDataUtil);
					} else if (JGlobals.isMysql()) {
						if (b_hassub)
							t = new Table(tableid, " where UNITID like '" + unitId + "%' and datadate=" + year,tbDataUtil);
						else
							t = new Table(tableid, " where UNITID='" + unitId + "' and datadate=" + year,tbDataUtil);
					}
					expAndOut(pathInfo, tableName, out, exporter, t);
					fi.addRTable(t);
				}
			outPrintln(out, "------------------------------------------------");

			/**
			 * 添加 单位编码、单位信息 到zip包
			 */
			Table t = null;
			tbDataUtil = new TbDataUtil(unitId,randomcode);
			tbDataUtil.setColname("ID,SID");
			if(b_hassub){
				t = new Table("RS_UNMK",
						" where ID like '" + unitId	+ "%'  and type='UN' and state=1",tbDataUtil);
				expAndOut(pathInfo, "单位及下级单位信息", out, exporter, t);
			}else{
				t = new Table("RS_UNMK",
						" where ID='" + unitId	+ "'  and type='UN' and state=1",tbDataUtil);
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
			b_hassub = false;
		}else{
			b_hassub = true;
		}
		//=========================

		UserSession user = UserSession.getUserSession(request);
		List list = UnitImp.getSubUnit(unitId, 0);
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

			String sql = "select t.TABLEID,t.TABLENAME from BK_TB_CONFIG t  where t.RPTID='" + rptID + "' order by t.ORDERID";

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
						t = new Table(tableid, " where UNITID like '" + unitId + "%' and datadate=" + year);
					else
						t = new Table(tableid, " where UNITID='" + unitId + "' and datadate=" + year);
				} else if (JGlobals.isMysql()) {
					if (b_hassub)
						t = new Table(tableid, " where UNITID like '" + unitId + "%' and datadate=" + year);
					else
						t = new Table(tableid, " where UNITID='" + unitId + "' and datadate=" + year);
				}
				expAndOut(pathInfo, tableName, out, exporter, t);
				fi.addRTable(t);
			}

			outPrintln(out, "------------------------------------------------");

			/**
			 * 添加 报表总说明 到 ZIP包
			 */
			Table t = null;
			if (b_hassub)
				t = new Table("reportalldesc", "where UNITID like '" + unitId + "%' and descdate=" + year);
			else
				t = new Table("reportalldesc", "where UNITID='" + unitId + "' and descdate=" + year);

			expAndOut(pathInfo, "报表总说明", out, exporter, t);
			fi.addRTable(t);

			/**
			 * 添加 报表分表说明 到zip包
			 */
			if (b_hassub)
				t = new Table("reportdesc", " where UNITID like '" + unitId + "%' and descdate=" + year);
			else
				t = new Table("reportdesc", " where UNITID='" + unitId + "' and descdate=" + year);

			expAndOut(pathInfo, "报表分表说明", out, exporter, t);
			fi.addRTable(t);

			/**
			 * 添加 单位编码 到ZIP包
			 */
			t = new Table("RS_UNMK",
					" where ID like '" + unitId	+ "%'  and type='UN' and state=1");
			expAndOut(pathInfo, "本级单位及下级单位 编码信息", out, exporter, t);
			fi.addRTable(t);

			t = new Table("RS_B01",
					" where ID in " +
					"(select unmk.ID from RS_UNMK unmk " +
					"where unmk.ID like '" + unitId	+ "%'  and unmk.type='UN')");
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
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		String impId = getImpId();
		String uploadPath = request.getSession().getServletContext().getRealPath(
				"/")
				+ "/temp/" + impId + "/";
		String releaseDir = uploadPath + "re/";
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
		try {
			ZipFileUtils
					.decryptUnzip(uploadPath + fileName, releaseDir);
			FileInfo fi = (FileInfo) XmlUtil.XmlToObject(releaseDir
					+ "/fileinfo.xml");
			if(fi.getRandomCode()==null){
				out.print("{success:false,msg:'数据包格式错误(随机码问题)'}");
				return null;
			}
			UserSession user = UserSession.getUserSession(request);
			String rootunitid = user.getRootunitid();
			List list = UnitImp.getSubUnit(rootunitid, 0);

			String unitname = (String) ((Object[]) list.get(0))[1];

			TbDAO dao = new TbDAO();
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

}
