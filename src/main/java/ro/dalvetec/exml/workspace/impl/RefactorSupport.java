/*
 * Static helpers that run a refactoring operation over a series of documents and turn its
 * parameters into values or a JSON description. runOperation reads each URL's text from the
 * content provider or from the URL itself and passes it through the refactoring processor. The
 * output handler gives each written result to the caller's sink, and the outputs are committed
 * once for the whole batch. buildParameters checks caller-supplied names against the operation.
 * describeParameters flattens nested sections and attribute groups into a list of maps that
 * Jackson serialises.
 */
package ro.dalvetec.exml.workspace.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.exml.workspace.api.util.refactor.XMLRefactorProblemCollector;
import ro.dalvetec.exml.xmlrefactory.command.IXMLRefactoryOperation;
import ro.dalvetec.exml.xmlrefactory.command.IXRParameter;
import ro.dalvetec.exml.xmlrefactory.command.XRAttributeParameter;
import ro.dalvetec.exml.xmlrefactory.command.XRElementLocationParameter;
import ro.dalvetec.exml.xmlrefactory.command.XRNamedValue;
import ro.dalvetec.exml.xmlrefactory.command.XROperationScript;
import ro.dalvetec.exml.xmlrefactory.command.XRParameterType;
import ro.dalvetec.exml.xmlrefactory.command.XRParameterValues;
import ro.dalvetec.exml.xmlrefactory.command.XRSection;
import ro.dalvetec.exml.xmlrefactory.engine.RefactoringErrorContext;
import ro.dalvetec.exml.xmlrefactory.engine.RefactoringProcessor;
import ro.dalvetec.exml.xmlrefactory.engine.output.FileOutputHandler;
import ro.dalvetec.exml.xmlrefactory.engine.output.OutputHandler;
import ro.dalvetec.exml.xmlrefactory.engine.output.OutputListener;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * Support logic for refactoring.
 */
public class RefactorSupport {
  
  /**
   * These are the JSON keys used by addParameterDescriptor. Because the maps are LinkedHashMaps,
   * each parameter object lists name, description, required and possibleValues in that order, and
   * named possible values list name then value.
   */
  private static final String POSSIBLE_VALUES_KEY = "possibleValues";

  private static final String VALUE_KEY = "value";

  private static final String REQUIRED_KEY = "required";

  private static final String DESCRIPTION_KEY = "description";

  private static final String NAME_KEY = "name";

  private static final Logger LOGGER = LoggerFactory.getLogger(RefactorSupport.class.getName());
  
  /**
   * No instantiation
   */
  private RefactorSupport() {
    // Nothing
  }
  
  /**
   * Run the operation
   * @param operation
   * @param urlsIterator
   * @param contentProvider
   * @param contentSink
   * @param parameters
   * @param collector
   */
  static void runOperation(
      IXMLRefactoryOperation operation, 
      Iterator<URL> urlsIterator, 
      Function<URL, String> contentProvider, 
      BiConsumer<URL, String> contentSink,
      XRParameterValues parameters,
      XMLRefactorProblemCollector collector) {
    // One error context serves every URL in the batch and the commit listener below, so exceptions
    // from output validation go through the same context as processing errors.
    RefactoringErrorContext context = new RefactoringErrorContext(null);
    OutputHandler contentSinkWrapper = createContentSink(contentSink);
    while (urlsIterator.hasNext()) {
      URL url = urlsIterator.next();
      // The provider is applied to every URL, so it must not be null. Returning null for a URL
      // means its content is read from the URL itself.
      String content = contentProvider.apply(url);
      try {
        Reader reader = null;
        if (content != null) {
          reader = new StringReader(content);
        } else {
          /*
           * Always consider UTF8 as default 
           * encoding for the file. 
           */
          reader = EncodingDetector.getInstance().createReader(
              url,
              null,
              "UTF-8",
              null);
        }
        // A failing document does not stop the batch: both caught exception types become problems
        // for the collector, and the loop moves on to the next URL.
        RefactoringProcessor.process(
            url.toString(), 
            reader, 
            operation, 
            parameters, 
            null, 
            contentSinkWrapper, 
            context);
      } catch (ErrorListException err) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(err.getMessage(), err);
        }
        // The error list is passed on whole, so one ErrorListException can report several
        // positioned problems at once.
        collector.problemsOccured(err.getErrorList().toArray(
            new DocumentPositionedInfo[0]));
      } catch (IOException err) {
        // An I/O failure carries no position, so it becomes a single error-severity problem
        // holding only the exception message.
        collector.problemsOccured(new DocumentPositionedInfo[]{
            new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR 
                , err.getMessage())});
      }
    }

    // Outputs are cleaned up before committing only for XSLT-based operations. Outputs of every
    // other script type go to commitOutputs unchanged.
    if (operation.getOperationScript().getType() == XROperationScript.XROperationScriptType.XSLT) {
      contentSinkWrapper.cleanupOutputs();
    }

    contentSinkWrapper.commitOutputs(new OutputListener() {
      @Override
      public void invalidOutput(Exception invalidContentException, String filePathToDelete) {
        try {
          // When handleException throws ErrorListException for an invalid output, its problems go
          // to the collector instead of escaping the commit.
          context.handleException(invalidContentException);
        } catch (ErrorListException err) {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(err.getMessage(), err);
          }
          collector.problemsOccured(err.getErrorList().toArray(new DocumentPositionedInfo[0]));
        }
      }

      @Override
      public void outputsCommitted() {
      }

      @Override
      public void outputDeleted(String filePathToDelete) {
      }
    });
  
  }
  
  /**
   * Create the content sink wrapper from the provided consumer.
   * @param contentSink the content sink
   * @return The wrapper that passes the written content to the consumer.
   */
  private static OutputHandler createContentSink(BiConsumer<URL, String> contentSink) {
    // Each output file the handler writes is read back, defaulting to UTF-8 as runOperation does
    // for input. Its text is passed to the sink keyed by the URL the output belongs to, so the
    // caller receives strings rather than files.
    return new FileOutputHandler() {
      @Override
      protected void outputFileWritten(File file, URL contextURL) throws IOException {
        StringBuilder result = IOUtil.read(
            EncodingDetector.getInstance().createReader(
                URLUtil.correct(file), 
                null, 
                "UTF-8", 
                null));
        contentSink.accept(
            contextURL, 
            result.toString());
      } 
    };
  }
  
  /**
   * Build the parameter values for the operation.
   * @param parameters
   * @param collector
   * @param operation
   * 
   * @return the xml refactoring parameters associated with the refactoring operation that will be applied
   */
  static XRParameterValues buildParameters(
      Map<String, String> parameters, 
      XMLRefactorProblemCollector collector, 
      IXMLRefactoryOperation operation) {
    // A null map yields empty values. Each name is looked up on the operation. Known names are
    // added with the parameter's declared type. Unknown names are reported as fatal problems but
    // do not stop the loop, so the result holds only known names. For example, with
    // {"a":"1","zz":"2"} and only "a" defined, the values hold a=1, and the collector gets one
    // problem saying "zz" cannot be found.
    Map<String, String> value = parameters;
    XRParameterValues parameterValues = new XRParameterValues();
    
    // Parse the parameters
    if (value != null) {
      Set<String> keys = value.keySet();
      for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
        String nextName = iterator.next();
        IXRParameter parameter = operation.getParameter(nextName);
        if (parameter != null) {
          String nextValue = value.get(nextName);
          parameterValues.addValue(nextName, parameter.getType(), nextValue);
        } else {
          collector.problemsOccured(new DocumentPositionedInfo[]{
              new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, "The \"" + nextName + "\" parameter cannot be found.")});
        }
      }
    }
    
    return parameterValues;
  }
  
  /**
   * Collects the parameters.
   *  
   * @param parameters List of parameters which should include all iterated parameters.
   * @param availableParameters Could contain section elements.
   */
  private static void collectParameters(List<Map> parameters, IXRParameter[] availableParameters) {
    // Sections are not described themselves. Their child parameters are flattened into the same
    // list recursively, so nesting depth does not show in the output.
    for (int j = 0; j < availableParameters.length; j++) {
      IXRParameter currentParameter = availableParameters[j];
      if (currentParameter instanceof XRSection) {
        IXRParameter[] allSectionParameters = ((XRSection) currentParameter).getParameters();
        if (allSectionParameters != null) {
          collectParameters(parameters, allSectionParameters);
        }
      } else {
        addParameterDescriptor(parameters, currentParameter);
      }
    }
  }

  /**
   * Adds the description of the parameter in the specified list.
   * 
   * @param parameters List where the description will be added.
   * @param currentParameter The parameter to add.
   */
  private static void addParameterDescriptor(
      List<Map> parameters,
      IXRParameter currentParameter) {
    // Attribute parameters are also replaced by their children, which go back through
    // collectParameters and may hold sections. An attribute parameter with no children adds
    // nothing.
    if (currentParameter instanceof XRAttributeParameter) {
      IXRParameter[] allAttributeParameters = ((XRAttributeParameter) currentParameter).getParameters();
      if (allAttributeParameters != null && allAttributeParameters.length > 0) {
        collectParameters(parameters, allAttributeParameters);
      }
      return;
    }
    
    Map<String, Object> description = new LinkedHashMap<>();
    description.put(NAME_KEY, currentParameter.getName());
    String descriptionValue = currentParameter.getDescription();
    if (descriptionValue != null) {
      description.put(DESCRIPTION_KEY, descriptionValue);
    } else if (currentParameter instanceof XRElementLocationParameter) {
      IXRParameter[] allElementParameters = ((XRElementLocationParameter) currentParameter).getParameters();
      if (allElementParameters != null && allElementParameters.length > 0) {
        String elementDescription = allElementParameters[0].getDescription();
        if (elementDescription != null) {
          description.put(DESCRIPTION_KEY, elementDescription);
        }
      }
    }
    description.put(REQUIRED_KEY, !currentParameter.isOptional());
    
    Object[] possibleValues = currentParameter.getPossibleValues();
    
    // Namespace parameters never list possible values, and a null or empty array also leaves the
    // possibleValues key out.
    if (currentParameter.getType() != XRParameterType.NAMESPACE) {
      if (possibleValues != null && possibleValues.length > 0) {
        List<Object> possibleValuesDescription = new ArrayList<Object>();
        
        for (Object nextPossibleValue : possibleValues) {
          // Named values become name/value objects and anything else becomes its String.valueOf
          // text, so one list can mix objects and strings, such as
          // [{"name":"Yes","value":"y"},"other"].
          if (nextPossibleValue instanceof XRNamedValue) {
            Map<String, Object> namedValue = new LinkedHashMap<>();
            XRNamedValue castedTemp = ((XRNamedValue)nextPossibleValue);
            namedValue.put(NAME_KEY, castedTemp.getName());
            namedValue.put(VALUE_KEY, castedTemp.getValue());
            possibleValuesDescription.add(namedValue);
          } else {
            possibleValuesDescription.add(String.valueOf(nextPossibleValue));
          }
        }
        description.put(POSSIBLE_VALUES_KEY, possibleValuesDescription);
      }
    }
    
    parameters.add(description);
  }
  
  /**
   * Transform the list of operation parameters to a JSON array. 
   * 
   * @param operation The operation which list of parameters should be provided.
   *            
   * @return Transform the list of operation parameters to a JSON array.
   */
  static String describeParameters(IXMLRefactoryOperation operation) {
    
    // The result is "[]" when there are no parameters, and also when serialisation fails, since
    // that failure is only logged. A parameter x with no description and two plain possible values
    // gives [{"name":"x","required":true,"possibleValues":["a","b"]}].
    String toReturn = "[]";
    IXRParameter[] availableParameters = operation.getParameters();
    if (availableParameters != null && availableParameters.length > 0) {
      
      List<Map> parameters = new ArrayList<>();
      collectParameters(parameters, availableParameters);
      try {
        ObjectMapper objectMapper = new ObjectMapper();
        toReturn = objectMapper.writeValueAsString(parameters);
      } catch (JsonProcessingException err) {
        LOGGER.error(err.getMessage(), err);
      }
    }
    return toReturn;
  }

}
