/*
 * Null-safe check that is true only for a non-null string with at least one character.
 */
package com.component.secure;

abstract class StringUtils {

    static boolean isNotEmpty(String str) {
        return str != null && str.length() != 0;
    }
}
