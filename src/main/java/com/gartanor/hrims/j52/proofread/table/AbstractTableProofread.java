/*
 * Runs the row and column validation rules configured for one report table and collects a message
 * for every formula that fails. Each check looks up the table's rules through getProofreadTable
 * and walks every RelateBean and its Formula entries. For each formula, getParamValues reads the
 * parameter cells through the subclass's getCellValue, and TableFormulaParse evaluates the
 * formula. For a failure, replaceMsgs rewrites the formula's message with the absolute parameter
 * values. Subclasses only supply getCellValue, and any exception on the way is wrapped in a
 * TableProofreadException.
 */
package com.gartanor.hrims.j52.proofread.table;

import com.gartanor.hrims.j52.proofread.tables.Formula;
import com.gartanor.hrims.j52.proofread.tables.Result;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract  class AbstractTableProofread implements ITableProofread {
	/**
	 * Returned by getProofreadTable only when non-null; otherwise the rules are looked up anew for
	 * every check.
	 */
	private ProofreadTable proofreadTable=null;
	/**
	 * 获取单元格的值
	 * @param rptId
	 * @param tableId
	 * @param rowId
	 * @param colId
	 */ 
	public  abstract  String getCellValue(String unitID,String rptId,String tableId,String rowId,String colId,int year);
	/**
	 * 行方向 校验
	 * @return 返回校验失败的列表数量为0,说明校验成功
	 */
	public List rowCheck(String unitID, String rptID, String tableID, int year, String showRows, String unitFlag2) throws TableProofreadException{
		// An empty list is the success result, including when no rules are configured for the
		// table.
		List errMsgs=new ArrayList();
		try{
		ProofreadTable pft=this.getProofreadTable(rptID,tableID);
		// A null table means the report/table pair has no entry in the configuration, so the check
		// passes with no messages.
		if(pft!=null){
			//获取行校验规则
		Iterator rowRelateIt=pft.getRowRelates().iterator();
			while(rowRelateIt.hasNext()){
				RelateBean relateBean=(RelateBean)rowRelateIt.next();

				// A RelateBean is read by index, so its formulas are evaluated in configuration
				// order and the messages keep that order.
				for ( int i=0;i<relateBean.size();i++ ) {
					Formula formula=(Formula)relateBean.get(i);//公式获取
					Map paramValues=getParamValues(unitID, rptID, year, formula.getParameters());//解析每一步的params
					TableFormulaParse formulaParse=new TableFormulaParse();
					Result result=formulaParse.caculateByFormula(formula, paramValues);
					// Passing formulas only print a fixed marker to standard error; only failures
					// reach the result list.
					if(result.isPassed()){
						System.err.println("\u0368\ufffd\ufffd");
					}else{
						errMsgs.add(replaceMsgs(result.getMsgText(),paramValues));
					}
				}
				 
			}
		}
		return errMsgs;
		}catch(Exception e){
			// Wrapping covers unchecked failures too, such as a parameter name without three parts
			// or a non-numeric cell value from getParamValues.
			throw new TableProofreadException(e);
		}
	}
	/**
	 * 行方向 校验
	 * @return 返回校验失败的列表数量为0,说明校验成功
	 */
	public List rowCheck(String unitID, String rptID, String tableID, int year, String showRows, String unitFlag2,PrintWriter out) throws TableProofreadException{
		// Same steps and result as the six-argument rowCheck.
		List errMsgs=new ArrayList();
		try{
		ProofreadTable pft=this.getProofreadTable(rptID,tableID);
		if(pft!=null){
			//获取行校验规则
		Iterator rowRelateIt=pft.getRowRelates().iterator();
			while(rowRelateIt.hasNext()){
				RelateBean relateBean=(RelateBean)rowRelateIt.next();

				for ( int i=0;i<relateBean.size();i++ ) {
					Formula formula=(Formula)relateBean.get(i);//公式获取
					Map paramValues=getParamValues(unitID, rptID, year, formula.getParameters());//解析每一步的params
					TableFormulaParse formulaParse=new TableFormulaParse();
					Result result=formulaParse.caculateByFormula(formula, paramValues);
					if(result.isPassed()){
						System.err.println("\u0368\ufffd\ufffd");
					}else{
						errMsgs.add(replaceMsgs(result.getMsgText(),paramValues));
					}
				}
			}
		}
		return errMsgs;
		}catch(Exception e){
			throw new TableProofreadException(e);
		}
	}
	/**
	 * 列方向 校验
	 * @return 返回校验失败的列表数量为0,说明校验成功
	 */	 
	public List colCheck(String unitID, String rptID, String tableID, int year, String showRows, String unitFlag2) throws TableProofreadException{
		// Same flow as rowCheck but over the table's column rules, and passing formulas print
		// nothing.
		List errMsgs=new ArrayList();
		try{
		ProofreadTable pft=this.getProofreadTable(rptID,tableID);
		if(pft!=null){
			//获取列校验规则
		Iterator colRelateIt=pft.getColRelates().iterator();
			while(colRelateIt.hasNext()){
				RelateBean relateBean=(RelateBean)colRelateIt.next();
				for ( int i=0;i<relateBean.size();i++ ) {
					Formula formula=(Formula)relateBean.get(i);//公式获取
					Map paramValues=getParamValues(unitID, rptID, year, formula.getParameters());//解析每一步的params
					TableFormulaParse formulaParse=new TableFormulaParse();
					Result result=formulaParse.caculateByFormula(formula, paramValues);
					if(result.isPassed()){
					}else{
						errMsgs.add(replaceMsgs(result.getMsgText(),paramValues));
					}
				}
			}
		}
		return errMsgs;
		}catch(Exception e){
			throw new TableProofreadException(e);
		}
	}
	
	/**
	 * 列方向 校验
	 * @return 返回校验失败的列表数量为0,说明校验成功
	 */	 
	public List colCheck(String unitID, String rptID, String tableID, int year, String showRows, String unitFlag2,PrintWriter out) throws TableProofreadException{
		// Same steps and result as the six-argument colCheck.
		List errMsgs=new ArrayList();
		try{
		ProofreadTable pft=this.getProofreadTable(rptID,tableID);
		if(pft!=null){
			//获取列校验规则
		Iterator colRelateIt=pft.getColRelates().iterator();
			while(colRelateIt.hasNext()){
				RelateBean relateBean=(RelateBean)colRelateIt.next();
				for ( int i=0;i<relateBean.size();i++ ) {
					Formula formula=(Formula)relateBean.get(i);//公式获取
					Map paramValues=getParamValues(unitID, rptID, year, formula.getParameters());//解析每一步的params
					TableFormulaParse formulaParse=new TableFormulaParse();
					Result result=formulaParse.caculateByFormula(formula, paramValues);
					if(result.isPassed()){
					}else{
						errMsgs.add(replaceMsgs(result.getMsgText(),paramValues));
					}
				}
			}
		}
		return errMsgs;
		}catch(Exception e){
			throw new TableProofreadException(e);
		}
	}
	
	/**
	 * With a null field, each call creates a new TableFormulaParse, which reads the configuration
	 * through a new TableProofreadXML; the result is returned without being kept.
	 */
	private ProofreadTable getProofreadTable(String rptID,String tableID){
		if(proofreadTable==null){
			TableFormulaParse tfp=new TableFormulaParse();
			return tfp.getProofreadTable(rptID, tableID);
		}
		return proofreadTable;
	} 
	
	/**
	 * Parameter entries are {type, name} arrays and only the name is used: it is split on
	 * underscores into table, row and column IDs, e.g. j5201_J520101_301 gives table j5201, row
	 * J520101, column 301. The cell value is parsed as a double and stored as the text of its
	 * absolute value, so a cell of -12 becomes 12.0. A name with fewer than three parts, or a
	 * null, empty or non-numeric cell value, throws.
	 */
	private Map getParamValues(String unitID,String rptID,int year,ArrayList params){
		//公式中的参数和名值对 ,这里获取参数的值
		Map paramValues = new HashMap();
		
		//参数各个取值
		String 	paramValue = "";
		for (Iterator paramIt = params.iterator(); paramIt.hasNext();) {
			String[] paramInfo = (String[]) paramIt.next();
			String paramName = paramInfo[1];
			String[] nameInfo=paramName.split("_");//j5201_J520101_301
			paramValue = getCellValue(unitID, rptID, nameInfo[0], nameInfo[1], nameInfo[2], year);
			
			//取绝对值
			double workFloatValue = Double.parseDouble(paramValue);
			workFloatValue = Math.abs(workFloatValue);
			
			paramValues.put(paramName, new StringBuffer(workFloatValue + "").toString());
		}
		return paramValues;
	}
	/**
	 * 同换参数名值的方法,形成真正的错误信息
	 * @param errMsg
	 * @param paraValues
	 * @return
	 */
	private String replaceMsgs(String errMsg, Map paraValues) {
		String key=null;
		String value=null;
		// Each parameter name in the message is replaced by its value. replaceAll treats the name
		// as a regular expression and the value as replacement text, so with j5201_J520101_301
		// mapped to 12.0 the message "j5201_J520101_301 must be 0" becomes "12.0 must be 0". Keys
		// are visited in HashMap order.
		for (Iterator it = paraValues.keySet().iterator(); it.hasNext();) {
			key = (String) it.next();
			value = (String) paraValues.get(key);
			errMsg = errMsg.replaceAll(key, value);
		}
		return errMsg;
	}
}
