package com.lantaria.util;

/**
 * Identity card check for EnlargeBaseBO: valid when CheckIdCard finds nothing wrong with the number.
 */
public class IDCard {

	/**
	 * True only when chekIdCard returns the empty string, so null or blank input gives false.
	 */
	public boolean Verify(String cardnum) {
		return "".equals(CheckIdCard.chekIdCard(cardnum));
	}
}
