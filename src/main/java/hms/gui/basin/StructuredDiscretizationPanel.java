package hms.gui.basin;

import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

/**
 * A subbasin's structured discretization, shown by BasinParameterPanel.
 */
public class StructuredDiscretizationPanel extends BasinParameterPanel {

    public StructuredDiscretizationPanel(Subbasin subbasin, BasinModel2 basinModel) {
        super(subbasin, basinModel);
    }
}
