/*
 * Builds an XML spreadsheet document (Workbook, Worksheet, Table, Row and Cell elements) as text
 * in a shared StringBuffer, then sends it to the client inside a JSON-style object.
 * ExportHead(PrintWriter) must run first: it keeps the writer and adds the header row.
 * ContinueExport adds one Row per record, plus any sub-table rows, and then closes the document.
 * EndExport quotes the whole buffer into the reply together with the row counters and flushes the
 * writer. rowcount, rownum and the column index index_h are inherited from ExportAbstract and
 * shared by all these steps.
 */
package com.galdario.target.export.imp;

import com.galdario.bsh.util.SqlUtil;
import com.galdario.target.export.ExportAbstract;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class CellExport extends ExportAbstract {
	 /**
	  * Sent back twice, as totalPorperty and as TOTAL; it is set only through setTotalPorperty.
	  */
	 private long totalPorperty=0;
	 
	    private long csize=0;
	    private long tsize=0;
	    /**
	     * Offset added to the sequence number in cell 1 of each record row: startpos 500 makes the
	     * first record show 501.
	     */
	    private long startpos =0;
	    private boolean finished = true;
	    private PrintWriter writerout = null;
	    /**
	     * Starts at -1, so the first worksheet is named queryCode_1 (startsheet + 2); ExportHead
	     * increments it after use.
	     */
	    int startsheet = -1;
	    /**
	     * Reported to the client as MAXLINE; this class does not split rows by it.
	     */
	    public static int maxline = 500;
	    /**
	     * Collects the header fields actually shown, in column order; EndExport sends its toString
	     * as SEARCHFIELDS.
	     */
	    public  ArrayList rviewfields = new ArrayList();
	    /**
	     * Holds the whole document until EndExport, which is the only place output reaches the
	     * writer.
	     */
	    StringBuffer sb = new StringBuffer();

	    public CellExport(String queryCode){
	    }
	    /**
	     * Must run before EndExport, which prints through the writer stored here. This method
	     * leaves Workbook, Worksheet and Table open; ContinueExport appends the closing tags.
	     */
	    public void ExportHead(PrintWriter writerout) throws Exception{
	    	this.writerout = writerout;
	    	sb.append("<?xml version=\"1.0\"?>");
	    	sb.append("<Workbook><DocumentProperties><Created>2012-6-26 22:33:31</Created><Version>04.1015</Version></DocumentProperties>");
	    	sb.append("<Worksheet Name=\"" + StringEscapeUtils.escapeXml(queryCode + "_" + (startsheet + 2)) + "\" Index=\"0\">");
	    	sb.append("<Table>");
	    	sb.append("<Row Index=\"1\">");
	    	    toHeadRow();
	    		sb.append("</Row>");
	    	    startsheet ++;
	    }
	    /**
	     * Does nothing here; this class writes only through the PrintWriter overload.
	     */
	    public void ExportHead(OutputStream _out,Collection co) throws Exception{
	    
	    }
		
		
		/**
		 * Cell 1 is a fixed header over the running number that each data row carries. Fields of
		 * rSearchfields missing from index_h are counted in k, so they leave no gap. With [A, B,
		 * C] and only B missing, A goes to cell 2 and C to cell 2 - 1 + 2 = 3. When bdata is set
		 * the caption comes from loadHeadValue; otherwise the raw field code is used.
		 */
		public void toHeadRow() {
			DataField field = null;
			short k = 0;
			sb.append("<Cell Index=\"1\"><Data Type=\"String\">序号</Data></Cell>");
			for (int i = 0; i < rSearchfields.size(); i++) {
				String obj =  (String)rSearchfields.get(i);
				if (!index_h.containsKey(obj))
					k++;
				else {
					rviewfields.add(obj);
					String head = "";
					if (!bdata)
						head = obj;
					else {
						head = loadHeadValue(obj);
					}
					sb.append("<Cell Index=\"" + (i - k + 2) + "\"><Data Type=\"String\">"	+ StringEscapeUtils.escapeXml(head) + "</Data></Cell>");
				}
			}
		}
		/**
		 * Row Index of each main record row in output order, sent as NUMLIST; sub-table rows are
		 * not listed.
		 */
		private ArrayList numList = new ArrayList();
		/**
		 * The row Index is rowcount + 2 because row 1 holds the header. For example, the first
		 * record at rowcount 0 gets Row 2. If it has three sub-table rows, AppendHisData numbers
		 * them 3 to 5, and the next record gets Row 6. rownum counts only main records and drives
		 * the sequence number; csize counts every row written.
		 */
		public void ContinueExport(Collection co) throws Exception{
	    	tsize = totalPorperty;
	    	Iterator it = co.iterator();
	        while(it.hasNext()){
	        			DBRow dbrow = (DBRow)it.next();
	        			int rowk = rowcount + 1;
	        	    	sb.append("<Row Index=\"" + (rowk + 1) +  "\">");
					    toTextRow(dbrow);
					    sb.append("</Row>");
					    numList.add(rowk + 1);
					    csize++;
					    rowcount ++;
					    rownum ++;
					    if(bhashisdata)
					    	AppendHisData(dbrow);
	        }
	        sb.append("</Table></Worksheet></Workbook>");
	    }
		
		/**
		 * The first key that f_code ends with selects the sub-table; if several keys match,
		 * HashMap iteration order decides. The field name is f_code minus the table name and one
		 * separator character, so NAME_T1 with key T1 reads NAME from row ik. Returns "" when no
		 * key matches or that table has fewer than ik + 1 rows.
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
					_v = loadDicValue((String)value, f_code);
				}
			}
			return _v;
		}
		/**
		 * Runs one query per name in subtable for rows whose SID equals this record's ID, newest
		 * SYS002 first. It then writes as many extra rows as the longest result. Each extra row
		 * follows the main record's column layout, so its cells line up with the header. Tables
		 * with fewer rows leave "" in their cells, or "0" in NUMBER columns. These rows have no
		 * sequence number cell.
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
			for(int ik=0;ik<_maxsubline;ik++){
					rowcount ++;
					csize++;
		        	sb.append("<Row Index=\"" + (rowcount + 1)+ "\">");
				        short k = 0;
				        for (int i = 0; i < dbrow.size(); i++) {
				            Object obj = dbrow.get(i);
				            DataField outField = (DataField)obj;
				            if (outField.getFieldID().equals("ROWNUM_") || !index_h.containsKey(outField.getFieldID())) {
				                k++;
				                continue;
				            }
			        		String f_code = outField.getFieldID();
			        		String _v=getValue(hm, f_code, ik);
			        		String type = outField.getType();
			        		if("NUMBER".equals(type)){
			        			_v = StringUtils.isBlank(_v)?"0":_v;
			        		}
			        		
				            sb.append("<Cell Index=\"" + (i - k + 2) + "\"><Data Type=\"String\">"  + StringEscapeUtils.escapeXml(_v) + "</Data></Cell>");
				        }
			        sb.append("</Row>");
			}
		}

		   /**
		    * Cell 1 holds startpos + rownum + 1, read before ContinueExport advances rownum.
		    * Skipped fields (ROWNUM_ or not in index_h) are counted in k as in toHeadRow. Header
		    * and data line up only when the shown fields come in the same order in rSearchfields
		    * and in the row. Non-date values are cast to String and, when bdata is set, translated
		    * by loadDicValue. Every cell is typed String, and blank NUMBER values become "0".
		    */
		   public void toTextRow(DBRow dbrow) {
		        DataField field = null;
		        short k = 0;
			    sb.append("<Cell Index=\"1\"><Data Type=\"Number\">" + (startpos + rownum + 1)  + "</Data></Cell>");
		        for (int i = 0; i < dbrow.size(); i++) {
			            Object obj = dbrow.get(i);
			            DataField outField = (DataField)obj;
			            if (outField.getFieldID().equals("ROWNUM_") || !index_h.containsKey(outField.getFieldID())) {
			                k++;
			                continue;
			            }
			            Object value = outField.getValue();
			            String _v;
			            if (value != null && value instanceof Timestamp) {
			                _v = stimeFormat.format(new Date(((Timestamp)value).getTime()));
				        }else if(value != null && value instanceof java.sql.Date)
				        {
				            _v = stimeFormat.format(value);
			            }
			            else if (!bdata) {
			                _v = (value == null ? "" : (String)value);
			            } else {
			            	_v = loadDicValue((String)value, outField.getFieldID());
			               
			            }
			            String type = outField.getType();
			            if("NUMBER".equals(type)){
			            	_v = StringUtils.isBlank(_v)?"0":_v;
			            }
			            sb.append("<Cell Index=\"" + (i - k + 2) + "\"><Data Type=\"String\">"  + StringEscapeUtils.escapeXml(_v) + "</Data></Cell>");
			            
		        }
		        
		}
	    public void setTotalPorperty(long _totalPorperty){
	    		totalPorperty = _totalPorperty;
	    }
	    


		/**
		 * Clears index_h, so no head or row can be built after this call. CONTENT is the
		 * JSON-quoted document, and NUMLIST prints as a list such as [2, 6]. The writer is flushed
		 * but not closed.
		 */
		public void EndExport()throws Exception{
	    	if(index_h!=null){
	    		index_h.clear();
	    	}
	    	StringBuffer _sb = new StringBuffer();
	    	_sb.append("{totalPorperty:");
	    	_sb.append(totalPorperty);
	    	_sb.append(",data:[");
	    		_sb.append("{CONTENT:");
	    		_sb.append(JSONUtils.quote(sb.toString()));
	    		_sb.append(",ROWSIZE:"+rownum);
	    		_sb.append(",MAXLINE:"+maxline);
	    		_sb.append(",SEARCHFIELDS:\""+rviewfields.toString()+"\"");
	    		_sb.append(",ROWCOUNT:"+rowcount);
	    		_sb.append(",TOTAL:"+totalPorperty);
	    		_sb.append(",STARTPOS:"+startpos);
	    		_sb.append(",FINISHED:"+finished);
	    		_sb.append(",NUMLIST:"+numList.toString());
	    		_sb.append("}");
	    	_sb.append("]}");
			writerout.print(_sb.toString());
			writerout.flush();
	    }
		public void setStartpos(long startpos) {
			this.startpos = startpos;
		}
		public boolean isFinished() {
			return finished;
		}
		public void setFinished(boolean finished) {
			this.finished = finished;
		}
}
