/*
 * Wraps a javax servlet output stream behind the jakarta ServletOutputStream type, passing each
 * write, flush and close to it unchanged. Only blocking output is supported: isReady always
 * returns true and registering a write listener throws.
 */
package ro.dalvetec.ecss.webapp.plugin.servlet.adapters.javaxtojakarta;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;

import java.io.IOException;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;

@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.PUBLIC, methods = SkipLevel.PUBLIC)
public class ServletOutputStreamJavaxToJakartaAdapter extends ServletOutputStream {
	
  private javax.servlet.ServletOutputStream delegate;
	
  public ServletOutputStreamJavaxToJakartaAdapter(javax.servlet.ServletOutputStream delegate) {
    this.delegate = delegate;
  }
	
  @Override
  public void write(int b) throws IOException {
    delegate.write(b);
  }
	
  @Override
  public void write(byte b[]) throws IOException {
    delegate.write(b);
  }
	
  @Override
  public void write(byte b[], int off, int len) throws IOException {
    delegate.write(b, off, len);
  }
	
  @Override
  public void flush() throws IOException {
    delegate.flush();
  }
	
  /**
   * Closing the adapter also closes the wrapped stream, so it must not be closed while the wrapped
   * stream is still needed elsewhere.
   */
  @Override
  public void close() throws IOException {
    delegate.close();
  }

  public boolean isReady() {
    return true;
  }

  /**
   * Throws UnsupportedOperationException, so writers must use the blocking write methods.
   */
  public void setWriteListener(WriteListener writeListener) {
    throw new UnsupportedOperationException("Asynchronous processing is not available to Web Author plugins.");
  }
}
