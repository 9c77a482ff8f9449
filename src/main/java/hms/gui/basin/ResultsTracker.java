package hms.gui.basin;

import hec.heclib.util.HecDoubleArray;
import hms.ParameterValue;
import hms.model.met.gridded.DependentMethod;
import hms.model.met.gridded.FrequencyHypotheticalMethod;

import java.util.logging.Level;

/**
 * Follows the frequency storm the panel edits and refreshes the matching rows when the storm
 * reports a change. The panel drops the tracker while it writes its own edits (apply) and makes a
 * new one afterwards; dispose clears the panel so late events do nothing.
 */
class ResultsTracker extends DependentMethod {
    private FrequencyPanel owner;

    ResultsTracker(FrequencyPanel owner, FrequencyHypotheticalMethod method) {
        super(method);
        this.owner = owner;
    }

    @Override
    public void dispose() {
        super.dispose();
        owner = null;
    }

    @Override
    public void setTotalDuration(ParameterValue state) {
        try {
            owner.updateStormDuration(false);
        } catch (NullPointerException ex) {
            FrequencyPanel.log.log(Level.FINE, ex, ex::getMessage);
        }
    }

    @Override
    public void setTimeInterval(ParameterValue state) {
        try {
            owner.updateIntensityDuration(false);
        } catch (NullPointerException ex) {
            FrequencyPanel.log.log(Level.FINE, ex, ex::getMessage);
        }
    }

    @Override
    public void setPercentBeforePeak(ParameterValue state) {
        try {
            owner.updateCenterChoice(false);
        } catch (NullPointerException ex) {
            FrequencyPanel.log.log(Level.FINE, ex, ex::getMessage);
        }
    }

    @Override
    public void setStormSize(ParameterValue state) {
        try {
            owner.refreshAreaLabel();
        } catch (NullPointerException ex) {
            FrequencyPanel.log.log(Level.FINE, ex, ex::getMessage);
        }
    }

    @Override
    public void onDepths(HecDoubleArray depths) {
        try {
            owner.refreshUniformValues();
        } catch (NullPointerException ex) {
            FrequencyPanel.log.log(Level.FINE, ex, ex::getMessage);
        }
    }
}
