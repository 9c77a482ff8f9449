package hms.model.blend;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;

/**
 * Watches the forecast's basin model proxy: when the basin model is opened or replaced, the
 * forecast's listeners are registered again on the new model.
 */
class ForecastProject extends BasinAdapter
{
    private Forecast forecast;

    ForecastProject(BasinModel3 basinModel, Forecast forecast)
    {
        super(basinModel);
        this.forecast = forecast;
    }

    /**
     * Stops watching the basin model proxy.
     */
    void dispose()
    {
        unregister();
        forecast = null;
    }

    @Override
    public void onSimulationChanged(BasinModel2 model)
    {
        // Events after dispose find no forecast and are ignored.
        if (forecast != null && model != null) {
            forecast.resetBasinHandles(model);
        }
    }
}
