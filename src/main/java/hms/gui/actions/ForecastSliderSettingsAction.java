/*
 * Menu action that opens the slider-settings dialog over the main frame, but only when the data
 * store's current compute specification exists and is a forecast.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.blend.Forecast;
import hms.model.data.DataStore;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ForecastSliderSettingsAction extends AbstractAction {

    public ForecastSliderSettingsAction() {
        super(Messages.get("CO_ForecastSliderSettings_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        ComputeSpecification spec = DataStore.getComputeSpec();

        // The type check comes first because the cast below is valid only for a forecast.
        if (spec != null && spec.getComputeType().equals(ComputeType.FORECAST)) {

            Forecast forecast = (Forecast) spec;

            // Displays the "slider settings" forecast dialog.
            Hms.hmsDialogManager().showSliderSettings(Hms.hmsFrame(), forecast);
        }
    }
}
