/*
 * Validates WSDL documents by running SchemaParser over the input and flattening its tree of
 * ResultNode objects into a list of problems. Before parsing, an anonymous EntityResolver2 is
 * installed to rewrite each referenced schema location. It expands the location against the
 * referring resource, tries catalog mappings in a fixed order, and then substitutes bundled
 * schemas for well-known namespaces. Block sizes other than 0 and 2 go to the BaseScanner
 * implementation instead. An empty problem list is returned as null.
 */
package ro.dalvetec.exml.validate.scanners.wsdl;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.impl.XMLEntityManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.DPIDetailedExceptionUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.validate.scanners.BaseScanner;
import ro.dalvetec.exml.validate.scanners.wsdl.parser.resolver.EntityResolver2;
import ro.dalvetec.exml.validate.scanners.wsdl.parser.resolver.ResolvedEntity;
import ro.dalvetec.util.Resource;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * WSDL validator
 */
public class WsdlScanner extends BaseScanner {

  /**
   * Logger
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(WsdlScanner.class.getName());

  @Override
  protected long getErrorLimit() {
    // The limit is the same whatever the caller or the options request.
    return 64;
  }

  /**
   * @see ro.dalvetec.exml.validate.scanners.AbstractScanner#validate(java.lang.String, java.io.Reader, int, int)
   */
  @Override
  protected List<DocumentPositionedInfo> validate(String systemID,
      Reader reader,
      int blockSize,
      int errorLimit) {
    // Only the block sizes 0 and 2 are handled by the WSDL parser; the rest use the default implementation
    if (blockSize != 0 && blockSize != 2) {
      // Delegates with the block size forced to 1 rather than the caller's value.
      List<DocumentPositionedInfo> errors = super.validate(systemID, reader, 1, errorLimit);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.error("The error list is:" + errors);
      }
      return errors;
    }
    List<DocumentPositionedInfo> toRet = new ArrayList<>();
    // create a parser instance
    SchemaParser parser = new SchemaParser();
    parser.setEntityResolver(new EntityResolver2() {
      @Override
      public void resolveEntity(String resourceIdentifier,
          String namespace,
          String systemID, ResolvedEntity resolvedEntity) {
        try {
          // A relative reference such as "types.xsd" made from "file:/a/b.wsdl" is expanded
          // against that resource to an absolute ID. If expansion throws, the raw ID is kept.
          if (systemID != null) {
            // Expand the system ID relative to the XML resource
            systemID = XMLEntityManager.expandSystemId(systemID, resourceIdentifier, false);
          }
        } catch(Exception e) {
          // Keep the system ID as it is
        }

        // First, check if the systemID has some resolving via catalog
        String newSysId =
            CatalogResolverFactory.getResourceURIResolver().resolveURI(systemID, null);
        // Lookups run in this order, each only when the earlier ones found nothing. First the
        // catalog URI mapping of the system ID. Then, if
        // "resolve.schema.locations.also.through.system.mappings" is on, the catalog system
        // mapping of namespace and system ID. Last, if
        // "process.namespaces.through.uri.mapping.for.xml.schema" is on, the URI mapping of the
        // namespace itself.
        if (newSysId != null) {
          resolvedEntity.setSystemId(newSysId);
          // The resolved ID is set to the same value as the system ID just set.
          resolvedEntity.setResolvedSystemId(resolvedEntity.getSystemId());
        } else {
          // Try to resolve the namespace and system ID through the catalog system mappings
          if (Options.getInstance().getBooleanProperty(
              "resolve.schema.locations.also.through.system.mappings")) {
            newSysId =
                CatalogResolverFactory.getEntityResolver().resolveSystemId(namespace, systemID);
          }

          if (newSysId != null) {
            resolvedEntity.setSystemId(newSysId);
            resolvedEntity.setResolvedSystemId(resolvedEntity.getSystemId());
          } else if (Options.getInstance().getBooleanProperty("process.namespaces.through.uri.mapping.for.xml.schema")) {
            newSysId =
                CatalogResolverFactory.getResourceURIResolver().resolveURI(namespace, null);
            if (newSysId != null) {
              // Found through the Resource resolver. Use it
              resolvedEntity.setSystemId(newSysId);
              resolvedEntity.setResolvedSystemId(resolvedEntity.getSystemId());
            }
          }
        }

        // Built-in schemas for well-known namespaces
        if ("http://www.w3.org/2001/XMLSchema".equals(namespace)) {
          // These built-in checks run after the catalog steps and replace any catalog result, so
          // the listed namespaces always load the bundled schema. Some branches also match a bare
          // file name, such as "wsdl11.xsd", given as the namespace.
          resolvedEntity.setSystemId(Resource.getResource("/builtin/XMLSchema.xsd").toString());
          resolvedEntity.setResolvedSystemId(resolvedEntity.getSystemId());
        } else if ("http://schemas.xmlsoap.org/wsdl/".equals(namespace) ||
            "wsdl11.xsd".equals(namespace)) {
          resolvedEntity.setSystemId(Resource.getResource("/builtin/wsdl/wsdl11.xsd").toString());
          resolvedEntity.setResolvedSystemId(resolvedEntity.getSystemId());
        } else if ("http://www.w3.org/XML/1998/namespace".equals(namespace) ||
            "xml.xsd".equals(namespace)) {
          resolvedEntity.setSystemId(Resource.getResource("/builtin/xml.xsd").toString());
          resolvedEntity.setResolvedSystemId(resolvedEntity.getSystemId());
        } else if ("http://schemas.xmlsoap.org/wsdl/soap/".equals(namespace)) {
          resolvedEntity.setSystemId(Resource.getResource("/builtin/wsdl/wsdl11soap11.xsd").toString());
          resolvedEntity.setResolvedSystemId(resolvedEntity.getSystemId());
        } else if ("http://schemas.xmlsoap.org/wsdl/http/".equals(namespace)) {
          resolvedEntity.setSystemId(Resource.getResource("/builtin/wsdl/http.xsd").toString());
          resolvedEntity.setResolvedSystemId(resolvedEntity.getSystemId());
        } else if ("http://schemas.xmlsoap.org/soap/encoding/".equals(namespace)) {
          resolvedEntity.setSystemId(Resource.getResource("/builtin/wsdl/soap-encoding1.1.xsd").toString());
          resolvedEntity.setResolvedSystemId(resolvedEntity.getSystemId());
        } else if ("http://schemas.xmlsoap.org/wsdl/mime/".equals(namespace)) {
          resolvedEntity.setSystemId(Resource.getResource("/builtin/wsdl/mime.xsd").toString());
          resolvedEntity.setResolvedSystemId(resolvedEntity.getSystemId());
        }
      }
    });

    // Run the parser passing the XML and the schema
    ParserResults parserResults;
    try {
      parserResults =
          parser.parse(systemID, reader, null);
      // Each top-level node is added with all of its descendants.
      ResultNode[] rn = parserResults.getResults();
      for (int i = 0; i < rn.length; i++) {
        addResults(toRet, rn[i], systemID);
      }
    } catch (IOException e) {
      // An I/O failure during parsing comes before any results are added, so the returned list
      // then holds only this error, with its detailed message attached.
      DocumentPositionedInfo lastError = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage());
      DPIDetailedExceptionUtil.computeAndAttachDetailedMessageToDPI(e, lastError);
      toRet.add(lastError);
      LOGGER.warn(e, e);
    }

    // Null tells the caller there are no problems.
    if (toRet.isEmpty()) {
      toRet = null;
    }

    return toRet;
  }

  private static void addResults(List<DocumentPositionedInfo> toRet, ResultNode node, String systemID) {
    // A node becomes a warning only when it reports SEVERITY_WARN; any other severity becomes an
    // error.
    DocumentPositionedInfo dpi = new DocumentPositionedInfo(node.getSeverity() == DocumentPositionedInfo.SEVERITY_WARN ? DocumentPositionedInfo.SEVERITY_WARN : DocumentPositionedInfo.SEVERITY_ERROR,
        node.getMessage(), node.getSystemId(), node.getLine(), node.getColumn());

    // The parent is added before its children, depth first. For example, a node with two children
    // yields three entries, with the parent first.
    toRet.add(dpi);
    List<ResultNode> childrenList = node.getChildren();
    if (childrenList != null) {
      for (int j = 0; j < childrenList.size(); j++) {
        ResultNode childResultNode = childrenList.get(j);
        addResults(toRet, childResultNode, systemID);
      }
    }
  }

  /**
   * Hook method
   *
   * @see ro.dalvetec.exml.validate.scanners.AbstractScanner#getName()
   */
  @Override
  protected String getName() {
    return "WSDL";
  }
}
