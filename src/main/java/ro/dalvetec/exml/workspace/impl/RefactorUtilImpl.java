/*
 * Gives callers access to XML refactoring operations through strings and callbacks. Operations are
 * loaded from the registry on every call and are run through RefactorSupport, either by id or from
 * XSLT text supplied by the caller. They can also be listed or described as JSON. Problems go to
 * the caller's collector instead of being thrown, and the listing methods return plain sentences
 * rather than JSON when nothing matches.
 */
package ro.dalvetec.exml.workspace.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.workspace.api.util.refactor.XMLRefactorProblemCollector;
import ro.dalvetec.exml.workspace.api.util.refactor.XMLRefactorUtilAccess;
import ro.dalvetec.exml.xmlrefactory.RefactoringOperationsLoader;
import ro.dalvetec.exml.xmlrefactory.XMLRefactoringRegistry;
import ro.dalvetec.exml.xmlrefactory.command.IXMLRefactoryOperation;
import ro.dalvetec.exml.xmlrefactory.command.XROperation;
import ro.dalvetec.exml.xmlrefactory.command.XROperationScript;
import ro.dalvetec.exml.xmlrefactory.command.XROperationScriptImpl;
import ro.dalvetec.exml.xmlrefactory.command.XRParameterValues;
import ro.dalvetec.io.TemporaryFilesFactory;

/**
 * Implementation of the {@link ro.dalvetec.exml.workspace.api.util.refactor.XMLRefactorUtilAccess}.
 * Provide utilities for using XML refactoring operations.
 */
public class RefactorUtilImpl implements XMLRefactorUtilAccess {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(RefactorUtilImpl.class.getName());
  
  private static final String DESCRIPTION_KEY = "description";
  private static final String NAME_KEY = "name";
  private static final String ID_KEY = "id";
  private static final String CUSTOM_REFACTOR_ID = "custom.xml.refactor";
  
  /**
   * This registry is handed to RefactoringOperationsLoader on every call, and loaded operations
   * are not kept here.
   */
  private XMLRefactoringRegistry registry;
  
  public RefactorUtilImpl(XMLRefactoringRegistry registry) {
    this.registry = registry;
  }

  @Override
  public void refactorXMLResources(Iterator<URL> urlsIterator, Function<URL, String> contentProvider,
      BiConsumer<URL, String> contentSink,
      String operationId,
      Map<String, String> parameters,
      XMLRefactorProblemCollector collector) {
    // Operations are loaded with the flag false here, while both listing methods pass true.
    Map<String, IXMLRefactoryOperation> operations = RefactoringOperationsLoader.getInstance(registry).loadOperations(false);
    IXMLRefactoryOperation operation = operations.get(operationId);
    if (operation != null) {
      // Parameters are built before the run, so unknown parameter names reach the collector as
      // fatal problems, yet the operation still runs with the remaining values.
      RefactorSupport.runOperation(
          operation, 
          urlsIterator, contentProvider, contentSink, RefactorSupport.buildParameters(parameters, collector, operation),
          collector);
    } else {
      // An unknown id produces one fatal problem only: the URL iterator is never advanced and the
      // sink is never called.
      collector.problemsOccured(new DocumentPositionedInfo[]{
          new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, "The \"" + operationId + "\" refactoring operation cannot be found.")});
    }
  
  }

  @Override
  public void refactorXMLResources(Iterator<URL> urlsIterator, 
      Function<URL, String> contentProvider, 
      BiConsumer<URL, String> contentSink, 
      String xslContent,
      XMLRefactorProblemCollector collector) {
    if (xslContent != null) {
      File customXSLFile = null;
      try {
        // The script object is built from a file path, so the XSLT text is first written in UTF-8
        // to a temporary file. It is then wrapped in an ad-hoc operation with the fixed custom id.
        customXSLFile = TemporaryFilesFactory.createTempFile("customRefactoring", ".xsl");
        IOUtil.saveInURLWithUTF8(URLUtil.correct(customXSLFile), xslContent);
        
        XROperation customRefactorOp = new XROperation();
        customRefactorOp.setId(CUSTOM_REFACTOR_ID);
        XROperationScript refactorScript = new XROperationScriptImpl(customXSLFile.getAbsolutePath(), XROperationScript.XROperationScriptType.XSLT);
        customRefactorOp.setScript(refactorScript);
        
        // The operation runs with empty parameter values. Because the script type is XSLT,
        // runOperation also cleans up the outputs before committing them.
        RefactorSupport.runOperation(customRefactorOp, urlsIterator, 
            contentProvider, contentSink, 
            new XRParameterValues(),
            collector);
      } catch (IOException e) {
        // runOperation throws no checked exceptions, so IOExceptions here come from preparing the
        // script file. The finally block deletes the file whether or not the run succeeded.
        collector.problemsOccured(new DocumentPositionedInfo[]{
            new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage())});
      } finally {
        if (customXSLFile != null) {
          customXSLFile.delete();
        }
      }
    } else {
      // Null stylesheet text is reported as a fatal problem, and nothing runs.
      collector.problemsOccured(new DocumentPositionedInfo[]{
          new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, "The XSLT stylesheet content was not provided")});
    }
  }
  
  /**
   * Transform the list of operations to a JSON array. 
   * 
   * @return list of available operations to a JSON array.
   */
  @Override
  public String listAllAvailableOperations() {
    Map<String, IXMLRefactoryOperation> operations = RefactoringOperationsLoader.getInstance(registry).loadOperations(true);
    // This message, not JSON, is returned when no operations load. If every operation is excluded
    // the result is "[]", and a serialisation error leaves the message in place.
    String toReturn = "No XML refactoring operations are available";
    if (operations != null && !operations.isEmpty()) {
      List<Map<String, String>> jsonOperationElements = new ArrayList<>();
      for (Map.Entry<String, IXMLRefactoryOperation> next : operations.entrySet()) {
        String id = next.getKey();
        if(!isExcludedOperation(id)) {
          // Because of the LinkedHashMap, each object keeps the key order id, name, description,
          // and the objects follow the loaded map's iteration order.
          Map<String, String> currentJsonOperation = new LinkedHashMap<>();
          currentJsonOperation.put(ID_KEY, id);
          IXMLRefactoryOperation operation = next.getValue();
          currentJsonOperation.put(NAME_KEY, operation.getName());
          currentJsonOperation.put(DESCRIPTION_KEY, operation.getDescription());
          jsonOperationElements.add(currentJsonOperation);
        }
      }
      try {
        ObjectMapper objectMapper = new ObjectMapper();
        toReturn = objectMapper.writeValueAsString(jsonOperationElements);
      } catch (JsonProcessingException err) {
        LOGGER.error(err.getMessage(), err);
      }
    }
    return toReturn;
  }

  /**
   * @param id  The specified operation id.
   * @return {@code true} if the operation is among the excluded ones.
   */
  private static boolean isExcludedOperation(String id) {
    // An id is hidden from the listing if it starts with "migrate-html-layout" (so
    // "migrate-html-layout-2" is hidden too) or is exactly "update-html-pages". Such operations
    // can still be run by id.
    return id.startsWith("migrate-html-layout") || id.equals("update-html-pages");
  }
  
  /**
   * Transform the list of operation parameters to a JSON array. 
   * 
   * @param operationId The id of the operation which list of parameters should be
   *            provided.
   *            
   * @return list of operation parameters to a JSON array.
   */
  @Override
  public String listOperationParameters(String operationId) {
    Map<String, IXMLRefactoryOperation> operations = RefactoringOperationsLoader.getInstance(registry).loadOperations(true);
    String toReturn = "No XML refactoring operations are available";
    if (operations != null && !operations.isEmpty()) {
      // Once any operations exist, a missing id gives this second message instead of JSON. The id
      // is compared with equals against each key, so it must not be null. A match returns the JSON
      // from describeParameters, which is "[]" for an operation without parameters.
      toReturn = "No operation was found for specified operation ID";

      for (Iterator<Map.Entry<String, IXMLRefactoryOperation>> iterator = operations.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry<String, IXMLRefactoryOperation> next = iterator.next();
        IXMLRefactoryOperation operation = next.getValue();
        if (operationId.equals(next.getKey())) {
          return RefactorSupport.describeParameters(operation);
        }
      }
    }
    return toReturn;
  }

}
