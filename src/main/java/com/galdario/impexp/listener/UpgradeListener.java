/*
 * Runs a one-time upgrade when the web application starts. It finds zip packages in the upgrade
 * folder under the deployment root and copies each one into a timestamped temp directory, where it
 * is decrypted and unpacked. It then reads the package's fileinfo.xml, runs the matching database
 * script, and imports the listed tables and file sets. bakeDb does the reverse: it exports every
 * table into an encrypted zip described by its own fileinfo.xml.
 */
package com.galdario.impexp.listener;

import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.impexp.DateUtils;
import com.galdario.impexp.ZipFileUtils;
import com.galdario.impexp.action.BaseImpExpAction;
import com.galdario.impexp.bo.PathInfo;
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
import com.galdario.log.BzLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;

import java.io.File;
import java.io.FileFilter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UpgradeListener implements ServletContextListener {

	
	
	/**
	 * 日志对象。
	 */
	private static Logger logger = Logger.getLogger(BaseImpExpAction.class);
	/**
	 * 获得很据日期生成的ID，作为编码使用，格式是：yyyyMMddHHmmssSS
	 * 
	 * @return
	 */
	private synchronized String getImpId() {
		String opId = "";
		// The timestamp goes down to hundredths of a second, so two calls in the same hundredth
		// return the same ID.
		opId = DateUtils.Calendar2Str(Calendar.getInstance(), "yyyyMMddHHmmssSS");
		return opId;
	}
	
	@Override
	public void contextDestroyed(ServletContextEvent sc) {
		
	}

	@Override
	public void contextInitialized(ServletContextEvent sc) {
		
		 
		logger.info("系统升级监听器启动");
		
		// 获得真实路径，升级包目录和临时目录都在其下
		String basePath = sc.getServletContext().getRealPath("/");

		
		String upFile=basePath+"/upgrade/";
		
		try{
			String impId=this.getImpId();
			// All packages found in one startup share this single upload directory and release
			// directory.
			String uploadPath=basePath +"/temp/"+impId+"/";
			String releaseDir=uploadPath+"re/";
			FileUtils.forceMkdir(new File(uploadPath));
			FileUtils.forceMkdir(new File(releaseDir));
			File df = new File(upFile);
			File[] upFileList=df.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					// The index must be greater than zero, so "a.zip" and "a.zip.bak" are accepted
					// but a name beginning with ".zip" is not.
					if(pathname.getName().indexOf(".zip")>0) return true;
					return false;
				}
			});
			
			// listFiles returns null when the upgrade folder is missing or cannot be read, and the
			// listener then does nothing more.
			if(upFileList==null) return;
			for (File upf : upFileList) {
				if(upf.isDirectory())
					continue;
				String fileName=upf.getName();
				logger.info("导入升级包"+fileName);
				FileUtils.copyFileToDirectory(upf, new File(uploadPath));
				ZipFileUtils.decryptUnzip(uploadPath + fileName, releaseDir);

				FileInfo fi = (FileInfo) XmlUtil.XmlToObject(releaseDir+ "/fileinfo.xml");
				Importer importer = ProcessorFactory.getImporter();
				
				// A failed script is only logged, and the table and file import still goes ahead.
				try{
					if(JGlobals.isMysql()&&StringUtils.isNotBlank(fi.getMysqlUpScript()))
						importer.importScript(releaseDir+fi.getMysqlUpScript());
					if(JGlobals.isOracle()&&StringUtils.isNotBlank(fi.getOracleUpScript()))
						importer.importScript(releaseDir+fi.getOracleUpScript());
				}catch(Exception e){
					logger.info("执行脚本失败继续导入数据");
					BzLogger.error("UPGRADE", "执行脚本失败继续导入数据"+e.getMessage());
				}
				
				// Tables at package level are imported before any category, and here
				// MetaTypeNotMatchException is not caught. It therefore ends the whole run in the
				// outer catch, while the same error inside a category only skips that table.
				for (Table te : fi.getrTableList()) {
					if (te.isMetaOnly()) {
						logger.info("调整表结构 :" + te.getName() + "..........");
					} else {
						logger.info("导入表：" + te.getName() + "..........");
					}
					importer.importTable(releaseDir, te);
				}

				for (Category c : fi.getCategoryList()) {
					// 1 先执行表格导入操作了
					for (Table te : c.getTableList()) {
						if (te.isMetaOnly()) {
							logger.info("调整表结构 :" + te.getName() + "..........");
						} else {
							logger.info("导入表：" + te.getName() + "..........");
						}
						 
						try{
							importer.importTable(releaseDir, te);
						}catch(MetaTypeNotMatchException m){
							logger.error("导入失败：" + m.getMessage());
						}

					}
					// 2.再执行文件导入操作了
					for (FileSet fs : c.getFileSetList()) {
						// The destination is resolved under the web root, and every file already
						// in it is deleted before the package's files are copied in.
						String destPath = sc.getServletContext().getRealPath("/"+fs.getDestDir());
						
						File destFile = new File(destPath);
						
						//先清除整个文件夹
						FileUtils.cleanDirectory(destFile);
						for (SingleFile sf : fs.getFileList()) {
							FileUtils.copyFileToDirectory(new File(releaseDir+ sf.getFileName()), destFile);
						}
					}
					logger.info("完成" + c.getName());
				}
				// The package is deleted once all its categories are imported.
				upf.delete();
				
			}
			// Success is also recorded in BzLogger through its error channel, under the UPGRADE
			// key.
			BzLogger.error("UPGRADE", "升级成功："+new Date().toString());
		}catch(Exception e){
			e.printStackTrace();
			logger.error("导入升级包失败："+e);
			BzLogger.error("UPGRADE", e.getMessage());
			// After any failure the whole upgrade folder is emptied, which also removes packages
			// that were never processed.
			try{
				FileUtils.cleanDirectory(new File(upFile));
			}catch(Exception e2){
				logger.error("删除升级包："+e2);
			}
		}
	}
	
	
	/**
	 * Exports every table as its own category into a temp directory and writes fileinfo.xml there.
	 * It then encrypts that directory into a zip and clears the temp files. If the export fails
	 * partway, the XML and zip are still produced from whatever was exported, so the backup can be
	 * incomplete.
	 */
	public void bakeDb(String basePath){
		logger.info("整库备份开始");
		// 1 创建所以保存物理文件的目录，也就创建了后面的页面访问路径
		PathInfo pathInfo = new PathInfo(basePath, "0", "数据库备份");
		FileInfo fi = new FileInfo("系统自动", "0", DictionaryInstanse.getName("PC_JC_ADDV", "0"));

		try{
			Set<String> tableSet=getAllTableNames();
			
			// 2 执行导出操作了
			Exporter exporter = ProcessorFactory.getExporter();
			Category c=null;
			
				// This "allDb" category only labels the backup and never gets any tables.
				c = new Category("allDb", "整库备份", "整库备份");
				fi.addCategory(c);
				for(String table:tableSet){
					logger.info("备份"+table);
					c = new Category(table, table, table);
					fi.addCategory(c);
					
					Table t = new Table(table);					
					exporter.exportTable(pathInfo.getDirectoryPath(), t);
					c.addTable(t);
				}
			
		}catch(Exception e){
			BzLogger.error("BACKUP", "备份报错："+new Date().toString());
			logger.error("备份报错",e);
		}
		// 4  生成配置文件所以文件
		XmlUtil.ObjectToXml(fi, pathInfo.getDirectoryPath() + "fileinfo.xml");

		// 5 压缩，并销毁以前的文件
		ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath());
		pathInfo.clearTempFiles();
		BzLogger.error("BACKUP", "整库备份完成：路径为:"+pathInfo.getGetWholeFilePath());
		logger.info("整库备份完成,路径为："+pathInfo.getGetWholeFilePath());
	}
	
	private Set<String> getAllTableNames() throws SQLException {

		// The Oracle query is the default, and MySQL switches to SHOW TABLES; both return the
		// table name in column 1.
		String sql=" select distinct table_name  from user_tables ";
		if(JGlobals.isMysql()){
			sql=" SHOW TABLES";
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		// A TreeSet removes duplicates and sorts the names, so tables are backed up in
		// alphabetical order.
		Set<String> result = new TreeSet<String>();
		try {
			conn = BaseBO.getDatabaseConn();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
			return result;
		} catch (SQLException e) {
			logger.error("查询所有表失败", e);
			return result;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (conn != null)

				conn.close();
		}
	}
}
