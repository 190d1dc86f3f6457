/*
 * Imports table check formulas from uploaded Excel or XML files into two database tables:
 * per-table ("inner") formulas go to BK_TB_TABLELOGICRELATION and cross-table ("out") formulas go
 * to BK_TB_TABLESLOGICRELATION. Each request handler saves the multipart upload under a
 * TableFormula folder of the web application with a random name. It then turns the file into a
 * list of relation beans through getTable_inner/getTable_out or loadInnerService/loadOutService,
 * and passes that list to insertInner/insertOut. The insert methods skip beans whose key already
 * exists according to checkGSInner/checkGSOut and commit the rest in one transaction. On the
 * normal paths a handler then deletes the temp file and prints a JSON-like object with a success
 * flag and message, returning null so Struts forwards nowhere; each insert and check method takes
 * its own connection from getDatabase.
 */
package com.galdario.tb.action;

import com.galdario.dbutil.UUID;
import com.galdario.tb.formula.bean.TableLogicRelation;
import com.galdario.tb.formula.bean.TablesLogicRelation;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.lantaria.templateapi.DBDataUtil;
import com.lantaria.templateapi.action.TemplateAction;
import com.lantaria.templateapi.template.TemplateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Struts dispatch action whose handler methods are chosen by the request's dispatch parameter; the
 * only instance state is the two file-name patterns, which are never modified.
 */
public class TableFormulaAction extends DispatchAction {

	private static Logger logger = Logger.getLogger(TemplateAction.class);

	/**
	 * Pattern.matches must match the whole name, so at least one character is needed before the
	 * extension: "a.XlS" matches, while ".xls" and "a.xlsx" do not.
	 */
	private String xlsRegex = ".+\\.[xX][lL][sS]";
	private String xmlRegex = ".+\\.[xX][mM][lL]";
	/**
	 * Builds a database factory with an administrator authorization; if authorization is refused,
	 * the stack trace is printed and null is returned.
	 */
	public DataBaseFactory getDatabase() {
		DataBaseFactory db = null;
		try {
			db = DataBaseFactory.getInstance(DBAuthorizationFactory
					.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return db;
	}

	/**
	 * 判断上传的Excel文件类型是否正确。
	 */
	private boolean checkExcelType(String fileName) {
		// A null or empty name counts as a wrong type, so an upload item without a file name is
		// rejected here.
		if (fileName == null || "".equals(fileName)) {
			return false;
		} else {
			return Pattern.matches(xlsRegex, fileName);
		}
	}

	/**
	 * 判断上传的xml文件类型是否正确。
	 */
	private boolean checkXMLType(String fileName) {
		// Same rule as checkExcelType, but with the ".xml" pattern, letter case ignored per
		// letter.
		if (fileName == null || "".equals(fileName)) {
			return false;
		} else {
			return Pattern.matches(xmlRegex, fileName);
		}
	}

	/**
	 * 删除用户缓存文件。
	 */
	private boolean removeTempFile(String tempFilePath, String tempFileName) {
		// Simple concatenation, so tempFilePath must already end with a separator; the handlers
		// pass a path ending in "/TableFormula/".
		String tempFile = tempFilePath + tempFileName;

		if (tempFile != null && !"".equals(tempFile)) {
			try {
				File myDelFile = new File(tempFile);
				// Returns false for a file that is already gone, so callers can delete without
				// checking first.
				if (!myDelFile.exists()) {
					return false;
				}

				// The result of delete is not checked: true only means the file existed when
				// checked.
				myDelFile.delete();
				return true;
			} catch (Exception e) {
				logger.error("\u5220\u9664\u6587\u4ef6\u64cd\u4f5c\u51fa\u9519");
				e.printStackTrace();
				return false;
			}
		}

		return false;
	}
	/**
	 * 读取第一个工作表首行首格的内容，用于识别导入文件。
	 */
	private String checkUploadFile(String filePath) {
		try {
			POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(
					filePath));
			HSSFWorkbook hwb = new HSSFWorkbook(fs);
			HSSFSheet sheet = hwb.getSheetAt(0);
			// Uses the first row that POI holds for sheet 0, which need not be row 0 if leading
			// rows are empty; a sheet with no such row gives null, which callers treat as "not an
			// import file".
			HSSFRow row = sheet.getRow(sheet.getFirstRowNum());
			if (row == null) {
				return null;
			}
			
			// The marker is the first stored cell of that row, whatever its column.
			HSSFCell cell = row.getCell(row.getFirstCellNum());
			if (cell == null) {
				return null;
			}
			
			String cellVal = cell.getStringCellValue();
			// Trimmed so that spaces around the marker text in the cell do not break the exact
			// comparison done by the handlers.
			cellVal = cellVal.trim();
			
			return cellVal;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a file or read error, so callers see the same null as for an empty
		// sheet.
		return null;
	}
	/**
	 * Excel import of cross-table formulas: accepts a multipart field named "uploadfile" whose
	 * first cell must hold the marker text expected for this import, then parses it with
	 * getTable_out and stores it with insertOut.
	 */
	public ActionForward loadTemplate_out(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response) throws Exception {
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		request.getParameter("tabCode");
		// Temporary files go under the deployed application's root; forceMkdir below creates the
		// folder on first use and throws if it cannot.
		String uploadPath = request.getSession().getServletContext()
		.getRealPath("/") + "/TableFormula/";
		try {
			FileUtils.forceMkdir(new File(uploadPath));
			FileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			List<FileItem> items = upload.parseRequest(request);
			String fileName = "";
			// Only items named "uploadfile" are handled; other form fields are ignored, and a
			// later "uploadfile" item is processed again and appends its own message to the
			// response.
			for (FileItem item : items) {
				if ("uploadfile".equals(item.getFieldName())) {

					// A wrong extension on the first matching item ends the whole request at once,
					// before anything is written to disk.
					if (!checkExcelType(item.getName())) {
						out.print("{success:false,msg:'<font color=\"red\">\u4e0a\u4f20\u6587\u4ef6\u683c\u5f0f \u9519\u8bef\uff01</font>'}");
						return null;
					}
					// The stored name is a random string plus ".xls", so the client's file name
					// never reaches the file system and parallel uploads do not overwrite each
					// other.
					fileName = UUID.randomUUID().toString() + ".xls";
					File savedFile = new File(uploadPath, fileName);
					item.write(savedFile);
					//验证文件正确性
					String code = this.checkUploadFile(uploadPath + fileName);
					// A null marker covers unreadable files, empty sheets and empty first rows;
					// the saved file is removed before answering.
					if (code == null) {
						this.removeTempFile(uploadPath, fileName);
						out.print("{success:false,msg:'<font color=\"red\">\u8be5\u6587\u4ef6\u4e0d\u5c5e\u4e8e\u7cfb\u7edf\u5bfc\u5165\u6587\u4ef6\uff01</font>'}");
						return null;
					}
					// The marker must equal the cross-table import text exactly; the inner handler
					// checks a different text, so a file meant for one import is refused by the
					// other.
					if (!code.equals("\u8868\u95f4\u6821\u9a8c\u516c\u5f0f\u5bfc\u5165")) {
						this.removeTempFile(uploadPath, fileName);
						out.print("{success:false,msg:'<font color=\"red\">\u8bf7\u9009\u62e9\u4e0e\u76f8\u5173\u7cfb\u7edf\u5bfc\u5165\u6587\u4ef6\uff01</font>'}");
						return null;
					}
					String savedPath = uploadPath + fileName;
					List list = this.getTable_out(savedPath);
					// An empty parse result also ends up here as a failure, because insertOut
					// returns false for an empty list.
					boolean inserted = this.insertOut(list);
					if (inserted){
						this.removeTempFile(uploadPath, fileName);
						out.print("{success:true,msg:'<font color=\"red\">\u914d\u7f6e\u6587\u4ef6\u5bfc\u5165\u6210\u529f\uff01</font>'}");
					}else{
						this.removeTempFile(uploadPath, fileName);
						out.print("{success:false,msg:'<font color=\"red\">\u914d\u7f6e\u6587\u4ef6\u5bfc\u5165\u9519\u8bef\uff01</font>'}");
					}
				}
			}

			// fileName stays empty only when no "uploadfile" item was present at all.
			if (StringUtils.isBlank(fileName)) {
				out.print("{success:false,msg:'<font color=\"red\">\u6ca1\u6709\u4e0a\u4f20\u6587\u4ef6\uff01</font>'}");
			}
		} catch (Exception e) {
			out.print("{success:false,msg:'<font color=\"red\">\u7cfb\u7edf\u9519\u8bef\uff01</font>'}");
		}
		return null;
	}
	
	/**
	 * Excel import of per-table formulas: same flow as loadTemplate_out, but it checks the inner
	 * marker text, parses with getTable_inner and stores with insertInner.
	 */
	public ActionForward loadTemplate_Inner(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response) throws Exception {
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		request.getParameter("tabCode");
		String uploadPath = request.getSession().getServletContext()
		.getRealPath("/") + "/TableFormula/";
		try {
			FileUtils.forceMkdir(new File(uploadPath));
			FileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			List<FileItem> items = upload.parseRequest(request);
			String fileName = "";
			for (FileItem item : items) {
				if ("uploadfile".equals(item.getFieldName())) {

					if (!checkExcelType(item.getName())) {
						out.print("{success:false,msg:'<font color=\"red\">\u4e0a\u4f20\u6587\u4ef6\u683c\u5f0f \u9519\u8bef\uff01</font>'}");
						return null;
					}
					fileName = UUID.randomUUID().toString() + ".xls";
					File savedFile = new File(uploadPath, fileName);
					item.write(savedFile);
					//验证文件正确性
					String code = this.checkUploadFile(uploadPath + fileName);
					if (code == null) {
						this.removeTempFile(uploadPath, fileName);
						out.print("{success:false,msg:'<font color=\"red\">\u8be5\u6587\u4ef6\u4e0d\u5c5e\u4e8e\u7cfb\u7edf\u5bfc\u5165\u6587\u4ef6\uff01</font>'}");
						return null;
					}
					// Exact comparison against the inner import marker; a cross-table template
					// fails here and is deleted before the error is printed.
					if (!code.equals("\u8868\u5185\u6821\u9a8c\u516c\u5f0f\u5bfc\u5165")) {
						this.removeTempFile(uploadPath, fileName);
						out.print("{success:false,msg:'<font color=\"red\">\u8bf7\u9009\u62e9\u4e0e\u76f8\u5173\u7cfb\u7edf\u5bfc\u5165\u6587\u4ef6\uff01</font>'}");
						return null;
					}
					String savedPath = uploadPath + fileName;
					List list = this.getTable_inner(savedPath);
					// insertInner returns false for an empty list, so a template without data rows
					// is reported as an import error.
					boolean inserted = this.insertInner(list);
					if (inserted){
						this.removeTempFile(uploadPath, fileName);
						out.print("{success:true,msg:'<font color=\"red\">\u914d\u7f6e\u6587\u4ef6\u5bfc\u5165\u6210\u529f\uff01</font>'}");
					}else{
						this.removeTempFile(uploadPath, fileName);
						out.print("{success:false,msg:'<font color=\"red\">\u914d\u7f6e\u6587\u4ef6\u5bfc\u5165\u9519\u8bef\uff01</font>'}");
					}
				}
			}

			if (StringUtils.isBlank(fileName)) {
				out.print("{success:false,msg:'<font color=\"red\">\u6ca1\u6709\u4e0a\u4f20\u6587\u4ef6\uff01</font>'}");
			}
		} catch (Exception e) {
			out.print("{success:false,msg:'<font color=\"red\">\u7cfb\u7edf\u9519\u8bef\uff01</font>'}");
		}
		return null;
	}
	
	/**
	 * Reads data rows of the first sheet into TableLogicRelation beans: row index 1 gives the
	 * column span and each present row from index 2 on becomes one bean, columns B to F mapped to
	 * report ID, report table, formula type, range and formula.
	 */
	public List getTable_inner(String filePath){
		int i, j;
		short a;
		short first = 0;
		short last = 0;
		String rStr = null;
		DBDataUtil dbUtil = null;
		HSSFSheet sheet;
		HSSFRow row;
		HSSFRow row1;
		List list = new ArrayList();
		
		try {
			POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(filePath));
			HSSFWorkbook hwb = new HSSFWorkbook(fs);
			try {
				dbUtil = new DBDataUtil();
				// The loop runs past the last sheet index, but only the pass with i equal to 0
				// does any work, so other sheets are ignored.
				for (i = 0; i <= hwb.getNumberOfSheets(); i++) {
					if (i == 0) {
						sheet = hwb.getSheetAt(i);
						// Opened before row parsing and rolled back in the catch below if a row
						// throws; no data is written through it in this method.
						dbUtil.openTransaction();
						for (j = sheet.getFirstRowNum(); j <= sheet
						.getLastRowNum(); j++) {
							// Row 1 must exist to set the span; getLastCellNum is one past the
							// last cell, so a header filling A to F gives first 0 and last 6 and
							// the loop reads indexes 0 to 5, with column A (index 0) ignored by
							// the switch.
							if (1 == j
									&& (row = sheet.getRow(j)) != null) {
								first = row.getFirstCellNum();
								last = row.getLastCellNum();
							} else {
								// Rows 0 and 1 never become beans; if row 1 is missing, first and
								// last stay 0 and every data row yields an empty bean.
								if (2 <= j) {
									row1 = sheet.getRow(j);
									TableLogicRelation _table = null;
									if (row1 != null) {
										_table = new TableLogicRelation();
										for (a = first; a < last; a++) {
											HSSFCell cell = row1.getCell(a);
											if (cell != null) {
												// Forcing string type lets getStringCellValue read
												// cells that hold numbers without throwing.
												cell
												.setCellType(HSSFCell.CELL_TYPE_STRING);
												switch (a) {
												case 1:
													// The formula ID and valid flag are set only when
													// column B has a cell, so a row without B gets no
													// generated ID.
													String formulaID = UUID
													.randomUUID()
													.toString();
													_table
													.setFormulaID(formulaID);
													//B列：报表ID号
													_table.setRptId(cell.getStringCellValue());
													_table.setValid(1);
													break;
												case 2:
													//C列：报表表号
													_table.setRptTable(cell.getStringCellValue());
													break;
												case 3:
													//D列：公式的类型
													_table.setFType(cell.getStringCellValue());
													break;
												case 4:
													//E列：校验允许的范围
													_table.setRange(cell.getStringCellValue());
													break;
												case 5:
													//F列：定义的公式
													_table.setFormula(cell.getStringCellValue());
													_table.setValid(1);
													break;
												}
											}
										}
										// A bean is added for every present row, even when all its
										// cells in the span are empty.
										list.add(_table);
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (dbUtil != null)
					dbUtil.rollbackTransaction();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// File and read errors are only printed, so the caller receives an empty list and
		// insertInner then reports failure.
		return list;
	}
	/**
	 * Cross-table counterpart of getTable_inner with the same row layout, but only column B
	 * (report ID, plus a new formula ID and valid flag 1) and column C (script) are read into
	 * TablesLogicRelation beans.
	 */
	public List getTable_out(String filePath){
		
		int i, j;
		short a;
		short first = 0;
		short last = 0;
		String rStr = null;
		TemplateUtil tuil = null;
		HSSFSheet sheet;
		HSSFRow row;
		HSSFRow row1;
		List list = new ArrayList();
		
		try {
			POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(filePath));

			HSSFWorkbook hwb = new HSSFWorkbook(fs);
			tuil = new TemplateUtil();

			// As in getTable_inner, only the first sheet is processed even though the loop bound
			// exceeds the sheet count.
			for (i = 0; i <= hwb.getNumberOfSheets(); i++) {
				if (i == 0) {
					sheet = hwb.getSheetAt(i);
					for (j = sheet.getFirstRowNum(); j <= sheet
					.getLastRowNum(); j++) {
						if (1 == j
								&& (row = sheet.getRow(j)) != null) {
							first = row.getFirstCellNum();
							last = row.getLastCellNum();
						} else {
							if (2 <= j) {
								row1 = sheet.getRow(j);

								if (row1 != null) {
									TablesLogicRelation _table = new TablesLogicRelation();
									// Cells outside B and C are skipped, so extra columns in the
									// template have no effect.
									for (a = first; a < last; a++) {
										HSSFCell cell = row1.getCell(a);
										if (cell != null) {
											cell
											.setCellType(HSSFCell.CELL_TYPE_STRING);
											switch (a) {
											case 1:
												String formulaID = UUID
												.randomUUID()
												.toString();
												_table
												.setFormulaID(formulaID);
												_table.setRptId(cell.getStringCellValue());
												_table.setValid(1);
												break;
											case 2:
												String script = cell.getStringCellValue();
												_table.setScript(script);
												break;
											}
										}
									}
									// Every present data row is added, even one lacking a script,
									// which leaves the script unset for the duplicate check and
									// insert.
									list.add(_table);
								}
							}
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An unreadable file gives an empty list rather than null, which insertOut turns into a
		// failure.
		return list;
	}
	/**
	 * Stores cross-table beans in a single transaction: each bean whose report ID and script are
	 * already stored is skipped, the others are inserted, and one commit at the end makes the
	 * batch all-or-nothing.
	 */
	public boolean insertOut(List list){
		// An empty list is reported as failure so that the handlers print an import error rather
		// than success.
		if(list.size() == 0){
			return false;
		}else{
			TablesLogicRelation tableGS = null;
			String sql = "";
			int update = 0;
			int newnum = 0;
			DataBaseFactory dataBaseFactory = getDatabase();
			Connection conn = dataBaseFactory.getConnection();
			PreparedStatement ps;
			try {
				// Auto-commit is turned off so that a failure part way through rolls back rows
				// inserted earlier in the same list.
				conn.setAutoCommit(false);
				for(int i = 0;i<list.size();i++){
					tableGS = (TablesLogicRelation)list.get(i);
					// checkGSOut uses its own separate connection, not this transaction's
					// connection.
					if(this.checkGSOut(tableGS.getRptId(),tableGS.getScript())){
						update++;
					}else{
						// 要插入的SQL语句
						sql = "insert into BK_TB_TABLESLOGICRELATION (FORMULAID,RPTID,SCRIPT,VALID,RPTTABLES,SCRIPTTEXT)"
								+"values (?,?,?,?,?,?)";
						ps = conn.prepareStatement(sql);
						ps.setString(1,tableGS.getFormulaID());
						ps.setString(2,tableGS.getRptId());
						ps.setString(3,tableGS.getScript());
						ps.setInt(4,tableGS.getValid());
						ps.setString(5,tableGS.getRptTables());
						ps.setString(6,tableGS.getScriptText());
						ps.addBatch();
						ps.executeBatch();
						ps.clearBatch();
						ps.close();
						ps = null;
						newnum++;
						
					}
				}
				conn.commit();
				return true;
			} catch (SQLException sqle) {
				try {
					conn.rollback();
					return false;
				} catch (SQLException e) {
					e.printStackTrace();
					return false;
				}
			}finally {
				try {
					if (conn != null)
						conn.close();
				} catch (SQLException ex1) {
					ex1.printStackTrace(System.err);
					return false;
				}
				conn = null;
			}
		}
	
	}
	/**
	 * Reports whether a cross-table formula with this report ID and script is already stored; a
	 * query or close error also yields true, so on database trouble the bean is skipped rather
	 * than inserted.
	 */
	public boolean checkGSOut(String rptId ,String script){
		boolean flag = false;
		DataBaseFactory dataBaseFactory = getDatabase();
        Connection conn = dataBaseFactory.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "select FORMULAID from BK_TB_TABLESLOGICRELATION " +
        		" where rptid=? " +
        		" and script=?";
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, rptId);
            ps.setString(2, script);
            rs = ps.executeQuery();
            // One matching row is enough; extra matches do not change the result.
            if (rs.next()) {
                flag = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            flag = true;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (conn != null) {
                    conn.close();
                }
                conn = null;
            } catch (SQLException e) {
                e.printStackTrace();
                flag = true;
            }
        }
        return flag;
	}
	
	/**
	 * Per-table counterpart of insertOut: beans whose report ID, report table and script match a
	 * stored row are skipped, the rest are inserted into the nine-column table, and the whole list
	 * is committed or rolled back together.
	 */
	public boolean insertInner(List list){
		if(list.size() == 0){
			return false;
		}else{
			TableLogicRelation tableGS = new TableLogicRelation();
			String sql = "";
			boolean isAutoCommit = true;
			int update = 0;
			int num =0;
			DataBaseFactory dataBaseFactory = getDatabase();
			Connection conn = dataBaseFactory.getConnection();
			try {
				// The previous auto-commit setting is read but never restored before the
				// connection is closed.
				isAutoCommit = conn.getAutoCommit();
				conn.setAutoCommit(false);
				boolean flag = false;
				for(int i = 0;i<list.size();i++){
					tableGS = (TableLogicRelation)list.get(i);
					//查询目标数据库中是否已存在该公式
					flag = this.checkGSInner(tableGS.getRptId(),tableGS.getRptTable(),tableGS.getScript());
					if(flag){
						update++;
					}else{
						// 要插入的SQL语句
						sql = "insert into BK_TB_TABLELOGICRELATION (FORMULAID,RPTID,RPTTABLE,FTYPE,SCRIPT,SCRIPTTEXT,RANGES,VALID,FORMULA)"
								+"values (?,?,?,?,?,?,?,?,?)";
						PreparedStatement ps = conn.prepareStatement(sql);
						ps.setString(1,tableGS.getFormulaID());
						ps.setString(2,tableGS.getRptId());
						ps.setString(3,tableGS.getRptTable());
						ps.setString(4,tableGS.getFType());
						ps.setString(5,tableGS.getScript());
						ps.setString(6,tableGS.getScriptText());
						ps.setString(7,tableGS.getRange());
						ps.setInt(8,tableGS.getValid());
						ps.setString(9,tableGS.getFormula());
						ps.addBatch();
						ps.executeBatch();
						ps.close();
						num++;
						
					}
				}
				conn.commit();
				return true;
			} catch (Exception sqle) {
				try {
					conn.rollback();
					return false;
				} catch (SQLException e) {
					e.printStackTrace();
					return false;
				}
			}finally {
				try {
					if (conn != null)
						conn.close();
				} catch (SQLException ex1) {
					ex1.printStackTrace(System.err);
					return false;
				}
				conn = null;
			}
		}
	}
	
	/**
	 * Looks up a per-table formula by report ID, report table and script; like checkGSOut, a
	 * database error counts as "exists" so the bean is skipped.
	 */
	public boolean checkGSInner(String rptId,String table ,String script){
		boolean flag = false;
		DataBaseFactory dataBaseFactory = getDatabase();
        Connection conn = dataBaseFactory.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "select FORMULAID from BK_TB_TABLELOGICRELATION " +
        		" where rptid=? and rpttable=? and script=?";
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, rptId);
            ps.setString(2, table);
            ps.setString(3, script);
            rs = ps.executeQuery();
            if (rs.next()) {
                flag = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            flag = true;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (conn != null) {
                    conn.close();
                }
                conn = null;
            } catch (SQLException e) {
                e.printStackTrace();
                flag = true;
            }
        }
        return flag;	
	}
	
	/**
	 * 导入表间校验公式配置文件(XML)
	 */
	public ActionForward tableFormula_out(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		// nowYear is required: loadOutService reads from its third character on, so a missing
		// value throws and the client receives the system error message.
		String nowYear = request.getParameter("nowYear");
		//作为临时存储的路径
		String uploadPath = request.getSession().getServletContext()
				.getRealPath("/") + "/TableFormula/";
		try {
			FileUtils.forceMkdir(new File(uploadPath));
			FileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			List<FileItem> items = upload.parseRequest(request);
			String fileName = "";
			for (FileItem item : items) {
				// Any other form field met before the file item ends the request with a format
				// error, so "filePath" must come first in the multipart body.
				if ("filePath".equals(item.getFieldName())) {

					// 非xml文件跳过
					if (!checkXMLType(item.getName())) {
						continue;
					}
					fileName = UUID.randomUUID().toString() + ".xml";
					File savedFile = new File(uploadPath, fileName);
					item.write(savedFile);
					
					String savedPath = uploadPath + fileName;
					/*
					 * 解析配置文件
					 */
					List list = this.loadOutService(savedPath, nowYear);
					// loadOutService returns null when the XML cannot be read or parsed, and that
					// is reported as an import error after the file is removed.
					if (list == null){
						PrintWriter pw = response.getWriter(); 
						this.removeTempFile(uploadPath, fileName); 
						pw.print("{success:false,msg:'\u914d\u7f6e\u6587\u4ef6\u5bfc\u5165\u9519\u8bef\uff01'}");
						return null;
					}
					// Only the first XML item is handled, because every branch below returns.
					boolean inserted = this.insertOut(list);
					PrintWriter pw = response.getWriter();
					if (inserted){
						this.removeTempFile(uploadPath, fileName); 
						pw.print("{success:true,msg:'\u914d\u7f6e\u6587\u4ef6\u5bfc\u5165\u6210\u529f\uff01'}");
						return null;
					}else{
						this.removeTempFile(uploadPath, fileName); 
						pw.print("{success:false,msg:'\u914d\u7f6e\u6587\u4ef6\u5bfc\u5165\u9519\u8bef\uff01'}");
						return null;
					}
				}else{
					out.print("{success:false,msg:'<font color=\"red\">\u4e0a\u4f20\u6587\u4ef6\u683c\u5f0f \u9519\u8bef\uff01</font>'}");
					return null;
				}
			}

			if (StringUtils.isBlank(fileName)) {
				out.print("{success:false,msg:'<font color=\"red\">\u6ca1\u6709\u4e0a\u4f20\u6587\u4ef6\uff01</font>'}");
			}
		} catch (Exception e) {
			out.print("{success:false,msg:'<font color=\"red\">\u7cfb\u7edf\u9519\u8bef\uff01</font>'}");
		}
		return null;
	}
	
	/**
	 * 导入表内校验公式配置文件(XML)
	 */
	public ActionForward tableFormula_inner(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		String nowYear = request.getParameter("nowYear");
		//作为临时存储的路径
		String uploadPath = request.getSession().getServletContext()
				.getRealPath("/") + "/TableFormula/";
		try {
			FileUtils.forceMkdir(new File(uploadPath));
			FileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			List<FileItem> items = upload.parseRequest(request);
			String fileName = "";
			for (FileItem item : items) {
				if ("filePath".equals(item.getFieldName())) {

					// 非xml文件跳过
					if (!checkXMLType(item.getName())) {
						continue;
					}
					fileName = UUID.randomUUID().toString() + ".xml";
					File savedFile = new File(uploadPath, fileName);
					item.write(savedFile);
					
					String savedPath = uploadPath + fileName;
					/*
					 * 解析配置文件
					 */
					List list = this.loadInnerService(savedPath, nowYear);
					// loadInnerService returns its list rather than null on read errors, so a
					// broken file normally reaches insertInner as an empty or partial list.
					if (list == null){
						PrintWriter pw = response.getWriter(); 
						this.removeTempFile(uploadPath, fileName); 
						pw.print("{success:false,msg:'\u914d\u7f6e\u6587\u4ef6\u5bfc\u5165\u9519\u8bef\uff01'}");
						return null;
					}
					// An empty list makes insertInner return false, which prints the import error
					// below.
					boolean inserted = this.insertInner(list);
					PrintWriter pw = response.getWriter();
					if (inserted){
						this.removeTempFile(uploadPath, fileName); 
						pw.print("{success:true,msg:'\u914d\u7f6e\u6587\u4ef6\u5bfc\u5165\u6210\u529f\uff01'}");
						return null;
					}else{
						this.removeTempFile(uploadPath, fileName); 
						pw.print("{success:false,msg:'\u914d\u7f6e\u6587\u4ef6\u5bfc\u5165\u9519\u8bef\uff01'}");
						return null;
					}
				}else{
					out.print("{success:false,msg:'<font color=\"red\">\u4e0a\u4f20\u6587\u4ef6\u683c\u5f0f \u9519\u8bef\uff01</font>'}");
					return null;
				}
			}

			if (StringUtils.isBlank(fileName)) {
				out.print("{success:false,msg:'<font color=\"red\">\u6ca1\u6709\u4e0a\u4f20\u6587\u4ef6\uff01</font>'}");
			}
		} catch (Exception e) {
			out.print("{success:false,msg:'<font color=\"red\">\u7cfb\u7edf\u9519\u8bef\uff01</font>'}");
		}
		return null;
	}

	/**
	 * 解析表间校验公式配置文件，表号中的J08替换为当前年份。
	 */
	public List loadOutService(String filePath,String nowYear){
		// Keeps the year from its third character on, for example "2015" becomes "15" so "J08" is
		// rewritten as "J15"; a null or one-character value throws here, and this method does not
		// catch it.
		nowYear = nowYear.substring(2);
		List list = new ArrayList();
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try {
			// 禁止解析外部实体
			domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domfac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			domfac.setExpandEntityReferences(false);
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			InputStream is = new FileInputStream(filePath);
			Document doc = dombuilder.parse(is);
			Element root = doc.getDocumentElement();
			// getElementsByTagName searches all descendants, so "rpt" elements are found at any
			// depth below the root, and the inner searches likewise include nested elements.
			NodeList rpts = root.getElementsByTagName("rpt");
			if(rpts != null){
				for(int i = 0 ;i<rpts.getLength();i++){
					Element rpt = (Element)rpts.item(i);
					if(rpt.getNodeType() == Element.ELEMENT_NODE){
						// Each "rpt" element must carry an ID attribute; a missing one throws a
						// NullPointerException that is not caught here and reaches the handler's
						// generic catch.
						String rpt_id = rpt.getAttributes().getNamedItem("ID").getNodeValue();
						NodeList rptTables = rpt.getElementsByTagName("rptTable");
						for(int t = 0;t<rptTables.getLength();t++){
							Element rptTable = (Element)rptTables.item(t);
							rptTable.getAttributes().getNamedItem("ID").getNodeValue();
							NodeList formulas = rptTable.getElementsByTagName("formula");
							for(int f = 0;f<formulas.getLength();f++){
								TablesLogicRelation tableGS = new TablesLogicRelation();
								String script_value = null;
								String scriptText_value = null;
								String _id = null;
								Element formula = (Element)formulas.item(f);
								NodeList scripts = formula.getElementsByTagName("script");
								// The script is read only when the formula has exactly one
								// "script" element with text content; otherwise script_value stays
								// null and the replace call below throws.
								if(scripts.getLength() == 1 ){
									Element script = (Element)scripts.item(0);
									Node n = script.getFirstChild();
									script_value = n.getNodeValue();
								}
								
								NodeList scriptTexts = formula.getElementsByTagName("scriptText");
								if(scriptTexts.getLength() == 1 ){
									Element scriptText = (Element)scriptTexts.item(0);
									Node n = scriptText.getFirstChild();
									scriptText_value = n.getNodeValue();
								}
								
								// A fresh identifier string from the UUID helper is made for every
								// formula, so re-importing a file creates new IDs and duplicates
								// are caught only by the report ID and script check.
								_id = UUID.randomUUID().toString();
								// Every "J08" in the report ID is replaced, for example "J08A1"
								// with nowYear "2015" becomes "J15A1"; repeating this for each
								// formula changes nothing after the first time.
								rpt_id = rpt_id.replace("J08","J"+nowYear);
								script_value = script_value.replace("J08","J"+nowYear);
								tableGS.setFormulaID(_id);
								tableGS.setRptId(rpt_id);
								tableGS.setScript(script_value);
								tableGS.setValid(1);
								list.add(tableGS);
							}
						}
					}
				}
				// A file without "rpt" elements gives an empty list, which insertOut reports as
				// failure.
				return list;
			}else{
				return list;
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null signals a parse or file error, which the handler reports before calling insertOut.
		return null;
		
	}
	
	/**
	 * Parses per-table formulas from XML: for each report not starting with "J2", each "rptTable"
	 * yields one bean per "formula" found under its "row" elements (type "col") and under its
	 * "col" elements (type "row"), with "J08" rewritten to the two-digit year in report ID, table
	 * ID and script.
	 */
	public List loadInnerService(String filePath,String nowYear){
		// Same year rule as loadOutService: "2015" gives "15"; a value shorter than two characters
		// throws and is not caught here.
		nowYear = nowYear.substring(2);
		List list = new ArrayList();
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try {
			// 禁止解析外部实体
			domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domfac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			domfac.setExpandEntityReferences(false);
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			InputStream is = new FileInputStream(filePath);
			Document doc = dombuilder.parse(is);
			Element root = doc.getDocumentElement();
			NodeList rpts = root.getElementsByTagName("rpt");
			if(rpts != null){
				for(int i = 0 ;i<rpts.getLength();i++){
					Element rpt = (Element)rpts.item(i);
					if(rpt.getNodeType() == Element.ELEMENT_NODE){
						String rpt_id = rpt.getAttributes().getNamedItem("ID").getNodeValue();
						/* 以J2开头的表号不导入*/
						if(rpt_id.substring(0,2).equals("J2")){
							continue;
						}
						NodeList rptTables = rpt.getElementsByTagName("rptTable");
						if(rptTables != null){
							for(int t = 0;t<rptTables.getLength();t++){
								Element rptTable = (Element)rptTables.item(t);
								// Each "rptTable" must have an ID attribute, otherwise a
								// NullPointerException leaves the method.
								String rptTable_id = rptTable.getAttributes().getNamedItem("ID").getNodeValue();
								//列校验
								NodeList rows = rptTable.getElementsByTagName("row");
								//行校验
								NodeList cols = rptTable.getElementsByTagName("col");
								//列校验的逻辑关系
								for(int r = 0;r<rows.getLength();r++){
									Element row = (Element)rows.item(r);
									row.getNodeName();
									NodeList formulas = row.getElementsByTagName("formula");
									for(int f = 0;f<formulas.getLength();f++){
										TableLogicRelation tableGS = new TableLogicRelation();
										String script_value = null;
										String scriptText_value = null;
										String range_value = null;
										String _id = null;
										Element formula = (Element)formulas.item(f);
										NodeList scripts = formula.getElementsByTagName("script");
										// As in loadOutService, exactly one "script" element with
										// text is required, or the replace below fails on null.
										if(scripts.getLength() == 1 ){
											Element script = (Element)scripts.item(0);
											Node n = script.getFirstChild();
											script_value = n.getNodeValue();
										}
										NodeList scriptTexts = formula.getElementsByTagName("scriptText");
										if(scriptTexts.getLength() == 1 ){
											Element scriptText = (Element)scriptTexts.item(0);
											Node n = scriptText.getFirstChild();
											scriptText_value = n.getNodeValue();
										}
										NodeList ranges = formula.getElementsByTagName("range");
										// The range is optional: with zero or several "range"
										// elements the bean gets a null range.
										if(ranges.getLength() == 1){
											Element range = (Element)ranges.item(0);
											Node n = range.getFirstChild();
											range_value = n.getNodeValue();
										}
										
										_id = UUID.randomUUID().toString();
										rpt_id = rpt_id.replace("J08","J"+nowYear);
										// The table ID is rewritten like the report ID, so "J08T1"
										// with year "2015" becomes "J15T1".
										rptTable_id = rptTable_id.replace("J08","J"+nowYear);
										script_value = script_value.replace("J08","J"+nowYear);
										tableGS.setFormulaID(_id);
										tableGS.setRptId(rpt_id);
										tableGS.setRptTable(rptTable_id);
										tableGS.setScript(script_value);
										// Formulas found under "row" elements are stored with type
										// "col"; the loop over "col" elements below stores type
										// "row".
										tableGS.setFType("col");
										tableGS.setScriptText(scriptText_value);
										tableGS.setRange(range_value);
										tableGS.setValid(1);
										list.add(tableGS);
									}
								}
								//行校验的逻辑关系
								for(int c = 0;c<cols.getLength();c++){
									Element col = (Element)cols.item(c);
									col.getNodeName();
									NodeList formulas = col.getElementsByTagName("formula");
									for(int f = 0;f<formulas.getLength();f++){
										TableLogicRelation tableGS = new TableLogicRelation();
										String script_value = null;
										String scriptText_value = null;
										String range_value = null;
										String _id = null;
										Element formula = (Element)formulas.item(f);
										NodeList scripts = formula.getElementsByTagName("script");
										if(scripts.getLength() == 1 ){
											Element script = (Element)scripts.item(0);
											Node n = script.getFirstChild();
											script_value = n.getNodeValue();
										}
										NodeList scriptTexts = formula.getElementsByTagName("scriptText");
										if(scriptTexts.getLength() == 1 ){
											Element scriptText = (Element)scriptTexts.item(0);
											Node n = scriptText.getFirstChild();
											scriptText_value = n.getNodeValue();
										}
										NodeList ranges = formula.getElementsByTagName("range");
										if(ranges.getLength() == 1){
											Element range = (Element)ranges.item(0);
											Node n = range.getFirstChild();
											range_value = n.getNodeValue();
										}
										// Every formula gets its own new ID, also when the same
										// script appears under both a "row" and a "col" element.
										_id = UUID.randomUUID().toString();
										rpt_id = rpt_id.replace("J08","J"+nowYear);
										rptTable_id = rptTable_id.replace("J08","J"+nowYear);
										script_value = script_value.replace("J08","J"+nowYear);
										tableGS.setFormulaID(_id);
										tableGS.setRptId(rpt_id);
										tableGS.setRptTable(rptTable_id);
										tableGS.setScript(script_value);
										tableGS.setFType("row");
										tableGS.setScriptText(scriptText_value);
										tableGS.setRange(range_value);
										tableGS.setValid(1);
										list.add(tableGS);
									}
								}
								
							}
						}
					}
				}
				// The result holds the beans from both passes, row-based ones first for each
				// table.
				return list;
			}else{
				return list;
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Unlike loadOutService, errors return whatever was collected, possibly an empty list, so
		// insertInner decides the outcome.
		return list;
	}
}
