/*
 * Carries a text to the active layer factor field of one of three panel types and, when run on the
 * event thread, resets that field unless the panel has been disposed.
 */
package hms.gui.basin;

/**
 * Shows the active layer factor text in a sediment parameters panel on the event thread.
 */
class ActiveFactorUpdater implements Runnable {

    final BasinRegionPanelBase panel;
    final String text;

    ActiveFactorUpdater(BasinParametersPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    ActiveFactorUpdater(BasinSedimentPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    ActiveFactorUpdater(ElementParamsPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        // The field is reached through each panel's own type; a panel of none of the three types
        // is left unchanged.
        if (panel instanceof BasinParametersPanel p) {
            p.activeFactorField.resetText(text);
        } else if (panel instanceof BasinSedimentPanel p) {
            p.activeFactorField.resetText(text);
        } else if (panel instanceof ElementParamsPanel p) {
            p.activeFactorField.resetText(text);
        }
    }
}
