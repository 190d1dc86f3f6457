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
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 报表方案导出操作流程
 */
public class ExpImpAction extends BaseServiceAction {

    /**
     * NRP报表
     */
    public ActionForward NrpRenwuExportFlow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
	    HttpServletResponse response) throws Exception {
	long begin = System.currentTimeMillis();

	PrintWriter out = initOutPut(response);
	request.getSession();

	// 获取客户端表，公式，统计单元等的参数
	String outnrpids = request.getParameter("outnrpids");
	boolean binclude_other = Boolean.parseBoolean(request.getParameter("binclude_other"));

	String[] all_codes = outnrpids.split(",");
	Hashtable rpcodeH = new Hashtable();
	String SplitStr = "__";// 区别复杂统计的混合分界符
	for (int i = 0; i < all_codes.length; i++) {
	    if (all_codes[i].indexOf(SplitStr) != -1)
		continue;
	    rpcodeH.put(all_codes[i], all_codes[i]);
	}
	Hashtable cal_rpcodeH = new Hashtable();
	Hashtable cal_tbcodeH = new Hashtable();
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
	List list = UnitImp.getSubUnit(rootunitid, 0);
	String unitname = (String) ((Object[]) list.get(0))[1];
	CollectInfo pathInfo = new CollectInfo(request.getSession().getServletContext().getRealPath("/"), rootunitid, unitname, "NRP报表任务");
	FileInfo fi = new FileInfo(user.getUname(), rootunitid);
	fi.setSource(unitname);
	String systype = JGlobals.getInstance().getProperty("JGlobals.systype");
	if ("GWY".equals(systype)) {
	    fi.setFiletype(FileInfo.T_RENWU_GWY);
	} else if ("SL".equals(systype)) {
	    fi.setFiletype(FileInfo.T_RENWU_SL);
	}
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
	    _rpcodes = _rpcodes.replace("'", "''").replaceAll(",", "','");
	    String _cal_rpcodes = StringHelper.join(",", cal_rpcodes);
	    _cal_rpcodes = _cal_rpcodes.replace("'", "''").replaceAll(",", "','");
	    String _cal_tbcodes = StringHelper.join(",", cal_tbcodes);
	    _cal_tbcodes = _cal_tbcodes.replace("'", "''").replaceAll(",", "','");

	    Table nrp_t = new Table("BK_NRP_NAVI", " where "
		    + (rpcodes.length > 0 ? ("RPCODE in ('" + _rpcodes + "')") : "") + (rpcodes.length > 0 && cal_rpcodes.length > 0 ? " or " : " ")
		    + (cal_rpcodes.length > 0 ? (" RPCODE in ('" + _cal_rpcodes + "') ") : " "), false);
	    expAndOut(pathInfo, "BK_NRP_NAVI【NRP表类】", out, i, nrp_t);
	    fi.addRTable(nrp_t);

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
	long begin = System.currentTimeMillis();

	PrintWriter out = initOutPut(response);
	request.getSession();

	// 获取参数
	String outmdids = request.getParameter("outmdids");

	String[] mbcodes = outmdids.split(",");
	UserSession user = UserSession.getUserSession(request);
	String rootunitid = user.getRootunitid();
	List list = UnitImp.getSubUnit(rootunitid, 0);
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

}
