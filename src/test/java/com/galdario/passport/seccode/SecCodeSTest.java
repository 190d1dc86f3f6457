/*
 * Checks SecCodeS.isValid against sessions faked with a dynamic proxy, so no servlet container is
 * needed. Before any test, the class setup uses reflection to force the private static checksecnum
 * to 1, which sets how many wrong tries are answered before a code counts as bad. The tests cover
 * a match, a missing code, an expired code and the results for repeated wrong codes.
 */
package com.galdario.passport.seccode;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/** The security-code rules LoginSec, EssLoginSec and the *SecCheck logins rest on. */
public class SecCodeSTest {

	/** JGlobals.checksecnum of properties.xml (read from the webapp's configuration folder) */
	@BeforeClass
	public static void checksecnum() throws Exception {
		// setInt on a static field takes null as the target object, and the value stays set for
		// the rest of the run.
		java.lang.reflect.Field f = SecCodeS.class.getDeclaredField("checksecnum");
		f.setAccessible(true);
		f.setInt(null, 1);
	}

	/**
	 * The fake session answers getAttribute from a map that holds the code under
	 * SecCodeS.SecCodeCONST, or holds nothing when code is null; every other call returns null.
	 */
	private static HttpSession session(final SecCodeS code) {
		final Map<String, Object> attrs = new HashMap<String, Object>();
		if (code != null) {
			attrs.put(SecCodeS.SecCodeCONST, code);
		}
		return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				return "getAttribute".equals(m.getName()) ? attrs.get(args[0]) : null;
			}
		});
	}

	@Test
	public void aCodeIsValidOnceMatchedAndWithinItsLifetime() {
		assertEquals(SecCodeS.VALID_OK, SecCodeS.isValid(session(new SecCodeS("0427")), "0427"));
		assertEquals(SecCodeS.INVALID_SESSION, SecCodeS.isValid(session(null), "0427"));
		SecCodeS old = new SecCodeS("0427");
		// The creation time is moved back one second beyond ValidSpan, in milliseconds, so the
		// code has expired.
		old.setCTime(new Date(System.currentTimeMillis() - SecCodeS.ValidSpan - 1000));
		assertEquals(SecCodeS.INVALID_TIMEOUT, SecCodeS.isValid(session(old), "0427"));
	}

	@Test
	public void wrongCodesMayBeRetriedUpToTheConfiguredNumberOfChecks() {
		// One session, and so one SecCodeS object, is used for all three wrong tries.
		HttpSession s = session(new SecCodeS("0427"));
		// With checksecnum at 1, the first two wrong codes give INVALID_MORECHECK and the third
		// gives INVALID_BADCODE.
		assertEquals(SecCodeS.INVALID_MORECHECK, SecCodeS.isValid(s, "1111"));
		assertEquals(SecCodeS.INVALID_MORECHECK, SecCodeS.isValid(s, "2222"));
		assertEquals(SecCodeS.INVALID_BADCODE, SecCodeS.isValid(s, "3333"));
	}
}
