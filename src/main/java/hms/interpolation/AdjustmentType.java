/*
 * Lists the adjustment kinds with their display labels and reports which ones a model method may
 * use. Precipitation methods allow bias, air temperature methods allow lapse, and every method
 * allows NONE, which comes first in each returned array.
 */
package hms.interpolation;

import hms.Messages;
import hms.model.ModelMethod;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.temperature.AirTemperatureType;

public enum AdjustmentType
{
    LAPSE(Messages.getText("LapseAdjustment")),
    BIAS(Messages.getText("BiasAdjustment")),
    NONE(Messages.getText("NoAdjustment"));

    private final String label;

    AdjustmentType(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return label;
    }

    /**
     * A new array is built on each call, so changing it does not affect later results.
     */
    public static AdjustmentType[] supportedTypes(ModelMethod modelMethod)
    {
        if (modelMethod instanceof PrecipMethodType)
        {
            return new AdjustmentType[] {NONE, BIAS};
        }
        else if (modelMethod instanceof AirTemperatureType)
        {
            return new AdjustmentType[] {NONE, LAPSE};
        }
        else
        {
            return new AdjustmentType[] {NONE};
        }
    }
}
