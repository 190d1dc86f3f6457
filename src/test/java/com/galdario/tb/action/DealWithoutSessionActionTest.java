/*
 * Fetches the unit list file through a fresh client that never logged in, and checks that it holds
 * unit 001's department line.
 */
package com.galdario.tb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The unit list as a text file, given without logging in. */
public class DealWithoutSessionActionTest {
	@Test
	public void theUnitsComeAsOneLineEachWithoutASession() throws Exception {
		WebTestHelper.Client anonymous = new WebTestHelper.Client();
		String r = anonymous.get("/DealWithoutSessionAction.do", "method", "downFile", "unitid", "001", "filename", "unit.txt");
		assertEquals(200, anonymous.status);
		// Re-encoding as ISO-8859-1 gives back the response bytes, which are then decoded as UTF-8
		// so the Chinese name can be matched.
		assertTrue(r, new String(r.getBytes("ISO-8859-1"), "UTF-8").contains("001001 001 办公室 UM"));
	}
}
