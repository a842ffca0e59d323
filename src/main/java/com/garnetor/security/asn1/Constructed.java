package com.garnetor.security.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Class that represents Constructed ASN1 universal types.
 */


public class Constructed extends Asn1
{
    protected String typeName = "";
    /**
     * Components of this sequence.
     */
    protected ArrayList components;

    /**
     * Constructor, just initializes attributes.
     */
    public Constructed()
    {
        // Starts empty because doDecode appends every decoded component.
        components = new ArrayList(3);
    }

    /**
     * Constructs the object, sets components to given list.
     *
     * @param components List of components of this ASN1 structure.
     */
    protected Constructed(ArrayList components)
    {
        this.components = components;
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
        byte cl = (byte)(tag & Asn1.MASK_CLASS);
        byte tagnum = (byte)(tag & Asn1.MASK_NUMBER);

        // Only SEQUENCE and SET are known in the universal class. Any constructed value of another
        // class is treated as Explicit, whatever its number.
        if(cl == Asn1.TAG_CLASS_UNIVERSAL)
        {
            if(tagnum == TAG_SEQUENCE)
            {
                return Sequence.decode(tag, in, clen);
            }
            else if(tagnum == TAG_SETOF)
            {
                return SetOf.decode(tag, in, clen);
            }
            else
            {
                throw new Asn1Exception("Invalid tag number");
            }
        }
        else
        {
            return Explicit.decode(tag, in, clen);
        }
    }

    /**
     * Method for decoding of this class. The input stream is positioned after
     * the tag information; the length octets and the components are read here.
     *
     * @param ins Input stream contining encoded instance of this object class.
     * @return Length of data read form input stream.
     */
    public int doDecode(int tgByte, InputStream ins)
        throws Asn1Exception
    {
        // Prepare the clength.
        int lengthInt[] = { 0 };

        // lengthInt starts at zero and counts the length octets, then each component, so it
        // measures everything after the tag.
        int length = Asn1.decodeLengthOctets(ins, lengthInt);
        if(length == -1)
        {
            throw new Asn1Exception(
                "Indefinite length encoding not yet supported");
        }
        else
        {
            // Checked before adding, so the end position cannot wrap past Integer.MAX_VALUE.
            if(length > java.lang.Integer.MAX_VALUE - lengthInt[0])
            {
                throw new Asn1Exception("Structure length overflow");
            }
            // length becomes the end position counted from just after the tag. A length octet of
            // 0x06 gives lengthInt 1 and a target of 7, so components are read until 7 bytes are
            // consumed.
            length += lengthInt[0];
            while(lengthInt[0] < length)
            {
                components.add(Asn1.decode(ins, lengthInt));
            }

            // The last component ran past the declared end of the structure.
            if(lengthInt[0] > length)
            {
                throw new Asn1Exception("Structure length overflow");
            }

            return length;
        }
    }

    /**
     * Method for encoding of this class. This method encodes all components
     * of this sequence by encoding them and appending their encoded data.
     * Tag and length of this object are not encoded here.
     *
     * @param ous Output stream - all encoded data is written here.
     */
    public void doEncode(OutputStream ous)
        throws IOException
    {
        for(int i = 0; i < components.size(); i++)
        {
            ((Asn1)components.get(i)).encode(ous);
        }
    }

    /**
     * Encodes the tag of this object. This is a constructed object, therefore
     * the constructed/primitive bit is set to constructed.
     *
     * @param ous Output stream - the tag is written here.
     */
    public void doTag(OutputStream ous)
        throws IOException
    {
        // Numbers below 31 fit in the low five bits of the identifier octet.
        if(tagNum < MASK_NUMBER)
        {
            ous.write((byte)(classType | TAG_CONSTRUCTED | tagNum));
        }
        else
        {
            ous.write((byte)(classType | TAG_CONSTRUCTED | MASK_NUMBER));
            ous.write(encodeHighTag(tagNum));
        }
    }

    /**
     * Computes and returns the length of object contents (length of all
     * components).
     *
     * @return Contents length of this object.
     */
    protected int getContentsLen()
    {
        int retval = 0;
        for(int i = 0; i < components.size(); i++)
        {
            // Each child contributes its full encoding: tag, length octets and contents.
            retval += ((Asn1)components.get(i)).getLength();
        }

        return retval;
    }

    /**
     * Adds new component to this sequence.
     *
     * @param value ASN1 value (tag + length + contents).
     */
    public void addComponent(Asn1 value)
    {
        components.add(value);
    }

    /**
     * Returns list of the components of this sequence.
     */
    public ArrayList getComponents()
    {
        // The live list is returned, so changes to it show up in later encoding.
        return components;
    }
}
