package ro.dalvetec.ui.application;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/**
 * Key selection manager for combo boxes that selects items by the typed prefix.
 */
public abstract class TypeAheadKeySelectionManager
  implements JComboBox.KeySelectionManager, UIResource
{
  /**
   * @see JComboBox.KeySelectionManager#selectionForKey(char, javax.swing.ComboBoxModel)
   */
  @Override
  public int selectionForKey(char aKey, ComboBoxModel aModel) {
    // A zero last-key time means no key has been typed yet, so the search state starts empty.
    if (lastKeyTime == 0L) {
      searchPrefix = "";
      sbSearchTyper = "";
    }

    long currentTime = System.currentTimeMillis();
    int start = getSelectedIndex();
    boolean validPrefix = true;
    
    // Keys typed within the timeout extend the prefix. The timeout is 1000 ms unless overridden.
    // Repeating a single character cycles instead: typing "a" then "a" moves to the next item
    // starting with "a" rather than searching for "aa".
    if (currentTime - lastKeyTime < typeAheadTimeout) {
      sbSearchTyper += aKey;
      if (searchPrefix.length() == 1 && aKey == searchPrefix.charAt(0)) {
        start++;
      }
      else {
        searchPrefix = sbSearchTyper;
      }
    } else {
      // Typing a new character.
      start++;
      // After a pause the search restarts with the new key, from the item after the selection.
      sbSearchTyper = "" + aKey;
      searchPrefix = sbSearchTyper;
    }
    
    lastKeyTime = currentTime;
    int size = aModel.getSize();
    // An out-of-range start wraps to 0. It happens with the last item selected, or with a selected
    // index below -1. The first pass then covers the whole list, so the wrap-around pass is
    // skipped.
    if (start < 0 || start >= size) {
      start = 0;
      validPrefix = false;
    }
    int index = findMatchIndex(searchPrefix, start, size);
    if (index < 0 && validPrefix) {
      // Wraps around, searching the items before the start.
      index = findMatchIndex(searchPrefix,0,start);
    }
    return index;
  }

  /**
   * Search prefix for typeahead.
   */
  private String searchPrefix = "";
  
  /**
   * String used in last typeahead search. 
   */
  private String sbSearchTyper = "";

  /**
   * Timeout for typeahead.
   */
  private Long typeAheadTimeout = 1000L;

  /**
   * Time of last key typed.
   */
  private long lastKeyTime = 0L;

  /**
   * Constructor
   */
  public TypeAheadKeySelectionManager() {
    // If the key is present its value must be a Long, otherwise the cast throws.
    Long aLong = (Long) UIManager.get("ComboBox.timeFactor");
    if(aLong != null){
      typeAheadTimeout = aLong;
    }
 }

  /**
   * Find a match index suitable for the current searchPrefix
   * @param searchPrefix String to match.
   * @param start Position in the combo box where to search the match.
   * @param count Number of positions to check (up to the current combo box size).
   */
  public abstract int findMatchIndex(String searchPrefix, int start, int count);
  
  
  /**
   * @return Selected index of the combo box in which the manager is installed.
   */
  public abstract int getSelectedIndex();
}
