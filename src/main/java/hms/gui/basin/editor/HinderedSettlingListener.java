/*
 * Watches a Richardson–Zaki hindered settling model and, when its exponent changes, has the
 * HinderedSettlingPanel reload the exponent field from the model.
 */
package hms.gui.basin.editor;

import hms.ParameterValue;
import hms.model.basin.sediment.RichardsonZakiSettling;
import hms.model.basin.sediment.RichardsonZakiListener;

class HinderedSettlingListener extends RichardsonZakiListener {
    final HinderedSettlingPanel settlingPanel;

    HinderedSettlingListener(final HinderedSettlingPanel settlingPanel, final RichardsonZakiSettling model) {
        super(model);
        this.settlingPanel = settlingPanel;
    }

    @Override
    public void onExponentChanged(ParameterValue exponent) {
        settlingPanel.refreshExponent();
    }
}
