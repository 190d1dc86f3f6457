/*
 * Sorts the rows with EducationComparator and sends only the BaseMap.post column to
 * getConvertValueUnit, other columns to CommonExp. getConvertValueUnit builds the value from the
 * same row it takes id and key from, with no DAO lookup.
 */
package com.lantaria.formtemplate.processor;

import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.map.BaseMap;

import java.util.ArrayList;
import java.util.Collections;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class UnitPostSLExp extends CommonExp {

	@Override
	public Object getConvertValue(ArrayList<DBRow> dbrows, int rc, String uuid,
			DBRow cfgdr) {
		EducationComparator comp = new EducationComparator();
		Collections.sort(dbrows, comp);
		String metacode = cfgdr.getStringValue("TABLECOLUMN");
		if (!BaseMap.post.equals(metacode))
			return super.getConvertValue(dbrows, rc, uuid, cfgdr);
		else
			return getConvertValueUnit(dbrows, rc, uuid, cfgdr);
	}

	public Object getConvertValueUnit(ArrayList<DBRow> dbrows, int rc, String uuid,
			DBRow cfgdr) {
		JSONObject _v = new JSONObject();
		String metacode = cfgdr.getStringValue("TABLECOLUMN");
		DBRow _dr = null;
		if (dbrows.size() > rc) {
			_dr = dbrows.get(rc);
			_v.put("id", _dr.getStringValue("ID"));
			String keyvalue = _dr.getStringValue(metacode);
			if (StringUtils.isBlank(keyvalue)) {
				_v.put("key", "");
				_v.put("value", "");
			} else {
				_v.put("key", keyvalue);
				// The value joins columns A0711 and A0704 of the same row with no separator, a
				// null column counting as empty; e.g. P and Q give PQ. An rc past the end returns
				// an empty object.
				String uptxt = "";
				String rzjg = _dr.getStringValue("A0711");
				uptxt = rzjg == null ? "" : rzjg;
				String zwmc = _dr.getStringValue("A0704");
				uptxt += (zwmc == null ? "" : zwmc);
				_v.put("value", uptxt);
			}
			return _v;
		}
		return _v;
	}

}
