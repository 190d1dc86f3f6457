/*
 * Exercises two endpoints. One is UpNumberAction, which moves the stored serial index of a
 * business code only when the posted number is the next free one. The other is
 * ReferenceTargetsAction, which stores the tables chosen for a business code and splits the tables
 * under a parent node into chosen and unchosen lists.
 */
package com.lantaria.usualOperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Serial numbers of business code RS_DA for unit 001 and the tables a unit picks for a business code. */
public class UpNumberActionTest {

	@Test
	public void aNumberIsTakenOnceOnly() throws Exception {
		// Reads the current stored index, so the test works whatever earlier runs left behind.
		int index = WebTestHelper.count("select NUMINDEX from BK_RS_UPNUMBER where OPERCODE='RS_DA' and XZQHCODE='001'");
		// Builds the next number with the index padded to four digits; an index of 41 gives
		// RS-202601-0042.
		String number = "RS-202601-" + String.format("%04d", index + 1);
		String r = WebTestHelper.post("/UpNumberAction.do", "method", "updateNumberIndex", "operCode", "RS_DA", "numberStr", number);
		assertEquals("{success:true,tips:'Msg.common.success'}", r.trim());
		assertEquals(index + 1, WebTestHelper.count("select NUMINDEX from BK_RS_UPNUMBER where OPERCODE='RS_DA' and XZQHCODE='001'"));
		// the same number again: someone took it already
		r = WebTestHelper.post("/UpNumberAction.do", "method", "updateNumberIndex", "operCode", "RS_DA", "numberStr", number);
		assertEquals("{success:false,tips:'Msg.common.failure'}", r.trim());
		// The refused request leaves the index one above its starting value.
		assertEquals(index + 1, WebTestHelper.count("select NUMINDEX from BK_RS_UPNUMBER where OPERCODE='RS_DA' and XZQHCODE='001'"));
	}

	@Test
	public void chosenTablesMoveFromTheLeftListToTheRight() throws Exception {
		// Stores RS_A17 as the only chosen table of the test code RT_TEST.
		String r = WebTestHelper.post("/ReferenceTargetsAction.do", "method", "saveDefineTarget", "operCode", "RT_TEST", "TARGETS", "RS_A17");
		assertTrue(r, r.contains("success:true"));
		assertEquals("{'totalPorperty':'1', 'data':[{\"id\":\"RS_A17\",\"text\":\"工作经历\"}]}",
				WebTestHelper.post("/ReferenceTargetsAction.do", "method", "getRightTargets", "operCode", "RT_TEST", "fnode", "RS_A01").trim());
		// Under RS_A01 the left list holds what is not chosen: the parent table RS_A01 itself.
		assertEquals("{'totalPorperty':'1', 'data':[{\"id\":\"RS_A01\",\"text\":\"人员基本信息\"}]}",
				WebTestHelper.post("/ReferenceTargetsAction.do", "method", "getLeftTargets", "operCode", "RT_TEST", "fnode", "RS_A01").trim());
		assertEquals(1, WebTestHelper.count("select count(*) from BK_RS_REFERENCE_TARGET where OPERCODE='RT_TEST'"));
	}
}
