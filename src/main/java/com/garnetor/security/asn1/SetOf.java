package com.garnetor.security.asn1;

import java.io.InputStream;

/**
 * Class that represents SETOF ASN1 universal type.
 */


public class SetOf extends Constructed
{
    /**
     * Constructs the SetOf without any components - meant to be used with
     * the <code>decode</code> method.
     */
    public SetOf()
    {
        // Universal number 17; the class stays universal (0).
        tagNum = Asn1.TAG_SETOF;
        typeName = "SET";
    }

    /**
     * Decodes the ASN1 object stored in the input stream.
     *
     * @param tag Tag byte.
     * @param in Input stream, positioned after the tag.
     * @param clen Content length.
     * @return Decoded object.
     */
    public static Asn1 decode(int tag, InputStream in, int[] clen)
        throws Asn1Exception
    {
        Asn1 retval = new SetOf();
        // The count covers the length octets and components after the tag.
        clen[0] += retval.doDecode(tag, in);
        return retval;
    }
}
