/*
 * Builds a three-sheet Excel 97 (.xls) workbook with Apache POI HSSF. Sheet 0 holds column heads
 * and data rows, sheet 1 holds guide rows followed by remark notes, and sheet 2 lists dictionary
 * entries. A caller first runs an Export...TitleAndHead method for a sheet, which also stores the
 * output stream, then appends rows with the matching Continue... method, and finally calls
 * EndExport to write the whole workbook. Row positions come from counters kept by TemplateAbstract
 * (rowcount1, rowcount2, rowcount3). The shared row and cell fields act as cursors, so the row
 * helpers fill whichever row the caller created last. Large merged regions to the right of and
 * below the used area are added afterwards to keep those cells from being selected.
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
 * Each instance owns one workbook and so produces a single file; the styles and fonts made in the
 * constructor belong to that workbook and cannot be applied in another.
 */
public class PersonExcelTemplate extends TemplateAbstract{

	private HSSFWorkbook wb = new HSSFWorkbook();
	HSSFSheet downloadSheet1;//数据指标项
	HSSFSheet downloadSheet2;//填写指南
	HSSFSheet downloadSheet3;//字典项
	//标题行
	HSSFCellStyle titleStyle;
	//头行
	HSSFCellStyle headStyle;
	//数据行
	HSSFCellStyle dataStyle;
	//备注
	HSSFCellStyle noteStyle;
	HSSFDataFormat dataFormat;
	HSSFFont headFont; //字体风格 
	HSSFFont titleFont;//标题字体格式
	HSSFFont dataFont;
	HSSFFont noteFont;
	
	/**
	 * Shared cursors: the Continue methods create a row here before calling toTextRow or
	 * toSheet1TextRow, which add cells to it without taking the row as an argument.
	 */
	HSSFRow row = null;
	HSSFCell cell = null;

	public PersonExcelTemplate() {
		super();
		// Sheets are created in this order, so they sit at indexes 0, 1 and 2 for the later
		// setSheetName calls.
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

		headFont.setFontHeightInPoints((short) 12);
		headFont.setColor(HSSFColor.DARK_BLUE.index);
		headFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		
		titleFont.setFontHeightInPoints((short) 14);
		titleFont.setColor(HSSFColor.BLACK.index);
		titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

		dataFont.setFontHeightInPoints((short) 10);
		dataFont.setColor(HSSFColor.LIGHT_BLUE.index);
		// Weight 500 lies between the normal weight (400) and the bold weight (700).
		dataFont.setBoldweight((short) 500);
		
		noteFont.setColor(HSSFColor.DARK_RED.index);
		noteFont.setFontHeightInPoints((short) 10);

		titleStyle.setFont(titleFont);
		// The title, head and data styles all use the builtin text format, so values typed into
		// these cells stay text.
		titleStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));
		titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		titleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
		titleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		titleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		titleStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		titleStyle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
		titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		titleStyle.setLocked(true);
		
		headStyle.setFont(headFont);
		headStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));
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
		dataStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));
		dataStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		dataStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		dataStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
		dataStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		dataStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		dataStyle.setWrapText(true);
		dataStyle.setLocked(true);	
		
		// The note style sets only a font, with no borders or fill.
		noteStyle.setFont(noteFont);
	}

	/**
	 * Writes the title in row 0 and the heads in row 1 of the data sheet. The first DBRow of the
	 * collection is used only to learn the field list, and no data values are written; entries
	 * must be DBRow objects holding DataField items.
	 */
	public void ExportSheet1TitleAndHead(OutputStream outStream,Collection collection,String title) throws Exception {
		// The stream is only stored here; EndExport is what writes to it.
		out = outStream;
		wb.setSheetName(0,"数据指标项");
		//output a title for the sheet
		row = downloadSheet1.createRow((short) 0);
		// Row height is in twentieths of a point, so 29.6 points becomes 592.
		row.setHeight((short) (29.6 * 20));
		cell = row.createCell((short) 0);
		cell.setCellValue(title);
		cell.setCellStyle(titleStyle);

		//按列输入表头信息
		//计算集合数据列数
		int regSize=0;
			// Counts the fields of the first row other than ROWNUM_, then subtracts one so that
			// regSize+1 is the last data column, with the serial column at 0. Example: ROWNUM_
			// plus five fields gives 5, then 4, so the title merges columns 0 to 5.
			Iterator itSize = collection.iterator();
			DBRow dbrow=null;
			Object obj=null;
			DataField outField=null;
        	if(itSize.hasNext()){
	        	dbrow = (DBRow) itSize.next();
	        	for(int i=0;i<dbrow.size();i++){
	        		obj = dbrow.get(i);
	        		outField = (DataField) obj;
	        		if(!outField.getFieldID().equals("ROWNUM_")){
	        			regSize++;
	        		}
	        	}
        	}
        	// An empty collection leaves regSize at 0, so the title still spans columns 0 and 1.
        	if(regSize > 0){
        		regSize = regSize-1;
        	}
		// The region after this one starts at regSize+2, the first column past the title span, and
		// runs to column 255 and row 65535, the last column and row of an .xls sheet.
		downloadSheet1.addMergedRegion(new Region((short)0,(short)0,(short)0,(short)(regSize+ 1)));
		// 用于锁定右侧不允许选择
		downloadSheet1.addMergedRegion(new Region((short)0,(short)(regSize + 2),65535,(short)255));
		// A second iterator is needed because itSize has already consumed the first row.
		Iterator it = collection.iterator();
		if(it.hasNext()){
			dbrow = (DBRow) it.next();
			toHeadRow(dbrow,downloadSheet1);
		}
	}
	
	/**
	 * 针对无数据
	 * @param outStream
	 * @param collection
	 * @param title
	 * @throws Exception
	 */
	public void ExportSheet1NoDataTitleAndHead(OutputStream outStream,Collection collection,String title) throws Exception {
		// Used when there are no data rows: each DBRow describes one column by its CODE and NAME
		// values, and the sheet gets rownum blank numbered rows. NAME must be non-null in every
		// entry because it is read with toString.
		out = outStream;
		wb.setSheetName(0,"数据指标项");
		//output a title for the sheet
		String numtitle = "序号";
		row = downloadSheet1.createRow((short) 0);
		row.setHeight((short) (29.6 * 20));
		cell = row.createCell((short) 0);
		cell.setCellValue(title);
		cell.setCellStyle(titleStyle);
		// The title spans column 0 plus one column per entry; four entries merge columns 0 to 4.
		downloadSheet1.addMergedRegion(new Region((short)0,(short)0,(short)0,(short)collection.size()));//标题占用表格上面的数据行

		row = downloadSheet1.createRow((short) 1);
		cell = row.createCell((short) 0);
		// Width is in 1/256 of a character; 333.2*3 per character gives 1999 for the two-character
		// serial head.
		downloadSheet1.setColumnWidth((short) 0,(short)(333.2*3*numtitle.length()));
		cell.setCellValue(numtitle);
		cell.setCellStyle(headStyle);
		Iterator dicIt = collection.iterator();
 		DBRow dbrow=null;
		int colnum = 1;
		int colSplit = 1;//锁定多少列
		while(dicIt.hasNext()){
			dbrow = (DBRow) dicIt.next();
			cell = row.createCell((short) colnum);
			// Columns whose upper-cased CODE is in hideCols get width 0, and the others are sized
			// from the NAME length. Entries without a CODE keep the default width.
			if(dbrow.getValue("CODE") != null){
				//是否显示
	 			if(hideCols.contains(dbrow.getValue("CODE").toString().toUpperCase())){
	 				if(downloadSheet1.getColumnWidth((short)colnum)> 0){
	 					downloadSheet1.setColumnWidth((short) colnum, (short) 0);
	 				}
	 			}else{
	 				downloadSheet1.setColumnWidth((short) colnum,(short)(333.2*3*dbrow.getValue("NAME").toString().length()));
	 			}		
			}
			// Here colSplit is the column index plus two, so the freeze covers the locked column
			// and the one after it. A locked column at index 3 gives 5, freezing columns 0 to 4.
			if(dbrow.getValue("CODE") != null && lockedCol.equalsIgnoreCase(dbrow.getValue("CODE").toString().toUpperCase())){
				colSplit = colnum+2;
			}
			cell.setCellValue(dbrow.getValue("NAME").toString());
			cell.setCellStyle(headStyle);
			colnum++;
		}
		//生成空数据行,并设置样式
		for(int i=1;i<=rownum;i++){					
			// Each blank row goes just below the last written row and advances rowcount1. Column 0
			// gets the serial number in the head style, and cells 1 through colnum (one past the
			// last head column after the loop's final increment) get the cached per-column format.
			row = downloadSheet1.createRow(rowcount1+1);
			cell = row.createCell(0);
			cell.setCellStyle(headStyle);
			cell.setCellValue(i);
			for(int j=1;j<=colnum;j++){					
				cell = row.createCell(j);
				cell.setCellStyle(getCellStyle(j));
			}
			rowcount1++;
			
		}
		//冻结锁定列及标题、表头行
		downloadSheet1.createFreezePane(colSplit, 2);
		
		// 用于锁定数据列右侧不允许选择
		downloadSheet1.addMergedRegion(new Region((short)0,(short) colnum,rowcount1,(short)255));
		// 用于锁定底部不允许选择
		downloadSheet1.addMergedRegion(new Region(rowcount1+1,(short)0,65535,(short)255));
	}
	
	/**
	 * Sets up the guide sheet with a hidden row 0 carrying the template code between @ markers,
	 * the title in row 1 and the heads in row 2. The column span comes from the first DBRow
	 * exactly as for the data sheet.
	 */
	public void ExportSheet2TitleAndHead(OutputStream outStream,Collection collection,String title) throws Exception {
		out = outStream;
		wb.setSheetName(1,"填写指南");
		//按列输入表头信息
		//计算集合数据列数
		int regSize=0;
			Iterator itSize = collection.iterator();
			DBRow dbrow=null;
			Object obj=null;
			DataField outField=null;
        	if(itSize.hasNext()){
	        	dbrow = (DBRow) itSize.next();
	        	for(int i=0;i<dbrow.size();i++){
	        		obj = dbrow.get(i);
	        		outField = (DataField) obj;
	        		if(!outField.getFieldID().equals("ROWNUM_")){
	        			regSize++;
	        		}
	        	}
        	}
        	if(regSize > 0){
        		regSize = regSize-1;
        	}
        	row = downloadSheet2.createRow((short) 0);
    		row.setHeight((short) (16.8 * 20));
    		cell = row.createCell((short) 0);
    		cell.setCellValue("模板号：@"+tabCode+"@");
    		//模板号行，设置为隐藏
	    	downloadSheet2.addMergedRegion(new Region((short)0,(short)0,(short)0,(short)(regSize + 1)));
			// Height 0 hides the row while its text stays in the file.
			row.setHeight((short) (0));
    		row = downloadSheet2.createRow((short) 1);
    		row.setHeight((short) (29.6 * 20));
    		cell = row.createCell((short) 0);
    		cell.setCellValue(title);
    		cell.setCellStyle(titleStyle);
    		downloadSheet2.addMergedRegion(new Region((short)1,(short)0,(short)1,(short)(regSize + 1)));
    		
			Iterator it = collection.iterator();
			if(it.hasNext()){
				dbrow = (DBRow) it.next();
				toSheet2HeadRow(dbrow,downloadSheet2);
			}
	}
	
	/**
	 * Writes the dictionary sheet in one pass: the title goes in row 0, then one row per DicModel
	 * starting at rowcount3. The first list element serves as the header row, since its values
	 * become heads and set the column widths; later elements are numbered from 1. A null or empty
	 * list leaves only the title, with no freeze pane or regions.
	 */
	public void ExportSheet3TitleAndHeadAndData(OutputStream outStream,ArrayList list, String title)throws Exception
	{
		out = outStream;
		wb.setSheetName(2,"业务字典");
		//output a title for the sheet
		row = downloadSheet3.createRow((short) 0);
		row.setHeight((short) (29.6 * 20));
		cell = row.createCell((short) 0);
		cell.setCellValue(title);
		cell.setCellStyle(titleStyle);
		downloadSheet3.addMergedRegion(new Region((short)0,(short)0,(short)0,(short)(3)));
		//output code table data
		
		String numtitle = "序号";
		// Captured before the loop so the freeze stops just below the first written row, the
		// header.
		int rowSplit = rowcount3+1;
	if(list!=null&&!list.isEmpty()){	
			//输出字典数据集合
			DicModel dicModel = null;
			for(int i = 0;i<list.size();i++)
			{
				dicModel = (DicModel) list.get(i);
				// Rows start at rowcount3, which must already point below the title in row 0.
				row = downloadSheet3.createRow(rowcount3);
				//首行为表头
				cell = row.createCell((short) 0);
				cell.setCellStyle(headStyle);
	            if(i==0){
	            	cell.setCellValue(numtitle);
	            	downloadSheet3.setColumnWidth((short) i,(short)(333.2*3*numtitle.length()));
	            }else{
	            	// The index doubles as the serial number, so the second element shows 1.
	            	cell.setCellValue(i);
	            }
	            cell = row.createCell((short) 1);
	            cell.setCellValue(dicModel.getDicID());
	            if(i==0){
	            	// Column 1 holds the ID at width 0, so it is in the file but hidden.
	            	downloadSheet3.setColumnWidth((short) 1,(short)(0));
	            	cell.setCellStyle(headStyle);
	            }
	            cell = row.createCell((short) 2);
	            cell.setCellValue(dicModel.getDicName());
	            if(i==0){
	            	downloadSheet3.setColumnWidth((short) 2,(short)(333.2*3*dicModel.getDicName().length()));
	            	cell.setCellStyle(headStyle);
	            }
	            cell = row.createCell((short) 3);
	            cell.setCellValue(dicModel.getDicText());
	            if(i==0){
	            	downloadSheet3.setColumnWidth((short) 3,(short)(333.2*3*dicModel.getDicText().length()));
	            	cell.setCellStyle(headStyle);
	            }
				rowcount3++;
			}
			//冻结首列及表头
			downloadSheet3.createFreezePane(1, rowSplit);
			
			// Blocks columns 4 to 255 over the used rows; the next region covers everything from
			// rowcount3 down, the row after the last entry.
			downloadSheet3.addMergedRegion(new Region((short)0,(short)4,rowcount3-1,(short)255));
			// 用于锁定底部不允许选择
			downloadSheet3.addMergedRegion(new Region(rowcount3,(short)0,65535,(short)255));
		}
	}
	
	/**
	 * 数据部分，数据部分以集合的形式
	 */
	public void ContinueSheet1Export(Collection collection) throws Exception {
		// Appends data rows to sheet 0 below rowcount1, and a null collection adds nothing. Serial
		// numbers restart at 1 on each call, while row positions continue from the counter.
		if(collection == null){
			return;
		}
        Iterator it=collection.iterator();
        DBRow dbrow = null;
        int num = 1;
    	 while(it.hasNext()) 
    	 {
    		 // The row must be created into the shared field before toTextRow runs, because that
    		 // method writes into it.
    		 row = downloadSheet1.createRow(rowcount1+1);
    		 dbrow = (DBRow) it.next();
    		 toTextRow(dbrow,num);
    		 rowcount1++;
    		 num++;
    	 }    	
    }
	
	/**
	 * Appends guide rows to sheet 1, then a remark block from TemplateUtil.bottomRemark, then the
	 * blocking regions. Unlike ContinueSheet1Export there is no null check, so the collection must
	 * be non-null.
	 */
	public void ContinueSheet2Export(Collection collection) throws Exception {
		
        Iterator it=collection.iterator();
        DBRow dbrow = null;
        // The freeze is set before any row is added, so it freezes column 0 and rows 0 to the
        // current rowcount2.
        downloadSheet2.createFreezePane(1, rowcount2+1);
        int num = 1;
    	 while(it.hasNext()) 
    	 {
    		 row = downloadSheet2.createRow(rowcount2+1);
    		 dbrow = (DBRow) it.next();
    		 // num advances only for visible rows, while rowcount2 advances for every row.
    		 // Example: visible, hidden, visible get 1, 2, 2, and the middle row is collapsed.
    		 if(toSheet1TextRow(dbrow,num)){
    			 num++;
    		 }
    		 rowcount2++;
    	 }
    	 //提示详细信息
    	 TemplateUtil templateUtil = new TemplateUtil();
    	 Map map = templateUtil.bottomRemark();
    	 // The extra step leaves a blank row between the guide rows and the remarks.
    	 rowcount2++;
    	 // Each outer key becomes a heading in column 1. Its value must be a Map of String to
    	 // String, written one pair per row with the key in column 1 and the value in column 2.
    	 // Row order follows the maps' iteration order.
    	 Iterator mapItr = map.entrySet().iterator(); 
    	 while (mapItr.hasNext()) { 
    		    Map.Entry entry = (Map.Entry) mapItr.next(); 
    		    String key = (String) entry.getKey();
    			row = downloadSheet2.createRow(rowcount2+1);
    			cell = row.createCell((short) 1);
    			cell.setCellValue(key);
    			cell.setCellStyle(noteStyle);
    			rowcount2++;
    		    Map value = (Map) entry.getValue(); 
    		    Iterator valItr = value.entrySet().iterator(); 
    		    while(valItr.hasNext()){
    		    	Map.Entry valEntry = (Map.Entry) valItr.next(); 
    			    String valKey = (String) valEntry.getKey();
    				row = downloadSheet2.createRow(rowcount2+1);
    				cell = row.createCell((short) 1);
    				cell.setCellValue(valKey);
    				cell.setCellStyle(noteStyle);
    				String valValue = (String) valEntry.getValue();
    				cell = row.createCell((short) 2);
    				cell.setCellValue(valValue);
    				cell.setCellStyle(noteStyle);
    				rowcount2++;
    		    }
    		}

    	//锁定第10列之后的区域
    	 downloadSheet2.addMergedRegion(new Region((short)0,(short)9,rowcount2,(short)255));
    	 // 用于锁定底部不允许选择
    	 downloadSheet2.addMergedRegion(new Region(rowcount2+1,(short)0,65535,(short)255));
    }

	/**
	 * 输出表格头部代码项内容
	 * @param dbrow
	 * @param downloadSheet 
	 */
	private void toSheet2HeadRow(DBRow dbrow, HSSFSheet downloadSheet){
		// Column 0 gets the serial head, and each field other than ROWNUM_ goes to column i-k+1,
		// where k counts the ROWNUM_ fields already passed. With fields ROWNUM_, A, B, A lands in
		// column 1 and B in column 2.
		row = downloadSheet.createRow((short) 2);
		short k=0;
		Object obj=null;
		String head = "";
		DataField outField=null;
		cell = row.createCell((short) 0);
		String numtitle = "序号";
		downloadSheet.setColumnWidth((short) 0,(short)(333.2*3*numtitle.length()));
		cell.setCellValue(numtitle);
		cell.setCellStyle(headStyle);
		for(int i=0;i<dbrow.size();i++){
			obj = dbrow.get(i);
			outField = (DataField) obj;
			if(outField.getFieldID().equals("ROWNUM_")){
				k++;
			}else{
		 		// With bdata false the raw field ID is shown; otherwise loadSheet1HeadValue
		 		// supplies the heading.
		 		if(!bdata){
		 			head = outField.getFieldID();
		 		}else{
		 			head = loadSheet1HeadValue(outField.getFieldID());		
		 		}
				cell = row.createCell((short) (i-k+1));
				// A field named CODE in any case gets width 0, which hides it. Other widths follow
				// the heading length, and a null or empty heading keeps the default width.
				if("CODE".equalsIgnoreCase(outField.getFieldID())){
					downloadSheet.setColumnWidth((short) (i-k+1),(short)0);
				}else{
					if(head != null && head.length() > 0)
						downloadSheet.setColumnWidth((short) (i-k+1),(short)(333.2*3*head.length()));
				}
				cell.setCellValue(head);
				cell.setCellStyle(headStyle);
			}
		}
	}
	
	/**
	 * 输出表格头部代码项内容
	 * @param dbrow
	 */
	private void toHeadRow(DBRow dbrow,HSSFSheet downloadSheet1){
		//实例化行对象
		row = downloadSheet1.createRow((short) 1);
		// Writes the data sheet's heads in row 1 with the same column mapping as toSheet2HeadRow,
		// but takes headings from loadHeadValue and sets the freeze pane here.
		short k=0;
		Object obj=null;
		String head = "";
		DataField outField=null;
		String numtitle = "序号";
		int colSplit = 1;//锁定多少列
		cell = row.createCell((short) 0);
		downloadSheet1.setColumnWidth((short) 0,(short)(333.2*3*numtitle.length()));
		cell.setCellValue(numtitle);
		cell.setCellStyle(headStyle);
		for(int i=0;i<dbrow.size();i++){
			obj = dbrow.get(i);
			outField = (DataField) obj;
			if(outField.getFieldID().equals("ROWNUM_")){
				k++;
			}else{
		 		if(!bdata){
		 			head = outField.getFieldID();
		 		}else{
		 			//加载表头信息
		 			head = loadHeadValue(outField.getFieldID());		
		 		}
		 		//实例化每一列
				cell = row.createCell((short) (i-k+1));
				// colSplit is the locked column's index plus one, so that column is the last
				// frozen one; a match in column 3 freezes columns 0 to 3. Without a match only the
				// serial column is frozen. Rows 0 to rowcount1 are frozen.
				if(lockedCol.equalsIgnoreCase(outField.getFieldID())){
					colSplit = i-k+2;
				}
				if(head != null && head.length() > 0)
					downloadSheet1.setColumnWidth((short) (i-k+1),(short)(333.2*3*head.length()));
				cell.setCellValue(head);
				cell.setCellStyle(headStyle);
			}
		}
		//冻结至锁定列及表头行
		downloadSheet1.createFreezePane(colSplit, rowcount1+1);
	}
	
	
	/**
	 * 输出文本行模式
	 * @param dbrow
	 * @param num
	 * @return 当前行未被隐藏时返回true
	 */
	private boolean toSheet1TextRow(DBRow dbrow,Integer num){
		// Fills the shared row with the serial number in column 0 and field values in columns
		// shifted past ROWNUM_, as in the head row. Every cell is string-typed, and only column 0
		// gets a style.
		short k=0;
		DataField outField=null;
		Object obj=null;
		String value = null;
		boolean flag = false;
		//创建每一列的单元格
		cell = row.createCell((short)0);
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setCellValue(num);
		cell.setCellStyle(headStyle);
		String cellValue;
		for(int i=0;i<dbrow.size();i++){
    		obj = dbrow.get(i);
    		outField = (DataField) obj;
    		if(outField.getFieldID().equals("ROWNUM_")){
    			k++;
    		}else{
    			// A null field value becomes an empty string, so value is never null below.
    			if(outField.getValue() != null){
    				value = outField.getValue().toString();
    			}else{
    				value = "";
    			}
    			//FORMTYPE值为"HIDDEN"，说明 当前行需要被隐藏
    			if("HIDDEN".equalsIgnoreCase(value) && "FORMTYPE".equalsIgnoreCase(outField.getFieldID())){
    				flag = true;
    			}
    			if(!bdata){
    				if(value == null){
    					cellValue = "";
    				}else{
    					cellValue = value;
    				}
    			}else{
    				// With bdata set, loadSheet1DicValue maps the raw value of this field to the
    				// text that is written.
    				cellValue = loadSheet1DicValue(value,outField.getFieldID());	
    			}
        		// 赋值        
    			cell = row.createCell((short)(i-k+1));
    			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
    			cell.setCellValue(cellValue);
    		}
    	}			
		if(flag){
			row.setHeight((short)(0));
		}
		return !flag;
	}
	
	/**
	 * 内容输出表格
	 */
	private void toTextRow(DBRow dbrow, Integer num) {
		
		// Writes one data row into the shared row: the serial number goes in column 0, and each
		// non-ROWNUM_ field goes to column i-k+1 with an optional dictionary lookup and a
		// per-column format.
		short k=0;
		DataField outField=null;
		Object obj=null;
		String value = null;
		//创建每一列的单元格
		cell = row.createCell((short)0);
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setCellValue(num);
		cell.setCellStyle(headStyle);
		String cellValue;
		for(int i=0;i<dbrow.size();i++){
    		obj = dbrow.get(i);
    		outField = (DataField) obj;
    		if(outField.getFieldID().equals("ROWNUM_")){
    			k++;
    		}else{
    			if(outField.getValue() != null){
    				value = outField.getValue().toString();
    			}else{
    				value = "";
    			}
    			String fieldId = "";
    			if(outField.getFieldID() != null ){
    				fieldId = outField.getFieldID().toUpperCase();
    			}
    			if(!bdata){
    				if(value == null){
    					cellValue = "";
    				}else{					
    					cellValue = value;
    				}
    			}else if("NID".equals(fieldId) || "MID".equals(fieldId) || "KID".equals(fieldId) || "GID".equals(fieldId)){
    				cellValue = value;
    			}else{
    				cellValue = loadDicValue(value,outField.getFieldID());	
    			}
        		// 赋值，并设置样式        
    			cell = row.createCell((short)(i-k+1));
    			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
    			//隐藏列--开始
    			if(outField.getFieldID() != null){
	    			// A field listed in hideCols narrows its column to 0; the width check means
	    			// the width is set only the first time.
	    			if(hideCols.contains(outField.getFieldID().toUpperCase())){
	    				if(downloadSheet1.getColumnWidth((short)(i-k+1))> 0){
	    					downloadSheet1.setColumnWidth((short)(i-k+1), (short) 0);
	    				}    				
	    			}
    			}
	            //--结束
    			cell.setCellValue(cellValue);
    			// The style key is i+1, the field position counting ROWNUM_ fields, while the cell
    			// sits in column i-k+1. With fields ROWNUM_, A, A goes to column 1 with style key
    			// 2.
    			cell.setCellStyle(getCellStyle(i+1));
    		}
    	}
	}

	/**
	 * Writes every sheet built so far to the stream stored by the last Export method, then flushes
	 * it. The stream is not closed, so closing it stays with the caller.
	 */
	public void EndExport() throws Exception {
		wb.write(out);
		//刷新输出流
		out.flush();
	}
	
	/**
	 * Caches one data-format style per column number, filled lazily by getCellStyle, so rows share
	 * a style instead of creating one per cell.
	 */
	private Map cellType = new HashMap(); 

	/**
	 * 获取列的样式
	 * @param celNum  从1开始
	 * @return
	 */
	private HSSFCellStyle getCellStyle(int celNum){
		// Looks up the column type in cellStyleMap. NUMBER maps to format "0", TIMESTAMP to
		// "m/d/yy h:mm" and DATE to "m/d/yy"; VARCHAR2, CLOB, any other type or a missing entry
		// map to text "@". The returned style sets only the data format, with no font, border or
		// fill.
		HSSFCellStyle cellStyle;
		String tabCodeType = null;
		// celNum is boxed to Integer for both maps, so cellStyleMap must be keyed by Integer for
		// its types to be found.
		if(!cellType.containsKey(celNum)){
			cellStyle = wb.createCellStyle();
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
