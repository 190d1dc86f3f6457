/*
 * Caches ResourceBundles from two classpath base names, one for dictionary text and one for module
 * text, in one shared Hashtable. getString and getModuleString read the cache through getBundle or
 * getModuleBundle. On a miss, those call the matching find method and then read the cache again.
 * Dictionary bundles are keyed by the Locale itself and module bundles by a built String, so the
 * two kinds never share an entry.
 */
package com.galdario.dictionary.util;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class BundleInstanse {
  
  /**
   * Created lazily by getInstance. The public constructor still allows other instances, each with
   * its own empty cache.
   */
  private static BundleInstanse instance = null;
  // 资源文件桶
  private Hashtable h = null;

  public BundleInstanse() {
    h = new Hashtable();
  }

  public static BundleInstanse getInstance() {
    if (instance == null) {
      instance = new BundleInstanse();
    }
    return instance;
  }


  /**
   * 获取指定国家/语言的文本信息。
   * 
   * @param _i18nlocale
   * @param key
   * @return
   */
  public String getString(Locale _i18nlocale, String key) {
    return getBundle(_i18nlocale).getString(key);
  }

  /**
   * 获取资源文件。
   * 
   * @param _i18nlocale
   * @return
   */
  public ResourceBundle getBundle(Locale _i18nlocale) {
    // On a miss, findBundle stores the entry so the second get returns it. Later calls with an
    // equal Locale reuse the cached bundle.
    if (h.get(_i18nlocale) == null) {
      findBundle(_i18nlocale);
    }
    return (ResourceBundle) h.get(_i18nlocale);
  }

  /**
   * 动态加载字典的文本信息。
   * 
   * @param _i18nlocale
   */
  public void findBundle(Locale _i18nlocale) {
    String _baseName = "conf.resources.i18n.dictionary.Dictionary-Resources";
    ResourceBundle _bundle = null;
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (_i18nlocale != null) {
      // Loads through the current thread's context class loader, with the standard ResourceBundle
      // fallback along the locale chain.
      _bundle = ResourceBundle.getBundle(_baseName, _i18nlocale, cl);
    }
    // In case not found such kind of text file, we use the default resource
    // file.
    if (_bundle == null) {
      _bundle = ResourceBundle.getBundle(_baseName);
    }
    if (_bundle != null) {
      h.put(_i18nlocale, _bundle);
    }
  }
  
  public String getModuleString(Locale _i18nlocale, String key) {
    return getModuleBundle(_i18nlocale).getString(key);
  }
  public ResourceBundle getModuleBundle(Locale _i18nlocale) {
    // The cache key is "Module" + country + "_" + language, e.g. Locale zh_CN gives "ModuleCN_zh".
    if (h.get("Module" + _i18nlocale.getCountry() + "_"
        + _i18nlocale.getLanguage()) 
        == null) {
      findModuleBundle(_i18nlocale);
    }
    return (ResourceBundle) h.get("Module" + _i18nlocale.getCountry() + "_"
        + _i18nlocale.getLanguage());
  }

  public void findModuleBundle(Locale _i18nlocale) {
    String _baseName = "conf.resources.i18n.module.Module-Resources";
    ResourceBundle _bundle = null;
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (_i18nlocale != null) {
      _bundle = ResourceBundle.getBundle(_baseName, _i18nlocale, cl);
    }
    // In case not found such kind of text file, we use the default resource
    // file.
    if (_bundle == null) {
      _bundle = ResourceBundle.getBundle(_baseName);
    }
    if (_bundle != null) {
      h.put("Module" + _i18nlocale.getCountry() + "_"
          + _i18nlocale.getLanguage(), _bundle);
    }
  }

}
