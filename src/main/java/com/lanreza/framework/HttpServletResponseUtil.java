/*
 * Builds HTML script blocks that show a browser alert and may then go back in history or move to
 * an address. Each getter assembles the JavaScript lines and wraps them with getScriptMessage.
 * writeLayerAlertMessage writes an alert block as the whole response.
 */
package com.lanreza.framework;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class HttpServletResponseUtil {

	public static void writeLayerAlertMessage(HttpServletResponse response,String message) throws IOException {
		// reset clears buffered content, status and headers so only the alert is sent; it throws
		// IllegalStateException if the response is already committed.
		response.reset();
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println(getAlertMessage(message));
	}
	
	public static String getAlertMessage(String message) {
		
		StringBuilder buffer = new StringBuilder("");
		if (message != null&&message.length()>0) {
			buffer.append("alert(\""+message+"\");\r\n");
		}
		
		return getScriptMessage(buffer.toString());
	}
		
	public static String getAlertMessageBack(String message) {
		
		StringBuilder buffer = new StringBuilder("");
		if (message != null&&message.length()>0) {
			buffer.append("alert(\""+message+"\");\r\n");
		}		
    	// This is appended even when message is empty, so the page still goes back.
    	buffer.append("history.back();\r\n");
		
		return getScriptMessage(buffer.toString());
	}
	
	
	public static String getAlertMessageMove(String message, String address) {
		
		StringBuilder buffer = new StringBuilder("");
    	
		if (message != null&&message.length()>0) {
			buffer.append("alert(\""+message+"\");\r\n");
		}
    	
    	buffer.append("location.href=\""+address+"\";\r\n");
		
		return getScriptMessage(buffer.toString());
	}
	
	public static String getScriptMessage(String script) {
		
		StringBuilder buffer = new StringBuilder();
		buffer.append("<script language=\"javascript\">\r\n");
		
		// A null or empty script yields an empty script element.
		if (script != null&&script.length()>0) {
			buffer.append(script);
		}
		
		buffer.append("</script>\r\n");
		
		return buffer.toString();
	}
	
}
