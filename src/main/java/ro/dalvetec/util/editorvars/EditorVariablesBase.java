package ro.dalvetec.util.editorvars;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.util.editorvars.expander.EditorVariableExpander;
import ro.dalvetec.util.editorvars.expander.EditorVariableResolver;
import ro.dalvetec.util.editorvars.expander.ErrorListener;
import ro.dalvetec.util.editorvars.expander.OperationCancelledException;
import ro.dalvetec.util.editorvars.parser.ParseException;
import ro.dalvetec.util.editorvars.parser.model.EditorVariable;
import ro.dalvetec.util.editorvars.parser.model.LexicalItem;

/**
 * Base class used to manage editor variables - internal usage.
 */
@API(type=APIType.NOT_EXTENDABLE, src=SourceType.PRIVATE)
@SkipObfuscate(classes=SkipLevel.PRIVATE, fields=SkipLevel.PRIVATE, methods=SkipLevel.PRIVATE)
public class EditorVariablesBase implements EditorVariablesConstants {
  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(EditorVariablesBase.class.getName());
  
  
  /**
   * Constructor
   */
  EditorVariablesBase() {
		
  } 
  
  /**
   * Expand the environment, system and secret editor variables in a URL.
   */  
  public static String expandEnvAndSystem(String url) {

    // A new expander per call keeps listeners and resolvers from leaking between calls. Parse
    // errors reported to the listener are only logged at debug level.
    EditorVariableExpander expander = new EditorVariableExpander();
    expander.addErrorListener(new ErrorListener() {

      @Override
      public void error(String message, ParseException ex) {
        logger.debug(ex, ex);
      }
    });
    // Only the env, system and secret functions are registered here.
    registerEnvAndSystemResolver(expander);
    
    // The input is reassigned only when expansion succeeds. On a parse error or cancellation the
    // original URL is returned unchanged.
    try {
      url = expander.expand(url);
    } catch (ParseException | OperationCancelledException e) {
      logger.error(e, e);
    }
    return url;
  }

  /**
   * Register the environment, system and secret variable resolvers.
   * @param expander the editor variable expander.
   */
  protected static void registerEnvAndSystemResolver(EditorVariableExpander expander) {
    // getName turns "${env(" into "env", the bare function name the expander is keyed by.
    expander.register(getName(ENV_FUNCTION_VARIABLE_PREFIX), 
        new EditorVariableResolver() {

      @Override
      public String resolve(EditorVariable editorVariable) {
        String envVariable = null;
        try {
          // All of the editorVariable parameters must be resolved before this method is invoked.
          // Currently this is done in the EditorVariableExpander class.
          // Here we get only the 1st param.
          envVariable = System.getenv(editorVariable.getParams().get(0).getStringValue());
        } catch (SecurityException e) {
          logger.error("Insufficient privilidges to access System.env, possibly running from applet "+e, e);
          // When access is denied, an empty string is returned instead of null.
          envVariable = "";
        }
        
        return envVariable;
      }
    });
    
    expander.register(getName(SYSTEM_FUNCTION_VARIABLE_PREFIX), 
        new EditorVariableResolver() {

      @Override
      public String resolve(EditorVariable editorVariable) {
        // All of the editorVariable parameters must be resolved before this method is invoked.
        // Currently this is done in the EditorVariableExpander class.
        // Here we get only the 1st param.
        String systemVariable = System.getProperty(editorVariable.getParams().get(0).getStringValue());
        
        
        // This is null when the property is not set.
        return systemVariable;
      }
    });
    
    expander.register(getName(SECRET_FUNCTION_VARIABLE_PREFIX), 
        new EditorVariableResolver() {

      @Override
      public String resolve(EditorVariable editorVariable) {
        List params = editorVariable.getParams();
        // With no parameters, or a name that matches no stored secret, the result is null.
        if (params != null && !params.isEmpty()) {
          // All of the editorVariable parameters must be resolved before this method is invoked.
          // Currently this is done in the EditorVariableExpander class.
          // Here we get only the 1st param.
          String secretName = ((LexicalItem) params.get(0)).getStringValue();
          return UserSecretsManager.resolveSecret(secretName);
        }
        return null;
      }
    });
  }

  /**
   * Get the name.
   * 
   * @param functionVar Function variable.
   *  
   * @return The name.
   */
  protected static final String getName(String functionVar) {
    // Every occurrence is removed, not just the ends. For example "${env(" becomes "env".
    return functionVar.replace(EDITOR_VARIABLES_PREFIX, "").replace(EDITOR_VARIABLES_SUFIX, "").replace("(", "");
  }


  /**
   * Compare if two strings are equals then return true.
   * 
   * @param name               The name.
   * @param variableIndicator  The variable indicator.
   * @return true if is equals
   *         false otherwise
   */
  protected static final boolean fastEquals(final String name, final String variableIndicator) {
    // Get the name of the variable
    int substringStart = 0;
    // The indicator must not be empty, or charAt(length - 1) below throws.
    int substringEnd = variableIndicator.length();
    
    // Get the start of the String
    if (variableIndicator.startsWith(EDITOR_VARIABLES_PREFIX)) {
      substringStart = EDITOR_VARIABLES_PREFIX.length();
    }
    
    // Only one trailing '(' or '}' is dropped, so a plain variable and a function with the same
    // name both match. For example "${ps}" compares substring(2, 4) = "ps", and "${env(" compares
    // "env".
    char charAt = variableIndicator.charAt(variableIndicator.length() - 1);
    if (charAt == '(' || charAt == '}') {
      substringEnd--;
    }
    
    return variableIndicator.subSequence(substringStart, substringEnd).equals(name);
  }
  
  /**
   * Generic method that can be used to replace function variables. 
   */
  public static String replaceFunctions(String url, String prefix, 
      String suffix,
      EditorVariables.FunctionResolver resolver) {
    // This is a quick exit. A null URL, or one missing either marker, is returned as is.
    if (url == null || !url.contains(prefix) || !url.contains(suffix)) {
      return url;
    }
    
    int startIndex = 0;
    StringBuilder editedURL = new StringBuilder(url);
    // The loop ends only through startIndex becoming -1 or through the break below.
    while(startIndex >= 0) {
      // Get the first occurrence of the framework preffix starting from startIndex.
      startIndex = editedURL.indexOf(prefix, startIndex);
      
      // continue re-tests the loop condition with -1, which ends the loop.
      if (startIndex == -1) {
        // No replace
        continue;
      }
      // The variable start index
      int frameworkFunctionStartIndex = startIndex;
      // Here we have a framework function.
      // Try to find the end of the function.
      // Find the first occurrence of the framework suffix starting from startIndex.
      int frameworkFunctionLastIndex = findEndIndex(editedURL, suffix, frameworkFunctionStartIndex + 1);
      
      // An unterminated function stops all further replacement, and the rest of the text is kept.
      if (frameworkFunctionLastIndex == -1) {
        // No end of the framework function was found.
        break;
      }
      // Compute the content between the framework function and suffix
      String frameworkFunctionVariable = editedURL.substring(frameworkFunctionStartIndex + prefix.length(), frameworkFunctionLastIndex);
      
      // A function with empty content, the prefix directly followed by the suffix, is skipped.
      if (frameworkFunctionVariable.length() > 0) {
        // Resolve the id of the framework.
        String frameworkDirUrl = resolver.resolve(frameworkFunctionVariable);
        // A null resolution leaves the function text in place, and the search resumes after its
        // suffix.
        if (frameworkDirUrl != null){
          // The length to replace. -> assume the framework function ends with the suffix.
          int lengthToReplace = frameworkFunctionLastIndex + suffix.length() - frameworkFunctionStartIndex;
          // We determined a framework URL
          String toInsert = String.valueOf(frameworkDirUrl);
          // For "a${framework(x)}b" with prefix "${framework(" (12 chars) and suffix ")}":
          // start=1, suffix at 14, so 14 + 2 - 1 = 15 chars "${framework(x)}" are replaced. The
          // search then resumes after the inserted text, so it is not rescanned.
          editedURL.replace(frameworkFunctionStartIndex, frameworkFunctionStartIndex + lengthToReplace,toInsert);
          // Reset the search startIndex.
          startIndex = frameworkFunctionStartIndex + toInsert.length();
        } else {
          // No replacement can be done.
          startIndex = frameworkFunctionLastIndex + suffix.length();
        }
      } else {
        startIndex = frameworkFunctionLastIndex + suffix.length();
      }
    }
    
    url = editedURL.toString();
    
    return url;
  }
  

  /**
   * Find the end index of a function, skipping the suffixes of nested editor variables.
   * 
   * @param url The URL.
   * @param suffix The last part of a function.
   * @param searchStartIndex Search start index.
   * @return The end index of the function.
   */
  private static int findEndIndex(StringBuilder url, String suffix, int searchStartIndex) {
    // No nesting depth is counted. Each recursion skips one suffix when a "${" appears before it.
    int endIndex = url.indexOf(suffix, searchStartIndex);
    
    if (endIndex == -1) {
      // No end suffix mark was found.
      // Return the minus one
      return endIndex;
    }
    
    // Search for another editor variables and if it's found best try the end index of that variable.
    int editorVariableStartIndex = url.indexOf(EDITOR_VARIABLES_PREFIX, searchStartIndex);
    // For "${f(${g(a)})}" searched from 1: ")}" is at 9 but "${" is at 4, so the search recurses
    // from 11 and returns 11, giving content "${g(a)}". For "${f(${cfd})}" the recursion finds
    // nothing, so 10 is kept.
    if (editorVariableStartIndex == -1) {
      // No other editor variables. Return the find position of the suffix.
      return endIndex;
    }
    
    // We have another editor variables.
    if (endIndex < editorVariableStartIndex) {
      // The end mark of the variable is before the new editor variables prefix.
      // Return the found occurrence of the end mark.
      return endIndex;
    }
    
    // Update the search start index - the start of the suffix search.
    // After the searched editor variable.
    searchStartIndex = endIndex + suffix.length();
    // Search for the end of the searched editor variable and ignore the suffix of that one.
    int nextEndIndex = findEndIndex(url, suffix, searchStartIndex);
    if (nextEndIndex != -1) {
      // A further end index was found. Otherwise keep the one found before.
      endIndex = nextEndIndex;
    }
    
    return endIndex;
  }

  /**
   * Get the current time stamp as a string.
   * 
   * @return the current time stamp.
   */
  static String getTimeStamp() {
    // A new formatter per call avoids sharing SimpleDateFormat, which is not thread safe. The
    // result is 17 digits, year to millisecond, in the default time zone.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    Calendar calendar = Calendar.getInstance();
    String timeString = dateFormat.format(calendar.getTime());
    
    return timeString;
  }
}
