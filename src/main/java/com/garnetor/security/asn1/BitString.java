package com.garnetor.security.asn1;

import java.io.InputStream;

/**
 * ASN1 BIT STRING. The contents are the unused-bits octet followed by the bytes.
 */
public class BitString extends Primitive
{
    /**
     * Does nothing just sets the appropriate the tag.
     */
    public BitString()
    {
        tagNum = Asn1.TAG_BITSTRING;
    }

    /**
     * Creates the BIT STRING of the given bytes, with no unused bits.
     */
    public BitString(byte[] bytes)
    {
        tagNum = Asn1.TAG_BITSTRING;
        contents = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, contents, 1, bytes.length);
    }

    /**
     * Decodes this type; the raw contents are kept as read.
     *
     * @param tag Tag number.
     * @param in Input stream, positioned after the tag.
     * @param clen Content length.
     * @return New <code>BitString</code> object.
     */
    public static Asn1 decode(int tag, InputStream in, int[] clen)
        throws Asn1Exception
    {
        Asn1 retval = new BitString();
        clen[0] += retval.doDecode(tag, in);
        return retval;
    }

    /**
     * Returns the bytes of the string, without the unused-bits octet.
     */
    public byte[] getBytes()
    {
        byte[] retval = new byte[Math.max(contents.length - 1, 0)];
        System.arraycopy(contents, contents.length - retval.length, retval, 0, retval.length);
        return retval;
    }
}
