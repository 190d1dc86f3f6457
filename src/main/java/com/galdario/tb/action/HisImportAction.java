/*
 * Loads uploaded report data into the database for the unit, report and period named by the
 * UNITID, RPTID and TABLEYEAR request parameters. impHisData accepts a .zip and streams it to
 * DefaultDataImport, which validates it and then imports it. impExcelData accepts .xls or .xlsx
 * and saves it under ExcelData. getExcelDataToDB then reads each sheet's configured cells into row
 * maps keyed by table ID, writes them through ImportDBUtil, resets the proofreading state and
 * empties the stored check errors. Each outcome is printed as an object-literal message and null
 * is returned, so Struts performs no forward.
 */
package com.galdario.tb.action;

import com.galdario.tb.bo.CollectBO;
import com.galdario.tb.dao.TbDAO;
import com.galdario.tb.formula.dao.TableLogicRelationDao;
import com.galdario.tb.formula.dao.TablesLogicRelationDao;
import com.gartanor.hrims.j52.import_1.DataImportException;
import com.gartanor.hrims.j52.import_1.DefaultDataImport;
import com.gartanor.hrims.j52.import_1.IDataImport;
import com.gartanor.hrims.j52.import_1.ImportDBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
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
 * 历史数据导入的ACTION
 */
public class HisImportAction extends DispatchAction{
	private static Logger logger = Logger.getLogger(ExportExcelDlgAction.class);
	/**
	 * Both patterns match the whole name and are case-insensitive per character: "data.ZIP" passes
	 * zipRegex, and xlsRegex takes .xls or .xlsx but not a bare ".xls" or .xlsm.
	 */
	private String zipRegex = ".+\\.[zZ][iI][pP]";    
	private String xlsRegex =  ".+\\.[xX][lL][sS][xX]{0,1}"; 
	/**
	 * 判断文件是不是ZIP格式的文件
	 * @param fileName
	 * @return
	 */
	private boolean checkExcelType(String fileName){
		// Accepts only names matching zipRegex, such as "hist.ZIP"; null or empty names return
		// false before matching.
		if(fileName==null || "".equals(fileName))return false;
		return Pattern.matches(zipRegex, fileName);
	}
	
	/**
	 * 判断文件是不是XLS,XLSX格式的文件
	 * @param fileName
	 * @return
	 */
	private boolean checkElsType(String fileName){
		if(fileName==null || "".equals(fileName))return false;
		return Pattern.matches(xlsRegex, fileName);
	}
	
	
	/**
	 * 删除上传的临时文件
	 * @param tempFilePath
	 * @param tempFileName
	 * @return
	 */
	private boolean removeTempFile(String tempFilePath,String tempFileName){
        // tempFilePath must end with a separator because the name is appended directly; true means
        // only that the file existed before delete() was called.
        String tempFile = tempFilePath + tempFileName;
        if(tempFile==null || "".equals(tempFile))return false;
        try {
            File myDelFile = new File(tempFile);
            if(!myDelFile.exists())return false;
            myDelFile.delete();
            return true;
        } catch (Exception e) {
            logger.error("删除文件操作出错");
            e.printStackTrace();
            return false;
        }
    }
	
	public ActionForward impHisData(ActionMapping actionMapping, ActionForm actionForm, 
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		// The charset header is set before getWriter so the Chinese messages are written as UTF-8.
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		// forceMkdir creates this folder, yet the zip is never saved there, because the import
		// reads it from the item's stream.
		String uploadPath = request.getSession().getServletContext().getRealPath("/") + "/HisData/";
		try {
			FileUtils.forceMkdir(new File(uploadPath));
			FileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			// A missing or non-numeric TABLEYEAR makes the parseInt below throw
			// NumberFormatException, which the outer catch reports as a system error.
			String TABLEYEAR = request.getParameter("TABLEYEAR");//取值时点
			String RPTID = request.getParameter("RPTID");//报表ID
			String UNITID = request.getParameter("UNITID");//采集单位ID
			List<FileItem> items = upload.parseRequest(request);
			Iterator<FileItem> iterator = items.iterator();
			String fileName = "";
			while(iterator.hasNext()){
				FileItem item = iterator.next();
				// The first part named uploadfile ends the request on every branch, so later parts
				// are never examined.
				if("uploadfile".equals(item.getFieldName())){
					if(checkExcelType(item.getName())){
						fileName = item.getName();
						/**
						 * 生成数据采集平台数据导入接口对象
						 */
						IDataImport dataImport = new DefaultDataImport();
						dataImport.setImportFile(item.getInputStream());
						dataImport.setDate(Integer.parseInt(TABLEYEAR)); //取值时点
						dataImport.setRptID(RPTID);                      //报表ID
						dataImport.setCollectUnitID(UNITID);             //采集单位ID
						// Only a validate() result of 0 goes on to importData; any other code is
						// reported as a format error and nothing is imported.
						int result = dataImport.validate();
						if(result==0) 
						{
							try {
								//导入成功！		
								dataImport.importData();
								out.print("{success:true,msg:'<font color=\"green\">数据上传处理成功！</font>'}");
								return null;
							} catch (DataImportException ex) {
								//导入处理错误
								out.print("{success:false,msg:'<font color=\"red\">数据处理错误！</font>'}");
								return null;
							}
						}
						else
						{
							//文件格式 错误
							out.print("{success:false,msg:'<font color=\"red\">上传文件格式 错误！</font>'}");
							return null;
						}
					}else{
						out.print("{success:false,msg:'<font color=\"red\">上传文件格式 错误！</font>'}");
						return null;
					}
				}
			}
			// Reached only when no part named uploadfile arrived.
			if(StringUtils.isBlank(fileName)){
				out.print("{success:false,msg:'<font color=\"red\">没有上传文件！</font>'}");
				return null;
			}
		} catch (Exception e) {
			out.print("{success:false,msg:'<font color=\"red\">系统错误！</font>'}");
			return null;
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
	public ActionForward impExcelData(ActionMapping actionMapping, ActionForm actionForm, 
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		String uploadPath = request.getSession().getServletContext().getRealPath("/") + "/ExcelData/";
		try {
			FileUtils.forceMkdir(new File(uploadPath));
			FileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			String TABLEYEAR = request.getParameter("TABLEYEAR");//取值时点
			String RPTID = request.getParameter("RPTID");//报表ID
			String UNITID = request.getParameter("UNITID");//采集单位ID
			List<FileItem> items = upload.parseRequest(request);
			Iterator<FileItem> iterator = items.iterator();
			String fileName = "";
			while(iterator.hasNext()){
				FileItem item = iterator.next();
				if("uploadfile".equals(item.getFieldName())){
					if(checkElsType(item.getName())){
						// File.getName keeps only the part after the last separator of the server
						// platform before the file is saved under ExcelData.
						File fullFile= new File(item.getName());
						fileName = fullFile.getName();
						File savedFile = new File(uploadPath,fileName);
						item.write(savedFile);
						try {
							// getExcelDataToDB returns its own messages for read and write
							// failures; exceptions raised before its try block, such as while
							// loading the report configuration, land in this catch.
							String str = getExcelDataToDB(uploadPath+fileName,TABLEYEAR,RPTID,UNITID);
							out.print(str);
							return null;
						} catch (Exception ex) {
							//导入处理错误
							out.print("{success:false,msg:'<font color=\"red\">数据处理错误！</font>'}");
							return null;
						}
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
			out.print("{success:false,msg:'<font color=\"red\">系统错误！</font>'}");
			return null;
		} 
		return null;
	}
	
    /***
     * 读取EXCEL的数据并进入数据库
     * @return
     */
	private String getExcelDataToDB( String uploadPath,String TABLEYEAR, String RPTID ,String UNITID  ) {
		// Returns a printable message instead of throwing for read or write failures. Sheet i of
		// the workbook supplies the data of the i-th configured table, and each position row
		// becomes one map. All maps go to the database in one importDataToDB call, after which the
		// proofreading state and error lists are reset.
		String str="";
		Map tableDatas = new HashMap();/*key:表ID  value:List<Map>*/
		List datalist=null;
		Map datamap=null;
		
		TbDAO tdao = new TbDAO();
		CollectBO cbo = new CollectBO();
		// getRptCfgs returns two parallel lists: index 0 holds an XY[][] position array per table
		// and index 1 holds the table IDs, so entry i of each refers to the same table.
		Object[] o = cbo.getRptCfgs(RPTID);
		ArrayList list = (ArrayList) o[0];
		ArrayList tableIds = (ArrayList) o[1];
		
		try {
			Workbook hwb =null;
			// HSSF is tried first; any exception, as with .xlsx content, falls back to XSSF on a
			// new stream.
			try{
			//读取excel模板  
			 hwb = new HSSFWorkbook(new FileInputStream(uploadPath));
			}catch(Exception e)
			{
				//2007以上版本
				hwb = new XSSFWorkbook(new FileInputStream(uploadPath));
			}
			int cx = 0;
			int cy = 0;
			int kx = 0;
			int ky = 0;
			String key = "";
			
			for (int i = 0; i < list.size(); i++) {
				datalist = new ArrayList();
				XY[][] posxy = (XY[][]) list.get(i);
				key = (String) tableIds.get(i);
				// Sheets match tables by position only, so the sheet order must follow the
				// configuration; too few sheets makes getSheetAt throw, and the last catch reports
				// it.
				Sheet sheet = hwb.getSheetAt(i);                        //sheet[i]
				for (int ri = 0; ri < posxy.length; ri++) {
					datamap=new HashMap();
					// Value keys are added below as _J1, _J2... by inner index, not by sheet
					// column, so _J1 is always the first configured cell of the row.
					datamap.put("_ROWSID", (ri + 1) + ""); //固定ROWSID
					datamap.put("_DATADATE", TABLEYEAR);   //时点
					datamap.put("_UNITID", UNITID);        //统计单位|机构号
					XY[] cxy = posxy[ri];                  //cxy[i]
					for (int ci = 0; ci < cxy.length; ci++) {
						XY xy = cxy[ci];                   //xy[i]
						Row row = sheet.getRow(xy.getY()-1); //读取excel行
						// A missing sheet row skips only this cell, after printing the report,
						// table ID and row to stdout; the row map is still kept.
						if (row == null) {
							System.out.println(RPTID+":"+key+"->"+xy.getY() + ":" +xy.getY());
							continue;
						}
						Cell cell = row.getCell(xy.getX()-1);//ci列
						if(cell!=null)//添加空列检查
						{
							int type = cell.getCellType();
							// Formula cells are read by their cached result; numbers become double
							// text, so 12 is stored as "12.0".
							if(type==HSSFCell.CELL_TYPE_FORMULA)
								type = cell.getCachedFormulaResultType();
							String cellVal = "";
							if(type==HSSFCell.CELL_TYPE_NUMERIC)
								cellVal = cell.getNumericCellValue()+"";
							else if(type==HSSFCell.CELL_TYPE_BOOLEAN)
								cellVal = cell.getBooleanCellValue()+"";
							else
								cellVal = cell.getStringCellValue();
						// Text made only of hyphens or em dashes, such as "--" or "—", is cleared
						// and so stored as "0"; "-5.0" holds digits and is kept.
						if(cellVal.trim().matches("[—\\-]+")) 
							cellVal="";
							cellVal = cellVal.trim();
							//为空数据自动变成0
							if(cellVal==null || cellVal.equals(""))
								cellVal = "0";
							
							datamap.put("_J" + (ci + 1), cellVal);
						}
					}
					// Every position row adds a map even if no cell was read, so each table gets
					// exactly posxy.length maps.
					datalist.add(datamap);
				}
				tableDatas.put(key, datalist);
			}
			//数据批量写库-同时处理归档更新和生成报表
			ImportDBUtil dbUtil = new ImportDBUtil();
			// TABLEYEAR is parsed while this call is built, so a non-numeric value throws before
			// anything is written and gets the file-error message below.
			dbUtil.importDataToDB(UNITID,Integer.parseInt(TABLEYEAR),tableDatas);
			// Setting the proofreading state to "0" and clearing the single-table and cross-table
			// error lists ("M") happen only after importDataToDB succeeds, because any exception
			// skips straight to a catch.
			CollectBO.UpdateProofreadState("0", UNITID, RPTID, TABLEYEAR);
			//页面错误清0
			TableLogicRelationDao TRD = new TableLogicRelationDao();
			TablesLogicRelationDao TRDT = new TablesLogicRelationDao();
			TRD.EmptyAllTableErrorsList(UNITID, Integer.parseInt(TABLEYEAR), "M");
			TRDT.EmptyAllTablesErrorsList(UNITID, Integer.parseInt(TABLEYEAR), "M");
			return "{success:true,msg:'<font color=\"green\">数据上传处理成功!</font>'}";
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			str= "{success:false,msg:'<font color=\"red\">数据文件错误,请导入正确的EXCEL数据文件!</font>'}";
			return str;
		} catch (IOException e) {
			e.printStackTrace();
			str= "{success:false,msg:'<font color=\"red\">数据文件错误,请导入正确的EXCEL数据文件!</font>'}";
			return str;
		}catch (NumberFormatException e) {
			e.printStackTrace();
			str= "{success:false,msg:'<font color=\"red\">数据文件错误,请导入正确的EXCEL数据文件!</font>'}";
			return str;
		} 
		catch (Exception e) {
			e.printStackTrace();
			str=  "{success:false,msg:'<font color=\"red\">数据文件错误</font><font color=\"red\">数据文件错误</font>:<br><br><br>1:有可能是Excel文件刚导出;您可以打开这个Excel重新保存!<br>或者<br>2: 您选择的模板不对!'}";
			return str;
		}
		
	}

	public static void main(String[] args){
		System.out.println("");
	}
	
}
