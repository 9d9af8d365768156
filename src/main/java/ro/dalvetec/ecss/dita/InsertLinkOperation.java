package ro.dalvetec.ecss.dita;

import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.reference.ReferenceTarget;
import ro.dalvetec.ecss.dita.topic.ref.TopicRefBase;
import ro.dalvetec.ecss.dita.topic.ref.TopicRefEntry;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;

/**
 * Operation to insert a link (xref or link element)
 * in the current caret position or at the current selection
 */
final class InsertLinkOperation extends TopicRefBase {
  
	/**
	 * Fields are set once in the constructor; only preferredElementName is not final.
	 */
	private final AuthorAccess authorAccess;
	private final String targetType;
	private final boolean localScope;
	private final boolean useXref;
	private final boolean autoDetectType;
	private final String typeAttribute;
	private final boolean generateFormat;
	private final DITAAccess.LinkCallback linkCallback;
	private final String formatDefault;

	private final String scopeAttribute;

	private String preferredElementName;
	
	/**
	 * Constructor.
	 * 
	 * @param authorAccess                  Entry point to the editor functions. 
	 * @param targetType                    Target type. From the dialog.
	 * @param localScope                    <code>true</code> to use local scope.
	 * @param useXref                       <code>true</code> to use xref element.
	 * @param autoDetectType                <code>true</code> to auto detect type. Ignored if type is already set.
	 * @param typeAttribute                 Type set by user. Overrides the auto detected type.
	 * @param generateFormat                <code>true</code> to generate format from document type.
	 * @param linkCallback                  Link callback. To insert the link.
	 * @param formatDefault                 The default format value.
	 * @param scopeAttribute                Scope set by user. Overrides the local scope.
	 * @param preferredElement      Preferred element name, to qualify which element to use for the new link. E.g.: pub-ref   
	 * 
	 */
	public InsertLinkOperation(
			AuthorAccess authorAccess, 
			String targetType, 
			boolean localScope, 
			boolean useXref, 
			boolean autoDetectType, 
			String typeAttribute, 
			boolean generateFormat, 
			DITAAccess.LinkCallback linkCallback, 
			String formatDefault, 
			String scopeAttribute, 
			final String preferredElement)
	{
		this.authorAccess       = authorAccess;
		this.targetType         = targetType;
		this.localScope         = localScope;
		this.useXref            = useXref;
		this.autoDetectType     = autoDetectType;
		this.typeAttribute      = typeAttribute;
		this.generateFormat     = generateFormat;
		this.linkCallback       = linkCallback;
		this.formatDefault      = formatDefault;
		this.scopeAttribute     = scopeAttribute;
		this.preferredElementName      = preferredElement;
	}
	
	@Override
	public void insertLink(ReferenceTarget target) throws AuthorOperationException 
	{
		// Stays null when the target has no reference, in which case nothing is inserted.
		String href = null;
		// Keyref values are used verbatim; only href values get URL processing below.
		boolean useKeyref = target.isKeyref();
		
		if (useKeyref) {
			href = target.getReference();
		}
		else {
			// If clearUserInfo gives null, the raw reference is kept as the href.
			URL url = URLUtil.clearUserInfo(URLUtil.convertToURL(target.getReference()));
			href = url != null ? url.toExternalForm() : target.getReference();
			URL baseURL = DitaSupport.getBaseURL(authorAccess);
			if (href != null && "web page".equals(targetType)) 
			{
				/* user enters something like "www.site.example/products.html" without protocol */
				href = URLUtil.convertUrlWithNoProtocolToHTTP(href);
			}
			// For non DITA resources the href becomes relative to the document base and replaces
			// any value computed above; this needs a parsed URL.
			if (url != null && "non dita resource".equals(targetType)) 
			{
				href = authorAccess.getUtilAccess().makeRelative(baseURL, url);
			}
		}
		if (href != null) 
		{
			// A callback takes over insertion entirely, so no element is built and no type, format
			// or scope is applied.
			if(linkCallback != null) {
				linkCallback.handleLink(useKeyref, href);
				return;
			}
			// Only the link element path calls prepareLinkInsertion; xref insertion skips it.
			if(!useXref) {
			  LinkAttributeUtil.prepareLinkInsertion(authorAccess);
			}
			
			//If there is no specialized element it will use "xref" o "link"
			String xrefName = preferredElementName != null && !preferredElementName.isEmpty() ? preferredElementName : "xref";
			// A preferred name replaces both defaults, so it is used whether xref or link is
			// chosen.
			String linkName = preferredElementName != null && !preferredElementName.isEmpty() ? preferredElementName : "link";
			String elementName = useXref ? xrefName : linkName; 
			
			//Try to find a possible link element
			CIElement []possibleElements = DITAAccess.getPossibleElements(
			    (AuthorDocumentController2) authorAccess.getDocumentController(), authorAccess.getEditorAccess().getCaretOffset(), useKeyref ? "keyref" : "href", 
			    useXref ? " topic/xref " : " topic/link ");
			
			// Stays null when the schema offers no candidate; a null element writes type, format
			// and scope without checking that they are declared.
			CIElement element = null;
            if (possibleElements != null && possibleElements.length > 0) {
              element = pickLinkElement(possibleElements);
              if(element == null) {
                //If there is no "xref" or "link" just use the first possible element.
                element = possibleElements[0];
              }
              
              //Set the element to insert.
              if(element != null) {
                // The qualified name is inserted, while pickLinkElement matches on the local name.
                elementName = element.getQName();
              }
            }
		  
			StringBuilder elemString = new StringBuilder();
			elemString.append("<" + elementName);
			elemString.append(useKeyref ? " keyref=\"" : " href=\"");
			// An href that already contains "&amp;" is appended as is, so it is not escaped a
			// second time.
			if (href.contains("&amp;"))
			{
				elemString.append(href);
			}
			else
			{
				elemString.append(BasicXmlUtil.escapeAttributeValue(href));
			}
			elemString.append("\"");
			// Keyref links get no type, format or scope attributes.
			if (!useKeyref) {
			  if(element == null || LinkAttributeUtil.hasAttribute(element, "type")) {
			    String type = null;
			    // A user type equal to the schema default is not written; auto-detection runs only
			    // when no user type is given.
			    if (typeAttribute != null && typeAttribute.length() > 0
			        && !LinkAttributeUtil.hasDefaultValue(element, "type", typeAttribute)) { 
			      type = typeAttribute;
			    }
			    else if(autoDetectType){
			      /* determine type based on target document type */
			      String[] values = TopicRefEntry.getTypeValues(target.getDocumentType());
			      // With two or more values the second one wins; a single empty value means no
			      // type.
			      if(values.length > 1) {
			        type = values[1];
			      }
			      else if (values.length > 0) {
			        type = values[0];                
			        if(type == null || type.length() == 0) {
			          type = null;
			        }
			      }          
			    }
			    if(type != null && type.length() > 0) {
			      elemString.append(" type=\"" + type + "\"");
			    }
			  }
	          
	          String docType = DITAAccess.getFormatForLinkCreatedFromGUI(href, formatDefault, generateFormat);
	          // Format is written only when non-empty and different from the schema default.
	          if ((element == null || LinkAttributeUtil.hasAttribute(element, "format"))
	              && docType != null && docType.length() > 0 && !LinkAttributeUtil.hasDefaultValue(element, "format", docType)) {
	            elemString.append(" format=\"" + docType +"\"");
	          }
	          if(element == null || LinkAttributeUtil.hasAttribute(element, "scope")) {
	            String scope = null;
	            if(scopeAttribute != null && scopeAttribute.length() > 0
	                && !LinkAttributeUtil.hasDefaultValue(element, "scope", scopeAttribute)) {
	              scope = scopeAttribute;
	            }
	            else if(localScope) {
	              scope = "local";
	            }
	            if(scope != null && scope.length() > 0) {
	              elemString.append(" scope=\"" + scope + "\"");
	            }            
	          }
	        }
	        elemString.append(">");
	        /* add end tag */
	        elemString.append("</"+elementName+">");
	        // Only xref insertion surrounds a selection; link insertion always goes to the caret.
	        if (this.useXref && authorAccess.getEditorAccess().hasSelection()) 
	        {
	          /* if the selected text is the web page address itself, replace it instead of surrounding it */
	          if ("web page".equals(targetType) && href.equals(authorAccess.getEditorAccess().getSelectedText().trim()))
	          {
	            authorAccess.getEditorAccess().deleteSelection();
	            authorAccess.getDocumentController().insertXMLFragmentSchemaAware(elemString.toString(),
	                authorAccess.getEditorAccess().getCaretOffset());
	          }
	          else
	          {
	            // The end passed is one less than the selection end.
	            authorAccess.getDocumentController().surroundInFragment(elemString.toString(), 
	                authorAccess.getEditorAccess().getSelectionStart(), 
	                authorAccess.getEditorAccess().getSelectionEnd()-1);
	          }
	        }
	        else 
	        {
	          authorAccess.getDocumentController().insertXMLFragmentSchemaAware(elemString.toString(),
	              authorAccess.getEditorAccess().getCaretOffset());
	        }
	      }	
	    }
	
    /**
     * Pick the link element from the list of possible elements. 
     * 
     * @param possibleElements The list of elements.
     * 
     * @return The link element. If no link element can be detected by name the method returns null.
     */
  private CIElement pickLinkElement(CIElement[] possibleElements) {
    // A preferred-name match stops the search at once. An xref or link match is remembered but,
    // when a preferred name is set, the scan continues so a later preferred match replaces it.
    // Returns null if neither is found.
    CIElement element = null;
    for (int i = 0; i < possibleElements.length; i++) {
      //Check if a custom link element was configured.
      if(preferredElementName != null && possibleElements[i].getName().equals(preferredElementName)) {
        //Favor the configured element
        element = possibleElements[i];
        //You must stop, the preferred element is the best option
        break;
      }
      if("xref".equals(possibleElements[i].getName())
          || "link".equals(possibleElements[i].getName())) {
        //Found link or xref element
        element = possibleElements[i];
        if(preferredElementName == null) {
          //Stop if no other element is preferred
          break;
        }
      }      
    }
    return element;
  }
}
