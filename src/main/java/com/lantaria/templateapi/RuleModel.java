/*
 * Holds the fields of one rule, filled only through setters; no getters are shown, so the values
 * are written here but never read back. The key and empty flags are kept as strings, not booleans.
 */
package com.lantaria.templateapi;

/**
 * The check rule of one template column (TARGETMENT_MANAGE): key, type, may-be-empty,
 * length bounds and dictionary.
 */
public class RuleModel {
	private String id;
	private String name;
	private String isKey;
	private String type;
	/**
	 * Both length bounds stay 0 until their setters are called.
	 */
	private int minLength;
	private int maxLength;
	private String isEmpty;
	private String dicCode;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIsKey(String isKey) {
		this.isKey = isKey;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setIsEmpty(String isEmpty) {
		this.isEmpty = isEmpty;
	}

	public void setDicCode(String dicCode) {
		this.dicCode = dicCode;
	}
}
