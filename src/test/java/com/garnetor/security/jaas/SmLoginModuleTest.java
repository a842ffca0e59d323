/*
 * Tests SmLoginModule both through the JAAS entry "ReceivedCredentials" and by calling it
 * directly. A handler supplies a call-context map whose parameter map holds DN under the
 * user-header key. A successful login must add exactly one WASPPrincipal for DN and one
 * SmLoginParamsCredential holding the parameters. Logout and abort must remove both. A missing
 * parameter map, or a handler that rejects callbacks, must make login fail.
 * ReceivedCredentialsImpl must report status 0 or 2 accordingly with both constructors.
 */
package com.garnetor.security.jaas;

import static org.junit.Assert.*;

import com.garnetor.security.server.ReceivedCredentialsImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.garnetor.security.Credentials;
import org.garnetor.security.WASPPrincipal;
import org.garnetor.security.jaas.SmLoginParamsCredential;
import org.junit.Test;

/** Logs in through the shipped jaas.config (pointed at by the build). */
public class SmLoginModuleTest
{
   /**
    * Compared through WASPPrincipal.equals, so the exact string, spaces included, must come back.
    */
   private static final String DN = "CN=Alice, O=Example";

   private static Map params()
   {
      Map params = new HashMap();
      params.put(SmLoginModule.USER_HEADER_NAME, DN);
      // The extra entry checks that the whole map is kept, not only the user header.
      params.put("SM-OTHER", "x");
      return params;
   }

   /**
    * Fills every CallContextCallback with the same map and throws for any other callback type.
    */
   private static CallbackHandler handler(final Map callContext)
   {
      return callbacks -> {
         for (int i = 0; i < callbacks.length; i++)
         {
            if (!(callbacks[i] instanceof CallContextCallback))
            {
               throw new UnsupportedCallbackException(callbacks[i]);
            }
            ((CallContextCallback) callbacks[i]).setCallContext(callContext);
         }
      };
   }

   private static CallbackHandler withParams()
   {
      return handler(Collections.singletonMap(SmLoginModule.CALL_CONTEXT_PARAM_KEY, params()));
   }

   @Test
   public void logsInAndOut() throws Exception
   {
      LoginContext ctx = new LoginContext("ReceivedCredentials", withParams());
      ctx.login();
      Subject subject = ctx.getSubject();
      // Set equality means the DN principal is the only principal.
      assertEquals(Collections.singleton(new WASPPrincipal(DN)), subject.getPrincipals());
      SmLoginParamsCredential cred = (SmLoginParamsCredential)
         subject.getPublicCredentials(SmLoginParamsCredential.class).iterator().next();
      // A fresh params() map compares equal by content.
      assertEquals(params(), cred.getParams());

      ctx.logout();
      // Logout must remove both the principal and the public credential it added.
      assertTrue(subject.getPrincipals().isEmpty());
      assertTrue(subject.getPublicCredentials().isEmpty());
   }

   @Test
   public void loginFailsWithoutParametersOrCallbackSupport() throws Exception
   {
      // The first handler gives a context without the parameter key; the second rejects every
      // callback. Both must end in LoginException.
      CallbackHandler[] bad = {
         handler(new HashMap()),
         callbacks -> { throw new UnsupportedCallbackException(callbacks[0]); }
      };
      for (int i = 0; i < bad.length; i++)
      {
         try
         {
            new LoginContext("ReceivedCredentials", bad[i]).login();
            fail("login " + i + " succeeded");
         }
         catch (LoginException expected)
         {
         }
      }
   }

   @Test
   public void abortUndoesTheLogin() throws Exception
   {
      Subject subject = new Subject();
      SmLoginModule module = new SmLoginModule();
      // Driven directly, with empty shared-state and option maps.
      module.initialize(subject, withParams(), new HashMap(), new HashMap());
      // Abort before any login has nothing to undo and returns false.
      assertFalse(module.abort());
      assertTrue(module.login());
      assertTrue(module.abort());
      // After abort, the earlier login is discarded, so commit returns false.
      assertFalse(module.commit());

      assertTrue(module.login());
      assertTrue(module.commit());
      assertEquals(1, subject.getPrincipals().size());
      // Abort after commit also removes what commit added.
      assertTrue(module.abort());
      assertTrue(subject.getPrincipals().isEmpty());
      assertTrue(subject.getPublicCredentials().isEmpty());
   }

   @Test
   public void receivedCredentialsLogInByEitherConstructor()
   {
      // The four-argument constructor names the login entry; the five-argument one logs in without
      // it and keeps the accepting credentials it is given.
      Credentials accepting = new ReceivedCredentialsImpl("server", "p", "ReceivedCredentials", withParams());
      ReceivedCredentialsImpl received =
         new ReceivedCredentialsImpl("alice", "p", withParams(), accepting, null);
      Credentials[] good = { accepting, received };
      for (int i = 0; i < good.length; i++)
      {
         assertEquals(0, good[i].getAuthenticationStatus());
         assertTrue(good[i].getSubject().getPrincipals().contains(new WASPPrincipal(DN)));
      }
      assertSame(accepting, received.getAcceptingCredentials());

      CallbackHandler noParams = handler(new HashMap());
      // Without parameters the login fails, so both constructors report status 2.
      assertEquals(2, new ReceivedCredentialsImpl("bob", "p", "ReceivedCredentials", noParams)
         .getAuthenticationStatus());
      assertEquals(2, new ReceivedCredentialsImpl("bob", "p", noParams, accepting, null)
         .getAuthenticationStatus());
   }
}
