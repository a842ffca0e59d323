/*
 * Models the body of a PKCS#10 request: a SEQUENCE of version 0, subject name, subject public key
 * info and an optional context-tagged [0] SET OF attributes. Both construction and decoding keep
 * the attributes in a map keyed by type OID, which backs the lookup methods; the map is null when
 * no attribute set exists. Decoding rejects any version other than 0 and any fourth component
 * whose tag number is not 0.
 */
package com.garnetor.security.pkcs;

import com.garnetor.security.asn1.Asn1;
import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.asn1.Constructed;
import com.garnetor.security.asn1.Implicit;
import com.garnetor.security.asn1.Sequence;
import com.garnetor.security.asn1.SetOf;
import com.garnetor.security.x509.SubjectPublicKeyInfo;
import com.garnetor.security.x509.X500Name;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * PKCS#10 Certification Request Info.
 *
 * Syntax is:
 *
 * <code> CertificationRequestInfo ::= SEQUENCE { version INTEGER, subject X500Name,
 * subjectPKInfo SubjectPublicKeyInfo, attributes [0] IMPLICIT SET OF
 * Attribute }
 *
 * </code>
 */
public class CertificationRequestInfo extends Sequence {
  private int                                      version = 0;
  private X500Name                                 subject;
  private SubjectPublicKeyInfo                     subjectPKInfo;
  /**
   * Maps attribute type OID to Attribute; null means there is no attributes component, while an
   * empty map means an empty set.
   */
  private HashMap                                  attributes;

  /**
   * Creates a CertificationRequestInfo from its components.
   *
   *
   */
  public CertificationRequestInfo(X500Name subject,
                                  SubjectPublicKeyInfo subjectPKInfo,
                                  Set attributesSet)
  {
    addComponent(new com.garnetor.security.asn1.Integer(version));

    this.subject       = subject;
    addComponent(this.subject);

    this.subjectPKInfo = subjectPKInfo;
    addComponent(this.subjectPKInfo);

    // A null set omits the fourth component entirely; an empty set still emits an empty [0] SET.
    if (attributesSet != null)
    {
      attributes = new HashMap(attributesSet.size());

      Iterator attribIterator = attributesSet.iterator();
      Implicit attrs = new Implicit(Asn1.TAG_CLASS_CONTEXT, (byte) 0);
      SetOf    set = new SetOf();
      while (attribIterator.hasNext())
      {
         Attribute attr = (Attribute) attribIterator.next();
         // Two attributes with the same type both go into the encoded SET, but the map keeps only
         // the later one, so getAttribute returns that one.
         attributes.put(attr.getType(), attr);
         set.addComponent(attr);
      }
      attrs.addComponent(set);
      addComponent(attrs);
    }
    else
    {
      attributes = null;
    }

  }

  public CertificationRequestInfo(byte[] encoded) throws Asn1Exception {
    ByteArrayInputStream bin = new ByteArrayInputStream(encoded);
    init(bin);
  }

  public CertificationRequestInfo(InputStream encoded) throws Asn1Exception {
    init(encoded);
  }

  private void init(InputStream encoded) throws Asn1Exception {
    doDecode(encoded);
    version = ((com.garnetor.security.asn1.Integer) components.get(0)).getInt();

    if (version != 0) {
      throw new Asn1Exception("Unsupported certification request version");
    }

    subject = new X500Name(((Sequence) components.get(1)).encode());

    subjectPKInfo =
        new SubjectPublicKeyInfo(((Sequence) components.get(2)).encode());

    // Only index 3 is inspected; a request with just three components has no attributes.
    if (components.size() > 3) {
      if (((Asn1) components.get(3)).getTagNumber() == 0) {

        Constructed set = (Constructed) components.get(3);
        attributes = new HashMap(set.getComponents().size());

        for (Iterator attribIterator = set.getComponents().iterator();
                    attribIterator.hasNext(); ) {
          // Each element is re-encoded and parsed again so that it becomes a full Attribute with
          // its type and values.
          Attribute attr = new Attribute(((Asn1) attribIterator.next()).encode());
          attributes.put(attr.getType(), attr);
        }
      }

      else {
        throw new Asn1Exception("Invalid tag number");
      }
    }

    else {
      attributes = null;
    }
  }

  public X500Name getSubject() { return subject; }

  public SubjectPublicKeyInfo getSubjectPKInfo() { return subjectPKInfo; }

  /**
   * Returns the map's key set view, or null when there is no attributes component.
   */
  public Set getAttributesOIDs() {
    if (attributes != null) {
      return attributes.keySet();
    }

    else {
      return null;
    }
  }

  public Attribute getAttribute(String oid) {
    if (attributes != null) {
      return(Attribute) attributes.get(oid);
    }

    else {
      return null;
    }
  }
}
