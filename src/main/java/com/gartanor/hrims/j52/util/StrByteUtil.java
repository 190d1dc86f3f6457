/*
 * Turns a string into its bytes, written as signed decimals each followed by "-", and parses such
 * text back into a byte array.
 */
package com.gartanor.hrims.j52.util;

/**
 * 把表达式转换成以“-”分隔的字节值字符串，以及从该字符串还原字节
 */
public class StrByteUtil {

	public StrByteUtil() {

	}

	public String getBytevalue(String str) {
		if (str == null || str.trim().equals("")) {
			return "";
		}
		// Bytes use the platform default charset: "ab" gives "97-98-", and null or blank input
		// gives "".
		byte by[] = str.getBytes();
		String expres = "";
		for (int i = 0; i < by.length; i++) {
			expres += by[i] + "-";
		}
		return expres;
	}

	public byte[] getByteObject(String str) {
		if (str.trim().length() == 0) {
			return new byte[0];
		}
		// split drops the trailing empty piece after the last "-", so "97-98-" yields two bytes.
		// Blank input gives an empty array, and a null string throws.
		String parts[] = str.split("-");
		byte bytes[] = new byte[parts.length];
		for (int it = 0; it < parts.length; it++) {
			bytes[it] = (byte) Integer.parseInt(parts[it]);
		}
		return bytes;
	}

	public static void main(String[] args) {
		String str = "j5301_1_2<=J5302_2_3";
		StrByteUtil sbu = new StrByteUtil();
		String stemp = sbu.getBytevalue(str);
		System.err.println(stemp);
		System.out.println("=====\ufffd\ufffd\u02b5\ufffd\ufffd\ufffd\u05b7\ufffd\ufffd\ufffd\u05b5=====" + new String(sbu.getByteObject(stemp)));
	}

}
