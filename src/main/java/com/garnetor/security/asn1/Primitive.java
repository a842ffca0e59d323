package com.garnetor.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class that represents Primitive ASN1 universal types.
 */

public class Primitive extends Asn1
{
    /**
     * <code>byte</code> array representing the contents of this object.
     */
    protected byte[] contents;

    /**
     * Decodes the ASN.1 object from input stream. At the beginning of this
     * method, the <code>ins</code> stream is already positioned after the
     * tag byte.
     *
     * @param tgByte Tag number of this object.
     * @param ins Input stream, positioned after the tag byte.
     * @param clen Array containing already read bytes from stream including
     * tag and length octets. This is also used to store the length of this
     * object.
     * @return Decoded ASN.1 object.
     */
    public static Asn1 decode(int tgByte, InputStream ins, int[] clen)
        throws Asn1Exception
    {
        Asn1 retval;
        // The low five bits; all ones means a context-class number follows in high-tag octets.
        byte tagnum = (byte)(tgByte & Asn1.MASK_NUMBER);
        byte cl = (byte)(tgByte & Asn1.MASK_CLASS);

        // Universal types go to their own subclasses. Context-class values become a plain
        // Primitive holding raw contents; application and private classes are refused below.
        if(cl == Asn1.TAG_CLASS_UNIVERSAL)
        {
            switch(tagnum)
            {
                case Asn1.TAG_INTEGER :
                {
                    retval = Integer.decode(tgByte, ins, clen);
                    break;
                }
                case Asn1.TAG_BOOLEAN :
                {
                    retval = Boolean.decode(tgByte, ins, clen);
                    break;
                }
                case Asn1.TAG_OID :
                {
                    retval = Oid.decode(tgByte, ins, clen);
                    break;
                }
                case Asn1.TAG_NULL :
                {
                    retval = Null.decode(tgByte, ins, clen);
                    break;
                }
                // All these string types share one decoder, which keeps the raw bytes.
                case Asn1.TAG_OCTETSTRING :
                case Asn1.TAG_UTF8STRING :
                case Asn1.TAG_IA5STRING :
                case Asn1.TAG_PRINTABLESTRING :
                case Asn1.TAG_T61STRING :
                case Asn1.TAG_GENERALSTRING :
                {
                    retval = Asn1String.decode(tgByte, ins, clen);
                    break;
                }
                case Asn1.TAG_ENUMERATED :
                {
                    retval = Enumerated.decode(tgByte, ins, clen);
                    break;
                }
                case Asn1.TAG_UTCTIME :
                {
                    retval = UTCTime.decode(tgByte, ins, clen);
                    break;
                }
                case Asn1.TAG_GENERALIZEDTIME :
                {
                    retval = GeneralizedTime.decode(tgByte, ins, clen);
                    break;
                }
                case Asn1.TAG_BITSTRING :
                {
                    retval = BitString.decode(tgByte, ins, clen);
                    break;
                }
                default :
                {
                    throw new Asn1Exception("Unknown universal tag " + tgByte);
                }
            }
        }
        else if(cl == Asn1.TAG_CLASS_CONTEXT)
            // implicitly tagged type
        {
            /* Prepare for the Implicit object. */

            retval = new Primitive();
            int num = tagnum;
            if(tagnum == Asn1.MASK_NUMBER)
            {
                num = Asn1.decodeHighTag(ins, clen);
            }
            // clen must be updated.
            clen[0] += retval.doDecode(tgByte, ins);
            retval.classType = Asn1.TAG_CLASS_CONTEXT;
            retval.tagNum = num;
        }
        else
        {
            throw new Asn1Exception("unknown tag " + tgByte);
        }

        return retval;
    }

    /**
     * Reads contents of this primitive object from input stream.
     *
     * @param tgByte Tag.
     * @param ins Input stream, positioned at the length octets.
     * @return Read data amount [length + contents].
     */
    public int doDecode(int tgByte, InputStream ins)
        throws Asn1Exception
    {
        /* Size of the lengh field. */

        int lengthInt[] = { 0 };

        /* Read content */

        int length = Asn1.decodeLengthOctets(ins, lengthInt);
        // Indefinite length (-1 from decodeLengthOctets) is refused.
        if(length == -1)
        {
            throw new Asn1Exception("Indefinite encoding not yet supported");
        }
        else if(length == 0)
        {
            // Zero length gives an empty array rather than null, so getBytes returns non-null
            // after a decode.
            contents = new byte[0];
            return lengthInt[0];
        }
        else
        {
            try
            {
                contents = readContents(ins, length);
                // The tag byte is not included; the caller has already counted it.
                return length + lengthInt[0];
            }
            catch(IOException e)
            {
                throw new Asn1Exception(e.getMessage());
            }
        }
    }

    /**
     * Reads exactly <code>length</code> bytes from the stream, growing the
     * buffer only as data actually arrives.
     */
    private static byte[] readContents(InputStream ins, int length)
        throws IOException
    {
        // At most 8192 bytes are allocated up front. A large declared length on short input ends
        // in EOFException instead of allocating the full declared size.
        int chunk = Math.min(length, 8192);
        ByteArrayOutputStream bout = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int remaining = length;
        while(remaining > 0)
        {
            // read may return fewer bytes than asked, so the loop continues until the declared
            // length is reached.
            int n = ins.read(buf, 0, Math.min(remaining, buf.length));
            if(n == -1)
            {
                throw new EOFException();
            }
            bout.write(buf, 0, n);
            remaining -= n;
        }
        return bout.toByteArray();
    }

    /**
     * Writes the contents of this primite to given stream. This encoding
     * add neither tag nor length.
     */
    public void doEncode(OutputStream out)
        throws IOException
    {
        // Null contents write nothing, matching a contents length of 0.
        if(contents != null)
        {
            out.write(contents);
        }
    }

    /**
     * Encodes and writes the tag to given stream.
     */
    public void doTag(OutputStream out)
        throws IOException
    {
        if(tagNum < MASK_NUMBER)
        {
            // Primitive encoding leaves the constructed bit (0x20) clear.
            out.write((byte)(classType | tagNum));
        }
        else
        {
            out.write((byte)(classType | MASK_NUMBER));
            byte[] ourTag = encodeHighTag(tagNum);
            out.write(ourTag);
        }
    }

    /**
     * Returns the length of contents of this primitive.
     */
    protected int getContentsLen()
    {
        if(contents != null)
        {
            return contents.length;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the byte array contents of this primite.
     */
    public byte[] getBytes()
    {
        return contents;
    }
}
