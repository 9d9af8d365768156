/*
 * Archive-processing error carrying a message and, in the second form, the exception that caused
 * it, both passed on to ArchiveException2.
 */
package ro.dalvetec.exml.zip;

import java.io.IOException;

/**
 * I/O exception for archive processing.
 */
@SuppressWarnings("serial")
public class ArchiveException extends ArchiveException2 {


    /**
     * Constructs an {@link ArchiveException} with the given message.
     *
     * @param message The archive exception message.
     */
    public ArchiveException(final String message) {
        // Extends IOException so it passes through IOException clauses. ArchiveTreeModel shows its
        // message to the user instead of only logging it.
        super(message);
    }

    /**
     * Constructs an {@link ArchiveException} with the given message
     * and cause.
     *
     * @param message The archive exception message.
     *
     * @param cause the cause (which is saved for later retrieval by the
     *		    {@link #getCause()} method).
     */
    public ArchiveException(final String message, final Exception cause) {
        // The cause stays reachable through getCause, for example the CharConversionException that
        // EncodingExceptions wraps.
        super(message, cause);
    }
}
