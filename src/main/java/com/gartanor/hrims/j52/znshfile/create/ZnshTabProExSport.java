/*
 * Evaluates the cross-table check formulas. For each requested table it loads the stored formulas
 * from TablesLogicRelationManager and extracts cell references of the form name_number_number from
 * each script. It then asks the subclass's getCellValue for every reference and hands the script
 * and values to FormulaParse. Subclasses only supply getCellValue. The manager and parser are
 * created once per instance in the constructor, and znshcheck returns messages for failed or
 * erroneous formulas.
 */
package com.gartanor.hrims.j52.znshfile.create;

import com.gartanor.hrims.j52.proofread.FormulaParse;
import com.gartanor.hrims.j52.proofread.ex.tables.TablesLogicRelation;
import com.gartanor.hrims.j52.proofread.ex.tables.TablesLogicRelationItem;
import com.gartanor.hrims.j52.proofread.ex.tables.TablesLogicRelationManager;
import com.gartanor.hrims.j52.proofread.tables.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 此类是用于实现对jar包中公式分析类的调用。
 */
public abstract class ZnshTabProExSport implements ZnshTablesProofreadEx {

	/**
	 * Source of the stored formula lists for each report table; it is created by the constructor
	 * and used only by znshcheck.
	 */
	private TablesLogicRelationManager tlrm = null;
	private FormulaParse formulaParse = null;

	public ZnshTabProExSport() {
		tlrm = new TablesLogicRelationManager();
		formulaParse = new FormulaParse();
	}

	public List znshcheck(String unitID, String rptID, String[] rptTables,
			int year, String showRows, String unitFlag2) throws ZnshTablesProofreadExEx {

		List msgs = new ArrayList();
		// A null array returns an empty list, and an empty array does too, because the loop does
		// not run.
		if (rptTables == null) {
			return msgs;
		}

		/*扫描所有的表的个公式*/
		for(int i=0;i<rptTables.length;i++){
			String rptTableID = rptTables[i];
			// Tables that have no stored relation are skipped and add no message.
			TablesLogicRelation tlr = tlrm.getZnshTablesLogicRelation(rptID, rptTableID);
			if(tlr != null){
				List items = tlr.getTablesLogicRelationItems();
				Iterator itemIt = items.iterator();
				while(itemIt.hasNext()){
					TablesLogicRelationItem item = (TablesLogicRelationItem)itemIt.next();
					String script = item.getScript();
					List paramList = getParamNames(script);
					// Cell values are fetched again for every formula, even when several formulas
					// reference the same cell.
					Map paramValues = getParamValues(paramList, unitID, rptID, rptTableID, year);
					Result result = null;
				
					// Formula errors are printed and the item is reported as failing with an error
					// message.
					try {
						// showRows and unitFlag2 are passed to the parser unchanged.
						result = formulaParse.caculateByFormula(script, paramValues, showRows, "tables", unitFlag2);
					} catch (Exception e) {
						e.printStackTrace();
						msgs.add("公式计算出错: " + script + " : " + e.getMessage());
					}

					// Only failed results and formula errors are collected, so an empty list means
					// every formula passed.
					if (result != null && !result.isPassed()) {
						msgs.add(result.getMsgText());
					}
					
				
				}
			}
		}
		return msgs;	
	}
	
	private List getParamNames(String script){

		List params = new ArrayList();
		//所有的有效参数形式abc_dd_ff
		String regexp = "\\w+_\\d+_\\d+"; 
		Pattern pattern = null;
		Matcher matcher = null;

		pattern = Pattern.compile(regexp);
		matcher = pattern.matcher(script);
		while(matcher.find()){
			String paramName = matcher.group();
			// A reference that appears twice is added twice; the value map below keeps one entry
			// for it.
			params.add(paramName);
		}
		return params;		
	}
	
	private Map getParamValues(List paramNames, String unitID, String rptID, String tableID, int year){	
		Map values = new HashMap();
		Iterator paramNameIt = paramNames.iterator();
		while(paramNameIt.hasNext()){
			String paramName = (String)paramNameIt.next();
			String [] info = paramName.split("_");
			// "T1_3_4" splits into table T1, row 3, column 4; the table comes from the reference
			// itself, so a formula can read cells of any table in the same report and unit.
			String value = getCellValue(unitID, rptID, info[0], info[1], info[2], year);
			values.put(paramName, value);
		} 
		return values;
	}
	/**
	 * 取单元格的值
	 * @param unitID
	 * @param rptID
	 * @param tableID
	 * @param rowID
	 * @param colID
	 * @param year
	 * @return
	 */
	public abstract String getCellValue(String unitID, String rptID, String tableID,
			String rowID, String colID, int year);

}
