package ro.dalvetec.exml.zip;

import ro.dalvetec.annotations.Immutable;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.util.FileNameFilter;

/**
 * <b>This class is thread safe.</b>
 */
@Immutable
public final class ArchiveFileFilter implements FileNameFilter {
  /**
   * Creates a new instance of <code>ArchiveFileFilter</code>
   */
  public ArchiveFileFilter() {
    // empty constructor
  }

  @Override
public boolean accept(String fileName) {
    // A name is accepted only when its extension matches a known archive descriptor.
    return ArchiveDescriptors.findByExtension(URLUtil.getExtension(fileName)) != null;
  }
}
