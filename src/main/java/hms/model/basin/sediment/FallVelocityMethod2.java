package hms.model.basin.sediment;

import hms.ErrorDestination;
import hms.ErrorLevel;

import java.util.List;

import hms.util.ParsedLine;

/**
 * <code>FallVelocityMethod2</code> limits the deposition by the fall velocity.
 * 
 * 
 * @see DepositionLimitMethod
 */
public class FallVelocityMethod2 extends DepositionLimitMethod
{
    /**
     * Default constructor
     * 
     * @param owner
     *            Owner of this object
     */
    public FallVelocityMethod2(DepositionContext owner)
    {
        super(owner);
    }

    /**
     * Return the type of this method
     * 
     * @return Type of deposition limit method
     */
    @Override
    public DepositionLimit getMethodType()
    {
        return DepositionLimit.FALL_VELOCITY;
    }

    /**
     * Report an error if the fall velocity method is not specified.
     * 
     * @return Number of errors found
     */
    @Override
    public int getIndex()
    {
        int errorCount = 0;
        Object[] args = new Object[0];
        // Counts one error, message 43780, when no fall velocity method was chosen.
        if (getContext().getFallVelocityMethod().equals(FallVelocityMethod.UNSPECIFIED))
        {
            getContext().getMessageHandler().addMessage(43780, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        return errorCount;
    }

    /**
     * Do nothing because there is no associating "parameter record" for this
     * object.
     * 
     * @param index
     *            Parameter File index
     */
    @Override
    public void setIndex(final int index)
    {
    }

    /**
     * Do nothing because there is no associating "parameter record" for this
     * object.
     * 
     * @param records
     *            Records
     */
    @Override
    public void readParameters(final List<ParsedLine> records)
    {
    }

    /**
     * Compute the deposition
     * 
     * @param size
     *            Size of deposition
     * @param elem
     *            Element Reference
     * @param inflow
     *            Inflow to the element
     * @return Computed deposition
     */
    @Override
    public double computeDeposition(final double size, final GrainSize elem, final double inflow)
    {
        double grainSize = elem.getGeometricMean();
        double settlingFactor = settlingFactor(grainSize);
        // The ratio is capped at 1, so the deposition never exceeds size. For example, a fall
        // velocity of 0.02, an inflow of 10 and a factor of 0.1 give 2, which is capped to 1, so
        // the deposition equals size.
        return Math.min(getContext().getFallVelocity(grainSize) * inflow / settlingFactor, 1.0f) * size;
    }

    /**
     * Divide the basin's alpha by a factor chosen from the grain size.
     */
    private double settlingFactor(final double grainSize)
    {
        double settlingFactor;
        // The flow depth of the reach's current subreach, m.
        double alpha = getContext().getDepth();
        // Grain sizes under 0.125 use alpha itself; from 0.125 to under 0.25 alpha is divided by
        // 2.50; from 0.25 up it is divided by 11.24. For example, alpha 5 with grain size 0.3
        // gives about 0.445.
        if (grainSize < 0.125)
        {
            settlingFactor = alpha / 1;
        }
        else if (grainSize < 0.25)
        {
            settlingFactor = alpha / 2.50;
        }
        else
        {
            settlingFactor = alpha / 11.24;
        }
        return settlingFactor;
    }
}
