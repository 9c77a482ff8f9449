package hms.model;

/**
 * Exception based on an illegal model state.
 *
 */
public class ModelException3 extends Exception {

    /**
     * Constructs an instance of <code>ModelException3</code> with the specified
     * detail message.
     *
     * @param msg the detail message.
     */
    public ModelException3(String msg) {
        // Checked, so callers must catch or declare it.
        super(msg);
    }

}
