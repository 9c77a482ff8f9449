package hms.gui.datasource;

import hms.load.migrate.DssFileChecker;

import java.beans.PropertyChangeListener;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

/**
 * A base interface for datasources, a datasource represents a file path.
 *
 */
public interface DataSourceEntry {

    /**
     * Return the file type as a string.
     * @return the root file type.
     */
    String getType();

    /**
     * Returns a label for this source.
     * @return the label.
     */
    String getName();

    /**
     * Returns the complete file path.
     * @return the pathname
     */
    String getPath();

    /**
     * Sets the path of the source.
     * @param newPath a Fully qualified path
     */
    void setPath(String newPath);

    /**
     * determines if a source has unsaved changes.
     * @return true if changes have been made.
     */
    boolean isChanged();

    /**
     * Apply changes to the source file.
     */
    void save();

    /**
     * add a listener that will receive change events
     *
     * @param listener a listener controlling this resource.
     */
    void addChangeListener(PropertyChangeListener listener);

    /**
     * remove a listener from  receiving change events
     *
     * @param listener a listener controlling this resource.
     */
    void removeChangeListener(PropertyChangeListener listener);

    /**
     * Detach the model watchers held by this entry.
     */
    void dispose();

    /**
     * Whether a regular file exists at the {@link #getPath} path and, for a .dss file, whether that file is healthy.
     * @return whether the file can be found, or not
     */
    default boolean isValid() {
        // A null path counts as invalid, so entries without a file are hidden by the invalid
        // filter.
        String pathname = this.getPath();
        if (pathname == null) {
            return false;
        }
        try {
            Path path = Path.of(pathname);
            // Both checks are kept; a missing file already fails isRegularFile.
            if (!Files.isRegularFile(path) || Files.notExists(path)) {
                return false; // not a regular file or file not found
            }
        } catch (InvalidPathException e) {
            return false; // malformed path not parsable to Path object
        }
        // check if the path is pointing to a valid DSS file or not
        if (pathname.toLowerCase().matches(".*\\.dss")) {
            return DssFileChecker.isDssFileHealthy(pathname);
        }
        return true;
    }

}
