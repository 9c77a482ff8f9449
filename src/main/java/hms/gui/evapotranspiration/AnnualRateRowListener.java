/*
 * Forwards changes from a PercentPatternEt to its AnnualRateRow. A new name, a pattern name and
 * parameter values each go through the row's setter, so the row's property-change listeners hear
 * them. Parameter values are stored as their toString text.
 */
package hms.gui.evapotranspiration;

import hms.ParameterValue;
import hms.model.met.evap.EtComponent2;
import hms.model.met.evap.PercentPatternEt;

class AnnualRateRowListener extends EtComponent2 {

    final AnnualRateRow row;

    AnnualRateRowListener(AnnualRateRow row, PercentPatternEt evap) {
        super(evap);
        this.row = row;
    }

    @Override
    public void onNameChanged(String name) {
        row.setName(name);
    }

    @Override
    public void applyName(String pattern) {
        row.setPercentPattern(pattern);
    }

    @Override
    public void applyParameters(ParameterValue p) {
        row.setRate(p.toString());
    }

}
