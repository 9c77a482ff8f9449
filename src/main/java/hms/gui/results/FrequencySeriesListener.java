package hms.gui.results;

import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesType;
import hms.model.basin.BasinModel3;
import hms.model.met.MetProxy;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.AnalysisPointListener;

import java.util.logging.Level;

/**
 * Listens to one analysis point for a curve panel. Every handler catches NullPointerException,
 * which is raised once the panel has been refreshed and its analysis set to null, and logs it.
 */
class FrequencySeriesListener extends AnalysisPointListener {
    final AnalysisPoint series;
    final FrequencyCurvePanel panel;

    FrequencySeriesListener(FrequencyCurvePanel panel, AnalysisPoint sink, AnalysisPoint source) {
        // The sink is the point that is listened to; the source supplies the basin model name.
        super(sink);
        this.panel = panel;
        series = source;
    }

    /** Clear the analysis execution and refresh the compute time */
    @Override
    public void onCurveEdited(String property_name) {
        try {
            panel.analysis.clearLastExecution();
            panel.refreshTitle();
        } catch (NullPointerException ex) {
            FrequencyCurvePanel.LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /** Mark the named met model as modified and refresh the compute time */
    @Override
    public void onMetChanged(String property_name) {
        try {
            // release the proxy once done with it
            MetProxy proxy = ProjectDataRegistry.getProject().getMetProxy(property_name);
            try {
                // Release happens in finally so the proxy is freed even if modelModified throws.
                proxy.acquire().modelModified();
            } finally {
                proxy.release();
            }

            panel.refreshTitle();
        } catch (NullPointerException ex) {
            FrequencyCurvePanel.LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /** Mark the element's basin model as modified and refresh the compute time */
    @Override
    public void onBasinChanged(String property_name) {
        try {
            // The basin is looked up by the source point's basin model name, not by the event's
            // property name.
            BasinModel3 basin = ProjectDataRegistry.getProject().getBasinProxy(series.getBasinModelName());
            try {
                basin.acquireModel().modelModified();
            } finally {
                basin.release();
            }
            panel.refreshTitle();
        } catch (NullPointerException ex) {
            FrequencyCurvePanel.LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /** Clear the analysis execution and refresh the compute time */
    @Override
    public void onOutputChanged(String property_name) {
        try {
            panel.analysis.clearLastExecution();
            panel.refreshTitle();
        } catch (NullPointerException ex) {
            FrequencyCurvePanel.LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * If the observed data changes, the last execution is not valid
     * anymore so:
     */
    @Override
    public void onDataChanged(SeriesType property_name) {
        try {
            panel.analysis.clearLastExecution();
            panel.refreshTitle();
        } catch (NullPointerException ex) {
            FrequencyCurvePanel.LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }
}
