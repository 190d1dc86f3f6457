package com.gartanor.hrims.j52.report.report_desc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartanor.hrims.j52.export.zip_string.create.Zip_Str_fileCreate;

import java.util.Base64;

import org.junit.Test;

/** A table description stored compressed and Base64 coded, as ReportDesc recognises and reads it. */
public class DescCompressTest {

	@Test
	public void aCompressedDescriptionCarriesTheMarkerAndReadsBack() throws Exception {
		StringBuilder text = new StringBuilder();
		// Forty repetitions make the coded text longer than one MIME line of 76 characters, so it
		// holds line breaks.
		for (int i = 0; i < 40; i++) {
			text.append("第").append(i).append("行说明 & <注>");
		}
		String stored = Base64.getMimeEncoder().encodeToString(Zip_Str_fileCreate.compress(text.toString()));
		assertTrue(stored.contains("\r\n"));
		// ReportDesc drops the spaces an XML attribute turns the MIME line breaks into
		String read = stored.replaceAll("\r\n", "  ").replaceAll(" ", "");
		// ReportDesc recognises a compressed description by this marker.
		assertTrue(read.indexOf("UEsDBB") >= 0);
		assertEquals(text.toString(), Zip_Str_fileCreate.decompress(Base64.getMimeDecoder().decode(read)));
	}
}
