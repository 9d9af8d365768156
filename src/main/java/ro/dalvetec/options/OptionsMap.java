/*
 * Keeps option values in insertion order and layers lookups: a value set here wins, even a null
 * one, then the first DefaultableOptionsProvider holding the key, then the defaults map. Every
 * write goes through putObject, remove or clear, which compare the effective value before and
 * after and pass real changes to changed. changed either fires them to priority listeners and then
 * ordinary ones, or, when lazy, merges them per key until fireCollectedEvents. The XML side parses
 * a whole form into a key to value map first, then applies it through the same setters, so loading
 * fires events too.
 */
package ro.dalvetec.options;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The options map: option keys to values, with defaults read for the keys not set, listeners told
 * about changes, and an XML form to load, merge and store.
 * <p>
 * The XML form is an <code>options</code> root holding one <code>option key="..."</code> element a
 * value. A value is one element: <code>String</code>, <code>Boolean</code>, <code>Integer</code>,
 * <code>Long</code>, <code>Double</code>, <code>Float</code>, <code>Short</code>, <code>Byte</code>,
 * <code>Character</code>, <code>URL</code>, <code>File</code>, <code>null</code>,
 * <code>enum class="..."</code>, <code>array type="..."</code> (the items), <code>list class="..."</code>,
 * <code>map class="..."</code> (<code>entry</code> elements of a key and a value) or
 * <code>object class="..."</code> for a persistent object, holding a <code>field name="..."</code>
 * element a persistent field.
 */
public class OptionsMap implements NotifyableMap {

  private static final Logger logger = LoggerFactory.getLogger(OptionsMap.class.getName());

  /**
   * The root element of the XML form.
   */
  private static final String ROOT = "options";
  /**
   * The element of one option.
   */
  private static final String OPTION = "option";

  /**
   * The values set, by key.
   */
  private final Map<String, Object> values = new LinkedHashMap<String, Object>();
  /**
   * Listeners told first about changes.
   */
  private final List<OptionPropertyListener> priorityListeners = new CopyOnWriteArrayList<OptionPropertyListener>();
  /**
   * Listeners told about changes.
   */
  private final List<OptionPropertyListener> listeners = new CopyOnWriteArrayList<OptionPropertyListener>();
  /**
   * The events kept while the map is lazy, by key.
   */
  private final Map<String, OptionChangeEvent> collectedEvents = new LinkedHashMap<String, OptionChangeEvent>();
  /**
   * <code>true</code> to keep the events until {@link #fireCollectedEvents()}.
   */
  private boolean lazy;
  /**
   * <code>false</code> to drop the events.
   */
  private boolean listenersEnabled = true;
  /**
   * The defaults, may be <code>null</code>.
   */
  private DefaultOptions defaults;
  /**
   * Providers of defaults read before the defaults, may be <code>null</code>.
   */
  private List<AlternateDefaultOptionsProvider> alternateDefaultOptionsProviders;
  /**
   * <code>true</code> when the options were loaded again from a project.
   */
  private boolean loadFromPrjChanged;
  /**
   * <code>true</code> while the settings of a theme are loaded.
   */
  private boolean themeLoading;

  /**
   * Constructor.
   *
   * @param lazy     <code>true</code> to keep the change events until {@link #fireCollectedEvents()}.
   * @param defaults The defaults read for the keys not set, may be <code>null</code>.
   */
  public OptionsMap(boolean lazy, DefaultOptions defaults) {
    // A lazy map keeps events from the start, and setDefaults can replace the defaults later.
    this.lazy = lazy;
    this.defaults = defaults;
  }

  // ------------------------------------------------------------------ values

  /**
   * Sets a value and tells the listeners when the value read for the key changes.
   *
   * @param key   The option key.
   * @param value The value, <code>null</code> to store a null value.
   */
  public void putObject(String key, Object value) {
    Object old;
    synchronized (this) {
      // The old value is read through getValue, so it may be a provider or default value; setting
      // a key to the value it already falls back to fires nothing.
      old = getValue(key);
      values.put(key, value);
    }
    // Listeners are told after the monitor is released, so a listener that reads or writes this
    // map does not run while holding it.
    changed(key, old, value);
  }

  /**
   * Sets an array value.
   *
   * @param key   The option key.
   * @param value The array.
   */
  public void putObject(String key, Object[] value) {
    // The cast selects the Object overload; without it this method would call itself.
    putObject(key, (Object) value);
  }

  /**
   * @param key  An option key, may be <code>null</code>.
   * @param type The expected type of the value, may be <code>null</code> for any.
   * @return The value read for the key (set or default) when it has the type, else <code>null</code>.
   */
  public Object getObject(String key, Class<?> type) {
    // A null key is never looked up and reads as null.
    Object value = key != null ? getValue(key) : null;
    // A value of the wrong type reads as null instead of throwing, and a null type accepts any
    // value.
    if (value != null && type != null && !type.isInstance(value)) {
      value = null;
    }
    return value;
  }

  /**
   * @param key The option key.
   * @return The value set for the key, else the value of the first alternate default provider
   *         that has one, else the default; <code>null</code> when there is none.
   */
  protected synchronized Object getValue(String key) {
    // containsKey is used, not a null check, so a key explicitly set to null hides the providers
    // and the defaults.
    if (values.containsKey(key)) {
      return values.get(key);
    }
    if (alternateDefaultOptionsProviders != null) {
      for (AlternateDefaultOptionsProvider provider : alternateDefaultOptionsProviders) {
        // Only DefaultableOptionsProvider instances are asked, in list order, and the first one
        // that has the key wins, even with a null value.
        if (provider instanceof DefaultableOptionsProvider && provider.supportsOption(key)) {
          return ((DefaultableOptionsProvider) provider).getOption(key, Object.class);
        }
      }
    }
    // DefaultOptions is built with no defaults of its own, so the chain normally ends after this
    // one step.
    return defaults != null ? defaults.getValue(key) : null;
  }

  @Override
  public void setBooleanProperty(String key, boolean val) {
    putObject(key, Boolean.valueOf(val));
  }

  @Override
  public void setIntegerProperty(String key, int val) {
    putObject(key, Integer.valueOf(val));
  }

  @Override
  public void setDoubleProperty(String key, double val) {
    putObject(key, Double.valueOf(val));
  }

  @Override
  public void setObjectProperty(String key, PersistentObject val) {
    putObject(key, val);
  }

  @Override
  public void setStringProperty(String key, String val) {
    putObject(key, val);
  }

  @Override
  public void setPasswordProperty(String key, String val) {
    // The value is stored wrapped in an EncryptedString; getStringProperty and getPasswordProperty
    // return the decrypted text.
    putObject(key, val != null ? new EncryptedString(val) : null);
  }

  @Override
  public void setURLProperty(String key, URL url) {
    putObject(key, url);
  }

  @Override
  public void setStringArrayProperty(String key, String[] val) {
    putObject(key, val);
  }

  @Override
  public void setObjectArrayProperty(String key, PersistentObject[] val) {
    putObject(key, val);
  }

  @Override
  public PersistentObject[] getObjectArrayProperty(String key, Class t) {
    Object value = getValue(key);
    if (!(value instanceof Object[])) {
      return null;
    }
    Object[] array = (Object[]) value;
    // A missing type, or one that is not a PersistentObject type, falls back to PersistentObject.
    Class<?> component = t != null && PersistentObject.class.isAssignableFrom(t) ? t : PersistentObject.class;
    // When the stored array's component type already fits, the array is returned as is, not
    // copied, so changes to it reach the stored value.
    if (component.isAssignableFrom(array.getClass().getComponentType())
        && PersistentObject.class.isAssignableFrom(array.getClass().getComponentType())) {
      return (PersistentObject[]) array;
    }
    // Keep the items of the asked type in a new array of that type.
    List<Object> items = new ArrayList<Object>();
    for (Object item : array) {
      // Nulls are kept and items of other classes are dropped: a PersistentObject[] {a, b, null}
      // in which only a is of the asked class T gives T[] {a, null}.
      if (item == null || component.isInstance(item)) {
        items.add(item);
      }
    }
    // The target array is created with the asked component type, which is a PersistentObject type,
    // so the cast to PersistentObject[] holds.
    return (PersistentObject[]) items.toArray((Object[]) Array.newInstance(component, items.size()));
  }

  @Override
  public void setFileProperty(String key, File file) {
    putObject(key, file);
  }

  @Override
  public void setEncryptedStringProperty(String key, EncryptedString encString) {
    putObject(key, encString);
  }

  @Override
  public int getIntegerProperty(String key) {
    Object value = getValue(key);
    if (value instanceof Number) {
      // Other Number types are narrowed: a stored Double 2.7 reads as 2, and a Long beyond the int
      // range wraps.
      return ((Number) value).intValue();
    }
    if (value instanceof String) {
      try {
        // Text such as " 42 " is trimmed and parsed. Unparsable text, a missing key or any other
        // type reads as 0.
        return Integer.parseInt(((String) value).trim());
      } catch (NumberFormatException e) {
        logger.debug("Not an integer option " + key + ": " + value);
      }
    }
    return 0;
  }

  @Override
  public double getDoubleProperty(String key) {
    Object value = getValue(key);
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof String) {
      try {
        // Same fallbacks as getIntegerProperty: unparsable text, a missing key or any other type
        // reads as 0.
        return Double.parseDouble(((String) value).trim());
      } catch (NumberFormatException e) {
        logger.debug("Not a number option " + key + ": " + value);
      }
    }
    return 0;
  }

  @Override
  public URL getURLProperty(String key) {
    Object value = getValue(key);
    if (value instanceof URL) {
      return (URL) value;
    }
    if (value instanceof String) {
      try {
        // Text is converted on each read and not stored back; a malformed URL reads as null.
        return new URL((String) value);
      } catch (MalformedURLException e) {
        logger.debug("Not a URL option " + key + ": " + value);
      }
    }
    return null;
  }

  @Override
  public boolean getBooleanProperty(String key) {
    Object value = getValue(key);
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    // Only a Boolean, or text equal to "true" ignoring case, gives true; a missing key gives
    // false.
    return value instanceof String && Boolean.parseBoolean(((String) value).trim());
  }

  @Override
  public File getFileProperty(String key) {
    Object value = getValue(key);
    if (value instanceof File) {
      return (File) value;
    }
    // Any text is taken as a path, and the file's existence is not checked.
    return value instanceof String ? new File((String) value) : null;
  }

  @Override
  public EncryptedString getEncryptedStringProperty(String key) {
    Object value = getValue(key);
    return value instanceof EncryptedString ? (EncryptedString) value : null;
  }

  @Override
  public void setIntArrayProperty(String key, int[] a) {
    putObject(key, a);
  }

  @Override
  public int[] getIntArrayProperty(String key) {
    Object value = getValue(key);
    // Only an int[] qualifies; an Integer[] or a long[] reads as null.
    return value instanceof int[] ? (int[]) value : null;
  }

  @Override
  public boolean hasProperty(String key) {
    synchronized (this) {
      if (values.containsKey(key)) {
        return true;
      }
    }
    // Only values set here and the defaults count. Alternate providers are not asked, so a key
    // that only a provider has reads as absent.
    return defaults != null && defaults.hasProperty(key);
  }

  @Override
  public String getStringProperty(String key) {
    Object value = getValue(key);
    if (value == null || value instanceof String) {
      // null also passes through the cast, so an unset key gives null.
      return (String) value;
    }
    if (value instanceof EncryptedString) {
      return ((EncryptedString) value).getDecryptedValue();
    }
    // Other values give their toString text, for example Integer 12 gives "12"; arrays give null
    // rather than an identity string.
    return value.getClass().isArray() ? null : String.valueOf(value);
  }

  @Override
  public String getPasswordProperty(String key) {
    return getStringProperty(key);
  }

  @Override
  public PersistentObject getObjectProperty(String key) {
    Object value = getValue(key);
    return value instanceof PersistentObject ? (PersistentObject) value : null;
  }

  @Override
  public void clear() {
    Map<String, Object> old;
    synchronized (this) {
      // The values are copied before clearing so that events can report every removed value; they
      // are sent after the lock is released.
      old = new LinkedHashMap<String, Object>(values);
      values.clear();
    }
    for (Map.Entry<String, Object> entry : old.entrySet()) {
      // The new value is whatever the key now reads from providers or defaults, so a key that was
      // set to its default fires nothing.
      changed(entry.getKey(), entry.getValue(), getValue(entry.getKey()));
    }
  }

  @Override
  public void remove(String key) {
    Object old;
    boolean had;
    synchronized (this) {
      had = values.containsKey(key);
      old = values.remove(key);
    }
    // An absent key fires nothing, but a key that was set to null still counts as present.
    if (had) {
      // The event reports the value the key now falls back to, not null.
      changed(key, old, getValue(key));
    }
  }

  @Override
  public Class getStoredObjectClass(String key) {
    Object value = getValue(key);
    // Reports the class of the effective value, which may come from a provider or the defaults.
    return value != null ? value.getClass() : null;
  }

  @Override
  public String[] getStringArrayProperty(String key) {
    Object value = getValue(key);
    if (value instanceof String[]) {
      return (String[]) value;
    }
    // Any other object array is converted to text item by item, keeping nulls; for example,
    // Integer[] {1, null} gives {"1", null}.
    if (value instanceof Object[]) {
      Object[] array = (Object[]) value;
      String[] strings = new String[array.length];
      for (int i = 0; i < array.length; i++) {
        strings[i] = array[i] != null ? String.valueOf(array[i]) : null;
      }
      return strings;
    }
    return null;
  }

  @Override
  public void setLoadFromPrjChanged(boolean loadFromPrjChanged) {
    this.loadFromPrjChanged = loadFromPrjChanged;
  }

  /**
   * @return <code>true</code> when the options were loaded again from a project.
   */
  public boolean isLoadFromPrjChanged() {
    return loadFromPrjChanged;
  }

  @Override
  public synchronized Map getObjectsMap() {
    // Returns the live internal map, not a copy. Writes through it skip the listeners, and the
    // lock covers only this call, not later iteration.
    return values;
  }

  @Override
  public void setDefaults(DefaultOptions newDefaults) {
    // Replacing the defaults fires no events, even though keys not set here may now read
    // differently.
    this.defaults = newDefaults;
  }

  @Override
  public DefaultOptions getDefaults() {
    return defaults;
  }

  @Override
  public String getDefaultStringProperty(String key) {
    return defaults != null ? defaults.getStringProperty(key) : null;
  }

  @Override
  public List<AlternateDefaultOptionsProvider> getAlternateDefaultOptionsProviders() {
    return alternateDefaultOptionsProviders;
  }

  @Override
  public void setAlternateDefaultOptionsProviders(List<AlternateDefaultOptionsProvider> alternateDefaultOptionsProviders) {
    // The list is kept by reference and read on every lookup of an unset key; null turns providers
    // off.
    this.alternateDefaultOptionsProviders = alternateDefaultOptionsProviders;
  }

  // ------------------------------------------------------------------ listeners

  @Override
  public void addPropertyListener(OptionPropertyListener pl) {
    // Copy-on-write lists let a listener add or remove listeners while an event is being sent.
    listeners.add(pl);
  }

  /**
   * Adds a listener told about the changes before the other listeners.
   *
   * @param pl The listener.
   */
  public void addPriorityListener(OptionPropertyListener pl) {
    priorityListeners.add(pl);
  }

  @Override
  public void removePropertyListener(OptionPropertyListener pl) {
    listeners.remove(pl);
    // Removes from both lists, so one call undoes either add method.
    priorityListeners.remove(pl);
  }

  @Override
  public void setEnableListeners(boolean enable) {
    // While listeners are disabled, changes are dropped rather than kept, even in lazy mode, and
    // enabling them again does not replay anything.
    listenersEnabled = enable;
  }

  @Override
  public boolean isLazy() {
    return lazy;
  }

  @Override
  public void setLazy(boolean lazy) {
    // Turning lazy mode off does not send the events already kept; fireCollectedEvents must still
    // be called.
    this.lazy = lazy;
  }

  @Override
  public void fireCollectedEvents() {
    List<OptionChangeEvent> events;
    synchronized (collectedEvents) {
      // Events are snapshotted and cleared under the lock, then sent outside it, so changes a
      // listener makes during sending start a fresh batch.
      events = new ArrayList<OptionChangeEvent>(collectedEvents.values());
      collectedEvents.clear();
    }
    for (OptionChangeEvent event : events) {
      // Events go out in the order of each key's latest change, because changed moves a key to the
      // end when it changes again.
      fire(event);
    }
  }

  @Override
  public void fireThemeAboutToLoad() {
    // Only raises the flag; it neither turns on lazy mode nor holds events by itself.
    themeLoading = true;
  }

  @Override
  public void fireThemeLoaded() {
    themeLoading = false;
    // Kept events are sent even if the map is not lazy, flushing anything collected while the
    // theme was loading.
    fireCollectedEvents();
  }

  @Override
  public boolean isThemeLoading() {
    return themeLoading;
  }

  /**
   * Tells the listeners about a change, or keeps it when the map is lazy. Nothing happens when the
   * value read is the same.
   *
   * @param key      The option key.
   * @param oldValue The value before.
   * @param newValue The value after.
   */
  private void changed(String key, Object oldValue, Object newValue) {
    // Equality is deep, through OptionValues.equalValues, so storing a new but equal array or
    // persistent object fires nothing.
    if (!listenersEnabled || OptionValues.equalValues(oldValue, newValue)) {
      return;
    }
    if (lazy) {
      synchronized (collectedEvents) {
        // Merging keeps the oldest old value and the newest new value. Changes 1 to 2 and then 2
        // to 3 give one event, 1 to 3. Changes 1 to 2 and then back to 1 leave an event whose old
        // and new values are both 1.
        OptionChangeEvent first = collectedEvents.remove(key);
        collectedEvents.put(key, new OptionChangeEvent(key, first != null ? first.getOldValue() : oldValue, newValue));
      }
    } else {
      fire(new OptionChangeEvent(key, oldValue, newValue));
    }
  }

  /**
   * Tells the priority listeners, then the other listeners.
   *
   * @param event The change.
   */
  private void fire(OptionChangeEvent event) {
    // Every priority listener runs before any ordinary listener sees the event.
    for (OptionPropertyListener listener : priorityListeners) {
      notifyListener(listener, event);
    }
    for (OptionPropertyListener listener : listeners) {
      notifyListener(listener, event);
    }
  }

  /**
   * Tells one listener; its failure does not stop the others.
   *
   * @param listener The listener.
   * @param event    The change.
   */
  private static void notifyListener(OptionPropertyListener listener, OptionChangeEvent event) {
    // Only runtime exceptions are caught and logged; an Error still propagates and stops the
    // remaining listeners.
    try {
      listener.update(event);
    } catch (RuntimeException e) {
      logger.error("Option listener " + listener + " failed: " + e, e);
    }
  }

  // ------------------------------------------------------------------ XML form

  @Override
  public void load(InputStream in) throws IOException {
    load(in, null, null);
  }

  @Override
  public void load(InputStream in, String[] namespace, String[] extension) throws IOException {
    // Parsing finishes before anything changes, so a malformed stream throws with the map
    // untouched.
    load(parse(new InputSource(in)), namespace, extension);
  }

  @Override
  public void merge(InputStream in, String[] namespace, String[] extension) throws IOException {
    merge(parse(new InputSource(in)), namespace, extension);
  }

  @Override
  public void load(Reader reader) throws IOException {
    load(parse(new InputSource(reader)), null, null);
  }

  @Override
  public void load(Element rootElement) throws IOException {
    load(rootElement, null, null);
  }

  /**
   * Replaces the options read by the filters with the ones in the XML form: the keys the filters
   * take and the form lacks are removed.
   *
   * @see #merge(Element, String[], String[])
   */
  @Override
  public void load(Element rootElement, String[] namespace, String[] extension) throws IOException {
    // All options are read first. A wrong root throws before any removal, and an option that fails
    // to read is logged and left out of the result.
    Map<String, Object> read = readOptions(rootElement, namespace, extension);
    List<String> gone = new ArrayList<String>();
    synchronized (this) {
      for (String key : values.keySet()) {
        // Keys the filters accept but the form lacks are removed, including keys whose value in
        // the form could not be read.
        if (accepts(key, namespace, extension) && !read.containsKey(key)) {
          gone.add(key);
        }
      }
    }
    // Removals happen before puts, and each removal or put fires its own event through remove and
    // putObject.
    for (String key : gone) {
      remove(key);
    }
    for (Map.Entry<String, Object> entry : read.entrySet()) {
      putObject(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Sets the options of the XML form over the current ones, keeping the keys the form lacks.
   *
   * @param rootElement The <code>options</code> element.
   * @param namespace   The key prefixes to read, <code>null</code> for all keys.
   * @param extension   Keys read besides the ones in the namespace, may be <code>null</code>.
   */
  @Override
  public void merge(Element rootElement, String[] namespace, String[] extension) throws IOException {
    // Unlike load, this removes nothing: keys outside the filters and keys the form lacks keep
    // their values.
    for (Map.Entry<String, Object> entry : readOptions(rootElement, namespace, extension).entrySet()) {
      putObject(entry.getKey(), entry.getValue());
    }
  }

  @Override
  public void store(OutputStream out) throws IOException {
    store(out, null, null);
  }

  /**
   * Writes the options set (not the defaults) taken by the filters.
   *
   * @param out       The stream, left open.
   * @param namespace The key prefixes to write, <code>null</code> for all keys.
   * @param extension Keys written besides the ones in the namespace, may be <code>null</code>.
   */
  @Override
  public void store(OutputStream out, String[] namespace, String[] extension) throws IOException {
    Map<String, Object> copy;
    synchronized (this) {
      // Writes from a snapshot taken under the lock, so other threads are not held up during the
      // XML work.
      copy = new LinkedHashMap<String, Object>(values);
    }
    try {
      Document doc = newBuilder().newDocument();
      Element root = doc.createElement(ROOT);
      doc.appendChild(root);
      for (Map.Entry<String, Object> entry : copy.entrySet()) {
        if (accepts(entry.getKey(), namespace, extension)) {
          Element option = doc.createElement(OPTION);
          option.setAttribute("key", entry.getKey());
          // writeValue throws for an unsupported type before anything reaches the stream, so a
          // failed store writes nothing.
          option.appendChild(writeValue(doc, entry.getValue()));
          root.appendChild(option);
        }
      }
      // Uses the platform default transformer; the extra output property sets a two-space indent
      // for that implementation.
      Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      transformer.transform(new DOMSource(doc), new StreamResult(out));
      // The stream is flushed but not closed; the caller owns it.
      out.flush();
    } catch (ParserConfigurationException | TransformerException e) {
      throw new IOException("Cannot write the options: " + e.getMessage(), e);
    }
  }

  /**
   * @param key       An option key.
   * @param namespace Key prefixes, <code>null</code> for all keys.
   * @param extension Keys taken besides, may be <code>null</code>.
   * @return <code>true</code> if the filters take the key.
   */
  private static boolean accepts(String key, String[] namespace, String[] extension) {
    // A null namespace accepts every key and makes the extension list irrelevant. An empty
    // namespace array accepts only the extension keys.
    if (namespace == null) {
      return true;
    }
    for (String prefix : namespace) {
      // A plain prefix test: "editor." accepts "editor.font" but not "editorFont".
      if (key.startsWith(prefix)) {
        return true;
      }
    }
    // Extension keys must match exactly.
    return extension != null && Arrays.asList(extension).contains(key);
  }

  /**
   * @return A namespace-unaware document builder.
   * @throws ParserConfigurationException When no builder can be made.
   */
  private static DocumentBuilder newBuilder() throws ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Entity references are kept unexpanded, and a DOCTYPE declaration makes parsing fail, so an
    // options file cannot carry a document type.
    factory.setExpandEntityReferences(false);
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return factory.newDocumentBuilder();
  }

  /**
   * @param source The XML form.
   * @return Its root element.
   * @throws IOException When it is not well formed.
   */
  private static Element parse(InputSource source) throws IOException {
    try {
      return newBuilder().parse(source).getDocumentElement();
    } catch (SAXException | ParserConfigurationException e) {
      // Parser errors are rewrapped so callers see only IOException.
      throw new IOException("Cannot read the options: " + e.getMessage(), e);
    }
  }

  /**
   * @param root      The <code>options</code> element.
   * @param namespace Key prefixes, <code>null</code> for all keys.
   * @param extension Keys taken besides, may be <code>null</code>.
   * @return The options read, by key.
   * @throws IOException When the root is not an options element.
   */
  private static Map<String, Object> readOptions(Element root, String[] namespace, String[] extension)
      throws IOException {
    // A null root, or any root other than options, is rejected before anything is read.
    if (root == null || !ROOT.equals(root.getNodeName())) {
      throw new IOException("Not an options file: the root is " + (root != null ? root.getNodeName() : null)
          + " instead of " + ROOT);
    }
    Map<String, Object> read = new LinkedHashMap<String, Object>();
    for (Element option : childElements(root)) {
      String key = option.getAttribute("key");
      // Child elements other than option, and keys the filters refuse, are skipped.
      if (!OPTION.equals(option.getNodeName()) || !accepts(key, namespace, extension)) {
        continue;
      }
      List<Element> valueElements = childElements(option);
      try {
        // An option with no value element reads as null. Only its first child element is read, and
        // later ones are ignored.
        read.put(key, valueElements.isEmpty() ? null : readValue(valueElements.get(0)));
      } catch (IOException | RuntimeException e) {
        // A failure such as a bad number or an unknown class drops only this option; the rest are
        // still read.
        logger.warn("Cannot read the option " + key + ": " + e.getMessage());
      }
    }
    return read;
  }

  /**
   * @param parent An element.
   * @return Its child elements.
   */
  private static List<Element> childElements(Element parent) {
    List<Element> children = new ArrayList<Element>();
    // Only element nodes count; text, whitespace and comments between them are skipped.
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        children.add((Element) n);
      }
    }
    return children;
  }

  /**
   * The element names of the plain values.
   */
  private static final Map<Class<?>, String> PLAIN = new LinkedHashMap<Class<?>, String>();
  static {
    // Looked up by exact class, so only these classes use the plain form, not their subclasses.
    PLAIN.put(String.class, "String");
    PLAIN.put(Boolean.class, "Boolean");
    PLAIN.put(Integer.class, "Integer");
    PLAIN.put(Long.class, "Long");
    PLAIN.put(Double.class, "Double");
    PLAIN.put(Float.class, "Float");
    PLAIN.put(Short.class, "Short");
    PLAIN.put(Byte.class, "Byte");
    PLAIN.put(Character.class, "Character");
    PLAIN.put(URL.class, "URL");
    PLAIN.put(File.class, "File");
  }

  /**
   * The primitive array component types, by name.
   */
  private static final Map<String, Class<?>> PRIMITIVES = new LinkedHashMap<String, Class<?>>();
  static {
    for (Class<?> c : new Class<?>[] {int.class, long.class, double.class, float.class, short.class, byte.class,
        char.class, boolean.class}) {
      // Keyed by Class.getName, for example "int", because Class.forName cannot load primitive
      // types by name.
      PRIMITIVES.put(c.getName(), c);
    }
  }

  /**
   * Writes one value (a persistent object, an array, a list...) as an element, the way the
   * options file holds it.
   *
   * @param doc The document of the element.
   * @param value The value.
   * @return The element.
   * @throws IOException When the value cannot be written.
   */
  static Element toElement(Document doc, Object value) throws IOException {
    // A package-level entry to the value form, so another class can write one value without a
    // whole options document.
    return writeValue(doc, value);
  }

  /**
   * Reads one value written by {@link #toElement(Document, Object)}.
   *
   * @param e The element.
   * @return The value.
   * @throws IOException When the element does not hold a value.
   */
  static Object fromElement(Element e) throws IOException {
    // Besides IOException, a malformed number or an unknown enum name surfaces as a runtime
    // exception.
    return readValue(e);
  }

  /**
   * @param doc   The document.
   * @param value A value.
   * @return The element for the value.
   * @throws IOException When the value cannot be stored.
   */
  private static Element writeValue(Document doc, Object value) throws IOException {
    if (value == null) {
      // null has its own element, so a stored null survives a round trip and stays distinct from
      // an absent key.
      return doc.createElement("null");
    }
    Class<?> c = value.getClass();
    String plain = PLAIN.get(c);
    if (plain != null) {
      Element e = doc.createElement(plain);
      // A File keeps its path as given and a URL its external form. The rest use toString, which
      // the matching case in readValue reads back.
      e.setTextContent(value instanceof File ? ((File) value).getPath()
          : value instanceof URL ? ((URL) value).toExternalForm() : String.valueOf(value));
      return e;
    }
    if (value instanceof Enum) {
      Element e = doc.createElement("enum");
      // getDeclaringClass gives the enum type even for constants with their own bodies, whose
      // runtime class is an anonymous subclass.
      e.setAttribute("class", ((Enum<?>) value).getDeclaringClass().getName());
      e.setTextContent(((Enum<?>) value).name());
      return e;
    }
    if (c.isArray()) {
      Element e = doc.createElement("array");
      // The component name is what loadClass resolves: "java.lang.String" for String[], "int" for
      // int[] and "[Ljava.lang.String;" for String[][].
      e.setAttribute("type", c.getComponentType().getName());
      int n = Array.getLength(value);
      for (int i = 0; i < n; i++) {
        e.appendChild(writeValue(doc, Array.get(value, i)));
      }
      return e;
    }
    if (value instanceof Collection) {
      Element e = doc.createElement("list");
      // The concrete class is recorded. Reading it back needs a no-argument constructor, so a list
      // class without one cannot be read.
      e.setAttribute("class", c.getName());
      for (Object item : (Collection<?>) value) {
        e.appendChild(writeValue(doc, item));
      }
      return e;
    }
    if (value instanceof Map) {
      Element e = doc.createElement("map");
      e.setAttribute("class", c.getName());
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        // Each entry holds two elements, the key first and then the value; readValue skips entries
        // without exactly two.
        Element en = doc.createElement("entry");
        en.appendChild(writeValue(doc, entry.getKey()));
        en.appendChild(writeValue(doc, entry.getValue()));
        e.appendChild(en);
      }
      return e;
    }
    if (value instanceof PersistentObject) {
      Element e = doc.createElement("object");
      e.setAttribute("class", c.getName());
      // Fields come from persistentFields minus the object's not-persistent names, with subclass
      // fields before superclass ones.
      for (Field f : persistentFields(c, ((PersistentObject) value).getNotPersistentFieldNames())) {
        try {
          Element fe = doc.createElement("field");
          fe.setAttribute("name", f.getName());
          fe.appendChild(writeValue(doc, f.get(value)));
          e.appendChild(fe);
        } catch (IllegalAccessException | RuntimeException ex) {
          throw new IOException("Cannot store the field " + f.getName() + " of " + c.getName(), ex);
        }
      }
      return e;
    }
    // Any other type fails the whole write, naming the class.
    throw new IOException("Cannot store a value of type " + c.getName());
  }

  /**
   * @param c       A persistent class.
   * @param skipped The names of the fields not stored, may be <code>null</code>.
   * @return Its stored fields: not static, not transient, not skipped, made accessible.
   */
  private static List<Field> persistentFields(Class<?> c, String[] skipped) {
    Set<String> skip = skipped != null ? new HashSet<String>(Arrays.asList(skipped)) : new HashSet<String>();
    List<Field> fields = new ArrayList<Field>();
    // Walks the class chain up to, but not including, Object. Subclass fields come first, and a
    // field shadowing a superclass field is listed under the same name twice.
    for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
      for (Field f : k.getDeclaredFields()) {
        int mod = f.getModifiers();
        // Synthetic fields, such as a captured outer instance, are left out.
        if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic() && !skip.contains(f.getName())) {
          f.setAccessible(true);
          fields.add(f);
        }
      }
    }
    return fields;
  }

  /**
   * @param name A class name.
   * @return The class, loaded by the loader of this class or the context loader.
   * @throws IOException When it is not found.
   */
  private static Class<?> loadClass(String name) throws IOException {
    Class<?> primitive = PRIMITIVES.get(name);
    if (primitive != null) {
      return primitive;
    }
    try {
      // With initialize set to false, the class is found without running its static initializer
      // yet.
      return Class.forName(name, false, OptionsMap.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      // Falls back to the thread's context class loader for classes this class's own loader cannot
      // see.
      ClassLoader context = Thread.currentThread().getContextClassLoader();
      if (context != null) {
        try {
          return Class.forName(name, false, context);
        } catch (ClassNotFoundException e1) {
          // Reported below.
        }
      }
      // The first failure is attached as the cause.
      throw new IOException("Unknown class " + name, e);
    }
  }

  /**
   * @param c    A class.
   * @param type The type the class must have.
   * @return A new instance made with its constructor without arguments.
   * @throws IOException When it is not of the type or cannot be made.
   */
  private static Object newInstance(Class<?> c, Class<?> type) throws IOException {
    // The type check comes before construction, so a named class that is not of the expected type
    // is never instantiated.
    if (!type.isAssignableFrom(c)) {
      throw new IOException("Not a " + type.getSimpleName() + " class " + c.getName());
    }
    try {
      Constructor<?> constructor = c.getDeclaredConstructor();
      // setAccessible lets private no-argument constructors be used.
      constructor.setAccessible(true);
      return constructor.newInstance();
    } catch (ReflectiveOperationException | RuntimeException e) {
      throw new IOException("Cannot create an instance of " + c.getName(), e);
    }
  }

  /**
   * @param e The element of a value.
   * @return The value.
   * @throws IOException When the element is not a value this map can read.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object readValue(Element e) throws IOException {
    String name = e.getNodeName();
    // getTextContent joins the text of all descendants; the plain cases below read only this text.
    String text = e.getTextContent();
    switch (name) {
      case "null":
        return null;
      case "String":
        // String and File keep surrounding whitespace, while the number, boolean and URL cases
        // trim it.
        return text;
      case "Boolean":
        // Boolean.valueOf gives false for any text other than "true" ignoring case, and never
        // throws.
        return Boolean.valueOf(text.trim());
      case "Integer":
        // Malformed numbers throw NumberFormatException, which readOptions catches per option.
        return Integer.valueOf(text.trim());
      case "Long":
        return Long.valueOf(text.trim());
      case "Double":
        return Double.valueOf(text.trim());
      case "Float":
        return Float.valueOf(text.trim());
      case "Short":
        return Short.valueOf(text.trim());
      case "Byte":
        return Byte.valueOf(text.trim());
      case "Character":
        // Empty text reads as a space, and longer text keeps only its first character.
        return text.isEmpty() ? Character.valueOf(' ') : Character.valueOf(text.charAt(0));
      case "URL":
        return new URL(text.trim());
      case "File":
        return new File(text);
      case "enum":
        // A raw cast is used because the enum class is only known at run time; an unknown constant
        // name throws IllegalArgumentException.
        return Enum.valueOf((Class) loadClass(e.getAttribute("class")), text.trim());
      case "array": {
        List<Element> items = childElements(e);
        Class<?> component = loadClass(e.getAttribute("type"));
        Object array = Array.newInstance(component, items.size());
        for (int i = 0; i < items.size(); i++) {
          Object item = readValue(items.get(i));
          // A null item in a primitive array is skipped, leaving that slot at 0 or false, because
          // Array.set cannot unbox null.
          if (item != null || !component.isPrimitive()) {
            Array.set(array, i, item);
          }
        }
        return array;
      }
      case "list": {
        // The class must implement Collection and have a no-argument constructor; items keep their
        // order.
        Collection<Object> list = (Collection<Object>) newInstance(loadClass(e.getAttribute("class")), Collection.class);
        for (Element item : childElements(e)) {
          list.add(readValue(item));
        }
        return list;
      }
      case "map": {
        Map<Object, Object> map = (Map<Object, Object>) newInstance(loadClass(e.getAttribute("class")), Map.class);
        for (Element entry : childElements(e)) {
          List<Element> kv = childElements(entry);
          // Entries without exactly two child elements are skipped without any message.
          if (kv.size() == 2) {
            map.put(readValue(kv.get(0)), readValue(kv.get(1)));
          }
        }
        return map;
      }
      case "object": {
        Class<?> c = loadClass(e.getAttribute("class"));
        Object object = newInstance(c, PersistentObject.class);
        Map<String, Field> fields = new LinkedHashMap<String, Field>();
        // No skip list is passed here, so every non-static, non-transient field is a candidate,
        // and a file that names a not-persistent field still sets it.
        for (Field f : persistentFields(c, null)) {
          // putIfAbsent keeps the subclass field when a superclass declares one with the same
          // name.
          fields.putIfAbsent(f.getName(), f);
        }
        for (Element fe : childElements(e)) {
          Field f = fields.get(fe.getAttribute("name"));
          List<Element> fv = childElements(fe);
          // Unknown field names, and fields without a value element, are ignored and keep the
          // constructor's value.
          if (f == null || fv.isEmpty()) {
            continue;
          }
          Object value = readValue(fv.get(0));
          try {
            // null is not written into a primitive field, which keeps its constructor value.
            if (value != null || !f.getType().isPrimitive()) {
              f.set(object, value);
            }
          } catch (IllegalAccessException | RuntimeException ex) {
            // A field that cannot be set is logged and skipped, and the object is still returned.
            logger.warn("Cannot set the field " + f.getName() + " of " + c.getName() + ": " + ex.getMessage());
          }
        }
        return object;
      }
      default:
        throw new IOException("Unknown value element " + name);
    }
  }

  @Override
  public String toString() {
    // Shows only the values set here, not provider values or defaults.
    return getClass().getSimpleName() + values;
  }
}
