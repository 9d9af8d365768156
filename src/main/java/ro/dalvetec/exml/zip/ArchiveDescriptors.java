package ro.dalvetec.exml.zip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.NotifyableMap;

/**
 * Holding a reference to these described archives.
 *
 */
public class ArchiveDescriptors {
    
    /**
     * ArchiveDescriptors singleton
     */
    private static ArchiveDescriptors instance;
    
    /**
     * List of archive descriptors
     */
    private List<ArchiveDescriptor> descriptors;
    
    /**
     * Returns an ArchiveDescriptors singleton
     * @return ArchiveDescriptors singleton
     */
    public static ArchiveDescriptors getInstance() {
        // The first call reads the descriptors from the global options. Later option changes are
        // picked up only through saveDescriptors.
        if (instance == null) {
            instance = new ArchiveDescriptors();
        }
        return instance;
    }

    /**
     * Constructor
     */
    private ArchiveDescriptors() {
        loadDescriptors();
    }

    /**
     * Load all descriptors found in global options
     */
    private void loadDescriptors() {
        descriptors = readDescriptors(Options.getInstance());
    }

    /**
     * Save some descriptors in global options
     */
    public static void saveDescriptors(NotifyableMap optionMap, List<ArchiveDescriptor> customDescriptors) {
	    optionMap.setObjectArrayProperty("archive.descriptors.v20", customDescriptors.toArray(new ArchiveDescriptor[customDescriptors.size()]));
	    // The reload always reads Options.getInstance(), not the optionMap argument.
	    getInstance().loadDescriptors();
    }

    /**
     * Save descriptors in global options
     */
    public void save() {
    	saveDescriptors(Options.getInstance(), this.descriptors);
    }

    /**
     * Add a new archive descriptor
     * @param newDescriptor
     */
    public void addDescriptor(ArchiveDescriptor newDescriptor) {
        if(newDescriptor == null){
            throw new NullPointerException("Archive descriptor is null!");
        }
        // Additions live only in memory until save is called, and a later saveDescriptors call
        // replaces the list.
        descriptors.add(newDescriptor);
    }
    /**
     * Return descriptors list
     */
    public List<ArchiveDescriptor> getDescriptors() {
        // Returns the live list, so changes made by callers affect the singleton.
        return descriptors;
    }
    
    /**
     * Get all extensions
     * @param type
     * @return set of extensions
     */
    public Set<String> getExtensionsByType(int type) {
	    Set<String> extensions = new HashSet<String>();
	    List<ArchiveDescriptor> descriptors = getDescriptors();
	    for (ArchiveDescriptor descriptor : descriptors) {
		    if(type == descriptor.getType()){
			    String[] descriptorExtensions = descriptor.getExtensions();
			    extensions.addAll(Arrays.asList(descriptorExtensions));
		    }
	    }
	    return extensions;
    }

    /**
     * Read descriptors found in global options
     * @return a list of ArchiveDescriptor elements
     */
    public static List<ArchiveDescriptor> readDescriptors(NotifyableMap optionMap) {
        ArchiveDescriptor[] objs = (ArchiveDescriptor[]) optionMap.getObjectArrayProperty(
                "archive.descriptors.v20", ArchiveDescriptor.class);
        List<ArchiveDescriptor> list = new ArrayList<ArchiveDescriptor>();
        for (int i = 0; i < objs.length; i++) {
            ArchiveDescriptor descriptor =  objs[i];
            // Descriptors with an empty extension list are dropped.
            if(descriptor.getExtensions().length > 0){
                list.add(descriptor);
            }
        }
        return list;
    }
    
    
    /**
     * Searches for an ArchiveDescriptor that holds the specified extension.
     * @param extension The extension to search for.
     * @return The ArchiveDescriptor instance or null if not found.
     */
    public static ArchiveDescriptor findByExtension(String extension){
    	// Options are read on every call, not the singleton's list, so unsaved additions are not
    	// found. Matching is exact and case sensitive.
    	List<ArchiveDescriptor> descriptors = ArchiveDescriptors.readDescriptors(Options.getInstance());
    	for(ArchiveDescriptor descriptor : descriptors){
        	String[] descrExtensions = descriptor.getExtensions();
        	if(descrExtensions != null){
        		for (String string : descrExtensions) {
					if(extension.equals(string)){
						return descriptor;
					}
				}
        	}
        }
    	return null;
    }
}
