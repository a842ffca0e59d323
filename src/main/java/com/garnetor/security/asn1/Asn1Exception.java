package com.garnetor.security.asn1;

/**
 * Exception during ASN.1 encoding or decoding.
 */
public class Asn1Exception extends Exception
{
    public Asn1Exception(String message)
    {
        super(message);
    }
}
