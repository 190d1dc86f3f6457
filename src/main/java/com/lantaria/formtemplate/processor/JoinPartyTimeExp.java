/*
 * Formats party-membership text for one form row. getConvertValue sorts the rows with
 * EducationComparator and sends only the BaseMap.firstParty column to getConvertValueJp, leaving
 * other columns to CommonExp. getConvertValueJp reads the row at index rc and keeps the first
 * party code as key. It builds the value from the dictionary names of the first, second and third
 * party codes plus the join date.
 */
package com.lantaria.formtemplate.processor;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.map.BaseMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class JoinPartyTimeExp extends CommonExp {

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
		DBRow _dr = null;
		if (dbrows.size() > rc) {
			_dr = dbrows.get(rc);
			_v.put("id", _dr.getStringValue("ID"));
			String keyvalue = _dr.getStringValue(metacode);
			String vvalue = "";
			// The dictionary is found by the config row's ABOUTCODE in the shared
			// DictionaryInstanse index and turns each party code into its name.
			BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse
					.getInstance().getDictionaryIndex().get(aboutcode);
			if (StringUtils.isBlank(keyvalue)) {
				_v.put("key", "");
				_v.put("value", "");
			} else {
				_v.put("key", keyvalue);
				String val = "";
				Object firstdate = _dr.getValue(BaseMap.joinPartyTime);
				String second = _dr.getStringValue(BaseMap.secondParty);
				String third = _dr.getStringValue(BaseMap.thirdParty);
				String fname = dictionary.getName(keyvalue);
				String sname = dictionary.getName(second);
				String tname = dictionary.getName(third);
				fname = fname == null ? "" : fname;
				sname = sname == null ? "" : sname;
				tname = tname == null ? "" : tname;
				// Without a date, the names go in parentheses. The mixed case uses only the first
				// and second names, so with only a third party the result is (F、).
				if (firstdate == null) {
					if ("".equals(sname) && "".equals(tname)) {
						val = "(" + fname + ")";
					} else if (!"".equals(sname) && !"".equals(tname)) {
						val = "(" + fname + "、" + sname + "、" + tname + ")";
					} else {
						val = "(" + fname + "、" + sname + ")";
					}
				} else {
					// A non-null date must be a java.util.Date, or the cast throws. With a date,
					// the first party name is dropped: second X, third Y and a date in March 2005
					// give X、Y(2005.03), and no second or third name gives just 2005.03.
					Date date = (Date) firstdate;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM");
					String datestr = sdf.format(date);
					if ("".equals(sname) && "".equals(tname)) {
						val = datestr;
					} else if (!"".equals(sname) && !"".equals(tname)) {
						val = sname + "、" + tname + "(" + datestr + ")";
					} else {
						val = sname + "(" + datestr + ")";
					}
				}
				_v.put("value", val);
			}
			return _v;
		}
		// Reached when rc is past the end of the list; the object then has no entries.
		return _v;
	}

}
