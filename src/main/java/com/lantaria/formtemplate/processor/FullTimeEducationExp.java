/*
 * Builds the display value for education columns of a form. getConvertValue sorts the rows with
 * EducationComparator and reads the configured column (TABLECOLUMN), then sends it either to
 * CommonExp or to getConvertValueA. Under system type SL only the specialty column takes the
 * custom path; otherwise the school, specialty, education and degree columns do. getConvertValueA
 * picks one row and returns a JSONObject with id, key and value, where school and specialty may be
 * merged into one text.
 */
package com.lantaria.formtemplate.processor;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.map.BaseMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class FullTimeEducationExp extends CommonExp {

	@Override
	public Object getConvertValue(ArrayList<DBRow> dbrows, int rc, String uuid,
			DBRow cfgdr) {
		// Read from the JGlobals property JGlobals.systype; only the exact string SL selects the
		// narrower branch below.
		String systype = JGlobals.getInstance().getProperty("JGlobals.systype");
		EducationComparator comp = new EducationComparator();
		// Sorting reorders the caller's list in place, so both the first-match loop in
		// getConvertValueA and the rc index follow the comparator's order.
		Collections.sort(dbrows, comp);
		String metacode = cfgdr.getStringValue("TABLECOLUMN");
		if ("SL".equals(systype)) {
			if (!BaseMap.specialtyName.equals(metacode))
				return super.getConvertValue(dbrows, rc, uuid, cfgdr);
			else
				return getConvertValueA(dbrows, rc, uuid, cfgdr);
		} else {
			if (!BaseMap.specialtyName.equals(metacode)&&!BaseMap.schoolName.equals(metacode)
					&&!BaseMap.educationName.equals(metacode)&&!BaseMap.degreeName.equals(metacode))
				return super.getConvertValue(dbrows, rc, uuid, cfgdr);
			else
				return getConvertValueA(dbrows, rc, uuid, cfgdr);
		}
		
	}

	public Object getConvertValueA(ArrayList<DBRow> dbrows, int rc, String uuid,
			DBRow cfgdr) {
		JSONObject _v = new JSONObject();
		String metacode = cfgdr.getStringValue("TABLECOLUMN");
		DBRow _dr = null;
		// when set, school and specialty are written together in one value
		boolean dift = false;
		// With zero or several rows, rc is ignored. The loop takes the first sorted row whose
		// education (for school and education columns) or degree (for specialty and degree
		// columns) is non-empty, and clears dift when that row also has the other field. With no
		// rows nothing is picked, so key and value come back empty.
		if (dbrows.size()!=1) {
			dift = true;
			for (Iterator iterator = dbrows.iterator(); iterator.hasNext();) {
				DBRow dbrow = (DBRow) iterator.next();
				if (metacode.equals(BaseMap.schoolName)||metacode.equals(BaseMap.educationName)) {
					String edu = dbrow.getStringValue(BaseMap.education);
					String deg = dbrow.getStringValue(BaseMap.degree);
					if (edu!=null && !"".equals(edu)) {
						_dr = dbrow;
						if (deg != null && !"".equals(deg))
							dift = false;
						break;
					}
				}
				if (metacode.equals(BaseMap.specialtyName)||metacode.equals(BaseMap.degreeName)) {
					String edu = dbrow.getStringValue(BaseMap.education);
					String deg = dbrow.getStringValue(BaseMap.degree);
					if (deg!=null && !"".equals(deg)) {
						_dr = dbrow;
						if (edu != null && !"".equals(edu))
							dift = false;
						break;
					}
				}
			}
			
		} else {
			// A single row only matches rc 0; any other rc returns an object with no entries.
			if (dbrows.size() > rc) _dr = dbrows.get(rc);
			else return _v;
		}
		if (_dr==null) {
			_v.put("key", "");
			_v.put("value", "");
			return _v;
		}
		_v.put("id", _dr.getStringValue("ID"));
		String keyvalue = null;
		// School and specialty fall back to each other only when the column is null; a blank
		// string is kept and then yields empty key and value.
		if (metacode.equals(BaseMap.schoolName)) {
			keyvalue = _dr.getStringValue(BaseMap.schoolName);
			if (keyvalue==null) keyvalue = _dr.getStringValue(BaseMap.specialtyName);
		} else if (metacode.equals(BaseMap.specialtyName)) {
			keyvalue = _dr.getStringValue(BaseMap.specialtyName);
			if (keyvalue==null) keyvalue = _dr.getStringValue(BaseMap.schoolName);
		} else if (metacode.equals(BaseMap.educationName)) {
			keyvalue = _dr.getStringValue(BaseMap.educationName);
		} else if (metacode.equals(BaseMap.degreeName)) {
			keyvalue = _dr.getStringValue(BaseMap.degreeName);
		}
		String vvalue = "";
		if (StringUtils.isBlank(keyvalue)) {
			_v.put("key", "");
			_v.put("value", "");
		} else {
			_v.put("key", keyvalue);
			String val = "";
			if (metacode.equals(BaseMap.schoolName)||metacode.equals(BaseMap.specialtyName)) {
				String vs = _dr.getStringValue(BaseMap.specialtyName);
				vvalue = vs == null ? "" : vs;
				String schoolname = _dr.getStringValue(BaseMap.schoolName);
				schoolname = schoolname == null ? ""
						: schoolname;
				// Example: school A and specialty B with dift set give AB专业; an empty specialty
				// drops the suffix, giving A alone.
				if (dift) {
					String speci = "".equals(vvalue) ? "" : vvalue + "专业";
					val = schoolname + speci;
				} else {
					if (metacode.equals(BaseMap.schoolName)) {
						val = schoolname;
					} else if (metacode.equals(BaseMap.specialtyName)) {
						val = vvalue+"专业";
					}
				}
				
			}else if (metacode.equals(BaseMap.educationName)) {
				String vs = _dr.getStringValue(BaseMap.educationName);
				val = vs == null ? "" : vs;
			}else if (metacode.equals(BaseMap.degreeName)) {
				String vs = _dr.getStringValue(BaseMap.degreeName);
				val = vs == null ? "" : vs;
			}
			_v.put("value", val);
		}
		return _v;
	}

}
