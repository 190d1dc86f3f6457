/*
 * Reads view configuration from Target_View and turns stored codes into display names through
 * dictionaries held by DictionaryInstanse.
 */
package com.lantaria.jfree.part;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.util.Collection;
import java.util.Iterator;

public class JfreeTjfxQueryUtil extends BaseBO {
	/**
	 * 获取要查询的视图的信息
	 * 
	 * @param queryCode
	 * @return
	 */
	public DBRow getViewTables(String queryCode) {
		BaseBO bo = new BaseBO();
		String tables = null;
		// Parameterized lookup on vcode; only the first matching row is returned, and no row
		// throws a RuntimeException.
		String vsql = "select * from Target_View a where a.vcode = ?";
		Collection co = bo.output(vsql, new String[] { queryCode });
		Iterator it = co.iterator();
		if (it.hasNext()) {
			return (DBRow) it.next();
		}
		throw new RuntimeException("没有找到视图配置");
	}

	/**
	 * The SYSTARDIC dictionary maps FIELDID_TABCODE, uppercased, to the dictionary for that
	 * column, so sex and t give SEX_T. No such name or dictionary returns the value unchanged.
	 */
	public String loadDicValue(String value, String FieldID, String tabCode) {
		BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse
				.getInstance().getDictionaryIndex().get("SYSTARDIC");
		String dicname = dictionary.getName(FieldID.toUpperCase() + "_"
				+ tabCode.toUpperCase());
		if (value == null || value.equals(""))
			return "";
		if (dicname == null || dicname.equals(""))
			return value;
		else {
			dictionary = (BaseDictionary) DictionaryInstanse.getInstance()
					.getDictionaryIndex().get(dicname); // 通过字典名称获取字典，用于转换名称
			if (dictionary == null) {
				return value;
			}
			// Comma lists are translated part by part and rejoined, with unknown parts kept as
			// they are, so "1,9" may become "name of 1,9". split drops trailing empty parts, and
			// "," alone yields "".
			if (value.indexOf(",") >= 0) {
				String rs = "";
				String[] params = value.split(",");
				if (params.length > 0) {
					for (int i = 0; i < params.length; i++) {
						if (i > 0)
							rs += ",";
						String param = params[i];
						String vs = null;
						vs = dictionary.getName(param);
						rs += vs == null ? param : vs;
					}

				}
				return rs;
			} else {
				String vs = null;
				vs = dictionary.getName(value);
				return vs == null ? value : vs;
			}
		}
	}

}
