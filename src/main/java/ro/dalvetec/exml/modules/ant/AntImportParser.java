package ro.dalvetec.exml.modules.ant;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.impl.locator.AttributeLocator;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.modules.hierarchy.ModuleDocument;
import ro.dalvetec.exml.modules.hierarchy.ModuleReference2;
import ro.dalvetec.exml.modules.hierarchy.SaxModuleParser;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Parser for Ant build files.
 *
 */
public class AntImportParser extends SaxModuleParser {

  /**
   * The base directory as it appears in the "basedir" attribute.
   */
  private String baseDirectory = null;

  /**
   * The resolved base directory.
   */
  private URL resolvedBaseUrl = null;

  /**
   * The URL of the build file.
   */
  private URL baseUrl = null;

  /**
   * True if it's inside an import element.
   */
  private boolean importing = false;

  /**
   * True if it's inside an include element, which maybe is nested in an import element.
   */
  private boolean including = false;


  /**
   * Accept
   *
   * @param url
   * @return True.
   */
  @Override
  protected boolean accept(final String url) {
    return true;
  }

  /**
   * Records references from import/include children of the root, and from file/url elements nested
   * directly inside them. Each reference gets its source location.
   */
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    // get "basedir" attribute
    if (depth == 0 && "project".equals(localName)) {
      // basedir is only read from the root project element. It is used later to resolve nested
      // file paths.
      baseDirectory = attributes.getValue("basedir");
    }

    URL url = null;

    if (depth == 1) {
      if ("include".equals(localName)) {
        including = true;
      } else if ("import".equals(localName)) {
        // These flags stay set until the matching end tag, so the depth-2 children below can see
        // them.
        importing = true;
      }

      if (including || importing) {
        final String fileValue = attributes.getValue("file");
        if (fileValue != null) {
          // The @file of import/include itself resolves against the build file URL, not against
          // basedir.
          url = resolveAgainstBase(fileValue, false);
        }
      }
    } else if (depth == 2) {
      if (importing || including) {
        // Inside the import/include
        if ("file".equals(localName)) {
          final String fileValue = attributes.getValue("file");
          if (fileValue != null) {
            // Nested resources resolve against basedir, which is itself resolved against the build
            // file.
            url = resolveAgainstBase(fileValue, true);
          }
        } else if ("url".equals(localName)) {
          // Attributes are tried in this order: file, then url, then baseurl plus relativepath. A
          // malformed value leaves url null, so nothing is recorded.
          try {
            // Check the @file attribute first
            final String file = attributes.getValue("file");
            if (file != null) {
              url = resolveAgainstBase(file, true);
            } else {
              // Look for @url attribute
              String value = attributes.getValue("url");

              if (value != null) {
                value = URLUtil.correct(value, false);

                // Relative URLs are ignored
                if (!URLUtil.isRelativePath(value)) {
                  // A relative url has no base to resolve against, so it is dropped.
                  url = new URL(value);
                }
              } else {
                String baseValue = attributes.getValue("baseurl");
                String relativePath = attributes.getValue("relativepath");

                if (baseValue != null && relativePath != null) {
                  // relativePath is relative to baseurl
                  final String relativePathValue = URLUtil.correct(relativePath, false);

                  if (URLUtil.isRelativePath(relativePathValue)) {
                    baseValue = URLUtil.correct(baseValue, false);

                    if (!URLUtil.isRelativePath(baseValue)) {
                      // Absolute URL
                      url = new URL(new URL(baseValue), relativePathValue);
                    }
                  } else {
                    // An absolute relativepath is used as it is, and baseurl is ignored.
                    url = new URL(relativePathValue);
                  }
                }
              }
            }
          } catch (MalformedURLException ex) {
          }
        }
      }
    }

    if (url != null) {
      int sourceOffsetStart;
      String urlString = url.toExternalForm();
      boolean resolved;
      // Use catalog first
      final String cr = CatalogResolverFactory.getResourceURIResolver().resolveURI(urlString, null);
      if (cr != null) {
        urlString = cr;
        resolved = true;
      } else {
        resolved = false;
      }

      // The fragment is dropped so references to the same file with different anchors merge into
      // one.
      int hIndex = urlString.indexOf("#");

      if (hIndex != -1) {
        urlString = urlString.substring(0, hIndex);
      }

      // include takes precedence when both flags are set, for example an include nested in an
      // import. That case gets level 2.
      int level = including ? 2 : 1;

      int tokenRow = -1;
      int tokenCol = -1;

      int endTokenRow = -1;
      int endTokenCol = -1;

      boolean setFullRegion = true;
      // Prefer the exact span of the attribute value. Otherwise fall back to the element start,
      // with -1 as the end.
      if (attributeLocator != null) {
        // Use the attribute locator
        final AttributeLocator locator = findAttributeLocator(localName);
        if (locator != null) {
          tokenRow = locator.getValueStartLine();
          tokenCol = locator.getValueStartColumn();
          endTokenRow = locator.getValueEndLine();
          endTokenCol = locator.getValueEndColumn();
          setFullRegion = false;
        }
      }

      if (setFullRegion) {
        // Use start element location.
        tokenCol = sourceLocator.getColumnNumber();
        tokenRow = sourceLocator.getLineNumber();
        endTokenRow = -1;
        endTokenCol = -1;
      }

      ModuleReference2 antRef = new AntModuleReference(urlString, level);

      // Equal references are merged. The existing instance receives the new location, so one
      // reference lists every place it occurs.
      if (!references.contains(antRef)) {
        references.add(antRef);
      } else {
        // Use existing reference
        List<ModuleReference2> l = new ArrayList<>(references);
        antRef = l.get(l.indexOf(antRef));
      }
      // Add location and resolved info
      antRef.addLocation(tokenRow, tokenCol, endTokenRow, endTokenCol, null, resolved);
    }
  }

  /**
   * Resolve a URL against the base URL.
   *
   * @param filePath The file path / URL
   * @param forIncludedFilesets For included fileset.
   *
   * @return The resolved URL.
   */
  private URL resolveAgainstBase(String filePath, boolean forIncludedFilesets) {
    URL resolvedFileURL = null;
    URL baseURL = null;
    baseURL = forIncludedFilesets ? getResolvedBaseUrl() : getBaseUrl();
    return UrlResolver.resolveFileUrl(filePath, baseURL);
  }

  /**
   * The (absolute) base URL of the included files.
   *
   * @return the base URL.
   */
  private URL getResolvedBaseUrl() {
    // Computed on first use and cached. The project element comes before any nested element, so
    // basedir has already been read. A null result is recomputed on the next call.
    if (resolvedBaseUrl == null) {
      resolvedBaseUrl = UrlResolver.resolveDirectoryUrl(baseDirectory, getBaseUrl());
    }

    // Return the resolved base URL
    return resolvedBaseUrl;
  }

  /**
   * The URL of the build file.
   *
   * @return The URL.
   */
  private URL getBaseUrl() {
    // Cached. If the system id is malformed this stays null, and then only absolute file paths
    // resolve.
    if (baseUrl == null) {
      try {
        baseUrl = new URL(source.getSystemId());
      } catch (MalformedURLException ex) {
      }
    }
    return baseUrl;
  }

  /**
   * Find the attribute locator.
   *
   * @param localName Local name.
   *
   * @return The locator.
   */
  private AttributeLocator findAttributeLocator(String localName) {
    AttributeLocator locator = null;
    // Follows the same attribute order as startElement, so the highlighted span is the attribute
    // that was actually used. For baseurl, the span is relativepath.
    if (!("import".equals(localName) || "include".equals(localName))) {
      if (importing || including) {
        if ("file".equals(localName)) {
          locator = attributeLocator.getAttributeWithName("file");
        } else if ("url".equals(localName)) {
          locator = attributeLocator.getAttributeWithName("file"); // fileset file
          if (locator == null) {
            locator = attributeLocator.getAttributeWithName("url");
            if (locator == null) {
              locator = attributeLocator.getAttributeWithName("relativepath");
            }
          }
        }
      }
    } else {
      locator = attributeLocator.getAttributeWithName("file");
    }
    return locator;

  }

  @Override
  protected void endElement(final String uri, final String localName, final String qName) {
    if ("include".equals(localName)) {
      including = false;
    } else if ("import".equals(localName)) {
      importing = false;
    }

    // The super call keeps the base parser's end-of-element handling.
    super.endElement(uri, localName, qName);
  }

  /**
   * Create an Ant module document.
   * 
   * @return the created module document.
   */
  @Override
  protected ModuleDocument createDocument() {
    // Takes a snapshot of the references collected so far.
    return new AntModuleDocument(
        references.toArray(new ModuleReference2[references.size()]),
        source.getSystemId(),
        Application.getInstance().getTimeStamp(source.getSystemId())
    );
  }
}
