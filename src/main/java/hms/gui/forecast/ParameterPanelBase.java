/*
 * Abstract panel base that holds a forecast run and a method key, exposes them under two sets of
 * accessor names, and reports the method's display name as the component name.
 */
package hms.gui.forecast;

import hms.model.ModelMethod;
import hms.model.MethodCategory;
import hms.model.basin.ZoneConfiguration;
import hms.model.blend.Forecast;

import javax.swing.JPanel;

public abstract class ParameterPanelBase extends JPanel
{
    private Forecast simulation;

    private ModelMethod paramKey;

    public ParameterPanelBase(Forecast blendRun, ModelMethod key) {
        simulation = blendRun;
        paramKey = key;
    }

    /**
     * After this, getZoneConfiguration and anything else reading the simulation throws NullPointerException.
     */
    protected void clearSimulation() {
        simulation = null;
    }

    protected Forecast getSimulation() {
        return simulation;
    }

    protected ModelMethod getParamKey() {
        return paramKey;
    }

    protected MethodCategory getParamType() {
        return getParamKey().getCategory();
    }

    // The same values under the names ForecastParameterPanel uses.

    protected Forecast getForecast() {
        return getSimulation();
    }

    protected ModelMethod getMethod() {
        return getParamKey();
    }

    protected MethodCategory getCategory() {
        return getParamType();
    }

    /**
     * JTabbedPane.add uses a component's getName as the tab title, so adding this panel that way
     * titles it with the method's display name.
     */
    @Override
    public String getName() {
        return getParamKey().getDisplayName();
    }

    /**
     * Picks the run's method name for this panel's category and returns the run's element with
     * that name. Other categories fall to default and keep the initial name.
     */
    protected ZoneConfiguration getZoneConfiguration() {
        Forecast cfg = getSimulation();
        String name = "";
        switch (getParamType()) {
        case LOSS_RATE:
            name = cfg.getLossMethod();
            break;
        case TRANSFORM:
            name = cfg.getTransformMethod();
            break;
        case BASEFLOW:
            name = cfg.getBaseflowMethod();
            break;
        case CHANNEL_ROUTE:
            name = cfg.getRoutingMethod();
            break;
        case SNOW:
            name = cfg.getSnowMethod();
            break;
        default:
            break;
        }
        return cfg.findElement(name);
    }
}
