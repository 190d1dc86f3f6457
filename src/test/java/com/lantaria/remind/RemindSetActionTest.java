package com.lantaria.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.TreeSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Reminder settings, and the retirement and new-appointment reminders over the persons of a person query. */
public class RemindSetActionTest {

	@Before
	public void persons() throws Exception {
		// Cleans first, so rows left by an aborted run don't break the inserts.
		cleanUp();
		// a man reaching 60 and a woman reaching 55 this month, a man of 59; the first newly appointed at level 0198
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, STATE, AORDER, A0163, A0104, A0107) VALUES "
				+ "('OT601', 'T6甲', 'OT6U', 1, 1, '1', '1', DATE_SUB(CURDATE(), INTERVAL 60 YEAR)),"
				+ "('OT602', 'T6乙', 'OT6U', 1, 2, '1', '2', DATE_SUB(CURDATE(), INTERVAL 55 YEAR)),"
				+ "('OT603', 'T6丙', 'OT6U', 1, 3, '1', '1', DATE_SUB(CURDATE(), INTERVAL 59 YEAR))");
		// Only OT601 has level 0198. OT603's 011 is not among the levels newAppointments finds.
		WebTestHelper.exec("INSERT INTO RS_A02 (ID, SID, A0221) VALUES ('OT6A1', 'OT601', '0198'), ('OT6A2', 'OT603', '011')");
		// Stores the query as OT6Q, and the reminders read its persons by PersonQueryUuid.
		WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "OT6Q", "sqltext",
				URLEncoder.encode("RS_A01.NID='OT6U'", "UTF-8"));
	}

	@After
	public void cleanUp() throws Exception {
		WebTestHelper.exec("DELETE FROM RS_A02 WHERE ID LIKE 'OT6A%'");
		WebTestHelper.exec("DELETE FROM RS_A07 WHERE ID LIKE 'OT6G%'");
		WebTestHelper.exec("DELETE FROM RS_A01 WHERE ID LIKE 'OT60%'");
		// Restores the settings every test expects: men 60, women 55, PD 1, birthdays within 30
		// days.
		WebTestHelper.exec("UPDATE BK_REMIND SET MD = 60, FD = 55, PD = 1, BD = 30");
	}

	private static String remind(String... params) throws Exception {
		return WebTestHelper.postMethod("/RemindSetAction.do", params);
	}

	/**
	 * Row IDs sorted and space-joined, so the checks do not depend on the order of rows.
	 */
	private static String ids(String answer) {
		JSONArray data = JSONObject.fromObject(answer).getJSONArray("data");
		TreeSet<String> ids = new TreeSet<String>();
		for (int i = 0; i < data.size(); i++)
			ids.add(data.getJSONObject(i).getString("ID"));
		return StringUtils.join(ids, ' ');
	}

	@Test
	public void settingsAreSavedAndReadBack() throws Exception {
		assertEquals("{success:true}", remind("updateRemindData", "md", "61", "fd", "56", "pd", "2", "bd", "15"));
		// The saved settings come back as decimals.
		assertEquals("{success:true,md:61.0,fd:56.0,pd:2.0,bd:15.0}", remind("getRemindData"));
	}

	@Test
	public void retirementRemindersFollowTheSettingsAges() throws Exception {
		// type 1: reaching the age this month; type 3: a year below it
		assertEquals("OT601 OT602", ids(remind("exceededRetirementData", "PersonQueryUuid", "OT6Q", "systype", "X", "retirementType", "1")));
		assertEquals("OT603", ids(remind("exceededRetirementData", "PersonQueryUuid", "OT6Q", "systype", "X", "retirementType", "3")));
		// At a men's age of 59, OT603 reaches it this month and OT601 no longer does. OT602 still
		// reaches 55.
		remind("updateRemindData", "md", "59", "fd", "55", "pd", "1", "bd", "30");
		assertEquals("OT602 OT603", ids(remind("exceededRetirementData", "PersonQueryUuid", "OT6Q", "systype", "X", "retirementType", "1")));
		// Without systype the answer is {success:false}.
		assertEquals("{success:false}", remind("exceededRetirementData", "PersonQueryUuid", "OT6Q", "retirementType", "1"));
		// A query uuid that was never run answers an empty body.
		assertEquals("", remind("exceededRetirementData", "PersonQueryUuid", "OT6NONE", "systype", "X"));
	}

	@Test
	public void nextMonthsRetirementsAreReminded() throws Exception {
		// type 2: born in the coming month (January when run in December), at the settings age now
		WebTestHelper.exec("UPDATE RS_A01 SET A0107 = DATE_SUB(DATE_ADD(CURDATE(), INTERVAL 1 MONTH), INTERVAL 61 YEAR) WHERE ID = 'OT601'");
		assertEquals("OT601", ids(remind("exceededRetirementData", "PersonQueryUuid", "OT6Q", "systype", "X", "retirementType", "2")));
	}

	@Test
	public void slRetirementRemindersGoByA0111AndTheRetirementAgeOfThePost() throws Exception {
		// no post: retiring at 55; OT602 reached it 10 days ago, OT603 is 58
		WebTestHelper.exec("UPDATE RS_A01 SET A0111 = DATE_SUB(CURDATE(), INTERVAL 55 YEAR) - INTERVAL 10 DAY WHERE ID = 'OT602'");
		WebTestHelper.exec("UPDATE RS_A01 SET A0111 = DATE_SUB(CURDATE(), INTERVAL 58 YEAR) WHERE ID = 'OT603'");
		assertEquals("OT602", ids(remind("exceededRetirementData", "PersonQueryUuid", "OT6Q", "systype", "SL", "retirementType", "1")));
		assertEquals("OT603", ids(remind("exceededRetirementData", "PersonQueryUuid", "OT6Q", "systype", "SL", "retirementType", "4")));
		// the leading group's reminder takes the posts from the query's tables
		WebTestHelper.exec("INSERT INTO RS_A07 (ID, SID, SYS001) VALUES ('OT6G2', 'OT602', 1), ('OT6G3', 'OT603', 1)");
		// A second query, OT6Q7, over VIEW_Q_RS_A07 with each person's RS_A07 row where SYS001=1.
		WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS_A07", "queryUuid", "OT6Q7", "sqltext",
				URLEncoder.encode("RS_A01.NID='OT6U' and RS_A07.SYS001=1", "UTF-8"));
		assertEquals("OT602", ids(remind("ldbzswtxData", "PersonQueryUuid", "OT6Q7", "systype", "SL", "retirementType", "1")));
	}

	@Test
	public void newAppointmentsAreThoseAtTheLeadingLevels() throws Exception {
		String r = remind("periodBecomeData", "PersonQueryUuid", "OT6Q");
		assertEquals("OT601", ids(r));
		// The answer starts with the count under totalPorperty.
		assertTrue(r, r.startsWith("{'totalPorperty':1,"));
	}

	@Test
	public void birthdaysWithinTheSettingsDaysAreReminded() throws Exception {
		// birthdays in 1 and 2 days, OT603 today (begun), settings: 30 days
		org.junit.Assume.assumeTrue(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR) + 2
				<= java.util.Calendar.getInstance().getActualMaximum(java.util.Calendar.DAY_OF_YEAR));
		WebTestHelper.exec("UPDATE RS_A01 SET A0107 = DATE_ADD(DATE_SUB(CURDATE(), INTERVAL 40 YEAR), INTERVAL 1 DAY) WHERE ID = 'OT601'");
		WebTestHelper.exec("UPDATE RS_A01 SET A0107 = DATE_ADD(DATE_SUB(CURDATE(), INTERVAL 30 YEAR), INTERVAL 2 DAY) WHERE ID = 'OT602'");
		assertEquals("OT601 OT602", ids(remind("birthdayRemindData", "PersonQueryUuid", "OT6Q")));
		assertEquals("", remind("birthdayRemindData", "PersonQueryUuid", "OT6NONE"));
	}

	@Test
	public void postsTakenBetween305And366DaysAgoAreReminded() throws Exception {
		// 320 and 340 days fall within 305 to 366 days. 100 days does not.
		WebTestHelper.exec("INSERT INTO RS_A07 (ID, SID, A0707, SYS001) VALUES ('OT6G1', 'OT601', DATE_SUB(CURDATE(), INTERVAL 320 DAY), 1),"
				+ "('OT6G2', 'OT602', DATE_SUB(CURDATE(), INTERVAL 100 DAY), 1), ('OT6G3', 'OT603', DATE_SUB(CURDATE(), INTERVAL 340 DAY), 1)");
		WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS_A07", "queryUuid", "OT6Q7", "sqltext",
				URLEncoder.encode("RS_A01.NID='OT6U' and RS_A07.SYS001=1", "UTF-8"));
		assertEquals("OT601 OT603", ids(remind("ldbzrzmynData", "PersonQueryUuid", "OT6Q7")));
		assertEquals("", remind("ldbzrzmynData", "PersonQueryUuid", "OT6NONE"));
	}
}
