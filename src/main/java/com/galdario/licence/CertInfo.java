/*
 * Read-only holder of a licence's four terms; it exposes getters only and offers no constructor
 * arguments or setters.
 */
package com.galdario.licence;

/**
 * 授权证书内容：授权IP(-1为不限)、试用期(月，-1为正式授权)、授权功能(-1为全部)、授权单位名称
 */
public class CertInfo {

	private String ip;

	private int trialtime;

	private int func;

	private String unitname;

	public String getIp() {
		return ip;
	}

	public int getTrialtime() {
		return trialtime;
	}

	public int getFunc() {
		return func;
	}

	public String getUnitname() {
		return unitname;
	}
}
