/*
 * An abstract Swing dialog for choosing a reference type and building reference entries from it.
 * The dialog shows a type combo above a tabbed pane of ReferencePanel tabs: Target, Keys,
 * Attributes, Metadata and Profiling. Picking a type sends it to the shared ReferenceEditor, then
 * calls the subclass hook, then refreshes the Target and Attributes tabs. OK validates each panel
 * in tab order and turns the editor's files or hrefs into TopicRefEntry objects for
 * topicRefHandler. OK and Cancel both close the editor and call finish on every panel; hiding the
 * dialog drops the conditions context and options.
 */
package ro.dalvetec.ecss.dita.reference.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.conditions.ConditionsContext;
import ro.dalvetec.ecss.conditions.ConditionsOptions;
import ro.dalvetec.ecss.contentcompletion.CompletionContext;
import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.dita.mapeditor.actions.MapNodeOperations;
import ro.dalvetec.ecss.dita.reference.dialog.editor.ReferenceEditor;
import ro.dalvetec.ecss.dita.reference.dialog.editor.ReferenceEditorImpl;
import ro.dalvetec.ecss.dita.reference.dialog.editor.ReferenceException;
import ro.dalvetec.ecss.dita.reference.dialog.tabs.KeysTab;
import ro.dalvetec.ecss.dita.reference.dialog.tabs.MetadataTab;
import ro.dalvetec.ecss.dita.reference.dialog.tabs.ProfilingTab;
import ro.dalvetec.ecss.dita.reference.dialog.tabs.ReferencePanel;
import ro.dalvetec.ecss.dita.reference.dialog.tabs.TabEnableListener;
import ro.dalvetec.ecss.dita.reference.dialog.tabs.TargetTab;
import ro.dalvetec.ecss.dita.reference.dialog.tabs.attributes.AttributesTab;
import ro.dalvetec.ecss.dita.topic.ref.TopicRefContext;
import ro.dalvetec.ecss.dita.topic.ref.TopicRefEntry;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.exml.Application;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.DelegatingListCellRenderer;

public abstract class ReferenceDialog extends BaseDialog implements ReferenceDialogHost, ReferenceDialogContext {

  /**
   * Default inset.
   */
	private static final int DEFAULT_INSET = 5;

	/**
	 * Logger for logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ReferenceDialog.class.getName());

	protected JTabbedPane tabbedPane;

	/**
	 * Holds the CIElement types installed by setElements. Its selection drives editor.setType and
	 * is read by isMapReference and validateTabs.
	 */
	protected JComboBox typeCombo;

	/**
	 * Tag name given to new entries. validateTabs overwrites it from the combo selection, and
	 * setElements uses it as the lookup key when no href is given.
	 */
	protected String qName;

	protected JLabel typeLabel;

	/**
	 * Base for making multi-file hrefs relative in applyReference; it is also passed to
	 * HrefAttributes.addAttributes.
	 */
	protected URL baseUrl;

	protected CompletionContext contentCompletion;

  protected AuthorDocumentController2 editorContext;

	/**
	 * Receives the entries built by addReferences, so it must be set before a reference can be
	 * applied.
	 */
	protected TopicRefContext topicRefHandler;

	protected Object pendingValue;

	protected int mode;

	/**
	 * isEditable returns the inverse of this flag.
	 */
	protected boolean readOnly;

	protected boolean copyMode;

	/**
	 * Listeners notified when a tab is enabled or disabled.
	 */
	private List<TabEnableListener> tabListeners;

	/**
	 * The conditions context, released when the dialog is hidden.
	 */
	protected ConditionsContext actionContext;

	/**
	 * The conditions options, released when the dialog is hidden.
	 */
	protected ConditionsOptions contentCompletionOptions;

	/**
	 * The "Target" tab
	 */
	private TargetTab targetTab;

	/**
	 * The Attributes tab
	 */
	private AttributesTab attributesTab;

	/**
	 * The project URL, if any.
	 */
	private URL projectUrl;

	/**
	 * The implementation of the content completion editor interface.
	 */
	protected final ReferenceEditor editor = new ReferenceEditorImpl();

	/**
	 * Uses a two-row GridBag layout. Row 0 holds the label and the combo, which takes all extra
	 * width because its weightx is 1. Row 1 holds the tabbed pane, which spans both columns and
	 * fills both directions.
	 */
	protected ReferenceDialog(boolean b, int type) {
		super(b, type);

		String text;
		final Container container = getContentPane();
		container.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		int gridY = 0;
		gbc.gridx = 0;
		gbc.gridy = gridY;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		text = messages.getString("Reference_type");
		text += ":";
		typeLabel = new JLabel(text);
		container.add(typeLabel, gbc);

		gbc.gridx++;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.weightx = 1;
		gbc.insets.left = DEFAULT_INSET;
		typeCombo = new JComboBox();
		typeCombo.setEditable(false);
		container.add(typeCombo, gbc);

		// Acts only on SELECTED events, so the DESELECTED event for the old item is ignored. The
		// editor's type is set before onTypeSelected and updateTabs run, so both see the new type.
		// The listener uses tabbedPane, which is assigned further down, so no selection may happen
		// before that assignment.
		typeCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (ItemEvent.SELECTED == e.getStateChange()) {
					CIElement newElem = (CIElement) typeCombo.getSelectedItem();
					editor.setType(newElem);
					// The check uses the DITA class token with its surrounding spaces; a keydef
					// type jumps straight to the Keys tab.
					if (newElem != null && DitaSupport.hasClass(newElem, " mapgroup-d/keydef ")) {
						tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(messages.getString("Keys")));
					}
					onTypeSelected(newElem);
					updateTabs(newElem);
				}
			}
		});

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(16, 0, 0, 0);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		// setSelectedIndex activates the ReferencePanel before Swing switches to it, so the index
		// must be valid. indexOfTab gives -1 for an unknown title, and getComponentAt then throws.
		tabbedPane = new JTabbedPane() {
			@Override
			public void setSelectedIndex(int index) {
				Component comp = getComponentAt(index);
				if (comp instanceof ReferencePanel) {
					((ReferencePanel) comp).activate();
				}
				super.setSelectedIndex(index);
			}

			@Override
			public void setEnabledAt(int index, boolean enabled) {
				// The tab's label component is enabled or disabled along with the tab. Each
				// listener gets the label text, which is the localized title, not the message key.
				super.setEnabledAt(index, enabled);

				Component comp = getTabComponentAt(index);
				if (comp != null) {
					comp.setEnabled(enabled);
					if (comp instanceof JLabel && tabListeners != null) {
						// notify tab listener
						JLabel label = (JLabel) comp;
						for (TabEnableListener l : tabListeners) {
							l.onTabEnabled(label.getText(), enabled);
						}
					}
				}
			}
		};

		// Tabs on top on Mac OS, on the left elsewhere
		tabbedPane.setTabPlacement(PlatformDetector.isMacOS() ? JTabbedPane.TOP : JTabbedPane.LEFT);

		// Each tab is added under its localized title, and that title stays stored, so
		// indexOfTab(messages.getString(key)) still finds it after the label component replaces
		// the header.
		targetTab = new TargetTab(tabbedPane, this);
		tabbedPane.addTab(messages.getString("Target"), targetTab);
		tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(targetTab), createTabLabel(messages.getString("Target")));

		KeysTab keysTab = new KeysTab(this);
		tabbedPane.addTab(messages.getString("Keys"), keysTab);
		tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(keysTab), createTabLabel(messages.getString("Keys")));

		attributesTab = new AttributesTab(this);
		tabbedPane.addTab(messages.getString("Attributes"), attributesTab);
		tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(attributesTab), createTabLabel(messages.getString("Attributes")));

		MetadataTab metadataTab = new MetadataTab(this);
		tabbedPane.addTab(messages.getString("Metadata"), metadataTab);
		tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(metadataTab), createTabLabel(messages.getString("Metadata")));
		
		ProfilingTab profilingTab = new ProfilingTab(this, false);
		tabbedPane.addTab(messages.getString("Profiling"), profilingTab);
		tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(profilingTab), createTabLabel(messages.getString("Profiling")));

		container.add(tabbedPane, gbc);

		// Limits pack() to at least 650 by 600 and at most 650 high.
		setMinimumHeightForPack(600);

		setMinimumWidthForPack(650);

		setMaximumHeightForPack(650);

		pack();
	}


	/**
	 * Called from the combo listener after editor.setType and before updateTabs.
	 */
	protected abstract void onTypeSelected(CIElement newElem);

	/**
	 * Update all tabs for this CI element.
	 *
	 * @param ciElement The CI element selected, update using its context.
	 */
	protected void updateTabs(CIElement ciElement) {
		// Only the Target and Attributes tabs react to a type change here; the other tabs are not
		// told.
		targetTab.updateFor(ciElement);
		attributesTab.updateFor(ciElement);
	}

	/**
	 * Create a label for a tab's title.
	 *
	 * @param title The title to display in the label.
	 *
	 * @return The label that can be used as tab component.
	 */
	private static JLabel createTabLabel(String title) {
		JLabel label = new JLabel(title);
		// Compute an empty border holder - gaps around the label
		label.setBorder(BorderUtil.createEmptyBorder(DEFAULT_INSET, DEFAULT_INSET, DEFAULT_INSET, DEFAULT_INSET));
		return label;
	}

	/**
	 * If validation throws, its message is shown and saveRef stays false, so the dialog stays open
	 * and nothing is finished. Only a fully valid and applied reference closes the dialog and
	 * releases the editor and the panels.
	 */
	@Override
	public void doOk() {
		boolean saveRef = false;
		try {
			saveRef = validateTabs();
		} catch (ReferenceException e) {
			Application.getInstance().showErrorMessage(e.getMessage());
		}

		if (saveRef) {
			super.doOk();

			// Dispose object used for making content completion when the user click ok.
      editor.closeEditor();
			int tabCount = tabbedPane.getTabCount();
			// Notify the panels that the reference dialog is no longer visible.
			for (int i = 0; i < tabCount; i++) {
				// Every tab component is cast to ReferencePanel, so any tab added later must be
				// one.
				ReferencePanel refPanel = (ReferencePanel) tabbedPane.getComponentAt(i);
				refPanel.finish();
			}
		}
	}

	/**
	 * Closes without validating or applying anything, but it still releases the editor and
	 * finishes every panel, as OK does.
	 */
	@Override
	public void doCancel() {
		super.doCancel();
		
    // Dispose object used for making content completion when the user click cancel.
    editor.closeEditor();

		int tabCount = tabbedPane.getTabCount();
		// Notify the panels that the reference dialog is no longer visible.
		for (int i = 0; i < tabCount; i++) {
			ReferencePanel refPanel = (ReferencePanel) tabbedPane.getComponentAt(i);
			refPanel.finish();
		}
	}

	/**
	 * Runs the same validation and apply step as OK, so valid content is added to the document. It
	 * ignores the result and leaves the dialog open without closing the editor or finishing the
	 * panels.
	 */
	@Override
	public void doOther() {
		try {
			validateTabs();
		} catch (ReferenceException e) {
			Application.getInstance().showErrorMessage(e.getMessage());
		}
	}

	/**
	 * Try to validate the editor panels.
	 *
	 * @return <code>true</code> if all the panels are valid.
	 * @throws ReferenceException When the reference cannot be applied.
	 */
	private boolean validateTabs() throws ReferenceException {
		// With no tabs, ok stays false and nothing is applied. Panels are checked in tab order and
		// the loop stops at the first invalid one. For example, if Keys at index 1 fails,
		// Attributes, Metadata and Profiling are not validated.
		boolean ok = false;
		ReferencePanel refTab;
		int tabCount = tabbedPane.getTabCount();
		for (int i = 0; i < tabCount; ++i) {
			refTab = (ReferencePanel) tabbedPane.getComponentAt(i);
			ok = refTab.validateContent();
			if (!ok) {
				break;
			}
		}

		if (ok) {
			// qName changes only when the combo is visible and has a selection; otherwise the
			// value set earlier is kept.
			if (typeCombo.isVisible()) {
				CIElement refType = (CIElement) typeCombo.getSelectedItem();
				if (refType != null) {
					qName = refType.getQName();
				}
			}

			applyReference();

		}

		return ok;
	}

	/**
	 * A map type writes its reference into "mapref" and any other type into "href". The
	 * multiple-file path runs only for more than one file; one file or none uses
	 * editor.getHrefs().
	 */
	protected void applyReference() throws ReferenceException {
		String tagName = qName;

		File[] files = editor.getFiles();
		String attrName = isMapReference() ? "mapref" : "href";
		if (files != null && files.length > 1) {
			// multiple references
			List<String> allFiles = new ArrayList<String>();
			// Only regular files are kept, and each is made relative to baseUrl. A malformed URL
			// is skipped after a debug log. For example, three selected files with one directory
			// give two entries; if none survive, nothing is added.
			for (int i = 0; i < files.length; ++i) {
				File file = files[i];
				if (file.isFile()) {
					try {
						// Make each file reference relative to the base URL
						URL href = URLUtil.correct(file);
						allFiles.add(href == null ? null : URLUtil.correctAndMakeRelative(baseUrl, href, true, false));
					} catch (MalformedURLException e) {
						if (logger.isDebugEnabled()) {
							logger.debug(e.toString(), e);
						}
					}
				}
			}

			if (!allFiles.isEmpty()) {
				addReferences(tagName, attrName, allFiles.toArray(new String[] {}));
			}
		} else {
			addReferences(tagName, attrName, editor.getHrefs());
		}

	}

	/**
	 * Is relative the reference.
	 *
	 * @return <code>true</code> subclasses which requires relative href in case single selection.
	 */
	protected boolean isRelativeHref() {
		// Passed to HrefAttributes.addAttributes for every href; subclasses override it to request
		// relative hrefs.
		return false;
	}

	/**
	 * Returns false when the selection is null or not a CIElement.
	 */
	protected boolean isMapReference() {
		boolean result = false;
		Object selItem = typeCombo.getSelectedItem();
		if (selItem instanceof CIElement){
			result = DitaSupport.isMapRef((CIElement) selItem);
		}
		return result;
	}

	/**
	 * Builds one entry per href, and all entries share the same tag name and scope. The
	 * href-derived attributes are put first, then the editor's attributes are added and overwrite
	 * equal keys. With no target element, no href attributes are added at all.
	 */
	protected void addReferences(String refType, String attrName, String... hrefs) throws ReferenceException {
		List<TopicRefEntry> entries = new ArrayList<TopicRefEntry>();
		String scope = editor.getScope();
		final int len = hrefs.length;
		for (String href : hrefs) {
			LinkedHashMap<String, String> attrs = new LinkedHashMap<String, String>();
			CIElement type = editor.getTargetElement();
			if (type != null) {
			  HrefAttributes.addAttributes(attrName, href,
			      attrs, type, baseUrl, isRelativeHref());
			}
			LinkedHashMap<String, String> otherAttrs = editor.getAttributes();
			// When more than one href is added and the href attributes already carry "keys", the
			// editor's "keys" is removed so it cannot overwrite the computed value.
			if (len > 1 && attrs.get("keys") != null) {
				otherAttrs.remove("keys");
			}
			attrs.putAll(otherAttrs);
			entries.add(new TopicRefEntry(refType, attrs, scope));
		}

		if (!entries.isEmpty()) {
			topicRefHandler.addEntries(entries.toArray(new TopicRefEntry[] {}));
		}
	}

	/**
	 * Set CI elements.
	 *
	 * @param contentCompletion The content completion context.
	 * @param editorContext The editor context.
	 * @param href The name of the type to select.
	 * @param refTypes The reference types to present.
	 */
	protected void setElements(CompletionContext contentCompletion, AuthorDocumentController2 editorContext, String href,
	    CIElement[] refTypes) {
		// Null or empty types leave the combo, its selection and its renderer unchanged.
		if (refTypes == null || refTypes.length == 0) {
			return;
		}
		typeCombo.setModel(new DefaultComboBoxModel(refTypes));
		// Clearing the selection first means a failed lookup leaves no type selected, rather than
		// the model's default first entry. A successful setSelectedItem then fires the SELECTED
		// event, which sets up the editor and the tabs.
		typeCombo.setSelectedItem(null);
		CIElement comboItem = ReferenceTab.findElement(refTypes, (href == null) ? qName : href);
		if (comboItem != null) {
			typeCombo.setSelectedItem(comboItem);
		}

		targetTab.setTargetName(href);

		// Wraps the current renderer and only replaces the text with the label for the type's
		// qualified name; a type with a null name is shown as "topicref".
		typeCombo.setRenderer(new DelegatingListCellRenderer(typeCombo.getRenderer()) {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			    boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof CIElement) {
					CIElement comboElement = (CIElement) value;
					String elemName = comboElement.getQName();
					if (elemName == null) {
						// Fall back to topicref
						elemName = "topicref";
					}
					label.setText(MapNodeOperations.getLabel(elemName));
				}
				return label;
			}
		});
	}

	@Override
  public AuthorDocumentController2 getEditorContext() {
	  return editorContext;
  }

  @Override
  public URL getBaseUrl() {
    return baseUrl;
  }

  @Override
  public CompletionContext getContentCompletion() {
    return contentCompletion;
  }

  @Override
  public ConditionsContext getActionContext() {
    return actionContext;
  }

  @Override
  public ConditionsOptions getContentCompletionOptions() {
    return contentCompletionOptions;
  }


  @Override
  public Object getPendingValue() {
    return pendingValue;
  }


  /**
   * @return the editor
   */
  @Override
  public ReferenceEditor getEditor() {
    return editor;
  }


  @Override
  public ReferenceDialogHost getDialogHost() {
    return this;
  }

  @Override
  public AuthorElement[] getAuthorElements() {
    // Not used.
    return null;
  }

  @Override
  public int getMode() {
    return mode;
  }

  /**
   * Get a summary of the dialog content.
   *
   * @param hashedTags <code>true</code> to also list all the available types.
   *
   * @return the summary as a string
   */
  public String dumpState(boolean hashedTags) {
    StringBuilder sb = new StringBuilder();
    Object type = typeCombo.getSelectedItem();
    sb.append("Type: ").append(type).append("\n");

    if (hashedTags) {
      int sz = typeCombo.getModel().getSize();
      for (int i = 0; i < sz; ++i) {
        sb.append("       [").append(typeCombo.getModel().getElementAt(i)).append("]\n");
      }
    }

    int tabCount = tabbedPane.getTabCount();
    for(int i = 0; i < tabCount; ++i) {
      ReferencePanel refPanel = (ReferencePanel)tabbedPane.getComponentAt(i);
      boolean enabled = tabbedPane.isEnabledAt(i);
      sb.append(tabbedPane.getTitleAt(i)).append(" Tab ")
      .append(enabled ? "" : "DISABLED").append("\n");
      if (enabled) {
        tabbedPane.setSelectedIndex(i);
        refPanel.dump(sb, hashedTags);
      }
    }
    return sb.toString();
  }

  /**
   * Walks the tabs the same way as dumpState and has the same tab-selection side effect, but does
   * not list the types.
   */
  public String describe() {
    StringBuilder sb = new StringBuilder();
    Object type = typeCombo.getSelectedItem();
    sb.append("Type: ").append(type).append("\n");

    int tabCount = tabbedPane.getTabCount();
    for(int i = 0; i < tabCount; ++i) {
      ReferencePanel refPanel = (ReferencePanel)tabbedPane.getComponentAt(i);
      boolean enabled = tabbedPane.isEnabledAt(i);
      sb.append(tabbedPane.getTitleAt(i)).append(" Tab ")
      .append(enabled ? "" : "DISABLED").append("\n");
      if (enabled) {
        tabbedPane.setSelectedIndex(i);
        refPanel.describe(sb);
      }
    }
    return sb.toString();
  }

  @Override
  public JTabbedPane getTabbedPane() {
    return tabbedPane;
  }

  @Override
  public boolean isEditable() {
    return !readOnly;
  }

  /**
   * The key is a message key. Its localized title must name an existing tab, or the index is -1
   * and getComponentAt throws.
   */
  @Override
  public void selectTab(String key) {
    int tabIndex = tabbedPane.indexOfTab(messages.getString(key));
    tabbedPane.setSelectedIndex(tabIndex);
  }

  @Override
  public void setTabEnabled(String key, boolean isEnabled) {
    // Don't update anything!
  }

  /**
   * Add an tab enable listener.
   *
   * @param listener The listener to add.
   */
  @Override
  public void addTabListener(TabEnableListener listener) {
    // The list is created on first use, which is why setEnabledAt checks it for null. The same
    // listener added twice is notified twice.
    if(tabListeners == null) {
      tabListeners = new ArrayList<TabEnableListener>();
    }
    tabListeners.add(listener);
  }


  /**
   * Set the visibility of the dialog.
   *
   * @param visible <code>true</code> to show the dialog.
   */
  @Override
  public void setVisible(boolean visible) {
    // The file chooser directory is reset only when the project URL differs from the one last
    // seen. On the first show, projectUrl is null, so a null project URL also counts as unchanged.
    // An IndexOutOfBoundsException from the chooser is logged and showing goes on.
    if(visible) {
      // Always recompute the current directory of the file chooser in case the project changed
      if(!Equaler.verifyEquals(projectUrl, Application.getInstance().getProjectURL())) {
        projectUrl = Application.getInstance().getProjectURL();
        File projectFile = URLUtil.getCanonicalFileFromFileUrl(projectUrl);
        if(projectFile != null && projectFile.getParentFile() != null) {
          try {
            targetTab.getFileChooser().setCurrentDirectory(projectFile.getParentFile());
          } catch (IndexOutOfBoundsException ex) {
            logger.warn(ex.toString(), ex);
          }
        }
      }
    } else {
      // Release the contexts from the dialog when it is hidden.
      actionContext = null;
      contentCompletionOptions = null;
    }
    super.setVisible(visible);
  }


  /**
   * Also selects the Target tab, which activates its panel before it is returned.
   */
  public TargetTab getTargetTab() {
    int tabIndex = tabbedPane.indexOfTab(messages.getString("Target"));
    tabbedPane.setSelectedIndex(tabIndex);
    return (TargetTab) tabbedPane.getComponentAt(tabIndex);
  }

  /**
   * Also selects the Keys tab, which activates its panel before it is returned.
   */
  public KeysTab getKeysTab() {
    int tabIndex = tabbedPane.indexOfTab(messages.getString("Keys"));
    tabbedPane.setSelectedIndex(tabIndex);
    return(KeysTab) tabbedPane.getComponentAt(tabIndex);
  }
}
