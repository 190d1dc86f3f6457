package com.galdario.dictionary.model;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * @Description:字典索引，索引的名称是对应的字典的 Id ，对应的值是真正对应的数据
 * 
 */
public class DictionaryIndex extends Hashtable implements Serializable {

}
