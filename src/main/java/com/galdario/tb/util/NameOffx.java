/*
 * Value holder for a table's alias name and its X and Y offsets; TbCfgInstance fills it from
 * configuration rows, and setters can change it later.
 */
package com.galdario.tb.util;

public class NameOffx {
	//表名
	private String alnm = "";
	//偏移X
	private int offx = 0;
	//偏移Y
	private int offy = 0;
	
	public NameOffx(String alnm,int offx,int offy){
		this.alnm = alnm;
		this.offx=offx;
		this.offy=offy;
	}

	public String getAlnm() {
		return alnm;
	}

	public void setAlnm(String alnm) {
		this.alnm = alnm;
	}

	public int getOffy() {
		return offy;
	}

	public void setOffy(int offy) {
		this.offy = offy;
	}

	public int getOffx() {
		return offx;
	}

	public void setOffx(int offx) {
		this.offx = offx;
	}
	
}
