/*
 * Reads an uploaded spreadsheet into a template model and can mark the rows with errors in a copy
 * for download. getExcelData turns the title row into column indexes and each later row into cell
 * records, after optionally checking the titles against a stored template. renderExcel takes the
 * template and error maps saved in the HTTP session, repaints the flagged rows and writes the
 * workbook to a new file, which outExcel streams to the client. getPtcode, getIndex and
 * getIndexValueList link spreadsheet columns to database index ids and dictionary values.
 * filterTString cleans header and cell text for both readers.
 */
package com.galdario.exceltodb.services;

import com.galdario.exceltodb.dao.ExcelDealDao;
import com.galdario.exceltodb.dao.TemplateDAO;
import com.galdario.exceltodb.model.BkExcelData;
import com.galdario.exceltodb.model.BkExcelDataCell;
import com.galdario.exceltodb.model.BkExcelDic;
import com.galdario.exceltodb.model.BkExcelIndex;
import com.galdario.exceltodb.model.BkExcelTemplate;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public class ExcelImportService {

	/**
	 * 获取excel的数据，并生成维护模板结构
	 * @param workbook
	 * @param excelstartpos 标题行位置（从1开始）
	 * @param wb2003 是否2003版的excel
	 * @param flag 是否实例化模板，如果否，则检查excel标题内容
	 * @param templateid 模板id
	 * @return 模板结构，标题与模板不匹配时返回null
	 */
	public BkExcelTemplate getExcelData(Workbook workbook,String excelstartpos,boolean wb2003,boolean flag,String templateid){
		
		//读取第一个sheet,如果是多个sheet的时候，这里要做一些处理
		Sheet sheet = workbook.getSheetAt(0);
		//获取excel的标题行索引
		int titleRowIndex = Integer.parseInt(excelstartpos)-1;
		//获取标题行
		Row titlerow = sheet.getRow(titleRowIndex);
		//获取最后一行的索引
		int lastRowIndex = sheet.getLastRowNum();
		//读取最后一单元格的索引
		int lastCellIndex = titlerow.getLastCellNum();
		//excel说明这里只有一个模板和对应的index列表可以用来获取
		BkExcelTemplate template = new BkExcelTemplate();
		//如果是03的excel，那cell的样式则为HSSFCellStyle
		
		HSSFCellStyle hstyle = null;
		// One fresh default style per call, shared by every data cell, so each read cell loses its
		// own formatting.
		XSSFCellStyle xstyle = null;
		if(wb2003){
			hstyle = (HSSFCellStyle)workbook.createCellStyle();
		}else{
			xstyle = (XSSFCellStyle)workbook.createCellStyle();
		}
		//维护行标题，excel标题行数据,遍历excel每一列，取出标题栏数据，形成标题栏模型
		List<BkExcelIndex> excelIndexList = new ArrayList(); 
		// Title cells that are null, blank or of another type add no index, but excelIndexCode
		// keeps the real column j. So titles "A", blank, "C" give codes 0 and 2 only.
		for(int j=0;j<lastCellIndex;j++){
			//标题每列数据
			Cell cell =titlerow.getCell(j);
			BkExcelIndex excelIndex = new BkExcelIndex();
			// A missing cell is treated as blank so the switch never calls getCellType on null.
			switch (cell==null ? Cell.CELL_TYPE_BLANK : cell.getCellType()) {
			case Cell.CELL_TYPE_STRING:
				excelIndex.setExcelIndexCode(j);
				excelIndex.setExcelIndexName(filterTString(cell.getRichStringCellValue().getString()));
				excelIndexList.add(excelIndex);
				break;
			case Cell.CELL_TYPE_NUMERIC:
				excelIndex.setExcelIndexCode(j);
				excelIndex.setExcelIndexName(filterTString(cell.getNumericCellValue()+""));
				excelIndexList.add(excelIndex);
				break;
			case Cell.CELL_TYPE_FORMULA:
				excelIndex.setExcelIndexCode(j);
				excelIndex.setExcelIndexName(filterTString(cell.getCellFormula()));
				excelIndexList.add(excelIndex);
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				excelIndex.setExcelIndexCode(j);
				excelIndex.setExcelIndexName(filterTString(cell.getBooleanCellValue()+""));
				excelIndexList.add(excelIndex);
				break;
			}
			// The same list object is set on every pass, so the template sees all title columns
			// once the loop ends.
			template.setExcelIndexList(excelIndexList);
		}
		
		//开始校验Excel标题数据，需要在检查列表的时候处理
		Map<String,String> maptitle = new HashMap();
		// Validation mode: the sheet titles must match the stored template names once spaces are
		// removed.
		if(!flag){
			boolean isMatch = true ;
			//获取模板数据标题，包括了index和dic
			ExcelDealDao dao = new ExcelDealDao();
			List list = dao.getTemplateInfo(templateid);

			for(int i=0;i<list.size();i++){
				Map map = (Map)list.get(i);
				// Names are keyed by themselves with spaces removed, so two template rows with the
				// same name count once in maptitle.
				String val =  map.get("EXCELINDEXNAME").toString().replace(" ", "");
				maptitle.put(val, val);
			}
			// Counts must match first. With 5 template names and 4 sheet titles, null is returned
			// before any name is compared.
			if(maptitle.size()!=excelIndexList.size()){
				return null;
			}
			// Every sheet title must be a template name. Together with the size check this catches
			// renamed or extra columns, but not differences in order.
			for (int k=0;k<excelIndexList.size();k++) {
				BkExcelIndex excelIndex = excelIndexList.get(k);
				String excelIndexName = excelIndex.getExcelIndexName().replace(" ", "");
				if(!maptitle.containsKey(excelIndexName)){
					isMatch = false;
					break;
				}
			}
			if(!isMatch){
				return null;
			}
		}
		
		//维护excel数据行
		List excelDataList = new ArrayList();
		// Data rows run from the row after the title row to the last row POI reports, inclusive.
		for(int i=titleRowIndex+1;i<=lastRowIndex;i++){
			//一行excel数据行
			BkExcelData exceldata = new BkExcelData();
			//维护excel行中的单元格list
			List colNumList = new ArrayList();
			Row row = sheet.getRow(i);
			//遇到空行继续走
			if(row!=null){
				for(int j=0;j<row.getLastCellNum();j++){
					Cell cell = row.getCell(j);
					//如果cell不为空，先去掉注释后去掉字体格式，否则后续显示有问题
					if(cell!=null){
						// Comments and styles are cleared in the workbook itself, so the error
						// comments and colours that renderExcel adds later are the only ones left.
						if(cell.getCellComment()!=null){
							cell.removeCellComment();
						}
						//去掉所有格式
						if(cell.getCellStyle()!=null){
							if(wb2003){
								cell.setCellStyle(hstyle);	
							}else{
								cell.setCellStyle(xstyle);	
							}
							
						}
					}
					BkExcelDataCell excelcell = new BkExcelDataCell();
					if(cell!=null){
						switch (cell.getCellType()) {
						//数字保存double数据，科学计数法的数字转为字符串
						case Cell.CELL_TYPE_NUMERIC:
							excelcell.setCellColumn(j);
							// A double whose Java text holds "E" (scientific notation) is turned
							// into a string cell and its POI string text is stored. Otherwise the
							// double itself is kept. The type recorded is numeric either way.
							if(String.valueOf(cell.getNumericCellValue()).indexOf("E")!=-1){
								cell.setCellType(Cell.CELL_TYPE_STRING); 
								excelcell.setContext(cell.getStringCellValue());
							}else{
								excelcell.setContext(cell.getNumericCellValue());
							}
							excelcell.setType(String.valueOf(Cell.CELL_TYPE_NUMERIC));
							colNumList.add(excelcell);
							break;
						//字符串方式保存
						case Cell.CELL_TYPE_STRING:
							excelcell.setCellColumn(j);
							// Text is trimmed and has its line breaks and asterisks removed. Text
							// that is empty after trimming becomes null, so the blank is recorded
							// instead of dropped.
							excelcell.setContext(filterTString(cell.getRichStringCellValue().getString().trim()));
							//空字符串也该记录
							if(cell.getRichStringCellValue().getString()==null||"".equals(cell.getRichStringCellValue().getString().trim())){
								excelcell.setContext(null);
							}
							excelcell.setType(String.valueOf(Cell.CELL_TYPE_STRING));
							colNumList.add(excelcell);
							break;
						case Cell.CELL_TYPE_FORMULA:
							excelcell.setCellColumn(j);
							// Formula cells store the formula text, not the computed value, with
							// string type.
							excelcell.setContext(cell.getCellFormula());
							excelcell.setType(String.valueOf(Cell.CELL_TYPE_STRING));
							colNumList.add(excelcell);
							break;
						case Cell.CELL_TYPE_BLANK:
							excelcell.setCellColumn(j);
							excelcell.setContext(null);
							excelcell.setType(String.valueOf(Cell.CELL_TYPE_STRING));
							colNumList.add(excelcell);
							break;
						case Cell.CELL_TYPE_BOOLEAN:
							excelcell.setCellColumn(j);
							excelcell.setContext(cell.getBooleanCellValue());
							excelcell.setType(String.valueOf(Cell.CELL_TYPE_BOOLEAN));
							colNumList.add(excelcell);
							break;
						case Cell.CELL_TYPE_ERROR:
							excelcell.setCellColumn(j);
							excelcell.setContext(cell.getErrorCellValue());
							excelcell.setType(String.valueOf(Cell.CELL_TYPE_STRING));
							colNumList.add(excelcell);	
							break;
						}
					}else if(cell==null){
						//处理导入excel中间存在空格的情况
						excelcell.setCellColumn(j);
						excelcell.setContext(null);
						excelcell.setType(String.valueOf(Cell.CELL_TYPE_STRING));
						colNumList.add(excelcell);
					}
				}
				//维护一行的单元格数据
				exceldata.setRowNum(i);
				// Every row starts with status "0".
				exceldata.setStatus("0");
				exceldata.setColNumList(colNumList);
				excelDataList.add(exceldata);
			}
		}
		template.setExcelDataList(excelDataList);
		return template;
	}
	
	/**
	 * Rebuilds the uploaded workbook with error highlights and comments and writes it to outfile.
	 * When flag is false, the session keys take the "_SIMPLE" suffix, so simple and full imports
	 * keep their own template, copy path and errors.
	 */
	@SuppressWarnings("unchecked")
	public static void renderExcel(File file,File outfile,HttpServletRequest request,boolean flag) throws IOException {
		String sign = "";
		if(!flag){
			sign="_SIMPLE";
		}
		// realpath is the session-stored copy of the upload. It is used only when the file cannot
		// be parsed as a 2003 workbook.
		String realpath = (String)request.getSession().getAttribute("BK_EXCEL_COPYFILE_PATH"+sign);
		// 取得上传excel文件  
        InputStream in = null;  
        FileOutputStream out = null;
        //是否2003版的excel
        boolean wb2003 = true ;
        
        try {  
            in = new FileInputStream(file);  
            // 文件流方式获取Workbook对象，POI支持型的操作excel  
			Workbook workbook = null;  
            
            // The file is first tried as a 2003 workbook. On any exception wb2003 becomes false
            // and WorkbookFactory reads the copy at realpath on a new stream, so the later
            // HSSF/XSSF casts follow this flag.
            try {  
                workbook = new HSSFWorkbook(in);
            } catch (Exception e) {  
                wb2003 = false;
                // 文件流方式获取Workbook对象，POI支持型的操作excel  
                InputStream ins = new FileInputStream(new File(realpath));
                workbook = WorkbookFactory.create(ins);  
                ins.close();
            } 
            
            //1、获得session中模板数据
            BkExcelTemplate template =  (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE"+sign);
            // Without a template in the session nothing is written and outfile is left untouched.
            if(template==null)
            	return ;
            //2、获取session中存储的校验Excel列表错误和导入Excel列表错误
            Map checkErrors = template.getMapExcelErrors();
            if(checkErrors==null){
            	checkErrors = new HashMap();
            }
            Map importErrors = template.getImportExcelErrors();
            if(importErrors==null){
            	importErrors = new HashMap();
            }
            //3、获得原始excel中对应的第一个sheet
            Sheet sheet = workbook.getSheetAt(0);
            
            //3、处理原理excel中的数据列表
            List exceldatalist = template.getExcelDataList();
            //excel数据开始行，为了定位excel错误内容
            int excelstartpos = template.getExcelstartpos();
            // Maps spreadsheet columns to index definitions for the first root table found.
            // getIndex may throw, which the outer catch prints before returning without writing
            // outfile.
            Map indexmap = template.getMappedIndexList();
            String ptcode = getPtcode(indexmap);
            new TemplateDAO();
            Map pindexmap = getIndex(ptcode, indexmap);
            //将excel中的数据列表转变为数据库列索引的key，有相应字典则变为字典值
            List rowslist = getIndexValueList(pindexmap,exceldatalist);
            //excel数据标题列数量
            int excelIndex = template.getExcelIndexList().size();
            //建立Excel错误信息
            HSSFCellStyle styleh = null;
            XSSFCellStyle stylex = null;
            HSSFCellStyle stylehRow = null;
            XSSFCellStyle stylexRow = null;
            // Two styles per format: styleh/stylex (yellow fill, bold red font) for cells that
            // carry an error comment, and stylehRow/stylexRow (yellow fill only) for the rest of
            // an error row.
            if(wb2003){
            	styleh = (HSSFCellStyle)workbook.createCellStyle();
            	styleh.setFillForegroundColor(HSSFColor.YELLOW.index);// 设置背景色
            	styleh.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
            	HSSFFont titleFont = (HSSFFont) workbook.createFont();
    			titleFont.setColor(HSSFFont.COLOR_RED);
    			titleFont.setBoldweight(Font.BOLDWEIGHT_BOLD);// 设置字体加粗
    			styleh.setFont(titleFont);
    			
    			stylehRow = (HSSFCellStyle)workbook.createCellStyle();
            	stylehRow.setFillForegroundColor(HSSFColor.YELLOW.index);// 设置背景色
            	stylehRow.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
    			
            }else{
            	stylex = (XSSFCellStyle)workbook.createCellStyle();
            	stylex.setFillForegroundColor(HSSFColor.YELLOW.index);// 设置背景色
            	stylex.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
            	XSSFFont titleFont = (XSSFFont) workbook.createFont();
    			titleFont.setColor(HSSFFont.COLOR_RED);
    			titleFont.setBoldweight(Font.BOLDWEIGHT_BOLD);// 设置字体加粗
    			stylex.setFont(titleFont);
    			
    			stylexRow = (XSSFCellStyle)workbook.createCellStyle();
            	stylexRow.setFillForegroundColor(HSSFColor.YELLOW.index);// 设置背景色
            	stylexRow.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
            }
            
			// excelstartpos serves as a running row key into both error maps and goes up by one
			// per data row. It stays in step with exceldatalist only if the error maps were keyed
			// the same way when they were built.
			for(int x=0;x<rowslist.size();x++){   
				 //检测excel数据行中是否有错误
				 if(checkErrors.containsKey(excelstartpos+"")){
					 // Data rows are taken from the sheet row number stored when the data was read.
					 Row row = sheet.getRow(((BkExcelData)exceldatalist.get(x)).getRowNum());
					 // The check-error value holds "@"-separated entries, each "column$message".
					 // For "2$too long@5$required", column 2 gets comment "too long" and column 5
					 // gets "required". Empty entries are skipped.
					 String checkVal = checkErrors.get(excelstartpos+"").toString();
					 String[] arr = checkVal.split("@");
					 //错误行整行着色
					 for (int col = 0; col < excelIndex; col++) {
						 Cell cell = row.getCell(col);
						 if (cell != null) {
								if(wb2003){
									cell.setCellStyle(stylehRow);
								}else{
									cell.setCellStyle(stylexRow);
								}
							}
					}
					 // This runs after the whole row is filled yellow, so cells named in an entry
					 // end with the bold red style instead.
					 for(int j=0;j<arr.length;j++){
						 String arrsub = arr[j];
						 if(!"".equals(arrsub)){
							 String[] datas = arrsub.split("\\$");
							 Cell cell = row.getCell(Integer.parseInt(datas[0]));
							 createRenderToExcel(wb2003, sheet, workbook, cell, datas[1], styleh, stylex);
						}
					}
				 }
				 //检测importExcel数据行中是否有错误
				 if(importErrors.containsKey(excelstartpos+"")){
					 Row row = sheet.getRow(((BkExcelData)exceldatalist.get(x)).getRowNum());
					 String val = importErrors.get(excelstartpos+"").toString();
					 for (int j = 0; j < excelIndex; j++) {
						 Cell cell = row.getCell(j);
						 createRenderToExcel(wb2003, sheet, workbook, cell, val, styleh, stylex);
					}
					 
				 }
				 
			excelstartpos++;
			}

			// outfile is written only after every row is processed. Any exception earlier leaves
			// it unwritten.
			out = new FileOutputStream(outfile);  
			workbook.write(out); 
			
           
        } catch (Exception e) {
        	e.printStackTrace();
        	return ;
        }finally{
        	// Both streams are closed in finally, including after the early returns.
        	if(out!=null){
        		out.flush();
        		out.close();
        	}
    		if (in != null) {  
                in.close();  
                  
                in = null;  
            }  
    	}
        
	}
	
	/**
	 * Marks one cell as an error: adds a comment holding val if the cell has none yet, then turns
	 * the cell into a string cell and applies the HSSF or XSSF style that matches wb2003. A null
	 * cell is ignored. The comment anchor spans the same fixed column and row offsets (1,3 to 5,6)
	 * each time, not the cell's own position.
	 */
	@SuppressWarnings("unchecked")
	public static void createRenderToExcel(boolean wb2003,Sheet sheet,Workbook workbook,Cell cell,String val,HSSFCellStyle styleh,XSSFCellStyle stylex){
		 if(wb2003){
			 if (cell != null) {
					// An existing comment is kept, so a second message for the same cell is not
					// added. Its style is still set.
					if(cell.getCellComment()==null){
					HSSFPatriarch ph =  (HSSFPatriarch) sheet.createDrawingPatriarch();
			        HSSFComment comment = ph.createCellComment(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 3,(short) 5, 6));
		    		comment.setString(new HSSFRichTextString(val));
		    		cell.setCellComment(comment);
					}
					//设置单元格样式
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellStyle(styleh);
				}
		 }else{
			 if (cell != null) {
				 if(cell.getCellComment()==null){
					 XSSFDrawing ph =  (XSSFDrawing) sheet.createDrawingPatriarch();
					 XSSFComment comment = ph.createCellComment(new XSSFClientAnchor(0, 0, 0, 0, 1, 3, 5, 6));
					 comment.setString(new XSSFRichTextString(val));
					 cell.setCellComment(comment);
				 }
				 //设置单元格样式
				 cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				 cell.setCellStyle(stylex);
			 }
		 }
		
	}
	
	/**
	 * 
	 * @param outfile
	 * @param response
	 * @param filename
	 * @throws IOException
	 */
	public static void outExcel(File outfile,HttpServletResponse response,String filename) throws IOException {
		// Sends outfile as an attachment. The name is URL-encoded in UTF-8 and Content-Length is
		// taken from the file size. response.reset() clears earlier headers and buffered output
		// before these are set.
		long filelength = outfile.length();
    	byte[] buffer = new byte[1024];
    	long totalsize = 0;
    	DataInputStream dis = null;
    	ServletOutputStream servletOut = null ;
    	try {
    	 dis = new DataInputStream(new FileInputStream(outfile));
      	 String filesize = Long.toString(filelength);
      	 response.reset();
         response.setHeader("Content-Length", filesize);
         response.setHeader("Content-Disposition","attachment; filename=" + URLEncoder.encode(filename,"UTF-8"));
         servletOut = response.getOutputStream();
          // Copies in 1024-byte steps and sizes the last read to the remainder. For 2500 bytes:
          // 1024, then 2048, then 3072 exceeds 2500, so 1024-572 = 452 bytes are read, for 2500 in
          // total.
          while (totalsize <filelength){
              totalsize += buffer.length;
              if(totalsize > filelength){
            	  byte[] leftpart = new byte[1024-(int)(totalsize - filelength)];
            	  dis.readFully(leftpart);
            	  servletOut.write(leftpart);
              }else{
            	  dis.readFully(buffer);
            	  servletOut.write(buffer);
              }
           }
    	} catch (Exception e) {
			// Read or write failures are only printed, and both streams are still closed in
			// finally.
			System.out.println(e.getMessage());
		}finally{
			if(servletOut!=null){
				servletOut.close();
				servletOut=null;
			}
			if(dis!=null){
				dis.close();
				dis = null;
			}
		}
	}
	
	
	
	/**
     * 检查文件类型是否合法
     * @param fileName - 上传的文件名
     * @param fileExts - 允许的文件扩展名列表
     */
    public static boolean isAllowFileExt(String fileName,String []fileExts){
        // Returns true only for a non-blank name whose extension equals a listed one, ignoring
        // case. "a.XLS" with {"xls"} is true; a name without a dot, a null list or an empty list
        // gives false.
        if(StringUtils.isNotBlank(fileName) && fileExts!=null && fileExts.length>0){
            String fileExt = getFileExt(fileName);
            if(fileExt!=null){
                for(int i=0; i<fileExts.length; i++){
                    String allowFileExt = fileExts[i];
                    if(fileExt.equalsIgnoreCase(allowFileExt)){
                        return true;
                    }
                }
            }
        }
        return false;
    }
	
    /**
     * Returns the text after the last dot, or null when there is none. "a.b.xlsx" gives "xlsx" and
     * "name." gives "".
     */
    public static String getFileExt(String fileName){
        String fileExt = null;
        //检查文件扩展名
        int index;
        if((index=fileName.lastIndexOf("."))!=-1){
            fileExt = fileName.substring(index+1);
        }
        return fileExt;
    }
    
    /**
     * 构建表头格式，例如：{\'success\':true,\'titleresults\':[{"TitleNumber":"errorsmsg","TitleValue":"错误信息"},...]}
     * @param request
     * @return String
     */
    @SuppressWarnings("unchecked")
	public static String getGridData(HttpServletRequest request){
    	// Reads only the non-simple template key. The grid gets two fixed columns (error message
    	// and row status) followed by one column per title index, in list order.
    	BkExcelTemplate template = (BkExcelTemplate) request.getSession().getAttribute("BK_EXCEL_TEMPLATE");
		List indexList = template.getExcelIndexList();
    	
		JSONArray titleJsonArray = new JSONArray();
		//状态信息 
		JSONObject statusJsonObject = new JSONObject();
		statusJsonObject.put("TitleNumber","errorsmsg");
		statusJsonObject.put("TitleValue", "错误信息"); 
		titleJsonArray.add(statusJsonObject); 
		statusJsonObject = new JSONObject();
		statusJsonObject.put("TitleNumber","impstate");
		statusJsonObject.put("TitleValue", "行状态"); 
		titleJsonArray.add(statusJsonObject); 
		for (int i=0;i<indexList.size();i++) {
			BkExcelIndex excelindex = (BkExcelIndex) indexList.get(i);
			JSONObject jsonObject = new JSONObject();
			//获取每列的标题
			jsonObject.put("TitleNumber", excelindex.getExcelIndexCode());
			jsonObject.put("TitleValue", excelindex.getExcelIndexName()); 
			titleJsonArray.add(jsonObject);
		}
		
		StringBuffer outStr = new StringBuffer();
		outStr.append("{");
		// The Java literal "\\'" puts a backslash before each single quote in the output, as the
		// example format above shows.
		outStr.append("\\'success\\':true,");
		outStr.append("\\'titleresults\\':"+titleJsonArray.toString());
		outStr.append("}");
		return outStr.toString();
	}
   
    
	/**
	 * 获取所有对应Excel列表的表名Tcode
	 * @return
	 */
	public static Object[] getAllTcode(Map indexmap){
		Object[] result = null;
		Set set = new HashSet();
		Set mapset = indexmap.keySet();
		Iterator mapseti = mapset.iterator();
		while(mapseti.hasNext()){
			String key = (String)mapseti.next();
			BkExcelIndex index = (BkExcelIndex)indexmap.get(key);
			set.add(index.getTablecode());
		}
		result = set.toArray();
		return result;
	}

	
	/**
	 * 获取对应根表信息
	 * @param indexmap
	 * @return
	 */
	public static String getPtcode(Map indexmap){
		Object[] tcodes = getAllTcode(indexmap);
		String ptcode = "";
		// Root tables are tried in this fixed order, and the first one present among the mapped
		// tables wins. Table codes are upper-cased before they are compared, so "rs_b01" matches
		// "RS_B01"; null is returned if none match.
		String[] ptcodes = {"RS_A01","RS_B01","RS_K01","RS_G01"};
		if(tcodes==null){
			return null;
		}
		for(int i=0;i<ptcodes.length;i++){
			ptcode = ptcodes[i];
			for(int j=0;j<tcodes.length;j++){
				if(ptcode.equals(tcodes[j].toString().toUpperCase())){
					return ptcode;
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取索引信息
	 * @param tcode
	 * @param indexmap
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map getIndex(String tcode,Map indexmap) throws Exception{
		// Keeps only indexes whose table code equals tcode exactly. Their type, length and
		// nullability are then filled from the DAO map, keyed by target index id.
		if(indexmap==null||tcode==null){
			return null;
		}
		//返回的Excel索引Map，类型（Excel列号->索引）
		Map map = new HashMap();
		//获取属于该表的索引列表
		List tlist = new ArrayList();
		Set mapset = indexmap.keySet();
		Iterator mapseti = mapset.iterator();
		while(mapseti.hasNext()){
			String key = (String)mapseti.next();
			BkExcelIndex index = (BkExcelIndex)indexmap.get(key);
			if(index.getTablecode().equals(tcode)){
				tlist.add(index);
			}
		}
		TemplateDAO dao = new TemplateDAO();
		Map tmap = dao.getIndexmap(tcode);
		for(int i=0;i<tlist.size();i++){
			BkExcelIndex bei = (BkExcelIndex)tlist.get(i);
			//获取索引对应的数据类型、长度、是否可空
			String key = bei.getTargetindexid();
			// The metadata array is read by position: [0] type, [1] length, [2] may-be-empty flag,
			// [3] precision, [4] scale. An index whose type or length is null or empty is left out
			// of the result.
			String[] obj = (String[])tmap.get(key);
			if((obj[0]==null)||(obj[1]==null)
					||(obj[0].equals(""))||(obj[1].equals(""))){
				continue;
			}
			bei.setType(obj[0]);
			bei.setTaglength(Integer.parseInt(obj[1]));
			bei.setIsempty(obj[2]);
			//设置精度
			if(obj[3]!=null&&!"".equals(obj[3])){
				bei.setTagprecision(Integer.parseInt(obj[3]));
			}
			if(obj[4]!=null&&!"".equals(obj[4])){
				bei.setTagscale(Integer.parseInt(obj[4]));
			}
			// The result is keyed by spreadsheet column code, which is how getIndexValueList looks
			// it up, by each cell's column.
			map.put(bei.getExcelIndexCode(), bei);
		}
		return map;
	}
	
	
	/**
	 * 获取涉及到的表名
	 * @param ptcode
	 * @param indexmap
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List getTcode(String ptcode,Map indexmap){
		//获取表名
		Object[] tcodes = getAllTcode(indexmap);
		if(tcodes==null||ptcode==null){
			return null;
		}
		List tcodelist =new ArrayList();
		TemplateDAO dao = new TemplateDAO();
		List ptcodeList = null;
		try {
			// A failed lookup is only printed, so ptcodeList can stay null when the loop below
			// reads it.
			ptcodeList = dao.getTcodeByPtcode(ptcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//数据库中的表名
		for(int i=0;i<tcodes.length;i++){
			String tcode = tcodes[i].toString();
			// Each mapped table is paired with the tindex of the first matching row, as a
			// two-element array {tcode, tindex}. Tables with no match are left out.
			for(int j=0;j<ptcodeList.size();j++){
				String[] obj = (String[])ptcodeList.get(j);
				String rowTcode = obj[0];
				String rowTindex = obj[1];
				if(tcode.equals(rowTcode)){
					String[] pair = {tcode,rowTindex};
					tcodelist.add(pair);
					break;
				}
			}
		}
		
		return tcodelist;
	}
	
	
	/**
	 * 将Excel数据列表转变为数据库索引的数据项
	 * @param pindexmap->excelcode
	 * @param exceldatalist
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List getIndexValueList(Map pindexmap,List exceldatalist){
		List list =new ArrayList();
		//每一行
		for(int i=0;i<exceldatalist.size();i++){
			Map map = new HashMap();
			BkExcelData rowdata = (BkExcelData)exceldatalist.get(i);
			//每一列
			List collist = rowdata.getColNumList();
			for(int j=0;j<collist.size();j++){
				BkExcelDataCell cell = (BkExcelDataCell)collist.get(j);
				int column =  cell.getCellColumn();
				String content = "";
				if(cell.getContext()!=null){
					// Contexts become text with Java's toString, so a numeric cell 12 becomes
					// "12.0", and dictionary keys must match that form.
					content = cell.getContext()+"";
				}
				//判断是否存在数据库列索引
				if(pindexmap.get(column)==null){
					continue;
				}else{
					BkExcelIndex index = (BkExcelIndex)pindexmap.get(column);
					//处理时候存在字典的东西
					if(index.isDictype()){
						List mapdiclist = index.getMapdiclist();
						if(mapdiclist!=null){
							for(int x=0;x<mapdiclist.size();x++){
								BkExcelDic dic = (BkExcelDic)mapdiclist.get(x);
								if(content.equals(dic.getExceldic())){
									content = dic.getTargetdicid();
									break;
								}
							}
						}
					}
					map.put(index.getTargetindexid(), content);
				}
			}
			list.add(map);
		}
		return list;
	}
	

	/**
	 * 转换库值
	 * @param pindexmap
	 * @param exceldatalist
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List checkIndexValueList(Map pindexmap,List exceldatalist){
		List list =new ArrayList();
		//每一行
		for(int i=0;i<exceldatalist.size();i++){
			Map map = new HashMap();
			BkExcelData rowdata = (BkExcelData)exceldatalist.get(i);
			//每一列
			List collist = rowdata.getColNumList();
			for(int j=0;j<collist.size();j++){
				BkExcelDataCell cell = (BkExcelDataCell)collist.get(j);
				int column =  cell.getCellColumn();
				String content = "";
				if(cell.getContext()!=null){
					content = cell.getContext()+"";
				}
				//判断是否存在数据库列索引
				if(pindexmap.get(column)==null){
					continue;
				}else{
					BkExcelIndex index = (BkExcelIndex)pindexmap.get(column);
					//处理时候存在字典的东西
					if(index.isDictype()){
						List mapdiclist = index.getMapdiclist();
						if(mapdiclist!=null){
							for(int x=0;x<mapdiclist.size();x++){
								BkExcelDic dic = (BkExcelDic)mapdiclist.get(x);
								if(content.equals(dic.getExceldic())){
									content = dic.getTargetdicid();
									break;
								}
							}
						}
					}
					map.put(index.getTargetindexid(), content);
				}
			}
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Removes CRLF, CR and LF sequences, then every asterisk. For example "Name*\n" becomes
	 * "Name". text must not be null.
	 */
	public static String filterTString(String text){
		 String[] regexs={"\r\n","\r","\n"};
		 String regex=null;
		 String replacement="";
		 for(int i=0;i<regexs.length;i++){
			 regex=regexs[i];
			 text=text.replaceAll(regex,replacement);
		} 
		 text = text.replace("*", "");
		 return text;
	}
	
	/**
	 * Prints a sample string after filtering and then unchanged, so the two can be compared.
	 */
	public static void main(String[] args) {
		String text="后\n会\r\n无\n期*\n";
		System.out.println(filterTString(text));
		System.out.println("--------------");
		System.out.println(text);
	}
}
