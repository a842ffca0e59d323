package com.garnetor.security.x509;

import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.asn1.Null;
import com.garnetor.security.asn1.Oid;
import com.garnetor.security.asn1.Sequence;

import java.io.ByteArrayInputStream;

/**
 * X.509 AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY }
 */
public class AlgorithmId extends Sequence
{
    private String oid;

    /**
     * Creates the identifier with NULL parameters.
     *
     * @param oid Algorithm OID in dotted form.
     */
    public AlgorithmId(String oid)
        throws Asn1Exception
    {
        addComponent(new Oid(oid));
        addComponent(new Null());
        this.oid = oid;
    }

    /**
     * Decodes the identifier from its DER encoding.
     */
    public AlgorithmId(byte[] encoded)
        throws Asn1Exception
    {
        doDecode(new ByteArrayInputStream(encoded));
        oid = ((Oid)components.get(0)).getOid();
    }

    public String getOid()
    {
        return oid;
    }
}
