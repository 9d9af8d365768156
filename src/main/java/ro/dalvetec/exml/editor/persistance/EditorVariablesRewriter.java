/*
 * Rewrites framework variables throughout a persistent object graph, in place.
 * rewriteEditorVariables walks every non-static, non-final field of the object and of its
 * superclasses, replaces variables in String fields through rewrite, and descends into nested
 * persistent objects and object arrays. The mode picks which pair of variables is searched for,
 * and the UnaryOperator picks what each found variable becomes; the three factory methods supply
 * the usual operators. An identity map keeps the walk from visiting an object twice.
 */
package ro.dalvetec.exml.editor.persistance;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.options.PersistentObject;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Rewrites the framework editor variables held in the text fields of a persistent object (and of
 * the persistent objects and arrays it holds), for example when the actions of a base framework are
 * copied into a framework that extends it.
 */
public final class EditorVariablesRewriter {

  private static final Logger LOGGER = LoggerFactory.getLogger(EditorVariablesRewriter.class.getName());

  /** The framework URL variable. */
  private static final String FRAMEWORK = "${framework}";
  /** The framework folder variable. */
  private static final String FRAMEWORK_DIR = "${frameworkDir}";
  /** The base framework URL variable. */
  private static final String BASE_FRAMEWORK = "${baseFramework}";
  /** The base framework folder variable. */
  private static final String BASE_FRAMEWORK_DIR = "${baseFrameworkDir}";

  /**
   * No instances.
   */
  private EditorVariablesRewriter() {
  }

  /**
   * @return Replaces a framework variable with the base framework variable of the same kind.
   */
  public static UnaryOperator<String> baseFrameworkReplacement() {
    // In rewrite this receives only a searched variable, so anything other than ${frameworkDir} is
    // ${framework} and becomes ${baseFramework}.
    return variable -> FRAMEWORK_DIR.equals(variable) ? BASE_FRAMEWORK_DIR : BASE_FRAMEWORK;
  }

  /**
   * @param frameworkName The name of a framework.
   * @return Replaces a variable with the framework function variable of the same kind, naming the
   *         framework.
   */
  public static UnaryOperator<String> frameworkNameReplacement(String frameworkName) {
    // The kind comes from the suffix. With name X, ${frameworkDir} or ${baseFrameworkDir} gives
    // ${frameworkDir(X)}, while ${framework} gives ${framework(X)}.
    return variable -> variable.endsWith("Dir}") ? "${frameworkDir(" + frameworkName + ")}"
        : "${framework(" + frameworkName + ")}";
  }

  /**
   * @return Replaces a base framework variable with the framework variable of the same kind.
   */
  public static UnaryOperator<String> frameworkReplacement() {
    return variable -> BASE_FRAMEWORK_DIR.equals(variable) ? FRAMEWORK_DIR : FRAMEWORK;
  }

  /**
   * Rewrites the variables of an object in place.
   *
   * @param object The persistent object.
   * @param mode Which variables are rewritten: the framework ones
   *          ({@link EditorVariables.RewriteMode#REWRITE_FRAMEWORK_WITH_BASE}) or the base framework
   *          ones.
   * @param replacement Gives the replacement of each variable found.
   */
  public static void rewriteEditorVariables(PersistentObject object, EditorVariables.RewriteMode mode,
      UnaryOperator<String> replacement) {
    rewriteObject(object, mode, replacement, new IdentityHashMap<>());
  }

  /**
   * Rewrites the variables of a text.
   *
   * @param text The text, may be <code>null</code>.
   * @param mode Which variables are rewritten.
   * @param replacement Gives the replacement of each variable found.
   * @return The rewritten text.
   */
  public static String rewrite(String text, EditorVariables.RewriteMode mode, UnaryOperator<String> replacement) {
    if (text == null) {
      return null;
    }
    // Any mode other than REWRITE_FRAMEWORK_WITH_BASE searches for the base framework variables.
    String[] variables = mode == EditorVariables.RewriteMode.REWRITE_FRAMEWORK_WITH_BASE
        ? new String[] {FRAMEWORK, FRAMEWORK_DIR} : new String[] {BASE_FRAMEWORK, BASE_FRAMEWORK_DIR};
    for (String variable : variables) {
      // ${framework} is not a substring of ${frameworkDir} because of the closing brace, so
      // replacing it first leaves the folder variable whole. With the base operator,
      // "${framework}/a ${frameworkDir}/b" becomes "${baseFramework}/a ${baseFrameworkDir}/b".
      if (text.contains(variable)) {
        text = text.replace(variable, replacement.apply(variable));
      }
    }
    return text;
  }

  /**
   * @param object An object.
   * @param mode Which variables are rewritten.
   * @param replacement Gives the replacements.
   * @param seen The objects already rewritten.
   */
  private static void rewriteObject(Object object, EditorVariables.RewriteMode mode, UnaryOperator<String> replacement,
      Map<Object, Boolean> seen) {
    // put returns the earlier value for an object already visited, so cycles and shared objects
    // are rewritten only once. Identity, not equals, decides what counts as visited.
    if (object == null || seen.put(object, Boolean.TRUE) != null) {
      return;
    }
    // Fields are read from each class up to Object, so inherited private fields, such as the
    // entries of a ClasspathPO under a DocumentTypeClasspath, are rewritten too.
    for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        int mod = f.getModifiers();
        // Static, final and synthetic fields are skipped, so only the instance's own changeable
        // state is touched.
        if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.isSynthetic()) {
          continue;
        }
        try {
          f.setAccessible(true);
          Object value = f.get(object);
          if (value instanceof String) {
            f.set(object, rewrite((String) value, mode, replacement));
          } else {
            rewriteValue(value, mode, replacement, seen);
          }
        } catch (IllegalAccessException | RuntimeException e) {
          LOGGER.debug("Cannot rewrite the field " + f.getName() + ": " + e);
        }
      }
    }
  }

  /**
   * @param value A field value: a persistent object or an array.
   * @param mode Which variables are rewritten.
   * @param replacement Gives the replacements.
   * @param seen The objects already rewritten.
   */
  private static void rewriteValue(Object value, EditorVariables.RewriteMode mode, UnaryOperator<String> replacement,
      Map<Object, Boolean> seen) {
    // Only persistent objects and object arrays are followed. Other values, such as a URL or a
    // list, are left untouched even if they hold variables.
    if (value instanceof PersistentObject) {
      rewriteObject(value, mode, replacement, seen);
    } else if (value != null && value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
      // Arrays are changed in place and are not recorded in seen; each String element is replaced
      // within the same array.
      for (int i = 0; i < Array.getLength(value); i++) {
        Object item = Array.get(value, i);
        if (item instanceof String) {
          Array.set(value, i, rewrite((String) item, mode, replacement));
        } else {
          rewriteValue(item, mode, replacement, seen);
        }
      }
    }
  }
}
