/*
 * Abstract base for formulas: getResult runs the subclass's execute on every call, and the other
 * getters return constants, all of them empty strings here. The LATER/IMMEDIATE and CAL/CON
 * constants match the appscope and appcj values that the formula queries filter on.
 */
package com.galdario.bsh;

public abstract class Formula implements IFormula{
	
	public final static String NAME = "",NOTE="",DESC ="";
	
	public final String funcExcute ="";
	public final static String Excute_LATER = "LATER",Excute_IMMEDIATE="IMMEDIATE";
	
	
	public final String funcType ="";
	public final String explainPos="";
	public final static String Func_SHOW="SHOW",Func_CAL ="CAL",Func_CHECK="CHECK",Func_FILTER ="FILTER";
	public final static String Explain_APP="CAL",Explain_DB="CON";
	
	public abstract Object execute();
	
	public Object getResult() {
		return execute();
	}
	public String getName() {
		return NAME;
	}
	public String getNote() {
		return NOTE;
	}
	public String getDesc() {
		return DESC;
	}
	public String getFuncType() {
		return funcType;
	}
	public String getExplainPos() {
		return explainPos;
	}
	public String getFuncExcute() {
		return funcExcute;
	}
	
	
}
