/*
 * Runs an Excel import as a chain of steps that share state through the HTTP session. uploadfile
 * saves the upload, parses it into a BkExcelTemplate and returns it to the caller. loadTemplate
 * attaches a stored template's field mapping to that template and stores it under
 * BK_EXCEL_TEMPLATE plus the mode suffix. check validates every data row table by table and
 * records the errors. executeImportToDb then writes each row that had no check error, the main
 * table first and then each subset table. Each step reads what the previous one left in the
 * session, so they must run in that order, and every step answers the client with JSON text.
 * downloadTp separately builds a blank workbook from a template's column titles.
 */
package com.galdario.exceltodb.services;

import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.exceltodb.dao.TemplateDAO;
import com.galdario.exceltodb.model.BkExcelData;
import com.galdario.exceltodb.model.BkExcelDic;
import com.galdario.exceltodb.model.BkExcelIndex;
import com.galdario.exceltodb.model.BkExcelTemplate;
import com.galdario.exceltodb.util.MetaUtil;
import com.galdario.passport.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Excel导入服务：上传解析Excel、加载模板字段映射、校验数据、导入数据库、下载模板。
 * flag 为 true 时是高级模式(目标库模式)，否则是简单模式，简单模式的会话属性名加后缀 "_SIMPLE"。
 * 校验错误(MapExcelErrors)按数据行键(模板的 excelstartpos 加行序)记为 "列$信息@列$信息"，导入错误(ImportExcelErrors)记整行信息，
 * 与 ExcelImportService.renderExcel 标注错误的读法相同。
 */
public class ExcelToDbService {

	/**
	 * Suffix added to every session attribute name, so the two modes keep separate state in one
	 * session.
	 */
	private static String sign(boolean flag) {
		return flag ? "" : "_SIMPLE";
	}

	/**
	 * Returns the session attribute as text, or def when the attribute was never set.
	 */
	private static String attr(HttpSession session, String name, String def) {
		Object v = session.getAttribute(name);
		return v == null ? def : v.toString();
	}

	/** 上传Excel文件，存到临时目录(路径记入会话)，解析为模板结构；失败时输出提示并返回 null */
	public static BkExcelTemplate uploadfile(HttpServletRequest request, HttpServletResponse response, String excelstartpos, boolean flag)
			throws Exception {
		String sign = sign(flag);
		PrintWriter out = response.getWriter();
		// The simple mode gets its own subfolder under the web application's root, so the two
		// modes' files do not mix.
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + (flag ? "/tempexceltodb/" : "/tempexceltodb/simple/"));
		dir.mkdirs();
		FileItem file = null;
		// Form fields are ignored, and when several file parts have a non-blank name, the last one
		// wins.
		for (Object o : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
			FileItem item = (FileItem) o;
			if (!item.isFormField() && StringUtils.isNotBlank(item.getName()))
				file = item;
		}
		// Only the name's extension is checked here. Content that is not a workbook fails later,
		// when it is parsed, and that exception propagates.
		if (file == null || !ExcelImportService.isAllowFileExt(file.getName(), new String[] { "xls", "xlsx" })) {
			out.print("{success:false,msg:'请上传Excel文件(xls、xlsx)'}");
			out.flush();
			return null;
		}
		// Wrapping the name in File and calling getName keeps only the last part of the sent name,
		// dropping any directory part.
		String name = new File(file.getName()).getName();
		// The file is saved under a random name that keeps the original extension, so two uploads
		// with the same name do not overwrite each other.
		File saved = new File(dir, com.galdario.dbutil.UUID.randomUUID().toString() + "." + ExcelImportService.getFileExt(name));
		file.write(saved);
		// Backslashes become slashes, so the stored path uses one separator style whatever the
		// server's platform.
		request.getSession().setAttribute("BK_EXCEL_COPYFILE_PATH" + sign, saved.getPath().replace('\\', '/'));
		request.getSession().setAttribute("BK_EXCEL_COPYFILE_NAME" + sign, name);

		// The binary .xls reader is tried first. If it throws, the stream is reopened from the
		// start, because the failed read consumed it, and WorkbookFactory picks the format. wb2003
		// records which path was taken, for getExcelData.
		boolean wb2003 = true;
		Workbook workbook;
		InputStream in = new FileInputStream(saved);
		try {
			workbook = new HSSFWorkbook(in);
		} catch (Exception e) {
			wb2003 = false;
			in.close();
			in = new FileInputStream(saved);
			workbook = WorkbookFactory.create(in);
		} finally {
			in.close();
		}
		// A null result is reported to the client as a mismatch between the sheet's titles and the
		// template.
		BkExcelTemplate template = new ExcelImportService().getExcelData(workbook, excelstartpos, wb2003, flag,
				request.getParameter("templateid"));
		if (template == null) {
			out.print("{success:false,msg:'Excel标题与模板不一致'}");
			out.flush();
			return null;
		}
		// excelstartpos must be a decimal integer; otherwise parseInt throws
		// NumberFormatException, and by then the file is already saved.
		template.setExcelstartpos(Integer.parseInt(excelstartpos));
		return template;
	}

	/** 按模板 templateid 的字段映射(BK_EXCEL_INDEX 及其字典对照 BK_EXCEL_DIC)对应到已上传Excel的同名列 */
	public static void loadTemplate(HttpServletRequest request, BkExcelTemplate session_template, String templateid, boolean flag)
			throws Exception {
		TemplateDAO dao = new TemplateDAO();
		Map mapped = new HashMap();
		List excelIndexList = session_template.getExcelIndexList();
		// A stored dictionary field first gets its dictionary mapping. Then each stored field is
		// matched to uploaded columns by name with every space removed, so "身 份证号" matches "身份证号".
		// mapped is keyed by the column code as text, so when two stored fields match one column,
		// the later field replaces the earlier one.
		for (Object o : dao.seachIndex(templateid)) {
			BkExcelIndex index = (BkExcelIndex) o;
			if (index.isDictype())
				index.setMapdiclist(dao.seachDic(index.getIndexid()));
			for (Object e : excelIndexList) {
				BkExcelIndex excelIndex = (BkExcelIndex) e;
				if (excelIndex.getExcelIndexName() != null && index.getExcelIndexName() != null
						&& excelIndex.getExcelIndexName().replace(" ", "").equals(index.getExcelIndexName().replace(" ", ""))) {
					index.setExcelIndexCode(excelIndex.getExcelIndexCode());
					mapped.put(excelIndex.getExcelIndexCode() + "", index);
				}
			}
		}
		// A missing template record still leaves the mapping in place, with a null template name.
		BkExcelTemplate saved = dao.seachTemplate(templateid);
		session_template.setTemplateid(templateid);
		session_template.setTemplateName(saved == null ? null : saved.getTemplateName());
		session_template.setMappedIndexList(mapped);
		request.getSession().setAttribute("BK_EXCEL_TEMPLATE" + sign(flag), session_template);
	}

	/** 主表及其子表：{表名, 子表关联列} */
	private static List tables(String ptcode, Map indexmap) {
		// The main table comes first, with a null link column. A subset entry that names the main
		// table is skipped, so the main table is never written twice.
		List list = new ArrayList();
		list.add(new String[] { ptcode, null });
		List sub = ExcelImportService.getTcode(ptcode, indexmap);
		if (sub != null)
			for (Object o : sub)
				if (!ptcode.equals(((String[]) o)[0]))
					list.add(o);
		return list;
	}

	/** 一个单元格值的错误信息，无错为 null */
	private static String checkValue(BkExcelIndex index, String value) {
		// A blank value fails only when the field's isempty is "false". Any other blank passes
		// without type or dictionary checks.
		boolean blank = StringUtils.isBlank(value);
		if (blank)
			return "false".equalsIgnoreCase(index.getIsempty()) ? index.getExcelIndexName() + "不能为空" : null;
		String type = index.getType();
		// NUMBER, DATE and TIMESTAMP values are checked by parsing them. The length limit applies
		// only to other types, and only when taglength is positive: with taglength 2, the value
		// "示范单位" yields the name followed by "长度超过2".
		try {
			if ("NUMBER".equalsIgnoreCase(type))
				Double.parseDouble(value);
			else if ("DATE".equalsIgnoreCase(type))
				MetaUtil.CovertStringToDate(value);
			else if ("TIMESTAMP".equalsIgnoreCase(type))
				MetaUtil.CovertStringToTimestamp(value);
			else if (index.getTaglength() != null && index.getTaglength().intValue() > 0 && value.length() > index.getTaglength().intValue())
				return index.getExcelIndexName() + "长度超过" + index.getTaglength();
		} catch (Exception e) {
			// Any parse exception is reported as "not a number" for NUMBER, and as a date format
			// error for both date types.
			return index.getExcelIndexName() + ("NUMBER".equalsIgnoreCase(type) ? "不是数字" : "日期格式错误");
		}
		// A dictionary field's value must also have a name in the dictionary aboutcode. Fields
		// without an aboutcode skip this check.
		if (index.isDictype() && StringUtils.isNotBlank(index.getAboutcode())) {
			if (StringUtils.isBlank(DictionaryInstanse.getName(index.getAboutcode(), value)))
				return index.getExcelIndexName() + "在字典" + index.getAboutcode() + "中没有代码" + value;
		}
		return null;
	}

	/** 校验会话中Excel的数据，错误记入模板(MapExcelErrors)，输出行数及各行错误 */
	public static void check(HttpServletRequest request, HttpServletResponse response, boolean flag) throws Exception {
		PrintWriter out = response.getWriter();
		// Expects the template that loadTemplate stored for this mode.
		BkExcelTemplate template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE" + sign(flag));
		Map indexmap = template.getMappedIndexList();
		String ptcode = indexmap == null ? null : ExcelImportService.getPtcode(indexmap);
		if (ptcode == null) {
			out.print("{success:false,msg:'模板中没有人员或机构主表的指标'}");
			out.flush();
			return;
		}
		List dataList = template.getExcelDataList();
		// The TreeMap orders keys as strings, so key "10" sorts before key "9".
		Map errors = new TreeMap();
		// Each table's fields are checked separately. Messages for one row from several tables are
		// appended under the same key.
		for (Object t : tables(ptcode, indexmap)) {
			Map pindexmap = ExcelImportService.getIndex(((String[]) t)[0], indexmap);
			List values = ExcelImportService.checkIndexValueList(pindexmap, dataList);
			for (int x = 0; x < values.size(); x++) {
				Map row = (Map) values.get(x);
				StringBuffer msg = new StringBuffer();
				for (Iterator it = pindexmap.values().iterator(); it.hasNext();) {
					BkExcelIndex index = (BkExcelIndex) it.next();
					// The value is looked up by the field's target id. Each message part has the
					// form code$message@, where code is the field's sheet column code.
					String err = checkValue(index, (String) row.get(index.getTargetindexid()));
					if (err != null)
						msg.append(index.getExcelIndexCode()).append("$").append(err).append("@");
				}
				if (msg.length() > 0) {
					// The key is the sheet row: excelstartpos 2 with data row x = 2 gives key "4".
					String key = (template.getExcelstartpos() + x) + "";
					errors.put(key, (errors.containsKey(key) ? errors.get(key).toString() : "") + msg);
				}
			}
		}
		// Replacing the error map means a later executeImportToDb skips exactly the rows that
		// failed this check.
		template.setMapExcelErrors(errors);
		request.getSession().setAttribute("BK_EXCEL_TEMPLATE" + sign(flag), template);
		JSONObject result = new JSONObject();
		result.put("success", true);
		result.put("total", dataList.size());
		result.put("errornum", errors.size());
		result.put("errors", errors);
		out.print(result.toString());
		out.flush();
	}

	/** 导入已校验的数据：主表一行一个人员(或机构)，子表按模板字段各写一行；校验有错的行不导入 */
	public static void executeImportToDb(HttpServletRequest request, HttpServletResponse response, PrintWriter out, boolean flag,
			String leftNid) {
		String sign = sign(flag);
		HttpSession session = request.getSession();
		BkExcelTemplate template = (BkExcelTemplate) session.getAttribute("BK_EXCEL_TEMPLATE" + sign);
		Map indexmap = template == null ? null : template.getMappedIndexList();
		String ptcode = indexmap == null ? null : ExcelImportService.getPtcode(indexmap);
		if (ptcode == null) {
			out.print("{success:false,msg:'请先上传Excel并加载模板'}");
			out.flush();
			return;
		}
		// Defaults apply when an option was never set: STATE "1", submode "1", no clearing, not
		// multiple, and an empty nidval.
		String STATE = attr(session, "BK_EXCEL_RS_STATE" + sign, "1");
		String submode = attr(session, "BK_EXCEL_RS_SUBMODE" + sign, "1");
		boolean isclear = Boolean.parseBoolean(attr(session, "BK_EXCEL_RS_ISCLEAR" + sign, "false"));
		boolean ismulti = Boolean.parseBoolean(attr(session, "BK_EXCEL_RS_ISMULTI" + sign, "false"));
		String nidval = attr(session, "BK_EXCEL_RS_NIDVAL" + sign, "");
		UserSession user = UserSession.getUserSession(request);
		// The user's root unit id, or an empty string when it is null, is passed as NID to both
		// kinds of save.
		String NID = StringUtils.defaultString(user.getRootunitid());
		// Without a prior check, no row is skipped.
		Map checkErrors = template.getMapExcelErrors() == null ? new HashMap() : template.getMapExcelErrors();
		Map importErrors = new TreeMap();
		int ok = 0;
		try {
			TemplateDAO dao = new TemplateDAO();
			ExcelSubSetService.setCfgMap();
			List tables = tables(ptcode, indexmap);
			// subList is a view over tables, so subTables holds every table after the main one. It
			// is also passed to savePtable.
			List subTables = tables.subList(1, tables.size());
			Map pindexmap = ExcelImportService.getIndex(ptcode, indexmap);
			List dataList = template.getExcelDataList();
			// Rows are imported one at a time. Each row is wrapped in a one-element list because
			// getIndexValueList takes a list and returns one value map per element.
			for (int x = 0; x < dataList.size(); x++) {
				String key = (template.getExcelstartpos() + x) + "";
				if (checkErrors.containsKey(key))
					continue;
				List one = new ArrayList();
				one.add((BkExcelData) dataList.get(x));
				Map valuemap = (Map) ExcelImportService.getIndexValueList(pindexmap, one).get(0);
				// The result is read this way: element 0 is the saved main row's id, used to key
				// the subset rows; element 1 is Boolean.TRUE on success; element 3 is the error
				// text or null.
				Object[] objs = dao.savePtable(ptcode, pindexmap, valuemap, NID, nidval, user.getUname(), STATE, isclear, ismulti, null,
						subTables, flag, template.getTemplateid());
				// A failed main row skips its subsets and is recorded with savePtable's message or
				// a default one.
				if (!Boolean.TRUE.equals(objs[1])) {
					importErrors.put(key, objs[3] != null ? objs[3] : "该行数据导入失败");
					continue;
				}
				for (Object t : subTables) {
					String[] tc = (String[]) t;
					Map tindexmap = ExcelImportService.getIndex(tc[0], indexmap);
					Map subvalues = (Map) ExcelImportService.getIndexValueList(tindexmap, one).get(0);
					// A negative result marks the row as failed. A later subset failure in the
					// same row replaces the earlier message, and the row's remaining subsets are
					// still written.
					if (dao.saveTable((String) objs[0], tc[0], tc[1], tindexmap, subvalues, submode, null, NID, flag,
							template.getTemplateid(), leftNid) < 0)
						importErrors.put(key, "子集" + tc[0] + "导入失败");
				}
				// ok counts only the rows whose main row and every subset saved.
				if (!importErrors.containsKey(key))
					ok++;
			}
		} catch (Exception e) {
			// An exception ends the whole import with one failure message, and the session's
			// template keeps the import errors it had before.
			e.printStackTrace();
			JSONObject result = new JSONObject();
			result.put("success", false);
			result.put("msg", "导入失败：" + e.getMessage());
			out.print(result.toString());
			out.flush();
			return;
		}
		template.setImportExcelErrors(importErrors);
		// The same map is stored as both the import errors and the mapped import errors.
		template.setMappedImportErrors(importErrors);
		session.setAttribute("BK_EXCEL_TEMPLATE" + sign, template);
		JSONObject result = new JSONObject();
		result.put("success", true);
		result.put("total", template.getExcelDataList().size());
		result.put("succnum", ok);
		result.put("errornum", importErrors.size());
		result.put("errors", importErrors);
		out.print(result.toString());
		out.flush();
	}

	/** 下载模板 templateid 的空白Excel：标题行为模板的Excel字段名 */
	public static void downloadTp(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String templateid = request.getParameter("templateid");
		TemplateDAO dao = new TemplateDAO();
		BkExcelTemplate template = dao.seachTemplate(templateid);
		if (template == null) {
			response.setContentType("text/html; charset=utf-8");
			response.getWriter().print("{success:false,msg:'模板不存在'}");
			return;
		}
		// The TreeMap sorts the titles by column code, so the blank sheet lists them in code
		// order. A repeated code keeps only the last title.
		Map titles = new TreeMap();
		for (Object o : dao.seachIndex(templateid)) {
			BkExcelIndex index = (BkExcelIndex) o;
			titles.put(index.getExcelIndexCode(), index.getExcelIndexName());
		}
		HSSFWorkbook workbook = new HSSFWorkbook();
		// The sheet is named after the template, and it has one row: the titles.
		Row row = workbook.createSheet(template.getTemplateName()).createRow(0);
		int col = 0;
		for (Object name : titles.values())
			row.createCell(col++).setCellValue((String) name);
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "/tempexceltodb/");
		dir.mkdirs();
		// The workbook is written to a file named after templateid, and outExcel then sends that
		// file under the template's name.
		File file = new File(dir, templateid + ".xls");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			workbook.write(fos);
		} finally {
			fos.close();
		}
		ExcelImportService.outExcel(file, response, template.getTemplateName() + ".xls");
	}
}
