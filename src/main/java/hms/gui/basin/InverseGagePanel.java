package hms.gui.basin;

import hms.model.met.MetModel;

/**
 * The gage tab of the inverse-distance precipitation method: the gage selection of MetGagePanel2.
 */
public class InverseGagePanel extends MetGagePanel2 {

    public InverseGagePanel(MetModel model) {
        super(model);
    }
}
