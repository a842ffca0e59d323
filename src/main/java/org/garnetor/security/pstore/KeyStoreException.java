package org.garnetor.security.pstore;

/**
 * Failure of a key store lookup.
 */
public class KeyStoreException extends Exception {
    public KeyStoreException(String message) {
        super(message);
    }
}
