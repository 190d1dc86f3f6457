/*
 * Caps the raise rate so that normal plus raise does not exceed 100, and returns the result
 * truncated to an int.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

public class BkI_CAL_TXSJBL extends Formula {
	public BkI_CAL_TXSJBL(double _normalRate, double _raiseRate) {
		this.normalRate = _normalRate;
		this.raiseRate = _raiseRate;
	}

	public Object value = null;
	private double normalRate;
	private double raiseRate;
	public static final String NAME = "退休费实际提高比例";
	public static final String NOTE = "@BkI_CAL_TXSJBL(退休费正常计发比例,退休费应提高比例";

	@Override
	public Object execute() {
		double sum = normalRate + raiseRate;
		if (sum <= 100) {
			return (int) raiseRate;
		} else {
			// For example, normal 80 and raise 30 sum to 110, giving 20; normal 60 and raise 30
			// give 30 from the branch above. The cast drops any fraction, so 12.7 becomes 12.
			return (int) (100 - normalRate);
		}
	}
}
