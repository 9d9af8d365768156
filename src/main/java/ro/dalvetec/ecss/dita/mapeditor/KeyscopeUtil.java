package ro.dalvetec.ecss.dita.mapeditor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.reference.ditavalref.DitavalrefStackUtil;
import ro.dalvetec.ecss.dita.reference.keyref.KeyrefUtil;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Util class providing methods related to keyscope context handling.
 */
public final class KeyscopeUtil {
	
	
	/**
	 * Disable default constructor.
	 */
	private KeyscopeUtil() {
	}

	/**
	 * Copies the specified parameters and adds the offset from where to handle the context,
	 * the URL to the parent map in order to get the keys referenced by the parent map
	 * and the ditavalref stack. 
	 * 
	 * @param params the params to extend. May be null.
	 * @param mapNode the node to build the context for.
	 * 
	 * @return a new map with the given params and the context information.
	 */
	public static Map<String, String> buildContextParams(Map<String, String> params, AuthorNode mapNode) {
	    
	    // Copy the given params
        Map<String, String> newParams = params != null ? new LinkedHashMap<String, String>(params) : new HashMap<String, String>();
		
		// Set the offset from where to handle the context
        newParams.put("KeyscopeContextOffset", String.valueOf(mapNode.getStartOffset()));

        // Set the URL to the parent map (if any) in order to get the keyref defined in it
        AuthorDocument ownerDocument = mapNode.getOwnerDocument();
        // A node without an owner document gets no map URL parameter. Only the offset and the
        // ditavalref stack are added for it.
        String parentMapSystemID = ownerDocument != null ? ownerDocument.getSystemID() : null;
        
        if (parentMapSystemID != null) {
            // The system ID is URI-component encoded because it is stored as a query parameter
            // value.
            newParams.put("KeyscopeContextMapURL", URLUtil.encodeURIComponent(parentMapSystemID));
        }
        // The stack is written into the same copied map, so the caller's params map is never
        // modified.
        DitavalrefStackUtil.storeStack(mapNode, newParams);
		return newParams;
	}

	/**
	 * Checks whether the context of the old map params is different from the context of
	 * the new map params.
	 * 
	 * @param oldMapParams   Old map params.
	 * @param newMapParams   New map params.
	 * 
	 * @return The check result.
	 */
	public static boolean hasContextChanged(final Map<String, String> oldMapParams, final Map<String, String> newMapParams) {
	    //Compare the keyref context of the old params with the one of the new params
        if (!Equaler.verifyEquals(
                KeyrefUtil.getContext(oldMapParams), 
                KeyrefUtil.getContext(newMapParams))) {
            //Context changed if current params are different then the old.
            return true;
        }
        //Compare the old and new ditavalref stacks.
        return !DitavalrefStackUtil.equalStacks(
                DitavalrefStackUtil.readStack(oldMapParams),
                DitavalrefStackUtil.readStack(newMapParams));
	}
}
