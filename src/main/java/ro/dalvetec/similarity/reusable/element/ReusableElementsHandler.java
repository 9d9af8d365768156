package ro.dalvetec.similarity.reusable.element;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.document.TextUtil;

/**
 * SAX content handler that collects, for each configured element name, the text found inside
 * all occurrences of that element in the document. Text is appended to every currently open
 * tracked element, so the text of an element includes the text of its descendants.
 */
class ReusableElementsHandler extends DefaultHandler {

  /** Element names (matched case-insensitively) the handler tracks. */
  private String[] elementNames;

  /** Collected results, in document order of the *closing* tags. */
  private List<ReusableElement> results = new ArrayList<>();

  /** URL of the document being parsed – propagated to each ReusableElement. */
  private URL documentUrl;

  /** Locator provided by the parser to give us the current position. */
  private Locator locator;

  /**
   * Per element name, a stack of open element contexts. Each entry contains a StringBuilder that
   * accumulates the text of the element (including text of nested children, because all calls to
   * characters() append to ALL open contexts).
   */
  private List<Stack<OpenElement>> openElementStacks = new ArrayList<>();

  /**
   * Constructor.
   * 
   * @param documentUrl  URL of the document being parsed.
   * @param elementNames The set of element names to be collected.
   */
  public ReusableElementsHandler(URL documentUrl, String[] elementNames) {
    this.elementNames = elementNames;
    this.documentUrl = documentUrl;
    resetState();
  }

  /**
   * One stack per configured name, at the same index as in elementNames, so an index found by name
   * selects its stack directly.
   */
  private void resetState() {
    results = new ArrayList<>();
    openElementStacks = new ArrayList<>();
    for (int i = 0; i < elementNames.length; i++) {
      Stack<OpenElement> s = new Stack<>();
      openElementStacks.add(s);
    }
  }

  @Override
  public void setDocumentLocator(Locator locator) {
    this.locator = locator;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException {
    int index;
    // When the two names differ, as with a prefixed "x:p" whose local name is "p", the local name
    // is matched so a prefix does not prevent a match.
    if (!qName.equalsIgnoreCase(localName)) {
      index = indexOfElementName(localName);
    } else {
      index = indexOfElementName(qName);
    }

    // indexOfElementName returns elementNames.length for an untracked name, so this test skips
    // elements that are not collected.
    if (index < elementNames.length) {
      // The position is the one the locator reports when the start tag is delivered; nested
      // occurrences of the same name stack up, innermost on top.
      openElementStacks.get(index).push(new OpenElement(locator.getLineNumber(),
          locator.getColumnNumber(), new StringBuilder()));
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    int index;
    if (!qName.equalsIgnoreCase(localName)) {
      index = indexOfElementName(localName);
    } else {
      index = indexOfElementName(qName);
    }

    // For a well-formed document the matching startElement pushed onto this same stack, so the top
    // entry is the innermost open occurrence of this name.
    if (index < elementNames.length) {
      OpenElement openElementCont = openElementStacks.get(index).lastElement();
      // Collapse all whitespaces to single spaces.
      StringBuilder text = collapseSpaces(openElementCont.getText());
      // Only record non-empty content blocks (avoids noise from purely empty elements).
      if (text.length() > 0) {

        results
            .add(new ReusableElement(elementNames[index], 
                normalizeText(text), 
                documentUrl,
                openElementCont.getLine(), 
                openElementCont.getColumn()));
      }
      // Popped even when the text was empty, keeping the stack balanced with startElement.
      openElementStacks.get(index).pop();
    }
  }

  /**
   * Collapse consecutive whitespace into a single space, dropping leading whitespace. Each word
   * is followed by one space.
   * 
   * @param text The text to be collapsed.
   * 
   * @return Text with collapsed whitespaces.
   */
  private StringBuilder collapseSpaces(CharSequence text) {
    StringBuilder result = new StringBuilder();
    // Leading whitespace produces an empty first piece, which is skipped. Example: "  a\n b" gives
    // "a b " with one trailing space, which normalizeText later trims.
    String[] arr = text.toString().split("\\s+");
    for (int i = 0; i < arr.length; i++) {
      if (!arr[i].equals("")) {
        result.append(arr[i]).append(" ");
      }
    }
    result = new StringBuilder(result.substring(0, result.length()));
    return result;
  }

  /**
   * Normalize and collapse whitespace of the node text.
   * 
   * @param text String builder representing the text to be normalized and collapsed.
   * 
   * @return Normalized string.
   */
  private static String normalizeText(StringBuilder text) {
    return TextUtil.normalizeAndCollapseWhitespace(text.toString()).trim();
  }

  /**
   * Returns the index of the element in the element names list. 
   * 
   * @param elementName   The element name.
   * 
   * @return The index of the element. Invalid index if the element name is not found. 
   */
  private int indexOfElementName(String elementName) {
    // The not-found result is elementNames.length. With duplicate names the first match wins.
    int result = elementNames.length;
    for (int i = 0; i < elementNames.length; i++) {
      if (elementName.equalsIgnoreCase(elementNames[i])) {
        result = i;
        break;
      }
    }
    
    return result;
  }
  
  @Override
  public void characters(char[] chars, int start, int length) throws SAXException {
    appendText(new String(chars, start, length));
  }

  private void appendText(String text) {
    int length = openElementStacks.size();
    for (int i = 0; i < length; i++) {
      Stack<OpenElement> stack = openElementStacks.get(i);
      int size = stack.size();
      // Each chunk goes to every open tracked element of every name, so an outer "div" and a
      // nested "p" both receive it. The parser may split text into several chunks, which are
      // simply concatenated.
      for (int j = 0; j < size; j++) {
        OpenElement openElement = stack.get(j);
        openElement.setText(openElement.getText().append(text));
      }
    }
  }

  public List<ReusableElement> getResults() {
    return Collections.unmodifiableList(results);
  }
}
