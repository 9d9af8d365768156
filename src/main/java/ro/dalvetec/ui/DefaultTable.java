/*
 * Builds an application table over the given model and always passes true as the superclass's
 * second argument.
 */
package ro.dalvetec.ui;

import javax.swing.table.TableModel;

import ro.dalvetec.ui.application.ApplicationTable;

/**
 * The table of the editable table panels: an application table over a model, with the grid
 * lines of the current look.
 */
public class DefaultTable extends ApplicationTable {

  private static final long serialVersionUID = 1L;

  /**
   * @param model The model of the table.
   */
  public DefaultTable(TableModel model) {
    super(model, true);
  }
}
