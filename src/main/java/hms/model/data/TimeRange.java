/*
 * Holds a start and end HecTime in private final fields that only the constructors set, and its
 * getters hand out new HecTime objects. Ranges are ordered by start time, then by end time. equals
 * and hashCode both rest on the two times, so ranges with equal times agree in hash-based
 * collections, and compareTo delegates to compareRange.
 */
package hms.model.data;

import hec.heclib.util.HecTime;

import java.util.Objects;

public class TimeRange implements Comparable{

    private final HecTime startTime;
    private final HecTime endTime;

    /**
     * Class Constructor.
     */
    public TimeRange(){
        startTime = new HecTime();
        endTime = new HecTime();
    }

    public TimeRange(HecTime startTime, HecTime endTime){
        // Stores new HecTime objects built from the arguments, not the argument objects
        // themselves.
        this.startTime = new HecTime(startTime);
        this.endTime = new HecTime(endTime);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }
        try{
            TimeRange tr = (TimeRange)obj;
            // The cast to Object makes the call bind to equals(Object) rather than to any HecTime
            // overload.
            if(!((Object) startTime).equals(tr.startTime)){
                return false;
            }
            if(!((Object) endTime).equals(tr.endTime)){
                return false;
            }
        }catch(ClassCastException e){
            // A non-TimeRange argument falls back to Object identity.
            return super.equals(obj);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTime, endTime);
    }


    /**
     * Start time decides first and end time breaks ties: [1,5] against [1,3] gives 1, and [0,9]
     * against [1,3] gives -1.
     */
    public int compareRange(TimeRange o) {
        int result = 0;  // equals
        // check start times
        if (this.startTime.equalTo(o.startTime) && this.endTime.equalTo(o.endTime)) {
            result = 0; // equals
        } else if (this.startTime.lessThan(o.startTime)) {
            result = -1;  // less than
        } else if (this.startTime.greaterThan(o.startTime)) {
            result = 1;   // greater than
        } else if (this.startTime.equalTo(o.startTime) && this.endTime.lessThan(o.endTime)) {
            result = -1;
        } else if (this.startTime.equalTo(o.startTime) && this.endTime.greaterThan(o.endTime)) {
            result = 1;   // end time is greater than other's.
        }
        return result;
    }

    /**
     * @return a copy of the start time of this instance.
     */
    public HecTime getStartTime(){
        return new HecTime(startTime);
    }

    /**
     * @return a copy of the end time of this instance.
     */
    public HecTime getEndTime(){
        return new HecTime(endTime);
    }

    @Override
    public int compareTo(Object o) {
        // A non-TimeRange argument throws ClassCastException from this cast.
        return compareRange((TimeRange) o);
    }
}
