/*
 * Base type for a node of the module graph. It records its URL, its modification time and its
 * outgoing references, and collects the incoming references a builder adds as targets are linked.
 * Subclasses provide the module type.
 */
package ro.dalvetec.exml.modules.hierarchy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A module document: its URL, its time stamp, the references it makes and the references of the
 * documents that depend on it.
 */
public abstract class ModuleDocument {

  /**
   * The URL.
   */
  private final String url;

  /**
   * The last modification time.
   */
  private final long timestamp;

  /**
   * The references the document makes.
   */
  private final List<ModuleReference2> references;

  /**
   * The references back to the documents that refer this one.
   */
  private final List<ModuleReference2> dependents = new ArrayList<>();

  /**
   * @param references The references the document makes.
   * @param url        The URL.
   * @param timestamp  The last modification time.
   */
  protected ModuleDocument(ModuleReference2[] references, String url, long timestamp) {
    // The array is copied into a mutable list, so later changes to the list do not touch the
    // caller's array. The array itself must not be null.
    this.references = new ArrayList<>(Arrays.asList(references));
    this.url = url;
    this.timestamp = timestamp;
  }

  /**
   * @return The module type.
   */
  public abstract ModuleType getType();

  /**
   * @return The URL.
   */
  public String getUrl() {
    return url;
  }

  /**
   * @return The last modification time.
   */
  public long getTimestamp() {
    return timestamp;
  }

  /**
   * @return The references the document makes.
   */
  public List<ModuleReference2> getReferences() {
    // The live list is returned, and ModuleBuilder hands it to references as their children.
    return references;
  }

  /**
   * Adds a reference back to a document that refers this one; an equal one is kept once.
   *
   * @param reference The reference to the referring document.
   */
  public void addReference(ModuleReference2 reference) {
    // References are equal when their URLs match, so a second back reference with the same URL is
    // dropped, even if its locations differ.
    if (!dependents.contains(reference)) {
      dependents.add(reference);
    }
  }

  /**
   * @return The references back to the documents that refer this one.
   */
  public List<ModuleReference2> getDependents() {
    return dependents;
  }

  @Override
  public String toString() {
    return url;
  }
}
