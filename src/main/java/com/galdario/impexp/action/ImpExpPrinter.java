/*
 * Wraps one PrintWriter and forwards each message to the matching static output method of
 * BaseImpExpAction, so code holding only this object writes progress in that format.
 */
package com.galdario.impexp.action;

import java.io.PrintWriter;

/**
 * 导入导出过程中向页面输出进度信息(格式同 BaseImpExpAction 的输出方法)
 */
public class ImpExpPrinter {
	private PrintWriter out;

	public ImpExpPrinter(PrintWriter out) {
		this.out = out;
	}

	public void outPrint(String message) {
		BaseImpExpAction.outPrint(out, message);
	}

	public void outPrintln(String message) {
		BaseImpExpAction.outPrintln(out, message);
	}

	public void outPrintlnErr(String message) {
		BaseImpExpAction.outPrintlnErr(out, message);
	}
}
