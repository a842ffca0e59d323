/*
 * Checks CertUtilBase trust decisions against certificates loaded from certs.pem and small lambda
 * key stores that answer a DN alias with its certificates. Chains up to the stored root are
 * trusted whether or not the root is present. Forged, expired, unknown-root and end-entity-issued
 * certificates are refused. compareCert is checked for equal, different and null certificates.
 */
package com.garnetor.security.util;

import static org.junit.Assert.*;

import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.garnetor.security.pstore.KeyStore;
import org.junit.Test;

/** certs.pem holds, made with keytool: Root, Inter (by Root), Leaf (by Inter), the same Leaf
 * signed by another "CN=Inter" key, an expired leaf (by Inter), another self-signed
 * "CN=Root", a "CN=Victim" signed by "CN=EE" and the self-signed end-entity "CN=EE". */
public class CertUtilBaseTest {

  /**
   * The indexes follow the order of certs.pem, so reordering that file breaks every test.
   */
  private static final X509Certificate[] CERTS = load();
  private static final X509Certificate ROOT = CERTS[0], INTER = CERTS[1], LEAF = CERTS[2],
      FORGED = CERTS[3], EXPIRED = CERTS[4], FAKE_ROOT = CERTS[5], VICTIM = CERTS[6], EE = CERTS[7];

  /**
   * Checked exceptions are wrapped so the static initializer can call this. A missing or bad file
   * then fails class loading.
   */
  private static X509Certificate[] load() {
    try {
      Collection certs = CertificateFactory.getInstance("X.509")
          .generateCertificates(CertUtilBaseTest.class.getResourceAsStream("certs.pem"));
      return (X509Certificate[]) certs.toArray(new X509Certificate[0]);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** The caller's store: holds the root only, under its DN. */
  private static final KeyStore STORE = alias ->
      alias.equals(ROOT.getSubjectDN().toString()) ? new Certificate[] { ROOT } : null;

  @Test
  public void trustsAChainUpToTheStoredRoot() {
    assertTrue(CertUtilBase.isCertChainTrusted(new Certificate[] { LEAF, INTER, ROOT }, STORE));
    // With the root left out of the chain, trust still comes from finding INTER's issuer in the
    // store.
    assertTrue(CertUtilBase.isCertChainTrusted(new Certificate[] { LEAF, INTER }, STORE));
    assertTrue(CertUtilBase.isCertTrusted(INTER, STORE));
    assertTrue(CertUtilBase.isCertTrusted(ROOT, STORE));
  }

  @Test
  public void refusesWhatTheStoreDoesNotVouchFor() {
    KeyStore empty = alias -> null;
    assertFalse(CertUtilBase.isCertChainTrusted(new Certificate[] { LEAF, INTER, ROOT }, empty));
    // A leaf alone is refused, because its issuer, Inter, is not in the store.
    assertFalse(CertUtilBase.isCertChainTrusted(new Certificate[] { LEAF }, STORE));
    assertFalse(CertUtilBase.isCertChainTrusted(new Certificate[] { FORGED, INTER, ROOT }, STORE));
    assertFalse(CertUtilBase.isCertChainTrusted(new Certificate[] { EXPIRED, INTER, ROOT }, STORE));
    assertFalse(CertUtilBase.isCertTrusted(EXPIRED, STORE));
    // It has the same subject DN as ROOT, so the store returns the real root, which is a different
    // certificate.
    assertFalse(CertUtilBase.isCertTrusted(FAKE_ROOT, STORE));
    assertFalse(CertUtilBase.isCertChainTrusted(new Certificate[] { FAKE_ROOT }, STORE));
  }

  @Test
  public void refusesCertificatesSignedByAStoredEndEntity() {
    // Here the stored certificate is a self-signed end entity. The test expects it to be trusted
    // itself, but not as the issuer of VICTIM.
    KeyStore store = alias ->
        alias.equals(EE.getSubjectDN().toString()) ? new Certificate[] { EE } : null;
    assertTrue(CertUtilBase.isCertTrusted(EE, store));
    assertFalse(CertUtilBase.isCertTrusted(VICTIM, store));
    assertFalse(CertUtilBase.isCertChainTrusted(new Certificate[] { VICTIM, EE }, store));
  }

  @Test
  public void comparesCertificates() {
    assertTrue(CertUtilBase.compareCert(ROOT, CERTS[0]));
    // Two nulls count as equal; one null against a certificate does not.
    assertTrue(CertUtilBase.compareCert(null, null));
    assertFalse(CertUtilBase.compareCert(ROOT, FAKE_ROOT));
    // Same leaf subject, but signed by another key, so the certificates differ.
    assertFalse(CertUtilBase.compareCert(LEAF, FORGED));
    assertFalse(CertUtilBase.compareCert(ROOT, null));
  }
}
