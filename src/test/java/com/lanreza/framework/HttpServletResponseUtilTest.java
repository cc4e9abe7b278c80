/*
 * Pins the exact script text built by HttpServletResponseUtil. Every helper wraps its body in OPEN
 * and CLOSE with CRLF line ends, and the alert line is left out when the message is empty or null.
 * The last test checks that writeLayerAlertMessage sets the content type and charset and writes
 * that same script.
 */
package com.lanreza.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class HttpServletResponseUtilTest {

	/**
	 * getScriptMessage puts its argument between these two strings as it is, with no CRLF added.
	 */
	private static final String OPEN = "<script language=\"javascript\">\r\n";
	private static final String CLOSE = "</script>\r\n";

	@Test
	public void scriptsCarryTheMessage() {
		assertEquals(OPEN + "alert(\"hi\");\r\n" + CLOSE, HttpServletResponseUtil.getAlertMessage("hi"));
		assertEquals(OPEN + "alert(\"hi\");\r\nhistory.back();\r\n" + CLOSE, HttpServletResponseUtil.getAlertMessageBack("hi"));
		assertEquals(OPEN + "alert(\"hi\");\r\nlocation.href=\"/list\";\r\n" + CLOSE, HttpServletResponseUtil.getAlertMessageMove("hi", "/list"));
		assertEquals(OPEN + "go();" + CLOSE, HttpServletResponseUtil.getScriptMessage("go();"));
	}

	@Test
	public void emptyMessageGivesNoAlert() {
		assertEquals(OPEN + CLOSE, HttpServletResponseUtil.getAlertMessage(""));
		assertEquals(OPEN + "history.back();\r\n" + CLOSE, HttpServletResponseUtil.getAlertMessageBack(null));
		assertEquals(OPEN + "location.href=\"/\";\r\n" + CLOSE, HttpServletResponseUtil.getAlertMessageMove("", "/"));
	}

	@Test
	public void writeLayerAlertMessageWritesTheGivenMessage() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A JSON content type is set first, so the check below shows the method replaces it with
		// text/html.
		response.setContentType("application/json");
		HttpServletResponseUtil.writeLayerAlertMessage(response, "저장되었습니다");
		assertTrue(response.getContentType().startsWith("text/html"));
		assertEquals("UTF-8", response.getCharacterEncoding());
		// The body is the alert script followed by the platform line separator, and the Korean
		// text comes back intact through UTF-8.
		assertEquals(HttpServletResponseUtil.getAlertMessage("저장되었습니다") + System.lineSeparator(), response.getContentAsString());
	}
}
