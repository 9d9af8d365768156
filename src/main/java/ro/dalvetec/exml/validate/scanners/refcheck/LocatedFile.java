/*
 * Holds a file together with a name and its text content.
 */
package ro.dalvetec.exml.validate.scanners.refcheck;

import java.io.File;

/**
 * A located file.
 */
record LocatedFile(File file, String name, String content) {

  public File file() {
    return this.file;
  }

  public String name() {
    return this.name;
  }

  public String content() {
    return this.content;
  }
}
