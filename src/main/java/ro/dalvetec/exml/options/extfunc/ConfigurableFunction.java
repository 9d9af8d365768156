package ro.dalvetec.exml.options.extfunc;

import java.net.URL;

import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * A configurable function must implement this interface.
 * 
 */
public interface ConfigurableFunction {
  /**
   * Setup the extension function.
   * @param documentType The document type.
   * @param baseFrameworkUrl The document type base framework URL.
   */
  void setup(DocumentTypePO documentType, URL baseFrameworkUrl);
}
