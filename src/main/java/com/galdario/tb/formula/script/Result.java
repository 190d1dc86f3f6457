package com.galdario.tb.formula.script;

/**
 * Outcome of checking one formula: whether it held, the formula as checked and the message
 * that explains a failure.
 */
public class Result {

	/**
	 * This defaults to false, so a Result whose outcome was never set reads as failed.
	 */
	private boolean passed;
	private String script;
	private String msgText;

	public boolean isPassed() {
		return passed;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getMsgText() {
		return msgText;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}
}
