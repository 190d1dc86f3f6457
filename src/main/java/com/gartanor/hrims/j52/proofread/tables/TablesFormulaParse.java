/*
 * Adds to FormulaParse the loading of formulas through FormulaXML.
 */
package com.gartanor.hrims.j52.proofread.tables;

import com.gartanor.hrims.j52.proofread.FormulaParse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TablesFormulaParse extends FormulaParse {
	private List formulas = null;
	
	public TablesFormulaParse() {
		super();
	}
	
	
	public List loadFormulas(String rptID, String type) throws Exception{
		// The first list loaded is kept and returned on every later call on this object, whatever
		// report ID and type are passed.
		if (formulas == null) {
			FormulaXML formulaXML = new FormulaXML();
			formulas = formulaXML.loadFormulas(rptID, type);
		}
		return formulas;
	}
	
	/**
	 * Evaluates each formula of report j5201, type 0, with fixed sample values and prints whether
	 * each passed.
	 */
	public static void main(String[] s) throws Exception{
		TablesFormulaParse cbf = new TablesFormulaParse();
		List formulas = cbf.loadFormulas("j5201", "0");
		for(int i=0; i<formulas.size(); i++){
			Formula f = (Formula) formulas.get(i);
			Map map = new HashMap();
			map.put("j520102_1_1", new Double(12));
			map.put("j520101_1_2", "10");
			Result result = cbf.caculateByFormula(f, map);
			System.err.println(result.isPassed());
		}
	}
}
