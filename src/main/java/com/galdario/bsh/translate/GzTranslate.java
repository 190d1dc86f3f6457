/*
 * Evaluates formula scripts against rows of data in BeanShell. Each batch method runs toRegex on
 * every script, turning each matched function call into new ...(...).getResult(), and wraps each
 * script as a method. It then builds one program that walks the rows, publishes each row's fields
 * as upper-cased interpreter variables and stores each method's result for that row. One
 * interpreter is made per call and also exposed to the generated program as "interpreter".
 */
package com.galdario.bsh.translate;

import bsh.EvalError;
import bsh.Interpreter;

import com.galdario.bsh.FormulaEvalError;
import com.galdario.bsh.NotDefinedError;
import com.galdario.jy.datacheck.ScriptInfo;
import com.altedor.software.waf.database.DBRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GzTranslate extends Translate {

	public GzTranslate() {
		
	}

    /**
     * Always returns null.
     */
    public String toRegexSql(String script) throws EvalError, NotDefinedError{
			
	    return null;
    }
	
	
	/**
	 * 公式脚本解析
	 * @param scripts               脚本列表
	 * @param datas                    数据集
	 * @return                        每个脚本一个结果数组;出错时返回null;
	 */
	
	public ArrayList<Object[]> batchCalExplain(ArrayList<String[]> scripts,
			Collection<DBRow> datas) throws FormulaEvalError, NotDefinedError,
			EvalError {
		// Each entry's element at index 2 is the formula text; results come back as one array per
		// script, in script order, each with one slot per row.
		Interpreter interpreter = new Interpreter();
		initInterpreter(interpreter);
		int num = scripts.size();
		ArrayList<Object[]> rvalues= new ArrayList<Object[]>();
		int pos=0;
		StringBuffer sb=new StringBuffer();
		for (String[] fd : scripts) {
			 String nscript=toRegex(fd[2]);
			// Text without the substring "return" is treated as a single expression, so A+B gives
			// rv_0() { return A+B; }. Anything else, even "return" inside a longer word, is used
			// as the method body as is.
			if(nscript.indexOf("return")==-1)
			{
				sb.append("rv_" + pos + "() {\r\n");
				sb.append("\treturn ");
				sb.append(nscript);
				sb.append(";\r\n}\r\n");
			}else
			{
				sb.append("\trv_" + pos + "() {\r\n");
				sb.append(nscript);
				sb.append("\r\n}\r\n\r\n");
				
			}
				// Arrays are sized from datas before evaluation; an empty collection gives empty
				// arrays, and the row loop never calls the methods.
				Object[] rvalue = new Object[datas.size()];
				rvalues.add(rvalue);
				pos++;
		}
		interpreter.set("datas", datas);
		interpreter.set("rvalues", rvalues);
		// Lets the generated loop call interpreter.set itself.
		interpreter.set("interpreter", interpreter);

		
		sb.append("int i=0;\r\n");
		sb.append("for(DBRow row:datas)\r\n");
		sb.append("{\r\n");
		// For each row, every field is set as a variable under its upper-cased ID; values from
		// earlier rows are overwritten but never cleared, so a field missing from a later row
		// keeps its previous value.
		sb.append("int keysize=row.size();\r\n");
		sb.append("for (int ij = 0; ij < keysize; ij++) {\r\n");
		sb.append(" Object obj = row.get(ij);\r\n");
		sb.append(" DataField outField = (DataField) obj;\r\n");
		sb.append(" String var=outField.getFieldID().toUpperCase();\r\n");
		sb.append(" Object value=outField.getValue();\r\n");
		sb.append("	interpreter.set(var, value);\r\n");
		sb.append("}\r\n");
		pos=0;
		for (String[] fd : scripts) {
			   // The counter i ties the iteration order of datas to slot i of each result array.
			   sb.append("rvalues.get("+pos+")[i]=rv_" + pos+"();\r\n");
			pos++;
	    }	
	    sb.append("	i++;\r\n");
		sb.append("}\r\n");

		Object o = null;
		try
		{
			o= interpreter.eval(sb.toString());
	    } catch (EvalError e) {
			String msg = e.getMessage();
			e.printStackTrace();
			return null;
		}
	
		return rvalues;
		
	}
	
	/**
	 * 公式脚本解析
	 * @param scripts               脚本列表
	 * @param datas                    数据集
	 * @return                        每个脚本一个结果数组;出错时返回null;
	 */
	
	public ArrayList<Object[]> batchExplain(ArrayList<ScriptInfo> scripts,
			Collection<DBRow> datas) throws FormulaEvalError, NotDefinedError,
			EvalError {
		// Builds the same generated program as batchCalExplain, but takes the formula text from
		// each ScriptInfo's getScript.
		Interpreter interpreter = new Interpreter();
		initInterpreter(interpreter);
		int num = scripts.size();
		ArrayList<Object[]> rvalues= new ArrayList<Object[]>();
		int pos=0;
		StringBuffer sb=new StringBuffer();
		for (ScriptInfo fd : scripts) {
			 String nscript=toRegex(fd.getScript());
			if(nscript.indexOf("return")==-1)
			{
				sb.append("rv_" + pos + "() {\r\n");
				sb.append("\treturn ");
				sb.append(nscript);
				sb.append(";\r\n}\r\n");
			}else
			{
				sb.append("\trv_" + pos + "() {\r\n");
				sb.append(nscript);
				sb.append("\r\n}\r\n\r\n");
				
			}
				Object[] rvalue = new Object[datas.size()];
				rvalues.add(rvalue);
				pos++;
		}
		interpreter.set("datas", datas);
		interpreter.set("rvalues", rvalues);
		interpreter.set("interpreter", interpreter);

		
		sb.append("int i=0;\r\n");
		sb.append("for(DBRow row:datas)\r\n");
		sb.append("{\r\n");
		sb.append("int keysize=row.size();\r\n");
		sb.append("for (int ij = 0; ij < keysize; ij++) {\r\n");
		sb.append(" Object obj = row.get(ij);\r\n");
		sb.append(" DataField outField = (DataField) obj;\r\n");
		sb.append(" String var=outField.getFieldID().toUpperCase();\r\n");
		sb.append(" Object value=outField.getValue();\r\n");
		sb.append("	interpreter.set(var, value);\r\n");
		sb.append("}\r\n");
		pos=0;
		for (ScriptInfo fd : scripts) {
			   sb.append("rvalues.get("+pos+")[i]=rv_" + pos+"();\r\n");
			pos++;
	    }	
	    sb.append("	i++;\r\n");
		sb.append("}\r\n");

		Object o = null;
		try
		{
			o= interpreter.eval(sb.toString());
	    } catch (EvalError e) {
			String msg = e.getMessage();
			e.printStackTrace();
			return null;
		}
	
		return rvalues;
		
	}
	
	/**
	 * 公式脚本解析
	 * @param script                脚本文字
	 * @param datas                    数据集
	 * @return                        每行数据的计算结果;
	 */
	
	public Object[] batchExplain(String script,
			Collection<DBRow> datas) throws FormulaEvalError, NotDefinedError,
			EvalError {
		// Single-script variant: one method rv, with results returned directly as one array
		// holding a slot per row. Unlike the list versions, an evaluation error is printed and
		// rethrown rather than turned into null.
		Interpreter interpreter = new Interpreter();
		initInterpreter(interpreter);
		String nscript=toRegex(script);
		Object o = null;
	
			StringBuffer sb=new StringBuffer();
			if(nscript.indexOf("return")==-1)
			{
				sb.append("rv() {\r\n");
				sb.append("\treturn ");
				sb.append(nscript);
				sb.append(";\r\n}\r\n");
			}else
			{
				sb.append("\trv() {\r\n");
				sb.append(nscript);
				sb.append("\r\n}\r\n");
				
			}
				
			Object[] rvalues= new Object[datas.size()];
			interpreter.set("datas", datas);
			interpreter.set("rvalues", rvalues);
			interpreter.set("interpreter", interpreter);

			
			sb.append("int i=0;\r\n");
			sb.append("for(DBRow row:datas)\r\n");
			sb.append("{\r\n");
			sb.append("int keysize=row.size();\r\n");
			sb.append("for (int ij = 0; ij < keysize; ij++) {\r\n");
			sb.append(" Object obj = row.get(ij);\r\n");
			sb.append(" DataField outField = (DataField) obj;\r\n");
			sb.append(" String var=outField.getFieldID().toUpperCase();\r\n");
			sb.append(" Object value=outField.getValue();\r\n");
			sb.append("	interpreter.set(var, value);\r\n");
			sb.append("}\r\n");
			sb.append("	rvalues[i]=rv();\r\n");
		    sb.append("	i++;\r\n");
			sb.append("}\r\n");

			try
			{
				o= interpreter.eval(sb.toString());
		    } catch (EvalError e) {
				String msg = e.getMessage();
				e.printStackTrace();
				throw e;
			}
			
			return rvalues;		
	}
	
	


	/**
	 * Unlike the filter translator, no registry lookup is made: each pass rewrites the first match
	 * into a constructor call ending in .getResult() and recurses until the pattern no longer
	 * matches.
	 */
	public String toRegex(String script) throws EvalError, NotDefinedError {
		
	    Pattern p = Pattern.compile(regex);
	    Matcher m = p.matcher(script);
		if (m.find()) {
			StringBuffer sb = new StringBuffer();

			String v = m.group();
			String funname = v.substring(1, v.length() - 1);
			int start = m.start();
			// The closing position is searched from the first character after the match; the
			// rewritten call runs from one past start through end inclusive.
			int end = findMatch(script, v.length() + start);

				sb.append(script.substring(0, start));
				sb.append("new ");
				sb.append(script.substring(start + 1, end + 1));
				sb.append(".getResult()");
				sb.append(script.substring(end + 1));
			
			return toRegex(sb.toString());			
		}
		return script;
	}	
	
}
