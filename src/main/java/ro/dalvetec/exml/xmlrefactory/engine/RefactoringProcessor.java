package ro.dalvetec.exml.xmlrefactory.engine;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.TransformerFactoryImpl;
import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.exml.xmlrefactory.command.IXMLRefactoryOperation;
import ro.dalvetec.exml.xmlrefactory.command.XROperationScript;
import ro.dalvetec.exml.xmlrefactory.command.XRParameterValues;
import ro.dalvetec.exml.xmlrefactory.engine.output.OutputHandler;

/**
 * Runs a refactoring operation on one resource. XSLT scripts run with Saxon-HE, the parameter
 * values given as stylesheet parameters; XQuery Update needs an engine this build does not have.
 */
public final class RefactoringProcessor {

  private RefactoringProcessor() {
  }

  /**
   * @param systemId The resource.
   * @param reader Its content.
   * @param operation The operation.
   * @param parameters The values of its parameters.
   * @param resourceContext Not used by the XSLT scripts, may be <code>null</code>.
   * @param output Receives the new content.
   * @param errorContext Turns the errors into problems.
   *
   * @throws ErrorListException The problems of the run.
   * @throws IOException If the resource or the script cannot be read.
   */
  public static void process(String systemId, Reader reader, IXMLRefactoryOperation operation,
      XRParameterValues parameters, Object resourceContext, OutputHandler output,
      RefactoringErrorContext errorContext) throws ErrorListException, IOException {
    XROperationScript script = operation.getOperationScript();
    if (script == null || script.getType() != XROperationScript.XROperationScriptType.XSLT) {
      errorContext.handleException(new UnsupportedOperationException(
          "Only XSLT refactoring scripts can run: " + operation.getId()));
      return;
    }
    String content = IOUtil.read(reader).toString();
    try {
      File scriptFile = new File(script.getScriptPath());
      StreamSource stylesheet = scriptFile.isFile() ? new StreamSource(scriptFile)
          : new StreamSource(script.getScriptPath());
      Transformer transformer = new TransformerFactoryImpl().newTransformer(stylesheet);
      if (parameters != null) {
        for (Map.Entry<String, String> value : parameters.getValues().entrySet()) {
          if (value.getValue() != null) {
            transformer.setParameter(value.getKey(), value.getValue());
          }
        }
      }
      StringWriter result = new StringWriter();
      transformer.transform(new StreamSource(new StringReader(content), systemId), new StreamResult(result));
      // Only a resource that was transformed gets an output: a failed one keeps its content.
      try (Writer writer = output.createOutput(new URL(systemId), content)) {
        writer.write(result.toString());
      }
    } catch (TransformerException e) {
      errorContext.handleException(e);
    }
  }
}
