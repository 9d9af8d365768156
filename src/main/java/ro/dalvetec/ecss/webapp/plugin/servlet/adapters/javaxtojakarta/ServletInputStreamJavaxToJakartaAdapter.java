/*
 * Wraps a javax servlet input stream so that code written against the jakarta servlet API can read
 * it, forwarding every byte-level call straight to the wrapped stream. The three read methods also
 * note when end of stream is reached, so isFinished can report it. The stream always reports that
 * it is ready and refuses non-blocking listeners, so it supports only blocking reads.
 */
package ro.dalvetec.ecss.webapp.plugin.servlet.adapters.javaxtojakarta;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;

import java.io.IOException;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;

@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.PUBLIC, methods = SkipLevel.PUBLIC)
public class ServletInputStreamJavaxToJakartaAdapter extends ServletInputStream {

  private javax.servlet.ServletInputStream delegate;
  /**
   * Set to true the first time any read returns -1 and never cleared afterwards, not even by reset
   * or skip.
   */
  private boolean finished;

  public ServletInputStreamJavaxToJakartaAdapter(javax.servlet.ServletInputStream delegate) {
    this.delegate = delegate;
  }

  @Override
  public int read() throws IOException {
    int read = delegate.read();
    if (read == -1) {
      finished = true;
    }
    return read;
  }

  @Override
  public int read(byte b[], int off, int len) throws IOException {
    // Only a result of -1 marks the stream finished. A count of 0, as when len is 0, leaves the
    // flag unchanged.
    int read = delegate.read(b, off, len);
    if (read == -1) {
      finished = true;
    }
    return read;
  }

  @Override
  public int read(byte b[]) throws IOException {
    int read = delegate.read(b);
    if (read == -1) {
      finished = true;
    }
    return read;
  }

  @Override
  public long skip(long n) throws IOException {
    return delegate.skip(n);
  }

  @Override
  public int available() throws IOException {
    return delegate.available();
  }

  @Override
  public void close() throws IOException {
    delegate.close();
  }

  @Override
  public synchronized void mark(int readlimit) {
    delegate.mark(readlimit);
  }

  @Override
  public synchronized void reset() throws IOException {
    delegate.reset();
  }

  @Override
  public boolean markSupported() {
    return delegate.markSupported();
  }

  public boolean isFinished() {
    return finished;
  }

  /**
   * Always true, because each read blocks on the wrapped stream instead of waiting for a listener
   * callback.
   */
  public boolean isReady() {
    return true;
  }

  /**
   * Non-blocking reading is refused with UnsupportedOperationException, so callers must use the
   * blocking read methods.
   */
  public void setReadListener(ReadListener readListener) {
    throw new UnsupportedOperationException("Asynchronous processing is not available to Web Author plugins.");
  }

}
