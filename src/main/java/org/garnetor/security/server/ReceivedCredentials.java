/*
 * Credentials received from a peer, adding the accepting Credentials and two int delegation
 * values.
 */
package org.garnetor.security.server;

import org.garnetor.security.Credentials;

/**
 * Credentials received from a peer.
 */
public interface ReceivedCredentials extends Credentials {
    Credentials getAcceptingCredentials();

    int getDelegationState();

    int getDelegationMode();
}
