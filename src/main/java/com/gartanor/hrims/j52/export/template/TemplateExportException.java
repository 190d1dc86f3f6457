/*
 * Defines the checked exception that ITemplateExport.export declares; its four constructors each
 * pass the message, the cause or both straight to Exception.
 */
package com.gartanor.hrims.j52.export.template;

public class TemplateExportException extends Exception {

	public TemplateExportException() {
		super();		
	}

	public TemplateExportException(String message) {
		super(message);		
	}

	public TemplateExportException(Throwable cause) {
		super(cause);		
	}

	public TemplateExportException(String message, Throwable cause) {
		super(message, cause);		
	}

	public static void main(String[] args) {

	}

}
