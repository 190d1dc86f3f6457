/*
 * Parses a comparison of bracketed table references joined by operators, such as
 * [J5305,3,3]==[J5307,1,1]+[J5308,1,2], and builds rearranged forms that move a different
 * reference to the left side. expression stores each reference's start and end offset, its text
 * and the operator after it in instance maps keyed "0", "1", and so on. repeatStr reads only those
 * maps, so expression must first be called with the same string. combination, getTableString and
 * getTableName are the string helpers that repeatStr uses.
 */
package com.gartanor.hrims.j52.proofread.setup.tables;

import java.util.HashMap;
import java.util.Map;

public class Expression {

	private int table_Count = 0;
	private int table_Set_Count = 0;
	/**
	 * Each map is keyed by a reference index written as a string. The symbol maps hold entry j for
	 * the text between reference j and reference j+1, so they have one entry fewer than the table
	 * maps.
	 */
	private Map symbol_Start_Map = new HashMap();
	private Map symbol_End_Map = new HashMap();
	private Map table_Start_Map = new HashMap();
	private Map table_End_Map = new HashMap();
	private Map table_Name_Map = new HashMap();
	private Map table_Symbol_Name_Map = new HashMap();

	public static void main(String[] args) {
		String se = "[J5305,3,3]==[J5307,1,1]+[J5308,1,2]+[J5309,1,3]-[J5310,1,2]";
		Expression sr = new Expression();
		sr.expression(se);
		Map ma = sr.repeatStr(se);
		for (int i = 0; i < ma.size(); i++) {
			System.out.println(ma.get(Integer.toString(i)));
		}
	}


	/**
	 * At each offset i it finds the next "[" and "]" from i, and records a reference only when
	 * that "]" lies past the one seen at the previous offset, so each bracket pair is stored once.
	 * The fields are replaced only after both passes finish.
	 */
	public void expression(String paraAll) {
		int table_Start = 0;
		int table_End = 0;
		Map tempMap = new HashMap();
		Map tempMap_End = new HashMap();
		Map tempMap_Name = new HashMap();
		Map tempMap_Symbol_Name = new HashMap();

		Map tmpSymbolStart = new HashMap();
		Map tmpSymbolEnd = new HashMap();

		int i = 0;
		int tableCount = 0;
		int check = 0;
		StringBuffer on = new StringBuffer(paraAll);
		for (i = 0; i < on.length(); i++) {
			table_Start = on.indexOf("[", i);
			table_End = on.indexOf("]", i);
			if (table_End > check) {

				tempMap.put(Integer.toString(tableCount), Integer
						.toString(table_Start));
				tempMap_End.put(Integer.toString(tableCount), Integer
						.toString(table_End));
				tempMap_Name.put(Integer.toString(tableCount), on.substring(
						table_Start, table_End + 1));
				tableCount += 1;
			}
			check = table_End;
		}
		// Operator j runs from just past reference j's "]" to the "[" of reference j+1. In the
		// sample, offsets 11 to 13 give "==" and offset 48 gives "-".
		for (int j = 0; j < tableCount; j++) {
			int symbolStart = Integer.parseInt(tempMap_End
					.get(Integer.toString(j)).toString())
					+ 1;
			// The last reference has no operator after it, so the loop stops before it looks up a
			// start for an index that does not exist.
			if (j + 1 == tableCount)
				break;
			int symbolEnd = Integer.parseInt(tempMap.get(
					Integer.toString(j + 1)).toString());
			String temp_symbol = on.substring(symbolStart, symbolEnd);
			tmpSymbolStart.put(Integer.toString(j), Integer.toString(symbolStart));
			tmpSymbolEnd.put(Integer.toString(j), Integer.toString(symbolEnd));
			tempMap_Symbol_Name.put(Integer.toString(j), temp_symbol);
		}
		symbol_Start_Map = tmpSymbolStart;
		symbol_End_Map = tmpSymbolEnd;
		table_Start_Map = tempMap;
		table_End_Map = tempMap_End;
		table_Name_Map = tempMap_Name;
		table_Count = tableCount;
		table_Symbol_Name_Map = tempMap_Symbol_Name;
	}

	// Builds the original expression plus one rearranged expression per table reference,
	// keyed by the table's index as a string.
	public Map repeatStr(String regex) {
		Map tableStartMap = table_Start_Map;
		Map tableEndMap = table_End_Map;
		Map tableNameMap = table_Name_Map;
		Map tableSymbolMap = table_Symbol_Name_Map;
		int tableCount = table_Count;

		StringBuffer on = new StringBuffer(regex);
		String symbol_String = "";
		String allTable = "";
		String one = "";
		String two = "";
		String twoTableName = "";
		String firstTableName = "";
		String tableSymbol_String = "";
		String tableOne_threeName = "";
		Map resMap = new HashMap();
		// At least two references are needed, because with fewer the symbol map has no key "0".
		firstTableName = tableNameMap.get("0").toString();
		symbol_String = tableSymbolMap.get("0").toString();
		// With two references, the second goes on the left and the first on the right, and a "-"
		// just before the second "[" becomes the first's sign. A variant is added only when the
		// table names differ, so the map may hold only key "0".
		if (tableCount == 2) {
			one = tableNameMap.get("1").toString();
			two = firstTableName;
			String oneTable = getTableName(one);
			String twoTable = getTableName(two);
			int sign_Start = Integer
					.parseInt(tableStartMap.get("1").toString());
			String sign = on.substring(sign_Start - 1, sign_Start).toString();

			if (sign.equals("-")) {
				two = "-" + firstTableName;
			}
			allTable = combination(one, symbol_String, two);
			resMap.put("0", on.toString());

			if (!oneTable.equals(twoTable))
				resMap.put("1", allTable);
		} else if (tableCount > 2) {
			for (int tableCurrently = 0; tableCurrently < tableCount; tableCurrently++) {
				twoTableName = tableNameMap.get(Integer
						.toString(tableCurrently)).toString();
				if (tableCurrently == 0) {
					resMap.put(Integer.toString(tableCurrently), on.toString());
				}
				if (tableCurrently > 0) {
					int sign_Start = Integer.parseInt(tableEndMap.get(
							Integer.toString(tableCurrently - 1)).toString()) + 1;
					int sign_End = Integer.parseInt(tableStartMap.get(
							Integer.toString(tableCurrently)).toString());
					symbol_String = on.substring(sign_Start, sign_End);

					// For a positive term, the first reference and every other term after the
					// comparison move to the right with their signs flipped, and operator 0 is
					// mirrored. For i = 2 in the sample this gives
					// [J5308,1,2]==[J5305,3,3]-[J5307,1,1]-[J5309,1,3]+[J5310,1,2].
					if (symbol_String.equals("+") || symbol_String.equals(">=")
							|| symbol_String.equals("<=")
							|| symbol_String.equals(">")
							|| symbol_String.equals("<")
							|| symbol_String.equals("==")
							|| symbol_String.equals("==+")
							|| symbol_String.equals(">=+")
							|| symbol_String.equals("<=+")
							|| symbol_String.equals(">+")
							|| symbol_String.equals("<+")) {
						tableOne_threeName = "";
						// fg starts at 1 because reference 0 is added in front below. For fg = 1
						// the operator is the comparison itself, such as "==", which
						// getTableString maps to "-".
						for (int fg = 1; fg < tableCount; fg++) {
							if (fg != tableCurrently) {
								int sign_Start_One = Integer
										.parseInt(tableEndMap.get(
												Integer.toString(fg - 1))
												.toString()) + 1;
								int sign_End_One = Integer.parseInt(tableStartMap
										.get(Integer.toString(fg)).toString());
								String symbol_All = on.substring(sign_Start_One,
										sign_End_One);
								tableSymbol_String = getTableString(symbol_All,
										tableNameMap.get(Integer.toString(fg))
												.toString());
								tableOne_threeName = tableOne_threeName
										+ tableSymbol_String;

							}
						}
						tableOne_threeName = firstTableName
								+ tableOne_threeName;
						symbol_String = tableSymbolMap.get("0").toString();
						allTable = combination(twoTableName, symbol_String,
								tableOne_threeName);
						resMap.put(Integer.toString(tableCurrently), allTable);
					} else if (symbol_String.equals("-")
							|| symbol_String.equals("==-")
							|| symbol_String.equals(">=-")
							|| symbol_String.equals("<=-")
							|| symbol_String.equals(">-")
							|| symbol_String.equals("<-")) {
						// The first reference is cut out and the current one put at the front.
						// Then the current reference is replaced by the first one. tmpStartPos and
						// tmpEndPos are moved by the difference in length between the prefix and
						// the cut.
						StringBuffer screen_SomeTable = new StringBuffer(regex);
						int tmpStartPos = Integer.parseInt(tableStartMap.get(
								Integer.toString(tableCurrently)).toString());
						int tmpEndPos = Integer.parseInt(tableEndMap.get(
								Integer.toString(tableCurrently)).toString());
						int sub1 = Integer.parseInt(tableStartMap.get("0").toString());
						int sub2 = Integer.parseInt(
								tableEndMap.get("0").toString());
						String ss = screen_SomeTable.delete(sub1, sub2 + 1).toString();
						ss = twoTableName + ss;
						// For i = 4 in the sample both references are 11 characters long, so shift
						// is 0 and the result is
						// [J5310,1,2]==[J5307,1,1]+[J5308,1,2]+[J5309,1,3]-[J5305,3,3].
						int shift = twoTableName.length() - (sub2 + 1 - sub1);
						screen_SomeTable = new StringBuffer(ss);
						screen_SomeTable.delete(tmpStartPos + shift, tmpEndPos + 1 + shift);
						screen_SomeTable.insert(tmpStartPos + shift, firstTableName);
						allTable = screen_SomeTable.toString();
						resMap.put(Integer.toString(tableCurrently), allTable);
					}

				}
			}
		}
		return resMap;

	}

	/**
	 * Gives the sign a term takes after it moves across the comparison. A plain "-" or any
	 * operator ending in "-" gives "+", every other listed operator gives "-", and an unlisted one
	 * gives an empty string.
	 */
	public String getTableString(String symbol_all, String firstTableName) {
		String sign = "";
		if (symbol_all.equals("==-"))
			sign = "+" + firstTableName;
		if (symbol_all.equals(">=-"))
			sign = "+" + firstTableName;
		if (symbol_all.equals("<=-"))
			sign = "+" + firstTableName;
		if (symbol_all.equals(">-"))
			sign = "+" + firstTableName;
		if (symbol_all.equals("<-"))
			sign = "+" + firstTableName;
		if (symbol_all.equals("==+"))
			sign = "-" + firstTableName;
		if (symbol_all.equals(">=+"))
			sign = "-" + firstTableName;
		if (symbol_all.equals("<=+"))
			sign = "-" + firstTableName;
		if (symbol_all.equals(">+"))
			sign = "-" + firstTableName;
		if (symbol_all.equals("<+"))
			sign = "-" + firstTableName;
		if ((symbol_all.equals("-")))
			sign = "+" + firstTableName;
		if (symbol_all.equals("+"))
			sign = "-" + firstTableName;
		if (symbol_all.equals("=="))
			sign = "-" + firstTableName;
		if (symbol_all.equals(">="))
			sign = "-" + firstTableName;
		if (symbol_all.equals("<="))
			sign = "-" + firstTableName;
		if (symbol_all.equals(">"))
			sign = "-" + firstTableName;
		if (symbol_all.equals("<"))
			sign = "-" + firstTableName;
		return sign;
	}

	/**
	 * Mirrors the comparison for swapped sides: ">=" becomes "<=", ">" becomes "<" and "==" stays.
	 * Any trailing sign is dropped, and an unlisted operator such as "+" yields an empty string.
	 */
	public String combination(String one, String oneSymbol, String two) {
		String resultAll = "";
		if (oneSymbol.equals("=="))
			resultAll = one + oneSymbol + two;
		if (oneSymbol.equals(">="))
			resultAll = one + "<=" + two;
		if (oneSymbol.equals("<="))
			resultAll = one + ">=" + two;
		if (oneSymbol.equals(">"))
			resultAll = one + "<" + two;
		if (oneSymbol.equals("<"))
			resultAll = one + ">" + two;
		if (oneSymbol.equals("==-"))
			resultAll = one + "==" + two;
		if (oneSymbol.equals(">=-"))
			resultAll = one + "<=" + two;
		if (oneSymbol.equals("<=-"))
			resultAll = one + ">=" + two;
		if (oneSymbol.equals(">-"))
			resultAll = one + "<" + two;
		if (oneSymbol.equals("<-"))
			resultAll = one + ">" + two;
		if (oneSymbol.equals("==+"))
			resultAll = one + "==" + two;
		if (oneSymbol.equals(">=+"))
			resultAll = one + "<=" + two;
		if (oneSymbol.equals("<=+"))
			resultAll = one + ">=" + two;
		if (oneSymbol.equals(">+"))
			resultAll = one + "<" + two;
		if (oneSymbol.equals("<+"))
			resultAll = one + ">" + two;
		return resultAll;
	}

	/**
	 * Returns the text between the leading "[" and the first comma at or after offset 2, so
	 * "[J5305,3,3]" gives "J5305". If there is no such comma, substring throws.
	 */
	public String getTableName(String oneTable) {
		StringBuffer bu = new StringBuffer(oneTable);
		int takeNumber = bu.indexOf(",", 2);
		return bu.substring(1, takeNumber).toString();

	}

}
