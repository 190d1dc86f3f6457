/*
 * At-least-one-filled check for two to seven values. Constructors chain left to right and add each
 * argument to valueList unless it is null or a blank String. Execute returns true when any value
 * was kept.
 */
package com.galdario.script.impl.global;

import com.galdario.script.impl.math.MathFormula;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 至少一个不为空
 * 
 */
public class UniqueN extends MathFormula
{

	/**
	 * 函数名称
	 */
	public final static String NAME = "判断至少一个不为null";

	/**
	 * 函数提示信息
	 */
	public final static String NOTE = "@Unique(指标值,指标值)";

	/**
	 * Holds the kept arguments only. Seven matches the largest constructor.
	 */
	private List valueList = new ArrayList(7);

	private void addToList(List valueList, Object value)
	{
		if (value != null)
		{
			// Blankness is checked only for Strings. The number 0 or any other object is kept.
			if (value instanceof String && "".equals(value.toString().trim()))
			{
				return;
			}

			valueList.add(value);
		}
	}

	/**
	 * @param value 参数1
	 * @param value 参数...
	 */
	public UniqueN(Object value1, Object value2)
	{
		super();
		addToList(valueList, value1);
		addToList(valueList, value2);
	}

	public UniqueN(Object value1, Object value2, Object value3)
	{

		// The list is created once, in the two-argument constructor after super(), so each chained
		// constructor adds to the same list.
		this(value1, value2);
		addToList(valueList, value3);
	}

	public UniqueN(Object value1, Object value2, Object value3, Object value4)
	{

		this(value1, value2, value3);
		addToList(valueList, value4);
	}

	public UniqueN(Object value1, Object value2, Object value3, Object value4,
			Object value5)
	{

		this(value1, value2, value3, value4);
		addToList(valueList, value5);
	}

	public UniqueN(Object value1, Object value2, Object value3, Object value4,
			Object value5, Object value6)
	{

		this(value1, value2, value3, value4, value5);
		addToList(valueList, value6);
	}

	public UniqueN(Object value1, Object value2, Object value3, Object value4,
			Object value5, Object value6, Object value7)
	{

		this(value1, value2, value3, value4, value5, value6);
		addToList(valueList, value7);
	}

	/**
	 * 函数执行方法
	 */
	public Object execute()
	{

		int notNullNum = valueList.size();

		// For example (null, "  ") keeps nothing and gives false. (null, 0) keeps 0 and gives
		// true.
		if (notNullNum == 0)
		{
			return false;
		}
		return true;
	}

}
