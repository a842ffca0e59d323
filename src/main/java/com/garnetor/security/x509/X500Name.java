package com.garnetor.security.x509;

import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.asn1.Sequence;

import java.io.ByteArrayInputStream;

/**
 * X.500 distinguished name: a SEQUENCE OF relative distinguished names.
 */
public class X500Name extends Sequence
{
    /**
     * Decodes the name from its DER encoding, e.g. <code>X500Principal.getEncoded()</code>.
     */
    public X500Name(byte[] encoded)
        throws Asn1Exception
    {
        doDecode(new ByteArrayInputStream(encoded));
    }
}
