package hms.gui.basin;

import hms.model.met.MetModel;

/**
 * The latitude tab of a subbasin's inverse-distance precipitation: the node latitudes edited by BasinPanel4.
 */
public class InverseLatitudePanel extends BasinPanel4 {

    public InverseLatitudePanel(MetModel model, String subbasinName) {
        super(model, subbasinName);
    }
}
