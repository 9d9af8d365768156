/*
 * Builds the output service for ODF archives. A ZipOutputService is created over the sink, reusing
 * the input of an existing archive when there is one, and is then wrapped. When an archive is
 * being read and the GROW access option is set, a plain multiplexing wrapper is used. Otherwise
 * the wrapper rewrites the mimetype entry as stored.
 */
package ro.dalvetec.exml.zip.odf;

import java.io.IOException;

import net.java.truecommons.cio.InputService;
import net.java.truecommons.cio.IoBufferPool;
import net.java.truecommons.cio.OutputService;
import net.java.truevfs.comp.zipdriver.JarDriverEntry;
import net.java.truevfs.comp.zipdriver.ZipInputService;
import net.java.truevfs.comp.zipdriver.ZipOutputService;
import net.java.truevfs.driver.odf.OdfDriver;
import net.java.truevfs.kernel.spec.FsAccessOption;
import net.java.truevfs.kernel.spec.FsModel;
import net.java.truevfs.kernel.spec.FsOutputSocketSink;
import net.java.truevfs.kernel.spec.cio.MultiplexingOutputService;

/**
 * ODF driver. Unless an existing archive is grown, the {@code mimetype} entry is written uncompressed.
 */
public class OdfZipDriver extends OdfDriver {

    @Override
    protected OutputService<JarDriverEntry> newOutput(
            final FsModel model,
            final FsOutputSocketSink sink,
            final InputService<JarDriverEntry> input)
            throws IOException {
        // The cast assumes the input comes from this driver's ZIP input; a null input stays null
        // and stands for a new archive.
        final ZipInputService in = (ZipInputService) input;
        final ZipOutputService out = new ZipOutputService(model, sink, in, this);
        final IoBufferPool pool = getPool();
        // The null check comes first, so a new archive gets the mimetype wrapper even when GROW is
        // requested.
        return null != in && sink.getOptions().get(FsAccessOption.GROW)
                ? new MultiplexingOutputService<>(pool, out)
                : new MimetypeOutputService(pool, out);
    }

}
