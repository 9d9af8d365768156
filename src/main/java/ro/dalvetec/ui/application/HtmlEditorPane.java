package ro.dalvetec.ui.application;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.util.accessibility.AccessibilityUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.validate.LinkHandler;
import ro.dalvetec.syntaxhighlight.HighlightCaret;
import ro.dalvetec.syntaxhighlight.HighlightingComponent;
import ro.dalvetec.ui.KeyBindingUtil;
import ro.dalvetec.ui.html.HtmlUtil;

/**
 * HtmlEditorPane is a JEditorPane used for displaying HTML content.
 */
public class HtmlEditorPane extends JEditorPane {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(HtmlEditorPane.class.getName());

  /**
   * Constructor
   */
  public HtmlEditorPane() {
    initialize(false);
  }

  /**
   * Constructor
   * 
   * @param honorDisplayProperties If true, the UI's display properties (font) are honored.
   */
  public HtmlEditorPane(boolean honorDisplayProperties) {
    initialize(honorDisplayProperties);
  }

  /**
   * Constructor
   * 
   * @param mimeType The type of content
   * @param text The text to initialize with
   * @param honorDisplayProperties If true, the UI's display properties (font) are honored.
   */
  public HtmlEditorPane(String mimeType, String text, boolean honorDisplayProperties) {
    // For HTML the text is kept back from the superclass and read through LinkColorEditorKit,
    // since setting a kit replaces the document.
    super(mimeType, "text/html".equals(mimeType) ? "" : text);
    if ("text/html".equals(mimeType)) {
			setEditorKit(new LinkColorEditorKit());
			setText(text);
		}

    initialize(honorDisplayProperties);

    // The caret's component never consumes mouse events itself, because it always returns false.
    setCaret(new HighlightCaret(
        new HighlightingComponent() {
          @Override
          public boolean processCaretMouseEvent(MouseEvent e, boolean isDoubleClick) {
            return false;
          }
    
          @Override
          public JTextComponent getTextComponent() {
            return HtmlEditorPane.this;
          }

          @Override
          public boolean canAdjustCaretVisibility() {
            return true;
          }
        }
    ));
  }
  
  /**
   * Initialize UI 

   * @param honorDisplayProperties if true, then UI's defined fonts are made available
   */
  private void initialize(boolean honorDisplayProperties) {
    if (honorDisplayProperties) {
      // Make sure we honor the displays' properties.
      putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
      
      // We want to use the UIManager's font
      Font uiFont = UIManager.getDefaults().getFont("TextArea.font");
      if (uiFont != null) {
        setFont(uiFont);
      }
    }
    setBorder(BorderUtil.defaultBorder());
    
    // Bindings are installed again in setEditorKit, because a new kit may bring its own input
    // handling.
    installKeyBindings();
  }

  /**
   * @see JEditorPane#setEditorKit(EditorKit)
   */
  @Override
  public void setEditorKit(EditorKit kit) {
    super.setEditorKit(kit);
    // This also runs from the superclass constructor, before initialize.
    installKeyBindings();
  }
  
  /**
   * Allow the tab key to navigate links when
   * the traversal keys are disabled.
   */
  private void installKeyBindings() {
    InputMap im = getInputMap(JComponent.WHEN_FOCUSED);

    // When focus traversal keys are enabled, TAB is left for focus traversal, so link navigation
    // uses the "M1 PERIOD" and "M1 COMMA" specs instead.
    KeyStroke tab = KeyStroke.getKeyStroke(KeyBindingUtil.resolveKeySpec(getFocusTraversalKeysEnabled() ? "M1 PERIOD" : "TAB"));
    KeyStroke shiftTab = KeyStroke.getKeyStroke(KeyBindingUtil.resolveKeySpec(getFocusTraversalKeysEnabled() ? "M1 COMMA" : "M2 TAB"));
    KeyStroke space = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);
    im.put(tab, "next-link-action");
    im.put(shiftTab, "previous-link-action");
    im.put(space, "activate-link-action");
  }

  /**
   * Set the display text (as HTML/text/plain).
   * 
   * @param text The HTML text to display
   */
  @Override
  public void setText(String text) {
    try {
      Document doc = getDocument();
      // Without this property the Swing HTML reader throws ChangedCharSetException on a meta
      // charset declaration.
      doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
      // Existing content is removed so the read replaces the text rather than inserting it at
      // offset 0.
      doc.remove(0, doc.getLength());
      
      if (!this.isEditable() && AccessibilityUtil.isJavaAccessBridgeEnabled() && HtmlUtil.isHtml(text)) {
        // Remove the <code> and </code> tags when the Java Access Bridge is enabled.
        text = text.replaceAll("<code[^>]*>", "");
        text = text.replaceAll("</code>", "");
      }
      

      // A null text throws here and ends in the fallback message below.
      StringReader sr = new StringReader(text);
      getEditorKit().read(sr, doc, 0);
    } catch (Exception e) {
      // Any failure beeps and replaces the content with a plain message. Failures while showing
      // that message are ignored.
      logger.warn(e, e);
      Toolkit toolkit = this.getToolkit();
      toolkit.beep();
      Document doc = getDocument();
      try {
        doc.remove(0, doc.getLength());
        doc.insertString(0, "Could not render the HTML content.", null);
      } catch (Exception e2) {
        // Ignored
      }
    }
  }

  /**
   * Setup support for a hyperlink listener that
   * opens the activated links.
   * @param doOpenExternallySure if true, links are always opened as external links
   */
  public void installHyperlinkListener(final boolean doOpenExternallySure) {
    addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // A link is resolved in this order: the subclass, then internal help, then an external
        // opener, then the application itself.
        if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
          boolean handled = false;
          
          if (e.getURL() != null) {
          	// True means the subclass took the link, so nothing else is done.
          	if (shouldHandleLink(e.getURL())) {
          		handled = true;
          	} else if (e.getURL().toString().contains("http://www.editor.example/internalHelp/")) {
            	// It's an internal help link.
              LinkHandler.openInternalHelp(e.getURL().toString());
              handled = true;
            } else {
              URL base = null;
              if (getDocument() instanceof HTMLDocument) {
                base = ((HTMLDocument)getDocument()).getBase();
              }
              
              // External opening is forced by the flag, or decided from the document base and the
              // link.
              if (doOpenExternallySure ||
                  EditorFileTypes.canOpenExternally(base, e.getURL())) {
                LinkHandler.openLink(e.getURL(), true);
                handled = true;
              }
            }
          }
          // This is also reached when the event has no URL. The description is then treated as a
          // file path.
          if (!handled) {
            // Open the link in the application
            URL url = e.getURL();
            if (url == null && e.getDescription() != null) {
              try {
                url = URLUtil.correct(new File(e.getDescription()));
              } catch (MalformedURLException ex) {
                // Ignored
              }
            }
            if (url != null) {
              final URL finalUrl = url;
              // Opening runs on its own thread, not on the thread delivering the hyperlink event.
              TracedThread t = new TracedThread("Open Link") {
                @Override
                protected void execute() {
                  // A fragment containing "line=" is treated as a position to show in the opened
                  // document.
                  if (finalUrl.getRef() != null && finalUrl.getRef().contains("line=")) {
                    DocumentPositionedInfo dpi = new DocumentPositionedInfo(finalUrl);
                    Application.getInstance().openAndShowLocation(dpi, true);
                  } else {
                    Application.getInstance().openInEditor(finalUrl);
                  }
                }
              };
              t.start();
            }
          }
        }
        if (HyperlinkEvent.EventType.ENTERED.equals(e.getEventType())) {
          setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        if (HyperlinkEvent.EventType.EXITED.equals(e.getEventType())) {
          setCursor(Cursor.getDefaultCursor());
        }
      }
    });
  }

  /**
   * Ask subclasses if they are doing their own handling of links.
   * 
   * @param url The URL to check
   * @return True if the subclass is handling this url.
   */
  protected boolean shouldHandleLink(URL url) {
	return false;
  }

  /**
   * Use our preferred size if we can, otherwise just use the
   * defaults.
   * @see java.awt.Component#getPreferredSize()
   */
  @Override
  public Dimension getPreferredSize() {
    Dimension d = null;

    try {
      // If the view fails while measuring, 1 x 1 is returned so that layout can continue.
      d = super.getPreferredSize();
    } catch (Exception e) {
      d = new Dimension(1, 1);
      logger.error(e, e);
    }
    return d;
  }
}
