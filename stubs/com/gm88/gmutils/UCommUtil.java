/*
 * Stand-in for UCommUtil of the maker's utility library com.gm88.gmutils, which cannot be had:
 * logs the fields of a request before it is sent.
 */
package com.gm88.gmutils;

import java.util.Map;

public class UCommUtil {

    public static void testMapInfo(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            SDKLog.d("UCommUtil", entry.getKey() + "=" + entry.getValue());
        }
    }
}
