package com.galdario.tb.action;

import com.galdario.dictionary.DicLoadInstance;
import com.galdario.dictionary.model.LoadDictionary;
import com.galdario.impexp.ZipFileUtils;
import com.galdario.impexp.action.ImpExpPrinter;
import com.galdario.impexp.bo.ImpExpBo;
import com.galdario.impexp.bo.xml.FileInfo;
import com.galdario.impexp.bo.xml.XmlUtil;
import com.galdario.passport.UserSession;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.query.Query;
import com.lantaria.unmk.UnmkDAO;
import com.lantaria.util.ZipUtil;

import java.io.File;
import java.io.PrintWriter;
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
	 * 导入单位数据包。
	 */
	public ActionForward doImp(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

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
			bo.imp(request.getSession().getServletContext().getRealPath("/"),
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
	 * 导入2015版数据文件。
	 */
	public ActionForward doImp2015(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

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
		long begin = System.currentTimeMillis();
		java.io.PrintWriter out = this.initOutPut(response);
		String files = request.getParameter("units");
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
		if (ZipUtil.unZipCode(uploadPath + File.separator + fileName, unzipDir, "GBK")) {
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
			impFiles = this.searchFiles(unzipDir);         //查找解压出的加密数据包
			String bznodesql = "select ID ,NAME from " + JGlobals.getInstance().getProperty("JGlobals.sysunmk") + " where sid ='0' ";
			Collection cols = BaseBO.getInstance().getDatabase().output(bznodesql, new String[0]);
			List<Map<String, String>> unitList = new ArrayList();
			
			for (int i = 0; i < impFiles.size(); i++) {
				String filepath = impFiles.get(i);
				try {
					String bkrsfileId = this.getImpId();
					String lastDir = releaseDir + bkrsfileId + "/";     //在re中为每个数据包建立目录
					FileUtils.forceMkdir(new File(lastDir));
					ZipFileUtils.decryptUnzip(unzipDir+filepath, lastDir);
					
					FileInfo fi = (FileInfo)XmlUtil.XmlToObject(lastDir + "/fileinfo.xml");
					if ((!FileInfo.T_BBDATA_GWY.equals(fi.getFiletype())) 
						&& (!FileInfo.T_BBDATA_SL.equals(fi.getFiletype()))) {
						String msg = "";
						if ("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
							msg = FileInfo.T_BBDATA_SL;
						} else if ("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
							msg = FileInfo.T_BBDATA_GWY;
						}
						out.print("{success:false,msg:'上传文件种类不对;\r\n当前上传的文件类型为:" + fi.getFiletype() + ";应为：" + msg + "'}");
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
						String uname = (String) tmpRow.getStringValue("NAME");
						if (fi.getExpUnitName().trim().equals(uname.trim())) {
							String uid = (String) tmpRow.getStringValue("ID");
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

}
