/*
 * Converts a string to and from a hex-like text in which each nibble is written as the character
 * at that index of the 16-character Digital table.
 */
package com.gartanor.hrims.j52.util;

/**
 * 16进制的加密和解密方法
 */
public class DigitalEnDr {
	// 所使用的16进制
	private String Digital = "F0E123D45C678B9A";

	public DigitalEnDr() {
		super();
	}

	/**
	 * 16进制加密方法
	 * 
	 * @param pass
	 *            需要加密的字符串,返回为加密后的字符串
	 * @return
	 */
	public String endr(String pass) {
		StringBuffer sb = new StringBuffer("");
		// Bytes come from the platform default charset. Each byte gives two characters, high
		// nibble first, so the output is twice as long as the byte count.
		byte bs[] = pass.getBytes();
		for (int i = 0; i < bs.length; i++) {
			int bit = (bs[i] & 0x0f0) >> 4;
			sb.append(Digital.substring(bit, bit + 1));
			bit = bs[i] & 0x0f;
			sb.append(Digital.substring(bit, bit + 1));
		}
		return sb.toString();
	}

	/**
	 * 16进制解密方法
	 * 
	 * @param pass
	 *            待解密的字符串 返回为解密后的字符串
	 * @return
	 */
	public String dren(String pass) {
		// Each pair of characters is mapped back by its table positions as high*16+low. An odd
		// trailing character is ignored, and the bytes are decoded with the platform default
		// charset.
		byte[] bytes = new byte[pass.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int temp = Digital.indexOf(pass.substring(2 * i, 2 * i + 1)) * 16;
			temp += Digital.indexOf(pass.substring(2 * i + 1, 2 * i + 2));
			bytes[i] = (byte) (temp & 0xff);
		}
		return new String(bytes);
	}

}
