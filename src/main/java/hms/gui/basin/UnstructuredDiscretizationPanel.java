package hms.gui.basin;

import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

/**
 * A subbasin's unstructured discretization, shown by BasinParameterPanel.
 */
public class UnstructuredDiscretizationPanel extends BasinParameterPanel {

    public UnstructuredDiscretizationPanel(Subbasin subbasin, BasinModel2 basinModel) {
        super(subbasin, basinModel);
    }
}
