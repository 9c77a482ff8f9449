package hms.gui.evapotranspiration;

import hms.model.met.evap.EvapListener;
import hms.model.met.evap.MonthlyEvapState;

/**
 * Keeps a MonthlyEvapRates in step with its MonthlyEvapState by copying the state's values into it
 * when the state reports a change.
 */
class MonthlyEvapBinder extends EvapListener {

    final MonthlyEvapState source;
    final MonthlyEvapRates target;

    MonthlyEvapBinder(MonthlyEvapRates target, MonthlyEvapState state, MonthlyEvapState source) {
        super(state);
        this.target = target;
        this.source = source;
    }

    @Override
    public void onNameChanged(String name) {
        // Goes through the target setter, so the rename also fires a name property change to table
        // listeners.
        target.setName(name);
    }

    @Override
    public void onBeforeChange() {
        // Despite its name, the state calls this after its coefficients are set (and onAfterChange
        // after its rates are set), so the view shows the new coefficients at once; each setter
        // fires its own event, up to 12 table redraws.
        this.target.setJanCoefficient(source.getCoefficient(1).toString());
        this.target.setFebCoefficient(source.getCoefficient(2).toString());
        this.target.setMarCoefficient(source.getCoefficient(3).toString());
        this.target.setAprCoefficient(source.getCoefficient(4).toString());
        this.target.setMayCoefficient(source.getCoefficient(5).toString());
        this.target.setJunCoefficient(source.getCoefficient(6).toString());
        this.target.setJulCoefficient(source.getCoefficient(7).toString());
        this.target.setAugCoefficient(source.getCoefficient(8).toString());
        this.target.setSepCoefficient(source.getCoefficient(9).toString());
        this.target.setOctCoefficient(source.getCoefficient(10).toString());
        this.target.setNovCoefficient(source.getCoefficient(11).toString());
        this.target.setDecCoefficient(source.getCoefficient(12).toString());
    }

    @Override
    public void onAfterChange() {
        // Overwrites all twelve rates from the state, discarding any uncommitted rate edits in the
        // view.
        this.target.setJanRate(source.getPanEvap(1).toString());
        this.target.setFebRate(source.getPanEvap(2).toString());
        this.target.setMarRate(source.getPanEvap(3).toString());
        this.target.setAprRate(source.getPanEvap(4).toString());
        this.target.setMayRate(source.getPanEvap(5).toString());
        this.target.setJunRate(source.getPanEvap(6).toString());
        this.target.setJulRate(source.getPanEvap(7).toString());
        this.target.setAugRate(source.getPanEvap(8).toString());
        this.target.setSepRate(source.getPanEvap(9).toString());
        this.target.setOctRate(source.getPanEvap(10).toString());
        this.target.setNovRate(source.getPanEvap(11).toString());
        this.target.setDecRate(source.getPanEvap(12).toString());

    }

}
