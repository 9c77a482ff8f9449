package hms.gui.basin;

import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

/**
 * The 2D diffusion wave transform tab of a subbasin: the solver settings of SolverPanel.
 */
public class DiffusionWavePanel extends SolverPanel {

    public DiffusionWavePanel(Subbasin subbasin, BasinModel2 basinModel) {
        super(subbasin, basinModel);
    }
}
