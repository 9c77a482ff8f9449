package hms.gui.basin;

/**
 * Class used to process events on the Swing event thread.
 *
 */
class LabelUpdateTask implements Runnable {
    /** Text to be updated. */
    final String text;
    /** Panel whose field receives the text. */
    final routingConfigBox owner;

    /**
     * Constructs the Swing event thread execution object.
     *
     * @param owner the host
     * @param text new text value
     */
    LabelUpdateTask(routingConfigBox owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    /**
     * This method is called by the system to execute this Runnable.
     */
    @Override
    public void run() {
        // Skips the update if the panel was disposed before this task ran on the event thread.
        if (owner.disposed) return;

        owner.descriptionField.setValue(text);
    }
}
