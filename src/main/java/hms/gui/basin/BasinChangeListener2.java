package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.sediment.DebrisFlowObserver;
import hms.model.basin.sediment.EmergencyDebrisFlow;

import java.util.logging.Level;

/**
 * A listener that watches for changes to debris flow values
 * that require updating of GUI fields
 */
class BasinChangeListener2 extends DebrisFlowObserver {
    /**
     * This reference is null after detach. Events that arrive late then throw
     * NullPointerException, which each handler catches.
     */
    private GradeCurvePanel panel;

    /**
     * Constructor
     * @param panel GradeCurvePanel
     * @param basin EmergencyDebrisFlow
     */
    public BasinChangeListener2(GradeCurvePanel panel, EmergencyDebrisFlow basin) {
        super(basin);
        this.panel = panel;
    }

    /**
     * Perform cleanup of resources used by this listener
     */
    @Override
    public void detach() {
        // The subject is released first, and then the panel reference is cleared.
        super.detach();
        panel = null;
    }

    /**
     * Event fired when relief value changes
     * @param value ParameterValue
     */
    @Override
    public void onReliefChanged(ParameterValue value) {
        try{ panel.updateReliefValue(); }
        catch (NullPointerException e) { GradeCurvePanel.LOGGER.log(Level.SEVERE, e, e::getMessage); }
    }

    /**
     * Event fired when totalBurnArea changes
     * @param value ParameterValue
     */
    @Override
    public void onTotalBurnAreaChanged(ParameterValue value) {
        try{  panel.updateBurnAreaValue(); }
        catch (NullPointerException e) { GradeCurvePanel.LOGGER.log(Level.SEVERE, e, e::getMessage); }
    }

    /** Event fired when flowRateThreshold changes
     * @param value ParameterValue
     */
    @Override
    public void onFlowRateThresholdChanged(ParameterValue value) {
        // Unlike the other handlers, this one drops the NullPointerException without logging.
        try {  panel.updateFlowThresholdValue(); }
        catch (NullPointerException e) { /**ignore**/ }
    }

    /** Event fired when concentrationExponent changes
     * @param value ParameterValue
     */
    @Override
    public void onValue(ParameterValue value) {
        // onValue is the concentration exponent notification and refreshes that field only.
        try {   panel.updateConcExponentValue(); }
        catch (NullPointerException e) { GradeCurvePanel.LOGGER.log(Level.SEVERE, e, e::getMessage);}
    }
}
