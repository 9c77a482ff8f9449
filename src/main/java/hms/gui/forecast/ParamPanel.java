package hms.gui.forecast;

import hms.Messages;
import hms.model.ModelMethod;
import hms.model.basin.ZoneConfiguration;
import hms.model.blend.Forecast;

import java.awt.FlowLayout;

import javax.swing.JLabel;

/**
 * Names the zone configuration the method uses in the forecast, above the tables of a
 * ForecastPanelBase.
 */
class ParamPanel extends ParameterPanelBase
{
    ParamPanel(Forecast forecast, ModelMethod method) {
        super(forecast, method);
        setLayout(new FlowLayout(FlowLayout.TRAILING));
        ZoneConfiguration zones = getZoneConfiguration();
        add(new JLabel(Messages.getText("ForeParamEditor_ZoneHeader") + ": "
                + (zones == null ? "" : zones.getName())));
    }
}
