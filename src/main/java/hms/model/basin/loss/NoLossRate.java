/*
 * Implements the "None" loss method, under which a subbasin loses nothing. Its parameter lists are
 * empty, every reported value is zero, validate returns 0 and state saving does nothing.
 * readParameters consumes the file's loss block when the method name read is the none method, and
 * otherwise passes the records to processRecords. During a run, prepare supplies a fresh
 * accumulator, while accumulateStep and prepareStep keep and record a storage total that record's
 * reset of the initial abstraction holds at zero.
 */
package hms.model.basin.loss;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.DefaultOption;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class NoLossRate extends HydrologyEvent implements BasinSimulation
{
    public NoLossRate(Subbasin subbasin)
    {
        super(subbasin);
        // Starts with an undefined parameter holding an empty value; the copy constructor does not
        // set this parameter itself.
        lossParameter = new ModelParameter(DefaultOption.UNDEFINED, new ParameterValue());
    }

    public NoLossRate(NoLossRate nlr, Subbasin newOwner)
    {
        super(nlr, newOwner);
    }

    @Override
    public void update()
    {

    }

    @Override
    public LossMethod getLossRateType()
    {
        return LossMethod.LOSS_RATE_NONE;
    }

    @Override
    public void prepare()
    {
        // A new accumulator each time, so sums from an earlier run are not carried into this one.
        accumulator = new BasinAccumulatorBase(this);
    }

    @Override
    public int validate()
    {
        return 0;
    }

    @Override
    public void saveState(TreeNode newParent)
    {
    }

    @Override
    public void loadState(TreeNode oldParent)
    {
    }

    @Override
    public int printSummary(PrintWriter pwriter)
    {
        // A nonzero code from the common summary is returned as is, and the closing line is then
        // not printed.
        int errorCode = super.printSummary(pwriter);
        if(errorCode != 0) return errorCode ;

        pwriter.println("  End Loss:");

        return 0 ;
    }

    @Override
    public int readParameters(String version, List<ParsedLine> unusedRecords)
    {
        // The version text is looked up as an internal method name, and an unknown name becomes
        // UNSPECIFIED_LOSS_RATE.
        setLossRateType(LossMethod.fromInternalName(version)) ;
        if(getLossRateTypeField().equals(getLossRateType()))
        {
            // Mark the records of the loss block as used
            for(ParsedLine temp : unusedRecords)
            {
                // Only unused records are examined: each Loss record is marked, and the first
                // EndLoss is marked and ends the scan, so records after the block stay for other
                // readers.
                if(temp.used) continue ;

                if(temp.key.compareToIgnoreCase("Loss") == 0)
                {
                    temp.used = true ;
                }
                else if(temp.key.compareToIgnoreCase("EndLoss") == 0)
                {
                    temp.used = true ;
                    break ;
                }
            }

            setUpdating(true) ;
            return 0 ;
        }

        // Any other method name sends the records to the common processing instead; both paths
        // return 0.
        processRecords(unusedRecords) ;
        return 0 ;
    }

    @Override
    public boolean applyProperties(List<ParsedLine> unusedRecords)
    {
        return false;
    }

    @Override
    public boolean isDefined()
    {
        return false ;
    }

    @Override
    public void copyFrom(HydrologyEvent he)
    {

    }

    @Override
    public void reinitialize()
    {
        super.reinitialize() ;
    }

    /**
     * Warns when a loss rate method other than this one (and not unspecified)
     * is set while the simulation is active.
     * @param activeSimulation whether the simulation is active
     */
    @Override
    public void setSimulating(boolean activeSimulation)
    {
        // Warns only while a run is active and the stored method type is neither none nor
        // unspecified, naming that method and the basin; nothing else changes.
        if(activeSimulation && (!getLossRateTypeField().equals(
                getLossRateType()) &&
                !getLossRateTypeField().equals(LossMethod.UNSPECIFIED_LOSS_RATE)))
        {
            logError(40922, new Object[]{getLossRateTypeField().getDisplayName(),
                getBasin().getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST) ;
        }
    }

    @Override
    public double getStorageValue() {
        return 0.0;
    }

    @Override
    public double getOutputValue() {
        return 0.0;
    }

    @Override
    public double getSurfaceValue() {
        return 0.0;
    }

    @Override
    public double getCurrentValue() {
        return 0.0;
    }

    @Override
    public void clear() {
        storage = 0;
    }

    @Override
    public void accumulateStep() {
        // Adds the pervious share of the initial abstraction: with initialAbstraction 0.5 and
        // imperviousFraction 0.2, storage grows by 0.4. Because record sets initialAbstraction to
        // 0, later steps add nothing until it is set again.
        storage += initialAbstraction * (1-imperviousFraction);
    }

    @Override
    public void prepareStep(TimeStep currentTime) {
        // Writes the running storage total into the storage series for this step; clear resets
        // that total to 0.
        getStorageSeries().record(currentTime, storage);
    }

    @Override
    public void snapshot() {

    }

    @Override
    public void restoreState() {
    }

    @Override
    public void resetState() {
    }

    @Override
    @JsonIgnore
    public boolean isReady() {
        return true;
    }

    @Override
    public void setInitialValue(double precip) {

    }

    @Override
    public int computeRate(double infiltrationTime, double infiltrationRate) {
        return 0;
    }

    @Override
    public int record(LocalDateTime currentTime, double precipRate,
            double timeInMin) {
        initialAbstraction = 0;
        return 0;
    }

    @Override
    public int checkLimit(double surfaceWaterDepth) {
        ratio = 0;
        return 0;
    }

    @Override
    protected void notifyParameterChange(Parameter<?> newState) {
        // Parameter changes go straight to the common state-change handling, while additions and
        // removals are ignored.
        super.onStateChange(newState);
    }

    @Override
    protected void onParameterRemoved(Parameter<?> oldState) {
    }

    @Override
    protected void onParameterAdded(Parameter<?> newState) {
    }


    @Override
    public List<ModelParameter> getDisplayParameters() {
        return new ArrayList<ModelParameter>();
    }

    @Override
    public List<ModelParameter> getSummaryParameters() {
        return new ArrayList<ModelParameter>();
    }

    @Override
    public List<Parameter<?>> getAllParameters() {
        return new ArrayList<Parameter<?>>();
    }

    @Override
    public List<ModelParameter> getInputParameters() {
        return new ArrayList<ModelParameter>();
    }

    @Override
    public ParameterOwner transform(ModelParameter mp) {
        // No parameter owner exists for this method, so callers must check for null.
        return null;
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> mp) {
        return new ParameterValue();
    }

    @Override
    public int setParameterValue(Parameter<?> mp, HecDouble dvalue) {
        return 0;
    }

	@Override
	public List<ModelParameter> getOutputParameters() {
		return new ArrayList<ModelParameter>();
	}
}
