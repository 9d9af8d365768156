/*
 * Converts servlet objects between the javax and jakarta APIs so that code written for one can
 * receive objects of the other. bridge sits behind the public toJavax and toJakarta methods: it
 * returns values that already fit, unwraps its own proxies, wraps streams, copies cookies,
 * converts arrays element by element, and wraps any other servlet interface in a Proxy whose
 * Bridge handler forwards each call. Bridge.invoke uses counterpart to find the matching method on
 * the other side and calls bridge again on the arguments and the result, so objects returned by a
 * call, such as a session, are bridged as they appear.
 */
package ro.dalvetec.ecss.webapp.plugin.servlet.adapters;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import ro.dalvetec.ecss.webapp.plugin.servlet.adapters.javaxtojakarta.ServletInputStreamJavaxToJakartaAdapter;
import ro.dalvetec.ecss.webapp.plugin.servlet.adapters.javaxtojakarta.ServletOutputStreamJavaxToJakartaAdapter;

/**
 * Bridges servlet objects between the jakarta and the javax servlet APIs. Interfaces are
 * bridged by proxies that call the method of the same name and signature on the other side and
 * bridge the arguments and results in turn; streams, cookies and exceptions are copied or wrapped.
 */
public final class ServletObjectsBridge {
  /**
   * Package prefix of the javax servlet API.
   */
  private static final String JAVAX = "javax.servlet.";
  /**
   * Package prefix of the jakarta servlet API.
   */
  private static final String JAKARTA = "jakarta.servlet.";

  /**
   * Utility class.
   */
  private ServletObjectsBridge() {
  }

  /**
   * @param req A jakarta request.
   * @return The same request on the javax API.
   */
  public static javax.servlet.http.HttpServletRequest toJavax(jakarta.servlet.http.HttpServletRequest req) {
    return (javax.servlet.http.HttpServletRequest) bridge(req, javax.servlet.http.HttpServletRequest.class);
  }

  /**
   * @param resp A jakarta response.
   * @return The same response on the javax API.
   */
  public static javax.servlet.http.HttpServletResponse toJavax(jakarta.servlet.http.HttpServletResponse resp) {
    return (javax.servlet.http.HttpServletResponse) bridge(resp, javax.servlet.http.HttpServletResponse.class);
  }

  /**
   * @param context A jakarta servlet context.
   * @return The same context on the javax API.
   */
  public static javax.servlet.ServletContext toJavax(jakarta.servlet.ServletContext context) {
    return (javax.servlet.ServletContext) bridge(context, javax.servlet.ServletContext.class);
  }

  /**
   * @param req A javax request.
   * @return The same request on the jakarta API.
   */
  public static jakarta.servlet.http.HttpServletRequest toJakarta(javax.servlet.http.HttpServletRequest req) {
    return (jakarta.servlet.http.HttpServletRequest) bridge(req, jakarta.servlet.http.HttpServletRequest.class);
  }

  /**
   * @param resp A javax response.
   * @return The same response on the jakarta API.
   */
  public static jakarta.servlet.http.HttpServletResponse toJakarta(javax.servlet.http.HttpServletResponse resp) {
    return (jakarta.servlet.http.HttpServletResponse) bridge(resp, jakarta.servlet.http.HttpServletResponse.class);
  }

  /**
   * Converts a value to the given type of the other servlet API.
   * 
   * @param value The value.
   * @param type The type wanted.
   * @return The converted value.
   */
  static Object bridge(Object value, Class<?> type) {
    // Null passes through, and so does a value already of the wanted type, which covers shared
    // types such as String.
    if (value == null || type.isInstance(value)) {
      return value;
    }
    // Undoes an earlier bridging: a jakarta request wrapped by toJavax and passed back to
    // toJakarta yields the original object rather than a proxy around a proxy.
    if (Proxy.isProxyClass(value.getClass()) && Proxy.getInvocationHandler(value) instanceof Bridge) {
      Object target = ((Bridge) Proxy.getInvocationHandler(value)).target;
      if (type.isInstance(target)) {
        return target;
      }
    }
    // Streams are abstract classes, not interfaces, so a Proxy cannot implement them; they get
    // delegating subclasses instead.
    if (type == javax.servlet.ServletInputStream.class && value instanceof jakarta.servlet.ServletInputStream) {
      return new JavaxInputStream((jakarta.servlet.ServletInputStream) value);
    }
    if (type == jakarta.servlet.ServletInputStream.class && value instanceof javax.servlet.ServletInputStream) {
      return new ServletInputStreamJavaxToJakartaAdapter((javax.servlet.ServletInputStream) value);
    }
    if (type == javax.servlet.ServletOutputStream.class && value instanceof jakarta.servlet.ServletOutputStream) {
      return new JavaxOutputStream((jakarta.servlet.ServletOutputStream) value);
    }
    if (type == jakarta.servlet.ServletOutputStream.class && value instanceof javax.servlet.ServletOutputStream) {
      return new ServletOutputStreamJavaxToJakartaAdapter((javax.servlet.ServletOutputStream) value);
    }
    // Cookies are concrete classes too, so a new cookie of the wanted API is built from the name
    // and value and the other attributes are copied; later changes to one cookie do not reach the
    // other.
    if (type == javax.servlet.http.Cookie.class && value instanceof jakarta.servlet.http.Cookie) {
      jakarta.servlet.http.Cookie c = (jakarta.servlet.http.Cookie) value;
      javax.servlet.http.Cookie copy = new javax.servlet.http.Cookie(c.getName(), c.getValue());
      copyCookie(c, copy);
      return copy;
    }
    if (type == jakarta.servlet.http.Cookie.class && value instanceof javax.servlet.http.Cookie) {
      javax.servlet.http.Cookie c = (javax.servlet.http.Cookie) value;
      jakarta.servlet.http.Cookie copy = new jakarta.servlet.http.Cookie(c.getName(), c.getValue());
      copy.setPath(c.getPath());
      copy.setMaxAge(c.getMaxAge());
      copy.setSecure(c.getSecure());
      copy.setHttpOnly(c.isHttpOnly());
      if (c.getDomain() != null) {
        copy.setDomain(c.getDomain());
      }
      return copy;
    }
    // Each element is bridged to the component type, so a jakarta Cookie[] asked for as javax
    // Cookie[] becomes a new javax array of the same length, holding copies.
    if (type.isArray() && value.getClass().isArray()) {
      Object[] values = (Object[]) value;
      Object[] result = (Object[]) java.lang.reflect.Array.newInstance(type.getComponentType(), values.length);
      for (int i = 0; i < values.length; i++) {
        result[i] = bridge(values[i], type.getComponentType());
      }
      return result;
    }
    // Only interfaces of the two servlet packages are proxied, and the proxy uses the wanted
    // interface's class loader; any other value, including boxed primitives returned by
    // reflection, comes back unchanged.
    if (type.isInterface() && isServletType(type)) {
      return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new Bridge(value));
    }
    return value;
  }

  /**
   * Copies the cookie attributes.
   * 
   * @param from The jakarta cookie.
   * @param to The javax cookie.
   */
  private static void copyCookie(jakarta.servlet.http.Cookie from, javax.servlet.http.Cookie to) {
    // Path, max age, secure and HttpOnly are always copied; the domain only when it is non-null,
    // the same as the inline copy in the other direction.
    to.setPath(from.getPath());
    to.setMaxAge(from.getMaxAge());
    to.setSecure(from.getSecure());
    to.setHttpOnly(from.isHttpOnly());
    if (from.getDomain() != null) {
      to.setDomain(from.getDomain());
    }
  }

  /**
   * @param type A type.
   * @return <code>true</code> if it belongs to one of the servlet APIs.
   */
  private static boolean isServletType(Class<?> type) {
    // A prefix test on the full class name, so subpackages such as http count too.
    return type.getName().startsWith(JAVAX) || type.getName().startsWith(JAKARTA);
  }

  /**
   * @param type A type of one servlet API.
   * @return The type of the same name in the other API, or the type itself.
   * @throws ClassNotFoundException The other API lacks the type.
   */
  static Class<?> counterpart(Class<?> type) throws ClassNotFoundException {
    // Array types map through their component, so javax Cookie[] becomes jakarta Cookie[] by way
    // of a zero-length array's class.
    if (type.isArray()) {
      return java.lang.reflect.Array.newInstance(counterpart(type.getComponentType()), 0).getClass();
    }
    String name = type.getName();
    if (name.startsWith(JAVAX)) {
      // The class is looked up without being initialized, through the loader that holds the other
      // API; when that API lacks it, the ClassNotFoundException leaves invoke and the Proxy wraps
      // it in UndeclaredThrowableException unless the interface method declares it.
      return Class.forName(JAKARTA + name.substring(JAVAX.length()), false, jakarta.servlet.Servlet.class.getClassLoader());
    } else if (name.startsWith(JAKARTA)) {
      return Class.forName(JAVAX + name.substring(JAKARTA.length()), false, javax.servlet.Servlet.class.getClassLoader());
    }
    // Types outside both servlet packages, such as String or int, map to themselves.
    return type;
  }

  /**
   * Calls a servlet object of one API through an interface of the other.
   */
  private static class Bridge implements InvocationHandler {
    /**
     * The object called.
     */
    private final Object target;

    /**
     * @param target The object called.
     */
    Bridge(Object target) {
      this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      // Object methods are answered by the proxy instead of the target: equality and hash code go
      // by proxy identity, and toString returns "Bridge of" followed by the target.
      if (method.getDeclaringClass() == Object.class) {
        if ("equals".equals(method.getName())) {
          return proxy == args[0];
        } else if ("hashCode".equals(method.getName())) {
          return System.identityHashCode(proxy);
        }
        return "Bridge of " + target;
      }
      // For a method with no parameters, args is null, but the loop never reads it then.
      Class<?>[] paramTypes = method.getParameterTypes();
      Class<?>[] targetParamTypes = new Class<?>[paramTypes.length];
      Object[] targetArgs = new Object[paramTypes.length];
      for (int i = 0; i < paramTypes.length; i++) {
        // Each parameter type becomes its counterpart so getMethod finds the same overload on the
        // other interface: a jakarta addCookie(Cookie) call reaches javax addCookie(Cookie) with
        // the cookie copied.
        targetParamTypes[i] = counterpart(paramTypes[i]);
        targetArgs[i] = bridge(args[i], targetParamTypes[i]);
      }
      // The lookup uses the counterpart of the declaring interface, so a method that the other API
      // lacks fails with NoSuchMethodException.
      Method targetMethod = counterpart(method.getDeclaringClass()).getMethod(method.getName(), targetParamTypes);
      Object result;
      try {
        result = targetMethod.invoke(target, targetArgs);
      } catch (InvocationTargetException e) {
        // Unwraps the reflective wrapper so the caller sees the target's own exception, with a
        // ServletException swapped for the API the caller expects.
        throw translate(e.getCause());
      }
      // The result is bridged to the declared return type, so a returned session or request
      // dispatcher arrives as another proxy.
      return bridge(result, method.getReturnType());
    }
  }

  /**
   * @param t An exception thrown on one side.
   * @return The exception to throw on the other side.
   */
  private static Throwable translate(Throwable t) {
    // Only ServletException differs between the two APIs; IOException and runtime exceptions are
    // shared Java types and pass unchanged, and the original is kept as the cause.
    if (t instanceof jakarta.servlet.ServletException) {
      return new javax.servlet.ServletException(t.getMessage(), t);
    } else if (t instanceof javax.servlet.ServletException) {
      return new jakarta.servlet.ServletException(t.getMessage(), t);
    }
    return t;
  }

  /**
   * A jakarta input stream on the javax API.
   */
  private static class JavaxInputStream extends javax.servlet.ServletInputStream {
    /**
     * The jakarta stream.
     */
    private final jakarta.servlet.ServletInputStream delegate;

    /**
     * @param delegate The jakarta stream.
     */
    JavaxInputStream(jakarta.servlet.ServletInputStream delegate) {
      this.delegate = delegate;
    }

    @Override
    public int read() throws IOException {
      return delegate.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      return delegate.read(b, off, len);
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
    public boolean isFinished() {
      return delegate.isFinished();
    }

    @Override
    public boolean isReady() {
      return delegate.isReady();
    }

    @Override
    public void setReadListener(javax.servlet.ReadListener readListener) {
      // Asynchronous reading is refused on the bridged stream; the blocking calls above all
      // forward to the jakarta stream.
      throw new UnsupportedOperationException("Asynchronous processing is not available to Web Author plugins.");
    }
  }

  /**
   * A jakarta output stream on the javax API.
   */
  private static class JavaxOutputStream extends javax.servlet.ServletOutputStream {
    /**
     * The jakarta stream.
     */
    private final jakarta.servlet.ServletOutputStream delegate;

    /**
     * @param delegate The jakarta stream.
     */
    JavaxOutputStream(jakarta.servlet.ServletOutputStream delegate) {
      this.delegate = delegate;
    }

    @Override
    public void write(int b) throws IOException {
      delegate.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
      delegate.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
      delegate.flush();
    }

    @Override
    public void close() throws IOException {
      delegate.close();
    }

    @Override
    public boolean isReady() {
      return delegate.isReady();
    }

    @Override
    public void setWriteListener(javax.servlet.WriteListener writeListener) {
      // Asynchronous writing is refused in the same way.
      throw new UnsupportedOperationException("Asynchronous processing is not available to Web Author plugins.");
    }
  }
}
