package hms.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A specialized {@link FileWriter} that extends functionality by
 * associating an owner with the file writer and ensuring data
 * is flushed to the underlying file before closing.
 */
class FlushingFileWriter extends FileWriter {
    /**
     * The owning adapter is kept only as a reference; it is not used by this writer.
     */
    final FileAdapter owner;
    
    /**
     * Constructs a new {@code FlushingFileWriter} associated with a specific {@link FileAdapter}.
     * This custom {@link FileWriter} ensures that data is flushed to the file before
     * closing the stream.
     *
     * @param owner the {@link FileAdapter} that owns this writer
     * @param file the {@link File} to which the data will be written
     * @throws IOException if an error occurs while creating the writer
     */
    FlushingFileWriter( FileAdapter owner, File file ) throws IOException {
        super( file );
        this.owner = owner;
    }
    
    /**
     * Closes the FlushingFileWriter after flushing.
     * <p>This method overrides the {@link FileWriter#close() close()} method to ensure
     * that any buffered data is flushed to the file before the writer is closed.</p>
     *
     * @throws IOException if an I/O error occurs during closing
     */
    @Override
    public void close() throws IOException {
        // Flushing before close keeps close from skipping buffered text; FileWriter close also
        // flushes, so this is an extra guard.
        this.flush();
        super.close();
    }
}
