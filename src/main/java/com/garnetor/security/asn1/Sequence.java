package com.garnetor.security.asn1;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Class that represents SEQUENCE and SEQUENCE OF ASN1 universal type.
 */


public class Sequence extends Constructed
{
    /**
     * Constructs Sequence with no components - meant to be used with
     * <code>decode</code> method.
     */
    public Sequence()
    {
        super();
        // Both constructors set universal number 16; the class stays universal (0).
        init();
    }

    /**
     * Constructs Sequence, sets components to given list.
     *
     * @param components List of components of this ASN1 structure.
     */
    protected Sequence(ArrayList components)
    {
        super(components);
        init();
    }

    /**
     * Common constructor initialization.
     */
    private void init()
    {
        // Here we set the name of this type.
        tagNum = Asn1.TAG_SEQUENCE;
        typeName = "SEQUENCE";
    }

    /**
     * Decodes the ASN1 object stored in the input stream.
     *
     * @param in Input stream, positioned after the tag.
     * @param tag Tag number. This is a universal type.
     *   It is not used in this method.
     * @param clen Content length (tag + length + container length).
     * @return Decoded object.
     */
    public static Asn1 decode(int tag, InputStream in, int[] clen)
        throws Asn1Exception
    {
           // The tag argument is passed on, but the tag and class come from init rather than from
           // the tag byte.
           Sequence retval = new Sequence();
           // The returned count covers the length octets and components; the caller has already
           // counted the tag byte.
           clen[0] += retval.doDecode(tag, in);
           return retval;
    }
}
