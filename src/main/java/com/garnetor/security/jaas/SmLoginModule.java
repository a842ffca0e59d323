package com.garnetor.security.jaas;

import com.garnetor.debug.Category;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.garnetor.security.WASPPrincipal;
import org.garnetor.security.jaas.SmLoginParamsCredential;

/**
 * JAAS login module that takes the user name from the SM-USERDN entry of the call-context
 * parameter map and keeps the whole map as a public credential.
 */
public class SmLoginModule implements LoginModule
{
   private static Category log =
         Category.getCategory(SmLoginModule.class.getName());

   private CallbackHandler callbackHandler;
   private boolean succeeded      = false;

   public static String CALL_CONTEXT_PARAM_KEY = "callContextParamKey";

   public static final String USER_HEADER_NAME = "SM-USERDN";

   private Subject subject = null;

   private WASPPrincipal principal = null;
   private boolean  commitSucceeded = false;
   private SmLoginParamsCredential cred = null;

   public SmLoginModule()
   {
   }

   public void initialize(Subject subject, CallbackHandler callbackHandler,
                          Map sharedState, Map options)
   {
      this.subject         = subject;
      this.callbackHandler = callbackHandler;
   }

    /**
     * <p/>
     * <p/>
     * <p>
     * Obtain the siteminder parameters from the call context and return
     * a boolean indicating the success of the authentication.
     *
     * <p/>
     *
     * @return boolean indicating the success of the authentication.
     * @exception LoginException if the callback handling fails.
     */
   public boolean login()
      throws LoginException
   {
      // A single callback is sent, and the handler is expected to fill in the call context on it.
      Callback[] callbacks = new Callback[1];
      callbacks[0] = new CallContextCallback();

      try
      {
         callbackHandler.handle(callbacks);
      }
      catch (IOException ioe)
      {
         log.error("", ioe);
         throw new LoginException(ioe.getMessage());
      }
      catch (UnsupportedCallbackException uce)
      {
         log.error("", uce);
         throw new LoginException(uce.getMessage());
      }

      Map callContext = ((CallContextCallback) callbacks[0]).getCallContext();
      // The parameter map sits in the call context under CALL_CONTEXT_PARAM_KEY. When it is
      // absent, login returns false and logs an error instead of throwing.
      Map params = (Map) callContext.get(CALL_CONTEXT_PARAM_KEY);

      if (params != null)
      {
         String username = (String) params.get(USER_HEADER_NAME);
         principal = new WASPPrincipal(username);
         cred = new SmLoginParamsCredential(params);
         succeeded = true;
      }
      else
      {
         log.error("Unable to get siteminder parameters, login fails");
         succeeded = false;
      }

      return succeeded;
   }

    /**
     * <p/>
     * <p/>
     * <p>
     * Adds the Principal and the credential to the Subject.
     *
     * <p/>
     *
     * @return boolean indicating the success of the commit phase.
     * @exception LoginException if the commit fails
     */
   public boolean commit()
      throws LoginException
   {
      // Sets ignore duplicates, so running commit again leaves the Subject unchanged. Nothing is
      // added unless login succeeded.
      if (!succeeded)
      {
         return false;
      }

      Set principals = subject.getPrincipals();
      if (!principals.contains(principal))
      {
         principals.add(principal);
      }

      Set creds = subject.getPublicCredentials();
      if (!creds.contains(cred))
      {
         creds.add(cred);
      }

      commitSucceeded = true;
      return true;
   }

    /**
     * <p/>
     * <p/>
     * <p/>
     * <p>
     * Abort the authentication attempt by cleaning up the state.
     *
     * <p/>
     *
     * @return boolean indicating the success of the abort phase.
     * @exception LoginException if the abort fails
     */

   public boolean abort()
      throws LoginException
   {
      // Returns false when there is nothing to undo. After a commit, logout removes what was added
      // to the Subject. Before a commit, only this module's own state is dropped.
      if (!succeeded)
      {
         return false;
      }
      else
      if (commitSucceeded)
      {
         logout();
      }
      else
      {
         succeeded       = false;
         principal       = null;
         cred            = null;
      }

      return true;
   }

    /**
     * <p/>
     * <p/>
     * <p>
     * Logout the siteminder principal
     *
     * <p/>
     * This method removes principal and public credentials from
     * <code>Subject</code>.
     *
     * <p/>
     *
     * @return <code>false</code> if the login did not succeed,
     *      <code>true</code> otherwise.
     * @exception LoginException if the logout fails
     */
   public boolean logout()
      throws LoginException
   {
      // Only what commit added is removed from the Subject. Every field is then reset, so the
      // module needs a fresh successful login before commit will return true again.
      if (!succeeded)
      {
         return false;
      }
      else if (commitSucceeded)
      {
         // remove the added Principal
         Set principals = subject.getPrincipals();
         if (principals.contains(principal))
         {
            principals.remove(principal);
         }

         Set creds = subject.getPublicCredentials();
         if (creds.contains(cred))
         {
            creds.remove(cred);
         }
      }

      commitSucceeded = false;
      succeeded       = false;
      principal       = null;
      cred            = null;

      return true;
   }

}
