/*
 * Computes a report grid of Cell objects built by TwoDim from an NrpConfig, then applies row and
 * column formulas to it, streaming HTML progress to an optional PrintWriter. Calc resets each
 * row's cells and runs their SQL as one UNION query, falling back to per-cell queries through
 * DealRow on failure. It writes returned values by column number, updates timing estimates, then
 * runs CalAllRow, CalAllCol and CalAllRow again. Formulas reference cells as @N and are evaluated
 * with BeanShell. A thread-pool path hands rows to ThreadPoolTask, which reports back through the
 * synchronized finshedOneRow and the finishRow counter that Calc polls.
 */
package com.galdario.nrp.cal;

import bsh.Interpreter;

import com.galdario.bsh.util.SqlUtil;
import com.galdario.nrp.bean.Cell;
import com.galdario.nrp.bean.Node;
import com.galdario.nrp.bean.NrpConfig;
import com.galdario.nrp.bean.TwoDim;
import com.galdario.nrp.model.CellDAO;
import com.galdario.nrp.model.TargetRelationDAO;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.passport.UserSession;

import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class CalModel {

	public static String SESSION_NAME = "BKNRP_CalM";

	private long process_totaltime = 0;// 统计已耗时间
	private int process_totalrow = 0;// 总计算行数
	private double process_needtime = 0;// 统计剩余时间
	private int process_calrownum = 0;// 统计已计算行数
	private long process_avgtime = 0;// 统计平均耗时
	NrpConfig nrpConfig;
	TwoDim td;
	Cell[][] cells2Dim;
	private PrintWriter out;
	private UserSession usession;
	
	public UserSession getUsession() {
		return usession;
	}
	public void setUsession(UserSession usession) {
		this.usession = usession;
	}
	public PrintWriter getOut() {
		return out;
	}
	public void setOut(PrintWriter out) {
		this.out = out;
	}

	/**
	 * The relation and sub-table lists are stored on the config before TwoDim receives it;
	 * cal2DimNode then builds the grid whose row count becomes process_totalrow.
	 */
	public CalModel(NrpConfig nrpConfig)
	{
		new TargetRelationDAO();
		nrpConfig.setTr(NrpUtils.getRelation());
		nrpConfig.setHisSub(NrpUtils.getSubTables());

		this.td = new TwoDim(nrpConfig);
		this.nrpConfig = nrpConfig;
		this.cells2Dim = this.td.cal2DimNode();
		this.process_totalrow = this.cells2Dim.length;

	}

	public List getParamNames(String script)
	{
		List params = new ArrayList();

		String regexp = "@\\d+";
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = pattern.matcher(script);

		while (matcher.find())
		{
			String paramName = matcher.group();
			paramName = paramName.replace("@", "_");
			params.add(paramName);
		}

		return params;
	}

	/**
	 * Each map key is declared as a double in a fresh interpreter and set to its value parsed from
	 * toString, or 0 when null; the script is evaluated into result, and NaN or infinite results
	 * become 0.
	 */
	public static Double caculateByFormula(String script, Map paramValues)
		throws Exception
	{
		Interpreter i = new Interpreter();
		Collection key = paramValues.keySet();
		Iterator paramIt = key.iterator();

		while (paramIt.hasNext())
		{
			String paramInfo = (String)paramIt.next();
			String declare = "double " + paramInfo;
			i.eval(declare);

			Object obj = paramValues.get(paramInfo);
			if (obj != null) {
				i.set(paramInfo, Double.parseDouble(obj.toString()));
			}
			else {
				i.set(paramInfo, Double.parseDouble("0"));
			}
		}
		i.eval("result=" + script);
		Double value = (Double)i.get("result");

		if (Double.isNaN(value.doubleValue())) {
			value = new Double(0.0D);
		}
		if (Double.isInfinite(value.doubleValue())) {
			value = new Double(0.0D);
		}
		return value;
	}

	public static void caculateByFormula(String script, double[][] datas, double[] results)
	throws Exception
	{
		String ep = script;
		for (int i = 0; i < datas[0].length; i++) {
			ep = ep.replaceFirst("@\\d+", "datas[j][" + i + "]");
		}
		String exp = "for(int j = 0, k = datas.length; j  < k; j++) {  results[j] = " + ep + ";" + "}";

		Interpreter bsh = new Interpreter();
		bsh.set("datas", datas);
		bsh.set("results", results);
		bsh.eval(exp);
		results = (double[])bsh.get("results");
	}

	public void CalAllRow() throws Exception
	{
		ArrayList rowFinallynodes = new ArrayList();
		this.td.dealLoopFinallynodes(this.nrpConfig.getRowRootNode(), rowFinallynodes);
		int rowi = 0;
		for (Iterator iter = rowFinallynodes.iterator(); iter.hasNext();) {
			Node nd = (Node)iter.next();
			String fomula = nd.getFormula();
			String formulascope = nd.getFormulascope();
			if ((fomula != null) && (!fomula.trim().equals("")))
			{
				List paramList = getParamNames(fomula);
				String[] colscope = formulascope.split(",");

				double[][] datas = new double[colscope.length][paramList.size()];
				double[] ds = new double[colscope.length];
				int[] cis = new int[colscope.length];
				for (int i = 0; i < colscope.length; i++) {
					int ci = Integer.parseInt(colscope[i]);
					int j = 0;
					Iterator paramit = paramList.iterator();
					while (paramit.hasNext()) {
						String param = (String)paramit.next();
						int ri = Integer.parseInt(param.replace("_", ""));
						String paramValue = Double.toString(this.cells2Dim[(ri - 1)][(ci - 1)].getValue());
						datas[i][j] = Double.parseDouble(paramValue);
						j++;
					}
					cis[i] = (ci - 1);
				}
				caculateByFormula(fomula, datas, ds);
				for (int kk = 0; kk < ds.length; kk++) {
					if (Double.isNaN(ds[kk])) {
						ds[kk] = 0;
					}
					if (Double.isInfinite(ds[kk])) {
						ds[kk] = 0;
					}
					this.cells2Dim[rowi][cis[kk]].setValue(ds[kk]);
				}
			}
			rowi++;
		}
	}

	public void CalAllCol() throws Exception {
		ArrayList colFinallynodes = new ArrayList();
		this.td.dealLoopFinallynodes(this.nrpConfig.getColRootNode(), colFinallynodes);
		int coli = 0;
		for (Iterator iter = colFinallynodes.iterator(); iter.hasNext();) {
			Node nd = (Node)iter.next();
			String fomula = nd.getFormula();
			String formulascope = nd.getFormulascope();
			int rowi = 0;
			if ((fomula != null) && (!fomula.trim().equals("")))
			{
				List paramList = getParamNames(fomula);
				String[] colscope = formulascope.split(",");

				double[][] datas = new double[colscope.length][paramList.size()];
				double[] ds = new double[colscope.length];
				int[] ris = new int[colscope.length];

				for (int i = 0; i < colscope.length; i++) {
					int ri = Integer.parseInt(colscope[i]);

					int j = 0;
					Iterator paramit = paramList.iterator();
					while (paramit.hasNext()) {
						String param = (String)paramit.next();
						int ci = Integer.parseInt(param.replace("_", ""));
						String paramValue = Double.toString(this.cells2Dim[(ri - 1)][(ci - 1)].getValue());
						datas[i][j] = Double.parseDouble(paramValue);
						j++;
					}
					ris[i] = (ri - 1);
				}
				caculateByFormula(fomula, datas, ds);
				for (int kk = 0; kk < ds.length; kk++) {
					if (Double.isNaN(ds[kk])) {
						ds[kk] = 0;
					}
					if (Double.isInfinite(ds[kk])) {
						ds[kk] = 0;
					}
					this.cells2Dim[ris[kk]][coli].setValue(ds[kk]);
				}
			}
			coli++;
		}
	}

	/**
	 * Calculates one row's cells on a pool thread, building a star per cell, red for cells flagged
	 * as errors. It reports the row to finshedOneRow even if a calculation throws, so the
	 * finishRow count still advances.
	 */
	public static class ThreadPoolTask
			implements Runnable, Serializable
	{
		private static final long serialVersionUID = 0L;
		private Cell[] cr;
		private CalModel cm;
		private int rownum;
		private UserSession usession;

		ThreadPoolTask(Cell[] _cr, CalModel _cm , int _rownum ,UserSession usession){
			this.cr =_cr;
			this.cm = _cm;
			this.rownum = _rownum;
			this.usession = usession;
		}

		public void run()
		{
			StringBuffer sb = new StringBuffer();
			try {
				for (Cell cell : this.cr) {
					cell.setUsession(usession);
					cell.Calc();
					if (cell.isError()){
						sb.append("<FONT COLOR='#FF0000'>*</FONT>");
					}else
						sb.append("*");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.cm.finshedOneRow(sb.toString(),rownum);
		}
	}

	/**
	 * Rows reported by ThreadPoolTask; Calc resets it and polls it against the row count.
	 */
	private int finishRow = 0;

	public synchronized void calOneCol() {
		if (out != null) {
			out.print("*");
		}
		if (out != null) {
			out.flush();
		}
	}

	/**
	 * Synchronized because pool threads call it concurrently; this guards both the shared writer
	 * and the finishRow increment.
	 */
	public synchronized void finshedOneRow(String sb, int _rownum)
	{
		if (out != null)
			outPrintlnSuc(out, sb + "->" + _rownum);
		this.finishRow += 1;
	}

	/**
	 * Creates the pool only once: 2 core and 4 maximum threads with a 200-slot queue. When the
	 * queue is full, the oldest waiting row is dropped to admit the new one.
	 */
	public synchronized void createThreadPool()
	{
		if (this.threadPool == null)
			this.threadPool = new ThreadPoolExecutor(2, 4, 3L, TimeUnit.SECONDS, new ArrayBlockingQueue(200), new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	private ThreadPoolExecutor threadPool = null;
	private static int checkTaskSleepTime = 100;
	private static int maxCalcTime = 900000;//等待多线程执行最长时间
	private boolean mutiPoolModel = false;

	/**
	 * Fallback used when a row's combined query fails: each cell's own genSql runs separately, so
	 * one failing statement marks only its own cell as an error. Each returned row's C is a
	 * 1-based column in this row and V its value, with a null V counting as 0.
	 */
	public void DealRow(Cell[] cr){
		for (Cell cell : cr) {
			String _sql = cell.getGenSql();
			if (StringUtils.isNotBlank(_sql)) {
				boolean bok = true;
				List<Map> l = null;
				try {
					String rsql = SqlUtil.changeTableName(_sql.toString(),this.nrpConfig.getGlobleOutHdb());
					l = (List) celldao.getJdbcTemplate().queryForList(rsql);
				} catch (Exception e) {
					bok = false;
					cell.setError(true);
					cell.setErrorMsg(e.getMessage());
				}
				if (bok &&(l != null)) {
					for (Map m : l) {
						int c = (m.get("C") == null) ? 0 : ((Number)m.get("C")).intValue();
						double v = (m.get("V") == null) ? 0 : ((Number)m.get("V")).doubleValue();
						cr[(c - 1)].setValue(v);
					}
				}
			}
		}
	}

	private DecimalFormat ztimeFormat = new DecimalFormat("0.00");
	private CellDAO celldao = new CellDAO();

	public void Calc() throws Exception
	{
		// finishRow must start at zero so the wait loop below counts only this run's rows.
		this.finishRow = 0;

		this.mutiPoolModel = false;
		if (this.mutiPoolModel) {
			createThreadPool();
		}
		long starttime = System.currentTimeMillis();
		int rowlength = this.cells2Dim.length;
		int rownum = 0;                       

		this.process_totaltime = 0;
		this.process_totalrow = this.cells2Dim.length;
		this.process_needtime = 0;
		this.process_calrownum = 0;
		this.process_avgtime = 0;

		for (Cell[] cr : this.cells2Dim) {
			rownum++;
			if (!this.mutiPoolModel)
			{
				int cn = 1;
				StringBuffer bsql = new StringBuffer();
				// _CK counts collected statements so UNION is put only between them, never before
				// the first.
				int _CK = 0;
				for (Cell cell : cr) {
					cell.setError(false);
					cell.setColnum(cn);
					cn++;
					// Each cell starts at 0, so a column the query returns no row for ends up 0.
					cell.setValue(0.0D);
					cell.setUsession(usession);
					String sql = cell.getCalSql();
					if (!"".equals(sql)) {
						bsql.append((_CK > 0) ? "union " : "");
						bsql.append(sql);
						bsql.append("\r\n");
						_CK++;
					}
					if (this.out != null) {
						if (cell.isError())
						{
							if (out != null) out.print("<FONT COLOR='#FF0000'>*</FONT>");
						} else if (out != null) out.print("*");
					}
				}

				if (bsql.length() > 0)
				{            
					boolean bok = true;
					List<Map> l = null;

					try {
						// Table names in the combined SQL are rewritten with getGlobleOutHdb
						// before running.
						String rsql = SqlUtil.changeTableName(bsql.toString(),this.nrpConfig.getGlobleOutHdb());
						l = Cell.getCalList(rsql);
					} catch (Exception e) {
						bok = false;
					}
					if (bok &&(l != null)) {
						for (Map m : l) {
							int c = (m.get("C") == null) ? 0 : ((Number)m.get("C")).intValue();
							double v = (m.get("V") == null) ? 0 : ((Number)m.get("V")).doubleValue();
							cr[(c - 1)].setValue(v);
						}
					}
					// Any failure of the combined query reruns the row cell by cell.
					if (!bok) DealRow(cr); 
				}
				this.process_calrownum += 1;

				// Worked example: after 2 rows with 1700 ms elapsed, total is 2000 and average
				// 1000; with 10 rows, remaining is 1000*10-2000+300 = 8300 ms, shown as 8.30
				// seconds.
				this.process_totaltime = (System.currentTimeMillis() - starttime + 300L);
				this.process_avgtime = (this.process_totaltime / this.process_calrownum);
				this.process_needtime = (this.process_avgtime * this.process_totalrow - this.process_totaltime + 300L);
				if (out != null) {
					// Row numbers below 10 are padded, so 7 prints as 07.
					out.print("->" + (rownum < 10 ? "0" + rownum : Integer.valueOf(rownum)));

					out.print("行&nbsp;&nbsp;&nbsp;&nbsp;剩余(&nbsp;" + this.ztimeFormat.format(this.process_needtime / 1000.0D));
					out.print("&nbsp;)秒&nbsp;&nbsp;预计(&nbsp;");
					// Long division truncates before formatting, so an average of 1234 ms over 10
					// rows prints 12.00 rather than 12.34.
					out.print(this.ztimeFormat.format(this.process_avgtime * this.process_totalrow / 1000L));
					out.print("&nbsp;)秒");

					outPrintlnSuc(out, "");
					out.flush();
					
				}            
			}
			else {
				threadPool.execute(new ThreadPoolTask(cr,this,rownum,usession));
				
			}
		}

		if (this.mutiPoolModel){
			// Waits until every row has reported or maxCalcTime has passed since the start,
			// whichever comes first.
			while ((this.finishRow < rowlength) && ((System.currentTimeMillis() - starttime) <= maxCalcTime))
			{
				Thread.sleep(checkTaskSleepTime);
			}
		}

		if (this.mutiPoolModel) {
			this.threadPool.shutdownNow();
			this.threadPool = null;
		}

		if (this.out != null) outPrintlnSuc(this.out, "");

		if (this.out != null)
			outPrintlnSuc(this.out, "...统计完成;花费：" + (System.currentTimeMillis() - starttime) + "毫秒");

		if (this.out != null) outPrintlnSuc(this.out, "");
		
		if (this.out != null) outPrintlnSuc(this.out, "...开始计算公式......");
		
		starttime = System.currentTimeMillis();
		// Column formulas may read cells written by row formulas, and the second row pass then
		// recomputes rows from values the column pass changed.
		CalAllRow();
		CalAllCol();
        CalAllRow();
		if (this.out != null) outPrintlnSuc(this.out, "...公式计算完成;花费：" + (System.currentTimeMillis() - starttime) + "毫秒");

		if (this.out != null) outPrintlnSuc(this.out, "");
	}

	/**
	 * Each message is a green HTML line followed by a script that scrolls the page to the bottom,
	 * flushed at once so a browser sees progress as it happens.
	 */
	public static void outPrintlnSuc(PrintWriter out, String message) {
		out.println("<FONT  COLOR=\"669900\">" + message + "</FONT>" + "<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}

	
	public Cell[][] getCells2Dim() {
		return cells2Dim;
	}

	public void setCells2Dim(Cell[][] cells2Dim) {
		this.cells2Dim = cells2Dim;
	}

	public NrpConfig getNrpConfig() {
		return nrpConfig;
	}

	public void setNrpConfig(NrpConfig nrpConfig) {
		this.nrpConfig = nrpConfig;
	}

	public boolean isMutiPoolModel() {
		return mutiPoolModel;
	}

	public void setMutiPoolModel(boolean mutiPoolModel) {
		this.mutiPoolModel = mutiPoolModel;
	}

	public long getProcess_totaltime() {
		return process_totaltime;
	}

	public void setProcess_totaltime(long process_totaltime) {
		this.process_totaltime = process_totaltime;
	}

	public int getProcess_totalrow() {
		return process_totalrow;
	}

	public void setProcess_totalrow(int process_totalrow) {
		this.process_totalrow = process_totalrow;
	}

	public double getProcess_needtime() {
		return process_needtime;
	}

	public void setProcess_needtime(double process_needtime) {
		this.process_needtime = process_needtime;
	}

	public int getProcess_calrownum() {
		return process_calrownum;
	}

	public void setProcess_calrownum(int process_calrownum) {
		this.process_calrownum = process_calrownum;
	}

	public long getProcess_avgtime() {
		return process_avgtime;
	}

	public void setProcess_avgtime(long process_avgtime) {
		this.process_avgtime = process_avgtime;
	}
}
