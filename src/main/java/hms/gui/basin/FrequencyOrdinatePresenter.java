/*
 * Relays name, start time, end time and interval changes from a FrequencyAnalysis to a
 * FrequencyOrdinatePanel. Each callback calls one panel method inside a try block. After detach
 * the target is null, so a late callback throws a NullPointerException that is logged at SEVERE
 * and not rethrown.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencySpecificationListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listen for changes to a frequency specification
 * and update the panel accordingly
 */
class FrequencyOrdinatePresenter extends FrequencySpecificationListener {
    Logger logger = Logger.getLogger(FrequencyOrdinatePresenter.class.getName());
    private FrequencyOrdinatePanel target;

    public FrequencyOrdinatePresenter(FrequencyAnalysis analysis, FrequencyOrdinatePanel target) {
        super(analysis);
        this.target = target;
    }

    @Override
    public void detach() {
        super.detach();
        target = null;
    }

    @Override
    public void onNameChanged(String name, String preferredNames) {
        try {
            target.updateNameLabel(name, preferredNames);
        } catch (NullPointerException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * Only the notice is used; the panel rereads its start fields rather than taking newStart.
     */
    @Override
    public void onStartTimeChanged(HecTime newStart) {
        try {
            target.updateStartFields();
        } catch (NullPointerException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    @Override
    public void onEndTimeChanged(HecTime newEnd) {
        try {
            target.updateEndFields();
        } catch (NullPointerException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * The day count is not passed on; the panel reselects its interval itself, with false as the
     * argument.
     */
    @Override
    public void onIntervalChanged(int days) {
        try {
            target.selectInterval(false);
        } catch (NullPointerException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

}
