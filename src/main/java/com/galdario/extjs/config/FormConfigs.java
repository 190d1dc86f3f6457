package com.galdario.extjs.config;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.galdario.target.pojo.TargetmentManage;

/**
 * The Ext form of a list of fields (TargetmentManage): the reader's field list and the form's
 * items laid out in a number of columns.
 */
public class FormConfigs {
	private List<TargetmentManage> fields = new ArrayList<TargetmentManage>();
	private int column = 1;

	/** Appends the fields of list (TargetmentManage rows) to the form. */
	public void AddConfig(List list) {
		if (list != null)
			fields.addAll(list);
	}

	public void setColumn(int column) {
		// Values below 1 become 1, which also keeps the modulo and 1.0 / column in getItemstr from
		// dividing by zero.
		this.column = column < 1 ? 1 : column;
	}

	/** The reader's fields: [{name:CODE,mapping:CODE}, ...]. */
	public String getReaderstr() {
		JSONArray reader = new JSONArray();
		for (TargetmentManage tm : fields) {
			JSONObject f = new JSONObject();
			f.put("name", tm.getId().getCode());
			f.put("mapping", tm.getId().getCode());
			reader.add(f);
		}
		return reader.toString();
	}

	/** The form's items: one column layout of column columns, the visible fields dealt to them in turn, hidden fields apart. */
	public String getItemstr() {
		JSONArray cols = new JSONArray();
		JSONArray hidden = new JSONArray();
		List<JSONArray> colItems = new ArrayList<JSONArray>();
		for (int i = 0; i < column; i++)
			colItems.add(new JSONArray());
		int n = 0;
		for (TargetmentManage tm : fields) {
			JSONObject f = new JSONObject();
			// A null form type means TEXT; any type not matched below also becomes a textfield.
			String type = tm.getFormtype() == null ? "TEXT" : tm.getFormtype().toUpperCase();
			f.put("name", tm.getId().getCode());
			if ("HIDDEN".equals(type)) {
				f.put("xtype", "hidden");
				hidden.add(f);
				continue;
			}
			f.put("xtype", "DATE".equals(type) ? "datefield" : "NUMBER".equals(type) ? "numberfield"
					: "SELECT".equals(type) ? "combo" : "textfield");
			f.put("fieldLabel", tm.getName());
			// Round-robin: with 3 columns, fields 0, 3 and 6 go to the first column, and 1, 4 and
			// 7 to the second.
			colItems.get(n++ % column).add(f);
		}
		for (JSONArray items : colItems) {
			JSONObject col = new JSONObject();
			// Columns share the width evenly, e.g. 1.0 / 3 ≈ 0.333 each.
			col.put("columnWidth", 1.0 / column);
			col.put("layout", "form");
			col.put("items", items);
			cols.add(col);
		}
		JSONObject layout = new JSONObject();
		layout.put("layout", "column");
		layout.put("items", cols);
		JSONArray all = new JSONArray();
		all.add(layout);
		// Hidden fields come after the column layout and take no place in it.
		all.addAll(hidden);
		return all.toString();
	}
}
