/*
 * Shows the configured document types in a table with a row of buttons to enable or disable all,
 * create, edit, duplicate, extend and delete entries, and keeps those buttons in step with the
 * selection. Both the model subclass and a table-model listener call updateEnableAllButton, which
 * recomputes the shared allEnabled flag that the toggle button later flips. Create, edit,
 * duplicate and extend go through DocumentTypeDialog, with ExtensionResolver for extension types.
 * Each accepted result is added to the model, then the table is refreshed, then the new row is
 * selected. Before an edit or delete, the row's storage file is checked for write access, add-on
 * installation and script form, and the user is warned or offered another path. Callers load the
 * types with setDocumentTypes and read them back with getDocumentTypes.
 */
package ro.dalvetec.exml.options.frameworks2;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.addons.AddonsRegistry;
import ro.dalvetec.exml.addons.ExtensionInfo;
import ro.dalvetec.exml.addons.install.AddonsInstaller;
import ro.dalvetec.exml.addons.install.filter.ExtensionFilter;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.persistance.ExtensionResolver;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.exml.options.frameworks.FrameworkDescriptor;
import ro.dalvetec.exml.options.frameworks.FrameworkDescriptorLoader;
import ro.dalvetec.exml.plugin.PluginAdditionalFrameworksProvider;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.IconAwareButton;
import ro.dalvetec.ui.application.MessageOptionPane;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.application.action.ActionItem;
import ro.dalvetec.xml.DocumentTypeUtil;

/**
 * Document types panel.
 *
 */
public class DocumentTypesPanel extends JPanel{

  /** Message translator. */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * Document types model.
   */
  private DocumentTypeModel documentTypes;
  /**
   * The document types table.
   */
  private DocumentTypesTable table;
  /**
   * The button to enable or disable all document types.
   */
  private JButton enableAllButton = new IconAwareButton(messages.getString("Enable_all"));
  /**
   * <code>true</code> if all document types are enabled.
   */
  private boolean allEnabled = false;

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(DocumentTypesPanel.class.getName());

  /**
   * Constructor.
   */
  public DocumentTypesPanel(){
    // The layout has two rows: the table's scroll pane on top, spanning two columns and taking all
    // spare space, and the button panel below, which only stretches horizontally.
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    // Only changes reported with index 0 recompute the toggle button's label; every change still
    // goes through the base model handling first.
    documentTypes = new DocumentTypeModel(){
      @Override
      public void onChange(Object oldObject, Object newObject, int index){
        super.onChange(oldObject, newObject, index);
        if (index == 0){
          updateEnableAllButton();
        }
      }
    };
    table = new DocumentTypesTable();
    // The model must be set here, because the table-model listener registered further down is
    // attached through table.getModel() and so listens to this same instance.
    table.setModel(documentTypes);
    ScrollPanel scrollPane = new ScrollPanel(table);
    scrollPane.setPreferredSize(new Dimension(200,200));

    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.fill = GridBagConstraints.BOTH;
    // weighty 1 gives all extra height to the table; the button panel row below sets weighty to 0
    // so it keeps its natural height.
    gbc.weighty = 1;
    gbc.weightx = 1;
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(5, 2, 5, 2);
    add(scrollPane, gbc);

    // Panel - and sub-panel - for the document types add, edith and delete buttons
    JPanel buttonPanel = new JPanel(new GridBagLayout());
    GridBagConstraints buttonGbc = new GridBagConstraints();
    // The enable|disable all button
    enableAllButton.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e){
        // Relies on allEnabled as last computed by updateEnableAllButton: with three types and one
        // disabled, allEnabled is false, so a click enables all three.
        setAllEnabled(!allEnabled);
      }
    });
    buttonGbc.gridx = 0;
    buttonGbc.gridy = 0;
    buttonGbc.anchor = GridBagConstraints.WEST;
    buttonPanel.add(enableAllButton, buttonGbc);
    // The toolbar buttons
    buttonGbc.gridx++;
    buttonGbc.fill = GridBagConstraints.HORIZONTAL;
    buttonGbc.weightx = 1;
    // The glue sits in column 1 with weightx 1, so it absorbs all spare width: the toggle stays at
    // the left and the remaining buttons are pushed to the right.
    buttonPanel.add(Box.createHorizontalGlue(), buttonGbc);
    final JButton newButton = new IconAwareButton(messages.getString("New"));
    newButton.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e){
        // A null base type and null directories open the dialog for a brand-new type, with all
        // current types passed as neighbours; a null result leaves the model unchanged.
        DocumentTypePO newDT = DocumentTypeDialog.getInstance()
            .editDocumentType(null, documentTypes.getAllDocumentTypes(), null, null, false);
        if (newDT != null) {
          documentTypes.addDocumentType(newDT);
          // Refresh comes before selectRow so the new type already has a row to select.
          table.refresh();
          table.selectRow(newDT);
        }
      }
    });
    buttonGbc.gridx++;
    buttonGbc.anchor = GridBagConstraints.EAST;
    buttonGbc.fill = GridBagConstraints.NONE;
    // Reset weightx to 0 so the glue column stays the only one that takes extra width.
    buttonGbc.weightx = 0;
    buttonPanel.add(newButton, buttonGbc);
    final JButton editButton = new IconAwareButton(messages.getString("Edit"));
    editButton.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e){
        editSelected();
      }
    });
    buttonGbc.gridx++;
    buttonPanel.add(editButton, buttonGbc);
    final JButton duplicateButton = new IconAwareButton(messages.getString("Duplicate"));
    duplicateButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Passing false keeps the original type enabled next to its copy.
        duplicate(false);
      }
    });
    buttonGbc.gridx++;
    buttonPanel.add(duplicateButton, buttonGbc);
    final JButton extendButton = new IconAwareButton(messages.getString("Extend"));
    extendButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        extend();
      }
    });
    buttonGbc.gridx++;
    buttonPanel.add(extendButton, buttonGbc);
    final JButton deleteButton = new IconAwareButton(messages.getString("Delete"));
    deleteButton.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e){
        deleteSelected();
      }
    });
    buttonGbc.gridx++;
    buttonPanel.add(deleteButton, buttonGbc);
    buttonGbc.gridx++;
    // The trailing spacer label leaves a small gap after the last button.
    buttonPanel.add(new JLabel("  "), buttonGbc);

    gbc.gridy++;
    gbc.gridx = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weighty = 0;
    gbc.weightx = 1;
    gbc.gridwidth = 2;
    add(buttonPanel, gbc);

    // Handle document types selection
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
      @Override
      public void valueChanged(ListSelectionEvent e){
        // Ignore intermediate events and update the buttons once the selection has settled.
        if (e.getValueIsAdjusting()){
          return;
        }

        // Only the lowest selected index counts, so with several rows selected the buttons reflect
        // the topmost one; -1 means nothing is selected and disables all four buttons.
        int firstSelectedRow = table.getSelectionModel().getMinSelectionIndex();
        boolean anySelected = (firstSelectedRow >= 0);
        editButton.setEnabled(anySelected);
        deleteButton.setEnabled(anySelected);
        extendButton.setEnabled(anySelected);
        duplicateButton.setEnabled(anySelected);

        // A selected row that is not a DocumentTypePO keeps Edit and Delete enabled but never
        // allows Extend or Duplicate.
        if (anySelected) {
          Object rowObj = table.getRowObject(firstSelectedRow);
          if (rowObj instanceof DocumentTypePO) {
            // A non-null extension patch marks the row as an extension, which cannot itself be
            // extended.
            if (((DocumentTypePO) rowObj).getExtensionPatch() != null) {
              // Can't extend an extension
              extendButton.setEnabled(false);
            }
            File location = getStorageFile((DocumentTypePO)rowObj);
            // Script storage files keep only Edit enabled; editing them then goes through the
            // confirmScriptEdit prompt.
            if (location != null && FrameworkDescriptor.isExfFile(location.getAbsolutePath())) {
              // Can't duplicate, extend or delete script document types
              extendButton.setEnabled(false);
              duplicateButton.setEnabled(false);
              deleteButton.setEnabled(false);
            }
          } else {
            extendButton.setEnabled(false);
            duplicateButton.setEnabled(false);
          }
        }
      }
    });
    table.getModel().addTableModelListener(new TableModelListener(){
      @Override
      public void tableChanged(TableModelEvent e) {
        // Recomputes the toggle label after any table model event, regardless of which index
        // reported the change.
        updateEnableAllButton();        
      }
    });

    // Double click to edit document type
    table.addMouseListener(new MouseAdapter(){
      // If a mouse click appears on the position of the Enabled checkbox for disabled document types, show a warning message
      @Override
      public void mouseClicked(MouseEvent e){
        // Only left clicks matter; column -1 means the click fell outside every column.
        if (SwingUtilities.isLeftMouseButton(e)){
          TableColumnModel tcm = table.getColumnModel();
          int columnIndex = -1;
          if (tcm != null) {
            columnIndex = tcm.getColumnIndexAtX(e.getX());
          }
          // A double click anywhere but column 0 acts as pressing Edit, so double clicks on the
          // enabled checkbox column do not open the dialog.
          if (e.getClickCount() == 2 && columnIndex != 0){
            editButton.doClick();
          }

          int row = table.rowAtPoint(e.getPoint());
          if (row != -1){
            Object rowObj = table.getRowObject(row);
            // A single click on column 0 of a type the model reports as unavailable only shows a
            // warning; this handler does not change the row.
            if (e.getClickCount() == 1 && columnIndex == 0 && rowObj instanceof DocumentTypePO){
              if(!documentTypes.isAvailable((DocumentTypePO)rowObj)){
                Application.getInstance().showWarningMessage(
                    messages.getString("Framework_disabled_because_of_addon"), (String) null);
              }
            }
          }
        }
      }
    });

    table.setDefaultAction(new ActionItem() {
      @Override
      public void actionPerformed(ActionEvent actionevent) {
        // Checking isEnabled keeps the default action under the same selection rules as the Edit
        // button.
        if (editButton.isEnabled()) {
          editButton.doClick();
        }
      }
    }, false, true);
    // Sets the initial label once the model and both listeners are in place.
    updateEnableAllButton();

    // Add delete action to Delete keystroke
    table.setDeleteAction(new ActionItem() {
      @Override
      public void actionPerformed(ActionEvent actionevent) {
        // Calls deleteSelected directly, so the checks inside that method, not the Delete button's
        // enabled state, decide the outcome.
        deleteSelected();
      }
    });
  }

  /**
   * Updates the "Enable/Disable all" button title.
   */
  private void updateEnableAllButton(){
    // Starts at true and drops to false at the first disabled type; with no types at all it stays
    // true and the label reads "Disable_all".
    allEnabled = true;
    for (DocumentTypePO documentTypePO : documentTypes.getAllDocumentTypes()) {
      if (!documentTypePO.isEnabled()){
        allEnabled = false;
        break;
      }
    }
    enableAllButton.setText(allEnabled ? messages.getString("Disable_all") : messages.getString("Enable_all"));
  }

  /**
   * Sets the enabled state to all document types.
   *
   * @param enabled The enabled state.
   */
  private void setAllEnabled(boolean enabled){
    // Changes the objects directly and does not call updateEnableAllButton; the label follows only
    // through the model-change or table-model listeners.
    for (DocumentTypePO documentTypePO : documentTypes.getAllDocumentTypes()) {
      documentTypePO.setEnabled(enabled);
    }
    table.refresh();
  }

  /**
   * Called when "Edit" is pressed
   */
  private void editSelected() {
    // Checks run in this order: an availability warning that does not stop the edit, then write
    // access, then add-on installation, and only if both pass, the edit path with its
    // confirmations.
    int firstSelectedRow = table.getSelectionModel().getMinSelectionIndex();
    if (firstSelectedRow >= 0){
      Object rowObj = table.getRowObject(firstSelectedRow);
      if (rowObj instanceof DocumentTypePO){
        DocumentTypePO documentTypePO = (DocumentTypePO)rowObj;
        boolean isExtension = (documentTypePO.getExtensionPatch() != null);

        // Validate the appearance of a document type
        if (!documentTypes.isAvailable(documentTypePO)){
          Application.getInstance().showWarningMessage(
              messages.getString("Framework_disabled_because_of_addon"), (String) null);
        }

        File location = getStorageFile(documentTypePO);
        // Extensions are only warned, since an extension cannot be extended; for a base type,
        // answering yes runs extend on the same selection and creates a writable extension
        // instead.
        if (location != null && !FileSystemUtil.canWrite(location)) {
          if (isExtension) {
            MessageOptionPane.showSimpleMessage(
                messages.getString("User_role_write_access")+":\n"+location,
                JOptionPane.WARNING_MESSAGE);
          } else {
            // Offer to extend the file in user role
            int reply = MessageOptionPane.showConfirmWithOptions(
                messages.getString("User_role_write_access")+":\n"+location+"\n"+
                    messages.getString("User_role_extend"),
                    messages.getString("Warning"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (reply == JOptionPane.YES_OPTION) {
              extend();
            }
          }
        } else if (location!=null && isInstalledAsAddon(location.getParentFile())) {
              if (isExtension) {
            MessageOptionPane.showSimpleMessage(
                messages.getString("Framework_installed_as_addons_is_read_only"),
                JOptionPane.WARNING_MESSAGE);
          } else {
            // Offer to extend the file in user role
            int reply = MessageOptionPane.showConfirmWithOptions(
                messages.getString("Framework_installed_as_addons_is_read_only")+"\n"+
                    messages.getString("User_role_extend"),
                    messages.getString("Warning"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (reply == JOptionPane.YES_OPTION) {
              extend();
            }
          }
        } else {
          boolean cont = true;
          // An extension can only be edited while its base type is among the current types;
          // otherwise an error naming the missing base key is shown and cont becomes false.
          if (isExtension) {
            // Validate extension
            DocumentTypePO patchedDT = ExtensionResolver.findPatchedOriginal(
                documentTypePO, documentTypes.getAllDocumentTypes());
            if (patchedDT == null) {
              cont = false;
              MessageOptionPane.showSimpleMessage(
                  MessageFormat.format(
                      messages.getString("Could_not_find_extension_base"),
                      documentTypePO.getExtensionPatch().getPatchedOriginalDocumentTypePOKey()),
                      JOptionPane.ERROR_MESSAGE);
            }
          }
          // Confirm edit script document type
          if (cont) {
            // The script prompt runs only if the extension check passed, and the compiled prompt
            // below is skipped by the && once cont is false, so the user sees at most one refusal.
            cont = confirmScriptEdit(location);
          }
          // Confirm edit compiled .exf
          cont = cont && confirmCompiledScriptEdit(location);
          // If allowed to edit, prompt for changes
          if (cont) {
            // The old ID is read before the dialog runs, because the edited type may carry a
            // different extension ID and every reference to the old one must be renamed.
            String oldExtId = documentTypePO.getExtensionID();
            DocumentTypePO newType = ExtensionResolver.resolvePatchedType(documentTypePO, documentTypes.getAllDocumentTypes(),
                new ExtensionResolver.Resolver() {

              @Override
              public DocumentTypePO resolve(DocumentTypePO base,
                  DocumentTypePO[] neighbours, File sourceDir,
                  File compiledExtFile) {
                // The resolver supplies the base to edit together with its source directory and
                // compiled file; true is passed here, unlike the create, duplicate and extend
                // paths, which pass false.
                return DocumentTypeDialog.getInstance()
                    .editDocumentType(base, documentTypes.getAllDocumentTypes(),
                        sourceDir, compiledExtFile, true);
              }
            });
            if (newType != null) {
              // References are renamed across all types first, then the old entry is swapped for
              // the edited one and selected.
              String newExtId = newType.getExtensionID();
              // Update the extension ID references in the document types
              DocumentTypeUtil.replaceExtensionId(
                  documentTypes.getAllDocumentTypes(), oldExtId, newExtId);
              // Replace that one
              documentTypes.removeDocumentType(documentTypePO);
              documentTypes.addDocumentType(newType);
              table.refresh();
              table.selectRow(newType);
            }
          }
        }
      }
    } else {
      // Reached when no row is selected, since this else pairs with the selected-row check.
      logger.warn("First selected row should be a DocumentTypePO");
    }
  }

  /**
   * Confirm compiled script edit.
   *
   * @param storageFile Storage file.
   *
   * @return <code>true</code> if edit should proceed.
   */
  private static boolean confirmCompiledScriptEdit(File storageFile) {
    // Confirm edit compiled .exf
    boolean cont = true;
    // The URL of the storage file.
    URL storageUrl;
    try {
      // A null storage file gives a null URL, which skips the dialog and returns true; a malformed
      // URL is logged and rethrown unchecked to the caller.
      storageUrl = storageFile != null ? URLUtil.correct(storageFile) : null;
    } catch (MalformedURLException ex) {
      logger.error(ex.toString(), ex);
      throw new UncheckedIOException(ex);
    }
    if (storageUrl != null && FrameworkDescriptorLoader.isFrameworkWithDescriptor(storageUrl)) {
      // Option indexes map to replies: 0, Edit anyway, lets the edit proceed; 1 opens the
      // descriptor; 2 equals CANCEL_OPTION and -1 is CLOSED_OPTION, both of which stop.
      int reply = MessageOptionPane.showOptionDialog2(
          messages.getString("Compiled_script_edit_message"),
          messages.getString("Framework_script_edit_title"),
          JOptionPane.YES_NO_CANCEL_OPTION,
          JOptionPane.WARNING_MESSAGE,
          new String[] {
              messages.getString("Edit_anyway"),
              messages.getString("Open_script_in_editor"),
              messages.getString("Cancel")
          },
          messages.getString("Cancel")
          );
      if (reply == JOptionPane.CANCEL_OPTION
          || reply == JOptionPane.CLOSED_OPTION) {
        cont = false;
      } else if (reply == 1) {
        // Second option: open the script in editor
        URL descriptor = FrameworkDescriptorLoader.toDescriptorUrl(storageUrl);
        Application application = Application.getInstance();
        application.openInEditor(descriptor);
        cont = false;
      }
    }
    return cont;
  }

  /**
   * Confirm edit script document type.
   *
   * @param storageFile Storage file.
   *
   * @return <code>true</code> if the edit should proceed.
   */
  private static boolean confirmScriptEdit(File storageFile) {
    boolean cont = true;
    // Same three-way choice for files FrameworkDescriptor.isExfFile recognizes: View (0) continues
    // to the edit dialog, Open in editor (1) opens the file itself and stops, Cancel or close
    // stops.
    if (storageFile!=null && FrameworkDescriptor.isExfFile(storageFile.getAbsolutePath())) {
      int reply = MessageOptionPane.showOptionDialog2(
          messages.getString("Framework_script_edit_message"),
          messages.getString("Framework_script_edit_title"),
          JOptionPane.YES_NO_CANCEL_OPTION,
          JOptionPane.WARNING_MESSAGE,
          new String[] {
              messages.getString("View"),
              messages.getString("Open_in_editor"),
              messages.getString("Cancel")
          },
          messages.getString("Cancel")
          );
      if (reply == JOptionPane.CANCEL_OPTION
          || reply == JOptionPane.CLOSED_OPTION) {
        cont = false;
      } else if (reply == 1) {
        // Second option: open in editor
        openStorageFileInEditor(storageFile);
        cont = false;
      }
    }
    return cont;
  }

  /**
   * Open the storage file in editor.
   *
   * @param storageFile Storage file.
   */
  private static void openStorageFileInEditor(File storageFile) {
    // On a malformed URL nothing is opened and the error is only logged; the caller still returns
    // false.
    try {
      Application.getInstance().openInEditor(
          URLUtil.correct(storageFile));
    } catch (MalformedURLException ex) {
      logger.error(ex.toString(), ex);
    }
  }

  /**
   * Get storage file.
   *
   * @param dt The document type.
   *
   * @return The storage location resolved file.
   */
  private static File getStorageFile(DocumentTypePO dt) {
    // Callers treat a null result as having no storage file and skip every file-based check.
    return DescriptorUrls.getCanonicalFile(dt.getStoreLocation());
  }

  /**
   * Duplicate the selected document as a new document type
   *
   * @param disableOriginal Disable the original
   */
  private void duplicate(boolean disableOriginal) {
    // Works on the lowest selected row only and does nothing when no DocumentTypePO is selected.
    int firstSelectedRow = table.getSelectionModel().getMinSelectionIndex();
    if (firstSelectedRow >= 0){
      Object rowObj = table.getRowObject(firstSelectedRow);
      if (rowObj instanceof DocumentTypePO){
        DocumentTypePO documentTypePO = (DocumentTypePO)rowObj;
        // Make a copy with a unique document type name
        DocumentTypePO newDT = ExtensionResolver.withUniqueName(
            documentTypePO, Arrays.asList(documentTypes.getAllDocumentTypes()));
        // Prompt for changes
        if (DocumentTypeDialog.getInstance()
            .editDocumentType(newDT, documentTypes.getAllDocumentTypes(), getStorageFile(documentTypePO), null, false) != null) {
          // Prompt is accepted, document type is added
          if (disableOriginal) {
            // Only reached when disableOriginal is true; the Duplicate button always passes false.
            documentTypePO.setEnabled(false);
          }
          // The dialog's return value is only tested for null; newDT, the object given to the
          // dialog, is what gets added and selected.
          documentTypes.addDocumentType(newDT);
          table.refresh();
          table.selectRow(newDT);
        }
      }
    }
  }

  /**
   * Create a document type that extends the selected type
   */
  private void extend() {
    int firstSelectedRow = table.getSelectionModel().getMinSelectionIndex();
    if (firstSelectedRow >= 0){
      Object rowObj = table.getRowObject(firstSelectedRow);
      if (rowObj instanceof DocumentTypePO){
        DocumentTypePO documentTypePO = (DocumentTypePO)rowObj;
        // deriveFromBase calls the resolver with the base, its neighbours and the directories it
        // picks; the dialog's result becomes the new type, and null adds nothing.
        DocumentTypePO newType = ExtensionResolver.deriveFromBase(documentTypePO, documentTypes.getAllDocumentTypes(),
            new ExtensionResolver.Resolver(){
          @Override
          public DocumentTypePO resolve(DocumentTypePO base, DocumentTypePO[] neighbours, File sourceDir, File extensionInfoFile) {
            return DocumentTypeDialog.getInstance()
                .editDocumentType(base, neighbours, sourceDir, extensionInfoFile, false);
          }
        });
        if (newType != null) {
          // Prompt is accepted, document type is added
          documentTypes.addDocumentType(newType);
          table.refresh();
          table.selectRow(newType);
        }
      }
    }
  }

  /**
   * Sets the document types.
   *
   * @param newDocumentTypes Document types.
   */
  public void setDocumentTypes(DocumentTypePO[] newDocumentTypes){
    // After replacing the contents, the first row is selected when one exists, so the selection
    // listener sets the button states for it.
    documentTypes.replaceAll(newDocumentTypes);
    table.refresh();
    if (table.getRowCount() > 0){
      table.getSelectionModel().setSelectionInterval(0, 0);
    }
  }

  /**
   * Get all the document types.
   *
   * @return All the document types.
   */
  public DocumentTypePO[] getDocumentTypes(){
    return documentTypes.getAllDocumentTypes();
  }

  /**
   * Deletes the selected document type.
   */
  private void deleteSelected(){
    int firstSelectedRow = table.getSelectionModel().getMinSelectionIndex();
    if (firstSelectedRow >= 0){
      Object rowObj = table.getRowObject(firstSelectedRow);
      if (rowObj instanceof DocumentTypePO){
        boolean canDelete = true;
        DocumentTypePO documentTypePO = (DocumentTypePO)rowObj;
        // Check if writable
        File location = getStorageFile(documentTypePO);
        if (location != null) {
          // The add-on lookup runs before the write check, but is used only when the file is
          // writable.
          ExtensionInfo extInfo = findExtensionInfo(location.getParentFile());
          if (!FileSystemUtil.canWrite(location)) {
            canDelete = false;
            MessageOptionPane.showSimpleMessage(
                messages.getString("User_role_write_access")+":\n"+location,
                JOptionPane.WARNING_MESSAGE);
          } else if (extInfo!=null) {
            // A type from an installed add-on is never deleted here; at most the user is sent to
            // uninstall the whole add-on.
            canDelete = false;
            // Offer to go uninstall add-on
            String[] options = new String[] {
                messages.getString("Ok"),
                messages.getString("Cancel")
            };
            final int[] result = Application.getInstance().showComplexWarnDialog(
                messages.getString("Warning"),
                messages.getString("Framework_installed_as_addons_is_read_only")+" "+
                    messages.getString("Addons_unistall_hint"),
                    options,
                    new int[] {0, 1},
                    null,
                    0);
            // Index 0 is Ok; Cancel or any other answer does nothing further.
            if (result[0] == 0) {
              // Open uninstall dialog
              ExtensionFilter filter = new ExtensionFilter(){

                @Override
                public Optional<URL> getSourceUrl() {
                  return Optional.empty();
                }

                @Override
                public boolean accept(ExtensionInfo extensionInfo) {
                  return extensionInfo.getResourceId().equals(extInfo.getResourceId());
                }

                @Override
                public boolean isAllowed(ExtensionInfo extensionInfo) {
                  return true;
                }
              };
              AddonsInstaller extensionHandler = AddonsInstaller.getInstance();
              extensionHandler.handleRequest(AddonsInstaller.RequestType.USER_REQUESTED_UNINSTALL_REQUEST, filter);
            }
          }
        }
        if (canDelete) {
          int result = MessageOptionPane.showConfirmWithOptions(
              DocumentTypeUtil.getDeleteConfirmationMessage(documentTypePO, documentTypes.getAllDocumentTypes()),
              messages.getString("Delete"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
          // 0 is YES_OPTION; any other answer keeps the type.
          if (result == 0) {
            // The returned position is where the removed type stood; the type that moves into it
            // gets selected.
            int pos = documentTypes.removeDocumentType(documentTypePO);
            table.refresh();
            // Don't forget to select next document type
            DocumentTypePO[] allTypes = documentTypes.getAllDocumentTypes();
            if (allTypes.length>0) {
              // With five types and the last (index 4) removed, four remain, so pos 4 is clamped
              // to 3; removing index 1 selects the type formerly at index 2.
              if (pos>=allTypes.length) {
                // Removed last position
                pos = allTypes.length-1;
              }
              table.selectRow(allTypes[pos]);
            }
          }
        }
      } else {
        logger.warn("First selected row should be a DocumentTypePO");
      }
    }
  }

  /**
   * Checks if a directory is a registered add-on, including being a local patch
   * of an installed add-on.
   * @param directory Directory to verify
   * @return <code>null</code> if no add-on is registered in the directory
   */
  private ExtensionInfo findExtensionInfo(File directory) {
    // Looks up the directory itself first and falls back to its parent plugin directory, so a
    // local patch maps to the add-on it patches; null when neither is registered.
    ExtensionInfo extInfo = AddonsRegistry.getExtensionInfo(directory);
    if (extInfo==null) {
      // Search for parent registered add-on
      PluginAdditionalFrameworksProvider friendly =
          new PluginAdditionalFrameworksProvider();
      File parent = friendly.getParentPluginDir(directory);
      if (parent != null) {
        extInfo = AddonsRegistry.getExtensionInfo(parent);
      }
    }
    return extInfo;
  }

  /**
   * Check if this location is an installed add-on or patched add-on
   * @param location Location to verify
   * @return <code>true</code> if the location is a directory of an installed add-on, or a local patch of such
   */
  private boolean isInstalledAsAddon(File location) {
    // Same two-step lookup as findExtensionInfo, but it only asks whether the directory or its
    // parent plugin directory is an add-on directory.
    boolean isInstalledAddon = AddonsRegistry.isAddonDir(location);
    if (!isInstalledAddon) {
      // Search for parent registered add-on
      PluginAdditionalFrameworksProvider friendly =
          new PluginAdditionalFrameworksProvider();
      File parent = friendly.getParentPluginDir(location);
      if (parent != null) {
        isInstalledAddon = AddonsRegistry.isAddonDir(parent);
      }
    }
    return isInstalledAddon;
  }
}
