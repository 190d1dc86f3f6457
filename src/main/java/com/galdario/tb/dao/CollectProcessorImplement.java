/*
 * Sums (or, for some tables, averages) report cell values over a set of units for one year with
 * grouped SQL, and writes results back per unit and year. SumRptsCollect merges sums from a main
 * table and up to two extra tables into one grid keyed by the main table's row and column ids.
 * SumCollect and getSumCollect take their columns from StatisticTable and group by rowsId. format
 * and inList build quoted SQL literals for the queries. InsertCollect picks the Oracle or MySQL
 * writer, and each writer deletes a unit's year before inserting.
 */
package com.galdario.tb.dao;

import com.galdario.tb.statistic.StatisticTable;
import com.galdario.util.SqlConvertUtil;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.query.Query;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CollectProcessorImplement implements CollectProcessorInterface {
	/**
	 * Used both as the table alias and as the prefix of result column aliases, so column 5 is read
	 * back as "ColJ5".
	 */
	private String byname; //"Col"

	public CollectProcessorImplement() {
		byname = "Col";
	}

	/**
	 * Doubles embedded single quotes and wraps the value in quotes, e.g. O'Neil becomes 'O''Neil';
	 * null gives the bare SQL null literal.
	 */
	private String format(String s) {
		if (s == null)
			return "null";
		s = s.replaceAll("'", "''");
		s = "'" + s + "'";
		return s;
	}

	/**
	 * Comma-joined quoted values for an IN clause; null or empty input yields '' so the clause
	 * still has one element.
	 */
	private String inList(String[] values) {
		if (values == null || values.length == 0)
			return "''";
		StringBuffer sb = new StringBuffer();
		for (String v : values) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(format(v));
		}
		return sb.toString();
	}
	
	/**
	 * mp supplies TABLEID, TJROWS and TJCOLS as comma lists, plus optional
	 * TABLEID1/TJROWS1/TJCOLS1 and TABLEID2/TJROWS2/TJCOLS2; the result maps each main row id to a
	 * LinkedHashMap of main column id to a numeric string.
	 */
	public Map SumRptsCollect(String[] Units, String rptId, Map mp,String[] selrptids,int year) {
		String _rptid = (String) mp.get("RPTID");
		String tableId = (String) mp.get("TABLEID");
		String tjrows = (String) mp.get("TJROWS");
		String tjcols = (String) mp.get("TJCOLS");
		// TJROWS and TJCOLS are required; a missing one throws a NullPointerException here.
		String rows[] = tjrows.split(",");
		String cols[] = tjcols.split(",");

		String tableid1 = (String) mp.get("TABLEID1");

		String tjrows1 = (String) mp.get("TJROWS1");
		String tjcols1 = (String) mp.get("TJCOLS1");
		String rows1[] = (tjrows1 == null) ? new String[0] : tjrows1.split(",");
		String cols1[] = (tjcols1 == null) ? new String[0] : tjcols1.split(",");

		String tableid2 = (String) mp.get("TABLEID2");

		String tjrows2 = (String) mp.get("TJROWS2");
		String tjcols2 = (String) mp.get("TJCOLS2");

		String rows2[] = (tjrows2 == null) ? new String[0] : tjrows2.split(",");
		String cols2[] = (tjcols2 == null) ? new String[0] : tjcols2.split(",");

		Map rowmap= new HashMap();
		String rowId = null;
		Map _colValues = null;

		// Every main row and column starts at "0" so the loop below can add each table's sums onto
		// an existing value.
		for (String row :rows) {
			_colValues = new LinkedHashMap();

			for (String col : cols) {
				_colValues.put(col, "0");
			}

			rowmap.put(row, _colValues);

		}
		
		String  unitIdIn = inList(Units);
		int tbi=0;
		// Each selected report id picks the first table whose id starts with it, checking the main
		// table first; ids that match no table are skipped.
		for (String selrptid : selrptids) {
			String[] _rows= null;
			String[] _cols= null;
			String _tableid = null;
			if (tableId.startsWith(selrptid)) {
				_rows=rows;
				_cols=cols;
				_tableid=tableId;
			} else if (tableid1!=null && tableid1.startsWith(selrptid)) {
				_rows=rows1;
				_cols=cols1;
				_tableid=tableid1;

			}else if (tableid2!=null && tableid2.startsWith(selrptid)) {
				_rows=rows2;
				_cols=cols2;
				_tableid=tableid2;
			}
			if (_tableid!=null) {
				Map<String,String> replaceColid = new HashMap<String,String>();
				ArrayList<String> cols_list = new ArrayList<String>();
				// An entry "a-b" is kept out of the summed columns and recorded in replaceColid as
				// a to b; plain entries are summed and mapped to a main column by position.
				for (int k = 0; k < _cols.length; k++) {
					if (_cols[k].contains("-")) {
						replaceColid.put(_cols[k].split("-")[0], _cols[k].split("-")[1]);
					}else {
						cols_list.add(_cols[k]);
					}
				}
				// The full list is kept so a plain column's position in it can select the main
				// column at the same index.
				String[] _allCols=_cols;
				_cols=cols_list.toArray(new String[cols_list.size()]);
				StringBuffer sb = new StringBuffer();

				int colIndex=0;
				for (String col : _cols) {
					// colIndex walks in step with col, so each alias is J plus the same column id.
					sb.append("sum(T.J" + col + ") J"+_cols[colIndex]) .append(",");
					colIndex++;
				}

				// Drops the trailing comma; if no plain columns remain the buffer is empty and
				// this throws.
				sb.deleteCharAt(sb.length() - 1);
				
				Map<String,String> replaceRowid = new HashMap<String,String>();
				ArrayList<String> rows_list = new ArrayList<String>();
				// Rows follow the same "a-b" convention as columns; only plain row ids go into the
				// IN clause.
				for (int k = 0; k < _rows.length; k++) {
					if (_rows[k].contains("-")) {
						replaceRowid.put(_rows[k].split("-")[0], _rows[k].split("-")[1]);
					}else {
						rows_list.add(_rows[k]);
					}
				}
				
				String[] _allRows=_rows;
				_rows=rows_list.toArray(new String[rows_list.size()]);

				String rowrang = inList(_rows);
				
				
				StringBuffer CollectSql= new StringBuffer("select T.rowsId,");
				// Query shape: select T.rowsId, sum(T.Jc) Jc... from the table where unitId in the
				// units and datadate is the year, restricted to the plain rows and grouped by
				// rowsId.
				CollectSql.append(sb.toString()+ " from " + _tableid +" T where T.unitId in ("+unitIdIn+") and T.datadate="+year);
				CollectSql.append(" and T.rowsId in ("+rowrang+")");
				CollectSql.append(" group by T.rowsId");
				
				ArrayList lst = null;
				try{
				 lst=(ArrayList) BaseBO.getInstance().getDatabase().output(CollectSql.toString(),
						null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (lst==null) {
					System.out.println(CollectSql.toString());
				}
				System.out.println(_tableid+":"+_rows.length+"="+tableId+":"+rows.length);
				Iterator rowit = lst.iterator();
				while (rowit.hasNext()) {
					DBRow row = (DBRow) rowit.next();
					String rowsId="";
					rowId = row.getField("rowsId").getValue().toString();
					String pprow="";
					// Without a replacement, the returned row's position in the full source list
					// picks the main row at the same index, e.g. source rows "10,11" with main
					// rows "1,2" send row 11 into main row 2.
					if (replaceRowid.get(rowId)==null) {
						int ri=0;
						for (String rowid : _allRows) {
							if (rowid.equals(rowId)){
								pprow=rows[ri];
								break;
							}
							ri++;
						}
					}else {
						pprow= replaceRowid.get(rowId);
					}
					_colValues =(Map) rowmap.get(pprow);
					int ci=0;
					for (String col : _cols) {
						String v =(String) row.getValue("J"+col);
						// Null or non-numeric sums count as zero.
						if(v==null || !isNumber(v)) {
							v="0";
						}
						//排查交叉列对
						if (replaceColid.get(col)!=null) {
							col=replaceColid.get(col);
						}else {
							// Translates the source column to the main column at the same position
							// in the full source list.
							col=cols[Arrays.asList(_allCols).indexOf(col)];
						}		
						ci++;
						String _v="";
						try {
						 _v=(String) _colValues.get(col);
						}catch(Exception e) {
							e.printStackTrace();
						}
						// Accumulates as double and stores Double.toString, so a "0" cell plus a
						// sum of "3" becomes "3.0".
						double nv=Double.parseDouble(_v)+Double.parseDouble(v);
						_colValues.put(col, Double.toString(nv));	
					}
				}
				tbi++;
			}
		}
		
		return rowmap;
	}
	
	/**
	 * 判断是否是数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumber(String str) {
		// Accepts an optional minus and at least one leading digit, then optionally one character
		// and more digits; "12.50" and "-3" pass, ".5" does not.
		java.util.regex.Pattern pattern = java.util.regex.Pattern
				.compile("^-?[0-9]+(.[0-9]*)?$");
		java.util.regex.Matcher match = pattern.matcher(str);
		return match.matches();
	}
	
	/**
	 * Arguments are alias, column, alias, column, alias, column; for column 4 this gives sum(case
	 * when Col.J4='null' then '0' else Col.J4 end) ColJ4, so text 'null' cells add zero.
	 */
	private static String  FSumStr = "sum(case when %s.J%s='null' then '0' else %s.J%s end) %sJ%s";
	/**
	 * Same template as FSumStr but averaging.
	 */
	private static String  FAvgStr = "avg(case when %s.J%s='null' then '0' else %s.J%s end) %sJ%s";
	
	/**
	 * Rows and columns come from StatisticTable; the result maps each returned rowsId to column id
	 * and display string.
	 */
	public Map SumCollect(String[] Units, String rptId, String tableId, int year) {
		Map rowmap= new HashMap(); // to store the return data;
		String rowId = null;
		Map colmap = null;
		StatisticTable statisticTable = new StatisticTable(rptId, tableId);
		Map rows = statisticTable.getRows();
		Map cols = statisticTable.getCols();

		StringBuffer sb = new StringBuffer();
		//非零占比的表去掉0
		if ("J1504039".equals(tableId)|| "J1506015".equals(tableId)
				|| "J1604029".equals(tableId) || "J1606015".equals(tableId)) {
			// For these four tables, columns 1, 2, 3, 9 and 10 are summed and all others averaged,
			// and records whose listed columns are all 0 or less are excluded.
			StringBuffer sqlwher = new StringBuffer();
			Iterator sumit = cols.keySet().iterator();
			while (sumit.hasNext()) {
				String col = (String) sumit.next();
				
				if (!"1".equals(col) && !"2".equals(col)
						&& !"3".equals(col) && !"9".equals(col) && !"10".equals(col)) {
					sb.append(String.format(FAvgStr, byname,col,byname,col,byname,col)).append(",");
				}else {
					sb.append(String.format(FSumStr, byname,col,byname,col,byname,col)).append(",");
				}
						
			}
			int i =0;
			Iterator sumit1 = cols.keySet().iterator();
			while (sumit1.hasNext()) {
				i++;
				String col = (String) sumit1.next();
				
				// Only the first condition omits "or", e.g. columns 1 and 2 give "Col.J1 >0 or
				// Col.J2 >0 ".
				sqlwher.append(i>1?"or "+byname+".J" + col + " >0 ":byname+".J" + col + " >0 ");
			}
			// Throws if StatisticTable returned no columns.
			sb.deleteCharAt(sb.length() - 1);
			String unitIdIn = inList(Units);
			StringBuffer CollectSql= new StringBuffer("select " + byname+".rowsId,");
			CollectSql.append(sb.toString()+ " from " + tableId +" "+byname + " where " +byname+ ".unitId in ("+unitIdIn+") and "+byname+".datadate="+year);
			CollectSql.append(" and ("+sqlwher.toString()+")");
			CollectSql.append(" group by "+byname+".rowsId");
			Collection coll = BaseBO.getInstance().getDatabase().output(CollectSql.toString(),
			null);
			Iterator rowit = coll.iterator();
			while (rowit.hasNext()) {
				DBRow row = (DBRow) rowit.next();
				colmap = new HashMap();
				rowId = row.getField("rowsId").getValue().toString();
				
				Iterator colit = cols.keySet().iterator();
				while (colit.hasNext()) {
					String _col = (String) colit.next();
					Object o = null;
					// Both branches read the same alias, so the listed columns and the rest are
					// read alike.
					if ("1".equals(_col) || "2".equals(_col)
							|| "3".equals(_col) || "9".equals(_col)
							|| "10".equals(_col)
							) {
						o = row.getField(byname + "J" + _col)
							.getValue();
						
					} else {
						o = row.getField(byname + "J" + _col)
							.getValue();
					}

					// A null aggregate is shown as an empty string; other values are trimmed by
					// getShowValue.
					String value = null;
					if (o == null)
						value = "";
					else
						value = getShowValue(o.toString());

					colmap.put(_col, value);
				}
				rowmap.put(rowId, colmap);

			}
		}else {
			Iterator sumit = cols.keySet().iterator();
			while (sumit.hasNext()) {
				String col = (String) sumit.next();
				sb.append(String.format(FSumStr, byname,col,byname,col,byname,col)).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			String unitIdIn = inList(Units);
			StringBuffer CollectSql= new StringBuffer("select " + byname+".rowsId,");
			CollectSql.append(sb.toString()+ " from " + tableId +" "+byname + " where " +byname+ ".unitId in ("+unitIdIn+") and "+byname+".datadate="+year);
			CollectSql.append(" group by "+byname+".rowsId");
			Collection coll = BaseBO.getInstance().getDatabase().output(CollectSql.toString(),
			null);
			Iterator rowit = coll.iterator();
			while (rowit.hasNext()) {
				DBRow row = (DBRow) rowit.next();
				colmap = new HashMap();
				rowId = row.getField("rowsId").getValue().toString();
				
				Iterator colit = cols.keySet().iterator();
				while (colit.hasNext()) {
					String _col = (String) colit.next();
					Object o = null;
					if ("1".equals(_col) || "2".equals(_col)
							|| "3".equals(_col) || "9".equals(_col)
							|| "10".equals(_col)
							) {
						o = row.getField(byname + "J" + _col)
							.getValue();
						
					} else {
						o = row.getField(byname + "J" + _col)
							.getValue();
					}

					String value = null;
					if (o == null)
						value = "";
					else
						value = getShowValue(o.toString());

					colmap.put(_col, value);
				}
				rowmap.put(rowId, colmap);

			}
		}

		// When the query returns nothing, every StatisticTable row and column is filled with "0"
		// so callers still get a full grid; otherwise only returned rows are present.
		if (rowmap.isEmpty()) {
			String _rowId = null;
			Map _colValues = null;
			Iterator iterRow = rows.keySet().iterator();
			while (iterRow.hasNext()) {
				_rowId = (String) iterRow.next();
				_colValues = new LinkedHashMap();
				Iterator iterCol = cols.keySet().iterator();
				while (iterCol.hasNext()) {
					String colId1 = (String) iterCol.next();
					_colValues.put(colId1, "0");
				}
				rowmap.put(_rowId, _colValues);

			}
			return rowmap;
		} else
			return rowmap;

	}
	

	/**
	 * Shared pattern that rounds to exactly four decimals for values with four or more fractional
	 * digits.
	 */
	private DecimalFormat zdecimalFormat = new DecimalFormat("#0.0000");

	/** 处理计算后的数据格式 **/
	public String getShowValue(String value) {
		// Counts significant fractional digits after trailing zeros are dropped: "3.1400" has 2
		// and formats as "3.14", "0.123456" has 6 and formats as "0.1235", while "12.000" counts 0
		// and is returned unchanged.
		int digital = getJingdu(value)[1];
		if (digital == 0)
			return value;
		else {
			if (digital < 4) {
				String fs = "#0.";
				for (int i = 0; i < digital; i++) {
					fs += "0";
				}
				DecimalFormat _zdecimalFormat = new DecimalFormat(fs);
				return _zdecimalFormat.format(new java.math.BigDecimal(value));
			}
			return zdecimalFormat.format(new java.math.BigDecimal(value));
		}
	}

	/**
	 * 获取数据的正数的精度和小数点的精度，如10.0001，返回2，4
	 * 
	 * @return
	 */
	private static int[] getJingdu(String s) {
		// 如果是科学计数法，转换为普通数值
		if (s.indexOf("E") != -1) {
			BigDecimal bigDecimal = new BigDecimal(s);
			s = bigDecimal.toString();
		}
		// 去掉多余的0
		if (s.indexOf(".") > 0) {
			// The pattern is anchored at the end, so all trailing zeros go, e.g. "10.0100" becomes
			// "10.01"; values with no dot or a leading dot are not trimmed.
			s = s.replaceAll("0+?$", "");// 去掉后面无用的零
			// Removes a dot left with nothing after it, e.g. "10." becomes "10".
			s = s.replaceAll("[.]$", "");// 如小数点后面全是零则去掉小数点
		}
		// Digits before the dot and after it, e.g. "10.01" gives {2, 2} and "7" gives {1, 0}.
		int x = s.indexOf(".") == -1 ? s.length() : s.indexOf(".");
		int y = s.indexOf(".") == -1 ? 0 : (s.length() - s.indexOf(".") - 1);
		return new int[] { x, y };
	}
	
	/**
	 * Returns the raw grouped rows with unaliased plain sums, no 'null' handling and no
	 * zero-filling; throws if there are no columns.
	 */
	public Collection getSumCollect(String[] Units, String rptId, String tableId, int year) {
		Map rowmap= new HashMap();
		StatisticTable statisticTable = new StatisticTable(rptId, tableId);
		Map rows = statisticTable.getRows();
		Map cols = statisticTable.getCols();

		StringBuffer sb = new StringBuffer();
		Iterator sumit = cols.keySet().iterator();
		while (sumit.hasNext()) {
			String col = (String) sumit.next();
			sb.append("sum(").append(byname + ".J" + col).append("),");
		}
		sb.deleteCharAt(sb.length() - 1);
		String unitIdIn = inList(Units);
		StringBuffer CollectSql= new StringBuffer("select " + byname+".rowsId,");
		CollectSql.append(sb.toString()+ " from " + tableId +" "+byname + " where " +byname+ ".unitId in ("+unitIdIn+") and "+byname+".datadate="+year);
		CollectSql.append(" group by "+byname+".rowsId");
		return BaseBO.getInstance().getDatabase().output(CollectSql.toString(),
		null);


	}

	/**
	 * 更新数据库数据
	 * @param tableValues
	 * @param currentUnitId 
	 * @param year 
	 * @return
	 */
	public boolean InsertCollect(Map tableValues,String currentUnitId,int year) {

		// Dispatches on the configured database; with neither flag set nothing is written and
		// false is returned.
		if (JGlobals.isOracle()){
			return InsertOracleCollect(tableValues,currentUnitId,year);
		}else if (JGlobals.isMysql()){
			return InsertMysqlCollect(tableValues,currentUnitId,year);
		}else
			return false;
		
	}


	/**
	 * tableValues maps table id to row id to column id to value; for each table, the unit's rows
	 * for the year are deleted, then one multi-row insert is built in MySQL syntax and converted
	 * by SqlConvertUtil.
	 */
	public boolean InsertOracleCollect(Map tableValues,String currentUnitId,int year) {
		boolean InsertBool=true;
		
		String delete_oldOption = null;
		Iterator iterEntry = tableValues.entrySet().iterator();
		while (iterEntry.hasNext()) {
			StringBuffer sb = new StringBuffer(); // 存储插入的语句
			
			Map.Entry entry = (Map.Entry) iterEntry.next();
			String tableId = (String) entry.getKey();
			Map rowValues = (Map) entry.getValue();
			delete_oldOption = "delete from " + tableId
			+ " where unitId=" + format(currentUnitId) + " ";
			// Both branches append the same year condition.
			if (JGlobals.isOracle())
				delete_oldOption += " and datadate=" + year;
			else if (JGlobals.isMysql())
				delete_oldOption += " and datadate=" + year;
		
			// The delete's result is not checked; only a failed insert clears InsertBool, and
			// later tables are still processed.
			BaseBO.getInstance().getDatabase().executeQuery(new com.altedor.software.waf.database.query.Query(delete_oldOption,null));
			
				sb.append("insert into `" + tableId+ "` (rowsId,unitId,datadate,");
				Iterator iterRow = rowValues.entrySet().iterator();
				int count = 0;
				while (iterRow.hasNext()) {
					count++;
					Map.Entry row = (Map.Entry) iterRow.next();
					String rowId = (String) row.getKey();
					Map colValues = (Map) row.getValue();
					// The column list comes from the first row's keys, while every row's values
					// follow its own map order, so all row maps must share the same keys in the
					// same order.
					if (count == 1) {
					
						Iterator keysetit = colValues.keySet().iterator();
						while (keysetit.hasNext()) {
							String val = (String) keysetit.next();
							sb.append("`J" + val + "`,");
						}
						sb.replace(sb.length() - 1, sb.length(), ")").append(" values ");
						
					}
					
					// Row id, unit id, year and every cell value are all written as quoted string
					// literals.
					sb.append("(").append(this.format(rowId)).append(",")
					.append(this.format(currentUnitId)).append(",")
					.append(this.format(String.valueOf(year))).append(",");
					
					Iterator iterCol = colValues.entrySet().iterator();
					while (iterCol.hasNext()) {
						Map.Entry col = (Map.Entry) iterCol.next();
						String value = col.getValue().toString();
						
						sb.append(this.format(value)).append(",");
						
					}
					// Closes this row's tuple and adds the separator for the next one.
					sb.replace(sb.length() - 1, sb.length(), ")").append(",");
				}
				
				// Removes the separator after the last tuple.
				sb.replace(sb.length() - 1, sb.length(), "");
				
				String sbstr = SqlConvertUtil.InsertIntoMysql2Oracle(sb.toString());
				if (!BaseBO.getInstance().getDatabase().executeQuery(new com.altedor.software.waf.database.query.Query(sbstr,null)))
					InsertBool= false;
			}
		
		return InsertBool;
	}
	
	/**
	 * Same delete-then-insert sequence as the Oracle writer, but the statement ends with a
	 * semicolon and runs without conversion.
	 */
	public boolean InsertMysqlCollect(Map tableValues,String currentUnitId,int year) {
		boolean InsertBool=true;
		
		String delete_oldOption = null;
		Iterator iterEntry = tableValues.entrySet().iterator();
		while (iterEntry.hasNext()) {
			StringBuffer sb = new StringBuffer(); // 存储插入的语句
			
			Map.Entry entry = (Map.Entry) iterEntry.next();
			String tableId = (String) entry.getKey();
			Map rowValues = (Map) entry.getValue();
			delete_oldOption = "delete from " + tableId
			+ " where unitId=" + format(currentUnitId) + " ";
			if (JGlobals.isOracle())
				delete_oldOption += " and datadate=" + year;
			else if (JGlobals.isMysql())
				delete_oldOption += " and datadate=" + year;
		
			BaseBO.getInstance().getDatabase().executeQuery(new com.altedor.software.waf.database.query.Query(delete_oldOption,null));
			
				sb.append("insert into `" + tableId+ "` (rowsId,unitId,datadate,");
				Iterator iterRow = rowValues.entrySet().iterator();
				int count = 0;
				while (iterRow.hasNext()) {
					count++;
					Map.Entry row = (Map.Entry) iterRow.next();
					String rowId = (String) row.getKey();
					Map colValues = (Map) row.getValue();
					if (count == 1) {
					
						Iterator keysetit = colValues.keySet().iterator();
						while (keysetit.hasNext()) {
							String val = (String) keysetit.next();
							sb.append("`J" + val + "`,");
						}
						sb.replace(sb.length() - 1, sb.length(), ")").append(" values ");
						
					}
					
					sb.append("(").append(this.format(rowId)).append(",")
					.append(this.format(currentUnitId)).append(",")
					.append(this.format(String.valueOf(year))).append(",");
					
					Iterator iterCol = colValues.entrySet().iterator();
					while (iterCol.hasNext()) {
						Map.Entry col = (Map.Entry) iterCol.next();
						String value = col.getValue().toString();
						
						sb.append(this.format(value)).append(",");
						
					}
					sb.replace(sb.length() - 1, sb.length(), ")").append(",");
				}
				
				// Replaces the last tuple's comma with the statement terminator.
				sb.replace(sb.length() - 1, sb.length(), ";");
				
				if (!BaseBO.getInstance().getDatabase().executeQuery(new com.altedor.software.waf.database.query.Query(sb.toString(),null)))
					InsertBool= false;
			}
		
		return InsertBool;
	}
	
}
