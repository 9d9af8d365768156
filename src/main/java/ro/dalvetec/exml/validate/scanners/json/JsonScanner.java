package ro.dalvetec.exml.validate.scanners.json;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ro.dalvetec.document.DPIDetailedExceptionUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.scanners.BaseScanner;
import ro.dalvetec.exml.validate.scanners.ScannerRegistry;
import ro.dalvetec.json.JsonReaders;

/**
* Validator for JSON documents, reports JSON parse errors.
*
*/
public class JsonScanner extends BaseScanner {

  /**
   * @return always 64
   */
  @Override
  protected long getBufferSize() {
    return 64;
  }

  /**
   * @param systemID "id" is used as a good way to print messages.
   * @param stream The source to check.
   * @param checkTarget Check target
   * @param optionsBitSet Option bit set at check time.
   *
   * @return The list of errors.
   */
  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader stream, int checkTarget, int optionsBitSet) {
    List<DocumentPositionedInfo> v = new ArrayList<DocumentPositionedInfo>();
      
    try{
      // Report usage
      ScannerRegistry.reportStart("JSON Scanner", systemID, null);

      // Try to parse the JSON
      
      // reset reader after used here
      try {
        // A null stream is not reset and is passed to validate unchanged. A failed reset is
        // ignored.
        if(stream != null) {
          stream.reset();
        }
      } catch (IOException e1) {
        // Not reset
      }
      // Parse problems arrive as JSONException, which carries a line and a column.
      JsonReaders.validate(systemID, stream);
    }
    catch(JSONException pex){
      // JSON parse error.
      DocumentPositionedInfo event = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, pex.getMessage(), systemID, pex.getLine(), pex.getColumn());
      event.setEngineName("JSON Validator");
      v.add(event);
    }
    catch(Exception ex){
      // All other exceptions
      DocumentPositionedInfo event = null;
      // Other exceptions have no position. The text is the class name, a space, then the message,
      // e.g. "java.io.IOException Stream closed".
      event = new DocumentPositionedInfo(
          DocumentPositionedInfo.SEVERITY_ERROR, 
          ex.getClass().getName() + " " + ex.getMessage(), 
          systemID);
      event.setEngineName("JSON Validator");
      DPIDetailedExceptionUtil.computeAndAttachDetailedMessageToDPI(ex, event);
      v.add(event);
    }
    
    // Report the number of errors to the registry
    ScannerRegistry.reportEnd(v.size());
    
    // Null, not an empty list, when no problem was found.
    return v.isEmpty() ? null : v;
  }

  /**
   * Get scanner name.
   * 
   * @return The scanner name.
   */
  @Override
  protected String getScannerName() {
    return "JSON Validator";
  }
}
