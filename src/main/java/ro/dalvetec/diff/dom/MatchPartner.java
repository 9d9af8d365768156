/*
 * Holds one node's matching result: the partner node in the other document (null when there is
 * none), a modified flag and a hash value. DomDiffMatcher reads hasPartner and isModified to
 * choose between a node match and boundary matches.
 */
package ro.dalvetec.diff.dom;

import org.w3c.dom.Node;

public class MatchPartner {

    public static final String DIFF_DATA_KEY = "diffData";
    private Node partner = null;
    private boolean modified;
    private long hash;
    
    
    
    public Node getPartner() {
        return partner;
    }

    public void setPartner(Node partner) {
        this.partner = partner;
    }
    
    public long getHash() {
        return hash;
    }

    public void setHash(long hash) {
        this.hash = hash;
    }



    /**
     * Derived only from the partner reference, so setting the partner to null clears the pairing
     * while the modified flag and hash keep their values.
     */
    public boolean hasPartner() {
        return partner != null;
    }
    
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public String toString() {
        return "Partner : " + partner + " Modified : " + modified + " Hash: " + hash;
    }
}
