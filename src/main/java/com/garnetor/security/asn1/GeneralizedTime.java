package com.garnetor.security.asn1;

import java.io.InputStream;

/**
 * ASN1 GeneralizedTime, kept as its raw YYYYMMDDHHMMSSZ string.
 */
public class GeneralizedTime extends Primitive
{
    /**
     * Does nothing just sets the appropriate the tag.
     */
    public GeneralizedTime()
    {
        tagNum = Asn1.TAG_GENERALIZEDTIME;
    }

    /**
     * Decodes this type; the raw contents are kept as read.
     *
     * @param tag Tag number.
     * @param in Input stream, positioned after the tag.
     * @param clen Content length.
     * @return New <code>GeneralizedTime</code> object.
     */
    public static Asn1 decode(int tag, InputStream in, int[] clen)
        throws Asn1Exception
    {
        Asn1 retval = new GeneralizedTime();
        clen[0] += retval.doDecode(tag, in);
        return retval;
    }
}
