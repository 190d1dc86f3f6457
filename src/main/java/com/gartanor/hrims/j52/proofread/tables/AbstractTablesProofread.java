/*
 * Checks a report against its configured formulas. Formulas are loaded for a report ID and type,
 * and each formula's parameter names become cell lookups through the subclass's getCellValue. Each
 * formula is then evaluated, and for each failed formula the error text, with parameter names
 * replaced by their cell values, is collected. An empty returned list means every formula passed.
 */
package com.gartanor.hrims.j52.proofread.tables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractTablesProofread implements ITablesProofread {
	/**
	 * Created on first use by getFormulaParse and then kept, so the formulas it caches are reused
	 * by later check calls on this object.
	 */
	private TablesFormulaParse formulaParse = null;
	
	public List check(String unitID, String rptID, String tableID, int year, String type) throws ProofreadException{
		List errMsgs = new ArrayList();
		try {
			List formulas = this.getFormulaParse().loadFormulas(rptID, type);
			System.out.println("======formulas======="+formulas.size());
			for(Iterator i = formulas.iterator(); i.hasNext();){
				Formula formula = (Formula) i.next();
				Map paramValues = getParamValues(unitID, rptID, year, formula.getParameters());
				Result result = this.getFormulaParse().caculateByFormula(formula, paramValues);
				if (!result.isPassed()) {
					errMsgs.add(this.replaceMsgs(result.getMsgText(), paramValues));
				}
			}
			return errMsgs;
		} catch (Exception ex) {
			throw new ProofreadException(ex);
		}
	}


	/**
	 * @param unitID 单位ID
	 * @param rptID 报表ID
	 * @param year 年度
	 * @param params 从公式配置文件中获取的参数集合
	 * @return 参数名与对应单元格取值的集合
	 */
	private Map getParamValues(String unitID, String rptID, int year, ArrayList params) {
		Map paramValues = new HashMap();
		for(Iterator i=params.iterator(); i.hasNext();){
			String[] paramInfo = (String[]) i.next();
			// Index 1 of each parameter pair is its name, which is split on underscores into
			// table, row and column, so "j520102_1_1" reads table j520102, row 1, column 1; the
			// table ID passed to check is not used here.
			String paramName = paramInfo[1];
			String[] nameInfo = paramName.split("_");
			String paramValue = getCellValue(unitID, rptID, nameInfo[0], nameInfo[1], nameInfo[2], year);
			paramValues.put(paramName, paramValue);
		}
		return paramValues;
	}
	
	public abstract String getCellValue(String unitID, String rptID, String tableID,	String rowID, String colID, int year);
	
	private TablesFormulaParse getFormulaParse(){
		if (formulaParse == null) {
			formulaParse = new TablesFormulaParse();
		}
		return formulaParse;
	}
	
	private String replaceMsgs(String errMsg, Map paraValues){
		for(Iterator i=paraValues.keySet().iterator(); i.hasNext();){
			String key = (String)i.next();
			String value = (String) paraValues.get(key);
			// Each parameter name is replaced by its value, so "j520102_1_1 > j520101_1_2" with
			// values 12 and 10 becomes "12 > 10".
			errMsg = errMsg.replaceAll(key, value);
		}
		return errMsg;
	}
}
