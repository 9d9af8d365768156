/*
 * Pairs the nodes of two hashed DOM trees, writing a partner and a modified flag into each node's
 * MatchPartner. matchChildren filters both sides' children by the diff options and finds
 * equal-hash anchors with an LCS table. It hands each stretch between anchors to pairGap. pair
 * links two nodes and recurses into elements and entity references, so the whole tree is walked
 * from the starting pair. Nodes left unpaired get no partner.
 */
package ro.dalvetec.diff.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import ro.dalvetec.diff.factory.DiffInfo;

/**
 * Pairs the nodes of two hashed DOM trees: on each level the children with equal hashes are
 * matched along their longest common subsequence, then the remaining children between two such
 * matches are paired as modified when they are of the same kind (and name, for elements). The
 * accurate mode pairs each remaining node with the most similar candidate, the fast mode with the
 * first one.
 */
public final class TreeMatcher {

  /**
   * Above this number of child pairs, a level is matched in order instead of by LCS.
   */
  private static final long MAX_LCS_CELLS = 4_000_000L;

  private final DiffInfo info;
  private final boolean accurate;

  /**
   * Constructor.
   *
   * @param info The diff options (they decide the children taking part).
   * @param accurate <code>true</code> to pair the modified nodes by similarity.
   */
  public TreeMatcher(DiffInfo info, boolean accurate) {
    this.info = info;
    this.accurate = accurate;
  }

  /**
   * Pairs the children of two nodes, and recursively their content.
   *
   * @param n1 The left node.
   * @param n2 The right node.
   */
  public void matchChildren(Node n1, Node n2) {
    List<Node> c1 = significantChildren(n1);
    List<Node> c2 = significantChildren(n2);
    int n = c1.size();
    int m = c2.size();
    List<int[]> anchors = new ArrayList<>();
    // The long cast keeps the product from overflowing int. With 1999 children per side, 2000×2000
    // cells still fit; with 2000 per side there are no anchors, and the whole level becomes one
    // gap paired in order.
    if ((long) (n + 1) * (m + 1) <= MAX_LCS_CELLS) {
      // lcs[i][j] holds the LCS length of c1 from i and c2 from j. Filling it from the end lets
      // the walk below go forward, and row n and column m stay 0.
      int[][] lcs = new int[n + 1][m + 1];
      for (int i = n - 1; i >= 0; i--) {
        for (int j = m - 1; j >= 0; j--) {
          lcs[i][j] = sameHash(c1.get(i), c2.get(j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
        }
      }
      int i = 0;
      int j = 0;
      while (i < n && j < m) {
        // Taking two equal-hash children is always part of some longest subsequence. Otherwise the
        // walk skips the side whose remainder keeps the longer LCS, and skips the left side on a
        // tie.
        if (sameHash(c1.get(i), c2.get(j))) {
          anchors.add(new int[] {i, j});
          i++;
          j++;
        } else if (lcs[i + 1][j] >= lcs[i][j + 1]) {
          i++;
        } else {
          j++;
        }
      }
    }
    int prevI = -1;
    int prevJ = -1;
    // The extra pass, with k equal to the anchor count, uses (n, m) as a sentinel so the gap after
    // the last anchor is paired too. With n=3, m=4 and anchor (1,2), the gaps are c1[0,1) with
    // c2[0,2), then c1[2,3) with c2[3,4).
    for (int k = 0; k <= anchors.size(); k++) {
      int ai = k < anchors.size() ? anchors.get(k)[0] : n;
      int aj = k < anchors.size() ? anchors.get(k)[1] : m;
      pairGap(c1.subList(prevI + 1, ai), c2.subList(prevJ + 1, aj));
      if (k < anchors.size()) {
        pair(c1.get(ai), c2.get(aj));
      }
      prevI = ai;
      prevJ = aj;
    }
  }

  /**
   * Pairs the nodes of a gap between two equal-hash matches.
   */
  private void pairGap(List<Node> g1, List<Node> g2) {
    boolean[] used = new boolean[g2.size()];
    int start = 0;
    for (Node x : g1) {
      int best = -1;
      double bestScore = -1;
      // Candidates before start lie behind an earlier pair and are never reconsidered, so pairs
      // never cross.
      for (int j = start; j < g2.size(); j++) {
        if (used[j] || !compatible(x, g2.get(j))) {
          continue;
        }
        if (!accurate) {
          best = j;
          break;
        }
        double score = similarity(x, g2.get(j));
        // The strict > keeps the earliest candidate on a tie; starting from -1 lets any score,
        // even 0, be taken.
        if (score > bestScore) {
          bestScore = score;
          best = j;
        }
      }
      if (best >= 0) {
        used[best] = true;
        // Pairs keep the document order: later nodes pair after this one.
        start = best + 1;
        pair(x, g2.get(best));
      }
    }
  }

  /**
   * Makes two nodes partners; their content is matched when they differ.
   */
  private void pair(Node x, Node y) {
    MatchPartner px = DomNodes.getNodeData(x);
    MatchPartner py = DomNodes.getNodeData(y);
    boolean modified = px.getHash() != py.getHash();
    px.setPartner(y);
    px.setModified(modified);
    py.setPartner(x);
    py.setModified(modified);
    // The recursion also runs for equal-hash pairs, so descendants of equal subtrees get partners
    // as well.
    if (x.getNodeType() == Node.ELEMENT_NODE || x.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
      matchChildren(x, y);
    }
  }

  /**
   * @return <code>true</code> if the nodes may be paired as a modified pair.
   */
  private boolean compatible(Node x, Node y) {
    short t1 = x.getNodeType();
    short t2 = y.getNodeType();
    if (t1 == Node.ELEMENT_NODE && t2 == Node.ELEMENT_NODE) {
      return DomNodes.sameTagName(x.getNodeName(), y.getNodeName(), x.getNamespaceURI(), y.getNamespaceURI(), info);
    }
    boolean text1 = t1 == Node.TEXT_NODE || t1 == Node.CDATA_SECTION_NODE;
    boolean text2 = t2 == Node.TEXT_NODE || t2 == Node.CDATA_SECTION_NODE;
    // Text and CDATA may pair with each other; other kinds, such as comments, pair only with their
    // own kind.
    return text1 && text2 || t1 == t2 && t1 != Node.ELEMENT_NODE;
  }

  /**
   * @return The share of the children hashes the two nodes have in common (1 for leaves).
   */
  private double similarity(Node x, Node y) {
    List<Node> c1 = significantChildren(x);
    List<Node> c2 = significantChildren(y);
    if (c1.isEmpty() && c2.isEmpty()) {
      return 1;
    }
    int common = 0;
    boolean[] used = new boolean[c2.size()];
    for (Node a : c1) {
      for (int j = 0; j < c2.size(); j++) {
        if (!used[j] && sameHash(a, c2.get(j))) {
          used[j] = true;
          common++;
          break;
        }
      }
    }
    // Each right child is counted at most once. For example, 3 and 2 children sharing 2 hashes
    // give 4/5 = 0.8, and a leaf against a node with children gives 0.
    return (2.0 * common) / (c1.size() + c2.size());
  }

  private static boolean sameHash(Node a, Node b) {
    // Node types must match as well, so a text node and a CDATA node with equal hashes never
    // become anchors, though pairGap may still pair them.
    return a.getNodeType() == b.getNodeType()
        && DomNodes.getNodeData(a).getHash() == DomNodes.getNodeData(b).getHash();
  }

  /**
   * @return The children that take part in the comparison under the diff options.
   */
  private List<Node> significantChildren(Node node) {
    List<Node> result = new ArrayList<>();
    for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
      switch (c.getNodeType()) {
        case Node.COMMENT_NODE:
          if (info.ignoreComments) {
            continue;
          }
          break;
        case Node.PROCESSING_INSTRUCTION_NODE:
          if (info.ignorePI) {
            continue;
          }
          break;
        case Node.DOCUMENT_TYPE_NODE:
          if (info.ignoreDOCTYPE) {
            continue;
          }
          break;
        case Node.CDATA_SECTION_NODE:
          if (info.ignoreCDATA || info.ignoreText) {
            continue;
          }
          break;
        case Node.TEXT_NODE:
          // With ignoreWhitespaces, a whitespace-only text node is dropped; ignoreText has already
          // dropped the CDATA sections above.
          if (info.ignoreText || (info.ignoreWhitespaces && c.getNodeValue().trim().isEmpty())) {
            continue;
          }
          break;
        default:
          break;
      }
      result.add(c);
    }
    return result;
  }
}
