package com.galdario.exceltodb.util;

import com.lantaria.util.WebPrintWriter;

/**
 * Progress output of the long-running jobs (import, clearing): the same page output as
 * com.lantaria.util.WebPrintWriter (outPrintln, outPrintlnErr, initOutPut, endOutPut).
 */
public class OutPrintWriterUtils extends WebPrintWriter {
}
