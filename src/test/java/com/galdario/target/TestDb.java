package com.galdario.target;

import com.galdario.test.WebTestHelper;

/**
 * Reads back what the jobs wrote. The other tests call WebTestHelper.value / count directly; this stays for
 * com.lantaria.batchData.BatchDataActionTest until it does too.
 */
public final class TestDb {
	private TestDb() {
	}

	public static String value(String query, String... params) throws Exception {
		return WebTestHelper.value(query, params);
	}

	public static int count(String query, String... params) throws Exception {
		return WebTestHelper.count(query, params);
	}
}
