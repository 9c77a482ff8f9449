/*
 * Runnable holding a panel and text captured when it was queued. When it runs, it resets the
 * panel's temperature average field with that text, unless the panel was disposed first.
 */
package hms.gui.basin;

/**
 * Writes the average temperature text on the event thread.
 */
class TemperatureAverageUpdater implements Runnable {
    final BasinParametersPanel owner;
    final String text;

    TemperatureAverageUpdater(BasinParametersPanel owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.temperatureAverageField.resetText(text);
    }
}
