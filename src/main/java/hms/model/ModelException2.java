package hms.model;

/**
 * Exception based on an illegal model state.
 *
 */
public class ModelException2 extends RuntimeException {

    /**
     * Creates a new instance of <code>ModelException2</code> without detail
     * message.
     */
    public ModelException2() {
    }

    /**
     * Constructs an instance of <code>ModelException2</code> with the specified
     * detail message.
     *
     * @param msg the detail message.
     */
    public ModelException2(String msg) {
        // Unchecked, so callers need not declare it.
        super(msg);
    }

    /**
     * Wraps cause, so the cause's stack trace is kept.
     */
    public ModelException2(Throwable cause) {
        super(cause);
    }
}
