/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the engine document: the document node with its review manager and its text content.
 */
package ro.dalvetec.ecss.dom;

import javax.swing.text.PlainDocument;

import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.review.ReviewManager;

/**
 * The engine document.
 */
public class AuthorDomDocument extends AuthorDomNode implements AuthorDocument, ChangeTrackingDocument {

  private final String systemID;
  private final ReviewManager reviewManager = new ReviewManager();
  private final PlainDocument textDocument = new PlainDocument();

  /**
   * @param systemID The document location.
   */
  public AuthorDomDocument(String systemID) {
    super(NODE_TYPE_DOCUMENT, "#document", null);
    this.systemID = systemID;
  }

  @Override
  public AuthorElement getRootElement() {
    for (Object n : getContentNodes()) {
      if (n instanceof AuthorElement) {
        return (AuthorElement) n;
      }
    }
    return null;
  }

  @Override
  public String getSystemID() {
    return systemID;
  }

  @Override
  public TrackingContext getTrackingContext() {
    return new TrackingContext(reviewManager.getChangeTrackingManager());
  }

  /**
   * @return The review manager of the document.
   */
  public ReviewManager getReviewManager() {
    return reviewManager;
  }

  /**
   * @return The text content, with a sentinel character for each node start and end.
   */
  public PlainDocument getTextDocument() {
    return textDocument;
  }

  /**
   * The editing context of the document.
   */
  private final Context context = new Context();

  /**
   * @return The editing context of the document: the options its editing follows.
   */
  public Context getContext() {
    return context;
  }

  /**
   * The editing context of a document.
   */
  public static final class Context {
    /** The options of the context. */
    private final ContextOptions options = new ContextOptions();

    /** @return The options of the context. */
    public ContextOptions getOptions() {
      return options;
    }
  }

  /**
   * The options the editing of a document follows; disabled, the defaults apply.
   */
  public static final class ContextOptions {
    /** <code>true</code> when the options apply. */
    private boolean enabled = true;

    /** @param enabled <code>true</code> when the options apply. */
    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    /** @return <code>true</code> when the options apply. */
    public boolean isEnabled() {
      return enabled;
    }
  }
}
