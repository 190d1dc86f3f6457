/*
 * Collects the upper-cased names of the tables a CY configuration refers to, then loads one
 * employee's rows from each of them. The constructor runs Analysis. Analysis seeds indexH with
 * RS_A01 and adds the table part of each table.column reference found in variable formulas,
 * import-type item formulas and the h/v index strings of valid standard dimensions. LoadEmpInfo
 * then walks indexH and queries each table through BaseBO for the same employee id. indexH is the
 * state the two steps share, so replacing it through setIndexH changes which tables are read.
 */
package com.galdario.sal.ff.model;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.sal.cy.bean.CY;
import com.galdario.sal.cy.bean.CYF;
import com.galdario.sal.cy.bean.CYItems;
import com.galdario.sal.cy.bean.CYItemsVar;
import com.galdario.sal.std.bean.stdBean;
import com.altedor.base.BaseBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class OfferRead {
	private CY cy;
	
	public OfferRead(CY cy){
		this.cy = cy;
		Analysis();
	}

	/**
	 * Keys and values are both the upper-case table name, so the map works as a set. Field
	 * initializers run before the constructor body, so it already exists when the constructor
	 * calls Analysis.
	 */
	private Hashtable indexH = new Hashtable();
	/**
	 * 分析该功能模块所需要用到的表
	 */
	public void Analysis(){
		//先放上人员表
		indexH.put("RS_A01", "RS_A01");
		//分析变量公式中的表名
		ArrayList<CYItemsVar> cyItemVars = cy.getCyItemVars();
		for(CYItemsVar itemsvar : cyItemVars){
			Set cl = getFormulaTable(itemsvar.getVar_formula());
			Iterator itr = cl.iterator();
			while(itr.hasNext()){
				String tablename = (String)itr.next();
				if(indexH.get(tablename.toUpperCase()) == null)
					indexH.put(tablename.toUpperCase(), tablename.toUpperCase());
			}
		}
		//分析项目公式中的表名
		ArrayList<CYItems> cyItems = cy.getCyItems();
		for(CYItems items : cyItems){
			if(CYItems.TYPE_IMP.equals(items.getCy_item_type())){
				if(StringUtils.isBlank(items.getCy_imp_formula()))
					items.setCy_imp_formula(items.getFcode()+"."+items.getCode());
				Set cl = getFormulaTable(items.getCy_imp_formula());
				Iterator itr = cl.iterator();
				while(itr.hasNext()){
					String tablename = (String)itr.next();
					if(indexH.get(tablename.toUpperCase()) == null)
						indexH.put(tablename.toUpperCase(), tablename.toUpperCase());
				}
			}
		}
		//查出所有纬度
		ArrayList<CYF> cyfs = cy.getCyfs();
		for(CYF cyf : cyfs){
			// Skips dimensions whose f_valid is "0" and any whose ext_type is not CYF.STAND.
			if("0".equals(cyf.getF_valid()) || !CYF.STAND.equals(cyf.getExt_type()))
				continue;
			stdBean std = cyf.getStd();
			if(!StringUtils.isBlank(std.getStd_h_index())){
				String std_h_index = std.getStd_h_index();
				// Only the text before the first dot is kept, e.g. "tb_x.col1" gives TB_X after
				// upper-casing. A string with no dot is used whole.
				String[] indexcode = std_h_index.split("\\.");
				String tb = indexcode[0];
				if(indexH.get(tb.toUpperCase()) == null)
					indexH.put(tb.toUpperCase(), tb.toUpperCase());
			}
			if(!StringUtils.isBlank(std.getStd_v_index())){
				String std_v_index = std.getStd_v_index();
				String[] indexcode = std_v_index.split("\\.");
				String tb = indexcode[0];
				if(indexH.get(tb.toUpperCase()) == null)
					indexH.put(tb.toUpperCase(), tb.toUpperCase());
			}
		}
	}
	/**
	 * 取出公式中的表名
	 */
	private static Set getFormulaTable(String formula){
		HashMap tables = new HashMap();
		if(StringUtils.isBlank(formula))
			return tables.keySet();
		//查找有表名的区域
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
		Pattern pattern = Pattern.compile(regexp);
		Matcher m = pattern.matcher(formula);
		while (m.find()) {
			StringBuffer sbf = new StringBuffer();
			String v = m.group();
			String[] code = v.split("\\.");
			// Keying by the prefix drops repeats of the same table. Case is kept here and
			// upper-cased by the caller.
			tables.put(code[0], v);
		}
		return tables.keySet();
	}
	
	public CY getCy() {
		return cy;
	}
	public void setCy(CY cy) {
		this.cy = cy;
	}

	public Hashtable getIndexH() {
		return indexH;
	}

	public void setIndexH(Hashtable indexH) {
		this.indexH = indexH;
	}
	/**
	 * 读取员工指标
	 */
	public HashMap LoadEmpInfo(String empid) throws IOException, ClassNotFoundException, EvalError, NotDefinedError{
		HashMap InfoH = new HashMap();
		Enumeration e = indexH.elements();
		while(e.hasMoreElements()){
			String tb = (String)e.nextElement();
			// RS_A01 is read by ID to get the person's own row. Every other table is read by SID,
			// newest first by SYS001 then SYS002. Each result is stored under its table name.
			if("RS_A01".equals(tb)){
				String selectQuery = "SELECT * FROM " + tb + " WHERE ID=?";
				Collection Info = BaseBO.getInstance().output(selectQuery, new String[]{empid});
				InfoH.put(tb, Info);
			}else{
				String selectQuery = "SELECT * FROM " + tb + " WHERE SID=? ORDER BY SYS001 DESC,SYS002 DESC ";
				Collection SubInfo = BaseBO.getInstance().output(selectQuery, new String[]{empid});
				InfoH.put(tb, SubInfo);
			}
		}
		return InfoH;
	}
}
