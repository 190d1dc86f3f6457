package com.lantaria.person.action;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Deleting a subset's rows of the persons a query finds (VIEW_Q_RS, condition on the name). */
public class PersonQuerySeriveceActionTest {

	private static String deleteRows(String subsets) throws Exception {
		return WebTestHelper.post("/PersonQuerySeriveceAction.do", "method", "deleteQueryZJ", "queryCode", "VIEW_Q_RS", "queryUuid", "q1",
				"ZJCODE", subsets, "sqltext", URLEncoder.encode("RS_A01.A0101 like '%李%'", "UTF-8")).trim();
	}

	@Test
	public void deletesTheSubsetRowsOfTheFoundPersonsOnly() throws Exception {
		int others = WebTestHelper.count("select count(*) from RS_A17 where SID<>'P0002'");
		WebTestHelper.post("/PersonServiceAction.do", "method", "savePersonService", "tabCode", "RS_A17", "new_or_edit", "create", "SID",
				"P0002", "A1915", "县政府");
		assertEquals(1, WebTestHelper.count("select count(*) from RS_A17 where SID='P0002'"));
		assertEquals("{ \"success\":true, \"msg\":\"\" }", deleteRows("RS_A17"));
		assertEquals(0, WebTestHelper.count("select count(*) from RS_A17 where SID='P0002'"));
		assertEquals(others, WebTestHelper.count("select count(*) from RS_A17 where SID<>'P0002'"));
	}

	@Test
	public void aSubsetThatIsNoTableNameIsRefused() throws Exception {
		assertEquals("{ \"success\":false, \"msg\":\"数据库操作异常，事务已回滚！\" }", deleteRows("RS_A17 where 1=1 or SID"));
	}

	@Test
	public void theQuerysConditionIsGivenAsAWhereTerm() throws Exception {
		assertEquals("{success:true,querysql:\" RS_A01.A0101 like '%李%'\"}", WebTestHelper.post("/PersonQuerySeriveceAction.do", "method",
				"getQuerySql", "queryCode", "VIEW_Q_RS", "queryUuid", "q1", "sqltext", URLEncoder.encode("RS_A01.A0101 like '%李%'", "UTF-8")).trim());
		// no condition: a term that holds for everyone
		assertEquals("{success:true,querysql:\" 1=1\"}", WebTestHelper.post("/PersonQuerySeriveceAction.do", "method", "getQuerySql",
				"queryCode", "VIEW_Q_RS", "queryUuid", "q1").trim());
	}
}
