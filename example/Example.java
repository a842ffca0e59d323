/*
 * Generates an RSA key pair and builds a PKCS#10 certification request for the DN passed on the
 * command line, signed with SHA256withRSA, then prints it as PEM. It strips the PEM armor, decodes
 * the request back, and prints its subject and whether its signature verifies. Last, it logs in as
 * that DN through a callback handler that supplies a call-context map. In that map, the parameter
 * map carries the DN under the user-header key. It prints the resulting status and the first
 * principal.
 */
import com.garnetor.security.jaas.CallContextCallback;
import com.garnetor.security.jaas.SmLoginModule;
import com.garnetor.security.pkcs.CertificationRequest;
import com.garnetor.security.pkcs.CertificationRequestInfo;
import com.garnetor.security.server.ReceivedCredentialsImpl;
import com.garnetor.security.x509.SubjectPublicKeyInfo;
import com.garnetor.security.x509.X500Name;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.x500.X500Principal;

/**
 * Makes a PKCS#10 request for the DN given as argument, reads it back, then logs in
 * through the ReceivedCredentials JAAS entry as that DN.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    // A missing argument throws ArrayIndexOutOfBoundsException before any work is done.
    String dn = args[0];

    KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    // X500Principal parses the DN string, and its DER encoding is decoded into the X500Name; the
    // public key's X.509 encoding is decoded the same way.
    CertificationRequestInfo info = new CertificationRequestInfo(
        new X500Name(new X500Principal(dn).getEncoded()),
        new SubjectPublicKeyInfo(keys.getPublic().getEncoded()), null);
    Signature signature = Signature.getInstance("SHA256withRSA");
    // The Signature must be initialized with the private key before CertificationRequest uses it.
    signature.initSign(keys.getPrivate());
    ByteArrayOutputStream pem = new ByteArrayOutputStream();
    new CertificationRequest(info, signature).print(pem);
    System.out.print(pem.toString("US-ASCII"));

    // Removes the armor lines of the form -----LABEL-----; the MIME decoder then ignores the
    // remaining newlines.
    String body = pem.toString("US-ASCII").replaceAll("-----[A-Z ]+-----", "");
    CertificationRequest read = new CertificationRequest(Base64.getMimeDecoder().decode(body));
    // Re-encodes the decoded subject so that X500Principal can render it readably.
    System.out.println("subject: "
        + new X500Principal(read.getRequestInfo().getSubject().encode()));
    System.out.println("signature verified: " + read.verifySignature());

    Map params = new HashMap();
    params.put(SmLoginModule.USER_HEADER_NAME, dn);
    final Map callContext = Collections.singletonMap(SmLoginModule.CALL_CONTEXT_PARAM_KEY, params);
    // Every callback must be a CallContextCallback and receives the same map; any other type
    // throws, which makes the login fail.
    CallbackHandler handler = callbacks -> {
      for (int i = 0; i < callbacks.length; i++) {
        if (!(callbacks[i] instanceof CallContextCallback)) {
          throw new UnsupportedCallbackException(callbacks[i]);
        }
        ((CallContextCallback) callbacks[i]).setCallContext(callContext);
      }
    };
    ReceivedCredentialsImpl creds = new ReceivedCredentialsImpl(dn, "example", handler, null, null);
    // Status 0 means the login succeeded; 2 means it failed.
    System.out.println("authentication status: " + creds.getAuthenticationStatus());
    // Guards against the case where no Subject was obtained.
    if (creds.getSubject() != null) {
      System.out.println("principal: " + creds.getSubject().getPrincipals().iterator().next());
    }
  }
}
