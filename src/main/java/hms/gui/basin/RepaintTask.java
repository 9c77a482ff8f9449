package hms.gui.basin;

/**
 * Reloads the sediment parameters panel's temperature gage list and selection, on the event thread.
 */
class RepaintTask implements Runnable {
    final BasinParametersPanel owner;

    RepaintTask(BasinParametersPanel owner) {
        this.owner = owner;

    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.fillTemperatureGageChoices();
        owner.updateTemperatureGage(true);
        owner.enableControls(true);
    }
}
