package com.galdario.tb;

import com.galdario.test.WebTestHelper;

/**
 * The tb tests' own rows: test units TB9 (root, no parent in the tree) with TB9001/TB9002 under it,
 * their report data.
 */
public final class TbDb {
	private TbDb() {
	}

	/** Units TB9 (root) > TB9001, TB9002 and, for each, two rows of J1601001 in 2025: {row1 J1, J2, row2 J1, J2}. */
	public static void units(double[]... data) throws Exception {
		clean();
		WebTestHelper.exec("insert into RS_UNMK (ID, SID, NAME, TYPE, STATE, UORDER) values ('TB9', 'TB9ROOT', '测试汇总单位', 'UN', 1, 1),"
				+ " ('TB9001', 'TB9', '测试单位一', 'UN', 1, 1), ('TB9002', 'TB9', '测试单位二', 'UN', 1, 2)");
		String[] ids = { "TB9", "TB9001", "TB9002" };
		for (int u = 0; u < data.length; u++)
			for (int r = 0; r < 2; r++)
				WebTestHelper.exec("insert into J1601001 (ROWSID, UNITID, DATADATE, J1, J2) values (?, ?, '2025', ?, ?)", "" + (r + 1), ids[u],
						"" + data[u][2 * r], "" + data[u][2 * r + 1]);
	}

	public static void clean() throws Exception {
		WebTestHelper.exec("delete from RS_UNMK where ID like 'TB9%'");
		for (String t : new String[] { "J1601001", "J1601002", "PROOFREAD", "BK_TB_TABLEPROOFREAD", "REPORTDESC" })
			WebTestHelper.exec("delete from " + t + " where UNITID like 'TB9%'");
		WebTestHelper.exec("delete from BK_TB_SEL_UN where AD_UN_CODE like 'TB9%'");
	}
}
