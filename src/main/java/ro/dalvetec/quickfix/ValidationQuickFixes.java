package ro.dalvetec.quickfix;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ro.dalvetec.exml.editor.IEditor;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorManager2;
import ro.dalvetec.exml.editor.EditorHandle;
import ro.dalvetec.exml.editor.markers.MarkersManager;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.validate.ValidationProblemDPI;
import ro.dalvetec.ui.markers.Marker;
import ro.dalvetec.ui.markers.MarkerCategory;

/**
 * Validation quick fixes.
 *
 */
public class ValidationQuickFixes {

  /**
   * Prefix for generated ai suggested fixes
   */
  public static final String AI_FIX_ACTION_NAME_PREFIX = "Ai_Fix_Action_Name_";

  /**
   * Not instantiable; all members are static.
   */
  private ValidationQuickFixes() {
    // Static methods here
  }

  /**
   * <p>From the returned markers, return a single fix for marker (if any) having a type different from ignore.</p>
   * The default quick fix of a marker, matched by its ID, is preferred when selecting the fix for that marker.
   *
   * @param markers Markers list.
   * @return The quick fixes list.
   */
  public static List<IQuickFix> selectFixes(List<ValidationProblemDPI> markers) {
    List<IQuickFix> fixes = new ArrayList<>();
    for (ValidationProblemDPI marker : markers) {
      List<IQuickFix> quickFixes = marker.getQuickFixes();
      // A marker with no bulk-applicable fix, or with an UNIGNORE fix, contributes nothing.
      IQuickFix candidate = findFirstFix(quickFixes);
      if (candidate != null) {
        // Check if we have a default QF
        String defaultQuickFixId = marker.getDefaultQuickFixId();
        boolean markerFixMarkedAsDefault = false;
        if (defaultQuickFixId != null) {
          //find candidate corresponding  to the default QF -> starts wih id_
          for (IQuickFix quickFix : quickFixes) {
            // The default id is matched as a prefix plus "_": default "f1" matches "f1_2" but not
            // "f10_2". A match that is not bulk-applicable leaves the first candidate in place.
            if (quickFix.getFixId().startsWith(defaultQuickFixId + "_") && isBulkApplicable(quickFix)) {
              //if is usable and matches default QF, mark it to be added
              markerFixMarkedAsDefault = true;
              candidate = quickFix;
              break;
            }
          }
        }

        // Strict mode applies only when both options are on. In strict mode, only markers whose
        // default fix was found contribute a fix.
        boolean strictDefaults = Options.getInstance().getBooleanProperty("sqf.quick.fix.support.enabled")
            && Options.getInstance().getBooleanProperty("bulk.apply.only.quick.fixes.marked.via.default.fix.attribute");

        // Markers arrive sorted ascending from getValidationFixes, so the list starts with the
        // last marker.
        if (!strictDefaults || markerFixMarkedAsDefault) {
          //prepend, so that they are executed in reverse order
          fixes.add(0, candidate);
        }
      }
    }
    return fixes;
  }

  /**
   * @param fixes Fixes.
   * @return {@code true} if some fixes are present.
   */
  public static boolean hasUsableFix(List<IQuickFix> fixes) {
    return findFirstFix(fixes) != null;
  }

  /**
   * Find the first applicable fix.
   *
   * @param fixes Fixes.
   * @return The applicable fix or {@code null} if none were found.
   */
  private static IQuickFix findFirstFix(List<IQuickFix> fixes) {
    IQuickFix found = null;
    if (fixes != null) {
      for (IQuickFix fix : fixes) {
        // An UNIGNORE fix anywhere in the list cancels the marker, even if an applicable fix came
        // before it.
        if (fix.getQuickFixType() == QuickFixType.UNIGNORE_QF) {
          // Found a filter - do not apply anything
          found = null;
          break;
        } else if (found == null && isBulkApplicable(fix)) {
          found = fix;
        }
      }
    }
    return found;
  }

  /**
   * @param fix A fix.
   * @return {@code true} if bulk applicable.
   */
  private static boolean isBulkApplicable(IQuickFix fix) {
    // A fix is applicable only with a non-null type other than IGNORE_QF, an id outside the AI
    // prefix, and at least one operation.
    boolean isApplicable = false;
    QuickFixType quickFixType = fix.getQuickFixType();
    if (quickFixType != null
        && quickFixType != QuickFixType.IGNORE_QF
        && !fix.getFixId().startsWith(AI_FIX_ACTION_NAME_PREFIX)) {
      List<?> ops = fix.getOperations();
      isApplicable = (ops != null && !ops.isEmpty());
    }
    return isApplicable;
  }

  /**
   * Get the quick fixes for the validation problems of a document.
   *
   * @param url The URL of the document.
   *
   * @return The quick fixes or <code>null</code> if no validation problems.
   */
  public static List<IQuickFix> getValidationFixes(URL url) {
    boolean hasValidaionProblems = false;
    List<IQuickFix> quickFixes = new ArrayList<>();
    EditorManager2 mgr = Application.getInstance().getEditorManager();
    if (mgr != null) {
      EditorHandle eh = mgr.findEditor(url.toExternalForm());
      if (eh != null && eh.isLoaded()) {
        IEditor editor = eh.getEditor(false);
        if (editor instanceof BaseEditor) {
          MarkersManager markersManager = ((BaseEditor) editor).getCurrentPage().getMarkersManager();
          if (markersManager != null) {
            List<Marker> caMarkers = markersManager.getMarkers(MarkerCategory.VALIDATION);
            if (caMarkers != null && !caMarkers.isEmpty()) {
              hasValidaionProblems = true;

              // Sorting before filtering fixes the order of the markers passed to selectFixes.
              Collections.sort(caMarkers);
              // Marker infos that are not ValidationProblemDPI are dropped.
              List<ValidationProblemDPI> filteredMarkers = caMarkers.stream()
                  .map(Marker::getInfo)
                  .filter(it -> it instanceof ValidationProblemDPI)
                  .map(it -> (ValidationProblemDPI)it)
                  .collect(Collectors.toList());

              quickFixes = selectFixes(filteredMarkers);
            }
          }
        }
      }
    }
    // Null means no validation markers were found, including when the editor is not open, not
    // loaded or not a BaseEditor. An empty list means markers exist but none can be fixed.
    return hasValidaionProblems? quickFixes : null;
  }
}
