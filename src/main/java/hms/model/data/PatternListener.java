package hms.model.data;

/**
 * Description:  Listener notified of time step pattern interval changes
 *
 */

public class PatternListener extends PairedDataView {

    public PatternListener(TimeStepPatternData model) {
        super(model);
    }

    @Override
    public void detach() {
        super.detach();
    }

    /**
     * Both hooks do nothing here; intervalSet follows setInterval, intervalChanged follows
     * setDuration.
     */
    public void intervalSet(int interval) {
        ;
    }

    public void intervalChanged(int interval) {
        ;
    }

    /**
     * Does nothing here; follows a change of the pattern's unit system.
     */
    public void unitSystemChanged(int unitSystem) {
        ;
    }

    /** The pattern reports its unit system through setUnitSystem; it is handed on to unitSystemChanged. */
    @Override
    public void setUnitSystem(int unitSystem) {
        unitSystemChanged(unitSystem);
    }
}
// end of PatternListener
