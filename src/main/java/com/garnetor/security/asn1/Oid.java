package com.garnetor.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * ASN1 OBJECT IDENTIFIER, built from and given back in dotted form.
 */
public class Oid extends Primitive
{
    /**
     * Does nothing just sets the appropriate the tag.
     */
    public Oid()
    {
        tagNum = Asn1.TAG_OID;
    }

    /**
     * Creates the OID from its dotted form, e.g. "1.2.840.113549.1.1.1".
     *
     * @param oid Dotted form.
     * @exception Asn1Exception The string is null or malformed.
     */
    public Oid(String oid)
        throws Asn1Exception
    {
        tagNum = Asn1.TAG_OID;
        // At least two arcs, the first 0..2; 18 digits at most keep every arc within a long.
        if(oid == null || !oid.matches("[0-2](\\.[0-9]{1,18})+"))
        {
            throw new Asn1Exception("Malformed OID: " + oid);
        }
        String[] arcs = oid.split("\\.");
        long first = Long.parseLong(arcs[0]);
        long second = Long.parseLong(arcs[1]);
        if(first < 2 && second >= 40)
        {
            throw new Asn1Exception("Malformed OID: " + oid);
        }

        // The first two arcs share one subidentifier: 40 * first + second.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        writeArc(bout, first * 40 + second);
        for(int i = 2; i < arcs.length; i++)
        {
            writeArc(bout, Long.parseLong(arcs[i]));
        }
        contents = bout.toByteArray();
    }

    /**
     * Decodes this type; the raw contents are kept as read.
     *
     * @param tag Tag number.
     * @param in Input stream, positioned after the tag.
     * @param clen Content length.
     * @return New <code>Oid</code> object.
     */
    public static Asn1 decode(int tag, InputStream in, int[] clen)
        throws Asn1Exception
    {
        Asn1 retval = new Oid();
        clen[0] += retval.doDecode(tag, in);
        return retval;
    }

    /**
     * Returns the OID in dotted form.
     */
    public String getOid()
    {
        StringBuffer sb = new StringBuffer();
        long arc = 0;
        for(int i = 0; i < contents.length; i++)
        {
            arc = arc << 7 | (contents[i] & 0x7F);
            // The last octet of each subidentifier has the top bit clear.
            if((contents[i] & 0x80) == 0)
            {
                if(sb.length() == 0)
                {
                    long first = (arc < 80) ? arc / 40 : 2;
                    sb.append(first).append('.').append(arc - first * 40);
                }
                else
                {
                    sb.append('.').append(arc);
                }
                arc = 0;
            }
        }
        return sb.toString();
    }

    /**
     * Writes one subidentifier in base-128 octets, most significant first.
     */
    private static void writeArc(ByteArrayOutputStream out, long arc)
    {
        byte[] buf = new byte[10];
        int pos = buf.length - 1;
        buf[pos] = (byte)(arc & 0x7F);
        while((arc >>>= 7) != 0)
        {
            buf[--pos] = (byte)(0x80 | (arc & 0x7F));
        }
        out.write(buf, pos, buf.length - pos);
    }
}
