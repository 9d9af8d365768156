/*
 * Stores plugin options in the application's Options singleton. Each option is written under the
 * current document type prefix joined to its name, and reads try that prefixed key first and then
 * the plain global name. Because the prefix is a field, every key depends on the prefix set at the
 * moment of the call. Plugin listeners are wrapped in OptionPropertyListeners and kept by the
 * plugin listener so they can be unregistered later. The base-value methods ignore the prefix and
 * read the global option or its default.
 */
package ro.dalvetec.exml.workspace.doctype;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.options.ExternalPersistentObject;
import ro.dalvetec.exml.workspace.api.options.WSOptionListener;
import ro.dalvetec.exml.workspace.api.options.WSOptionsStorage;
import ro.dalvetec.options.DefaultOptions;
import ro.dalvetec.options.OptionPropertyListener;
import ro.dalvetec.options.OptionsLoaderContext;

/**
 * The options of plugins, kept with the application options: an option set while a document type
 * prefix is set is kept under the prefix, over the global (base) value of the same name.
 */
public class ApplicationOptionsBackend implements OptionsBackend {

  /**
   * Gives the backend to the document type storage proxy.
   */
  public interface Provider {
    /**
     * @return The options storage.
     */
    WSOptionsStorage getOptionsStorage();
  }

  /**
   * The prefix of the document type, <code>null</code> for the global options.
   */
  private String doctypePrefix;

  /**
   * The option listeners, by the plugin listener they notify.
   */
  private final Map<WSOptionListener, OptionPropertyListener> listeners = new ConcurrentHashMap<>();

  /**
   * @param loader Loads the classes of the persistent objects read.
   *
   * @return The storage plugins get: this backend through the document type storage proxy.
   */
  public static WSOptionsStorage createStorage(ClassLoader loader) {
    // The method reference makes a Provider whose getOptionsStorage builds a new backend on each
    // call.
    Provider backend = ApplicationOptionsBackend::new;
    // The proxy routes calls to the Provider through the handler that
    // DoctypeOptionsStorage.createProxy builds from it. Plugins get the storage that the proxy's
    // getOptionsStorage returns.
    return ((Provider) Proxy.newProxyInstance(loader, new Class<?>[] {Provider.class},
        DoctypeOptionsStorage.createProxy(backend, loader))).getOptionsStorage();
  }

  @Override
  public void setDoctypePrefix(String prefix) {
    // The prefix changes the keys of every later read, write and listener registration until it is
    // set again.
    this.doctypePrefix = prefix;
  }

  /**
   * @return The key the option is kept under.
   */
  private String key(String name) {
    // The prefix and name are joined with no separator, so the prefix must carry any separator
    // itself: "doc." and "color" give "doc.color". A null prefix gives the plain global key.
    return doctypePrefix != null ? doctypePrefix + name : name;
  }

  /**
   * @return The key that holds the option: the document type one when set, else the global one.
   */
  private String readKey(String name) {
    String key = key(name);
    // A document type sees the global value until it sets its own under the prefix. With no
    // prefix, both candidate keys are the same.
    return Options.getInstance().hasProperty(key) ? key : name;
  }

  @Override
  public void addOptionListener(WSOptionListener listener) {
    // The wrapper is bound to the prefixed key as it is at registration time. It watches only that
    // key, never the global fallback, and a later prefix change does not move it.
    String key = key(listener.getOptionKey());
    OptionPropertyListener optionListener = new OptionPropertyListener(key) {
      @Override
      public void update() {
        // The plugin is told its own option name, not the prefixed key, with the value read from
        // the prefixed key.
        listener.optionValueChanged(listener.getOptionKey(), Options.getInstance().getStringProperty(key));
      }
    };
    // Kept by the plugin listener so removeOptionListener can find the wrapper to unregister.
    listeners.put(listener, optionListener);
    Options.getInstance().addPropertyListener(optionListener);
  }

  @Override
  public void removeOptionListener(WSOptionListener listener) {
    // A listener never added, or already removed, gives null, and nothing is unregistered.
    OptionPropertyListener optionListener = listeners.remove(listener);
    if (optionListener != null) {
      Options.getInstance().removePropertyListener(optionListener);
    }
  }

  @Override
  public String getOption(String name, String defaultValue) {
    String key = readKey(name);
    // readKey may fall back to the global name, which may itself be absent, so presence is checked
    // again before the default is used.
    return Options.getInstance().hasProperty(key) ? Options.getInstance().getStringProperty(key) : defaultValue;
  }

  @Override
  public void setOption(String name, String value) {
    // A null value deletes only the prefixed key, so later reads fall back to the global value
    // again.
    if (value == null) {
      Options.getInstance().remove(key(name));
    } else {
      Options.getInstance().setStringProperty(key(name), value);
    }
  }

  @Override
  public String[] getStringArrayOption(String name, String[] defaultValue) {
    String key = readKey(name);
    return Options.getInstance().hasProperty(key) ? Options.getInstance().getStringArrayProperty(key) : defaultValue;
  }

  @Override
  public void setStringArrayOption(String name, String[] value) {
    Options.getInstance().setStringArrayProperty(key(name), value);
  }

  @Override
  public String getSecretOption(String name, String defaultValue) {
    String key = readKey(name);
    // The stored secret is read back through getPasswordProperty, not as a plain string.
    return Options.getInstance().hasProperty(key) ? Options.getInstance().getPasswordProperty(key) : defaultValue;
  }

  @Override
  public void setSecretOption(String name, String value) {
    Options.getInstance().setPasswordProperty(key(name), value);
  }

  @Override
  public void setPersistentObjectOption(String name, ExternalPersistentObject value) {
    Options.getInstance().putObject(key(name), value);
  }

  @Override
  public ExternalPersistentObject getPersistentObjectOption(String name, ExternalPersistentObject defaultValue) {
    Object value = Options.getInstance().getObject(readKey(name), ExternalPersistentObject.class);
    // A null from getObject, whichever key readKey chose, gives the caller's default.
    return value != null ? (ExternalPersistentObject) value : defaultValue;
  }

  @Override
  public String getDefaultBaseOptionValue(String name) {
    // The name is used as given, with no prefix, so this is always the global default.
    return Options.getInstance().getDefaultStringProperty(name);
  }

  @Override
  public String getBaseOptionValue(String name) {
    return Options.getInstance().getStringProperty(name);
  }

  @Override
  public String[] getDefaultStringArrayBaseOptionValue(String name) {
    DefaultOptions defaults = Options.getInstance().getDefaults();
    // When Options has no defaults, this gives null rather than failing.
    return defaults != null ? defaults.getStringArrayProperty(name) : null;
  }

  @Override
  public ExternalPersistentObject getDefaultBasePersistentObjectOption(String name, Class clazz)
      throws CloneNotSupportedException {
    DefaultOptions defaults = Options.getInstance().getDefaults();
    Object value = defaults != null ? defaults.getObject(name, clazz) : null;
    // A clone is returned so the caller can change it without altering the stored default. A
    // missing value, or one that is not an ExternalPersistentObject, gives null.
    return value instanceof ExternalPersistentObject ? (ExternalPersistentObject) ((ExternalPersistentObject) value).clone() : null;
  }

  @Override
  public Class loadClass(String name) {
    ClassLoader loader = OptionsLoaderContext.getClassLoader();
    try {
      // Uses the options loader context's class loader when one is set, else the loader of this
      // class. Passing false loads the class without running its static initializer, and a class
      // that is not found gives null.
      return Class.forName(name, false, loader != null ? loader : getClass().getClassLoader());
    } catch (ClassNotFoundException e) {
      return null;
    }
  }
}
