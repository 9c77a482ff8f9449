package hms.gui.basin;

import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

/**
 * A subbasin's file-specified discretization, shown by BasinParameterPanel.
 */
public class FileDiscretizationPanel extends BasinParameterPanel {

    public FileDiscretizationPanel(Subbasin subbasin, BasinModel2 basinModel) {
        super(subbasin, basinModel);
    }
}
