package com.garnetor.security.pkcs;

import com.garnetor.debug.Category;
import com.garnetor.security.util.PBERandomDerivation;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

import org.garnetor.security.util.RuntimeWrappedException;

/**
 * This class implements the derivation algorithm from appendix B, PKCS#12.
 */
public class PKCS12RandomDerivation implements PBERandomDerivation {
  private static Category dbg =
      Category.getCategory(PKCS12RandomDerivation.class.getName());

  /** The output sizes (in bytes) of the different digests used. */
  private static HashMap outputSizes = new HashMap();

  /** The block sizes (in bytes) of the different message digests. */
  private static HashMap blockSizes  = new HashMap();

  static {
    outputSizes.put("SHA", new Integer(20));
    outputSizes.put("SHA1", new Integer(20));
    outputSizes.put("SHA-1", new Integer(20));
    outputSizes.put("MD5", new Integer(16));
    outputSizes.put("MD2", new Integer(16));
    outputSizes.put("RIPEMD160", new Integer(20));
    blockSizes.put("SHA", new Integer(64));
    blockSizes.put("SHA1", new Integer(64));
    blockSizes.put("SHA-1", new Integer(64));
    blockSizes.put("MD5", new Integer(64));
    blockSizes.put("MD2", new Integer(64));
    blockSizes.put("RIPEMD160", new Integer(64));
  }

  public static byte[] generateRandom(
      int mode, byte[] password, byte[] salt, MessageDigest md, int ic, int size)
  {
    // Only modes 1 to 3 are accepted; the mode value is the byte repeated throughout D.
    if ((mode >= 1) && (mode <= 3)) {
      if (md == null) {
        throw new IllegalArgumentException("Message Digest not specified");
      }

      // Names missing from the tables give 0 for both sizes.
      int u = getDigestOutputSize(md.getAlgorithm());
      int v = getDigestBlockSize(md.getAlgorithm());

      // Step 1
      byte[] D = new byte[v];

      for (int i = 0; i < v; i++) {
        D[i] = (byte) mode;
      }

      // Step 2
      ByteArrayOutputStream Istream = new ByteArrayOutputStream();

      try {
        if ((salt != null) && (salt.length != 0)) {
          // SLen rounds the salt length up to a multiple of v; with a 10-byte salt and v of 64,
          // the loop writes six full copies (60 bytes) and the final write adds the first 4 bytes,
          // giving 64.
          int SLen = v * ((salt.length + v - 1) / v);

          for (int i = 0; (i + salt.length - 1) < SLen; i += salt.length) {
            Istream.write(salt);
          }

          Istream.write(salt, 0, SLen % salt.length);
        }

        if ((password != null) && (password.length != 0)) {
          int PLen = v * ((password.length + v - 1) / v);

          for (int i = 0; ((i + password.length) - 1) < PLen;
                      i += password.length) {
            Istream.write(password);
          }

          Istream.write(password, 0, PLen % password.length);
        }
      }

      catch (Exception e) {
        throw new RuntimeWrappedException(e);
      }

      byte[] I = Istream.toByteArray();

      // Step 3
      byte[] result;

      // Step 4
      int c = (size + u - 1) / u;

      // c is the number of digest outputs needed, rounded up; for size 24 and u 20, c is 2 and A
      // holds 40 bytes.
      byte[] A  = new byte[c * u];
      byte[] B1 = new byte[v];

      for (int i = 0; i < c; i++) {
        md.reset();
        md.update(D);
        md.update(I);

        // An ic of 1 or less performs only the single digest below.
        for (int j = 1; j < ic; j++) {
          result = md.digest();

          md.reset();
          md.update(result);
        }

        result = md.digest();
        System.arraycopy(result, 0, A, i * u, u);

        // B1 is the digest repeated to fill v bytes: with u 20 and v 64, the loop copies it three
        // times (60 bytes) and the next line adds 4 more.
        for (int j = 0; (j + u - 1) < v; j += u) {
          System.arraycopy(result, 0, B1, j, u);
        }

        System.arraycopy(result, 0, B1, u * (v / u), v % u);

        // Step 5
        if (i < (c - 1)) {
          byte[]     Ij_bytes = new byte[v];
          BigInteger B_int    = new BigInteger(1, B1);
          B_int = B_int.add(BigInteger.ONE);

          for (int j = 0; j < I.length; j += v) {
            System.arraycopy(I, j, Ij_bytes, 0, v);

            BigInteger Ij = new BigInteger(1, Ij_bytes);
            Ij = Ij.add(B_int);

            byte[] res = Ij.toByteArray();

            // toByteArray drops leading zeros or adds a sign byte, so shorter results are
            // left-padded with zeros and longer ones keep their low v bytes, which discards any
            // carry.
            if (res.length < v) {
              int delta = v - res.length;

              for (int k = 0; k < delta; k++) {
                I[j + k] = 0;
              }

              System.arraycopy(res, 0, I, j + delta, res.length);
            }

            else {
              System.arraycopy(res, res.length - v, I, j, v);
            }
          }
        }
      }

      // Step 6
      byte[] retval = new byte[size];
      System.arraycopy(A, 0, retval, 0, size);
      return retval;
    }

    else {
      throw new IllegalArgumentException("Invalid generation mode");
    }
  }

  private static int getDigestOutputSize(String algName) {
    Integer retval = (Integer) outputSizes.get(algName);

    if (retval != null) {
      return retval.intValue();
    }

    else {
      return 0;
    }
  }

  private static int getDigestBlockSize(String algName) {
    Integer retval = (Integer) blockSizes.get(algName);

    if (retval != null) {
      return retval.intValue();
    }

    else {
      return 0;
    }
  }
}
