/*
 * Wraps a delegate URLConnection so that a UserActionRequiredException raised by the connection or
 * by its streams is shown to the user before it propagates. Each overridden connection method, and
 * each method of the anonymous stream wrappers, catches that exception and passes it to
 * handleUserAction. That method reports the user message through ErrorNotifier and rethrows the
 * same exception. So the 0 or null returns after it are never reached; they only complete the
 * method bodies.
 */
package ro.dalvetec.ecss.webapp.plugin;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.Permission;

import ro.dalvetec.ecss.extensions.api.webapp.plugin.FilterURLConnection;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserActionRequiredException;
import ro.dalvetec.ecss.webapp.ErrorNotifier;
import ro.dalvetec.net.protocol.URLConnectionDelegator;

/**
 * Prompts the users for certain unrecoverable error conditions. 
 *
 */
public class UserActionURLConnection extends FilterURLConnection implements URLConnectionDelegator {

  /**
   * Constructor - calls the super constructor.
   * 
   * @param delegateConnection Delegate.
   */
  public UserActionURLConnection(URLConnection delegateConnection) {
    // The delegate is kept by FilterURLConnection and handed back unchanged by
    // getDelegateConnection.
    super(delegateConnection);
  }

  /**
   * A user action occurred.
   * 
   * @param e The exception.
   * 
   * @throws UserActionRequiredException always rethrown after the message is passed to the
   * {@link ro.dalvetec.ecss.webapp.ErrorNotifier#showError(String) error handler}
   */
  public void handleUserAction(UserActionRequiredException e) throws UserActionRequiredException {
    ErrorNotifier errorHandler = ErrorNotifier.getInstance();
    // The message is built from the exception and this connection's URL, so the user is told which
    // resource needs action.
    errorHandler.showError(e.getUserMessage(getURL()));
    // Rethrowing the same instance keeps the failure visible to the caller, so a call to this
    // method never returns normally.
    throw e;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    try {
      // Wrapping the stream also reports exceptions raised while the body is read or closed, not
      // only those raised when it is opened.
      return new FilterInputStream(super.getInputStream()) {
        @Override
        public int available() throws IOException {
          try {
            return super.available();
          } catch (UserActionRequiredException e) {
            handleUserAction(e);
            return 0;
          }
        }

        @Override
        public void close() throws IOException {
          try {
            super.close();
          } catch (UserActionRequiredException e) {
            handleUserAction(e);
          }
        }

        @Override
        public int read() throws IOException {
          try {
            return super.read();
          } catch (UserActionRequiredException e) {
            handleUserAction(e);
            return 0;
          }
        }

        @Override
        public int read(byte[] b) throws IOException {
          try {
            // FilterInputStream.read(byte[]) delegates to read(b, 0, len), which is overridden
            // below, so the exception can pass through both catch blocks.
            return super.read(b);
          } catch (UserActionRequiredException e) {
            handleUserAction(e);
            return 0;
          }
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
          try {
            return super.read(b, off, len);
          } catch (UserActionRequiredException e) {
            handleUserAction(e);
            return 0;
          }
        }

        @Override
        public synchronized void reset() throws IOException {
          try {
            super.reset();
          } catch (UserActionRequiredException e) {
            handleUserAction(e);
          }
        }

        @Override
        public long skip(long n) throws IOException {
          try {
            return super.skip(n);
          } catch (UserActionRequiredException e) {
            handleUserAction(e);
            return 0;
          }
        }};
    } catch (UserActionRequiredException e) {
      handleUserAction(e);
      // handleUserAction has already thrown, so this statement is not reached.
      throw e;
    }

  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    // The stream is opened outside any try block, so an exception raised here reaches the caller
    // without a notification.
    OutputStream result = super.getOutputStream();
    result = 
        new FilterOutputStream(result) {
          @Override
          public void write(int b) throws IOException {
            try {
              super.write(b);
            } catch (UserActionRequiredException e) {
              handleUserAction(e);
            }
          }

          @Override
          public void close() throws IOException {
            try {
              super.close();
            } catch (UserActionRequiredException e) {
              handleUserAction(e);
            }
          }

          @Override
          public void write(byte[] b, int off, int len) throws IOException {
            try {
              // FilterOutputStream writes this range one byte at a time through the overridden
              // write(int) above, so the exception can reach both catch blocks.
              super.write(b, off, len);
            } catch (UserActionRequiredException e) {
              handleUserAction(e);
            }
          }

          @Override
          public void flush() throws IOException {
            try {
              super.flush();
            } catch (UserActionRequiredException e) {
              handleUserAction(e);
            }
          }

          @Override
          public void write(byte[] b) throws IOException {
            try {
              // FilterOutputStream.write(byte[]) forwards to write(b, 0, b.length), which is the
              // overridden range method.
              super.write(b);
            } catch (UserActionRequiredException e) {
              handleUserAction(e);
            }
          }};
    return result;
  }

  @Override
  public void connect() throws IOException {
    try {
      super.connect();
    } catch (UserActionRequiredException e) {
      handleUserAction(e);
    }
  }

  @Override
  public Object getContent() throws IOException {
    try {
      // Content handlers run on the delegate, and any exception they raise is reported here,
      // before null would be returned.
      return super.getContent();
    } catch (UserActionRequiredException e) {
      handleUserAction(e);
      return null;
    }
  }

  @Override
  public Object getContent(Class[] classes) throws IOException {
    try {
      return super.getContent(classes);
    } catch (UserActionRequiredException e) {
      handleUserAction(e);
      return null;
    }
  }

  @Override
  public Permission getPermission() throws IOException {
    try {
      return super.getPermission();
    } catch (UserActionRequiredException e) {
      handleUserAction(e);
      return null;
    }
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.net.protocol.URLConnectionDelegator#getDelegateConnection()
   */
  @Override
  public URLConnection getDelegateConnection() {
    // Callers that unwrap delegating connections get the original connection, bypassing the
    // notification wrappers.
    return delegateConnection;
  }
}
