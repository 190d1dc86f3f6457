/*
 * Checked exception for proofreading failures, with the four message and cause constructors of
 * Exception.
 */
package com.gartanor.hrims.j52.proofread.tables;

public class ProofreadException extends Exception {
	public ProofreadException() {
		super();
	}

	public ProofreadException(String message) {
		super(message);
	}

	public ProofreadException(Throwable cause) {
		super(cause);
	}

	public ProofreadException(String message, Throwable cause) {
		super(message, cause);
	}
}
