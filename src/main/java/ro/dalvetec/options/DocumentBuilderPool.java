package ro.dalvetec.options;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import ro.dalvetec.xml.parser.ParserCreator;

/**
 * Pool of newly created document builders for internal use.
 * Use this to prevent creation of a new document builder if already
 * created and unused builders are available for reuse.
 *
 */
class DocumentBuilderPool {
	/**
	 * Logger for logging.
	 */
  private static final Logger LOG = LoggerFactory.getLogger(DocumentBuilderPool.class.getName());

  /**
   * Flag if debug logging is enabled or not.
   */
  private static final boolean DEBUG_ENABLED = LOG.isDebugEnabled();
  
  /**
   * Singleton instance.
   */
  private static DocumentBuilderPool instance;

  /**
   * Document builder pool.
   */
  private final List<DocumentBuilder> pool = new ArrayList<>();
  
  /**
   * Maximum number of items in the pool.
   */
  private static final int MAX_POOL_SIZE = 10;
  
  /**
   * Acquires a builder from the pool. Creates a new one if the pool is empty.
   * 
   * @return The builder.
   * @throws ParserConfigurationException If a DocumentBuilder cannot be created which satisfies the configuration requested.
   */
  synchronized DocumentBuilder acquire() throws ParserConfigurationException {
    // Hands out the most recently released builder first; this is the only place the pool shrinks.
    if (!pool.isEmpty()) {
      int size = pool.size();
      return pool.remove(size - 1);
    }
    DocumentBuilder newBuilder = ParserCreator.createDocumentBuilder();
    // Fresh builders get the same debug-only error handler that released builders are given again.
    attachErrorHandler(newBuilder);
    return newBuilder;
  }

  /**
   * Add an error handler which only logs the problems at debug level.
   * 
   * @param newBuilder Builder which gets the error handler.
   */
  private void attachErrorHandler(DocumentBuilder newBuilder) {
    // None of the callbacks rethrows, so warnings, errors and fatal errors are only logged at
    // debug level and never surface from the handler.
    newBuilder.setErrorHandler( new ErrorHandler(){

      public void warning(SAXParseException exception) throws SAXException 
      {
        // DEBUG_ENABLED is read once at class load, so later changes to the log level are not
        // seen.
        if (DEBUG_ENABLED)
        {
          LOG.debug(exception, exception);
        }
      }
      
      public void fatalError(SAXParseException exception) throws SAXException 
      {
        if (DEBUG_ENABLED)
        {
          LOG.debug(exception, exception);
        }
      }
      
      public void error(SAXParseException exception) throws SAXException 
      {
        if (DEBUG_ENABLED)
        {
          LOG.debug(exception, exception);
        }
      }
    });
  } 
  
  /**
   * Puts a builder back to the pool so it can be reused.
   * Only adds the builder to the pool if there is maximum number of items not yet reached
   * and the builder is not contained in the pool.
   * @param builder The builder.
   */
  synchronized void releaseBuilder(DocumentBuilder builder){
    if (builder != null){
      try {
        // reset() returns the builder to its factory state, which drops the error handler, so the
        // handler is attached again. A builder whose reset is unsupported keeps its old state and
        // is still pooled.
        builder.reset();
        attachErrorHandler(builder);
      } catch (UnsupportedOperationException ex){
        LOG.error( ex);
      }
      // The contains check stops a builder that is released twice from being handed to two
      // callers. Once MAX_POOL_SIZE is reached, further released builders are dropped.
      if (!pool.contains(builder)&& pool.size() < MAX_POOL_SIZE){
        pool.add(builder);
      }
    } else {
      // A null release is logged with a stack trace so the caller can be found; nothing is pooled.
      LOG.error( "Release document builder called with null builder", new Exception());
    }
  }
  
  /**
   * Singleton.
   */
  public synchronized static DocumentBuilderPool getInstance(){
    if (instance == null){
      instance = new DocumentBuilderPool();
    }
    return instance;
  }
  
}
