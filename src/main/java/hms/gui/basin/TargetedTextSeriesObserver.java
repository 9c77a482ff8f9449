package hms.gui.basin;

import hms.model.data.DataRecord;
import hms.model.data.TableListener;

//------------------------------------------------------------------
// A special purpose observer, set up so that listener can be 
// revoked.
//------------------------------------------------------------------
class TargetedTextSeriesObserver
    extends TableListener 
{
    /**
     * Forwards changes of the observed DataRecord to target. Clearing target on release is what
     * lets the listener be revoked.
     */
    final PlotController owner;
    //
    public TargetedTextSeriesObserver(PlotController owner, PlotController target, DataRecord dataRecord) {
        super(dataRecord);
        this.owner = owner;
        this.target = target;
    }
    //
    @Override
    public void release() {
        super.release();
        // After release, target is null; the callbacks below then throw NullPointerException,
        // which they catch and ignore.
        target = null;
    }
    //
    protected PlotController target;
    @Override
    public void setEnabled(boolean state) {
        try {
            // Enabled state is forwarded as is; every other change only schedules a reinit of the
            // target plot.
            target.setActive(state); 
        }
        catch(NullPointerException npe) {
            // in case watcher not closed
            // before source detaches...
        }
    }
    //
    @Override
    public void setUnitSystem(int newSystem) {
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
    public void clearAll() {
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
    public void setDescription(String descr) {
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
    public void setUnits(String units) {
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
