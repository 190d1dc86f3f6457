/*
 * Translates field headings and coded values through the shared dictionary registry, using keys
 * built as FIELDID_TABCODE in upper case. Export stores the data flag and table code, then
 * loadConfig fills index_h with the code of each targetment_manage row whose fcode matches the
 * table and that is neither marked isvali 'false' nor of formtype HIDDEN. loadHeadValue and
 * loadDicValue read tabCode, so Export must have set it first.
 */
package com.altedor.export;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public abstract class ExportAbstract implements ExportInterface {
	public static SimpleDateFormat df_datetime = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * Full date and time, including seconds.
	 */
	public static SimpleDateFormat df_dateString = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static SimpleDateFormat df_date = new SimpleDateFormat(
			"yyyy-MM-dd");

	public OutputStream out;

	public boolean bdata = false;

	public String tabCode = null;

	public Hashtable index_h = null;

	public BaseBO bo = null;

	public ArrayList cols;

	public int rowcount = 0;

	/**
	 * Finds the code dictionary named in SYSTARDIC for this field and table, then maps the value
	 * through it; a null or empty value gives "", and a missing dictionary or unknown code keeps
	 * the text unchanged.
	 */
	public String loadDicValue(String value, String FieldID) {
		BaseDictionary dictionary = (BaseDictionary) DictionaryInstanse
				.getInstance().getDictionaryIndex().get("SYSTARDIC");
		String dicname = dictionary.getName(FieldID.toUpperCase() + "_"
				+ tabCode.toUpperCase());

		if (value == null || value.equals("")) {
			return "";
		}
		if (dicname == null || dicname.equals("")) {
			return value;
		} else {
			dictionary = (BaseDictionary) DictionaryInstanse.getInstance()
					.getDictionaryIndex().get(dicname);
			if (dictionary == null)
				return value;

			// multiple comma-separated values are translated one by one
			if (value.indexOf(",") >= 0) {
				String rs = "";
				// For "A,B" where only A maps to X, the result is "X,B"; split drops trailing
				// empty pieces.
				String[] params = value.split(",");
				if (params.length > 0) {
					for (int i = 0; i < params.length; i++) {
						if (i > 0)
							rs += ",";
						String param = params[i];
						String vs = dictionary.getName(param);
						rs += vs == null ? param : vs;
					}
					return rs;
				} else
					return rs;
			} else {
				String vs = dictionary.getName(value);
				return vs == null ? value : vs;
			}
		}
	}

	/**
	 * Heading from SYSTARHEAD under FIELDID_TABCODE, falling back to the raw field ID.
	 */
	public String loadHeadValue(String FieldID) {
		FlatDictionary dictionary = (FlatDictionary) DictionaryInstanse
				.getInstance().getDictionaryIndex().get("SYSTARHEAD");
		String headname = dictionary.getName(FieldID.toUpperCase() + "_"
				+ tabCode.toUpperCase());

		return headname == null ? FieldID : headname;
	}

	/*
	 * bdata... if true, system will export data of current. else it export
	 * definition for user.
	 */
	public void Export(boolean _bdata, String _tabCode) throws Exception {
		this.bdata = _bdata;
		this.tabCode = _tabCode;
		loadConfig(tabCode);
	}

	public String selectQuery = "select t.code from targetment_manage t where t.fcode=? and t.isvali!='false' and t.formtype!='HIDDEN'";

	public void loadConfig(String _tabCode) {
		// Replaced before the null check, so a null table code leaves an empty index.
		index_h = new Hashtable();
		if (_tabCode == null)
			return;
		List Params = new ArrayList();
		Params.add(_tabCode);
		Collection co = BaseBO.getInstance().output(selectQuery, Params.toArray());
		for (Iterator it = co.iterator(); it.hasNext();) {
			DBRow row = (DBRow) it.next();
			String code = (String) row.getField("CODE").getValue();
			index_h.put(code, "true");
		}
	}
}
