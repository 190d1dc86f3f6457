/*
 * Converts one row's column into a display value according to the config's FORMTYPE, extending
 * BaseExp directly. SELECT and TREE codes become a JSONObject of key and dictionary name. DATE and
 * TIMESTAMP values are formatted with the inherited sdateFormat, and every other type returns the
 * column as a string. When rc is past the end of the list, the result is null.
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

public class TestExp extends BaseExp {

	@Override
	public Object getConvertValue(ArrayList<DBRow> dbrows, int rc, String uuid,
			DBRow cfgdr) {
		Object v = null;
		String metacode = cfgdr.getStringValue("TABLECOLUMN");
		String columntype = cfgdr.getStringValue("COLUMNTYPE");
		String aboutcode = cfgdr.getStringValue("ABOUTCODE");
		String formtype = cfgdr.getStringValue("FORMTYPE");
		DBRow _dr = null;
		if (dbrows.size() > rc) {
			_dr = dbrows.get(rc);
			if ("SELECT".equals(formtype) || "TREE".equals(formtype)) {
				String keyvalue = _dr.getStringValue(metacode);
				String vvalue = "";
				BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse
						.getInstance().getDictionaryIndex().get(aboutcode);
				if (StringUtils.isBlank(keyvalue)) {
					JSONObject _v = new JSONObject();
					_v.put("key", "");
					_v.put("value", "");
					v = _v;
				} else {
					// A comma list maps each code to its name and keeps unknown codes as written,
					// e.g. a,b with only a named X gives X,b. A lone comma splits to an empty
					// array and yields an empty value.
					if (keyvalue.indexOf(",") >= 0) {
						String rs = "";
						String params[] = keyvalue.split(",");
						if (params.length > 0) {
							for (int i = 0; i < params.length; i++) {
								if (i > 0)
									rs += ",";
								String param = params[i];
								String vs = dictionary.getName(param);
								rs += (vs == null ? param : vs);
							}
						}
						vvalue = rs;
					} else {
						// A single unknown code gives an empty value, unlike an unknown code
						// inside a list.
						String vs = dictionary.getName(keyvalue);
						vvalue = vs == null ? "" : vs;
					}

					JSONObject _v = new JSONObject();
					_v.put("key", keyvalue);
					_v.put("value", vvalue);
					v = _v;
				}
			} else if ("NUMBER".equals(formtype)) {
				v = _dr.getStringValue(metacode);
			} else if ("DATE".equals(formtype)||"TIMESTAMP".equals(formtype)) {
				Object value = _dr.getValue(metacode);
				// Timestamps are converted to java.util.Date before formatting; any other non-null
				// object must already be a String, or the cast throws.
				if (value != null && value instanceof Timestamp) {
					v = sdateFormat.format(new Date(((Timestamp) value).getTime()));
				}  else if (value != null && value instanceof java.sql.Date) {
					v = sdateFormat.format(value);
				} else {
					v = (String)value;
				}

			} else {
				v = _dr.getStringValue(metacode);
			}
		}
		return v;
	}

}
