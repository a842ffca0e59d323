/*
 * Represents credentials received by a server-side acceptor. One constructor defers entirely to
 * CredentialsImpl. The other fills the inherited name, provider name and subject itself, and keeps
 * the GSS context and accepting credentials for later use. The subject comes from a JAAS login
 * against the configuration entry named ReceivedCredentials. Delegation state and mode are fixed
 * constants.
 */
package com.garnetor.security.server;

import com.garnetor.debug.Category;
import com.garnetor.security.CredentialsImpl;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.garnetor.security.Credentials;
import org.garnetor.security.server.ReceivedCredentials;
import org.ietf.jgss.GSSContext;

public class ReceivedCredentialsImpl extends CredentialsImpl
        implements ReceivedCredentials {

  private static Category dbg =
          Category.getCategory(ReceivedCredentialsImpl.class.getName());

  private GSSContext context;
  private Credentials acceptingCredentials;

  public ReceivedCredentialsImpl(String     name,
                                 String     providerName,
                                 String     loginContextName,
                                 CallbackHandler handler) {
      super(name, providerName, loginContextName, handler);
  }

  public ReceivedCredentialsImpl(String             name,
                                 String             providerName,
                                 CallbackHandler    handler,
                                 Credentials        acceptingCredentials,
                                 GSSContext         context)

  {
    this.name           = name;
    this.providerName   = providerName;
    // Status 2 is set before the login so that it stays in place if the login fails; only a
    // successful login replaces it with 0.
    this.authenticationStatus = 2;
    // dummy login to fill the subject

    try {
        LoginContext loginCtx = new LoginContext("ReceivedCredentials", handler);
        loginCtx.login();
        this.subject = loginCtx.getSubject();
        this.authenticationStatus = 0;
    } catch (LoginException ex) {
        // A failed login is logged, not thrown, so construction still completes with the subject
        // left unset.
        dbg.error("", ex);
    }
    
    this.context = context;
    this.acceptingCredentials = acceptingCredentials;
  }


  public Credentials getAcceptingCredentials() {
    return acceptingCredentials;
  }
  public int getDelegationState() {
    return 1;
  }
  public int getDelegationMode() {
    return 1;
  }

  public String toString() {
      return "ReceivedCredentials for: " + name;
  }
}
