package com.dorvofen.analytics;

import java.util.Map;
import java.util.Set;

public class Utils {

    private static final String ERROR_NULL_MSG = "Argument cannot be null or empty string.";
    private static final String ERROR_ALPHANUMERIC_MSG = "Only alphanumeric characters may be used.";

    /**
     * Returns true if the given string is non-empty and contains only letters,
     * digits and spaces.
     *
     * @param string The string to check
     * @return Whether the string is alphanumeric
     */
    public static boolean isAlphanumeric(String string) {
        if (string == null || string.length() <= 0) {

            return false;
        }

        /*
            Check if the string contains a character other than a letter, digit or space.
         */
        boolean specialCharacters = string.matches("^.*[^a-zA-Z0-9 ].*$");

        return !(specialCharacters);
    }

    /**
     * Throws an illegal argument exception if a non-empty string
     * contains non-alphanumeric characters. Null or empty strings are ignored.
     *
     * @param str The string to check
     */
    public static void alphaNumericString(String str) {

        // isAlphanumeric rejects null and empty, so this early return has to come before that call
        // for them to be accepted.
        if (str == null || str.length() <= 0) {

            return;
        }

        if (!isAlphanumeric(str)) {

            throw new IllegalArgumentException(ERROR_ALPHANUMERIC_MSG);
        }
    }

    /**
     * Throws an illegal argument exception if a non-empty map
     * contains non-alphanumeric keys or values. Null or empty maps are ignored.
     *
     * @param map The map to check
     */
    public static void alphaNumericString(Map<String, String> map) {

        if (map == null || map.size() <= 0) {

            return;
        }

        Set<String> keys = map.keySet();

        for (String key : keys) {

            // The first failing key or value stops the loop, and each key is checked before its
            // value.
            if (!isAlphanumeric(key)) {

                throw new IllegalArgumentException(ERROR_ALPHANUMERIC_MSG);
            }

            // A null or empty value fails isAlphanumeric, so {"a": ""} throws even though an empty
            // map is accepted.
            if (!isAlphanumeric(map.get(key))) {

                throw new IllegalArgumentException(ERROR_ALPHANUMERIC_MSG);
            }
        }
    }
}
