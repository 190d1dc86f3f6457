/*
 * Memoizes formula lookups from CheckDao in two static maps, one for formula lists and one for
 * formula ranges, each keyed by the query arguments joined with underscores. A miss queries the
 * DAO once and stores the result, and later calls with the same arguments return that same list
 * object without querying. Nothing in this class removes entries.
 */
package com.galdario.script.util;

import com.galdario.script.dao.CheckDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 公式缓存
 * 
 */
public class FormulaCache {

	private static Map FORMULA_LIST_CACHE = new HashMap();

	private static Map FORMULA_RANGE_CACHE = new HashMap();

	public static List getFormulaList(String tableCode, String formulaType,
			String formulaMode, String formulaLevel, String formulaSpecial) {

		// Null arguments appear as the text "null" in the key, as in "T1_a_null_1_0".
		String key = tableCode + "_" + formulaType + "_" + formulaMode + "_"
				+ formulaLevel + "_" + formulaSpecial;

		List formulaList = (List) FORMULA_LIST_CACHE.get(key);
		// 如果缓存中不存在
		if (formulaList == null) {
			CheckDao dao = new CheckDao();
			formulaList = dao.queryFormula(tableCode, formulaType, formulaMode,
					formulaLevel, formulaSpecial);
			// A null result is stored too, but the null check treats it as a miss, so such keys
			// are queried on every call.
			FORMULA_LIST_CACHE.put(key, formulaList);
		}

		return formulaList;
	}

	public static List<String> getFormulaRange(String tableCode,
			String formulaType) {

		String key = tableCode + "_" + formulaType;

		List formulaRangeList = (List) FORMULA_RANGE_CACHE.get(key);
		// 如果缓存中不存在
		if (formulaRangeList == null) {
			CheckDao dao = new CheckDao();
			formulaRangeList = dao.queryTableByFormulaRange(tableCode,
					formulaType);
			FORMULA_RANGE_CACHE.put(key, formulaRangeList);
		}

		return formulaRangeList;
	}

}
