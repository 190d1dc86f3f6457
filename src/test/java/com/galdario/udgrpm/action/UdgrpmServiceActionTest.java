/*
 * Drives the user, role and permission action through call and checks the BK_UP_* tables and one
 * RS_* table with direct SQL. Most tests first delete the rows their fixed codes could leave,
 * build the case through the save or grant methods, and delete what they made at the end. Relation
 * rows are addressed by a table code, the parent's key column (nodeCode) and its value (nodeID),
 * with the child rows given as JSON in lines. The tree-relation variant takes lines as a
 * comma-separated list of innerNodeCode values instead. Listings go through UnitStateServiceAction
 * with MapSqlGenerate and a sqlKey.
 */
package com.galdario.udgrpm.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Roles, their users, data rules and grants (the BK_UP_* tables) through UdgrpmServiceAction. */
public class UdgrpmServiceActionTest {

	/**
	 * Puts the key method first, so the first argument names the action method. Unlike the other
	 * helpers it does not trim the reply, so tests use contains or trim it themselves.
	 */
	private static String call(String... params) throws Exception {
		String[] p = new String[params.length + 1];
		p[0] = "method";
		System.arraycopy(params, 0, p, 1, params.length);
		return WebTestHelper.post("/UdgrpmServiceAction.do", p);
	}

	@Test
	public void roleWithItsUsersIsSavedAndDeletedWithItsRelations() throws Exception {
		// Clears a role left by an earlier run, because the save below is expected to succeed.
		WebTestHelper.exec("delete from BK_UP_R where RCODE = 'T11R'");
		assertTrue(call("saveUdgrpmTables", "tabCode", "bk_up_r", "lines", "[{\"RCODE\":\"T11R\",\"RNAME\":\"角色\"}]").contains("success:true"));
		// The two users are written as BK_UP_R_U rows of role T11R, which gives the count of 2.
		assertTrue(call("saveUdgrpmTables", "tabCode", "bk_up_r_u", "nodeCode", "RCODE", "nodeID", "T11R", "lines",
				"[{\"UCODE\":\"P0001\"},{\"UCODE\":\"ADMIN\"}]").contains("success:true"));
		assertEquals(2, WebTestHelper.count("select count(*) from BK_UP_R_U where RCODE = 'T11R'"));
		// Only the listed user, ADMIN, is removed from the role; P0001 stays.
		call("deleteUdgrpmTables", "tabCode", "bk_up_r_u", "nodeCode", "RCODE", "nodeID", "T11R", "lines", "[{\"UCODE\":\"ADMIN\"}]");
		assertEquals("P0001", WebTestHelper.value("select UCODE from BK_UP_R_U where RCODE = 'T11R'"));

		// A grant held by the role, so that deleting the role can be seen to remove its grants as
		// well.
		WebTestHelper.exec("insert into BK_UP_P_R (RCODE, PCODE, PMTCODE, RESID, PGRECURSIVE) values ('T11R', 'PRI_MENU_VIEW', 'PRI_MENU', 'T11RES', '0')");
		// One call removes the role together with its user rows and its grants, as the three
		// counts below check.
		assertTrue(call("deleteRoleNodeService", "tabCode", "BK_UP_R", "nodeId", "T11R").contains("success:true"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_UP_R where RCODE = 'T11R'"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_UP_R_U where RCODE = 'T11R'"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_UP_P_R where RCODE = 'T11R'"));
	}

	@Test
	public void aUserIsSavedIntoADepartmentAndAGroupListedThereAndDeleted() throws Exception {
		WebTestHelper.exec("delete from BK_UP_U where UCODE = 'T17U'");
		WebTestHelper.exec("delete from BK_UP_R_G where GCODE = 'T17G'");
		// A new user with login code, password, name and unit; the concat below checks that all
		// four were stored as given.
		assertTrue(call("saveUdgrpmTables", "tabCode", "bk_up_u", "lines",
				"[{\"UCODE\":\"T17U\",\"UPCODE\":\"t17\",\"UPWD\":\"pw\",\"UNAME\":\"用户T17\",\"UNITID\":\"001\"}]").contains("success:true"));
		assertEquals("t17/pw/用户T17/001", WebTestHelper.value("select concat(UPCODE, '/', UPWD, '/', UNAME, '/', UNITID) from BK_UP_U where UCODE = 'T17U'"));
		// A second save of the same UCODE with no other fields is refused.
		assertTrue(call("saveUdgrpmTables", "tabCode", "bk_up_u", "lines", "[{\"UCODE\":\"T17U\"}]").contains("success:false"));
		call("saveUdgrpmTables", "tabCode", "bk_up_u_d", "nodeCode", "DCODE", "nodeID", "T17D", "lines", "[{\"UCODE\":\"T17U\"}]");
		// Here lines is a comma-separated list; the trailing comma after T17U and its absence
		// after T17R are both accepted.
		call("saveUdgrpmTreeRelationTables", "tabCode", "bk_up_u_g", "nodeCode", "GCODE", "nodeID", "T17G", "innerNodeCode", "UCODE", "lines", "T17U,");
		call("saveUdgrpmTreeRelationTables", "tabCode", "bk_up_r_g", "nodeCode", "GCODE", "nodeID", "T17G", "innerNodeCode", "RCODE", "lines", "T17R");
		assertEquals("T17R", WebTestHelper.value("select RCODE from BK_UP_R_G where GCODE = 'T17G'"));
		// The groupUser listing must count exactly one member of T17G, the user just added;
		// totalPorperty is the key as the service spells it.
		String listed = WebTestHelper.post("/UnitStateServiceAction.do", "method", "UnitStateService", "SqlGenerateConfig",
				"com.galdario.udgrpm.action.MapSqlGenerate", "sqlKey", "groupUser", "gcode", "T17G", "start", "0", "limit", "10");
		assertTrue(listed, listed.startsWith("{\"totalPorperty\":1,") && listed.contains("\"UNAME\":\"用户T17\""));

		// The department and group memberships are removed before the user row itself.
		call("deleteUdgrpmTables", "tabCode", "bk_up_u_d", "nodeCode", "DCODE", "nodeID", "T17D", "lines", "[{\"UCODE\":\"T17U\"}]");
		call("deleteUdgrpmTables", "tabCode", "bk_up_u_g", "nodeCode", "GCODE", "nodeID", "T17G", "lines", "[{\"UCODE\":\"T17U\"}]");
		assertTrue(call("deleteUdgrpmTables", "tabCode", "bk_up_u", "lines", "[{\"UCODE\":\"T17U\"}]").contains("success:true"));
		// The three counts added in one query come to 0 only if the user, its department row and
		// its group row are all gone.
		assertEquals(0, WebTestHelper.count("select (select count(*) from BK_UP_U where UCODE = 'T17U') + (select count(*) from BK_UP_U_D "
				+ "where UCODE = 'T17U') + (select count(*) from BK_UP_U_G where UCODE = 'T17U')"));
		WebTestHelper.exec("delete from BK_UP_R_G where GCODE = 'T17G'");
	}

	@Test
	public void theAdministratorCannotBeDeleted() throws Exception {
		// ADMIN is not deleted: the reply carries success:false and the key admindeletefailure,
		// and the row stays.
		String r = call("deleteUdgrpmTables", "tabCode", "bk_up_u", "lines", "[{\"UCODE\":\"ADMIN\"}]");
		assertTrue(r, r.contains("success:false") && r.contains("admindeletefailure"));
		assertEquals(1, WebTestHelper.count("select count(*) from BK_UP_U where UCODE = 'ADMIN'"));
	}

	@Test
	public void dataRuleAndRuleKindsOfARoleAreSavedAndLoaded() throws Exception {
		// A data rule of role T11DR over RS_A01, made of the sql condition, its readable text and
		// a formula.
		call("datapri_save", "mainCode", "RS_A01", "rcode", "T11DR", "nmtype", "", "formula", "f", "sql", "RS_A01.NID='001'",
				"sqltext", "单位001", "setting_store", "[]");
		JSONObject rule = JSONObject.fromObject(call("datapri_load", "mainCode", "RS_A01", "rcode", "T11DR").trim());
		assertEquals("RS_A01.NID='001'", rule.getString("sql"));
		assertEquals("单位001", rule.getString("sqltext"));
		// A role with no saved rule gets {success:false}.
		assertEquals("{success:false}", call("datapri_load", "mainCode", "RS_A01", "rcode", "T11NONE").trim());

		// arrs is sent twice to save two kinds. The next call, with only DEPT, replaces them, so
		// getPriType returns DEPT followed by a comma.
		call("savePriType", "rcode", "T11DR", "arrs", "UN", "arrs", "DEPT");
		call("savePriType", "rcode", "T11DR", "arrs", "DEPT");
		assertEquals("{rtnstr:'DEPT,'}", call("getPriType", "rcode", "T11DR").trim());
	}

	@Test
	public void grantsOfAResourceAreSavedAndShownInTheGrantTree() throws Exception {
		// Removes grants that an earlier run left on T11RES and on unit 001, then recreates group
		// T11G.
		WebTestHelper.exec("delete from BK_UP_P_U where RESID in ('T11RES', '001') and UCODE = 'T11U'");
		WebTestHelper.exec("delete from BK_UP_P_G where RESID = 'T11RES'");
		WebTestHelper.exec("delete from BK_UP_G where GCODE = 'T11G'");
		WebTestHelper.exec("insert into BK_UP_G (GCODE, GNAME) values ('T11G', '组T11')");
		// One group grant and one user grant on T11RES, each with PRI_MENU_VIEW set true. The
		// user's PGRECURSIVE of true is stored as 1.
		String data = "[{\"datatype\":\"group\",\"code\":\"T11G\",\"RESID\":\"T11RES\",\"PMTCODE\":\"PRI_MENU\",\"PRI_MENU_VIEW\":true},"
				+ "{\"datatype\":\"user\",\"code\":\"T11U\",\"RESID\":\"T11RES\",\"PMTCODE\":\"PRI_MENU\",\"PGRECURSIVE\":\"true\",\"PRI_MENU_VIEW\":true}]";
		assertTrue(call("saveGrantInfo", "data", data).contains("success:true"));
		assertEquals("1", WebTestHelper.value("select PGRECURSIVE from BK_UP_P_U where UCODE = 'T11U' and RESID = 'T11RES'"));
		// For this resource and permission type only one entry is expected: the group's, with the
		// group name as its target.
		JSONArray grants = JSONArray.fromObject(call("loadGrantInfo", "PMTCODE", "PRI_MENU", "RESID", "T11RES").trim());
		assertEquals(1, grants.size());
		assertEquals("组T11", grants.getJSONObject(0).getString("target"));
		assertEquals("true", grants.getJSONObject(0).getString("PRI_MENU_VIEW"));

		// the grant tree marks the permissions the user holds on each node
		WebTestHelper.exec("insert into BK_UP_P_U (UCODE, PCODE, PMTCODE, RESID, PGRECURSIVE) values ('T11U', 'PRI_MENU_VIEW', 'PRI_MENU', '001', '1')");
		// Type pu with targetid builds the unit tree for that user. Each permission field and
		// pgrecursive holds checkbox markup, with checked=true where the user holds the grant.
		JSONArray tree = JSONArray.fromObject(call("TreeDataService", "treeconfig", "RS_UN_Treeconfig", "node", "0", "type", "pu",
				"targetid", "T11U", "pmtCode", "PRI_MENU").trim());
		JSONObject unit = tree.getJSONObject(0);
		assertEquals("001", unit.getString("id"));
		assertTrue(unit.getString("PRI_MENU_VIEW").contains("checked=true"));
		assertTrue(unit.getString("pgrecursive").contains("checked=true"));
		// Removes both the tree grant and the grant saved through saveGrantInfo.
		WebTestHelper.exec("delete from BK_UP_P_U where UCODE = 'T11U'");
	}

	@Test
	public void grantsOfAGroupAndADepartmentOfOneNameStayApart() throws Exception {
		WebTestHelper.exec("delete from BK_UP_G where GCODE = 'T11SG'");
		WebTestHelper.exec("delete from BK_UP_D where DCODE = 'T11SD'");
		WebTestHelper.exec("insert into BK_UP_G (GCODE, GNAME) values ('T11SG', '同名')");
		WebTestHelper.exec("insert into BK_UP_D (DCODE, DNAME) values ('T11SD', '同名')");
		// One group and one department with the same name each get a grant on T11SRES; datatype
		// depart sends the second grant to the department's grants.
		assertTrue(call("saveGrantInfo", "data", "[{\"datatype\":\"group\",\"code\":\"T11SG\",\"RESID\":\"T11SRES\",\"PMTCODE\":\"PRI_MENU\",\"PRI_MENU_VIEW\":true},"
				+ "{\"datatype\":\"depart\",\"code\":\"T11SD\",\"RESID\":\"T11SRES\",\"PMTCODE\":\"PRI_MENU\",\"PRI_MENU_VIEW\":true}]").contains("success:true"));
		JSONArray grants = JSONArray.fromObject(call("loadGrantInfo", "PMTCODE", "PRI_MENU", "RESID", "T11SRES").trim());
		// Both entries come back, told apart by their codes.
		assertEquals(2, grants.size());
		assertTrue(grants.toString(), grants.toString().contains("\"code\":\"T11SG\"") && grants.toString().contains("\"code\":\"T11SD\""));
		WebTestHelper.exec("delete from BK_UP_P_G where RESID = 'T11SRES'");
		WebTestHelper.exec("delete from BK_UP_P_D where RESID = 'T11SRES'");
		WebTestHelper.exec("delete from BK_UP_G where GCODE = 'T11SG'");
		WebTestHelper.exec("delete from BK_UP_D where DCODE = 'T11SD'");
	}

	@Test
	public void aNameWithAnApostropheIsLookedUpInTheRoleList() throws Exception {
		WebTestHelper.exec("delete from BK_UP_R where RCODE = 'T11AR'");
		WebTestHelper.exec("insert into BK_UP_R (RCODE, RNAME) values ('T11AR', 'O''Neil角色')");
		// The name O'Neil is sent with its apostrophe as typed, and the role named O'Neil角色 must
		// be the only match.
		String listed = WebTestHelper.post("/UnitStateServiceAction.do", "method", "UnitStateService", "SqlGenerateConfig",
				"com.galdario.udgrpm.action.MapSqlGenerate", "sqlKey", "selectRole", "name", "O'Neil", "rcode", "'ADMIN'", "start", "0", "limit", "10");
		assertTrue(listed, listed.startsWith("{\"totalPorperty\":1,") && listed.contains("\"RCODE\":\"T11AR\""));
		WebTestHelper.exec("delete from BK_UP_R where RCODE = 'T11AR'");
	}

	@Test
	public void treeRelationsAreReplacedAndAGroupIsDeletedWithItsMembers() throws Exception {
		// Again a trailing comma; the two users become two rows of role T11TR.
		call("saveUdgrpmTreeRelationTables", "tabCode", "bk_up_r_u", "nodeCode", "RCODE", "nodeID", "T11TR", "innerNodeCode", "UCODE",
				"lines", "P0001,ADMIN,");
		assertEquals(2, WebTestHelper.count("select count(*) from BK_UP_R_U where RCODE = 'T11TR'"));
		// A second save for the same node replaces its rows and leaves ADMIN alone.
		call("saveUdgrpmTreeRelationTables", "tabCode", "bk_up_r_u", "nodeCode", "RCODE", "nodeID", "T11TR", "innerNodeCode", "UCODE",
				"lines", "ADMIN");
		assertEquals("ADMIN", WebTestHelper.value("select UCODE from BK_UP_R_U where RCODE = 'T11TR'"));
		assertEquals(1, WebTestHelper.count("select count(*) from BK_UP_R_U where RCODE = 'T11TR'"));
		WebTestHelper.exec("delete from BK_UP_R_U where RCODE = 'T11TR'");

		// a table the program has no field definitions for is refused and keeps its rows
		WebTestHelper.exec("delete from BK_UP_P_U where UCODE = 'T31TU'");
		WebTestHelper.exec("insert into BK_UP_P_U (UCODE, PCODE, PMTCODE, RESID) values ('T31TU', 'PRI_MENU_VIEW', 'PRI_MENU', '001')");
		// With bk_up_p_u and empty lines the call fails and the user's existing grant is kept, so
		// a refused replace deletes nothing first.
		assertTrue(call("saveUdgrpmTreeRelationTables", "tabCode", "bk_up_p_u", "nodeCode", "UCODE", "nodeID", "T31TU",
				"innerNodeCode", "RESID", "lines", "").contains("success:false"));
		assertEquals(1, WebTestHelper.count("select count(*) from BK_UP_P_U where UCODE = 'T31TU'"));
		WebTestHelper.exec("delete from BK_UP_P_U where UCODE = 'T31TU'");

		WebTestHelper.exec("delete from BK_UP_G where GCODE = 'T11DG'");
		WebTestHelper.exec("insert into BK_UP_G (GCODE, GNAME) values ('T11DG', '组')");
		WebTestHelper.exec("insert into BK_UP_U_G (UCODE, GCODE) values ('P0001', 'T11DG')");
		// Deleting the group through deleteGroupNodeService also removes its BK_UP_U_G member
		// rows.
		assertTrue(call("deleteGroupNodeService", "tabCode", "BK_UP_G", "nodeId", "T11DG").contains("success:true"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_UP_G where GCODE = 'T11DG'"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_UP_U_G where GCODE = 'T11DG'"));
	}

	@Test
	public void grantsOfAUserAreSavedPerResourceAndListedOverTheResourceTree() throws Exception {
		WebTestHelper.exec("delete from BK_UP_P_U where UCODE = 'T11TU'");
		// otherparam names the permission type, the user, the tree config and the start node,
		// which tells the save whose grants to replace.
		String other = "{\"pmtcode\":\"PRI_MENU\",\"targetid\":\"T11TU\",\"treeconfig\":\"RS_UN_Treeconfig\",\"type\":\"pu\",\"node\":\"0\"}";
		assertTrue(call("saveTargettGrantInfo", "otherparam", other, "records",
				"[{\"rescode\":\"001\",\"pgrecursive\":\"true\",\"PRI_MENU_VIEW\":\"true\"}]").contains("success:true"));
		// A pgrecursive of true is stored as 1, and PRI_MENU_VIEW true becomes a grant on resource
		// 001.
		assertEquals("1", WebTestHelper.value("select PGRECURSIVE from BK_UP_P_U where UCODE = 'T11TU' and RESID = '001'"));
		JSONObject unit = JSONArray.fromObject(call("loadTargetGrantInfo", "pmtcode", "PRI_MENU", "targetid", "T11TU", "treeconfig",
				"RS_UN_Treeconfig", "type", "pu", "node", "0").trim()).getJSONObject(0);
		assertEquals("001", unit.getString("rescode"));
		assertEquals("true", unit.getString("PRI_MENU_VIEW"));
		assertEquals("true", unit.getString("pgrecursive"));
		// saving again replaces the user's grants of that type
		call("saveTargettGrantInfo", "otherparam", other, "records", "[{\"rescode\":\"001\",\"PRI_MENU_VIEW\":\"false\"}]");
		assertEquals(0, WebTestHelper.count("select count(*) from BK_UP_P_U where UCODE = 'T11TU'"));
	}

	@Test
	public void datesOfTheSavedRowsAreKeptAndABlankDateStaysEmpty() throws Exception {
		try {
			// Two RS_A17 rows: the first has a blank A1910, the second has both dates.
			assertTrue(call("saveUdgrpmTables", "tabCode", "rs_a17", "lines", "[{\"ID\":\"T11D1\",\"SID\":\"P0002\",\"A1905\":\"2020-02-02\","
					+ "\"A1910\":\"\"},{\"ID\":\"T11D2\",\"SID\":\"P0002\",\"A1905\":\"2021-03-04\",\"A1910\":\"2022-05-06\"}]").contains("success:true"));
			// The condition a.A1910 is null checks that the blank date was stored as NULL, and the
			// concat checks that each filled date came back unchanged.
			assertEquals("2020-02-02/2021-03-04/2022-05-06", WebTestHelper.value("select concat(a.A1905, '/', b.A1905, '/', b.A1910) from RS_A17 a, RS_A17 b "
					+ "where a.ID = 'T11D1' and b.ID = 'T11D2' and a.A1910 is null"));
		} finally {
			WebTestHelper.exec("delete from RS_A17 where ID in ('T11D1', 'T11D2')");
		}
	}
}
