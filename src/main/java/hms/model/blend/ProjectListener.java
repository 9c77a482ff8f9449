package hms.model.blend;

import hms.model.basin.BasinZone;
import hms.model.basin.ZoneConfigObserver;
import hms.model.basin.ZoneConfiguration;

/**
 * Watches a zone configuration that one of the forecast's methods uses. When its zones change,
 * the forecast records again which method categories have zones defined.
 */
class ProjectListener extends ZoneConfigObserver
{
    private Forecast forecast;

    ProjectListener(ZoneConfiguration zoneConfiguration, Forecast forecast)
    {
        super(zoneConfiguration);
        this.forecast = forecast;
    }

    /**
     * Stops watching the zone configuration.
     */
    void dispose()
    {
        detach();
        forecast = null;
    }

    @Override
    public void onElementAdded(BasinZone element)
    {
        refreshZoneData();
    }

    @Override
    public void onElementRemoved(BasinZone element)
    {
        refreshZoneData();
    }

    @Override
    public void onElementReset(BasinZone element)
    {
        refreshZoneData();
    }

    private void refreshZoneData()
    {
        // Events after dispose find no forecast and are ignored.
        if (forecast == null) {
            return;
        }
        forecast.hasLossRateData(true);
        forecast.hasTransformData(true);
        forecast.hasBaseflowData(true);
        forecast.hasReachRoutingData(true);
        forecast.hasSnowData(true);
    }
}
