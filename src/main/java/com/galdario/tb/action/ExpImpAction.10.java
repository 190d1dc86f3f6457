package com.galdario.tb.action;

import com.galdario.dictionary.DicLoadInstance;
import com.galdario.dictionary.model.LoadDictionary;
import com.galdario.impexp.ZipFileUtils;
import com.galdario.impexp.action.ImpExpPrinter;
import com.galdario.impexp.bo.ImpExpBo;
import com.galdario.impexp.bo.xml.FileInfo;
import com.galdario.impexp.bo.xml.XmlUtil;
import com.galdario.impexp.processor.ProcessorFactory;
import com.galdario.passport.UserSession;
import com.galdario.tb.bo.CollectInfo;
import com.galdario.tb.service.ExpImpService;
import com.galdario.tb.util.UnitImp;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.query.Query;
import com.lantaria.unmk.UnmkDAO;
import com.lantaria.util.ZipUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
     * 基础数据导入：上传并解析数据包
     */
    public ActionForward BaseDataImp(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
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
            List list = UnitImp.getSubUnit(rootunitid,0);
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
        if (pathInfo == null) {
            outPrintlnErr(out, "未导出返回数据，正确请选择 套表与对应的填报单位<br>");
            outPrintln(out, "------------------------------------------------<br>");
            return null;
        }
        //zip文件名
        String zipFileName = pathInfo.getFileName();
        //多单位返回
        if (unitIds.length > 1) {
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
}
