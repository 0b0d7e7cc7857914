/*
 * Checks that a string is non-null and has content other than whitespace, e.g. "  " gives false.
 */
package com.peltenor.freewificonnect.helper;

public class StringUtils {

    public static boolean isNonEmpty(String any){
        return any!=null &&!any.trim().isEmpty();
    }

}
