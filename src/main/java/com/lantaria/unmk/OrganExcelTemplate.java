/*
 * Builds a blank .xls import template for unit codes with Apache POI. The constructor creates one
 * sheet and the shared styles and fonts on a single workbook. ExportSheetTitleAndHead stores the
 * output stream and fills the first sheet: a hidden template-id row, a two-row header, numbered
 * blank rows and merged filler areas. It then adds a second sheet of filling instructions.
 * EndExport writes the workbook to the stored stream, so it must be called after the export
 * method. out, rowcount and rowSize are inherited from UnmkTemplateAbstract.
 */
package com.lantaria.unmk;

import java.io.OutputStream;
import java.util.Collection;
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
 * @class : OrganExcelTemplate
 * @comment : 机构编码单位模板
 */
public class OrganExcelTemplate extends UnmkTemplateAbstract{
	/**
	 * Workbook that owns every sheet, style and font below. POI styles can only be applied to
	 * cells of the workbook that created them.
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
    /**
     * Cursor row and cell reused by every write step, so each step must create its row before its
     * cells.
     */
    Row row = null;
    Cell cell = null;

	public OrganExcelTemplate(){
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
	 * Starts at the inherited rowcount and leaves rowcount pointing at the last row of the
	 * instruction sheet.
	 */
	public void ExportSheetTitleAndHead(OutputStream _out,Collection co,String title) throws Exception {
		out =_out;
		wb.setSheetName(0, "单位编码");
  		// The template-id marker goes in a row of height 0: the text stays in the file but the row
  		// is hidden.
  		row = downloadSheet.createRow(rowcount);
  		cell = row.createCell(0);
  		cell.setCellValue("模板号：@RS_UNMK_ORGAN@");
  		row.setHeight((short)0);
  		row = downloadSheet.createRow(++rowcount);
  		row.setHeight((short)336);
  		cell = row.createCell(0);
  		cell.setCellValue("序号");
  		cell.setCellStyle(titleStyle);
  		cell = row.createCell(1);
  		cell.setCellValue("机构编码");
  		cell.setCellStyle(titleStyle);
  		cell = row.createCell(3);
  		cell.setCellValue("单位名称");
  		cell.setCellStyle(titleStyle);
  		// Arguments are (firstRow, lastRow, firstCol, lastCol). When rowcount entered as 0 this is
  		// row 1, columns 1 to 2, so the code heading spans its two sub-headings below.
  		downloadSheet.addMergedRegion(new CellRangeAddress(rowcount, (short)1,rowcount, (short)2));
  		row = downloadSheet.createRow(++rowcount);
  		row.setHeight((short)336);
  		cell = row.createCell(1);
  		cell.setCellValue("上级编码");
  		cell.setCellStyle(titleStyle);
  		// Widths are in 1/256 of a character, so 7996 is about 31 characters wide.
  		downloadSheet.setColumnWidth(1, 7996);
  		cell = row.createCell(2);
  		cell.setCellValue("子码");
  		cell.setCellStyle(titleStyle);
  		downloadSheet.setColumnWidth(2, 5997);
  		cell = row.createCell(3);
  		cell.setCellValue("单位名称");
  		cell.setCellStyle(titleStyle);
  		downloadSheet.setColumnWidth(3, 19992);
  		// Merges the two header rows in column 0 and in column 3, so the sequence-number and name
  		// headings each span both rows.
  		downloadSheet.addMergedRegion(new CellRangeAddress(rowcount-1, rowcount, (short)0, (short)0));
  		downloadSheet.addMergedRegion(new CellRangeAddress(rowcount-1, rowcount, (short)3, (short)3));
  		// Freezes column 0 and every row up to and including the second header row.
  		downloadSheet.createFreezePane((short)1, rowcount+1);
  		CellStyle cellStyle = null;
  		// Writes rowSize-1 rows numbered 1 to rowSize-1, so a rowSize of 1 or less writes none.
  		// The single text style with format "@" keeps typed codes such as 010000 from losing
  		// leading zeros.
  		for(int i=1;i<rowSize;i++) {
  			if(cellStyle==null) {
				cellStyle = wb.createCellStyle();
				cellStyle.setDataFormat(dataFormat.getFormat("@"));
			}
			row = downloadSheet.createRow(++rowcount);
  			cell = row.createCell(0);
			cell.setCellValue(i);
			cell.setCellStyle(headStyle);
			cell = row.createCell(1);
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			cell.setCellValue("");
			cell.setCellStyle(cellStyle);
			cell = row.createCell(2);
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			cell.setCellValue("");
			cell.setCellStyle(cellStyle);
			cell = row.createCell(3);
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			cell.setCellValue("");
			cell.setCellStyle(cellStyle);
  		}
  		// Merges columns 4 to 255 over all rows written so far. The next line merges every row
  		// below the grid, up to the .xls limit of 65536 rows and 256 columns.
  		downloadSheet.addMergedRegion(new CellRangeAddress(0, rowcount, (short)4, (short)255));
  		downloadSheet.addMergedRegion(new CellRangeAddress(rowcount+1, 65535, 0, (short)255));
  		
  		//备注
  		downloadSheet = wb.createSheet("1");
  		wb.setSheetName(1, "填写说明");
		rowcount=0;
		row = downloadSheet.createRow(rowcount);
  		cell = row.createCell(0);
  		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
  		cell.setCellValue("单位导入模板填写说明");
  		cell.setCellStyle(titleStyle);
  		// With rowcount at 0 this is row 0, columns 0 to 1.
  		downloadSheet.addMergedRegion(new CellRangeAddress(rowcount,0,rowcount, (short)1));
  		row = downloadSheet.createRow(++rowcount);
  		cell = row.createCell(0);
  		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
  		cell.setCellValue("注： 为确保本系统上下级的有效数据整合（数据汇总），请遵守如下填写规则");
  		downloadSheet.addMergedRegion(new CellRangeAddress(rowcount,rowcount,0, (short)1));
  		row = downloadSheet.createRow(++rowcount);
  		cell = row.createCell(0);
  		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
  		cell.setCellValue("1.");
  		// Column 0 is narrow (about 4 characters) and holds the item numbers; column 1 is wide and
  		// holds the rule text.
  		downloadSheet.setColumnWidth(0, 999);
  		cell = row.createCell(1);
  		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
  		cell.setCellValue("本单位上级编码需从上级单位获知。");
  		downloadSheet.setColumnWidth(1, 19992);
  		row = downloadSheet.createRow(++rowcount);
  		cell = row.createCell(0);
  		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
  		cell.setCellValue("2.");
  		cell = row.createCell(1);
  		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
  		cell.setCellValue("机构编码由上级编码（主码）+下级编码（子码）构成。" +
  				"其中，主码：由六位行政区划码+0个或多个子码组成，子码：由01~99任意两位数组成。");
  		row = downloadSheet.createRow(++rowcount);
  		cell = row.createCell(0);
  		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
  		cell.setCellValue("3.");
  		cell = row.createCell(1);
  		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
  		cell.setCellValue("单位名称最大长度为50汉字。");
  		row = downloadSheet.createRow(++rowcount);
  		cell = row.createCell(0);
  		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
  		cell.setCellValue("");
  		row = downloadSheet.createRow(++rowcount);
  		cell = row.createCell(0);
  		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
  		cell.setCellValue("填写例子：    上级编码：010000    子码：01     单位名称：部机关");
	}
	public void ExportSheetTitleAndHeadAndData(OutputStream _out,Collection co,List list,String title) throws Exception {
	}
	/**
	 * Writes and flushes but does not close the stream; closing stays with the caller that passed
	 * it in.
	 */
	public void EndExport() throws Exception {
		wb.write(out);
		out.flush();
	}
}
