/*
 * Writes a bed depth text, fixed when the task is built, into the bed depth field of one of three
 * sediment panel types; it runs later on the event thread, and its constructors decide which type
 * it serves.
 */
package hms.gui.basin;

/**
 * Shows the bed depth text in a sediment parameters panel on the event thread.
 */
class BedDepthUpdater implements Runnable {

    /**
     * Held as the common base type so that one field can store any of the three panels.
     */
    final BasinRegionPanelBase panel;
    final String text;

    BedDepthUpdater(BasinParametersPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    BedDepthUpdater(BasinSedimentPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    BedDepthUpdater(ElementParamsPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        // A panel disposed before the task runs is left untouched.
        if (panel.disposed) {
            return;
        }
        // The field is reached through the matched subtype.
        if (panel instanceof BasinParametersPanel p) {
            p.bedDepthField.resetText(text);
        } else if (panel instanceof BasinSedimentPanel p) {
            p.bedDepthField.resetText(text);
        } else if (panel instanceof ElementParamsPanel p) {
            p.bedDepthField.resetText(text);
        }
    }
}
