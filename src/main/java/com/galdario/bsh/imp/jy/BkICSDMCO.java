/*
 * Validates a birthplace name: null fails, names shorter than four characters must match a
 * dictionary entry exactly, and longer names must consist only of Chinese characters.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 判断出生地名称
 */
public class BkICSDMCO extends Formula {
	public static final String NAME = "出生地名称";
	public static final String NOTE = "@BkICSDMCO(值,值)";

	private String birthPlace;
	private Object Dicvalue;

	/**
	 * 构造方法
	 */
	public BkICSDMCO(String birthPlace, Object dicvalue) {
		this.birthPlace = birthPlace;
		// dicvalue must be non-null, since toString is called on it.
		Dicvalue = dicvalue.toString();
	}

	/**
	 * 接口实现
	 */
	@Override
	public Object execute() {

		if (birthPlace == null) {
			return false;
		}
		// 不满4个字 验证一下字典
		if (birthPlace.length() < 4) {
			// Short names are checked against the comma-separated list alone; the character test
			// below does not apply to them.
			String[] dicv = Dicvalue.toString().split(",");
			for (int j = 0; j < dicv.length; j++) {
				if (dicv[j].equals(birthPlace)) {
					return true;
				}
			}
			return false;
		}
		Pattern p_str = Pattern.compile("[\\u4e00-\\u9fa5]+");

		Matcher m = p_str.matcher(birthPlace);
		// The first run of ideographs must equal the whole name, so any other character makes a
		// long name fail.
		if (m.find() && m.group(0).equals(birthPlace)) {

			return true;
		} else {
			// 不是中文
			return false;

		}

	}
}
