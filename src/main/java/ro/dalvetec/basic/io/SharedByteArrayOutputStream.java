/*
 * Exposes the protected buffer and count of ByteArrayOutputStream, so written bytes can be read or
 * streamed without the copy that toByteArray makes.
 */
package ro.dalvetec.basic.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A byte array output stream whose written bytes can be read back without being copied.
 */
public class SharedByteArrayOutputStream extends ByteArrayOutputStream {

  /**
   * @return A stream over the bytes written so far; it shares the buffer.
   */
  public ByteArrayInputStream getInputStream() {
    // The length is fixed at the count when this is called, so bytes written afterwards are not
    // seen by the returned stream.
    return new ByteArrayInputStream(buf, 0, count);
  }

  /**
   * @return The buffer; only the first {@link #size()} bytes are written ones.
   */
  public byte[] getBuffer() {
    return buf;
  }
}
