package hms.util;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

/**
 * Utility class for creating HecTimeArray and HecDoubleArray using the varargs technique.
 */
public class HecArrays {
    
    /**
     * Converts a variable number of HecTime objects to a HecTimeArray.
     *
     * @param times The HecTime objects to be converted.
     * @return A HecTimeArray containing the provided HecTime objects.
     */
    public static HecTimeArray toHecTimeArray(HecTime... times) {
        // Array length follows the varargs count; passing no arguments yields an empty array.
        HecTimeArray hecTimeArray = new HecTimeArray(times.length);
        
        for (int i = 0; i < hecTimeArray.numberElements(); i++) {
            hecTimeArray.set(i, times[i]);
        }
        
        return hecTimeArray;
    }
    
    /**
     * Converts a variable number of HecDouble objects to a HecDoubleArray.
     *
     * @param hecDoubles The HecDouble objects to be converted.
     * @return A HecDoubleArray containing the provided HecDouble objects.
     */
    public static HecDoubleArray toHecDoubleArray(HecDouble... hecDoubles) {
        // The array precision is the largest precision of any element, so no element loses
        // displayed decimals.
        int precision = 0;
        HecDoubleArray hecDoubleArray = new HecDoubleArray(hecDoubles.length);
        
        for (int i = 0; i < hecDoubleArray.numberElements(); i++) {
            // A null element throws NullPointerException.
            precision = Math.max(hecDoubles[i].precision(), precision);
            hecDoubleArray.set(i, hecDoubles[i]);
        }
        
        hecDoubleArray.setPrecision(precision);
        
        return hecDoubleArray;
    }
    
}
