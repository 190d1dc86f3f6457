/*
 * Evaluates formulas with the BeanShell interpreter, either once against one variable map or in
 * one pass over a list of maps. Each formula is rewritten first: # marks become double quotes,
 * each @Bk call becomes new Bk...(...).getResult(), table.field names become table$field, and
 * BkIPOS arguments get an A$ prefix. Map keys must therefore use the rewritten names. On an
 * interpreter error the rewriting is reversed in the message, and an HTML-formatted
 * FormulaEvalError carries the formula, the failing text, the reason and the failing code.
 */
package com.galdario.bsh.translate;

import bsh.EvalError;
import bsh.Interpreter;

import com.galdario.bsh.FormulaEvalError;
import com.galdario.bsh.NotDefinedError;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowTranslate extends Translate {

	/**
	 * Binds every map entry as an interpreter variable, rewrites and evaluates the script, then
	 * reads the result back from the rvalue variable rather than from eval's return value. A null
	 * map evaluates with nothing bound.
	 */
	public Object explain(String script, HashMap VarsH) throws EvalError, NotDefinedError, FormulaEvalError {
		Object rvalue = null;
		Interpreter interpreter = new Interpreter();
		initInterpreter(interpreter);
		if (VarsH != null) {
			Set<String> os = VarsH.keySet();
			for (String var : os) {
				interpreter.set(var, VarsH.get(var));
			}
		}
		// Example: RS_A01.A010-@BkIPOS(RS_A01.A010,2,1)+10 becomes RS_A01.A010-new
		// BkIPOS(RS_A01.A010,2,1).getResult()+10 after toRegex, then RS_A01$A010-new
		// BkIPOS(RS_A01$A010,2,1).getResult()+10 after toVars, then has BkIPOS(A$RS_A01$A010,2,1)
		// after toArrayScript.
		String nscript = toPreRegex(script);
		nscript = toRegex(nscript);
		nscript = toVars(nscript);
		if (Translate.BArrayFunc(nscript)) {
			nscript = Translate.toArrayScript(nscript);
		}
		Object o = null;
		StringBuffer sb = new StringBuffer();
		// If return appears nowhere in the script, even inside a longer word, the script is
		// treated as one expression and assigned directly. Otherwise it becomes the body of a
		// method rv() whose result is assigned.
		if (nscript.indexOf("return") == -1) {
			sb.append("rvalue=" + nscript);
		} else {
			sb.append("\trv() {\r\n");
			sb.append(nscript);
			sb.append("\t}\r\n");
			sb.append(" rvalue=rv();");
		}
		try {
			o = interpreter.eval(sb.toString());
		} catch (EvalError e) {
			String realstr = e.getMessage();
			String orierrortext = "";
			try {
				// Semicolons are stripped from the failing text. If no error text can be read, the
				// formula is shown with the raw message instead.
				orierrortext = e.getErrorText().replaceAll(";", "");
			} catch (Exception e0) {
				StringBuffer errorsb = new StringBuffer();
				errorsb.append(script);
				errorsb.append("<br><hr><font color=\"purple\">");
				errorsb.append(realstr);
				errorsb.append("</font>");
				throw new FormulaEvalError(errorsb.toString());
			}
			// Everything after the first colon of the message is kept. Within that part, the text
			// after the last colon is the reason and the text between the first and last colons is
			// the failing code.
			int firstColon = realstr.indexOf(":");
			String _nstr = realstr.substring(firstColon + 1);

			firstColon = _nstr.indexOf(":");
			int lastColon = _nstr.lastIndexOf(":");
			StringBuffer errorsb = new StringBuffer();
			errorsb.append(script);
			errorsb.append("<br><hr><font color=\"purple\">");
			// Reverses the rewriting so the user sees their own notation: A$ is dropped and $
			// turns back into a dot.
			errorsb.append(orierrortext.replaceAll("A\\$", "").replaceAll("\\$", "."));
			errorsb.append("</font>");
			errorsb.append("<br><hr>Reason:<br><font color=\"purple\">");
			errorsb.append(_nstr.substring(lastColon + 1));
			errorsb.append("</font>");
			errorsb.append("<br><hr>Error Code<br><font color=\"purple\">");
			String nstr = _nstr.substring(firstColon + 1, lastColon);
			// 去掉内部样式，使错误更加明了
			nstr = nstr.replaceAll("A\\$", "").replaceAll("\\$", ".").replaceAll("new ", "@").replaceAll(".getResult\\(\\)", "");
			errorsb.append(nstr);
			errorsb.append("</font>");
			throw new FormulaEvalError(errorsb.toString());
		}
		rvalue = interpreter.get("rvalue");
		return rvalue;
	}

	/**
	 * Rewrites the formula once and runs it for every map in a single script evaluation, so
	 * rvalues[i] holds the result for VarsHs.get(i). Bindings persist across rows, so a key
	 * missing from a later map, or a null map, leaves the earlier value bound.
	 */
	public Object[] batchExplain(String script, ArrayList VarsHs) throws FormulaEvalError, NotDefinedError,
			EvalError {
		Interpreter interpreter = new Interpreter();
		initInterpreter(interpreter);
		String nscript = toPreRegex(script);
		nscript = toRegex(nscript);
		nscript = toVars(nscript);
		if (Translate.BArrayFunc(nscript)) {
			nscript = Translate.toArrayScript(nscript);
		}
		Object o = null;
		StringBuffer sb = new StringBuffer();
		// Both branches define rv() here, because the loop below calls it once per row.
		if (nscript.indexOf("return") == -1) {
			sb.append("rv() {\r\n");
			sb.append("\treturn "); // 增加return关键字，使公式可包装为方法供批量计算调用
			sb.append(nscript);
			sb.append(";\r\n}\r\n");
		} else {
			sb.append("\trv() {\r\n");
			sb.append(nscript);
			sb.append("\r\n}\r\n");
		}
		Object[] rvalues = new Object[VarsHs.size()];
		// The script fills this same rvalues array, which is then returned. It uses the
		// interpreter reference to bind each row's keys by name.
		interpreter.set("VarsHs", VarsHs);
		interpreter.set("rvalues", rvalues);
		interpreter.set("interpreter", interpreter);
		sb.append("for(int i=0;i<VarsHs.size();i++)\r\n");
		sb.append("{\r\n");
		sb.append("\tHashMap VarsH=(HashMap)VarsHs.get(i);\r\n");
		sb.append("\tif(VarsH!=null)\r\n");
		sb.append("\t{\r\n");
		sb.append("\t\t\tinterpreter.set(\"_qazxsw_os\", VarsH.keySet());\r\n");
		sb.append("\t\tfor(String var:_qazxsw_os)\r\n");
		sb.append("\t\t{\r\n");
		sb.append("\t\t\tinterpreter.set(var, VarsH.get(var));\r\n");
		sb.append("\t\t}\r\n");
		sb.append("\t}\r\n");
		sb.append("\trvalues[i]=rv();\r\n");
		sb.append("}\r\n");
		try {
			o = interpreter.eval(sb.toString());
			return rvalues;
		} catch (EvalError e) {
			String realstr = e.getMessage();
			String orierrortext = "";
			try {
				orierrortext = e.getErrorText().replaceAll(";", "");
			} catch (Exception e0) {
				StringBuffer errorsb = new StringBuffer();
				errorsb.append(script);
				errorsb.append("<br><hr><font color=\"purple\">");
				errorsb.append(realstr);
				errorsb.append("</font>");
				throw new FormulaEvalError(errorsb.toString());
			}
			int firstColon = realstr.indexOf(":");
			String _nstr = realstr.substring(firstColon + 1);

			firstColon = _nstr.indexOf(":");
			int lastColon = _nstr.lastIndexOf(":");
			StringBuffer errorsb = new StringBuffer();
			errorsb.append(script);
			errorsb.append("<br><hr><font color=\"purple\">");
			errorsb.append(orierrortext.replaceAll("A\\$", "").replaceAll("\\$", "."));
			errorsb.append("</font>");
			errorsb.append("<br><hr>Reason:<br><font color=\"purple\">");
			errorsb.append(_nstr.substring(lastColon + 1));
			errorsb.append("</font>");
			errorsb.append("<br><hr>Error Code<br><font color=\"purple\">");
			String nstr = _nstr.substring(firstColon + 1, lastColon);
			// 去掉内部样式，使错误更加明了
			nstr = nstr.replaceAll("A\\$", "").replaceAll("\\$", ".").replaceAll("new ", "@").replaceAll(".getResult\\(\\)", "");
			errorsb.append(nstr);
			errorsb.append("</font>");
			throw new FormulaEvalError(errorsb.toString());
		}
	}

	// 将 表名.字段名 形式的变量改写为 表名$字段名
	public static String toVars(String formula) {
		ArrayList<String> vars = new ArrayList<String>();
		// Each part must be a letter followed by at least one word character, so single-letter
		// names and numbers like 1.5 are left alone. Each call replaces only the first match and
		// then recurses. Because $ is not a word character, a rewritten name never matches again.
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
		Pattern pattern = Pattern.compile(regexp);
		Matcher m = pattern.matcher(formula);
		if (m.find()) {
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			int start = m.start();
			sb.append(formula.substring(0, start));
			sb.append(v.replace(".", "$"));
			sb.append(formula.substring(start + v.length()));
			return toVars(sb.toString());
		} else {
			return formula;
		}
	}

	public String toPreRegex(String script) throws EvalError, NotDefinedError {
		// 字符串以#号标识，在计算之前进行反标识
		script = script.replaceAll("#", "\"");
		return script;
	}

	@Override
	public String toRegexSql(String script) throws EvalError, NotDefinedError {
		String s = toRegex(script);
		// 字符串以#号标识，在计算之前进行反标识
		s = s.replaceAll("#", "\"");
		return s;
	}

	// 将 @BkXxx(...) 改写为 new BkXxx(...).getResult()
	@Override
	public String toRegex(String script) throws EvalError, NotDefinedError {
		// Each call rewrites the first remaining @Bk call and recurses. The rewrite drops the @,
		// so that call is not found again, while calls nested in its arguments still are. Example:
		// @BkIPOS(x,2,1)+10 becomes new BkIPOS(x,2,1).getResult()+10, where end is the closing
		// parenthesis that findMatch finds starting just after the opening one.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(script);
		if (m.find()) {
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			String funname = v.substring(1, v.length() - 1);
			int start = m.start();
			int end = findMatch(script, start + v.length());
			sb.append(script.substring(0, start));
			sb.append("new ");
			sb.append(script.substring(start + 1, end + 1));
			sb.append(".getResult()");
			sb.append(script.substring(end + 1));
			return toRegex(sb.toString());
		} else {
			return script;
		}
	}

	// 分析公式解析花费的时间
	public static void main(String[] args) throws EvalError, NotDefinedError, ParseException, FormulaEvalError {
		// Runs batchExplain on one row that binds both the plain and the A$ array form of the
		// variable, then prints the elapsed milliseconds.
		ShowTranslate t = new ShowTranslate();
		StringBuffer sb = new StringBuffer();
		sb.append("RS_A01.A010-@BkIPOS(RS_A01.A010,2,1)+10");
		ArrayList VarsHs = new ArrayList();
		HashMap VarsH = new HashMap();
		VarsH.put("RS_A01$A010", "1");
		Object[] o1 = { new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4) };
		VarsH.put("A$RS_A01$A010", o1);
		VarsHs.add(VarsH);
		long startt = System.currentTimeMillis();
		Object[] rvs = t.batchExplain(sb.toString(), VarsHs);
		long endt = System.currentTimeMillis();
		System.out.println((endt - startt));
		System.out.println(rvs.toString());
	}
}
