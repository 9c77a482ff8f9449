package hms.gui.basin;

import hms.model.met.MetModel;

/**
 * A subbasin's gridded Bristow-Campbell shortwave parameters, edited by MetPanel2.
 */
public class GriddedBristowCampbellPanel extends MetPanel2 {

    public GriddedBristowCampbellPanel(MetModel model, String subbasinName) {
        super(model, subbasinName);
    }
}
