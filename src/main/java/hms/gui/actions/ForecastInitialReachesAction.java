/*
 * Menu action that opens the initial-reaches dialog for the current forecast, with its label taken
 * from the message bundle.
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

/**
 * Opens the forecast initial reaches dialog for the current forecast.
 */
public class ForecastInitialReachesAction extends AbstractAction {

    public ForecastInitialReachesAction() {
        super(Messages.get("CO_ForecastInitialReaches_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        ComputeSpecification spec = DataStore.getComputeSpec();

        // The compute-type check guards the cast below; a null spec or any non-forecast compute
        // leaves the action doing nothing.
        if (spec != null && spec.getComputeType().equals(ComputeType.FORECAST)) {

            Forecast forecast = (Forecast) spec;

            // Displays the initial reaches forecast dialog.
            Hms.hmsDialogManager().showInitialReaches(null, forecast);
        }
    }
}
