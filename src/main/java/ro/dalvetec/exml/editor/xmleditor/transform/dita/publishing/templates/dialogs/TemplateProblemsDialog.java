/*
 * Shows a validation report for a template in a read-only HTML pane inside a scrollable,
 * transparent panel. The dialog is created once and reused. Each call to showProblems renders the
 * report to HTML with the dialog's icon provider, replaces the pane's text and makes the dialog
 * visible. Links in the report are passed to DocumentOpener, both through the pane's link hook and
 * through a hyperlink listener.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.dialogs;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import ro.dalvetec.exml.Images;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.TemplateIcons;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.TemplateIconProvider;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.problems.TemplateProblemReport;
import ro.dalvetec.exml.DocumentOpener;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.HtmlEditorPane;
import ro.dalvetec.ui.application.ScrollPanel;

/**
 * Dialog that provides information about template file problems.
 *
 */
public final class TemplateProblemsDialog extends BaseDialog {

  private HtmlEditorPane problemsPane;

  private static TemplateProblemsDialog instance;

  /**
   * Supplies the warning, error and bubble images that the report embeds in its HTML; showProblems
   * passes it to toHtml.
   */
  private final TemplateIconProvider iconProvider = new TemplateIconProvider() {

    @Override
    public Images.ImageReference getWarningIcon() {
      return TemplateIcons.getIcon("/images/TooltipWarningTemplate12.png");
    }

    @Override
    public Images.ImageReference getErrorIcon() {
      return TemplateIcons.getIcon("/images/ValidationError12.png");
    }

    @Override
    public Images.ImageReference getBubbleIcon() {
      return TemplateIcons.getIcon("/images/ListBubble12.png");
    }

  };

  /**
   * Gets the unique instance of this class.
   *
   * @return the unique instance
   */
  public static TemplateProblemsDialog getInstance() {
    // Created on the first request; later calls return the same dialog, so its pane keeps the last
    // report until showProblems replaces it.
    if (instance == null) {
      instance = new TemplateProblemsDialog();
    }
    return instance;
  }

  /**
   * Creates a new dialog to provide information about template file problems.
   */
  private TemplateProblemsDialog() {
    super(true, OK_BUTTON);
    setOkButtonText(messages.getString("Close"));
    setTitle(messages.getString("Save_template_problems"), "Save_template_problems");

    // Setup UI
    final GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 11, 5, 11);

    // Handles clicked links itself by opening the URL with DocumentOpener.open(link, false), and
    // returns true to mark the link as handled.
    problemsPane = new HtmlEditorPane("text/html", "", true) {

      @Override
      protected boolean shouldHandleLink(URL link) {
        DocumentOpener.open(link, false);
        return true;
      }

    };
    // Reacts only to ACTIVATED events, so hover enter and exit events are ignored, and opens the
    // link's description text with DocumentOpener.openLink.
    problemsPane.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
          DocumentOpener.openLink(e.getDescription(), true);
        }
      }
    });
    // Read-only and non-opaque, so the pane takes the dialog's background instead of drawing its
    // own.
    problemsPane.setEditable(false);
    problemsPane.setOpaque(false);
    // Setup its scroll pane also
    final ScrollPanel scrollPane = new ScrollPanel(problemsPane, 22, 30);
    scrollPane.setBorder(BorderUtil.createBorder());

    // Each scroll bar gets its own transparent UI instance, matching the see-through pane and
    // viewport.
    final ro.dalvetec.exml.editor.ui.scrollbar.ScrollBarUI vScrollBarUI = new ro.dalvetec.exml.editor.ui.scrollbar.ScrollBarUI();
    vScrollBarUI.setTransparent(true);
    final JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
    verticalScrollBar.setOpaque(false);
    verticalScrollBar.setUI(vScrollBarUI);

    final ro.dalvetec.exml.editor.ui.scrollbar.ScrollBarUI hScrollBarUI = new ro.dalvetec.exml.editor.ui.scrollbar.ScrollBarUI();
    hScrollBarUI.setTransparent(true);
    final JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();
    horizontalScrollBar.setOpaque(false);
    horizontalScrollBar.setUI(hScrollBarUI);

    // The viewport is made non-opaque as well; otherwise its background would hide the transparent
    // pane behind it.
    scrollPane.setOpaque(false);
    scrollPane.getViewport().setOpaque(false);

    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    c.insets = c.insets = new Insets(0, 11, 5, 11);

    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(scrollPane, c);
    getContentPane().add(panel, BorderLayout.CENTER);

    // These limits keep the packed size between 400 and 500 pixels wide and between 300 and 450
    // pixels high.
    setMinimumWidthForPack(400);
    setMaximumWidthForPack(500);
    setMaximumHeightForPack(450);
    setMinimumHeightForPack(300);

    pack();
  }

  /**
   * Updates the problem information area of this dialog to display a new template problem.
   *
   * @param report the problem report for the template being validated
   */
  public void showProblems(TemplateProblemReport report) {
    String html = report.toHtml(iconProvider);
    problemsPane.setText(html);
    // Moves the caret to the start so the pane opens at the top of the new report.
    problemsPane.setCaretPosition(0);
    setVisible(true);
  }

  @Override
  public String getHelpPageID() {
    // Returns a fixed ID string rather than null.
    return "no_help_page_id";
  }

}
