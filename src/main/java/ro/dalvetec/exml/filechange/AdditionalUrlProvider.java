package ro.dalvetec.exml.filechange;

import java.net.URL;

/**
 * Interface to access additional URLs needing change supervision 
 */
public interface AdditionalUrlProvider {
	
    /**
     * @return An array containing the URL list to check for external change
     */
    URL[] getAdditionalURLsToCheckForChange();
}
