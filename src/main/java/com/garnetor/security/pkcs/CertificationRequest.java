/*
 * Builds, parses, verifies and prints a PKCS#10 certification request, a SEQUENCE of the request
 * info, the signature algorithm identifier and the signature bits. Building signs the DER encoding
 * of the request info with a caller-supplied Signature. Parsing rebuilds each component from its
 * re-encoded bytes and then checks the signature, so a decoded object always holds a request whose
 * signature verified. print writes the encoded request in Base64 between text armor lines.
 */
package com.garnetor.security.pkcs;

import com.garnetor.debug.Category;
import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.asn1.BitString;
import com.garnetor.security.asn1.Sequence;
import com.garnetor.security.util.Base64;
import com.garnetor.security.util.OID;
import com.garnetor.security.x509.AlgorithmId;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;

import org.garnetor.security.util.RuntimeWrappedException;

/**
 * PKCS#10 Certification Request.
 *
 * Syntax is:
 *
 * <code> CertificationRequest ::= SEQUENCE { certificationRequestInfo
 * CertificationRequestInfo, signatureAlgorithm AlgorithmIdentifier
 * (iso.org.dod.internet.security.PKIX.AlgorithmIdentifier), signature BIT
 * STRING }
 *
 * </code>
 */
public class CertificationRequest extends Sequence {
  private Category dbg = Category.getCategory(CertificationRequest.class.getName());
  private CertificationRequestInfo   reqInfo;
  private AlgorithmId                sigAlgId;
  private byte []                    signature;

  public CertificationRequest(CertificationRequestInfo reqInfo,
                              Signature                signature)
      throws SignatureException
  {
    this.reqInfo = reqInfo;
    addComponent(reqInfo);

    try {
      // The algorithm identifier is derived from the Signature object itself, so it names the same
      // algorithm that produces the signature below.
      sigAlgId = new AlgorithmId(OID.getAlgOid(signature.getAlgorithm()));
    }

    catch (Asn1Exception ae) { }
    addComponent(sigAlgId);

    // The Signature must already be initialized for signing, or update throws SignatureException;
    // the signed bytes are exactly the encoding of component 0, which verifySignature recomputes.
    signature.update(reqInfo.encode());
    this.signature = signature.sign();

    addComponent(new BitString(this.signature));
  }

  /**
   * Creates a new CertificationRequest from a byte[] array.
   *
   *
   */
  public CertificationRequest(byte []  encoded)   throws Asn1Exception {
    ByteArrayInputStream bin = new ByteArrayInputStream(encoded);
    init(bin);
  }

  /**
   * Creates a new CertificationRequest from an InputStream.
   *
   *
   */
  public CertificationRequest(InputStream  encoded)   throws Asn1Exception {
    init(encoded);
  }

  public void init(InputStream  encoded) throws Asn1Exception {
    doDecode(encoded);
    // Each component is re-encoded and parsed by its own class, so a malformed request info or
    // algorithm identifier surfaces here as Asn1Exception.
    reqInfo =
        new CertificationRequestInfo(((Sequence) components.get(0)).encode());
    sigAlgId = new AlgorithmId(((Sequence) components.get(1)).encode());
    signature = ((BitString) components.get(2)).getBytes();

    if (!verifySignature()) {
      throw new Asn1Exception("Invalid signature found");
    }
  }

  public CertificationRequestInfo getRequestInfo() { return reqInfo; }

  public String getSigAlgName() { return OID.getAlgName(sigAlgId.getOid()); }

  public byte [] getSignature() { return signature; }

  /**
   * Rebuilds the public key from the encoding of the subject's SubjectPublicKeyInfo and checks the
   * stored signature over the request info's encoding; any failure, such as an unknown algorithm
   * name or a malformed key, yields false rather than an exception.
   */
  public boolean verifySignature() {
    try {
      Signature sig = Signature.getInstance(getSigAlgName());
      KeyFactory kf =
          KeyFactory.getInstance(reqInfo.getSubjectPKInfo().getAlgorithmName());
      PublicKey pk =
          kf.generatePublic(new X509EncodedKeySpec(
          reqInfo.getSubjectPKInfo().encode()));

      sig.initVerify(pk);
      sig.update(reqInfo.encode());
      return sig.verify(signature);
    }

    catch (Exception e) {
      return false;
    }
  }

  public void print(OutputStream out) throws IOException {
    try {
      out.write("-----BEGIN NEW CERTIFICATE REQUEST-----\n".getBytes("US-ASCII"));
      out.write(Base64.encode(encode()));
      out.write("-----END NEW CERTIFICATE REQUEST-----\n".getBytes("US-ASCII"));
    }

    catch (UnsupportedEncodingException uee) {
      throw new RuntimeWrappedException(uee);
    }
  }
}
