/*
 * Menu action that opens the slider-adjust dialog over the main frame for the current forecast,
 * and does nothing when the current compute specification is missing or not a forecast.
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

public class ForecastSliderAdjustAction extends AbstractAction {

    public ForecastSliderAdjustAction() {
        super(Messages.get("CO_ForecastSliderAdjust_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        ComputeSpecification spec = DataStore.getComputeSpec();

        // The check must come before the cast, which would fail for any other compute type.
        if (spec != null && spec.getComputeType().equals(ComputeType.FORECAST)) {

            Forecast forecast = (Forecast) spec;

            // Displays the "slider adjust" forecast dialog.
            Hms.hmsDialogManager().showSliderAdjust(Hms.hmsFrame(), forecast);
        }
    }
}
