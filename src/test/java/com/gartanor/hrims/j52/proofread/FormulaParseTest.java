/*
 * Checks FormulaParse.caculateByFormula in two forms. One takes a Formula parsed by
 * TableProofreadHelper from text a user typed. The other takes a raw relation string plus extra
 * string arguments. Both read cell values from a name-to-string map built by values. The tests pin
 * down four behaviours: equality tolerates a tiny difference while a strict comparison does not, a
 * failed check carries a message, a missing cell throws, and a non-numeric value only fails.
 */
package com.gartanor.hrims.j52.proofread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartanor.hrims.j52.proofread.setup.table.TableProofreadHelper;
import com.gartanor.hrims.j52.proofread.tables.Formula;
import com.gartanor.hrims.j52.proofread.tables.Result;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Proofreading a table by its formulas: the comparison tolerance, the messages, missing values. */
public class FormulaParseTest {

	/**
	 * Takes alternating name and value arguments. An odd count makes kv[i + 1] run past the array
	 * at the last name and throws ArrayIndexOutOfBoundsException.
	 */
	private static Map values(String... kv) {
		Map m = new HashMap();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void aFormulaTypedByTheUserIsCheckedWithinTheTolerance() throws Exception {
		Formula f = new TableProofreadHelper().parseFormulaText("J_3_6==J_5_6");
		FormulaParse parse = new FormulaParse();
		// A difference of 0.0000005 counts as equal, so == passes; a difference of 1 is outside
		// the tolerance and fails.
		assertTrue(parse.caculateByFormula(f, values("J_3_6", "10", "J_5_6", "10.0000005")).isPassed());
		Result failed = parse.caculateByFormula(f, values("J_3_6", "10", "J_5_6", "11"));
		assertFalse(failed.isPassed());
		// A failed parsed formula reports the Formula's own error message, not the relation with
		// its values as the raw-string form does.
		assertEquals(f.getErrMsg(), failed.getMsgText());
	}

	@Test
	public void aStrictComparisonFailsWithinTheTolerance() throws Exception {
		Formula f = new TableProofreadHelper().parseFormulaText("J_3_6>J_5_6");
		// 10.0000005 > 10 fails because the two lie within the tolerance and count as equal, so a
		// strict comparison needs a real gap, as 11 > 10 shows.
		assertFalse(new FormulaParse().caculateByFormula(f, values("J_3_6", "10.0000005", "J_5_6", "10")).isPassed());
		assertTrue(new FormulaParse().caculateByFormula(f, values("J_3_6", "11", "J_5_6", "10")).isPassed());
	}

	@Test(expected = Exception.class)
	public void aMissingValueStopsTheCheck() throws Exception {
		Formula f = new TableProofreadHelper().parseFormulaText("J_3_6>=J_5_6");
		// J_5_6 is absent from the map, so the check throws instead of returning a failed Result.
		new FormulaParse().caculateByFormula(f, values("J_3_6", "1"));
	}

	@Test
	public void aLogicRelationNamesTheValuesOnFailure() throws Exception {
		FormulaParse parse = new FormulaParse();
		Result ok = parse.caculateByFormula("J1_1_2+J1_1_3==J1_1_4", values("J1_1_2", "1", "J1_1_3", "2", "J1_1_4", "3"), "", "row", "");
		assertTrue(ok.isPassed());
		Result failed = parse.caculateByFormula("J1_1_2+J1_1_3==J1_1_4", values("J1_1_2", "1", "J1_1_3", "2", "J1_1_4", "4"), "", "col", "");
		assertFalse(failed.isPassed());
		// The message is the relation followed, in brackets, by the same relation with each cell
		// name replaced by its value: 1+2==4.
		assertEquals("J1_1_2+J1_1_3==J1_1_4(1+2==4)", failed.getMsgText());
		// A value that is not a number gives a failed Result rather than an exception, unlike a
		// missing value.
		Result bad = parse.caculateByFormula("J1_1_2>0", values("J1_1_2", "x"), "", "row", "");
		assertFalse(bad.isPassed());
	}
}
