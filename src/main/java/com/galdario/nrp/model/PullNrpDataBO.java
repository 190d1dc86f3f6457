/*
 * Runs an NRP calculation for a report table and hands back its cell grid. A config row from
 * BK_TB_CONFIG, found by report and table id, gives the NRP table id. NrpConfigDAO loads that
 * config and a CalModel is built on it. Request parameters then set currency, units, sub-unit
 * inclusion and the reporting period, and Calc fills the grid. LoadTableNrpCellData returns the
 * grid as Cell[][], while LoadTableNrpData also publishes the model in the session during the
 * calculation and turns the grid into DBRows. setRequest must be called before loading, and the
 * out methods write numbered HTML log lines only when a writer is set.
 */
package com.galdario.nrp.model;

import com.galdario.nrp.bean.Cell;
import com.galdario.nrp.bean.NrpConfig;
import com.galdario.nrp.cal.CalModel;
import com.galdario.passport.UserSession;
import com.galdario.util.AgentLogger;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.util.WebParamUtil;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PullNrpDataBO  {

	private String rptId;
	private String tableId;
	/**
	 * Running number shared by outMsg, outErrMsg and outDebugMsg; it starts at 1 and advances
	 * after each line written, so all three kinds of message share one sequence.
	 */
	private int lognum = 1;
	private boolean debug = false;
	private HttpServletRequest  request;
	private PrintWriter out;
	/**
	 * Taken from the request in setRequest. LoadTableNrpData keeps the running CalModel here
	 * during its calculation, so setRequest must run before either load method.
	 */
	private HttpSession session;
	private String conds_deptId ;
	/**
	 * Bound with report id first and table id second; the callers below use only the first row
	 * returned.
	 */
	private String tablesql = "select * from BK_TB_CONFIG where rptId=? and tableId=?";

	public void setRequest(HttpServletRequest request) {
		this.request = request;
		this.session = request.getSession();
	}

	/**
	 * Returns null when no config row matches or when the NRP config behind it cannot be loaded;
	 * otherwise returns the calculated grid as rows built by LoadTableNrpData.
	 */
	public Collection getTableNrpData( String _rptId,String _tableId ) throws Exception {
		Collection co= getDatabase().output(
				tablesql, new String[]{_rptId,_tableId});
		Iterator it = co.iterator();
		if(it.hasNext()) {
			DBRow row = (DBRow)it.next();
			return LoadTableNrpData(row);
		}else{
			return null;
		}
	}
	/**
	 * Same lookup as getTableNrpData, but it returns the raw cell grid without copying it into
	 * rows or publishing the model in the session.
	 */
	public Cell[][] getTableNrpCellData( String _rptId,String _tableId ) throws Exception {
		Collection co= getDatabase().output(
				tablesql, new String[]{_rptId,_tableId});
		Iterator it = co.iterator();
		if(it.hasNext()) {
			DBRow row = (DBRow)it.next();
			return LoadTableNrpCellData(row);
		}else{
			return null;
		}
	}

	/**
	 * Also overwrites the tableId field with the row's TABLEID. An exception while loading the NRP
	 * config is swallowed and yields null, but exceptions from the calculation itself propagate to
	 * the caller.
	 */
	public Cell[][] LoadTableNrpCellData(DBRow row) throws Exception {
		AgentLogger.info("--------------------------------------");
		String datatableName = (String)row.getField("DATATABLENAME").getValue();
		String rptId = (String)row.getField("RPTID").getValue();
		tableId= (String)row.getField("TABLEID").getValue();
		String NrpTableID = (String)row.getField("NRPTABLEID").getValue();
		// Trimmed so that a padded column value still matches the NRP config key.
		NrpTableID = NrpTableID.trim();
		AgentLogger.info("datatableName:="+datatableName+";NrpTableID:="+NrpTableID);

		NrpConfigDAO dao = new NrpConfigDAO();
        com.galdario.nrp.bean.NrpConfig table = null;
        try {
            table = dao.LoadNrpConfig(NrpTableID);
        } catch (Exception e) {
            return null;
        }

        CalModel cm=new CalModel(table);
        ///////设置全局参数
        String _globleIncludeSub = WebParamUtil.getChParameter(request, "globleIncludeSub");
        // Only the exact string "false" turns sub-unit inclusion off; a missing value or any other
        // value keeps it on.
        boolean globleIncludeSub = !"false".equals(_globleIncludeSub);
        String globleOutSmks = WebParamUtil.getChParameter(request, "globleOutSmks");
        // A missing or empty value falls back to "1".
        if (globleOutSmks == null || "".equals(globleOutSmks)) {
            globleOutSmks = "1";//默认的币种
        }
        String globleOutunits = WebParamUtil.getChParameter(request, "globleOutunits");
        if (globleOutunits == null || "".equals(globleOutunits)) {
            // Without an explicit unit, the root unit of the logged-in user is used, so this path
            // needs a user session on the request.
            UserSession user = UserSession.getUserSession(request);
            globleOutunits = user.getRootunitid();//默认的单位
        }

        // Currency, unit and sub-unit choice are set on the config before Calc runs, along with
        // the period bounds below. The period bounds are passed as received and may be null.
        cm.getNrpConfig().calGlobleSmkUnits(globleOutSmks, globleOutunits, globleIncludeSub);
        String reportingperiodend = WebParamUtil.getChParameter(request, "ReportingPeriodEnd");
        String reportingperiodstart = WebParamUtil.getChParameter(request, "ReportingPeriodStart");
        cm.getNrpConfig().setReportingPeriodStart(reportingperiodstart);
        cm.getNrpConfig().setReportingPeriodEnd(reportingperiodend);

        long start = System.currentTimeMillis();
        AgentLogger.info("NrpCalcAction PullData Start");
        // The model logs to the same writer as this object, and a null writer is passed through as
        // is.
        cm.setOut(this.out);
        cm.setUsession(UserSession.getUserSession(request));
        cm.Calc();
        long end = System.currentTimeMillis();
        AgentLogger.info("NrpCalcAction PullData Used:" + (end - start) + " ms");

        return cm.getCells2Dim();
	}

	///////////////////////////加载填报表模板///////////////////////
	private String nrptablesql = "select TABLEID from BK_TB_CONFIG where NRPTABLEID=?";
	/**
	 * Reverse lookup that returns the TABLEID of the first config row whose NRPTABLEID equals the
	 * argument, or null when none matches; unlike the load methods, it does no trimming.
	 */
	public String getTableTbtableID(String nrptableid) throws Exception {
		Collection co= getDatabase().output(
				nrptablesql, new String[]{nrptableid});
		Iterator it = co.iterator();
		if(it.hasNext()) {
			DBRow row = (DBRow)it.next();
			return (String)row.getField("TABLEID").getValue();
		}else{
			return null;
		}

	}

	////////////////////////////临时数据pull算法///////////////
	public Collection LoadTableNrpData(DBRow row) throws Exception {
		AgentLogger.info("--------------------------------------");
		String datatableName = (String)row.getField("DATATABLENAME").getValue();
		String rptId = (String)row.getField("RPTID").getValue();
		tableId= (String)row.getField("TABLEID").getValue();
		String NrpTableID = (String)row.getField("NRPTABLEID").getValue();
		NrpTableID = NrpTableID.trim();
		AgentLogger.info("datatableName:="+datatableName+";NrpTableID:="+NrpTableID);

		NrpConfigDAO dao = new NrpConfigDAO();
        com.galdario.nrp.bean.NrpConfig table = null;
        try {
            table = dao.LoadNrpConfig(NrpTableID);
        } catch (Exception e) {
            return null;
        }

        CalModel cm=new CalModel(table);
        //////////////设置过程中计算结果集合引用对象
        session.setAttribute(NrpConfig.SESSION_CELL_NAME+"_"+NrpTableID, cm);
        ///////设置全局参数
        String _globleIncludeSub = WebParamUtil.getChParameter(request, "globleIncludeSub");
        boolean globleIncludeSub = !"false".equals(_globleIncludeSub);
        String globleOutSmks = WebParamUtil.getChParameter(request, "globleOutSmks");
        if (globleOutSmks == null || "".equals(globleOutSmks)) {
            globleOutSmks = "1";//默认的币种
        }
        String globleOutunits = WebParamUtil.getChParameter(request, "globleOutunits");
        if (globleOutunits == null || "".equals(globleOutunits)) {
            UserSession user = UserSession.getUserSession(request);
            globleOutunits = user.getRootunitid();//默认的单位
        }

        cm.getNrpConfig().calGlobleSmkUnits(globleOutSmks, globleOutunits, globleIncludeSub);
        String reportingperiodend = WebParamUtil.getChParameter(request, "ReportingPeriodEnd");
        String reportingperiodstart = WebParamUtil.getChParameter(request, "ReportingPeriodStart");
        cm.getNrpConfig().setReportingPeriodStart(reportingperiodstart);
        cm.getNrpConfig().setReportingPeriodEnd(reportingperiodend);

        long start = System.currentTimeMillis();
        AgentLogger.info("NrpCalcAction PullData Start");
        cm.setOut(this.out);
        // Unlike LoadTableNrpCellData, this path switches the multi-pool mode off before
        // calculating.
        cm.setMutiPoolModel(false);
        cm.setUsession(UserSession.getUserSession(request));
        cm.Calc();
        long end = System.currentTimeMillis();
        AgentLogger.info("NrpCalcAction PullData Used:" + (end - start) + " ms");
        session.removeAttribute(NrpConfig.SESSION_CELL_NAME+"_"+NrpTableID);
        Cell[][] cells2Dim = cm.getCells2Dim();
        Collection co = new ArrayList();

		// Each grid row becomes one DBRow with columns J1..Jn holding show values, followed by
		// ROWSID, and both counters are 1-based. Example: a 2x3 grid gives two rows, each with J1,
		// J2 and J3, and ROWSID "1" for the first and "2" for the second.
		int ri = 0;
		for (Cell[] cr : cells2Dim) {
			DBRow temprow = new DBRow();
			int ci = 0;
			for (Cell cell : cr) {
				temprow.add( new DataField("TEMP", "J"+(ci+1), "String" , true ,true ,cell.getShowValue())  );
				ci++;
			}
			temprow.add( new DataField("TEMP", "ROWSID", "String" , true ,true , Integer.toString(ri+1)) );
			ri++;
			co.add(temprow);
		}
		return co;
	}

    /**
     * Creates a factory with an admin authorization on every call; on UnauthorizedException it
     * prints the trace and returns null.
     */
    public DataBaseFactory getDatabase() {
        try {
            return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
        } catch (UnauthorizedException e) {
            e.printStackTrace();
            return null;
        }
    }

	public java.io.PrintWriter getOut() {
		return out;
	}
	public void setOut(java.io.PrintWriter out) {
		this.out = out;
	}
    /**
     * Writes one numbered HTML paragraph in blue and flushes at once, so the line reaches the
     * client while work continues. With no writer set it does nothing, and lognum is not advanced.
     */
    public void outMsg(String msg) {
        if (out == null) {
            return;
        }
        out.println("<p style=\"margin:5px;white-space:nowrap;\"><FONT  COLOR=\"#0066FF\">" + patternPrint("00000", lognum)
            + "</FONT>:" + msg + "</p>");
        lognum++;
        out.flush();
    }

    /**
     * Uses the same layout as outMsg but in red, and draws from the same lognum sequence.
     */
    public void outErrMsg(String msg) {
        if (out == null) {
            return;
        }
        out.println("<p style=\"margin:5px;white-space:nowrap;\"><FONT  COLOR=\"#ff0000\">" + patternPrint("00000", lognum)
            + "</FONT>:" + msg + "</p>");
        lognum++;
        out.flush();
    }

    /**
     * Writes only when a writer is set and debug is true; otherwise lognum is left unchanged.
     */
    public void outDebugMsg(String msg) {
        if (out != null && debug) {
            out.println("<p style=\"margin:5px;white-space:nowrap;\"><FONT  COLOR=\"#0066FF\">" +
                patternPrint("00000", lognum) + "</FONT>:" + msg + "</p>");
            lognum++;
            out.flush();
        }
    }

    /**
     * Formats x with a DecimalFormat pattern; with "00000" the number is zero-padded to at least
     * five digits, so 42 gives "00042" while 123456 stays "123456".
     */
    public String patternPrint(String pattern, int x) {
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(x);
    }
}
