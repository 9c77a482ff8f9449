/*
 * Checked exception that the HDF5 access classes use to wrap or report failures when opening,
 * closing, reading or writing a file.
 */
package hms.hdf;

@SuppressWarnings("serial")
public class DataAccessException extends Exception {
    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
    public DataAccessException(Throwable cause) {
        super(cause);
    }

    public DataAccessException(String message) {
        super(message);
    }
}
