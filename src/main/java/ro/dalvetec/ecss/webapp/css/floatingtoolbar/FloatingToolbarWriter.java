/*
 * Turns the floating toolbar properties of CSS style rules into JSON entries written to one of two
 * character streams. writeRule clears the per-rule state and visits the rule, so that
 * visitPropertyDeclaration can parse a matching declaration into a tree of
 * FloatingToolbarLexicalUnit values. It then writes an object holding the media conditions, the
 * selector, that tree and the importance flag. Parsing walks SAC lexical units recursively:
 * functions and attr() become complex units with a keyed map and an ordered list, while pendingKey
 * holds an identifier until the next value is filed under it. Instances keep mutable fields
 * between calls, so each instance should handle one rule at a time.
 */
package ro.dalvetec.ecss.webapp.css.floatingtoolbar;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.css.sac.LexicalUnit;
import org.w3c.flute.css.sac.Selector;

import ro.dalvetec.ecss.css.MediaQueryInfo;
import ro.dalvetec.ecss.css.PropertyDeclaration;
import ro.dalvetec.ecss.css.StyleRuleInfo;
import ro.dalvetec.ecss.webapp.css.StyleContext;
import ro.dalvetec.ecss.webapp.css.StyleHandler;
import ro.dalvetec.ecss.webapp.css.urls.UrlRewriter;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.workspace.api.util.EditorVariablesResolver;

/**
 * Reads -oxy-floating-toolbar properties from a given rule and outputs
 * them as JSON objects on a given character stream.
 */
public class FloatingToolbarWriter extends StyleHandler {
  /**
   * Shared by all instances; it JSON-escapes plain strings and serializes the whole description
   * list.
   */
  private static ObjectMapper mapper = new ObjectMapper();
  
  /**
   * Current descriptions which will be written after it is complete.
   */
  private List<FloatingToolbarLexicalUnit> descriptions = null;
  /**
   * <code>true</code> if declaration being parsed is important.
   */
  private boolean important = false;
  /**
   * <code>true</code> if a block toolbar is about to be written,
   * rather than a toolbar anchored to an inline element.
   */
  private boolean blockToolbar = false;

  /**
   * Output character stream
   */
  private final Writer out;
  /**
   * Output character stream for block toolbars.
   */
  private final Writer blockOut;
  /**
   * Reusable buffer
   */
  private final StringWriter buffer = new StringWriter();

  /**
   * Key of the current property, or {@code null} if not reading a key.
   */
  private String pendingKey = null;

  /**
   * Document type associated with the CSS.
   */
  private DocumentTypePO documentType;
  /**
   * Resolver of variables from CSS.Files.
   */
  private EditorVariablesResolver variablesResolver;
  /**
   * Base URL against which relative URLs are rewritten.
   */
  private URL cssUrl;
  /**
   * Constructor
   * 
   * @param out Output character stream
   * @param blockOut Output character stream for block toolbars.
   * @param documentType Document type being processed
   * @param variablesResolver Resolver of variables from CSS.Files.
   * @param cssUrl Base URL against which relative URLs are rewritten.
   */
  public FloatingToolbarWriter(Writer out, Writer blockOut,
      DocumentTypePO documentType,
      EditorVariablesResolver variablesResolver,
      URL cssUrl) {
    this.out = out;
    this.blockOut = blockOut;
    this.documentType = documentType;
    this.variablesResolver = variablesResolver;
    this.cssUrl = cssUrl;
  }
  
  /**
   * Writes nothing unless visiting the rule set descriptions. Each object ends in "},", so whoever
   * consumes the streams must deal with a trailing comma after the last entry.
   */
  public void writeRule(StyleContext ctx) {
    // Without this, a key left pending or a description from the previous rule would leak into
    // this one.
    reset();

    StyleRuleInfo rule = ctx.getRule();
    super.visitRule(rule);
    if (descriptions != null) {
      try {
        // The local variable shadows the field, so everything below goes to the stream chosen by
        // the last toolbar property seen.
        Writer out = blockToolbar ? blockOut : this.out;
        out.append("{");
        MediaQueryInfo media = rule.getMedia();
        if (media != null) {
          String max = media.getMaxWidth();
          String min = media.getMinWidth();
          // For example, a max width of 600px and no min width gives "screen and (max-width:
          // 600px)".
          StringBuilder mediaList = new StringBuilder();
          mediaList.append("screen");
          if (max != null) {
            mediaList.append(" and (max-width: ").append(max).append(")");
          }
          if (min != null) {
            mediaList.append(" and (min-width: ").append(min).append(")");
          }
          out.append("\"media\":").append(mapper.writeValueAsString(mediaList.toString())).append(",");

          int width = media.getMinWidthPx();
          // A value of -1 means that media bound has no pixel width, so the key is left out.
          if (width != -1) {
            out.append("\"minWidthPx\":").append(String.valueOf(width)).append(",");
          }
          width = media.getMaxWidthPx();
          if (width != -1) {
            out.append("\"maxWidthPx\":").append(String.valueOf(width)).append(",");
          }
        }

        StringWriter selector = new StringWriter();
        ctx.getSelector().writeTo(selector);
        out.append("\"selector\":").append(mapper.writeValueAsString(selector.toString())).append(",");
        out.append("\"description\":").append(
            mapper.writeValueAsString(descriptions));
        if (important) {
          out.append(",\"important\":true");
        }
        out.append("},");
      } catch (IOException ex) {
        // I/O failures from the writers or the mapper become an unchecked error, so callers never
        // handle a checked exception.
        throw new AssertionError(ex);
      }
    }
  }

  /**
   * Selectors are ignored while visiting; writeRule reads the selector from the context instead.
   */
  @Override
  public void visitSelector(Selector selector) {
    // Do nothing
  }

  @Override
  public void visitPropertyDeclaration(PropertyDeclaration decl) {
    String propName = decl.getProperty();
    boolean isToolbar = "-oxy-floating-toolbar".equals(propName);
    boolean isBlock = "-oxy-block-floating-toolbar".equals(propName);

    // If a rule holds several toolbar declarations, each one replaces descriptions, and the last
    // one decides the output and the target stream.
    if (isToolbar || isBlock) {
      try {
        List<LexicalUnit> units = toLexicalUnits(propName, decl.getValue());
        // Relative URLs are resolved against the file the declaration came from, then rewritten
        // against cssUrl. A malformed system ID throws MalformedURLException, which the catch
        // below handles as an IOException.
        URL sourceFile = new URL(decl.getRule().getCssSystemID());
        UrlRewriter rewriter = new UrlRewriter(sourceFile, cssUrl, documentType, variablesResolver);
        descriptions = new ArrayList<FloatingToolbarLexicalUnit>(units.size());
        blockToolbar = isBlock;
        for (LexicalUnit unit : units) {
          // Each top-level unit gets a new key map that is not kept, so only its ordered entries
          // reach descriptions.
          appendUnit(rewriter.rewrite(unit), new HashMap(), descriptions);
        }
        important = decl.isImportant();
      } catch (IOException ex) {
        throw new AssertionError(ex);
      }
    }
  }

  /**
   * An identifier with no pending key becomes the key. The next identifier, string, integer or
   * other value is then stored under that key in parentKeyMap; otherwise it is added to
   * parentOrderedList. Commas are skipped. For example, in the parameters action, "x" the value
   * "x" is filed under "action".
   */
  private void appendUnit(LexicalUnit unit, Map<String, FloatingToolbarLexicalUnit> parentKeyMap, List<FloatingToolbarLexicalUnit> parentOrderedList) throws IOException {
    String base = null;
    switch (unit.getLexicalUnitType()) {
      case (LexicalUnit.SAC_FUNCTION) :
        appendFunction(unit, parentKeyMap, parentOrderedList);
        break;
      case (LexicalUnit.SAC_ATTR) :
        appendAttr(unit, parentKeyMap, parentOrderedList);
        break;
      case (LexicalUnit.SAC_IDENT) :
        if (pendingKey == null) {
          pendingKey = unit.getStringValue();
        } else {
          base = unit.getStringValue();
        }
        break;
      case (LexicalUnit.SAC_STRING_VALUE) :
        base = unit.getStringValue();
        break;
      case (LexicalUnit.SAC_INTEGER) :
        base = Integer.toString(unit.getIntegerValue());
        break;
      case (LexicalUnit.SAC_OPERATOR_COMMA) :
        break;
      default :
        // The buffer is reused, so it is emptied before each unit is written into it.
        buffer.getBuffer().setLength(0);
        writeLexicalUnit(buffer, unit);
        base = buffer.toString();
    }
    if (base != null) {
      FloatingToolbarLexicalUnit localUnit = new FloatingToolbarLexicalUnit(base);
      if (pendingKey != null) {
        parentKeyMap.put(pendingKey, localUnit);
        pendingKey = null;
      } else {
        parentOrderedList.add(localUnit);
      }
    }
  }

  /**
   * The complex unit is linked to its parent before its parameters are parsed. This clears
   * pendingKey, so a key given before the function cannot be taken by one of its parameters.
   */
  private void appendFunction(LexicalUnit unit, Map<String, FloatingToolbarLexicalUnit> parentKeyMap, List<FloatingToolbarLexicalUnit> parentOrderedList)
      throws IOException {
    Map<String, FloatingToolbarLexicalUnit> keyMap = new HashMap<String, FloatingToolbarLexicalUnit>();
    List<FloatingToolbarLexicalUnit> orderedList = new ArrayList<FloatingToolbarLexicalUnit>();
    FloatingToolbarComplexLexicalUnit localUnit = new FloatingToolbarComplexLexicalUnit(unit.getFunctionName(), keyMap, orderedList);
    if (pendingKey != null) {
      parentKeyMap.put(pendingKey, localUnit);
      pendingKey = null;
    } else {
      parentOrderedList.add(localUnit);
    }
    LexicalUnit cur = unit.getParameters();
    // Parameters form a linked chain, and each one is added to this function's own map and list.
    while (cur != null) {
      appendUnit(cur, keyMap, orderedList);
      cur = cur.getNextLexicalUnit();
    }
  }

  /**
   * An attr() reference becomes a complex unit named "attr" whose single ordered entry is the
   * attribute name.
   */
  private void appendAttr(LexicalUnit unit, Map<String, FloatingToolbarLexicalUnit> parentKeyMap, List<FloatingToolbarLexicalUnit> parentOrderedList) {
    List<FloatingToolbarLexicalUnit> orderedList = Collections.singletonList(new FloatingToolbarLexicalUnit(unit.getStringValue()));
    FloatingToolbarComplexLexicalUnit localUnit = new FloatingToolbarComplexLexicalUnit("attr", new HashMap<String, FloatingToolbarLexicalUnit>(), orderedList);
    if (pendingKey != null) {
      parentKeyMap.put(pendingKey, localUnit);
      pendingKey = null;
    } else {
      parentOrderedList.add(localUnit);
    }
  }

  private void reset() {
    pendingKey = null;
    descriptions = null;
    blockToolbar = false;
  }
}
