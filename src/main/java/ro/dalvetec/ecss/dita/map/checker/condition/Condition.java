package ro.dalvetec.ecss.dita.map.checker.condition;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ro.dalvetec.basic.util.Equaler;

/**
 * A DITAVAL condition: an action together with an optional attribute name
 * and an optional attribute value, matched against attribute values.
 */
public class Condition {

    /**
     * Default attributes searched by conditions.
     */
    public static final Set<String> defaultAttributes;

    static {
        // Insertion order is kept, so iteration follows this listing. withDefaults can return this
        // same set object, so a caller that modifies its result changes these defaults too.
        defaultAttributes = new LinkedHashSet<String>();
        defaultAttributes.add("audience");
        defaultAttributes.add("platform");
        defaultAttributes.add("product");
        defaultAttributes.add("otherprops");
        defaultAttributes.add("props");
        defaultAttributes.add("deliveryTarget");
    }

    /**
     * Normal space.
     */
    public static final String SPACE = " ";

    /**
     * Attributes doesn't match the condition. 
     */
    public static final int NOT_MATCHED = -1;

    /**
     * Exclude.
     */
    public static final int EXCLUDE = 0;

    /**
     * Include.
     */
    public static final int INCLUDE = 1;

    /**
     * Flag.
     */
    public static final int FLAG = 2;

    /**
     * Default action.
     */
    public static final int DEFAULT_ACTION = 3;

    /**
     * No value of the attribute.
     */
    public static final int NO_VALUE = -1;

    /**
     * The action of the condition (include, exclude, flag).
     */
    private int action = DEFAULT_ACTION;
    /**
     * The name of the attribute to test.
     */
    private String attName;
    /**
     * The value of the attribute to test.
     */
    private String attValue;
    /**
     * Allow to match any attribute instead of restricted ones.
     */
    private final boolean allowAll;

    /**
     * Constructor.
     * 
     * @param condElement Condition element to wrap.
     * @param allowAll If <code>true</code> any attribute is taken into consideration, else 
     * only predefined attribute are considered.
     */
    public Condition(Element condElement, boolean allowAll) {
        this.allowAll = allowAll;
        // Read the action of the condition
        String action = condElement.getAttribute("action");
        // A missing or unrecognised action leaves DEFAULT_ACTION. "passthrough" is treated exactly
        // like "include".
        if (action != null) {
            action = action.trim();
            if ("exclude".equalsIgnoreCase(action)) {
                this.action = EXCLUDE;
            } else if ("include".equalsIgnoreCase(action) || "passthrough".equalsIgnoreCase(action)) {
                this.action = INCLUDE;
            } else if ("flag".equalsIgnoreCase(action)) {
                this.action = FLAG;
            }
        } 

        // DOM getAttribute returns an empty string for an absent attribute. A blank name is
        // therefore turned into null, which means "any attribute".
        attName = condElement.getAttribute("att");
        if (attName != null && attName.trim().length() == 0) {
            // Empty attribute, consider attName is not set
            attName = null;
        }

        // A blank value is likewise turned into null, which means "any value".
        attValue = condElement.getAttribute("val");
        if (attValue != null && attValue.trim().length() == 0) {
            // Empty value, consider attValue is not set
            attValue = null;
        }
    }

    /**
     * Tests the condition on the attribute.
     * 
     * @param qName Attribute qualified name.
     * @param localName Attribute local name.
     * @param value Attribute value.
     * @param props Additional attribute names accepted besides the default ones. May be <code>null</code>.
     * @param valueToPathsCache A map from value to the descendant paths for it.
     * 
     * @return <ul>
     *          <li>{@link #NOT_MATCHED} if this condition is not matched at all;</li>
     *          <li>0 if it is a perfect match.</li>
     *          <li>The distance to the closest matching tag.</li>
     *          </ul> 
     */
    public int matches(String qName, String localName, String value, Set<String> props, Map<String, List<String[]>> valueToPathsCache) {
        // The checks run in order: value present, then attribute name, then allowed attribute set,
        // then value. The 0 returned as a perfect match is the EXCLUDE constant used as a
        // distance, not as an action.
        if (value == null) {
            // Attribute has no value set => ignored
            return NOT_MATCHED;
        }
        if (attName != null) {
            // We have an attribute get it and check names
            if (!attName.equals(localName) && !attName.equals(qName)) {
                return NOT_MATCHED;
            }
        }

        // Without allowAll, only qName is tested against the defaults and props. A prefixed name
        // passes only if that exact prefixed form is listed.
        if (!allowAll && !Condition.defaultAttributes.contains(qName)) {
            if (props == null || !props.contains(qName)) {
                return NOT_MATCHED;
            }
        }

        // A null attValue matches every value. A different value counts only when attName is set;
        // it is then scored by path distance, which may still be NOT_MATCHED (-1).
        if (attValue == null || attValue.equals(value)) {
            return EXCLUDE;
        } else if (attName != null) {
            return findValueDistance(value, valueToPathsCache);
        }

        // All other cases are NOT_MATCHED
        return Condition.NOT_MATCHED;
    }

    /**
     * Find the distance from the value specified by this condition.
     * 
     * @param value The value to look for.
     * @param map Paths that descend from the attribute to check.
     * @return The distance from the value specified by this condition.
     */
    private int findValueDistance(String value, Map<String, List<String[]>> map) {
        // Stays NOT_MATCHED when no path contains attValue.
        int distance = NOT_MATCHED;

        List<String[]> allPaths = map != null ? map.get(value) : null;

        if (allPaths != null) {
            for (String[] paths:allPaths) {
                int length = paths.length;
                // The last element of each path is skipped. Scanning backwards and breaking at the
                // first hit keeps the nearest ancestor. Example: path {"x","y","z"} gives distance
                // 1 for attValue "y" and 2 for "x". The smallest distance over all paths is kept.
                for (int i = length -2; i >= 0; i--) {
                    if (attValue.equals(paths[i])) {
                        int pathDistance = (length - 1) - i; 
                        if (distance == NOT_MATCHED || pathDistance < distance) {
                            distance = pathDistance;
                        }
                        break;
                    }
                }
            }
        }

        return distance;
    }

    /**
     * Get the default attributes merged with the given ones.
     */
    private static Set<String> mergeWithDefaults(Set<String> attNames) {
        // The shared defaults set is returned as is when there is nothing to add. A copy is made
        // only when names are merged in.
        Set<String> result = Condition.defaultAttributes;
        if (attNames != null && !attNames.isEmpty()) {
            result = new LinkedHashSet<String>(result);
            result.addAll(attNames);
        }
        return result;
    }

    /**
     * Get all properties from a property elements.
     * The processing property is split using white spaces;
     * 
     * @param startPropVal Value scanned for <code>a(props name)</code> declarations.
     * @param startPropOutputClass White space separated tokens, each <code>@props/name</code> token adds <code>name</code>.
     * @return Never <code>null</code>. If no property is defined, this method will return an empty set.
     */
    public static Set<String> collectProps(String startPropVal, String startPropOutputClass) {
        Set<String> propsSet = new LinkedHashSet<String>();
        if (startPropVal != null) {

            // Property declarations
            final String nameOfTheElement = "a(props";
            // Each "a(props NAME)" adds the trimmed NAME. The next search starts at the previous
            // ')'. Example: "a(props x) a(props  y )" yields x and y. "a(props)" adds nothing.
            int matchDataAbout = startPropVal.indexOf(nameOfTheElement);

            if (matchDataAbout != -1) {
                for (int closePar = startPropVal.indexOf(')', matchDataAbout); 
                     matchDataAbout != -1 && closePar != -1; 
                     matchDataAbout = startPropVal.indexOf(nameOfTheElement, closePar), 
                     closePar = startPropVal.indexOf(')', matchDataAbout)) {
                    
                    String prop = startPropVal.substring(
                            matchDataAbout + nameOfTheElement.length(), closePar).trim();
                    if (prop.length() > 0) {
                        // The property syntax is a(props something)
                        propsSet.add(prop);
                    }
                }
            }
        }
        if (startPropOutputClass != null) {

            // The tokenizer splits on any whitespace. Example: "- @props/foo @props/" adds only
            // "foo", because a bare "@props/" is too short.
            StringTokenizer tk = new StringTokenizer(startPropOutputClass);
            while (tk.hasMoreTokens()) {
                final String nameOfAtt = "@props/";
                String token = tk.nextToken();
                if(token != null && token.startsWith(nameOfAtt) && token.length() > nameOfAtt.length()) {
                    propsSet.add(token.substring(nameOfAtt.length()));
                }
            }
        }
        return propsSet;
    }

    /**
     * Returns a merged set between the default attributes of a condition and the given ones.
     *
     * @param foundProperties The found properties.
     *
     * @return A set with the default properties and the given ones. 
     */
    public static Set<String> withDefaults(Set<String> foundProperties) {
        return mergeWithDefaults(foundProperties);
    }

    /**
     * The result is never null. If nothing is collected, it is the shared defaults set itself.
     */
    public static Set<String> collectAllProps(String startPropVal, String startPropOutputClass) {
        return withDefaults(collectProps(startPropVal, startPropOutputClass));
    }

    /**
     * @return the action associated with this condition.
     */
    public int getAction() {
        return action;
    }

    /**
     * @return <code>true</code> if neither an attribute name nor a value is set.
     */
    public boolean isUnrestricted() {
        return attName == null && attValue == null;
    }

    /**
     * @return <code>true</code> if this condition only match some attribute (not a specific value).
     */
    public boolean isAttributeOnly() {
        return attName != null && attValue == null;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Only whether the action is EXCLUDE is reported; INCLUDE, FLAG and the default look the
        // same.
        return "Condition " + "exclude " + (action == EXCLUDE) + " attr " + attName + " value: " + attValue;
    }

    /**
     * Check if this condition has the same attribute + value as the given one.
     * Useful to test if we can replace the given condition by this one.
     * 
     * @param other The tested condition.
     * 
     * @return <code>true</code> if we have the same attribute + value as the given condition.
     */
    public boolean isSameCondition(Condition other) {
        // The action and allowAll are not compared. A null other throws NullPointerException.
        return Equaler.verifyEquals(attName, other.attName) && Equaler.verifyEquals(attValue, other.attValue);
    }

    /**
     * @return Returns a short description of this attribute.
     */
    public String describe() {
        // Example outputs are "audience=any value" and "any attribute=x".
        String descriptionStr = "";        
        if (attName != null) {
            descriptionStr = descriptionStr + attName + "=";
        } else {
            descriptionStr = descriptionStr + "any attribute=";
        }
        if (attValue != null) {
            descriptionStr = descriptionStr + attValue;
        } else {
            descriptionStr = descriptionStr + "any value";
        }
        return descriptionStr;
    }

}
