package hms.gui.basin;

/**
 * Selects the analysis' meteorologic model, captured when the task was queued; no name selects none.
 */
class MetSelector implements Runnable {
    final DepthAreaPanel panel;
    final String metName;

    MetSelector(DepthAreaPanel panel, String metName) {
        this.panel = panel;
        this.metName = metName;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        if (metName != null && metName.length() > 0) {
            panel.metCombo.setSelectedItem(metName);
            panel.metCombo.setOriginalValue(metName);
        } else {
            panel.metCombo.setSelectedIndex(0);
            panel.metCombo.setOriginalValue((String) panel.metCombo.getSelectedItem());
        }
    }
}
