/*
 * Builds one encrypted data package for a unit, and optionally its sub-units, from report tables,
 * staff base data with photos, statistics tables and unit index rows. expData runs fixed stages in
 * order. Each stage wraps a table in a Table with a select where clause, hands it to
 * ExpImpAction.expAndOut with the shared exporter and CollectInfo, gives it a delete clause in
 * which #UNID# stands for the unit id, and records it on the FileInfo manifest. Progress and
 * errors go to the PrintWriter. At the end the manifest is written as fileinfo.xml and the work
 * directory is zipped and encrypted. The method returns a map holding the CollectInfo under "info"
 * and the zip File under "file", or null when a stage's catch block fires.
 */
package com.galdario.tb.service;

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
import com.galdario.middle.util.MidCfgInstance;
import com.galdario.tb.action.ExpImpAction;
import com.galdario.tb.bo.CollectInfo;
import com.galdario.tb.util.UnitImp;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.map.BaseMap;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 数据导出服务类
 *
 */
public class ExpImpService {
	
	/**
	 * 导出报表信息及数据
	 * @throws IOException
	 */
	public Map expData(ExpImpAction expimp,HttpServletRequest request, PrintWriter out, String unitId, String tp,boolean b_hassub,boolean b_hasjck,boolean b_haszjk,String year,String RPTIDS,String uname) throws IOException {
		Map map=new HashMap();
		// The unit's name is taken from index 1 of the first row that UnitImp.getSubUnit returns
		// in MY mode. An empty list throws here, before any try block, so the exception reaches
		// the caller instead of returning null.
		List list=UnitImp.getSubUnit(unitId, UnitImp.MY);
		String unitname=(String) ((Object[]) list.get(0))[1]; 
		/*报表中心数据导出*/
		CollectInfo pathInfo = new CollectInfo(request.getSession().getServletContext().getRealPath("/"), unitId, unitname, "数据"+("0".equals(tp)?"上报":"返还")+"_"+(b_hassub?"下级单位人员数据":"")+"("+year+")("+RPTIDS+")");
		TbDataUtil tbDataUtil = null ;
		String randomcode = null ; 
		tbDataUtil = new TbDataUtil();
		// A single random code is generated for the whole export and passed to every later
		// TbDataUtil, so every table in the package carries the same code as the manifest.
		randomcode = tbDataUtil.getRandomCode();
		FileInfo fi = new FileInfo(uname, unitId);
		fi.setSource("["+unitname+"]["+year+"]");
		fi.setRptids(RPTIDS);
		fi.setDestination("数据上报");
		fi.setRandomCode(randomcode);
		fi.setExpUnitName(unitname);
		fi.setYear(year);
		// The file type is set only for the GWY and SL system types; any other value leaves
		// FileInfo's own default in place.
		if ("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
			fi.setFiletype(FileInfo.T_BBDATA_GWY) ;
		}else if ("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
			fi.setFiletype(FileInfo.T_BBDATA_SL) ;
		}
		// One exporter instance is shared by every expAndOut call below.
		Exporter exporter = ProcessorFactory.getExporter() ;
		// The sqlText forms of the unit id and year are the ones concatenated into where clauses.
		// The raw unitId is used only where a query takes bound parameters, as in the photo query.
		String unitIdText = ExpImpAction.sqlText(unitId);
		String yearText = ExpImpAction.sqlText(year);
		ExpImpAction.outPrintln(out, "开始导出数据上报数据：单位："+unitname+"("+unitId+") "+";年份:"+year);
		ExpImpAction.outPrintln(out, "------------------------------------------------");
		ExpImpAction.outPrintln(out, "");
		try {
			// The ids are split before RPTIDS is replaced by its sqlText form, so the bound
			// parameters are the raw ids. For "A,B,C" the array has 3 entries and the placeholder
			// text is "?,?,?". An empty RPTIDS still yields one entry and one "?".
			String[] rptIdArr = RPTIDS.split(",");
			RPTIDS = ExpImpAction.sqlText(RPTIDS);
			String sql="select t.TABLEID,t.TABLENAME from BK_TB_CONFIG t  where t.RPTID in ("
					+ StringUtils.repeat("?,", rptIdArr.length - 1) + "?) order by t.ORDERID";
			BaseBO bo = new BaseBO();
			Collection co = bo.output(sql, rptIdArr);
			// Each BK_TB_CONFIG row, in ORDERID order, names one report data table. Each table
			// gets its own TbDataUtil with UNITID as its column setting.
			for (Iterator it = co.iterator(); it.hasNext();) {
				DBRow viewRow = (DBRow) it.next();
				tbDataUtil = new TbDataUtil(unitId, randomcode) ;
				tbDataUtil.setColname("UNITID");
				String tableid = viewRow.getField("TABLEID").getValue().toString();
				String tableName = viewRow.getField("TABLENAME").getValue().toString();
				Table t = null;
				if(JGlobals.isOracle()){
					if (b_hassub) {
						// With sub-units the LIKE prefix match also selects child unit ids: unit
						// "U1" matches "U1" and "U101". Without sub-units the match is exact.
						t = new Table(tableid," where UNITID like '" + unitIdText + "%' and datadate='" + yearText + "'", tbDataUtil);
						expimp.expAndOut(pathInfo, tableName, out, exporter, t);
					    // The delete clause is set after the export and keeps #UNID# in place of
					    // the concrete unit id, using the same prefix or exact form as the select.
					    t.setDeleteWhereClause(" where UNITID like '#UNID#%' and datadate='" + yearText + "'");
					} else {					
					t = new Table(tableid," where UNITID='" + unitIdText + "' and datadate='" + yearText + "'", tbDataUtil);
					expimp.expAndOut(pathInfo,tableName,out, exporter, t);
					t.setDeleteWhereClause(" where UNITID = '#UNID#' and datadate='" + yearText + "'");
					}
				}
				else if(JGlobals.isMysql()){
					if (b_hassub) {
						// The MySQL branch builds the same select and delete clauses as the Oracle
						// branch.
						t = new Table(tableid," where UNITID like '" + unitIdText + "%' and datadate='" + yearText + "'", tbDataUtil);
						expimp.expAndOut(pathInfo,tableName, out, exporter, t);
						t.setDeleteWhereClause(" where UNITID like '#UNID#%' and datadate='" + yearText + "'");
					} else {					
						t = new Table(tableid," where UNITID='" + unitIdText + "' and datadate='" + yearText + "'", tbDataUtil);
						expimp.expAndOut(pathInfo,tableName, out, exporter, t);
						t.setDeleteWhereClause(" where UNITID = '#UNID#' and datadate='" + yearText + "'");
					}
				}
				fi.addRTable(t);
			}
			// RPTIDS.replaceAll(",", "','") inside the quotes turns "A,B" into ('A','B') for the
			// TBID list. TB_SET_UNIT is exported with the two columns UNITID,TBUNITID and UNITID
			// as its where column.
			if (b_hassub) {
				tbDataUtil = new TbDataUtil(unitId, randomcode) ;
				tbDataUtil.setColname("UNITID,TBUNITID");
				tbDataUtil.setWherecolnames("UNITID");
				Table t = null;
				t= new Table("TB_SET_UNIT"," where UNITID like '" + unitIdText + "%' AND TBID in ('"+ RPTIDS.replaceAll(",", "','") + "')", tbDataUtil);
				expimp.expAndOut(pathInfo,"TB_SET_UNIT",out,exporter,t);
				t.setDeleteWhereClause(" where UNITID like '#UNID#%'  AND TBID in ('"+ RPTIDS.replaceAll(",", "','") + "')");
				fi.addRTable(t);
			}else{
				tbDataUtil = new TbDataUtil(unitId, randomcode) ;
				tbDataUtil.setColname("UNITID,TBUNITID");
				tbDataUtil.setWherecolnames("UNITID");
				Table t = null;
				t= new Table("TB_SET_UNIT"," where UNITID = '" + unitIdText + "'  AND TBID in ('"+ RPTIDS.replaceAll(",", "','") + "')", tbDataUtil);
				expimp.expAndOut(pathInfo,"TB_SET_UNIT",out,exporter,t);
				t.setDeleteWhereClause(" where UNITID = '#UNID#'  AND TBID in ('"+ RPTIDS.replaceAll(",", "','") + "')");
				fi.addRTable(t);
			}
			// TB_RPT_CV_CFG is filtered by RPTID instead of TBID, using the same quoted list and
			// the same prefix or exact unit match.
			if (b_hassub) {
				tbDataUtil = new TbDataUtil(unitId, randomcode) ;
				tbDataUtil.setColname("UNITID");
				tbDataUtil.setWherecolnames("UNITID");
				Table t = null;
				t= new Table("TB_RPT_CV_CFG"," where UNITID like '" + unitIdText + "%'  AND RPTID in ('"+ RPTIDS.replaceAll(",", "','") + "')", tbDataUtil);
				expimp.expAndOut(pathInfo,"TB_RPT_CV_CFG",out,exporter,t);
				t.setDeleteWhereClause(" where UNITID like '#UNID#%'  AND RPTID in ('"+ RPTIDS.replaceAll(",", "','") + "')");
				fi.addRTable(t);
			}else{
				tbDataUtil = new TbDataUtil(unitId, randomcode) ;
				tbDataUtil.setColname("UNITID");
				tbDataUtil.setWherecolnames("UNITID");
				Table t = null;
				t= new Table("TB_RPT_CV_CFG"," where UNITID = '"+unitIdText+"' AND RPTID in ('"+ RPTIDS.replaceAll(",", "','") +"')", tbDataUtil);
				expimp.expAndOut(pathInfo,"TB_RPT_CV_CFG",out,exporter,t);
				t.setDeleteWhereClause(" where UNITID = '#UNID#'  AND RPTID in ('"+ RPTIDS.replaceAll(",", "','") + "')");
				fi.addRTable(t);
			}
			// The report description tables REPORTDESC and REPORTALLDESC are exported only when
			// the system type is SL.
			if ("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
				if (b_hassub) {
					tbDataUtil = new TbDataUtil(unitId, randomcode) ;
					tbDataUtil.setColname("UNITID");
					tbDataUtil.setWherecolnames("UNITID");
					Table t = null;
					t= new Table("REPORTDESC"," where UNITID like '"+unitIdText+"%'   AND RPTID in ('"+ RPTIDS.replaceAll(",", "','") +"')", tbDataUtil);
					expimp.expAndOut(pathInfo,"REPORTDESC",out,exporter,t);
					t.setDeleteWhereClause(" where UNITID like '#UNID#%'  AND RPTID in ('"+ RPTIDS.replaceAll(",", "','") + "')");
					fi.addRTable(t);
				}else{
					tbDataUtil = new TbDataUtil(unitId, randomcode) ;
					tbDataUtil.setColname("UNITID");
					tbDataUtil.setWherecolnames("UNITID");
					Table t = null;
					t= new Table("REPORTDESC"," where UNITID = '"+unitIdText+"' AND RPTID in ('"+ RPTIDS.replaceAll(",", "','") +"')", tbDataUtil);
					expimp.expAndOut(pathInfo,"REPORTDESC",out,exporter,t);
					t.setDeleteWhereClause(" where UNITID = '#UNID#'  AND RPTID in ('"+ RPTIDS.replaceAll(",", "','") + "')");
					fi.addRTable(t);
				}
				if (b_hassub) {
					tbDataUtil = new TbDataUtil(unitId, randomcode) ;
					tbDataUtil.setColname("UNITID");
					tbDataUtil.setWherecolnames("UNITID");
					Table t = null;
					t= new Table("REPORTALLDESC"," where UNITID like '"+unitIdText+"%'  AND RPTID in ('"+ RPTIDS.replaceAll(",", "','") +"')", tbDataUtil);
					expimp.expAndOut(pathInfo,"REPORTALLDESC",out,exporter,t);
					t.setDeleteWhereClause(" where UNITID like '#UNID#%'  AND RPTID in ('"+ RPTIDS.replaceAll(",", "','") + "')");
					fi.addRTable(t);
				}else{
					tbDataUtil = new TbDataUtil(unitId, randomcode) ;
					tbDataUtil.setColname("UNITID");
					tbDataUtil.setWherecolnames("UNITID");
					Table t = null;
					t= new Table("REPORTALLDESC"," where UNITID = '"+unitIdText+"'  AND RPTID in ('"+ RPTIDS.replaceAll(",", "','") +"')", tbDataUtil);
					expimp.expAndOut(pathInfo,"REPORTALLDESC",out,exporter,t);
					t.setDeleteWhereClause(" where UNITID = '#UNID#'  AND RPTID in ('"+ RPTIDS.replaceAll(",", "','") + "')");
					fi.addRTable(t);
				}
			}
			ExpImpAction.outPrintln(out, "------------------------------------------------");
		} catch (Exception e) {
			ExpImpAction.outPrintlnErr(out, "导出报表信息异常！！！");
			return null;
		}
		// haspic becomes 1 once a photo directory is created, and it adds one to the entry count
		// passed to encryptZipByFiles.
		int haspic = 0;
		if (b_hasjck) {
			// RS_UNMK is exported here only when the configured sysunmk table is some other table.
			// The final stage always exports the sysunmk table, so this check keeps RS_UNMK from
			// being exported twice.
			if(!"RS_UNMK".equals(JGlobals.getInstance().getProperty("JGlobals.sysunmk"))){
				try {
					Table t = null;
					tbDataUtil = new TbDataUtil(unitId, randomcode) ;
					tbDataUtil.setColname("ID,SID");
					if (b_hassub) {
						t= new Table("RS_UNMK"," where ID like '" + unitIdText + "%'  and state=1", tbDataUtil);
						t.setChangeMeta(false);
						expimp.expAndOut(pathInfo,"RS_UNMK【单位及下级单位信息】",out,exporter,t);
						t.setDeleteWhereClause("where id like '#UNID#%'");
					}else{
						t= new Table("RS_UNMK"," where ID = '" + unitIdText + "'  and state=1", tbDataUtil);
						t.setChangeMeta(false);
						expimp.expAndOut(pathInfo,"RS_UNMK【单位信息】",out,exporter,t);
						t.setDeleteWhereClause("where id = '#UNID#'");
					}
					fi.addRTable(t);
				} catch (Exception e) {
					ExpImpAction.outPrintlnErr(out, "导出单位信息异常！！！");
					return null;
				}
			}
			try {
				// This category collects a FileSet for each copied photo, so photo files are
				// listed in the manifest next to the tables.
				Category outc = new Category("impId", "人员基础数据", "人员基础数据");
				fi.addCategory(outc);
				// RS_A01 is the person master set: NID carries the unit id and ID is named as the
				// replacement column. Its sub-tables below are selected through their sid against
				// RS_A01 ids.
				tbDataUtil = new TbDataUtil(unitId, randomcode) ;
				tbDataUtil.setColname("NID,MID,KID");
				tbDataUtil.setWherecolnames("NID");
				tbDataUtil.setInsertrpcol("ID");
				Table t = null;
				if (b_hassub) {
					t= new Table("RS_A01", "where nid like '" + unitIdText + "%' ", false,tbDataUtil);
					t.setChangeMeta(false);
					expimp.expAndOut(pathInfo,"RS_A01【人员基础信息主集】",out,exporter,t);
					t.setDeleteWhereClause("where nid like '#UNID#%' ");
				}else{
					t= new Table("RS_A01","where nid = '" + unitIdText + "' ", false,tbDataUtil);
					t.setChangeMeta(false);
					expimp.expAndOut(pathInfo,"RS_A01【人员基础信息主集】",out,exporter,t);
					t.setDeleteWhereClause("where nid = '#UNID#' ");
				}
				fi.addRTable(t);
				BaseBO bo = new BaseBO();
				// AND binds tighter than OR in this query. RS_A01_USERPIC is therefore always
				// returned, while other codes must be RS_A01 children of type 1 marked valid.
				Collection rs_a_co = bo.output("select t.code CODE,t.name NAME from target_manage t where t.fcode='RS_A01' and t.type=1 and t.isvali='true' or t.code in('RS_A01_USERPIC') order by t.orderid asc");				
				if (rs_a_co!=null&&rs_a_co.size()>0) {
					for (Iterator it = rs_a_co.iterator(); it.hasNext();) {
						DBRow viewRow = (DBRow) it.next();
						String tableName = viewRow.getField("CODE").getValue().toString();
						String tableDsc = viewRow.getField("NAME").getValue().toString();
						try {
							Table t_x = null;
							if (b_hassub) {
								// For GWY, RS_A02 gets A0201B as its column setting and a where
								// template with #UNID#. The photo table replaces USERSID,SID
								// instead of ID,SID.
								if ("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))&&"RS_A02".equals(tableName)){
									tbDataUtil = new TbDataUtil(unitId, randomcode) ;
									tbDataUtil.setColname("A0201B");
									tbDataUtil.setInsertrpcol("ID,SID");
									tbDataUtil.setWheresqltext("where sid in (select id from rs_a01 where nid like '#UNID#%')");
									t_x=new Table(tableName,"where sid in (select id from rs_a01 where nid like '"+ unitIdText + "%')", false,tbDataUtil);
									
								}else if("RS_A01_USERPIC".equals(tableName)){
									tbDataUtil = new TbDataUtil(unitId, randomcode) ;
									tbDataUtil.setColname(null);
									tbDataUtil.setInsertrpcol("USERSID,SID");
									t_x=new Table(tableName,"where sid in (select id from rs_a01 where nid like '"+ unitIdText + "%')", false,tbDataUtil);
								}else{
									tbDataUtil = new TbDataUtil(unitId, randomcode) ;
									tbDataUtil.setColname(null);
									tbDataUtil.setInsertrpcol("ID,SID");
									t_x=new Table(tableName,"where sid in (select id from rs_a01 where nid like '"+ unitIdText + "%')", false,tbDataUtil);
								}
								t_x.setChangeMeta(false);
								expimp.expAndOut(pathInfo,tableName+"【"+tableDsc+"】",out,exporter,t_x);
								t_x.setDeleteWhereClause("where sid in (select id from rs_a01 where nid like '#UNID#%')");
							}else{
								if ("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))&&"RS_A02".equals(tableName)){
									tbDataUtil = new TbDataUtil(unitId, randomcode) ;
									tbDataUtil.setColname("A0201B");
									tbDataUtil.setInsertrpcol("ID,SID");
									tbDataUtil.setWheresqltext("where sid in (select id from rs_a01 where nid = '#UNID#')");
									t_x=new Table(tableName,"where sid in (select id from rs_a01 where nid = '"+unitIdText+"')", false,tbDataUtil);
								}else if("RS_A01_USERPIC".equals(tableName)){
									tbDataUtil = new TbDataUtil(unitId, randomcode) ;
								    tbDataUtil.setColname(null);
									tbDataUtil.setInsertrpcol("USERSID,SID");
									t_x=new Table(tableName,"where sid in (select id from rs_a01 where nid = '"+unitIdText+"')", false,tbDataUtil);
									
								} else {
									tbDataUtil = new TbDataUtil(unitId, randomcode) ;
								    tbDataUtil.setColname(null);
									tbDataUtil.setInsertrpcol("ID,SID");
									tbDataUtil.setWheresqltext("where sid in (select id from rs_a01 where nid = '#UNID#')");
									t_x=new Table(tableName,"where sid in (select id from rs_a01 where nid = '"+unitIdText+"')", false,tbDataUtil);
								}
								t_x.setChangeMeta(false);
								expimp.expAndOut(pathInfo,tableName+"【"+tableDsc+"】",out,exporter,t_x);
								t_x.setDeleteWhereClause("where sid in (select id from rs_a01 where nid = '#UNID#')");
							}
							fi.addRTable(t_x);
						} catch (TableNotFoundException e) {
							ExpImpAction.outPrintlnErr(out, "表"+tableName+"【"+tableDsc+"】"+"不存在，未执行导出");
							return null;
						}
					}
				}
				ExpImpAction.outPrintln(out, "......导出人员照片");
			    // The photo query binds unitId + '%' with sub-units, or the plain unitId without
			    // them. BaseMap.name is concatenated in as the name column expression.
			    Collection rs_pic_co = bo.output("select pic.picpath ,"+BaseMap.name+"  name from  rs_a01_userpic pic  left join rs_a01 r on r.id = pic.sid where r.nid   "+(b_hassub?" like ? ":" = ? "),new Object[]{(b_hassub?(unitId+'%'):unitId)});
			    if (rs_pic_co!=null&&rs_pic_co.size()>0) {
					for (Iterator it = rs_pic_co.iterator(); it.hasNext();) {
						DBRow viewRow = (DBRow) it.next();
						String tempPicPath = "";//临时图片存放路径
						String picPath = "";//图片存放相对路径
						String picType = "";//图片格式
						java.lang.String pic;
						String name ="";
						try { 
							pic = viewRow.getField("PICPATH").getValue().toString().replace("\\", "/");
							// Backslashes are normalised first. Rows with a blank path, or with no
							// file at that path under the web root, are skipped silently.
							if (StringUtils.isBlank(pic) || !new File(request.getSession().getServletContext().getRealPath(pic)).exists()){
								continue;
							}
							name = viewRow.getField("NAME").getValue().toString();
							// For "/pic/u/1234/x.jpg", picType is ".jpg" and picPath is
							// "/pic/u/1234/": cutting one character before the dot drops the "x".
							// The files x.jpg and b.jpg in that directory are then copied into the
							// same relative path under the package directory.
							picType = pic.substring(pic.lastIndexOf("."));
							picPath = pic.substring(0, pic.lastIndexOf(".")-1);
							tempPicPath = request.getSession().getServletContext().getRealPath(picPath);
							File destDirec=new File(pathInfo.getDirectoryPath()+picPath);
							FileUtils.forceMkdir(destDirec);
							// haspic is set before the copies run, so it stays 1 even if a copy
							// then fails.
							haspic =1; 
							FileUtils.copyFileToDirectory(new File(tempPicPath+"\\x"+picType), destDirec);
							FileUtils.copyFileToDirectory(new File(tempPicPath+"\\b"+picType),destDirec);
						} catch (Exception e) {
							ExpImpAction.outPrintlnErr(out, "......导出  "+name+" 照片错误:"+e.getMessage());	
							continue;
						}
						// The FileSet pairs the real source directory with the relative path and
						// lists the x and b file names built from picPath and picType.
						FileSet fs = new FileSet(tempPicPath,picPath);
						outc.addFileSet(fs);
						SingleFile f = new SingleFile(picPath+"x"+picType);
						fs.addFile(f);
						SingleFile f2 = new SingleFile(picPath+"b"+picType);
						fs.addFile(f2);
					}
				}
				ExpImpAction.outPrintln(out, "......");
				ExpImpAction.outPrintln(out, "......导出人员照片完成");
				ExpImpAction.outPrintln(out, "");
				ExpImpAction.outPrintln(out, "<hr>");
				ExpImpAction.outPrintln(out, "......导出人员基础数据完成");
			}catch (Exception e) {
				ExpImpAction.outPrintlnErr(out, "......导出人员基础数据错误："+e.getMessage());	
				ExpImpAction.endOutPut(out);
				return null;
			}
		}
		if(b_haszjk){
			try{
				ExpImpAction.outPrintln(out, "......导出统计专用信息");
				Collection coNAVI=null;
				//查询页签配置表
				String sql="select  T.RPTID,T.MDCFG from BK_TB_NAVI t  where t.RPTID  in ('"
						+ RPTIDS.replaceAll(",", "','") + "') order by t.ORDERID";
				BaseBO bo = new BaseBO();
				coNAVI = bo.output(sql);				
				Table t = null;
				// Each key in the middle-tier config map is a table name. The table is exported
				// when its third character equals some non-null MDCFG. For key "ABC01", "C" is
				// compared, and because the key ends in "01" only OUUID is set as the replacement
				// column.
				for (Iterator iter = MidCfgInstance.getInstance().getCfgm()
						.entrySet().iterator(); iter.hasNext();) {
					Map.Entry entry = (Map.Entry) iter
							.next();
					Object key = entry.getKey();
					//选择上报的报表对应配置表中上报
					boolean imp_flag = false;
					for (Iterator it = coNAVI.iterator(); it.hasNext();) {
						DBRow viewRow = (DBRow) it.next();
						if (viewRow.getField("MDCFG").getValue()==null)
							continue;
						String mdcfg=viewRow.getField("MDCFG").getValue().toString();
						// A key shorter than three characters throws here, which lands in the
						// catch below and returns null.
						if(key.toString().substring(2, 3).equals(mdcfg)){
							imp_flag= true;
							break;
						}
					}
					if (imp_flag) {
						tbDataUtil = new TbDataUtil(unitId, randomcode) ;
						if(key.toString().endsWith("01"))
						 tbDataUtil.setInsertrpcol("OUUID");
						else
						 tbDataUtil.setInsertrpcol("OUUID,EUUID");
						tbDataUtil.setColname("UNID");
						tbDataUtil.setWherecolnames("UNID");
						if (b_hassub) {
							t= new Table(key.toString(), "where UNID like '" + unitIdText + "%' ", false,tbDataUtil);
							t.setChangeMeta(false);
							expimp.expAndOut(pathInfo,key+"【统计专用信息(包含下级)】",out,exporter,t);
						    t.setDeleteWhereClause("where UNID like '#UNID#%' ");
						}else{
						    t= new Table(key.toString(),"where UNID = '" + unitIdText + "' ", false,tbDataUtil);
						    t.setChangeMeta(false);
						    expimp.expAndOut(pathInfo,key+"【统计专用信息】",out,exporter,t);
						    t.setDeleteWhereClause("where UNID = '#UNID#' ");
						}
						fi.addRTable(t);
					}
				}
			}catch (Exception e) {
				ExpImpAction.outPrintlnErr(out, "......导出统计专用信息错误："+e.getMessage());	
				ExpImpAction.endOutPut(out);
				return null;
			}
		}	
		// The unit index table named by the sysunmk setting is always exported last, limited to
		// rows with state=1 and the same prefix or exact id match as the other stages.
		try{
			Table t = null;
			tbDataUtil = new TbDataUtil(unitId, randomcode) ;
			tbDataUtil.setColname("ID,SID");
			if (b_hassub) {
				t= new Table(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), " where ID like '" + unitIdText + "%'   and state=1", tbDataUtil);
				t.setChangeMeta(false);
			    expimp.expAndOut(pathInfo,JGlobals.getInstance().getProperty("JGlobals.sysunmk")+"【单位及下级单位信息】",out,exporter,t);
			    t.setDeleteWhereClause("where id like '#UNID#%'");
			}else{
				t= new Table(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), " where ID='" + unitIdText + "'  and state=1", tbDataUtil);
				t.setChangeMeta(false);
			    expimp.expAndOut(pathInfo,JGlobals.getInstance().getProperty("JGlobals.sysunmk")+"【单位部门索引表】",out,exporter,t);
			    t.setDeleteWhereClause("where id = '#UNID#'");
			}
			fi.addRTable(t);
		}catch (Exception e) {
			ExpImpAction.outPrintlnErr(out, "导出单位信息异常！！！");
			return null;
		}
		//导出完成打包
		try{
			//生成文件信息文件
			XmlUtil.ObjectToXml(fi,pathInfo.getDirectoryPath()+"fileinfo.xml") ;
			ExpImpAction.outPrintln(out, "------------------------------------------------<br>");
			ExpImpAction.outPrintln(out, "......开始对文件【压缩】并进行【加密】");
			
			// The expected entry count is two per recorded table, plus one for fileinfo.xml, plus
			// haspic. For example, 10 tables with photos gives 22.
			ZipFileUtils.encryptZipByFiles(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath(), fi.getrTableList().size() * 2+1+haspic);
			ExpImpAction.outPrintln(out, "......【压缩】【加密】 结束");
			ExpImpAction.outPrintln(out, "------------------------------------------------<br>");
			File file = new File(pathInfo.getGetWholeFilePath()) ;
			// Temporary files are cleared after zipping. The zip File object built just before is
			// what the caller receives.
			pathInfo.clearTempFiles() ;
			map.put("info", pathInfo);
			map.put("file", file);
			return map;
		}catch (Exception e) {
			ExpImpAction.outPrintlnErr(out, "生成数据包异常！！！请重新生成。") ;
			ExpImpAction.outPrintlnErr(out, "生成数据包异常！！！请重新生成。") ;
			ExpImpAction.outPrintlnErr(out, "生成数据包异常！！！请重新生成。") ;
			ExpImpAction.outPrintln(out, "-<br>") ;
			ExpImpAction.outPrintln(out, "-<br>") ;
			ExpImpAction.outPrintln(out, "-<br>") ;
			return null;
		}
	}
}
