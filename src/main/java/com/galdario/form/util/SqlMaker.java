/*
 * Builds DDL text for form tables named formId_areaId. buildCreateSql joins common columns, one
 * C_nnn column per form cell and either a level column or metadata columns. buildAlterColumnSql
 * and buildAddColumnSql return one ALTER TABLE statement per cell. All of them get column
 * definitions from buildColumnTypeStr with a null dbType, so the Oracle branch is used.
 */
package com.galdario.form.util;

import com.galdario.form.pojo.FormCell;
import com.galdario.util.AgentLogger;

import java.util.List;

public class SqlMaker {
	/**
	 * 根据页面自定义的输入项类型创建SQL语句.
	 * @param cellList
	 * @param formId
	 * @param areaId
	 * @param sL
	 * @return
	 */
	public static String buildCreateSql(List<FormCell> cellList, 
										String formId, 
										String areaId,
										String sL) {
		StringBuffer sb = new StringBuffer();
		String tableName = "";
		String columnName = "";
		FormCell cell = null;
		// Any exception here is only printed, and the caller then gets whatever text was built up
		// to that point.
		try {
			//创建表名
			tableName = formId + "_" + areaId;
			sb.append(" CREATE TABLE ");
			sb.append(tableName);
			sb.append(" ( ");			
			sb.append(appendCommonColumn());
			//如果存在自定义的项目，则添加到SQL语句中
			if(cellList!=null && cellList.size()>=1){
				for (int i=0; i<cellList.size(); i++) {
					cell	   = cellList.get(i);
					// The cell's area order is zero-padded into the column name, e.g. order 7
					// gives C_007; a non-numeric order throws and ends the build early.
					columnName = "C_"+ extendInt(Integer.parseInt(cell.getAreaCorder()));
					cell.setColumnName(columnName);
					// Removing and re-inserting at the same index keeps the list size and order,
					// so the loop index stays valid.
					cellList.remove(i);
					cellList.add(i, cell);
					sb.append(" , " + buildColumnTypeStr(null, columnName, cell.getColumnType(), cell.getColumnLength(), cell.getColumnDecision()));
				}
				//分层添加层级列
				if("L".equals(sL)){
					// The level column P is passed as NUMBER length 4, scale 0, which
					// buildColumnTypeStr widens to NUMBER(9,0); it then joins ID in a composite
					// key.
					sb.append(" , "+buildColumnTypeStr(null, "P", "NUMBER", "4", "0"));
					//主键
					sb.append(" , PRIMARY KEY (ID,P)");
				}else{
					//如果是自定义表头项的表，加入表的公共字段。
					//第0区是自定义的表头项的字段，
					//第1区是自定义的表身项的字段，
					//第2区是自定义的表尾项的字段.
					//第3区是表格记录项的字段.
					if("0".equals(areaId)){
						sb.append(appendMetaDataColumn());
					} 
					//主键
					sb.append(" , PRIMARY KEY (ID)");
				}
			}else{
				AgentLogger.info("仅仅创建表头和表尾类型的项 ");
				//如果是自定义表头项的表，加入表的公共字段。
				//第0区是自定义的表头项的字段，
				//第1区是自定义的表身项的字段，
				//第2区是自定义的表尾项的字段.
				//第3区是表格记录项的字段.
				if("0".equals(areaId)){
					sb.append(appendMetaDataColumn());
				} 
				//主键
				sb.append(" , PRIMARY KEY (ID)");
			}
			sb.append(" ) ");
			System.out.println("form.util.SqlMaker.buildCreateSql():数据表创建SQL:"+sb.toString());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return sb.toString();
	}

	/**
	 * 根据页面传过来的cellList，批量修改数据表的字段类型，
	 * 包括字段长度
	 * @param cellList
	 * @return
	 */
	public static String[] buildAlterColumnSql(List<FormCell> cellList) {
		StringBuffer sb = new StringBuffer();
		String tableName = "";
		FormCell cell = null;
		String[] result = null;
		try {
			// An empty or null list is signalled with MySqlException, which is caught below, so
			// the method returns null instead of an array.
			if (cellList == null || cellList.size() < 1) {
				throw new MySqlException("未找到表单的配置项");
			}
			result = new String[cellList.size()];
			for (int i = 0; i < cellList.size(); i++) {
				cell = cellList.get(i);

				tableName = cell.getFormId() + "_" + cell.getAreaId();

				sb.append("ALTER TABLE ");
				sb.append(tableName);
				sb.append(" MODIFY ");
				sb.append(buildColumnTypeStr(null, cell.getColumnName(), cell.getColumnType(), cell.getColumnLength(), cell.getColumnDecision()));
				result[i] = sb.toString();
				// A fresh buffer per cell keeps each array slot a single ALTER statement.
				sb = new StringBuffer();
			}

			System.out.println("数据表修改buildAlterColumnSql:" + sb.toString());
		} catch (MySqlException e) {
			System.out.println(e.getMessage());
		}
		return result;
	}
	
	/**
	 * 根据页面传过来的cellList，批量为数据表添加字段，
	 * 字段名依次取自columnNames
	 * @param cellList
	 * @param columnNames
	 * @return
	 */
	public static String[] buildAddColumnSql(List<FormCell> cellList, String[] columnNames) {
		StringBuffer sb = new StringBuffer();
		String tableName = "";
		FormCell cell = null;
		String[] result = null;
		try {
			if (cellList == null || cellList.size() < 1) {
				throw new MySqlException("未找到表单的配置项");
			}
			result = new String[cellList.size()];
			// columnNames must hold at least as many entries as cellList; a shorter array throws
			// ArrayIndexOutOfBoundsException, which the catch below does not handle.
			for (int i = 0; i < cellList.size(); i++) {
				cell = cellList.get(i);

				tableName = cell.getFormId() + "_" + cell.getAreaId();

				sb.append("ALTER TABLE ");
				sb.append(tableName);
				sb.append(" ADD ");
				sb.append(buildColumnTypeStr(null, columnNames[i], cell.getColumnType(), cell.getColumnLength(), cell.getColumnDecision()));
				result[i] = sb.toString();
				sb = new StringBuffer();
			}
			System.out.println("数据表修改buildAddColumnSql:" + sb.toString());
		} catch (MySqlException e) {
			AgentLogger.info(e.getMessage());
		}
		return result;
	}
	
	/**建表时拼写列名和类型*/
	public static String buildColumnTypeStr(String dbType, String columnName, String columnType, String columnLength, String columnScale) {
		// Callers in this class always pass null, so Oracle types are produced.
		if (dbType == null) {
			dbType = "ORACLE";
		}
		StringBuffer sb = new StringBuffer();
		if (columnName == null || "".equals(columnName)) {
			AgentLogger.info("!!!字段名称不能为空");
		}
		sb.append((new StringBuilder(" ").append(columnName).append(" ")).toString());
		// Only a log line is written here; columnType must still be non-null, because the next
		// check calls toUpperCase on it.
		if (columnType == null || "".equals(columnType)) {
			AgentLogger.info("!!!数据类型不能为空");
		}
		
		if (columnType.toUpperCase().equals("VARCHAR2")) {
			if (columnLength == null || "".equals(columnLength)) {
				AgentLogger.info("！！！！！：########字符型长度为空##########");
				columnLength = "50";
			}

			if (dbType.toUpperCase().equals("ORACLE")) {
				// Five characters of headroom are added to the configured length, e.g. 20 becomes
				// VARCHAR2(25); a missing length gives VARCHAR2(55).
				sb.append(" VARCHAR2(").append((Integer.parseInt(columnLength) + 5)).append(") ");
			} else if (dbType.toUpperCase().equals("MYSQL")) {
				sb.append(" VARCHAR(").append((Integer.parseInt(columnLength) + 5)).append(") ");
			}
		} else if (columnType.toUpperCase().equals("NUMBER")) {
			if (columnLength == null || "".equals(columnLength)) {
				AgentLogger.info("！！！！！：########数字型长度为空##########");
				columnLength = "8";
			}
			if (columnScale == null || "".equals(columnScale)) {
				AgentLogger.info("！！！！！：########数字型精度为空##########");
				columnScale = "0";
			}

			// 长度过小时使用默认长度
			if (Integer.parseInt(columnLength) < 2) {
				columnLength = "5";
			}
			// 解决数字行长度不能小于精度的问题
			if (Integer.parseInt(columnScale) >= Integer.parseInt(columnLength)) {
				columnScale = "0";
			}

			if (dbType.toUpperCase().equals("ORACLE")) {
				if (Integer.parseInt(columnScale) > 0) {
					// 整数部分额外预留5位
					sb.append(" NUMBER(").append(Integer.parseInt(columnLength) + 5)
							.append(",").append(columnScale).append(") ");
				} else {
					sb.append(" NUMBER(").append(Integer.parseInt(columnLength) + 5)
							.append(",").append(columnScale).append(") ");
				}
			} else if (dbType.toUpperCase().equals("MYSQL")) {
				if (Integer.parseInt(columnScale) > 0) {
					sb.append(" INT(").append((Integer.parseInt(columnLength) + 5)).append(",").append(columnScale).append(") ");
				} else {
					sb.append(" INT(").append((Integer.parseInt(columnLength) + 5)).append(",").append(columnScale).append(") ");
				}
			}
		} else if (columnType.toUpperCase().equals("DATE")) {
			// A type or dbType that matches none of these branches leaves only the column name in
			// the returned text.
			if (dbType.toUpperCase().equals("ORACLE")) {
				sb.append(" DATE ");
			} else if (dbType.toUpperCase().equals("MYSQL")) {
				sb.append(" DATETIME ");
			}
		} else if (columnType.toUpperCase().equals("CONST")) {
			// 常量类型字段固定为60位
			if (dbType.toUpperCase().equals("ORACLE")) {
				sb.append(" VARCHAR2(60) ");
			} else if (dbType.toUpperCase().equals("MYSQL")) {
				sb.append(" VARCHAR(60) ");
			}
		}
		return sb.toString();
	}

	/**
	 * 解析形如 C_001 的字段名，
	 * 返回下划线后的序号，解析失败时返回0
	 * 
	 * @param CNAME
	 *            初始为 C_001
	 * @return
	 */
	public static int getLastCNameIndex(String CNAME) {
		int nName = 0;
		// Anything after the first underscore is parsed, so C_012 gives 12; a name without an
		// underscore, a null name or a non-numeric suffix is caught and gives 0.
		try {
			String[] strArr = CNAME.split("_");
			nName = Integer.parseInt(strArr[1].trim());
		} catch (Exception e) {
			AgentLogger.info(e.getMessage());
		}
		return nName;
	}

	/**
	 * 将小于100的数字补零为三位，如 1 变成 001，12 变成 012
	 */
	public static String extendInt(int i) {
		// Padding only affects values below 100, e.g. 7 gives 007 and 42 gives 042; 123 is
		// returned unchanged, so names grow past three digits.
		if (i < 10) {
			return "00" + i;
		} else if (i >= 10 && i < 100) {
			return "0" + i;
		} else {
			return String.valueOf(i);
		}
	}
	
	/**
	 * 公共字段
	 */
	public static String appendCommonColumn() {
		StringBuffer sb = new StringBuffer();
		
		// The four arrays are read in parallel by index and must stay the same length; an empty
		// length or scale means the type default applies, e.g. ID becomes VARCHAR2(69).
		String[] columnNames = new String[] { "ID", "VERSION", "MODIFYTIME", "COMMON_ROLE", "OBJCODE", "ADDVCD" };
		String[] columnTypes = new String[] { "VARCHAR2", "VARCHAR2","DATE","VARCHAR2", "VARCHAR2", "VARCHAR2" };
		String[] columnLength = new String[] { "64", "20","", "20", "20","20"};
		String[] columnScale = new String[] { "", "", "","", "",""};

		// The first column has no leading comma because this text opens the column list right
		// after the opening parenthesis.
		sb.append((new StringBuilder(" ").append(buildColumnTypeStr(null,columnNames[0], columnTypes[0], columnLength[0], columnScale[0]))).toString());

		for (int i = 1; i < columnNames.length; i++) {
			sb.append((new StringBuilder(" , ").append(buildColumnTypeStr(null,columnNames[i], columnTypes[i], columnLength[i], columnScale[i]))).toString());
		}
		return sb.toString();
	}
	
	/**
	 * 表单字段
	 */
	public static String appendMetaDataColumn() {
		StringBuffer sb = new StringBuffer();
		String[] columnNames = new String[] { "TOP_XZQH", "TOP_SHENFEN",
			"TOP_DIQU", "TOP_XIAN",
			"TOP_XIANG", "TOP_CUN",
			"BT_TBR", "BT_TBRQ", "BT_TBRDH",
			"BT_SCR", "BT_SCRQ", "BT_SCRDH",
			"BT_FHR", "BT_FHRQ", "BT_FHRDH",
			"COMMON_CHECK" ,"PROVICE","CITY", "COUNTY","COUNTRY","VILLAGE"};
		String[] columnTypes = new String[] { "VARCHAR2", "VARCHAR2",
			"VARCHAR2", "VARCHAR2",
			"VARCHAR2", "VARCHAR2",
			"VARCHAR2", "DATE", "VARCHAR2",
			"VARCHAR2", "DATE", "VARCHAR2",
			"VARCHAR2", "DATE", "VARCHAR2", "NUMBER",
			"VARCHAR2", "VARCHAR2", "VARCHAR2", "VARCHAR2","VARCHAR2" };
		String[] columnLength = new String[] { "16", "16", "16",
			"16", "16", "16",
			"40", "", "15",
			"40", "", "15",
			"40", "", "15", "3",
			"30", "30", "50","50","50"};
		String[] columnScale = new String[] { "", "", "", "", "", "",
			"", "", "",
			"", "", "",
			"", "", "", "0"
				, "", "", "","","" };
		
		// Every entry starts with a comma because these columns always follow the common and cell
		// columns; COMMON_CHECK becomes NUMBER(8,0) from length 3.
		for (int i = 0; i < columnNames.length; i++) {
			sb.append( (new StringBuilder(" , ").append(buildColumnTypeStr(null,columnNames[i], columnTypes[i], columnLength[i], columnScale[i]))).toString());
		}
		return sb.toString();
	}
}
