/*
 * A list that also carries its own ID and text, so a relation group can be iterated directly over
 * the elements it holds.
 */
package com.gartanor.hrims.j52.proofread.table;

import java.util.ArrayList;

/**
 * 一组行间或列间关系：编号、说明及其公式(Formula)列表
 */
public class RelateBean extends ArrayList {
	private String ID;
	private String text;

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
