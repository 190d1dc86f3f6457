/*
 * Replaces the A19A0 column's value with a resume message: getConvertValue sends that column to
 * getConvertValueRe and all other columns to CommonExp, without sorting the rows.
 */
package com.lantaria.formtemplate.processor;

import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.FormEditDao;

import java.util.ArrayList;

import net.sf.json.JSONObject;

public class ResumeSLExp extends CommonExp {

	@Override
	public Object getConvertValue(ArrayList<DBRow> dbrows, int rc, String uuid,
			DBRow cfgdr) {
		EducationComparator comp = new EducationComparator();
		String metacode = cfgdr.getStringValue("TABLECOLUMN");
		if (!"A19A0".equals(metacode))
			return super.getConvertValue(dbrows, rc, uuid, cfgdr);
		else
			return getConvertValueRe(dbrows, rc, uuid, cfgdr);
	}

	public Object getConvertValueRe(ArrayList<DBRow> dbrows, int rc, String uuid,
			DBRow cfgdr) {
		JSONObject _v = new JSONObject();
		DBRow _dr = null;
		// Both id and key are the row's ID. The message comes from FormEditDao.getResumeMsg by
		// uuid alone, so it does not depend on the row's contents. An rc past the end gives an
		// empty object.
		if (dbrows.size() > rc) {
			_dr = dbrows.get(rc);
			_v.put("id", _dr.getStringValue("ID"));
			_v.put("key", _dr.getStringValue("ID"));
			FormEditDao fdao = new FormEditDao();
			String msg = fdao.getResumeMsg(uuid);
			_v.put("value", msg);
			return _v;
		}
		return _v;
	}

}
