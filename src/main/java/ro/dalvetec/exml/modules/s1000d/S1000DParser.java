/*
 * Collects references to data modules, publication modules and BREX data modules from an S1000D
 * document during a SAX pass, and turns each one into a module reference that points at a local
 * file. startElement opens a RefInfo at dmRef or pmRef and, while inside the matching ident
 * element, fills it with the attribute maps of the code, extension, issue and language elements.
 * The closing dmRef or pmRef builds a DMC, DME or PMC identifier string and resolves it through
 * the catalog to an existing file URL. The result is added to, or merged into, the inherited
 * references collection together with its source position. The currentRef, inRefIdent and
 * brexDepth fields carry state between the two callbacks, and createDocument finally copies the
 * collected references into an S1000DModuleDocument.
 */
package ro.dalvetec.exml.modules.s1000d;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.xerces.impl.locator.AttributeLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.modules.hierarchy.ModuleDocument;
import ro.dalvetec.exml.modules.hierarchy.ModuleReference2;
import ro.dalvetec.exml.modules.hierarchy.SaxModuleParser;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Parser for S1000D documents.
 *
 */
public class S1000DParser extends SaxModuleParser {
    
    /**
     * Required part of both identifier forms, and also the attribute whose value span marks where
     * a reference sits in the source.
     */
    private static final String MODEL_IDENT_CODE = "modelIdentCode";
    /**
     * Module logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(S1000DParser.class.getName());
    /**
     * Element local names matched in startElement and endElement; the switch compares local names
     * only, so a namespace prefix does not affect matching.
     */
    private static final String DM_REF = "dmRef";
    private static final String PM_REF = "pmRef";
    private static final String BREX_DM_REF = "brexDmRef";
    private static final String DM_REF_IDENT = "dmRefIdent";
    private static final String PM_REF_IDENT = "pmRefIdent";
    private static final String DM_CODE = "dmCode";
    private static final String PM_CODE = "pmCode";
    private static final String IDENT_EXTENSION = "identExtension";
    private static final String ISSUE_INFO = "issueInfo";
    private static final String LANGUAGE = "language";
    
    /**
     * Information collected for a reference.
     *
     */
    private static class RefInfo {
        
        /**
         * Level given to S1000DModuleReference: 21 for a data module, 22 for a publication module,
         * 23 for a BREX data module, which are the values isS1000DReference accepts.
         */
        private final int type;
        /**
         * Four values: start line, start column, end line, end column; the end pair is -1 when
         * only the element start location is known.
         */
        private int[] position;
        /**
         * Attribute maps keyed by local name, each null until its element is seen inside the ident
         * section; a null map contributes nothing to the identifier.
         */
        private Map<String, String> identCodes;
        private Map<String, String> extensionCodes;
        private Map<String, String> issueCodes;
        private Map<String, String> languageCodes;
        
        RefInfo(int type, int[] position) {
            this.type = type;
            this.position = position;
        }
        
    }
    
    /**
     * The current reference to be populated, or null if not inside a ref.
     */
    private RefInfo currentRef;
    
    /**
     * True to indicate that we're in a dmRef/pmRef ident section.
     */
    private boolean inRefIdent;
    
    /**
     * Depth of brexDmRef nesting.
     */
    private int brexDepth;
    
    /**
     * Accept
     *
     * @param url
     * @return True.
     */
    @Override
    protected boolean accept(String url) {
        return true;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        switch (localName) {
            // A dmRef found while brexDepth is above zero, at any nesting, gets level 23; opening
            // a dmRef or pmRef replaces any RefInfo still held in currentRef.
            case DM_REF:
                // Reference levels: 23 for a BREX data module reference, 21 for a data module reference
                int type = brexDepth > 0 ? 23 : 21;
                currentRef = new RefInfo(type, getAttributeLocation(attrs));
                break;
            case PM_REF:
                // Reference level 22 for a publication module reference
                currentRef = new RefInfo(22, getAttributeLocation(attrs));
                break;
            case BREX_DM_REF:
                // A counter rather than a flag, so the BREX state ends only when the outermost
                // brexDmRef closes.
                brexDepth++;
                break;
            case DM_REF_IDENT:
            case PM_REF_IDENT:
                // The flag is set only when a reference is open, so code elements outside dmRef or
                // pmRef, such as the document's own identification, are never collected.
                inRefIdent = currentRef != null;
                break;
            case DM_CODE:
            case PM_CODE:
                if (inRefIdent) {
                    currentRef.identCodes = attributesToMap(attrs);
                    // The code element carries modelIdentCode, so the position taken here replaces
                    // the one recorded at dmRef or pmRef, which falls back to the element start
                    // when that element lacks the attribute.
                    currentRef.position = getAttributeLocation(attrs);
                }
                break;
            case IDENT_EXTENSION:
                if (inRefIdent) {
                    currentRef.extensionCodes = attributesToMap(attrs);
                }
                break;
            case ISSUE_INFO:
                if (inRefIdent) {
                    currentRef.issueCodes = attributesToMap(attrs);
                }
                break;
            case LANGUAGE:
                if (inRefIdent) {
                    currentRef.languageCodes = attributesToMap(attrs);
                }
                break;
        }
    }
    
    @Override
    protected void endElement(String uri, String localName, String qName) {
        switch (localName) {
            case BREX_DM_REF:
                brexDepth--;
                break;
            case DM_REF_IDENT:
            case PM_REF_IDENT:
                inRefIdent = false;
                break;
            case DM_REF:
            case PM_REF:
                // Add the reference
                if (currentRef != null) {
                    // The local name picks the identifier form (dmRef gives DMC or DME, pmRef
                    // gives PMC); clearing currentRef makes later code elements ignored until the
                    // next reference opens.
                    processReference(currentRef, DM_REF.equals(localName));
                    currentRef = null;
                }
                break;
        }
    }
    
    private void processReference(RefInfo ref, boolean isDm) {
        String identStr = null;
        
        if (ref.identCodes != null) {
            identStr = isDm ? buildDmIdent(ref) : buildPmIdent(ref);
        }
        
        // A null identifier (missing required codes) gives null, and so does a catalog result that
        // is not an existing local file; in both cases the reference is dropped.
        String ident = resolveIdentCode(identStr);
        if (ident != null) {
            // Skips references to the document itself; both sides pass through toFileUrlString, so
            // they are compared in the same URL form.
            if (!ident.equals(getCurrentDocumentIdent())) {
                S1000DModuleReference dependency = new S1000DModuleReference(ident, ref.type);
                addOrMergeReference(dependency, ref.position);
            }
        }
    }
    
    private void addOrMergeReference(ModuleReference2 dependency, int[] position) {
        // Attempt to add reference
        if (!references.add(dependency)) {
            // Find the reference and use it as the new reference
            for (ModuleReference2 reference : references) {
                if (reference.equals(dependency)) {
                    dependency = reference;
                    break;
                }
            }
        }
        
        // Add position for the reference
        dependency.addLocation(
                position[0],
                position[1],
                position[2],
                position[3],
                null,
                true);
    }
    
    private static String buildDmIdent(RefInfo ref) {
        Map<String, String> identCodes = ref.identCodes;
        String dmIdent = null;
        // Both modelIdentCode and infoCode must be present, otherwise null is returned and
        // processReference drops the reference.
        if (identCodes.get(MODEL_IDENT_CODE) != null &&
                identCodes.get("infoCode") != null) {
            StringBuilder sb;
            if (ref.extensionCodes != null) {
                // With an extension the prefix becomes, for example, "DME-P1-E1-" for
                // extensionProducer P1 and extensionCode E1, followed by the usual code fields.
                sb = new StringBuilder("DME-");
                sb.append(getTrimmedValue(ref.extensionCodes, "extensionProducer"))
                    .append('-')
                    .append(getTrimmedValue(ref.extensionCodes, "extensionCode"))
                    .append('-');
            } else {
                sb = new StringBuilder("DMC-");
            }
            // Example: modelIdentCode XY, systemDiffCode AAA, systemCode D00, subSystemCode 0,
            // subSubSystemCode 0, assyCode 00, disassyCode 00, disassyCodeVariant AA, infoCode
            // 041, infoCodeVariant A, itemLocationCode A gives "DMC-XY-AAA-D00-00-00-00AA-041A-A".
            sb.append(getTrimmedValue(identCodes, MODEL_IDENT_CODE))
                    .append('-')
                    .append(getTrimmedValue(identCodes, "systemDiffCode"))
                    .append('-')
                    .append(getTrimmedValue(identCodes, "systemCode"))
                    .append('-')
                    .append(getTrimmedValue(identCodes, "subSystemCode"))
                    .append(getTrimmedValue(identCodes, "subSubSystemCode"))
                    .append('-')
                    .append(getTrimmedValue(identCodes, "assyCode"))
                    .append('-')
                    .append(getTrimmedValue(identCodes, "disassyCode"))
                    .append(getTrimmedValue(identCodes, "disassyCodeVariant"))
                    .append('-')
                    .append(getTrimmedValue(identCodes, "infoCode"))
                    .append(getTrimmedValue(identCodes, "infoCodeVariant"))
                    .append('-')
                    .append(getTrimmedValue(identCodes, "itemLocationCode"));
            
            // Learn codes are added only when learnCode exists, e.g. learnCode H10 with
            // learnEventCode A appends "-H10A".
            if (identCodes.get("learnCode") != null) {
                sb.append('-')
                        .append(getTrimmedValue(identCodes, "learnCode"))
                        .append(getTrimmedValue(identCodes, "learnEventCode"));
            }
            appendIssueAndLanguage(sb, ref);
            
            dmIdent = sb.toString();
        }
        return dmIdent;
    }
    
    private static String buildPmIdent(RefInfo ref) {
        Map<String, String> identCodes = ref.identCodes;
        String pmIdent = null;
        if (identCodes.get(MODEL_IDENT_CODE) != null &&
                identCodes.get("pmNumber") != null) {
            // Example: modelIdentCode XY, pmIssuer 12345, pmNumber 00001, pmVolume 00 gives
            // "PMC-XY-12345-00001-00".
            StringBuilder sb = new StringBuilder("PMC-");
            sb.append(getTrimmedValue(identCodes, MODEL_IDENT_CODE))
                    .append('-')
                    .append(getTrimmedValue(identCodes, "pmIssuer"))
                    .append('-')
                    .append(getTrimmedValue(identCodes, "pmNumber"))
                    .append('-')
                    .append(getTrimmedValue(identCodes, "pmVolume"));
            appendIssueAndLanguage(sb, ref);
            pmIdent = sb.toString();
        }
        return pmIdent;
    }
    
    private static void appendIssueAndLanguage(StringBuilder sb, RefInfo ref) {
        if (ref.issueCodes != null) {
            // Example: issueNumber 001 and inWork 00 append "_001-00"; languageIsoCode en and
            // countryIsoCode us then append "_EN-US".
            sb.append('_')
                    .append(getTrimmedValue(ref.issueCodes, "issueNumber"))
                    .append('-')
                    .append(getTrimmedValue(ref.issueCodes, "inWork"));
        }
        if (ref.languageCodes != null) {
            sb.append('_')
                    .append(getTrimmedValue(ref.languageCodes, "languageIsoCode").toUpperCase(Locale.ENGLISH))
                    .append('-')
                    .append(getTrimmedValue(ref.languageCodes, "countryIsoCode").toUpperCase(Locale.ENGLISH));
        }
    }
    
    private static String getTrimmedValue(Map<String, String> map, String name) {
        String val = map.get(name);
        // A missing attribute becomes an empty string, so its slot simply disappears from the
        // identifier while the separators stay.
        return val != null ? val.trim() : "";
    }
    
    private static Map<String, String> attributesToMap(Attributes attrs) {
        Map<String, String> result = new HashMap<String, String>();
        for (int i = 0; i < attrs.getLength(); i++) {
            // Keys are local names, so two attributes with the same local name in different
            // namespaces keep only the later value.
            result.put(attrs.getLocalName(i), attrs.getValue(i));
        }
        return result;
    }
    
    private String resolveIdentCode(String identStr) {
        String resolved = null;
        if (identStr != null && !identStr.isEmpty()) {
            String baseUrl = source.getSystemId();
            String entityPath = null;
            try {
                // The catalog maps the identifier string to a location, with the document's system
                // ID as base; a runtime failure is logged and treated as no mapping.
                entityPath = CatalogResolverFactory.getResourceURIResolver().resolveURI(identStr, baseUrl);
            } catch (RuntimeException e) {
                // If a RuntimeException is thrown, only log it.
                LOG.debug(e.getMessage(), e);
            }
            resolved = toFileUrlString(entityPath);
        }
        return resolved;
    }
    
    private String getCurrentDocumentIdent() {
        String source = this.source.getSystemId();
        // Falls back to the raw system ID when the document is not an existing local file, so the
        // self-reference check still has a value to compare.
        String fileUrl = toFileUrlString(source);
        return fileUrl != null ? fileUrl : source;
    }
    
    private String toFileUrlString(String path) {
        String ident = null;
        if (path != null) {
            // Relative paths are made absolute against the current document first; only file URLs
            // naming an existing regular file produce a result, every other case returns null.
            URL url = URLUtil.convertToURL(URLUtil.makeAbsolute(source.getSystemId(), path));
            if (url != null && "file".equals(url.getProtocol())) {
                File fl = URLUtil.getAbsoluteFileFromFileUrl(url);
                if (fl != null && fl.isFile()) {
                    // Store the file URL
                    try {
                        ident = URLUtil.correct(fl).toExternalForm();
                    } catch (MalformedURLException e) {
                        LOG.debug(e.getMessage(), e);
                    }
                }
            }
        }
        return ident;
    }
    
    private int[] getAttributeLocation(Attributes attrs) {
        int[] position = null;
        
        // Find position
        int index = attrs.getIndex("", MODEL_IDENT_CODE);
        if (index != -1 && attributeLocator != null) {
            AttributeLocator attLoc = attributeLocator.getAttributeWithName(attrs.getQName(index));
            if (attLoc != null) {
                position = new int[] {
                  attLoc.getValueStartLine(), attLoc.getValueStartColumn(),
                  attLoc.getValueEndLine(), attLoc.getValueEndColumn()
                };
            }
        }
        // Without that attribute or locator data, the element start location is used, with -1
        // marking the unknown end.
        if (position == null) {
            position = new int[] {
              sourceLocator.getLineNumber(), sourceLocator.getColumnNumber(), -1, -1
            };
        }
        
        return position;
    }
    
    /**
     * Create the document.
     *
     * @return The newly created document module.
     */
    @Override
    protected ModuleDocument createDocument() {
        // Copies the references into an array in the collection's iteration order, together with
        // the system ID and the timestamp Application reports for it.
        return new S1000DModuleDocument(
                references.toArray(new ModuleReference2[references.size()]),
                source.getSystemId(),
                Application.getInstance().getTimeStamp(source.getSystemId())
        );
    }
}
