package hms.gui.basin;

import hms.model.met.MetModel;

/**
 * The longitude tab of a subbasin's inverse-distance precipitation: the node longitudes edited by InverseNodePanel.
 */
public class InverseLongitudePanel extends InverseNodePanel {

    public InverseLongitudePanel(MetModel model, String subbasinName) {
        super(model, subbasinName);
    }
}
