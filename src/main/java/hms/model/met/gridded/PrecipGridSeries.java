package hms.model.met.gridded;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Hypothetical storm precipitation for a subbasin with its own storm depth.
 */
public class PrecipGridSeries extends PrecipEvent {


    /**
     * The single parameter associated with this model.
     */
    private final ModelParameter parameter;

    /**
     * A static instance of the default parameter for this method.
     */
    private static final ModelParameter DEFAULT_PARAMETER
            = new ModelParameter(SubbasinParameter.SUBBASIN_STORM_DEPTH,
                    new ParameterValue(0.0, 5000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));

    /**
     * Create the instance to be contained within the ModelParameter wrapper.
     * @param decimals to be included on the display.
     * @param parent the owning subbasin.
     */
    public PrecipGridSeries(int decimals, SubbasinMet parent) {
        super(decimals, parent);
        parameter = new ModelParameter(DEFAULT_PARAMETER, decimals);
    }

    /**
     * Copy constructor
     */
    public PrecipGridSeries(PrecipGridSeries other, SubbasinMet owner) {
        super(other, owner);

        parameter = new ModelParameter(other.parameter);
    }

    /**
     * Returns the precipitation method of this instance.
     */
    @Override
    public PrecipMethodType getType() {
        return PrecipMethodType.HYPOTHETICAL_STORM;
    }

    /**
     * Not supported.
     */
    @Override
    public int computeDepths(double value) {
        throw new UnsupportedOperationException();
    }
    
    public int shiftValues(double[] values, int delay) {
        resetState();
        int nValues = getIncrementalSeries().getStepCount(); //store length
        int startReference = delay - 1; //first reference in a 0 based indexed array
        double[] modifiedValues = new double[nValues]; //create new array to hold all values
        int numToPad;
        
        if (nValues < startReference) {
            numToPad = nValues;
        } else {
            numToPad = startReference;
        }
        // numToPad is negative when delay is 0 or less, and System.arraycopy would throw on a
        // negative length.
        if (numToPad >= 0) {
            System.arraycopy(values, 1, modifiedValues, 0, numToPad);
        }
        if (nValues > numToPad) {
            for (int i = Math.max(numToPad, 0); i < nValues; i++) {
                modifiedValues[i] = 0.0; //finish out the padding
            }
        }
        getIncrementalSeries().setValues(modifiedValues); //update values
        super.process();
        return 0;

    }
    
    /** Fills the series with the storm's step depths: the count values after slot 0. */
    public int fillValues(double[] values, int count) {
        return shiftValues(values, count);
    }

    synchronized public ParameterValue getDepth() {
        return new ParameterValue(parameter.getParams());
    }

    synchronized public void setDepth(HecDouble depth) {
        updateValue(parameter, depth);
    }

    synchronized public void setDepthFromText(String depthAsText) {
        updateValueFromText(parameter, depthAsText);
        
    }

    @Override
    protected void valueChanged(Parameter<?> parameter) {
        notifyBasinListeners();
    }

    public void loadParameters(List<ParsedLine> lines) {
        // The flag is cleared before the scan and set to true after it, so the instance ends
        // modified whether or not a depth line was found.
        setModified(false);
        ParameterValue depth = new ParameterValue();
        for (ParsedLine l : lines) {
            SubbasinParameter par = SubbasinParameter.fromName(l.key);
            // Only the first unused line with the depth key is applied. Marking it used lets other
            // readers skip it, and later duplicates are ignored.
            if (!l.used && par == SubbasinParameter.SUBBASIN_STORM_DEPTH) {
                depth.setValue(l.value, 2);
                this.setDepth(depth.toHecDouble());
                l.used = true;
                break;
            }
        }
        setModified(true);
    }
    
    /**
     * Counts the depth errors when the hypothetical storm uses a variable depth per subbasin.
     *
     * @return the number of errors found
     */
    @Override
    public int getMaxCount() {
        int error = 0;
        // The cast assumes the met model's hypothetical storm method is a HypotheticalStorm.
        HypotheticalStorm owner = (HypotheticalStorm)getOwner().getMetModel().getMethod((ModelMethod) PrecipMethodType.HYPOTHETICAL_STORM);
        // Depth is only checked when the storm takes its depth per subbasin. Otherwise this
        // subbasin contributes no errors.
        if (!owner.isVariableDepthPoint()) {
            return 0;
        }
        if (!isValidSeries()) {
            error++;
        }
        // The count is at most 1, because validate stops at the first problem.
        return error;
    }

    /**
     * Checks the depth and reports an error if it is missing or invalid.
     *
     * @return true if the depth is valid.
     */
    private boolean isValidSeries() {
        // A missing value is reported before a bad status, and only one of the two is ever
        // reported.
        ParameterValue depth = getDepth();
        if (!depth.hasValue()) {
            report(23430, new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }

        // Any nonzero status counts as invalid.
        if (depth.getStatus() != 0) {
            report(23431, new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }
        return true;
    }


    
    @Override
    public synchronized void setOrder(int order) {
        // The depth's display decimals follow the order value given here.
        parameter.setDecimals(order);
        super.setOrder(order);
    }

    @Override
    public synchronized int writeLastModified(PrintWriter pw) {
        // A nonzero count from the superclass is returned unchanged, and the depth summary is then
        // not written.
        int count = super.writeLastModified(pw);
        if (count != 0) {
            return count;
        }
        parameter.writeSummary(pw);
        return 0;
    }
}
