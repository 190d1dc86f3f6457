/*
 * Reads report configuration, unit details and per-unit table rows through an admin-authorized
 * DataBaseFactory and renders them as GB2312-encoded XML byte arrays for export. getRptTables
 * lists a report's tables from bk_tb_config. dataIsExist walks that list and probes each data
 * table for a unit and year. getTableData and getTableDataExport load rows into field maps, which
 * getXML turns into row elements, while getUnitXmlData builds a unit header document from
 * getUnitInfo. Every query calls getDatabase afresh, and the class has no instance fields, so
 * nothing is kept between calls.
 */
package com.gartanor.hrims.j52.export.util;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExportDBUtil {
	private static final String QUERY_TABLES_BY_RPTID = "select rptId,tableId,tableName,dataTableName from bk_tb_config where rptId=? order by rptId,tableId";
	private static final String QUERY_UNIT_BY_UNITID = "select * from JHunit where unitID=?";
	/**
	 * Prepended to every column name to form its row attribute, so column unitID becomes attribute
	 * _unitID.
	 */
	public static final String PREFIX = "_";
	// the charset the XML declares
	private static final Charset GB2312 = Charset.forName("GB2312");

	/**
	 * Obtains the factory with an administrator authorization; if that authorization is refused,
	 * the stack trace is printed and null is returned.
	 */
	public DataBaseFactory getDatabase() {

		try {
			return DataBaseFactory
					.getInstance(DBAuthorizationFactory.getInstance()
							.createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Collection getRptTables(String rptId) {
		Collection tables = new java.util.ArrayList();
		// Rows whose VT is empty or null apply under every VT; all other rows match only when
		// their VT equals the current global VT.
		String vt = JGlobals.getInstance().getVT();
		Collection datas = getDatabase()
				.output(
						"select rptId,tableId,tableName,dataTableName from bk_tb_config t where rptId=? AND (t.VT='' OR t.VT IS NULL  OR t.VT=?)  order by rptId,tableId",
						new String[] { rptId,vt });
		Iterator dataIt = datas.iterator();		
		while (dataIt.hasNext()) {
			DBRow row = (DBRow) dataIt.next();
			String tableId = (String) row.getField("tableId").getValue();
			String tableName = (String) row.getField("tableName").getValue();
			String dataTable = (String) row.getField("dataTableName").getValue();
			// Each element is a four-string array {rptId, tableId, tableName, dataTableName}, in
			// rptId then tableId order; dataIsExist reads index 3.
			tables.add(new String[] { rptId, tableId, tableName, dataTable });
		}
		return tables;
	}

	/**
	 * Returns eleven strings in the order unitID, name, unitnature, subjectrapport, flag2,
	 * department, telphone, linkman, email, postalcode, address, taken from the first matching
	 * JHunit row, or null when no row matches.
	 */
	public String[] getUnitInfo(String unitID) {
		Collection datas = getDatabase().output(QUERY_UNIT_BY_UNITID,
				new String[] { unitID });
		if (datas != null && datas.size() != 0) {
			Iterator dataIt = datas.iterator();
			 
			if (dataIt.hasNext()) {
				DBRow row = (DBRow) dataIt.next();
				String unitName = (String) row.getField("name").getValue();
				String nature = (String) row.getField("unitnature").getValue();
				String subjectrapport = (String) row.getField("subjectrapport").getValue();
				String flag2 = (String) row.getField("flag2").getValue();
				String department = (String) row.getField("department").getValue();
				String telphone = (String) row.getField("telphone").getValue();
				String linkman = (String) row.getField("linkman").getValue();
				String email = (String) row.getField("email").getValue();
				String postalcode = (String) row.getField("postalcode").getValue();
				String address = (String) row.getField("address").getValue();
				return new String[] { unitID, unitName, nature ,subjectrapport ,flag2 ,department,telphone,linkman,email,postalcode,address};
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	private static String escapeAttr(String value) {
		if (value == null) {
			return null;
		}
		// Ampersands are replaced first so the entities added for < and the double quote are not
		// escaped again; for example A&B<C becomes A&amp;B&lt;C. Every attribute is written inside
		// double quotes, so the double quote is the only quote character replaced.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/**
	 * Builds a one-element document: a depict element carrying the unit's id, name and nature from
	 * getUnitInfo, the report id, and the year as its date attribute.
	 */
	public byte[] getUnitXmlData(String unitID ,String rptID ,int year){
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>\r\n");
		sb.append("<export>\r\n");
		 
		String[] unitInfo = getUnitInfo(unitID);
		sb.append("  <depict unitID=\"").append(escapeAttr(unitInfo[0])).append("\"");
		sb.append(" name=\"").append(escapeAttr(unitInfo[1])).append("\"");
		sb.append(" nature=\"").append(escapeAttr(unitInfo[2])).append("\"");
		sb.append(" rptID=\"").append(escapeAttr(rptID)).append("\"");
		sb.append(" date=\"").append(year).append("\"/>\r\n");
 
		sb.append("</export>");
		// Encoding with GB2312 keeps the bytes in line with the declaration; String.getBytes
		// substitutes the charset's replacement byte for any character GB2312 cannot map.
		return sb.toString().getBytes(GB2312);
	}
	
	public byte[] getTableData(String unitID, int year, String dataTableName) {
		ArrayList rowList = new ArrayList();
		 
		StringBuffer sb = new StringBuffer("select * from ");
		sb.append(dataTableName).append(" where ") ;
		// Both database branches add the same filter on unitID and datadate, and the year is bound
		// as its decimal string.
		if(JGlobals.isOracle()){
			sb.append("unitID=? and datadate=?");
		}else if(JGlobals.isMysql()){
			sb.append("unitID=? and datadate=?");
		}
		Collection rows = getDatabase().output(
				sb.toString(),
				new String[] { unitID, new StringBuffer(String.valueOf(year)).toString()});

		Iterator rowIt = rows.iterator();
		while (rowIt.hasNext()) {
			DBRow row = (DBRow) rowIt.next();
			// A HashMap keyed by field id holds one row, so attribute order in the XML follows
			// hash order rather than column order.
			Map rowMap = new HashMap();
			Iterator fieldIt = row.iterator();
			while (fieldIt.hasNext()) {
				DataField df = (DataField) fieldIt.next();
				rowMap.put(df.getFieldID(), df.getValue());
			}
			rowList.add(rowMap);
		}
		
		String xml = getXML(dataTableName, rowList);
		return xml.getBytes(GB2312);
	}

	/**
	 * Wraps the rows in export, table and rows elements, with the table name as tableID, and
	 * writes each map as one self-closing row element; an empty list yields an empty rows element.
	 */
	private String getXML(String dataTableName, ArrayList rowList) {
		StringBuffer sb = new StringBuffer();

		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>\r\n");
		sb.append("  <export>\r\n");
		sb.append("    <table tableID=\"").append(dataTableName).append("\">\r\n");
		sb.append("      <rows>\r\n");

		Iterator rowIt = rowList.iterator();
		while (rowIt.hasNext()) {
			Map rowMap = (Map) rowIt.next();
			sb.append("        <row ");
			Iterator keyIt = rowMap.keySet().iterator();
			while (keyIt.hasNext()) {				
				String key = (String) keyIt.next();				
				// The cast requires every column value to be a String or null; a null value
				// leaves its attribute out, and markup characters are escaped.
				String value = (String)rowMap.get(key);
				if (value == null) {
					continue;
				}
				value = value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
				// Each attribute is emitted as _key="value" followed by a space; for example,
				// field NAME with value A"B gives _NAME="A&quot;B".
				sb.append(PREFIX + key).append("=");
				sb.append("\"").append(value).append("\"");
				sb.append(" ");
			}
			sb.append("/>\r\n");
		}
		sb.append("      </rows>\r\n");
		sb.append("    </table>\r\n");
		sb.append("  </export>\r\n");
		
		return sb.toString();
	}

	/**
	 * Returns true as soon as one of the report's data tables has a row for the unit and year, and
	 * false when none do or the report lists no tables.
	 */
	public boolean dataIsExist(String rptID,String unitID, int year) {
		Collection coll = getRptTables(rptID );
		Iterator it = coll.iterator();
		while(it.hasNext()){
			String[] tableInfo = (String[])it.next();
			String dataTableName = tableInfo[3];
			boolean hasdata = tableDataIsExist(unitID,dataTableName,year);
			if(hasdata){
				return true;
			}
		}
 
		return false;
	}

	/**
	 * The tableID argument is a data table name and is concatenated into the query; any returned
	 * row counts as existing data.
	 */
	private boolean tableDataIsExist(String unitID, String tableID , int year){
		String select = "";
		if(JGlobals.isOracle()){
			 select = "select unitID from "+tableID+" where unitID=? and datadate=?";
		}else if(JGlobals.isMysql()){
			 select = "select unitID from "+tableID+" where unitID=? and datadate=?";
		}
		Collection coll = getDatabase().output(select , new String[]{unitID,new StringBuffer(String.valueOf(year)).toString()});
		if(coll.size() != 0){
			return true;
		}
		return false;
	}
	/**
	 * Differs from getTableData only in filtering on the rptID and tableID columns instead of unit
	 * and year; the rows go through the same getXML rendering and GB2312 encoding.
	 */
	public byte[] getTableDataExport(String rptID, String tableID, String dataTableName) {
		ArrayList rowList = new ArrayList();
		 
		StringBuffer sb = new StringBuffer("select * from ");
		sb.append(dataTableName).append(" where ") ;
		sb.append("rptID=? and tableID=?");
		Collection rows = getDatabase().output(
				sb.toString(),
				new String[] { rptID, new StringBuffer(String.valueOf(tableID)).toString()});

		Iterator rowIt = rows.iterator();
		while (rowIt.hasNext()) {
			DBRow row = (DBRow) rowIt.next();
			Map rowMap = new HashMap();
			Iterator fieldIt = row.iterator();
			while (fieldIt.hasNext()) {
				DataField df = (DataField) fieldIt.next();
				rowMap.put(df.getFieldID(), df.getValue());
			}
			rowList.add(rowMap);
		}
		
		String xml = getXML(dataTableName, rowList);
		return xml.getBytes(GB2312);
	}

	public static void main(String[] args) {
		ExportDBUtil exportDBUtil = new ExportDBUtil();
		 

	}
	
	
	

}
