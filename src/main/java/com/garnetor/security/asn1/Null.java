package com.garnetor.security.asn1;

import java.io.InputStream;

/**
 * ASN1 NULL; it has no contents and encodes as 05 00.
 */
public class Null extends Primitive
{
    /**
     * Does nothing just sets the appropriate the tag.
     */
    public Null()
    {
        tagNum = Asn1.TAG_NULL;
    }

    /**
     * Decodes this type; the raw contents are kept as read.
     *
     * @param tag Tag number.
     * @param in Input stream, positioned after the tag.
     * @param clen Content length.
     * @return New <code>Null</code> object.
     */
    public static Asn1 decode(int tag, InputStream in, int[] clen)
        throws Asn1Exception
    {
        Asn1 retval = new Null();
        clen[0] += retval.doDecode(tag, in);
        return retval;
    }
}
