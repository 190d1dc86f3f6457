/*
 * Drives the statistics action through tjfx and checks BK_TJFX_T and BK_TJFX_TSUBS with direct
 * SQL. A basic statistic is saved, its generated id is cut from the reply, and it is then listed,
 * calculated and deleted. The calculation methods take in outparams the queryUuid under which an
 * earlier PersonQueryAction query call stored its conditions, so that query call must come first.
 * The general-statistic test builds its items one call at a time and saves their order last.
 */
package com.galdario.tjfx.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * A basic statistic (简单统计) over the persons a query selected: saved with its items
 * (BK_TJFX_T, BK_TJFX_TSUBS), listed, calculated, deleted.
 */
public class TjfxCalcActionTest {

	/**
	 * Puts the key method before the given pairs, so the first argument is the method name; it
	 * then posts them and trims the reply.
	 */
	private static String tjfx(String... params) throws Exception {
		String[] p = new String[params.length + 1];
		p[0] = "method";
		System.arraycopy(params, 0, p, 1, params.length);
		return WebTestHelper.post("/TjfxCalcAction.do", p).trim();
	}

	@Test
	public void statisticIsSavedListedCalculatedAndDeleted() throws Exception {
		String saved = tjfx("jdtj_save", "jdtjName", "T11 统计", "mainCode", "RS_A01", "setting_store", "[]", "NFL", "02", "ptvalue",
				"[{\"sql\":\"RS_A01.NID='001'\",\"sqltext\":\"单位\",\"name\":\"单位001\"},"
						+ "{\"sql\":\"RS_A01.A0101 like '张%'\",\"sqltext\":\"姓张\",\"name\":\"姓张\"}]");
		// The reply holds jdtjselid:'…' and the regex keeps the quoted id. Without a match,
		// replaceAll returns the whole reply and the lookups below find nothing.
		String id = saved.replaceAll(".*jdtjselid:'([^']*)'.*", "$1");
		assertEquals("JD", WebTestHelper.value("select TJTYPE from BK_TJFX_T where TJFXSELID = ?", id));
		// Items are numbered from 0 in ptvalue order, so the second item, 姓张, has SORDER 1.
		assertEquals("姓张", WebTestHelper.value("select SUBNAME from BK_TJFX_TSUBS where TJFXSELID = ? and SORDER = 1", id));
		assertTrue(tjfx("jdtj_list", "mainCode", "RS_A01", "tjtype", "JD").contains("id:\"" + id + "\""));

		// the persons of a query (its conditions kept in the session under queryUuid) are the base
		WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "T11Q");
		String cal = tjfx("tjfx_cal", "outparams", "T11Q", "jdtjSelID", id);
		assertTrue(cal, cal.startsWith("{success:true,attributename:\"" + id + "\""));

		// Deleting the statistic also removes its items, as the count of 0 checks.
		assertEquals("{success:true}", tjfx("jdtj_delete", "jdtjSelID", id));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_TJFX_TSUBS where TJFXSELID = ?", id));
	}

	@Test
	public void singleIndexStatisticCountsThePersonsOfItsCondition() throws Exception {
		WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "T11QD");
		String r = tjfx("dxtj_cal", "outparams", "T11QD", "mainCode", "RS_A01", "dataType", "NUMBER", "index", "RS_A01.AORDER",
				"cal_type", "5", "filtersql", "RS_A01.NID='001'");
		// The count comes back as a double, so a query count of 12 must appear as count:12.0.
		assertTrue(r, r.startsWith("{success:true,count:" + WebTestHelper.count("select count(*) from RS_A01 where NID = '001'") + ".0,"));
		// cal_type 5: the average of the index over those persons
		assertEquals(Double.parseDouble(WebTestHelper.value("select avg(AORDER) from RS_A01 where NID = '001'")),
				Double.parseDouble(r.replaceAll(".*value:([-0-9.]+)}$", "$1")), 0.006);
		r = tjfx("dxtj_cal", "outparams", "T11QD", "mainCode", "RS_A01", "dataType", "NUMBER", "index", "RS_A01.AORDER",
				"cal_type", "3", "filtersql", "RS_A01.ID='P0002'");
		assertTrue(r, r.startsWith("{success:true,count:1.0,"));
		// only the persons that the query selected are counted
		WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "T11QZ", "A0101", "张三");
		r = tjfx("dxtj_cal", "outparams", "T11QZ", "mainCode", "RS_A01", "dataType", "NUMBER", "index", "RS_A01.AORDER",
				"cal_type", "5", "filtersql", "RS_A01.NID='001'");
		// The count must match the persons of unit 001 whose name starts with 张三, which is the
		// condition given to query T11QZ.
		assertTrue(r, r.startsWith("{success:true,count:"
				+ WebTestHelper.count("select count(*) from RS_A01 where NID = '001' and A0101 like '张三%'") + ".0,"));
		// without a main table the cell records its error and counts nothing
		r = tjfx("dxtj_cal", "outparams", "T11QD", "dataType", "NUMBER", "index", "RS_A01.AORDER", "cal_type", "5");
		assertTrue(r, r.startsWith("{success:true,count:0.0,"));
	}

	@Test
	public void itemsOfAGeneralStatisticAreAddedMovedRemovedAndSavedInOrder() throws Exception {
		// Each call adds one item to T11TY; the ids T11a, T11b and T11c keep the items apart.
		for (String item : new String[] { "a", "b", "c" })
			tjfx("tytj_updatesave", "mainCode", "RS_A01", "tjSelID", "T11TY", "tjsubSelID", "T11" + item, "tjName", item, "sql",
					"RS_A01.NID='001'", "sqltext", "单位", "cal_formula", "", "setting_store", "[]");
		// the second item moved to the front, the first one removed
		assertEquals("{success:true}", tjfx("tytj_subMove", "tjSelID", "T11TY", "tjsubSelID", "T11b", "index", "0"));
		assertEquals("{success:true}", tjfx("tytj_removesub", "tjSelID", "T11TY", "tjsubSelID", "T11a"));
		// The listing shows the current order: T11b before T11c, and T11a gone.
		String list = tjfx("tytj_list", "tjSelID", "T11TY");
		assertTrue(list, list.indexOf("id:\"T11b\"") < list.indexOf("id:\"T11c\"") && !list.contains("T11a"));
		assertTrue(tjfx("tytj_save", "tjSelID", "T11TY", "tjName", "T11 通用", "setting_store", "[]", "NFL", "02").startsWith("{success:true"));
		// tytj_save writes the order kept so far into SORDER, starting at 0.
		assertEquals("b", WebTestHelper.value("select SUBNAME from BK_TJFX_TSUBS where TJFXSELID = 'T11TY' and SORDER = 0"));
		assertEquals("c", WebTestHelper.value("select SUBNAME from BK_TJFX_TSUBS where TJFXSELID = 'T11TY' and SORDER = 1"));
		// Removes T11TY with its items, so a later run starts with no items.
		tjfx("jdtj_delete", "jdtjSelID", "T11TY");
	}
}
