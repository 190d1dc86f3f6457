/*
 * Drives PersonServiceAction.do through WebTestHelper posts and checks both the reply text and the
 * database rows that the call leaves. Replies are matched as text because they use unquoted keys
 * such as success:true. Each test that writes data removes it in a finally block, either through
 * the action or by direct SQL. This keeps the seeded persons P0001 and P0002 as the other tests
 * expect them.
 */
package com.lantaria.person.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Saving a person's record and its subset rows through the metadata of TARGETMENT_MANAGE. */
public class PersonServiceActionTest {

	@Test
	public void savesANewSubsetRowThenEditsIt() throws Exception {
		// create on RS_A17 with SID P0002 adds one subset row for that person.
		String r = WebTestHelper.post("/PersonServiceAction.do", "method", "savePersonService", "tabCode", "RS_A17", "new_or_edit", "create",
				"SID", "P0002", "A1905", "2018-01-01", "A1915", "县政府", "A1920", "科长");
		assertTrue(r, r.contains("success:true"));
		// The new row's JSON sits between "newrow:" (7 characters, hence +7) and ",errormsg". Its
		// ID drives the later edit and the cleanup.
		String id = JSONObject.fromObject(r.substring(r.indexOf("newrow:") + 7, r.indexOf(",errormsg")).trim()).getString("ID");
		try {
			assertEquals("县政府", WebTestHelper.value("select A1915 from RS_A17 where ID=? and SID='P0002'", id));
			assertEquals("2018-01-01", WebTestHelper.value("select A1905 from RS_A17 where ID=?", id));
			// edit with the same ID must update in place. The later count of 1 for P0002 shows
			// that no second row was made.
			r = WebTestHelper.post("/PersonServiceAction.do", "method", "savePersonService", "tabCode", "RS_A17", "new_or_edit", "edit",
					"ID", id, "SID", "P0002", "A1905", "2018-01-01", "A1915", "市政府", "A1920", "处长");
			assertTrue(r, r.contains("success:true"));
			assertEquals("市政府", WebTestHelper.value("select A1915 from RS_A17 where ID=?", id));
			assertEquals(1, WebTestHelper.count("select count(*) from RS_A17 where SID='P0002'"));
		} finally {
			// Removed through the action, so the row goes even when an assertion above failed.
			WebTestHelper.post("/PersonServiceAction.do", "method", "RemoveNodeService", "tabCode", "RS_A17", "nodeId", id);
		}
	}

	@Test
	public void aNewPersonWithAWrongIdentityCardIsRefused() throws Exception {
		// The count is taken first so the refusal can be shown to write nothing.
		int before = WebTestHelper.count("select count(*) from RS_A01");
		String r = WebTestHelper.post("/PersonServiceAction.do", "method", "savePersonService", "tabCode", "RS_A01", "new_or_edit", "create",
				"A0101", "赵六", "NID", "001", "STATE", "1", "A0184", "110105194912310029");
		assertTrue(r, r.contains("success:false"));
		assertTrue(r, r.contains("身份证错误"));
		assertEquals(before, WebTestHelper.count("select count(*) from RS_A01"));
	}

	@Test
	public void theTabsAreTheSubsetsOfTheTable() throws Exception {
		// The whole reply is compared, so the item list must hold exactly this one subset with
		// these three fields in this order.
		assertEquals("{items:[{\"code\":\"RS_A17\",\"codeName\":\"工作经历\",\"isreport\":\"0\"}]}",
				WebTestHelper.post("/PersonServiceAction.do", "method", "GetBottomTabsService", "tabCode", "RS_A01").trim());
	}

	@Test
	public void personsAreTakenOverFromIdentityCardsOnce() throws Exception {
		// A blank 28x22 PNG, base64-encoded into BASE64PHOTO, gives the card a photo to store.
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(28, 22, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		String card = "[{ID:'CARD1',A0101:'王五',A0104:'1',A0121:'01',A0107:'1980-05-06',A0184:'110105198005060012',BASE64PHOTO:'"
				+ java.util.Base64.getEncoder().encodeToString(png.toByteArray()) + "'}]";
		// The birth-year folder that the photo lands in. It is deleted in finally together with
		// the rows.
		java.io.File dir = new java.io.File("src/main/webapp/images/userPhoto/1980");
		try {
			String r = WebTestHelper.post("/PersonServiceAction.do", "method", "saveSynCardData", "IMGCHECKED", "TRUE", "JSONDATA", card);
			// INBASE 1 in the reply marks the card as taken in.
			assertTrue(r, r.contains("success:true") && r.contains("\"INBASE\":\"1\""));
			assertEquals("王五/1980-05-06/001", WebTestHelper.value("select concat(A0101, '/', A0107, '/', NID) from RS_A01 where ID='CARD1'"));
			// The photo path is built from the birth date, split as 1980/05/06, and then the
			// identity number. The file under it is x.jpg.
			String path = "images/userPhoto/1980/05/06/110105198005060012/";
			assertEquals(path + "x.jpg", WebTestHelper.value("select PICPATH from RS_A01_USERPIC where USERSID='CARD1'"));
			assertTrue(new java.io.File("src/main/webapp/" + path + "x.jpg").isFile());

			// The same card sent again is refused, so a person is taken over only once.
			r = WebTestHelper.post("/PersonServiceAction.do", "method", "saveSynCardData", "IMGCHECKED", "TRUE", "JSONDATA", card);
			assertTrue(r, r.contains("success:false") && r.contains("该人员已存在"));
		} finally {
			org.apache.commons.io.FileUtils.deleteQuietly(dir);
			WebTestHelper.exec("delete from RS_A01_USERPIC where USERSID='CARD1'");
			WebTestHelper.exec("delete from RS_A01 where ID='CARD1'");
		}
	}

	@Test
	public void theLeadershipMembersOfAUnitOrDepartmentAreListed() throws Exception {
		// P0001 (unit 001) is a member by A0760; P0002 (department 001001) has A0770 '1', which is no membership
		WebTestHelper.exec("insert into RS_A07 (ID, SID, SYS001, A0760, A0770) values ('T17L1', 'P0001', 1, '1', null), ('T17L2', 'P0002', 1, null, '1')");
		try {
			// For unit 001, data holds only P0001.
			String unit = WebTestHelper.postMethod("/PersonServiceAction.do", "getSubLdbzUser", "node", "001");
			assertEquals("[{\"CODE\":\"P0001\",\"NAME\":\"张三\"}]", JSONObject.fromObject(unit).getJSONArray("data").toString());
			// Department 001001 yields no one, although P0002 has A0770 set.
			String dept = WebTestHelper.postMethod("/PersonServiceAction.do", "getSubLdbzUser", "node", "001001");
			assertEquals(0, JSONObject.fromObject(dept).getJSONArray("data").size());
		} finally {
			// Both inserted rows share the T17L prefix, so a single LIKE removes them.
			WebTestHelper.exec("delete from RS_A07 where ID like 'T17L%'");
		}
	}

	@Test
	public void anOrderListWithARowLackingItsOrderIsNotSaved() throws Exception {
		// The second row has no ZJORDER.
		String r = WebTestHelper.post("/PersonServiceAction.do", "method", "SaveOrUpdateZJOrderService", "JSONDATA",
				"[{CODE:'A0101',ZJORDER:'DESC'},{CODE:'NID'}]");
		assertEquals("{success:false}", r.trim());
		// The whole list is refused: not even the complete first row is saved.
		assertEquals(0, WebTestHelper.count("select count(*) from BK_SYS_CONFIG where FCODE='BK_RS_ORDER' and CODE='A0101'"));
	}
}
