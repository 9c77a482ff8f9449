package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;

/**
 * The settings tab of a paired data node: the form of ParameterForm.
 */
public class PairedDataPanel2 extends ParameterForm {

    public PairedDataPanel2(PairedData data, PairedDataContainer2 context) {
        super(data, context);
    }
}
