package com.galdario.dictionary.util;

/**
 * 字典数据加载异常类。
 */
public class DictionaryException extends Exception {

    /**
     * 构造函数。
     */
	public DictionaryException() {
        // Checked exception that LoadDictionary reports load and connection-close failures with.
        super();
    }

    /**
     * 构造函数。
     * 
     * @param e 异常。
     */
	public DictionaryException(Throwable e) {
        super(e);
    }

    /**
     * 构造函数。
     * 
     * @param message 异常信息。
     * @param e 异常。
     */
	public DictionaryException(String message, Throwable e) {
        super(message, e);
    }
}
