/*
 * Accepts any source without checking a file, and fires no "fileNotExists" event;
 * SourceFileBuilder returns it for empty paths and unrecognised suffixes.
 */
package hms.basin.sqlite;

/**
 * Returns true for all operations.
 */
public class PassthroughSourceFile extends SourceFile {
    
    PassthroughSourceFile(final SourceFileBuilder builder) {
        super(builder);
    }
    
    @Override
    public boolean isValid() { return true ; }
    
}
