/*
 * Exactly-one-filled check for two to seven values. Constructors chain left to right and add each
 * argument to valueList, skipping null and blank Strings. Execute returns true only when exactly
 * one value was kept.
 */
package com.galdario.script.impl.global;

import com.galdario.script.impl.math.MathFormula;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 参数中的数值只允许存在一个，其余的为空
 * 
 */
public class Unique extends MathFormula {

	/**
	 * 函数名称
	 */
	public final static String NAME = "加法运算";

	/**
	 * 函数提示信息
	 */
	public final static String NOTE = "@Unique(指标值,指标值)";

	/**
	 * 环境变量
	 */
	private Object addValue = null;

	/**
	 * Holds only the kept arguments. Seven is the most any constructor supplies.
	 */
	private List valueList = new ArrayList(7);

	/**
	 * Only Strings are tested for blankness. A Number such as 0, or any other non-null object,
	 * counts as filled.
	 */
	private void addToList(List valueList, Object value) {
		if (value != null) {
			if ((value instanceof String) && ("".equals(value.toString().trim()))) {
				return;
			}

			valueList.add(value);
		}
	}

	/**
	 * @param value 参数1
	 * @param value 参数...
	 */
	public Unique(Object value1, Object value2) {
		super();
		addToList(valueList, value1);
		addToList(valueList, value2);
	}

	public Unique(Object value1, Object value2, Object value3) {

		// Field initializers run once, in the two-argument constructor right after super().
		// Chaining through this(...) therefore keeps the values already added.
		this(value1, value2);
		addToList(valueList, value3);
	}

	public Unique(Object value1, Object value2, Object value3, Object value4) {

		this(value1, value2, value3);
		addToList(valueList, value4);
	}

	public Unique(Object value1, Object value2, Object value3, Object value4,
			Object value5) {

		this(value1, value2, value3, value4);
		addToList(valueList, value5);
	}

	public Unique(Object value1, Object value2, Object value3, Object value4,
			Object value5, Object value6) {

		this(value1, value2, value3, value4, value5);
		addToList(valueList, value6);
	}

	public Unique(Object value1, Object value2, Object value3, Object value4,
			Object value5, Object value6, Object value7) {

		this(value1, value2, value3, value4, value5, value6);
		addToList(valueList, value7);
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {

		int notNullNum = valueList.size();

		// For example (null, "", 5) keeps one value and gives true. (0, 5) keeps two and gives
		// false, and all-empty arguments give false.
		if (notNullNum == 1) {
			return true;
		}
		return false;
	}

}
