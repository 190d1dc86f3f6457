package com.galdario.form.action;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONArray;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The menus under a folder, for the pages that hang events on them (/FormMenuAction.do: /MenuAction.do is core's). */
public class MenuActionTest {

	@Test
	public void theMenusOfAFolderInOrder() throws Exception {
		// The reply is trimmed before it is parsed as a JSON array.
		JSONArray top = JSONArray.fromObject(WebTestHelper.get("/FormMenuAction.do", "method", "getMenusToAddEvent").trim());
		assertEquals(WebTestHelper.count("select count(*) from BK_SYS_MENU where FMCODE='BK_ROOT'"), top.size());
		// The first menu returned must be the one with the lowest MORDER under BK_ROOT.
		assertEquals(WebTestHelper.value("select MCODE from BK_SYS_MENU where FMCODE='BK_ROOT' order by MORDER limit 1"),
				top.getJSONObject(0).getString("id"));
		// a folder with no menus
		assertEquals(WebTestHelper.count("select count(*) from BK_SYS_MENU where FMCODE='menu_dtdo'"),
				JSONArray.fromObject(WebTestHelper.get("/FormMenuAction.do", "method", "getMenusDTDOToAddEvent").trim()).size());
	}
}
