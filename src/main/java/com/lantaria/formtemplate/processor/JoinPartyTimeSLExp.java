/*
 * Builds one party-membership value from all rows of the list rather than from row rc.
 * getConvertValue sorts the rows with EducationComparator and routes the BaseMap.firstParty column
 * to getConvertValueJp, other columns to CommonExp. The first sorted row supplies id and key, and
 * the remaining rows supply a list of party names.
 */
package com.lantaria.formtemplate.processor;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.map.BaseMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import net.sf.json.JSONObject;

public class JoinPartyTimeSLExp extends CommonExp {

	@Override
	public Object getConvertValue(ArrayList<DBRow> dbrows, int rc, String uuid,
			DBRow cfgdr) {
		EducationComparator comp = new EducationComparator();
		Collections.sort(dbrows, comp);
		String metacode = cfgdr.getStringValue("TABLECOLUMN");
		if (!BaseMap.firstParty.equals(metacode))
			return super.getConvertValue(dbrows, rc, uuid, cfgdr);
		else
			return getConvertValueJp(dbrows, rc, uuid, cfgdr);
	}

	public Object getConvertValueJp(ArrayList<DBRow> dbrows, int rc, String uuid,
			DBRow cfgdr) {
		JSONObject _v = new JSONObject();
		String metacode = cfgdr.getStringValue("TABLECOLUMN");
		String columntype = cfgdr.getStringValue("COLUMNTYPE");
		String aboutcode = cfgdr.getStringValue("ABOUTCODE");
		String formtype = cfgdr.getStringValue("FORMTYPE");
		BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse
				.getInstance().getDictionaryIndex().get(aboutcode);
		int index = 0;
		Object partyDate = null;
		String otherParty = "";
		boolean hasCCP = false;
		for (Iterator iterator = dbrows.iterator(); iterator.hasNext();) {
			DBRow dbrow = (DBRow) iterator.next();
			String id = dbrow.getStringValue("ID");
			String keyvalue = dbrow.getStringValue(metacode);
			// Only the first row's key is tested against 01 and 02; on a match, hasCCP is set and
			// the date is read from that row's A22BK2 column.
			if (index==0) {
				_v.put("id", id);
				_v.put("key", keyvalue);
				if ("01".equals(keyvalue)||"02".equals(keyvalue)) {
					hasCCP = true;
					partyDate = dbrow.getValue("A22BK2");
				}
			} else {
				// Each later row adds its A22BK1 dictionary name plus a 、 separator; the trailing
				// separator is cut off after the loop.
				String pname = dictionary.getName(dbrow.getStringValue("A22BK1"));
				otherParty += (pname + "、");
			}
			index++;
		}
		if (!"".equals(otherParty)) {
			otherParty = otherParty.substring(0, otherParty.length()-1);
		}
		// With one row, the value is the formatted date (or empty) when hasCCP is set, and
		// otherwise that row's party name in parentheses. With other counts, the value is the list
		// of other names, followed by the date in parentheses when hasCCP is set and a date
		// exists, e.g. X、Y(2005.03). An empty list gives () with no id or key.
		if (dbrows.size()==1) {
			if (hasCCP) {
				if (partyDate == null) {
					_v.put("value", "");
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM");
					_v.put("value", sdf.format(partyDate));
				}
			} else {
				String party = dbrows.get(0).getStringValue("A22BK1");
				_v.put("value", "(" + dictionary.getName(party) + ")");
			}
		} else {
			if (hasCCP) {
				if (partyDate == null) {
					_v.put("value", "(" + otherParty + ")");
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM");
					_v.put("value", otherParty + "(" + sdf.format(partyDate) + ")");
				}
			} else {
				_v.put("value", "(" + otherParty + ")");
			}
		}
		return _v;
	}

}
