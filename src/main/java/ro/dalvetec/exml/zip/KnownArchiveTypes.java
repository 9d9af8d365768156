/*
 * Declares the preset archive descriptors as shared constants, each built from a display name, its
 * extensions, an int code and a boolean flag. ALL gathers all nine presets in one array.
 */
package ro.dalvetec.exml.zip;

/**
 * Defines the preset archive descriptors for some common archive types.
 * 
 */
public interface KnownArchiveTypes {
    
    /** Zip archives. */
    final ArchiveDescriptor ZIP = new ArchiveDescriptor("ZIP archive", new String[] { "zip" }, 
            0, true);

    /** Java archives */
    final ArchiveDescriptor JAR = new ArchiveDescriptor("Java archive", new String[] { "jar", "ear",
            "war" }, 1, true);

    /**
     * ODF presets cover 22 extensions, and this is the only preset that passes 2 as its int code.
     */
    final ArchiveDescriptor ODF = new ArchiveDescriptor("Open Document Format (ODF)", new String[]{
        "odb", "odf", "odg", "odm", "odp", "ods", "odt", "otg", "oth", "otp", "ots", "ott", "sxw",
        "sdw", "stw", "sxm", "sxi", "sti", "sxd", "std", "sxc", "stc"}, 2, true);

    /**
     * OOXML covers 18 extensions and shares int code 0 with ZIP, IDML, KMZ, the project template
     * and the skill archive.
     */
    final ArchiveDescriptor OOXML = new ArchiveDescriptor("Office Open XML (OOXML)", new String[] {
        "docx",  "xlsx" , "pptx",  "dotx",  "docm",  "dotm",  "xlsm",  "xlsb",  "xltx",  "xltm",  "xlam",
        "pptm",  "potx",  "potm",  "thmx",  "ppsx",  "ppsm",  "ppam"}, 0, true);

    /**
     * The display name is "IDPF" even though the extension is epub; only this preset passes 3 as
     * its int code.
     */
    final ArchiveDescriptor EPUB = new ArchiveDescriptor("IDPF", new String[] {"epub"}, 3, true);
    
    /**
     * IDML passes int code 0, the same as plain ZIP.
     */
    final ArchiveDescriptor IDML = new ArchiveDescriptor("IDML", new String[] {"idml"}, 0, true);
    
    /**
     * KMZ - Zipped Version of KML.
     */
    final ArchiveDescriptor KMZ = new ArchiveDescriptor("KML Zipped", new String[] {"kmz" }, 0, true);

    /**
     * Project template.
     */
    final ArchiveDescriptor PROJECT_TEMPLATE = new ArchiveDescriptor(
            "Project template archive",
            new String[] {"zxpr" },
            0,
            true);

    /**
     * Agent skill archive.
     */
    final ArchiveDescriptor SKILL = new ArchiveDescriptor(
            "Agent skill archive",
            new String[] {"skill" },
            0,
            true);

    /**
     * Predefined archive descriptors to be used in the browser.
     */
    final ArchiveDescriptor[] ALL = new ArchiveDescriptor[] {
        ZIP, JAR, IDML, EPUB, OOXML, ODF, KMZ, PROJECT_TEMPLATE, SKILL
    };
}
