/*
 * Registers archive drivers with the TrueVFS kernel by adding scheme-to-driver entries to the map
 * it is given. Each pipe-separated extension list is split into single extensions, every extension
 * becomes a scheme, and all schemes of one list share a single driver instance.
 */
package ro.dalvetec.exml.zip;

import java.util.Map;

import net.java.truecommons.shed.ExtensionSet;
import net.java.truevfs.comp.zipdriver.JarDriver;
import net.java.truevfs.comp.zipdriver.ZipDriver;
import net.java.truevfs.driver.odf.OdfDriver;
import net.java.truevfs.kernel.spec.FsDriver;
import net.java.truevfs.kernel.spec.FsScheme;
import net.java.truevfs.kernel.spec.spi.FsDriverMapModifier;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;

/**
 * Kernel extension for true vfs. 
 */
@SkipObfuscate(
fields=SkipLevel.NOT_SPECIFIED, 
methods=SkipLevel.PUBLIC,
classes=SkipLevel.PUBLIC)
public final class OxygenDriverMapModifier implements FsDriverMapModifier {
	
	/**
	 * The supported list of OOXML extensions.
	 */
  private static final String OOXML_EXTENSIONS =
      "docx|pptx|xlsx|dotx|docm|dotm|pptm|potx|potm|thmx|ppsx|ppsm|ppam|xlsm|xlsb|xltx|xltm|xlam";
	/**
	 * OpenOffice / OASIS Open Document extensions 
	 */
	private static final String OPEN_OFFICE_EXTENSIONS = 
			"sxw|sdw|stw|sxm|sxi|sti|sxd|std|sxc|stc";
	/**
	 * The supported list of JAR extensions.
	 */
	private static final String JAR_EXTENSIONS = "ear|jar|war";

	@Override
	public Map<FsScheme, FsDriver> apply(Map<FsScheme, FsDriver> map) {
		final ZipDriver zipDriver = new ZipDriver();
		// OOXML files are zip containers, so the plain zip driver serves them; put replaces any
		// driver already mapped to the same scheme.
		new ExtensionSet(OOXML_EXTENSIONS).forEach(ext -> map.put(FsScheme.create(ext), zipDriver));
		final OdfDriver odfDriver = new OdfDriver(); 
		
		new ExtensionSet(OPEN_OFFICE_EXTENSIONS).forEach(ext -> map.put(FsScheme.create(ext), odfDriver));	
		final JarDriver jarDriver = new JarDriver();
		
		new ExtensionSet(JAR_EXTENSIONS).forEach(ext -> map.put(FsScheme.create(ext), jarDriver));
		// The same map is returned, modified in place.
		return map;
	}
 
}
