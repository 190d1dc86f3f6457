/*
 * Reads report description data: the table IDs of a report through StatisticRpt, and each table's
 * stored description for a unit and year from the reportdesc database table. Descriptions stored
 * in the compressed, MIME base64 form that CreateSaveDescContentXml produces are decoded back to
 * text.
 */
package com.gartanor.hrims.j52.report.report_desc;

import com.galdario.tb.statistic.StatisticRpt;
import com.galdario.tb.statistic.StatisticTable;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.gartanor.hrims.j52.export.zip_string.create.Zip_Str_fileCreate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import java.util.Base64;

/**
 * 报表说明
 */
public class ReportDesc {
	
	/**
	 * Shared instance returned by getInstance, created when the class loads.
	 */
	public static ReportDesc reportdesc = new ReportDesc();
	
	public DataBaseFactory db;
	
	public static ReportDesc getInstance(){
		return reportdesc;
	}
	
	private DataBaseFactory getDatabase(){
		// The connection is made with an admin authorization on first use. If that is refused, the
		// error is printed and null is returned, and the next call tries again.
		if(db == null){
			try {
				 db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
			} catch (UnauthorizedException e) {
				e.printStackTrace();
			}
		}
		return db;
	}
	/**
	 * 根据报表ID获取报表中所有表的ID
	 * @param rptID 报表ID
	 * @return 表ID列表
	 */
	public List getReportTableDesc(String rptID){
		List list = new ArrayList();
		StatisticRpt statisticRpt = new StatisticRpt(rptID);
		for (Iterator iterTable = statisticRpt.getStatisticTables().iterator(); iterTable.hasNext();){
			StatisticTable statisticTable = (StatisticTable) iterTable.next();
			String tableId = statisticTable.getTableId();
			list.add(tableId);
		}
		return list;
	}
	
	/**
	 * 根据报表ID、填报单位ID和取数时间获得各表说明
	 * @param rptID 报表ID
	 * @param unitID 填报单位ID
	 * @param year 取数时间
	 * @param tableList 表ID列表，无说明的表以空串补齐
	 * @return 表的ID和说明键值对
	 */
	public Map getReportDesc(String rptID, String unitID, int year, List tableList){
		Map tableDescmap = new HashMap();
		// Single quotes in the report and unit IDs are doubled so that each value stays inside its
		// quoted literal; the year is compared as text with descDate.
		String select_desc="select tableID,content from reportdesc where rptID='" + escapeSql(rptID) + "' and unitID='" + escapeSql(unitID) + "' and descDate='" + year + "'";
		Collection coll=null;
		coll=getDatabase().output(select_desc,null);
		
		if(!coll.isEmpty()){
			for(Iterator it=coll.iterator();it.hasNext();){
				DBRow row=(DBRow)it.next();
				String desc=(String)row.getField("content").getValue();
				// Spaces are removed from every description, encoded or not, before the marker
				// check; this matches the space removal done when encoding.
				desc=desc.replaceAll(" ","");
				if(desc.indexOf("UEsDBB")>=0){
					try{
						Base64.Decoder decode = Base64.getMimeDecoder();
						desc=Zip_Str_fileCreate.decompress(decode.decode(desc));
					}catch(Exception e){
						// 解压失败时保留原内容
					}
				}
				// Keys are the raw tableID field values, and a later row with the same table ID
				// replaces the earlier one.
				tableDescmap.put(row.getField("tableID").getValue(),
						desc);
			}
		}
		
		for (Iterator iterTable = tableList.iterator(); iterTable.hasNext();){
			String tableId = (String)iterTable.next();
			if (!tableDescmap.containsKey(tableId)) {
				try{
					tableDescmap.put(tableId, "");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return tableDescmap;
	}

	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
