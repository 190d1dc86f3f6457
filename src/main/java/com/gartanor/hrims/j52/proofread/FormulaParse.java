/*
 * Evaluates boolean check formulas with a BeanShell Interpreter and wraps the outcome in a Result
 * whose passed flag is true only when the script's result variable prints as "true". Both
 * caculateByFormula overloads load parameter values into a fresh interpreter. Each then rewrites
 * the first comparison operator it finds so that doubles within 0.000001 of each other still
 * compare as intended, and evaluates "result=" plus the script. The String overload also turns
 * every exception into a failing Result, and on failure builds its message by substituting
 * parameter values into the script.
 */
package com.gartanor.hrims.j52.proofread;

import bsh.Interpreter;

import com.gartanor.hrims.j52.proofread.tables.Formula;
import com.gartanor.hrims.j52.proofread.tables.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**  
 * 公式处理类
 *
 */

public class FormulaParse {

	public FormulaParse() {
	}
	
	
	
	/**
	 * @param formula 考核公式(Formula)
	 * @param paramValues 参数值(Map)
	 * @return 返回公式命核结果(Result)
	 * @throws Exception
	 */
	public Result caculateByFormula(Formula formula, Map paramValues) throws Exception {
		Interpreter interpreter=new Interpreter();
		ArrayList parameters=formula.getParameters();
		Iterator paramIt=parameters.iterator();
		while (paramIt.hasNext()) {
			// Each parameter is a String[] of {type, name}: it is declared first and then
			// assigned, so a name with no entry in paramValues stops the check with an exception
			// before anything is evaluated.
			String[] paramInfo=(String[])paramIt.next();
			String declare=paramInfo[0]+" "+paramInfo[1];
			interpreter.eval(declare);
			Object obj=paramValues.get(paramInfo[1]);
			if(obj==null){
				throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00f2\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
			}
			
			// toLiteral rejects a value that is neither true/false nor parseable as a double;
			// "12.5" for parameter x is assigned verbatim as "x=12.5".
			String assign_value=paramInfo[1]+"="+toLiteral(obj);
			interpreter.eval(assign_value);
		}
		// A stored "result=" prefix is dropped because it is added again when the script is
		// evaluated below.
		String script=formula.getScript().replace("result=","");
		String newscript=null;
		// "==" is tested before ">=" and "<=", and those before ">" and "<", because the longer
		// operators contain the shorter ones. Example: "a+b==c" becomes
		// "(a+b<=(c)+0.000001)&&(a+b>=(c)-0.000001)".
		if(script.indexOf("==")!=-1)
		{
			String[] ex=script.split("==");
			String A = ex[0]+"<=("+ex[1]+")+0.000001";
			String B = ex[0]+">=("+ex[1]+")-0.000001";
			newscript="("+A+")"+"&&"+"("+B+")";
		}
		else
		if(script.indexOf(">=")!=-1)
		{
			String[] ex=script.split(">=");
			String B = ex[0]+">=("+ex[1]+")-0.000001";
			newscript=B;
		}
		else
		if(script.indexOf("<=")!=-1)
		{
			String[] ex=script.split("<=");
			String A = ex[0]+"<=("+ex[1]+")+0.000001";
			newscript=A;
		}
		else
		if(script.indexOf(">")!=-1)
		{
			// A strict comparison moves the bound against the left side, so "a>b" becomes
			// "a>(b)+0.000001" and needs a to exceed b by more than the tolerance.
			String[] ex=script.split(">");
			String B = ex[0]+">("+ex[1]+")+0.000001";
			newscript=B;
		}
		else
		if(script.indexOf("<")!=-1)
		{
			String[] ex=script.split("<");
			String A = ex[0]+"<("+ex[1]+")-0.000001";
			newscript=A;
		}
		// With no comparison operator the script is evaluated unchanged.
		if(newscript==null)
			interpreter.eval("result="+script);
		else
			interpreter.eval("result="+newscript);
		// The result is judged by its string form, so a numeric result never passes.
		String value=interpreter.get("result").toString();
		Result result=new Result();
		if(value.equals("true")){
			result.setPassed(true);
			result.setMsgText("");
		}else{
			result.setPassed(false);
			result.setMsgText(formula.getErrMsg());
		}
		return result;
	}
	/**
	 * 根据(String)公式script(Formula)来计算公式
	 * @param script 公式
	 * @param paramValues 参数值
	 * @param showRows
	 * @param type 为"row"时按行格式输出错误信息
	 * @param unitFlag2
	 * @return 返回结果 (Result)
	 * @throws Exception
	 */
	public Result caculateByFormula(String script, Map paramValues,String showRows,String type,String unitFlag2) throws Exception {
		Result result=null;
		try {
			Interpreter interpreter=new Interpreter();
			Iterator it=paramValues.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry e=(Map.Entry)it.next();
				// Every entry is declared as a double here, whatever type the Formula overload
				// would have used; key "x_1" with value "3" becomes "double x_1=3".
				String declare="double "+e.getKey()+"="+toLiteral(e.getValue());
				interpreter.eval(declare);
			}
			String newscript=null;
			if(script.indexOf("==")!=-1)
			{
				String[] ex=script.split("==");
				String A = ex[0]+"<=("+ex[1]+")+0.000001";
				String B = ex[0]+">=("+ex[1]+")-0.000001";
				newscript="("+A+")"+"&&"+"("+B+")";
			}
			else
			if(script.indexOf(">=")!=-1)
			{
				String[] ex=script.split(">=");
				String B = ex[0]+">=("+ex[1]+")-0.000001";
				newscript=B;
			}
			else
			if(script.indexOf("<=")!=-1)
			{
				String[] ex=script.split("<=");
				String A = ex[0]+"<=("+ex[1]+")+0.000001";
				newscript=A;
			}
			else
			if(script.indexOf(">")!=-1)
			{
				String[] ex=script.split(">");
				String B = ex[0]+">("+ex[1]+")+0.000001";
				newscript=B;
			}
			else
			if(script.indexOf("<")!=-1)
			{
				String[] ex=script.split("<");
				String A = ex[0]+"<("+ex[1]+")-0.000001";
				newscript=A;
			}
			if(newscript==null)
				interpreter.eval("result="+script);
			else
				interpreter.eval("result="+newscript);
			String value=interpreter.get("result").toString();
			result=new Result();
			if(value.equals("true")){
				result.setPassed(true);
				result.setMsgText("");
				
			}else{
				// A null type throws inside the try and ends as a failing Result carrying that
				// exception's message.
				if(type.equals("row"))
				{
					result.setPassed(false);
					result.setMsgText(formatRowErrMsg(script,paramValues));
				}else
				{
					result.setPassed(false);
					result.setMsgText(formatErrMsg(script,paramValues));
				}
			}
		} catch (Exception e) {
			result=new Result();
			result.setPassed(false);
			result.setMsgText(e.getMessage());
		}
		return result;
	}
	
	private static String toLiteral(Object value) {
		// Validation only: the parsed double is discarded and the trimmed text is returned as
		// written, so " 7 " becomes "7". Text such as "abc" raises NumberFormatException.
		String text=String.valueOf(value).trim();
		if(!text.equals("true")&&!text.equals("false")){
			Double.parseDouble(text);
		}
		return text;
	}
	
	/**
	 * 格式化输出错误信息
	 * @param script
	 * @param paramValues
	 * @return
	 */
	private String formatRowErrMsg(String script, Map paramValues) {
		// Keys are replaced in map iteration order; each key is used as a regular expression and
		// each value must be a String. Output is the original script followed by the substituted
		// copy, e.g. "x_1>x_2(3>5)".
		String workScript=script;;
		Iterator it=paramValues.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry e=(Map.Entry)it.next();
			String key=e.getKey().toString();
			String value=(String)e.getValue();
			script=script.replaceAll(key,value);
		}
		return workScript+"("+script+")";
	}

	private String formatErrMsg(String script, Map paramValues) {
		String workScript=script;
		List paramsList=getSortedKeySet(paramValues);
		// Replacing from the highest suffix down means "k_12" is handled before "k_1", so the
		// shorter key cannot rewrite part of the longer one.
		for (int i=paramsList.size()-1;i>=0;i--) {
			String key=(String)paramsList.get(i);
			String value=(String) paramValues.get(key);
			script=script.replaceAll(key,value);
		}
		return workScript+"("+script+")";
	}
	
	/**
	 * 
	 * @param map(Map 的key是string类型)
	 * 例如:key_1,key_2,key_3,key_4这种类似使用_1这种后缀来作为key的map
	 * 
	 * @return  key列表(List)
	 */
	public static List getSortedKeySet(Map map){
		// Orders keys by the integer after their last underscore: {"a_3","b_1","c_2"} gives
		// ["b_1","c_2","a_3"]. A key without "_" uses the whole key as its suffix, and a
		// non-integer suffix throws NumberFormatException.
		List list=new ArrayList();
		int[] intstr=new int[map.size()]; 
		Map newmap=new HashMap(); 
		Iterator it=map.keySet().iterator(); 
		int ii=0; 
		while(it.hasNext()){ 
		String keyset=(String)it.next(); 
		StringBuffer sb=new StringBuffer(keyset); 
		String suffix=sb.substring(sb.lastIndexOf("_")+1,sb.length()); 
		newmap.put(keyset,suffix); 
		intstr[ii]=Integer.parseInt(suffix); 
		ii++; 
		} 
		Arrays.sort(intstr); 
		for(int i=0;i<intstr.length;i++){ 
			list.add(new StringBuffer().append(intstr[i]).toString()); 
		} 
		Iterator valit=list.iterator(); 
		List sortlist=new ArrayList(); 
		// For each sorted number, every key with that suffix is collected. The indexOf check stops
		// keys that share a suffix, such as "x_1" and "y_1", from being added twice when the
		// number repeats. Their relative order follows HashMap iteration.
		while(valit.hasNext()){ 
		String newval=(String)valit.next(); 
		Iterator mapit=newmap.keySet().iterator(); 
		while(mapit.hasNext()){ 
		String mapkey=(String)mapit.next(); 
		if(newmap.get(mapkey).equals(newval)){ 
		if(sortlist.indexOf(mapkey)<0) 
		sortlist.add(mapkey); 
		} 
		} 
		} 
		return sortlist;
		
	}
	
}
