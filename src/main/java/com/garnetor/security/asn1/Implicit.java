package com.garnetor.security.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class represents the IMPLICITLY TAGGED type. This type
 * is specified with name followed by Tag followed by type.
 * For example (in ASN.1 specification) the tagged OID with tag 0 looks like:
 * <code>OID [0] ObjectIdentifier</code>
 *
 * It in fact represents a primitive type in UNIVERSAL class changed by
 * tag with user defined number and class.
 */


public class Implicit extends Asn1
{
    /**
     * Holds the primitive / constructed bit taken from the component, so the rewritten tag keeps
     * the component's form.
     */
    protected byte type;
    protected Asn1 comp;

    /**
     * Constructs the ASN.1 object of given tag class and number.
     *
     * @param classType Type of the class.
     * @param tagNum Number of the tag.
     */
    public Implicit(byte classType, byte tagNum)
    {
        super();

        this.classType = classType;
        this.tagNum = tagNum;
    }

    /**
     * Adds the component to this tagged value.
     *
     * @param comp Single component.
     */
    public void addComponent(Asn1 comp)
    {
        this.comp = comp;
        // Primitive, Constructed and Implicit components are kept; any other type leaves comp null.
        if(comp instanceof Primitive)
        {
            type = TAG_PRIMITIVE;
        }
        else if(comp instanceof Constructed)
        {
            type = TAG_CONSTRUCTED;
        }
        else if(comp instanceof Implicit)
        {
            type = ((Implicit)comp).type;
        }
        else
        {
            this.comp = null;
        }

        /* If the encoded value of the component is set, set it for this object too. */

        if(this.comp.encoded != null)
        {
            // With a cached component encoding, the same bytes are reused with only the identifier
            // octets replaced; length and contents bytes stay as they are.
            byte tag = this.comp.encoded[0];
            byte tagnum = (byte)(tag & Asn1.MASK_NUMBER);

            // The component's own tag is in long form, so its tag-number octets are counted in
            // order to skip them.
            if(tagnum >= MASK_NUMBER)
            {
                ByteArrayInputStream bin =
                    new ByteArrayInputStream(this.comp.encoded, 1, this.comp.encoded.length);
                int[] tagLength = { 0 };
                try
                {
                    Asn1.decodeHighTag(bin, tagLength);
                }
                catch(Asn1Exception e)
                {
                }

                // Long form...
                if(tagNum < MASK_NUMBER)
                {
                    // The array shrinks by the component's tag-number octets, since a single
                    // identifier byte replaces them.
                    encoded = new byte[this.comp.encoded.length - tagLength[0]];
                    encoded[0] = (byte)(classType | type | tagNum);
                    System.arraycopy(this.comp.encoded, tagLength[0] + 1,
                        encoded, 1, encoded.length - 1);
                }
                else
                {
                    byte ourTag[] = encodeHighTag(tagNum);
                    // tagNum has long encoding...
                    int delta = ourTag.length - tagLength[0];
                    encoded = new byte[this.comp.encoded.length + delta];
                    encoded[0] = (byte)(classType | type | MASK_NUMBER);
                    System.arraycopy(ourTag, 0, encoded, 1, ourTag.length);
                    System.arraycopy(this.comp.encoded, 1 + tagLength[0], encoded,
                        1 + ourTag.length,
                        encoded.length - 1 - ourTag.length);
                }
            }
            else
            {
                // Short form...
                if(tagNum < MASK_NUMBER)
                {
                    // This shares the component's array, so writing the identifier byte also
                    // changes the component's cached encoding.
                    encoded = this.comp.encoded;
                    encoded[0] = (byte)(classType | type | tagNum);
                }
                else
                {
                    byte ourTag[] = encodeHighTag(tagNum);
                    // Grows by the new tag-number octets inserted after the 0x1F marker.
                    encoded = new byte[this.comp.encoded.length + ourTag.length];
                    encoded[0] = (byte)(classType | type | MASK_NUMBER);
                    System.arraycopy(ourTag, 0, encoded, 1, ourTag.length);
                    System.arraycopy(this.comp.encoded, 1, encoded, 1 + ourTag.length,
                        this.comp.encoded.length - 1);
                }
            }
        }
    }

    /**
     * This object is not decoded from a stream; nothing is read here.
     *
     * @return Always zero.
     */
    public int doDecode(int tag, InputStream in)
           throws Asn1Exception
    {
        // Nothing is read from the stream.
        return 0;
    }

    /**
     * Writes the contents of the component, without its tag and length.
     *
     * @param out Output stream.
     */
    public void doEncode(OutputStream out)
        throws IOException
    {
        // Only the component's contents are written; the tag and length come from this object.
        comp.doEncode(out);
    }

    /**
     * Writes the tag of this object, keeping the primitive / constructed
     * flag of the component.
     *
     * @param out Output stream.
     */
    public void doTag(OutputStream out)
        throws IOException
    {
        if(tagNum < MASK_NUMBER)
        {
            out.write((byte)(classType | type | tagNum));
        }
        else
        {
            out.write((byte)(classType | type | MASK_NUMBER));
            byte[] ourTag = encodeHighTag(tagNum);
            out.write(ourTag);
        }
    }

    /**
     * Returns the contents length of the component.
     *
     * @return Contents length of the component.
     */
    protected int getContentsLen()
    {
        // The length is that of the component's contents, since tagging changes only the
        // identifier octets.
        return comp.getContentsLen();
    }
}
