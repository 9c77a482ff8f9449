package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

/**
 * Sets the forecast menu items in main frame to enabled
 * when compute spec is not null, compute type is forecast
 * and the forecast has the data each item needs.
 */
class ForecastButtonUpdater implements Runnable {

    //Fields
    final MainFrame frame;

    ForecastButtonUpdater(MainFrame frame) { this.frame = frame; }


    /**
     * Disables the forecast items, then enables them when the conditions hold.
     */
    @Override
    public void run() {

        // All six items start disabled and each is re-enabled only by its own condition below, so
        // a null or non-forecast spec leaves them all off.
        frame.forecastBaseflowItem.setEnabled(false);
        frame.forecastRouteItem.setEnabled(false);
        frame.forecastEditItem.setEnabled(false);
        frame.forecastPropertiesItem.setEnabled(false);
        frame.forecastEntriesItem.setEnabled(false);
        frame.forecastRunItem.setEnabled(false);

        ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();

        if( spec != null && spec.getType().equals(ComputeType.FORECAST) &&
            ErrorProcessor.canProjectFilesBeSaved() ) {
            // The FORECAST type check above is what makes this cast hold.
            Forecast forecast = (Forecast) spec;

            String baseflowMethod = forecast.getBaseflowMethod();

            if (baseflowMethod != null && baseflowMethod.length()>0 ) {
                // Baseflow needs both a non-empty method and at least one subbasin model; the
                // route item below likewise needs reach models.
                if (forecast.getSubbasinModels().size()>0) {    //check if models have been computed
                    frame.forecastBaseflowItem.setEnabled(true);
                }
            }

            String routeMethod = forecast.getRoutingMethod();
            if (routeMethod != null && routeMethod.length()>0 ) {
                if (forecast.getReachModels().size()>0) {    //check if models have been computed
                    frame.forecastRouteItem.setEnabled(true);
                }
            }

            String lossMethod = forecast.getLossMethod();
            String transformMethod = forecast.getTransformMethod();
            String snowMethod2 = forecast.getSnowMethod();

            // Edit and properties are enabled when any one of the five methods is non-empty.
            if ((lossMethod != null && !lossMethod.isEmpty()) ||
                (transformMethod != null && !transformMethod.isEmpty()) ||
                (baseflowMethod != null && !baseflowMethod.isEmpty()) ||
                (routeMethod != null && !routeMethod.isEmpty()) ||
                (snowMethod2 != null && !snowMethod2.isEmpty()) ) {
                frame.forecastEditItem.setEnabled(true);
                frame.forecastPropertiesItem.setEnabled(true);
            }

            if( forecast.getEntries().size() > 0 ) {
                frame.forecastEntriesItem.setEnabled(true);
            }

            // The run item needs only a forecast spec whose project files can be saved.
            frame.forecastRunItem.setEnabled(true);
            frame.refreshButtons();
        }

    }

} //end forecast button updater
