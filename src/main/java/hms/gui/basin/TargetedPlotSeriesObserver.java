package hms.gui.basin;

import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

//------------------------------------------------------------------
// A special purpose observer, set up so that listener can be 
// revoked.
//------------------------------------------------------------------
class TargetedPlotSeriesObserver
    extends PairedDataView
{
    /**
     * Forwards changes of the observed paired data or annual pattern to target. Clearing target on
     * detach is what lets the listener be revoked.
     */
    final PlotController owner;
    //
    public TargetedPlotSeriesObserver(PlotController owner, PlotController target, DataObserver pairedData) {
        super(pairedData);
        this.owner = owner;
        this.target = target;
    }
    //
    public TargetedPlotSeriesObserver(PlotController owner, PlotController target, AnnualPatternData pattern) {
        super(pattern);
        this.owner = owner;
        this.target = target;
    }
    //
    @Override
    public void detach() {
        super.detach();
        // After detach, target is null; the callbacks below then throw NullPointerException, which
        // they catch and ignore.
        target = null;
    }
    //
    protected PlotController target;
    @Override
    public void setEnabled(boolean state) {
        try {
            // Enabled state is forwarded as is; every other change only schedules a full reinit of
            // the target plot.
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
