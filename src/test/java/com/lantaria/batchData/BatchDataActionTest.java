/*
 * Posts saveBatchData and editBatchData to BatchDataAction.do and checks RS_A17 directly after
 * each step. The finally block deletes every BATCH row, so a failed assertion leaves nothing
 * behind.
 */
package com.lantaria.batchData;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The same subset row (RS_A17) added to several persons at once, then those rows edited at once. */
public class BatchDataActionTest {

	@Test
	public void rowsAddedForEachPersonThenEditedTogether() throws Exception {
		try {
			// batchStr lists person SIDs separated by a comma and a space. The school text holds
			// an apostrophe and Chinese characters and must be stored exactly as sent.
			String r = WebTestHelper.post("/BatchDataAction.do", "method", "saveBatchData", "tabCode", "RS_A17", "batchStr",
					"BATCH1, BATCH2", "A1905", "2021-09-01", "A1915", "O'Brien 中学");
			assertEquals("{success:true,tips:'Msg.common.success'}", r.trim());
			assertEquals("2021-09-01/O'Brien 中学", WebTestHelper.value("select concat(A1905, '/', A1915) from RS_A17 where SID='BATCH2'"));
			String ids = WebTestHelper.value("select group_concat(ID) from RS_A17 where SID in ('BATCH1','BATCH2')");
			// One new row per listed person, so two IDs come back, and they are reused as batchStr
			// for the edit.
			assertEquals(2, ids.split(",").length);

			// edited texts arrive URL-encoded (the page encodes them once more)
			r = WebTestHelper.post("/BatchDataAction.do", "method", "editBatchData", "tabCode", "RS_A17", "batchStr", ids,
					"A1910", "2022-07-31", "A1915", "%E6%96%B0 50%25");
			assertEquals("{success:true,tips:'Msg.common.success'}", r.trim());
			// Both rows take the new end date, and the text is stored in the form decoded once,
			// with %25 becoming a literal percent sign.
			assertEquals(2, WebTestHelper.count("select count(*) from RS_A17 where SID like 'BATCH_' and A1910='2022-07-31' and A1915='新 50%'"));

			// nothing to set: refused, rows unchanged
			r = WebTestHelper.post("/BatchDataAction.do", "method", "editBatchData", "tabCode", "RS_A17", "batchStr", ids);
			assertEquals("{success:false,tips:'Msg.common.failure'}", r.trim());
			// A table code containing a space is answered with status 500, and the count of two
			// below shows no row was added for BATCH3.
			WebTestHelper.post("/BatchDataAction.do", "method", "saveBatchData", "tabCode", "RS_A17 x", "batchStr", "BATCH3", "A1915", "x");
			assertEquals(500, WebTestHelper.admin().status);
			assertEquals(2, WebTestHelper.count("select count(*) from RS_A17 where SID like 'BATCH%'"));
		} finally {
			// BATCH% also covers BATCH3, should the refused save ever insert it.
			WebTestHelper.exec("delete from RS_A17 where SID like 'BATCH%'");
		}
	}
}
