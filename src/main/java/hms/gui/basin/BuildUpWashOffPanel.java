package hms.gui.basin;

import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

/**
 * The erosion tab of a build-up / wash-off subbasin in the element editor: BuildupWashoffPanel.
 */
public class BuildUpWashOffPanel extends BuildupWashoffPanel {

    public BuildUpWashOffPanel(Subbasin subbasin, BasinModel2 basinModel) {
        super(subbasin, basinModel);
    }
}
