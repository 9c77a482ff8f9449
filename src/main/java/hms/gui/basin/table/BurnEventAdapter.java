/*
 * Relays parameter changes from a debris-flow basin observer into the owning ErosionElement. Each
 * callback passes the string form of the new value or burn date to the matching setter, which
 * stores it and fires a property change.
 */
package hms.gui.basin.table;

import hec.heclib.util.HecTime;
import hms.ParameterValue;
import hms.model.basin.sediment.BurnParamObserver;
import hms.model.basin.sediment.UsgsLongTermDebrisFlow;

class BurnEventAdapter extends BurnParamObserver {
    final ErosionElement owner;

    BurnEventAdapter(ErosionElement owner, UsgsLongTermDebrisFlow basin) {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void onFlowRateThresholdChanged(ParameterValue value) {
        owner.setFlowRateThreshold(value.toString());
    }

    @Override
    public void onReliefChanged(ParameterValue value) {
        owner.setWatershedRelief(value.toString());
    }

    @Override
    public void onTotalBurnAreaChanged(ParameterValue value) {
        owner.setTotalBurnArea(value.toString());
    }

    @Override
    public void onBurnDateChanged(HecTime date) {
        owner.setBurnDate(date.toString());
    }

    /**
     * The generic value callback is routed to the concentration exponent.
     */
    @Override
    public void onValue(ParameterValue value) {
        owner.setConcentrationExponent(value.toString());
    }
}
