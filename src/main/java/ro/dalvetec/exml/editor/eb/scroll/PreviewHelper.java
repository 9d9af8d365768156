/*
 * Builds the docked Markdown preview on top of ScrollSyncEditor, keeping one read-only plain view
 * per format in a card layout beside the views held in the inherited editors map. loadDocument
 * picks the current format. When a view is registered for that format, it hands the text to the
 * superclass. Otherwise it converts the text with that format's exporter and shows the result in
 * the matching card. The scroll, copy and focus methods act on a format's plain view, and the
 * conversion callbacks show and hide the progress bar under the cards.
 */
package ro.dalvetec.exml.editor.eb.scroll;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.URL;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.component.ui.actions.editing.EditorAction;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;

/**
 * The preview of a Markdown page: the Markdown converted by the exporter of the current format
 * (HTML, or DITA/XDITA for the DITA Markdown formats), shown in a docked view that follows the
 * scroll and caret of the source.
 * <p>
 * When an Author view is registered for a format, the document is shown styled in it and the
 * scroll and caret follow the source through the element lines. Without one (the Author engine
 * is not part of this build) the converted document is shown as it is (HTML rendered, XML as
 * text) and the scroll follows the source proportionally.
 */
public class PreviewHelper extends ScrollSyncEditor {

  /** The comment processing instructions of the converted document. */
  private static final java.util.regex.Pattern COMMENT_PI = java.util.regex.Pattern.compile("<\\?oxy_comment_(?:start|end).*?\\?>", java.util.regex.Pattern.DOTALL);

  /** The editor of the Markdown page. */
  private final EditorBase editor;
  /** The panel shown in the docked view. */
  private final JPanel panel = new JPanel(new BorderLayout());
  /** Holds one plain view for each format. */
  private final JPanel cards = new JPanel(new CardLayout());
  /** The plain views, by format. */
  private final Map<TopicFormat, JTextComponent> plainViews = new EnumMap<>(TopicFormat.class);
  /** The scroll panes of the plain views, by format. */
  private final Map<TopicFormat, JScrollPane> plainScrolls = new EnumMap<>(TopicFormat.class);
  /** Shows the progress of a long conversion. */
  private final JProgressBar progress = new JProgressBar();
  /** <code>true</code> while the source editor has the focus. */
  private boolean editorFocused;
  /** The format whose view has the focus, <code>null</code> if none. */
  private TopicFormat focused;

  /**
   * @param editor The editor of the Markdown page.
   * @param scrollTarget The source editor the preview follows and scrolls.
   */
  public PreviewHelper(EditorBase editor, EditorScrollTarget scrollTarget) {
    super(scrollTarget);
    this.editor = editor;
    // One view and scroll pane are made per format up front, so the maps hold an entry for every
    // TopicFormat value and the lookups below need no null check.
    for (TopicFormat format : TopicFormat.values()) {
      JTextComponent view;
      // Only HTML gets a JEditorPane that renders the markup; every other format is shown as raw
      // text in a JTextArea.
      if (format == TopicFormat.HTML) {
        view = new JEditorPane("text/html", "");
      } else {
        view = new JTextArea();
      }
      view.setEditable(false);
      final TopicFormat f = format;
      view.addFocusListener(new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent e) {
          focused = f;
        }

        @Override
        public void focusLost(FocusEvent e) {
          // Cleared only if this view still holds the field, so a loss reported after another view
          // gained focus does not wipe the newer value.
          if (focused == f) {
            focused = null;
          }
        }
      });
      JScrollPane scroll = new JScrollPane(view);
      plainViews.put(format, view);
      plainScrolls.put(format, scroll);
      // The card name is the enum name, which showPlain uses to bring this pane to the front.
      cards.add(scroll, format.name());
    }
    // Hidden until progressChanged reports a conversion.
    progress.setVisible(false);
    panel.add(cards, BorderLayout.CENTER);
    panel.add(progress, BorderLayout.SOUTH);
  }

  /**
   * @return The format asked for by the document, <code>null</code> for the default one.
   */
  protected TopicFormat getTopicFormat() {
    return null;
  }

  @Override
  protected TopicFormat getDefaultType() {
    return TopicFormat.HTML;
  }

  @Override
  protected TopicFormat getCurrentType() {
    TopicFormat format = getTopicFormat();
    // Because the default getTopicFormat returns null, this is HTML unless a subclass overrides
    // getTopicFormat.
    return format != null ? format : getDefaultType();
  }

  @Override
  public void loadDocument(URL baseUrl, String sourceText, List<DocumentPositionedInfo> messages) throws Exception {
    TopicFormat type = getCurrentType();
    // A registered view for the format takes over the whole load through the superclass.
    if (editors.get(type) != null) {
      super.loadDocument(baseUrl, sourceText, messages);
    } else if (sourceText != null) {
      this.baseUrl = baseUrl;
      // Storing the text makes isPreviewAvailable true, even if no exporter exists or the
      // conversion below fails.
      this.sourceText = sourceText;
      this.loaded = false;
      ExporterBase exporter = settings.getExporter(type);
      if (exporter != null) {
        try {
          // preview and backMapping are both true, so the exporter puts errors into the result and
          // adds back-mapping; a null URL is passed as a null path.
          String converted = exporter.convert(sourceText, baseUrl != null ? baseUrl.toExternalForm() : null, true, true);
          showPlain(type, converted);
        } catch (ErrorListException ex) {
          // Errors that are thrown anyway go into the caller's message list, and the view keeps
          // its previous text.
          messages.addAll(ex.getErrorList());
        }
      }
    }
  }

  /**
   * Shows a converted document in the plain view of its format.
   *
   * @param type The format.
   * @param converted The converted document.
   */
  private void showPlain(TopicFormat type, String converted) {
    JTextComponent view = plainViews.get(type);
    JScrollPane scroll = plainScrolls.get(type);
    // Read before setText, which may move the scroll bar, and restored through invokeLater so the
    // restore runs after the new text is in place.
    int value = scroll.getVerticalScrollBar().getValue();
    // A null result shows an empty view.
    String text = converted != null ? converted : "";
    // The pattern is reluctant and DOTALL, so each start or end instruction is removed on its own,
    // even one that spans lines.
    if (type == TopicFormat.HTML) {
      // The plain HTML view cannot show the comment processing instructions the Author view styles.
      text = COMMENT_PI.matcher(text).replaceAll("");
    }
    view.setText(text);
    ((CardLayout) cards.getLayout()).show(cards, type.name());
    // Keep the place shown when the text is replaced.
    javax.swing.SwingUtilities.invokeLater(() -> scroll.getVerticalScrollBar().setValue(value));
  }

  /**
   * @param type A format.
   * @return The text shown for the format in the plain view.
   */
  String getShownText(TopicFormat type) {
    // For HTML, the editor pane writes out its own document, which may differ from the converted
    // text passed to showPlain.
    return plainViews.get(type).getText();
  }

  @Override
  protected void scrollToTarget(int target) {
    // Only a registered view can move to a target; with plain views this call does nothing.
    ro.dalvetec.ecss.component.TagModel view = editors.get(getCurrentType());
    if (view != null) {
      view.moveTo(target);
    }
  }

  /**
   * Scrolls the preview to a part of its height.
   *
   * @param percent The part, in percent.
   */
  public void scrollTo(int percent) {
    JScrollPane scroll = plainScrolls.get(getCurrentType());
    // The percent becomes a fraction: 25 gives 0.25 of the scroll bar of the current format's
    // plain view.
    CaretLineUtil.scrollToPercentage(percent / 100f, scroll.getVerticalScrollBar());
  }

  /**
   * @param editorFocused <code>true</code> when the source editor has the focus.
   */
  public void setEditorFocused(boolean editorFocused) {
    this.editorFocused = editorFocused;
  }

  /**
   * @return <code>true</code> when the source editor has the focus.
   */
  public boolean isEditorFocused() {
    return editorFocused;
  }

  /**
   * @param bg The background of the preview.
   */
  public void setPreviewBackground(Color bg) {
    for (JTextComponent view : plainViews.values()) {
      // Only the plain views are recoloured.
      view.setBackground(bg);
    }
  }

  /**
   * @param value The progress of the conversion.
   * @param isString <code>true</code> to show the value as text.
   */
  public void progressChanged(int value, boolean isString) {
    // Shown on every update, so the first progress report makes the bar appear; progressDone hides
    // it again.
    progress.setVisible(true);
    progress.setValue(value);
    progress.setStringPainted(isString);
  }

  /**
   * The conversion ended.
   */
  public void progressDone() {
    progress.setVisible(false);
  }

  /**
   * @return <code>true</code> if the preview shows a document.
   */
  public boolean isPreviewAvailable() {
    return sourceText != null;
  }

  /**
   * @return The exporters of the formats.
   */
  public ConfigStore getPreviewSettings() {
    return getSettings();
  }

  /**
   * @param type A format.
   * @return <code>true</code> if the view of the format has the focus.
   */
  public boolean hasFocus(TopicFormat type) {
    // A null type matches when no plain view has the focus.
    return focused == type;
  }

  /**
   * @param type A format.
   * @return Copies the selection of the view of the format.
   */
  public EditorAction getCopyAction(TopicFormat type) {
    // The view is fetched when the action is made, so the action keeps acting on that format's
    // view whatever the current format later becomes.
    final JTextComponent view = plainViews.get(type);
    return new EditorAction("Copy") {
      @Override
      public void actionPerformed(ActionEvent e) {
        view.copy();
      }
    };
  }

  /**
   * @param type A format.
   * @return Selects all the content of the view of the format.
   */
  public EditorAction getSelectAllAction(TopicFormat type) {
    final JTextComponent view = plainViews.get(type);
    return new EditorAction("Select_all") {
      @Override
      public void actionPerformed(ActionEvent e) {
        view.selectAll();
      }
    };
  }

  /**
   * @return The component shown in the docked view.
   */
  public JComponent getComponent() {
    return panel;
  }

  /**
   * @return The editor of the Markdown page.
   */
  public EditorBase getEditor() {
    return editor;
  }

  /**
   * Releases the views.
   */
  public void dispose() {
    // Empties the inherited map of views and blanks the plain ones; the panel and its cards stay
    // in place.
    editors.clear();
    for (JTextComponent view : plainViews.values()) {
      view.setText("");
    }
  }
}
