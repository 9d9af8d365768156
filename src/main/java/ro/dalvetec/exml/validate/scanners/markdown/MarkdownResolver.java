/*
 * Builds the Markdown validator by asking the catalog URI resolver, for each MarkdownType, to map
 * a fixed conversion URL to a Schematron. Each lookup that yields usable content becomes a
 * MarkdownScanner bound to that type and Schematron. If one lookup succeeds, that scanner is
 * returned as is; if several succeed, they are wrapped in a CompositeScanner; if none succeed, the
 * result is a MarkdownScanner with no Schematron.
 */
package ro.dalvetec.exml.validate.scanners.markdown;

import com.google.common.collect.ImmutableMap;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Markdown validator factory. 
 *
 */
public class MarkdownResolver {
  /**
   * Logger
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(MarkdownResolver.class.getName());
  /**
   * Conversion URLs
   */
  public static final ImmutableMap<MarkdownType, String> CONVERSION_URLS = ImmutableMap.<MarkdownType, String>builder().
      put(MarkdownType.HTML, "http://www.valtevik.com/schematron/validation/markdown-as-html").
      put(MarkdownType.DITA, "http://www.valtevik.com/schematron/validation/markdown-as-dita").
      build();
  
  /**
   * Build a Markdown validator.
   * 
   * @return The Markdown validator
   */
  public static ErrorScanner buildValidator() {
    List<ErrorScanner> l = new LinkedList<>();

    // Iterating values() in declaration order puts HTML before DITA inside the composite.
    MarkdownType[] values = MarkdownType.values();
    for (int i = 0; i < values.length; i++) {
      MarkdownType mdType = values[i];
      Optional<MarkdownScanner> md =
          resolveConversion(new ConversionRequest(mdType, CONVERSION_URLS.get(mdType)));
      if (md.isPresent()) {
        l.add(md.get());
      }
    }

    // If both types resolve, the size is 2 and a composite is built. If only DITA resolves, the
    // DITA scanner is returned on its own.
    ErrorScanner multi = null;
    if (l.size() == 1) {
      multi = l.get(0);
    } else if (l.size() > 1) {
      multi = new CompositeScanner(l.toArray(new ErrorScanner[0]));
    }

    if (multi == null) {
      // Use a default Markdown scanner.
      multi = new MarkdownScanner();
    }

    return multi;
  }

  /**
   * Try to resolve a Schematron URI (from a catalog file) to a Schematron with Markdown rules.
   * 
   * @param conversionRequest Conversion request.
   * @return Optional validator.  
   */
  private static Optional<MarkdownScanner> resolveConversion(ConversionRequest conversionRequest) {
    // Try to resolve the Markdown rules from Schematron.
    try {
      String url = conversionRequest.getUrl();
      // A null base means the URL is resolved as given.
      Source resolved =
          CatalogResolverFactory.getURIResolver().resolve(url, null);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Resolve " + conversionRequest + " to " + resolved);
      }
      if (isResolved(url, resolved)) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Resolved: " + resolved);
        }
        
        // The InputSource keeps the resolved system ID for the Schematron's own relative
        // references. For a StreamSource it also takes over the open reader or byte stream, and
        // the reader wins when both are set.
        InputSource sch = new InputSource(resolved.getSystemId());
        if (resolved instanceof StreamSource) {
          if (((StreamSource) resolved).getReader() != null) {
            sch.setCharacterStream(((StreamSource) resolved).getReader());
          } else if (((StreamSource) resolved).getInputStream() != null) {
            sch.setByteStream(((StreamSource) resolved).getInputStream());
          }
        }
        return Optional.<MarkdownScanner>of(new MarkdownScanner(conversionRequest.getType(), sch));
      }
    } catch (TransformerException ex) {
      // A resolver failure is logged, and that type is skipped as if it had not resolved.
      LOGGER.error(ex, ex);
    }
    return Optional.<MarkdownScanner>empty();
  }

  /**
   * @param sch Given sch
   * @param stream Stream
   * @return <code>true</code> if is resolved.
   */
  private static boolean isResolved(String sch, Source stream) {
    // A StreamSource counts as resolved only if it carries a reader or a byte stream. Any other
    // Source counts only when its system ID is non-null and not equal, per Equaler.verifyEquals,
    // to the requested URL, so a resolver that returns the URL unchanged is treated as not found.
    boolean result = false;
    if (stream != null) {
      if (stream instanceof StreamSource) {
        StreamSource s = (StreamSource) stream;
        result = s.getReader() != null || s.getInputStream() != null;
      } else {
        result = stream.getSystemId() != null && !Equaler.verifyEquals(sch, stream.getSystemId());
      }
    }
    
    return result;
  }
}
