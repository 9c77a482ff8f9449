/*
 * Provides the no-precipitation method, which reports itself as neither active nor distributed and
 * produces NonePrecipEvent objects for subbasins. createSeries builds a new event stamped with
 * this method's time. copyEvent and createComputedSeries copy an existing event and rename it
 * after the subbasin, ignoring the data context.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecTime;

import hms.model.data.DataContext;
import hms.model.data.DataSource2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;

/** Precipitation method of type NONE_PRECIP; its events carry no precipitation. 
 */
public class NonePrecipMethod extends PrecipMethod {
    NonePrecipMethod(MetModel w) {
        super(w);       
    }
    @Override public PrecipMethodType getMethodType() {
        return PrecipMethodType.NONE_PRECIP;
    }
    @Override public boolean isActive() {
        return false;
    }
    @Override public boolean isDistributed() {
        return false;
    }
    /** {@inheritDoc}
     * <br>The Event object returned will be a PrecipEvent subclass.
     */    
    @Override
    public synchronized PrecipEvent createSeries(SubbasinMet subbasin) {
        PrecipEvent event = new NonePrecipEvent(getUnitSystem(), subbasin);
        event.setTime(getTime());
        return event;
    }
    
    public synchronized PrecipEvent copyEvent(PrecipEvent old,
        SubbasinMet subbasin) {
        // The cast throws ClassCastException unless old is a NonePrecipEvent, so only events made
        // by this method may be passed in.
        PrecipEvent e = new NonePrecipEvent((NonePrecipEvent)old, subbasin);
        e.setName(subbasin.getName());
        return e;
    }
    
    @Override
    public PrecipEvent createComputedSeries(PrecipEvent old,
            SubbasinMet subbasin, DataContext context) {
        return copyEvent(old, subbasin);
    }
    @Override
    public void setLocation(DataSource2 newLocation) {
        //nothing to do
    }    
    @Override
    public HecTime getTime() {
        // Each call builds a new HecTime object, so a caller that changes it does not affect the
        // next call.
        return new HecTime(10);
    }
}
