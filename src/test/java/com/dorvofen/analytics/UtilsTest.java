/*
 * Pins the input rules of the analytics module's alphanumeric checks: letters, digits and spaces
 * pass, while symbols and null or empty strings fail isAlphanumeric. alphaNumericString accepts
 * null or empty input, both as a string and as a map, and throws IllegalArgumentException
 * otherwise. Inside a map, though, an empty value is refused.
 */
package com.dorvofen.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {

    private static void assertRefused(Map<String, String> map) {
        try {
            Utils.alphaNumericString(map);
            // fail throws an AssertionError, which the catch below does not take, so a map that is
            // accepted fails the test.
            fail("refused: " + map);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void alphanumericChecks() {
        // The space in Level 2 is allowed; the hyphen in a-b is not.
        assertTrue(Utils.isAlphanumeric("Level 2"));
        assertFalse(Utils.isAlphanumeric("a-b"));
        assertFalse(Utils.isAlphanumeric(""));
        assertFalse(Utils.isAlphanumeric(null));

        // Unlike isAlphanumeric, null and empty strings pass here without throwing.
        Utils.alphaNumericString((String) null);
        Utils.alphaNumericString("");
        Utils.alphaNumericString("ok 1");
        try {
            Utils.alphaNumericString("no!");
            fail("a symbol must be refused");
        } catch (IllegalArgumentException expected) {
        }

        Utils.alphaNumericString((Map<String, String>) null);
        Utils.alphaNumericString(Collections.<String, String>emptyMap());
        Utils.alphaNumericString(Collections.singletonMap("key", "value 1"));
        assertRefused(Collections.singletonMap("bad key!", "value"));
        assertRefused(Collections.singletonMap("key", "bad?"));
        // An empty value inside a map is refused, though an empty string alone passes.
        assertRefused(Collections.singletonMap("key", ""));
    }
}
