/*
 * A function call in a floating toolbar description, written to JSON as an object. Key order is
 * fixed by the LinkedHashMap: name, then params, then values. Each nested argument is written by
 * its own toJson, so functions can sit inside other functions.
 */
package ro.dalvetec.ecss.webapp.css.floatingtoolbar;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A function of a floating toolbar description, like oxy_button(action, oxy_action(...)), written
 * to JSON as {"name": function, "params": named arguments, "values": other arguments}.
 */
public class FloatingToolbarComplexLexicalUnit extends FloatingToolbarLexicalUnit {
  /**
   * The named arguments.
   */
  private final Map<String, FloatingToolbarLexicalUnit> params;
  /**
   * The other arguments, in order.
   */
  private final List<FloatingToolbarLexicalUnit> values;

  /**
   * @param name The function name.
   * @param params The named arguments.
   * @param values The other arguments, in order.
   */
  public FloatingToolbarComplexLexicalUnit(String name, Map<String, FloatingToolbarLexicalUnit> params,
      List<FloatingToolbarLexicalUnit> values) {
    super(name);
    this.params = params;
    this.values = values;
  }

  @Override
  public Object toJson() {
    Map<String, Object> json = new LinkedHashMap<String, Object>();
    json.put("name", getValue());
    json.put("params", params);
    json.put("values", values);
    return json;
  }
}
