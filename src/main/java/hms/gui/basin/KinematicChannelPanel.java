package hms.gui.basin;

import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

/**
 * The main channel tab of a kinematic wave subbasin: BasinEditorBase2 on the transform's channel
 * segment (number 3 edits the main channel).
 */
public class KinematicChannelPanel extends BasinEditorBase2 {

    public KinematicChannelPanel(Subbasin subbasin, int number, BasinModel2 basinModel) {
        super(subbasin, number, basinModel);
    }
}
