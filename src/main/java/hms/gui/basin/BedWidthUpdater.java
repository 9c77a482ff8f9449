/*
 * Writes a bed width text, fixed when the task is built, into the bed width field of one of three
 * sediment panel types; it runs later on the event thread, and its constructors decide which type
 * it serves.
 */
package hms.gui.basin;

/**
 * Shows the bed width text in a sediment parameters panel on the event thread.
 */
class BedWidthUpdater implements Runnable {

    /**
     * Held as the common base type so that one field can store any of the three panels.
     */
    final BasinRegionPanelBase panel;
    final String text;

    BedWidthUpdater(BasinParametersPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    BedWidthUpdater(BasinSedimentPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    BedWidthUpdater(ElementParamsPanel panel, String text) {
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
            p.bedWidthField.resetText(text);
        } else if (panel instanceof BasinSedimentPanel p) {
            p.bedWidthField.resetText(text);
        } else if (panel instanceof ElementParamsPanel p) {
            p.bedWidthField.resetText(text);
        }
    }
}
