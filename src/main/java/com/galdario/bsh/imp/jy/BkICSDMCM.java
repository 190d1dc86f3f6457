/*
 * Accepts a birthplace name only if it has at least two characters and consists entirely of
 * Chinese characters.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 判断出生地名称 出生地不能含有数字和英文字母或其他字符
 */
public class BkICSDMCM extends Formula {
	public static final String NAME = "出生地名称";
	public static final String NOTE = "@BkICSDMCM(值)";

	private String birthPlace;

	/**
	 * 构造方法
	 */
	public BkICSDMCM(String birthPlace) {
		this.birthPlace = birthPlace;
	}

	/**
	 * 接口实现
	 */
	@Override
	public Object execute() {

		if (birthPlace == null) {
			return false;
		}
		if (birthPlace.length() < 2) {
			return false;
		}
		// The range covers the common CJK unified ideographs. find locates the first run of them,
		// and the equality test requires that run to be the whole string, so "北京" passes and "北京1"
		// fails.
		Pattern p_str = Pattern.compile("[\\u4e00-\\u9fa5]+");

		Matcher m = p_str.matcher(birthPlace);
		if (m.find() && m.group(0).equals(birthPlace)) {

			return true;
		} else {
			// 不是中文
			return false;

		}

	}
}
