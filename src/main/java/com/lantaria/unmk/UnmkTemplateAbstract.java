/*
 * Shared base for unmk export templates: it keeps the output stream, export flags and row
 * counters, and turns stored codes and field IDs into display names through dictionaries.
 * SYSTARDIC maps a key "<FIELD>_<TABLE>" in upper case to the name of a value dictionary, and
 * SYSTARHEAD maps the same key to a column heading. The load methods without "Sheet1" build that
 * key from tabCode, so Export must set it before they are called. The Sheet1 methods use the fixed
 * suffix "_TARGETMENT_MANAGE" instead.
 */
package com.lantaria.unmk;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;

import java.io.OutputStream;
import java.text.SimpleDateFormat;

public abstract class UnmkTemplateAbstract implements UnmkTemplateInterface
{
	public static SimpleDateFormat df_datetime = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	public static SimpleDateFormat df_dateString = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat df_date = new SimpleDateFormat("yyyy-MM-dd");
	public OutputStream out;
	public boolean bdata = false;
	public String tabCode = null;

	public int rowcount = 0;

	public int rowSize = 10000;

	/**
	 * 获得对应字典中value的名称
	 */
	public String loadDicValue(String value, String FieldID)
	{
		BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse
				.getInstance().getDictionaryIndex().get("SYSTARDIC");
		// The key is built before value is checked, so FieldID and tabCode must be non-null even
		// for an empty value; field "sex" and table "a01" give "SEX_A01".
		String dicname = dictionary.getName(FieldID.toUpperCase() + "_"
				+ tabCode.toUpperCase());
		if (value == null || value.equals(""))
			return "";
		if (dicname == null || dicname.equals(""))
			return value;
		dictionary = (BaseDictionary) DictionaryInstanse.getInstance()
				.getDictionaryIndex().get(dicname);
		if (dictionary == null)
			return value;
		
		// Comma-separated codes are translated one by one and unknown codes are kept, so "1,9"
		// becomes "<name of 1>,9".
		if(value.indexOf(",")>=0){
			String rs ="";
			String[] params = value.split(",");
			// split drops trailing empty strings, so a value of just "," gives no parts and
			// returns "".
			if(params.length>0){
				for(int i =0;i<params.length;i++){
					if(i>0){
						rs+=",";
					}
					String param = params[i];
					String vs = dictionary.getName(param);
					rs+=vs==null?param:vs;
				}
				return rs;
			}
			return rs;
		}else{
			String vs = dictionary.getName(value);
			return vs == null ? value : vs;	
		}
	}
	
	
	/**
	 * 获得对应字典中value的名称
	 */
	public String loadSheet1DicValue(String value, String FieldID)
	{
		BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse
				.getInstance().getDictionaryIndex().get("SYSTARDIC");
		// The key here is e.g. "SEX_TARGETMENT_MANAGE" whatever tabCode holds.
		String dicname = dictionary.getName(FieldID.toUpperCase()
				+ "_TARGETMENT_MANAGE".toUpperCase());
		if (value == null || value.equals(""))
			return "";
		if (dicname == null || dicname.equals(""))
			return value;
		dictionary = (BaseDictionary) DictionaryInstanse.getInstance()
				.getDictionaryIndex().get(dicname);
		if (dictionary == null)
			return value;

		if (value.indexOf(",") >= 0)
		{
			String rs = "";
			String[] params = value.split(",");
			if (params.length > 0)
			{
				for (int i = 0; i < params.length; i++)
				{
					if (i > 0)
					{
						rs += ",";
					}
					String param = params[i];
					String vs = dictionary.getName(param);
					rs += vs == null ? param : vs;
				}
				return rs;
			}
			return rs;
		} else
		{
			String vs = dictionary.getName(value);
			return vs == null ? value : vs;
		}
	}

	/**
	 * 获得对应字典中字段的名称
	 */
	public String loadHeadValue(String FieldID)
	{
		FlatDictionary dictionary = (FlatDictionary) DictionaryInstanse
				.getInstance().getDictionaryIndex().get("SYSTARHEAD");
		String headname = dictionary.getName(FieldID.toUpperCase() + "_"
				+ tabCode.toUpperCase());
		// Falls back to the raw FieldID when no heading is defined.
		return headname == null ? FieldID : headname;
	}

	/**
	 * 获得对应字典中字段的名称
	 */
	public String loadSheet1HeadValue(String FieldID)
	{
		FlatDictionary dictionary = (FlatDictionary) DictionaryInstanse
				.getInstance().getDictionaryIndex().get("SYSTARHEAD");
		String headname = dictionary.getName(FieldID.toUpperCase()
				+ "_TARGETMENT_MANAGE".toUpperCase());
		return headname == null ? FieldID : headname;
	}

	/**
	 * Only records the flags; it has to run before the tabCode-based lookups.
	 */
	public void Export(boolean _bdata, String _tabCode) throws Exception
	{
		bdata = _bdata;
		tabCode = _tabCode;
	}
}
