/*
 * Caches, per manager, the completion elements of a grammar loader: they are read on the first
 * getElements call and kept for later calls. Every manager registers itself in one static weak set
 * when constructed. invalidateAll walks that set, drops each cache, marks each manager disposed,
 * then empties the set.
 */
package ro.dalvetec.contentcompletion.xml;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import ro.dalvetec.ecss.extensions.api.link.IDTypeRecognizer;

/**
 * Completion handler over a grammar loader: the elements are taken from the loader once and
 * kept until the manager is invalidated. All live managers are invalidated together.
 */
public class XmlCompletionManager implements CompletionHandler {

  /**
   * The live managers.
   */
  private static final Set<XmlCompletionManager> managers =
      Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

  /**
   * The grammar loader.
   */
  private final GrammarLoader context;

  /**
   * The cached elements, or <code>null</code>.
   */
  private List<CIElement> elements;

  /**
   * <code>true</code> after invalidation.
   */
  private volatile boolean disposed;

  /**
   * Constructor.
   *
   * @param context The grammar loader.
   */
  public XmlCompletionManager(GrammarLoader context) {
    this.context = context;
    // The set holds its managers weakly, so a manager no longer referenced anywhere else leaves
    // the set without being invalidated.
    managers.add(this);
  }

  @Override
  public synchronized List<CIElement> getElements() {
    if (elements == null) {
      elements = context.getElements();
    }
    return elements;
  }

  @Override
  public IDTypeRecognizer getIDTypeRecognizer() {
    return null;
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  /**
   * Empties the completion models of all the managers.
   */
  public static void invalidateAll() {
    // Iterating a synchronized set needs its lock held by hand. The set lock is always taken
    // before a manager lock, and getElements takes only the manager lock, so the two paths never
    // take the locks in opposite order.
    synchronized (managers) {
      for (XmlCompletionManager manager : managers) {
        synchronized (manager) {
          manager.elements = null;
          manager.disposed = true;
        }
      }
      managers.clear();
    }
  }
}
