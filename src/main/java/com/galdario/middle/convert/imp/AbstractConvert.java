package com.galdario.middle.convert.imp;

/**
 * Base of the field conversions that ConvModel loads by class name: keeps the inputs handed in
 * through setParams (os) and the reporting period of the conversion.
 */
public abstract class AbstractConvert implements IConvert {
	protected Object[] os;
	protected java.util.Date reportingPeriodStart;
	protected java.util.Date reportingPeriodEnd;

	/**
	 * The array itself is kept, not a copy. The reporting period fields stay null until they are
	 * set.
	 */
	public void setParams(Object[] os) {
		this.os = os;
	}

	public void setReportingPeriodStart(java.util.Date reportingPeriodStart) {
		this.reportingPeriodStart = reportingPeriodStart;
	}

	public void setReportingPeriodEnd(java.util.Date reportingPeriodEnd) {
		this.reportingPeriodEnd = reportingPeriodEnd;
	}
}
