/*
 * Encrypts short texts with AES, the key being the first 16 bytes of the SHA-256 digest of a key
 * text, and carries the cipher bytes as Base64. Encryption failures become IllegalStateException,
 * while decryption turns every failure into null. The mode takes no random input, so the same text
 * and key always give the same output.
 */
package ro.dalvetec.basic.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of short texts (stored passwords and similar), AES with a key derived
 * from a key text. The result is Base64 text.
 */
public class Crypto {
  /**
   * The key text used when none is given.
   */
  private static final String DEFAULT_KEY = Crypto.class.getName();

  /**
   * The cipher.
   */
  private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

  /**
   * Private constructor.
   */
  private Crypto() {
  }

  /**
   * Encrypts a text with the default key.
   *
   * @param text The text.
   * @return The encrypted text, <code>null</code> for <code>null</code>.
   */
  public static String crypt(String text) {
    return crypt(DEFAULT_KEY, text);
  }

  /**
   * Encrypts a text with a key.
   *
   * @param key  The key text.
   * @param text The text.
   * @return The encrypted text, <code>null</code> for <code>null</code>.
   */
  public static String crypt(String key, String text) {
    // Null passes through both ways, so an unset value stays unset after a round trip.
    if (text == null) {
      return null;
    }
    try {
      // A Cipher holds state between init and doFinal, so a new one is made for each call.
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
      // The text is encoded as UTF-8 and padded to the 16 byte block; e.g. a 5 byte text gives 16
      // cipher bytes, 24 Base64 characters.
      return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    } catch (GeneralSecurityException e) {
      // Reached only if the platform lacks the algorithm or rejects the key; callers get an
      // unchecked exception.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Decrypts a text encrypted with the default key.
   *
   * @param encrypted The encrypted text.
   * @return The text, <code>null</code> for <code>null</code> or a text that cannot be decrypted.
   */
  public static String decrypt(String encrypted) {
    return decrypt(DEFAULT_KEY, encrypted);
  }

  /**
   * Decrypts a text.
   *
   * @param key       The key text.
   * @param encrypted The encrypted text.
   * @return The text, <code>null</code> for <code>null</code> or a text that cannot be decrypted.
   */
  public static String decrypt(String key, String encrypted) {
    if (encrypted == null) {
      return null;
    }
    try {
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
      // Bad Base64 throws IllegalArgumentException, and a wrong key or damaged data usually fails
      // the padding check with a GeneralSecurityException; both give null below.
      return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * @return The AES key derived from a key text.
   */
  private static SecretKeySpec keyOf(String key) throws GeneralSecurityException {
    // The same key text always gives the same key; copyOf keeps the first 16 of the 32 digest
    // bytes, making an AES-128 key.
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
  }
}
