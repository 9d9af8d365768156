package ro.dalvetec.exml.options.extfunc;

import java.net.URL;

import net.sf.saxon.Configuration;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * Registrar for the extension functions.
 * 
 *
 */
public final class ExtensionFunctionRegistrar {
  
  /**
   * Private constructor to prevent new instances.
   */
  private ExtensionFunctionRegistrar() {}

  /**
   * Register the extension functions for a document type and the base framework . 
   * 
   * @param config The Saxon configuration.
   * @param documentType Dependent document type.
   * @param baseFrameworkUrl The base framework of the document type.
   * @return Array of the registered configurable functions. 
   */
  public static ConfigurableFunction[] createFunctions(Configuration config, DocumentTypePO documentType, URL baseFrameworkUrl) {
      // Each function is registered with the configuration and then given the document type and
      // base framework URL.
      CopyExternalActionsFunction copyExternalActions = new CopyExternalActionsFunction();
      config.registerExtensionFunction(copyExternalActions);
      copyExternalActions.setup(documentType, baseFrameworkUrl);
      
      GetExternalActionsIdsFunction getExternalActionsIds = new GetExternalActionsIdsFunction();
      config.registerExtensionFunction(getExternalActionsIds);
      getExternalActionsIds.setup(documentType, baseFrameworkUrl);
      
      // For a local base framework only the copy and ID functions are returned. Otherwise the copy
      // function stays registered but is left out of the array, and the inherited-actions function
      // is added.
      if (URLUtil.isFromLocalDrive(baseFrameworkUrl)) {
        return new ConfigurableFunction[] {copyExternalActions, getExternalActionsIds};
      } 

      GetInheritedExternalActionsFunction getInheritedExternalActions = new GetInheritedExternalActionsFunction();
      config.registerExtensionFunction(getInheritedExternalActions);
      getInheritedExternalActions.setup(documentType, baseFrameworkUrl);
      
      return new ConfigurableFunction[] {getExternalActionsIds, getInheritedExternalActions};

    
  }

}
