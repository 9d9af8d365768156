/*
 * Shows, as one shared dialog, an HTML explanation of project main files with an Enable button and
 * a Detect and enable button. The constructor picks one of two texts depending on
 * ComponentsValidatorProvider.isRestrictedDistribution(). It sets the window height to match the
 * text it picked and places the text in a read-only HTML pane inside a scroll panel. Hyperlinks in
 * the text change the dialog cursor on hover and open their target through DocumentOpener when
 * clicked. The help button maps to the defining_main_files page.
 */
package ro.dalvetec.exml.project;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.DocumentOpener;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.HtmlEditorPane;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.util.Resource;

/**
 * Main files. 
 * Dialog presenting the project "main files" support and allowing the user to enable it.
 */
public class MainFilesDialog extends BaseDialog{

  /**
   * Singleton instance.
   */
  private static MainFilesDialog instance;
  
  /**
   * Builds the dialog on the first call and returns that same object afterwards, so the text and
   * height chosen in the constructor stay fixed for as long as the instance lives.
   */
  public static final MainFilesDialog getInstance() {
    if (instance == null) {
      instance = new MainFilesDialog();
    }
    return instance;
  }

  
  /**
   * The button that BaseDialog treats as default is the second OK button, the one labelled by the
   * Detect_and_enable message, not the plain Enable button.
   */
  @Override
  protected JButton getDefaultButton() {
    return getOk2Button();
  }

  
  /**
   * Private so that getInstance is the only way to obtain the dialog.
   */
  private MainFilesDialog() {
    super(true, 35);
    // The translated string is the visible title and the raw key is passed alongside it.
    setTitle(messages.getString("Enable_main_files"), "Enable_main_files");
    setOkButtonText(messages.getString("Enable"));
    setOK2ButtonText(messages.getString("Detect_and_enable"));
    // A single grid cell with both weights at 1 and BOTH fill, so the scroll panel grows and
    // shrinks with the dialog.
    JPanel contentPane = new JPanel(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 1;
    // Default height for the full text; the restricted branch lowers it to 420 because its text is
    // shorter.
    int newHeight = 470;
    // Style attribute shared by every list in both texts: a 20px left margin and a bullet image
    // whose location is joined into the string as text, so a change here affects all lists at
    // once.
    String mainFeatures = "style=\"margin: 2px 2px 2px 20px; list-style-image: "
            + Resource.getResource("/images/ListBubble12.png") + ";\"";
    // Full text: it names the supported module types, has three benefit bullets including content
    // completion and the Outline view, and mentions search references and rename components.
    String text = "<html>\n"
        + "    <body>\n"
        + "        <p style=\"margin: 5px 2px 2px 2px;\">The <b>Main Files</b> concept simplifies the\n"
        + "            configuration and development of XML projects. Generally, a <i>main file</i> means             the root of a tree of modules. The main files are defined at project\n"
        + "            level and are automatically used by &lt;oXygen/&gt; to determine the context for several\n"
        + "            operations such as validation, content-completion, refactoring or search, for XML, XSD, WSDL, XSL\n"
        + "            and RNG modules.<br>            For XML, only the modules referred with XInclude and external entities are handled by the main files support.           </p>\n"
        + "        <p style=\"margin: 5px 2px 2px 2px;\"><b>Benefits:</b></p>\n"
        + "        <ul "+mainFeatures+">\n"
        + "            <li><i>Validating</i> a module in the context it is used from. When a module is\n"
        + "                validated, &lt;oXygen/&gt; will automatically identify the main files that refer that\n"
        + "                module and validate all of them.</li>\n"
        + "            <li>When you edit a module, all the components shown in the <i>Content Completion\n                    Assistant window</i> and the <i>Outline view</i> are collected starting from the\n                main files.</li>\n"
        + "            <li><i>Search and refactoring actions</i>, like search references or rename components\n"
        + "                operate on the scope defined by the current module's main files.</li>\n"
        + "        </ul>\n"
        + "        <p style=\"margin: 5px 2px 2px 2px;\"><b>How to define the Main Files:</b></p>\n"
        + "        <ul "+mainFeatures+">\n"
        + "            <li>Use the \"Detect Main Files\" contextual menu action for the current selected set of\n                files.</li>\n"
        + "            <li>Drop files in the \"Main Files\" logical folder in the project.</li>\n"
        + "            <li>Use the \"Add to Main Files\" contextual menu action on a file that you want to mark\n                as Main file.</li>\n"
        + "            <li>Use the \"Add Files\" contextual menu action available on the \"Main File\" logical\n                folder.</li>\n"
        + "        </ul>\n"
        + "        <p style=\"margin: 5px 2px 2px 2px;\"><b>Best practices defining Main Files:</b></p>\n"
        + "        <ul "+mainFeatures+">\n"
        + "            <li>Add only the top level files, the ones that are the roots of the trees of modules.</li>\n"
        + "            <li>Keep the file set to a minimum. Do not add standalone files (the ones that do not\n                refer other files). Adding too many files may affect performance.</li>\n"
        + "        </ul>\n" 
        + "    </body>\n" 
        + "</html>";
    // For the restricted distribution the whole text is replaced. It drops the list of module
    // types and the content completion bullet, and it speaks of searching and renaming IDs instead
    // of components.
    if(ComponentsValidatorProvider.isRestrictedDistribution()) {
      newHeight = 420;
       text = "<html>\n"
          + "    <body>\n"
          + "        <p style=\"margin: 5px 2px 2px 2px;\">The <b>Main Files</b> concept simplifies the\n"
          + "            configuration and development of XML projects. Generally, a <i>main file</i> means the             root of a tree of modules. The main files are defined at project\n"
          + "            level and are automatically used by &lt;oXygen/&gt; to determine the context for several\n"
          + "            operations such as validation, content-completion, refactoring or search.<br>            Only the modules referred with XInclude and external entities are handled by the main files support.            </p>\n"
          + "        <p style=\"margin: 5px 2px 2px 2px;\"><b>Benefits:</b></p>\n"
          + "        <ul "+mainFeatures+">\n"
          + "            <li><i>Validating</i> a module in the context it is used from. When a module is\n"
          + "                validated, &lt;oXygen/&gt; will automatically identify the main files that refer that\n"
          + "                module and validate all of them.</li>\n"
          + "            <li><i>Search and refactoring actions</i>, like search ID or rename ID\n"
          + "                operate on the scope defined by the current module's main files.</li>\n"
          + "        </ul>\n"
          + "        <p style=\"margin: 5px 2px 2px 2px;\"><b>How to define the Main Files:</b></p>\n"
          + "        <ul "+mainFeatures+">\n"
          + "            <li>Use the \"Detect Main Files\" contextual menu action for the current selected set of\n                files.</li>\n"
          + "            <li>Drop files in the \"Main Files\" logical folder in the project.</li>\n"
          + "            <li>Use the \"Add to Main Files\" contextual menu action on a file that you want to mark\n                as Main file.</li>\n"
          + "            <li>Use the \"Add Files\" contextual menu action available on the \"Main File\" logical\n                folder.</li>\n"
          + "        </ul>\n"
          + "        <p style=\"margin: 5px 2px 2px 2px;\"><b>Best practices defining Main Files:</b></p>\n"
          + "        <ul "+mainFeatures+">\n"
          + "            <li>Add only the top level files, the ones that are the roots of the trees of modules.</li>\n"
          + "            <li>Keep the file set to a minimum. Do not add standalone files (the ones that do not\n                refer other files). Adding too many files may affect performance.</li>\n"
          + "        </ul>\n" 
          + "    </body>\n" 
          + "</html>";
    }
     
    // Editing is disabled so the pane only displays text, although it still delivers hyperlink
    // events.
    HtmlEditorPane component = new HtmlEditorPane("text/html", "", true);
    component.setEditable(false);
    component.setText(text);
    // After setText the caret would sit at the end of the document, which would scroll the view to
    // the bottom; moving it to 0 opens the dialog at the top of the text.
    component.setCaretPosition(0);
    // setCursor inside this anonymous listener resolves to the dialog's own setCursor, because
    // HyperlinkListener has no such method, so the hand cursor is applied to the whole dialog
    // window.
    component.addHyperlinkListener(new HyperlinkListener() {
      /**
       * Handle an event on the hyperlink.
       * @param e The event.
       */
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // ENTERED and EXITED are paired: the hand cursor is set when the pointer enters a link and
        // the default cursor is restored when it leaves.
        if (HyperlinkEvent.EventType.ENTERED.equals(e.getEventType())) {
          setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        if (HyperlinkEvent.EventType.EXITED.equals(e.getEventType())) {
          setCursor(Cursor.getDefaultCursor());
        }
        if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
          // getDescription returns the href as written in the HTML, so the link text reaches
          // DocumentOpener even when it could not be turned into a URL.
          DocumentOpener.open(e.getDescription(), false);
        }
      }
    });
    
    // The pane is wrapped in a ScrollPanel so that long text scrolls instead of stretching the
    // dialog.
    contentPane.add(new ScrollPanel(component), gridBagConstraints);
    getContentPane().add(contentPane);
    // The size is fixed explicitly rather than computed by packing. The width is always 650, and
    // the height is 470 for the full text or 420 for the restricted text.
    setSize(650, newHeight);
  }
  
  /**
   * Key of the help page shown for this dialog.
   */
  @Override
  public String getHelpPageID() {
    return "defining_main_files";
  }
}
