/*
 * Base listener that registers itself with an HmsModelData when constructed and receives note,
 * warning and error text for its destination, where UNKNOWN means both destinations. The observe
 * methods do nothing unless overridden, and detach unregisters.
 */
package hms;

public class MessageListener {
    private HmsModelData processor;
    private ErrorDestination destination;

    public MessageListener(HmsModelData processor) {
        this(processor,ErrorDestination.UNKNOWN);
    }

    public MessageListener(HmsModelData processorIn,ErrorDestination destinationIn) {
        processor = processorIn;
        destination = destinationIn;
        processor.addListener(this);
    }

    public void detach() {
        processor.removeListener(this);
    }

    public ErrorDestination getDestination() {
        return this.destination;
    }

    public void observeNote(String m) {

    }
    public void observeWarning(String m) {

    }
    public void observeError(String m) {

    }
}
