/*
 * Evaluates validation formulas with the BeanShell interpreter, using a fresh Interpreter for each
 * call. caculateByFormula declares every name_row_col token as a double and widens the comparison
 * by 0.000001 through getNewScript. It also evaluates both sides separately, via getValueScript,
 * for the failure message. batchCaculateByFormula instead rewrites regex matches into indexed
 * array reads inside a generated loop, so one script checks every row at once. A check passes when
 * the expression is true or all its inputs are zero; failures carry the script plus a message
 * showing the formula with values substituted.
 */
package com.galdario.tb.formula.script;

import bsh.EvalError;
import bsh.Interpreter;

import com.galdario.tb.formula.dao.LogicRelationDao;
import com.galdario.tb.util.NameOffx;
import com.galdario.tb.util.TbCfgInstance;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公式解析类
 */
public class FormulaParse {
	/**
	 * 判断逻辑关系
	 * 
	 * @param expression
	 *            逻辑关系公式
	 * @param results
	 *            返回值引用
	 * @param datas
	 *            公式计算所用向量
	 * @throws EvalError
	 */
	public static void eval(String expression, Boolean[] results, double[] datas)
			throws EvalError {
		// The expression is evaluated once per element, using loop index j to reach its row of
		// datas.
		String exp = "for(int j = 0, k = results.length; j < k; j++) { "+
						" results[j] = "+ expression + ";"+ 
					  "}";
		Interpreter interpreter = new bsh.Interpreter();

		// 引入计算包
		String importstr = "import com.galdario.tb.util.CUtils;\r\n";

		// 设置公式计算所需要用到的变量
		interpreter.set("datas", datas);

		// 设置公式计算结果的变量
		interpreter.set("results", results);
		// The CUtils import is prepended so expressions can call its helpers, such as
		// CUtils.ROUND.
		interpreter.eval(importstr+exp);
		results = (Boolean[]) interpreter.get("results");

	}
	 /**
	  * Scripts with parentheses or logical operators are returned unchanged. Otherwise the first
	  * operator found is widened by 0.000001 to absorb floating-point error. == and >= are tested
	  * before >, and <= before <, because splitting "a>=b" on ">" would leave "=b".
	  */
	 public static String getNewScript(String script) {
		 String newscript=null;
		 if(script.indexOf("(") != -1
			 ||	script.indexOf(")") != -1
			 ||	script.indexOf("&&") != -1
			 || script.indexOf("||") != -1) {
			return script;
		 }
		 if(script.indexOf("==")!=-1){
			String[] ex = script.split("==");	 
			// Example: "A_1_2==B_1_3" becomes
			// "(A_1_2<=(B_1_3)+0.000001)&&(A_1_2>=(B_1_3)-0.000001)".
			String A = ex[0]+"<="+"("+ex[1]+")+0.000001";
			String B = ex[0]+">="+"("+ex[1]+")-0.000001";
			newscript = "(" + A + ")" +"&&"+"("+B+")";	 
		 }else 
		  if(script.indexOf(">=")!=-1){
		    String[] ex = script.split(">=");		 
			String B = ex[0]+">="+"("+ex[1]+")-0.000001";
			newscript = B;		 
		   }else
		 	if(script.indexOf("<=")!=-1){
		 	  	String[] ex = script.split("<=");		 
				String A = ex[0]+"<="+"("+ex[1]+")+0.000001";
				newscript = A;
		 	}else
		 	 if(script.indexOf(">")!=-1){
			  	String[] ex = script.split(">");		 
				// A strict > must exceed the right side by more than the tolerance, and a strict <
				// must fall below it by more.
				String B = ex[0]+">"+"("+ex[1]+")+0.000001";
				newscript = B;
		 	 }else
		 	   if(script.indexOf("<")!=-1){
				String[] ex = script.split("<");		 
				String A = ex[0]+"<"+"("+ex[1]+")-0.000001";
				newscript = A;
		 	  }else newscript=script;
			  return newscript;
	 }
	 // 拆分为左侧表达式、右侧表达式和比较运算符；无法拆分时返回null
	 public static String[] getValueScript(String script) {
		 String[] ex = new String[3];
		 String newscript=null;
		 if(script.indexOf("(") != -1
			 ||	script.indexOf(")") != -1
			 ||	script.indexOf("&&") != -1
			 || script.indexOf("||") != -1) {
			 return null;
		 }
		 if(script.indexOf("&&") != -1
			|| script.indexOf("||") != -1){
			 ex[0]="1";
			 ex[1]="("+script+")?1:0";
			 ex[2]="==";
			 return ex;
		 }
		 if(script.indexOf("==")!=-1){
			String[] tex = script.split("==");	 
			ex[0]= tex[0];
			ex[1]= tex[1];
			ex[2]= "==";
			return ex;
		 }else 
		  if(script.indexOf(">=")!=-1){
		    String[] tex = script.split(">=");		 
			ex[0]= tex[0];
			ex[1]= tex[1];
			ex[2]= ">=";
			return ex;
		  }else
		 	if(script.indexOf("<=")!=-1){
		 	 	String[] tex = script.split("<=");		 
		 		ex[0]= tex[0];
			    ex[1]= tex[1];
			    ex[2]= "<=";
		 	 	return ex;
		 	}else
		 	 if(script.indexOf(">")!=-1){
			  	String[] tex = script.split(">");		 
				ex[0]= tex[0];
			    ex[1]= tex[1];
			    ex[2]= ">";
			    return ex;
		 	 }else
		 	  if(script.indexOf("<")!=-1){
			     	String[] tex = script.split("<");		 
			     	ex[0]= tex[0];
			    	ex[1]= tex[1];
			    	ex[2]= "<";
			  		return ex;		 
			   }else
			    if(script.indexOf("!=")!=-1){
			     	String[] tex = script.split("!=");		 
			     	ex[0]= tex[0];
					ex[1]= tex[1];
					ex[2]= "!=";
			 	   return ex;		 
			     }
				else//<>
			 	if(script.indexOf("<>")!=-1){
			 	 	String[] tex = script.split("<>");		 
			 		ex[0]= tex[0];
			 		ex[1]= tex[1];
			 		ex[2]= "<>";
			 		return ex;		 
			 	}
			 	return null;
	 }
	 /**
	 * 公式批量计算
	 * 
	 * @param regStr
	 * @param script
	 * @param datas
	 * @param oldscript
	 * @param olddatas
	 * @param rcvalues
	 * @return
	 * @throws Exception
	 */
	public static Result[] batchCaculateByFormula(String regStr,String script,double[][] datas,String oldscript,double[][] olddatas,String[] rcvalues)
			throws Exception {
		// One slot per row of datas; each row is one evaluation.
		boolean[] results = new boolean[datas.length];
		double[] lresults=new double [datas.length];
		double[] rresults=new double [datas.length];
		String ep=script;
		// Matches of regStr are replaced one per column, in text order. For example, "X+X>X" with
		// 3 columns becomes "datas[j][0]+datas[j][1]>datas[j][2]". datas needs at least one row.
		for(int i=0;i<datas[0].length;i++){
		  ep=ep.replaceFirst(regStr, "datas[j]["+i+"]");
		}
		String[] SLR=getValueScript(oldscript);
		//进行新regStr
		if(SLR!=null){
		   int pos=0;
			Pattern pattern = Pattern.compile(regStr);
		   // The left side is numbered first and pos counts its matches. The right side continues
		   // from pos, so "X+X>=X" yields olddatas[j][0] and [j][1] on the left and olddatas[j][2]
		   // on the right.
		   for(int i=0;i<olddatas[0].length;i++){
			  Matcher matcher = pattern.matcher(SLR[0]);
			  if(matcher.find()){
				  SLR[0]=SLR[0].replaceFirst(regStr, "olddatas[j][" + i + "]");
				  pos++;
			  }
		   }
		    for(int i=pos;i<datas[0].length;i++){
		        Matcher matcher = pattern.matcher(SLR[1]);
		        if(matcher.find()){
		 	  	   SLR[1]=SLR[1].replaceFirst(regStr, "olddatas[j][" + i + "]");
		        }
			 }	    
		}
		String exp = "for(int j = 0, k = datas.length; j  < k; j++) { "+
						" results[j] = "+ ep + ";" + 
					  "}"+("\r\n");
		//比较两端计算
		String lexp=null;
		String rexp=null;
		if(SLR!=null){
			// Computes the numeric value of each side per row, for use in messages.
			lexp ="for(int j = 0, k = olddatas.length; j  < k; j++) { "+
						" lresults[j] = "+ SLR[0] + ";" + 
					  "}"+("\r\n");
			rexp ="for(int j = 0, k = olddatas.length; j  < k; j++) { "+
						" rresults[j] = "+ SLR[1] + ";" + 
					  "}"+("\r\n");
			
		}
        //引入计算包
		String importstr = "import com.galdario.tb.util.CUtils;\r\n";
		Interpreter interpreter = new bsh.Interpreter();
		
		//设置公式计算所需要用到的变量
		interpreter.set("datas", datas);
		interpreter.set("olddatas", olddatas);
		
		//设置公式计算结果的变量
		interpreter.set("results", results);
	   
		//设置比较两端表达式结果
		if(SLR!=null){		
			 interpreter.set("rresults", rresults);
			 interpreter.set("lresults", lresults);//比较两端表达式结果
		     interpreter.eval(importstr+exp+lexp+rexp);
		}else{		
		   interpreter.eval(importstr+exp);
		}
		results=(boolean[]) interpreter.get("results");
	    if(SLR!=null){
		    rresults=(double[]) interpreter.get("rresults");
		    lresults=(double[]) interpreter.get("lresults");//比较两端表达式结果		   
	    }
		
	    //返回
	    Result[] ds = new Result[results.length];
		for (int kk = 0; kk < results.length; kk++) {
			boolean bvalue = results[kk];
			ds[kk] = new Result();
			// Rows whose inputs are all zero are treated as passed even when the expression is
			// false.
			if(bvalue||DataIsAllZero(olddatas[kk])){
				ds[kk].setPassed(true);
			}else {
				ds[kk].setPassed(false);	
				// Each '@' in oldscript is replaced by the row's entry in rcvalues, so rcvalues
				// needs one entry per row.
				String noldscript=oldscript.replaceAll("@", rcvalues[kk]);
				ds[kk].setScript(noldscript);
				String showscript=Explain(noldscript);
				if(SLR!=null){
					ds[kk].setMsgText(batchformatErrMsg(script,datas[kk],regStr,oldscript,olddatas[kk],rcvalues[kk],showscript));
				}else{
					ds[kk].setMsgText(batchformatErrMsg(script,datas[kk],regStr,oldscript,olddatas[kk],rcvalues[kk],showscript));
				}
		 	}	       				        
		}
		return ds;		
	}
 
	/**
	 * Renders a cell as "<row>行<col>列", matching the Chinese messages of this class.
	 */
	static private String ShowF="%d行%d列";
	static private String explainRegStr="\\w+_\\d+_\\d+";
	/**
	 * Each name_row_col token is replaced by its displayed position, adding the offsets configured
	 * for the name prefix. For example, T_3_5 with offy 2 and offx 1 shows as "5行6列". CUtils.ROUND
	 * is then relabelled for display.
	 */
	private static String Explain(String oldscript){
    	Pattern p1 = Pattern.compile(explainRegStr);
		Matcher m1 = p1.matcher(oldscript);

		StringBuffer sb1 = new StringBuffer();
		while (m1.find()) {
			String v1 = m1.group();
			String[] nameInfo = v1.split("_");
			NameOffx info = TbCfgInstance.getInstance().getNameOffx(nameInfo[0]);
			m1.appendReplacement(sb1, String.format(ShowF, Integer
					.parseInt(nameInfo[1])
					+ info.getOffy(), Integer
					.parseInt(nameInfo[2])
					+ info.getOffx()));
		}
		m1.appendTail(sb1);
		return sb1.toString().replaceAll("CUtils.ROUND", "四舍五入");
    }
    /**
     * An empty array also counts as all zero.
     */
    public static boolean DataIsAllZero(double[] olddatas){
		for(double data : olddatas)
		{
			if(data!=0)return false;
		}
		return true;
	}
    /**
     * Builds "[left op right];〖script with @ replaced〗 --->> script with values". The values are
     * filled into the regex matches in order.
     */
    private static String batchformatErrMsg(String script,double[] datas,String regStr,String oldscript,double[] olddatas,String kk,double rresults,double lresults,String SLR){
    	String ep=oldscript;	
	    for(int i=0;i<olddatas.length;i++){
		 ep=ep.replaceFirst(regStr, ""+FormatZero(olddatas[i]));
        }
    	return "["+FormatZero(lresults)+SLR+FormatZero(rresults)+"];〖"+oldscript.replaceAll("@", kk)+"〗 --->> "+ep;
	}
    private static String batchformatErrMsg(String script,double[] datas,String regStr,String oldscript,double[] olddatas,String kk,String showscript){
	    String ep=oldscript;
	    for(int i=0;i<olddatas.length;i++){
		 ep=ep.replaceFirst(regStr,""+FormatZero(olddatas[i]));
        }
	    
		// The readable form comes first, then oldscript with each match replaced in turn by the
		// row's formatted value.
		return "〖"+showscript+"〗 --->> "+ep;
	}	
	/**
	 * 公式计算
	 * 
	 * @param script
	 * @param paramValues
	 * @return
	 * @throws Exception
	 */
	public static Result caculateByFormula(String script, Map paramValues)
			throws Exception {
		Interpreter interpreter = new Interpreter();// 获取调用官方bsh.Interpreter类的一个实例
		ArrayList paramList = (ArrayList)LogicRelationDao.getParamNames(script);//获取参数名称列表
		Iterator paramIt = paramList.iterator();
		while (paramIt.hasNext()) {
			String paramInfo = (String) paramIt.next();
			// Each token is declared as a double first, so the later set and the formula use
			// double arithmetic.
			String declare = "double "+paramInfo;
			interpreter.eval(declare);// 声明变量
			Object obj = paramValues.get(paramInfo);
			if (obj != null) {
				interpreter.set(paramInfo, Double.parseDouble(obj.toString()));// 根据paramName赋值
			} else {
				// Names missing from paramValues evaluate as 0.
				interpreter.set(paramInfo, Double.parseDouble("0"));// 根据paramName赋值
			}
		}

		String newscript=getNewScript(script);
        // SLR is non-null only for a single plain comparison, because getValueScript rejects
        // parentheses and logical operators.
        String[] SLR=getValueScript(script);
		
		String ep="";
		if(newscript==null){
		  ep="result="+script+ ";";
		}else{
		  ep="result="+newscript+ ";";
		}
		
		//滚动误差处理
		if(SLR!=null){
			ep=ep+"\r\nlresult="+SLR[0]+ ";";
			ep=ep+"\r\nrresult="+SLR[1]+ ";";
		}
		String importstr = "import com.galdario.tb.util.CUtils;\r\n";
		//计算结果类型
		interpreter.eval(importstr+ep);
		// The script must produce a boolean, or this cast fails.
		Boolean value = ( Boolean) interpreter.get("result");
		Double lresult=(double) 0;;
		Double rresult=(double) 0;
		if(SLR!=null){
		  lresult = (Double) interpreter.get("lresult");
		  rresult = (Double) interpreter.get("rresult");
		}
		Result result = new Result();
		// Passes when true, or when every parameter value is zero or null.
		if (value||DataIsAllZero(paramValues)) {
			result.setPassed(true);
		} else {
			result.setPassed(false);
			result.setScript(script);	
			if(SLR!=null){
			    result.setMsgText(formatErrMsg(script,paramValues,lresult,rresult,SLR[2]));
			}else{
			    result.setMsgText(formatErrMsg(script,paramValues));
			}
		}
		return result;
	}
	
    public static boolean DataIsAllZero(Map paramValues){
    	Iterator it = paramValues.values().iterator();
		while (it.hasNext()) {
			// Values must be Strings; null counts as 0, and an empty map returns true.
			String v = (String) it.next();
			double data=(v==null)?0:Double.parseDouble(v.toString());
			if(data!=0){
				return false;
			}			
		}
		return true;
	}
	
	
	    private static String formatErrMsg(String script ,Map paramValues,Double lresult,Double rresult,String SLR) {
		String workScript = script;
		String key;
		String value;
		Object obj;
		Iterator it = paramValues.keySet().iterator();
		while (it.hasNext()) {
			key = (String) it.next();
			obj = paramValues.get(key);
			value = (obj == null) ? "0" : FormatZero(Double.parseDouble(obj.toString()));
			// Each key is substituted by its formatted value, producing a readable version of the
			// failed formula.
			script = script.replaceAll(key, value == null ? "0" : value);
		}
	
		// Example in a comma-grouping locale: "[1,200>=1,300]; 〖A_1_2>=B_1_3〗 --->> 1,200>=1,300".
		return "["+FormatZero(lresult)+SLR+FormatZero(rresult)+"]; 〖" + workScript
		+ "〗 --->> " + script;	
	}
	/**
	 * 组织公式验证失败的描述信息
	 * 
	 * @param script
	 * @param paramValues
	 * @return
	 */
	private static String formatErrMsg(String script ,Map paramValues) {
		String workScript = script;
		String key;
		String value;
		Object obj;
		Iterator it = paramValues.keySet().iterator();
		while (it.hasNext()) {
			key = (String) it.next();
			obj = paramValues.get(key);
			value = (obj == null) ? "0" : FormatZero(Double.parseDouble(obj.toString()));
			script = script.replaceAll(key, value == null ? "0" : value);
		}
	
		// Same layout, without the bracketed side values.
		return  "〖" + workScript+ "〗 --->> " + script;	
	}

	/**
	 * One NumberFormat for the default locale, shared by every call in the class. Its default
	 * keeps at most three fraction digits, so 1234.5678 prints as "1,234.568" in a US locale.
	 */
	private static java.text.NumberFormat nFormat = java.text.NumberFormat.getNumberInstance();

    /**
     * double类型按本地数字格式（带千分位分组）转为字符串
     * @param d  double类型
     * @return 字符串
     */
    public static String FormatZero(double d){
    	nFormat.setGroupingUsed(true);
		return nFormat.format(d);
    }
  
    /**
     * 方法名：test
     * 概 要  ：测试方法
     * 参 数  ：无
     * 逻 辑 ： 输出信息并返回true
     * 返 回 ：boolean
     */
    public static boolean test(){
    	System.out.println("test");
		return true;
    }


	public static boolean isNumber(String str) {
		// Requires an optional minus and then at least one digit before anything else, so "" and
		// ".5" do not match.
		Pattern pattern = Pattern.compile("^-?[0-9]+(.[0-9]*)?$");
		Matcher match = pattern.matcher(str);
		return match.matches();
	}

	public static String round(double value, int scale) {
		// new BigDecimal(double) keeps the exact binary value before HALF_UP rounding. Thus 2.675,
		// stored just below 2.675, rounds to "2.67" at scale 2.
		BigDecimal  bd = new BigDecimal (value);
		bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP );
		return ""+bd.toString();


	}
    public static void main(String[] args) {
	// Prints "1282.00".
	String value = round( 1282, 2);
	System.out.println(value);
	}

}
