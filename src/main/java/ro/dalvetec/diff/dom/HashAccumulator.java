/*
 * Computes 64-bit FNV-1a hashes. hashOf hashes a string's UTF-8 bytes, and an accumulator folds
 * each part hash, count or signature into its running state one byte at a time, so the same parts
 * in another order give another hash.
 */
package ro.dalvetec.diff.dom;

import java.nio.charset.StandardCharsets;

/**
 * Combines the hashes of the parts of a node (its signature, attributes, children, counts) into
 * one 64-bit hash; the order of the parts matters.
 */
class HashAccumulator {

  /**
   * FNV-1a offset basis.
   */
  private static final long OFFSET = 0xcbf29ce484222325L;
  /**
   * FNV-1a prime.
   */
  private static final long PRIME = 0x100000001b3L;

  /**
   * The hash of the parts added so far.
   */
  long hash = OFFSET;

  /**
   * @param text A text.
   * @return Its 64-bit FNV-1a hash over the UTF-8 bytes.
   */
  static long hashOf(String text) {
    long h = OFFSET;
    for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
      // Masking with 0xff stops bytes above 0x7f from sign-extending into the high bits.
      h ^= (b & 0xff);
      h *= PRIME;
    }
    return h;
  }

  /**
   * Adds a part given by its hash.
   */
  void addHash(long value) {
    for (int i = 0; i < 8; i++) {
      // The eight bytes of the value are fed low byte first; the multiplication wraps modulo 2^64,
      // as FNV expects.
      hash ^= (value >>> (i * 8)) & 0xff;
      hash *= PRIME;
    }
  }

  /**
   * Adds a count (of attributes or children).
   */
  void addCount(int count) {
    // The affine step keeps a zero count from vanishing: 0 adds 7 and 2 adds 69.
    addHash(count * 31L + 7);
  }

  /**
   * Adds a signature text (the header of an element, an entity marker).
   */
  void addSignature(String signature) {
    addHash(hashOf(signature));
  }
}
