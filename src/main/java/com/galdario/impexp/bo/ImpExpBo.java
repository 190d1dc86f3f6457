/*
 * Moves a described bundle of database tables and files between an export directory and the
 * running system, and reports each step through the printer given to the constructor. exp walks
 * the registry tables and then each category's tables and file sets, handing tables to the
 * factory's exporter and copying files with Commons IO. The imp variants read fileinfo.xml from an
 * unpacked upload under basePath/temp, may run a database-specific upgrade script, import the
 * registry tables, then each category the request names, and copy that category's files into
 * basePath. Before each table import, initTableImportInfo stores the import style and, for a
 * positive style, the key columns on the Table, while fileInside checks that resolved paths stay
 * under their base directory.
 */
package com.galdario.impexp.bo;

import com.galdario.impexp.action.ImpExpPrinter;
import com.galdario.impexp.bo.xml.Category;
import com.galdario.impexp.bo.xml.FileInfo;
import com.galdario.impexp.bo.xml.FileSet;
import com.galdario.impexp.bo.xml.SingleFile;
import com.galdario.impexp.bo.xml.Table;
import com.galdario.impexp.bo.xml.XmlUtil;
import com.galdario.impexp.processor.Exporter;
import com.galdario.impexp.processor.Importer;
import com.galdario.impexp.processor.MetaTypeNotMatchException;
import com.galdario.impexp.processor.ProcessorFactory;
import com.galdario.impexp.processor.TableNotFoundException;
import com.galdario.passport.UserSession;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.util.TargetException;
import com.galdario.tb.action.ExpImpAction;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.query.Query;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class ImpExpBo {
	/**
	 * Shared progress sink set once by the constructor; outPrint leaves a line open and a later
	 * outPrintln or outPrintlnErr finishes it.
	 */
	private ImpExpPrinter printer = null;
	public ImpExpBo(ImpExpPrinter printer){
		this.printer = printer;
	}
	/**
	 * negeSingleFailure acts only inside one exportList or copyFiles call, so a stop in one
	 * category's table list still lets the later categories run.
	 */
	public void exp(FileInfo fi,String expPath,boolean negeSingleFailure){
		//导出注册表信息
		exportList(expPath,negeSingleFailure,fi.getrTableList());
		//导出类别表信息
		for(Category c :fi.getCategoryList()){
			printer.outPrintln("正在导类别"+c.getName()+"。。。。。。");
			exportList(expPath,negeSingleFailure,c.getTableList());
			//复制文件集合
			copyFiles(expPath,negeSingleFailure,c.getFileSetList());
			printer.outPrintln("完成类别"+c.getName()+"。。。。。。");
		}
	}
	/**
	 * 复制文件
	 * @param expPath 文件存放目录
	 * @param negeSingleFailure 是否忽略单个失败
	 * @param fsList 文件集合
	 */
	private void copyFiles(String expPath,boolean negeSingleFailure,List<FileSet> fsList){
		// Destination directory for every copied file; Commons IO copies each source into it under
		// the same file name.
		File f = new File(expPath);
		for(FileSet fs : fsList){
			for(SingleFile sf :fs.getFileList()){
				try {
					printer.outPrint("正在拷贝文件"+sf.getFileName()+"。。。。。。");
					// The source path is plain concatenation, so getSourceDir must end with a
					// separator: "/data/img/" plus "a.png" gives "/data/img/a.png".
					FileUtils.copyFileToDirectory(new File(fs.getSourceDir()+sf.getFileName()), f);
				} catch (IOException e) {
					printer.outPrintlnErr("拷贝"+sf.getFileName()+"出错 "+e.getMessage());
					if(negeSingleFailure){
						continue;
					}else{
						// Returning ends all remaining file sets of this call, not just the
						// current one.
						return;
					}
				}
				// Reached only after a successful copy, finishing the line opened by outPrint
				// above.
				printer.outPrintln("完成!");
			}
		}
	}
	/**
	 * 导出全部表
	 * @param expPath 导出目录
	 * @param negeSingleFailure 是否忽略单个失败
	 * @param tableList 表清单
	 */
	private void exportList(String expPath,boolean negeSingleFailure,List<Table> tableList){
		// One exporter serves the whole list.
		Exporter exporter = ProcessorFactory.getExporter();
		for(Table t:tableList){
			printer.outPrint("正在导出表"+t.getName()+"。。。。。。");
			try {
				// Only a missing table is handled here; the export writes into expPath.
				exporter.exportTable(expPath, t);
			} catch (TableNotFoundException e) {
				printer.outPrintlnErr("表"+t.getName()+"不存在，未执行导出");
				//如果出错跳过
				if(negeSingleFailure){
					continue;
				}else{
					//如果终止,返回
					break;
				}
			}
			printer.outPrintln("完成!");
		}
	} 
	public  void imp(String basePath,javax.servlet.http.HttpServletRequest request,String ucode) throws MetaTypeNotMatchException, IOException, TargetException {
		Importer importer = ProcessorFactory.getImporter();
		String impId = request.getParameter("impId");
		String isFilter = request.getParameter("isFilter");
		String selrp = request.getParameter("selrp");
		
		// With basePath "/app" and impId "7" this gives "/app/temp/7/", and filePath becomes
		// "/app/temp/7//re/".
		String uploadPath = basePath+"/temp/"+impId+"/";//上传文件路径
		String filePath = uploadPath+"/re/";//解压路径
		
		//导入文件
		fileInside(basePath+"/temp/", filePath);
		FileInfo fi = (FileInfo)XmlUtil.XmlToObject(filePath+"/fileinfo.xml");
		String[] selrps=null;
		Collection coNAVI=null;
		// Filtering applies only when isFilter is exactly "true", and then selrp must be present.
		if("true".equals(isFilter)){
			// substring(1) drops the leading character, so ",A1,B2" yields the ids A1 and B2.
			selrps=selrp.substring(1).split(",");
			//去除反斜杠并转义单引号，防止SQL注入
			String inList = selrp.substring(1).replace("\\", "").replace("'", "''").replaceAll(",", "','");
			// For ",A1,B2" the list becomes A1','B2, giving in ('A1','B2'); the rows carry each
			// report's MDCFG value for the "M" table check below.
			String sql="select  T.RPTID,T.MDCFG from BK_TB_NAVI t  where t.RPTID  in ('"+inList+"') order by t.ORDERID";
			BaseBO bo = new BaseBO();
			coNAVI = bo.output(sql);
		}
		String randomcode=null;
		ExpImpAction expImp=null;
		// A non-null ucode means a unit import; randomcode and expImp exist only then and are used
		// only under the same check.
		if(ucode!=null){
			randomcode=fi.getRandomCode();
			expImp = new ExpImpAction();
		}
		// A missing impstyle means 0, which skips the key lookup in initTableImportInfo; a
		// non-numeric value throws NumberFormatException.
		int impstyle=request.getParameter("impstyle")==null?0 : Integer.parseInt(request.getParameter("impstyle"));
		//导入脚本
		if(StringUtils.isNotBlank(request.getParameter("script"))){
			if(JGlobals.isMysql()&&StringUtils.isNotBlank(fi.getMysqlUpScript())){
				importer.importScript(filePath+fi.getMysqlUpScript());
			}
			if(JGlobals.isOracle()&&StringUtils.isNotBlank(fi.getOracleUpScript())){
				importer.importScript(filePath+fi.getOracleUpScript());
			}
		}
		for(Table te:fi.getrTableList()){
			// When filtering, a "J" table is kept only if its name starts with one of the selected
			// ids, e.g. "J01X" is kept for J01.
			if(te.getName().startsWith("J")&&"true".equals(isFilter)){
				boolean imp_flag=false;
				for (int j = 0; j < selrps.length; j++) {
					if(te.getName().startsWith(selrps[j])){
						imp_flag=true;
						break;
					}
				}
				if(!imp_flag){
					continue;
				}
			}else if(te.getName().startsWith("M")&&"true".equals(isFilter)){
				boolean imp_flag=false;
				for (Iterator it = coNAVI.iterator(); it.hasNext();) {
					DBRow viewRow = (DBRow) it.next();
					if (viewRow.getField("MDCFG").getValue() == null)continue;
					String mdcfg = viewRow.getField("MDCFG").getValue().toString();
					if(te.getName().substring(2, 3).equals(mdcfg)){
						imp_flag=true;
						break;
					}
				}
				if(!imp_flag){
					continue;
				}
			}
			printer.outPrint("......开始导入:"+te.getName());
			// Existing unit data is deleted before the import, and outflag false silences the
			// missing-key warning.
			if(ucode!=null){
				//导入单位时，删除已有数据
				expImp.deleteData(te.getName(),ucode,te,fi);
				initTableImportInfo(te,impstyle,false);
			}else{
				initTableImportInfo(te,impstyle);
			}
			importer.importTable(filePath, te,ucode,fi.getFiletype());
			//更新导入后TB_DATA/SET相关表
			if(ucode!=null&&te.getTbDataUtil()!=null&&te.getTbDataUtil().getColnames()!=null){
				expImp.updateTbData(te.getName(),randomcode,ucode,te.getTbDataUtil());
				//对于TB_SET_UNIT，将导入单位自身记录的上级单位改为'0'
				String curunitid = UserSession.getUserSession(request).getRpid();
				if("TB_SET_UNIT".equalsIgnoreCase(te.getName())){
					BaseBO.getInstance().getDatabase().executeQuery(new Query("update TB_SET_UNIT set UNITID ='0' where UNITID =? and RPID = ? and TBUNITID =? ", new Object[] { ucode, curunitid, ucode }));
				}
			}
			printer.outPrintln("..................导入完成:");
		}
		// A category is imported only when the request has a non-blank parameter named by its
		// code.
		for(Category c:fi.getCategoryList()){
			if(StringUtils.isBlank(request.getParameter(c.getCode())))continue;
			printer.outPrintln("......开始导入"+c.getName());
			for(Table te:c.getTableList()){
				if("rs_v_unmkg".equalsIgnoreCase(te.getName())){
					continue;
				}
				if(te.isMetaOnly()){
					printer.outPrintln("......调整表结构 :"+te.getName()+"..........");
				}else{
					printer.outPrintln("......导入表："+te.getName()+"..........");
				}
				// Here a type mismatch is logged and the next table goes on, whereas in the
				// registry loop the same exception leaves the method.
				try {
					initTableImportInfo(te,impstyle);
					importer.importTable(filePath, te);
				} catch (MetaTypeNotMatchException m) {
					printer.outPrintlnErr(te.getName()+"......导入失败："+m.getMessage());
				}
			}
			printer.outPrintln("......开始检测文件系统"+c.getName());
			for(FileSet fs : c.getFileSetList()){
				// destDir is resolved against basePath, and fileInside rejects a destination that
				// resolves outside it.
				String destPath = basePath+"/"+fs.getDestDir();
				File destFile = fileInside(basePath+"/", destPath);
				for(SingleFile sf :fs.getFileList()){
					printer.outPrintln("............完成复制:"+sf.getFileName());
					// Each source must resolve inside the unpacked directory, or an IOException
					// stops the import.
					FileUtils.copyFileToDirectory(fileInside(filePath, filePath+sf.getFileName()), destFile);
				}
			}
			printer.outPrintln("......完成文件系统<br/>"+c.getName());
			printer.outPrintln("......完成！<br/>"+c.getName());
		}
		printer.outPrintln("");
		printer.outPrintln("......删除上传临时文件！......");
	}
	/**
	 * The same flow as the unit import, but without report filtering, unit deletion or TB_DATA
	 * updates, so every registry table is imported.
	 */
	public  void imp(String basePath,javax.servlet.http.HttpServletRequest request) throws MetaTypeNotMatchException, IOException, TargetException {
		Importer importer = ProcessorFactory.getImporter();
		String impId = request.getParameter("impId");
		String uploadPath = basePath+"/temp/"+impId+"/";//上传文件路径
		String filePath = uploadPath+"/re/";//解压路径
		fileInside(basePath+"/temp/", filePath);
		//导入文件
		FileInfo fi = (FileInfo)XmlUtil.XmlToObject(filePath+"/fileinfo.xml");
		int impstyle=request.getParameter("impstyle")==null?0 : Integer.parseInt(request.getParameter("impstyle"));
		//导入脚本
		if(StringUtils.isNotBlank(request.getParameter("script"))){
			if(JGlobals.isMysql()&&StringUtils.isNotBlank(fi.getMysqlUpScript())){
				importer.importScript(filePath+fi.getMysqlUpScript());
			}
			if(JGlobals.isOracle()&&StringUtils.isNotBlank(fi.getOracleUpScript())){
				importer.importScript(filePath+fi.getOracleUpScript());
			}
		}
		for(Table te:fi.getrTableList()){
			printer.outPrint("......开始导入:"+te.getName());
			initTableImportInfo(te,impstyle);
			importer.importTable(filePath, te);
			printer.outPrintln("..................导入完成:");
		}
		for(Category c:fi.getCategoryList()){
			if(StringUtils.isBlank(request.getParameter(c.getCode())))continue;
			printer.outPrintln("......开始导入"+c.getName());
			for(Table te:c.getTableList()){
				if("rs_v_unmkg".equalsIgnoreCase(te.getName())){
					continue;
				}
				if(te.isMetaOnly()){
					printer.outPrintln("......调整表结构 :"+te.getName()+"..........");
				}else{
					printer.outPrintln("......导入表："+te.getName()+"..........");
				}
				try {
					initTableImportInfo(te,impstyle);
					importer.importTable(filePath, te);
				} catch (MetaTypeNotMatchException m) {
					printer.outPrintlnErr(te.getName()+"......导入失败："+m.getMessage());
				}
			}
			printer.outPrintln("......开始检测文件系统"+c.getName());
			for(FileSet fs : c.getFileSetList()){
				String destPath = basePath+"/"+fs.getDestDir();
				File destFile = fileInside(basePath+"/", destPath);
				for(SingleFile sf :fs.getFileList()){
					printer.outPrintln("............完成复制:"+sf.getFileName());
					FileUtils.copyFileToDirectory(fileInside(filePath, filePath+sf.getFileName()), destFile);
				}
			}
			printer.outPrintln("......完成文件系统<br/>"+c.getName());
			printer.outPrintln("......完成！<br/>"+c.getName());
		}
		printer.outPrintln("");
		printer.outPrintln("......删除上传临时文件！......");
	}
		/**
		 * Like the unit import without filtering, but RS_B01 is skipped, expaddvcd is passed to
		 * the importer, and TB_SET_UNIT is rebuilt before the categories.
		 */
		public  void imp2015(String basePath,javax.servlet.http.HttpServletRequest request,String ucode) throws MetaTypeNotMatchException, IOException, TargetException {
			Importer importer = ProcessorFactory.getImporter();
			String impId = request.getParameter("impId");
			String uploadPath = basePath+"/temp/"+impId+"/";//上传文件路径
			String filePath = uploadPath+"/re/";//解压路径
			fileInside(basePath+"/temp/", filePath);
			//导入文件
			FileInfo fi = (FileInfo)XmlUtil.XmlToObject(filePath+"/fileinfo.xml");
			String randomcode=null;
			ExpImpAction expImp=null;
			if(ucode!=null){
				randomcode=fi.getRandomCode();
				expImp = new ExpImpAction();
			}
			int impstyle=request.getParameter("impstyle")==null?0 : Integer.parseInt(request.getParameter("impstyle"));
			//导入脚本
			if(StringUtils.isNotBlank(request.getParameter("script"))){
				if(JGlobals.isMysql()&&StringUtils.isNotBlank(fi.getMysqlUpScript())){
					importer.importScript(filePath+fi.getMysqlUpScript());
				}
				if(JGlobals.isOracle()&&StringUtils.isNotBlank(fi.getOracleUpScript())){
					importer.importScript(filePath+fi.getOracleUpScript());
				}
			}
			// Extra import parameters; this map holds only expaddvcd.
			Map params=new HashMap();
			params.put("expaddvcd", fi.getExpaddvcd());
			for(Table te:fi.getrTableList()){
				//跳过RS_B01
				if("RS_B01".equalsIgnoreCase(te.getName())){
					continue;
				}
				printer.outPrint("......开始导入:"+te.getName());
				if(ucode!=null){
					expImp.deleteData2015(te.getName(),ucode,te,fi);
					initTableImportInfo(te,impstyle,false);
				}else{
					initTableImportInfo(te,impstyle);
				}
				importer.importTable(filePath, te,ucode,params,fi.getFiletype());
				printer.outPrintln("..................导入完成:");
			}
			//处理表BK_TB_CONFIG和TJ_UN，生成表TB_SET_UNIT的表清单
			String sql="SELECT distinct t.RPTID,t.TABLEYEAR FROM bk_tb_config t WHERE t.TABLEYEAR <= 2015 ";
			String sqlun="SELECT id FROM tj_un ";
			BaseBO bo = new BaseBO();
			Collection co = bo.output(sql);
			Collection coun = bo.output(sqlun);
			
			Iterator it=co.iterator();
			int ips=0;
			PreparedStatement ps=null;
			Connection conn = null;
			try {
				conn = BaseBO.getDatabaseConn();
				// With auto-commit off, all batches commit together or roll back together on any
				// exception.
				conn.setAutoCommit(false);
				// REPLACE INTO, a MySQL statement, overwrites a row that has the same unique key
				// instead of failing.
				String sqlupdate = "REPLACE INTO tb_set_unit (rpid,tbid,tbunitid,unitid) VALUES(?,?,?,?) ";
				ps = conn.prepareStatement(sqlupdate);
				while (it.hasNext()) {
					DBRow viewRow = (DBRow) it.next();
					String rptid = viewRow.getField("RPTID").getValue().toString();
					String tableyear = viewRow.getField("TABLEYEAR").getValue().toString();
					Iterator itun=coun.iterator();
					while (itun.hasNext()) {
						DBRow viewRowUN = (DBRow) itun.next();
						String id = viewRowUN.getField("ID").getValue().toString();
						ps.setString(1, tableyear);
						ps.setString(2, rptid);
						ps.setString(3, id);
						// Ids of four characters or fewer get "0", and longer ids drop their last
						// three characters, so "1200001" gives "1200".
						ps.setString(4, id.length()<=4?"0":id.substring(0,id.length()-3));
						ps.addBatch();
						// ips counts rows since the last flush, so a batch is sent every 10001
						// rows.
						if (++ips > 10000){
							ps.executeBatch();
							ips = 0;
						}
					}
					printer.outPrintln("......正在导入");
				}
				// Sends the rows left after the last full batch.
				if (ips > 0){
					ps.executeBatch();
				}
				//提交事务
				conn.commit();
				
			}catch (Exception e) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				// Only the message is kept, and it is rethrown after the rollback.
				throw new RuntimeException(e.getMessage());
			}finally{
				try {
					// Auto-commit is restored before the connection is closed.
					conn.setAutoCommit(true);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				closeResource(conn, ps, null);
			}
			for(Category c:fi.getCategoryList()){
				if(StringUtils.isBlank(request.getParameter(c.getCode())))continue;
				printer.outPrintln("......开始导入"+c.getName());
				for(Table te:c.getTableList()){
					if("rs_v_unmkg".equalsIgnoreCase(te.getName())){
						continue;
					}
					if(te.isMetaOnly()){
						printer.outPrintln("......调整表结构 :"+te.getName()+"..........");
					}else{
						printer.outPrintln("......导入表："+te.getName()+"..........");
					}
					try {
						initTableImportInfo(te,impstyle);
						importer.importTable(filePath, te);
					} catch (MetaTypeNotMatchException m) {
						printer.outPrintlnErr(te.getName()+"......导入失败："+m.getMessage());
					}
				}
				printer.outPrintln("......开始检测文件系统"+c.getName());
				for(FileSet fs : c.getFileSetList()){
					String destPath = basePath+"/"+fs.getDestDir();
					File destFile = fileInside(basePath+"/", destPath);
					for(SingleFile sf :fs.getFileList()){
						printer.outPrintln("............完成复制:"+sf.getFileName());
						FileUtils.copyFileToDirectory(fileInside(filePath, filePath+sf.getFileName()), destFile);
					}
				}
				printer.outPrintln("......完成文件系统<br/>"+c.getName());
				printer.outPrintln("......完成！<br/>"+c.getName());
			}
			printer.outPrintln("");
			printer.outPrintln("......删除上传临时文件！......");
		}
	//备份数据挂接
		public  void impBBBak(String basePath,javax.servlet.http.HttpServletRequest request) throws MetaTypeNotMatchException, IOException, TargetException {
		Importer importer = ProcessorFactory.getImporter();
		String impId = request.getParameter("impId");
		String uploadPath = basePath+"/temp/"+impId+"/";//上传文件路径
		String filePath = uploadPath+"/re/";//解压路径
		fileInside(basePath+"/temp/", filePath);
		//导入文件
		FileInfo fi = (FileInfo)XmlUtil.XmlToObject(filePath+"/fileinfo.xml");
		
		int impstyle=request.getParameter("impstyle")==null?0 : Integer.parseInt(request.getParameter("impstyle"));
		//导入脚本
		if(StringUtils.isNotBlank(request.getParameter("script"))){
			if(JGlobals.isMysql()&&StringUtils.isNotBlank(fi.getMysqlUpScript())){
				importer.importScript(filePath+fi.getMysqlUpScript());
			}
			if(JGlobals.isOracle()&&StringUtils.isNotBlank(fi.getOracleUpScript())){
				importer.importScript(filePath+fi.getOracleUpScript());
			}
		}
		for(Table te:fi.getrTableList()){
			printer.outPrint("......开始导入:"+te.getName());
			initTableImportInfo(te,impstyle);
			importer.importTable(filePath, te);
			printer.outPrintln("..................导入完成:");
		}
		for(Category c:fi.getCategoryList()){
			if(StringUtils.isBlank(request.getParameter(c.getCode())))continue;
			printer.outPrintln("......开始导入"+c.getName());
			for(Table te:c.getTableList()){
				// rs_v_unmkg is always skipped, and rs_b01 is skipped too when the system type
				// property is "GWY" and the file type is "BAK".
				if(("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))&&"BAK".equals(fi.getFiletype())&&"rs_b01".equalsIgnoreCase(te.getName()))
						||("rs_v_unmkg".equalsIgnoreCase(te.getName()))){
					continue;
				}
				if(te.isMetaOnly()){
					printer.outPrintln("......调整表结构 :"+te.getName()+"..........");
				}else{
					printer.outPrintln("......导入表："+te.getName()+"..........");
				}
				try {
					initTableImportInfo(te,impstyle);
					importer.importBBTable(filePath, te, null, fi.getFiletype());
				} catch (MetaTypeNotMatchException m) {
					printer.outPrintlnErr(te.getName()+"......导入失败："+m.getMessage());
				}
			}
			printer.outPrintln("......开始检测文件系统"+c.getName());
			for(FileSet fs : c.getFileSetList()){
				String destPath = basePath+"/"+fs.getDestDir();
				File destFile = fileInside(basePath+"/", destPath);
				for(SingleFile sf :fs.getFileList()){
					printer.outPrintln("............完成复制:"+sf.getFileName());
					FileUtils.copyFileToDirectory(fileInside(filePath, filePath+sf.getFileName()), destFile);
				}
			}
			printer.outPrintln("......完成文件系统<br/>"+c.getName());
			printer.outPrintln("......完成！<br/>"+c.getName());
		}
		printer.outPrintln("");
		printer.outPrintln("......删除上传临时文件！......");
	}
	/**
	 * Same as the three-argument form with the missing-key warning enabled.
	 */
	private Table initTableImportInfo(Table te,int style) throws TargetException{
		return initTableImportInfo(te,style,true);
	}
	//给导入的表赋值
	private Table initTableImportInfo(Table te,int style,boolean outflag) throws TargetException{
		te.setImportStyle(style);
		if(style>0){
			TargetDAO dao = new TargetDAO();
			List<String> keylist = dao.GetKeys(te.getName());
			if((keylist==null||keylist.size()==0)&&outflag){
				printer.outPrintlnErr("没有找到表"+te.getName()+"的主键信息,此表数据将全部合并！");
			}
			if(keylist!=null){
				// addAll keeps adding to the table's key set, so it relies on that set to drop
				// duplicates when a Table is set up more than once.
				te.getKeySet().addAll(keylist);
			}
		}
		return te;
	}
	/**
	 * Imports one bundle at basePath/temp/<filesId>/re/<impId>/, with style fixed at 0 and no
	 * report filter; otherwise it follows the unit import.
	 */
	public void impByOneFile(String basePath, javax.servlet.http.HttpServletRequest request,String ucode,String impId,String filesId) throws MetaTypeNotMatchException, IOException, TargetException {
		Importer importer = ProcessorFactory.getImporter();
		String filePath = basePath+"/temp/"+filesId+"/re/"+impId+"/";
		fileInside(basePath+"/temp/", filePath);
		//导入文件
		FileInfo fi = (FileInfo)XmlUtil.XmlToObject(filePath+"/fileinfo.xml");
		// Created even without a ucode, but used only when ucode is non-null.
		String randomcode=fi.getRandomCode();
		ExpImpAction expImp=new ExpImpAction();
		int impstyle=0;
		//导入脚本
		if(StringUtils.isNotBlank(request.getParameter("script"))){
			if(JGlobals.isMysql()&&StringUtils.isNotBlank(fi.getMysqlUpScript())){
				importer.importScript(filePath+fi.getMysqlUpScript());
			}
			if(JGlobals.isOracle()&&StringUtils.isNotBlank(fi.getOracleUpScript())){
				importer.importScript(filePath+fi.getOracleUpScript());
			}
		}
		for(Table te:fi.getrTableList()){
			printer.outPrint("......开始导入:"+te.getName());
			if(ucode!=null){
				expImp.deleteData(te.getName(),ucode,te,fi);
				initTableImportInfo(te,impstyle,false);
			}else{
				initTableImportInfo(te,impstyle);
			}
			importer.importTable(filePath, te,ucode,fi.getFiletype());
			//更新导入后TB_DATA/SET相关表
			if(ucode!=null&&te.getTbDataUtil()!=null&&te.getTbDataUtil().getColnames()!=null){
				expImp.updateTbData(te.getName(),randomcode,ucode,te.getTbDataUtil());
				//对于TB_SET_UNIT，将导入单位自身记录的上级单位改为'0'
				String curunitid = UserSession.getUserSession(request).getRpid();
				if("TB_SET_UNIT".equalsIgnoreCase(te.getName())){
					BaseBO.getInstance().getDatabase().executeQuery(new Query("update TB_SET_UNIT set UNITID ='0' where UNITID =? and RPID = ? and TBUNITID =? ", new Object[] { ucode, curunitid, ucode }));
				}
			}
			printer.outPrintln("..................导入完成:");
		}
		for(Category c:fi.getCategoryList()){
			if(StringUtils.isBlank(request.getParameter(c.getCode())))continue;
			printer.outPrintln("......开始导入"+c.getName());
			for(Table te:c.getTableList()){
				if("rs_v_unmkg".equalsIgnoreCase(te.getName())){
					continue;
				}
				if(te.isMetaOnly()){
					printer.outPrintln("......调整表结构 :"+te.getName()+"..........");
				}else{
					printer.outPrintln("......导入表："+te.getName()+"..........");
				}
				try {
					initTableImportInfo(te,impstyle);
					importer.importTable(filePath, te);
				} catch (MetaTypeNotMatchException m) {
					printer.outPrintlnErr(te.getName()+"......导入失败："+m.getMessage());
				}
			}
			printer.outPrintln("......开始检测文件系统"+c.getName());
			for(FileSet fs : c.getFileSetList()){
				String destPath = basePath+"/"+fs.getDestDir();
				File destFile = fileInside(basePath+"/", destPath);
				for(SingleFile sf :fs.getFileList()){
					printer.outPrintln("............完成复制:"+sf.getFileName());
					FileUtils.copyFileToDirectory(fileInside(filePath, filePath+sf.getFileName()), destFile);
				}
			}
			printer.outPrintln("......完成文件系统<br/>"+c.getName());
			printer.outPrintln("......完成！<br/>"+c.getName());
		}
		printer.outPrintln("");
		printer.outPrintln("......删除上传临时文件！......");
	}
	private static File fileInside(String base, String path) throws IOException {
		// Canonical paths resolve "..", "." and symbolic links, so both sides are compared in
		// their final form.
		String baseDir = new File(base).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// Accepts the base itself or anything under base plus a separator; the separator stops
		// "/app/temp2" from passing for the base "/app/temp".
		if(!target.equals(baseDir)&&!target.startsWith(baseDir.endsWith(File.separator)?baseDir:baseDir+File.separator)){
			throw new IOException("路径"+path+"不在目录"+base+"之内");
		}
		// Returns the path as given, not its canonical form.
		return new File(path);
	}
	/**
	 * Closes the result set, statement and connection in that order, skips nulls, and prints any
	 * close failure without stopping the later closes.
	 */
	protected void closeResource(Connection conn, Statement pstmt, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
