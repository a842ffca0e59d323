package com.garnetor.security.asn1;

import java.io.InputStream;

/**
 * ASN1 ENUMERATED.
 */
public class Enumerated extends Primitive
{
    /**
     * Does nothing just sets the appropriate the tag.
     */
    public Enumerated()
    {
        tagNum = Asn1.TAG_ENUMERATED;
    }

    /**
     * Decodes this type; the raw contents are kept as read.
     *
     * @param tag Tag number.
     * @param in Input stream, positioned after the tag.
     * @param clen Content length.
     * @return New <code>Enumerated</code> object.
     */
    public static Asn1 decode(int tag, InputStream in, int[] clen)
        throws Asn1Exception
    {
        Asn1 retval = new Enumerated();
        clen[0] += retval.doDecode(tag, in);
        return retval;
    }
}
