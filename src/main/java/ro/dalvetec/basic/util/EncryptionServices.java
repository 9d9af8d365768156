/*
 * Encrypts user values with AES-GCM under one fixed key derived from the class name, through a
 * single shared StrongEncryptor. Each value gets a fresh random 12 byte nonce, stored in front of
 * the cipher text so decrypt can read it back from the first bytes. The GCM tag lets decrypt
 * detect a wrong key or altered text and return null rather than garbage.
 */
package ro.dalvetec.basic.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of the values the application keeps for the user (secrets used by editor
 * variables).
 */
public class EncryptionServices {

  /**
   * The strong encryptor.
   */
  private static final StrongEncryptor STRONG = new StrongEncryptor(EncryptionServices.class.getName());

  private EncryptionServices() {
  }

  /**
   * @return The encryptor that uses AES in GCM mode with a random nonce for each value.
   */
  public static StrongEncryptor getStrongEncryptor() {
    return STRONG;
  }

  /**
   * Encrypts texts with AES-GCM. The result is Base64 text of the nonce followed by the cipher
   * text, so the same text encrypts differently each time.
   */
  public static class StrongEncryptor {
    /**
     * decrypt relies on this exact length to split the decoded bytes into nonce and cipher text.
     */
    private static final int NONCE_LENGTH = 12;
    /**
     * The tag is appended to the cipher text, adding 16 bytes.
     */
    private static final int TAG_BITS = 128;
    private final SecretKeySpec key;
    /**
     * Shared by all calls; every encryption draws a new nonce, since GCM must not reuse a nonce
     * with the same key.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * @param keyText The text the key is derived from.
     */
    StrongEncryptor(String keyText) {
      try {
        // Same derivation as Crypto: the first 16 of the 32 SHA-256 bytes give an AES-128 key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }

    /**
     * @param text The text.
     *
     * @return The encrypted text.
     */
    public String encrypt(String text) {
      try {
        byte[] nonce = new byte[NONCE_LENGTH];
        random.nextBytes(nonce);
        // A new cipher per call, because a GCM cipher keeps state and is bound to the nonce it was
        // initialized with.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, nonce));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Layout: 12 nonce bytes, then the cipher text with its 16 tag bytes; e.g. a 5 byte text
        // gives 12 + 5 + 16 = 33 bytes, 44 Base64 characters.
        return Base64.getEncoder().encodeToString(
            ByteBuffer.allocate(nonce.length + encrypted.length).put(nonce).put(encrypted).array());
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }

    /**
     * @param encrypted A text given by {@link #encrypt(String)}.
     *
     * @return The text, <code>null</code> if it cannot be decrypted.
     */
    public String decrypt(String encrypted) {
      try {
        byte[] all = Base64.getDecoder().decode(encrypted);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The nonce is taken from the first 12 decoded bytes; the rest is cipher text and tag.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, all, 0, NONCE_LENGTH));
        return new String(cipher.doFinal(all, NONCE_LENGTH, all.length - NONCE_LENGTH), StandardCharsets.UTF_8);
      } catch (GeneralSecurityException | IllegalArgumentException e) {
        return null;
      }
    }
  }
}
