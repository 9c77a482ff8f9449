package hms.model.basin.routing;

import hec.heclib.dss.HecDataConversion;

import hms.model.data.math.NonMonotonicLinearInterpolator;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

class RatingTable
{
    /**
     * Values are converted only when nUnits is 1; any other unit code leaves them unscaled.
     */
    private double[] auxValues;
    private double[] xValues;
    private double[] yValues;
    private double[] yValues2;
    private UnivariateFunction outflowInterpolator;
    private UnivariateFunction secondaryInterpolator;

    private double lowerValue;
    private double upperValue;

    /**
     * Create an empty rating table
     */
    RatingTable (String sInfo)
    {
    }

    /**
     * Set the auxiliary values for the XY Pair
     */
    private void setAuxValues(float[] values, int nUnits)
    {
        double dMult = 1.0;
        if(nUnits == 1)
        {
            dMult = HecDataConversion.conversionFactor(200, 100);
        }

        auxValues = new double[values.length];
        for(int i = 0; i < values.length; i++)
        {
            auxValues[i] = values[i] * dMult;
        }
    }

    /**
     * Set the X values for the XY Pair
     * @param xData X values
     */
    private void setXValues(float[] xData, int nUnits)
    {
        double dMult = 1.0;
        if(nUnits == 1)
        {
            dMult = HecDataConversion.conversionFactor(220, 120);
        }

        xValues = new double[xData.length];
        for(int i = 0; i < xData.length; i++)
        {
            xValues[i] = xData[i] * dMult;
        }

        // Invalidate the interpolator
        outflowInterpolator = null;
        secondaryInterpolator = null;
    }

    /**
     * Set the Outflow values for the XY Pair
     */
    final void setYValues(float[] yData, int nUnits)
    {
        double dMult = 1.0;
        if(nUnits == 1)
        {
            dMult = HecDataConversion.conversionFactor(210, 110);
        }

        yValues = new double[yData.length];
        for(int i = 0; i < yData.length; i++)
        {
            yValues[i] = yData[i] * dMult;
        }

        // Invalidate the interpolator
        outflowInterpolator = null;
    }

    /**
     * Set the other yvalues for the XY Pair
     */
    final void setYValues2(float[] yData, int nUnits)
    {
        double dMult = 1.0;
        if(nUnits == 1)
        {
            dMult = HecDataConversion.conversionFactor(210, 110);
        }

        yValues2 = new double[yData.length];
        for(int i = 0; i < yData.length; i++)
        {
            yValues2[i] = yData[i] * dMult;
        }

        // Invalidate interpolator
        secondaryInterpolator = null;
    }

    /**
     * Get the lower bounds for a range
     */
    final double getLowerValue()
    {
        return lowerValue;
    }

    /**
     * Set the lower bounds for a range
     */
    private void setLowerValue(double value, int nUnits)
    {
        double dMult = 1.0;
        if(nUnits == 1)
        {
            dMult = HecDataConversion.conversionFactor(200, 100);
        }

        lowerValue = value * dMult;
    }

    /**
     * Get the upper bounds for a range
     */
    final double getUpperValue()
    {
        return upperValue;
    }

    /**
     * Set the upper bounds for a range
     */
    private void setUpperValue(double value, int nUnits)
    {
        double dMult = 1.0;
        if(nUnits == 1)
        {
            dMult = HecDataConversion.conversionFactor(200, 100);
        }

        upperValue = value * dMult;
    }

    /**
     * Get the first x value
     */
    final double getFirstX()
    {
        // Throws if xValues is unset or empty.
        return xValues[0];
    }

    /**
     * Get the last x value
     */
    final double getLastX()
    {
        return xValues[xValues.length - 1];
    }

    /**
     * Interpolate the outflow for the x value specified
     */
    final double interpolateOutflow(double xvalue)
    {
        // The interpolator is built lazily and reused until a setter clears it, so X and Y must be
        // set, with matching lengths, before the first call.
        if(outflowInterpolator == null)
        {
            // Interpolate the values
            UnivariateInterpolator interp = new NonMonotonicLinearInterpolator();
            outflowInterpolator = interp.interpolate(xValues, yValues);
        }

        // Clamp out of bounds data to the end values
        if(xvalue < xValues[0])
        {
            return yValues[0];
        }

        if(xvalue > xValues[xValues.length - 1])
        {
            return yValues[yValues.length - 1];
        }

        return outflowInterpolator.value(xvalue);
    }

    /**
     * Interpolate the secondary values for a specified x value
     */
    final double interpolateSecondary(double xvalue)
    {
        // Built from xValues and yValues2 in the same way; yValues2 must have the same length as
        // xValues.
        if(secondaryInterpolator == null)
        {
            // Interpolate the values
            UnivariateInterpolator interp = new NonMonotonicLinearInterpolator();
            secondaryInterpolator = interp.interpolate(xValues, yValues2);
        }

        // Clamp out of bounds data to the end values
        if(xvalue < xValues[0])
        {
            return yValues2[0];
        }

        if(xvalue > xValues[xValues.length - 1])
        {
            return yValues2[yValues2.length - 1];
        }

        return secondaryInterpolator.value(xvalue);
    }
}
