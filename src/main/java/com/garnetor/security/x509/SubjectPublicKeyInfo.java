package com.garnetor.security.x509;

import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.asn1.Constructed;
import com.garnetor.security.asn1.Oid;
import com.garnetor.security.asn1.Sequence;
import com.garnetor.security.util.OID;

import java.io.ByteArrayInputStream;

/**
 * X.509 SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier,
 * subjectPublicKey BIT STRING }
 */
public class SubjectPublicKeyInfo extends Sequence
{
    /**
     * Decodes the key info from its DER encoding, e.g. <code>PublicKey.getEncoded()</code>.
     */
    public SubjectPublicKeyInfo(byte[] encoded)
        throws Asn1Exception
    {
        doDecode(new ByteArrayInputStream(encoded));
    }

    /**
     * Returns the JCA key algorithm name (RSA, DSA, EC), or null when the OID is unknown.
     */
    public String getAlgorithmName()
    {
        Constructed algorithm = (Constructed)components.get(0);
        return OID.getAlgName(((Oid)algorithm.getComponents().get(0)).getOid());
    }
}
