/*
 * Scores how alike two elements are and finds, for a newly processed element, earlier elements
 * with the same element name that reach a threshold. Elements within the word limit are compared
 * with every earlier short text through a token diff. Longer ones get a multiset Jaccard score
 * over token trigram counts, with candidates narrowed by an index from trigram to texts.
 * buildNgrams must run before findSimilar so the counts exist. Both the index and the seen-text
 * sets grow with every call until clear runs.
 */
package ro.dalvetec.similarity.reusable.replaceblecontent;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.diff.api.DiffPerformerFactory;
import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.factory.CannotHandleException;
import ro.dalvetec.similarity.reusable.element.ReusableElement;

public class SimilarityCalculator {
   private static final int WINDOW_SIZE = 3;

   /**
    * Element name, then trigram, then the display texts of longer elements containing that
    * trigram.
    */
   private Map<String, Map<String, Set<String>>> index = new ConcurrentHashMap<>();
   /**
    * Element name, then the display texts of short elements already processed.
    */
   private Map<String, Set<String>> seenWords = new ConcurrentHashMap<>();

   void buildNgrams(List<ReusableElement> elements, BooleanSupplier stop) {
      buildNgrams(elements, stop, i -> {});
   }

   void buildNgrams(List<ReusableElement> elements, BooleanSupplier stop, IntConsumer progress) {
      AtomicInteger done = new AtomicInteger();
      // Runs in parallel, so progress values arrive from worker threads in any order. An element
      // skipped after a stop keeps whatever counts it had.
      elements.parallelStream().forEach(e -> {
         if (stop.getAsBoolean()) return;
         Map<String, Integer> counts = new HashMap<>();
         for (String ngram : trigrams(e)) {
            // Repeated trigrams are counted; the tokens a b a b a give "a b a" twice and "b a b"
            // once.
            counts.merge(ngram, 1, Integer::sum);
         }
         e.setWordCounts(counts);
         progress.accept(done.incrementAndGet());
      });
   }

   Map<String, Double> findSimilar(ReusableElement element, String displayText, final double t,
                                          Map<String, ReusableElement> elementsByText) {
      // The percent setting becomes a fraction, e.g. 80 becomes 0.8.
      final double threshold = t / 100;
      Map<String, Integer> words = element.getWordCounts();
      String source = element.getElementName();
      // Only elements with the same element name are ever candidates.
      Map<String, Set<String>> sourseGramms = index.computeIfAbsent(source, k -> new ConcurrentHashMap<>());
      Map<String, Double> result = new HashMap<>();
      if (element.isWithinWordLimit()) {
         Set<String> seenStrings = seenWords.computeIfAbsent(source, k -> ConcurrentHashMap.newKeySet());
         // Every earlier short text with this name is compared, so the work per element grows with
         // the number of texts seen.
         for (String candidate : seenStrings) {
            if (candidate.equals(displayText)) continue;
            ReusableElement other = elementsByText.get(candidate);
            if (other == null) continue;
            double sim = similarity(element, other, words);
            if (sim >= threshold) {
               result.put(candidate, sim);
            }
         }
         // The text is registered after the scan, so only later elements compare against it.
         seenStrings.add(displayText);
      } else {
         for (String word : words.keySet()) {
            Set<String> candidates = sourseGramms.get(word);
            if (candidates != null) {
               for (String candidate : candidates) {
                  // A candidate sharing several trigrams is scored only once.
                  if (candidate.equals(displayText) || result.containsKey(candidate)) continue;
                  ReusableElement other = elementsByText.get(candidate);
                  if (other == null) continue;
                  double sim = similarity(element, other, words);
                  if (sim >= threshold) {
                     result.put(candidate, sim);
                  }
               }
            }
            // Registering the text under each trigram lets later elements find it through any
            // shared trigram.
            sourseGramms.computeIfAbsent(word, k -> new HashSet<>()).add(displayText);
         }
      }
      return result;
   }

   Map<String, Map<String, Set<String>>> getIndex() {
      return Collections.unmodifiableMap(index);
   }

   void clear() {
      index.clear();
      seenWords.clear();
   }

   static double jaccard(Map<String, Integer> a, Map<String, Integer> b) {
      // For {x:2, y:1} and {x:1, z:1}, the intersection is 1, the total 5 and the union 4, giving
      // 0.25.
      if (a.isEmpty() || b.isEmpty()) return 0;
      int intersection = 0;
      int total = 0;
      for (Map.Entry<String, Integer> e : a.entrySet()) {
         total += e.getValue();
         Integer o = b.get(e.getKey());
         if (o != null) intersection += Math.min(e.getValue(), o);
      }
      for (Integer v : b.values()) total += v;
      int union = total - intersection;
      return union == 0 ? 0 : (double) intersection / union;
   }

   private static double textSimilarity(ReusableElement a, ReusableElement b)
         throws DiffException, CannotHandleException, IOException {
      ReusableElement.TokenizedText ta = a.getTokenized();
      ReusableElement.TokenizedText tb = b.getTokenized();
      int maxTokens = Math.max(ta.getTokens().size(), tb.getTokens().size());
      // Two token-free texts, or two equal texts, count as identical without running a diff.
      if (maxTokens == 0) return 1.0;
      if (ta.getText().equals(tb.getText())) return 1.0;
      DiffOptions options = new DiffOptions();
      options.setAlgorithm(2);
      options.setIgnoreWhitespaces(true);
      options.setEnableHierarchicalDiff(false);
      List<Difference> differences = DiffPerformerFactory.createDiffPerformer()
              .performDiff(new StringReader(ta.getText()), new StringReader(tb.getText()), null, null,
                      "text/plain", options, null);
      return diffSimilarity(a, b, differences);
   }

   static double diffSimilarity(ReusableElement a, ReusableElement b, List<Difference> differences) {
      ReusableElement.TokenizedText ta = a.getTokenized();
      ReusableElement.TokenizedText tb = b.getTokenized();
      int maxTokens = Math.max(ta.getTokens().size(), tb.getTokens().size());
      if (maxTokens == 0) return 1.0;
      if (ta.getText().equals(tb.getText())) return 1.0;
      int changed = 0;
      for (Difference diff : differences) {
         // Each difference counts the tokens it touches on the wider side; touching 2 tokens left
         // and 3 right adds 3.
         changed += Math.max(
                 countOverlaps(ta.getTokens(), diff.getLeftIntervalStart(), diff.getLeftIntervalEnd()),
                 countOverlaps(tb.getTokens(), diff.getRightIntervalStart(), diff.getRightIntervalEnd()));
      }
      // The changed count is capped so the score stays between 0 and 1; 10 tokens with 3 changed
      // give 0.7.
      return (double) (maxTokens - Math.min(changed, maxTokens)) / maxTokens;
   }

   static double similarity(ReusableElement a, ReusableElement b, Map<String, Integer> wordCounts) {
      boolean aSmall = a.isWithinWordLimit();
      // A short element and a long one always score 0, because they use different measures.
      if (aSmall != b.isWithinWordLimit()) return 0;
      if (aSmall) {
         try {
            return textSimilarity(a, b);
         } catch (DiffException | CannotHandleException | IOException e) {
            // A failed diff scores 0, so the pair is simply not linked.
            return 0;
         }
      }
      Map<String, Integer> mb = b.getWordCounts();
      // The passed counts stand in for a's own, and empty counts on either side give 0.
      if (wordCounts == null || wordCounts.isEmpty()) return 0.0;
      if (mb == null || mb.isEmpty()) return 0.0;
      return jaccard(wordCounts, mb);
   }

   private static int countOverlaps(List<ReusableElement.TokenSpan> spans, int start, int end) {
      // An empty interval, such as a pure insertion, touches no tokens on that side.
      if (end <= start) return 0;
      int count = 0;
      for (ReusableElement.TokenSpan span : spans) {
         // A span counts when it overlaps the interval at all; spans [0,3) and [4,7) both overlap
         // [2,5), giving 2.
         if (span.getStart() < end && span.getEnd() > start) count++;
      }
      return count;
   }

   static List<String> trigrams(ReusableElement e) {
      List<String> result = new ArrayList<>();
      List<String> tokens = e.getTokens();
      // Fewer than three tokens give no trigrams, so such an element's counts are empty and it
      // scores 0 under Jaccard.
      if (tokens.size() < WINDOW_SIZE) {
         return result;
      } else {
         for (int i = 0; i <= tokens.size() - WINDOW_SIZE; i++) {
            result.add(tokens.get(i) + " " + tokens.get(i + 1) + " " + tokens.get(i + 2));
         }
      }
      return result;
   }
}
