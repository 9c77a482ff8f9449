/*
 * Presents one subbasin's precipitation as an interpolated event while forwarding the work to an
 * inner PrecipEvent chosen by setGridMode: a GriddedPrecipitation for true, an ArrayPrecipGage for
 * false. DSS path parts and the time window are stored here as well as passed on, so the current
 * delegate gets the last values whichever order they and setGridMode are called in. The read-only,
 * writable and series queries fall back to the base class until a delegate exists. The other
 * delegating methods need setGridMode first.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecTime;

import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.SubbasinMet;
import hms.model.met.interpolation.ValueListener;

import java.time.LocalDateTime;

/**
 * This class is a SwitchableGage whose delegate is initially null but will eventually be set to an ArrayPrecipGage or GriddedPrecipitation.
 */
public class SwitchableMetGage extends PrecipEvent implements ValueListener {

private PrecipEvent delegate;
    
    /**
     * These hold the last DSS path parts for setGridMode to replay; a non-null keyOne marks that a
     * path was set.
     */
    private String keyOne = null;
    private String keyTwo = null;
    private String keyThree = null;
    
    /**
     * This holds the last time window; a non-null startDate marks it as set.
     */
    private LocalDateTime startDate = null;
    private LocalDateTime endDate = null;
    private int intervalCount = 0;

    /**
     * Creates an instance without a delegate; the delegate is created by setGridMode.
     */
    public SwitchableMetGage(int decimals, SubbasinMet owner) {
        super(decimals, owner);

    }

    /**
     * Copy Constructor
     */
    public SwitchableMetGage(PrecipEvent other, SubbasinMet owner) {
        super(other, owner);

        // Only a SwitchableMetGage source has a delegate to copy. A delegate that is not an
        // ArrayPrecipGage is copied as a GriddedPrecipitation, and a null delegate stays null. The
        // stored path parts and window are not copied.
        if (other instanceof SwitchableMetGage) {
            PrecipEvent dlgt = ((SwitchableMetGage) other).delegate;
            if (dlgt != null) {
                if (dlgt instanceof ArrayPrecipGage) {
                    this.delegate = new ArrayPrecipGage((ArrayPrecipGage) dlgt, owner, owner.getMetModel().getDataContext());
                } else {
                    this.delegate = new GriddedPrecipitation((GriddedPrecipitation) dlgt, owner);
                }
            }

        }
    }

    @Override
    public boolean isReadOnly() {
        if (delegate == null) {
            return super.isReadOnly();
        } else {
            return delegate.isReadOnly();
        }
    }

    @Override
    public boolean isWritable() {
        if (delegate == null) {
            return super.isWritable();
        } else {
            return delegate.isWritable();
        }
    }

    /**
     * Gets the enum that identifies the method type this instance represents.
     *
     * @return INTERPOLATED
     */
    @Override
    public PrecipMethodType getType() {
        // Reported regardless of which delegate is active.
        return PrecipMethodType.INTERPOLATED;
    }

    /**
     * Requires a delegate, so setGridMode must run first; the same holds for computeDepths,
     * getValueAt and fillSeries.
     */
    @Override
    public void applyInterval() {
        delegate.applyInterval();
    }

    @Override
    public int computeDepths(double value) {
        return delegate.computeDepths(value);
    }

    @Override
    public double getValueAt(TimeStep step) {
        return delegate.getValueAt(step);
    }

    @Override
    public HecTime getLastModified() {
        // Takes the later of this event's time and the subbasin's. If the basin was modified after
        // the event, the basin's time is copied into the returned value. A null basin or null
        // basin time leaves the event's own time.
        HecTime lastModified = super.getLastModified();
        Subbasin owner = ((SubbasinMet)getOwner()).getBasin();
        if (owner != null) {
            HecTime last = owner.getLastModifiedTime();
            if (last != null && last.greaterThan(lastModified)) {
                lastModified.set(last);
            }
        }
        return lastModified;
    }

    @Override
    public void fillSeries(int startingIndex) {
        delegate.fillSeries(startingIndex);
    }

    @Override
    public void setDssPath(String pn, String dp, String w) {
        // Stored even without a delegate so that setGridMode can pass them on later.
        keyOne = pn;
        keyTwo = dp;
        keyThree = w;

        if (delegate != null) {
            delegate.setDssPath(pn, dp, w);
        }
    }

    @Override
    public void setTimeWindow(LocalDateTime firstTS, LocalDateTime lastTS, int finalIndex) {
        startDate = firstTS;
        endDate = lastTS;
        intervalCount = finalIndex;

        if (delegate != null) {
            delegate.setTimeWindow(firstTS, lastTS, finalIndex);
        }
    }
    
    /**
     * Each call replaces the delegate with a new one, dropping any values an earlier
     * ArrayPrecipGage held.
     */
    public void setGridMode(boolean b) {
        SubbasinMet owner = (SubbasinMet) getOwner();
        if (b) {
            delegate = new GriddedPrecipitation(getUnitSystem(), owner);
        } else {
            delegate = new ArrayPrecipGage(owner, getUnitSystem(), owner.getMetModel().getDataContext());
        }
        // The new delegate inherits this event's last-modified time, then any stored path and
        // window.
        delegate.setLastModified(getLastModified());

        if (keyOne != null) {
            delegate.setDssPath(keyOne, keyTwo, keyThree);
        }

        if (startDate != null) {
            delegate.setTimeWindow(startDate, endDate, intervalCount);
        }
    }

    @Override
    public SimulationTimeSeries getIncrementalSeries() {
        // Before setGridMode the base class's own series is returned, afterwards the delegate's.
        if (delegate == null) {
            return super.getIncrementalSeries();
        } else {
            return delegate.getIncrementalSeries();
        }
    }

    @Override
    public SimulationTimeSeries getCumulativeSeries() {
        if (delegate == null) {
            return super.getCumulativeSeries();
        } else {
            return delegate.getCumulativeSeries();
        }
    }

    public PrecipEvent getDelegate(){
        return delegate;
    }

    @Override
    public void setValue(int index, float value) {
        // Values written here are what the array delegate's findGage and loadGageData later read.
        // With a gridded or missing delegate the value is discarded.
        if (delegate instanceof ArrayPrecipGage) {
            ((ArrayPrecipGage) delegate).values.set(index, value);
        }
    }

    @Override
    public void clearAt(int index) {
        // Only an array delegate has a value container to resize; otherwise nothing happens.
        if (delegate instanceof ArrayPrecipGage) {
            ((ArrayPrecipGage) delegate).values.setSize(index);
        }
    }

}
