package hms.gui.basin;

import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

/**
 * A subbasin's USGS long-term debris flow erosion, edited by DebrisFlowPanel.
 */
public class UsgsLongTermPanel extends DebrisFlowPanel {

    public UsgsLongTermPanel(Subbasin subbasin, BasinModel2 basinModel) {
        super(subbasin, basinModel);
    }
}
