/*
 * Groups a document type's CSS descriptors by title and picks the groups applied by default.
 * createGroups makes one group per distinct title, in order of first appearance, and puts untitled
 * stylesheets in a group whose title is null. selectGroups then keeps that null group and the
 * first titled group that is not alternate.
 */
package ro.dalvetec.ecss.extensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.dalvetec.ecss.persistance.CSSDescriptorPO;
import ro.dalvetec.exml.workspace.api.editor.page.author.css.CSSGroup;
import ro.dalvetec.exml.workspace.api.editor.page.author.css.CSSResource;

/**
 * Groups CSS stylesheets as HTML does: stylesheets without a title always apply; those sharing a
 * title form a group; the first titled group that is not alternate is the one chosen by default.
 */
public class CssGroupUtil {

  private CssGroupUtil() {
  }

  /**
   * A group of stylesheets.
   */
  private static class Group implements CSSGroup {
    private final String title;
    /**
     * Not final, because createGroups clears it when a later stylesheet of the group is not
     * alternate.
     */
    private boolean alternate;
    private final List<CSSResource> urls = new ArrayList<>();

    Group(String title, boolean alternate) {
      this.title = title;
      this.alternate = alternate;
    }

    @Override
    public String getTitle() {
      return title;
    }

    @Override
    public boolean isAlternate() {
      return alternate;
    }

    @Override
    public List<CSSResource> getUrls() {
      return urls;
    }

    @Override
    public String toString() {
      return title + urls;
    }
  }

  /**
   * Groups the stylesheets by title, in the order of their first appearance. A group is alternate
   * when all its stylesheets are.
   *
   * @param descriptors The stylesheets.
   * @return The groups; the stylesheets without a title form the group with a null title.
   */
  public static List<CSSGroup> createGroups(CSSDescriptorPO[] descriptors) {
    // LinkedHashMap keeps the groups in first-seen order and accepts the null title as a key.
    Map<String, Group> groups = new LinkedHashMap<>();
    if (descriptors != null) {
      for (CSSDescriptorPO descriptor : descriptors) {
        String title = descriptor.getTitle();
        // A blank title counts as no title, so "  " joins the untitled group.
        if (title != null && title.trim().isEmpty()) {
          title = null;
        }
        Group group = groups.get(title);
        if (group == null) {
          // The untitled group is never alternate. A titled group starts with the alternate flag
          // of its first stylesheet.
          group = new Group(title, title != null && descriptor.isAlternate());
          groups.put(title, group);
        } else if (!descriptor.isAlternate()) {
          // One non-alternate member makes the whole group non-alternate. For "Dark" alternate
          // followed by "Dark" not alternate, the group ends up not alternate.
          group.alternate = false;
        }
        // Captured in a final local so the anonymous resource returns the href of this descriptor.
        final String href = descriptor.getHref();
        group.urls.add(new CSSResource() {
          @Override
          public String getCssURL() {
            return href;
          }

          @Override
          public String toString() {
            return href;
          }
        });
      }
    }
    return new ArrayList<CSSGroup>(groups.values());
  }

  /**
   * @param descriptors The stylesheets.
   * @return The groups, as {@link #createGroups(CSSDescriptorPO[])} makes them.
   */
  public static List<CSSGroup> toCssGroups(CSSDescriptorPO[] descriptors) {
    return createGroups(descriptors);
  }

  /**
   * Selects the groups that apply by default: the group without a title and the first titled
   * group that is not alternate.
   *
   * @param groups The groups.
   * @return The groups that apply.
   */
  public static List<CSSGroup> selectGroups(List<CSSGroup> groups) {
    if (groups == null) {
      return Collections.emptyList();
    }
    List<CSSGroup> selected = new ArrayList<>();
    boolean preferredFound = false;
    for (CSSGroup group : groups) {
      // Groups [null], ["Dark", alternate], ["Light"] and ["Blue"] give [null] and ["Light"].
      // "Blue" is left out because a preferred group was already found.
      if (group.getTitle() == null) {
        selected.add(group);
      } else if (!preferredFound && !group.isAlternate()) {
        selected.add(group);
        preferredFound = true;
      }
    }
    return selected;
  }
}
