package com.lantaria.templateapi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One dictionary of a template: its code, its name, its items as text ("code:name;...")
 * and as a map of code to name.
 */
public class DicModel {
	private String dicID;
	private String dicName;
	private String dicText;
	/**
	 * A LinkedHashMap keeps the items in the order they were added. Putting a code again replaces
	 * its name but keeps its place.
	 */
	private Map<String, String> dicMapText = new LinkedHashMap<String, String>();

	public String getDicID() {
		return dicID;
	}

	public void setDicID(String dicID) {
		this.dicID = dicID;
	}

	public String getDicName() {
		return dicName;
	}

	public void setDicName(String dicName) {
		this.dicName = dicName;
	}

	public String getDicText() {
		return dicText;
	}

	public void setDicText(String dicText) {
		this.dicText = dicText;
	}

	public void setDicMapText(String code, String name) {
		dicMapText.put(code, name);
	}
}
