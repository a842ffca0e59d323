package com.garnetor.security.asn1;

import java.io.InputStream;
import java.math.BigInteger;

/**
 * ASN1 INTEGER, held as its two's-complement contents.
 */
public class Integer extends Primitive
{
    /**
     * Does nothing just sets the appropriate the tag.
     */
    public Integer()
    {
        tagNum = Asn1.TAG_INTEGER;
    }

    /**
     * Creates the INTEGER with the minimal two's-complement contents of the value.
     */
    public Integer(int value)
    {
        tagNum = Asn1.TAG_INTEGER;
        contents = BigInteger.valueOf(value).toByteArray();
    }

    /**
     * Decodes this type; the raw contents are kept as read.
     *
     * @param tag Tag number.
     * @param in Input stream, positioned after the tag.
     * @param clen Content length.
     * @return New <code>Integer</code> object.
     */
    public static Asn1 decode(int tag, InputStream in, int[] clen)
        throws Asn1Exception
    {
        Asn1 retval = new Integer();
        clen[0] += retval.doDecode(tag, in);
        return retval;
    }

    /**
     * Returns the value as an int; only the low 32 bits of larger values are kept.
     */
    public int getInt()
    {
        return new BigInteger(contents).intValue();
    }
}
