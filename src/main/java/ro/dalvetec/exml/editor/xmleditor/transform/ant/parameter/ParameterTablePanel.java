package ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import ro.dalvetec.exml.editor.context.ParameterEditorContext;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.ANTScenario;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.dialogs.TemplateParameterSource;
import ro.dalvetec.exml.editor.xmleditor.transform.parameters.ExistingParameters;
import ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterDialog;
import ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterDescriptor;
import ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterEntry;
import ro.dalvetec.options.SerializableList;
import ro.dalvetec.ui.DefaultTable;
import ro.dalvetec.ui.DocumentContext;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.ApplicationTable;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.IconAwareButton;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.application.ToolbarButtonFactory;
import ro.dalvetec.ui.table.EditableTablePanel;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;
import ro.dalvetec.ui.tooltip.ToolTipFactory;
import ro.dalvetec.util.editorvars.EditorVariables2;

/**
 * 
 * Parameter table panel.
 */
public abstract class ParameterTablePanel extends EditableTablePanel {  

  /**
   * The parameter table model.
   */
  private ParameterTableModel tableModel;
  /**
   * Unset button.
   */
  private JButton unsetButton;
  /**
   * ANT mode. 
   */
  private final boolean antMode;
  /**
   * The variable resolver.
   */
  private EditorVariables2 variableResolver;

  /**
   * DITA Map scope flag.
   */
  private boolean ditaMapScope;
  /**
   * Holds the ANT scenario, containing predefined parameters.
   */
  private ANTScenario scenario;
  /**
   * Holds the editor context properties.
   */
  private ParameterEditorContext editorContext;
  /**
   * The document context.
   */
  private DocumentContext documentContext;
  /**
   * The template parameter source, if any.
   */
  private TemplateParameterSource templateSource;
  


  /**
   * Constructor.
   *  
   * @param antMode Ant mode.
   */
  public ParameterTablePanel(boolean antMode) {
      super(true, false, true);
    // The panel's selection model allows one contiguous range, while the table itself is
    // restricted to a single row below.
    getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    this.antMode = antMode;
  }

  /**
   * Sets reference to template source parameters.
   * 
   * @param templateSource The reference to template parameter source.
   */
  public void setTemplateParams(TemplateParameterSource templateSource) {
    this.templateSource = templateSource;
    // This only swaps the model's comparator and does not reorder existing rows;
    // refreshFromTemplate sorts them.
    tableModel.setTemplateParams(templateSource);
  }

  /**
   * Create and configure the table.
   */
  @Override
  protected ApplicationTable createTable() {
    // The model is created here, so every method that uses tableModel needs createTable to have
    // run first.
    tableModel = new ParameterTableModel();
    // Create the table
    DefaultTable table = new DefaultTable(tableModel) {
            @Override
            public JToolTip createToolTip(){
                return ToolTipFactory.createToolTip(this);
              }
            };
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setDefaultRenderer(String.class, new ParameterCellRenderer());

    new ScrollPanel(table).setBackground(table.getBackground());

    // Column order matches the model: name, value, description, with preferred widths of 120, 150
    // and 250.
    TableColumn tc = table.getColumnModel().getColumn(0);
    tc.setMinWidth(100);
    tc.setPreferredWidth(120);
    tc.setMaxWidth(800);
    
    tc = table.getColumnModel().getColumn(1);
    tc.setMinWidth(100);
    tc.setPreferredWidth(150);
    tc.setMaxWidth(800);
    
    tc = table.getColumnModel().getColumn(2); 
    tc.setMinWidth(80);
    tc.setPreferredWidth(250);
    tc.setMaxWidth(800);
    
    table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
              if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                boolean remove = false;
                boolean reset = false;
                // Selection is in view rows and must be converted to a model index before the
                // parameter list is indexed.
                int selectedViewRow = applicationTable.getSelectedRow();
                if (selectedViewRow != -1) {
                  remove = canRemoveRow(selectedViewRow);
                  int modelIndex = applicationTable.convertRowIndexToModel(selectedViewRow);
                  if (modelIndex != -1) {
                    ANTParameter parameter = (ANTParameter) tableModel.getParameters().get(modelIndex);
                    // Predefined parameters cannot be removed.
                    remove = !isPredefined(parameter);
                    // A predefined parameter with a value is reset instead of removed; one without
                    // a value is neither, and the key is left unconsumed.
                    if (parameter.getValue() != null) {
                      // Has value, reset it.
                      reset = isPredefined(parameter);
                    }  
                  }
                }
                if (remove) {
                  removeSelectedRows();
                  e.consume();
                } else if (reset) {
                  removeSelectedParameter();
                  e.consume();
                }
              }
            }
          });
    return table;
  }

  /**
   * Add parameter to the sorted list.
   * 
   * @return The index of the added parameter or <code>-1</code>.
   */
  @Override
  protected int addParameter() {
    int index = -1;    
    // A new parameter starts with an empty name and value, no description, the file or directory
    // type and not read-only.
    ANTParameter param = createParameter("", "", null, ANTParameter.TYPE_FILE_OR_DIR, false);
    boolean ok = showParameterDialog(param, tableModel.getParameters(), false);
    if(ok){
      // Stays -1 when the model already holds a parameter that compares equal, so a duplicate is
      // not inserted.
      index = tableModel.addParameter(param);  
    }
    return index;
  }
  
  /**
   * Create ANTParameter.
   * 
   * @param name The parameter name.
   * @param value The parameter value.
   * @param description The parameter description.
   * @param type The parameter type.
   * @param readOnly If <code>true</code> then parameter is marked as read only.
   * 
   * @return The created parameter.
   */
  protected abstract ANTParameter createParameter(String name, String value, String description, int type, boolean readOnly);
  
  /**
   * Remove row from index.
   * 
   * @param index The model index of the row.
   * 
   * @return Always <code>true</code>.
   */
  @Override
  protected boolean removeRow(int index) {
    tableModel.removeParameter(index);
    return true;
  }

  /**
   * Edit row at index.
   * 
   * @param index The model index of the row.
   */
  @Override
  protected void editRow(int index) {
    // The dialog edits a clone, so cancelling leaves the row in the table unchanged.
    ANTParameter original = (ANTParameter) tableModel.getParameters().get(index);
    ANTParameter parameter = (ANTParameter) original.clone();
    boolean ok = showParameterDialog(parameter, tableModel.getParameters(), true);
    if (ok) {
      // replaceParameter inserts by binary search, which needs the list sorted under the current
      // comparator.
      Collections.sort(tableModel.getParameters(),
          tableModel.getComparator());
      tableModel.fireTableDataChanged();
      // The sort may have moved the edited row, so its index is looked up again.
      index = tableModel.getParameters().indexOf(original);
      int newIndex = tableModel.replaceParameter(index, parameter);
      if (newIndex != -1) {
        // The model index is converted to a view row before it is selected.
        newIndex = toViewRow(newIndex);
        selectRow(newIndex);
      }
    }
  }

  /**
   * Rows cannot be added directly in the table.
   */
  @Override
  protected boolean canAddRows() {
    return false;
  }

  /**
   * Shows a parameter dialog.
   * 
   * @param param The parameter to edit.
   * @param parameters The list of parameters.
   * @param edit <code>true</code> if we're edit a parameter.
   * 
   * @return <code>true</code> if the parameter was modified.
   */
  private boolean showParameterDialog(ANTParameter param, java.util.List parameters, boolean edit) {
    ParameterDialog wnd = ParameterDialog.getInstance();
    // Init wnd
    String editedParameter = antMode ? "ant-transformation" : "dita-map-edit-parameters";
    // Variables are enabled only when a resolver is set and the table has DITA Map scope; !edit
    // marks a new parameter.
    wnd.init(new ParameterEntry(
      param, editedParameter, variableResolver != null && ditaMapScope, isPredefined(param)),
        !edit,
        new ExistingParameters(parameters), variableResolver, editorContext, documentContext);
    
    boolean ok = false;
    // Changes are applied only when the dialog result is OK.
    if (wnd.getResult() == BaseDialog.RESULT_OK) {
      ParameterDescriptor descriptor = wnd.getParameterDescriptor();
      // Set data
      param.setValue(descriptor.getValue());
      // Predefined parameters keep the scenario's name and description; only their value is taken
      // from the dialog.
      if (!isPredefined(param)) {
        // Only set the name and the description if the parameter is not predefined.
        param.setName(descriptor.getName());
        param.setDescription(descriptor.getDescription());
      }
      ok = true;
    }
    return ok;
  }

  @Override
  protected void onRowMoved(int fromIndex, int toIndex) {}

  @Override
  protected void updateButtons() {
    super.updateButtons();
    // Unset is off by default and turned on only for a selected predefined parameter that has a
    // value.
    if (unsetButton != null) {
      unsetButton.setEnabled(false);
    }
    int selectedViewRow = applicationTable.getSelectedRow();
    if (selectedViewRow != -1) {
      int modelIndex = applicationTable.convertRowIndexToModel(selectedViewRow);
      if (modelIndex != -1) {
        ANTParameter parameter = (ANTParameter) tableModel.getParameters().get(modelIndex);
        // Predefined parameters cannot be removed from the table.
        removeButton.setEnabled(!isPredefined(parameter));
        if (parameter.getValue() != null && unsetButton != null) {
          // Unset is available for predefined parameters that have a value.
          unsetButton.setEnabled(isPredefined(parameter));
        } 
      }
    }
  }

  /**
   * Getter for the table model.
   * 
   * @return The table model.
   */
  public ParameterTableModel getTableModel() {
    return tableModel;
  }

  /**
   * Loads the parameters from the given scenario.
   * 
   * @param scenario The ANT scenario.
   * @param filter Holds parameter entries to avoid displaying, or <code>null</code>.
   */
  public void loadParameters(ANTScenario scenario, ParameterFilter filter) {
    // Kept before loading, because isPredefined answers false while no scenario is set.
    this.scenario = scenario;
    // Loading parameters.
    SerializableList list = scenario.getANTParams();
    tableModel.clearParameters();
    for (Iterator iter = list.iterator(); iter.hasNext();) {
      ANTParameter parameter = (ANTParameter) iter.next();
      if (filter == null || !filter.isExcluded(parameter)) {
        // Each row is a clone inserted in sorted position; one that compares equal to an existing
        // row is dropped.
        tableModel.addParameter((ANTParameter) parameter.clone());
      }
    }
  }

  
  
  @Override
  protected void addToolbarButtons(java.util.List<JComponent> allButtons, boolean textInButtons) {
    // The button exists only after the toolbar is built, which is why updateButtons checks it for
    // null.
    unsetButton = textInButtons ? new IconAwareButton() : ToolbarButtonFactory.createToolbarButton();
    
    if (textInButtons) {
      unsetButton.setText(messages.getString("Unset"));
    } else {
      unsetButton.setIcon(Icons.getIcon("/images/Unset16.png"));
    }
    unsetButton.setToolTipText(messages.getString("Unset"));
    unsetButton.addActionListener( new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            removeSelectedParameter();
          }
        });
    // Inserted at position 2, so the list must already hold at least two buttons or add throws
    // IndexOutOfBoundsException.
    allButtons.add(2, unsetButton);
    
  }

  /**
   * Reset the selected parameter value.
   */
  private void removeSelectedParameter() {
    int viewIndex = applicationTable.getSelectedRow();
    if (viewIndex != -1){
      int selectedRow = applicationTable.convertRowIndexToModel(viewIndex);
      resetRow(selectedRow);
    }
  }
  
  /**
   * Reset a selected parameter value. 
   *  
   * @param selectedRow The selected index, in the model.
   */
  protected void resetRow(int selectedRow) {
    if (selectedRow != -1) {
      // The model re-sorts after clearing the value and selects the parameter's new row.
      tableModel.resetParameter(applicationTable, selectedRow);  
      // Select the reset parameter, and update buttons
      updateButtons();
    }
  } 
  
  /**
   * Set the variable resolver.
   *   
   * @param variableResolver The variable resolver.
   */
  public void setVariableResolver(EditorVariables2 variableResolver) {
    this.variableResolver = variableResolver;
  }

  /**
   * Sets the editor context. 
   * 
   * @param editorContext The editor context.
   */
  public void setEditorContext(ParameterEditorContext editorContext) {
    this.editorContext = editorContext;
  }


  /**
   * Sets the document context.
   * 
   * @param documentContext
   *          The document context.
   */
  public void setDocumentContext(DocumentContext documentContext) {
    this.documentContext = documentContext;
  }
  
  /**
   * Sets if this has a DITA Map scope.
   * 
   * @param ditaMapScope <code>true</code> if this table have DITA Map scope.
   */
  public void setDitaMapScope(boolean ditaMapScope) {
    this.ditaMapScope = ditaMapScope;
  }
  
  /**
   * @see ro.dalvetec.ui.table.EditableTablePanel#isSortable()
   */
  @Override
  protected boolean isSortable() {
    return true;
  }
  
  /**
   * @see ro.dalvetec.ui.table.EditableTablePanel#createRowSorter(javax.swing.table.TableModel)
   */
  @Override
  protected TableRowSorter<TableModel> createRowSorter(TableModel tableModel) {
    // Sort key changes are ignored, so clicking a header never reorders rows and the view keeps
    // the comparator order of the model.
    return new TableRowSorter<TableModel>(tableModel) {

      /**
       * Ignores sort key changes, so the model order is kept.
       *      
       * @see javax.swing.DefaultRowSorter#setSortKeys(java.util.List)
       */
      @Override
      public void setSortKeys(
          List<? extends javax.swing.RowSorter.SortKey> sortKeys) {
      }
      
    };
  }

  /**
   * Check if the given parameter is predefined by the scenario. 
   * 
   * @param param The parameter to check.
   * 
   * @return <code>true</code> if the parameter is predefined.
   */
  public boolean isPredefined(ANTParameter param) {
    // False when no scenario has been loaded.
    return scenario != null && scenario.isPredefined(param);
  }

  
  /**
   * Adds the parameters from current template and 
   * removes those which are not present in the new template.
   */
  public void refreshFromTemplate() {
    if (templateSource == null) {
      return;
    }
    // A parameter dropped from the template is removed only if the user has not set a value; one
    // with a value stays.
    Iterator<ANTParameter> it = templateSource.getRemovedParameters().iterator();
    while (it.hasNext()) {
      ANTParameter removed = it.next();
      int index = tableModel.getParameters().indexOf(removed); 
      if (index != -1 && ((ANTParameter)tableModel.getParameters().get(index)).getValue() == null) {
        tableModel.removeParameter(index);
      }
    }
    
    // Cleared after processing so the same removals are not applied again on the next refresh.
    templateSource.clearRemovedParameters();
    
    it = templateSource.getAddedParameters().iterator();
    while (it.hasNext()) {
      ANTParameter parameter = it.next();
      int index = tableModel.getParameters().indexOf(parameter);
      // Only parameters not already in the table are added, with no value or description and the
      // template parameter's type.
      if (index == -1) {
        templateSource.markAsAdded(parameter);
        parameter = createParameter(parameter.getName(), null, null, parameter.getType(), false);
        tableModel.addParameter(parameter);
      }
    }
    // Template changes alter which rows rank first in the comparator, so the whole list is
    // re-sorted.
    Collections.sort(tableModel
        .getParameters(), tableModel
        .getComparator());
    tableModel.fireTableDataChanged();
  }
  
  /**
   * 
   * Parameter cell renderer.
   *
   */
  class ParameterCellRenderer extends DefaultTableCellRenderer {
    
    /**
     * @see 
     *  javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.
     *  swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object values, boolean isSelected, 
        boolean hasFocus, int rowIndex, int vColIndex) {
      JLabel renderer = 
        (JLabel) super.getTableCellRendererComponent(table, values, isSelected, hasFocus, rowIndex, vColIndex);
      
      // The renderer is reused for every cell, so the foreground is reset each time to keep the
      // inactive color from carrying over.
      renderer.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
      String value = "";
      String toolTip = null;
      
      int modelIndex = table.convertRowIndexToModel(rowIndex);
      ANTParameter param = (ANTParameter) tableModel.getParameters().get(modelIndex);
      
      int colIndex = table.convertColumnIndexToModel(vColIndex);
      
      // Get default value
      String defaultValue = null;
      if (templateSource != null) {
        defaultValue = templateSource.getTemplateValue(param);
      }
      
      switch (colIndex) {
        case 0:
          value = param.getName();
          // Bold marks a user value, italic a value from the template; other rows use the plain
          // font.
          if (param.getValue() != null) {
            renderer.setFont(renderer.getFont().deriveFont(Font.BOLD));
            toolTip = messages.getString("Param_modified_by_user"); 
          } else if (defaultValue != null) {
            renderer.setFont(renderer.getFont().deriveFont(Font.ITALIC));
            toolTip = messages.getString("Param_set_in_current_template");
          } else {
            toolTip = messages.getString("Default_param");
          }
          break;
        case 1:
          value = param.getValue();
          // With no user value, the template value is shown first, then the parameter's default,
          // in the inactive color unless the row is selected.
          if (value == null) {
            if (defaultValue != null) {
              value = defaultValue;
            } else {
              value = param.getDefaultValue();
            }
            if (value != null && !isSelected) {
              // When no value is set and there is a default value to be shown color it inactive.
              renderer.setForeground(ColorConverter.toColor(ThemeManager.getInstance().getInactiveTextColor()));
            }
          }
          break;
        case 2:
          value = param.getSingleLineDescription();
          break;
      }
      
      renderer.setText(value);
      if (toolTip == null) {
        // Columns without their own tooltip show the cell text as the tooltip.
        toolTip = value;
      }
      renderer.setToolTipText(toolTip);
      
      return renderer;
    }
  }
}
