/*
 * Builds file chooser filters from the descriptors ArchiveDescriptors holds: first one filter
 * accepting every extension of every descriptor, then one filter per descriptor in the order
 * given. Each filter's description lists its extensions in the form describe builds. A new list is
 * made on each call.
 */
package ro.dalvetec.exml.zip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.util.SimpleFileFilter;

/**
 * File chooser filters for the archive types: one for all the archive extensions, then one per
 * archive descriptor.
 */
public final class ArchiveFileFilters {

  /**
   * Translator for the messages.
   */
  private static final Translator messages = I18nManager.getTranslator();

  private ArchiveFileFilters() {
  }

  /**
   * @return The archive filters, the one for all archives first.
   */
  public static List<SimpleFileFilter> getArchiveFileFilters() {
    List<SimpleFileFilter> filters = new ArrayList<SimpleFileFilter>();
    // Duplicates are kept, so an extension two descriptors share appears twice in the all-archives
    // filter and its description.
    List<String> all = new ArrayList<String>();
    List<ArchiveDescriptor> descriptors = ArchiveDescriptors.getInstance().getDescriptors();
    for (ArchiveDescriptor descriptor : descriptors) {
      for (String ext : descriptor.getExtensions()) {
        all.add(ext);
      }
    }
    filters.add(new SimpleFileFilter(all.toArray(new String[0]), describe(messages.getString("All_archives"), all)));
    for (ArchiveDescriptor descriptor : descriptors) {
      filters.add(new SimpleFileFilter(descriptor.getExtensions(),
          describe(descriptor.getDescription(), Arrays.asList(descriptor.getExtensions()))));
    }
    return filters;
  }

  /**
   * @return The archive filters, the one for all archives first.
   */
  public static List<SimpleFileFilter> getFilters() {
    // Returns exactly what getArchiveFileFilters builds.
    return getArchiveFileFilters();
  }

  /**
   * @param name The name of the filter.
   * @param extensions Its extensions.
   * @return For example "ZIP archive (*.zip)".
   */
  private static String describe(String name, List<String> extensions) {
    // Name ZIP with zip and jar gives "ZIP (*.zip, *.jar)"; with no extensions it gives "ZIP ()".
    StringBuilder sb = new StringBuilder(name).append(" (");
    for (int i = 0; i < extensions.size(); i++) {
      // The separator goes before every extension but the first.
      if (i > 0) {
        sb.append(", ");
      }
      sb.append("*.").append(extensions.get(i));
    }
    return sb.append(')').toString();
  }
}
