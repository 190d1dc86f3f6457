/*
 * Builds and runs the SQL for one cell of a statistics table, where a row node and a column node
 * meet, and keeps the numeric result with its error state. The WHERE text is assembled from the
 * inner filter, the row and column node SQL, the outer filter and, for RS_A01, the session user's
 * data-permission SQL. Table names found in the filter and the calculation formula decide which
 * left joins the FROM clause gets; the joins come from the relations in tr, and history subset
 * tables found in hisSub add a current-record condition. getFilter resets filterformula, and the
 * FROM builders then append to it, so each SQL builder calls getFilter before getFrom and writes
 * the WHERE clause only after getFrom. Calc runs getSql and then getCalValue, leaving value, error
 * and errorMsg for getShowValue and toString.
 */
package com.galdario.tjfx.bean;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.nrp.bean.TargetRelation;
import com.galdario.nrp.model.TargetRelationDAO;
import com.galdario.passport.UserSession;
import com.galdario.tjfx.cal.TjCellCalException;
import com.galdario.tjfx.model.TjCellDAO;
import com.galdario.util.SqlConvertUtil;
import com.altedor.software.tool.JGlobals;
import com.lantaria.formtemplate.map.BaseMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.util.JSONUtils;

import org.apache.log4j.Logger;

/**
 * Each instance holds one cell's settings and its last result; the SQL builders rewrite
 * filterformula, filtershow and cal_formula on every call.
 */
@SuppressWarnings({"unused", "rawtypes", "unchecked"})
public class TjCell {
	// When true, the generated SQL and its display text are logged at info level.
	private static boolean bdebug=false;
	private static Logger logger = Logger.getLogger(TjCell.class);
	private int colnum=0; //列号
	// Shared by every instance; its JdbcTemplate runs the queries in getCalList and getCalValue.
	private static  TjCellDAO celldao =new TjCellDAO();
	// Aggregate codes read by getSql; TSUM, TMAX, TMIN and TAVG aggregate the CV column, while
	// TCOUNT counts distinct main-table IDs.
	public static int  TSUM=1;  
	public static int  TCOUNT=2; //按单元表扫描主表去重复计算
	public static int  TMAX=3;
	public static int  TMIN=4;
	public static int  TAVG=5;
	// A value of 0 makes getSql throw.
	private int cal_type =TCOUNT;  //计算类型，默认为人数统计，SUM=1，COUNT=2,MAX=3，MIN=4，AVG=5 
	private String filter=""; //自定义过滤器
	// Number of decimal places getShowValue prints.
	private int  digital=0; //单元表内部数据小数位数
	private TjNode colnode; //列节点
	private TjNode rownode; //行节点
	private String mainCode; //主表代码
	// Only setNmtype assigns this, to "UN", "UM" or ""; getFromRS_B01 turns "UN" or "UM" into an
	// RS_UNMK.TYPE condition.
	private String U_NM_TYPE="";
	private String nmtype;
	// "ROW", in any case, takes the formula from the row node; any other value, null included,
	// takes it from the column node.
	private String caltype; //统计行与列扫描主表
	// Filled by getFileds: the hashtable marks fields already seen, and the collection keeps their
	// order for the select list.
	private Hashtable filedH; //需要定义的字段
	private Collection<String> filedC; //需要定义的字段
	// Calc resets value, error and errorMsg; getCalValue fills them.
	private double value = 0; //计算值
	private boolean error = false; //是否出错
	private String errorMsg = ""; //出错信息
	// Rebuilt by getFilter, then extended by the FROM builders with join-related conditions;
	// becomes the WHERE clause.
	private String filterformula="";   //sql 过滤器
	// Display text that runs alongside filterformula, joined with " 并且 " instead of " and ".
	private String  filtershow ="";       // 显示过滤器
	private String inner_filter="";   //sql 单元表内部过滤器
	private String inner_filtershow="" ;  // 单元表内部过滤器显示
	private String out_filter=""; //sql 选择过滤器
	private String out_filtershow=""; // 显示选择过滤器
	// Passed to SqlUtil.changeTableName for every SQL this class returns.
	public  String revisions="";
	
	// getFilter needs this to be set when mainCode is RS_A01, because it reads the logged-in
	// user's data permission SQL from it.
	private UserSession usession;
	
	// getCalFormula() overwrites this from the chosen node, so a value set through setCal_formula
	// lasts only until the next SQL builder runs.
	private String cal_formula="";
	
//==========================================================================================================
	private ArrayList<TargetRelation> tr; //行列表间关系
	// Keys are upper-case table names; a present key marks a history subset table. It must be
	// non-null before any referenced table is checked with IsSubTab.
	private Hashtable<String,String> hisSub; //历史子集表
	
	public ArrayList<TargetRelation> getTr() {
		return tr;
	}
	public void setTr(ArrayList<TargetRelation> tr) {
		this.tr = tr;
	}
	public  Hashtable<String, String> getHisSub() {
		return hisSub;
	}
	public  void setHisSub(Hashtable<String, String> hisSub) {
		this.hisSub = hisSub;
	}
	
//==========================================================================================================	
	
	public String getCal_formula() {
		
		return cal_formula;
	}

	public void setCal_formula(String cal_formula) {
		this.cal_formula = cal_formula;
	}
	
	// A missing node yields "*", which then stands as the formula.
	private String getCalFormula(TjNode nd){
		if (nd==null){
			return "*";
		}else{
			return nd.getCal_formula();
		}
	}
	
	// Stores the chosen formula in cal_formula as well as returning it; getFrom and getFileds read
	// that field.
	public String getCalFormula(){
		if("ROW".equalsIgnoreCase(caltype)){
			cal_formula=getCalFormula(rownode);
		}else{
			cal_formula=getCalFormula(colnode);
		}
		return cal_formula;
	}
	
//==========================================================================
//========================================================================== 
	/**
	 * 扫描表达式中的所有表名。
	 * */
	private static   Set  getFormulaTable(String formula){
		  Hashtable   tables=new Hashtable();
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
	    Pattern pattern = Pattern.compile(regexp);
	    Matcher m = pattern.matcher(formula);
	
	    
	    while ( m.find() ) {
	      StringBuffer sb2 = new StringBuffer();
	      
	      String v=m.group();
	      String[] code=v.split("\\.");
	      tables.put(code[0], v);
	    }
	    return tables.keySet();
		    
	}
	/**
	 *  扫描钻取表达式中的所有表名。
	 * */
	private static   Set  getFormulaTableDrill(String formula){
		  Hashtable   tables=new Hashtable();
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
	    Pattern pattern = Pattern.compile(regexp);
	    Matcher m = pattern.matcher(formula);
	
	    
	    while ( m.find() ) {
	      StringBuffer sb2 = new StringBuffer();
	      
	      String v=m.group();
	      String[] code=v.split("\\.");
	      if(!code[0].equals(BaseMap.unitTable)&&!code[0].equals(BaseMap.partyTable)){
	    	  tables.put(code[0], v);
	      }
	     
	    }
	    return tables.keySet();
		    
	}

//===============================================================
	private void convertPK(StringBuffer tables,String mtb,String stb) throws TjCellCalException   {
		TargetRelation tr=null;
		boolean isP=false;
		for(TargetRelation tarela:this.getTr()){
			if(tarela.getPtcode().equalsIgnoreCase(mtb)&&tarela.getTcode().equals(stb)){
				 tr=tarela;
				 isP=false;
				 break;
			}else if((tr==null||tarela.getTcode().equalsIgnoreCase(mtb))&&(tarela.getPtcode().equalsIgnoreCase(stb)||tarela.getTcode().equals(stb))){
				 tr=tarela;
				 isP=true;
			}
		}
		if (tr==null) throw new TjCellCalException("表间关系没有定义:"+stb+"-"+mtb );
		
		tables.append(" left join ");
		tables.append(stb);
		tables.append(" on ");
		tables.append(mtb);
		tables.append(".");
		tables.append(!isP?tr.getPindex():tr.getCindex());
		tables.append("=");
		tables.append(stb);
		tables.append(".");
		tables.append(!isP?tr.getCindex():tr.getPindex());	
	}
//===============================================================
	/**
	 * 判断是否为历史子集表
	 */
	public boolean IsSubTab(String tablename){
		// The lookup upper-cases the name, so "rs_a02" and "RS_A02" find the same entry.
		String fcode=this.getHisSub().get(tablename.toUpperCase());
		return fcode!=null;
	}
	
	//拼接表名
		public  StringBuffer getFrom() throws TjCellCalException {
			 StringBuffer tables=new  StringBuffer();
		      Collection<String> cl=this.getFormulaTable(filterformula+" "+cal_formula);
		      if(this.mainCode==null) throw new TjCellCalException("没有定义扫描表");
		      tables.append(mainCode);
		      if("RS_A01".equalsIgnoreCase(mainCode)){
		    	  this.getFromRS_A01(tables,cl);
		      }else if("RS_B01".equalsIgnoreCase(mainCode)){
		    	  this.getFromRS_B01(tables,cl);
		      }else if("RS_K01".equalsIgnoreCase(mainCode)){
		    	  this.getFromRS_K01(tables,cl);
		      }else if("RS_G01".equalsIgnoreCase(mainCode)){
		    	  this.getFromRS_G01(tables,cl);
		      }
		 return tables;
		}
		
		/**
		 *  钻取拼接表名
		 */
		public StringBuffer getDrillFrom() throws TjCellCalException {
			StringBuffer tables = new StringBuffer();
			Collection<String> cl = this.getFormulaTableDrill(filterformula
					+ cal_formula);
			if (this.mainCode == null)
				throw new TjCellCalException("没有定义扫描表");
			tables.append(mainCode);
			if ("RS_A01".equalsIgnoreCase(mainCode)) {
				this.getFromRS_A01(tables, cl);
			} else if ("RS_B01".equalsIgnoreCase(mainCode)) {
				this.getFromRS_B01(tables, cl);
			} else if ("RS_K01".equalsIgnoreCase(mainCode)) {
				this.getFromRS_K01(tables, cl);
			} else if ("RS_G01".equalsIgnoreCase(mainCode)) {
				this.getFromRS_G01(tables, cl);
			}
			return tables;
		}
		
		/**
		 * B01表基于单位表拼接 
		 * @throws TjCellCalException 
		 */
		public void getFromRS_B01(StringBuffer tables, Collection<String> cl) throws TjCellCalException {
			tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_B01.SID ");
			if(this.U_NM_TYPE.equalsIgnoreCase("UN")){
				 String of="RS_UNMK.TYPE='UN'";
				 String ofshow="RS_UNMK.类型='单位'";
				 filterformula=(isNotBlank(filterformula)?filterformula:"")+(isNotBlank(filterformula)&&isNotBlank(of)?" and ":"")+getAP(of);
				 filtershow=(isNotBlank(filtershow)?filtershow:"")+(isNotBlank(filtershow)&&isNotBlank(ofshow)?" 并且 ":"")+getAP(ofshow);
			} else if(this.U_NM_TYPE.equalsIgnoreCase("UM")){
				 String of="RS_UNMK.TYPE='UM'";
				 String ofshow="RS_UNMK.类型='部门'";
				 filterformula=(isNotBlank(filterformula)?filterformula:"")+(isNotBlank(filterformula)&&isNotBlank(of)?" and ":"")+getAP(of);
				 filtershow=(isNotBlank(filtershow)?filtershow:"")+(isNotBlank(filtershow)&&isNotBlank(ofshow)?" 并且 ":"")+getAP(ofshow);
			}
			
			 // Every other referenced table is joined straight to mainCode, so each one needs a
			 // relation to it in tr.
			 for (String tablename : cl) {
				  if(mainCode.equalsIgnoreCase(tablename)||"RS_UNMK".equalsIgnoreCase(tablename))continue;
				  convertPK( tables,mainCode,tablename);
			  }
			  
			  int i=0;
			  for (String tablename : cl) {
				  if(mainCode.equalsIgnoreCase(tablename)||"RS_UNMK".equalsIgnoreCase(tablename))continue;
				  boolean bsubtab=IsSubTab(tablename);
					 if(bsubtab){
						 // JGlobals.getOfSql supplies the SQL condition, while the display text
						 // shows the state as '当前'.
						 String of= JGlobals.getOfSql(tablename);
						 String ofshow=tablename+".状态='当前'";
						 filterformula=(isNotBlank(filterformula)?filterformula:"")+(isNotBlank(filterformula)&&isNotBlank(of)?" and ":"")+getAP(of);
						 filtershow=(isNotBlank(filtershow)?filtershow:"")+(isNotBlank(filtershow)&&isNotBlank(ofshow)?" 并且 ":"")+getAP(ofshow);
					 }
				i++;	 
			  }
		}
		
		/**
		 * G01表基于单位表拼接 
		 * @throws TjCellCalException 
		 */
		public void getFromRS_G01(StringBuffer tables, Collection<String> cl) throws TjCellCalException {
			tables.append(" left join RS_UNMKG on RS_UNMKG.ID=RS_G01.SID ");
			
			 for (String tablename : cl) {
				  if(mainCode.equalsIgnoreCase(tablename)||"RS_UNMKG".equalsIgnoreCase(tablename))continue;
				  convertPK( tables,mainCode,tablename);
			  }
			  
			  int i=0;
			  for (String tablename : cl) {
				  if(mainCode.equalsIgnoreCase(tablename)||"RS_UNMKG".equalsIgnoreCase(tablename))continue;
				  boolean bsubtab=IsSubTab(tablename);
					 if(bsubtab){
						 String of= JGlobals.getOfSql(tablename);
						 String ofshow=tablename+".状态='当前'";
						 filterformula=(isNotBlank(filterformula)?filterformula:"")+(isNotBlank(filterformula)&&isNotBlank(of)?" and ":"")+getAP(of);
						 filtershow=(isNotBlank(filtershow)?filtershow:"")+(isNotBlank(filtershow)&&isNotBlank(ofshow)?" 并且 ":"")+getAP(ofshow);
					 }
				i++;	 
			  }
		}
		
		/**
		 * K01表基于单位表拼接，只取职位
		 * @throws TjCellCalException 
		 */
		public void getFromRS_K01(StringBuffer tables, Collection<String> cl) throws TjCellCalException {
			tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_K01.SID ");
			String of="RS_UNMK.TYPE='@K'";
			String ofshow="RS_UNMK.类型='职位'";
			filterformula=(isNotBlank(filterformula)?filterformula:"")+(isNotBlank(filterformula)&&isNotBlank(of)?" and ":"")+getAP(of);
			filtershow=(isNotBlank(filtershow)?filtershow:"")+(isNotBlank(filtershow)&&isNotBlank(ofshow)?" 并且 ":"")+getAP(ofshow);
			 for (String tablename : cl) {
				  if(mainCode.equalsIgnoreCase(tablename)||"RS_UNMK".equalsIgnoreCase(tablename))continue;
				  convertPK( tables,mainCode,tablename);
			  }
			  
			  int i=0;
			  for (String tablename : cl) {
				  if(mainCode.equalsIgnoreCase(tablename)||"RS_UNMK".equalsIgnoreCase(tablename))continue;
				  boolean bsubtab=IsSubTab(tablename);
					 if(bsubtab){
						 String of1= JGlobals.getOfSql(tablename);
						 String ofshow1=tablename+".状态='当前'";
						 filterformula=(isNotBlank(filterformula)?filterformula:"")+(isNotBlank(filterformula)&&isNotBlank(of1)?" and ":"")+getAP(of1);
						 filtershow=(isNotBlank(filtershow)?filtershow:"")+(isNotBlank(filtershow)&&isNotBlank(ofshow1)?" 并且 ":"")+getAP(ofshow1);
					 }
				i++;	 
			  }
		}

	//拼接表名
	public  void getFromRS_A01(StringBuffer tables, Collection<String> cl)
			throws TjCellCalException {
		boolean bb = false;
		boolean bm = false;
		boolean bk = false;
		boolean bg = false;

		for (Iterator iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = (String) iterator.next();
			if (tablename.startsWith("RS_B") && !bb) {
				tables.append(" left join RS_B01 on RS_B01.SID=RS_A01.NID ");
				tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
				bb = true;
			}
			if (tablename.startsWith("RS_M") && !bm) {
				tables.append(" left join RS_M01 on RS_M01.SID=RS_A01.MID ");
				tables
						.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
				bm = true;
			}
			if (tablename.startsWith("RS_K") && !bk) {
				tables.append(" left join RS_K01 on RS_K01.SID=RS_A01.KID ");
				bk = true;
			}
			
			if (tablename.startsWith("RS_G") && !bg) {
				tables.append(" left join RS_G01 on RS_G01.SID=RS_A01.GID ");
				bg = true;
			}
		}
		
		if (!bb) {
			tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
		}
		if (!bm) {
			tables.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
		}
		 
		  // A table that is not a base table is joined to its family's base table, so tr needs a
		  // relation for that pair rather than for RS_A01.
		  for (String tablename : cl) {
			  if(mainCode.equalsIgnoreCase(tablename)||"RS_B01".equalsIgnoreCase(tablename)
					  ||"RS_K01".equalsIgnoreCase(tablename)||"RS_G01".equalsIgnoreCase(tablename)
					  ||"RS_M01".equalsIgnoreCase(tablename)||"RS_UNMK".equalsIgnoreCase(tablename)
					  ||"RS_UNMK_M".equalsIgnoreCase(tablename))
				  continue;
			  if(tablename.startsWith("RS_B"))
				  convertPK(tables,"RS_B01",tablename);
			  else if(tablename.startsWith("RS_M"))
				  convertPK(tables,"RS_M01",tablename);
			  else if(tablename.startsWith("RS_K"))
				  convertPK(tables,"RS_K01",tablename);
			  else if(tablename.startsWith("RS_G"))
				  convertPK(tables,"RS_G01",tablename);
			  else
				  convertPK( tables,mainCode,tablename);

		  }
		  
		  
		  
		  int i=0;
		  // Unlike the join loop, this pass also skips RS_A01_USERPIC.
		  for (String tablename : cl) {
			  if(mainCode.equalsIgnoreCase(tablename)
					  ||"RS_B01".equalsIgnoreCase(tablename)
					  ||"RS_K01".equalsIgnoreCase(tablename)
					  ||"RS_G01".equalsIgnoreCase(tablename)
					  ||"RS_M01".equalsIgnoreCase(tablename)
					  ||"RS_UNMK".equalsIgnoreCase(tablename)
					  ||"RS_UNMK_M".equalsIgnoreCase(tablename)
					  ||"RS_A01_USERPIC".equalsIgnoreCase(tablename)
			)
				  continue;

			 boolean bsubtab=IsSubTab(tablename);

			 if(bsubtab){
				 String of= JGlobals.getOfSql(tablename);
				 String ofshow=tablename+".状态='当前'";
				 filterformula=(isNotBlank(filterformula)?filterformula:"")+(isNotBlank(filterformula)&&isNotBlank(of)?" and ":"")+getAP(of);
				 filtershow=(isNotBlank(filtershow)?filtershow:"")+(isNotBlank(filtershow)&&isNotBlank(ofshow)?" 并且 ":"")+getAP(ofshow);
			 }
			i++;	 
		  }

		
	}

	
	//拼接表名
	public  StringBuffer getFromOld() throws TjCellCalException {
		 StringBuffer tables=new  StringBuffer();
	      Collection<String> cl=this.getFormulaTable(filterformula+" "+cal_formula);
	      if(this.mainCode==null) throw new TjCellCalException("没有定义扫描表");
	      tables.append(mainCode);
	      int i=0;
		   	  for (String tablename : cl) {
		   		  if(mainCode.equalsIgnoreCase(tablename))continue;
		   		  convertPK( tables,mainCode,tablename);	   		  
				 i++;
			  }	
		   	i=0;
			  for (String tablename : cl) {
				 boolean bsubtab=IsSubTab(tablename);

				 if(bsubtab){
					 String of= JGlobals.getOfSql(tablename);
					 String ofshow=tablename+".状态='当前'";
					 filterformula=(isNotBlank(filterformula)?filterformula:"")+(isNotBlank(filterformula)&&isNotBlank(of)?" and ":"")+getAP(of);
					 filtershow=(isNotBlank(filtershow)?filtershow:"")+(isNotBlank(filtershow)&&isNotBlank(ofshow)?" 并且 ":"")+getAP(ofshow);
				 }
				i++;	 
			  }
	 return tables;
	}


	//=========================================================================
	//=========================================================================
	private static  void getFormulaFileds(String formula,Hashtable fileds, Collection c){
		
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
	    Pattern pattern = Pattern.compile(regexp);
	    Matcher m = pattern.matcher(formula);
	    
	    while ( m.find() ) {
	      StringBuffer sb2 = new StringBuffer();
	      String v=m.group();
	      String[] code=v.split("\\.");
	      if(fileds.get(v)==null){
	    	  fileds.put(v, new Boolean(false));
	    	  c.add(v);
	      }
	    }
		
	}
	
	// Starts with the columns dao.getPindex and getPname add for mainCode, then adds the fields of
	// cal_formula and filterformula. Each field is aliased FIELD_TABLE in upper case, so
	// rs_a01.a0101 becomes "rs_a01.a0101 as A0101_RS_A01".
	public StringBuffer getFileds(){
		StringBuffer fileds=new  StringBuffer();
	    filedH =new Hashtable();
	    filedC = new ArrayList<String>();
	    TargetRelationDAO dao=new TargetRelationDAO();
	    
	    dao.getPindex(mainCode,filedH,filedC);
	    dao.getPname(mainCode,filedH,filedC);
	    getFormulaFileds(cal_formula,filedH,filedC);
	    getFormulaFileds(filterformula,filedH,filedC);
	    int i=0;
	    for(String filed:filedC){
			if (i>0) fileds.append(",");
			fileds.append(filed);
			fileds.append(" as ");
			String[] code=filed.split("\\.");
			fileds.append(code[1].toUpperCase()+"_"+code[0].toUpperCase());
			i++;
		}
		
	 return fileds;
	}
	
	/**
	 * 生成具体分析的SQL(格式化显示),各种条件由外部设定，方便修改。
	 * */
	public  String getAnalysisSql() throws TjCellCalException{
	
		// The select list is built before getFrom, so fields that appear only in conditions
		// getFrom adds are not selected.
		getDigital();
		getCalFormula();
		getFilter();
		getFilterShow();
		
		
		StringBuffer sql=new StringBuffer();
	
		sql.append("select distinct ");
		sql.append(getFileds());
		sql.append(" from ");
		sql.append(getFrom());
		if(!filterformula.trim().equals("")) sql.append(" where ");  
		sql.append(filterformula);
	
		if(bdebug) logger.info("Analysis SQL:"+sql.toString() );
		if(bdebug) logger.info("Analysis SHOW:"+filtershow );
		
		return SqlUtil.changeTableName(sql.toString(),revisions);
	}

	/**
	 * 生成钻取的SQL(格式化显示),各种条件由外部设定，方便修改。
	 * */
	public  String getDrillSql(String fields) throws TjCellCalException{
	
		getDigital();
		getCalFormula();
		getFilter();
		getFilterShow();
		
		
		StringBuffer sql=new StringBuffer();
	
		sql.append("SELECT DISTINCT ");
		// On Oracle, ROWID is selected as R1 and used as the last ORDER BY key, so rows with equal
		// orders keep a fixed order.
		if(JGlobals.getInstance().isOracle()){
			sql.append(" RS_A01.ROWID R1, ");
		}
		sql.append(" "+fields+" ");
		sql.append(" ,(SELECT T.SYSUMPORDER  FROM RS_UNMK T WHERE T.ID = RS_A01.NID) UNORDER, ");
		// A person without MID gets UMORDER 0.
		sql.append(" (CASE WHEN RS_A01.MID IS NOT NULL THEN (SELECT T.SYSUMPORDER FROM RS_UNMK T WHERE T.ID = RS_A01.MID) ELSE  0 END) UMORDER ");
		sql.append(" from ");   
		sql.append(getDrillFrom());  //确定要产生哪些LEFT JOIN
		sql.append(" LEFT JOIN "+BaseMap.unitTable+" ON RS_A01.ID = "+BaseMap.unitTable+".SID AND "+BaseMap.unitTable+".SYS001 = '1' LEFT JOIN "+BaseMap.partyTable+" ON RS_A01.ID = "+BaseMap.partyTable+".SID ");
		if(!filterformula.trim().equals("")) sql.append(" WHERE ");  
		sql.append(filterformula);
		sql.append(" ORDER BY RS_A01.AORDER ASC, UNORDER ASC, UMORDER ASC ");
		if(JGlobals.getInstance().isOracle()){
			sql.append(" , R1 ASC ");
		}
		
	
		if(bdebug) logger.info("Analysis SQL:"+sql.toString() );
		if(bdebug) logger.info("Analysis SHOW:"+filtershow );
		
		return SqlUtil.changeTableName(sql.toString(),revisions);
	}
	
	/**
	 * 人员列表增加照片
	 * @return 查询的SQL
	 * @throws TjCellCalException 异常
	 */
	public  String getPicSql() throws TjCellCalException{
		
		getDigital();
		getCalFormula();
		getFilter();
		getFilterShow();
		
		
		StringBuffer sql=new StringBuffer();
	
		sql.append("SELECT DISTINCT  ");
		if(JGlobals.getInstance().isOracle()){
			sql.append(" RS_A01.ROWID R1, ");
		}
		sql.append("RS_A01.ID,RS_A01.A0101,BKTOCHAR(RS_A01."+BaseMap.birthday+",'YYYY.MM') A0107");
		sql.append(",RS_A01."+BaseMap.nativePlace+" A0111,RS_A01."+BaseMap.nid);
		// Takes the smallest education code recorded for the person and looks up its name in
		// DIC_RS_ZB64.
		sql.append(",(SELECT NAME FROM DIC_RS_ZB64 WHERE CODE = (SELECT MIN("+BaseMap.education+") FROM "+BaseMap.educationTable+" WHERE SID = RS_A01.ID)) A0801");
		sql.append(",BKTOCHAR(RS_A01.A0134,'YYYY.MM') A0134,RS_A01.A0192A,RS_A01_USERPIC.PICPATH PICPATH");
		sql.append(" ,(SELECT T.SYSUMPORDER  FROM RS_UNMK T WHERE T.ID = RS_A01.NID) UNORDER, ");
		sql.append(" (CASE WHEN RS_A01.MID IS NOT NULL THEN (SELECT T.SYSUMPORDER FROM RS_UNMK T WHERE T.ID = RS_A01.MID) ELSE  0 END) UMORDER,RS_A01.AORDER ");
		sql.append(" FROM ");   
		sql.append(getDrillFrom());  //确定要产生哪些LEFT JOIN
		sql.append(" LEFT JOIN "+BaseMap.unitTable+" ON RS_A01.ID = "+BaseMap.unitTable+".SID AND "+BaseMap.unitTable+".SYS001 = '1' LEFT JOIN "+BaseMap.partyTable+" ON RS_A01.ID = "+BaseMap.partyTable+".SID ");
		sql.append(" LEFT JOIN RS_A01_USERPIC ON RS_A01.ID = RS_A01_USERPIC.SID ");
		if(!filterformula.trim().equals("")) sql.append(" WHERE ");    //完成的查询条件
		sql.append(filterformula);
		sql.append(" ORDER BY RS_A01.AORDER ASC, UNORDER ASC, UMORDER ASC ");
		if(JGlobals.getInstance().isOracle()){
			sql.append(" , R1 ASC ");
		}
		
	
		if(bdebug) logger.info("Analysis SQL:"+sql.toString() );
		if(bdebug) logger.info("Analysis SHOW:"+filtershow );
		
		return SqlUtil.changeTableName(sql.toString(),revisions);
	}
	
	// Returns its argument unchanged.
	public String getCountIDStr(String _filtertype){
	
			
			
		return _filtertype;
	}
	
	/**
	 * 解析成可执行的SQL,各种条件由外部设定，方便修改。
	 * */
	public  String getSql() throws TjCellCalException{
		getFilter();
		getFilterShow();
		
		
		StringBuffer sql=new StringBuffer();
	
		sql.append("select ");
		
		if(cal_type==0)throw new TjCellCalException("没有定义计算类型");
		
		if(cal_type==TSUM){
			getCalFormula();
			sql.append(" sum(t.CV)");
			sql.append(" V,");
			sql.append(colnum);
			sql.append(" C ");
		}else if(cal_type==TCOUNT){
			getCalFormula();
			sql.append(" count(distinct t.ID)");
			sql.append(" V,");
			sql.append(colnum);
			sql.append(" C ");
		}else if(cal_type==TMAX){
			getCalFormula();
			sql.append(" max(t.CV)");
			sql.append(" V,");
			sql.append(colnum);
			sql.append(" C ");
		}else if(cal_type==TMIN){
			getCalFormula();
			sql.append(" min(t.CV)");
			sql.append(" V,");
			sql.append(colnum);
			sql.append(" C ");
		}else if(cal_type==TAVG){
			getCalFormula();
			sql.append(" avg(t.CV)");
			sql.append(" V,");
			sql.append(colnum);
			sql.append(" C ");
		}
		
		// With TSUM, colnum 3, mainCode RS_A01 and formula RS_A01.X, this gives roughly "select
		// sum(t.CV) V,3 C from ( select distinct RS_A01.ID,RS_A01.X CV from RS_A01 ... where ...)
		// t"; for TCOUNT only the ID is selected.
		sql.append(" from ( select distinct "+mainCode+".ID"+(cal_type==TCOUNT?"":","+cal_formula+" CV") );
		sql.append(" from " );   
		sql.append(getFrom());
		if(!filterformula.trim().equals("")) sql.append(" where ");  
		sql.append(filterformula);
		sql.append(") t ");
		if(bdebug) logger.info("CAL SQL:"+sql.toString() );
		if(bdebug) logger.info("CAL SHOW:"+filtershow );
		return SqlUtil.changeTableName(sql.toString(),revisions);
	}
	
	// Returns 0 with error set when building fails; getCalValue sets error itself when the query
	// fails.
	public double Calc(){
		value=0;
		error=false;
		errorMsg="";
		try{
			getCalValue(getSql());
		}catch (TjCellCalException e) {
			error=true;
			errorMsg=e.toString();
		}
		return value;
	}

	// Resets the result state but fills none of it. Build or conversion exceptions are only
	// printed, and _sql then stays null.
	public String getCalSql(){
		value=0;
		error=false;
		errorMsg="";
		String _sql=null;
		
		try {
			String calsql=getSql();
			_sql=SqlUtil.toFilterSql(calsql);
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		} catch (TjCellCalException e) {
			e.printStackTrace();
		}
		if(JGlobals.getInstance().isOracle())_sql=SqlConvertUtil.ConvertDate2OracleSelect(_sql);
		return _sql;
	}
	
	// Runs the SQL as given through the shared DAO and returns one map per row.
	public static List getCalList(String sql){
		return celldao.getJdbcTemplate().queryForList(sql);
	}
	
	// The SQL goes through SqlUtil.toFilterSql, whose errors are rethrown as TjCellCalException.
	// Query failures are caught, logged and recorded in error and errorMsg instead of being
	// thrown. An aggregate without GROUP BY returns one row, which queryForMap requires; a null V,
	// such as a SUM over no rows, becomes 0.
	public void getCalValue(String sql) throws TjCellCalException{
		String _sql;
		try {

			_sql=SqlUtil.toFilterSql(sql);
		} catch (EvalError e) {
			throw new TjCellCalException(e.getMessage());
		} catch (NotDefinedError e) {
			throw new TjCellCalException(e.getMessage());
			
		}
		if(JGlobals.getInstance().isOracle())_sql=SqlConvertUtil.ConvertDate2OracleSelect(_sql);

		Double d = null;
		try{
			Object v = celldao.getJdbcTemplate().queryForMap(_sql).get("V");
			d = v == null ? null : ((Number) v).doubleValue();
		}catch (Exception e) {
			error=true;
			errorMsg=e.toString();
			logger.error(e.toString());
		}
		value=d==null?0:d.doubleValue();

	}

	public int getCal_type() {
		return cal_type;
	}

	public void setCal_type(int cal_type) {
		this.cal_type = cal_type;
	}
	// Wraps non-blank text in parentheses: "a=1" gives "(a=1)", while "" or whitespace is returned
	// unchanged. A null argument throws.
	private String getAP(String s){
		StringBuffer sb=new StringBuffer();
		if(s.trim().length()>0) sb.append("(");
		sb.append(s);
		if(s.trim().length()>0) sb.append(")");
		return sb.toString();
	}
	public  boolean isNotBlank(String s){
		if (s==null) return false; 
		if (s.trim().equals("")) return false; 
		return true;
	}
//==========================================================================	
	
	private String getFiltersave(TjNode nd){
		if(nd==null)
			return "";
		else{
			String fs=nd.getSql();
			if (fs==null) fs="";
			return getAP(fs);
		}
	}

	private String getFilterShow(TjNode nd){
		if(nd==null)
			return "";
		else{
			String fs=nd.getSqltext();
			if (fs==null) fs="";
			return getAP(fs);
		}
	}	
	// Recomputes filtershow from scratch, so display conditions added by an earlier FROM build are
	// dropped. Node texts come back already wrapped and are wrapped again: inner "a", row "b" and
	// no column give "((a) 并且 ((b)))". Unlike getFilter, it adds no permission text.
	public  String getFilterShow(){
		String Afiltershow= isNotBlank(inner_filtershow)?inner_filtershow:"";
		String Bfiltershow= getFilterShow(rownode);
		String Cfiltershow= getFilterShow(colnode);
	
		//1,Afiltershow=Bfiltershow=Cfiltershow=""  _filtershow=""
		//2,Afiltershow!=""  _filtershow=Afiltershow
		//3,Bfiltershow!=""  _filtershow=Afiltershow+" 并且 "+Bfiltershow
		//4,Cfiltershow!=""  _filtershow=Afiltershow+" 并且 "+Bfiltershow +" 并且"+Cfiltershow
		
		String Dfiltershow=getAP(Afiltershow)+(isNotBlank(Afiltershow)&&isNotBlank(Bfiltershow)?" 并且 ":"")+getAP(Bfiltershow);
		String _filtershow=getAP(Dfiltershow)+(isNotBlank(Dfiltershow)&&isNotBlank(Cfiltershow)?" 并且 ":"")+getAP(Cfiltershow);
		//5,和外部选择条件拼接
		String Ofiltershow= isNotBlank(out_filtershow)?out_filtershow:"";
		filtershow=_filtershow+(isNotBlank(_filtershow)&&isNotBlank(Ofiltershow)?" 并且 ":"")+getAP(Ofiltershow);
		return filtershow;
	}
		
	// Inner "x=1", row SQL "y=2", no column node and no outer filter give "(x=1) and ((y=2))". For
	// RS_A01 the user's permission SQL is then ANDed on, so usession must be set.
	public String getFilter(){
		String Afilterformula= isNotBlank(inner_filter)?inner_filter:"";
		String Bfilterformula= getFiltersave(rownode);
		String Cfilterformula= getFiltersave(colnode);
		//1,Afilterformula=Bfilterformula=Cfilterformula=""  _filterformula=""
		//2,Afilterformula!=""  _filterformula=Afilterformula
		//3,Bfilterformula!=""  _filterformula=Afilterformula+" and "+Bfilterformula
		//4,Cfilterformula!=""  _filterformula=Afilterformula+" and "+Bfilterformula +" and"+Cfilterformula
		String Dfilterformula=getAP(Afilterformula)+(isNotBlank(Afilterformula)&&isNotBlank(Bfilterformula)?" and ":"")+getAP(Bfilterformula);
		String _filterformula=Dfilterformula+(isNotBlank(Dfilterformula)&&isNotBlank(Cfilterformula)?" and ":"")+getAP(Cfilterformula);
		//5,和外部选择条件拼接
		String Ofilterformula= isNotBlank(out_filter)?out_filter:"";
		filterformula="";
		filterformula=_filterformula+(isNotBlank(_filterformula)&&isNotBlank(Ofilterformula)?" and ":"")+getAP(Ofilterformula);
		
		if("RS_A01".equalsIgnoreCase(mainCode)){
			//拼接权限
		     String prinsql=this.usession.getLoginUser().getDataPriByMC(this.mainCode);
		     if(!"".equals(prinsql)){
		    	 filterformula=filterformula+(isNotBlank(filterformula)&&isNotBlank(prinsql)?" and ":"")+getAP(prinsql);
		     }
		}
		return filterformula;
	}
	
	public void setFilter(String filter) {
		this.filter = filter;
	}
//==========================================================================================================================	
	public int getDigital() {
		return digital;
	}
	public void setDigital(int digital) {
		this.digital = digital;
	}
	public TjNode getColnode() {
		return colnode;
	}
	public void setColnode(TjNode colnode) {
		this.colnode = colnode;
	}
	public TjNode getRownode() {
		return rownode;
	}
	public void setRownode(TjNode rownode) {
		this.rownode = rownode;
	}
//==========================================================================================================================	
	public Hashtable  getFiledH() {
		return filedH;
	}

	public void setFiledH(Hashtable filedH) {
		this.filedH = filedH;
	}

	public Collection<String> getFiledC() {
		return filedC;
	}

	public void setFiledC(Collection<String> filedC) {
		this.filedC = filedC;
	}
	
	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getMainCode() {
		return mainCode;
	}

	public void setMainCode(String maincode) {
		this.mainCode = maincode;
	}
	public String getInner_filter() {
		return inner_filter;
	}
	public void setInner_filter(String inner_filter) {
		this.inner_filter = inner_filter;
	}

	// digital 0 gives the pattern "#", and digital 2 gives "#.00", so 3.14159 shows as "3.14".
	// With "#.00", a value below 1 prints without its leading zero, such as ".50".
	public String getShowValue() {
		String fs = digital>0?("#."):("#");
		for(int i=0;i<digital;i++){
			fs=fs+"0";
		}
		DecimalFormat zdecimalFormat = new DecimalFormat(fs);
		return  zdecimalFormat.format(value);

	}
	
	@Override
	public String toString() {
		getDigital();
		StringBuffer sb=new StringBuffer();
		sb.append("{");
		if(error){
			sb.append("error:");
			sb.append(error);
			sb.append(",errorMsg:");
			sb.append(JSONUtils.quote(errorMsg));
			sb.append(",");
		}
		sb.append("digital:");
		sb.append(digital);
		sb.append(",value:");
		sb.append(getShowValue());
		sb.append("}");
		return sb.toString();
	}

	public String getFilterformula() {
		return filterformula;
	}

	public void setFilterformula(String filterformula) {
		this.filterformula = filterformula;
	}

	public String getFiltershow() {
		return filtershow;
	}

	public void setFiltershow(String filtershow) {
		this.filtershow = filtershow;
	}

	//=================IN===================================
	public String getInner_filtershow() {
		return inner_filtershow;
	}

	public void setInner_filtershow(String inner_filtershow) {
		this.inner_filtershow = inner_filtershow;
	}

	public String getOut_filter() {
		return out_filter;
	}

	public void setOut_filter(String out_filter) {
		this.out_filter = out_filter;
	}
	public String getOut_filtershow() {
		return out_filtershow;
	}

	public void setOut_filtershow(String out_filtershow) {
		this.out_filtershow = out_filtershow;
	}

	public String getNmtype() {
		return nmtype;
	}

	public void setNmtype(String nmtype) {
		// A null nmtype throws here; any value other than UN or UM, in any case, clears U_NM_TYPE.
		this.nmtype = nmtype;
		if(nmtype.equalsIgnoreCase("UN"))
			{U_NM_TYPE="UN";}
		else if(nmtype.equalsIgnoreCase("UM"))
			{U_NM_TYPE="UM";}
		else
			{U_NM_TYPE="";}
	}
	public UserSession getUsession() {
		return usession;
	}

	public void setUsession(UserSession usession) {
		this.usession = usession;
	}

	public int getColnum() {
		return colnum;
	}

	public void setColnum(int colnum) {
		this.colnum = colnum;
	}

	public String getRevisions() {
		return revisions;
	}

	public void setRevisions(String revisions) {
		this.revisions = revisions;
	}
	
	
}
