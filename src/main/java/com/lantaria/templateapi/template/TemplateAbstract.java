/*
 * Holds the shared state of an export and turns raw field ids and values into display text through
 * a global dictionary index. Export stores the data flag and table code. loadDicValue and
 * loadHeadValue then build their lookup key as the upper-cased field id and table code joined by
 * an underscore, so they need Export to have run first, since a null tabCode throws. The Sheet1
 * variants use a fixed suffix instead and do not depend on tabCode. The setters keep the current
 * value when given null, except setCellStyleMap.
 */
package com.lantaria.templateapi.template;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class TemplateAbstract implements TemplateInterface {
	public static SimpleDateFormat df_datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat df_dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat df_date = new SimpleDateFormat("yyyy-MM-dd");
	public OutputStream out;
	public boolean bdata = false;
//export to excel tabCode
	public String tabCode = null;
	public ArrayList cols;
	public Set hideCols=new HashSet();
	public String lockedCol="" ;
	public Map cellStyleMap=new HashMap();  //单元格风格
	/**
	 * Default of 500 applies until setRownum is called with a non-null value.
	 */
	public Integer rownum=500;//导出多页的行数
	
	
	public int rowcount1=1;
	public int rowcount2=2;
	public int rowcount3=1;
	
	
	/**
	 * Two-step lookup: SYSTARDIC maps a key such as "STATUS_ABC" (field "status", tabCode "abc")
	 * to the name of a second dictionary, which translates the value. If either step finds
	 * nothing, the raw value comes back. SYSTARDIC is read even when value is empty.
	 */
	public String loadDicValue(String value,String FieldID){
		BaseDictionary dictionary=(BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get("SYSTARDIC");
		String dicname = dictionary.getName(FieldID.toUpperCase()+"_"+tabCode.toUpperCase());
		if(value==null || value.equals(""))
			return "";
		if(dicname==null || dicname.equals(""))
			return value;
		else
			dictionary = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
		if(dictionary==null)
			return value;
		else{
			// Each comma-separated item is translated on its own, and unknown items stay as they
			// are: "1,2" with only 1 mapped to A gives "A,2".
			if(value.indexOf(",")>=0){
				String rs="";
				String params[]=value.split(",");
				// A value of only commas, such as ",", splits to an empty array, so "" is
				// returned.
				if(params.length>0){
					for( int i=0;i<params.length;i++){
						if(i>0)
							rs=rs+",";
						String param=params[i];
						String vs = dictionary.getName( param);
						  rs+=(vs==null? param : vs);
					}
					return rs;
				}else{
					return rs;
				}
			}else{
				String vs = dictionary.getName( value);
				return vs==null? value : vs;
			}
		}
	}
	
	/**
	 * Same as loadDicValue, but the key suffix is always TARGETMENT_MANAGE, whatever tabCode
	 * holds.
	 */
	public String loadSheet1DicValue(String value,String FieldID){
		BaseDictionary dictionary=(BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get("SYSTARDIC");
		String dicname = dictionary.getName(FieldID.toUpperCase()+"_"+"TARGETMENT_MANAGE".toUpperCase());
		if(value==null || value.equals(""))
			return "";
		if(dicname==null || dicname.equals(""))
			return value;
		else
			dictionary = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
		if(dictionary==null)
			return value;
		else{
			if(value.indexOf(",")>=0){
				String rs="";
				String params[]=value.split(",");
				if(params.length>0){
					for( int i=0;i<params.length;i++){
						if(i>0)
							rs=rs+",";
						String param=params[i];
						String vs = dictionary.getName( param);
						  rs+=(vs==null? param : vs);
					}
					return rs;
				}else{
					return rs;
				}
			}else{
				String vs = dictionary.getName( value);
				return vs==null? value : vs;
			}
		}
	}
	/**
	 * Column header label from SYSTARHEAD, keyed like loadDicValue; when no label is found, the
	 * field id itself is the header.
	 */
	public String loadHeadValue(String FieldID){
		FlatDictionary dictionary=(FlatDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get("SYSTARHEAD");
		String headname = dictionary.getName(FieldID.toUpperCase()+"_"+tabCode.toUpperCase());
		return headname==null? FieldID : headname;
	}
	public String loadSheet1HeadValue(String FieldID){
		FlatDictionary dictionary=(FlatDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get("SYSTARHEAD");
		String headname = dictionary.getName(FieldID.toUpperCase()+"_"+"TARGETMENT_MANAGE".toUpperCase());
		return headname==null? FieldID : headname;
	}

	
	
	
	public void setHideCols(Set hide){
		if(hide!=null)
			hideCols=hide;
	}
	/**
	 * Unlike the other setters, this one accepts null and replaces the map with it.
	 */
	public void setCellStyleMap(Map cellStyleMap){
		this.cellStyleMap=cellStyleMap;
	}
	public void setRownum(Integer rownum){
		if(rownum!=null)
			this.rownum=rownum;
	}
	public void setLockedCol(String lockedColunm){
		if(lockedColunm!=null)
			lockedCol=lockedColunm;
	}
	
	/**
	 * Only stores the arguments; the dictionary lookups above read tabCode afterwards.
	 */
	@Override
	public void Export(boolean _bdata,String _tabCode) throws Exception {
		this.bdata=_bdata;
		this.tabCode=_tabCode;
	}
}
