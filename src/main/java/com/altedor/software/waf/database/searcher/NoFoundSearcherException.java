/*
 * Checked exception type with no state of its own; each constructor passes its message and/or
 * cause unchanged to Exception.
 */
package com.altedor.software.waf.database.searcher;

/**
 *      代表找不到查询适配器异常
 */
public class NoFoundSearcherException extends Exception {

	public NoFoundSearcherException() {
		super();
	}

	public NoFoundSearcherException(String message) {
		super(message);
	}

	public NoFoundSearcherException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoFoundSearcherException(Throwable cause) {
		super(cause);
	}

}
