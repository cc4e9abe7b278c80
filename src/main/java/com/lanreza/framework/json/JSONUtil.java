/*
 * Copies servlet request parameters into a fastjson JSONObject, optionally lowercasing names and
 * parsing chosen parameters as integers, and separately copies a JSONObject under lowercased keys.
 * The one-argument overload delegates to the full version with no lowercasing and no numeric keys.
 */
package com.lanreza.framework.json;

import com.alibaba.fastjson.JSONObject;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class JSONUtil {
    public static JSONObject makeJSONObjectFromRequest(HttpServletRequest request) {
        return makeJSONObjectFromRequest(request, false, null);

    }


    /**
     * Single-valued parameters become a scalar and multi-valued ones an array, while a parameter
     * with an empty values array is skipped; a non-integer value under a numeric key makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static JSONObject makeJSONObjectFromRequest(HttpServletRequest request, boolean isLowCase, String[] numberKeys) {
        JSONObject json = new JSONObject();
        Enumeration<String> parameterNames = request.getParameterNames();


        int length = (numberKeys == null) ? 0 : numberKeys.length;


        while (parameterNames.hasMoreElements()) {
            String name = parameterNames.nextElement();
            String[] values = request.getParameterValues(name);

            // Two names that lowercase to the same key collide, and the one enumerated later
            // overwrites the earlier entry.
            if (isLowCase) name = name.toLowerCase();

            // parameters listed in numberKeys are stored as integers
            boolean isNumberChange = false;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    // Matching ignores case, so numberKeys works whether or not names were
                    // lowercased.
                    if (numberKeys[i].equalsIgnoreCase(name)) {
                        isNumberChange = true;
                        break;
                    }
                }
            }
            if (values != null) {
                if (values.length > 0) {
                    // With numberKeys {"age"}, age=7 stores Integer 7 and age=7&age=9 stores
                    // int[]{7,9}, while tag=a&tag=b stores the String[] {"a","b"}.
                    if (values.length == 1)
                    {
                        json.put(name, isNumberChange ?  Integer.parseInt(values[0]) : values[0] );
                    } else {
                        if (isNumberChange)
                        {
                            int cnt = values.length;
                            int[] numberValues =new int[cnt];
                            for (int i=0;i<cnt;i++)
                            {
                                numberValues[i] = Integer.parseInt(values[i]);
                            }
                            json.put(name, numberValues );
                        }
                        else
                        {
                            json.put(name, values );
                        }
                    }

                }
            }
        }

        return json;
    }

    /**
     * Null input yields an empty object; values are put by reference, and keys that lowercase
     * alike keep whichever entry iterates last.
     */
    public static JSONObject toJsonKeyLowerCase(JSONObject upper) {
        JSONObject lower = new JSONObject();
        if (upper != null) {
            for (Map.Entry<String, Object> entry : upper.entrySet()) {
                lower.put(entry.getKey().toLowerCase(),entry.getValue());
            }
            return lower;
        } else {
            return lower;
        }
    }

}
