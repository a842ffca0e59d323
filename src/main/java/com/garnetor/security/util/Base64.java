package com.garnetor.security.util;

/**
 * Base64 encoding in lines of 64 characters, each ending in a newline, as PEM uses.
 */
public class Base64 {
    private static final byte[] NEWLINE = { '\n' };

    public static byte[] encode(byte[] data) {
        byte[] lines = java.util.Base64.getMimeEncoder(64, NEWLINE).encode(data);
        byte[] retval = new byte[lines.length + 1];
        System.arraycopy(lines, 0, retval, 0, lines.length);
        retval[lines.length] = '\n';
        return retval;
    }
}
