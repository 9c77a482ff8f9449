package hms.gui.basin;

import hms.model.met.MetModel;

/**
 * The specified average (hyetograph) precipitation method: the subbasin gages and depths of SubbasinGagePanel.
 */
public class SpecifiedAveragePanel extends SubbasinGagePanel {

    public SpecifiedAveragePanel(MetModel model) {
        super(model);
    }
}
