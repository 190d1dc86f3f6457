/*
 * Hands an identity card string to CheckIdCard.getSex and returns whatever that call gives.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;
import com.lantaria.util.CheckIdCard;

public class BkI_CAL_CARD2Sex extends Formula {
	public BkI_CAL_CARD2Sex(String _IDCarD) {
		this.IDCarD = _IDCarD;
	}

	private String IDCarD;
	public static final String NAME = "性别";
	public static final String NOTE = "@BkI_CAL_CARD2Sex(身份证)";
	private int sex = -1;

	@Override
	public Object execute() {
		// Null, empty and the literal text "null" are all replaced by an empty string before the
		// call, so getSex never receives null from here.
		if (IDCarD != null && !"".equals(IDCarD) && !"null".equals(IDCarD)) {
			return CheckIdCard.getSex(IDCarD);
		} else {
			return CheckIdCard.getSex("");
		}
	}
}
