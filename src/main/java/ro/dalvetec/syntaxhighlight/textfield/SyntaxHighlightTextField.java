/*
 * A single-line text field that starts with a ContentDocument and a HighlightCaret, and keeps any
 * ComponentBindableDocument bound to itself while it is the field's document. setUI installs
 * SHAquaTextFieldUI on the Mac look and feel or a DefaultTextFieldUI elsewhere. Damaged regions
 * reported through regionWasDamaged are passed on to RegionHighlighter.
 */
package ro.dalvetec.syntaxhighlight.textfield;

import java.awt.event.MouseEvent;

import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.LFDetector;
import ro.dalvetec.document.ComponentBindableDocument;
import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.document.TextComponentHolder;
import ro.dalvetec.syntaxhighlight.HighlightCaret;
import ro.dalvetec.syntaxhighlight.HighlightingComponent;
import ro.dalvetec.syntaxhighlight.RegionHighlighter;
import ro.dalvetec.ui.UndoableTextField;

/**
 * The Syntax Highlight text field.
 *
 */
public class SyntaxHighlightTextField extends UndoableTextField implements TextComponentHolder, HighlightingComponent {
  
  private static final Logger logger = LoggerFactory.getLogger(SyntaxHighlightTextField.class
      .getName());

  /**
   * Constructor.
   */
  public SyntaxHighlightTextField() {
    setDocument(new ContentDocument(null, true));
    
    setCaret(new HighlightCaret(this));
  }
  
  /**
   * @see javax.swing.text.JTextComponent#setUI(javax.swing.plaf.TextUI)
   */
  @Override
  public void setUI(TextUI ui) {
    // A null UI, or one that is already a DefaultTextFieldUI, is installed as given; any other UI
    // is replaced.
    if(ui == null || ui instanceof DefaultTextFieldUI) {
      super.setUI(ui);
    } else {
      if (LFDetector.isMacLF()) {
        // The Aqua UI is loaded by name; on failure the given UI is used.
        TextUI uiToSet = ui;
        try {
          uiToSet = (TextUI)(Class.forName("ro.dalvetec.syntaxhighlight.textfield.SHAquaTextFieldUI").getDeclaredConstructor().
              newInstance());
        } catch (Throwable e) {
          // Catching Throwable also covers errors, not just exceptions, raised while loading or
          // constructing the class.
          logger.warn(e, e);
        }
        super.setUI(uiToSet);
      } else {
        DefaultTextFieldUI defaultTextFieldUI = new DefaultTextFieldUI();
        // shouldUseDefaultUi returns false here; a subclass can override it to change this flag.
        defaultTextFieldUI.setUseDefaultUi(shouldUseDefaultUi());
        super.setUI(defaultTextFieldUI);
      }
    }
  }

  @Override
  public void setDocument(Document document) {
    Document oldDocument = getDocument(); 
    // The old document is unbound before the new one is bound and installed, so a bindable
    // document stays tied to this field only while the field holds it. This also runs for the
    // ContentDocument set by the constructor.
    if(oldDocument instanceof ComponentBindableDocument) {
      ((ComponentBindableDocument)oldDocument).unbind(this);
    }
    if(document instanceof ComponentBindableDocument) {
      ((ComponentBindableDocument)document).bind(this);
    }
    super.setDocument(document);
  }

  /**
   * @see ro.dalvetec.syntaxhighlight.HighlightingComponent#regionWasDamaged(int, int)
   */
  @Override
  public void regionWasDamaged(int offs, int len) {
    try {
      // A BadLocationException, raised when the offset or length falls outside the document, is
      // logged and the damage report is dropped.
      RegionHighlighter.markDamaged(this, offs, len);
    } catch (BadLocationException e) {
      logger.warn(e, e);
    }
  }
  
  @Override
  public boolean processCaretMouseEvent(MouseEvent evt, boolean alwaysPropagate) {
    return false;
  }
  
  @Override
  public boolean canAdjustCaretVisibility() {
    return true;
  }
  
  /**
   * @see ro.dalvetec.document.TextComponentHolder#getTextComponent()
   */
  @Override
  public JTextComponent getTextComponent() {
    return this;
  }
  
  /**
   * Check if this text field should use the default UI for the text field.
   * 
   * @return <code>true</code> if the default text field UI should be used.
   */
  public boolean shouldUseDefaultUi() {
    return false;
  }
}
