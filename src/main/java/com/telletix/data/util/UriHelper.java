package com.telletix.data.util;

import com.telletix.data.ArgumentNullException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Percent-encoding of uri data strings as described in RFC 3986.
 */
public abstract class UriHelper {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private UriHelper() {
        // Hiding default constructor
    }

    /**
     * Converts a string to its escaped representation: every character except the
     * unreserved ones (A-Z a-z 0-9 - . _ ~) is replaced by the percent-encoding of its UTF-8 bytes.
     *
     * @param stringToEscape The string to escape.
     * @return The escaped string.
     */
    public static String EscapeDataString(String stringToEscape) {
        if (stringToEscape == null) {
            throw new ArgumentNullException("stringToEscape");
        }

        StringBuilder sb = null;
        for (int i = 0; i < stringToEscape.length(); i++) {
            char c = stringToEscape.charAt(i);
            if (isUnreserved(c)) {
                if (sb != null) {
                    sb.append(c);
                }
                continue;
            }

            if (sb == null) {
                sb = new StringBuilder(stringToEscape.length() + 16);
                sb.append(stringToEscape, 0, i);
            }

            int end = i + 1;
            if (Character.isHighSurrogate(c) && end < stringToEscape.length()
                    && Character.isLowSurrogate(stringToEscape.charAt(end))) {
                end++;
            }
            byte[] bytes = stringToEscape.substring(i, end).getBytes(StandardCharsets.UTF_8);
            for (byte b : bytes) {
                sb.append('%');
                sb.append(HEX_DIGITS[(b >> 4) & 0xF]);
                sb.append(HEX_DIGITS[b & 0xF]);
            }
            i = end - 1;
        }
        return sb == null ? stringToEscape : sb.toString();
    }

    /**
     * Converts a string to its unescaped representation: each run of percent-encoded
     * bytes is decoded as UTF-8. Sequences that are not valid percent-encoded UTF-8 are left as they are.
     * A '+' is not treated as a space.
     *
     * @param stringToUnescape The string to unescape.
     * @return The unescaped string.
     */
    public static String UnescapeDataString(String stringToUnescape) {
        if (stringToUnescape == null) {
            throw new ArgumentNullException("stringToUnescape");
        }
        if (stringToUnescape.indexOf('%') < 0) {
            return stringToUnescape;
        }

        StringBuilder sb = new StringBuilder(stringToUnescape.length());
        int i = 0;
        int length = stringToUnescape.length();
        while (i < length) {
            if (!isEscape(stringToUnescape, i)) {
                sb.append(stringToUnescape.charAt(i));
                i++;
                continue;
            }

            // collect a run of escaped bytes
            int start = i;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while (isEscape(stringToUnescape, i)) {
                bytes.write((hexValue(stringToUnescape.charAt(i + 1)) << 4) | hexValue(stringToUnescape.charAt(i + 2)));
                i += 3;
            }

            try {
                sb.append(StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes.toByteArray())));
            } catch (CharacterCodingException e) {
                // not valid UTF-8: keep the escaped form
                sb.append(stringToUnescape, start, i);
            }
        }
        return sb.toString();
    }

    private static boolean isUnreserved(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || c == '-' || c == '.' || c == '_' || c == '~';
    }

    private static boolean isEscape(String s, int index) {
        return index + 2 < s.length() && s.charAt(index) == '%'
                && hexValue(s.charAt(index + 1)) >= 0 && hexValue(s.charAt(index + 2)) >= 0;
    }

    private static int hexValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        return -1;
    }
}
