/*
 * Loads every document of a YAML stream as plain Java values with a SafeConstructor and turns any
 * snakeyaml failure into YAMLWellformedException. Errors that carry a mark keep their position,
 * converted to 1-based; all others get -1 for both line and column.
 */
package ro.dalvetec.yaml.validator;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.error.MarkedYAMLException;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Loads YAML documents (snakeyaml), reporting where one is not well-formed.
 */
public class YAMLValidator {

  /**
   * Private constructor.
   */
  private YAMLValidator() {
  }

  /**
   * @param reader The YAML content, one or more documents.
   *
   * @return The documents, as maps, lists and scalars.
   *
   * @throws YAMLWellformedException If the content is not well-formed.
   */
  public static List<Object> loadYaml(Reader reader) throws YAMLWellformedException {
    List<Object> documents = new ArrayList<Object>();
    try {
      // loadAll is lazy, so errors are thrown while iterating and land in the catch blocks below,
      // and the documents loaded before the error are discarded.
      for (Object document : new Yaml(new SafeConstructor(new LoaderOptions())).loadAll(reader)) {
        documents.add(document);
      }
    } catch (MarkedYAMLException e) {
      Mark mark = e.getProblemMark() != null ? e.getProblemMark() : e.getContextMark();
      throw new YAMLWellformedException(e.getMessage(), mark != null ? mark.getLine() + 1 : -1,
          mark != null ? mark.getColumn() + 1 : -1, e);
    } catch (YAMLException e) {
      throw new YAMLWellformedException(e.getMessage(), -1, -1, e);
    }
    return documents;
  }
}
