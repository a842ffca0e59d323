package com.garnetor.security.asn1;

import java.io.InputStream;

/**
 * ASN1 string types (OCTET STRING, UTF8String, PrintableString, ...), held as raw contents
 * under the tag number they were read with.
 */
public class Asn1String extends Primitive
{
    /**
     * Does nothing just sets the appropriate the tag (OCTET STRING).
     */
    public Asn1String()
    {
        tagNum = Asn1.TAG_OCTETSTRING;
    }

    /**
     * Decodes this type; the raw contents and the tag number are kept as read.
     *
     * @param tag Tag byte.
     * @param in Input stream, positioned after the tag.
     * @param clen Content length.
     * @return New <code>Asn1String</code> object.
     */
    public static Asn1 decode(int tag, InputStream in, int[] clen)
        throws Asn1Exception
    {
        Asn1 retval = new Asn1String();
        clen[0] += retval.doDecode(tag, in);
        retval.tagNum = tag & Asn1.MASK_NUMBER;
        return retval;
    }
}
