/*
 * Builds three lists of supported algorithm identifiers once, at class load, from numbered
 * security config properties, and answers whether a given identifier belongs to one of them.
 * isSupported maps a KIND constant to the matching list and compares by OID. getIntersection
 * filters a caller's array through isSupported.
 */
package com.garnetor.security.util;

import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.x509.AlgorithmId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.garnetor.security.SecurityConfigs;

/**
 * This class is for storing and handling supported Algs. Each AlgorithmId is
 * represented by string. In cfg file each is stored in line started by
 * algorithm description and suffix from 1 to n.
 *
 */
public class Algorithms {

    private static AlgorithmId[] getAlgs(String prefix) {
        int i = 1;
        ArrayList algSet = new ArrayList();

        // Keys are read as prefix.1, prefix.2 and so on, stopping at the first missing number, so
        // a gap hides every later entry; with Cipher.1 and Cipher.2 set and Cipher.3 absent, two
        // names are collected.
        String value = SecurityConfigs.getSecurityConfig().getProperty(prefix + ".1");

        while (value != null) {
            algSet.add(value);

            i++;
            value = SecurityConfigs.getSecurityConfig().getProperty(prefix + "." + i);
        }

        AlgorithmId[] algs = new AlgorithmId[algSet.size()];
        Iterator it = algSet.iterator();

        i = 0;
        while (it.hasNext()) {
            try {
                // A name that OID.getAlgOid rejects with Asn1Exception is skipped without
                // advancing i, so i ends as the count of valid entries.
                algs[i] = new AlgorithmId(OID.getAlgOid((String) it.next()));
                i++;
            } catch (Asn1Exception ignored) {
            }
        }
        // Names without a known OID leave no empty slots
        return Arrays.copyOf(algs, i);
    }
    /**
     * These run once when the class is first used, so later changes to the config are not seen.
     */
    private static AlgorithmId[] confAlgs = getAlgs("Cipher");
    private static AlgorithmId[] integAlgs = getAlgs("Signature");
    private static AlgorithmId[] owfAlgs = getAlgs("MessageDigest");

    public static AlgorithmId[] getConfAlgs() {
        return confAlgs;
    }

    public static AlgorithmId[] getIntgAlgs() {
        return integAlgs;
    }

    public static AlgorithmId[] getOWFAlgs() {
        return owfAlgs;
    }
    public final static int KIND_CONF = 1;
    public final static int KIND_INTG = 2;
    public final static int KIND_OWF = 3;

    private static AlgorithmId[] getAlgs(int kind) {
        AlgorithmId[] retval;
        switch (kind) {
            case KIND_CONF:
                retval = getConfAlgs();
                break;
            case KIND_INTG:
                retval = getIntgAlgs();
                break;
            case KIND_OWF:
                retval = getOWFAlgs();
                break;
            default:
                return null;

        }
        return retval;
    }

    public static AlgorithmId[] getIntersection(AlgorithmId[] algs, int kind) {
        ArrayList list = new ArrayList();

        // Input order and any duplicates in algs are kept in the result.
        for (int i = 0; i < algs.length; i++) {
            if (isSupported(algs[i], kind)) {
                list.add(algs[i]);
            }
        }
        AlgorithmId[] retval = new AlgorithmId[list.size()];
        for (int i = 0; i < list.size(); i++) {
            retval[i] = (AlgorithmId) list.get(i);
        }
        return retval;
    }

    public static boolean isSupported(AlgorithmId alg, int kind) {
        AlgorithmId[] algs = getAlgs(kind);

        for (int i = 0; i < algs.length;
                i++) {
            // The match is by getOid().equals alone; nothing else in the AlgorithmId is compared.
            if (algs[i].getOid().equals(alg.getOid())) {
                return true;
            }
        }
        return false;
    }
}
