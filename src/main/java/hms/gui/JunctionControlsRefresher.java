package hms.gui;

/**
 * Redraws the delineate dialog's junction controls on the event thread, for calls made from
 * elsewhere.
 */
class JunctionControlsRefresher implements Runnable {

    private final DelineateDialog dialog;

    JunctionControlsRefresher(DelineateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.updateJunctionControls(true);
    }
}
