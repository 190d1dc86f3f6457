/*
 * Shared helpers for formula translators: patterns for @Bk calls, adding an A$ prefix to the first
 * argument of array-style functions, pulling the variable name out of lookup calls, matching
 * parentheses, and preparing a BeanShell interpreter with the needed imports. Subclasses supply
 * toRegex and toRegexSql.
 */
package com.galdario.bsh.translate;

import bsh.EvalError;
import bsh.Interpreter;

import com.galdario.bsh.NotDefinedError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Translate {
	public static String regex = "@Bk(.*?)\\(";
	public static String findregex = "@BkISalFind\\(RS";
	public static String fdpmregex = "@BkISalFDPM\\(RS";

	public static boolean BArrayFunc(String cy_imp_formula) {
		return cy_imp_formula.indexOf("BkIPOS") != -1;
	}

	public static String toArrayScript(String formula) {
		// Points the first argument of every BkIPOS call at a variable bound under the A$-prefixed
		// name, such as A$RS_A01$A010, which holds an array.
		formula = formula.replaceAll("BkIPOS\\(", "BkIPOS(A\\$");
		return formula;
	}

	public static String toFindScript(String formula) {
		formula = formula.replaceAll("BkISalFind\\(", "BkISalFind(A\\$");
		formula = formula.replaceAll("BkISalFDPM\\(", "BkISalFDPM(A\\$");
		return formula;
	}

	/**
	 * 查找公式中的 @BkISalFDPM(RS... 调用，返回变量名及在变量名前加上 A$ 后的公式
	 * 
	 * @param script
	 * @return 未找到时返回null
	 */
	public static String[] BFDPM(String script) {
		String[] rs = new String[2];
		Pattern p = Pattern.compile(fdpmregex);
		Matcher m = p.matcher(script);
		if (m.find()) {
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			int start = m.start();
			int end = script.indexOf(",", start);
			// 12 is the length of @BkISalFDPM(, so name runs from the RS up to the first comma.
			// Example: @BkISalFDPM(RS_A01$A010,2) gives RS_A01$A010 and
			// @BkISalFDPM(A$RS_A01$A010,2). Only the first occurrence is handled.
			String name = script.substring(start + 12, end);
			sb.append(script.substring(0, start + 12));
			sb.append("A$");
			sb.append(name);
			sb.append(script.substring(end));
			rs[0] = name;
			rs[1] = sb.toString();
			return rs;
		}
		return null;

	}

	public static String[] BFind(String script) {
		String[] rs = new String[2];
		Pattern p = Pattern.compile(findregex);
		Matcher m = p.matcher(script);
		if (m.find()) {
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			int start = m.start();
			int end = script.indexOf(",", start);
			// @BkISalFind( is also 12 characters long, so the same offset applies.
			String name = script.substring(start + 12, end);
			sb.append(script.substring(0, start + 12));
			sb.append("A$");
			sb.append(name);
			sb.append(script.substring(end));
			rs[0] = name;
			rs[1] = sb.toString();
			return rs;
		}
		return null;
	}

	public Object explainImmediate(String _subscript) throws EvalError {
		Object o = null;
		Interpreter interpreter = new Interpreter();
		initInterpreter(interpreter);
		// _subscript is a call written without new or @, such as BkXxx(args). The value of the
		// assignment is returned.
		o = interpreter.eval("returnvalue=new " + _subscript + ".getResult()");
		Object returnvalue = interpreter.get("returnvalue");
		return o;
	}

	/**
	 * Must run on each new interpreter before any formula is evaluated, so that rewritten scripts
	 * can name classes unqualified; the batch script's HashMap cast, for example, relies on the
	 * java.util import.
	 */
	public static void initInterpreter(Interpreter interpreter) throws EvalError {
		interpreter.eval("import java.math.BigDecimal;");
		interpreter.eval("import java.text.*;");
		interpreter.eval("import java.util.*;");
		interpreter.eval("import java.sql.Date;");
		interpreter.eval("import java.sql.Timestamp;");
		interpreter.eval("import com.galdario.bsh.imp.date.*;");
		interpreter.eval("import com.galdario.bsh.imp.logic.*;");
		interpreter.eval("import com.galdario.bsh.imp.math.*;");
		interpreter.eval("import com.galdario.bsh.imp.string.*;");
		interpreter.eval("import com.galdario.bsh.imp.num.*;");
		interpreter.eval("import com.galdario.bsh.imp.convert.*;");
		interpreter.eval("import com.galdario.bsh.imp.normal.*;");
		interpreter.eval("import com.galdario.bsh.imp.jy.*;");
		interpreter.eval("import com.altedor.software.waf.database.*;");
	}

	public abstract String toRegexSql(String script) throws EvalError, NotDefinedError;

	public abstract String toRegex(String script) throws EvalError, NotDefinedError;

	// 从start开始查找与已打开括号相匹配的右括号位置，找不到返回-1
	public static int findMatch(String formula, int start) {
		boolean exprFlag = false;
		// start is expected just past an opening parenthesis, so the count begins at 1. Example:
		// for f(a(b),c)+1 with start 2, the count is 2 at index 3, 1 at index 5 and 0 at index 8,
		// so 8 is returned.
		int bracket = 1;
		for (int i = start; i < formula.length(); i++) {
			char s = formula.charAt(i);
			if (s == '(')
				bracket++;
			if (s == ')')
				bracket--;
			if (bracket == 0)
				return i;
		}
		return -1;
	}
}
