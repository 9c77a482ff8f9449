// Stand-in for hec.heclib.dss.DSSErrorMessage (outside library, not served): the last error of a DSS file access, as a message.
package hec.heclib.dss;

public class DSSErrorMessage {

    /** 0 when there was no error. */
    public int errorCode;
    private final String message;

    public DSSErrorMessage(String message) {
        this.message = message == null ? "" : message;
        this.errorCode = this.message.isEmpty() ? 0 : -1;
    }

    public String message() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
