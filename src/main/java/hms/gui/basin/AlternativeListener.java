/*
 * Relays a forecast's change events to its forecast panel. A rename updates the name label, a DSS
 * file change shows the basin, a method category change reloads one zone configuration list, and
 * an input change reloads the whole panel. dispose detaches from the forecast and clears the
 * panel. After that, handlers either return early or swallow the NullPointerException the null
 * panel raises.
 */
package hms.gui.basin;

import javax.swing.SwingUtilities;

import hms.model.MethodCategory;
import hms.model.blend.Forecast;
import hms.model.blend.NoOpRunListener;

/**
 * Shows changes made to the forecast alternative elsewhere in the forecast panel.
 */
class AlternativeListener extends NoOpRunListener {
    final ForecastAltPanel owner;
    private ForecastAltPanel panel;

    AlternativeListener(ForecastAltPanel owner, Forecast forecast, ForecastAltPanel panel) {
        super(forecast);
        this.owner = owner;
        this.panel = panel;
    }

    public void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onNameChanged(String name) {
        // Copies the field once so the queued lambda keeps its panel even if dispose clears the
        // field first; the disposed check then stops a write to a released panel.
        final ForecastAltPanel target = panel;
        if (target == null) {
            return; // released
        }
        SwingUtilities.invokeLater(() -> {
            if (!target.disposed) {
                target.nameValueLabel.setText(name);
            }
        });
    }

    @Override
    public void onDssFileChanged(String dssFile) {
        try {
            panel.showBasin(dssFile);
        } catch (NullPointerException e) {
        }
    }

    /** A zone configuration of a category renamed in the basin model: its box lists them again and selects the forecast's. */
    @Override
    public void onMethodCategoryChanged(MethodCategory category) {
        try {
            switch (category) {
                case LOSS_RATE: panel.refreshLossConfigList(); panel.syncLossConfigBox(false); break;
                case TRANSFORM: panel.refreshTransformConfigList(); panel.syncTransformConfigBox(false); break;
                case BASEFLOW: panel.refreshBaseflowConfigList(); panel.syncBaseflowConfigBox(false); break;
                case CHANNEL_ROUTE: panel.refreshRoutingConfigList(); panel.syncRoutingConfigBox(false); break;
                // Every category other than the four above reloads the snow configuration list.
                default: panel.refreshSnowConfigList(); panel.syncSnowConfigBox(false);
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onInputChanged() {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        }
    }
}
