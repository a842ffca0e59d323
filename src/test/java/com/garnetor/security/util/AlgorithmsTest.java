/*
 * Checks Algorithms against its shipped lists of confidentiality, integrity and one-way function
 * algorithms. It covers list sizes, which OIDs each kind supports, and that getIntersection keeps
 * only the supported entries.
 */
package com.garnetor.security.util;

import static org.junit.Assert.*;

import com.garnetor.security.x509.AlgorithmId;

import org.junit.Test;

public class AlgorithmsTest {

    private static AlgorithmId alg(String name) throws Exception {
        // Looks the name up as an OID. The lookup accepts lower-case names such as sha256withrsa.
        return new AlgorithmId(OID.getAlgOid(name));
    }

    @Test
    public void answersAgainstTheShippedLists() throws Exception {
        assertEquals(2, Algorithms.getConfAlgs().length);
        assertEquals(4, Algorithms.getIntgAlgs().length);
        assertEquals(2, Algorithms.getOWFAlgs().length);
        assertEquals("DESede", OID.getAlgName(Algorithms.getConfAlgs()[0].getOid()));

        assertTrue(Algorithms.isSupported(alg("sha256withrsa"), Algorithms.KIND_INTG));
        assertTrue(Algorithms.isSupported(alg("SHA"), Algorithms.KIND_OWF));
        assertFalse(Algorithms.isSupported(alg("SHA-256"), Algorithms.KIND_INTG));
        assertFalse(Algorithms.isSupported(alg("MD5"), Algorithms.KIND_OWF));

        AlgorithmId[] asked = { alg("DES"), alg("DESede"), alg("SHA-1"),
            alg("PBEWithSHAAnd3-KeyTripleDES-CBC") };
        // getIntersection keeps the caller's own instances in the order asked, dropping DES and
        // SHA-1 here.
        AlgorithmId[] kept = Algorithms.getIntersection(asked, Algorithms.KIND_CONF);
        assertEquals(2, kept.length);
        assertSame(asked[1], kept[0]);
        assertSame(asked[3], kept[1]);
    }
}
