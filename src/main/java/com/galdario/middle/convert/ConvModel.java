/*
 * Copies one unit's data for one report period from configured source queries into target tables,
 * then runs configured preprocessing SQL. convert() looks up the table configuration for rptid and
 * reads each group's main row and selected sub-table rows into a map keyed by table name. Inside a
 * transaction, SaveData writes each main row as an insert or update, depending on whether an OUUID
 * already exists for unid, rpt and tp, and hands each sub-table's rows to saveorUpdateSData, which
 * batches INSERT, UPDATE and DELETE statements. unid, rpt, rptid, updateTb, ids and updateType
 * must be set before convert(); it fills mdcfg, tbs, ouuid and the period dates that the later
 * methods read.
 */
package com.galdario.middle.convert;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.dbutil.UUID;
import com.galdario.middle.bean.BasePro;
import com.galdario.middle.bean.CMBean;
import com.galdario.middle.convert.imp.AbstractConvert;
import com.galdario.middle.dao.MBatchPreparedStatementSetter;
import com.galdario.middle.util.MidCfgInstance;
import com.galdario.util.ReflectHelper;
import com.galdario.util.SqlConvertUtil;
import com.altedor.software.tool.JGlobals;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.web.context.ContextLoader;

public class ConvModel  extends BaseDao{

	private PlatformTransactionManager transactionManager;
	private String unid ;
	private String rpt;
	
	/**
	 * Binds to the "RSdataSource" data source and takes the transaction manager from the current
	 * web application context, so a web context must be current when this object is built.
	 */
	public ConvModel(){
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
		ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
		transactionManager =(PlatformTransactionManager) ctx.getBean("transactionManager");
	}
	
	public PlatformTransactionManager getTransactionManager(){
		return transactionManager;
	}
	
	/**
	 * Written to the main row's TP column and used as the third key when loadOUUID looks up an
	 * existing main row.
	 */
	private String tp="Y";
	private String rptid; 
	private String mdcfg;
	private String ouuid;
	/**
	 * 99 means no override: each sub-table's own configured update type applies.
	 */
	private int updateType=99;
	private List<TBean> tbs=null;
	
	
	
	/**
	 * Period bounds handed to every converter built in getV.
	 */
	private Date reportingPeriodStart;
	private Date reportingPeriodEnd;
	
	/**
	 * rpt is either a four-digit year or a dash-separated date. A year gets 0101 and 1231 appended
	 * and parses as yyyyMMdd. A date has its dashes turned into dots and takes the yyyy.MM.dd
	 * branch, so start and end are the same day. Any other form leaves both strings null, and the
	 * parse inside the try then fails, which returns success:false.
	 */
	public String convert() throws IOException{
		
		
		String _reportingPeriodStart=null;
		if(Pattern.matches(YRegexp,rpt)){
			_reportingPeriodStart=rpt+"0101";	
		}
		
		if(Pattern.matches(YMDRegexp,rpt)){
			_reportingPeriodStart=rpt.replace('-','.');
		}
		
		String _reportingPeriodEnd=null;;
		
		if(Pattern.matches(YRegexp,rpt)){
			_reportingPeriodEnd=rpt+"1231";
		}
		
		if(Pattern.matches(YMDRegexp,rpt)){
			_reportingPeriodEnd=rpt.replace('-','.');
		}
		boolean bok=true;
		String msg="";
		
		TransactionStatus status=null;
		try{
			reportingPeriodStart=CovertStringToDate(_reportingPeriodStart);
			reportingPeriodEnd=CovertStringToDate(_reportingPeriodEnd);
			
			mdcfg= MidCfgInstance.getInstance().getKeys(rptid);
			tbs=CfgInstance.getInstance().getCfg(mdcfg);
			HashMap datam=new HashMap();
			// queryForMap needs exactly one main row. Zero or several rows return success:false
			// naming the where clause, before any transaction is opened.
			for(TBean tb:tbs){
				Map undata=null;
				TableBean mtbb=tb.getMaintbean();
					
				try{
					tb.getMaintb();
					String msql=getSql(mtbb);
					undata=getJdbcTemplate().queryForMap(msql, new String[]{unid});
					datam.put(mtbb.getTbname(), undata);
				} catch (Exception e) {
					
					StringBuffer sb=new StringBuffer();
					sb.append("{success:");
					sb.append(false);
					sb.append(",msg:");
					sb.append(JSONUtils.quote("单位条件不符合:"+mtbb.getWhere()));
					sb.append("}");
					return sb.toString();
				} 
				
				TableBean[] stbs=tb.getSubtbean();
				
				for(TableBean stb:stbs){
					String tbname=stb.getTbname();
					
					// Sub-tables are loaded only when updateTb names them or is "All". "All" uses
					// the configured where and order with unid bound. M_M09 binds unid three times
					// into its base SQL. Any other table inserts the raw ids text between its base
					// SQL and its order clause.
					if(tbname.equals(this.updateTb)||"All".equals(this.updateTb)){
						List<Map> sdatas=new ArrayList<Map>();
						if("All".equals(this.updateTb)){
							String ssql=getSql(stb);
							sdatas= (List) getJdbcTemplate().queryForList(ssql, new String[]{unid});
						}else{
							
							if(tbname.equals("M_M09")){
								
								sdatas= (List) getJdbcTemplate().queryForList(stb.getSql(), new String[]{unid,unid,unid});
								
							}else{
								sdatas= (List) getJdbcTemplate().queryForList(stb.getSql()+this.ids+stb.getOrder());
							}
						}
						datam.put(stb.getTbname(), sdatas);
					}	
				}
			}
			// getTransaction(null) uses the default transaction definition. It is opened only when
			// something was loaded.
			if(datam.size()>0){
				status=getTransactionManager().getTransaction(null);	
				SaveData(datam);
				getTransactionManager().commit(status);
			}
			
			
		}catch (Exception e){	
			bok=false;
			msg=e.getMessage();
			if(status!=null){
				getTransactionManager().rollback(status);
			}
			
		}finally{
			// A status that neither commit nor the catch block completed is reported as a failure
			// and rolled back here.
			if(status!=null){
				if(!status.isCompleted()){
					bok=false;
					msg="未知";
					getTransactionManager().rollback(status);
				}
			}
			
		}
		
		StringBuffer sb=new StringBuffer();
		sb.append("{success:");
		sb.append(bok);
		sb.append(",msg:");
		sb.append(JSONUtils.quote(msg));
		sb.append("}");
		return sb.toString();
	}
	/**
	 * Must run after convert has set tbs, mdcfg and the period dates.
	 */
	public void SaveData(HashMap datam){
		
		mdcfg.split("_");

		for(TBean tb:tbs){
			
			tb.getMaintb();
			
			// The first existing OUUID found is kept in the ouuid field for later groups. If none
			// exists, a random UUID is generated once, and a group with no existing row is
			// inserted under it.
			String _ouuid=loadOUUID(tb.getMdcfg());
			
			if(StringUtils.isNotBlank(_ouuid)&&(StringUtils.isBlank(ouuid))){
				ouuid=_ouuid;
			}
			if(StringUtils.isBlank(ouuid)){
				
				ouuid=UUID.randomUUID().toString();
			}
			// the unit's main row: written with the sub-tables' rows so that they are found under it
			Map undata=(Map)datam.get(tb.getMaintbean().getTbname());
			if(StringUtils.isBlank(_ouuid)) insertMData(undata, tb); else updateMData(undata, tb, _ouuid);
		
			TableBean[] stbs=tb.getSubtbean();
			for(TableBean stb:stbs){
				String stbname=stb.getTbname();
				
				if(stbname.equals(this.updateTb)||"All".equals(this.updateTb)){
					ArrayList<Map> lst=(ArrayList<Map>) datam.get(stbname);
					// An empty list is skipped except for M_M09, which still goes through
					// saveorUpdateSData so that type 4 can delete its rows that no longer have a
					// source record.
					if(lst.size()>0||"M_M09".equals(stbname)){
						this.saveorUpdateSData(stb, lst);
					}				
				}	
			}
		}
		// run the preprocessing SQL after saving
		preCal(unid,rpt,mdcfg);
	}

	// update types: 1 insert all, 2 update matching rows, 3 insert only new rows, 4 compare and delete missing rows
	public int saveorUpdateSData(TableBean stb,ArrayList<Map> lst){
		StringBuffer upsql=new StringBuffer();
		StringBuffer insql=new StringBuffer();
		
		StringBuffer delsql=new StringBuffer();
		StringBuffer appendinsql=new StringBuffer();
		
		// A non-99 updateType overrides the table's configured type for every sub-table.
		int uptp=1;
		if(updateType!=99){
			uptp=updateType;
		
		}else{
			uptp=stb.getUpateType();
		}

		FiledBean[] fileds=stb.getFileds();
		stb.getSrcidcard();
		
		// With fields A and B this builds "UPDATE T SET A=?,B=? WHERE EUUID=?" and "INSERT INTO T
		// ( A,B,OUUID,UNID,RPT,SID,RNUM,EUUID) VALUES(?,?,?,?,?,?,?,?)". Row parameter lists must
		// follow the same field order.
		upsql.append("UPDATE ").append(stb.getTbname().toUpperCase()).append(" SET ");
		insql.append("INSERT INTO ").append(stb.getTbname().toUpperCase()).append(" ( ");
		int ui=0;
		List<FiledBean> comparefileds=new ArrayList<FiledBean>();
		for(FiledBean cfg:fileds){
			if(cfg.isCompare()){
				comparefileds.add(cfg);
			}
			String code=cfg.getFiled();
			if(ui>0){
				upsql.append(",");
				insql.append(",");
				appendinsql.append(",");
			}
			upsql.append(code+"=?");
			insql.append(code);
			appendinsql.append("?");
			ui++;
		}
		if(ui>0){
			insql.append(",");
			
		}
		insql.append("OUUID,UNID,RPT,SID,RNUM,EUUID)");
		
		insql.append(" VALUES(").append(appendinsql).append(",?,?,?,?,?,?)");
		upsql.append(" WHERE EUUID=?");
		delsql.append("DELETE FROM ").append(stb.getTbname().toUpperCase())
			.append(" WHERE EUUID=?");
		
		ArrayList<ArrayList> upal=new ArrayList<ArrayList>();
		ArrayList<ArrayList> inal=new ArrayList<ArrayList>();
		ArrayList<ArrayList> delal=new ArrayList<ArrayList>();
		
		// RNUM continues from the current maximum for this ouuid. A null result or a failed query
		// starts at 0, and each inserted row takes the next number.
		long num=0;
		String sizesql="SELECT MAX(RNUM) FROM "+stb.getTbname().toUpperCase()+" WHERE OUUID=?";
		Long size=0L;
		try{
			size=getJdbcTemplate().queryForObject(sizesql, new String[]{ouuid},Long.class);
		}catch (Exception e){
		}
		if(size==null){
			size=0L;
		}
		String hassql="SELECT EUUID FROM "+stb.getTbname().toUpperCase()+" WHERE OUUID=? ";
		
		String hasDelsql=" EUUID ";
		// Types 2 to 4 look up an existing row by ouuid plus one equality per compare field. The
		// values are bound in the same order at the lookup below.
		if(uptp==2
				||uptp==3
				||uptp==4){
			for(FiledBean cfg:comparefileds){
				hassql=hassql+" AND "+cfg.getFiled()+"=?";
				hasDelsql+=" , "+cfg.getFiled();
			}
		}
		
		
		
		for(Map mdata:lst){
			
			ArrayList al=new ArrayList();
			
			
			for(FiledBean cfg:fileds){

				cfg.getFiled();
				Object ov=getV(mdata, cfg);
				al.add(ov);
			}
			String oeuuid=null;
				
			if(uptp==2
					||uptp==3
					||uptp==4){
				ArrayList ql=new ArrayList();
				ql.add(ouuid);
				for(FiledBean cfg:comparefileds){
					Object ov=getV(mdata, cfg);
					ql.add(ov);
				}
				
				try{
					// A row counts as matched only when exactly one EUUID comes back. No match,
					// several matches or a query error all leave oeuuid null, which sends the row
					// to the insert branch.
					List olist=getJdbcTemplate().queryForList(hassql, ql.toArray());
					if(olist!=null&&olist.size()==1){
						Map map=(Map) olist.get(0);
						 oeuuid=(String) map.get("EUUID");
					}
				}catch (Exception e){
				}
			}
			
			// Type 1 always inserts. A matched row is staged for update under type 2, kept as it
			// is under type 4, and skipped under type 3. Every unmatched row is inserted with the
			// six trailing columns. Example: type 2 with three rows, two of them matched, gives
			// two updates and one insert.
			if(uptp==1){
				
				size=size+1;
				al.add(ouuid);
				al.add(unid);
				al.add(rpt);
				al.add(mdata.get("SID"));
				al.add(size);
				String suuid=UUID.randomUUID().toString();
				al.add(suuid);
				inal.add(al);
			
			}else if(
				(
						uptp==2||
						(uptp==4))&&StringUtils.isNotBlank(oeuuid)){
				
				al.add(oeuuid);
				if(uptp==2){
				
					upal.add(al);
				}
				
				
			}else if((uptp==3)&&StringUtils.isNotBlank(oeuuid)){
				// row already exists: nothing to insert
			}else{

				size=size+1;
				al.add(ouuid);
				al.add(unid);
				al.add(rpt);
				al.add(mdata.get("SID"));
				al.add(size);
				String suuid=UUID.randomUUID().toString();
				al.add(suuid);
				inal.add(al);
			}
			
		}
		
		// Type 4 selects this unit's rows with no counterpart in the sub-table's source SQL and
		// stages their EUUIDs for deletion. unid is bound four times: once for the outer filter
		// and three times for the placeholders in the source SQL.
		if(uptp==4){
			String temp="select "+hasDelsql+" FROM "+stb.getTbname().toUpperCase()+" WHERE unid=? and "+" NOT EXISTS ( SELECT SFZ FROM ( "+
		stb.getSql()+" ) SS WHERE ss.sfz = M_M09.M0902 )";
			List<Map> cr= (List) getJdbcTemplate().queryForList(temp, new String[]{unid,unid,unid,unid});
			for(Map c:cr){
				ArrayList dl=new ArrayList();
				dl.add((String)c.get("EUUID"));
				delal.add(dl);
			}
		}
		
		
		// Updates run first, then deletes, then inserts. A failure is rethrown as an Error. Error
		// is not an Exception, so convert's catch does not see it; its finally block rolls back
		// the open transaction, and the Error keeps propagating.
		try{
			if(uptp==2&&upal.size()>0){
				getJdbcTemplate().batchUpdate(upsql.toString(), new MBatchPreparedStatementSetter(upal));
			}
			if(uptp==4&&delal.size()>0){
				
				getJdbcTemplate().batchUpdate(delsql.toString(), new MBatchPreparedStatementSetter(delal));
			}
			if(inal.size()>0)
			{
			getJdbcTemplate().batchUpdate(insql.toString(), new MBatchPreparedStatementSetter(inal));
			}
		}catch (Exception e){
			e.printStackTrace();
			throw new Error(stb.getTbname().toUpperCase()+"<br>"+e.getMessage());
		}
		
		// number of affected rows
		int nt=inal.size();
		if(uptp==2){
			nt=nt+upal.size();
		}else if(uptp==4){
			nt=nt+delal.size();
		}
		
		
		
		return nt;
	}
	//UPDATE MAIN DATA
	public int updateMData(Map undata,TBean tb,String _ouuid){
		TableBean mtb=tb.getMaintbean();
		FiledBean[] fileds=mtb.getFileds();
		ArrayList al=new ArrayList(); 
		StringBuffer sql=new StringBuffer("UPDATE ");
		sql.append(mtb.getTbname());
		sql.append(" SET ");

		int i=0;
		for(FiledBean cfg:fileds){
			String code=cfg.getFiled();
			Object ov=getV(undata, cfg);
			if(i>0){
				sql.append(",");
			}
			sql.append(code+" =? ");
			al.add(ov);
			i++;
		}
		sql.append(" WHERE ");
		sql.append(" OUUID=? ");
		
		al.add(_ouuid);
		String nsql=sql.toString();
		
		Object[] parameters = al.toArray();
		return jdbcTemplate.update(nsql, parameters); 
	}
	/**
	 * Appends UNID, RPT, TP and OUUID after the configured columns. The OUUID is the ouuid field
	 * chosen in SaveData.
	 */
	public int insertMData(Map undata,TBean tb){
		
		TableBean mtb=tb.getMaintbean();
		FiledBean[] fileds=mtb.getFileds();
		ArrayList al=new ArrayList(); 
		StringBuffer sql=new StringBuffer("INSERT INTO ");
		sql.append(mtb.getTbname());
		sql.append(" ( ");
		int i=0;
		for(FiledBean cfg:fileds){
			String code=cfg.getFiled();
			if(i>0){
				sql.append(",");
			}
			sql.append(code);
			i++;
		}
		// append UNID,RPT,TP,OUUID
		if(i>0){
			sql.append(",");
		}
		sql.append("UNID,RPT,TP,OUUID");
		
		sql.append(" ) VALUES(");
		i=0;
		for(FiledBean cfg:fileds){
			Object ov=getV(undata, cfg);
			if(i>0){
				sql.append(",");
			}
			sql.append("?");
			al.add(ov);
			i++;
		}
		// append UNID,RPT,TP,OUUID
		if(i>0){
			sql.append(",");
		}
		sql.append("?,?,?,?");
		sql.append(" )");
		al.add(unid);
		al.add(rpt);
		al.add(tp);

		al.add(ouuid);
		String nsql=sql.toString();
		Object[] parameters = al.toArray();
		return jdbcTemplate.update(nsql, parameters); 
	}
	/**
	 * Loads a converter by simple class name from the imp package. Any failure returns null, which
	 * getV turns into an Error.
	 */
	public AbstractConvert ReflectClass(String cls){
		Class clazz=null;
		try {
			clazz = ReflectHelper.classForName("com.galdario.middle.convert.imp."+cls);
			return (AbstractConvert) clazz.newInstance();
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * A blank cls returns the source column's value unchanged. Otherwise src may list several
	 * comma-separated columns: src "A,B" passes [data.get("A"), data.get("B")] to a fresh
	 * converter instance along with the period bounds.
	 */
	public Object getV(Map data,FiledBean cfg){
		String src=cfg.getSrc();
		String cls=cfg.getCls();
		Object ov=data.get(src);
		if(StringUtils.isBlank(cls)){
			return ov;
		}else{
	
			String[] srcf=src.split(",");
			Object[] os=new Object[srcf.length];
			int oi=0;
			for(String _src:srcf){
				os[oi]=data.get(_src);
				oi++;
			}
		
			AbstractConvert iconv=ReflectClass(cls);
			if(iconv!=null){
				iconv.setReportingPeriodStart(reportingPeriodStart);
				iconv.setReportingPeriodEnd(reportingPeriodEnd);
				iconv.setParams(os);
				return iconv.getResult();
			}else{
				throw new Error(cls+" not Defined!");
				
			}
		}

	}
	
	
	private static String d_regexp_01 = "\\d{4}\\d{2}\\d{2}";
	private static String d_regexp_02 = "\\d{4}+\\.{1}\\d+";
	private static String d_regexp_03 = "\\d{4}\\d{2}";
	private static String d_regexp_04 = "\\d{4}+\\.{1}\\d+\\.{1}\\d+";
	
	
	
	private static String df01str="yyyyMMdd";
	private static String df02str="yyyy.MM";
	private static String df03str="yyyyMM";
	private static String df04str="yyyy.MM.dd";
	
	/**
	 * Each pattern must match the whole string. The first match picks the format, and unmatched
	 * input gives null.
	 */
	public static Date CovertStringToDate(String value) throws ParseException{
		if(Pattern.matches(d_regexp_01,value)){
			SimpleDateFormat df=new SimpleDateFormat(df01str);//20070101
			return new Date(df.parse(value).getTime());
		}else if(Pattern.matches(d_regexp_02,value)){
			SimpleDateFormat df=new SimpleDateFormat(df02str);//2007.01
			return new Date(df.parse(value).getTime());
		}else if(Pattern.matches(d_regexp_03,value)){
			SimpleDateFormat df=new SimpleDateFormat(df03str);//200701
			return new Date(df.parse(value).getTime());
		}else if(Pattern.matches(d_regexp_04,value)){
			SimpleDateFormat df=new SimpleDateFormat(df04str);//2007.01.01
			return new Date(df.parse(value).getTime());
		}
		return null;
	}
	
	private  String loadOUUIDSql="SELECT OUUID FROM #MAINTB# T WHERE T.UNID=? AND T.RPT=? AND T.TP=?";
	
	/**
	 * The main table name comes from the mdcfg configuration and replaces #MAINTB#. A missing row
	 * or any query error is swallowed, so the result is whatever BasePro holds for ouuid when the
	 * query does not set it.
	 */
	public  String loadOUUID(String _mdcfg){
		BasePro basepro=new BasePro(unid, rpt, tp, _mdcfg);
		
		CMBean cmbean=MidCfgInstance.getInstance().getHm().get(basepro.getMdcfg());
		
	
		String _sql=loadOUUIDSql.replaceAll("#MAINTB#", cmbean.getMaintb().toUpperCase());
		
	
		String ouuid;
		try{
			ouuid=getJdbcTemplate().queryForObject(_sql, new String[]{basepro.getUnid(),basepro.getRpt(),basepro.getTp()},String.class);
			basepro.setOuuid(ouuid);
		}catch (Exception e){
		}
		return basepro.getOuuid();
	}
	
	
	/**
	 * Joins the base SQL with the optional where and order clauses, separated by spaces.
	 */
	private String getSql(TableBean tb){
		StringBuffer sb=new StringBuffer();
		sb.append(tb.getSql());
		
		if(StringUtils.isNotBlank(tb.getWhere())){
			sb.append(" ").append(tb.getWhere());
		}
		if(StringUtils.isNotBlank(tb.getOrder())){
			sb.append(" ").append(tb.getOrder());
		}
		return sb.toString();
	}
	
	

	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	public String getOuuid() {
		return ouuid;
	}
	public void setOuuid(String ouuid) {
		this.ouuid = ouuid;
	}
	public String getRpt() {
		return rpt;
	}
	public void setRpt(String rpt) {
		this.rpt = rpt;
	}
	public String getTp() {
		return tp;
	}
	public void setTp(String tp) {
		this.tp = tp;
	}
	public String getMdcfg() {
		return mdcfg;
	}
	public void setMdcfg(String mdcfg) {
		this.mdcfg = mdcfg;
	}
	public String getRptid() {
		return rptid;
	}
	public void setRptid(String rptid) {
		this.rptid = rptid;
	}

	/**
	 * updateTb is a sub-table name or "All". ids is raw SQL text spliced after a single table's
	 * base SQL.
	 */
	private String updateTb ;
	private String ids;
	public String getUpdateTb() {
		return updateTb;
	}
	public void setUpdateTb(String updateTb) {
		this.updateTb = updateTb;
	}
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}

	public int getUpdateType() {
		return updateType;
	}
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	
	/**
	 * Shared by convert and preCal to tell a bare year from a dash-separated date.
	 */
	private String YRegexp="\\d{4}";
	private String YMDRegexp="\\d{4}+-\\d+-\\d+";
	
	/***
	 *执行预处理
	 * 
	 */
	public void preCal(String unitid,String nowyear,String mdcfg){
		// Each underscore-separated part of mdcfg keys its own list of preprocessing statements.
		// Parts with no list are skipped.
		String[] cfgs=mdcfg.split("_");

		
		String reportingPeriodStart=null;
		String reportingPeriodEnd=null;
		
		// A year covers its first second through its last second. A dated rpt covers that single
		// day from 0:0:0 to 23:59:59.
		if(Pattern.matches(YRegexp,nowyear)){
			reportingPeriodStart=nowyear+"-01-01 0:0:0";	
		}
		
		if(Pattern.matches(YMDRegexp,nowyear)){
			reportingPeriodStart=nowyear+" 0:0:0";	
		}
		
		
		if(Pattern.matches(YRegexp,nowyear)){
			reportingPeriodEnd=nowyear+"-12-31 23:59:59";
		}
		
		if(Pattern.matches(YMDRegexp,nowyear)){
			reportingPeriodEnd=nowyear+" 23:59:59";	
		}
		
		for(String cfg:cfgs){
			ArrayList<String> sqllist=(ArrayList<String>) MidCfgInstance.getInstance().PreDealSQLList.get(cfg);
			if(sqllist!=null){
			
					// Filter errors are only logged, and the statement then continues unfiltered.
					// Every statement is run with unitid and nowyear as its two parameters.
					for(String sql:sqllist){
						try {
							sql=SqlUtil.toFilterSql(sql);
						} catch (EvalError e) {
							e.printStackTrace();
						} catch (NotDefinedError e) {
							e.printStackTrace();
						}
						sql=DealReportingPeriod(sql, reportingPeriodStart, reportingPeriodEnd);
						
						if(JGlobals.getInstance().isOracle()){
							sql=SqlConvertUtil.ConvertDate2OracleSelect(sql);
						}
						
						int boki=getJdbcTemplate().update(sql, new String[]{unitid,nowyear});
						System.out.println(boki);
				}
			}
		}
	}
	
	/**
	 * replaceAll treats "$" and "\" in the replacement specially. The bounds built in preCal
	 * contain neither.
	 */
	private String DealReportingPeriod(String _sql,String reportingPeriodStart,String reportingPeriodEnd){
		return _sql.replaceAll(":ReportingPeriodStart", "'"+reportingPeriodStart+"'")
		  .replaceAll(":ReportingPeriodEnd", "'"+reportingPeriodEnd+"'");
	}
	
}
