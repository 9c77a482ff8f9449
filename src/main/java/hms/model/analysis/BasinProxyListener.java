package hms.model.analysis;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;

/**
 * Watches the basin model proxy of a depth-area analysis: when the basin model is opened or
 * replaced, the analysis attaches its element and reach watchers to the new model.
 */
class BasinProxyListener extends BasinAdapter
{
    private DepthAreaAnalysis analysis;

    BasinProxyListener(BasinModel3 basinModel, DepthAreaAnalysis analysis)
    {
        super(basinModel);
        this.analysis = analysis;
    }

    /**
     * Stops watching the basin model proxy.
     */
    void dispose()
    {
        unregister();
        analysis = null;
    }

    @Override
    public void onSimulationChanged(BasinModel2 model)
    {
        // Events after dispose find no analysis and are ignored.
        if (analysis != null && model != null) {
            analysis.attachBasinListeners(model);
        }
    }
}
