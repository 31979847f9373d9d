/*
 * Turns a string into one integer per character, first prepending a prefix when a regex matches
 * the whole string.
 */
package com.solsarix.parcel.tracker.tracking_number;

import com.google.code.regexp.Pattern;

import java.util.ArrayList;

public class SerialNumberParsers {

    public interface SerialNumberParser {
        ArrayList<Integer> apply(String s);
    }

    static class DefaultSerialNumberParser implements SerialNumberParser {
        final Pattern regex;
        final String prefix;

        public DefaultSerialNumberParser(Pattern regex,String prefix) {
            this.prefix = prefix;
            this.regex = regex;
        }

        public DefaultSerialNumberParser() {
            this(null, null);
        }

        @Override
        public ArrayList<Integer> apply(String s) {
            // Capacity counts the prefix only when a regex is set, so the no-argument form, with
            // both fields null, never reads prefix. A null s throws here.
            ArrayList<Integer> digits = new ArrayList<>(s.length() + 1 + (regex == null ? 0 : prefix.length()));
            if (regex != null && regex.matcher(s).matches()) {
                s = prefix.concat(s);
            }
            char[] chars = s.toCharArray();

            // Digits keep their value; any other character maps to (code - 3) % 10
            for (char c : chars) {
                // Example: 'A' (code 65) gives 62 % 10 = 2. Characters with codes below 3 give
                // negative results, such as code 0 giving -3.
                digits.add(
                        Character.isDigit(c) ? Character.getNumericValue(c) : (c - 3) % 10
                );
            }
            return digits;
        }
    }
}
