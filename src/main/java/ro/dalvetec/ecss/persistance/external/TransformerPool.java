/*
 * Shares compiled xml2ser transformers among loads so reading many action files does not recompile
 * the stylesheet each time. A caller borrows a transformer, uses it alone, and must release it, as
 * loadActionFromUrl does in a finally block. Release resets the transformer and keeps at most
 * MAX_POOL_SIZE of them; borrow reuses the most recently released one or compiles a new one. All
 * pool access is synchronized on the single lazily created instance.
 */
package ro.dalvetec.ecss.persistance.external;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;

import net.sf.saxon.jaxp.TransformerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pool of external action's transformers.
 * 
 */
class TransformerPool {
  /**
   * Singleton instance.
   */
  private static TransformerPool instance;
  /**
   * Pool of released transformers.
   */
  private final List<Transformer> transformers = new ArrayList<Transformer>();
  /**
   * Maximum number of transformers allowed in the pool. 
   */
  private static final int MAX_POOL_SIZE = 10;
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(TransformerPool.class.getName());
 
  /**
   * Borrow a transformer. Create one if the pool is empty.
   * 
   * @return A transformer.
   */
  synchronized Transformer borrowTransformer() throws TransformerConfigurationException {
    // The last released transformer is taken first; an empty pool compiles a new one, so the pool
    // never limits how many can be borrowed at once.
    Transformer result;
    if (!transformers.isEmpty()) {
      int lastIdx = transformers.size() - 1;
      result = transformers.remove(lastIdx);
    } else {
      result = ExternalActionFiles.createXmlToSerTransformer();
    }
    return result;
  }

  /**
   * Release a transformer, adding it to the pool.
   * 
   * @param transformer Transformer to release.
   */
  synchronized void releaseTransformer(Transformer transformer) {
    // Transformers are reset before being kept; one already in the pool or one arriving when ten
    // are held is simply dropped.
    if (transformer != null) {
      resetTransformer(transformer);
      
      // Avoid same transformer in pool or pool getting too big
      if (!transformers.contains(transformer) && transformers.size() < MAX_POOL_SIZE) {
        transformers.add(transformer); 
      }
    } else {
      // This kind of error should not happen
      LOG.error("Release transformer called with null transformer", new Exception());
    }
  }
  
  /**
   * Reset the <code>transformer</code> to an initial clean state, removing all intermediate documents result
   * from transformation operations.
   * <p>
   * <b>Note:</b> Some Java based transformers do not support the {@link Transformer#reset()} method, 
   * so a log with error level will be added.
   * 
   * 
   * @param transformer the transformer which will be cleaned.
   */
  private void resetTransformer(Transformer transformer) {
    // reset() and, for Saxon transformers, clearing the document pool keep the previous run's
    // documents from being held; if reset is unsupported the error is logged and the transformer
    // is still pooled.
    try {
      // Reset the transformer in order to not hold the result of the last transformation
      transformer.reset();
      if (transformer instanceof TransformerImpl) {
        ((TransformerImpl) transformer).getUnderlyingController().clearDocumentPool();
      }
    } catch (UnsupportedOperationException e ) {
      // The given transformer does not support the reset() method
      LOG.error(e);
    }
  }

  /**
   * Singleton accessor.
   * 
   * @return Transformer pool.
   */
  public static synchronized TransformerPool getInstance() {
    // Created on first use; the method is synchronized so concurrent first calls still share one
    // instance.
    if (instance == null) {
      instance = new TransformerPool();
    }
    
    return instance;
  }
}
