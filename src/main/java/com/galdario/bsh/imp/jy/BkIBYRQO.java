/*
 * Requires a value to be present when the item code differs from the entries of a comma-separated
 * dictionary list, returning Boolean true or false.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 毕业日期校验：遇到与项目代码不同的字典值时，毕业日期不能为空
 */
public class BkIBYRQO extends Formula {
	public static final String NAME = "毕业日期";
	public static final String NOTE = "@BkIBYRQO(值,值,值)";

	private Object checkValue;
	private Object itemCode;
	private Object Dicvalue;

	/**
	 * 构造方法
	 */

	public BkIBYRQO(Object checkValue, Object itemCode, Object dicvalue) {
		this.checkValue = checkValue;
		this.itemCode = itemCode;
		// dicvalue must be non-null, since toString is called on it.
		Dicvalue = dicvalue.toString();

	}

	/**
	 * 接口实现
	 */
	@Override
	public Object execute() {

		String[] dicv = Dicvalue.toString().split(",");
		for (int j = 0; j < dicv.length; j++) {
			// Only the first entry unequal to itemCode decides: with list "01,02" and itemCode
			// "01", "01" is skipped and "02" returns false if checkValue is null; if every entry
			// equals itemCode the result is true.
			if (!dicv[j].equals(itemCode)) {
				if (checkValue == null) {
					return false;
				}
				return true;
			}
		}
		return true;

	}
}
