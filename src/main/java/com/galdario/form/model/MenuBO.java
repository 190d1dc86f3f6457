package com.galdario.form.model;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.spring.BaseDao;

/**
 * The menus under a menu folder (BK_SYS_MENU), for the pages that hang events on them.
 */
public class MenuBO extends BaseDao {

	/** JSON array of the menus whose parent is fmcode: id, text, handler, in menu order. */
	public String getMenusToAddEvent(String fmcode) {
		// A folder with no menus gives "[]", not an error.
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(
				"select MCODE, MNAME, HANDLER from BK_SYS_MENU where FMCODE = ? order by MORDER", fmcode);
		JSONArray menus = new JSONArray();
		for (Map<String, Object> row : rows) {
			JSONObject menu = new JSONObject();
			menu.put("id", row.get("MCODE"));
			menu.put("text", row.get("MNAME"));
			// A null HANDLER is sent as an empty string, so the page always gets a string for
			// handler.
			menu.put("handler", row.get("HANDLER") == null ? "" : row.get("HANDLER"));
			menus.add(menu);
		}
		return menus.toString();
	}
}
