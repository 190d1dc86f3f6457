/*
 * Shows a name for the BaseMap.rp column. getConvertValue sorts the rows with EducationComparator,
 * then sends that column to getConvertValueRp and other columns to CommonExp. The value is looked
 * up through FormEditDao by uuid, while the row only supplies id and key.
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

public class RpEditExp extends CommonExp {

	@Override
	public Object getConvertValue(ArrayList<DBRow> dbrows, int rc, String uuid,
			DBRow cfgdr) {
		EducationComparator comp = new EducationComparator();
		Collections.sort(dbrows, comp);
		String metacode = cfgdr.getStringValue("TABLECOLUMN");
		if (!BaseMap.rp.equals(metacode))
			return super.getConvertValue(dbrows, rc, uuid, cfgdr);
		else
			return getConvertValueRp(dbrows, rc, uuid, cfgdr);
	}

	public Object getConvertValueRp(ArrayList<DBRow> dbrows, int rc, String uuid,
			DBRow cfgdr) {
		JSONObject _v = new JSONObject();
		DBRow _dr = null;
		if (dbrows.size() > rc) {
			_dr = dbrows.get(rc);
			FormEditDao fdao = new FormEditDao();
			_v.put("id", _dr.getStringValue("ID"));
			String keyvalue = _dr.getStringValue(BaseMap.rp);
			// A blank rp value yields empty key and value without a lookup. Otherwise the value is
			// the A14Z101 entry of the map from getUpname(uuid), whatever non-blank key the row
			// holds.
			if (StringUtils.isBlank(keyvalue)) {
				_v.put("key", "");
				_v.put("value", "");
			} else {
				_v.put("key", keyvalue);
				Map map = fdao.getUpname(uuid);
				String name = (String) map.get("A14Z101");
				_v.put("value", name);
			}
			return _v;
		}
		return _v;
	}

}
