package com.garnetor.security.asn1;

import com.garnetor.debug.Category;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class represents hierarchy of ASN.1 primitive structures. It offers methods
 * for encoding and decoding as many x509 elements as possible.
 */

public abstract class Asn1
{
    /** Tag class values. */
    public static final byte TAG_CLASS_UNIVERSAL = 0;
    public static final byte TAG_CLASS_APPLICATION = 0x40;
    public static final byte TAG_CLASS_CONTEXT = (byte)0x80;
    public static final byte TAG_CLASS_PRIVATE = (byte)0xC0;
    /**
     * The class sits in the top two bits of the identifier octet; masking keeps only those bits,
     * so 0xA3 & 0xC0 gives 0x80, the context class.
     */
    public static final byte MASK_CLASS = (byte)0xC0;

    /** Tag primitive / constructed values. */
    protected static final byte TAG_PRIMITIVE = (byte)0x00;
    /**
     * Bit 0x20 of the identifier octet marks a constructed encoding; decode() chooses Constructed
     * or Primitive on this bit alone.
     */
    protected static final byte TAG_CONSTRUCTED = (byte)0x20;
    protected static final byte MASK_CONSTRUCTED = (byte)0x20;

    /** Universal types */
    public static final byte TAG_BOOLEAN = 0x01;
    public static final byte TAG_INTEGER = 0x02;
    public static final byte TAG_BITSTRING = 0x03;
    public static final byte TAG_OCTETSTRING = 0x04;
    public static final byte TAG_NULL = 0x05;
    public static final byte TAG_OID = 0x06;
    public static final byte TAG_ENUMERATED = 0x0A;
    public static final byte TAG_SEQUENCE = 0x10;
    public static final byte TAG_SETOF = 0x11;
    public static final byte TAG_UTF8STRING = 0x0C;
    public static final byte TAG_PRINTABLESTRING = 0x13;
    public static final byte TAG_T61STRING = 0x14; // aka. teletex string
    public static final byte TAG_IA5STRING = 0x16;
    public static final byte TAG_UTCTIME = 0x17;
    public static final byte TAG_GENERALIZEDTIME = 0x18;
    public static final byte TAG_VISIBLESTRING = 0x1A;
    public static final byte TAG_GENERALSTRING = 0x1B;
    public static final byte TAG_BMPSTRING = 0x1E;

    /** Tag number values. */
    protected static final byte MASK_NUMBER = 0x1F;

    /** Tag fields... */
    protected byte classType = 0x00;
    /**
     * Holds the plain tag number: the low five bits, or the value read from the high-tag octets
     * when those bits are all ones.
     */
    protected int tagNum;

    /** Encoded data */
    protected byte[] encoded;

    /** Debug */
    protected Category dbg = Category.getCategory(
        "com.garnetor.security.asn1.Asn1");

    /**
     * This method should be implemented by classes that can process some part
     * of the ASN1 encoded data.
     *
     * @param tgByte The tag was already removed from stream and is
     *   passed back to the method.
     * @param ins The input stream with data...
     * @return Amount of data read from the stream.
     * @exception Asn1Exception Exception during object ASN1 decoding.
     */
    public abstract int doDecode(int tgByte, InputStream ins)
        throws Asn1Exception;

    /**
     * This method should be implemented by classes that can process some part
     * of the ASN1 encoded data.
     */
    public abstract void doEncode(OutputStream ous) throws IOException;

    /**
     * This method should be implemented by classes that can process some part
     * of the ASN1 tree structure and generate their corresponding tag.
     *
     * Every such class has unique tag (tag number) that identifies it.
     * This method writes the complete tag - the class, the
     * primitive / constructed flag and the tag number.
     *
     * @param ous Output stream - object must write its tag here.
     */
    public abstract void doTag(OutputStream ous) throws IOException;

    /**
     * Returns the length of contents of this object. The length is composed from
     * all fields except the tag / class of this object.
     * Used primarily for encoding.
     *
     * @return Length of content of this object.
     */
    protected abstract int getContentsLen();

    /**
     * Decodes the ASN1 object stored in the input stream. It should take object
     * type information (tag byte) and decode it with length octets
     * into an suitable object. If only direct form of encoding is supported,
     * indefinite forms should be refused by throwing an appropriate exception.
     *
     * @param in Input stream, positioned at the beginning of object.
     * @return Decoded object.
     */
    public static Asn1 decode(InputStream in)
        throws Asn1Exception
    {
        // One-element array so callees can add to a running byte count; this overload does not
        // pass the count back.
        int clen[] = { 0 };
        return decode(in, clen);
    }

    /**
     * Decodes the ASN1 object stored in the given byte array.
     *
     * @param encoded Byte array containing encoded data.
     * @return Decoded object.
     */
    public static Asn1 decode(byte[] encoded)
        throws Asn1Exception
    {
        // Only the first object in the array is decoded; bytes after it are never read.
        ByteArrayInputStream bin = new ByteArrayInputStream(encoded);
        return decode(bin);
    }

    /**
     * Decodes the ASN1 object stored in the given part of a byte array.
     *
     * @param encoded Byte array containing encoded data.
     * @param offset Offset of data start in <code>encoded</code> array.
     * @param length Length of data in <code>encoded</code> array.
     * @return Decoded object.
     */
    public static Asn1 decode(byte[] encoded, int offset, int length)
        throws Asn1Exception
    {
        ByteArrayInputStream bin =
            new ByteArrayInputStream(encoded, offset, length);
        return decode(bin);
    }

    /**
     * Decodes the given ASN1 object from input stream.
     *
     * @param in Input stream, positioned at the beginning of object.
     * @param clen Length of content read so far from the stream.
     * @return Decoded object.
     */
    public static Asn1 decode(InputStream in, int[] clen)
        throws Asn1Exception
    {
        try
        {
            byte tByte = (byte)in.read();
            // The count starts with this identifier octet, and each decoder below adds its own
            // length and contents bytes to clen[0].
            clen[0]++;
            // Constructed values go to Constructed and all others to Primitive, whatever their tag
            // class.
            if((tByte & TAG_CONSTRUCTED) == TAG_CONSTRUCTED)
            {
                return Constructed.decode(tByte, in, clen);
            }
            else
            {
                return Primitive.decode(tByte, in, clen);
            }
        }
        catch(IOException e)
        {
            throw new Asn1Exception(e.getMessage());
        }
    }

    /**
     * This method will parse the object from input stream, starting
     * with its tag.
     *
     * @param ins Input stream, positioned at the tag.
     * @return Length the data amount read from stream.
     */
    public int doDecode(InputStream ins)
        throws Asn1Exception
    {
        try
        {
            int length = 1; // Tag.
            byte tgByte = (byte)ins.read();
            classType = (byte)(tgByte & MASK_CLASS);
            // A number field of all ones (0x1F) means the real tag number follows in base-128
            // octets, which are added to the returned length.
            if((tgByte & MASK_NUMBER) == MASK_NUMBER)
            {
                int[] intlen = { 0 };
                tagNum = decodeHighTag(ins, intlen);
                length += intlen[0];
            }
            else
            {
                tagNum = (tgByte & MASK_NUMBER);
            }

            // The subclass receives the raw tag byte and reads from the length octets onward; its
            // count is added to the tag octets counted here.
            length += doDecode(tgByte, ins);
            return length;
        }
        catch(IOException e)
        {
            throw new Asn1Exception(e.getMessage());
        }
    }

    /**
     * Writes the encoded data to appropriate stream. This encoding will be
     * used with ASN.1 Distinguished Encoding Rules.
     *
     * @param ous Output stream - encoded data are stored there.
     */
    public void encode(OutputStream ous)
        throws IOException
    {
        // A cached encoding is written exactly as stored; tag, class and contents fields are not
        // consulted.
        if(encoded != null)
        {
            ous.write(encoded);
        }
        else
        {
            // The contents length is needed for the length octets, which must be written between
            // the tag and the contents.
            int length = getContentsLen();
            doTag(ous);
            doLength(length, ous);
            doEncode(ous);
        }
    }

    /**
     * Returns the data as an array of bytes.
     * @return Data as byte array.
     */
    public byte[] encode()
    {
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            encode(bout);
            return(bout.toByteArray());
        }
        catch(IOException e)
        {
            // Failure is reported as a null result. ByteArrayOutputStream does not throw here, so
            // only the encoders themselves can reach this.
            dbg.info(e.getMessage(), e);
            return(null);
        }
    }

    /**
     * Computes and returns the length of encoded data. Encoded data consists
     * of three parts:
     * <ul>
     * <li>Tag - 1 to 3 bytes</li>
     * <li>Length - 1 +</li>
     * <li>Contents - zero or more bytes</li>
     * </ul>
     * @return Length of data.
     */
    public int getLength()
    {
        if(encoded != null)
        {
            return encoded.length;
        }
        else
        {
            int intLen = getContentsLen();
            // Long length form adds one octet per length byte. For 300 contents bytes: 2 length
            // bytes, then the 0x82 octet and one tag byte, giving 304.
            if(intLen > 0x7F)
            {
                intLen += intToBytes(intLen).length;
            }

            // One byte long.
            intLen++;
            // One byte long (if <= 30, long if > 30)
            intLen++;
            // Tag numbers of 31 or more add their base-128 octets after the 0x1F marker byte.
            if(tagNum >= MASK_NUMBER)
            {
                intLen += encodeHighTag(tagNum).length;
            }
            return intLen;
        }
    }

    /**
     * Sets the tag with given number (id).
     */
    public void setTagNumber(int num)
    {
        tagNum = num;
    }

    /**
     * Returns ASN1 tag number.
     */
    public int getTagNumber()
    {
        return(tagNum);
    }

    /**
     * Sets the tag class.
     */
    public void setTagClass(byte cl)
    {
        classType = cl;
    }

    /**
     * Returns class of ASN1 tag.
     */
    public byte getTagClass()
    {
        return(classType);
    }

    /**
     * Writes the length octets of the given length to the stream.
     *
     * @param in Length value.
     * @param out Output stream.
     */
    private static final void doLength(int in, OutputStream out)
        throws IOException
    {
        // Short form holds 0..127 in one octet. Otherwise 0x80 | count is followed by big-endian
        // bytes: 200 gives 0x81 0xC8, and 300 gives 0x82 0x01 0x2C.
        if(in < 0x80)
        {
            out.write((byte)in);
        }
        else
        {
            byte[] length = intToBytes(in);
            out.write((byte)(0x80 | length.length));
            out.write(length);
        }
    }

    /**
     * Converts given integer value to an array of bytes
     * (most significant byte first).
     *
     * @param in The integer value.
     * @return Array of bytes containing the value.
     */
    private static final byte[] intToBytes(int in)
    {
        // The byte count is the hex digit count rounded up to whole bytes. 300 is "12c", three
        // digits, so 2 bytes; 0x80 gives 1 byte; a negative value gives 4.
        int length = (java.lang.Integer.toHexString(in).length() + 1) / 2;
        byte[] bytes = new byte[length];
        for(int j = 0; j < length; j++)
        {
            // Most significant byte first, as length octets require.
            bytes[j] = (byte)((in>>>8*(length-1-j)) & 0xFF);
        }
        return bytes;
    }

    /**
     * Reads length octets. This method should be used in most <code>doDecode</code>
     * methods to read length octets and <code>clen</code> array to store the
     * overall length of object (tag clen + length clen + contents clen).<br>
     * The method works according to the Basic Encoding Rules (BER)
     * and Distinguished Encoding Rules (DER).
     *
     * @param in Input stream, positioned after tag info.
     * @param clen Length of current stream, with already counted tag length.
     * @return Length of contents in next sequence.
     */
    protected static int decodeLengthOctets(InputStream in, int[] clen)
        throws Asn1Exception
    {
        try
        {
            byte fLeng = (byte)in.read();
            clen[0]++;

            // A lone 0x80 is the indefinite form, returned as -1 for callers to refuse.
            if(fLeng == (byte)0x80)
            {
                  // indefinite form
                 return -1;
            }
            else if(((fLeng & 0x80) == 0))
            {
                // definite length short form
                if(fLeng == 0)
                {
                    return 0;
                }
                else
                {
                    // The top bit is clear here, so the value is 1..127 and is used directly.
                    return fLeng;
                }
            }
            else
            {
                // Definite long form
                int additional = (fLeng & 0x7F);
                // The low seven bits count the following length octets; they are added to clen
                // before reading, and bytesToInt refuses more than four.
                clen[0] += additional;
                int length = bytesToInt(in, additional);
                // Four octets with the top bit set overflow int and come out negative.
                if(length < 0)
                {
                    throw new Asn1Exception("Invalid length");
                }
                return length;
            }
        }
        catch(IOException e)
        {
            throw new Asn1Exception(e.getMessage());
        }
    }

    /**
     * Reads tag number when long form of tag is used.
     *
     * @param in Input stream, positioned after tag byte but before length.
     * @param clen Length of current stream with already counted tag number
     * length.
     * @return Tag number.
     */
    protected static int decodeHighTag(InputStream in, int[] clen)
        throws Asn1Exception
    {
        try
        {
            int retval = 0;
            int b = in.read();
            // read() returns -1 at end of stream; every octet is checked this way.
            if(b == -1)
            {
                throw new Asn1Exception("End of input stream detected");
            }
            clen[0]++;
            // Each octet with the top bit set adds seven bits and continues; the last has the top
            // bit clear. For example, 0x81 0x01 gives 129.
            while(((b & 0x80) == 0x80))
                  // high tag number
            {
                retval = (retval<<7 | (b & 0x7F));
                b = in.read();
                if(b == -1)
                {
                    throw new Asn1Exception("End of input stream detected");
                }
                clen[0]++;
            }
            retval = retval<<7|b;
            return retval;
        }
        catch(IOException e)
        {
            throw new Asn1Exception(e.getMessage());
        }
    }

    /**
     * Encodes the tag when long tag form is used. Long tag form is used
     * when the tag number is given and is larger than 30.
     *
     * tagNum Tag number.
     * Returns encoded tag as array of bytes.
     */
    protected byte[] encodeHighTag(int tag)
    {
        // Four seven-bit groups cover tag numbers below 2^28.
        byte[] buf = new byte[4];
        int index = 0;
        boolean isFirst = true;
        do
        {
            // Groups are produced least significant first. The first one produced ends up last
            // after reversal, so its continuation bit is cleared. For example, 200 becomes 0x81
            // 0x48.
            buf[index] = (byte)(0x80 | (tag & 0x7F));
            if(isFirst)
            {
                buf[index] &= 0x7F;
                isFirst = false;
            }
            index++;
            tag = tag >>> 7;
        }
        while(tag != 0);

        // Re-work the bytes array - reversed order.
        byte[] retval = new byte[index];
        for(int i = 0; i < index; i++)
        {
            retval[i] = buf[index - i - 1];
        }

        return(retval);
    }

    /**
     * Decodes the given number of bytes. The bytes are read in the normal
     * order (most significant byte first).
     *
     * @param in Input stream to read bytes from.
     * @param len The number of bytes to read.
     * @return Integer value read from stream.
     */
    protected static final int bytesToInt(InputStream in, int len)
        throws IOException
    {
        // More than four bytes cannot fit in an int.
        if(len > 4)
        {
            throw new IOException("Number of bytes too big");
        }
        byte[] bytes = new byte[len];
        // Reads until len bytes have come or the stream ends; fewer is refused as truncated input.
        int n = 0, r;
        while(n < len && (r = in.read(bytes, n, len - n)) > 0)
        {
            n += r;
        }
        if(n != len)
        {
            throw new IOException("Truncated input");
        }

        int retval = 0;
        for(int j = 0; j < len; j++)
        {
            // Masking with 0xFF keeps each byte unsigned before it is shifted in.
            retval = retval << 8 | (bytes[j] & 0xFF);
        }
        return retval;
    }
}
