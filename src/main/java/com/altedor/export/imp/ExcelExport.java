/*
 * Builds an in-memory .xls workbook with one sheet from batches of DBRow data and writes it to a
 * stream at the end. ExportHead must run first: it stores the output stream, names the sheet after
 * tabCode and fills header row 0 from the first DBRow. ContinueExport then appends one sheet row
 * per DBRow below the header, and EndExport clears index_h and writes the whole workbook. Fields
 * with ID ROWNUM_ or missing from index_h are left out of every row. Because the left-out fields
 * are dropped rather than left blank, the header and the data cells stay in the same columns.
 */
package com.altedor.export.imp;

import com.altedor.export.ExportAbstract;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.io.OutputStream;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelExport extends ExportAbstract {
	/**
	 * The whole workbook stays in memory until EndExport writes it; the sheet, styles, fonts and
	 * data format all come from it.
	 */
	private HSSFWorkbook wb = new HSSFWorkbook();
	HSSFSheet downloadSheet;
	HSSFCellStyle headStyle;
	HSSFCellStyle dataStyle;
	HSSFCellStyle rowStyle;
	HSSFDataFormat dataFormat;
	HSSFFont headFont;
	HSSFFont dataFont;
	HSSFFont rowFont;

	/**
	 * row and cell are shared between methods: ExportHead creates row 0 and toHeadRow fills it,
	 * and ContinueExport creates each data row before toTextRow fills it.
	 */
	HSSFRow row = null;
	HSSFCell cell = null;

	public ExcelExport() {
		// The sheet made here is sheet 0, which ExportHead later renames.
		downloadSheet = wb.createSheet();
		headStyle = wb.createCellStyle();
		dataStyle = wb.createCellStyle();
		rowStyle = wb.createCellStyle();
		dataFormat = wb.createDataFormat();
		headFont = wb.createFont();
		dataFont = wb.createFont();
		rowFont = wb.createFont();

		headFont.setFontHeightInPoints((short) 12);
		headFont.setColor((short) 18);
		headFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		dataFont.setFontHeightInPoints((short) 10);
		dataFont.setColor((short) 48);
		dataFont.setBoldweight((short) 500);
		rowFont.setColor((short) 16);
		rowFont.setFontHeightInPoints((short) 12);

		headStyle.setFont(headFont);
		headStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));
		headStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		headStyle.setBorderTop(HSSFCellStyle.BORDER_THICK);
		headStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		headStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		headStyle.setLeftBorderColor((short) 18);
		headStyle.setRightBorderColor((short) 18);
		headStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		headStyle.setFillForegroundColor((short) 23);
		headStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		headStyle.setLocked(true);

		dataStyle.setFont(dataFont);
		dataStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));
		dataStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		dataStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		dataStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
		dataStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		dataStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		dataStyle.setWrapText(true);
		dataStyle.setLocked(true);

		rowStyle.setFont(rowFont);
		rowStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		rowStyle.setFillForegroundColor((short) 23);
		rowStyle.setBorderLeft(HSSFCellStyle.BORDER_THICK);
		rowStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
	}

	public void ExportHead(OutputStream output, Collection rows) throws Exception {
		out = output;

		// tabCode must already be set by the base class before this call, since it becomes the
		// sheet name.
		wb.setSheetName(0, tabCode);

		Iterator it = rows.iterator();
		DBRow dbrow;
		// Row 0 is created even when rows is empty; it then stays without cells.
		row = downloadSheet.createRow((short) 0);
		row.setHeight((short) (12 * 28));
		if (it.hasNext()) {
			dbrow = (DBRow) it.next();
			toHeadRow(dbrow);
		}
	}

	public void toHeadRow(DBRow dbrow) {
		DataField field = null;
		StringBuffer sb = new StringBuffer();
		short k=0;
		for (int i = 0; i < dbrow.size(); i++) {
			Object obj = dbrow.get(i);

			DataField outField = (DataField) obj;

			// skipped columns shift the following cells to the left
			if(outField.getFieldID().equals("ROWNUM_")||!index_h.containsKey(outField.getFieldID())){k++;continue;}
			String head = "";
			// Without bdata the raw field ID is the heading; with it, loadHeadValue supplies the
			// heading text for that ID.
			if (!bdata) {
				head = outField.getFieldID();
			} else {
				head = this.loadHeadValue(outField.getFieldID());

			}

			// i-k counts the kept fields before this one: for fields ROWNUM_, A, B with A and B in
			// index_h, k is 1 at both, so A lands in cell 0 and B in cell 1.
			cell = row.createCell((short)( i-k));
			cell.setCellValue(head);
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		}
	}

	public void ContinueExport(Collection rows) throws Exception {

		Iterator it = rows.iterator();
		DBRow dbrow;
		while (it.hasNext()) {
			// Data rows start at rowcount + 1 to stay below header row 0: with rowcount at 0 the
			// first row lands at index 1. Incrementing rowcount after each row lets the next batch
			// continue where this one stopped.
			row = downloadSheet.createRow((rowcount + 1));
			dbrow = (DBRow) it.next();
			toTextRow(dbrow);
			rowcount++;
		}
	}

	/**
	 * Both formatters are instance fields reused for every row of this export.
	 */
	private SimpleDateFormat sdateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat TimestampFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public void toTextRow(DBRow dbrow) {
		DataField field = null;
		StringBuffer sb = new StringBuffer();
		short k=0;
		for (int i = 0; i < dbrow.size(); i++) {
			Object obj = dbrow.get(i);
			DataField outField = (DataField) obj;

			if(outField.getFieldID().equals("ROWNUM_")||!index_h.containsKey(outField.getFieldID())){k++;continue;}
			Object value = outField.getValue();
			String text;
			// Timestamps become yyyy-MM-dd HH:mm:ss and java.sql.Date values yyyy-MM-dd; other
			// values are taken as strings.
			if (value != null && value instanceof Timestamp) {
				text = TimestampFormat.format(value);
			} else if (value != null && value instanceof Date) {
				text = sdateFormat.format(value);
			} else {
				// Without bdata a null value becomes an empty string; with bdata the value,
				// possibly null, goes with the field ID to loadDicValue, whose result is written.
				if (!bdata) {
					text = value == null ? "" : (String) value;
				} else {
					text = this.loadDicValue((String) value,
							outField.getFieldID());
				}
			}
			// Same i-k column mapping as the header row, so each value sits under its heading.
			cell = row.createCell((short) (i-k));
			String type = outField.getType();

			// NUMBER fields become numeric cells when the text parses: "12.5" gives the number
			// 12.5. Text such as "" or a formatted date fails parseDouble and is written as a
			// string cell instead.
			if ("NUMBER".equals(type)) {
				try
				{
				cell.setCellValue(Double.parseDouble(text));
				cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
				}catch(Exception e)
				{
					cell.setCellValue(text);
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				}
			} else {

				cell.setCellValue(text);
				cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			}
		}
	}

	/**
	 * index_h is cleared before writing; out is the stream given to ExportHead, and it is flushed
	 * here but not closed.
	 */
	public void EndExport() throws Exception {
		if (index_h != null)
			index_h.clear();
		wb.write(out);
		out.flush();
	}
}
