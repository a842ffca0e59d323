/*
 * Tests certification requests end to end. build() makes a key pair, then a request info holding
 * the subject, the public key and one attribute, and signs it into a request. buildSignAndReadBack
 * prints the request as PEM, decodes it, and checks that each field survives and that the
 * signature verifies. Other tests parse a request from a bundled resource, and expect parsing to
 * fail once a signed byte or the version has been changed.
 */
package com.garnetor.security.pkcs;

import static org.junit.Assert.*;

import com.garnetor.security.asn1.Asn1;
import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.x509.SubjectPublicKeyInfo;
import com.garnetor.security.x509.X500Name;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.Scanner;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

public class CertificationRequestTest {
  private static final String CHALLENGE = "1.2.840.113549.1.9.7";
  /**
   * A DER PrintableString: tag 0x13, length 4, then the four ASCII bytes. The round trip must give
   * these same six bytes back.
   */
  private static final byte[] PRINTABLE = { 0x13, 4, 'p', 'a', 's', 's' };
  private static final X500Principal SUBJECT =
      new X500Principal("CN=Alice Example, O=Example Org, C=US");

  private static CertificationRequest build(String keyAlg, String sigAlg) throws Exception {
    // A fresh key pair is generated on each call, so signatures differ between runs and are only
    // compared within one run.
    KeyPair kp = KeyPairGenerator.getInstance(keyAlg).generateKeyPair();
    Set attributes = Collections.singleton(
        new Attribute(CHALLENGE, Collections.singletonList(Asn1.decode(PRINTABLE))));
    CertificationRequestInfo info = new CertificationRequestInfo(
        new X500Name(SUBJECT.getEncoded()),
        new SubjectPublicKeyInfo(kp.getPublic().getEncoded()), attributes);
    Signature signature = Signature.getInstance(sigAlg);
    // The Signature is put into sign mode with the private key before it is handed to the request.
    signature.initSign(kp.getPrivate());
    return new CertificationRequest(info, signature);
  }

  private static byte[] pemBody(String pem) {
    // Strips the BEGIN and END armour lines. The MIME decoder then skips the line breaks left in
    // the Base64 body.
    return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
  }

  private static void buildSignAndReadBack(String keyAlg, String sigAlg) throws Exception {
    CertificationRequest request = build(keyAlg, sigAlg);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    request.print(out);
    String pem = out.toString("US-ASCII");
    assertTrue(pem.startsWith("-----BEGIN NEW CERTIFICATE REQUEST-----\n"));
    assertTrue(pem.endsWith("\n-----END NEW CERTIFICATE REQUEST-----\n"));
    byte[] der = pemBody(pem);
    // The PEM body must decode to exactly the DER that encode() returns.
    assertArrayEquals(request.encode(), der);

    CertificationRequest read = new CertificationRequest(der);
    CertificationRequestInfo info = read.getRequestInfo();
    // Wrapping the decoded name in X500Principal lets it be compared with SUBJECT by value rather
    // than as a string.
    assertEquals(SUBJECT, new X500Principal(info.getSubject().encode()));
    assertEquals(keyAlg, info.getSubjectPKInfo().getAlgorithmName());
    assertEquals(Collections.singleton(CHALLENGE), info.getAttributesOIDs());
    Asn1 value = (Asn1) info.getAttribute(CHALLENGE).getValues().get(0);
    assertArrayEquals(PRINTABLE, value.encode());
    assertEquals(sigAlg, read.getSigAlgName());
    assertArrayEquals(request.getSignature(), read.getSignature());
    assertTrue(read.verifySignature());
  }

  @Test
  public void buildsSignsAndReadsBackRsa() throws Exception {
    buildSignAndReadBack("RSA", "SHA256withRSA");
  }

  @Test
  public void buildsSignsAndReadsBackEc() throws Exception {
    buildSignAndReadBack("EC", "SHA256withECDSA");
  }

  @Test
  public void readsARequestMadeByOpenssl() throws Exception {
    InputStream in = getClass().getResourceAsStream("openssl-request.pem");
    // The \A delimiter makes next() return the whole stream as one token.
    String pem = new Scanner(in, "US-ASCII").useDelimiter("\\A").next();
    CertificationRequest read = new CertificationRequest(pemBody(pem));
    assertEquals(new X500Principal("O=Example, CN=openssl test"),
        new X500Principal(read.getRequestInfo().getSubject().encode()));
    assertEquals("SHA256withECDSA", read.getSigAlgName());
    assertTrue(read.getRequestInfo().getAttributesOIDs().isEmpty());
  }

  @Test
  public void refusesAChangedRequestAndAnUnknownVersion() throws Exception {
    CertificationRequest request = build("EC", "SHA256withECDSA");
    byte[] der = request.encode();
    // ISO-8859-1 maps each byte to one char, so the index found is the byte offset of the common
    // name inside the DER.
    int at = new String(der, "ISO-8859-1").indexOf("Alice");
    der[at] = 'B';
    try {
      // After one signed byte has changed, parsing is expected to throw with the signature message
      // instead of returning a request.
      new CertificationRequest(der);
      fail("changed request accepted");
    } catch (Asn1Exception expected) {
      assertEquals("Invalid signature found", expected.getMessage());
    }

    byte[] info = request.getRequestInfo().encode();
    // Offset of the version value. Skip the SEQUENCE tag and first length byte, plus the extra
    // length bytes when the long form is used, then the INTEGER tag and length. For info[1] = 0x82
    // that gives 2 + 2 + 2 = 6.
    int version = 2 + ((info[1] & 0x80) == 0 ? 0 : info[1] & 0x7F) + 2;
    assertEquals(0, info[version]);
    // Any version other than 0 must be rejected when the info is parsed.
    info[version] = 1;
    try {
      new CertificationRequestInfo(info);
      fail("version 1 accepted");
    } catch (Asn1Exception expected) {
    }
  }
}
