/*
 * Exercises UnitNelAction.do on a test unit, 0979, that each test gets fresh. The @Before method
 * first runs clean and then inserts the unit. Institutions are added through save, which posts
 * SaveServiceUnit under 0979 and fails the test unless the reply starts with success, so their IDs
 * come from the action itself. People, posts and deeper levels are inserted with SQL, and clean
 * removes them by ID after each test.
 */
package com.lantaria.unitnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Internal institutions of a test unit 0979 (B0198 1): saved, moved, merged, deleted, counted. */
public class UnitNelActionTest {
	private static final String PATH = "/UnitNelAction.do";

	@Before
	public void unit() throws Exception {
		// Cleaning first lets a test start even after a run that stopped before its @After.
		clean();
		WebTestHelper.exec("insert into RS_UNMK (ID, SID, NAME, TYPE, B0198) values ('0979', '0', 'test unit', 'UN', '1')");
	}

	@After
	public void clean() throws Exception {
		// The prefix 0979% covers the unit and every ID beneath it. 0999 and 1000 are the
		// top-level rows of aTopUnitAfter0999Gets1000.
		WebTestHelper.exec("delete from RS_UNMK where ID like '0979%' or ID in ('0999', '1000')");
		WebTestHelper.exec("delete from RS_A01 where ID = 'PT979'");
		WebTestHelper.exec("delete from RS_A02 where ID in ('ZT979', 'ZT978')");
	}

	/**
	 * Returns the reply so that callers can read the new ID from it.
	 */
	private static String save(String name) throws Exception {
		String r = WebTestHelper.post(PATH, "method", "SaveServiceUnit", "tabCode", "RS_UNMK", "SID", "0979", "NAME", name, "TYPE",
				"UM", "B0198", "2");
		assertTrue(r, r.startsWith("{success:true"));
		return r;
	}

	@Test
	public void aNewInstitutionGetsTheNextIdUnderItsParent() throws Exception {
		// A child takes the parent ID plus a three-digit number: first 0979001, then 0979002.
		assertTrue(save("dept A").contains("\"ID\":\"0979001\""));
		assertTrue(save("dept B").contains("\"ID\":\"0979002\""));
		assertEquals("dept B", WebTestHelper.value("select NAME from RS_UNMK where ID='0979002'"));
		// judgeSubUnit reports children for 0979 and none for 0979002.
		assertEquals("{hassub:true}", WebTestHelper.get(PATH, "method", "judgeSubUnit", "NID", "0979").trim());
		assertEquals("{hassub:false}", WebTestHelper.get(PATH, "method", "judgeSubUnit", "NID", "0979002").trim());
		// getRootUnit on 0979001 returns a row with SID 0979 and B0198 2.
		String root = WebTestHelper.get(PATH, "method", "getRootUnit", "NID", "0979001").trim();
		assertTrue(root, root.contains("\"B0198\":\"2\"") && root.contains("\"SID\":\"0979\""));
		// An NID with no row gives success:false.
		assertEquals("{success:false}", WebTestHelper.get(PATH, "method", "getRootUnit", "NID", "0979999").trim());
	}

	@Test
	public void aTopUnitAfter0999Gets1000() throws Exception {
		// A top-level ID is four digits. After 0999 the next is 0999 plus one, 1000, still four
		// digits.
		WebTestHelper.exec("insert into RS_UNMK (ID, SID, NAME, TYPE, B0198) values ('0999', '0', 'last unit', 'UN', '1')");
		String r = WebTestHelper.post(PATH, "method", "SaveServiceUnit", "tabCode", "RS_UNMK", "SID", "0", "NAME", "next unit", "TYPE", "UN",
				"B0198", "1");
		assertTrue(r, r.contains("\"ID\":\"1000\""));
		assertEquals("next unit", WebTestHelper.value("select NAME from RS_UNMK where ID='1000'"));
	}

	@Test
	public void aTransferRenumbersTheInstitutionAndItsSubtreeAndMovesItsPeople() throws Exception {
		save("dept A");
		save("dept B");
		WebTestHelper.exec("insert into RS_UNMK (ID, SID, NAME, TYPE, B0198) values ('0979001001', '0979001', 'group', 'UM', '2')");
		WebTestHelper.exec("insert into RS_A01 (ID, A0101, NID, STATE) values ('PT979', 'tester', '0979001', 1)");
		// Moving 0979001 under 0979002 makes it the first child there, 0979002001. Its own child
		// 0979001001 becomes 0979002001001, so the old prefix is replaced through the whole
		// subtree.
		assertEquals("{success:true}", WebTestHelper.get(PATH, "method", "transferOrg", "NID", "0979001", "TONID", "0979002").trim());
		assertEquals("0979002", WebTestHelper.value("select SID from RS_UNMK where ID='0979002001'"));
		assertEquals("group", WebTestHelper.value("select NAME from RS_UNMK where ID='0979002001001'"));
		assertEquals(0, WebTestHelper.count("select count(*) from RS_UNMK where ID='0979001'"));
		// The person in 0979001 follows the institution to its new ID.
		assertEquals("0979002001", WebTestHelper.value("select NID from RS_A01 where ID='PT979'"));
	}

	@Test
	public void aMergeMovesThePeopleAndRewritesTheirPosts() throws Exception {
		save("dept A");
		save("dept B");
		// MID is set to the merged institution so that its clearing can be seen.
		WebTestHelper.exec("insert into RS_A01 (ID, A0101, NID, MID, STATE) values ('PT979', 'tester', '0979001', '0979001', 1)");
		WebTestHelper.exec("insert into RS_A02 (ID, SID, A0201B, A0215A, A0255, A0281, ORDERNUM) values ('ZT979', 'PT979', '0979001', 'chief', '1', 'Y', 1)");
		// Merging 0979001 into 0979002 moves the post and the person to the target ID, empties
		// MID, and makes A0192 end with the post name.
		assertEquals("{success:true}", WebTestHelper.get(PATH, "method", "mergeOrg", "NID", "0979001", "TONID", "0979002").trim());
		assertEquals("0979002", WebTestHelper.value("select A0201B from RS_A02 where ID='ZT979'"));
		assertEquals("0979002", WebTestHelper.value("select NID from RS_A01 where ID='PT979'"));
		assertEquals("", WebTestHelper.value("select MID from RS_A01 where ID='PT979'"));
		assertTrue(WebTestHelper.value("select A0192 from RS_A01 where ID='PT979'").endsWith("chief"));
	}

	@Test
	public void anInstitutionWithPeopleIsNotDeletableAndAnEmptyOneIsDeleted() throws Exception {
		save("dept A");
		WebTestHelper.exec("insert into RS_A01 (ID, A0101, NID, STATE) values ('PT979', 'tester', '0979001', 1)");
		// judgePerson answers ifdelete:false while a person has NID 0979001.
		assertEquals("{ifdelete:false}", WebTestHelper.get(PATH, "method", "judgePerson", "NID", "0979001").trim());
		WebTestHelper.exec("delete from RS_A01 where ID = 'PT979'");
		assertEquals("{ifdelete:true}", WebTestHelper.get(PATH, "method", "judgePerson", "NID", "0979001").trim());
		// Deletes only after judgePerson allowed it; the row is then gone.
		assertEquals("{success:true}", WebTestHelper.get(PATH, "method", "deleteUnit", "NID", "0979001").trim());
		assertEquals(0, WebTestHelper.count("select count(*) from RS_UNMK where ID='0979001'"));
	}

	@Test
	public void theLeadershipCountsTakeTheCurrentLeadingPostsOfTheUnit() throws Exception {
		// The unit's own person, with A0160 3.
		WebTestHelper.exec("insert into RS_A01 (ID, A0101, NID, STATE, A0160) values ('PT979', 'tester', '0979', 1, '3')");
		// A0201D '1' marks ZT979 as current, against ZT978 below with '0'.
		WebTestHelper.exec("insert into RS_A02 (ID, SID, A0201B, A0201D, A0201E, A0219, A0222) values ('ZT979', 'PT979', '0979', '1', '2', '1', '01')");
		// not current: not counted as a leader
		WebTestHelper.exec("insert into RS_A02 (ID, SID, A0201B, A0201D, A0201E, A0219, A0222) values ('ZT978', 'PT979', '0979', '0', '1', '1', '01')");
		String r = WebTestHelper.get(PATH, "method", "setSpzs", "NID", "0979", "TYPE", "2").trim();
		// Only the current post counts as a leader, giving FZLD 1 and ZZLD 0.
		assertTrue(r, r.contains("\"FZLD\":1") && r.contains("\"ZZLD\":0") && r.contains("\"CGSYBZ\":2"));
	}
}
