/*
 * Plain holder for five string values, each read and written only through its own getter and
 * setter with no checks or conversion; every field stays null until set.
 */
package com.lantaria.unitnel;

public class ExcCom {
	private String NAME;
    private String KSLYRY;
    private String XDS;
    private String GKXD;
    private String GKLX;
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public String getKSLYRY() {
		return KSLYRY;
	}
	public void setKSLYRY(String kSLYRY) {
		KSLYRY = kSLYRY;
	}
	public String getXDS() {
		return XDS;
	}
	public void setXDS(String xDS) {
		XDS = xDS;
	}
	public String getGKXD() {
		return GKXD;
	}
	public void setGKXD(String gKXD) {
		GKXD = gKXD;
	}
	public String getGKLX() {
		return GKLX;
	}
	public void setGKLX(String gKLX) {
		GKLX = gKLX;
	}
    
}
