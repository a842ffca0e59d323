/*
 * Encrypts and decrypts with triple DES in CBC mode, using a key and IV derived from a password by
 * the PKCS#12 scheme with SHA. The password form of init derives a 24-byte key with ID 1 and an
 * 8-byte IV with ID 2 via getDerivedBytes, then initialises the one Cipher this object holds. The
 * key/IV form initialises that same Cipher directly. Each init call therefore reconfigures the
 * object returned by earlier calls.
 */
package com.garnetor.security.util;

import com.garnetor.debug.Category;
import com.garnetor.security.pkcs.PKCS12RandomDerivation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.garnetor.security.util.RuntimeWrappedException;

public class PBEWithSHAAnd3_KeyTripleDES_CBC {
  private SecretKeyFactory skf;
  private Cipher cipher;
  private MessageDigest md;

  public PBEWithSHAAnd3_KeyTripleDES_CBC()
  {
      try {
          try {
              // If the full transformation is unavailable, plain DESede is tried; any other
              // failure here, including missing padding, is wrapped in RuntimeWrappedException.
              cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
          } catch (NoSuchAlgorithmException e) {
              cipher = Cipher.getInstance("DESede");
          }
          skf = SecretKeyFactory.getInstance("DESede");
          md = MessageDigest.getInstance("SHA");
      } catch (Exception e) {
          throw new RuntimeWrappedException(e);
      }
  }


  public Cipher init(int mode,
                     String passwd,
                     byte salt[],
                     int iterations)

      {
          // The mode check sits outside the try, so IllegalArgumentException reaches the caller
          // unwrapped.
          if (mode != Cipher.ENCRYPT_MODE && mode != Cipher.DECRYPT_MODE)
          throw new IllegalArgumentException("Invalid mode");
      try {
      SecretKey key = getKey(passwd, salt, iterations);

      IvParameterSpec ivSpec = getIvSpec(passwd, salt, iterations);

      cipher.init(mode, key, ivSpec, Random.getRandom());

      } catch (Exception e) {
          throw new RuntimeException(e.getMessage());
      }
      return cipher;
  }

  public SecretKey getKey(String passwd,
                          byte salt[],
                          int iterations)
      {
      // 24 bytes give three 8-byte DES keys for DESedeKeySpec.
      byte keyBytes[] = getDerivedBytes(1, passwd, salt, iterations, 24);
          try {
              DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
              return skf.generateSecret(keySpec);
          } catch (Exception e) {
              throw new RuntimeWrappedException(e);
          }
      }

  public IvParameterSpec getIvSpec(String passwd,
                                   byte salt[],
                                   int iterations)
      {
      byte ivBytes[] = getDerivedBytes(2, passwd, salt, iterations, 8);
      return new IvParameterSpec(ivBytes);
      }

  public Cipher init(int mode,
                     SecretKey key,
                     IvParameterSpec ivSpec)

      {
          if (mode != Cipher.ENCRYPT_MODE && mode != Cipher.DECRYPT_MODE)
          throw new IllegalArgumentException("Invalid mode");
      try {
      // The key and IV are used as given; no derivation or length check happens here.
      cipher.init(mode, key, ivSpec, Random.getRandom());
      } catch (Exception e) {
          throw new RuntimeWrappedException(e);
      }
      return cipher;
  }

  private byte[] getDerivedBytes(int which,
                                 String passwd,
                                 byte salt[],
                                 int iterations,
                                 int derivedBytes
                                 )
  {
     // PKCS#12 password: UTF-16BE with two trailing zero bytes
     byte passwdBytes[] = new byte[passwd.length() * 2 + 2];
     try {
       // passwd.length() counts UTF-16 code units, so the encoding fills exactly length*2 bytes;
       // for "ab" the array becomes 00 61 00 62 00 00.
       System.arraycopy(passwd.getBytes("UTF-16BE"), 0, passwdBytes, 0, passwdBytes.length - 2);
     } catch (UnsupportedEncodingException e) {
         throw new RuntimeWrappedException(e);
     }

     passwdBytes[passwdBytes.length - 2] = 0;
     passwdBytes[passwdBytes.length - 1] = 0;

     // which selects the PKCS#12 purpose byte: 1 for key material, 2 for the IV.
     return PKCS12RandomDerivation.generateRandom(which,  passwdBytes, salt, md, iterations, derivedBytes);
  }

  private Category dbg = Category.getCategory(PBEWithSHAAnd3_KeyTripleDES_CBC.class.getName());
}
