package com.galdario.tb.action;
import com.galdario.impexp.ZipFileUtils;
import com.galdario.impexp.bo.xml.Category;
import com.galdario.impexp.bo.xml.FileInfo;
import com.galdario.impexp.bo.xml.FileSet;
import com.galdario.impexp.bo.xml.SingleFile;
import com.galdario.impexp.bo.xml.Table;
import com.galdario.impexp.bo.xml.XmlUtil;
import com.galdario.impexp.datautil.TbDataUtil;
import com.galdario.impexp.processor.Exporter;
import com.galdario.impexp.processor.ProcessorFactory;
import com.galdario.impexp.processor.TableNotFoundException;
import com.galdario.passport.UserSession;
import com.galdario.tb.bo.CollectInfo;
import com.galdario.tb.util.UnitImp;
import com.galdario.util.Calhelper;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.util.ZipUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExpImpAction extends BaseServiceAction {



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
        for(int k = 0; k<unitIds.length; k++)
        {
            String unitId = unitIds[k];
            String unitIdText = sqlText(unitId);
            String yearText = sqlText(year);
            List list = UnitImp.getSubUnit(unitId,0);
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
                StringBuilder marks = new StringBuilder();
                for (int r = 0; r < rptIdArr.length; r++) {
                    if (r > 0) marks.append(",");
                    marks.append("?");
                }
                String sql = "select t.TABLEID,t.TABLENAME from BK_TB_CONFIG t " +
                        " where t.RPTID in ("+marks+") order by t.ORDERID";
                BaseBO bo = new BaseBO();
                Collection co = bo.output(sql, (Object[]) rptIdArr);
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
            pathInfo.clearTempFiles();      //删除临时文件
        }

        String impfileId = getImpId();
        String zipFileName = pathInfo.getFileName();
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

    private static String sqlText(String value)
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
        long begin = System.currentTimeMillis();
        PrintWriter out = initOutPut(response);
        request.getSession();

        String unitId = request.getParameter("UNITID");
        UserSession user = UserSession.getUserSession(request);
        String rootunitid = user.getRootunitid();
        if(StringUtils.isBlank(unitId))
            unitId = rootunitid;
        List list = UnitImp.getSubUnit(unitId, 0, "RS_UNMK");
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
            tbDataUtil.setColname("NID,MID,KID");
            tbDataUtil.setWherecolnames("NID");
            tbDataUtil.setInsertrpcol("ID");
            t = new Table("RS_A01", "where nid like '"+unitIdText+"%' ", false, tbDataUtil);
            t.setChangeMeta(false);
            expAndOut(pathInfo, "RS_A01【人员基础信息主集】", out, i, t);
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

            DBRow viewRow;
            if(rs_a_co != null && rs_a_co.size()>0){
                for (Iterator it = rs_a_co.iterator();it.hasNext();)
                {
                    viewRow = (DBRow)it.next();
                    String tableName = viewRow.getField("CODE").getValue().toString();
                    String tableDsc = viewRow.getField("NAME").getValue().toString();
                    try {
                        Table t_x;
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
            Collection rs_pic_co = bo.output("select pic.picpath ,"+ BaseMap.name +"  name from  rs_a01_userpic pic  left join rs_a01 r on r.id = pic.sid where r.nid like ? ",
                    new Object[]{String.valueOf(unitId) + '%'});
            if (rs_pic_co != null && rs_pic_co.size() > 0) {
                for (Iterator it = rs_pic_co.iterator(); it.hasNext(); ) {

                    viewRow = (DBRow) it.next();
                    String pic = viewRow.getField("PICPATH").getValue().toString().replace("\\", "/"); //获得图片路径
                    String name = viewRow.getField("NAME").getValue().toString();

                    if (StringUtils.isBlank(pic) || !(new File(request.getSession().getServletContext().getRealPath(pic))).exists())
                        continue;

                    String picType = pic.substring(pic.lastIndexOf("."));  //获得图片后缀名

                    String picPath = pic.substring(0, pic.lastIndexOf(".") - 1);

                    String tempPicPath = request.getSession().getServletContext().getRealPath(picPath);

                    String direcPath = pathInfo.getDirectoryPath() + picPath;  //目标文件夹
                    File destDirec = new File(direcPath);
                    FileUtils.forceMkdir(destDirec);
                    haspic = 1;
                    try {
                        FileUtils.copyFileToDirectory(new File(tempPicPath + "\\x" + picType), destDirec);
                        FileUtils.copyFileToDirectory(new File(tempPicPath + "\\b" + picType), destDirec);
                    } catch (Exception e) {
                        outPrintlnErr(out, "......导出  " + name + " 照片错误:" + e.getMessage());
                        continue;
                    }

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
            ZipFileUtils.encryptZipByFiles(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath(),fi.getrTableList().size()*2+1+haspic);
            outPrintln(out, "......【压缩】【加密】 结束");
            outPrintln(out, "<hr><br>");

            outPrintln(out, "......共花费" + (System.currentTimeMillis() - begin) / 1000 + "秒" );
            outPrintln(out, "<hr><br>");
        }catch(Exception e){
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



}
