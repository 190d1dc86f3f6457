/*
 * Shows a full unit-and-post name for the BaseMap.post column. getConvertValue sorts the rows with
 * EducationComparator, then sends that column to getConvertValueUnit and other columns to
 * CommonExp. getConvertValueUnit takes row rc for id and key and reads the value from FormEditDao.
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

public class UnitEditExp extends CommonExp {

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
			// A blank key gives empty key and value with no DAO call. Otherwise the value is the
			// BaseMap.unitPostF entry of getUpname(uuid), looked up by uuid alone, so it does not
			// depend on the key.
			if (StringUtils.isBlank(keyvalue)) {
				_v.put("key", "");
				_v.put("value", "");
			} else {
				_v.put("key", keyvalue);
				FormEditDao fdao = new FormEditDao();
				Map map = fdao.getUpname(uuid);
				String fullname = (String) map.get(BaseMap.unitPostF);
				_v.put("value", fullname);
			}
			return _v;
		}
		return _v;
	}

}
