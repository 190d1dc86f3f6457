/*
 * Holds one shared registry of formula definitions, loaded from the bk_formula_f table when first
 * requested. getInstance builds it on the first call and reuses it afterward, so rows changed
 * later are not seen. getFormulaBean is the lookup the translators use.
 */
package com.galdario.bsh.translate;

import com.galdario.bsh.FormulaBean;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class FormulaInstanse {
	private static FormulaInstanse instance = null;

	public Hashtable formulas = null;

	public FormulaInstanse() {
		init();
	}

	public static FormulaInstanse getInstance() {
		if (instance == null) {
			instance = new FormulaInstanse();
		}
		return instance;
	}

	private void init() {
		formulas = new Hashtable();
		loadFormulas();
	}

	/**
	 * Every row except the BK_ROOT one is loaded.
	 */
	private static String columninfo="select * from bk_formula_f t where t.fcode!='BK_ROOT' ";
	
	
	
	/**
	 * Each row's CODE is upper-cased before the bean is built; beans are keyed by their NOTE, so a
	 * later row with the same NOTE replaces an earlier one.
	 */
	private void loadFormulas() {
		List Params=new ArrayList();
		Collection co=BaseBO.getInstance().output(columninfo,Params.toArray());
		  Iterator it=co.iterator();
		  while(it.hasNext()){
			
			DBRow row=(DBRow)it.next(); 
		 
			String code=(String)row.getField("CODE").getValue();
			String fmname=(String)row.getField("FMNAME").getValue();
			String fmdesc=(String)row.getField("FMDESC").getValue();
			String appscope=(String)row.getField("APPSCOPE").getValue();
			String appcj=(String)row.getField("APPCJ").getValue();
			
		

			FormulaBean bean = new FormulaBean(fmname, code.toUpperCase(),
					fmdesc, appscope, appcj);
			formulas.put(bean.NOTE, bean);

		}

	}

	/**
	 * Returns null when nothing is registered under that name.
	 */
	public FormulaBean getFormulaBean(String Note) {
		if (formulas.get(Note) != null)
			return (FormulaBean) formulas.get(Note);
		return null;
	}

}
