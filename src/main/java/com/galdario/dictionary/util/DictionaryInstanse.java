package com.galdario.dictionary.util;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.model.DictionaryIndex;
import com.galdario.dictionary.model.LoadDictionary;

/**
 * 业务字典数据容器。
 */
public class DictionaryInstanse {
  private static DictionaryInstanse instance = null;
  public DictionaryIndex di = null;

  public DictionaryInstanse() {
    init();
  }

  /**
   * 获取单例。
   * 
   * @return DictionaryInstanse
   */
  public static synchronized DictionaryInstanse getInstance() {
    if (instance == null) {
      instance = new DictionaryInstanse();
    }
    return instance;
  }

  /**
   * 首次创建时加载字典数据。
   */
  private void init() {
    // When called from the constructor on the first getInstance, instance is still null, so
    // loading proceeds; further constructions after that return without loading and leave di null.
    if (instance != null) {
      return;
    }
    LoadDictionary ld = null;
    try {
      ld = new LoadDictionary();
      di = ld.loadDictionary();
    } catch (DictionaryException ex) {
      // A failed load only prints a message; di stays null and getName then returns "" for every
      // lookup.
      System.err.println("DictionaryInstanse init unsuccessful!!");
    } finally {
      try {
        // If the LoadDictionary constructor itself threw, ld is null here and this raises
        // NullPointerException.
        ld.closeCon();
      } catch (DictionaryException e) {
      }
    }
  }
  
  /**
   * 重新加载字典数据。
   */
  public void sycreload() {
    LoadDictionary ld = null;
    try {
      ld = new LoadDictionary();
      // the new index replaces the old one once it is loaded: lookups meanwhile, and after a
      // failed reload, answer from the old one
      di = ld.loadDictionary();
    } catch (DictionaryException ex) {
      System.err.println("DictionaryInstanse init unsuccessful!!");
    } finally {
      try {
        ld.closeCon();
      } catch (DictionaryException e) {
      }
    }
  }

  /**
   * 获取字典索引。
   * 
   * @return DictionaryIndex
   */
  public DictionaryIndex getDictionaryIndex() {
    return di;
  }

  /**
   * 根据给定的来源和来源代码返回对应的字典名称。
   * 
   * @param DicName
   *          字典名
   * @param key
   * @return 字典名称
   */
  public static String getName(String DicName, String key) {
    // Returns "" rather than null whenever the index, the named dictionary or the key is missing,
    // so callers can print the result directly.
    if (getInstance().getDictionaryIndex() == null)
      return "";
    BaseDictionary hconfig =
        (BaseDictionary) getInstance().getDictionaryIndex().get(DicName);
    if (hconfig == null)
      return "";
    String name = hconfig.getName(key);
    if (name == null)
      return "";
    return name;
  }


}
