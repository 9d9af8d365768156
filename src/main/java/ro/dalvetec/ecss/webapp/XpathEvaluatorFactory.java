/*
 * Provides the evaluator for the xpath_eval editor variable. Each call parses the document at the
 * given URL, or creates an empty document when the URL is null, and then returns the result of the
 * XPath expression as a string. Any failure is logged and gives null, so the variable expands to
 * nothing instead of stopping the expansion.
 */
package ro.dalvetec.ecss.webapp;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.util.editorvars.EditorVariablesSource;

/**
 * Evaluates the <code>${xpath_eval(...)}</code> editor variable in the web author: the expression
 * is evaluated as a string on the document (read from its URL), or on an empty document when
 * there is none.
 */
public class XpathEvaluatorFactory implements EditorVariablesSource.XPathEvaluatorFactory {
  private static final Logger logger = LoggerFactory.getLogger(XpathEvaluatorFactory.class.getName());

  @Override
  public EditorVariables.XPathEvaluator createEvaluator() {
    return (expression, documentURL) -> {
      try {
        // A new parser factory is made for every evaluation, so no parser state is shared between
        // calls.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // The parser is told not to load external general entities while reading the document.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        Document doc = documentURL != null ? factory.newDocumentBuilder().parse(documentURL)
            : factory.newDocumentBuilder().newDocument();
        return XPathFactory.newInstance().newXPath().evaluate(expression, doc);
      } catch (Exception e) {
        // Every exception is caught here, including parse, configuration and XPath errors, and the
        // method returns null.
        logger.warn("Cannot evaluate " + expression + ": " + e.getMessage(), e);
        return null;
      }
    };
  }
}
