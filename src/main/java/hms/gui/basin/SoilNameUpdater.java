package hms.gui.basin;

/**
 * Shows the source element's new name in the sediment load panel on the event thread.
 */
class SoilNameUpdater implements Runnable {
    final BasinSoilPanel owner;
    final String name;

    SoilNameUpdater(BasinSoilPanel owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.valueLabel.setText(name);
    }
}
