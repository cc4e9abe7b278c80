/*
 * Extends SessionAb so its session getters and logout can be called directly. The logout test uses
 * a binding listener to check that attributes are removed while the session is still valid, and
 * only then is it invalidated; a null session must not throw. The getter test shows that a missing
 * session and a missing attribute give different results: null or -1 for no session, null or 0 for
 * an absent key.
 */
package com.lanreza.framework.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** Reads the session through SessionAb's getters, as an application's subclass does. */
public class SessionAbTest extends SessionAb {

	@Test
	public void logoutClearsAndInvalidates() {
		// An array lets the anonymous listener record its result.
		final boolean[] clearedBeforeInvalidate = {false};
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("USER_ID", "kim");
		// valueUnbound fires when the attribute is removed. If logout only invalidated, the
		// session would already be invalid here and the flag would stay false.
		session.setAttribute("LISTENER", new HttpSessionBindingListener() {
			public void valueUnbound(HttpSessionBindingEvent event) {
				clearedBeforeInvalidate[0] = !((MockHttpSession) event.getSession()).isInvalid();
			}
		});
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(session);

		logout(request);

		assertTrue(session.isInvalid());
		assertTrue(clearedBeforeInvalidate[0]);
		// The cast selects the overload that takes a session, and the call must return without
		// throwing.
		logout((MockHttpSession) null);
	}

	@Test
	public void gettersTellNoSessionFromMissingValue() {
		assertNull(getStringSessionValue(null, "k"));
		assertNull(getStringArraySessionValue(null, "k"));
		// -1 means no session; the same keys on an empty session give 0.
		assertEquals(-1, getLongSessionValue(null, "k"));
		assertEquals(-1, getIntSessionValue(null, "k"));

		MockHttpSession session = new MockHttpSession();
		assertNull(getStringSessionValue(session, "k"));
		assertEquals(0, getLongSessionValue(session, "k"));
		assertEquals(0, getIntSessionValue(session, "k"));

		session.setAttribute("name", "kim");
		session.setAttribute("roles", new String[] {"admin"});
		session.setAttribute("no", 5L);
		session.setAttribute("age", 30);
		assertEquals("kim", getStringSessionValue(session, "name"));
		assertArrayEquals(new String[] {"admin"}, getStringArraySessionValue(session, "roles"));
		// A Long 5 and an Integer 30 are read back through the long and int getters.
		assertEquals(5, getLongSessionValue(session, "no"));
		assertEquals(30, getIntSessionValue(session, "age"));
	}
}
