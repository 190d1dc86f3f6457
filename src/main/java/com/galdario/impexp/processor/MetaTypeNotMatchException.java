/*
 * Checked exception thrown when two column descriptions' types do not match.
 */
package com.galdario.impexp.processor;

public class MetaTypeNotMatchException extends Exception {
	private static final long serialVersionUID = 1L;

	public MetaTypeNotMatchException() {
    }

    public MetaTypeNotMatchException(String msg) {
        super(msg);
    }
}
