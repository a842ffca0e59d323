package org.garnetor.security.pstore;

import java.security.cert.Certificate;

/**
 * Store of trusted certificates, handed in by the caller.
 */
public interface KeyStore {
    /**
     * Returns the certificate chain stored under the alias, or null when there is none.
     */
    Certificate[] getCertificateChain(String alias) throws KeyStoreException;
}
