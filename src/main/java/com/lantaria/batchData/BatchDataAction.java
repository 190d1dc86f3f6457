/*
 * Struts actions that apply one set of form values to many rows at once. Edit updates every row
 * whose ID is listed in batchStr, and save inserts one new row for each SID listed there. The SQL
 * is built from the table's field metadata and from request parameters with the same names, with
 * values written into the statement as literals. Only ID and SID are left as placeholders, which
 * BatchDataDao binds for each batch entry. The reply is the inherited outString template with
 * TRUE_OR_FALSE and SHOWMSG replaced by the result and a message key.
 */
package com.lantaria.batchData;

import com.galdario.batch.bean.TableFieldBean;
import com.galdario.batch.dao.BatchDao;
import com.galdario.target.action.QuerySeriveceAction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class BatchDataAction extends QuerySeriveceAction {
	public void editBatchData(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean rok = true;
		String tableCode = request.getParameter("tabCode");
		String updateSql = getUpdateSql(tableCode,request);
		String batchStr = request.getParameter("batchStr");
		// batchStr is comma-separated, e.g. "a, b" gives ["a", " b"]; the DAO trims each entry
		// before binding.
		String[] batchs  = batchStr.split(",");
		BatchDataDao dao = new BatchDataDao ();
		rok=dao.updateBatchData(updateSql,batchs);
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/html; charset=utf-8");
		// The placeholders contain no regex characters, so replaceAll acts as a plain substitution
		// here.
		response.getWriter().println(
				outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
						.replaceAll("SHOWMSG",rok
								? "Msg.common.success" : "Msg.common.failure"));
		response.getWriter().flush();
		}
	
	public void saveBatchData(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean rok = true;
		String tableCode = request.getParameter("tabCode");
		String insertSql = getInsertSql(tableCode,request);
		String batchStr = request.getParameter("batchStr");
		String[] batchs  = batchStr.split(",");
		BatchDataDao dao = new BatchDataDao ();
		// Each entry in batchs becomes one inserted row with a fresh ID and that entry as its SID.
		rok=dao.saveBatchData(insertSql,batchs);
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/html; charset=utf-8");
		response.getWriter().println(
				outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
						.replaceAll("SHOWMSG",rok
								? "Msg.common.success" : "Msg.common.failure"));
		response.getWriter().flush();
		}
	
/**
 * Accepts word characters with at most one schema prefix, e.g. "HR.RS_A02" passes and "RS_A02;x"
 * throws. This matters because the name is concatenated directly into the SQL.
 */
private static void checkTableCode(String tableCode) {
		if (tableCode == null || !tableCode.matches("\\w+(\\.\\w+)?")) {
			throw new IllegalArgumentException("tabCode");
		}
	}

public static String getInsertSql(String tableCode,HttpServletRequest request) {
		checkTableCode(tableCode);
		
		BatchDao dao =new BatchDao();
		// Only fields that exist in the table metadata and have a non-empty request value become
		// columns; an absent field is left out of the insert.
		List<TableFieldBean> fieldList =dao.queryFieldList(tableCode);
		Hashtable fieldHS = new Hashtable();// insertSql 参数
		
		for (TableFieldBean fieldBean : fieldList) {
			String paramName = fieldBean.getFieldCode(); // 字段名
			String paramValue = request.getParameter(paramName); // 字段值
			String paramType = fieldBean.getFieldType();
			if (paramValue == null || ("").equals(paramValue)) {
				continue;
			}
			// values are embedded in SQL literals, so quotes are doubled
			paramValue = paramValue.replace("'", "''");
			
			// Each metadata type maps to its own literal form, and a field of any other type is
			// skipped.
			if (paramType.equals("VARCHAR2")||paramType.equals("VARCHAR")){ // 字符串
				fieldHS.put(paramName, "'"+paramValue+"'");
			}
			
			if (paramType.equals("DATE")) { // 日期
				try {
					// Date fields are sent as a to_date call with the yyyy-MM-dd pattern, so the
					// request value must use that layout.
					fieldHS.put(paramName,"to_date('"+paramValue+"','yyyy-MM-dd')");
				} catch (Exception e) {
					System.out.println(paramValue+" 日期转换错误！");
					e.printStackTrace();
				}
			}
			
			if (paramType.equals("TIMESTAMP")||paramType.equals("DATETIME")) { // 日期
				try {
					fieldHS.put(paramName,"to_date('"+paramValue+"','yyyy-MM-dd hh24:mi:ss')");
				} catch (Exception e) {
					System.out.println(paramValue+" 时间格式转换错误！");
					e.printStackTrace();
				}
			}
			
			// Numbers are quoted the same way as strings.
			if (paramType.equals("NUMBER")) { // 数字
				fieldHS.put(paramName, "'"+paramValue+"'");
			}
			
			
		}
		
		String columnStr=""; // insertSql column
		String valueStr="";// insertSql value
		// Hashtable order is unspecified, but columns and values are appended in the same pass, so
		// each value stays in line with its column.
		Iterator it = fieldHS.entrySet().iterator();
        while(it.hasNext()) {
        	Map.Entry entry = (Map.Entry) it.next();     
        	columnStr=columnStr+(columnStr.equals("")?"":",")+(String)entry.getKey();
        	valueStr=valueStr+(valueStr.equals("")?"":",")+(String)entry.getValue();
        }
        
        // ID and SID come last, so placeholder 1 is ID and placeholder 2 is SID, matching the
        // binding order in saveBatchData. They are added only when at least one field was given.
        if (!columnStr.equals("") ) {
			columnStr=columnStr+",ID,SID";
			valueStr=valueStr+",?,?";
		}
		
		return " INSERT INTO  "+tableCode+" ( " +columnStr+") VALUES ("+valueStr+")";
		
	}
	
  public static String getUpdateSql(String tableCode,HttpServletRequest request) throws UnsupportedEncodingException {
		checkTableCode(tableCode);
		
		BatchDao dao =new BatchDao();
		List<TableFieldBean> fieldList =dao.queryFieldList(tableCode);
		Hashtable fieldHS = new Hashtable();// update 参数
		
		for (TableFieldBean fieldBean : fieldList) {
			String paramName = fieldBean.getFieldCode(); // 字段名
			String paramValue = request.getParameter(paramName); // 字段值
			String paramType = fieldBean.getFieldType();
			if (paramValue == null || ("").equals(paramValue)) {
				continue;
			}
			
			if (paramType.equals("VARCHAR2")||paramType.equals("VARCHAR")){ // 字符串
				// Update string values are URL-decoded from the raw parameter and then have their
				// quotes doubled, which the insert path does not do.
				fieldHS.put(paramName, "'"+URLDecoder.decode(request.getParameter(paramName), "UTF-8").replace("'", "''")+"'");
			}
			// values are embedded in SQL literals, so quotes are doubled
			paramValue = paramValue.replace("'", "''");
			
			if (paramType.equals("DATE")) { // 日期
				try {
					fieldHS.put(paramName,"to_date('"+paramValue+"','yyyy-MM-dd')");
				} catch (Exception e) {
					System.out.println(paramValue+" 日期转换错误！");
					e.printStackTrace();
				}
			}
			
			if (paramType.equals("TIMESTAMP")||paramType.equals("DATETIME")) { // 日期
				try {
					fieldHS.put(paramName,"to_date('"+paramValue+"','yyyy-MM-dd hh24:mi:ss')");
				} catch (Exception e) {
					System.out.println(paramValue+" 时间格式转换错误！");
					e.printStackTrace();
				}
			}
			
			if (paramType.equals("NUMBER")) { // 数字
				fieldHS.put(paramName, "'"+paramValue+"'");
			}
		}
		
		String setStr=""; // update set
		Iterator it = fieldHS.entrySet().iterator();
        while(it.hasNext()) {
        	Map.Entry entry = (Map.Entry) it.next();     
        	// This produces, for example, A0101='x',AGE='3'.
        	setStr=setStr+(setStr.equals("")?"":",")+(String)entry.getKey() +"="+(String)entry.getValue();
        }
        
        if (!setStr.equals("") ) {
			// The single placeholder is the row ID; the method returns null when no field has a
			// value.
			return " update "+tableCode+" set "+setStr+" where ID =?";
		}
        
        return null;	
	}
	
}
