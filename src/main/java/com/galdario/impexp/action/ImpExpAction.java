/*
 * Exports configuration categories and backs up database tables into a zipped package under the
 * web root, streaming HTML progress and a download link back to the browser. Each export or backup
 * builds a PathInfo working directory and a FileInfo manifest, passes every Table to the Exporter
 * through expAndOut, writes the manifest as fileinfo.xml, zips the directory, emits a link through
 * openNewWin and then clears temporary files. The backup tree endpoints read table names from the
 * database catalog and group them by prefix. download serves a file from the bak folder and
 * decodes the name that openNewWin encoded twice.
 */
package com.galdario.impexp.action;

import com.galdario.impexp.ZipFileUtils;
import com.galdario.impexp.bo.PathInfo;
import com.galdario.impexp.bo.xml.Category;
import com.galdario.impexp.bo.xml.FileInfo;
import com.galdario.impexp.bo.xml.FileSet;
import com.galdario.impexp.bo.xml.SingleFile;
import com.galdario.impexp.bo.xml.Table;
import com.galdario.impexp.bo.xml.XmlUtil;
import com.galdario.impexp.processor.Exporter;
import com.galdario.impexp.processor.ProcessorFactory;
import com.galdario.impexp.processor.TableNotFoundException;
import com.galdario.passport.UserSession;
import com.galdario.tb.action.ExpImpAction;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.map.BaseMap;

import java.io.File;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ImpExpAction extends BaseImpExpAction {

	/**
	 * Class-wide log4j logger; only getAllTableNames and getChildAddvcd write to it.
	 */
	private static Logger logger = Logger.getLogger(ImpExpAction.class);

	/**
	 * 系统数据导出
	 */
	public ActionForward sysExp(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Start time, used at the end to report the elapsed time in whole seconds (integer
		// division, so 1999 ms prints 1).
		long begin = System.currentTimeMillis();
		PrintWriter out = initOutPut(response);

		UserSession user = UserSession.getUserSession(request);
		// The fixed code "RENWU" names both the working directory (through PathInfo) and the
		// manifest owner code, so every run of this export shares that code.
		String addvcd = "RENWU";

		PathInfo pathInfo = new PathInfo(request.getSession().getServletContext().getRealPath("/"), addvcd, "任务");
		FileInfo fileInfo = new FileInfo(user.getUname(), addvcd);
		outPrintln(out, "开始导出");
		// parse 导出文件上传脚本
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		@SuppressWarnings("unchecked")
		List<FileItem> items = upload.parseRequest(request);
		for (FileItem item : items) {
			if ("upScriptMysql".equals(item.getFieldName())) {
				// Wrapping the client-supplied name in File and taking getName keeps only its last
				// path segment, so a browser that sends a full path still yields a bare file name.
				File fullFile = new File(item.getName());
				// A file field left empty arrives with a blank name and is skipped, so the
				// manifest records a script only when one was actually uploaded.
				if (StringUtils.isNotBlank(fullFile.getName())) {
					fileInfo.setMysqlUpScript(fullFile.getName());
					File savedFile = new File(pathInfo.getDirectoryPath(), fullFile.getName());
					item.write(savedFile);
				}
			}
			// Same handling as the MySQL script, stored under the Oracle script setting; both
			// scripts land in the same working directory as the exported tables.
			if ("upScriptOracle".equals(item.getFieldName())) {
				File fullFile = new File(item.getName());
				if (StringUtils.isNotBlank(fullFile.getName())) {
					fileInfo.setOracleUpScript(fullFile.getName());
					File savedFile = new File(pathInfo.getDirectoryPath(), fullFile.getName());
					item.write(savedFile);
				}
			}
		}

		// 执行导出
		try {
			Exporter exporter = ProcessorFactory.getExporter();
			// The list of exportable categories comes from the SysConfigFileinfo.xml resource
			// beside this class; getJsonStrOfConfig reads the same file to build the checkboxes
			// whose names are the category codes tested below.
			FileInfo fi = (FileInfo) XmlUtil.XmlToObject(ImpExpAction.class.getResource("SysConfigFileinfo.xml").getFile());
			
			for (Category c : fi.getCategoryList()) {
				String key = c.getCode();
				// A category is exported only when the form submitted a non-blank value under its
				// code, which happens when its checkbox was ticked.
				if (StringUtils.isNotBlank(request.getParameter(key))) { // 涉及categroy.code的
					// A fresh Category copies only code, desc and name, so the written manifest
					// lists just the tables and file sets actually added during this run.
					Category outc = new Category();
					fileInfo.addCategory(outc);
					outc.setCode(c.getCode());
					outc.setDesc(c.getDesc());
					outc.setName(c.getName());
					outPrintln(out, new StringBuilder("开始导出").append(c.getName()).toString());
					for (Table t : c.getTableList()) {
						// Configured tables are added to the manifest before export; a missing one
						// throws out of expAndOut and aborts the whole export through the rethrow
						// below.
						outc.addTable(t);
						expAndOut(pathInfo, out, exporter, t);
					}
					
					// 业务常量
					if ("bussinisConstant".equals(key)) {
						BaseBO bo = new BaseBO();
						// Leaf dictionary entries whose table code has no matching row in
						// tb_sys_codeitem each name a table to export in full.
						Collection co = bo
								.output("SELECT * FROM Dic_Manage t WHERE t.isleaf = 'true' AND NOT EXISTS (SELECT tt.c_typecode FROM tb_sys_codeitem tt WHERE tt.c_typecode = t.tablecode)");
						Iterator it = co.iterator();
						while (it.hasNext()) {
							DBRow viewRow = (DBRow) it.next();
							String tableName = viewRow
									.getField("TABLECODE").getValue()
									.toString();
							try {
								Table t = new Table(tableName);
								expAndOut(pathInfo, out, exporter, t);
								outc.addTable(t);
							} catch (TableNotFoundException e) {
								outPrintlnErr(out, new StringBuilder("表")
										.append(tableName).append("不存在，未执行导出").toString());
							}
						}

					}
					// 汇总填报
					if ("huizongtianbao".equals(key)) {
						BaseBO bo = new BaseBO();
						Collection co = bo
								.output("select tableid from bk_tb_config t order by tableid");
						Iterator it = co.iterator();
						while (it.hasNext()) {
							DBRow viewRow = (DBRow) it.next();
							String tableName = viewRow.getField("TABLEID")
									.getValue().toString();
							try {
								// The condition " where 1=2 " is true for no row, so the filter
								// passed for each configured table selects none of its rows.
								Table t = new Table(tableName, " where 1=2 ",
										true);
								expAndOut(pathInfo, out, exporter, t);
								outc.addTable(t);
							} catch (TableNotFoundException e) {
								outPrintlnErr(out, new StringBuilder("表")
										.append(tableName).append("不存在，未执行导出").toString());
							}
						}
					}
					// 人社常量
					if ("rsConstant".equals(key)) {
						BaseBO bo = new BaseBO();
						Collection co = bo
								.output("select distinct code from target_manage t where t.code like 'RS_%' and t.fcode <> 'RS_VISUALNODE' and t.code not in ('RS_TB_ADMIN','RS_VISUALNODE','RS_UNMK_M','RSYW','RS_B01')");
						Iterator it = co.iterator();
						while (it.hasNext()) {
							DBRow viewRow = (DBRow) it.next();
							String tableName = viewRow.getField("CODE").getValue().toString();
							try {
								Table t = new Table(tableName, " where 1=2 ", true);
								expAndOut(pathInfo, out, exporter, t);
								outc.addTable(t);
							} catch (TableNotFoundException e) {
								outPrintlnErr(out, new StringBuilder("表")
										.append(tableName).append("不存在，未执行导出").toString());
							}
						}
					}
					// 汇总报表 
					if ("huizongbaobiao".equals(key)) {
						// Report files are copied flat from the webapp's reportFiles directory
						// into the working directory and recorded as a FileSet; if that path is
						// not a directory, nothing is added.
						String tempPath = request.getSession().getServletContext().getRealPath("/reportFiles/");
						File tempFile = new File(tempPath);
						File destDirec = new File(pathInfo.getDirectoryPath());
						if (tempFile.isDirectory()) {
							FileSet fs = new FileSet(tempPath, "/reportFiles/");
							outc.addFileSet(fs);
							for (File reportFile : tempFile.listFiles()) {
								SingleFile f = new SingleFile(reportFile.getName());
								fs.addFile(f);
								FileUtils.copyFileToDirectory(reportFile, destDirec);
							}
						}
						
					}
					// 表单设计
					if ("formTemplet".equals(key)) {
						BaseBO bo = new BaseBO();
						Collection co = bo
								.output("select TC from BK_SYS_F_CF_ITEMS");
						Iterator it = co.iterator();
						while (it.hasNext()) {
							DBRow viewRow = (DBRow) it.next();
							String tableName = viewRow.getField("TC")
									.getValue().toString();
							
							try {
								Table t = new Table(tableName, "",
										true);
								expAndOut(pathInfo, out, exporter, t);
								outc.addTable(t);
							} catch (TableNotFoundException e) {
								outPrintlnErr(out, new StringBuilder("表")
										.append(tableName).append("不存在，未执行导出").toString());
							}
							
						}
					}
				
					// Separator printed after each selected category.
					outPrintln(out, "------------<br>");
				}
			}
			 

		} catch (Exception e) {
			throw e;
		}

		// 写导出文件信息文件
		XmlUtil.ObjectToXml(fileInfo, pathInfo.getDirectoryPath() + "fileinfo.xml");

		outPrintln(out, "------------<p></p>");
		outPrintln(out, "开始对文件压缩并加密");
		// Zips and encrypts the whole working directory into the package file; it must follow the
		// manifest write so fileinfo.xml is included.
		ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath());
		outPrintln(out, "压缩加密 结束");
		outPrintln(out, "------------<p></p>");
		openNewWin(pathInfo.getFileName(), out);
		outPrintln(out, new StringBuilder("共花费").append((System.currentTimeMillis() - begin) / 1000).append("秒").toString());
		endOutPut(out);
		// Cleanup comes last, after the link has been emitted, and only when the steps above
		// finished without throwing.
		pathInfo.clearTempFiles();
		return null;
	}

	/**
	 * Prints the table name in green, runs the export into the working directory, then prints
	 * "完成"; if the exporter throws, the completion text is never printed and the exception reaches
	 * the caller.
	 */
	private void expAndOut(PathInfo pathInfo, PrintWriter out, Exporter exporter, Table t) throws TableNotFoundException {
		outPrint(out, new StringBuilder("......导出表 <FONT  COLOR=#00CC00>").append(t.getName()).append("</FONT>..........").toString());
		exporter.exportTable(pathInfo.getDirectoryPath(), t);
		outPrintln(out, "...完成");
	}

	/**
	 * 下载 action
	 */
	public ActionForward download(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Only files in the bak folder under the web root can be downloaded.
		String path = new StringBuilder(String.valueOf(request.getSession().getServletContext().getRealPath("/"))).append("/bak/").toString();
		String fileName = request.getParameter("fileName");
		if (StringUtils.isBlank(fileName)) {
			throw new RuntimeException("缺少参数");
		}
		// The servlet container has already decoded the parameter once; this second decode undoes
		// the double encoding applied in openNewWin, so a name with Chinese characters comes back
		// intact.
		fileName = URLDecoder.decode(fileName, "utf-8");
		// Resolves the decoded name against the bak folder and refuses any name whose canonical
		// path falls outside it, such as "../WEB-INF/web.xml".
		if (!isInsideDirectory(path, fileName)) {
			throw new RuntimeException("参数错误");
		}
		outputFile(response, path, fileName);
		return null;
	}

	/**
	 * Both paths are canonicalized so ".." segments and symbolic links are resolved before
	 * comparing.
	 */
	private boolean isInsideDirectory(String directory, String fileName) throws java.io.IOException {
		String base = new File(directory).getCanonicalPath();
		String target = new File(directory, fileName).getCanonicalPath();
		// Appending a separator to the base keeps a sibling folder such as "bak2" from passing a
		// plain prefix test against "bak", and it also makes the base folder itself fail the test.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	private Set<String> getAllTableNames() throws SQLException {
		// Oracle lists the current user's tables from user_tables; MySQL uses SHOW FULL TABLES
		// restricted to base tables so views are excluded; in both, column 1 holds the table name.
		String sql = " select distinct table_name  from user_tables ";
		if (JGlobals.isMysql()) {
			sql = " SHOW FULL  TABLES where table_type='BASE TABLE'";
		}
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// A TreeSet returns the names sorted and without duplicates, which the tree and backup
		// loops rely on for a stable order.
		Set<String> result = new TreeSet<String>();
		try {
			conn = BaseBO.getDatabaseConn();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (SQLException e) {
			logger.error("查询所有表失败", e);
			throw e;
		} finally {
			// Resources are closed in reverse order of opening, and each only if it was actually
			// created.
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (conn != null)
				conn.close();
		}
		return result;
	}

	/**
	 * Returns the ADDVCD values of the rows whose paddvcd equals the given code, in query order.
	 */
	private List<String> getChildAddvcd(String addvcd) throws SQLException {
		String sql = "select t.*  from PC_JC_ADDV t where paddvcd = ?";
		String parentAddvcd = "";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<String> result = new ArrayList<String>();
		try {
			conn = BaseBO.getDatabaseConn();
			ps = conn.prepareStatement(sql);
			ps.setString(1, addvcd);
			rs = ps.executeQuery();
			while (rs.next()) {
				result.add(rs.getString("ADDVCD"));
			}
		} catch (SQLException e) {
			logger.error("行政区划失败", e);
			throw new RuntimeException(e);
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (conn != null)
				conn.close();
		}
		return result;
	}

	// ===============================数据库备份相关===============================
	/**
	 * 初始化数据备份树的数据
	 */
	public ActionForward initSysBake(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		getAllTableNames();
		List<Map<String, String>> dataMapList = new ArrayList<Map<String, String>>();
		String node = request.getParameter("node");
		// 点击父节点
		boolean leaf = false;
		TreeSet<String> preSet = null;
		// The tree root (no node, or "0") lists table-name prefixes as expandable nodes; any other
		// node id is treated as a prefix and lists its matching tables as leaves.
		if ((node == null) || "0".equals(node)) {
			preSet = getPrefixSet();
		} else {
			preSet = getTableByPrefix(node);
			leaf = true;
		}

		// Each entry becomes one tree node whose id, text and tooltip are the prefix or table
		// name; fid is always "01".
		for (String pre : preSet) {
			Map m = new HashMap();
			m.put("fid", "01");
			m.put("id", pre);
			m.put("text", pre);
			m.put("qtip", pre);
			m.put("leaf", leaf);
			m.put("iconCls", "");
			dataMapList.add(m);
		}
		// The node list is written straight to the response as a JSON array, and the method
		// returns null so Struts does no forwarding.
		JSONArray ja = JSONArray.fromObject(dataMapList);
		PrintWriter out = response.getWriter();
		out.println(ja.toString());
		out.flush();
		out.close();
		return null;
	}

	/**
	 * 获得某一前缀的表名
	 */
	private TreeSet<String> getTableByPrefix(String prefix) throws SQLException {
		Set<String> tableSet = getAllTableNames();
		TreeSet<String> s = new TreeSet<String>();
		for (String tableName : tableSet) {
			// Matching is a plain prefix test, so the prefix "RS" also matches a table named
			// "RSX_A".
			if (tableName.startsWith(prefix)) {
				s.add(tableName);
			}
		}
		return s;
	}

	/**
	 * 获得所有前缀
	 */
	private TreeSet<String> getPrefixSet() throws SQLException {
		Set<String> tableSet = getAllTableNames();
		TreeSet<String> s = new TreeSet<String>();
		for (String tableName : tableSet) {
			// The part before the first underscore is the prefix only if the underscore is neither
			// the first character nor within the last two characters: "RS_A01" gives "RS", but
			// "ABC_X" (underscore at 3, length 5) falls through to its first two letters "AB".
			if ((tableName.indexOf("_") > 0) && (tableName.indexOf("_") < (tableName.length() - 2))) {
				s.add(tableName.split("_")[0]);
			} else {
				// Names without a usable underscore use their first two characters; a
				// one-character name is its own prefix.
				if (tableName.length() > 1) {
					s.add(tableName.substring(0, 2));
				} else {
					s.add(tableName);
				}
			}
		}
		return s;
	}

	/**
	 * 备份所列各表(allDb 时为全库)到 webRoot/bak/ 下的备份文件，进度写到 out；导出出错时输出错误并返回 null。
	 * doSysBake 与定时任务 QuartzJob.doSysBake 共用。
	 */
	public PathInfo sysBake(String webRoot, String uname, Set<String> tableSet, boolean allDb, PrintWriter out) throws Exception {
		String currAddvcd = "BAK";
		PathInfo pathInfo = new PathInfo(webRoot, currAddvcd, "数据库备份");
		FileInfo fi = new FileInfo(uname, currAddvcd, "数据库备份");
		// The systype property picks the manifest file type for GWY or SL systems; for any other
		// value the file type is left as FileInfo sets it.
		if ("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
			fi.setFiletype(FileInfo.T_BAK_GWY);
		} else if ("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
			fi.setFiletype(FileInfo.T_BAK_SL);
		}

		try {
			Exporter exporter = ProcessorFactory.getExporter();
			Category c = null;
			// For a whole-database backup all tables go into one "allDb" category; otherwise each
			// table gets its own category named after it, so c is assigned before the first
			// addTable in both cases.
			if (allDb) {
				c = new Category("allDb", "数据库备份", "数据库备份");
				fi.addCategory(c);
			}
			for (String table : tableSet) {
				if (!allDb) {
					c = new Category(table, table, table);
					fi.addCategory(c);
				}
				Table t = new Table(table);
				expAndOut(pathInfo, out, exporter, t);
				c.addTable(t);
			}

		} catch (Exception e) {
			outPrintlnErr(out, new StringBuilder("导出错误：").append(e.getMessage()).toString());
			endOutPut(out);
			return null;
		}

		// 写导出文件信息文件
		XmlUtil.ObjectToXml(fi, pathInfo.getDirectoryPath() + "fileinfo.xml");
		outPrintln(out, "对文件压缩");
		ZipFileUtils.encryptZip(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath());
		return pathInfo;
	}

	/**
	 * 数据库备份
	 */
	public ActionForward doSysBake(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String bigtype = request.getParameter("bigtype");

		PrintWriter out = initOutPut(response);

		Set<String> tableSet = null;
		boolean allDb = false;
		// bigtype is a comma-separated list of table names, deduplicated and sorted by the
		// TreeSet; when it is blank the whole catalog is backed up in a single category.
		if (!StringUtils.isBlank(bigtype)) {
			String[] tables = bigtype.split(",");
			tableSet = new TreeSet<String>();
			for (String t : tables) {
				tableSet.add(t);
			}
		} else {
			tableSet = getAllTableNames();
			allDb = true;
		}

		UserSession user = UserSession.getUserSession(request);
		// sysBake has already ended the output on failure, so nothing more is written here when it
		// returns null.
		PathInfo pathInfo = sysBake(request.getSession().getServletContext().getRealPath("/"), user.getUname(), tableSet, allDb, out);
		if (pathInfo == null) {
			return null;
		}
		// Tells the parent page to stop its progress display before the download link is written.
		out.println("<script type=\"text/javascript\">parent.stopProssor();</script>");
		openNewWin(pathInfo.getFileName(), out);

		outPrintln(out, "<br>");
		outPrintln(out, "<br>");
		out.println("</body></html>");
		pathInfo.clearTempFiles();
		return null;
	}

	/**
	 * Same table selection and category layout as doSysBake, inlined with its own package title
	 * and file types, and with zipping errors caught and reported.
	 */
	public ActionForward doBBSysBake(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String bigtype = request.getParameter("bigtype");

		PrintWriter out = initOutPut(response);

		Set<String> tableSet = null;
		boolean allDb = false;
		if (!StringUtils.isBlank(bigtype)) {
			String[] tables = bigtype.split(",");
			tableSet = new TreeSet<String>();
			for (String t : tables) {
				tableSet.add(t);
			}
		} else {
			tableSet = getAllTableNames();
			allDb = true;
		}

		UserSession user = UserSession.getUserSession(request);
		String currAddvcd = "BAK";
		PathInfo pathInfo = new PathInfo(request.getSession().getServletContext().getRealPath("/"), currAddvcd, "统计库信息备份");
		FileInfo fi = new FileInfo(user.getUname(), currAddvcd, "统计库信息备份");
		if ("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
			fi.setFiletype(FileInfo.T_BBDATABAK_GWY);
		} else if ("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
			fi.setFiletype(FileInfo.T_BBDATABAK_SL);
		}

		try {
			Exporter exporter = ProcessorFactory.getExporter();
			Category c = null;
			if (allDb) {
				c = new Category("allDb", "统计库信息备份", "统计库信息备份");
				fi.addCategory(c);
			}
			for (String table : tableSet) {
				if (!allDb) {
					c = new Category(table, table, table);
					fi.addCategory(c);
				}
				Table t = new Table(table);
				expAndOut(pathInfo, out, exporter, t);
				c.addTable(t);
			}

		} catch (Exception e) {
			outPrintlnErr(out, new StringBuilder("导出错误：").append(e.getMessage()).toString());
			endOutPut(out);
			return null;
		}
		try {

			// 写导出文件信息文件
			XmlUtil.ObjectToXml(fi, pathInfo.getDirectoryPath() + "fileinfo.xml");
			outPrintln(out, "对文件压缩");
			// The third argument is twice the number of categories plus one, so three single-table
			// categories give 7.
			ZipFileUtils.encryptZipByFiles(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath(), fi.getCategoryList().size() * 2 + 1);
		} catch (Exception e) {
			// A zipping or manifest failure is reported on the page and the method returns without
			// a link; temporary files are not cleared on this path.
			outPrintlnErr(out, "生成数据包异常！！！请重新生成。");
			outPrintlnErr(out, "生成数据包异常！！！请重新生成。");
			outPrintlnErr(out, "生成数据包异常！！！请重新生成。");
			outPrintln(out, "-<br>");
			outPrintln(out, "-<br>");
			outPrintln(out, "-<br>");
			return null;
		}
		out.println("<script type=\"text/javascript\">parent.stopProssor();</script>");
		openNewWin(pathInfo.getFileName(), out);

		outPrintln(out, "<br>");
		outPrintln(out, "<br>");
		out.println("</body></html>");
		pathInfo.clearTempFiles();
		return null;
	}

	/**
	 * Backs up the selected tables like doBBSysBake and also copies the picture files referenced
	 * by rs_a01_userpic.
	 */
	public ActionForward doBaseSysBake(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String bigtype = request.getParameter("bigtype");

		PrintWriter out = initOutPut(response);

		Set<String> tableSet = null;
		boolean allDb = false;
		if (!StringUtils.isBlank(bigtype)) {
			String[] tables = bigtype.split(",");
			tableSet = new TreeSet<String>();
			for (String t : tables) {
				tableSet.add(t);
			}
		} else {
			tableSet = getAllTableNames();
			allDb = true;
		}

		UserSession user = UserSession.getUserSession(request);
		String currAddvcd = "BAK";
		PathInfo pathInfo = new PathInfo(request.getSession().getServletContext().getRealPath("/"), currAddvcd, "人员基础信息备份");
		FileInfo fi = new FileInfo(user.getUname(), currAddvcd, "人员基础信息备份");
		if ("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
			fi.setFiletype(FileInfo.T_BASEDATABAK_GWY);
		} else if ("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))) {
			fi.setFiletype(FileInfo.T_BASEDATABAK_SL);
		}
		// Set to 1 once any picture directory is created, so the count passed to encryptZipByFiles
		// grows by exactly one whatever the number of pictures.
		int haspic = 0;
		try {
			Exporter exporter = ProcessorFactory.getExporter();
			Category c = null;
			if (allDb) {
				c = new Category("allDb", "人员基础信息备份", "人员基础信息备份");
				fi.addCategory(c);
			}
			for (String table : tableSet) {
				if (!allDb) {
					c = new Category(table, table, table);
					fi.addCategory(c);
				}
				Table t = new Table(table);
				expAndOut(pathInfo, out, exporter, t);
				c.addTable(t);
			}
			// 导出rs_a01 对应的图片
			BaseBO bo = new BaseBO();
			Collection rs_pic_co = bo
					.output("select pic.picpath ," + BaseMap.name + "  name from  rs_a01_userpic pic  left join rs_a01 r on r.id = pic.sid where pic.picpath is not null  ");
			if (rs_pic_co != null && rs_pic_co.size() > 0) {
				Iterator it = rs_pic_co.iterator();
				while (it.hasNext()) {
					DBRow viewRow = (DBRow) it.next();
					String name = "";
					String picType = "";
					String picPath = "";
					String tempPicPath = "";
					try {
						String pic = viewRow.getField("PICPATH").getValue().toString().replace("\\", "/");
						// Backslashes are turned into slashes, and a row is skipped when the path
						// is blank or the file does not exist under the web root.
						if (StringUtils.isBlank(pic) || !new File(request.getSession().getServletContext().getRealPath(pic)).exists()) {
							continue;
						}
						name = viewRow.getField("NAME").getValue().toString();
						// For "/pic/12a.jpg", picType is ".jpg" and picPath is "/pic/12", dropping
						// the single character before the dot; the "x" and "b" variants of that
						// base are then copied.
						picType = pic.substring(pic.lastIndexOf("."));
						picPath = pic.substring(0, pic.lastIndexOf(".") - 1);
						tempPicPath = request.getSession().getServletContext().getRealPath(picPath);
						File destDirec = new File(pathInfo.getDirectoryPath() + picPath);
						FileUtils.forceMkdir(destDirec);
						haspic = 1;
						// Both variants must exist; if either copy fails, the error is printed
						// with the person's name and the row is skipped without being recorded in
						// the manifest.
						FileUtils.copyFileToDirectory(new File(tempPicPath + "\\x" + picType), destDirec);
						FileUtils.copyFileToDirectory(new File(tempPicPath + "\\b" + picType), destDirec);
					} catch (Exception e) {
						ExpImpAction.outPrintlnErr(out, new StringBuilder("......导出  ").append(name).append(" 照片错误:").append(e.getMessage()).toString());
						continue;
					}

					// Each picture's file set is recorded in the last category assigned in the
					// table loop, only after both copies succeeded.
					FileSet fs = new FileSet(tempPicPath, picPath);
					c.addFileSet(fs);
					SingleFile f = new SingleFile(picPath + "x" + picType);
					fs.addFile(f);
					SingleFile f2 = new SingleFile(picPath + "b" + picType);
					fs.addFile(f2);
				}
			}

		} catch (Exception e) {
			outPrintlnErr(out, new StringBuilder("导出错误：").append(e.getMessage()).toString());
			endOutPut(out);
			return null;
		}
		try {

			// 写导出文件信息文件
			XmlUtil.ObjectToXml(fi, pathInfo.getDirectoryPath() + "fileinfo.xml");
			outPrintln(out, "对文件压缩");
			// Same count as doBBSysBake plus haspic, e.g. two categories with at least one picture
			// give 2*2+1+1 = 6.
			ZipFileUtils.encryptZipByFiles(pathInfo.getGetWholeFilePath(), pathInfo.getDirectoryPath(), fi.getCategoryList().size() * 2 + 1 + haspic);
		} catch (Exception e) {
			outPrintlnErr(out, "生成数据包异常！！！请重新生成。");
			outPrintlnErr(out, "生成数据包异常！！！请重新生成。");
			outPrintlnErr(out, "生成数据包异常！！！请重新生成。");
			outPrintln(out, "-<br>");
			outPrintln(out, "-<br>");
			outPrintln(out, "-<br>");
			return null;
		}
		out.println("<script type=\"text/javascript\">parent.stopProssor();</script>");
		openNewWin(pathInfo.getFileName(), out);

		outPrintln(out, "<br>");
		outPrintln(out, "<br>");
		out.println("</body></html>");
		pathInfo.clearTempFiles();
		return null;
	}

	/**
	 * Builds checkbox settings for the page that starts sysExp: one box per configured category,
	 * ticked by default, with the category code as field name and its display name as label.
	 */
	public static String getJsonStrOfConfig() {
		List<Map<String, String>> jlist = new ArrayList<Map<String, String>>();
		FileInfo fi = (FileInfo) XmlUtil.XmlToObject(ImpExpAction.class.getResource("SysConfigFileinfo.xml").getFile());
		for (Category c : fi.getCategoryList()) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("checked", "true");
			m.put("labelSeparator", "");
			m.put("boxLabel", c.getName());
			m.put("name", c.getCode());
			jlist.add(m);
		}
		JSONArray jsonArray = JSONArray.fromObject(jlist);
		return jsonArray.toString();
	}

	private void openNewWin(String fileName, PrintWriter out) throws UnsupportedEncodingException {

		// The name is URL-encoded twice because the container decodes the request parameter once
		// and download decodes it again with URLDecoder.
		String encodeFileName = URLEncoder.encode(URLEncoder.encode(fileName, "utf-8"), "utf-8");
		// Prints a download link and also opens the same download URL in a new window through an
		// inline script.
		out.print(new StringBuilder("完成压缩，点击<a href =\"ImpExpAction.do?method=download&fileName=").append(encodeFileName).append("\">").append(fileName).append(
				"</a>进行下载 <script type=\"text/javascript\">").append("window.open('ImpExpAction.do?method=download&fileName=").append(encodeFileName).append("')")
				.append("</script>").toString());

	}

}
