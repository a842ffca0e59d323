package com.garnetor.security.util;

import com.garnetor.debug.Category;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.garnetor.security.pstore.KeyStore;
import org.garnetor.security.pstore.KeyStoreException;

/**
 * A helper class for various certificates manipulations
 */
public class CertUtilBase {

  private static final Category log = Category.getCategory(
                          "com.garnetor.security.util.CertUtilBase");


  /**
   * Checks if chain of certificates is trusted.
   * Cycle is running from the lowest certificate; each certificate that is
   * not trusted itself must be signed by the next one in the chain.
   *
   * @param certs  the chain of certificates
   *
   * @param kstore the KeyStore
   *
   * @return       true if a certificate in the verified part of the chain is trusted
   */
  public static boolean isCertChainTrusted(Certificate[] certs,
                                    KeyStore kstore) {
    try {
      int i;
      for (i = 0; i < certs.length; i++) {
        X509Certificate cert = (X509Certificate) certs[i];
        cert.checkValidity();
        boolean retval = isCertTrusted(cert, kstore);

        if (retval) return retval;

        int j = i + 1;
        if (j >= certs.length || !(certs[j] instanceof X509Certificate)) {
          return false;
        }

        X509Certificate issuer_x509= (X509Certificate) certs[j];

        issuer_x509.checkValidity();
        // Only a certificate authority may sign the certificate below it
        if (issuer_x509.getBasicConstraints() < 0) return false;
        PublicKey issuer_public = issuer_x509.getPublicKey();
        // Verify issuer's signature in this certificate
        cert.verify(issuer_public);
      }
    } catch(CertificateExpiredException e) {
      return false;
    } catch(CertificateNotYetValidException e) {
      return false;
    } catch(NoSuchAlgorithmException e) {
      return false;
    } catch(InvalidKeyException e) {
      return false;
    } catch(NoSuchProviderException e) {
      return false;
    } catch(SignatureException e) {
      return false;
    } catch(CertificateException e) {
      return false;
    }
    return false;
  }

  /**
   * Checks recursively if a certificate is trusted by the keystore.
   *
   * @param cert   the certificate
   *
   * @param kstore the KeyStore with trusted certificates
   *
   * @return       true if certificate is trusted
   */
  public static boolean isCertTrusted(X509Certificate cert,
                       KeyStore kstore) {
    try {
      cert.checkValidity();
      String issuer = cert.getIssuerDN().toString();
      String subject = cert.getSubjectDN().toString();
      Certificate[] certs = null;
      try {
        certs = kstore.getCertificateChain(issuer);
      } catch (KeyStoreException e) {}
      if (certs == null) {
        try {
          certs = kstore.getCertificateChain(subject);
        } catch (KeyStoreException e) {}
        if (certs == null) {
          return false;
        } else {
          try {
            if (compareCert(cert, certs[0])) {
              return true;
            } else {
              return false;
            }
          } catch (Exception e) {
            return false;
          }
        }
      }
      if (issuer.equals(subject)) {
        // A self-signed certificate is trusted only if it is the stored one
        return certs.length > 0 && compareCert(cert, certs[0]);
      }
      for (int i = 0; i < certs.length; i++) {
        if (certs[i] instanceof X509Certificate) {
          X509Certificate issuer_x509 = (X509Certificate) certs[i];
          issuer_x509.checkValidity();
          // Only a certificate authority may sign the certificate below it
          if (issuer_x509.getBasicConstraints() < 0) return false;
          PublicKey issuer_public = issuer_x509.getPublicKey();
          // Verify issuer's signature in this certificate
          cert.verify(issuer_public);
          boolean retval = isCertTrusted(issuer_x509, kstore);
          if (retval == true) return retval;
        } else {
          log.error("Certificate has not X.509 format.");
        }
      }
    } catch(CertificateExpiredException e) {
      return false;
    } catch(CertificateNotYetValidException e) {
      return false;
    } catch(NoSuchAlgorithmException e) {
      return false;
    } catch(InvalidKeyException e) {
      return false;
    } catch(NoSuchProviderException e) {
      return false;
    } catch(SignatureException e) {
      return false;
    } catch(CertificateException e) {
      return false;
    }
    return false;
  }

  /**
   * Helper function for comparing Certificates
   *
   * @param cert1 first certificate to compare
   *
   * @param cert2 second certificate to compare
   *
   * @return      true if both certificates are equal
   */
  public static boolean compareCert(Certificate cert1, Certificate cert2) {
       if (cert1 == null) {
             // One is NULL, so they are the same only if the other is also NULL
             return (cert2 == null);
         } else {
             // One is Non-NULL, so they arent the same is the other is NULL
             if (cert2 == null) return false;
         try {
             byte []cert1enc = cert1.getEncoded();
             byte []cert2enc = cert2.getEncoded();

             if (cert1enc.length != cert2enc.length)  return false;
             for (int j = 1; j < cert1enc.length; j++)
             if (cert1enc[j] != cert2enc[j]) return false;
       } catch(CertificateEncodingException e) {
             return false;
       }
         }
         return true;
    }


}
