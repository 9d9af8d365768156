/*
 * Checks how ANT scenario parameters are ordered, both through ParameterTablePanel's table model
 * and directly through ParameterComparator. Rows are read back as one string of names, so the
 * order b, c, a reads "bca".
 */
package ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.xmleditor.transform.ant.ANTScenario;
import ro.dalvetec.options.SerializableList;

/**
 * The parameters table of an ANT scenario.
 */
public class ParameterTablePanelTest {

  /** @return The names of the rows, in the order shown. */
  private static String rows(ParameterTableModel model) {
    // Column 0 holds the parameter name. Reading each row's name in turn gives the shown order as
    // one string.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < model.getRowCount(); i++) {
      sb.append(model.getValueAt(i, 0));
    }
    return sb.toString();
  }

  @Test
  public void loadSortAndUnset() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // The override maps the panel's argument order, value before description, onto the
      // ANTParameter constructor, which takes the description before the value.
      ParameterTablePanel panel = new ParameterTablePanel(true) {
        @Override
        protected ANTParameter createParameter(String name, String value, String description, int type,
            boolean readOnly) {
          return new ANTParameter(name, description, value, type);
        }
      };
      ANTScenario scenario = new ANTScenario("S");
      scenario.addANTParam(new ANTParameter("b", "", "1", 1));
      // a has no value, only a default, so it ranks among the unset parameters and shows x.
      ANTParameter a = new ANTParameter("a", "", null, 1);
      a.setDefaultValue("x");
      scenario.addANTParam(a);
      scenario.addANTParam(new ANTParameter("c", "", "2", 1));
      SerializableList<ANTParameter> predefined = new SerializableList<>();
      predefined.add(new ANTParameter("b", "", null, 1));
      // b is also listed as predefined.
      scenario.setPredefinedParams(predefined);

      panel.loadParameters(scenario, null);
      ParameterTableModel model = panel.getTableModel();
      // Parameters with a value come first, then by name; an unset one shows its default.
      assertEquals("bca", rows(model));
      // Row 2 is a, the unset parameter, and column 1 shows its default instead of an empty value.
      assertEquals("x", model.getValueAt(2, 1));

      // Unset on the predefined b clears its value and moves it among the unset ones.
      panel.resetRow(0);
      // After the reset b has no value. c stays first as the only parameter with a value, then
      // come a and b by name.
      assertEquals("cab", rows(model));
      assertNull(model.findParameterByName("b").getValue());
    });
  }

  @Test
  public void templateValuesRankBeforeOtherUnsetParameters() {
    ParameterComparator comparator = new ParameterComparator(
        new ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.dialogs.TemplateParameterSource() {
          // Only z gets a template value.
          @Override public String getTemplateValue(ANTParameter p) { return "z".equals(p.getName()) ? "t" : null; }
          @Override public java.util.Collection<ANTParameter> getRemovedParameters() { return java.util.Collections.emptyList(); }
          @Override public void clearRemovedParameters() { }
          @Override public java.util.Collection<ANTParameter> getAddedParameters() { return java.util.Collections.emptyList(); }
          @Override public void markAsAdded(ANTParameter p) { }
        });
    ANTParameter y = new ANTParameter("y", "", null, 1);
    ANTParameter z = new ANTParameter("z", "", null, 1);
    // Neither y nor z has a value. z ranks first because it has a template value, so compare(y, z)
    // is positive.
    assertEquals(1, Integer.signum(comparator.compare(y, z)));
    // Neither parameter has a value or a template value, and "Y" is expected to come before "y".
    assertEquals(-1, Integer.signum(comparator.compare(new ANTParameter("Y", "", null, 1), y)));
  }
}
