package hms.gui.basin;

/**
 * Shows the flow ratio text read from the model; the shown text becomes the unmodified value.
 */
class RefreshRatioTextTask implements Runnable {
    final ElementOptionsPanel owner;
    final String text;

    RefreshRatioTextTask(ElementOptionsPanel owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.ratioField.setValue(text);
    }
}
