/*
 * Checks the password-based triple-DES CBC cipher against the JDK's PBEWithSHA1AndDESede. Random
 * cases are encrypted by one side and decrypted by the other, in both directions. It also checks
 * that the key and IV from getKey and getIvSpec give the same cipher text as the password form of
 * init. Bad modes and bad arguments to PKCS12RandomDerivation.generateRandom must throw
 * IllegalArgumentException.
 */
package com.garnetor.security.pkcs;

import static org.junit.Assert.*;

import com.garnetor.security.util.PBEWithSHAAnd3_KeyTripleDES_CBC;

import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.Test;

public class PBEWithSHAAnd3_KeyTripleDESTest {

  /**
   * Reference cipher from the JDK. The password goes in the key spec; the salt and iteration count
   * go in the parameter spec.
   */
  private static Cipher jdkCipher(int mode, String password, byte[] salt, int ic)
      throws Exception {
    SecretKey key = SecretKeyFactory.getInstance("PBEWithSHA1AndDESede")
        .generateSecret(new PBEKeySpec(password.toCharArray()));
    Cipher cipher = Cipher.getInstance("PBEWithSHA1AndDESede");
    cipher.init(mode, key, new PBEParameterSpec(salt, ic));
    return cipher;
  }

  @Test
  public void interoperatesWithTheJdk() throws Exception {
    // A fixed seed makes all 40 cases the same on every run, so a failing case number can be
    // reproduced.
    Random rnd = new Random(12);
    for (int n = 0; n < 40; n++) {
      // Passwords are 1 to 20 printable ASCII chars, from space (32) to '~' (126).
      char[] pw = new char[1 + rnd.nextInt(20)];
      for (int i = 0; i < pw.length; i++) {
        pw[i] = (char) (' ' + rnd.nextInt(95));
      }
      String password = new String(pw);
      byte[] salt = new byte[8];
      rnd.nextBytes(salt);
      // Iteration counts run from 1 to 100. Data runs from 0 to 49 bytes, so empty input and
      // lengths that are not a multiple of the 8-byte block are both covered.
      int ic = 1 + rnd.nextInt(100);
      byte[] data = new byte[rnd.nextInt(50)];
      rnd.nextBytes(data);

      byte[] jdk = jdkCipher(Cipher.ENCRYPT_MODE, password, salt, ic).doFinal(data);
      Cipher ours = new PBEWithSHAAnd3_KeyTripleDES_CBC()
          .init(Cipher.DECRYPT_MODE, password, salt, ic);
      assertArrayEquals("case " + n, data, ours.doFinal(jdk));

      ours = new PBEWithSHAAnd3_KeyTripleDES_CBC().init(Cipher.ENCRYPT_MODE, password, salt, ic);
      byte[] back = jdkCipher(Cipher.DECRYPT_MODE, password, salt, ic).doFinal(ours.doFinal(data));
      assertArrayEquals("case " + n, data, back);
    }
  }

  @Test
  public void twoStepFormGivesTheSameCipherText() throws Exception {
    byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };
    byte[] data = "attack at dawn".getBytes("UTF-8");
    PBEWithSHAAnd3_KeyTripleDES_CBC pbe = new PBEWithSHAAnd3_KeyTripleDES_CBC();
    byte[] oneStep = pbe.init(Cipher.ENCRYPT_MODE, "secret", salt, 1000).doFinal(data);
    // getKey and getIvSpec, given the same password, salt and count, must derive what init did, so
    // the cipher text is identical.
    SecretKey key = pbe.getKey("secret", salt, 1000);
    IvParameterSpec iv = pbe.getIvSpec("secret", salt, 1000);
    assertArrayEquals(oneStep, pbe.init(Cipher.ENCRYPT_MODE, key, iv).doFinal(data));
  }

  @Test
  public void refusesBadArguments() throws Exception {
    PBEWithSHAAnd3_KeyTripleDES_CBC pbe = new PBEWithSHAAnd3_KeyTripleDES_CBC();
    byte[] salt = new byte[8];
    MessageDigest md = MessageDigest.getInstance("SHA");
    // Wrap and unwrap modes are refused in both init forms. generateRandom is expected to refuse a
    // first argument of 0 or 4, and a null digest.
    Runnable[] bad = {
      () -> pbe.init(Cipher.WRAP_MODE, "secret", salt, 1),
      () -> pbe.init(Cipher.UNWRAP_MODE, pbe.getKey("secret", salt, 1), pbe.getIvSpec("secret", salt, 1)),
      () -> PKCS12RandomDerivation.generateRandom(0, salt, salt, md, 1, 8),
      () -> PKCS12RandomDerivation.generateRandom(4, salt, salt, md, 1, 8),
      () -> PKCS12RandomDerivation.generateRandom(1, salt, salt, null, 1, 8)
    };
    // Only IllegalArgumentException counts as a refusal. Any other exception escapes and fails the
    // test.
    for (int i = 0; i < bad.length; i++) {
      try {
        bad[i].run();
        fail("accepted case " + i);
      } catch (IllegalArgumentException expected) {
      }
    }
  }
}
