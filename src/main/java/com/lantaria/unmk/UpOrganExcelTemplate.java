/*
 * Writes an .xls workbook that serves as a fill-in template for upper-level unit codes and names.
 * It has one sheet with a hidden marker row, a frozen header row, and a set number of numbered
 * rows filled from the given data. The constructor builds fonts and styles once on the instance's
 * HSSFWorkbook. ExportSheetTitleAndHead lays out the sheet and stores the output stream, and
 * EndExport then writes the workbook to that stream, so the two must be called in that order. The
 * inherited rowcount, rowSize and out are shared between these calls.
 */
package com.lantaria.unmk;

import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class UpOrganExcelTemplate extends UnmkTemplateAbstract{
	/**
	 * One workbook per instance; the sheet and every style and font below are created on it.
	 */
	private Workbook wb = new HSSFWorkbook();
	Sheet downloadSheet;
	CellStyle titleStyle,headStyle,dataStyle,noteStyle;
	DataFormat dataFormat;
	Font headFont,titleFont,dataFont,noteFont;
	/**
	 * row and cell are fields reused as cursors in the export method.
	 */
	Row row = null;
	Cell cell = null;
	
	public UpOrganExcelTemplate(){
		downloadSheet = wb.createSheet();
		titleStyle = wb.createCellStyle();
		headStyle = wb.createCellStyle();
		dataStyle = wb.createCellStyle();
		noteStyle = wb.createCellStyle();
		dataFormat = wb.createDataFormat();
		headFont = wb.createFont();
		titleFont = wb.createFont();
		dataFont = wb.createFont();
		noteFont = wb.createFont();
		//head风格
		headFont.setFontHeightInPoints((short)12);//字体大小
		headFont.setColor((short)18);//颜色
		headFont.setBoldweight(Font.BOLDWEIGHT_BOLD);//粗细
		//title风格
		titleFont.setFontHeightInPoints((short)14);//字体大小
		titleFont.setColor((short)8);//颜色 
		titleFont.setBoldweight(Font.BOLDWEIGHT_BOLD);//粗细
		//data风格
		dataFont.setFontHeightInPoints((short)10);//字体大小
		dataFont.setColor((short)48);//颜色 
		dataFont.setBoldweight((short)500);//粗细
		//note
		noteFont.setColor((short)16);//字体颜色 
		noteFont.setFontHeightInPoints((short) 10);//字号大小
		//标题式样
		titleStyle.setFont(titleFont);//字体
		titleStyle.setDataFormat(dataFormat.getFormat("text"));//数据格式
		titleStyle.setBorderBottom(CellStyle.BORDER_THIN);//下线
		titleStyle.setBorderTop(CellStyle.BORDER_THIN);//上线
		titleStyle.setBorderLeft(CellStyle.BORDER_THIN);//左框
		titleStyle.setBorderRight(CellStyle.BORDER_THIN);//右框
		titleStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);//背景
		titleStyle.setFillForegroundColor((short)22);//背景颜色
		titleStyle.setAlignment(CellStyle.ALIGN_CENTER);//水平居中
		titleStyle.setLocked(true);//锁住
		//表头式样
		headStyle.setFont(headFont);//字体
		headStyle.setDataFormat(dataFormat.getFormat("text"));//数据格式
		headStyle.setBorderBottom(CellStyle.BORDER_THIN);//下线
		headStyle.setBorderTop(CellStyle.BORDER_THIN);//上线
		headStyle.setBorderLeft(CellStyle.BORDER_THIN);//左框
		headStyle.setBorderRight(CellStyle.BORDER_THIN);//右框
		headStyle.setLeftBorderColor((short)18);
		headStyle.setRightBorderColor((short)18);
		headStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);//背景
		headStyle.setFillForegroundColor((short)22);//背景颜色
		headStyle.setAlignment(CellStyle.ALIGN_CENTER);//水平居中
		headStyle.setLocked(true);//锁住
		//表数据式样
		dataStyle.setFont(dataFont);//字体
		dataStyle.setDataFormat(dataFormat.getFormat("text"));//数据格式
		dataStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);//背景
		dataStyle.setBorderBottom(CellStyle.BORDER_THIN);//下线
		dataStyle.setBorderTop(CellStyle.BORDER_THIN);//上线
		dataStyle.setBorderLeft(CellStyle.BORDER_THIN);//左框
		dataStyle.setBorderRight(CellStyle.BORDER_THIN);//右框
		dataStyle.setWrapText(true);//自动换行
		dataStyle.setLocked(true);//锁住
		//说明式样
		noteStyle.setFont(noteFont);//字体
	}
	
	@Override
	public void ExportSheetTitleAndHead(OutputStream _out, Collection co,
			String title) throws Exception {
		// The stream is kept in the inherited out field for EndExport; nothing is written to it
		// here.
		out = _out;
		List list = null;
		if(co!=null){
			// A non-empty co must be an ArrayList, since it is cast directly; a null or empty co
			// leaves list null, and every data row is then blank.
			if(!co.isEmpty()){list = (ArrayList) co;}
		}
		wb.setSheetName(0, "上级单位编码");
		//模板编号
		row = downloadSheet.createRow(rowcount);
		// The marker row has height 0, so Excel hides it while its cell still holds the template
		// number text.
		row.setHeight((short)0);
		cell = row.createCell(0);
		cell.setCellValue("模板号：@RS_UNMK_UPORGAN@");
		
		row = downloadSheet.createRow(++rowcount);
		// Heights are in twips, so 336 is 16.8 points.
		row.setHeight((short)336);
		cell = row.createCell(0);
		cell.setCellValue("序号");
		cell.setCellStyle(titleStyle);
		
		cell = row.createCell(1);
		cell.setCellValue("单位编码");
		cell.setCellStyle(titleStyle);
		// Widths are in 1/256 of a character, so 7996 is about 31 characters and 19992 about 78.
		downloadSheet.setColumnWidth(1, 7996);
		
		cell = row.createCell(2);
		cell.setCellValue("单位名称");
		cell.setCellStyle(titleStyle);
		downloadSheet.setColumnWidth(2, 19992);
		
		// Splits after column 0 and below the header row, so the sequence column and the marker
		// and header rows stay in view while scrolling.
		downloadSheet.createFreezePane(1, rowcount+1);//冻结表头
		//数据
		CellStyle cellStyle = null;
		DBDataRow dbRow = null;
		DBDataField dbField = null;
		// Runs rowSize-1 times, numbering rows from 1; e.g. rowSize 4 with two data rows gives
		// rows 1–2 filled from the data and row 3 blank.
		for(int i=1;i<rowSize;i++){
			// A single text-format ("@") style is created on first use and shared by all data
			// cells, so entries typed into them stay text; it sets no border or font.
			if(cellStyle==null){
				cellStyle = wb.createCellStyle();
				cellStyle.setDataFormat(dataFormat.getFormat("@"));//设置为text格式
			}
			row = downloadSheet.createRow(++rowcount);
			cell = row.createCell(0);
			cell.setCellValue(i);
			cell.setCellStyle(headStyle);
			
			// i is 1-based, hence list.get(i-1); only the first two fields of each DBDataRow are
			// used, as code and name.
			if(list!=null&&i<=list.size()){
				dbRow = (DBDataRow) list.get(i-1);
				cell = row.createCell(1);
				cell.setCellType(Cell.CELL_TYPE_STRING);
				dbField = (DBDataField) dbRow.get(0);
				cell.setCellValue(dbField.getValue()!=null ? 
						dbField.getValue().toString() : "");
				cell.setCellStyle(cellStyle);
				
				cell = row.createCell(2);
				cell.setCellType(Cell.CELL_TYPE_STRING);
				dbField = (DBDataField) dbRow.get(1);
				cell.setCellValue(dbField.getValue()!=null ? 
						dbField.getValue().toString() : "");
				cell.setCellStyle(cellStyle);
			}else{
				cell = row.createCell(1);
				cell.setCellType(Cell.CELL_TYPE_STRING);
				cell.setCellValue("");
				cell.setCellStyle(cellStyle);
				
				cell = row.createCell(2);
				cell.setCellType(Cell.CELL_TYPE_STRING);
				cell.setCellValue("");
				cell.setCellStyle(cellStyle);
			}
		}
		// The first merge covers columns 3 to 255, the last .xls column, from row 0 through the
		// last written row. The second covers all columns from the next row to 0xffff, the last
		// .xls row. Only columns 0–2 of the written rows stay separate cells.
		downloadSheet.addMergedRegion(new CellRangeAddress(0, rowcount, 3, 255));
		downloadSheet.addMergedRegion(new CellRangeAddress(rowcount+1, 0xffff, 0, 255));
	}

	@Override
	public void ExportSheetTitleAndHeadAndData(OutputStream out, Collection co,
			List list, String title) throws Exception {
	}

	@Override
	public void EndExport() throws Exception {
		// Writes to the stream stored by ExportSheetTitleAndHead and flushes it; the stream stays
		// open for the caller.
		wb.write(out);
		out.flush();
	}

}
