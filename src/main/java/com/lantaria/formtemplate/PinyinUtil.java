package com.lantaria.formtemplate;

import com.galdario.util.CnToSpell;

/**
 * Pinyin of a text for FormEditService (BK_PINYIN's FP column): the full spelling of
 * com.galdario.util.CnToSpell.
 */
public class PinyinUtil {

	/**
	 * Returns CnToSpell's full spelling as it comes, with no trimming or case change here.
	 */
	public static String hanziToPinyin(String hanzi) {
		return CnToSpell.getFullSpell(hanzi);
	}
}
