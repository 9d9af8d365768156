/*
 * Adjusts entries passing through the ODF output service. The entry named exactly "mimetype" is
 * switched to the STORED method and has its extra field cleared before the call is delegated to
 * the parent. Every other entry passes through unchanged.
 */
package ro.dalvetec.exml.zip.odf;

import java.util.zip.ZipEntry;

import net.java.truecommons.cio.IoBufferPool;
import net.java.truecommons.cio.OutputSocket;
import net.java.truevfs.comp.zipdriver.JarDriverEntry;
import net.java.truevfs.comp.zipdriver.ZipOutputService;
import net.java.truevfs.driver.odf.OdfOutputService;

/**
 * Writes the {@code mimetype} entry stored and without an extra field.
 */
public class MimetypeOutputService extends OdfOutputService {

    private static final String MIMETYPE = "mimetype";

    public MimetypeOutputService(
            final IoBufferPool pool,
            final ZipOutputService<JarDriverEntry> output) {
        super(pool, output);
    }

    @Override
    public OutputSocket<JarDriverEntry> output(final JarDriverEntry entry) {
        // The match is exact and case-sensitive, so a path such as "META-INF/mimetype" is not
        // changed.
        if (MIMETYPE.equals(entry.getName())) {
            entry.setMethod(ZipEntry.STORED);
            entry.setExtra(null);
        }
        return super.output(entry);
    }
}
