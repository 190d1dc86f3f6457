/*
 * Returns value1 as a boolean when the condition is Boolean true. Every other condition, including
 * false, a String or a Collection, ends in the false result.
 */
package com.galdario.bsh.imp.logic;

import com.galdario.bsh.Formula;

import java.util.Collection;

/**
 * 判断数值是否是存在于数字 或者字符串中，或者其他
 */
public class BkIFor extends Formula {
	public static final String NAME = "判断指标的值是否在序列值中";
	public static final String NOTE = "@BkIFor(指标名,序列值)";

	private Object condition = null;
	private Object value1 = null;
	
	//构造函数
	public BkIFor(Object _condition, Object _value1) {
		this.condition = _condition;
		this.value1 = _value1;
	}

	@Override
	public Object execute() {
		boolean falg = false;
		//传入的是一个判断条件 
		if (condition instanceof Boolean) { 
			Boolean _flag = (Boolean)condition;
			if (_flag){
				// value1 must be a Boolean here: a null gives NullPointerException on unboxing,
				// and any other type gives ClassCastException.
				return ((Boolean) value1).booleanValue();
			}
		}
		//传入的是一个字符串
		 if (condition instanceof String) { 
			 String _condition = (String)condition;
			 String[] array = _condition.split(",");
			 for (String s : array) {
				
			}
		}
		//传入的是一个集合
		if (condition instanceof Collection){
			Collection<Object> _condition = (Collection<Object>)condition;
		}
		
		return falg;
	}

}
