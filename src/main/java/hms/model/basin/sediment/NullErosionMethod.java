/*
 * Erosion method that does no work. Its limit is NONE, its iteration count is fixed at zero, its
 * inputs are ignored, and it returns one constant erosion value.
 */
package hms.model.basin.sediment;

import hms.util.ParsedLine;

import java.util.List;

/**
 * Pseudo implementation of <code>ErosionMethod</code>.
 *
 * 
 * @see ErosionMethod
 */
public class NullErosionMethod extends ErosionMethod
{
    /**
     * Constructor
     */
    public NullErosionMethod()
    {
    }

    /**
     * Copies nothing because the class has no state of its own, so the inherited owner stays null.
     */
    public NullErosionMethod(final NullErosionMethod other)
    {
    }

    /*
     * (non-Javadoc)
     * @see hms.model.basin.sediment.ErosionMethod#getLimitMethod()
     */
    @Override
    public ErosionLimit getLimitMethod()
    {
        return ErosionLimit.NONE;
    }

    /*
     * (non-Javadoc)
     * @see hms.model.basin.sediment.ErosionMethod#getIterationCount()
     */
    @Override
    public int getIterationCount()
    {
        return 0;
    }
    
    /*
     * (non-Javadoc)
     * @see hms.model.basin.sediment.ErosionMethod#setIterationCount(int)
     */
    @Override
    public void setIterationCount(int count)
    {
        // The count is discarded, so getIterationCount still returns 0 after this call.
        return;
    }

    /*
     * (non-Javadoc)
     * @see hms.model.basin.sediment.ErosionMethod#setInputs(java.util.List)
     */
    @Override
    public void setInputs(List<ParsedLine> records)
    {
    }

    /*
     * (non-Javadoc)
     * @see hms.model.basin.sediment.ErosionMethod#computeErosion(double, double, double)
     */
    @Override
    public double computeErosion(double rainfall, double inflow, double prov)
    {
        // Returns the same value for any rainfall, inflow and prov.
        return 1.0E20;
    }
}
