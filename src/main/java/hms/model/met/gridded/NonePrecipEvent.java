/*
 * Supplies the event for the no-precipitation method. It reports type NONE_PRECIP and returns 0
 * from computeDepths for any duration. getTime returns a new HecTime on each call, and both
 * constructors pass straight to the PrecipEvent base.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecTime;

import hms.model.met.SubbasinMet;

/** Event of the no-precipitation method; its depth is always zero.
 */
public class NonePrecipEvent extends PrecipEvent {
 
    public NonePrecipEvent(int unitSystem, SubbasinMet subbasin) {
        super(unitSystem, subbasin);       
    }
    public NonePrecipEvent(NonePrecipEvent old,  SubbasinMet subbasin) {
        super(old, subbasin);
    }

    @Override public PrecipMethodType getType() {
        return PrecipMethodType.NONE_PRECIP;
    }
    @Override public int computeDepths(double duration) {
        return 0;
    }
    @Override public HecTime getTime() {
        return new HecTime(10);        
    }
    
}
