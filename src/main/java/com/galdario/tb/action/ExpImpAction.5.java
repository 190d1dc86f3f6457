package com.galdario.tb.action;
import com.galdario.impexp.ZipFileUtils;
import com.galdario.impexp.bo.xml.Category;
import com.galdario.impexp.bo.xml.FileInfo;
import com.galdario.impexp.bo.xml.Table;
import com.galdario.impexp.bo.xml.XmlUtil;
import com.galdario.impexp.processor.Exporter;
import com.galdario.impexp.processor.ProcessorFactory;
import com.galdario.impexp.processor.TableNotFoundException;
import com.galdario.passport.UserSession;
import com.galdario.tb.bo.CollectInfo;
import com.galdario.tb.util.UnitImp;
import com.galdario.util.Calhelper;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * 汇总上报
 */

public class ExpImpAction extends BaseServiceAction {

    // 汇总填报_ 填报任务表(下级任务)导出流程

    public ActionForward TbRenwuExportFlow(ActionMapping actionMapping, ActionForm actionForm,
                                            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Start time for the elapsed-seconds line at the end. Integer division truncates, so an
        // export of 1.9 s reports 1.
        long begin = System.currentTimeMillis();
        PrintWriter out=this.initOutPut(response);
        request.getSession();
        String RPTIDS = request.getParameter("RPTIDS");//待导出的表类;

        String include_other = request.getParameter("binclude_other");
        String include_nrp = request.getParameter("binclude_nrp");
        String include_zjk = request.getParameter("binclude_zjk");
        // This overrides whatever the request sent, so binclude_nrp is always false and the NRP
        // export block below never runs.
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

        // An entry without "__" selects a whole report class. An entry with "__" selects a single
        // table as "class__table" and is handled in the next loop.
        for (int i = 0; i < all_codes.length; i++)
        {
            if(all_codes[i].indexOf(SplitStr)==-1){
                //操作表类
                rpcodeH.put(all_codes[i], all_codes[i]);
            }
        }

        Hashtable cal_rpcodeH = new Hashtable();
        Hashtable cal_tbcodeH = new Hashtable();
        // For example, RPTIDS "A,B__T1,A__T2" gives rpcodes {A}, cal_rpcodes {B} and cal_tbcodes
        // {T1}. A__T2 is dropped because class A is already exported whole.
        for (int i = 0; i < all_codes.length; i++)
        {
            if(all_codes[i].indexOf(SplitStr)>=0){
                //操作表
                String [] nt = all_codes[i].split(SplitStr);
                //排除重复选
                if(rpcodeH.get(nt[0])==null){
                    // Table codes from every class go into one set, so the class-to-table pairing
                    // is lost. Later conditions match any class in cal_rpcodes with any table in
                    // cal_tbcodes.
                    cal_tbcodeH.put(nt[1], nt[1]);
                    cal_rpcodeH.put(nt[0], nt[0]);
                }
            }
        }

        // Hashtable key order is not defined, so the order of codes in the joined strings and IN
        // lists can vary between runs.
        String [] rpcodes = (String [])rpcodeH.keySet().toArray(new String [] {});

        String [] cal_rpcodes = (String [])cal_rpcodeH.keySet().toArray(new String [] {});

        String [] cal_tbcodes = (String [])cal_tbcodeH.keySet().toArray(new String [] {});


        UserSession user = UserSession.getUserSession(request);
        String rootunitid = user.getRootunitid();
        List list = UnitImp.getSubUnit(rootunitid, 0);
        // The unit name is taken from the first row returned for the root unit. An empty result
        // list throws here, before any output is written.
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
            // If JGlobals.systype is neither GWY nor SL, no file type is set on the header.
            fi.setFiletype(FileInfo.T_RENWU_GWY);
        }else if("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
            fi.setFiletype(FileInfo.T_RENWU_SL);
        }

        // Both branches of the middle condition give "<br>", so the separator is always present.
        // The result looks like "A;C<br>(T1)<br>【B】".
        String outinfo=(rpcodes.length>0?StringHelper.join(";", rpcodes):"")+(rpcodes.length>0&&cal_tbcodes.length>0?"<br>":"<br>")+(cal_tbcodes.length>0?"("+StringHelper.join(";", cal_tbcodes)+")"+"<br>【"+StringHelper.join(";", cal_rpcodes)+"】":"");
        // 备注  存储导出的表的编号
        fi.setRptids(outinfo);
        // 目的
        fi.setDestination("统计任务");
        // 期间
        fi.setYear(Calhelper.CovertDateToString(new Date(),"yyyy-MM-dd"));
        // Same layout as outinfo, but with the codes HTML-escaped because this text is written to
        // the response page.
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
            // Single quotes are doubled first, then each comma becomes "','". With the surrounding
            // "('" and "')" this forms an IN list. For example, "A,B" becomes ('A','B'). A code
            // that itself contains a comma would be split into two values.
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
                // Here the single-table part matches on TABLENAME alone, without restricting the
                // class.
                t01 = new Table("XSSTATISTICRPTHELP", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(TABLENAME in ('"+_cal_tbcodes+"') )":" "), false);
                expAndOut(pathInfo, "XSSTATISTICRPTHELP【指标解释】", out, exporter, t01);
                fi.addRTable(t01);
            }

            // 统计核心信息

            // BK_TB_COMPARE
            Table t02 = null;
            // Single-table rows must match both a selected class and a selected table code, which
            // here is held in RPTTABLE.
            t02 = new Table("BK_TB_COMPARE", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(RPTID in ('"+_cal_rpcodes+"') and RPTTABLE in ('"+_cal_tbcodes+"') )":" "), false);
            expAndOut(pathInfo, "BK_TB_COMPARE【历史数据对比配置】", out, exporter, t02);
            fi.addRTable(t02);
            // BK_TB_CONFIG
            Table t11 = null;
            // This condition starts with "where" and no leading space, unlike the others.
            t11 = new Table("BK_TB_CONFIG", "where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(RPTID in ('"+_cal_rpcodes+"') and TABLEID in ('"+_cal_tbcodes+"') )":" "), false);
            expAndOut(pathInfo, "BK_TB_CONFIG【表单】", out, exporter, t11);
            fi.addRTable(t11);

            BaseBO bo = new BaseBO();
            // Lists the data tables behind the selected forms. TABLEID is used as the physical
            // table name and TABLENAME as the display name.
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
                    // Each form's own table is exported with an empty condition and the third flag
                    // set to true.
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
            
            // Each whole class is matched as a substring of RPTID with LIKE, not by equality.
            // Quotes are doubled per code because the codes are not taken from the joined list.
            for(int a=0;a<rpcodes.length;a++){
            	if(a== 0){
            		rptcode.append("(RPTID like '%"+rpcodes[a].replace("'", "''")+"%')");
            	}else{
                	rptcode.append(" or (RPTID like '%"+rpcodes[a].replace("'", "''")+"%')");	
            	}
            	
            }            

            // For single-table selections, only the class is matched here. No table code is
            // applied.
            t4 = new Table("BK_TB_TABLESLOGICRELATION", " where "+(rpcodes.length>0?"( "+rptcode.toString()+" ) ":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(RPTID in ('"+_cal_rpcodes+"') )":" "), false);
            expAndOut(pathInfo, "BK_TB_TABLESLOGICRELATION【表间公式】", out, exporter, t4);
            fi.addRTable(t4);

            Table t4_0 = null;
            t4_0 = new Table("BK_TB_FORMULA", " where "+(rpcodes.length>0?"RPTID in ('"+_rpcodes+"')":"")+(rpcodes.length>0&&cal_rpcodes.length>0?" or ":" ")+(cal_tbcodes.length>0?"(RPTID in ('"+_cal_rpcodes+"') and RPTTABLE in ('"+_cal_tbcodes+"') )":" "), false);
            expAndOut(pathInfo, "BK_TB_FORMULA【计算公式】", out, exporter, t4_0);
            fi.addRTable(t4_0);

            Table t01 = null;
            // This and the following tables are exported with no condition and do not depend on
            // the selected codes.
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
            // Both whole classes and single-table classes count as exported report ids for the NRP
            // lookup.
            sets.addAll(rpcodeH.keySet());
            sets.addAll(cal_rpcodeH.keySet());

            String [] rptids = (String [])sets.toArray(new String [] {});

            /*****************************导出NRP*****************************/

            if (binclude_nrp) {
                String _rpts = StringHelper.join(",", rptids);
                _rpts = _rpts.replace("'", "''").replaceAll(",","','");
                // 查找出关联的统计类表
                String sql_navi = "select distinct ntpc.rpcode from bk_nrp_config ntpc "
                        + " where ntpc.rptableid in ( select distinct t.nrptableid from bk_tb_config t "
                        + "\twhere t.rptid in('"
                        + _rpts + "') and (t.nrptableid is not null or t.nrptableid!='')"
                        + " )";
                Collection navi_co = bo.output(sql_navi);
                // The whole NRP section, including its header text, is skipped when no linked NRP
                // codes are found.
                if (navi_co != null && navi_co.size() > 0) {
                	outPrintln(out, "");
                	outPrintln(out, "***********************************************");
                	outPrintln(out, "开始导出NRP相关配置");

                    Iterator navi_it = navi_co.iterator();
                    List<String> navilist = new ArrayList<String>();
                    while (navi_it.hasNext()) {
                        DBRow navi_Row = (DBRow) navi_it.next();
                        String rpcode = (String) navi_Row
                                .getStringValue("RPCODE");
                        navilist.add(rpcode);
                    }
                    String[] nrpcodes = new String[navilist.size()];
                    navilist.toArray(nrpcodes);
                    // 表类关联表
                    String _nrpcodes = StringHelper.join(",", nrpcodes);
                    // The NRP codes are joined into an IN list the same way as above, but without
                    // doubling quotes.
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
                    // This table is marked for incremental import, unlike the other NRP tables
                    // here.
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
                    // Formula rows are also marked for incremental import.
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
            	outPrintln(out, "");
            	outPrintln(out, "***********************************************");
            	outPrintln(out, "开始导出中间库相关配置");

                // Only leaf dictionaries whose code starts with M are exported, each as a table
                // named by its TABLECODE.
                String dicSql = "SELECT t.TABLECODE,t.TABLENAME FROM dic_manage t WHERE t.TABLECODE LIKE 'M%' AND t.ISLEAF ='true'";

                // The earlier co and it variables are reused for the dictionary query.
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

                // Target tables are all codes under an M-prefixed parent except parent MD. They
                // are exported with the third flag set to true.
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
        // Packs and encrypts the export directory into the downloadable file. It runs only after
        // all table files and fileinfo.xml exist.
        ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath());
        outPrintln(out, "......【压缩】【加密】 结束");
        
        outPrintln(out, "------------------------------------------------<br>");
        outPrintln(out, "......共花费"+((System.currentTimeMillis()-begin)/1000)+"秒");
		outPrintln(out, "------------------------------------------------<br>");
        
		// Calls stopProssor on the parent page to end the progress display.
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
     * Escapes the five HTML-special characters so codes and error messages can be placed into the
     * page text. A null input returns null unchanged.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // The builder starts at the input length. Escaped characters grow it, so "a<b" becomes
        // "a&lt;b".
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

   
}
