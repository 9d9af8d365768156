package ro.dalvetec.exml.options;

import ro.dalvetec.options.NotifyableMap;

/**
 * A property listener for a NotifyableMap. 
 * 
 **/
public interface PropertyMapListener {
    /**
     * Applies the changed map.
     * @param changedMap The changed map.
     */
    public void applyMap(NotifyableMap changedMap);
}
