/*
 * Collects the tables a salary template reads, then loads one employee's rows from each and
 * evaluates the template's variable formulas against them. Analysis fills indexH with RS_A01, the
 * F_index_code of each index whose io is not IO_A, and the upper-cased prefix of each table.column
 * reference in a variable formula. LoadEmpInfo queries each of those tables for the employee,
 * fills deep copies of the indexes, and calls calVars, which evaluates each formula through a
 * ShowTranslate. The returned map holds the rows under each table code, plus emp_vars and
 * emp_dataIndex.
 */
package com.galdario.sal.change.model;

import bsh.EvalError;

import com.galdario.bsh.FormulaEvalError;
import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.translate.ShowTranslate;
import com.galdario.bsh.translate.Translate;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.sal.tmp.bean.SalTmp;
import com.galdario.sal.tmp.bean.SalTmpIndex;
import com.galdario.sal.tmp.bean.SalTmpVar;
import com.galdario.target.export.Column;
import com.galdario.util.CloneUtil;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class SalTmpRead {
	private SalTmp saltmp;
	/**
	 * Analysis must run before LoadEmpInfo because it fills indexH; setSaltmp does not rerun it,
	 * so a template set later keeps the table set built from the first one.
	 */
	public SalTmpRead(SalTmp saltmp){
		this.saltmp = saltmp; 
		Analysis();
	}
	public SalTmp getSaltmp() {
		return saltmp;
	}
	public void setSaltmp(SalTmp saltmp) { 
		this.saltmp = saltmp;
	}
	/**
	 * Table codes mapped to themselves and used as a set; Hashtable enumeration order is
	 * unspecified, so tables are queried in no fixed order.
	 */
	private Hashtable indexH = new Hashtable();
	public void Analysis(){ 
		indexH.put("RS_A01","RS_A01");
		
		for(SalTmpIndex index:saltmp.getTmpindexs()){
			if("IO_A".equals(index.getIndex_io())){
				
			}else{
				// Index codes are stored as given, while codes from formulas are upper-cased, so
				// one table written in two cases gives two entries and two queries.
				if(indexH.get(index.getF_index_code())==null){
					indexH.put(index.getF_index_code(),index.getF_index_code());
				}
			}  
		}
		for(SalTmpVar var:saltmp.getTmpvars()){ 
			Set<String> cl = getFormulaTable(var.getVar_formula());
			for(String tablename:cl){
			    if(indexH.get(tablename.toUpperCase())==null){
			    	indexH.put(tablename.toUpperCase(),tablename.toUpperCase());
			    }
			}
		}  
	} 
	/**
	 * Returns the distinct prefixes of table.column references: for "RS_B02.SAL*2+RS_B02.AGE" the
	 * set is {RS_B02}, and a blank formula gives an empty set.
	 */
	private static Set getFormulaTable(String formula){
		HashMap tables = new HashMap();
		if(StringUtils.isBlank(formula)){
			return tables.keySet();
		}
		// Each part is a letter followed by at least one word character, so single-character names
		// such as x.y and numbers such as 3.14 never match.
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)"; 
		Pattern pattern = Pattern.compile(regexp);
        Matcher m = pattern.matcher(formula);
		while(m.find()){
    		StringBuffer sb = new StringBuffer();
        	String v = m.group();
        	String[] code = v.split("\\.");
        	tables.put(code[0],v);
    	}
		return tables.keySet();		 
	}	
	/**
	 * Adds every table.column match as a key mapped to false, leaving keys already in the caller's
	 * map untouched; a blank formula changes nothing.
	 */
	public static void getFormulaFileds(String formula,HashMap fileds){
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)"; 
		Pattern pattern = Pattern.compile(regexp);
		if(StringUtils.isBlank(formula)){
			return ;
		}
        Matcher m = pattern.matcher(formula);
		while(m.find()){

    		StringBuffer sb = new StringBuffer();
        	String v = m.group();
        	String[] code = v.split("\\.");
        	if(fileds.get(v)==null)
        	   fileds.put(v,new Boolean(false));
    	}
		
	}
	 /**
	  * Only empid is bound as a parameter; each table name comes from indexH and is concatenated
	  * into the SQL.
	  */
	 public HashMap LoadEmpInfo(String empid) throws IOException, ClassNotFoundException, EvalError, NotDefinedError, FormulaEvalError{
		 HashMap InfoH = new HashMap();
		 for(Enumeration e= indexH.elements();e.hasMoreElements();){
			 String tb = (String) e.nextElement();
			 if("RS_A01".equals(tb)){
				 String selectQuery = "SELECT * FROM " + tb +" WHERE ID=?";
				 Collection Info = BaseBO.getInstance().output(selectQuery,new String[]{empid});
				 InfoH.put(tb,Info);
			 }else{
				 // Rows come newest first by SYS001 then SYS002, so row 0 is the value calVar
				 // treats as current.
				 String selectQuery = "SELECT * FROM " + tb +" WHERE SID=? ORDER BY SYS001 DESC,SYS002 DESC ";
				 Collection SubInfo = BaseBO.getInstance().output(selectQuery,new String[]{empid});
				 InfoH.put(tb,SubInfo);
			 }
		 }
		 //index
		 ArrayList dataIndex = new ArrayList();
		 for(SalTmpIndex index:saltmp.getTmpindexs()){
			// Each index is deep-cloned so loadValue fills a copy and the template's shared index
			// objects stay unchanged from one employee to the next.
			SalTmpIndex nindex =  (SalTmpIndex) CloneUtil.deepClone(index);
			if("IO_A".equals(index.getIndex_io())){
			   dataIndex.add(nindex);
			}else{
			   nindex.loadValue(InfoH);
			   dataIndex.add(nindex);
			}   
		 }
		 calVars(InfoH);
		 InfoH.put("emp_dataIndex",dataIndex);
        
		 return InfoH;
	}
	/**
	 * Blank formulas are skipped, so their names are absent from emp_vars; two vars with one name
	 * keep the later result.
	 */
	private void calVars(HashMap InfoH) throws EvalError, NotDefinedError, FormulaEvalError{
		 HashMap varH=new HashMap();
		 for(SalTmpVar var:saltmp.getTmpvars()){
			if(StringUtils.isBlank(var.getVar_formula())){
				continue;
			}
			varH.put(var.getVar_name(),calVar(var,InfoH)); 
		 }
		 InfoH.put("emp_vars", varH);
	}
	ShowTranslate translate = new ShowTranslate();
	/**
	 * Builds one value per table.column reference and evaluates the formula with them: for
	 * "RS_B02.SAL*2" with a NUMBER column whose first row holds "1200", the map gets RS_B02$SAL =
	 * 1200.0, and if BArrayFunc reports an array function, A$RS_B02$SAL also gets every row's
	 * value in row order.
	 */
	private Object calVar(SalTmpVar var,HashMap InfoH) throws EvalError, NotDefinedError, FormulaEvalError{
       boolean bfun = Translate.BArrayFunc(var.getVar_formula());	 
	   HashMap fileds = new HashMap();
	   getFormulaFileds(var.getVar_formula(),fileds);
       Set<String> index_codes = fileds.keySet();
       
       HashMap varsH = new HashMap();
       for(String index_code:index_codes){
     	   String[] indexcode=index_code.split("\\.");
           // The table must have been loaded into InfoH. Analysis upper-cases codes, so the
           // lookup uses the upper-cased table code.
           ArrayList<DBRow> infos = (ArrayList<DBRow>) InfoH.get(indexcode[0].toUpperCase());
           DBRow dr = infos.size()>0?infos.get(0):null;
           Object o = dr!=null?dr.getValue(indexcode[1]):null;
           
           // Column metadata is looked up by COLUMN_TABLE, upper-cased, such as SAL_RS_B02.
           String index_key = indexcode[1].toUpperCase()+"_"+indexcode[0].toUpperCase();
           Column c = NrpUtils.getColumn(index_key);
           // For NUMBER, null becomes 0.0, a Number is kept and a String is parsed; for any other
           // type, null becomes an empty string.
           if("NUMBER".equals(c.getType())){
        	   varsH.put(index_code.replace(".", "$"),o==null?new Double(0.0):(o instanceof Number?o:Double.valueOf((String)o)));
           }else{
        	   varsH.put(index_code.replace(".", "$"),o==null?"":o);
           }
           if(bfun){
        	   Object[] Os = new Object[infos.size()];
        	   int i = 0;
        	   for(DBRow _dr:infos){
        	       Object _o = _dr!=null?_dr.getValue(indexcode[1]):null;
        	       if("NUMBER".equals(c.getType())){
        	    	   Os[i] = _o==null?new Double(0.0):(_o instanceof Number?_o:Double.valueOf((String)_o));
        	       }else{
        	    	   Os[i] = _o==null?"":_o; 
        	       }				
        	       i++;
        	   }
               varsH.put("A$"+index_code.replace(".", "$"),Os);
           }
       } 

       return   translate.explain(var.getVar_formula(),varsH);		
	}
	/**
	 * Only NUMBER changes the value, to a double with 0.0 for null; every other type returns the
	 * raw value or "" for null. Unlike calVar, the metadata key is not upper-cased and the type is
	 * compared ignoring case.
	 */
	public Object getValue(String index_code,DBRow dr){
		String[] indexcode = index_code.split("\\.");
        String index_key = indexcode[1]+"_"+indexcode[0];
    	Object o = dr!=null?dr.getValue(indexcode[1]):null;    
    	Column c = NrpUtils.getColumn(index_key);
        if("DATE".equalsIgnoreCase(c.getType())){
        	return o==null?"":o;
        }else if("TIMESTAMP".equalsIgnoreCase(c.getType())){
        	return o==null?"":o;
        }else if("CLOB".equalsIgnoreCase(c.getType())){
        	return o==null?"":o;
        }else if("NUMBER".equalsIgnoreCase(c.getType())){
        	// A non-null NUMBER value is used as a number, or parsed when it is a String.
        	return o==null?new Double(0.0).doubleValue():(o instanceof Number?((Number)o).doubleValue():Double.parseDouble((String)o)) ;
        }else{
        	return o==null?"":o;
        }    	
	}
	/**
	 * Maps null, empty or whitespace-only text to an empty string.
	 */
	private String Null(String v){
		return StringUtils.isBlank(v)?"":v;
	}
	
	
}
