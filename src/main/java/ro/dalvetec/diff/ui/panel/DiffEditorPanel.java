package ro.dalvetec.diff.ui.panel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.diff.ui.DiffEditorInterface;
import ro.dalvetec.diff.ui.SimpleDiffEditor;
import ro.dalvetec.diff.ui.ModifiableDiffEditor;
import ro.dalvetec.diff.ui.ModificationListener;
import ro.dalvetec.diff.ui.DiffXmlEditor;
import ro.dalvetec.exml.editor.AlreadyOpenedChecker;
import ro.dalvetec.exml.editor.Editor;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.application.RightEditorScrollLayout;
import ro.dalvetec.ui.application.LeftEditorScrollLayout;

/**
 * Holds a left and a right editor for each of two modes, simple and XML. Each side is a CardLayout
 * panel with one card per mode. The simple cards exist from construction; the XML cards are added
 * on the first switch to XML mode.
 */
public class DiffEditorPanel implements DiffPanelInterface {
    /**
     * <code>Logger</code> object.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DiffEditorPanel.class.getName());
    
    /**
     * Translator.
     */
    protected static final Translator TRANSLATOR = I18nManager.getTranslator();
    
    /**
     * Layout card name for the simple editor.
     */
    private final static String SIMPLE_EDITOR = "simple_editor";
    
    /**
     * Layout card name for the XML editor.
     */
    private final static String XML_EDITOR = "xml_editor";
    
    /**
     * The XML mode left editor.
     */
    private DiffEditorInterface xmlLeftEditor;
    
    /**
     * The XML mode right editor.
     */
    private DiffEditorInterface xmlRightEditor;
    
    /**
     * The simple mode left editor.
     */
    private DiffEditorInterface simpleLeftEditor;

    /**
     * The simple mode right editor.
     */
    private DiffEditorInterface simpleRightEditor;
    
    /**
     * Simple mode flag.
     */
    private boolean simpleMode = false;
    private String leftSystemId;
    private String rightSystemId;
    private CardLayout leftLayout;
    private CardLayout rightLayout;
    private JPanel leftPanel;
    private JPanel rightPanel;
    
    /**
     * I need to know if the simple editors have ever been shown.
     */
    private boolean simpleShown = false;
    
    /**
     * I need to know if the XML editors have ever been created.
     */
    private boolean xmlCreated = false;
    
    private Window owner;
    
    /**
     * Sibling virtual URL checker.
     */
    private final AlreadyOpenedChecker openedChecker = new AlreadyOpenedChecker() {
        /**
         * @see ro.dalvetec.exml.editor.AlreadyOpenedChecker#isAlreadyOpened(ro.dalvetec.exml.editor.Editor,
         *      java.net.URL)
         */
        @Override
        public boolean isAlreadyOpened(Editor editor, URL location) {
            // A location counts as already opened only when the asking editor is the current left
            // or right one and the opposite current editor holds that location. An editor's own
            // location never counts, and neither do the editors of the inactive mode.
            return editor == getLeftEditor()
                            && Equaler.verifyEquals(location, getRightEditor()
                                    .getEditorLocation())
                    || editor == getRightEditor()
                            && Equaler.verifyEquals(location, getLeftEditor()
                                    .getEditorLocation());
        };
    };
    
    /**
     * Constructor.
     * 
     * @param owner The Window owner.
     */
    public DiffEditorPanel(Window owner) {
        this.owner = owner; 
        // Both simple editors share the one checker, so each can see what the other side has open.
        simpleLeftEditor = new SimpleDiffEditor(true, openedChecker);
        configureScrollPane(simpleLeftEditor.getEditorPageScrollPane(), true);

        simpleRightEditor = new SimpleDiffEditor(true, openedChecker);
        configureScrollPane(simpleRightEditor.getEditorPageScrollPane(), false);
        
        leftLayout = new CardLayout();
        leftPanel = new JPanel(leftLayout);
        leftPanel.add(simpleLeftEditor.getHostComponent(), SIMPLE_EDITOR);

        rightLayout = new CardLayout();
        rightPanel = new JPanel(rightLayout);
        rightPanel.add(simpleRightEditor.getHostComponent(), SIMPLE_EDITOR);
        
        try {
            // Both sides start on the same localized "Untitled.xml" location. A malformed URL is
            // logged and construction still completes.
            URL untitledURL = createUntitledUrl();
            simpleLeftEditor.setLoadedURL(untitledURL);
            simpleRightEditor.setLoadedURL(untitledURL);
        } catch (MalformedURLException ex) {
            LOGGER.error(ex, ex);
        }
    }
    
    /**
     * Configure the scroll pane.
     * 
     * @param scrollPane The pane to configure.
     * @param editorSide <code>true</code> if its the left, <code>false</code> for right.
     */
    public void configureScrollPane(ScrollPanel scrollPane, boolean editorSide) { 
            
        // Left and right panes get mirrored scroll layouts.
        if (editorSide){
            scrollPane.setLayout(new LeftEditorScrollLayout());
        } else {
            scrollPane.setLayout(new RightEditorScrollLayout());
        }
        scrollPane.setBorder(BorderUtil.createBorder(Color.LIGHT_GRAY));
        
        // Scroll bars are always shown, so both panes keep the same viewport size whether or not
        // their content overflows.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    }
    
    /**
     * @return A new bogus "Untitled.xml" location.
     * @throws MalformedURLException 
     */
    private URL createUntitledUrl() throws MalformedURLException {
        // A relative file named from the translated "Untitled" text; nothing is read from or
        // written to it here.
        return URLUtil.correct(new File(TRANSLATOR.getString("Untitled") + ".xml"));
    }

    /**
     * @see ro.dalvetec.diff.ui.panel.DiffPanelInterface#getLeftEditor()
     */
    @Override
    public DiffEditorInterface getLeftEditor() {
        // simpleMode starts false while the XML editors are null, so until setSimpleMode is called
        // this and getRightEditor return null.
        return simpleMode? simpleLeftEditor : xmlLeftEditor;
    }

    /**
     * @see ro.dalvetec.diff.ui.panel.DiffPanelInterface#getRightEditor()
     */
    @Override
    public DiffEditorInterface getRightEditor() {
        return simpleMode? simpleRightEditor : xmlRightEditor;
    }

    /**
     * @return The panel holding the left editors.
     */
    public JPanel getLeftPanel() {
        return leftPanel;
    }

    /**
     * @return The panel holding the right editors.
     */
    public JPanel getRightPanel() {
        return rightPanel;
    }

    /**
     * Switches between the simple editors and the XML editors,
     * creating the XML editors the first time they are needed.
     * 
     * @param simple <code>true</code> to show the simple editors.
     */
    public void setSimpleMode(boolean simple) {
        // The flag is set before the XML editors are built, so the getters already return them
        // while they are created.
        this.simpleMode = simple;
        if (simple) {
            simpleShown = true;
            leftLayout.show(leftPanel, SIMPLE_EDITOR);
            rightLayout.show(rightPanel, SIMPLE_EDITOR);
        } else {
            // Did we need to create the editors?
            if (!xmlCreated) {
                // A non-Frame owner, such as a Dialog, gives the XML editors a null frame.
                Frame frame = owner instanceof Frame ? (Frame) owner : null;
                xmlLeftEditor = new DiffXmlEditor(frame, openedChecker);
                configureScrollPane(xmlLeftEditor.getEditorPageScrollPane(), true);
                // Listeners on the simple editors are copied once, when the XML editors are
                // created. Listeners added to the simple editors later reach only the simple
                // editors.
                if (simpleLeftEditor instanceof ModifiableDiffEditor) {
                    List modificationListeners = ((ModifiableDiffEditor)simpleLeftEditor).getModificationListeners();
                    if(modificationListeners != null){
                        Iterator it = modificationListeners.iterator();
                        while(it.hasNext()){
                            xmlLeftEditor.addModificationListener((ModificationListener )it.next());
                        }
                    }
                }
                
                xmlRightEditor = new DiffXmlEditor(frame, openedChecker);
                configureScrollPane(xmlRightEditor.getEditorPageScrollPane(), false);
                
                if (simpleRightEditor instanceof ModifiableDiffEditor) {
                    List modificationListeners = ((ModifiableDiffEditor)simpleRightEditor).getModificationListeners();
                    if(modificationListeners != null){
                        Iterator it = modificationListeners.iterator();
                        while(it.hasNext()){
                            xmlRightEditor.addModificationListener((ModificationListener )it.next());
                        }
                    }
                }
                    
                leftPanel.add(xmlLeftEditor.getHostComponent(), XML_EDITOR);
                rightPanel.add(xmlRightEditor.getHostComponent(), XML_EDITOR);
                // Unlike in the constructor, a malformed URL here is ignored without logging.
                try {
                    URL untitledURL = createUntitledUrl();
                    xmlRightEditor.setLoadedURL(untitledURL);
                    xmlLeftEditor.setLoadedURL(untitledURL);
                } catch (MalformedURLException ex) {
                    // Ignore it. It's ok to ignore it
                }
                
                
                // Applies system IDs that were set while the XML editors did not yet exist.
                updateSystemIds();
                // Set only after everything above has run, so if creation throws, the next switch
                // to XML mode builds the editors again.
                xmlCreated = true;
                
            }
            leftLayout.show(leftPanel, XML_EDITOR);
            rightLayout.show(rightPanel, XML_EDITOR);
        }
    }

    /**
     * Sets the system IDs reported for the left and right editors.
     * 
     * @param leftSystemId The left system ID.
     * @param rightSystemId The right system ID.
     */
    public void setSystemIds(String leftSystemId, String rightSystemId) {
        // May be called before the XML editors exist; the values are kept and applied when those
        // editors are created.
        this.leftSystemId = leftSystemId;
        this.rightSystemId = rightSystemId;
        updateSystemIds();
    }
    
    /**
     * Update the system IDs.
     */
    private void updateSystemIds() {
        setSystemId(simpleLeftEditor, leftSystemId);
        setSystemId(xmlLeftEditor, leftSystemId);
        setSystemId(simpleRightEditor, rightSystemId);
        setSystemId(xmlRightEditor, rightSystemId);
    }

    /**
     * Sets the reported results system ID on the editor, if it exists.
     *
     * @param editor Editor to set the system ID on.
     * @param systemID The system ID.
     */
    private static void setSystemId(DiffEditorInterface editor, String systemID) {
        // The XML editors stay null until the first switch to XML mode.
        if(editor != null){
            editor.setReportedResultsSystemId(systemID);
        }
    }

    /**
     * Return the simpleShown field.
     * 
     * @return The simpleShown.
     */
    public boolean isSimpleShown() {
        // Stays true once simple mode has been shown, even after switching back to XML mode.
        return simpleShown;
    }

    /**
     * Return the created field.
     *
     * @return The created.
     */
    public boolean isXmlCreated() {
        return xmlCreated;
    }

    /**
     * Return if we are in SimpleMode.
     *
     * @return True if in simple mode.
     */
    public boolean isSimpleMode() {
      return simpleMode;
    }

}
