package com.garnetor.security.util;

/**
 * Marks a password-based derivation of key material.
 */
public interface PBERandomDerivation {
}
