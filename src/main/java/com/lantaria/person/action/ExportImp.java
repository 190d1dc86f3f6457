/*
 * Supplies the Excel export with a per-user column layout and a search-field list read from the
 * export column tables. Both methods run the same query, keyed by the inherited queryCode and a
 * user code. If nothing comes back they retry with the user code "SYSTEM", and if that is empty
 * too they fall back to the parent's loadConfig or getSearchField. Results go into the inherited
 * index_h and rSearchfields, which each call replaces.
 */
package com.lantaria.person.action;

import com.galdario.target.export.Column;
import com.galdario.target.export.imp.ExcelExport;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ExportImp extends ExcelExport {
	/**
	 * Takes two parameters in order, view code then user code; rows come back in the user's stored
	 * column order (sorder).
	 */
	private String customColumnInfo="select  t.showname name, ta.name tagname, t.acode, ta.code, ta.aboutcode, ta.type, ta.gridwidth, t.vgridwidth vgridwidth" +
	" from targetment_manage ta " +
	" left join targetment_view_manage t on t.fcode = ta.fcode and ta.code = t.acode " +
	" left join bk_p_exp_cols c on c.fcode = ta.fcode and ta.code = c.code " +
	" where t.vcode = ? and c.ucode = ? " +
	" and ta.code in (select code from bk_p_exp_cols)" +
	" order by c.sorder asc";
	private String uncustomColumnInfo="";
	@Override
	public void loadCustomConfig(String ucode) {
		// Built fresh on each call, so columns from an earlier user do not remain.
		index_h=new Hashtable<String,Column>();
		
		List Params=new ArrayList();
		Params.add(queryCode);
		Params.add(ucode);
		Collection co = BaseBO.getInstance().output(customColumnInfo, Params.toArray());
		
		if(co.size()==0){
			Params=new ArrayList();
			Params.add(queryCode);
			ucode="SYSTEM";
			Params.add(ucode);
			co = BaseBO.getInstance().output(customColumnInfo, Params.toArray());
		}
		if(co.size()==0){
			loadConfig();
			return ;
		}
		
		Iterator it=co.iterator();
		
		while(it.hasNext()){
			DBRow row=(DBRow)it.next();
			String code=(String)row.getField("ACODE").getValue();
			String name=(String)row.getField("NAME").getValue();
			// Rows without a display name are skipped entirely.
			if(name==null)
				continue;
			String aboutcode="";
			if(row.getField("ABOUTCODE").getValue()!=null){
				aboutcode=(String)row.getField("ABOUTCODE").getValue();
			}
			String type=null;
			if(row.getField("TYPE").getValue()==null){
				type="VARCHAR2";
			}else{
				type=(String)row.getField("TYPE").getValue();
			}
			
			int gridwidth=0;
			if(row.getField("GRIDWIDTH").getValue()!=null){
				// GRIDWIDTH must be numeric text, or parseInt throws.
				gridwidth=Integer.parseInt((String)row.getField("GRIDWIDTH").getValue());
			}
			// With no stored width, the column gets 14 per character of its name; for example, a
			// 4-character name gives 56.
			gridwidth=gridwidth==0?name.length()*14:gridwidth;
			int vgridwidth=0;
			if(row.getField("VGRIDWIDTH").getValue()!=null){
				vgridwidth=Integer.parseInt((String)row.getField("VGRIDWIDTH").getValue());
			}
			// A positive view width overrides both; for example, a vgridwidth of 120 replaces a
			// gridwidth of 56.
			gridwidth=vgridwidth>0?vgridwidth:gridwidth;
			Column col=new Column();
			col.setAboutcode(aboutcode);
			col.setName(name);
			col.setType(type);
			col.setCode(code);
			col.setGridwidth(gridwidth);
			// The first row for a code wins, and later duplicates are dropped.
			if(!index_h.containsKey(code))
				index_h.put(code, col);
		}
	}
	/**
	 * 获取检索字段
	 */
	@Override
	public void getSearchCustomField(String ucode){
		rSearchfields=new ArrayList<String>();
		Collection co = BaseBO.getInstance().output(customColumnInfo, new String[]{queryCode, ucode});
		if(co.size()==0){
			ucode="SYSTEM";
			co = BaseBO.getInstance().output(customColumnInfo, new String[]{queryCode, ucode});
		}
		if(co.size()==0){
			getSearchField();
			return ;
		}
		Iterator it=co.iterator();
		while(it.hasNext()){
			DBRow viewRow=(DBRow)it.next();
			if(viewRow.getValue("ACODE")==null)
				continue;
			String aCode=viewRow.getField("ACODE").getValue().toString();	
			// Each code is kept once, in query order.
			if(!rSearchfields.contains(aCode)){
				rSearchfields.add(aCode);
			}
		}
		
	}
}
