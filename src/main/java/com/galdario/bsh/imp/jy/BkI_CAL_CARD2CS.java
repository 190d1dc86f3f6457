/*
 * Hands an identity card string to CheckIdCard.getSR and returns whatever that call gives.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;
import com.lantaria.util.CheckIdCard;

public class BkI_CAL_CARD2CS extends Formula {
	public BkI_CAL_CARD2CS(String _IDCarD) {
		this.IDCarD = _IDCarD;
	}

	private String IDCarD;
	public static final String NAME = "出生日期";
	public static final String NOTE = "@BkI_CAL_CARD2CS(身份证)";
	private int sex = -1;

	@Override
	public Object execute() {
		// Null, empty and the literal text "null" are all replaced by an empty string before the
		// call, so getSR never receives null from here.
		if (IDCarD != null && !"".equals(IDCarD) && !"null".equals(IDCarD)) {
			return CheckIdCard.getSR(IDCarD);
		} else {
			return CheckIdCard.getSR("");
		}
	}
}
