/*
 * Accepts an uploaded Excel file through a Struts dispatch action and answers with object-literal
 * text holding selected cell values. loadExeclData saves the upload under ExcelData in the web
 * root, passes its path and the TABLEID parameter to getExcelData, prints the result and deletes
 * the file. getExcelData reads the cells configured for that table from the first sheet. Every
 * outcome is printed to the response and null is returned, so Struts performs no forward.
 */
package com.galdario.tb.action;

import com.galdario.tb.bo.CollectBO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/***
 * 导入EXCEL的EXECL的形式已经固定好.
 */
public class ExportExcelDlgAction extends DispatchAction{
	private static Logger logger = Logger.getLogger(ExportExcelDlgAction.class);
	/**
	 * The pattern must match the whole name and is case-insensitive per character: "a.XLS" and
	 * "b.xlsx" pass, while ".xls" (nothing before the dot) and "c.xlsm" fail.
	 */
	private String xlsRegex =  ".+\\.[xX][lL][sS][xX]{0,1}"; 
  
	//判断文件是不是XLS,XLSX格式的文件
	private boolean checkExcelType(String fileName){
		if(fileName==null || "".equals(fileName))return false;
		return Pattern.matches(xlsRegex, fileName);
	}
	//删除上传的临时文件
	private boolean removeTempFile(String tempFilePath,String tempFileName){
		// The path must end with a separator, as the callers' upload paths do, because the name is
		// appended by plain concatenation.
		String tempFile = tempFilePath + tempFileName;
		if(tempFile==null || "".equals(tempFile))return false;
		try {
		    File myDelFile = new File(tempFile);
		    // The result of delete() is not checked, so true means only that the file existed.
		    if(!myDelFile.exists())return false;
		    myDelFile.delete();
		    return true;
		} catch (Exception e) {
			logger.error("删除文件操作出错");
		    e.printStackTrace();
		    return false;
		}
	}
	//检查文件的表名
	@SuppressWarnings("unused")
	private String checkUploadFile(String filePath){
		try {
			POIFSFileSystem fs =      
				new POIFSFileSystem(new FileInputStream(filePath));  
			//读取excel模板  
			HSSFWorkbook hwb = new HSSFWorkbook(fs);//读取整個Excel
			HSSFSheet sheet = hwb.getSheetAt(0);//读取第一个工作表
			HSSFRow row = sheet.getRow(sheet.getFirstRowNum()); //读取第一行
			if(row==null)return null;
			HSSFCell cell = row.getCell(row.getFirstCellNum());
			if(cell==null)return null;
			String cellVal = cell.getStringCellValue();
			cellVal = cellVal.trim();
			return cellVal;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}


	/**
	 * EXECL导入到数据表的ACTION
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public ActionForward loadExeclData(ActionMapping actionMapping, ActionForm actionForm, 
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		String tabid = request.getParameter("TABLEID");
		PrintWriter out = response.getWriter();
		// The trailing slash lets removeTempFile join this path and the file name by
		// concatenation; forceMkdir creates the folder if needed.
		String uploadPath = request.getSession().getServletContext().getRealPath("/") + "/ExcelData/";
		try {
			FileUtils.forceMkdir(new File(uploadPath));
			FileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			List<FileItem> items = upload.parseRequest(request);
			Iterator<FileItem> iterator = items.iterator();
			File fullFile=null;
			String fileName = "";
			while(iterator.hasNext()){
				FileItem item = iterator.next();
				if("uploadfile".equals(item.getFieldName())){
					if(checkExcelType(item.getName())){
						// File.getName keeps only the part after the last separator of the server
						// platform, so a path prefix sent by the client is not reused in the saved
						// name.
						fullFile= new File(item.getName());
						fileName = fullFile.getName();
						File savedFile = new File(uploadPath,fileName);
						item.write(savedFile);
						String str = getExcelData(uploadPath+fileName,tabid);
						out.print(str);
						removeTempFile(uploadPath,fileName);
					}else{
						out.print("{success:false,msg:'<font color=\"red\">上传文件格式 错误！</font>'}");
						return null;
					}
				}
			}
			if(StringUtils.isBlank(fileName)){
				out.print("{success:false,msg:'<font color=\"red\">没有上传文件！</font>'}");
				return null;
			}
		} catch (Exception e) {
			// Parse, save and read failures all end here with one message suggesting that the
			// workbook be re-saved or the template checked.
			out.print( "{success:false,msg:'<font color=\"red\">数据文件错误</font>:<br><br><br>1:有可能是Excel文件刚导出;您可以打开这个Excel重新保存!<br>或者<br>2: 您选择的模板不对!'}");
			return null;
		} 
		return null;
	}

	/***
	 * 读取EXCEL的数据放到回调的数据里面
	 * @return
	 */
	private String getExcelData( String filePath,String tableid){
		// Builds {success:true,...,'data':[...]} with one object per outer entry of the position
		// array, each holding ROWSID (outer index + 1) and J1, J2... for its inner entries.
		StringBuffer str = new StringBuffer();
		CollectBO cbo = new CollectBO();
		Tpl tplxy = cbo.getPosTpl_XY(tableid, null);
		XY[][] posxy = tplxy.getPosxy();
		try {
			str.append("{success:true,msg:'导入数据成功','data':[");
			Workbook hwb=null;
			// HSSF is tried first; any exception, as with .xlsx content, falls back to XSSF on a
			// fresh stream, and a second failure reaches the caller's catch.
			try{
			//读取excel模板  
			 hwb = new HSSFWorkbook(new FileInputStream(filePath));
			}catch(Exception e)
			{
				//2007以上版本
				hwb = new XSSFWorkbook(new FileInputStream(filePath));
			}
			//读取整個Excel
			Sheet sheet = hwb.getSheetAt(0);//读取第一个工作表
			//读取值
			for (int ri = 0; ri < posxy.length; ri++) {
				str.append("{\"ROWSID\":\"" + (ri + 1) + "\"");
				XY[] cxy = posxy[ri];
				for (int ci = 0; ci < cxy.length; ci++) {
					XY xy = cxy[ci];
					// Positions are one-based, so getY()=3 and getX()=2 read POI row 2, column 1,
					// which is cell B3; a missing row or cell leaves that J key out of the object.
					Row row = sheet.getRow(xy.getY()-1); //读取ri行
					Cell cell = row == null ? null : row.getCell(xy.getX()-1);//ci列
					//添加空列检查
					if(cell!=null)
					{
						// Formula cells report their cached result; numbers come out as double
						// text such as "12.0", and strings come from getStringCellValue.
						int type = cell.getCellType();
						if(type==HSSFCell.CELL_TYPE_FORMULA)
							type = cell.getCachedFormulaResultType();
						String cellVal = "";
						if(type==HSSFCell.CELL_TYPE_NUMERIC)
							cellVal = cell.getNumericCellValue()+"";
						else if(type==HSSFCell.CELL_TYPE_BOOLEAN)
							cellVal = cell.getBooleanCellValue()+"";
						else
							cellVal = cell.getStringCellValue();
						cellVal = cellVal.trim();
						//为空数据自动变成0
						if(cellVal==null || cellVal.equals(""))cellVal = "0";
						// J numbering follows the inner index, not the sheet column, so the first
						// configured cell is always J1.
						str.append(",\"J" + (ci + 1) + "\":\"" + cellVal + "\"");
					}
				}
				// No comma follows the last object, so the array stays well formed; an empty
				// position array gives 'data':[].
				str.append(ri == posxy.length - 1 ? "}": "},");
			}
			str.append("]}");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str.toString();
	}

	public static void main(String[] args){
		ExportExcelDlgAction exportExcelDlgAction = new ExportExcelDlgAction();
		String filePath ="D:\\111.xls";
		String x="5";
		String y="2";
		String kx="12";
		String ky="4";
		
		
		
	}
}
