package hms.gui.basin;

/**
 * Shows the element's name in the options panel after the element has changed.
 */
class RunLaterTask implements Runnable {
    final ElementOptionsPanel owner;
    final String name;

    RunLaterTask(ElementOptionsPanel owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.elementNameValue.setText(name);
    }
}
