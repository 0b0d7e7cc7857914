package com.peltenor.freewificonnect.helper.filetransfer;

/**
 * File name checks for the file sharing screens.
 */
public class Utils {

    /**
     * Checked one character at a time; together with the control-character test, this rejects
     * "a/b" and "x:y".
     */
    private static final String RESERVED_CHARS = "\"*/:<>?\\|";

    /**
     * A valid name is not blank, not "." or "..", and holds no control or FAT-reserved character.
     */
    public static boolean isValidFileName(String name) {
        // "" and "   " fail. " a " passes, because the surrounding spaces are kept.
        if (name == null || name.trim().isEmpty() || name.equals(".") || name.equals("..")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || c == 0x7f || RESERVED_CHARS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
}
