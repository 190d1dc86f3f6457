package com.galdario.util.json;

/**
 * Writes date values into JSON in the given format (e.g. yyyy-MM-dd); the same processor as
 * com.galdario.sal.util.DateJsonValueProcessor, under the name the framework's callers use.
 */
public class DateJsonValueProcessor extends com.galdario.sal.util.DateJsonValueProcessor {

	/**
	 * Only passes the format on; all formatting is done by the superclass.
	 */
	public DateJsonValueProcessor(String format) {
		super(format);
	}
}
