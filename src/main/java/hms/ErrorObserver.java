package hms;

/**
 * All classes that will listen for notifications from error processor extend this class. A subclass overrides
 * the methods for the notifications it wants to receive. The constructors register the observer with the
 * ErrorProcessor; call releaseReferences() to unregister it.
 */
public class ErrorObserver {
    /**
     * The destination of the message.
     */
    private ErrorDestination destination;

    /**
     * Constructs an ErrorDestination.UNKNOWN ErrorObserver. This will receive messages whose destination is not
     * yet set.
     */
    public ErrorObserver() {
        this.destination = ErrorDestination.UNKNOWN;
        // Registers this instance with ErrorProcessor. It stays registered until
        // releaseReferences() is called.
        ErrorProcessor.registerObserver(this);
    }

    /**
     * Constructs an ErrorObserver to receive messages with the constructor destination.
     *
     * @param destination The destination of messages to receive.
     */
    public ErrorObserver(ErrorDestination destination) {
        // Set only in a constructor, and no setter exists, so an observer's destination is fixed
        // for its lifetime.
        this.destination = destination;
        ErrorProcessor.registerObserver(this);
    }

    /**
     * Call this method to release references so that garbage collection is possible.
     */
    public void releaseReferences() {
        // Unregisters this same instance. Receiving messages again takes a new observer, since
        // only the constructors register.
        ErrorProcessor.unregisterObserver(this);
    }

    /**
     * Returns the destination of messages this observer receives.
     *
     * @return The destination.
     */
    public ErrorDestination destination() {
        return destination;
    }

    /**
     * Observes messages with Note severity.
     *
     * @param message The message to process.
     */
    public void observeNote(String message) {
    }

    /**
     * Observes messages with WARNING severity.
     *
     * @param message The message to process.
     */
    public void observeWarning(String message) {
    }

    /**
     * Observes messages with ERROR severity.
     *
     * @param message The message to process.
     */
    public void observeError(String message) {
    }

    /**
     * Observes simulation message processor data.
     *
     * @param data The simulation messages object to process.
     */
    public void observeSimulationMessageProcessor(HmsModelData data) {
    }
}
