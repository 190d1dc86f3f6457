/*
 * Writes records into binary Excel workbooks with Apache POI, starting a new sheet every maxline
 * rows. ExportHead must run first: it keeps the output stream, opens the first zip entry when bzip
 * is set and writes the header row. ContinueExport fills rows and calls AppendHisData for
 * sub-table rows. Both share rowcount, row, cell and downloadSheet, and both call nextSheet when
 * rowcount reaches a multiple of maxline. Without bzip all sheets stay in one workbook; with it,
 * each full workbook goes into its own zip entry and EndExport writes the last one.
 */
package com.galdario.target.export.imp;

import com.galdario.bsh.util.SqlUtil;
import com.galdario.target.export.Column;
import com.galdario.target.export.ExportAbstract;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/*
 * Exports query results into Excel sheets; when zipping, each sheet becomes a separate .xls entry.
 */

public class ExcelExport extends ExportAbstract{
	/**
	 * Replaced by createWorkbook at each zip sheet change, so the sheet, styles and fonts below
	 * are rebuilt along with it.
	 */
	private HSSFWorkbook wb = null;  
	
	HSSFSheet downloadSheet; 
	HSSFCellStyle headStyle; 
	HSSFCellStyle dataStyle; 
	HSSFCellStyle rowStyle; 
	HSSFDataFormat dataFormat;  
	HSSFFont headFont;  
	HSSFFont dataFont;  
	HSSFFont rowFont;
	HSSFRow row=null;  
	HSSFCell cell=null;
	
	
	/**
	 * -1 means no data row has been placed yet; the sheet number used in names is startsheet + 2.
	 */
	int startsheet=-1;
	/**
	 * Data rows per sheet, not counting header row 0.
	 */
	int maxline=10000;

	/**
	 * Created in ExportHead only when bzip is set; nextSheet and EndExport use it only in that
	 * case.
	 */
	private ZipOutputStream zipOut=null;

	/**
	 * Returns a new workbook with one sheet and the same fonts and styles as the constructor. POI
	 * styles and fonts belong to one workbook, so they are created again rather than carried over.
	 */
	private void createWorkbook(){
		wb = null;  
		wb = new HSSFWorkbook();
		downloadSheet = wb.createSheet(); 
		headStyle = wb.createCellStyle(); 
		dataStyle = wb.createCellStyle(); 
		rowStyle = wb.createCellStyle();
		dataFormat = wb.createDataFormat();  
		headFont = wb.createFont();  
		dataFont = wb.createFont();  
		rowFont = wb.createFont();
		
		headFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		
		dataFont.setFontHeightInPoints((short) 10);
		dataFont.setColor((short) 48);  
		dataFont.setBoldweight((short) 500);
		
		rowFont.setColor((short) 16);
		rowFont.setFontHeightInPoints((short) 12);
		
		headStyle.setFont(headFont); 
		headStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("text")); 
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
		rowStyle.setBorderLeft((short) 5);
		rowStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		
	}
	

	public ExcelExport(){
		wb = new HSSFWorkbook();
		
		
		downloadSheet = wb.createSheet(); 
		headStyle = wb.createCellStyle(); 
		dataStyle = wb.createCellStyle(); 
		rowStyle = wb.createCellStyle();
		dataFormat = wb.createDataFormat();  
		headFont = wb.createFont();  
		dataFont = wb.createFont();  
		rowFont = wb.createFont();
		
		headFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		
		dataFont.setFontHeightInPoints((short) 10);
		dataFont.setColor((short) 48);  
		dataFont.setBoldweight((short) 500);
		
		rowFont.setColor((short) 16);
		rowFont.setFontHeightInPoints((short) 12);
		
		headStyle.setFont(headFont); 
		headStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("text")); 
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
		rowStyle.setBorderLeft((short) 5);
		rowStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);	
	}
	
	public void ExportHead(OutputStream _out,Collection co)throws Exception {
		out=_out;
			if(bzip){
				zipOut = new ZipOutputStream(out);
	            ZipEntry entry = new ZipEntry(queryCode + "_" + (startsheet + 2) + ".xls");
	            zipOut.putNextEntry(entry);
			}
	            // The first sheet has index startsheet + 1 = 0 and is named queryCode_1, matching
	            // the first zip entry name.
	            wb.setSheetName(startsheet + 1,queryCode + "_" + (startsheet + 2));
				
				row = downloadSheet.createRow(0);
				// Height is in twips: 22 * 16 = 352, which is 17.6 points.
				row.setHeight((short) (22 * 16));
			  	// Freezes row 0 and column 0, the header and the row numbers, while the rest
			  	// scrolls.
			  	downloadSheet.createFreezePane(1, 1, 1, 1);
				toHeadRow();
	         
	    }
	
	/**
	 * Column 0 is a fixed header over the row numbers. Each shown field goes to column i - k + 1,
	 * where k counts the earlier fields of rSearchfields that are missing from index_h. With bdata
	 * set, captions come from loadHeadValue.
	 */
	public void toHeadRow(){
		DataField field = null;
	    short k=0;
	    cell=row.createCell(0);
	    cell.setCellValue("序号");
	    cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	    cell.setCellStyle(headStyle);
	    downloadSheet.setColumnWidth(0, 2400);
	    for(int i=0;i<rSearchfields.size();i++){
			String obj =  (String)rSearchfields.get(i);
			if(!index_h.containsKey(obj))
				k++;
			else{
				String head = "";
				if(!bdata)
					head=obj;
				else
				{
					head = loadHeadValue(obj);
					
				}
				cell=row.createCell(i-k+1);
				cell.setCellValue(head);
		    	cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		    	// POI widths are in units of 1/256 character. A grid width of 100 gives 3870. The
		    	// cap of 65280 equals 255 characters.
		    	int columnWidth = (int)(38.7 * ((Column)index_h.get(obj)).getGridwidth());
		    	downloadSheet.setColumnWidth(i-k+1, columnWidth>65280?65280:columnWidth);
			    cell.setCellStyle(headStyle); 
			}
		}
	}
	
	
	    /**
	     * A sheet change is checked before each record. On the first record at rowcount 0,
	     * startsheet only moves from -1 to 0, because ExportHead already made the first sheet. At
	     * rowcount 10000, nextSheet opens sheet queryCode_2. Each record goes to sheet row
	     * rowcount % maxline + 1, so rowcount 10000 lands in row 1, under the header.
	     */
	    public void ContinueExport(Collection co)throws Exception{
	        	Iterator it = co.iterator();
	        	while(it.hasNext()){
	        			DBRow dbrow = (DBRow)it.next();
                        if (rowcount%maxline==0){
                            if(startsheet!=-1)
                                nextSheet();
                            else
                                startsheet ++;
                        }
	        			row=downloadSheet.createRow(rowcount%maxline+1);
					    toTextRow(dbrow);
					    rowcount ++;
					    if(bhashisdata)
					    	AppendHisData(dbrow);
	        			
	        	}
	    }
	   
		
	    /**
	     * Column 0 holds rowcount + 1. A NUMBER field becomes a numeric cell when
	     * Double.parseDouble accepts its text; otherwise, including blank text, it stays a string
	     * cell. java.sql.Date uses sdateFormat and Timestamp uses stimeFormat. Other values are
	     * cast to String and, with bdata set, translated by loadDicValue. Data cells get no style.
	     */
	    public void toTextRow(DBRow dbrow){
	        DataField field = null;
	        StringBuffer sb = new StringBuffer();
	        short k=0;
			cell=row.createCell(0);
			cell.setCellValue(rowcount+1);
	        for(int i=0;i<dbrow.size();i++){
	            Object obj = dbrow.get(i);
	            DataField outField = (DataField)obj;
	            if (outField.getFieldID().equals("ROWNUM_") || !index_h.containsKey(outField.getFieldID())){
	                k++;
	                continue;
                }
	            Object value = outField.getValue();
	            String _v;
	            if (value != null && value instanceof Timestamp) {
	                _v = stimeFormat.format(new Date(((Timestamp)value).getTime()));
				} else if(value != null && value instanceof java.sql.Date)
				{
					_v = sdateFormat.format(value);
				}
	            else if(!bdata){
	        		_v = (value==null?"":(String)value);
	            }
	        	else
	        	{
	        		_v = loadDicValue((String)value, outField.getFieldID());
	        	}
	            cell=row.createCell(i-k+1);
	            String type = outField.getType();
	            if("NUMBER".equals(type)){
	        		try {
						cell.setCellValue(Double.parseDouble(_v));
					} catch (Exception e) {
						cell.setCellValue(_v);
					}
	        	}else
	        		cell.setCellValue(_v);
	        }
	    }
		
	    

		
	/**
	 * Queries each table in subtable for rows whose SID equals the record's ID, newest SYS002
	 * first. It then writes as many rows as the longest result, laid out by the main record's
	 * columns. Column 0 gets rowcount before the counter is advanced. Blank NUMBER values become
	 * "0" before parsing, so they are stored as numeric zero.
	 */
	public void AppendHisData(DBRow dbrow){
		String ID = dbrow.getStringValue("ID");
		int _maxsubline=0;
		Enumeration em = subtable.elements();
		HashMap hm = new HashMap();
		while(em.hasMoreElements()){
			String subt =(String)em.nextElement();
			String selectQuery = "SELECT * FROM "+subt+" WHERE SID=? and SYS001='0' ORDER BY SYS002 DESC ";
			Collection SubInfo = BaseBO.getInstance().output(SqlUtil.changeTableName(selectQuery,revisions),new String[]{ID});
			if(SubInfo!=null){
				if(SubInfo.size()>_maxsubline)
				_maxsubline=SubInfo.size();
				hm.put(subt, SubInfo);
			}
		}
		
		
		// Sub-table rows share the sheet's row counter and start a new sheet when they reach
		// a multiple of maxline.
		for(int ik=0;ik<_maxsubline;ik++){
        			short k=0;
        			if (rowcount%maxline==0){
        				try {
        					nextSheet();
        				} catch (IOException e) {
        					// AppendHisData declares no checked exceptions, so the IOException
        					// from nextSheet is wrapped here.
        					throw new RuntimeException(e);
        				}
        			}
        			row=downloadSheet.createRow(rowcount%maxline+1);
        			cell=row.createCell(0);
        			cell.setCellValue(rowcount);
				    for(int i=0;i<dbrow.size();i++){
				        Object obj = dbrow.get(i);
				        DataField outField = (DataField)obj;
				        if (outField.getFieldID().equals("ROWNUM_") || !index_h.containsKey(outField.getFieldID())){
				            k++;
				            continue;
				        }
				        String f_code = outField.getFieldID();
				        String _v = getValue(hm, f_code, ik);
				        String type = outField.getType();
				        if("NUMBER".equals(type)){
				        	_v = StringUtils.isBlank(_v)?"0":_v;
			        	}
				        cell=row.createCell(i-k+1);
				        if("NUMBER".equals(type)){
			        		try {
								cell.setCellValue(Double.parseDouble(_v));
							} catch (Exception e) {
								cell.setCellValue(_v);
							}
			        	}else
			        		cell.setCellValue(_v);

					}
			        rowcount ++;
			        
			
		}
	}
	
	

	/**
	 * Runs when rowcount reaches a multiple of maxline, while startsheet still holds the number of
	 * the sheet just filled. queryCode + "_" + (startsheet + 2) names the next sheet, and
	 * startsheet is advanced at the end. The new sheet gets a header row and freeze pane, as in
	 * ExportHead.
	 */
	private void nextSheet() throws IOException {
		if(bzip){
			// The full workbook is written into the current entry before the next one is opened;
			// after that the state is replaced by createWorkbook.
			wb.write(zipOut);
			zipOut.flush();
			out.flush();
			zipOut.putNextEntry(new ZipEntry(queryCode + "_" + (startsheet + 2) + ".xls"));
			createWorkbook();
			// The fresh workbook holds only this sheet, so its index is 0.
			wb.setSheetName(0,queryCode + "_" + (startsheet + 2));
		}
		else
		{
			// Without zip, the new sheet is added to the same workbook at index startsheet + 1.
			downloadSheet = wb.createSheet();
			wb.setSheetName(startsheet + 1,queryCode + "_" + (startsheet + 2));
		}
		row = downloadSheet.createRow(0);
		row.setHeight((short) (22 * 16));
		downloadSheet.createFreezePane(1, 1, 1, 1);
		toHeadRow();
		startsheet ++;
	}

	/**
	 * Picks the sub-table whose name ends f_code; if several match, HashMap order decides. It
	 * reads the field named by the part before that name and one separator character, so NAME_T1
	 * with table T1 reads NAME from row ik. Returns "" when nothing matches or the table has no
	 * row ik. Both date types use stimeFormat here.
	 */
	public String getValue(HashMap hm,String f_code,int ik){
		Set<String> keys = hm.keySet();
		ArrayList SubInfo = null;
		String tb =null;
		for(String _tb:keys){
			if(f_code.endsWith(_tb)){
				SubInfo = (ArrayList)hm.get(_tb);
				tb=_tb;
				break;
			}
		}
		String _v = "";
		if(SubInfo!=null&&SubInfo.size()>ik){
			DBRow _dbrow = (DBRow)SubInfo.get(ik);
			DataField _outField = _dbrow.getField(f_code.substring(0, f_code.length()-tb.length()-1));
			Object value = _outField.getValue();
			if (value != null && value instanceof Timestamp) {
				_v =	stimeFormat.format(new Date(((Timestamp)value).getTime()));
			}else if(value != null && value instanceof java.sql.Date)
			{
				_v =	stimeFormat.format(value);
			}else if (!bdata) {
				_v = (value == null ? "" : (String)value);
			} else {
				_v = loadDicValue((String) value, f_code);
			}
		}
		return _v;
	}
	
	
	/**
	 * Must follow ExportHead. Clears index_h, so no rows can be built after it. In the zip branch,
	 * finish completes the archive without closing out; the non-zip branch does not close the
	 * stream either.
	 */
	public void EndExport() throws Exception {
    		if(index_h!=null)
    			index_h.clear();
			if(bzip){
	            wb.write(zipOut);
	            zipOut.flush();
	            zipOut.finish();
			}
			else
	            wb.write(out);
            out.flush();
	}


}
