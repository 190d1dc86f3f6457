/*
 * Holds the settings of one statistics query and the cell grid that answers it. calCells2Dim loads
 * the target relations and subtables, then has TjTwoDim build the grid: one cell per
 * row-node/column-node pair, with the last column and last row left null. That call must come
 * before Calc, which reads the grid. For each data row, Calc joins every cell's SQL with union,
 * runs it once, sets each value by its returned column number and stores the row sum in the last
 * column. It then writes each column's sum, the row-total column included, into the last row.
 */
package com.galdario.tjfx.cal;

import com.galdario.nrp.bean.TargetRelation;
import com.galdario.nrp.model.TargetRelationDAO;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.passport.UserSession;
import com.galdario.tjfx.bean.TjCell;
import com.galdario.tjfx.bean.TjNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 统计分析模型
 * 
 */
public class TjCalModel
{
	/**
	 * 基础统计
	 */
	public static String TJFX_JDTJ="BKRS_TJFX_JDTJ";
	/**
	 * 同比统计
	 */
	public static String TJFX_TYTJ="BKRS_TJFX_TYTJ";
	/**
	 * 二维统计
	 */
	public static String TJFX_EWTJ="BKRS_TJFX_EWTJ";
	private String mainCode;
	private String nmtype;
	/**
	 * 统计类型
	 */
	private String fl;
	/**
	 * 指标单位纬度D：地区/G:单位
	 */
	private String unitcode;
	/**
	 * 统计分析
	 */
	private String caltype;
	/**
	 * 统计类型
	 */
	private int cal_type=TjCell.TCOUNT;
	/**
	 * result的筛选条件
	 */
	private String out_filter="";
	/**
	 * 输出项的筛选条件
	 */
	private String out_filtershow="";
	/**
	 * 修订版本
	 */
	public String revisions="";
	/**
	 * 统计名称
	 */
	private String tjName="统计";
	private ArrayList<TjNode> colnodes;
	private ArrayList<TjNode> rownodes;
	TjTwoDim td;
	/**
	 * Sized (rows+1) x (cols+1); the extra last column holds row totals and the extra last row
	 * holds column totals.
	 */
	private TjCell cells2Dim[][];
	private UserSession usession;
	private String setting_store="";
	private String tjfxselid="";
	// JD:基础统计，TY 同比统计、EW 二维统计
	private String tjtype="JD";
	private String hxindex="";
	private String zxindex="";
	
	private ArrayList<TargetRelation> tr;
	private Hashtable<String, String> hisSub;
	/**
	 * 统计计算
	 * 
	 * @return
	 */
	public TjCell[][] calCells2Dim()
	{
		{
			new TargetRelationDAO();
			// Loaded before TjTwoDim is created, since each new cell copies these through getTr
			// and getHisSub.
			tr= NrpUtils.getRelation();
			hisSub= NrpUtils.getSubTables();
		}
		td= new TjTwoDim(this);
		// An existing grid, for example one given to setCells2Dim, is kept; only td is replaced.
		if (cells2Dim == null) {
			cells2Dim= td.cal2DimNode();
		}
		return cells2Dim;
	}
	/**
	 * 获取CELL
	 * 
	 * @return
	 */
	public TjCell[][] getCells2Dim()
	{
		// Needs td, set by calCells2Dim or setTd, when no grid exists yet; otherwise this throws
		// NullPointerException.
		if (cells2Dim == null) {
			cells2Dim= td.cal2DimNode();
		}
		return cells2Dim;
	}
	public void setCells2Dim(TjCell[][] cells2Dim)
	{
		this.cells2Dim= cells2Dim;
	}
	/**
	 * Synchronized so pool threads can count finished rows together; the arguments are not read.
	 */
	public synchronized void finshedOneRow(String sb,int _rownum)
	{
		finishRow++;
	}
	/**
	 * 
	 * 线程池的线程
	 * 
	 */
	public static class ThreadPoolTask implements Runnable, Serializable
	{
		private static final long serialVersionUID= 0;
		private TjCell cr[];
		private TjCell cells2Dim[][];
		private int ri;
		private TjCalModel tjcal;
		/**
		 * Computes one row, index rt, on a pool thread, using cells shared with the model's grid.
		 */
		ThreadPoolTask(TjCell[] cr, TjCalModel tjcal,TjCell cells2Dim[][],int rt)
		{
			this.cr= cr;
			this.cells2Dim= cells2Dim;
			this.ri= rt;
			this.tjcal= tjcal;
		}
		public void run()
		{
			double countV= 0;
			for (TjCell c : cr) {
				// The null entry is the row's last column, so countV already holds the sum of
				// every earlier cell when the total is written.
				if (c == null) {
					TjCell _cell= new TjCell();
					_cell.setValue(countV);
					cells2Dim[ri][cr.length-1]= _cell;
				} else {
					c.setUsession(tjcal.getUsession());
					c.Calc();
					countV+= c.getValue();
				}
			}
			// Reports completion, which the wait loop in Calc counts against the number of data
			// rows.
			tjcal.finshedOneRow(null,ri);
		}
	}
	private int finishRow= 0;
	private ThreadPoolExecutor threadPool= null;
	
	private static int checkTaskSleepTime= 100;
	/**
	 * 60 * 1000 * 15 = 900000 ms, the 15-minute limit on waiting for pool rows.
	 */
	private static int maxCalcTime= 60 * 1000 * 15;
	/**
	 * 采用多线程
	 */
	private boolean mutiPoolModel= true;
	/**
	 * 创建线程池
	 */
	public synchronized void createThreadPool() {
		if (threadPool == null) {
			threadPool= new ThreadPoolExecutor(2, 4, 3, TimeUnit.SECONDS,
					new ArrayBlockingQueue<Runnable>(200),
					new ThreadPoolExecutor.DiscardOldestPolicy());
		}
	}
	/**
	 * 开始计算操作，
	 * 1、扫描所有行列，组织拼装运行SQL；
	 * 2、运行，计算行间小计
	 * 3、计算各列
	 * 4、计算总计
	 * @throws Exception
	 */
	public void Calc() throws Exception
	{
		finishRow= 0;
		// Clearing the flag here means each call runs rows one at a time on the calling thread,
		// whatever the field held before.
		mutiPoolModel= false;
		if (mutiPoolModel) {
			createThreadPool();
		}
		long starttime= System.currentTimeMillis();
		int ri= 0;
		// The last row is left for column totals, so only rows 0 to length-2 are computed.
		final int rowlength= cells2Dim.length - 1;
		while (ri < cells2Dim.length - 1) {
			TjCell cr[]= cells2Dim[ri];
			if (!mutiPoolModel) {
				double countV= 0;
				// Non-null cells are numbered from 1; the query's C value maps back through
				// cr[c-1]. Example: data cells numbered 1, 2, 3 and a result row C=2, V=5.0 set
				// cr[1] to 5.0.
				int cn= 1;
				StringBuffer bsql= new StringBuffer();
				int _CK= 0;
				for (TjCell c : cr) {
					if (c == null) {
						TjCell _cell= new TjCell();
						// cr is the same array as cells2Dim[ri], so the new total cell is also
						// seen through cr.
						cells2Dim[ri][cr.length-1]= _cell;
					} else {
						c.setColnum(cn);
						cn++;
						// A cell whose SQL is empty, or that gets no result row, keeps the value
						// 0.
						c.setValue(0);
						c.setUsession(this.usession);
						String sql= c.getCalSql();
						if (!"".equals(sql)) {
							// Only non-empty queries are counted, so "union " goes before the
							// second and later ones and never dangles.
							bsql.append(_CK > 0 ? "union " : "");
							bsql.append(sql);
							bsql.append("\r\n");
							_CK++;
						}
					}
				}
				if (bsql.length() > 0) {
					List<Map>l=TjCell.getCalList(bsql.toString());
					for(Map m:l){
						// Each result map must carry Number values under "C" (1-based column) and
						// "V"; a C outside the row throws ArrayIndexOutOfBoundsException.
						int c=((Number) m.get("C")).intValue();
						double v=((Number) m.get("V")).doubleValue();
						countV+= v;
						cr[c-1].setValue(v);
					}
				}
				// Example: values 2.0, 5.0 and 0 give a row total of 7.0 in the last column.
				cells2Dim[ri][cr.length-1].setValue(countV);
			} else {
				threadPool.execute(new ThreadPoolTask(cr, this, cells2Dim, ri));
			}
			ri++;
		}
		if (mutiPoolModel) {
			// Polls every 100 ms until every data row has reported or 15 minutes have passed.
			while (finishRow < rowlength) {
				long currenttime= System.currentTimeMillis();
				if ((currenttime - starttime) > maxCalcTime) {
					// 15分种超时
					break;
				} else {
					Thread.sleep(checkTaskSleepTime);
				}
			}
		}
		if (mutiPoolModel) {
			// shutdownNow interrupts running rows; the pool is cleared so the next call creates a
			// new one.
			threadPool.shutdownNow();
			threadPool= null;
		}
		int ci= 0;
		// The loop includes the last, row-total column, so the bottom-right cell becomes the grand
		// total. Example: row totals 7.0 and 3.0 give 10.0.
		while (ci < cells2Dim[0].length) {
			double countV= 0;
			ri= 0;
			while (ri < cells2Dim.length - 1) {
				TjCell c= cells2Dim[ri][ci];
				countV+= c.getValue();
				ri++;
			}
			TjCell _cell= new TjCell();
			_cell.setValue(countV);
			// The last row starts null, so a new cell is put there rather than updating one.
			cells2Dim[cells2Dim.length-1][ci]= _cell;
			ci++;
		}
		long endtime= System.currentTimeMillis();
		// Prints the elapsed milliseconds to standard output.
		System.out.println("Calc:" + (endtime - starttime));
	}
	public ArrayList<TargetRelation> getTr()
	{
		return tr;
	}
	public void setTr(ArrayList<TargetRelation> tr)
	{
		this.tr= tr;
	}
	public Hashtable<String, String> getHisSub()
	{
		return hisSub;
	}
	public void setHisSub(Hashtable<String, String> hisSub)
	{
		// 传入值被忽略，hisSub 由 calCells2Dim 加载
	}
	public TjTwoDim getTd()
	{
		return td;
	}
	public void setTd(TjTwoDim td)
	{
		this.td= td;
	}
	public String getMainCode()
	{
		return mainCode;
	}
	public void setMainCode(String mainCode)
	{
		this.mainCode= mainCode;
	}
	public String getCaltype()
	{
		return caltype;
	}
	public void setCaltype(String caltype)
	{
		this.caltype= caltype;
	}
	public String getOut_filter()
	{
		return out_filter;
	}
	public void setOut_filter(String out_filter)
	{
		this.out_filter= out_filter;
	}
	public String getOut_filtershow()
	{
		return out_filtershow;
	}
	public void setOut_filtershow(String out_filtershow)
	{
		this.out_filtershow= out_filtershow;
	}
	public int getCal_type()
	{
		return cal_type;
	}
	public void setCal_type(int cal_type)
	{
		this.cal_type= cal_type;
	}
	public ArrayList<TjNode> getColnodes()
	{
		return colnodes;
	}
	public void setColnodes(ArrayList<TjNode> colnodes)
	{
		this.colnodes= colnodes;
	}
	public ArrayList<TjNode> getRownodes()
	{
		return rownodes;
	}
	public void setRownodes(ArrayList<TjNode> rownodes)
	{
		this.rownodes= rownodes;
	}
	public String getTjName()
	{
		return tjName;
	}
	public void setTjName(String tjName)
	{
		this.tjName= tjName;
	}
	public String getSetting_store()
	{
		return setting_store;
	}
	public void setSetting_store(String setting_store)
	{
		this.setting_store= setting_store;
	}
	public String getTjfxselid()
	{
		return tjfxselid;
	}
	public void setTjfxselid(String tjfxselid)
	{
		this.tjfxselid= tjfxselid;
	}
	public String getTjtype()
	{
		return tjtype;
	}
	public void setTjtype(String tjtype)
	{
		this.tjtype= tjtype;
	}
	public String getHxindex()
	{
		return hxindex;
	}
	public void setHxindex(String hxindex)
	{
		this.hxindex= hxindex;
	}
	public String getZxindex()
	{
		return zxindex;
	}
	public void setZxindex(String zxindex)
	{
		this.zxindex= zxindex;
	}
	public String getUnitcode()
	{
		return unitcode;
	}
	public void setUnitcode(String unitcode)
	{
		this.unitcode= unitcode;
	}
	public String getNmtype()
	{
		return nmtype;
	}
	public void setNmtype(String nmtype)
	{
		this.nmtype= nmtype;
	}
	public UserSession getUsession()
	{
		return usession;
	}
	public void setUsession(UserSession usession)
	{
		this.usession= usession;
	}
	public String getFl()
	{
		return fl;
	}
	public void setFl(String fl)
	{
		this.fl= fl;
	}
	public String getRevisions() {
		return revisions;
	}
	public void setRevisions(String revisions) {
		this.revisions = revisions;
	}
	
	
	
}
