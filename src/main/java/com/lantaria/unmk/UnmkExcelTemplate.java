/*
 * Builds an .xls template for institution codes, either blank or pre-filled from database rows.
 * Both export methods take column headers from co, where each entry is "label;width". Each writes
 * a hidden template-id row, an optional merged title row, the header row and a frozen pane. They
 * then write body rows, two hidden rows holding the unit/department type labels, and merged filler
 * regions to the right and below. EndExport writes the workbook to the stream stored by whichever
 * export method ran.
 */
package com.lantaria.unmk;

import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;

import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * @class : UnmkExcelTemplate
 * @comment : 机构编码模板
 */
public class UnmkExcelTemplate extends UnmkTemplateAbstract{
	/**
	 * Owns every sheet, style and font the export methods use. The constructor sets up the same
	 * fonts and styles as the unit-code template.
	 */
	private Workbook wb = new HSSFWorkbook();
	Sheet downloadSheet;	
	CellStyle titleStyle;
	CellStyle headStyle;
	CellStyle dataStyle;
	CellStyle noteStyle;
	DataFormat dataFormat;
	Font headFont;
	Font titleFont;
	Font dataFont;
	Font noteFont;	
    Row row = null;
    Cell cell = null;

	public UnmkExcelTemplate(){
		super();
		downloadSheet = wb.createSheet();
		titleStyle = wb.createCellStyle();
		headStyle = wb.createCellStyle();
		dataStyle = wb.createCellStyle();
		noteStyle = wb.createCellStyle();
		dataFormat= wb.createDataFormat();
		headFont = wb.createFont();
		titleFont = wb.createFont();
		dataFont = wb.createFont();
		noteFont = wb.createFont();
		headFont.setFontHeightInPoints((short)12);
		headFont.setColor((short)0x12);
		headFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
		titleFont.setFontHeightInPoints((short)14);
		titleFont.setColor((short)0x8);
		titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
		dataFont.setFontHeightInPoints((short)10);
		dataFont.setColor((short)0x30);
		dataFont.setBoldweight((short)500);
		noteFont.setColor((short)0x10);
		noteFont.setFontHeightInPoints((short)10);
		titleStyle.setFont(titleFont);
		titleStyle.setDataFormat(dataFormat.getFormat("text"));
		titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
		titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
		titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
		titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
		titleStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		titleStyle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);//IndexedColors.GREY_25_PERCENT.getIndex()
		titleStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
		titleStyle.setLocked(true);
		headStyle.setFont(headFont);
		headStyle.setDataFormat(dataFormat.getFormat("text"));
		headStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
		headStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
		headStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
		headStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
		headStyle.setLeftBorderColor((short)18);
		headStyle.setRightBorderColor((short)18);
		headStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		headStyle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);//IndexedColors.GREY_25_PERCENT.getIndex()
		headStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
		headStyle.setLocked(true);
		dataStyle.setFont(dataFont);
		dataStyle.setDataFormat(dataFormat.getFormat("text"));
		dataStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		dataStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
		dataStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
		dataStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
		dataStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
		dataStyle.setWrapText(true);
		dataStyle.setLocked(true);
		noteStyle.setFont(noteFont);
	}
	
	/**
	 * co must not be null: the null check below protects only colall, while the header loop calls
	 * co.iterator().
	 */
	public void ExportSheetTitleAndHead(OutputStream _out,Collection co,String title) throws Exception {
		out =_out;
		wb.setSheetName(0, "机构编码");
  		row = downloadSheet.createRow(rowcount);
  		cell = row.createCell(0);
  		cell.setCellValue("模板号：@RS_UNMK@");
  		row.setHeight((short)0);
		int colall = 0;
		// colall is the index of the last header column, e.g. 6 entries give 5; a null or empty co
		// gives 0.
		if(co!=null){colall = co.size()>0?co.size()-1:0;}
		downloadSheet.addMergedRegion(new CellRangeAddress(rowcount, rowcount, 0, colall));
		// A title row is added only for a non-null title, so the header row lands at index 1 or 2
		// when rowcount entered as 0.
		if(title!=null){
  			row = downloadSheet.createRow(++rowcount);
  			row.setHeight((short)592);
  			cell = row.createCell(0);
  			cell.setCellValue(title);
	  		cell.setCellStyle(titleStyle);
  			downloadSheet.addMergedRegion(new CellRangeAddress(rowcount, rowcount, 0, colall));
		}
  		Iterator it = co.iterator();
  		row = downloadSheet.createRow(++rowcount);
		String str = null;
		String[] heads = null;
		short column = 0;
		while(it.hasNext()){
			 str = (String)it.next();
			 // heads[0] is the label and heads[1] the width in characters. An entry without ';'
			 // throws ArrayIndexOutOfBoundsException and a non-numeric width throws
			 // NumberFormatException.
			 heads = str.split(";");
	         cell = row.createCell(column);
	         cell.setCellValue(heads[0].toString());
	         cell.setCellStyle(titleStyle);
	         // For width 8: 999.6*8 = 7996.8, truncated to 7996 units of 1/256 character. Widths
	         // above 32 exceed the short range and wrap when cast.
	         downloadSheet.setColumnWidth(column, (short)(999.6000000000001*Integer.parseInt(heads[1].toString())));
	         column = (short)(+column+1);
		}
  		downloadSheet.createFreezePane((short)1, rowcount+1);
  		int start_row = (short)(rowcount+1);
  		// end_row starts at the first body row and grows by one per body row, so afterwards it
  		// indexes the first hidden type row.
  		int end_row = (short)(rowcount+1);
  		CellStyle cellStyle = null;
  		// Writes rowSize numbered rows, 1 to rowSize inclusive. Only column 1 gets the "@" text
  		// style; the column 3 cell is created without a value or style.
  		for(int i=1;i<=rowSize;i++) {
			if(cellStyle==null) cellStyle = wb.createCellStyle();
  			row = downloadSheet.createRow(++rowcount);
  			cell = row.createCell(0);
   			cell.setCellValue(i);
   			cell.setCellStyle(headStyle);
		    cell = row.createCell(1);
	        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	        cell.setCellValue("");
	        cellStyle.setDataFormat(dataFormat.getFormat("@"));
	        cell.setCellStyle(cellStyle);
   			cell = row.createCell(3);
			end_row++;
		}
		
		String[] bmtype = {"单位","部门"};
		
   		// The type labels sit in zero-height rows directly below the body, so they are hidden in
   		// column A.
   		for(int i=0;i<bmtype.length;i++) {
  			row = downloadSheet.createRow(++rowcount);
  			cell = row.createCell((short)0);
  			cell.setCellValue(bmtype[i].toString());
	  		row.setHeight((short)0);
		}
		// Converts end_row to 1-based A1 form. With no title and rowcount entering at 0, the
		// header is at index 1 and end_row starts at 2. A rowSize of 3 brings it to 5, with type
		// rows at indexes 5 and 6, giving "$A$6:$A$7".
		String da = "$A$"+(end_row+1)+":$A$"+(end_row+bmtype.length);
  		// Merges every column right of the headers over all written rows; the next line merges all
  		// rows below, up to the .xls limit.
  		downloadSheet.addMergedRegion(new CellRangeAddress(0, rowcount, colall+1, 255));
  		downloadSheet.addMergedRegion(new CellRangeAddress(rowcount+1, 65535, 0, 255));
	}
	/**
	 * Same layout as ExportSheetTitleAndHead, but the body comes from list instead of blank rows.
	 */
	public void ExportSheetTitleAndHeadAndData(OutputStream _out,Collection co,List list,String title) throws Exception {
		out =_out;
		wb.setSheetName(0, "机构编码");
  		row = downloadSheet.createRow(rowcount);
  		cell = row.createCell(0);
  		cell.setCellValue("模板号：@RS_UNMK@");
  		row.setHeight((short)0);
		int colall = 0;
		if(co!=null){colall = co.size()>0?co.size()-1:0;}
		downloadSheet.addMergedRegion(new CellRangeAddress(rowcount, rowcount, 0, colall));
		if(title!=null){
  			row = downloadSheet.createRow(++rowcount);
  			row.setHeight((short)592);
  			cell = row.createCell(0);
  			cell.setCellValue(title);
	  		cell.setCellStyle(titleStyle);
  			downloadSheet.addMergedRegion(new CellRangeAddress(rowcount, rowcount, 0, colall));
		}
  		Iterator it = co.iterator();
  		row = downloadSheet.createRow(++rowcount);
		String str = null;
		String[] heads = null;
		short column = 0;
		while(it.hasNext()){
			 str = (String)it.next();
			 heads = str.split(";");
	         cell = row.createCell(column);
	         cell.setCellValue(heads[0].toString());
	         cell.setCellStyle(titleStyle);
	         downloadSheet.setColumnWidth(column, (short)(999.6000000000001*Integer.parseInt(heads[1].toString())));
	         column = (short)(+column+1);
		}
  		downloadSheet.createFreezePane((short)1, rowcount+1);
  		int start_row = (short)(rowcount+1);
  		int end_row = (short)(rowcount+1);
  		CellStyle cellStyle = null;
  		DBDataRow dbRow = null;
  		DBDataField dbField = null;
			// cellStyle is still null here, so this always creates one text style that all data
			// columns share.
			if(cellStyle==null) cellStyle = wb.createCellStyle();
		// A null or empty list writes no body rows, and the hidden type rows then follow the
		// header directly.
		if(list!=null&&list.isEmpty()==false)
  		for(int i=0;i<list.size();) {
  			row = downloadSheet.createRow(++rowcount);
  			dbRow = (DBDataRow)list.get(i);
  			cell = row.createCell((short)0);
   			cell.setCellValue(++i);
   			cell.setCellStyle(headStyle);
		    cell = row.createCell((short)1);
  			// Each DBDataRow must hold at least six fields; fields 0 to 5 go to columns 1 to 6,
  			// and a null value is written as an empty string.
  			dbField = (DBDataField)dbRow.get(0);
	        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	        cell.setCellValue(dbField.getValue()==null?"":dbField.getValue().toString());
	        cellStyle.setDataFormat(dataFormat.getFormat("@"));
	        cell.setCellStyle(cellStyle);
	        cell = row.createCell((short)2);
  			dbField = (DBDataField)dbRow.get(1);
	        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	        cell.setCellValue(dbField.getValue()==null?"":dbField.getValue().toString());
	        cellStyle.setDataFormat(dataFormat.getFormat("@"));
	        cell.setCellStyle(cellStyle);
	        cell = row.createCell((short)3);
  			dbField = (DBDataField)dbRow.get(2);
	        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	        cell.setCellValue(dbField.getValue()==null?"":dbField.getValue().toString());
	        cellStyle.setDataFormat(dataFormat.getFormat("@"));
	        cell.setCellStyle(cellStyle);
   			cell = row.createCell((short)4);
  			dbField = (DBDataField)dbRow.get(3);
   			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
   			cell.setCellValue(dbField.getValue()==null?"":dbField.getValue().toString());
	        cell.setCellStyle(cellStyle);
  			cell = row.createCell((short)5);
  			dbField = (DBDataField)dbRow.get(4);
  			cell.setCellValue(dbField.getValue()==null?"":dbField.getValue().toString());
	        cell.setCellStyle(cellStyle);
  			cell = row.createCell((short)6);
  			dbField = (DBDataField)dbRow.get(5);
	        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	        cell.setCellValue(dbField.getValue()==null?"":dbField.getValue().toString());
	        cellStyle.setDataFormat(dataFormat.getFormat("@"));
	        cell.setCellStyle(cellStyle);
			end_row++;
		}
		
		String[] bmtype = {"单位","部门"};
		
   		for(int i=0;i<bmtype.length;i++) {
  			row = downloadSheet.createRow(++rowcount);
  			cell = row.createCell((short)0);
  			cell.setCellValue(bmtype[i].toString());
	  		row.setHeight((short)0);
		}
		
		// Same 1-based range as in the blank export, now counting one row per list entry.
		String da = "$A$"+(end_row+1)+":$A$"+(end_row+bmtype.length);
		
  		downloadSheet.addMergedRegion(new CellRangeAddress(0, rowcount, colall+1, 255));
  		downloadSheet.addMergedRegion(new CellRangeAddress(rowcount+1, 65535, 0, 255));
  		
	}
	/**
	 * Uses the out stored by the last export call; it flushes but leaves closing the stream to the
	 * caller.
	 */
	public void EndExport() throws Exception {
		wb.write(out);
		out.flush();
	}
}
