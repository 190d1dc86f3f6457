package com.galdario.dictionary.model;

/**
 * Tabletype codes used by the dictionary loaders; DictionaryJSON also handles types 3, 4 and 5,
 * which have no constant here.
 */
public interface BaseDictionary {

	static final int DICTIONARY_TYPE_FLAT = 0;
	/** 树型 字典 */
	static final int DICTIONARY_TYPE_TREE = 1;

	static final int DICTIONARY_TYPE_CASCADE = 2;

	public static final int DICTIONARY_STATUS_VALID = 1;
	public static final int DICTIONARY_STATUS_INVALID = 0;
	public static final String DICTIONARY_INDEX = "Dic_Manage";
	public static final String SYSTARDIC = "SYSTARDIC";
	public static final String SYSTARHEAD = "SYSTARHEAD";
	/**
	 * Parent id that marks a top-level node.
	 */
	public static final String ROOT_NODE = "-1";

	public int getType();

	/**
	 * 取 名称
	 * 
	 * @param id
	 * @return name
	 */
	public String getName(String id);

	/**
	 * 取 代码
	 * 
	 * @param name
	 * @return id
	 */
	public String getKey(String name);

	/**
	 * 设置 名称
	 * 
	 * @param id
	 * @param name
	 */
	public void setNameById(String id, String name);

}
