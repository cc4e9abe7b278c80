/*
 * Checks JSONUtil's conversion of request parameters to a JSONObject. In plain mode names are
 * kept, a single value stays a String and several values become a String[]. In typed mode keys are
 * lowercased and the listed fields are parsed as ints, with names matched case-insensitively. The
 * last test checks key lowercasing on an existing object.
 */
package com.lanreza.framework.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.alibaba.fastjson.JSONObject;

public class JSONUtilTest {

	@Test
	public void requestParametersBecomeJson() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("Name", "kim");
		request.addParameter("Tags", "a", "b");
		request.addParameter("Age", "30");
		request.addParameter("Ids", "1", "2");

		JSONObject plain = JSONUtil.makeJSONObjectFromRequest(request);
		assertEquals("kim", plain.get("Name"));
		assertArrayEquals(new String[] {"a", "b"}, (String[]) plain.get("Tags"));
		assertEquals("30", plain.get("Age"));

		// "AGE" and "ids" differ in case from "Age" and "Ids" yet still match, and a size of 4
		// shows no original-case key is left behind.
		JSONObject typed = JSONUtil.makeJSONObjectFromRequest(request, true, new String[] {"AGE", "ids"});
		assertEquals(4, typed.size());
		assertEquals("kim", typed.get("name"));
		assertArrayEquals(new String[] {"a", "b"}, (String[]) typed.get("tags"));
		assertEquals(30, typed.get("age"));
		// A multi-valued numeric field becomes an int[].
		assertArrayEquals(new int[] {1, 2}, (int[]) typed.get("ids"));
	}

	@Test
	public void toJsonKeyLowerCaseLowersKeys() {
		JSONObject upper = new JSONObject();
		upper.put("USER_ID", 7);
		JSONObject lower = JSONUtil.toJsonKeyLowerCase(upper);
		assertEquals(1, lower.size());
		assertEquals(7, lower.get("user_id"));
		// A null input gives an empty object, not null.
		assertTrue(JSONUtil.toJsonKeyLowerCase(null).isEmpty());
	}
}
