/*
 * Rewrites formula text, one function call at a time, into either SQL fragments or BeanShell code.
 * toRegex finds the first match of the inherited pattern and looks the name up in the
 * FormulaInstanse registry. Depending on that bean's settings, it inlines the call as SQL for the
 * active database, evaluates it at once, or turns it into a constructor call, then repeats on the
 * result. The Oracle and MySQL transfers run before the BkGetV, BkGetZV and BkCase transfers, so
 * those see the already renamed text. toRegexSql then turns the '#' quote markers into SQL single
 * quotes.
 */
package com.galdario.bsh.translate;

import bsh.EvalError;
import bsh.Interpreter;

import com.galdario.bsh.FormulaBean;
import com.galdario.bsh.NotDefinedError;
import com.altedor.software.tool.JGlobals;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterTranslate extends Translate {
	
	/**
	 * Evaluates the script as the right side of an assignment to returnvalue in a fresh
	 * interpreter; BeanShell yields the assigned value, so the result is the script's own value.
	 */
	public Object explain(String script, Hashtable VarsH)
	throws EvalError {
		Interpreter interpreter = new Interpreter();
		initInterpreter(interpreter);
		return interpreter
				.eval("returnvalue=" + script);

	}
		
	 /**
	  * Runs toRegex to completion first, because the IMMEDIATE branch wraps string results in '#'
	  * and only here do those become single quotes; any '#' already present in the formula is
	  * converted too.
	  */
	 public String toRegexSql(String script)
	           throws EvalError, NotDefinedError {
		 String s=toRegex(script);
		 s=s.replaceAll("#","'");
		 return s;
	}
	
	/**
	 * Each call handles only the first match and recurses on the rebuilt text, so repeated or
	 * nested calls are rewritten until nothing matches; an unregistered name throws
	 * NotDefinedError.
	 */
	public String toRegex(String script)
			throws EvalError, NotDefinedError {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(script);
		if (m.find()) {
			StringBuffer sb = new StringBuffer();

			String v = m.group();
			// The matched text minus its first and last character is the function name,
			// upper-cased for the registry lookup.
			String funname = v.substring(1, v.length() - 1);
			int start = m.start();
			int end = findMatch(script, v.length() + start);

			FormulaBean fbean = FormulaInstanse.getInstance().getFormulaBean(
					funname.toUpperCase());
            if(fbean==null)
            { 
            	throw new NotDefinedError(funname);
            }
            String nstr = "";
			if (fbean.getExplainPos().indexOf("CON") != -1) {
				sb.append(script.substring(0, start));
				// Takes the call text from one past the match start through end inclusive.
				nstr = script.substring(start + 1, end + 1);
                if(JGlobals.isOracle()){
                	nstr=OracleTransfer(nstr);
                }else
                 if(JGlobals.isMysql()){
                	nstr=MysqlTransfer(nstr);
                }
                
                // BkGetV and BkGetZV differ at their sixth character, so the BkGetV test never
                // captures a BkGetZV call.
                if(nstr.startsWith("BkGetV")){
                  nstr=GetVTransfer(nstr); 
                }else
                if(nstr.startsWith("BkGetZV")){
                    nstr=GetZVTransfer(nstr);  
                }else
                if(nstr.startsWith("BkCase")){
                	nstr=CaseTransfer(nstr);
                }
				sb.append(nstr);
				sb.append(script.substring(end + 1));
			} else
			if(fbean.getFuncExcute().equals("IMMEDIATE")){
				String _subscript = script.substring(start + 1, end + 1);
				// The subscript is evaluated now and its value spliced in; a String result is
				// wrapped in '#' so toRegexSql can later quote it.
				Object ro=explainImmediate(_subscript);
				sb.append(script.substring(0, start));
			    if(ro instanceof String)sb.append("#"); 
			    sb.append(ro);
				if(ro instanceof String)sb.append("#"); 
				sb.append(script.substring(end + 1));
			} else {
				sb.append(script.substring(0, start));
				// Every other function becomes a BeanShell expression of the form new
				// Fn(args).getResult(), dropping the match's first character.
				sb.append("new ");
				sb.append(script.substring(start + 1, end + 1));
				sb.append(".getResult()");
				sb.append(script.substring(end + 1));
			}
			return toRegex(sb.toString());

		}

		return script;
	}

    /**
     * Filled in the order aggregate, column, table, condition.
     */
    private String GetZVF="(SELECT %s(%s) FROM %s  WHERE %s)";
    /**
     * Expects four double-quoted arguments separated by "," with no spaces around the commas. For
     * the call in main, ss is "SUM","M_M03","M0301","M0301=M_M02.M0201 AND ....". The
     * quote-comma-quote separators yield SUM, M_M03, M0301 and the condition, giving (SELECT
     * SUM(M0301) FROM M_M03  WHERE M0301=M_M02.M0201 AND ....). Only COUNT, AVG, MAX, MIN and SUM
     * are accepted, in any case; a blank condition becomes 1=1.
     */
    public String GetZVTransfer(String nstr) throws NotDefinedError{
     String ss=nstr.substring("BkGetZV".length()+1,nstr.length()-1);
     int fp=ss.indexOf("\",\"");
     int sp=ss.indexOf("\",\"",fp+3);
     int lp=ss.lastIndexOf("\",\"");
     String aggregate=ss.substring(1,fp).trim();
     String table=ss.substring(fp+3,sp);
     String column=ss.substring(sp+3,lp);
     String condition=ss.substring(lp+3,ss.length()-1);
     if(!("COUNT".equalsIgnoreCase(aggregate)||"AVG".equalsIgnoreCase(aggregate)||"MAX".equalsIgnoreCase(aggregate)||"MIN".equalsIgnoreCase(aggregate)||"SUM".equalsIgnoreCase(aggregate)))
    		 throw new NotDefinedError(String.format("%s NotDefined At BkGetZV(,......)  Function ",aggregate));
     String where=condition.trim().equals("")?"1=1":condition;
     return String.format(GetZVF,aggregate.toUpperCase(),column,table,where);
     
    }
	
    /**
     * Unlike GetZVF, the subquery is always tied to the outer row by SID=RS_A01.ID, and any
     * condition is appended after it.
     */
    private String GetVF="(SELECT %s(%s) FROM %s  WHERE SID=RS_A01.ID %s)";
    public String GetVTransfer(String nstr) throws NotDefinedError{
     String ss=nstr.substring("BkGetV".length()+1,nstr.length()-1);
     int fp=ss.indexOf("\",\"");
     int sp=ss.indexOf("\",\"",fp+3);
     int lp=ss.lastIndexOf("\",\"");
     String aggregate=ss.substring(1,fp).trim();
     String table=ss.substring(fp+3,sp);
     String column=ss.substring(sp+3,lp);
     String condition=ss.substring(lp+3,ss.length()-1);
     if(!("count".equalsIgnoreCase(aggregate)||"avg".equalsIgnoreCase(aggregate)||"max".equalsIgnoreCase(aggregate)||"min".equalsIgnoreCase(aggregate)||"sum".equalsIgnoreCase(aggregate)))
    		 throw new NotDefinedError(String.format("%s NotDefined At BkGetV(,......)  Function ",aggregate));
     // A blank condition adds nothing; otherwise it is parenthesized so an OR inside it cannot
     // escape the SID restriction.
     String where=condition.trim().equals("")?"":"and ("+condition+")";
     return String.format(GetVF,aggregate.toUpperCase(),column,table,where);
     
    }
    
    
    private String CaseWhenF="WHEN %s THEN %s";
    private String CaseElseF="ELSE %s";
    /**
     * Strips BkCase(" and ") and splits on ",". For BkCase("A>1","x","y") the parts are A>1, x and
     * y. The pair gives WHEN A>1 THEN x and the odd leftover gives ELSE y, producing CASE WHEN A>1
     * THEN x ELSE y END; an even count produces no ELSE.
     */
    public String CaseTransfer(String nstr) throws NotDefinedError{
     String s=nstr.substring("BkCase".length()+2,nstr.length()-2);
     StringBuffer buf=new StringBuffer();
     String[] ss=s.split("\",\"");
     if(ss.length<3) throw new NotDefinedError(String.format("BkCase(......) Function's Parameter is not enough, must be greater than or equal to 3, the current is %d",ss.length));
     int p=ss.length%2;
     int match=ss.length/2;
     buf.append("CASE ");
     for(int i=0;i<match;i++){
      String whens=String.format(CaseWhenF,ss[i*2],ss[i*2+1]);     
      buf.append(whens);
      buf.append(" ");
     }
     if(p==1){
      String elses=String.format(CaseElseF,ss[ss.length-1]);     
      buf.append(elses);
      buf.append(" ");
     }
     buf.append("END");
     
     return buf.toString();
    }
    
    /**
     * Uses the last comma-separated argument as the length: BkLeft(a,3) becomes substr(a,1,3) and
     * BkRight(a,3) becomes substr(a,-3,3), where the negative start counts from the end of the
     * string.
     */
    public String OracleTransfer(String nstr){ 
        
    	//substr(a,c,b);(a,开始位置，截取长度)
    	if(nstr.startsWith("BkLeft")){
    		int lastdh=nstr.lastIndexOf(",")+1;
        	int lastkh=nstr.lastIndexOf(")");
        	
        	String n=nstr.substring(lastdh,lastkh).trim(); 
        	nstr=nstr.substring(0,lastdh)+"1,"+n+")";
            nstr=nstr.replaceFirst("BkLeft", "substr");
    	}
    	if(nstr.startsWith("BkRight")){
    		int lastdh=nstr.lastIndexOf(",")+1;
        	int lastkh=nstr.lastIndexOf(")");
        	
        	String n=nstr.substring(lastdh,lastkh).trim(); 
        	nstr=nstr.substring(0,lastdh)+"-"+n+","+n+")";
        	nstr=nstr.replaceFirst("BkRight", "substr");
    	}
       
    	return nstr;
     }
    /**
     * Only the function name is replaced; the arguments are kept as written.
     */
    public String MysqlTransfer(String nstr){ 
           if(nstr.startsWith("BkLeft")){
              nstr=nstr.replaceFirst("BkLeft", "left");
           }
           if(nstr.startsWith("BkRight")){
               nstr=nstr.replaceFirst("BkRight", "right");
           }       	
    	return nstr;
     }
	/**
	 * Prints the SQL built from one sample BkGetZV call.
	 */
	public static void main(String[] args) throws EvalError,NotDefinedError{
	 FilterTranslate t=new FilterTranslate();
	  
	String script= "BkGetZV(\"SUM\",\"M_M03\",\"M0301\",\"M0301=M_M02.M0201 AND ....\")";
    String s=t.GetZVTransfer(script);
	 
	 System.out.println(s);
	}
	 
}
