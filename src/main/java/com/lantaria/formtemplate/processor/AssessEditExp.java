/*
 * Converts a form cell from sorted rows to JSON, sending the assessment column to its own handler
 * and every other column to CommonExp.
 */
package com.lantaria.formtemplate.processor;

import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.FormEditDao;
import com.lantaria.formtemplate.map.BaseMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class AssessEditExp extends CommonExp{
	public Object getConvertValue( ArrayList<DBRow> dbrows,int rc,String uuid,DBRow cfgdr){
		
		//dbrows先按学位、学历及其取得时间排序
		EducationComparator comp=new EducationComparator();
		// Sorts the caller's list in place, so rc indexes the sorted order and the caller also
		// sees the new order.
		Collections.sort(dbrows,comp);
		
		String metacode = cfgdr.getStringValue("TABLECOLUMN");
		
		if(BaseMap.assess.equals(metacode))
		{
			return getConvertValueRp(dbrows, rc, uuid, cfgdr);
		}
		else
		{
			return super.getConvertValue(dbrows, rc, uuid, cfgdr);
		}
	}
	
	public Object getConvertValueRp( ArrayList<DBRow> dbrows,int rc,String uuid,DBRow cfgdr){
		JSONObject _v=new JSONObject();
		DBRow _dr=null;
		
		if(dbrows.size()>rc){
			_dr=dbrows.get(rc);
		}else{
			return _v;
		}
		
		_v.put("id", _dr.getStringValue("ID"));
		
			String keyvalue=_dr.getStringValue(BaseMap.assessyr);
			if(StringUtils.isBlank(keyvalue)){
				_v.put("key", "");
				_v.put("value","");
			}else{
				_v.put("key", keyvalue);
				FormEditDao fdao=new FormEditDao();
				// The value text comes from A15Z101 of FormEditDao.getUpname(uuid), not from the
				// row, so every row that has a year gets the same text.
				Map map = fdao.getUpname(uuid);
				String vtext = (String) map.get("A15Z101");
				_v.put("value", vtext);
			}
		
		return _v;
	}
	
	
}
