/*
 * Reads the settings list from SysConfigAction.do and sets single keys, checking through the list
 * that each change took. The helper value fetches the whole list on every read and pulls one
 * entry's VALUE out with a regular expression, so every read also checks the list's fixed header
 * of 14 entries. Tests that change syspre write its earlier value back in finally.
 */
package com.lantaria.sysConfig.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** System settings: the listed JGlobals properties, read and set; any other key refused. */
public class SysConfigActionTest {
	private static final String PATH = "/SysConfigAction.do";

	/** The VALUE the list shows for a key, null when the key is not listed. */
	private static String value(String key) throws Exception {
		String all = WebTestHelper.get(PATH, "method", "getSysConfig");
		// Fails the calling test if the list no longer starts with the header that counts 14
		// entries.
		assertTrue(all, all.startsWith("{'totalPorperty':'14', 'data':[{"));
		// The pattern needs KEY, NAME and VALUE in that order with no quote inside NAME or VALUE.
		// A value holding a quote would not match, so the quote test parses the JSON instead of
		// using this helper.
		Matcher m = Pattern.compile("\"KEY\":\"" + key + "\",\"NAME\":\"[^\"]*\",\"VALUE\":\"([^\"]*)\"").matcher(all);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void aListedSettingIsSetAndReadBack() throws Exception {
		String before = value("syspre");
		try {
			assertEquals("{success:true,tips:'Msg.common.success'}",
					WebTestHelper.post(PATH, "method", "setSysConfig", "KEY", "syspre", "VALUE", "HR-test").trim());
			assertEquals("HR-test", value("syspre"));
		} finally {
			// If the list showed the text "null", an empty value is written back in its place.
			WebTestHelper.post(PATH, "method", "setSysConfig", "KEY", "syspre", "VALUE", "null".equals(before) ? "" : before);
		}
		// needsec is only read, never set.
		assertEquals("false", value("needsec"));
	}

	@Test
	public void aValueWithQuotesIsListedWhole() throws Exception {
		String before = value("syspre");
		try {
			WebTestHelper.post(PATH, "method", "setSysConfig", "KEY", "syspre", "VALUE", "HR \"main\"");
			// Parsed as JSON so that the escaped quotes come back as plain quotes.
			JSONArray data = JSONObject.fromObject(WebTestHelper.get(PATH, "method", "getSysConfig")).getJSONArray("data");
			String listed = null;
			for (int i = 0; i < data.size(); i++)
				if ("syspre".equals(data.getJSONObject(i).getString("KEY")))
					listed = data.getJSONObject(i).getString("VALUE");
			assertEquals("HR \"main\"", listed);
		} finally {
			WebTestHelper.post(PATH, "method", "setSysConfig", "KEY", "syspre", "VALUE", "null".equals(before) ? "" : before);
		}
	}

	@Test
	public void aKeyThatIsNotListedIsRefused() throws Exception {
		assertEquals("{success:false,tips:'Msg.common.failure'}",
				WebTestHelper.post(PATH, "method", "setSysConfig", "KEY", "systype", "VALUE", "SL").trim());
		// An unlisted key is neither stored nor shown, so value returns null.
		assertEquals(null, value("systype"));
	}
}
