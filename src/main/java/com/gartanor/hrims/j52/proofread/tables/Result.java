/*
 * Holds one check's outcome: passed is false and msgText null until their setters are called.
 */
package com.gartanor.hrims.j52.proofread.tables;

/**
 * 公式审核结果：是否通过及出错信息
 */
public class Result {
	private boolean passed;
	private String msgText;

	public boolean isPassed() {
		return passed;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	public String getMsgText() {
		return msgText;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}
}
