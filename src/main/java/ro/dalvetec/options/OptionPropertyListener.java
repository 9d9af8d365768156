package ro.dalvetec.options;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener notified when one or some of the
 * options of the NotifyableMap are changed.
 */
public abstract class OptionPropertyListener {

	/**
	 * Logger for logging.
	 */
  private static final Logger LOG = LoggerFactory.getLogger(OptionPropertyListener.class.getName());

	protected String[] keys;

	private boolean prefixMatch = false;

	/**
	 * Listen for an exact key.
	 *
	 * @param key The key.
	 */
	public OptionPropertyListener(String... key) {
    // Delegates with prefix matching off, so each key must equal the option key exactly.
    this(false, key);
  }

	/**
	 * Listen for an exact key or all keys prefixed by the given key.
	 *
	 * @param key The key prefix.
	 * @param matchPrefixKeys If <code>true</code>, also calls the listener if
	 *                        an option with a key starting with the given prefix
	 *                        is updated.
	 */
  public OptionPropertyListener(String key, boolean matchPrefixKeys) {
	  // The private constructor takes the flag first because a varargs parameter must come last.
	  // This also keeps it distinct from the public String... constructor.
	  this(matchPrefixKeys, key);
  }

	/**
	 * Listens to a key.
	 *
	 * @param keys The keys.
	 * @param matchPrefixKeys If <code>true</code>, also calls the listener if
	 *                        an option with a key starting with the given prefix
	 *                        is updated.
	 */
  private OptionPropertyListener(boolean matchPrefixKeys, String... keys) {
	  this.keys = keys;
	  prefixMatch = matchPrefixKeys;
  }

	/**
	 * Update which is called for registered keys.
	 *
	 * @param ev The property chage event.
	 */
  public final void update(OptionChangeEvent ev) {
	  String optionKey = ev.getKey();

	  // With prefix matching, a registered key matches every option key that starts with it:
	  // "editor" matches both "editor.font" and "editorX". Without prefix matching, the keys must
	  // be equal.
	  if (Arrays.stream(keys).anyMatch(prefixMatch ? optionKey::startsWith : optionKey::equals))
	    updateWithEvent(ev);
  }

	/**
	 * Method called when an option matches a key the listener is listening to.
	 * The default implementation calls {@link #update()}. Subclasses might
	 * override this method to do additional checks or override {@link #update()}
	 * for a general implementation not taking the event into account.
	 *
	 * @param event The property change event.
	 */
	protected void updateWithEvent(OptionChangeEvent event) {
	  if (event.getKey() == null) {
		  LOG.warn("Option key should not be null, but it is!", new Exception());
		  return;
	  }

	  update();
	}

	/**
	 * Called when one of the the registered options is updated.
	 *
	 * This method is called directly on the property change event. If the listener
	 * should be called asynchronously, call it in a {@link javax.swing.SwingWorker}.
	 */
	public abstract void update();

	/**
	 * @return The handled key, if only one is handled, or an array of keys.
	 */
	public String toString() {
		// A single key prints bare; several keys print as a bracketed list.
		return keys.length == 1 ? keys[0] : Arrays.toString(keys);
	}
}
