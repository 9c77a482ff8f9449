package hms.util;

import java.io.FileWriter;
import java.io.IOException;

/**
 * A {@link FileWriter} implementation that can append data to the end of the file.
 */
class AppendingFileWriter extends FileWriter {
    final FileAdapter owner;
    
    /**
     * Constructor for {@link AppendingFileWriter} with three arguments.
     *
     * @param owner the {@link FileAdapter} that owns this file writer
     * @param name the name of the file
     * @param append flag indicating whether to append data to the end of the file
     * @throws IOException if an I/O error occurs
     */
    AppendingFileWriter( FileAdapter owner, String name, boolean append ) throws IOException {
        // When append is true, writes go to the end of the existing file instead of replacing it.
        super( name, append );
        this.owner = owner;
    }
    
    /**
     * Closes the AppendingFileWriter after flushing.
     * <p>This method overrides the {@link FileWriter#close() close()} method to ensure
     * that any buffered data is flushed to the file before the writer is closed.</p>
     *
     * @throws IOException if an I/O error occurs during closing
     */
    @Override
    public void close() throws IOException {
        // Flush comes before the superclass close, so pending characters reach the file first.
        this.flush();
        super.close();
    }
}
