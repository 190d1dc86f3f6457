package com.galdario.tb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.sf.json.JSONArray;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Export of the report definitions and of a unit's report data into the encrypted package under bak/. */
public class ExpImpActionTest {
	private static final String P = "/ExpImpAction.do";

	private static File newest(String prefix, long since) {
		File[] files = new File("src/main/webapp/bak").listFiles();
		for (File f : files)
			if (f.getName().startsWith(prefix) && f.getName().endsWith(".bkrs") && f.lastModified() >= since)
				return f;
		return null;
	}

	@Test
	public void theReportsOfEachYearAreOfferedWithTheirTables() throws Exception {
		JSONArray years = JSONArray.fromObject(WebTestHelper.post(P, "method", "TbRenwuList").trim());
		JSONArray rpts = years.getJSONObject(0).getJSONArray("children");
		assertEquals("J1601", rpts.getJSONObject(0).getString("id"));
		assertEquals("J1601__J1601002", rpts.getJSONObject(0).getJSONArray("children").getJSONObject(1).getString("id"));
	}

	@Test
	public void theReportDefinitionsAndAUnitsDataArePackedForDownload() throws Exception {
		long since = System.currentTimeMillis() / 1000 * 1000;
		String r = WebTestHelper.post(P, "method", "TbRenwuExportFlow", "RPTIDS", "J1601", "binclude_nrp", "false",
				"binclude_other", "false", "binclude_zjk", "false");
		assertTrue(r, r.contains("BK_TB_CONFIG_CELL") && r.contains("ImpExpAction.do?method=download&fileName="));
		File defs = newest("统计任务", since);
		assertTrue(defs != null && defs.length() > 0);
		r = WebTestHelper.post(P, "method", "DataExportFlow", "RPTID", "J1601", "UNITID", "001", "DATADATE", "2025",
				"includesub", "false");
		assertTrue(r, r.contains("人员变动表</FONT>.............完成"));
		File data = newest("数据上报", since);
		assertTrue(data != null && data.length() > 0);
		defs.delete();
		data.delete();
	}
}
