package hms.gui.basin;

/**
 * Selects the analysis' basin model, captured when the task was queued; no name selects none.
 */
class BasinSelector implements Runnable {
    final DepthAreaPanel panel;
    final String basinName;

    BasinSelector(DepthAreaPanel panel, String basinName) {
        this.panel = panel;
        this.basinName = basinName;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        if (basinName != null && basinName.length() > 0) {
            panel.basinCombo.setSelectedItem(basinName);
            panel.basinCombo.setOriginalValue(basinName);
        } else {
            panel.basinCombo.setSelectedIndex(0);
            panel.basinCombo.setOriginalValue((String) panel.basinCombo.getSelectedItem());
        }
    }
}
