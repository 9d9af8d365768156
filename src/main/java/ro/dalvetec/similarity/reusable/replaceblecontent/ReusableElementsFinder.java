/*
 * Collects the elements of each file, scores pairs of elements by how alike their display texts
 * are, and merges linked texts into groups of possible duplicates. addElements builds each
 * element's display text and must run for every file before findDuplicates. findDuplicates clears
 * earlier results and, when the threshold is below 100, prepares trigram counts. It then compares
 * each element with those processed before it through SimilarityCalculator and records the passing
 * scores. buildGroups turns the linked texts into groups around a representative, which the query
 * methods read through groups and groupOf. A stop flag and a stop condition are polled between
 * steps.
 */
package ro.dalvetec.similarity.reusable.replaceblecontent;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.similarity.files.FileCollector;
import ro.dalvetec.similarity.reusable.element.ReusableElement;

/**
 * Finds duplicate elements in the loaded files.
 *
 * <p>TOKENIZE → N-GRAMS → MERGE
 */
public class ReusableElementsFinder implements Refreshable, ElementsIndex {

   private static final Translator translator = I18nManager.getTranslator();
   /**
    * Maximum size of a group for which still all pairs are computed.
    */
   private static final int MAX_FULL_GROUP_SIZE = 20;

   private final ReusableElementsFinderSettings settings;
   private final List<URL> urls;

   /**
    * Maps a representative's display text to its group: every element with the representative's
    * text is stored with score 1, then the members that reached the threshold against it.
    */
   private Map<String, Set<SimilarElement>> groups = new ConcurrentHashMap<>();
   /**
    * Maps each grouped display text to its representative's text, and the representative to
    * itself. Texts of a component that scored below the threshold against the representative get
    * no entry, so lookups for them return null.
    */
   private Map<String, String> groupOf = new ConcurrentHashMap<>();
   /**
    * Similarity scores of the pairs, with the key being the display text of the elements.
    */
   private Map<String, Map<String, Double>> pairScores = new ConcurrentHashMap<>();
   /**
    * Its index and seen-text sets are kept across findDuplicates calls; only reset clears them.
    */
   private final SimilarityCalculator calculator = new SimilarityCalculator();
   /**
    * Adding the same URL again replaces its earlier list.
    */
   private Map<URL, List<ReusableElement>> elementsByUrl = new HashMap<>();
   /**
    * Volatile, so a stop or listener set from another thread is seen by the thread running the
    * computation.
    */
   private volatile boolean stopped = false;
   private volatile BooleanSupplier stopCondition = () -> false;
   private volatile ProgressListener progressListener = ProgressListener.NONE;

   public ReusableElementsFinder() {
      this(ReusableElementsFinderSettings.defaults());
   }

   public ReusableElementsFinder(ReusableElementsFinderSettings settings) {
      this(settings, Collections.emptyList());
   }

   public ReusableElementsFinder(ReusableElementsFinderSettings settings, List<URL> urls) {
      this.settings = settings;
      // A null list becomes an empty list, so getUrls never returns null.
      this.urls = urls != null ? urls : Collections.emptyList();
   }

   /**
    * @return The file paths.
    */
   public List<URL> getUrls() {
      return urls;
   }

   /**
    * Stops ongoing computations.
    */
   public void stop() {
      stopped = true;
   }

   /**
    * Sets the stop condition checked between the steps of the computation.
    *
    * @param c The stop condition, {@code true} - stop, {@code false} - continue.
    */
   public void setStopCondition(BooleanSupplier c) {
      this.stopCondition = Objects.requireNonNull(c, "The stop condition must not be null");
   }

   /**
    * Sets the listener of the computation progress.
    *
    * @param l The listener.
    */
   public void setProgressListener(ProgressListener l) {
      this.progressListener = Objects.requireNonNull(l, "The progress must not be null");
   }

   public void reportProgress(int done, int total) {
      // File-read progress is no longer forwarded once the computation counts as stopped.
      if (!isStopped()) {
         progressListener.onFilesRead(done, total);
      }
   }

   /**
    * @return {@code true} if the computation has been stopped.
    */
   public boolean isStopped() {
      // The flag latches: after the condition first returns true, it is no longer consulted and
      // the finder stays stopped.
      if (!stopped && stopCondition.getAsBoolean()) {
         stopped = true;
      }
      return stopped;
   }

   @Override
   public void refresh() {
      // Passing null means no status messages are built, since processElements checks for it.
      findDuplicates(null);
   }

   /**
    * Finds duplicates in the loaded files.
    *
    * @param statusMessageUpdater Consumer of the status
    */
   public void findDuplicates(Consumer<String> statusMessageUpdater) {
      // Earlier groups, mappings and scores are dropped first, so a stopped run leaves partial
      // results of this run rather than those of a previous one.
      groups.clear();
      groupOf.clear();
      pairScores.clear();
      // All files' elements are flattened so the trigram counts are built in one parallel pass.
      List<ReusableElement> filtered =
            elementsByUrl.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
      double t = settings.getSimilarityThresholdPercent();
      // At 100 or above, no trigrams or pair scores are computed, so groups form only from
      // elements with exactly the same display text.
      if (t < 100) {
         int total = filtered.size();
         calculator.buildNgrams(filtered, this::isStopped,
            done -> progressListener.onElementsPrepared(done, total));
         if (isStopped()) return;
      }
      int total = filtered.size();
      // A one-slot array lets processElements advance one counter across files; with files of 3
      // and 5 elements the status runs from 1 to 8 of 8.
      int[] done = {0};
      Map<String, ReusableElement> elementsByText = new ConcurrentHashMap<>();
      for (List<ReusableElement> elements : elementsByUrl.values()) {
         if (isStopped()) break;
         processElements(elements, statusMessageUpdater, done, total, t, elementsByText);
      }
      // Grouping runs even after a stop, over whatever scores were recorded.
      buildGroups(elementsByText);
   }

   private void processElements(List<ReusableElement> elements, Consumer<String> statusMessageUpdater, int[] done,
                                int total, double t, Map<String, ReusableElement> elementsByText) {
      // The stop state is checked before each element, so a stop ends the current file's loop at
      // once.
      for (int i = 0; i < elements.size() && !isStopped(); i++) {
         done[0]++;
         if (statusMessageUpdater != null) {
            statusMessageUpdater.accept("<html><p>" + MessageFormat.format(translator.getString("Reusable_Finder_Element_Status"),
               done[0], total) + "</p></html>");
         }
         ReusableElement element = elements.get(i);
         String displayText = element.getDisplayText();
         // The first element with a given text stands for that text in later comparisons. It is
         // stored before findSimilar, which skips the element's own text.
         elementsByText.putIfAbsent(displayText, element);
         if (t < 100) {
            // findSimilar only returns texts processed earlier, so each pair is scored once, when
            // its second member arrives. Storing the score under both texts gives buildGroups an
            // undirected graph to search.
            var similarMap = calculator.findSimilar(element, displayText, t, elementsByText);
            for (var entry : similarMap.entrySet()) {
               String otherText = entry.getKey();
               double s = entry.getValue();
               pairScores.computeIfAbsent(displayText, k -> new ConcurrentHashMap<>()).put(otherText, s);
               pairScores.computeIfAbsent(otherText,k -> new ConcurrentHashMap<>()).put(displayText, s);
            }
         }
         // Compared progress is reported even when no fuzzy comparison ran.
         progressListener.onElementsCompared(done[0], total);
      }
   }

   private Set<String> getStopWords() {
      Set<String> normalizedStopWords = settings.getNormalizedStopWords();
      // An empty or missing stop-word set reaches buildDisplayText as null.
      if (normalizedStopWords == null || normalizedStopWords.isEmpty()) {
         return null;
      }
      return normalizedStopWords;
   }

   /**
    * @return The groups of duplicates, identified by the representative element.
    */
   @Override
   public List<SimilarGroup> getGroups() {
      List<SimilarGroup> result = new ArrayList<>();
      for (Set<SimilarElement> group : groups.values()) {
         // A group can hold a single element when every other text of its component scored below
         // the threshold, so such groups are dropped. The first member inserted is an element of
         // the representative's text, and the reported score is the lowest member score.
         if (group.size() >= 2) {
            SimilarElement first = group.iterator().next();
            result.add(new SimilarGroup(first.getElement(), minSimilarity(group)));
         }
      }
      return result;
   }

   /**
    * @return The textual description of the element.
    */
   public String describe(ReusableElement element) {
      return "<" + element.getElementName() + "> " + element.getText();
   }

   /**
    * @return A one-line description of {@code e}, prefixed by the number of duplicates and similarity percent
    */
   public String describeWithCount(ReusableElement element) {
      // The count includes the element itself, because getPossibleDuplicates returns the whole
      // group; an element with two exact copies shows 3. The minimum similarity is appended only
      // when fuzzy matching is on.
      String s = " [" + getPossibleDuplicates(element).size() + " " + translator.getString("Possible_Duplicates") + "] ";
      if (isSimilarityFiltered()) {
         s += "[" + MessageFormat.format(translator.getString("Reusable_Min_Similarity"),
            formatPercent(getSimilarity(element))) + "] ";
      }
      return s + describe(element);
   }

   /**
    * @return The groups of similar elements, keyed by the display text of their representative
    */
   @Override
   public Map<String, Set<SimilarElement>> getGroupsByKey() {
      // The read-only view wraps the live map, so it shows the results of later runs too.
      return Collections.unmodifiableMap(groups);
   }

   @Override
   public Map<String, Map<String, Set<String>>> getIndex() {
      return calculator.getIndex();
   }

   /**
    * Adds the elements of a file.
    *
    * @param url The URL of the file.
    * @param elements The elements of the file.
    */
   @Override
   public synchronized void addElements(URL url, List<ReusableElement> elements) {
      if (isStopped()) {
         return;
      }
      Set<String> normalizedStopWords = getStopWords();
      for (ReusableElement element : elements) {
         // The display text is built here because findDuplicates and every lookup key on it.
         element.buildDisplayText(normalizedStopWords);
      }
      elementsByUrl.put(url, elements);
   }

   /**
    * @param element A replaceable element.
    * @return The elements of the group of the element, positioned within their files
    */
   public List<DocumentPositionedInfo> getPossibleDuplicates(ReusableElement element) {
      // The lookup goes through the display text; an element whose text is in no group yields an
      // empty list.
      String representative = groupOf.get(element.getDisplayText());
      List<DocumentPositionedInfo> result = new ArrayList<>();
      Set<SimilarElement> group = representative != null ? groups.get(representative) : null;
      if (group != null) {
         List<SimilarElement> list = new ArrayList<>(group);
         // Highest score first, so the representative's own elements, scored 1, lead the list.
         list.sort(Comparator.comparingDouble(SimilarElement::getSimilarity).reversed());
         for (SimilarElement similarElement : list) {
            ReusableElement member = similarElement.getElement();
            DocumentPositionedInfo info = new DocumentPositionedInfo(member.getSourceUrl());
            // Markdown sources keep only the URL, without line and column.
            if (!FileCollector.isMarkdownUrl(member.getSourceUrl())) {
               info.setColumn(member.getColumn());
               info.setLine(member.getLine());
            }
            String prefix = "";
            if (isSimilarityFiltered()) {
               prefix = "[" + MessageFormat.format(translator.getString("Reusable_Similarity"),
                  formatPercent(similarElement.getSimilarity())) + "] ";
            }
            info.setMessage(prefix + describe(member));
            result.add(info);
         }
      }
      return result;
   }

   /**
    * @return The group duplicate elements, positioned within the files
    */
   public List<DocumentPositionedInfo> getDuplicatesOf(SimilarGroup group) {
      return getPossibleDuplicates(group.getElement());
   }

   /**
    * @param element The element
    * @return The smallest similarity score of the group the element belongs to, or 0 if it belongs to no group
    */
   public double getSimilarity(ReusableElement element) {
      String representative = groupOf.get(element.getDisplayText());
      // An element whose text is in no group scores 0.
      if (representative == null) return 0;
      Set<SimilarElement> group = groups.get(representative);
      return group == null ? 0 : minSimilarity(group);
   }

   private boolean isSimilarityFiltered() {
      return settings.getSimilarityThresholdPercent() < 100;
   }

   /**
    * @return {@code true} if the results are limited to the current file
    */
   public boolean isShowCurrentFileOnly() {
      return settings.isShowCurrentSelectedFileElements();
   }

   /**
    * @param url The url of the current file
    * @return the elements of the current file whose group has at least another element in some other file
    */
   public List<ReusableElement> getOtherFileElements(URL url) {
      List<ReusableElement> elements = elementsByUrl.get(url);
      if (elements == null) return Collections.emptyList();
      // URLs are compared by their external form, so two URLs match only when they are spelled the
      // same.
      String current = url.toString();
      Map<String, ReusableElement> found = new LinkedHashMap<>();
      for (ReusableElement element : elements) {
         String representative = groupOf.get(element.getDisplayText());
         if (representative == null) continue;
         Set<SimilarElement> group = groups.get(representative);
         if (group == null || group.size() < 2) continue;
         boolean otherFile = group.stream().anyMatch(member -> {
            URL source = member.getElement().getSourceUrl();
            // A member without a source URL counts as being in another file.
            return source == null || !current.equals(source.toExternalForm());
         });
         if (otherFile) {
            // Only the file's first element per group is kept, so three members of one group in
            // this file give one entry.
            found.putIfAbsent(representative, element);
         }
      }
      return new ArrayList<>(found.values());
   }

   public void reset() {
      groups.clear();
      groupOf.clear();
      pairScores.clear();
      // elementsByUrl is kept, so findDuplicates can run again on the same files.
      calculator.clear();
   }

   public boolean hasElementsFor(URL url) {
      return elementsByUrl.containsKey(url);
   }

   /**
    * Groups the elements into groups of similar strings.
    */
   private void buildGroups(Map<String, ReusableElement> elementsByText) {
      //elements grouped by string
      Map<String, List<ReusableElement>> byText = new HashMap<>();
      // Unlike elementsByText, which keeps one element per text, this keeps every element sharing
      // a text.
      for (List<ReusableElement> elements : elementsByUrl.values()) {
         for (ReusableElement element : elements) {
            byText.computeIfAbsent(element.getDisplayText(), k -> new ArrayList<>()).add(element);
         }
      }
      Set<String> visited = new HashSet<>();
      //Breadth First Search
      for (String start : byText.keySet()) {
         if (visited.contains(start)) continue;
         List<String> component = new ArrayList<>();
         Deque<String> queue = new ArrayDeque<>();
         queue.add(start);
         visited.add(start);
         while (!queue.isEmpty()) {
            String current = queue.poll();
            component.add(current);
            Map<String, Double> neighbours = pairScores.get(current);
            // A text without scores forms a one-text component, which still becomes a group when
            // several elements share that text.
            if (neighbours == null) continue;
            for (String neighbour : neighbours.keySet()) {
               if (!visited.contains(neighbour)) {
                  visited.add(neighbour);
                  queue.add(neighbour);
               }
            }
         }
         //connected component
         int size = 0;
         // The size counts elements, not distinct texts, so two identical elements are enough for
         // a group.
         for (String text : component) {
            List<ReusableElement> es = byText.get(text);
            if (es != null) size += es.size();
         }
         //fewer than two elements, nothing to group
         if (size < 2) continue;
         Map<String, Map<String, Double>> scores = null;
         String representative;
         // Components of up to 20 distinct texts get every pair scored, with missing scores
         // recomputed. Larger ones sum only the scores already recorded.
         if (component.size() <= MAX_FULL_GROUP_SIZE) {
            scores = buildPairScores(component, elementsByText);
            representative = pickRepresentative(component, scores);
         } else {
            representative = pickRepresentativeByScore(component);
         }
         // The percent setting becomes a fraction, e.g. 80 becomes 0.8, to match the scale of the
         // scores.
         double t = settings.getSimilarityThresholdPercent() / 100.0;
         Set<SimilarElement> group = new LinkedHashSet<>();
         List<ReusableElement> representativeElements = byText.get(representative);
         if (representativeElements != null) {
            for (ReusableElement element : representativeElements) {
               group.add(new SimilarElement(element, 1));
            }
         }
         groupOf.put(representative, representative);
         for (String text : component) {
            if (text.equals(representative)) continue;
            // Membership depends on the score against the representative, not on the chain that
            // linked the text. With A as representative, A–B 0.9, B–C 0.85, A–C 0.6 and threshold
            // 0.8, C is left out.
            double sim = scores != null
                  ? scores.getOrDefault(text, Collections.emptyMap()).getOrDefault(representative, 0.0)
                  : pairSimilarity(text, representative, elementsByText);
            if (sim < t) continue;
            List<ReusableElement> elements = byText.get(text);
            if (elements != null) {
               for (ReusableElement element : elements) {
                  group.add(new SimilarElement(element, sim));
               }
            }
            groupOf.put(text, representative);
         }
         groups.put(representative, group);
      }
   }

   /**
    * A recorded score of zero is treated as missing and recomputed from the first element of each
    * text, using the first text's trigram counts.
    */
   private double pairSimilarity(String a, String b, Map<String, ReusableElement> elementsByText) {
      Map<String, Double> neighbours = pairScores.get(a);
      double sim = neighbours != null ? neighbours.getOrDefault(b, 0.0) : 0;
      if (sim == 0) {
         ReusableElement ea = elementsByText.get(a);
         ReusableElement eb = elementsByText.get(b);
         if (ea != null && eb != null) {
            sim = SimilarityCalculator.similarity(ea, eb, ea.getWordCounts());
         }
      }
      return sim;
   }

   private Map<String, Map<String, Double>> buildPairScores(List<String> component,
                                                            Map<String, ReusableElement> elementsByText) {
      // Each unordered pair is scored once and stored in both directions; 20 texts give 190 pairs.
      Map<String, Map<String, Double>> scores = new HashMap<>();
      for (int i = 0; i < component.size(); i++) {
         String x = component.get(i);
         for (int j = i + 1; j < component.size(); j++) {
            String y = component.get(j);
            double sim = pairSimilarity(x, y, elementsByText);
            scores.computeIfAbsent(x, k -> new HashMap<>()).put(y, sim);
            scores.computeIfAbsent(y, k -> new HashMap<>()).put(x, sim);
         }
      }
      return scores;
   }

   /**
    * @return The string with the highest sum of similarities, ties going to the lexicographically smallest one
    */
   private static String pickRepresentative(List<String> component,
                                            Map<String, Map<String, Double>> scores) {
      // A one-text component needs no scores.
      if (component.size() == 1) return component.get(0);
      String best = null;
      // Totals are never negative, so the first candidate is always taken as the starting best.
      double bestTotal = -1;
      for (String candidate : component) {
         double total = 0;
         for (String other : component) {
            if (other.equals(candidate)) continue;
            total += scores.getOrDefault(candidate, Collections.emptyMap()).getOrDefault(other, 0.0);
         }
         // With A–B 0.9, A–C 0.8 and B–C 0.5, the totals are A 1.7, B 1.4 and C 1.3, so A is
         // picked.
         if (total > bestTotal || (total == bestTotal && (best == null || candidate.compareTo(best) < 0))) {
            bestTotal = total;
            best = candidate;
         }
      }
      return best;
   }

   private String pickRepresentativeByScore(List<String> component) {
      String best = null;
      double bestTotal = -1;
      for (String candidate : component) {
         double total = 0;
         // Only the recorded scores are summed, so a text linked to more passing neighbours tends
         // to win.
         Map<String, Double> neighbours = pairScores.get(candidate);
         if (neighbours != null) {
            for (Double sim : neighbours.values()) total += sim;
         }
         if (total > bestTotal || (total == bestTotal && (best == null || candidate.compareTo(best) < 0))) {
            bestTotal = total;
            best = candidate;
         }
      }
      return best;
   }

   private static double minSimilarity(Set<SimilarElement> group) {
      // An empty group scores 0.
      return group.stream().mapToDouble(SimilarElement::getSimilarity).min().orElse(0);
   }

   private static String formatPercent(double v) {
      // Locale.ROOT keeps the decimal point whatever the user locale is, e.g. 0.8734 gives
      // "87.34%".
      return String.format(Locale.ROOT, "%.2f%%", v * 100);
   }
}
