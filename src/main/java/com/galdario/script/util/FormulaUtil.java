/*
 * Turns check formulas written with '@' functions into BeanShell expressions and runs them against
 * database rows. Rows are loaded into a shared Interpreter through setInterpreterValue, one
 * variable per TABLE.FIELD name. checkData then converts one formula (convertSqlFormula first,
 * then convertFormula), evaluates it and fills a CheckStatusBean. The batch methods page through
 * each range table's rows, run the single-record formulas on each row, mark the row passed or
 * failed and store the failures. After that they run the cross-record formulas and update the
 * batch flag. They read variables such as userAddvcd that the caller must already have set, and
 * set realTableName themselves before checkData reads it.
 */
package com.galdario.script.util;

import bsh.EvalError;
import bsh.Interpreter;

import com.galdario.dbutil.UUID;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.script.bean.CheckConfigBean;
import com.galdario.script.bean.CheckStatusBean;
import com.galdario.script.dao.BatchCheckStatus;
import com.galdario.script.dao.CheckDao;
import com.galdario.util.CloneUtil;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 公式解析工具类,把易于阅读的前台公式转换为后台脚本公式
 */
public class FormulaUtil {

	/**
	 * @Description: 公式转换，将 @ 开头的函数转换为 (new Xxx(...).getResult()) 形式
	 * 
	 * @param formula
	 *            原公式内容
	 * @return String 转换后公式内容
	 */
	public static String convertFormula(String formula) {
		// A formula without '@' has no function call to rewrite, so it is returned untouched; this
		// also ends the recursion below.
		if (formula.indexOf("@") == -1) {
			return formula;// 如果公式中不包含 @ 直接返回原公式内容
		}
		boolean exprFlag = false;// 表达式标志 (是否有 '(')

		int i = formula.indexOf("@");
		int bracket = 0;
		String strLeft = "";
		String strRight = "";

		// Only the first '@' is rewritten per call: it becomes ' (new ' and the function name's
		// first letter is upper-cased, e.g. '@sum(A.B)>3' becomes ' (new Sum(A.B)>3'.
		strLeft = formula.substring(0, i);
		strRight = formula.substring(i + 1);

		// 在 @ 处加 " (new "，函数名首字母大写
		formula = strLeft + " (new " + strRight.substring(0, 1).toUpperCase() + strRight.substring(1);

		// The six characters of ' (new ' replace one '@', so adding 5 puts the scan on the space
		// just before the class name.
		i += 5;
		// Counts brackets from the class name on; once a '(' has been seen and the count is back
		// to zero, the call's closing ')' is found. In the example ' (new Sum(A.B)>3' becomes '
		// (new Sum(A.B).getResult()) >3'.
		for (; i < formula.length(); i++) {
			char s = formula.charAt(i);
			if (s == '(') {
				bracket++;
				exprFlag = true;
			}
			if (s == ')') {
				bracket--;
			}
			if (bracket == 0 && exprFlag) {
				strLeft = formula.substring(0, i + 1);
				strRight = formula.substring(i + 1);
				// 如果表达式标志为 ture, fomula 加 '.getResult()) ' + strRight
				formula = strLeft + ".getResult()) " + strRight;
				break;
			}
		}
		// Nested or later calls still hold '@', so each recursive call rewrites the next one,
		// outermost first: '@avg(@sum(X),1)' first gives ' (new Avg(@sum(X),1).getResult()) ', and
		// the next call handles @sum.
		if (formula.indexOf("@") != -1) {
			formula = convertFormula(formula);
		}
		return formula;
	}

	/**
	 * SQL 类函数转换，在函数参数列表前插入 addvcd 参数
	 * 
	 * @param formula
	 * @return String
	 */
	public static String convertSqlFormula(String formula) {
		if (formula.indexOf("@") == -1) {
			return formula;// 如果公式中不包含 @ 直接返回原公式内容
		}
		// Function names that get the region variable addvcd as an extra first argument. They are
		// compared with the lower-cased name, so '@SUM(' and '@sum(' are both rewritten.
		ArrayList sqlArray = new ArrayList();
		sqlArray.add("avg");
		sqlArray.add("count");
		sqlArray.add("dup");
		sqlArray.add("max");
		sqlArray.add("min");
		sqlArray.add("select");
		sqlArray.add("sum");
		sqlArray.add("tcount");
		sqlArray.add("p2072");
		sqlArray.add("objcode");
		sqlArray.add("objcodert");
		sqlArray.add("projcode");
		
		int i = 0;
		int length = formula.length();
		// Scans every character. After an insertion the formula grows, so length is refreshed to
		// let the scan reach the new end. The inserted 'addvcd,' has no '@', so it is never
		// rewritten twice.
		for ( i = 0; i < length; i++) {
			char s = formula.charAt(i);
			if (s == '@') {
				String strLeft = formula.substring(0, i + 1);
				String strMiddle = "";
				String strRight = formula.substring(i + 1);
				String strAddvcd = "addvcd,";
				
				// strMiddle is the text between the '@' and the next '('. '@sum(T.A)' gives 'sum'
				// and becomes '@sum(addvcd,T.A)'. '@sum (T.A)' gives 'sum ', which is not in the
				// list, so it stays as it is.
				int bracket = strRight.indexOf("(");
				if (bracket != -1) {
					strMiddle = formula.substring(i + 1, i + bracket + 1);
					if (sqlArray.contains(strMiddle.toLowerCase())) {
						strRight = strRight.substring(strRight.indexOf("(") + 1);
						formula = strLeft + strMiddle + "(" + strAddvcd + strRight;
						length = formula.length();
					}
				}
			}
		}
		return formula;
	}
	/**
	 * 公式转换，与 convertFormula 相同，返回类型为 Object
	 * 
	 * @param formula
	 * @return Object
	 */
	public static Object convertExprFormula(String formula) {
		if (formula.indexOf("@") == -1) {
			return formula;// 如果公式中不包含 @ 直接返回原公式内容
		}
		boolean exprFlag = false;// 表达式标志 (是否有 '(')

		int i = formula.indexOf("@");
		int bracket = 0;
		String strLeft = "";
		String strRight = "";

		strLeft = formula.substring(0, i);
		strRight = formula.substring(i + 1);

		// 在 @ 处加 " (new "，函数名首字母大写
		formula = strLeft + " (new " + strRight.substring(0, 1).toUpperCase() + strRight.substring(1);

		i += 5;
		for (; i < formula.length(); i++) {
			char s = formula.charAt(i);
			if (s == '(') {
				bracket++;
				exprFlag = true;
			}
			if (s == ')') {
				bracket--;
			}
			if (bracket == 0 && exprFlag) {
				strLeft = formula.substring(0, i + 1);
				strRight = formula.substring(i + 1);
				// 如果表达式标志为 ture, fomula 加 '.getResult()) ' + strRight
				formula = strLeft + ".getResult()) " + strRight;
				break;
			}
		}
		// Remaining '@' calls are rewritten by convertFormula, so the returned string equals what
		// convertFormula gives for the same input.
		if (formula.indexOf("@") != -1) {
			formula = convertFormula(formula);
		}
		return formula;
	}

	/**
	 * @Description: 公式相关字段提取
	 * 
	 * @param formula
	 *            :前台输入公式栏中内容 如：REOB.@avg(@sum(PRXX.PRSR),@sum(GRXX.GRKC))>300
	 * @param tableCode
	 *            :当前操作表名称，如 REOB
	 * @return ArrayList 公式表达式中当前操作表的字段名列表（去重）
	 */
	public static ArrayList convertFieldFormula(String formula, String tableCode) {
		ArrayList fieldArray = new ArrayList();
		// With the '.' appended only qualified names such as 'REOB.X' count; 'REOBX' or a bare 'X'
		// does not.
		tableCode = tableCode + ".";

		// Each pass takes the text after one 'TABLE.' and cuts it at the first delimiter listed in
		// the switch, e.g. 'REOB.A1>REOB.A2' with tableCode 'REOB' collects 'A1', then 'A2'.
		int pos = formula.indexOf(tableCode);
		String strRight = formula.substring(pos + tableCode.length());
		boolean flag;

		while (pos != -1) {
			flag = false;
			for (int i = 0; i < strRight.length(); i++) {
				char s = strRight.charAt(i);
				switch (s) {
				case '@':
				case '<':
				case '>':
				case '=':
				case '-':
				case '+':
				case '*':
				case '/':
				case '\\':
				case '(':
				case ')':
				case ',':
				case '%':
				case '|':
				case '!':
				case '&':
				case '#':
				case ' ':
				case '\'':
				case '$':
				case ';':
				case '\"':
					flag = true;
					break;
				}
				if (flag) {
					fieldArray.add(strRight.substring(0, i).trim());

					break;
				}
			}
			// With no delimiter the field runs to the end of the formula, so a trailing 'REOB.A2'
			// is still collected.
			if (!flag) {
				fieldArray.add(strRight.trim());
			}
			// The next search covers only the text after the current prefix, so each occurrence is
			// visited once and the loop ends when none is left.
			pos = strRight.indexOf(tableCode);
			if (pos != -1) {
				strRight = strRight.substring(pos + tableCode.length());
			}
		}
		// The HashSet removes duplicates, so the list comes back in the set's iteration order, not
		// the order in the formula.
		HashSet hs = new HashSet(fieldArray);
		fieldArray.clear();
		fieldArray.addAll(hs);
		return fieldArray;
	}

	/**
	 * 公式字段提取
	 * @param formula
	 * @return
	 */
	public static ArrayList convertFieldFormula(String formula) {
		ArrayList fieldArray = new ArrayList();
		// Any '.' counts as a field prefix, whatever text stands before it.
		String tableCode = ".";

		int pos = formula.indexOf(tableCode);
		String strRight = formula.substring(pos + tableCode.length());
		boolean flag;

		while (pos != -1) {
			flag = false;
			for (int i = 0; i < strRight.length(); i++) {
				char s = strRight.charAt(i);
				switch (s) {
					case '@':
					case '<':
					case '>':
					case '=':
					case '-':
					case '+':
					case '*':
					case '/':
					case '\\':
					case '(':
					case ')':
					case ',':
					case '%':
					case '|':
					case '!':
					case '&':
					case '#':
					case ' ':
					case '\'':
					case '$':
					case ';':
					case '\"':
						flag = true;
						break;
				}
				if (flag) {
					fieldArray.add(strRight.substring(0, i).trim());
					break;
				}
			}
			// Unlike the table-specific overload, a name after the last dot that runs to the end
			// without a delimiter is not collected, and duplicates stay; e.g. 'A.B>C.D' yields
			// only 'B'.
			pos = strRight.indexOf(tableCode);
			if (pos != -1) {
				strRight = strRight.substring(pos + tableCode.length());
			}
		}
		return fieldArray;
	}
	
	/**
	 * @Description: 校验过程中初始化 Interpreter，导入脚本类包
	 * 
	 * @param interpreter
	 * @return void
	 */
	public static void initInterpreter(Interpreter interpreter) throws EvalError {
		// Registers the packages the expression classes are looked up in, so a class name made by
		// convertFormula resolves when it lives in one of them; this must run before checkData
		// evaluates anything.
		interpreter.eval("import java.math.BigDecimal;");
		interpreter.eval("import java.text.ParseException;");
		interpreter.eval("import java.text.SimpleDateFormat;");
		interpreter.eval("import java.util.Date;");
		interpreter.eval("import java.sql.Timestamp;");
		interpreter.eval("import com.galdario.script.impl.*;");
		interpreter.eval("import com.galdario.script.impl.string.*;");
		interpreter.eval("import com.galdario.script.impl.math.*;");
		interpreter.eval("import com.galdario.script.impl.date.*;");
		interpreter.eval("import com.galdario.script.impl.global.*;");
		interpreter.eval("import com.galdario.script.impl.logic.*;");
		interpreter.eval("import com.galdario.script.impl.sql.*;");
		interpreter.eval("import com.galdario.script.impl.business.*;");
	}

	/**
	 * @Description: 导入自定义表达式类
	 * 
	 * @param interpreter
	 * @param classname
	 * @return void
	 */
	public static void setInterpreterClass(Interpreter interpreter, String classname) throws EvalError {
		// A null or empty name is thrown to the caller as an EvalError, while a failing import is
		// only printed and the method returns normally.
		if (classname == null || classname.equals("")) {
			throw new EvalError("classname is null", null, null);
		}

		String importClass = "import " + classname + ";";
		try {
			interpreter.eval(importClass);
		} catch (EvalError e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Description: 参数传值，将参数值通过 interpreter 传值
	 * 
	 * @param tableName
	 * @param interpreter
	 * @param dataRow
	 *            数据行，字段和字段值
	 * @return void
	 */
	public static void setInterpreterValue(Interpreter interpreter, String tableName, Map dataRow) {
		// Each column is set under the name 'TABLE.COLUMN' with both parts trimmed, e.g. table
		// 'REOB' and column 'PRSR' give 'REOB.PRSR', the names formulas refer to.
		Iterator iter = dataRow.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();

			try {
				// A null column is set explicitly, so a value left by the previous row cannot stay
				// visible to the formulas.
				if (val == null) {
					// 更新引用字段的值为 null
					interpreter.set(tableName.trim() + "." + key.toString().trim(), null);
				} else {
					// 更新引用字段的值
					int type = FormulaUtil.getInterpreterType(val);
					// Codes 1 to 4 cover every numeric type getInterpreterType recognises, and
					// each is passed as double, e.g. Integer 7 becomes 7.0 and a BigDecimal goes
					// through doubleValue().
					if (type > 0 && type <= 4) {
						interpreter.set(tableName.trim() + "." + key.toString().trim(),
								((Number) val).doubleValue());
					}
					// Code 5, a Date or Timestamp, is passed as its toString text, not as a Date
					// object.
					if (type == 5) {
						interpreter.set(tableName.trim() + "." + key.toString().trim(), String
								.valueOf(val));
					}
					// Code 6 is a String passed as is. Values of code 0, such as Boolean, are not
					// set at all, so the variable keeps whatever an earlier row stored.
					if (type == 6) {
						interpreter.set(tableName.trim() + "." + key.toString().trim(), val);
					}
				}
			} catch (EvalError e) {
				// A failing set is printed and the loop goes on with the next column.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @Description: 根据校验表名查询校验中数据表
	 * 
	 * @param interpreter
	 * @param table
	 * @param id
	 * @return void
	 */
	public static void setInterpreterTable(Interpreter interpreter, String table, String id) {
		// The table name is pasted into the SQL, while the id is bound as a parameter. Every
		// returned row is loaded; with no row the interpreter is left unchanged.
		String oldTableSql = "select * from " + table + " where id = ?";
		CheckDao dao = new CheckDao();
		List oldDataList = dao.getJdbcTemplate().queryForList(oldTableSql, new Object[] { id });
		Iterator iterator = oldDataList.iterator();
		while (iterator.hasNext()) {
			Map dataRow = (Map) iterator.next();
			setInterpreterValue(interpreter, table, dataRow);
		}
	}
	
	/**
	 * @Description: 人员相关子集加载人员明细记录
	 * 
	 * @param interpreter
	 * @param table
	 * @param id
	 * @return boolean
	 */
	public static boolean setInterpreterData(Interpreter interpreter, String table, String id) {
		String sql = "select * from " + table + " where id = ?";
		CheckDao dao = new CheckDao();
		List list = dao.getJdbcTemplate().queryForList(sql, new Object[] { id });
		// false tells the caller no record with this id exists and nothing was loaded.
		if (list == null || list.size() < 1) {
			return false;
		}
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			Map dataRow = (Map) iterator.next();
			setInterpreterValue(interpreter, table, dataRow);
		}
		return true;
	}

	/**
	 * @Description: 获得参数值的数据类型 Integer/Byte/Short=1 Long=2 Double/Float=3
	 *               BigInteger/BigDecimal=4 Date=5 String=6 其他=0
	 * 
	 * @param val
	 * @return int
	 */
	public static int getInterpreterType(Object val) {
		// Order matters only where types overlap: Timestamp is a subclass of Date, so it already
		// returns 5 at the Date test.
		if (val instanceof Integer) {
			return 1;
		} else if (val instanceof Long) {
			return 2;
		} else if (val instanceof Double) {
			return 3;
		} else if (val instanceof BigInteger) {
			return 4;
		} else if (val instanceof BigDecimal) {
			return 4;
		} else if (val instanceof Byte) {
			return 1;
		} else if (val instanceof Short) {
			return 1;
		} else if (val instanceof Float) {
			return 3;
		} else if (val instanceof Date) {
			return 5;
		} else if (val instanceof Timestamp) {
			return 5;
		} else if (val instanceof String) {
			return 6;
		} else {
			return 0;
		}
	}

	/**
	 * 对单条公式进行校验，校验结果保存在 CheckStatusBean
	 * 
	 * @param interpreter
	 *            已载入数据的 interpreter
	 * @param formula
	 *            校验公式配置
	 * @return CheckStatusBean
	 */
	public static CheckStatusBean checkData(Interpreter interpreter, CheckConfigBean formula) {
		CheckStatusBean bean = new CheckStatusBean();
		// The upper-cased, trimmed code is stored as both table code and table name; batch callers
		// then overwrite the name with the table actually checked.
		String tableCode = formula.getTableCode().toUpperCase().trim();

		bean.setId(UUID.randomUUID().toString());
		bean.setTableCode(tableCode);
		bean.setTableName(tableCode);
		bean.setFieldName(formula.getFieldName());
		bean.setCheckType(formula.getFormulaType());
		bean.setCheckFault(formula.getFormulaFault());
		bean.setFormulaId(formula.getId());
		bean.setCheckTime(new Date());
		bean.setCheckSpecial("0");

		try {
			// From here tableCode is the realTableName set by the batch loops, the prefix under
			// which the current row's ID was loaded.
			tableCode = String.valueOf(interpreter.get("realTableName"));
			// The SQL rewrite must come first, since it finds functions by their '@', which
			// convertFormula removes.
			String formulaContent = convertSqlFormula(formula.getFormulaContent());
			formulaContent = convertFormula(formulaContent);

			Object ID;
			ID = interpreter.get(tableCode + ".ID");
			// When the range is the formula's own table, the row's ID is the data id. Otherwise
			// the range table's ID becomes the data id and the current row's ID goes into dataFid.
			if (formula.getTableCode().trim().equals(formula.getFormulaRange().trim())) {
				bean.setDataId((String) ID);
				bean.setDataFid("");
			} else {
				bean.setDataId((String) interpreter.get(formula.getFormulaRange().trim() + ".ID"));
				bean.setDataFid((String) ID);
			}

			Object userAddvcd = interpreter.get("userAddvcd");// 当前操作人所属地区，
			Object addvcd = interpreter.get("addvcd");
			// The bean's addvcd is the operator's region userAddvcd; batch callers store the row's
			// own region separately as dataAddvcd.
			bean.setAddvcd((String) userAddvcd);

			// result is reset before each evaluation so it is always defined when read back below.
			interpreter.eval("result = false");
			interpreter.eval("result = (" + formulaContent + ")");
			Object result = interpreter.get("result");

			// Status '1' means passed: a true Boolean or a non-empty Collection passes, while
			// false, an empty collection, null or any other type gives '0'.
			if (result instanceof Boolean) {
				if (((Boolean) result).booleanValue()) {
					bean.setCheckStatus("1");
				} else {
					bean.setCheckStatus("0");
				}
			} else if (result instanceof Collection) {
				Collection coll = (Collection) result;
				if (coll != null && coll.size() > 0) {
					bean.setCheckStatus("1");
				} else {
					bean.setCheckStatus("0");
				}
			} else {
				bean.setCheckStatus("0");
			}

			// The optional comma-separated tableField list is echoed for display as 'RANGE.field =
			// value ' pairs, e.g. range 'T' with fields 'A,B' gives 'T.A = 1.0 T.B = x '; a null
			// value prints as empty.
			String tableField = formula.getTableField();
			if (tableField != null) {
				String[] fieldName = tableField.split(",");
				Object fieldValue;
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < fieldName.length; i++) {
					fieldValue = interpreter.get(formula.getFormulaRange().trim() + "."
							+ fieldName[i].trim());
					sb.append(formula.getFormulaRange().trim()).append(".").append(fieldName[i])
							.append(" = ").append(fieldValue == null ? "" : fieldValue).append(" ");
				}
				bean.setCheckResult(sb.toString());
			}
		} catch (Exception e) {
			// Any failure in conversion or evaluation, including a script syntax error, is
			// recorded as status '0' instead of being thrown, so a batch keeps running.
			bean.setCheckStatus("0");
			e.printStackTrace();
		}
		return bean;
	}
	
	/***************************************************************************
	 * 对批量数据-录入数据 的公式校验
	 * 
	 * @param interpreter
	 * @param addvcd
	 * @param table
	 * @param page
	 * @return void
	 */
	public static void checkTableIn(Interpreter interpreter, String addvcd, String table,
			PageUtil page) {
		CheckDao dao = new CheckDao();
		String formulaType = "IN";
		// 'S' selects the single-record formulas that run once per row; the other arguments go to
		// FormulaCache as given.
		List formulaList=FormulaCache.getFormulaList(table, formulaType, "S", "4", "0");
		// The table code's first letter picks the row loop: 'Q' tables use checkQcTableInSingle,
		// 'P' tables use checkPcTableInSingle with a type from the FC_APPLEYTYPE dictionary. Any
		// other prefix gets only the cross-record pass.
		if (table.startsWith("Q")) {
			checkQcTableInSingle(interpreter, addvcd, table, formulaList, page);
		}
		if (table.startsWith("P")) {
			String objType = DictionaryInstanse.getName("FC_APPLEYTYPE", table);
			checkPcTableInSingle(interpreter, addvcd, table, objType, formulaList, page);
		}
		// 再跨记录检查
		formulaList=null;
		// 'A' formulas run once, after all rows, against whatever values the interpreter still
		// holds from the last loaded row.
		formulaList=FormulaCache.getFormulaList(table, formulaType, "A", "4","0");
		checkTableInAll(interpreter, formulaList);
		// 修改批次校验结果标记
		dao.updateCheckResult(addvcd, table, formulaType);
	}
	
	/**
	 * 单记录公式校验，保存校验结果并更新数据的校验状态
	 * 
	 * @param interpreter
	 * @param addvcd
	 * @param table
	 * @param formulas
	 * @param page
	 * @return void
	 */
	public static void checkQcTableInSingle(Interpreter interpreter, String addvcd, String table,
			List formulas, PageUtil page) {

		CheckDao dao = new CheckDao();
		// Every range table of this formula table is checked in turn. realTableName is set for
		// each one because checkData reads the row ID under that name.
		List tables = FormulaCache.getFormulaRange(table,"IN");
		BatchCheckStatus batchCheckStatus = new BatchCheckStatus(dao.getDataSource());
		String tableName = "";
		String dataSql = "";
		String dataCountSql = "";
		int t = 0;
		for (t = 0; t < tables.size(); t++) {
			StringBuffer dataSqlSB = new StringBuffer("");
			StringBuffer dataCountSqlSB = new StringBuffer("");
			tableName = (String) tables.get(t);
			// 1、取得审核地区
			String userAddvcd = "";
			try {
				// userAddvcd must already be set by the caller; it is used to clear old results.
				interpreter.set("realTableName", tableName);
				userAddvcd = interpreter.get("userAddvcd").toString();
			} catch (EvalError e) {
				e.printStackTrace();
			}
			// 2、清空原批量校验结果
			dao.deleteCheckStatus(userAddvcd, transAddvcd(addvcd) + "%", table, tableName, "IN");

			// 3、按行政区划过滤待校验数据
			dataSqlSB.append("select * from ");
			// The region prefix from transAddvcd plus '%' selects every record in that region and
			// below, e.g. '3701' matches '370102003000'. escapeLiteral keeps a quote in the code
			// inside the literal.
			dataSqlSB.append(tableName);
			dataSqlSB.append(" where addvcd like '");
			dataSqlSB.append(escapeLiteral(transAddvcd(addvcd)));
			dataSqlSB.append("%' ");
			// Tables whose name contains '_0' are checked in full; the others skip rows whose
			// COMMON_CHECK is already '1'.
			if(tableName.indexOf("_0") == -1){
				dataSqlSB.append(" and (COMMON_CHECK <> '1' or COMMON_CHECK is null)");  // 已检查通过的数据不检查
			}
			// Ordering by id gives the paged reads a fixed row order.
			dataSqlSB.append(" order by id");
			dataSql = dataSqlSB.toString();
			// 按行政区划统计待校验数据条数
			dataCountSqlSB.append("select count(*) count from ");
			dataCountSqlSB.append(tableName);
			dataCountSqlSB.append(" where addvcd like '");
			dataCountSqlSB.append(escapeLiteral(transAddvcd(addvcd)));
			dataCountSqlSB.append("%' ");
			if(tableName.indexOf("_0") == -1) {
				dataCountSqlSB.append(" and (COMMON_CHECK <> '1' or COMMON_CHECK is null)");  // 已检查通过的数据不检查
			}
			dataCountSql = dataCountSqlSB.toString();
			// The count sets the number of 100-row pages: 250 rows give 250/100 = 2, plus 1 for
			// the remainder, so 3 pages.
			long count = dao.getJdbcTemplate().queryForLong(dataCountSql);
			long loop = count / 100L;
			if ((count % 100L) != 0) {
				loop++;
			}
			int x = 0;
			for (x = 0; x < loop; x++) {
				List resultList = new ArrayList();
				// Reads page x, 100 rows per page, with the same filter as the count.
				List dataList = dao.queryForPage(dataSql, x, 100);
				Iterator dataItr = dataList.iterator();
				while (dataItr.hasNext()) {
					Map dataRow = (Map) dataItr.next();

					String uuid = (String) dataRow.get("ID");
					String dataAddvcd = (String) dataRow.get("ADDVCD");
					String objname = (String) dataRow.get("OBJNAME");

					// Loading the row first makes its columns visible to every formula evaluated
					// for it below.
					FormulaUtil.setInterpreterValue(interpreter, tableName, dataRow);
					boolean checkStatus = true;
					CheckConfigBean bean = null;
					for (int y = 0; y < formulas.size(); y++) {
						bean = (CheckConfigBean) formulas.get(y);
						if (bean == null) {
							continue;
						}

						// 跨记录核查，在这里不予处理
						if (bean.getFormulaRange().indexOf(tableName) != -1) {
							CheckStatusBean statusBean = checkData(interpreter, bean);
							statusBean.setTableName(tableName);
							statusBean.setDataAddvcd(dataAddvcd);
							// Only failures are kept for storage. One failing formula marks the
							// whole row failed, but the remaining formulas still run.
							if (statusBean.getCheckStatus() == null
									|| "0".equals(statusBean.getCheckStatus())) {
								checkStatus = false;
								resultList.add(statusBean);
							}
							bean = null;
						}
					}

					// 更新记录的校验状态
					if (checkStatus) {
						// The row is marked '1' only if every applicable formula passed, and a
						// page line is printed when the row has an OBJNAME.
						dao.updateCheckStatus(tableName, uuid, "1");
						if (objname != null) {
							page.printMessage(">> " + objname + "," + "数据校验  <font color='blue'>已通过</font>！");
						}
					} else {
						dao.updateCheckStatus(tableName, uuid, "0");
						if (objname != null) {
							page.printMessage(">> " + objname + "," + "数据校验  <font color='red'>未通过</font>！");
						}
					}
				}
				// Failing results are written once per page, then the list is emptied for the next
				// page.
				batchCheckStatus.insertCheckStatus(resultList);
				resultList.clear();
			}
		}

	}

	/**
	 * 对工程数据-录入数据的单条、单记录公式的校验
	 * 
	 * @param interpreter
	 * @param addvcd
	 * @param table
	 * @param objType
	 * @param formulas
	 * @param page
	 * @return void
	 */
	public static void checkPcTableInSingle(Interpreter interpreter, String addvcd,
			String table, String objType, List formulas, PageUtil page) {
		CheckDao dao = new CheckDao();
		List tables = FormulaCache.getFormulaRange(table, "IN");
		BatchCheckStatus batchCheckStatus = new BatchCheckStatus(dao.getDataSource());
		String tableName = "";
		String dataSql = "";
		String dataCountSql = "";
		String compareEntering = "";
		String userAddvcd = "";
		try {
			// userAddvcd is read once for all range tables here, not once per table as in the
			// Q-table loop.
			userAddvcd = interpreter.get("userAddvcd").toString();
		} catch (EvalError e) {
			e.printStackTrace();
		}
		for (int t = 0; t < tables.size(); t++) {
			StringBuffer dataSqlSB = new StringBuffer("");
			StringBuffer dataCountSqlSB = new StringBuffer("");
			tableName = (String) tables.get(t);
			// When compareEntering is 'y' in any case, the table of the same name with '_R'
			// appended is checked instead. That suffixed name is then used for deletion, the
			// queries, status updates and formula matching.
			try {
				interpreter.set("realTableName", tableName);
				compareEntering = String.valueOf(interpreter.get("compareEntering"));
			} catch (EvalError e) {
				e.printStackTrace();
			}
			// 复核表
			tableName = "y".equalsIgnoreCase(compareEntering) ? tableName + "_R" : tableName;
			// 2、清空原批量校验结果
			dao.deleteCheckStatus(userAddvcd, transAddvcd(addvcd) + "%", table, tableName, "IN");

			// 3、按行政区划过滤待校验数据
			dataSqlSB.append("SELECT * FROM ").append(tableName).append(" WHERE ADDVCD like '")
					.append(escapeLiteral(transAddvcd(addvcd))).append("%' AND (COMMON_CHECK <> '1' or COMMON_CHECK is null)");  // 已检查通过的数据不检查
			// Same region filter as the Q-table loop, but every P table skips rows that already
			// passed, and no ORDER BY is added.
			dataSql = new String(dataSqlSB);
			// 按行政区划统计待校验数据条数
			dataCountSqlSB.append("SELECT COUNT(*) FROM ").append(tableName).append(
					" WHERE ADDVCD like '").append(escapeLiteral(transAddvcd(addvcd))).append("%' AND (COMMON_CHECK <> '1' or COMMON_CHECK is null)");  // 已检查通过的数据不检查
			dataCountSql = new String(dataCountSqlSB);
			// Pages are counted as in the Q-table loop, rounding count / 100 up.
			long count = dao.getJdbcTemplate().queryForLong(dataCountSql);
			long loop = count / 100L;
			if ((count % 100L) != 0) {
				loop++;
			}
			int x = 0;
			for (x = 0; x < loop; x++) {
				List resultList = new ArrayList();
				List pageRows = dao.queryForPage(dataSql, x, 100);
				Iterator it = pageRows.iterator();
				boolean checkStatus;
				while (it.hasNext()) {
					Map pcDataRow = (Map) it.next();
					// Null rows are skipped without touching any status.
					if (pcDataRow != null) {
						String uuid = (String) pcDataRow.get("ID");
						String dataAddvcd = (String) pcDataRow.get("ADDVCD");
						String objname = (String) pcDataRow.get("OBJNAME");
						checkStatus = true;
						FormulaUtil.setInterpreterValue(interpreter, tableName, pcDataRow);

						CheckConfigBean bean = null;
						for (int y = 0; y < formulas.size(); y++) {
							bean = (CheckConfigBean) formulas.get(y);
							if (bean != null) {
								// 跨记录核查，在这里不予处理
								if (bean.getFormulaRange().indexOf(tableName) != -1) {
									CheckStatusBean statusBean = checkData(interpreter, bean);
									statusBean.setTableName(tableName);
									statusBean.setDataAddvcd(dataAddvcd);
									if (statusBean.getCheckStatus() == null
											|| "0"
													.equals(statusBean.getCheckStatus())) {
										checkStatus = false;
										resultList.add(statusBean);
									}
									bean = null;
								}
							}
						}

						// 更新记录的校验状态
						if (checkStatus) {
							dao.updateCheckStatus(tableName, uuid, "1");
							if (objname != null) {
								page.printMessage(">> " + objname + "," + "数据校验  <font color='blue'>已通过</font>！");
							}
						} else {
							dao.updateCheckStatus(tableName, uuid, "0");
							if (objname != null) {
								page.printMessage(">> " + objname + "," + "数据校验  <font color='red'>未通过</font>！");
							}
						}
					}
				}
				batchCheckStatus.insertCheckStatus(resultList);
				resultList.clear();
			}
		}
	}
	

	/**
	 * 跨记录、跨表公式校验 批量校验结果保存
	 * 
	 * @param interpreter
	 * @param formulas
	 * @return void
	 */
	public static void checkTableInAll(Interpreter interpreter, List formulas) {
		// Every formula is evaluated once, and each result, passing or failing, goes into one
		// batch insert.
		List resultList = new ArrayList();
		CheckConfigBean bean = null;
		CheckStatusBean statusBean;
		for (int i = 0; i < formulas.size(); i++) {
			bean = (CheckConfigBean) formulas.get(i);
			statusBean = checkData(interpreter, bean);
			resultList.add(statusBean);
			bean = null;
		}
		CheckDao dao = new CheckDao();
		BatchCheckStatus batchCheckStatus = new BatchCheckStatus(dao.getDataSource());
		batchCheckStatus.insertCheckStatus(resultList);
		resultList.clear();
	}
	
	/**
	 * 对跨表数据-输出数据的公式校验
	 * 
	 * @param interpreter
	 * @param addvcd
	 * @param table
	 * @param page
	 * @return void
	 */
	public static void checkTableOut(Interpreter interpreter, String addvcd, String table,
			PageUtil page) {
		String formulaType = "OUT";
		CheckDao dao = new CheckDao();
		// Same sequence as checkTableIn with type 'OUT': per-row formulas through the Q or P loop,
		// then the cross-record formulas, then the batch flag.
		List formulaList = FormulaCache.getFormulaList(table, formulaType, "S",
				"4", "0");
		if (table.startsWith("Q")) {
			checkQcTableInSingle(interpreter, addvcd, table, formulaList, page);
		}
		if(table.startsWith("P")) {
			String objType = DictionaryInstanse.getName("FC_APPLEYTYPE", table);
			checkPcTableInSingle(interpreter, addvcd, table, objType, formulaList, page);
		}
		
		// 再跨记录检查
		formulaList=null;
		formulaList = FormulaCache.getFormulaList(table, formulaType, "A",
				"4", "0");
		checkTableOutAll(interpreter, formulaList);
		// 修改批次校验结果标记
		dao.updateCheckResult(addvcd, table, formulaType);
	}
	/**
	 * 主从表公式校验：按主表公式结果集逐条校验
	 * 
	 * @param interpreter
	 * @param addvcd
	 * @param tableName
	 * @param formula
	 * @return void
	 */
	public static void checkTableOutSingle(Interpreter interpreter, String addvcd,
			String tableName, CheckConfigBean formula) {
		String strFormula = formula.getFormulaContent();
		String mainFormula = "";
		String subFormula = "";
		
		// define a Result Set(result)等于主表公式Result
		mainFormula = strFormula.substring(0, strFormula.indexOf("{"));
		//define a Variable name(columnValue)等于{}中的从表字段,如果从表中有多个字段用","逗号分隔
		subFormula = strFormula.substring(strFormula.indexOf("{") + 1);
		// Text after '}' is dropped, e.g. 'M{@count(T.X)}' gives main 'M' and sub '@count(T.X)'.
		subFormula = subFormula.substring(0, subFormula.indexOf("}"));
		
		try {
			// 2、解析主表公式，产生记录集
			mainFormula = convertSqlFormula(mainFormula);
			mainFormula = convertFormula(mainFormula);
			// The main formula must give a Collection of DBRow. Any other result ends the method
			// without storing anything.
			interpreter.eval("Object result = (" + mainFormula + ")");
			Object dataList = interpreter.get("result");

			if (dataList instanceof Collection) {
				List resultList = new ArrayList();
				// one copy of the formula carries each row's sub-formula, so the cached bean stays as it is
				CheckConfigBean subBean = (CheckConfigBean) CloneUtil.deepClone(formula);
				// 循环主表公式记录集
				Iterator tableItr = ((Collection) dataList).iterator();

				// 3、循环记录集中的每条数据
				while (tableItr.hasNext()) {
					// Each row's ID is set as paraValue and is also spliced into the sub-formula
					// text below.
					DBRow tableRow = (DBRow) tableItr.next();
					DataField scopeField = tableRow.getField("ID");
					// paraValue等于主表公式Result记录集ID值
					interpreter.set("paraValue", scopeField.getValue());
					String middle = "";
					String left;
					String right;
					// The ID goes in as a new argument before the first ',' if there is one, else
					// before the first ')'. With ID 42, '@sum(T.A,T.B)' becomes '@sum(T.A,42,T.B)'
					// and '@count(T.X)' becomes '@count(T.X,42)'.
					if (subFormula.indexOf(",") != -1) {// 从表字段出现多个
						left = subFormula.substring(0, subFormula.indexOf(","));
						right = subFormula.substring(subFormula.indexOf(","));
						middle = "," + scopeField.getValue();
					} else {
						left = subFormula.substring(0, subFormula.indexOf(")"));
						right = subFormula.substring(subFormula.indexOf(")"));
						middle = "," + scopeField.getValue();
					}
					// 4、依据主表结果记录集的某个字段,产生一个数据集
					String newsubFormula = left + middle + right;
					// Converted like any formula, so '@count(T.X,42)' becomes ' (new
					// Count(addvcd,T.X,42).getResult()) '.
					newsubFormula = convertSqlFormula(newsubFormula);
					newsubFormula = convertFormula(newsubFormula);
					// The copy's content is replaced before each checkData call, so every result
					// holds its own row's formula. All results are kept, passing or failing.
					subBean.setFormulaContent(newsubFormula);
					resultList.add(checkData(interpreter, subBean));
				}
				// Results are stored once, after the loop, so an exception before this point
				// leaves all of this call's results unstored.
				new BatchCheckStatus(new CheckDao().getDataSource()).insertCheckStatus(resultList);
			}
		} catch (Exception e) {
			System.out.println(">>checkTableOutSingle 校验出现错误!");
			e.printStackTrace();
		}

		
	}
	
	/**
	 * 跨记录、跨表公式校验
	 * 
	 * @param interpreter
	 * @param formulas
	 * @return void
	 */
	public static void checkTableOutAll(Interpreter interpreter, List formulas) {
		// checked and kept as the input checks across records are
		checkTableInAll(interpreter, formulas);
	}
	/**
	 * 查询表字段的 JDBC 类型，未找到时返回 VARCHAR
	 * 
	 * @param tableCode
	 * @param fieldName
	 * @return int
	 */
	public static int queryTableFieldType(String tableCode, String fieldName) {
		BaseBO baseBO = new BaseBO();
		Connection conn = null;
		DatabaseMetaData metaData = null;
		ResultSet columnData = null;

		try {
			conn = baseBO.getDatabaseConn();
			metaData = conn.getMetaData();
			// getColumns takes the table and column names as JDBC search patterns, with null
			// catalog and schema. Only the first matching column is read; its DATA_TYPE is a
			// java.sql.Types code.
			columnData = metaData.getColumns(null, null, tableCode, fieldName);
			if (columnData.next()) {
				String COLUMN_NAME = columnData.getString("COLUMN_NAME");
				String DATA_TYPE = columnData.getString("DATA_TYPE");
				return Integer.parseInt(DATA_TYPE);
			} else {
				// With no matching column the result is Types.VARCHAR, as it is after a
				// SQLException.
				return Types.VARCHAR;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			metaData = null;
			if (columnData != null) {
				try {
					columnData.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return Types.VARCHAR;
	}

	/**
	 * 常用批量校验
	 * 
	 * @param dao
	 * @param interpreter
	 * @param tableCode
	 * @param tableRange
	 * @param formulaType
	 * @param checkResultList
	 * @return List
	 */
	public static List checkFormulaStatus(CheckDao dao, Interpreter interpreter, String tableCode,
			String tableRange, String formulaType, List checkResultList) {
		// Formulas are fetched for this table code and range. Only failing results are appended to
		// the caller's list, which is also the list returned.
		List formulaList = dao.queryFormula2(tableCode, tableRange, formulaType, "S",
				"4", "0");

		CheckConfigBean bean = null;
		CheckStatusBean statusBean;
		for (int y = 0; y < formulaList.size(); y++) {
			bean = (CheckConfigBean) formulaList.get(y);
			if (bean == null) {
				continue;
			}

			statusBean = checkData(interpreter, bean);
			// The status bean is tagged with tableRange, the table the loaded row came from.
			statusBean.setTableName(tableRange);

			if (statusBean.getCheckStatus() == null
					|| "0".equals(statusBean.getCheckStatus())) {
				checkResultList.add(statusBean);
			}

			bean = null;
		}

		return checkResultList;
	}

	/**
	 * 人工批量校验
	 * <br>
	 * 
	 * @param dao
	 * @param interpreter
	 * @param tableCode
	 * @param tableRange
	 * @param formulaType
	 * @param checkResultList
	 * @param inforceFormula
	 * @param page
	 * @param dataRow
	 * @param flag
	 *            是否为人员相关子集
	 * @return List
	 */
	public static List checkFormulaStatus(CheckDao dao, Interpreter interpreter, String tableCode,
			String tableRange, String formulaType, List checkResultList, 
			Set inforceFormula, PageUtil page, Map dataRow, boolean flag) {
		List formulaList = dao.queryFormula2(tableCode, tableRange, formulaType, "S",
				"4", "0");

		CheckConfigBean bean = null;
		CheckStatusBean statusBean;
		String msg = null;
		boolean bok = true;
		for (int y = 0; y < formulaList.size(); y++) {
			bean = (CheckConfigBean) formulaList.get(y);
			// A null inforceFormula runs every formula. A non-null set runs only formulas whose id
			// it holds, so an empty set runs none.
			if (bean == null 
					|| (inforceFormula != null && !inforceFormula.contains(bean.getId()))) {
				continue;
			}
			statusBean = checkData(interpreter, bean);
			statusBean.setTableName(tableRange);

			if (statusBean.getCheckStatus() == null
					|| "0".equals(statusBean.getCheckStatus())) {
				checkResultList.add(statusBean);
				bok = false;
				// flag only picks the message wording; both versions link the person by the row's
				// ID and show A0101 as the link text.
				if (flag) {
					msg = "&nbsp;&nbsp;&nbsp;&nbsp;人员相关子集&nbsp;【<a id=\"" + dataRow.get("ID") 
							+ "\" name=\"" + dataRow.get("A0101") 
							+ "\" href=\"#\" onclick=\"parent.gotoPersonEdit(this);return false;\">"
							+ dataRow.get("A0101") + "</a>】&nbsp;字段&nbsp;<font color=\"red\" style=\"font-weight: bold;\">" 
							+ statusBean.getFieldName() + "</font>&nbsp;未通过，&nbsp;<span style=\"font-weight: bold;\">"
							+ bean.getFormulaDesc() + "</span>&nbsp;数据校验！";
				} else {
					msg = "&nbsp;&nbsp;&nbsp;&nbsp;人员&nbsp;【<a id=\"" + dataRow.get("ID") 
							+ "\" name=\"" + dataRow.get("A0101") 
							+ "\" href=\"#\" onclick=\"parent.gotoPersonEdit(this);return false;\">"
							+ dataRow.get("A0101") + "</a>】&nbsp;字段&nbsp;<font color=\"red\" style=\"font-weight: bold;\">" 
							+ statusBean.getFieldName() + "</font>&nbsp;未通过，&nbsp;<span style=\"font-weight: bold;\">"
							+ bean.getFormulaDesc() + "</span>&nbsp;数据校验！";
				}
				page.printMessage(msg);
			}
			bean = null;
		}
		// The pass line prints when no evaluated formula failed, including when no formula ran at
		// all.
		if (bok) {
			msg = "&nbsp;&nbsp;【" + dataRow.get("A0101") + "】" 
					+ "<font color=\"green\" style=\"font-weight: bold;\">通过</font>>";
			page.printMessage(msg);
		}
		return checkResultList;
	}

	/**
	 * 查询源数据批量校验结果
	 * <br>
	 * 
	 * @param addvcd
	 * @return boolean
	 */
	public static boolean queryCheckResult(String addvcd) {
		// Delegates to a new CheckDao, which defines what the returned flag means.
		CheckDao dao = new CheckDao();
		return dao.queryCheckResult(addvcd);
	}

	/**
	 * @Title: <b>main</b>
	 * 测试用函数
	 * 
	 * @param args
	 * @return void
	 */
	public static void main(String[] args) throws EvalError {
		Interpreter interpreter = new Interpreter();

		Object val1 = "2010-09-13";
		Object val2 = "2010-09-13";
		SimpleDateFormat fdt = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		Date date2 = null;
		try {
			// Both dates are parsed with the yyyy-MM-dd pattern; a failed parse is printed and
			// leaves the date null.
			date1 = fdt.parse(String.valueOf(val1));
			date2 = fdt.parse(String.valueOf(val2));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		interpreter.set("date1", date1);
		interpreter.set("date2", date2);
		Object a = "3";
		Object a2 = "3";
		double b = 2.3;
		double b2 = 2.3;
		interpreter.set("a", a);
		interpreter.set("a2", a2);
		interpreter.set("b", b);
		interpreter.set("b2", b2);
		// The dates' toString text, not the names date1 and date2, is concatenated into the script
		// here.
		interpreter.eval("result = (" + date1 + " == " + date2 + " )");
		Object result = interpreter.get("result");
		System.out.println(result.toString());

		// Reads a and b back and prints their runtime classes to show which types the interpreter
		// returns.
		Object oa = interpreter.get("a");
		Object ob = interpreter.get("b");
		System.out.println(oa.getClass() + "<>" + oa.toString());
		System.out.println(ob.getClass() + "<>" + ob.toString());

	}

	/**
	 * 转换批量校验需要的行政区划代码
	 * <br>
	 * 
	 * @param addvcd
	 * @return String
	 */
	/**
	 * 转义 SQL 字符串常量中的单引号
	 * 
	 * @param value
	 * @return String
	 */
	private static String escapeLiteral(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal, e.g. a'b
		// becomes a''b; null comes back as null.
		return value == null ? value : value.replace("'", "''");
	}

	/**
	 * Strips trailing zero levels from a 12-digit region code so it can serve as a LIKE prefix:
	 * '370000000000' gives '37', '370100000000' gives '3701', '370102000000' gives '370102', and
	 * '370102003000' gives '370102003'. The tests go from the longest zero run down, so the first
	 * match wins. Null, '0' and a code with no trailing '000' come back unchanged.
	 */
	public static String transAddvcd(String addvcd) {
		if (addvcd != null && !addvcd.equalsIgnoreCase("0")) {
			if (addvcd.endsWith("0000000000")) {
				addvcd = addvcd.substring(0, 2);
			} else if (addvcd.endsWith("00000000")) {
				addvcd = addvcd.substring(0, 4);
			} else if (addvcd.endsWith("000000")) {
				addvcd = addvcd.substring(0, 6);
			} else if (addvcd.endsWith("000") && !addvcd.endsWith("000000")) {
				addvcd = addvcd.substring(0, 9);
			}
		}
		return addvcd;
	}
}
