package hms.gui.basin;

import hms.Messages;

/**
 * Shows a subbasin's new gage in the specified average panel's table, on the event thread; an
 * empty gage shows the no-gage placeholder.
 */
class UpdateRowRunnable implements Runnable {
    final SubbasinGagePanel panel;
    final String subbasinName;
    final String gageName;

    UpdateRowRunnable(SubbasinGagePanel panel, String subbasinName, String gageName) {
        this.panel = panel;
        this.subbasinName = subbasinName;
        this.gageName = gageName;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        String shown = (gageName != null && gageName.length() > 0) ? gageName
                : Messages.getText("Hyeto_GagesNoName");
        panel.setGageForSubbasin(subbasinName, shown);
    }
}
