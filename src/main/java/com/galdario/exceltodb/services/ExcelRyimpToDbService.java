/*
 * Reads uploaded appointment approval workbooks, one person per sheet, into PersonInfo objects,
 * and saves them in a later request. uploadfile stores each Excel upload in a temp folder and
 * passes every sheet holding a "姓名" cell to read. read locates each LABELS entry through find and
 * value, parses dates with date, and collects family rows under the "称谓" header. Clean sheets wait
 * in the session under LIST, and failed ones are returned with their reason. executeImportToDb
 * must follow uploadfile: it saves the waiting persons through ExcelDealRyDao and then drops the
 * list, while downloadTp builds a blank template with one label per row.
 */
package com.galdario.exceltodb.services;

import com.galdario.exceltodb.dao.ExcelDealRyDao;
import com.galdario.exceltodb.model.PersonInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 干部任免审批表(Excel)批量导入：每个工作表一张表，按标签读取(标签右侧第一个非空单元格，否则其下方单元格)，
 * 家庭主要成员按"称谓"表头行以下逐行读取。上传时读取并检查，importToDb 经 ExcelDealRyDao 入库；
 * 各表的结果(空串为导入成功，否则为原因)记入会话 personInfo_error，由 CheckExcel 输出。
 */
public class ExcelRyimpToDbService {

	/** 表中各项的标签(下载的模板即按此排列) */
	static final String[] LABELS = { "姓名", "性别", "出生年月", "民族", "籍贯", "出生地", "入党时间", "参加工作时间", "健康状况",
			"专业技术职务", "熟悉专业有何专长", "全日制学历", "全日制学位", "全日制毕业院校系及专业", "全日制毕业时间", "在职学历", "在职学位",
			"在职毕业院校系及专业", "在职毕业时间", "现任职务", "简历", "奖惩情况", "年度考核结果", "身份证号", "国籍", "联系方式",
			"是否从事编制内", "人员类别", "户口所在地" };
	/**
	 * read maps these headers to family fields by index, so entries 0 and 1 decide where the
	 * member list ends and entry 2 is parsed as a date; the order must match the setters in read.
	 */
	static final String[] FAMILY = { "称谓", "姓名", "出生年月", "政治面貌", "工作单位及职务" };
	static final String LIST = "personInfo_list";

	/** 上传任免审批表，读取各表；无Excel文件时输出提示并返回 null，否则返回读取失败的表及原因 */
	public static Map<String, String> uploadfile(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter out = response.getWriter();
		// Uploads are kept under the web root's tempexceltodb/ry folder; mkdirs does nothing when
		// the folder already exists.
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "/tempexceltodb/ry/");
		dir.mkdirs();
		Map<String, String> errors = new LinkedHashMap<String, String>();
		Map<String, PersonInfo> persons = new LinkedHashMap<String, PersonInfo>();
		for (Object o : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
			FileItem item = (FileItem) o;
			if (item.isFormField() || StringUtils.isBlank(item.getName()))
				continue;
			// Only the last path segment of the submitted name is kept; it drives the extension
			// check and starts each result key.
			String name = new File(item.getName()).getName();
			if (!ExcelImportService.isAllowFileExt(name, new String[] { "xls", "xlsx" })) {
				errors.put(name, "不是Excel文件(xls、xlsx)");
				continue;
			}
			// The saved copy gets a random UUID name with the original extension, so two uploads
			// with the same name do not overwrite each other on disk.
			File saved = new File(dir, com.galdario.dbutil.UUID.randomUUID().toString() + "." + ExcelImportService.getFileExt(name));
			item.write(saved);
			InputStream in = new FileInputStream(saved);
			Workbook wb;
			try {
				wb = WorkbookFactory.create(in);
			} finally {
				in.close();
			}
			// Every sheet is tried; a sheet with no cell reading exactly "姓名" is skipped and
			// counted nowhere.
			for (int s = 0; s < wb.getNumberOfSheets(); s++) {
				Sheet sheet = wb.getSheetAt(s);
				if (find(sheet, "姓名") == null)
					continue;
				// The key is the file name plus the sheet name, e.g. "a.xls/Sheet1"; a same-named
				// file in the same request replaces the earlier entry for that sheet.
				String key = name + "/" + sheet.getSheetName();
				PersonInfo p = read(sheet);
				if (p.getError().length() > 0)
					errors.put(key, p.getError());
				else
					persons.put(key, p);
			}
		}
		// Both maps are empty only when no Excel sheet had the name label; a rejected non-Excel
		// file alone still gets a success reply with errornum 1.
		if (errors.isEmpty() && persons.isEmpty()) {
			out.print("{success:false,msg:'请上传干部任免审批表(xls、xlsx)'}");
			return null;
		}
		request.getSession().setAttribute(LIST, persons);
		JSONObject result = new JSONObject();
		result.put("success", true);
		// total adds read sheets to rejected sheets and rejected files.
		result.put("total", persons.size() + errors.size());
		result.put("errornum", errors.size());
		out.print(result.toString());
		return errors;
	}

	/** 读取一张任免审批表 */
	static PersonInfo read(Sheet sheet) {
		PersonInfo p = new PersonInfo();
		Map<String, String> v = new HashMap<String, String>();
		for (String label : LABELS)
			v.put(label, value(sheet, label));
		// Labels that are not found give null, so unfilled fields stay null rather than empty.
		PersonInfo.PersonBasicInfo b = p.getPersonBasicInfo();
		PersonInfo.AppointmentApproval1 a = p.getAppointmentApproval1();
		a.setA0101(v.get("姓名"));
		a.setA0107(v.get("性别"));
		a.setA0111(date(p, "出生年月", v.get("出生年月")));
		a.setA0121(v.get("民族"));
		a.setE0124(v.get("籍贯"));
		a.setE0126(v.get("出生地"));
		a.setA2210(date(p, "入党时间", v.get("入党时间")));
		a.setA0141(date(p, "参加工作时间", v.get("参加工作时间")));
		a.setA0124(v.get("健康状况"));
		a.setA0120(v.get("专业技术职务"));
		a.setA0187a(v.get("熟悉专业有何专长"));
		a.setA0405(v.get("全日制学历"));
		a.setA0440(v.get("全日制学位"));
		a.setA0435(v.get("全日制毕业院校系及专业"));
		a.setA0460(v.get("全日制毕业时间"));
		a.setA0405a(v.get("在职学历"));
		a.setA0440a(v.get("在职学位"));
		a.setA0435a(v.get("在职毕业院校系及专业"));
		a.setA0460a(v.get("在职毕业时间"));
		a.setA0192A(v.get("现任职务"));
		a.setA1701(v.get("简历"));
		p.getAppointmentApproval2().setA14Z101(v.get("奖惩情况"));
		p.getAppointmentApproval2().setA15Z101(v.get("年度考核结果"));
		b.setA0177(v.get("身份证号"));
		b.setA0131(v.get("国籍"));
		b.setC0101(v.get("联系方式"));
		b.setA0154(v.get("是否从事编制内"));
		b.setA0176(v.get("人员类别"));
		b.setA0188(v.get("户口所在地"));
		if (StringUtils.isBlank(a.getA0101()))
			p.setError("姓名为空");
		if (StringUtils.isBlank(b.getA0177()))
			p.setError("身份证号为空");
		Cell head = find(sheet, "称谓");
		if (head != null) {
			Row hr = head.getRow();
			int[] col = new int[FAMILY.length];
			// For each family header, the first cell in the header row with that text, at or right
			// of the "称谓" cell, gives its column; a header that is not found keeps column 0.
			for (int i = 0; i < FAMILY.length; i++)
				for (Cell c : hr)
					if (FAMILY[i].equals(text(c)) && c.getColumnIndex() >= head.getColumnIndex()) {
						col[i] = c.getColumnIndex();
						break;
					}
			// Rows are read until one has an empty title and an empty name, and a missing row
			// counts as empty, so a blank row ends the list even if later rows hold data.
			for (int r = hr.getRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				String[] f = new String[FAMILY.length];
				for (int i = 0; i < FAMILY.length; i++)
					f[i] = row == null ? "" : text(row.getCell(col[i]));
				if (f[0].length() == 0 && f[1].length() == 0)
					break;
				PersonInfo.Family m = p.new Family();
				m.setA3604(f[0]);
				m.setA3601(f[1]);
				// The error label puts the member's name before the birth label, so a bad date
				// names its member.
				m.setA3607(date(p, f[1] + "出生年月", f[2]));
				m.setA3627(f[3]);
				m.setA3611(f[4]);
				p.getAppointmentApproval2().getList().add(m);
			}
		}
		return p;
	}

	/** 第一个内容为 label 的单元格(按行自上而下) */
	static Cell find(Sheet sheet, String label) {
		// Rows are scanned top to bottom and cells left to right. When a text occurs twice, e.g.
		// "姓名" as a person field and as a family header, the first occurrence wins, so the
		// person's label must sit above the family table.
		for (Row row : sheet)
			for (Cell c : row)
				if (label.equals(text(c)))
					return c;
		return null;
	}

	/** 标签右侧第一个非空单元格的值(是另一个标签则为空)，右侧没有时取其下方单元格 */
	static String value(Sheet sheet, String label) {
		// Example: the row "姓名 | (blank) | X" gives X, while "姓名 | 性别" gives null because the
		// first filled cell is another label. With nothing to the right, the cell below is read,
		// so in the blank template every field reads as null.
		Cell c = find(sheet, label);
		if (c == null)
			return null;
		// getLastCellNum is one past the last index, so the last step reads a missing cell, which
		// text turns into "" and the loop passes over.
		for (int i = c.getColumnIndex() + 1; i <= c.getRow().getLastCellNum(); i++) {
			String t = text(c.getRow().getCell(i));
			if (t.length() > 0)
				return isLabel(t) ? null : t;
		}
		Row below = sheet.getRow(c.getRowIndex() + 1);
		String t = below == null ? "" : text(below.getCell(c.getColumnIndex()));
		return t.length() == 0 || isLabel(t) ? null : t;
	}

	static boolean isLabel(String t) {
		for (String l : LABELS)
			if (l.equals(t))
				return true;
		return "称谓".equals(t) || "家庭主要成员及重要社会关系".equals(t);
	}

	static String text(Cell c) {
		if (c == null)
			return "";
		// Date-formatted numeric cells become yyyy-MM-dd text, which date parses with its
		// full-date pattern; other cells give their displayed text, trimmed.
		if (c.getCellType() == Cell.CELL_TYPE_NUMERIC && DateUtil.isCellDateFormatted(c))
			return new SimpleDateFormat("yyyy-MM-dd").format(c.getDateCellValue());
		return new DataFormatter().formatCellValue(c).trim();
	}

	/** 日期：1980.05、1980-05、198005、1980.05.01、1980-05-01 等；空为 null，格式错误记入错误 */
	static java.sql.Date date(PersonInfo p, String label, String s) {
		if (StringUtils.isBlank(s))
			return null;
		// Each run of non-digits becomes one "-", and an edge "-" is dropped: "1980年5月" becomes
		// "1980-5" and "1980.05.01" becomes "1980-05-01".
		String d = s.replaceAll("[^0-9]+", "-").replaceAll("^-|-$", "");
		if (d.matches("\\d{6}|\\d{8}"))
			d = d.substring(0, 4) + "-" + d.substring(4, 6) + (d.length() == 8 ? "-" + d.substring(6) : "");
		try {
			// Year-month text parses as the first day of that month. With lenient parsing off,
			// "1980-13" fails, and so does a bare "1980", which fits neither pattern; both are
			// reported.
			SimpleDateFormat f = new SimpleDateFormat(d.matches("\\d{4}-\\d{1,2}") ? "yyyy-MM" : "yyyy-MM-dd");
			f.setLenient(false);
			return new java.sql.Date(f.parse(d).getTime());
		} catch (Exception e) {
			p.setError(label + "格式错误：" + s);
			return null;
		}
	}

	/** 把上传读取的各表入库(选了人员树节点时归入该单位)，结果记入会话 personInfo_error 并输出 */
	public static void executeImportToDb(HttpServletRequest request, HttpServletResponse response, PrintWriter out, boolean flag,
			String leftNid) {
		HttpSession session = request.getSession();
		Map<String, PersonInfo> persons = (Map<String, PersonInfo>) session.getAttribute(LIST);
		if (persons == null) {
			out.print("{success:false,msg:'请先上传干部任免审批表'}");
			out.flush();
			return;
		}
		// Results merge into any map already in the session; each imported key's entry is
		// overwritten with the DAO result.
		Map<String, String> errors = (Map<String, String>) session.getAttribute("personInfo_error");
		if (errors == null)
			errors = new LinkedHashMap<String, String>();
		ExcelDealRyDao dao = new ExcelDealRyDao();
		int ok = 0;
		for (Map.Entry<String, PersonInfo> e : persons.entrySet()) {
			if (leftNid != null)
				e.getValue().getPersonBasicInfo().setNID(leftNid);
			// Per the class comment, the DAO returns "" on success or a reason; ok counts the
			// empty results.
			String r = dao.SaveExcelData(e.getValue());
			errors.put(e.getKey(), r);
			if (r.length() == 0)
				ok++;
		}
		// The list is dropped after one pass, so importing again needs a new upload.
		session.removeAttribute(LIST);
		session.setAttribute("personInfo_error", errors);
		JSONObject result = new JSONObject();
		result.put("success", true);
		// total counts only the persons stored at upload, not the rejected sheets.
		result.put("total", persons.size());
		result.put("succnum", ok);
		result.put("errors", errors);
		out.print(result.toString());
		out.flush();
	}

	/** 下载空白任免审批表：各标签一行(值填在其右侧)，其下为家庭主要成员表头 */
	public static void downloadTp(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("干部任免审批表");
		int r = 0;
		for (String label : LABELS)
			sheet.createRow(r++).createCell(0).setCellValue(label);
		sheet.createRow(r++).createCell(0).setCellValue("家庭主要成员及重要社会关系");
		// The family header row follows the heading row, with the FAMILY texts in columns 0 to 4,
		// matching the "称谓" lookup in read.
		Row head = sheet.createRow(r);
		for (int i = 0; i < FAMILY.length; i++)
			head.createCell(i).setCellValue(FAMILY[i]);
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "/tempexceltodb/");
		dir.mkdirs();
		File file = new File(dir, "rmspb.xls");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			wb.write(fos);
		} finally {
			fos.close();
		}
		ExcelImportService.outExcel(file, response, "干部任免审批表.xls");
	}
}
