/*
 * Builds a three-sheet .xls workbook with Apache POI: a data-indicator sheet, a fill-in guide
 * sheet and a business-dictionary sheet. The constructor creates the sheets, fonts and shared
 * styles. A caller then runs the Export… title/header methods, which also store the output stream.
 * Next come the Continue… methods, which append data rows through the inherited row counters
 * rowcount1, rowcount2 and rowcount3. EndExport comes last and writes the whole workbook. The row
 * and cell fields act as shared cursors, so the methods that fill them must run in the order
 * shown. Regions marked as hidden merge all columns and rows beyond the used area, up to the .xls
 * limits of 65535 rows and 255 columns.
 */
package com.lantaria.templateapi.template;

import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.lantaria.templateapi.DicModel;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;

/**
 * 使用POI操作EXCEL文件类
 */
public class ExcelTemplate extends TemplateAbstract {

	/**
	 * The workbook owns every sheet, font and style below; a style belongs to the workbook that
	 * created it, so none can be reused across exports.
	 */
	private HSSFWorkbook wb = new HSSFWorkbook();
	/**
	 * Created in the constructor in index order 0, 1, 2, which the setSheetName indices in the
	 * Export methods rely on.
	 */
	HSSFSheet downloadSheet1;
	HSSFSheet downloadSheet2;
	HSSFSheet downloadSheet3;
	HSSFCellStyle titleStyle;// 标题样式
	HSSFCellStyle headStyle;// 表头样式
	HSSFCellStyle dataStyle;// 数据列样式
	HSSFCellStyle noteStyle;// 尾部说明样式
	HSSFDataFormat dataFormat;
	HSSFFont headFont;// 表头字体
	HSSFFont titleFont;// 标题字体
	HSSFFont dataFont;// 数据列字体
	HSSFFont noteFont;// 尾部字体
	/**
	 * Shared cursors: ContinueSheet1Export and ContinueSheet2Export create the row here, and
	 * toTextRow and toSheet1TextRow then write their cells into it.
	 */
	HSSFRow row = null;
	HSSFCell cell = null;

	public ExcelTemplate() {
		downloadSheet1 = wb.createSheet();
		downloadSheet2 = wb.createSheet();
		downloadSheet3 = wb.createSheet();
		titleStyle = wb.createCellStyle();
		headStyle = wb.createCellStyle();
		dataStyle = wb.createCellStyle();
		noteStyle = wb.createCellStyle();
		dataFormat = wb.createDataFormat();
		headFont = wb.createFont();
		titleFont = wb.createFont();
		dataFont = wb.createFont();
		noteFont = wb.createFont();

		headFont.setFontHeightInPoints((short) 12);// 字号
		headFont.setColor(HSSFColor.DARK_BLUE.index);// 字的颜色
		headFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);// 字大小是否加粗
		titleFont.setFontHeightInPoints((short) 14);// 字号
		titleFont.setColor(HSSFColor.BLACK.index);// 字的颜色
		titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);// 字大小是否加粗
		dataFont.setFontHeightInPoints((short) 10);// 字号
		dataFont.setColor(HSSFColor.LIGHT_BLUE.index);// 字的颜色
		dataFont.setBoldweight((short) 500);// 字大小是否加粗
		noteFont.setColor(HSSFColor.DARK_RED.index);
		noteFont.setFontHeightInPoints((short) 10);// 字号

		titleStyle.setFont(titleFont);
		titleStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));// 格局为文本样式
		titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		titleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
		titleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		titleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		titleStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		titleStyle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
		titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		titleStyle.setLocked(true);

		headStyle.setFont(headFont);
		headStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));// 格局为文本样式
		headStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		headStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
		headStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		headStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		headStyle.setLeftBorderColor(HSSFColor.DARK_BLUE.index);
		headStyle.setRightBorderColor(HSSFColor.DARK_BLUE.index);
		headStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		headStyle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
		headStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		headStyle.setLocked(true);

		dataStyle.setFont(dataFont);
		dataStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));// 格局为文本样式
		dataStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);// 设定图案
		dataStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		dataStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
		dataStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		dataStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		dataStyle.setWrapText(true);
		dataStyle.setLocked(true);

		noteStyle.setFont(noteFont);
	}

	// 以导出 Sheet1的标题、表头
	public void ExportSheet1TitleAndHead(OutputStream o, Collection co, String title) throws Exception {
		out = o;
		// The stream is only stored here; nothing is written until EndExport.
		wb.setSheetName(0, "数据指标项");
		row = downloadSheet1.createRow(0);
		row.setHeight((short) 592);
		cell = row.createCell((short) 0);
		cell.setCellValue(title);
		cell.setCellStyle(titleStyle);
		// Counts the non-ROWNUM_ fields of the first row. For example, fields [ROWNUM_, A, B, C]
		// give 3, then 2 after the decrement, so the title merges columns 0..3: the sequence
		// column plus one column per field. An empty collection still merges columns 0..1.
		int regSize = 0;
		Iterator itSize = co.iterator();
		DBRow dbrow = null;
		Object obj = null;
		DataField outField = null;
		if (itSize.hasNext()) {
			dbrow = (DBRow) itSize.next();
			for (int i = 0; i < dbrow.size(); i++) {
				obj = dbrow.get(i);
				outField = (DataField) obj;
				if (outField.getFieldID().equals("ROWNUM_")) {
					continue;
				}
				regSize++;
			}
		}
		if (regSize > 0) {
			regSize--;
		}
		downloadSheet1.addMergedRegion(new Region(0, (short) 0, 0, (short) (regSize + 1)));
		
		//隐藏
		downloadSheet1.addMergedRegion(new Region(0, (short) (regSize+2), 65535, (short) 255));
		// A fresh iterator is needed because itSize already consumed the first element; the header
		// comes from the first row only, and an empty collection leaves no header row.
		Iterator it = co.iterator();
		if (it.hasNext()) {
			dbrow = (DBRow) it.next();
			toHeadRow(dbrow, downloadSheet1);
		}

	}
	
	/**
	 * Builds the header from dictionary rows, one column per row, and then pre-creates rownum
	 * blank numbered rows for filling in.
	 */
	public void ExportSheet1NoDataTitleAndHead(OutputStream o, Collection co, String title) throws Exception {
		out = o;
		wb.setSheetName(0, "数据指标项");
		String numtitle = "序号";
		row = downloadSheet1.createRow(0);
		row.setHeight((short) 592);
		cell = row.createCell((short) 0);
		cell.setCellValue(title);
		cell.setCellStyle(titleStyle);
		// Merging up to co.size() spans the sequence column plus one column per dictionary row.
		downloadSheet1.addMergedRegion(new Region(0, (short) 0, 0, (short) (co.size())));
		
		row = downloadSheet1.createRow(1);
		cell = row.createCell((short) 0);
		// Widths scale by 999.6 per character: "序号" gives (short) 1999.2 = 1999.
		downloadSheet1.setColumnWidth((short) 0, (short) (999.6000000000001 * numtitle.length()));
		cell.setCellValue(numtitle);
		cell.setCellStyle(this.headStyle);
		
		Iterator dicIt = co.iterator();
		DBRow dbrow = null;
		int colnum = 1;
		int colSplit = 1;
		while(dicIt.hasNext()){
			dbrow = (DBRow) dicIt.next();
			cell = row.createCell((short)colnum);
			// A dictionary row without CODE gets no width set here and is never taken as the
			// locked column.
			if(dbrow.getValue("CODE") != null){
				if(hideCols.contains(dbrow.getValue("CODE").toString().toUpperCase())){
					// Width is zeroed only when it is still positive, which leaves an already
					// hidden column untouched.
					if(downloadSheet1.getColumnWidth((short)colnum) > 0)
						downloadSheet1.setColumnWidth((short)colnum, (short) 0);
				}else{
					downloadSheet1.setColumnWidth((short)colnum, (short)(999.6000000000001 * dbrow.getValue("NAME").toString().length()));
				}
			}
			if(dbrow.getValue("CODE") != null && lockedCol.equalsIgnoreCase(dbrow.getValue("CODE").toString().toUpperCase())){
				// For a locked column at colnum 3, colSplit becomes 5, so the freeze pane keeps
				// columns 0..4 fixed.
				colSplit = colnum+2;
			}
			// Every dictionary row must have a non-null NAME, because toString is called on it
			// unconditionally.
			cell.setCellValue(dbrow.getValue("NAME").toString());
			cell.setCellStyle(this.headStyle);
			colnum++;
		}
		
		// Each blank row goes at rowcount1 + 1 and advances rowcount1, so later appends on sheet 1
		// continue below these rows.
		for(int i = 1; i <= rownum; i++){
			row = downloadSheet1.createRow(rowcount1 + 1);
			cell = row.createCell(0);
			cell.setCellStyle(this.headStyle);
			cell.setCellValue(i);
			
			for(int j = 1; j <= colnum; j++){
				cell = row.createCell(j);
				// Cell styles come from the per-column cache in getCellStyle, so each column
				// receives the format of its column type.
				cell.setCellStyle(getCellStyle(j));
			}
			
			rowcount1++;
		}
		// Freezes the title and header rows (0 and 1) together with the columns left of colSplit.
		downloadSheet1.createFreezePane(colSplit, 2);
	}

	// 导出 Sheet2的标题、表头
	public void ExportSheet2TitleAndHead(OutputStream o, Collection co, String title) throws Exception {
		out = o;
		wb.setSheetName(1, "填写指南");
		int regSize = 0;
		Iterator itSize = co.iterator();
		DBRow dbrow = null;
		Object obj = null;
		DataField outField = null;
		if (itSize.hasNext()) {
			dbrow = (DBRow) itSize.next();
			for (int i = 0; i < dbrow.size(); i++) {
				obj = dbrow.get(i);
				outField = (DataField) obj;
				if (outField.getFieldID().equals("ROWNUM_")) {
					continue;
				}
				regSize++;
			}
		}
		if (regSize > 0) {
			regSize--;
		}
		// Row 0 carries the template code between @ markers; its height ends at 0, so the row is
		// hidden but its value stays in the file.
		row = downloadSheet2.createRow(0);
		row.setHeight((short) 336);
		cell = row.createCell((short) 0);
		cell.setCellValue("模板号：@" + tabCode + "@");
		downloadSheet2.addMergedRegion(new Region(0, (short) 0, 0, (short) (regSize + 1)));
		row.setHeight((short) 0);

		row = downloadSheet2.createRow(1);
		row.setHeight((short) 592);
		cell = row.createCell((short) 0);
		cell.setCellValue(title);
		cell.setCellStyle(titleStyle);
		// The title sits in row 1 with the same merge width as the marker row; the header goes to
		// row 2.
		downloadSheet2.addMergedRegion(new Region(1, (short) 0, 1, (short) (regSize + 1)));

		Iterator it = co.iterator();
		if (it.hasNext()) {
			dbrow = (DBRow) it.next();
			toSheet2HeadRow(dbrow, downloadSheet2);
		}
	}

	/**
	 * Writes the whole dictionary sheet in one call: the first list element is the header row, and
	 * later elements are data rows numbered from 1.
	 */
	public void ExportSheet3TitleAndHeadAndData(OutputStream o, ArrayList list, String title) throws Exception {
		out = o;
		wb.setSheetName(2, "业务字典");
		row = downloadSheet3.createRow(0);
		row.setHeight((short) 592);
		cell = row.createCell((short) 0);
		cell.setCellValue(title);
		cell.setCellStyle(titleStyle);
		downloadSheet3.addMergedRegion(new Region(0, (short) 0, 0, (short) 3));
		String numtitle = "序号";
		// Taken before the loop, while rowcount3 still points at the header row, so the freeze
		// falls just below that header.
		int rowSplit = rowcount3+1;
		if (list != null && !list.isEmpty()) {
			DicModel dicModel = null;
			for (int i = 0; i < list.size(); i++) {
				dicModel = (DicModel) list.get(i);
				row = downloadSheet3.createRow(rowcount3);
				cell = row.createCell((short) 0);
				
				cell.setCellStyle(headStyle);
				// Only the first element gets the "序号" label, header styles and the column widths;
				// later rows keep default styling.
				if(i == 0){
					cell.setCellValue(numtitle);
					downloadSheet3.setColumnWidth((short)i, (short) (999.6000000000001 * numtitle.length()));
				}else{
					cell.setCellValue(i);
				}
				
				cell = row.createCell((short) 1);
				cell.setCellValue(dicModel.getDicID());
				if(i == 0){
					// Width 0 hides the dictionary ID column while keeping its values in the
					// sheet.
					downloadSheet3.setColumnWidth((short)(1), (short) (0));
					cell.setCellStyle(headStyle);
				}
				
				cell = row.createCell((short) 2);
				cell.setCellValue(dicModel.getDicName());
				if(i == 0){
					downloadSheet3.setColumnWidth((short)(2), (short) (999.6000000000001 * dicModel.getDicName().length()));
					cell.setCellStyle(headStyle);
				}
				
				cell = row.createCell((short) 3);
				cell.setCellValue(dicModel.getDicText());
				if(i == 0){
					downloadSheet3.setColumnWidth((short)(3), (short) (999.6000000000001 * dicModel.getDicText().length()));
					cell.setCellStyle(headStyle);
				}
				rowcount3++;
			}
			downloadSheet3.createFreezePane(1, rowSplit);
			
			//隐藏
			downloadSheet3.addMergedRegion(new Region(0, (short) 4, rowcount3-1, (short) 255));
			downloadSheet3.addMergedRegion(new Region(rowcount3, (short) 0, 65535, (short) 255));
		}
	}

	// 分段导出 Sheet1的数据
	public void ContinueSheet1Export(Collection co) throws Exception {
		Iterator it = co.iterator();
		DBRow dbrow = null;
		int num = 1;
		while (it.hasNext()) {
			row = downloadSheet1.createRow(rowcount1 + 1);
			dbrow = (DBRow) it.next();
			toTextRow(dbrow, num);
			rowcount1++;
			num++;
		}
	}

	// 分段导出 Sheet2的数据
	public void ContinueSheet2Export(Collection co) throws Exception {
		Iterator it = co.iterator();
		DBRow dbrow = null;
		// Freezes column 0 and every row written so far, so the header rows stay fixed.
		downloadSheet2.createFreezePane(1, rowcount2+1);
		int num = 1;
		while (it.hasNext()) {
			row = downloadSheet2.createRow(rowcount2 + 1);
			dbrow = (DBRow) it.next();
			// num advances only for visible rows, so a FORMTYPE=HIDDEN row leaves no gap in the
			// visible numbering.
			if(toSheet1TextRow(dbrow, num))
				num++;
			rowcount2++;
		}

		TemplateUtil tu = new TemplateUtil();
		Map map = tu.bottomRemark();
		// This extra increment leaves one blank row between the data and the remarks.
		rowcount2++;
		// Each outer entry writes its key as a heading in column 1, followed by one row per inner
		// entry with its key in column 1 and its value in column 2; the order follows the map
		// returned by bottomRemark.
		Iterator mapItr = map.entrySet().iterator();
		while (mapItr.hasNext()) {
			Map.Entry entry = (Map.Entry) mapItr.next();
			String key = (String) entry.getKey();
			row = downloadSheet2.createRow(rowcount2 + 1);
			cell = row.createCell((short) 1);
			cell.setCellValue(key);
			cell.setCellStyle(this.noteStyle);
			rowcount2++;
			Map value = (Map) entry.getValue();
			Iterator valItr = value.entrySet().iterator();
			while (valItr.hasNext()) {
				Map.Entry valEntry = (Map.Entry) valItr.next();
				String valKey = (String) valEntry.getKey();
				row = downloadSheet2.createRow(rowcount2 + 1);
				cell = row.createCell((short) 1);
				cell.setCellValue(valKey);
				cell.setCellStyle(this.noteStyle);
				String valValue = (String) valEntry.getValue();
				cell = row.createCell((short) 2);
				cell.setCellValue(valValue);
				cell.setCellStyle(this.noteStyle);
				rowcount2++;
			}
		}
		//隐藏
		downloadSheet2.addMergedRegion(new Region(0, (short) 9, rowcount2, (short) 255));
		downloadSheet2.addMergedRegion(new Region(rowcount2+1, (short) 0, 65535, (short) 255));
	}

	/**
	 * Writes the sheet 2 header in row 2. k counts the ROWNUM_ fields skipped so far, so columns
	 * stay packed: fields [ROWNUM_, CODE, NAME] put CODE in column 1 and NAME in column 2.
	 */
	private void toSheet2HeadRow(DBRow dbrow, HSSFSheet downloadSheet) {
		row = downloadSheet.createRow(2);
		short k = 0;
		Object obj = null;
		String head = "";
		DataField outField = null;
		
		cell = row.createCell((short) 0);
		String numtitle = "序号";
		downloadSheet.setColumnWidth((short)0, (short) (999.6000000000001 * numtitle.length()));
		cell.setCellValue(numtitle);
		cell.setCellStyle(this.headStyle);
		
		for (int i = 0; i < dbrow.size(); i++) {
			obj = dbrow.get(i);
			outField = (DataField) obj;

			if (outField.getFieldID().equals("ROWNUM_")) {
				k++;
				continue;
			}
			if (!bdata) {
				head = outField.getFieldID();
			} else {
				head = loadSheet1HeadValue(outField.getFieldID());
			}
			cell = row.createCell((short) (i - k + 1));
			// A CODE field always gets width 0, whatever its header text.
			if("CODE".equalsIgnoreCase(outField.getFieldID())){
				downloadSheet.setColumnWidth((short)(i - k + 1), (short) (0));
			}else if (head != null && head.length() > 0) {
				downloadSheet.setColumnWidth((short)(i - k + 1), (short) (999.6000000000001 * head.length()));
			}
			cell.setCellValue(head);
			cell.setCellStyle(this.headStyle);
		}
	}

	/**
	 * Same column packing as toSheet2HeadRow, using loadHeadValue for headers; the freeze also
	 * fixes the columns up to the locked one.
	 */
	private void toHeadRow(DBRow dbrow, HSSFSheet downloadSheet) {
		row = downloadSheet.createRow(1);
		short k = 0;
		Object obj = null;
		String head = "";
		DataField outField = null;
		String numtitle = "序号";
		int colSplit = 1;
		cell = row.createCell((short) 0);
		downloadSheet.setColumnWidth((short)0, (short) (999.6000000000001 * numtitle.length()));
		cell.setCellValue(numtitle);
		cell.setCellStyle(this.headStyle);
		for (int i = 0; i < dbrow.size(); i++) {
			obj = dbrow.get(i);
			outField = (DataField) obj;

			if (outField.getFieldID().equals("ROWNUM_")) {
				k++;
				continue;
			}
			if (!bdata) {
				head = outField.getFieldID();
			} else {
				head = loadHeadValue(outField.getFieldID());
			}
			cell = row.createCell((short) (i - k + 1));
			// lockedCol must be non-null here. A locked field at i = 3 with k = 1 sits in column
			// 3, so colSplit 4 freezes columns 0..3.
			if(lockedCol.equalsIgnoreCase(outField.getFieldID())){
				colSplit = i-k+2;
			}
			if (head != null && head.length() > 0) {
				downloadSheet.setColumnWidth((short)(i - k + 1), (short) (999.6000000000001 * head.length()));
			}
			cell.setCellValue(head);
			cell.setCellStyle(this.headStyle);
		}
		//锁定序号列
		downloadSheet.createFreezePane(colSplit, rowcount1 + 1);
	}

	/**
	 * Writes one data row into the current row cursor and returns false when the row carries
	 * FORMTYPE=HIDDEN (case-insensitive). A hidden row gets height 0 but keeps its cells.
	 */
	private boolean toSheet1TextRow(DBRow dbrow, Integer num) {
		short k = 0;
		DataField outField = null;
		Object obj = null;
		String value = null;
		boolean flag = false;
		cell = row.createCell((short) 0);
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		// num reaches setCellValue(double) through unboxing, so the stored sequence value is
		// numeric.
		cell.setCellValue(num);
		cell.setCellStyle(headStyle);
		for (int i = 0; i < dbrow.size(); i++) {
			obj = dbrow.get(i);
			outField = (DataField) obj;
			if (outField.getFieldID().equals("ROWNUM_")) {
				k++;
				continue;
			}
			// Null field values become empty strings before the dictionary lookup.
			if (outField.getValue() != null) {
				value = outField.getValue().toString();
			} else {
				value = "";
			}
			if("HIDDEN".equalsIgnoreCase(value) && "FORMTYPE".equalsIgnoreCase(outField.getFieldID())){
				flag = true;
			}
			String text = "";
			if (!bdata) {
				text = value == null ? "" : value;
			} else {
				text = loadSheet1DicValue(value, outField.getFieldID());
			}
			cell = row.createCell((short) (i - k + 1));
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			cell.setCellValue(text);
		}
		if(flag){
			row.setHeight((short) 0);
		}
		return !flag;
	}

	/**
	 * Same column packing as the header methods, so each value lands under its header.
	 */
	private void toTextRow(DBRow dbrow, Integer num) {
		short k = 0;
		DataField outField = null;
		Object obj = null;
		String value = null;
		cell = row.createCell((short) 0);
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setCellValue(num);
		cell.setCellStyle(headStyle);
		for (int i = 0; i < dbrow.size(); i++) {
			obj = dbrow.get(i);
			outField = (DataField) obj;
			if (outField.getFieldID().equals("ROWNUM_")) {
				k++;
				continue;
			}
			if (outField.getValue() != null) {
				value = outField.getValue().toString();
			} else {
				value = "";
			}

			String text = "";
			if (!bdata) {
				text = value == null ? "" : value;
			} else {
				text = loadDicValue(value, outField.getFieldID());
			}
			cell = row.createCell((short) (i - k + 1));
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			
			if(outField.getFieldID() != null){
				// Column hiding is applied to sheet 1 directly, whatever sheet the current row
				// belongs to.
				if(hideCols.contains(outField.getFieldID().toUpperCase())){
					if(downloadSheet1.getColumnWidth((short)(i - k + 1)) > 0)
						downloadSheet1.setColumnWidth((short)(i - k + 1), (short) (0));
				}
			}
			
			cell.setCellValue(text);
		}
	}

	/**
	 * Must run after every Export and Continue call; it writes the full workbook to the last
	 * stored stream and flushes it without closing it.
	 */
	public void EndExport() throws Exception {
		wb.write(out);
		out.flush();
	}
	
	/**
	 * Per-column cache of formats, so blank rows reuse one style per column instead of creating
	 * one per cell; .xls workbooks cap the number of cell styles.
	 */
	private Map cellType = new HashMap();
    
    private HSSFCellStyle getCellStyle(int celNum){
    	String tabCodeType = null;
    	HSSFCellStyle cellStyle;
    	//检查此列的格式是否存在，已有则直接设定
		if(!cellType.containsKey(celNum)){
			cellStyle = wb.createCellStyle(); 
			
			//添加新的格式
			if(cellStyleMap.containsKey(celNum)){
				tabCodeType = cellStyleMap.get(celNum).toString();
				if("VARCHAR2".equals(tabCodeType)){
					cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("@")); 
					cellType.put(celNum, cellStyle);
				}else if("NUMBER".equals(tabCodeType)){
					cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("0")); 
					cellType.put(celNum, cellStyle);
				}else if("TIMESTAMP".equals(tabCodeType)){
					cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm")); 
					cellType.put(celNum, cellStyle);
				}else if("DATE".equals(tabCodeType)){
					cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy")); 
					cellType.put(celNum, cellStyle);
				}else if("CLOB".equals(tabCodeType)){
					cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("@")); 
					cellType.put(celNum, cellStyle);
				}else{
					cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("@")); 
					cellType.put(celNum, cellStyle);
				}
			}else{
				cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("@")); 
				cellType.put(celNum, cellStyle);
			}
		}else{
			cellStyle = (HSSFCellStyle) cellType.get(celNum);
		}
    	return cellStyle;
    }
}
