/*
 * Plain bean pairing a standard code with a template id, with no logic beyond getters and setters.
 */
package com.galdario.sal.tmp.bean;

import java.io.Serializable;

public class SalTmpStd implements Serializable,Cloneable{
	private String std_code;
	private String tmpid;

	public String getStd_code() {
		return std_code;
	}
	public void setStd_code(String std_code) {
		this.std_code = std_code;
	}
	public String getTmpid() {
		return tmpid;
	}
	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
	}
	
	
}
