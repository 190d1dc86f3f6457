/*
 * Turns one row's configured column into a JSON object for a form field, choosing how to handle it
 * by the FORMTYPE of the config row. SELECT and TREE fields carry both the raw key and its
 * dictionary name, dates are formatted as yyyyMMdd, and other types carry only the string value.
 */
package com.lantaria.formtemplate.processor;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.altedor.software.waf.database.DBRow;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class CommonExp extends BaseExp{
     public Object getConvertValue(  ArrayList<DBRow> dbrows,int rc,String uuid,DBRow cfgdr){
			JSONObject _v=new JSONObject();
			String metacode = cfgdr.getStringValue("TABLECOLUMN");
			String columntype = cfgdr.getStringValue("COLUMNTYPE");
			String aboutcode = cfgdr.getStringValue("ABOUTCODE");
			String formtype = cfgdr.getStringValue("FORMTYPE");
			
			DBRow _dr=null;
			
			// An rc past the last row yields an empty JSON object with no id.
			if(dbrows.size()>rc){
				_dr=dbrows.get(rc);
			}else{
				return _v;
			}
			
			_v.put("id", _dr.getStringValue("ID"));
			if (("SELECT".equals(formtype))||("TREE".equals(formtype))) {
				String keyvalue=_dr.getStringValue(metacode);
				String vvalue="";
				
				BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(aboutcode);
				
				if(StringUtils.isBlank(keyvalue)){
					_v.put("key", "");
					_v.put("value","");
				}else{
					// Each comma-separated code is looked up on its own, and unknown codes stay as
					// the raw code: for "01,99" where only 01 is known, as X, the value is "X,99".
					if(keyvalue.indexOf(",")>=0){
						String rs="";
						String[]params = keyvalue.split(",");
						if(params.length>0){
							for(int i=0;i<params.length;i++){
								if(i>0){
									rs += ",";
								}
								String param = params[i];
								String vs = dictionary.getName(param);
								rs += (vs==null?param:vs);
							}
						}
						vvalue=rs;
					}else{
						// A single unknown code gives an empty value rather than the code.
						String vs = dictionary.getName(keyvalue);
						vvalue = (vs==null?"":vs);
					}
					_v.put("key", keyvalue);
					_v.put("value", vvalue);
				}
			}else if("NUMBER".equals(formtype)){
				String v=_dr.getStringValue(metacode);
				_v.put("value", v);
			}else if("DATE".equals(formtype)||"TIMESTAMP".equals(formtype)){
				Object value = _dr.getValue(metacode);
				String v =null;
				if(value!=null&& value instanceof Timestamp){
					v = sdateFormat.format(new Date(((Timestamp)value).getTime()));
				}
				else if(value!=null&& value instanceof java.sql.Date){
					v = sdateFormat.format(value);
				}else{
					// Any other non-null value is cast to String.
					v=(String)value;
				}
				_v.put("value", v);
			}else{
				String v=_dr.getStringValue(metacode);
				_v.put("value", v);
			}
		return _v;
		
	}
}
