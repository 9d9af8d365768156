/*
 * Keeps the differences of a comparison in a list and answers the merge API's queries and
 * removals. Each difference is wrapped in an Entry.
 */
package ro.dalvetec.diff.ui.files.model;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.merge.api.DiffModel;

/**
 * A difference model kept in a list.
 */
public class ListDiffModel implements DiffModel {

  /**
   * An entry of the model: a difference.
   */
  public static class Entry {
    private final Difference diff;

    /**
     * @param diff The difference.
     */
    public Entry(Difference diff) {
      this.diff = diff;
    }

    public Difference getDiff() {
      return diff;
    }
  }

  private final List<Entry> entries;

  /**
   * Constructor.
   *
   * @param entries The entries.
   */
  public ListDiffModel(List<Entry> entries) {
    // The caller's list is copied, so later changes to it do not affect this model.
    this.entries = new ArrayList<>(entries);
  }

  @Override
  public List<Difference> getDiffs() {
    // A new list is built on every call, so changing the result does not change the model.
    List<Difference> result = new ArrayList<>();
    for (Entry e : entries) {
      result.add(e.getDiff());
    }
    return result;
  }

  @Override
  public void removeDiffs(List<Difference> diffs) {
    // Removal matches by the list's contains, so every entry equal to one of the given differences
    // is dropped, duplicates included.
    entries.removeIf(e -> diffs.contains(e.getDiff()));
  }

  @Override
  public boolean contains(Difference diff) {
    for (Entry e : entries) {
      // Matching uses equals, not identity, so an equal difference that is a different object
      // still counts as present.
      if (e.getDiff().equals(diff)) {
        return true;
      }
    }
    return false;
  }
}
