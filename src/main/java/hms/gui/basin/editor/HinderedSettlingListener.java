package hms.gui.basin.editor;

import hms.ParameterValue;
import hms.model.basin.sediment.HinderedSettlingModel;
import hms.model.basin.sediment.HinderedSettlingModelListener;

/**
 * Refreshes the exponent field when the model's exponent changes.
 */
class HinderedSettlingListener extends HinderedSettlingModelListener {
    final HinderedSettlingPanel settlingPanel;

    HinderedSettlingListener(final HinderedSettlingPanel settlingPanel, final HinderedSettlingModel model) {
        super(model);
        this.settlingPanel = settlingPanel;
    }

    @Override
    public void onExponentChanged(ParameterValue exponent) {
        // Re-reads from the model and ignores the passed value.
        settlingPanel.refreshExponent();
    }
}
