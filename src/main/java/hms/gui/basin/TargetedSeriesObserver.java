package hms.gui.basin;

import hms.model.data.PatternListener;
import hms.model.data.TimeStepPatternData;

//------------------------------------------------------------------
// A special purpose observer, set up so that listener can be 
// revoked.
//------------------------------------------------------------------
class TargetedSeriesObserver
    extends PatternListener
{
    /**
     * Forwards changes of the observed time-step pattern to target. Clearing target on release is
     * what lets the listener be revoked.
     */
    final PlotController owner;
    //
    public TargetedSeriesObserver(PlotController owner, PlotController target, TimeStepPatternData pattern) {
        super(pattern);
        this.owner = owner;
        this.target = target;
    }
    //
    @Override
    public void detach() {
        super.detach();
        // After release, target is null; the callbacks below then throw NullPointerException,
        // which they catch and ignore.
        target = null;
    }
    //
    protected PlotController target;
    @Override
    public void setEnabled(boolean state) {
        try {
            target.setActive(state); 
        }
        catch(NullPointerException npe) {
            // in case watcher not closed
            // before source detaches...
        }
    }
    //
    @Override
    public void intervalSet(int minutes) {
        // An interval change also reschedules init, since the pattern interval sets the plot's x
        // values.
        try {
            target.scheduleInit();
        }
        catch(NullPointerException npe) {
            // in case watcher not closed
            // before source detaches...
        }
    }
    //
    @Override
    public void unitSystemChanged(int newSystem) {
        try {
            target.scheduleInit();
        }
        catch(NullPointerException npe) {
            // in case watcher not closed
            // before source detaches...
        }
    }
    @Override
    public void clearAll() {
        try {
            target.scheduleInit();
        }
        catch(NullPointerException npe) {
            // in case watcher not closed
            // before source detaches...
        }
    }
    @Override
    public void setDescription(String descr) {
        try {
            target.scheduleInit();
        }
        catch(NullPointerException npe) {
            // in case watcher not closed
            // before source detaches...
        }
    }
    @Override
    public void setUnits(String units) {
        try {
            target.scheduleInit();
        }
        catch(NullPointerException npe) {
            // in case watcher not closed
            // before source detaches...
        }
    }
    @Override
    public void setNameAndDescription(String name, String description) {
        try {
            target.scheduleInit();
        }
        catch(NullPointerException npe) {
            // in case watcher not closed
            // before source detaches...
        }
    }
}
