/*
 * Runs a JAAS login while it is being constructed and keeps the resulting Subject and an int
 * status. The status is 2 until login succeeds and 0 after. A LoginException is logged, leaving
 * subject null and status 2.
 */
package com.garnetor.security;

import com.garnetor.debug.Category;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.garnetor.security.Credentials;

public class CredentialsImpl implements Credentials {

  private static Category dbg =
          Category.getCategory(CredentialsImpl.class.getName());

  protected String name;
  protected String providerName;
  protected Subject subject;
  protected int authenticationStatus;

  public CredentialsImpl() {
  }

  public CredentialsImpl(String     name,
                         String     providerName,
                         String     loginContextName,
                         CallbackHandler handler) {
    this.name           = name;
    this.providerName   = providerName;
    // The status is set to failure first, so every path through the catch leaves it at 2.
    this.authenticationStatus = 2;

    try {
        // The LoginContext constructor also throws LoginException when the named configuration
        // entry is unknown; the same catch handles that.
        LoginContext loginCtx = new LoginContext(loginContextName, handler);
        loginCtx.login();
        this.subject = loginCtx.getSubject();
        // Set only after the Subject is stored, so status 0 implies the subject field is assigned.
        this.authenticationStatus = 0;
    } catch (LoginException ex) {
        dbg.error("", ex);
    }
  }

  public Subject getSubject() {
    return subject;
  }

  public int getAuthenticationStatus() {
    return authenticationStatus;
  }
}
