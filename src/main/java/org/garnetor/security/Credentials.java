package org.garnetor.security;

import javax.security.auth.Subject;

/**
 * What a login gave: the Subject and the authentication status (0 after a successful login).
 */
public interface Credentials {
    Subject getSubject();

    int getAuthenticationStatus();
}
