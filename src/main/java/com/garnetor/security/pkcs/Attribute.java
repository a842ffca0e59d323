/*
 * Represents an attribute as an ASN.1 SEQUENCE whose first component is the type OID and whose
 * second is a SET OF values. One constructor builds those two components from a type string and a
 * value list; the other two decode an encoding and read the type and values back from the same two
 * positions.
 */
package com.garnetor.security.pkcs;

import com.garnetor.security.asn1.Asn1;
import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.asn1.Oid;
import com.garnetor.security.asn1.Sequence;
import com.garnetor.security.asn1.SetOf;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class Attribute extends Sequence {
  private String type;
  private List values;

  public Attribute(String type, List values) throws Asn1Exception {
    this.type = type;
    addComponent(new Oid(this.type));

    this.values = values;

    SetOf set = new SetOf();
    // Every list element must be an Asn1 object; any other type fails the cast with a
    // ClassCastException.
    for (Iterator it = this.values.iterator(); it.hasNext();) {
      set.addComponent((Asn1) it.next());
    }

    addComponent(set);
  }

  public Attribute(byte[] encoded) throws Asn1Exception {
    ByteArrayInputStream bin = new ByteArrayInputStream(encoded);
    init(bin);
  }

  public Attribute(InputStream encoded) throws Asn1Exception {
    init(encoded);
  }

  private void init(InputStream encoded) throws Asn1Exception {
    doDecode(encoded);

    type = ((Oid) components.get(0)).getOid();
    values = ((SetOf) components.get(1)).getComponents();
  }

  public String getType() { return type; }
  public List   getValues() { return values; }
}
