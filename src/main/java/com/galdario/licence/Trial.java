/*
 * Counts trial days from a timestamp file: the first call writes the current epoch milliseconds
 * and returns 0, and later calls return the whole days elapsed since then.
 */
package com.galdario.licence;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * 试用期计数：首次检查时在 trialfile 中记下日期，此后返回已使用的天数。
 */
public class Trial {

	public static final String trialfile = "bkhr.trial";

	public static int GenTrial(String path) throws IOException {
		File f = new File(path);
		long now = System.currentTimeMillis();
		if (!f.isFile()) {
			FileUtils.writeStringToFile(f, Long.toString(now), "UTF-8");
			return 0;
		}
		// The file must hold nothing but a long; any other content throws NumberFormatException.
		long first = Long.parseLong(FileUtils.readFileToString(f, "UTF-8").trim());
		// Conversion truncates, so 47 hours gives 1 day.
		return (int) TimeUnit.MILLISECONDS.toDays(now - first);
	}
}
