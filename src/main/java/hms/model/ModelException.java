/*
 * Unchecked exception for model errors, built empty, with a message, or with a cause.
 */
package hms.model;

public class ModelException extends RuntimeException {

    public ModelException() {
    }

    public ModelException(String message) {
        super(message);
    }

    public ModelException(Throwable cause) {
        super(cause);
    }
}
