/*
 * Factory contract that builds a parameter panel for a given method key.
 */
package hms.gui.forecast;

import hms.model.ModelMethod;

public interface ForecastDialogHost
{
    public ParameterPanelBase create(ModelMethod paramKey);
}
