/*
 * Turns a formula into readable text. Table.field names are replaced by names from
 * NrpUtils.getIndexName, then each @Bk function name is replaced by the display name of its
 * FormulaBean, keeping the argument list. Names that cannot be resolved stay in the text but are
 * highlighted in red HTML with a blue error marker.
 */
package com.galdario.bsh.translate;

import bsh.EvalError;

import com.galdario.bsh.FormulaBean;
import com.galdario.bsh.NotDefinedError;
import com.galdario.nrp.util.NrpUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将当前公式转换成文字版，实现函数库的文字翻译
 * 
 */
public class TranslateFormula2Text extends Translate {
	private String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";

	public static String TransFormula2Text(String formula) {
		try {
			return toTextRegex(getFormulaText(formula));
		} catch (NotDefinedError e) {
			// A NotDefinedError raised by the lookup becomes the returned text instead of
			// propagating.
			return e.getMessage();
		}
	}

	public static String getFormulaText(String formula) {
		ArrayList<String> vars = new ArrayList<String>();
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
		Pattern pattern = Pattern.compile(regexp);
		Matcher m = pattern.matcher(formula);
		if (m.find()) {
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			int start = m.start();
			sb.append(formula.substring(0, start));
			String name = NrpUtils.getIndexName(v);
			if (name == null || "".equals(name) || name.equalsIgnoreCase(v)) {
				// The dot is swapped for ● so the unresolved name no longer matches; otherwise the
				// recursion would find the same name again endlessly.
				String _ts = v.replace(".", "●");
				sb.append("<font style=font-weight:bold; color=red >" + _ts + "</font><font style=font-weight:bold; color=blue>{指标错误}</font>");
			} else {
				sb.append(("".equals(name) || name == null) ? v : name);
			}
			sb.append(formula.substring(start + v.length()));
			return getFormulaText(sb.toString());
		} else {
			return formula;
		}
	}

	public static String FuncRegex = "@Bk(.*?)\\(";

	public static String toTextRegex(String formula) throws NotDefinedError {
		Pattern p = Pattern.compile(FuncRegex);
		Matcher m = p.matcher(formula);
		if (m.find()) {
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			String funname = v.substring(1, v.length() - 1);
			int start = m.start();
			int end = findMatch(formula, start + v.length());
			// funname is the match without the @ and the opening parenthesis, for example BkIPOS,
			// and is looked up upper-cased as BKIPOS. start + v.length() - 1 is the opening
			// parenthesis, so the arguments are kept and only the name is replaced.
			FormulaBean fbean = FormulaInstanse.getInstance().getFormulaBean(funname.toUpperCase());
			if (fbean == null) {
				// Markup now separates the @ from the name, so this call no longer matches and the
				// recursion moves on to the next one.
				sb.append(formula.substring(0, start));
				sb.append("@<font style=font-weight:bold; color=red >" + funname
						+ "</font><font style=font-weight:bold; color=blue>{公式错误}</font>");
				sb.append(formula.substring(start + v.length() - 1));
				return toTextRegex(sb.toString());
			} else {
				sb.append(formula.substring(0, start));
				sb.append(fbean.getNAME());
				sb.append(formula.substring(start + v.length() - 1));
				return toTextRegex(sb.toString());
			}
		} else {
			return formula;
		}
	}

	@Override
	public String toRegexSql(String script) throws EvalError, NotDefinedError {
		return null;
	}

	@Override
	public String toRegex(String script) throws EvalError, NotDefinedError {
		return null;
	}

}
