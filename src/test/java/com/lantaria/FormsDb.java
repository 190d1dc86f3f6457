package com.lantaria;

import com.galdario.test.WebTestHelper;

/**
 * Sets up and removes rows. The other tests call WebTestHelper.exec directly; this stays for
 * com.lantaria.batchData.BatchDataActionTest until it does too.
 */
public final class FormsDb {
	private FormsDb() {
	}

	public static void exec(String sql, String... params) throws Exception {
		WebTestHelper.exec(sql, params);
	}
}
