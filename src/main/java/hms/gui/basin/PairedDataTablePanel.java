package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;

/**
 * The graph tab of a paired data node: the plot of PlotController.
 */
public class PairedDataTablePanel extends PlotController {

    public PairedDataTablePanel(PairedData data, PairedDataContainer2 owner) {
        super(data, owner);
    }
}
