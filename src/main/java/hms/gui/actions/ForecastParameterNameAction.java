/*
 * Menu action like the forecast parameter action, but it opens each dialog with the main frame as
 * owner and handles only four categories: loss, transform, baseflow and route. Its name holds a
 * localized category label, one separator character and a method name. The method is resolved,
 * placeholder entries are skipped, and the dialog opens only when the current compute
 * specification is a forecast.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.basin.RouteMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.blend.Forecast;
import hms.model.data.DataStore;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ForecastParameterNameAction extends AbstractAction {

    /**
     * Opens the forecast parameter dialog for a method.
     * @param name The name of the action: a method category label, one separator
     *             character and the method name.
     */
    public ForecastParameterNameAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The name given at construction is the only input; a name matching none of the four
        // labels, including a snow label, does nothing.
        String methodOption = (String) this.getValue(Action.NAME);
        if (methodOption.startsWith(Messages.get("CO_ForecastParameter_Loss"))) {
            // Skips the label plus one separator, so a 6-character label gives substring(7); a
            // name no longer than its label makes substring throw before the try below.
            String parsedMethodName = methodOption.substring(
                    Messages.get("CO_ForecastParameter_Loss").length() + 1);
            try {
                LossMethod method = LossMethod.fromDisplayName(parsedMethodName);

                // Entries for no method or an unspecified method are filtered out and open
                // nothing.
                if (method != null &&
                        !method.equals(LossMethod.LOSS_RATE_NONE) &&
                        !method.equals(LossMethod.UNSPECIFIED_LOSS_RATE)) {

                    // The spec is read only once a real method is found, and the forecast type
                    // check protects the cast.
                    ComputeSpecification spec = DataStore.getComputeSpec();

                    if (spec != null && spec.getComputeType().equals(ComputeType.FORECAST)) {

                        Forecast forecast = (Forecast) spec;

                        // Display the parameter dialog for loss method
                        Hms.hmsDialogManager().showParameter(Hms.hmsFrame(), forecast, method);
                    }
                }
            } catch (NullPointerException npe) {
                // Only the loss branch logs a NullPointerException, at warning level with the
                // parsed method name and the stack trace; the other branches drop it.
                Logger.getLogger(ForecastParameterNameAction.class.getName()).log(Level.WARNING,
                        "Unable to open forecast parameter dialog for " + parsedMethodName, npe);
            }

        } else if (methodOption.startsWith(Messages.get("CO_ForecastParameter_Transform"))) {
            String parsedMethodName = methodOption.substring(
                    Messages.get("CO_ForecastParameter_Transform").length() + 1);
            try{
                TransformMethod method = TransformMethod.fromDisplayName(parsedMethodName);

                if (method != null &&
                        !method.equals(TransformMethod.TRANSFORM_NONE) &&
                        !method.equals(TransformMethod.UNSPECIFIED_TRANSFORM)) {

                    ComputeSpecification spec = DataStore.getComputeSpec();

                    if (spec != null && spec.getComputeType().equals(ComputeType.FORECAST)) {

                        Forecast forecast = (Forecast) spec;

                        // Display the parameter dialog for transform method
                        Hms.hmsDialogManager().showParameter(Hms.hmsFrame(), forecast, method);
                    }
                }

            } catch (NullPointerException npe) {
                // Do nothing
            }
        } else if (methodOption.startsWith(Messages.get("CO_ForecastParameter_Baseflow"))) {
            String parsedMethodName = methodOption.substring(
                    Messages.get("CO_ForecastParameter_Baseflow").length() + 1);
            try{
                // Baseflow resolves by fromName, the other categories by fromDisplayName.
                BaseflowMethod method = BaseflowMethod.fromName(parsedMethodName);

                // These nested checks are equivalent to the single combined condition used by the
                // other branches.
                if (method != null) {

                    if (!method.equals(BaseflowMethod.BASEFLOW_NONE) &&
                            !method.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)) {

                        ComputeSpecification spec = DataStore.getComputeSpec();

                        if (spec != null && spec.getComputeType().equals(ComputeType.FORECAST)) {

                            Forecast forecast = (Forecast) spec;

                            // Display the parameter dialog for baseflow method
                            Hms.hmsDialogManager().showParameter(Hms.hmsFrame(), forecast, method);
                        }
                    }
                }

            } catch (NullPointerException npe) {
                // Do nothing
            }
        } else if (methodOption.startsWith(Messages.get("CO_ForecastParameter_Route"))) {
            String parsedMethodName = methodOption.substring(
                    Messages.get("CO_ForecastParameter_Route").length() + 1);
            try{
                // Route follows the same pattern: a null method, a placeholder, or a spec that is
                // missing or not a forecast is skipped.
                RouteMethod method = RouteMethod.fromDisplayName(parsedMethodName);

                if (method != null &&
                        !method.equals(RouteMethod.ROUTE_NONE) &&
                        !method.equals(RouteMethod.UNSPECIFIED_ROUTE)) {

                    ComputeSpecification spec = DataStore.getComputeSpec();

                    if (spec != null && spec.getComputeType().equals(ComputeType.FORECAST)) {

                        Forecast forecast = (Forecast) spec;

                        // Display the parameter dialog for route method
                        Hms.hmsDialogManager().showParameter(Hms.hmsFrame(), forecast, method);
                    }
                }

            } catch (NullPointerException npe) {
                // Do nothing
            }
        }
    }
}
