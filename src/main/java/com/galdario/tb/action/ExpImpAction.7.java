package com.galdario.tb.action;

import com.galdario.impexp.ZipFileUtils;
import com.galdario.impexp.action.ImpExpPrinter;
import com.galdario.impexp.bo.ImpExpBo;
import com.galdario.impexp.bo.xml.FileInfo;
import com.galdario.impexp.bo.xml.Table;
import com.galdario.impexp.bo.xml.XmlUtil;
import com.galdario.impexp.datautil.TbDataUtil;
import com.galdario.passport.UserSession;
import com.galdario.tb.dao.TbDAO;
import com.galdario.tb.util.UnitImp;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.lantaria.templateapi.DBDataUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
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
			List list =UnitImp.getSubUnit(rootunitid, 0);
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
	public void deleteData(String tabCode,String ucode,Table te,FileInfo fi){
		String delSql = null;
		DBDataUtil dbDataUtil = null;
		TbDataUtil tbDataUtil=te.getTbDataUtil();
		boolean isLike=false;
		boolean ry=false;//为true时按删除条件整表删除，不带参数
		if(te.getDeleteWhereClause().indexOf("%")!=-1){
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
					delSql = "delete from " + tabCode+ " where "+tbDataUtil.getColnames().toArray()[0]+" like ?";
				}else{
					delSql = "delete from " + tabCode+ " where "+tbDataUtil.getColnames().toArray()[0]+" = ?";
				}
			}else{
				delSql ="delete from "+tabCode;
				if(StringUtils.isNotBlank(te.getDeleteWhereClause())){
					if(ucode!=null){
						delSql += " "+te.getDeleteWhereClause().replaceAll("#UNID#", ucode);
					}else{
						delSql += " "+te.getDeleteWhereClause();
					}
				}
				ry=true;
			}
			dbDataUtil = new DBDataUtil();
			dbDataUtil.openTransaction();
			if(isLike) {
				ucode = ucode + "%";
			}
			boolean flag = false;
			if(ry){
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
	public void deleteData2015(String tabCode,String ucode,Table te,FileInfo fi){
		String delSql = null;
		DBDataUtil dbDataUtil = null;
		te.getTbDataUtil();
		boolean isLike=false;
		boolean ry=false;
		if(te.getDeleteWhereClause().indexOf("%")!=-1){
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
			if(ry){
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
		String updSql = "update "+ tabCode +" t set ";
		List<String> params=new ArrayList<String>();
		DBDataUtil dbDataUtil = null;
		int udigit=3;//单位编码每级的位数
		try {
			boolean flag = false;
			int i =1;
			int size=tbDataUtil.getColnames().size();
			for(String colname:tbDataUtil.getColnames()){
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
}
