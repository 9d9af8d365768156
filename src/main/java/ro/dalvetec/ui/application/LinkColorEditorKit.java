package ro.dalvetec.ui.application;

import java.awt.Color;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.StyleSheet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTMLEditorKit which sets a color for anchors.
 *
 */
public class LinkColorEditorKit extends HTMLEditorKit {
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(LinkColorEditorKit.class.getName());
  /**
   * Default link color.
   */
  private static final Color defaultLinkColor = new Color(ro.dalvetec.ui.theme.DefaultColors.LINK_COLOR[0],
      ro.dalvetec.ui.theme.DefaultColors.LINK_COLOR[1], ro.dalvetec.ui.theme.DefaultColors.LINK_COLOR[2]);
  /** The pure black color, used to replace the text color on light backgrounds. */
  private static final Color BLACK = new Color(0, 0, 0);
  /**
   * Last added rule.
   * The rule is added to the style sheet again only when it changes.
   */
  private static String lastRule;
  /**
   * The color applied to the body text.
   * <code>null</code> when no text color should be applied.
   */
  private final Color contrastForeground;

  /**
   * The color to be used/expected for anchors.
   */
  private final Color linkColor;

  /**
   * Factory for views <code>HTMLFactory</code> (see {@link #getViewFactory()}.
   */
  private ViewFactory viewFactory;

  /**
   * Default constructor which does not apply the text color.
   */
  public LinkColorEditorKit(){
    this(false);
  }

  /**
   * Constructor.
   * 
   * @param applyTextColor <code>true</code> if it should use the color from the settings for text.
   */
  public LinkColorEditorKit(boolean applyTextColor) {
    int[] rgb = ro.dalvetec.ui.theme.ThemeManager.getInstance().getLinkForegroundColor(false);
    linkColor = new Color(rgb[0], rgb[1], rgb[2]);
    // For example, rgb {0, 102, 204} gives "a {color:rgb(0, 102, 204)}".
    String rule = "a {color:rgb(" + rgb[0] + ", " + rgb[1] + ", " + rgb[2] + ")}";

    // The kit style sheet is shared by HTMLEditorKit instances. The static lastRule keeps each new
    // kit from re-adding an unchanged rule, and the lock guards it across threads.
    synchronized (LinkColorEditorKit.class) {
      if (!rule.equals(lastRule)){
        try{
          getStyleSheet().addRule(rule);
          // Updated only after the rule parses, so a failed rule is tried again by the next kit.
          lastRule = rule;
        } catch(RuntimeException re){
          // Parsing the rule may fail with a runtime exception.
          LOG.error("Cannot parse rule: " + rule, re);
        }
      }
    }

    if (applyTextColor) {
      int[] textRGB = ro.dalvetec.ui.theme.ThemeManager.getInstance().getTextForegroundColor();
      contrastForeground = new Color(textRGB[0], textRGB[1], textRGB[2]);
    } else {
      contrastForeground = null;
    }
  }

  @Override
  public Document createDefaultDocument() {
    Document doc = super.createDefaultDocument();
    // The body rule goes into a sheet owned by this document, not the shared kit sheet. This keeps
    // it away from documents of kits without a text color.
    if (contrastForeground != null && doc instanceof HTMLDocument){
      // Declare the body text color in a separate style sheet added to the document's style sheet.
      String bodyRule = "body {color:rgb(" + contrastForeground.getRed() + ", "
          + contrastForeground.getGreen() + ", " + contrastForeground.getBlue() + ")}";
      try {
        StyleSheet bodyStyleSheet = new StyleSheet();
        bodyStyleSheet.addRule(bodyRule);
        ((HTMLDocument) doc).getStyleSheet().addStyleSheet(bodyStyleSheet);
      } catch (RuntimeException e) {
        LOG.error("Cannot parse rule: " + bodyRule, e);
      }
    }
    return doc;
  }

  /**
   * Extend the default {@link HTMLFactory} in order to wrap the plain inline text
   * views in {@link ContrastInlineView}, which rewrites the foreground color
   * on light backgrounds.
   */
  @Override
  public ViewFactory getViewFactory() {
    // Without a text color, ContrastInlineView is never used.
    if (contrastForeground == null) {
      // No text color applied, use the default factory.
      return super.getViewFactory();
    }
    if (viewFactory == null) {
      // The factory is built once per kit and reused.
      viewFactory = new HTMLFactory() {

        @Override
        public View create(Element elem) {
          View view = super.create(elem);
          // An exact class match, so subclasses of InlineView keep their own views.
          if (view.getClass() == InlineView.class) {
            // Only wrap plain inline views.
            view = new ContrastInlineView(elem);
          }
          return view;
        }

      };
    }
    return viewFactory;
  }

  /**
   * Determines whether a color should be considered "light" (its perceived
   * brightness is high enough that text on it needs a dark foreground).
   *
   * @param color The color to inspect. Must not be <code>null</code>.
   * @return <code>true</code> if the color is light.
   */
  static boolean isLight(Color color) {
    // For example, white (255, 255, 255) gives 255, which is light. Grey 128 gives 128, which is
    // light, and grey 127 gives 127, which is not. The threshold is half of 255.
    double luminance = 0.299 * color.getRed()
        + 0.587 * color.getGreen()
        + 0.114 * color.getBlue();
    return luminance > 127.5;
  }

  /**
   * Custom {@link InlineView} which, over a light background, replaces a foreground
   * equal to the body text color with black and one equal to the link color with the
   * default link color. Other foreground colors are never altered.
   */
  private class ContrastInlineView extends InlineView {

    /**
     * Caches the resolved foreground color. A null value means the cache must be
     * recomputed on the next {@link #getForeground()} call.
     */
    private Color cachedForeground;
    
    /**
     * Constructor.
     * 
     * @param elem The element to present
     */
    ContrastInlineView(Element elem) {
      super(elem);
    }

    @Override
    public Color getForeground() {
      if (cachedForeground == null) {
        cachedForeground = resolveForeground(super.getForeground());
      }
      return cachedForeground;
    }

    /**
     * Resolves the foreground color to use, given the foreground found in the
     * view's attributes. If it is the body text color or the link color, it is
     * replaced when the background is light. Otherwise it is returned unchanged.
     *
     * @param attrForeground The foreground color of the view.
     * @return The foreground color to render.
     */
    private Color resolveForeground(Color attrForeground) {
      Color resolved = attrForeground;
      // The body text color wins over the link color. A null attribute color matches neither.
      boolean isContrastIssue = contrastForeground.equals(attrForeground);
      boolean isLink = !isContrastIssue && linkColor.equals(attrForeground);
      if ((isContrastIssue || isLink) && hasLightBackground()) {
        // Light background : replace the problematic color by a readable color.
        resolved = isContrastIssue ? BLACK : defaultLinkColor;
      }
      return resolved;
    }

    /**
     * Determines whether this view is rendered over a light background. Every
     * ancestor is consulted, from this view up to the root, and the first defined
     * background color decides. Defaults to <code>false</code> when no background is found.
     *
     * @return <code>true</code> if the nearest defined background is light.
     */
    private boolean hasLightBackground() {
      StyleSheet styleSheet = getStyleSheet();
      View current = this;
      while (current != null) {
        AttributeSet attrs = current.getAttributes();
        // getBackground returns null where no background is declared, so the search moves to the
        // parent.
        Color background = attrs != null ? styleSheet.getBackground(attrs) : null;
        if (background != null) {
          return isLight(background);
        }
        current = current.getParent();
      }
      // With no background anywhere, colors are left as they are.
      return false;
    }

    /**
     * Invalidates the foreground cache when the view is changed.
     */
    @Override
    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
      // The foreground depends on this view's attributes, so it is recomputed after a change.
      cachedForeground = null;
      super.changedUpdate(e, a, f);
    }

    /**
     * Invalidates the foreground cache, since the background lookup depends on the ancestors.
     */
    @Override
    public void setParent(View parent) {
      // A new parent changes the ancestors used for the background lookup.
      cachedForeground = null;
      super.setParent(parent);
    }
  }

}
