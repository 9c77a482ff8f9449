/*
 * SCS storm event that takes a hydrograph array, skips its first entry and writes the rest into
 * the incremental series. The values are trimmed or zero-padded to the series length before the
 * base processing runs. Depth computation is not offered here and returns -1.
 */
package hms.model.met.gridded;

import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;

import java.io.PrintWriter;

/**
 * SCS storm precipitation event.
 */
@Deprecated
public class ScsStormData extends PrecipEvent {
    public ScsStormData(int subbasinIndex, SubbasinMet subbasin) {
        super(subbasinIndex, subbasin);
    }

    public ScsStormData(ScsStormData that, SubbasinMet subbasin) {
        super(that, subbasin);
    }

    @Override
    public MetComponentType getComponentType() {
        return MetComponentType.SCS_STORM;
    }

    /**
     * Get precip type
     */
    @Override
    public PrecipMethodType getType() {
        return PrecipMethodType.SCS_STORM;
    }

    /**
     * Copies the values after the first entry into the incremental series.
     *
     * @param data    
     * @param length  
     */
    public int setHydrographData(double[] data, int length) {
        int targetIndex;
        int dataIndex;
        double[] boxValues;
        int boxLength;
        int ii;

        resetState();
        
        boxLength = this.getIncrementalSeries().getLength();
        boxValues = new double[boxLength];

        targetIndex = 0;
        // Only length - 1 values follow the first entry, and the count is capped at the series
        // length. With length 5 and a 3-value series, data[1..3] are copied. With length 3 and a
        // 5-value series, data[1] and data[2] are copied and slots 2 to 4 are zeroed.
        dataIndex = length - 1;
        if (boxLength < dataIndex) {
            dataIndex = boxLength;
        }
        for (ii = 0; ii < dataIndex; ++ii) {
            boxValues[targetIndex] = data[ii + 1];
            ++targetIndex;
        }
        // Anything remaining gets zeroed
        if (boxLength > dataIndex) {
            for (ii = targetIndex; ii < boxLength; ++ii) {
                boxValues[targetIndex] = 0.0;
                ++targetIndex;
            }
        }

        getIncrementalSeries().setValues(boxValues);

        super.process();
        return 0;
    }

    @Override
    public int computeDepths(double dParm) {
        return -1;
    }

    @Override
    public synchronized int writeLastModified(PrintWriter pw) {
        int result;

        result = super.writeLastModified(pw);
        if (result != 0) {
            return result;
        }

        return 0;
    }
}
