package com.lantaria.sysConfig.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** System settings: the listed JGlobals properties, read and set; any other key refused. */
public class SysConfigActionTest {
	private static final String PATH = "/SysConfigAction.do";

	/** The VALUE the list shows for a key, null when the key is not listed. */
	private static String value(String key) throws Exception {
		String all = WebTestHelper.get(PATH, "method", "getSysConfig");
		assertTrue(all, all.startsWith("{'totalPorperty':'14', 'data':[{"));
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
			WebTestHelper.post(PATH, "method", "setSysConfig", "KEY", "syspre", "VALUE", "null".equals(before) ? "" : before);
		}
		assertEquals("false", value("needsec"));
	}

	@Test
	public void aKeyThatIsNotListedIsRefused() throws Exception {
		assertEquals("{success:false,tips:'Msg.common.failure'}",
				WebTestHelper.post(PATH, "method", "setSysConfig", "KEY", "systype", "VALUE", "SL").trim());
		assertEquals(null, value("systype"));
	}
}
