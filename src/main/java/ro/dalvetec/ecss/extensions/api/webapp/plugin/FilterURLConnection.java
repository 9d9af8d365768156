/*
 * Wraps another URLConnection and passes every overridden call on to it, so that a subclass can
 * change a few calls and inherit the rest. Request settings, the connection itself, response
 * headers and streams all live in the delegate. The fields inherited from URLConnection are never
 * kept up to date here: setters write only to the delegate. Inherited methods that are not
 * overridden, such as getIfModifiedSince or isConnected-style state, read this wrapper's own
 * fields rather than the delegate's.
 */
package ro.dalvetec.ecss.extensions.api.webapp.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;
import java.util.List;
import java.util.Map;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * A URL connection that passes every call to another connection. Subclasses change some calls.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public class FilterURLConnection extends URLConnection {
  /**
   * The connection the calls go to.
   */
  protected final URLConnection delegateConnection;

  /**
   * @param delegateConnection The connection the calls go to.
   */
  public FilterURLConnection(URLConnection delegateConnection) {
    // URLConnection needs a URL at construction, so the delegate's URL is taken here; a null
    // delegate fails at this call.
    super(delegateConnection.getURL());
    // Final and protected, so subclasses can reach the delegate directly but cannot swap it for
    // another one.
    this.delegateConnection = delegateConnection;
  }

  @Override
  public void connect() throws IOException {
    // Connecting happens only on the delegate, so the inherited connected flag of this wrapper
    // stays false.
    delegateConnection.connect();
  }

  @Override
  public URL getURL() {
    // Asks the delegate each time instead of returning the URL stored by super, so it follows any
    // change the delegate makes to its own URL.
    return delegateConnection.getURL();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    // The delegate connects on its own when needed, so the caller does not have to call connect
    // first.
    return delegateConnection.getInputStream();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return delegateConnection.getOutputStream();
  }

  @Override
  public Object getContent() throws IOException {
    return delegateConnection.getContent();
  }

  /**
   * The raw Class[] matches the signature in URLConnection, and the annotation silences the
   * warning that raw type causes.
   */
  @SuppressWarnings("rawtypes")
  @Override
  public Object getContent(Class[] classes) throws IOException {
    return delegateConnection.getContent(classes);
  }

  @Override
  public Permission getPermission() throws IOException {
    return delegateConnection.getPermission();
  }

  @Override
  public String getContentType() {
    return delegateConnection.getContentType();
  }

  @Override
  public String getContentEncoding() {
    return delegateConnection.getContentEncoding();
  }

  @Override
  public int getContentLength() {
    // Both length getters forward, so the int and long forms always come from the same delegate.
    return delegateConnection.getContentLength();
  }

  @Override
  public long getContentLengthLong() {
    return delegateConnection.getContentLengthLong();
  }

  @Override
  public long getLastModified() {
    return delegateConnection.getLastModified();
  }

  @Override
  public String getHeaderField(String name) {
    // By-name and by-index header lookups both read the delegate's response, so they agree on one
    // header set.
    return delegateConnection.getHeaderField(name);
  }

  @Override
  public String getHeaderField(int n) {
    return delegateConnection.getHeaderField(n);
  }

  @Override
  public String getHeaderFieldKey(int n) {
    return delegateConnection.getHeaderFieldKey(n);
  }

  @Override
  public Map<String, List<String>> getHeaderFields() {
    return delegateConnection.getHeaderFields();
  }

  @Override
  public void setRequestProperty(String key, String value) {
    // The JDK delegate rejects request properties once it has connected, and that error reaches
    // the caller unchanged.
    delegateConnection.setRequestProperty(key, value);
  }

  @Override
  public void addRequestProperty(String key, String value) {
    delegateConnection.addRequestProperty(key, value);
  }

  @Override
  public String getRequestProperty(String key) {
    return delegateConnection.getRequestProperty(key);
  }

  @Override
  public Map<String, List<String>> getRequestProperties() {
    // Returns whatever map the delegate gives, including its restrictions on being changed.
    return delegateConnection.getRequestProperties();
  }

  @Override
  public void setDoInput(boolean doinput) {
    delegateConnection.setDoInput(doinput);
  }

  @Override
  public boolean getDoInput() {
    return delegateConnection.getDoInput();
  }

  @Override
  public void setDoOutput(boolean dooutput) {
    delegateConnection.setDoOutput(dooutput);
  }

  @Override
  public boolean getDoOutput() {
    return delegateConnection.getDoOutput();
  }

  @Override
  public void setUseCaches(boolean usecaches) {
    delegateConnection.setUseCaches(usecaches);
  }

  @Override
  public boolean getUseCaches() {
    return delegateConnection.getUseCaches();
  }

  @Override
  public void setConnectTimeout(int timeout) {
    // Timeouts are stored only on the delegate, so subclasses that open more connections must copy
    // them from there.
    delegateConnection.setConnectTimeout(timeout);
  }

  @Override
  public int getConnectTimeout() {
    return delegateConnection.getConnectTimeout();
  }

  @Override
  public void setReadTimeout(int timeout) {
    delegateConnection.setReadTimeout(timeout);
  }

  @Override
  public int getReadTimeout() {
    return delegateConnection.getReadTimeout();
  }

  @Override
  public void setIfModifiedSince(long ifmodifiedsince) {
    delegateConnection.setIfModifiedSince(ifmodifiedsince);
  }

  @Override
  public void setAllowUserInteraction(boolean allowuserinteraction) {
    delegateConnection.setAllowUserInteraction(allowuserinteraction);
  }

  @Override
  public String toString() {
    // Shows the delegate's description, so logs name the real connection.
    return delegateConnection.toString();
  }
}
