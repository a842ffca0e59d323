package com.garnetor.security.util;

/**
 * Table of algorithm names and their OIDs. Names are matched ignoring case; an OID gives
 * the first name listed for it, which is the JCA name.
 */
public class OID {
    private static final String[][] TABLE = {
        { "RSA", "1.2.840.113549.1.1.1" },
        { "DSA", "1.2.840.10040.4.1" },
        { "EC", "1.2.840.10045.2.1" },
        { "MD5", "1.2.840.113549.2.5" },
        { "SHA-1", "1.3.14.3.2.26" },
        { "SHA", "1.3.14.3.2.26" },
        { "SHA1", "1.3.14.3.2.26" },
        { "SHA-256", "2.16.840.1.101.3.4.2.1" },
        { "SHA-384", "2.16.840.1.101.3.4.2.2" },
        { "SHA-512", "2.16.840.1.101.3.4.2.3" },
        { "MD5withRSA", "1.2.840.113549.1.1.4" },
        { "SHA1withRSA", "1.2.840.113549.1.1.5" },
        { "SHA256withRSA", "1.2.840.113549.1.1.11" },
        { "SHA384withRSA", "1.2.840.113549.1.1.12" },
        { "SHA512withRSA", "1.2.840.113549.1.1.13" },
        { "SHA1withDSA", "1.2.840.10040.4.3" },
        { "SHA256withDSA", "2.16.840.1.101.3.4.3.2" },
        { "SHA384withDSA", "2.16.840.1.101.3.4.3.3" },
        { "SHA512withDSA", "2.16.840.1.101.3.4.3.4" },
        { "SHA1withECDSA", "1.2.840.10045.4.1" },
        { "SHA256withECDSA", "1.2.840.10045.4.3.2" },
        { "SHA384withECDSA", "1.2.840.10045.4.3.3" },
        { "SHA512withECDSA", "1.2.840.10045.4.3.4" },
        { "DES", "1.3.14.3.2.7" },
        { "DESede", "1.2.840.113549.3.7" },
        { "PBEWithSHAAnd3-KeyTripleDES-CBC", "1.2.840.113549.1.12.1.3" }
    };

    /**
     * Returns the OID of the named algorithm, or null when it is unknown.
     */
    public static String getAlgOid(String name) {
        for (int i = 0; i < TABLE.length; i++) {
            if (TABLE[i][0].equalsIgnoreCase(name)) {
                return TABLE[i][1];
            }
        }
        return null;
    }

    /**
     * Returns the algorithm name of the OID, or null when it is unknown.
     */
    public static String getAlgName(String oid) {
        for (int i = 0; i < TABLE.length; i++) {
            if (TABLE[i][1].equals(oid)) {
                return TABLE[i][0];
            }
        }
        return null;
    }
}
