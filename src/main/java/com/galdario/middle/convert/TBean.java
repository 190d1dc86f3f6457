/*
 * Holds one conversion mapping. It stores a configuration string, a main table name, the main
 * table's TableBean and an array of sub-table TableBeans, and only sets and returns these values.
 */
package com.galdario.middle.convert;

public class TBean {

	private String mdcfg="";
	private String maintb="";
	
	private TableBean maintbean;

	private TableBean[] subtbean;

	public String getMdcfg() {
		return mdcfg;
	}

	public void setMdcfg(String mdcfg) {
		this.mdcfg = mdcfg;
	}

	public String getMaintb() {
		return maintb;
	}

	public void setMaintb(String maintb) {
		this.maintb = maintb;
	}

	public TableBean getMaintbean() {
		return maintbean;
	}

	public void setMaintbean(TableBean maintbean) {
		this.maintbean = maintbean;
	}

	public TableBean[] getSubtbean() {
		return subtbean;
	}

	public void setSubtbean(TableBean[] subtbean) {
		this.subtbean = subtbean;
	}

}
