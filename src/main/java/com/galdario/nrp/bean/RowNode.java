/*
 * Node subtype whose colrow property starts as "row" and may be overwritten through its setter.
 */
package com.galdario.nrp.bean;

public class RowNode extends Node
{
	private String colrow = "row";

	public String getColrow()
	{
		return colrow;
	}

	public void setColrow(String colrow)
	{
		this.colrow = colrow;
	}

}
