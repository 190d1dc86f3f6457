/*
 * Small static helpers for values read from forms and tables: a blank test, text to long, left
 * zero padding, and a deep copy made by serializing an object to bytes and reading it back.
 */
package com.galdario.tb.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 数据处理的公共方法
 */
public class DataUtil {

	/** 非null且不为空串(去空格后) */
	public static boolean isNotNull(Object value) {
		return value != null && value.toString().trim().length() > 0;
	}

	/**
	 * Surrounding spaces are trimmed first; null, empty or non-numeric text throws.
	 */
	public static long strToLong(String value) {
		return Long.parseLong(value.trim());
	}

	/** 左补0至指定长度，如 addZero("42", 4) 得 "0042"；超长的不截断 */
	public static String addZero(String value, int length) {
		StringBuffer sb = new StringBuffer();
		for (int i = value.length(); i < length; i++)
			sb.append('0');
		return sb.append(value).toString();
	}

	/** 经序列化复制对象及其引用的全部对象 */
	public static Object deepClone(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			// Any object in the graph that cannot be serialized makes this fail, wrapped in
			// RuntimeException.
			return new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
