/*
 * JUnit tests of the DER codec. A fixed SEQUENCE holds an INTEGER, an OID, a long-form BIT STRING,
 * NULL, a SET of strings, a UTCTime and two context tags. It is decoded, checked field by field
 * and re-encoded byte for byte. The same tree built from objects must produce identical bytes.
 * Other tests cover high tag numbers, refusal of malformed encodings and OIDs, and UTCTime-to-date
 * conversion.
 */
package com.garnetor.security.asn1;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class Asn1Test
{
    /**
     * Context-specific tag class, used when building tagged values and checking decoded ones.
     */
    private static final byte CONTEXT = Asn1.TAG_CLASS_CONTEXT;

    /**
     * Spaces are dropped, then every two hex digits make one byte, e.g. "30 82" gives 0x30, 0x82.
     */
    private static byte[] hex(String s)
    {
        s = s.replace(" ", "");
        byte[] retval = new byte[s.length() / 2];
        for(int i = 0; i < retval.length; i++)
        {
            // Fully qualified because Integer in this package is the ASN.1 INTEGER class.
            retval[i] = (byte)java.lang.Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return retval;
    }

    private static byte[] concat(byte[]... parts)
    {
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
        for(byte[] part : parts)
        {
            bout.write(part, 0, part.length);
        }
        return bout.toByteArray();
    }

    /**
     * 200 content bytes plus the unused-bits octet make 201 (0xC9), which exceeds 127, so the BIT
     * STRING in DER needs the long-form length 81 C9.
     */
    private static final byte[] BITS = new byte[200];
    static
    {
        Arrays.fill(BITS, (byte)0xAB);
    }

    /** SEQUENCE { INTEGER 300, OID, BIT STRING (long form), NULL, SET { PrintableString,
     * UTF8String }, UTCTime, [0] EXPLICIT INTEGER 5, [1] IMPLICIT INTEGER 7 } */
    private static final byte[] DER = concat(
        hex("30 82 01 03 02 02 01 2C 06 09 2A 86 48 86 F7 0D 01 01 0B 03 81 C9 00"), BITS,
        hex("05 00 31 0F 13 04 54 65 73 74 0C 07 5A C3 BC 72 69 63 68"),
        hex("17 0B"), "2612161230Z".getBytes(),
        hex("A0 03 02 01 05 81 01 07"));

    @Test
    public void decodesAndEncodesBackTheSameBytes() throws Exception
    {
        // The outer header 30 82 01 03 declares 259 content bytes: 4 + 11 + 204 + 2 + 17 + 13 + 5
        // + 3 for the eight components.
        Sequence seq = (Sequence)Asn1.decode(DER);
        ArrayList c = seq.getComponents();
        assertEquals(8, c.size());
        // Contents 01 2C are 0x012C = 300.
        assertEquals(300, ((Integer)c.get(0)).getInt());
        // The first octet 2A = 42 = 40 * 1 + 2 yields the leading arcs "1.2".
        assertEquals("1.2.840.113549.1.1.11", ((Oid)c.get(1)).getOid());
        // getBytes drops the leading 00 unused-bits octet.
        assertArrayEquals(BITS, ((BitString)c.get(2)).getBytes());
        assertTrue(c.get(3) instanceof Null);
        ArrayList strings = ((SetOf)c.get(4)).getComponents();
        // Tag 0x13 holds "Test".
        assertEquals(Asn1.TAG_PRINTABLESTRING, ((Asn1)strings.get(0)).getTagNumber());
        // ü takes the two bytes C3 BC, so the six characters fill seven bytes.
        assertEquals("Zürich", new String(((Primitive)strings.get(1)).getBytes(), "UTF-8"));
        assertEquals("2612161230Z", ((UTCTime)c.get(5)).getTime());
        // A0 is a constructed context tag 0 wrapping INTEGER 5, so it decodes as an Explicit.
        Explicit explicit = (Explicit)c.get(6);
        assertEquals(CONTEXT, explicit.getTagClass());
        assertEquals(0, explicit.getTagNumber());
        assertEquals(5, ((Integer)explicit.getComponent()).getInt());
        // 81 is a primitive context tag 1; its contents 07 are kept raw.
        Primitive implicit = (Primitive)c.get(7);
        assertEquals(CONTEXT, implicit.getTagClass());
        assertEquals(1, implicit.getTagNumber());
        assertArrayEquals(hex("07"), implicit.getBytes());

        assertArrayEquals(DER, seq.encode());
        // getLength counts the header too: 4 + 259 = 263.
        assertEquals(DER.length, seq.getLength());
        byte[] padded = concat(hex("FF FF"), DER);
        // Decodes from offset 2 for DER.length bytes, skipping the two padding bytes.
        assertArrayEquals(DER, Asn1.decode(padded, 2, DER.length).encode());
        // doDecode returns the number of bytes it consumed.
        assertEquals(DER.length, new Sequence().doDecode(new ByteArrayInputStream(DER)));
    }

    @Test
    public void buildsTheSameTreeFromObjects() throws Exception
    {
        Sequence seq = new Sequence();
        seq.addComponent(new Integer(300));
        seq.addComponent(new Oid("1.2.840.113549.1.1.11"));
        // The byte[] constructor prepends a zero unused-bits octet, matching the 00 in DER.
        seq.addComponent(new BitString(BITS));
        seq.addComponent(new Null());
        SetOf set = new SetOf();
        // The strings are built by decoding their DER, since the string class offers no value
        // constructor.
        set.addComponent(Asn1.decode(hex("13 04 54 65 73 74")));
        set.addComponent(Asn1.decode(hex("0C 07 5A C3 BC 72 69 63 68")));
        seq.addComponent(set);
        seq.addComponent(new UTCTime("2612161230Z"));
        Explicit explicit = new Explicit(CONTEXT, 0);
        explicit.addComponent(new Integer(5));
        seq.addComponent(explicit);
        Implicit implicit = new Implicit(CONTEXT, (byte)1);
        implicit.addComponent(new Integer(7));
        seq.addComponent(implicit);

        assertArrayEquals(DER, seq.encode());
        assertEquals(DER.length, seq.getLength());

        // Zero still encodes as one contents octet.
        assertArrayEquals(hex("02 01 00"), new Integer(0).encode());
        // 128 needs a leading 00; a lone 0x80 would read as negative.
        assertArrayEquals(hex("02 02 00 80"), new Integer(128).encode());
        // -129 in minimal two's complement is FF 7F.
        assertArrayEquals(hex("02 02 FF 7F"), new Integer(-129).encode());
        assertEquals(-129, ((Integer)Asn1.decode(hex("02 02 FF 7F"))).getInt());
        // With first arc 2, the second arc may exceed 39: 80 + 999 = 1079 forms one subidentifier,
        // and getOid reads back values of 80 and above as 2.x.
        assertEquals("2.999.3", ((Oid)Asn1.decode(new Oid("2.999.3").encode())).getOid());

        // An implicitly tagged value tagged again keeps only the outer tag.
        Implicit inner = new Implicit(CONTEXT, (byte)1);
        inner.addComponent(new Integer(7));
        Implicit outer = new Implicit(CONTEXT, (byte)2);
        outer.addComponent(inner);
        // 82 is a primitive context tag 2; the inner tag 1 does not appear.
        assertArrayEquals(hex("82 01 07"), outer.encode());
    }

    @Test
    public void highTagNumberEncodesAndDecodesBack() throws Exception
    {
        // Tag number 40 cannot fit in the low five bits, so the high-tag form is used.
        Implicit implicit = new Implicit(CONTEXT, (byte)40);
        implicit.addComponent(new Integer(7));
        byte[] der = implicit.encode();
        // 9F is context, primitive, low bits all set, and 28 is 40.
        assertArrayEquals(hex("9F 28 01 07"), der);
        assertEquals(der.length, implicit.getLength());

        Asn1 decoded = Asn1.decode(der);
        assertEquals(40, decoded.getTagNumber());
        assertEquals(CONTEXT, decoded.getTagClass());
        assertArrayEquals(der, decoded.encode());

        // BF is the constructed high-tag form, 28 is the tag number 40, 03 is the length, and
        // INTEGER 1 follows.
        byte[] explicit = hex("BF 28 03 02 01 01");
        Explicit tagged = (Explicit)Asn1.decode(explicit);
        assertEquals(40, tagged.getTagNumber());
        assertEquals(CONTEXT, tagged.getTagClass());
        assertEquals(1, ((Integer)tagged.getComponent()).getInt());
        assertArrayEquals(explicit, tagged.encode());

        // The high-tag octets are counted, so the enclosing length check still holds.
        byte[] both = concat(hex("30 0A"), der, explicit);
        // 30 0A declares 10 content bytes: 4 from the implicit value plus 6 from the explicit one.
        assertArrayEquals(both, Asn1.decode(both).encode());
    }

    /**
     * Returns the exception message, with null turned into "null"; it fails the test if decoding
     * succeeds.
     */
    private static String decodeError(String der)
    {
        try
        {
            Asn1.decode(hex(der));
        }
        catch(Asn1Exception e)
        {
            return String.valueOf(e.getMessage());
        }
        fail("decoded " + der);
        // Unreachable at run time, since fail throws, but required by the compiler.
        return null;
    }

    /**
     * The timeout fails the test if a decode of bad input hangs.
     */
    @Test(timeout = 10000)
    public void refusesBadEncodings() throws Exception
    {
        // Length byte 80 is the indefinite form, refused for both constructed and primitive types.
        assertTrue(decodeError("30 80 02 01 05 00 00").startsWith("Indefinite"));
        assertTrue(decodeError("04 80 01 00 00").startsWith("Indefinite"));
        // Length 5 with only two bytes present; only a thrown Asn1Exception is required.
        decodeError("04 05 01 02");
        // The SEQUENCE claims 3 bytes, but its INTEGER needs 4.
        assertEquals("Structure length overflow", decodeError("30 03 02 02 01 2C"));
        assertEquals("Unknown universal tag 7", decodeError("07 00"));
        // Input that ends inside a high tag number.
        assertEquals("End of input stream detected", decodeError("9F 81"));

        // Each fails Oid's checks: null, one arc, first arc above 2, second arc 40 under first arc
        // 1, an empty arc, and a non-digit.
        String[] malformed = { null, "1", "3.1", "1.40", "1.2.", "1..2", "1.2.a" };
        for(int i = 0; i < malformed.length; i++)
        {
            try
            {
                new Oid(malformed[i]);
                fail("accepted " + malformed[i]);
            }
            catch(Asn1Exception expected)
            {
            }
        }
    }

    @Test
    public void utcTimeGivesTheExactDate()
    {
        // Two-digit year 26 maps to 2026; seconds are optional.
        assertEquals(Instant.parse("2026-12-16T12:30:00Z").toEpochMilli(),
            new UTCTime("2612161230Z").getDate().getTime());
        assertEquals(Instant.parse("2026-12-16T12:30:45Z").toEpochMilli(),
            new UTCTime("261216123045Z").getDate().getTime());
        // The +0130 offset is subtracted: 12:30:45 local becomes 11:00:45 UTC.
        assertEquals(Instant.parse("2026-12-16T11:00:45Z").toEpochMilli(),
            new UTCTime("261216123045+0130").getDate().getTime());
        // A string too short to hold minutes yields null.
        assertNull(new UTCTime("26121612Z").getDate());

        // UTCTime(5) must give now plus five hours, allowing up to 61 seconds below.
        long expected = System.currentTimeMillis() + 5 * 3600 * 1000L;
        long date = new UTCTime(5).getDate().getTime();
        assertTrue(date <= expected && date > expected - 61000);
    }
}
