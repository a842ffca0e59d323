package com.garnetor.security.asn1;

import java.io.InputStream;

/**
 * Value of this class represent Explicitly tagged values. This means that they
 * have tag class other than UNIVERSAL and are constructed. This type can
 * have only one component.
 */
public class Explicit extends Constructed
{
    /**
     * Creates new Explicit value. For use with decode function.
     */
    public Explicit()
    {
    }

    /**
     * Creates explicit value of given class and number.
     *
     * @param classType Type of this explicit value.
     * @param tag Tag number.
     */
    public Explicit(byte classType, int tag)
    {
        this.tagNum = tag;
        this.classType = classType;
    }

    /**
     * Decodes the ASN.1 object.
     *
     * @param tag Already decoded tag.
     * @param ins Input stream, positioned after the tag byte.
     * @param clen Length of <code>ins</code> stream.
     * @return Decoded object.
     */
    public static Asn1 decode(int tag, InputStream ins, int[] clen)
        throws Asn1Exception
    {
        // High-tag octets are consumed here and counted in clen before the contents are decoded.
        int num = tag & Asn1.MASK_NUMBER;
        if(num == Asn1.MASK_NUMBER)
        {
            num = Asn1.decodeHighTag(ins, clen);
        }

        Asn1 retval = new Explicit();
        clen[0] += retval.doDecode(tag, ins);
        // The class comes from the tag byte, the number from the tag byte or its high-tag octets.
        retval.classType = (byte)(tag & Asn1.MASK_CLASS);
        retval.tagNum = num;
        return retval;
    }

    /**
     * This class must have exactly one component.
     *
     * @return Single component of this ASN1 type.
     */
    public Asn1 getComponent()
    {
        // ArrayList.get(0) throws IndexOutOfBoundsException when no component was decoded or
        // added.
        return (Asn1)components.get(0);
    }
}
