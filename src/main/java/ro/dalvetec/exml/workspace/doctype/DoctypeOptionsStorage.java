/*
 * Scopes every options call to one doctype by lending a shared OptionsBackend this storage's
 * prefix for the length of the call. Each public method sets the prefix on the backend, forwards
 * the call, and resets the prefix to null in a finally block, so the backend is back to its
 * unscoped state even when the call throws. The two persistent-object methods also make this
 * storage's class loader current in OptionsLoaderContext around the call. createProxy builds an
 * InvocationHandler that forwards to a target object and replaces whatever its getOptionsStorage
 * returns with a DoctypeOptionsStorage wrapping that result.
 */
package ro.dalvetec.exml.workspace.doctype;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.workspace.api.options.ExternalPersistentObject;
import ro.dalvetec.exml.workspace.api.options.WSOptionListener;
import ro.dalvetec.exml.workspace.api.options.WSOptionsStorage;
import ro.dalvetec.options.OptionsLoaderContext;

/**
 * Options storage that forwards every call to a backend while the backend
 * uses this storage's doctype prefix.
 */
public class DoctypeOptionsStorage implements WSOptionsStorage, DoctypeAwareStorage{

  private static final Logger logger = LoggerFactory.getLogger(DoctypeOptionsStorage.class.getName());

  /**
   * Backend shared with other callers; it must be set through setDelegate before any forwarding
   * method runs, since every method dereferences it.
   */
  private OptionsBackend delegate;
  
  /**
   * Stays null until setOptionsDoctypePrefix is called; a null prefix is passed to the backend as
   * is, which is the same value the finally blocks restore.
   */
  private String doctypePrefix;
  
  /**
   * Installed into OptionsLoaderContext only by the two persistent-object methods.
   */
  private ClassLoader classLoader;

  public DoctypeOptionsStorage(ClassLoader classLoader) {
    this.classLoader = classLoader;
  }

  /**
   * Replaces the backend for all later calls; createProxy calls this on each getOptionsStorage
   * result.
   */
  public void setDelegate(OptionsBackend delegate) {
    this.delegate = delegate;
  }

  @Override
  public void setOptionsDoctypePrefix(String prefix) {
    this.doctypePrefix = prefix;
  }
  
  @Override
  public void addOptionListener(WSOptionListener listener) {
    try {
      // The prefix must be set before the forwarded call because the backend holds it as state
      // rather than receiving it as an argument.
      delegate.setDoctypePrefix(doctypePrefix);
      delegate.addOptionListener(listener);
    }
    finally {
      // Resetting in finally keeps a failed call from leaving this doctype's prefix on the shared
      // backend for the next caller.
      delegate.setDoctypePrefix(null);
    }
  }

  @Override
  public void removeOptionListener(WSOptionListener listener) {
    try {
      delegate.setDoctypePrefix(doctypePrefix);
      delegate.removeOptionListener(listener);
    }
    finally {
      delegate.setDoctypePrefix(null);
    }
    
  }

  @Override
  public String getOption(String name, String defaultValue) {
    try {
      delegate.setDoctypePrefix(doctypePrefix);
      return delegate.getOption(name, defaultValue);
    }
    finally {
      delegate.setDoctypePrefix(null);
    }
  }
  
  @Override
  public String getDefaultBaseOptionValue(String name) {
    try {
      delegate.setDoctypePrefix(doctypePrefix);
      return delegate.getDefaultBaseOptionValue(name);
    }
    finally {
      delegate.setDoctypePrefix(null);
    }
  }

  @Override
  public String getBaseOptionValue(String name) {
    try {
      delegate.setDoctypePrefix(doctypePrefix);
      return delegate.getBaseOptionValue(name);
    }
    finally {
      delegate.setDoctypePrefix(null);
    }
  }

  @Override
  public void setOption(String name, String value) {
    try {
      delegate.setDoctypePrefix(doctypePrefix);
      delegate.setOption(name, value);
    }
    finally {
      delegate.setDoctypePrefix(null);
    }
  }

  @Override
  public String[] getStringArrayOption(String name, String[] defaultValue) {
    try {
      delegate.setDoctypePrefix(doctypePrefix);
      return delegate.getStringArrayOption(name, defaultValue);
    }
    finally {
      delegate.setDoctypePrefix(null);
    }
  }

  @Override
  public String[] getDefaultStringArrayBaseOptionValue(String name) {
    try {
      delegate.setDoctypePrefix(doctypePrefix);
      return delegate.getDefaultStringArrayBaseOptionValue(name);
    }
    finally {
      delegate.setDoctypePrefix(null);
    }
  }

  @Override
  public String getSecretOption(String name, String defaultValue) {
    try {
      delegate.setDoctypePrefix(doctypePrefix);
      return delegate.getSecretOption(name, defaultValue);
    }
    finally {
      delegate.setDoctypePrefix(null);
    }
  }

  @Override
  public void setSecretOption(String name, String value) {
    try {
      delegate.setDoctypePrefix(doctypePrefix);
      delegate.setSecretOption(name, value);
    }
    finally {
      delegate.setDoctypePrefix(null);
    }
  }

  @Override
  public void setStringArrayOption(String name, String[] value) {
    try {
      delegate.setDoctypePrefix(doctypePrefix);
      delegate.setStringArrayOption(name, value);
    }
    finally {
      delegate.setDoctypePrefix(null);
    }
  }

  @Override
  public void setPersistentObjectOption(String name, ExternalPersistentObject value) {
    try {
      delegate.setDoctypePrefix(doctypePrefix);
      delegate.setPersistentObjectOption(name, value);
    }
    finally {
      delegate.setDoctypePrefix(null);
    }
  }

  @Override
  public ExternalPersistentObject getPersistentObjectOption(String name, ExternalPersistentObject defaultValue) {
    try {
      // The loader is set before the prefix and cleared after it, so both are in place for the
      // whole delegated read.
      OptionsLoaderContext.setClassLoader(classLoader);
      delegate.setDoctypePrefix(doctypePrefix);
      return delegate.getPersistentObjectOption(name, defaultValue);
    }
    finally {
      delegate.setDoctypePrefix(null);
      // Clearing to null rather than to an earlier value means a loader set by an enclosing caller
      // is not restored.
      OptionsLoaderContext.setClassLoader(null);
    }
  }

  @Override
  public ExternalPersistentObject getDefaultBasePersistentObjectOption(String name, Class clazz) throws CloneNotSupportedException{
    try {
      OptionsLoaderContext.setClassLoader(classLoader);
      delegate.setDoctypePrefix(doctypePrefix);
      return delegate.getDefaultBasePersistentObjectOption(name, clazz);
    }
    finally {
      delegate.setDoctypePrefix(null);
      OptionsLoaderContext.setClassLoader(null);
    }
  }

  public Class loadClass(String name) {
    try {
      delegate.setDoctypePrefix(doctypePrefix);
      return delegate.loadClass(name);
    }
    finally {
      delegate.setDoctypePrefix(null);
    }
  }

  /**
   * Creates a handler that forwards calls to the target and wraps the result of
   * "getOptionsStorage" into a doctype options storage.
   */
  public static InvocationHandler createProxy(final Object target, final ClassLoader loader) {
    return new InvocationHandler() {
      // Created once per handler and reused, so every getOptionsStorage call on one proxy returns
      // the same instance with only its delegate swapped.
      DoctypeOptionsStorage storage = null;
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result;
        try {
          // The target is always called first, so getOptionsStorage runs on the target too and its
          // result becomes the new delegate.
          result = method.invoke(target, args);
          // Matching is by name only, so any method of that name, whatever its parameters, is
          // wrapped.
          if ("getOptionsStorage".equals(method.getName())) {
            if (storage == null) {
              storage = new DoctypeOptionsStorage(loader);
            }
            // A result that is not an OptionsBackend throws ClassCastException here, which the
            // generic catch below wraps.
            storage.setDelegate((OptionsBackend)result);
            return storage;
          }
          else {
            return result;
          }
        } catch (InvocationTargetException ite) {
          logger.debug(String.valueOf(ite), ite);
          // Unwrapping rethrows the exception the target itself threw, so callers of the proxy see
          // it as if they had called the target directly.
          throw ite.getTargetException();
        } catch (Exception ex) {
          // Reaches reflective failures such as access or argument errors, plus the cast failure
          // above, and turns them into an unchecked exception that keeps the cause.
          throw new RuntimeException("unexpected invocation exception: " +
              ex.getMessage(), ex);
        }
      }
    };
  }
}
