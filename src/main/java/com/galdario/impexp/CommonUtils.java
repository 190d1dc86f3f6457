package com.galdario.impexp;

public class CommonUtils {
	/**
	 * 将null值变为空字符串
	 * @param str
	 * @return
	 */
	public static String null2Black(String str)
	{
		// Null maps to an empty string; any other value, including an empty one, is returned
		// unchanged.
		return str==null?"":str;
	}
}
