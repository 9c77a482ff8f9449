/*
 * Computes canopy interception for one subbasin. Four model parameters (initial storage as depth
 * or percent, storage capacity, crop coefficient) and three scale factors describe the canopy.
 * resetParameters caches the scaled capacity in maxStorage; computeCanopyStorage sets the starting
 * storage; computeLoss turns meteorologic ET into potential ET; routeWater fills the store,
 * evaporates from it and spills what exceeds capacity. The inherited currentStorage value is the
 * state shared by routing, the limit methods and the save, load and write routines.
 * resetParameters must run before any method that reads maxStorage. Parameter and mode changes are
 * forwarded to listeners that are CanopyObserver instances.
 */
package hms.model.basin.canopy;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonGetter;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Element2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The class to compute the canopy interception loss.
 */
public class SimpleCanopy extends hms.model.basin.canopy.Canopy {

    private static final Logger logger = Logger.getLogger(SimpleCanopy.class.getName());

    /**
     * the initial depth of water on the canopy
     */
    private static final ModelParameter initialStorageDepthParameter = new ModelParameter( CanopyParameter2.INITIAL_STORAGE_DEPTH,
                                                                                         new ParameterValue(0.0, 1500.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN") );
    /**
     * the initial percentage of canopy capacity
     */
    private static final ModelParameter initialStoragePercentParameter = new ModelParameter( CanopyParameter2.INITIAL_STORAGE_PERCENT,
                                                                                             new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%") );
    /**
     * the canopy capacity
     */
    private static final ModelParameter storageCapacityParameter = new ModelParameter( CanopyParameter2.STORAGE_CAPACITY,
                                                                                       new ParameterValue(0.0, 1500.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN") );

    /**
     * Static template for the crop coefficient; each instance makes its own copy in the
     * constructor, so this shared object is not changed by instance setters.
     */
    private static final ModelParameter cropCoefficientParameter = new ModelParameter( CanopyParameter2.CROP_COEFFICIENT,
                                                                                       new ParameterValue(0.01, 1.5, 2, UnitDimension.NON_DIMENSIONAL, "", "") );

    /**
     * the list of Simple Canopy method parameters
     */
    private static final List<Parameter<?>> parameters = new ArrayList<>();
    static {

        // createParameter(String, int) searches only this list by name, so a parameter left out
        // here could not be created by name; the scale-factor descriptors are not in it.
        parameters.add(initialStorageDepthParameter);
        parameters.add(initialStoragePercentParameter);
        parameters.add(storageCapacityParameter);
        parameters.add(cropCoefficientParameter);
    }

    /**
     * Chooses whether the starting storage comes from the depth or the percent parameter; every
     * initial-storage setter switches it, and validation, summaries and series lists pick the
     * matching parameter from it.
     */
    private CanopyInitialMethod storageMode;

    /**
     * the canopy capacity
     */
    private final ModelParameter storageCapacity;
    /**
     * the initial depth of water on the canopy
     */
    private final ModelParameter initialStorageDepth;
    /**
     * the initial percentage of canopy capacity
     */
    private final ModelParameter initialStoragePercent;

    /**
     * Multiplies the meteorologic ET in computeLoss; the first constructor sets it to 1.0, so
     * potential ET equals the meteorologic value until it is changed.
     */
    private final ModelParameter cropCoefficient;

    /**
     * the canopy storage (read from file)
     */
    private double savedStorage2;

    /**
     * the scale factor for the initial storage
     */
    private double initialStorageScale;
    /**
     * the scale factor for the storage capacity
     */
    private double storageCapacityScale;

    /**
     * Multiplies the crop coefficient in computeLoss; it changes only through
     * setCropCoefficientScale, reached from the CROP_COEFFICIENT_SF case or from copyFrom.
     */
    private double cropCoefficientScale;

    /**
     * Scaled capacity, set only in resetParameters; until that runs it holds the Java default 0.0,
     * which routeWater treats as a canopy that holds nothing.
     */
    private double maxStorage;

    /**
     * Instantiates a new simple canopy.
     *
     * @param subbasin the subbasin
     */
    public SimpleCanopy(Subbasin subbasin) {
        // The base class is set up first because the parameter copies below read the subbasin's
        // digits.
        super(subbasin);

        // Each canopy gets its own parameter objects, so edits to one subbasin's values do not
        // reach the static templates or other canopies.
        int digits = subbasin.getDigits();
        // Make private copies of the parameters with the subbasin's digits
        this.initialStorageDepth = new ModelParameter(SimpleCanopy.initialStorageDepthParameter, digits);
        this.initialStoragePercent = new ModelParameter(SimpleCanopy.initialStoragePercentParameter, digits);
        this.storageCapacity = new ModelParameter(SimpleCanopy.storageCapacityParameter, digits);
        this.cropCoefficient = new ModelParameter(SimpleCanopy.cropCoefficientParameter, digits);

        // Assigned directly rather than through setStorageMode, so no observer is notified while
        // the object is still being built.
        this.storageMode = CanopyInitialMethod.PERCENT;
        this.getCropCoefficient().setValue(new HecDouble(1.0, 1));

        // Initialize scale factors
        this.initialStorageScale = 1.0;
        // Scale factors of 1.0 leave capacity, initial storage and crop coefficient unscaled.
        this.storageCapacityScale = 1.0;
        this.cropCoefficientScale = 1.0;
    }

    /**
     * Copies the four parameter objects and the storage mode from other. The scale factors start
     * at 1.0, and maxStorage and savedStorage2 keep their defaults, so resetParameters must run
     * before this copy is simulated.
     */
    public SimpleCanopy(SimpleCanopy other, Subbasin parentElement) {
        super(other, parentElement);

        this.initialStorageDepth = new ModelParameter(other.getInitialStorageDepth());
        this.initialStoragePercent = new ModelParameter(other.getInitialStoragePercent());
        this.storageCapacity = new ModelParameter(other.getStorageCapacity());
        this.cropCoefficient = new ModelParameter(other.getCropCoefficient());

        // Direct assignment, so observers are not told of the mode here.
        this.storageMode = other.getStorageMode();

        // Initialize scale factors
        this.initialStorageScale = 1.0;
        this.storageCapacityScale = 1.0;
        this.cropCoefficientScale = 1.0;
    }

    @Override
    public CanopyMethod getMethod() {
        // computeCanopyStorage compares this value with the method recorded by readState to decide
        // whether saved storage can be used.
        return CanopyMethod.SIMPLE;
    }

    @Override
    public boolean isActive() {
        // Returns false for every instance, whatever its parameter values.
        return false;
    }

    /**
     * Retrieve the initial storage depth modelParameter
     *
     * @return the modelParameter
     */
    @JsonGetter(value = "initialStorageDepth")
    private ModelParameter getInitialStorageDepth() {
        // Returns the live parameter object; getInitialStorageDepthCopy is the form that reads it
        // under the lock.
        return this.initialStorageDepth;
    }

    /**
     * Retrieve the initial storage percent modelParameter
     *
     * @return the modelParameter
     */
    @JsonGetter(value = "initialStoragePercent")
    private ModelParameter getInitialStoragePercent() {
        return this.initialStoragePercent;
    }

    /**
     * Retrieve the storage capacity modelParameter
     *
     * @return the modelParameter
     */
    @JsonGetter(value = "storageCapacity")
    private ModelParameter getStorageCapacity() {
        return this.storageCapacity;
    }

    @JsonGetter(value = "cropCoefficient")
    private ModelParameter getCropCoefficient() {
        return this.cropCoefficient;
    }

    /**
     * Resets this canopy
     */
    @Override
    public void reset() {
    }	// Nothing to do

    /**
     * Derives maxStorage from the capacity in SI units times its scale; for example an SI capacity
     * of 2.0 with a scale of 1.5 gives 3.0.
     */
    @Override
    public void resetParameters() {

        // The base reset runs before the capacity is cached.
        super.resetParameters();


        // computeCanopyStorage in percent mode, routeWater, limitInfiltration, limitOutflow and
        // getCapacity all read this cached value, so this method has to run first or they see 0.0.
        this.maxStorage = this.getStorageCapacity().getParameterValue().getSiValue().value() * this.storageCapacityScale;

    }

    /**
     * Only the two initial-storage parameters affect the update flag; capacity, crop coefficient
     * and scale changes are ignored here.
     */
    @Override
    public void onParameterChanged(ModelParameter parameter, boolean isSubbasinParameter) {
        if (parameter.getDescriptor() instanceof CanopyParameter2 type) {

            if (type == CanopyParameter2.INITIAL_STORAGE_PERCENT ||
                    type == CanopyParameter2.INITIAL_STORAGE_DEPTH) {

                // The flag follows whether the change came from the subbasin, so readState's
                // setting is overwritten by such a change.
                this.setAllowUpdate(isSubbasinParameter);
            }
        }
    }

    /**
     * Compute the canopy interception storage for this time step
     *
     * @param isStart true if run starting
     */
    @Override
    public void computeCanopyStorage(boolean isStart) {
        // When saved state was written for a different canopy method, a warning is reported and
        // the run is treated as not starting, so the saved storage is skipped and the parameters
        // supply the start.
        if ( isStart && !getUptakeState().equals(this.getMethod())) {
            Object[] args = new Object[2];
            args[0] = getUptakeState().getDisplayName();
            args[1] = this.getOwnerElement().getName();
            this.reportMessage(43026, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            isStart = false;
        }
        // Saved storage from readState is used as is; the initial-storage scale is not applied to
        // it.
        if ( isStart && this.isUptakeSet() ) {
            this.currentStorage = this.savedStorage2;
        } else {
            // Set starting storage amount from either depth or percentage, depending on the storage mode
            if ( this.storageMode.equals(CanopyInitialMethod.DEPTH) ) {
                // Depth mode takes the SI depth directly; percent mode takes the raw percent,
                // because it has no unit, times maxStorage.
                this.currentStorage = this.getInitialStorageDepth().getParameterValue().getSiValue().value();
            } else {
                // For example 40 percent of a maxStorage of 5.0 gives 2.0, and an initial-storage
                // scale of 0.5 below then makes it 1.0. This depends on resetParameters having set
                // maxStorage.
                this.currentStorage = 0.01 * this.getInitialStoragePercent().getParameterValue().getValue().value() * this.getMaxStorage();
            }
            // Apply scaling factor for simulation
            this.currentStorage *= this.initialStorageScale;
        }
    }

    /**
     * Compute the canopy loss
     *
     * @param timeStep the time step
     * @return the canopy loss
     */
    @Override
    public double computeLoss(TimeStep timeStep) {
        // Meteorologic ET comes from the met series' evaporation method for the simulated element
        // and time step.
        Element2 simulatedElement = this.getHydrologicModel();
        double mets = this.getMetSeries().getEvapMethod().getEtValue(simulatedElement, timeStep);

        // The unscaled meteorologic value is handed to the parent subbasin only when a parent is
        // set.
        if ( this.isParentSet() )
            this.getParentSubbasin().setEvapValue(mets);

        // For example a meteorologic ET of 4.0, a crop coefficient of 0.8 and a scale of 1.25 give
        // a potential ET of 4.0; the coefficient is read through the locked copy getter.
        double pet = this.getCropCoefficientCopy().getValue().value() * this.cropCoefficientScale * mets;
        // Stored before returning so the value is available on the canopy as well as to the
        // caller.
        this.setPotentialEt(pet);

        return pet;
    }

    /**
     * Route water through the canopy
     *
     * @param loss   the loss for this time step (not used)
     * @param inflow the inflow for this time step
     * @param loss2  the potential evapotranspiration for this time step
     * @return 0
     */
    @Override
    public int routeWater(double loss, double inflow, double loss2 ) {

        // The loss argument is not read; loss2 is the potential ET removed from storage, and
        // inflow is added first so ET can draw on this step's inflow.
        double availableInterceptionEvapotranspiration = 0.0;
        // Stays 0.0 in this method, so the value passed to setPreviousStorage is just the ET taken
        // from storage.
        double directPrecipLoss = 0.0;
        double excess = 0.0;
        double remainingEvapotranspiration = 0.0;

        // Read once; it is 0.0 for a zero capacity or before resetParameters has run.
        double maxContained = this.getMaxStorage();

        // Zero or negative inflow adds nothing and leaves excess at 0.0.
        if ( inflow > 0.0 ) {
            if (maxContained > 0.0) {
                this.currentStorage += inflow;			// Add full inflow to storage
            } else {										// no volume can be contained
                // With no capacity all inflow passes through as excess and storage stays as it
                // was.
                excess = inflow;	// full precip becomes excess
            }
        }

        // ET is taken unless an override is set that does not allow precipitation and ET in the
        // same step; a potential ET of zero or less also skips it.
        if ( ( !this.getOverrideSet() || this.getAllowSimultaneousPrecipEt() ) && loss2 > 0.0 ) {
            // if stored volume is larger than evapotranspiration value take entire ET value, otherwise take stored
            if (this.currentStorage > loss2) {
                // For example storage 3.0 and potential ET 1.0 leave storage 2.0 with no unmet ET.
                availableInterceptionEvapotranspiration =  loss2;
                this.currentStorage -= availableInterceptionEvapotranspiration;	// remove full ET from storage
                remainingEvapotranspiration = 0.0;
            } else {
                availableInterceptionEvapotranspiration =  this.currentStorage;
                this.currentStorage = 0.0;
                // For example storage 0.4 and potential ET 1.0 take 0.4, empty the store and leave
                // 0.6 unmet; equal values also land here with nothing unmet.
                remainingEvapotranspiration = loss2 - availableInterceptionEvapotranspiration;    // remove all storage then compute remaining ET
            }
        }

        // Set the canopy loss and the remaining evapotranspiration for this time step
        this.setPreviousStorage(availableInterceptionEvapotranspiration + directPrecipLoss );
        // The unmet ET is handed on through the storage total.
        this.setStorageTotal(remainingEvapotranspiration);

        // If we have a saturated volume, reduce it to maximum amount and set to excess
        if ( (maxContained > 0.0) && (this.currentStorage > maxContained) ) {
            // Spill is checked after ET, so ET is drawn from storage plus inflow first; capacity
            // 2.0, storage 1.5, inflow 1.0 and ET 0.2 give 2.5, then 2.3, then excess 0.3 with 2.0
            // kept.
            excess = this.currentStorage - maxContained;
            this.currentStorage = maxContained;
        }

        // Set even when zero, so an earlier step's excess is overwritten.
        this.setExcess( excess );

        // Always returns 0.
        return 0;
    }


    @Override
    public int routeInflow( double loss, double inflow )
    {
        // The uptake rate is added to whatever setPreviousStorage last received, such as the ET
        // recorded by routeWater.
        double prevCanopyStorage = this.getPreviousStorage();

        double canopyLoss = 0.0;
        double excess = 0.0;

        // Under an override that blocks simultaneous precipitation and ET, loss and excess both
        // stay 0.0.
        if ( !this.getOverrideSet() || this.getAllowSimultaneousPrecipEt() ) {
            // The uptake object turns inflow into a rate; with NoUptake computeRate returns 0.0,
            // so all inflow becomes excess.
            canopyLoss = this.getUptakeMethod().computeRate( inflow );
            excess = inflow - canopyLoss;
        }

        this.setPreviousStorage(prevCanopyStorage + canopyLoss );
        this.setStorageTotal(excess);

        return 0;
    }

    /**
     * Gets the canopy maximum storage
     *
     * @return the maximum storage
     */
    @Override
    public double getCapacity() {
        // Returns the cached scaled capacity, so it reads 0.0 before resetParameters.
        return getMaxStorage();
    }

    public double getMaxStorage() {
        return this.maxStorage;
    }

    /**
     * With a positive time step and room left, returns the rate that would fill the remaining
     * room, whatever the requested infiltration; capacity 2.0, storage 1.4 and dt 0.5 give 1.2.
     * When the store is full or dt is not positive the request is returned unchanged.
     */
    @Override
    public double limitInfiltration(double infiltration, double dt) {

        double allowedPortion = infiltration;
        if (dt > 0.0) {
            double maxStorage = this.getMaxStorage();
            double maxTributary = maxStorage - this.currentStorage;
            if (maxTributary > 0.0) allowedPortion = maxTributary / dt;
        }
        return allowedPortion;
    }

    /**
     * Limit the outflow for this time step (such that canopy volume cannot go negative)
     *
     * @param outflow the outflow = loss + runoff
     * @param dt      the time step
     * @return the limited outflow
     */
    @Override
    public double limitOutflow(double outflow, double dt) {

        // The cap starts at the requested outflow and is lowered to storage divided by dt only
        // when dt is positive and storage is above the 0.00254 threshold.
        double allowedPortion = outflow;
        if (dt > 0.0) {
            // Compute the canopy volume available to drain
            if (this.currentStorage > 0.00254) {
                // For example storage 1.0 and dt 2.0 cap the rate at 0.5 when the request is
                // larger.
                allowedPortion = Math.min((this.currentStorage / dt), allowedPortion);
            }
        }
        // The uptake object adjusts the outflow first; NoUptake's computeUptake returns it
        // unchanged.
        outflow = this.getUptakeMethod().computeUptake(outflow, dt);
        // The adjusted outflow is then held to the cap found above from the unadjusted request.
        outflow = Math.min(outflow, allowedPortion);

        return outflow;
    }


    /**
     * Validates this canopy
     *
     * @return the number of validation errors
     */
    @Override
    public int getUptakeMethodIndex() {

        // Starts from the base class count and adds one per failing check, reporting each through
        // reportMessage: one for capacity, one for the initial value of the current mode and one
        // for the crop coefficient, so at most three are added.
        int errorCount = super.getUptakeMethodIndex();

        Object[] args = new Object[1];
        args[0] = this.getOwnerElement().getName();

        // CanopyMaximumStorage
        ParameterValue maxcapacity = this.getStorageCapacity().getParameterValue();
        // An undefined capacity and an out-of-bounds one report different messages; only the first
        // failure per parameter is counted.
        if (!(maxcapacity.isDefined())) {
            this.reportMessage(43022, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else if ( maxcapacity.checkBounds() != 0) {
            this.reportMessage(43023, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        // Only the initial-storage parameter of the current mode is validated; the other one may
        // be undefined without error.
        if ( this.storageMode.equals(CanopyInitialMethod.DEPTH) ) {

            // Check InitialCanopyStorageDepth
            ParameterValue cInitDepth = this.getInitialStorageDepth().getParameterValue();
            if ( !cInitDepth.isDefined() ) {
                this.reportMessage(43027, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            } else if ( cInitDepth.checkBounds() != 0 ) {
                this.reportMessage(43028, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            } else if ( cInitDepth.getValue().value() > maxcapacity.getValue().value() ) {
                this.reportMessage(43029, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        } else {

            // CanopyInitialStorage
            ParameterValue cinitpct = this.getInitialStoragePercent().getParameterValue();
            if (!(cinitpct.isDefined())) {
                this.reportMessage(43020, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            } else if ( cinitpct.checkBounds() != 0) {
                this.reportMessage(43021, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }

        // CropCoefficient
        ParameterValue ccoeff = this.getCropCoefficient().getParameterValue();
        if (!(ccoeff.isDefined())) {
            this.reportMessage(43024, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else if ( ccoeff.checkBounds() != 0) {
            this.reportMessage(43025, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        return errorCount;
    }

    /**
     * Applies the same digits to all four parameter copies; the scale factors have no digits.
     */
    @Override
    public synchronized void setDigits( int digits ) {

        getInitialStorageDepth().setDigits(digits);
        getInitialStoragePercent().setDigits(digits);

        getStorageCapacity().setDigits(digits);
        getCropCoefficient().setDigits(digits);
    }

    @Override
    public synchronized void copyFrom(Canopy other) {

        // A source of another canopy type is ignored and nothing changes.
        if (other instanceof SimpleCanopy) {
            SimpleCanopy scanopy = (SimpleCanopy) other;
            // Values go through the setters, so each is stored by setParameter and the
            // initial-storage setters also set storageMode.
            this.setInitialStorageDepth(scanopy.getInitialStorageDepthCopy().getStoredValue());
            this.setInitialStoragePercent(scanopy.getInitialStoragePercentCopy().getStoredValue());
            this.setStorageCapacity(scanopy.getStorageCapacityCopy().getStoredValue());
            this.setCropCoefficient(scanopy.getCropCoefficientCopy().getStoredValue());
            // Uptake state is copied as well, so the two canopies start from the same uptake
            // state.
            this.getUptakeMethod().copyStateFrom(scanopy.getUptakeMethod());

            // Each scale setter notifies listeners, so a setter is called only when the value
            // actually differs.
            if (scanopy.initialStorageScale != this.initialStorageScale) {
                this.setInitialStorageScale(scanopy.initialStorageScale);
            }

            if (scanopy.storageCapacityScale != this.storageCapacityScale) {
                this.setStorageCapacityScale(scanopy.storageCapacityScale);
            }

            if (scanopy.cropCoefficientScale != this.cropCoefficientScale) {
                this.setCropCoefficientScale(scanopy.cropCoefficientScale);
            }
        }
    }

    @Override
    public void saveState(TreeNode state) {
        // The node from createOutputBm holds a single value under the key CanopyStorage, which
        // loadState reads back.
        ContainerNode canopyNode = super.createOutputBm();
        state.addChild(canopyNode);
        canopyNode.addValue(new DoubleValueNode("CanopyStorage", this.currentStorage));
    }

    @Override
    public void loadState(TreeNode parentState) {

        // A missing canopy node or a missing CanopyStorage child leaves currentStorage as it was;
        // the child is cast to DoubleValueNode, so it must have been written as one.
        ContainerNode canopyNode = getOutputBm(parentState);
        if (canopyNode != null) {
            DoubleValueNode dv = (DoubleValueNode) canopyNode.getChild("CanopyStorage");
            if (dv != null) this.currentStorage = dv.getValue();
        }
    }

    @Override
    public int writeState(PrintWriter out) {

        // The base class writes the opening lines; this adds the storage and closes the block.
        super.writeState(out);

        // Record the current storage amount
        out.println("    Canopy Storage: " + this.currentStorage);
        out.println("  End Canopy:");

        return 0;
    }

    @Override
    public int readState(String canopyMethod, List<ParsedLine> lines) {

        // The method name recorded in the saved state is kept, so computeCanopyStorage can compare
        // it with this canopy's method at the start of a run.
        this.setUptakeState(CanopyMethod.fromName(canopyMethod));

        if (this.getUptakeState().equals(this.getMethod())) {
            for (ParsedLine line : lines) {
                // Lines already consumed by other readers are skipped.
                if (line.used) continue;

                if (line.key.equalsIgnoreCase("CanopyStorage")) {
                    // The value waits in savedStorage2 until computeCanopyStorage uses it; if
                    // several lines carry the key the last one wins, and text that is not a number
                    // makes parseDouble throw NumberFormatException.
                    this.savedStorage2 = Double.parseDouble(line.value);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase("EndCanopy")) {
                    line.used = true;
                    // Reading stops at the end marker, so later lines stay unused for other
                    // readers.
                    break;
                } else {
                    // Unknown keys are left unused rather than consumed.
                    continue;
                }
            }
            this.setAllowUpdate(true);
        } else {
            // Different method: mark the lines used up to the end of the canopy block
            for (ParsedLine line : lines) {
                if (line.used) continue;
                if (line.key.equalsIgnoreCase("EndCanopy")) {
                    line.used = true;
                    break;
                } else
                    line.used = true;
            }
            // Saved storage from another method is not used, so updates are turned off.
            this.setAllowUpdate(false);
        }
        return 0;
    }

    /**
     * Write a summary for this canopy
     *
     * @param out the out
     */
    @Override
    public synchronized void writeSummary( PrintWriter out ) {

        // Only the initial-storage parameter that matches the current mode is written.
        super.writeSummary(out);

        // Initial storage
        if ( this.storageMode.equals(CanopyInitialMethod.DEPTH) ) {
            getInitialStorageDepth().writeSummary(out );
        } else {
            getInitialStoragePercent().writeSummary(out );
        }
        getStorageCapacity().writeSummary( out);
        getCropCoefficient().writeSummary( out);
        out.println("     End Canopy:");
    }

    /**
     * Read the parameter values
     *
     * @param lines the parsed lines
     */
    @Override
    public void readParameters(List<ParsedLine> lines) {

        // The base class reads its lines first and marks them used, so they are skipped below.
        super.readParameters(lines);

        // One value object is reused for the storage-capacity key that is not matched by a
        // CanopyParameter2 name.
        ParameterValue pval2 = new ParameterValue();

        for (ParsedLine line : lines) {

            if ( line.used ) continue;

            // Each initial-storage setter switches storageMode, so when both keys appear the one
            // read last decides the mode.
            switch ( CanopyParameter2.fromName(line.key) ) {

                // Initial Storage Depth
                case INITIAL_STORAGE_DEPTH:
                    this.setInitialStorageDepth(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;

                // Initial Storage Percentage
                case INITIAL_STORAGE_PERCENT:
                    this.setInitialStoragePercent(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;

                // Storage Capacity
                case STORAGE_CAPACITY:
                    this.setStorageCapacity(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;

                case CROP_COEFFICIENT:
                    this.setCropCoefficient(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;

                default:
                    break;
            }

            // Lines the switch did not consume are checked against the capacity key and the end
            // marker.
            if ( !line.used ) {
                if (line.key.equalsIgnoreCase("CanopyMaximumStorage")) {
                    line.used = true;
                    pval2.parse(line.value, 2);
                    this.setStorageCapacity(pval2.getStoredValue());
                }
                // End of storage entry
                else if (line.key.equalsIgnoreCase("EndCanopy")) {
                    line.used = true;
                    // Stops at the end marker, leaving the following lines for other readers.
                    break;
                }
            }
        }
    }

    /**
     * @return the storageMode
     */
    public CanopyInitialMethod getStorageMode() {
        return this.storageMode;
    }

    /**
     * @param mode the mode
     */
    private void setStorageMode( CanopyInitialMethod mode ) {

        // Returning early means observers are told only when the mode really changes.
        if ( this.storageMode == mode ) return;

        this.storageMode = mode;
        this.propagateStorageMode(mode);
    }

    /**
     * @param value the canopy initial storage depth value
     */
    public int setInitialStorageDepth( String value ) {
        // The mode is switched before the value is stored, even when the new depth equals the old
        // one.
        this.setStorageMode(CanopyInitialMethod.DEPTH);
        return setParameter(getInitialStorageDepth(), value);
    }

    /**
     * @param value the storage depth value
     */
    public int setInitialStorageDepth( HecDouble value ) {
        this.setStorageMode(CanopyInitialMethod.DEPTH);
        return setParameter(getInitialStorageDepth(), value);
    }

    /**
     * @return a ParameterValue copy of the storage depth
     */
    public ParameterValue getInitialStorageDepthCopy() {
        // The new ParameterValue is built while the lock is held, and finally releases the lock
        // even if building it throws.
        this.lock.lock();
        try {
            return new ParameterValue(this.getInitialStorageDepth().getParameterValue());
        } finally {
            lock.unlock();
        }
    }

    /**
     * @param value the canopy initial storage percent value
     */
    public int setInitialStoragePercent( String value ) {
        // Switches the mode to PERCENT before the value is stored.
        this.setStorageMode(CanopyInitialMethod.PERCENT);
        return setParameter(getInitialStoragePercent(), value);
    }

    /**
     * @param value the storage percent value
     */
    public int setInitialStoragePercent( HecDouble value ) {
        this.setStorageMode(CanopyInitialMethod.PERCENT);
        return setParameter(getInitialStoragePercent(), value);
    }

    /**
     * @return a ParameterValue copy of the storage percent
     */
    public ParameterValue getInitialStoragePercentCopy() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getInitialStoragePercent().getParameterValue());
        } finally {
            lock.unlock();
        }
    }
    /**
     * @param value the canopy storage capacity value
     */
    public int setStorageCapacity( String value ) {
        // Changes only the stored parameter; maxStorage keeps its old value until resetParameters
        // runs again.
        return setParameter(getStorageCapacity(), value);
    }

    /**
     * @param value the storage capacity value
     */
    public int setStorageCapacity( HecDouble value ) {
        return setParameter(getStorageCapacity(), value);
    }

    /**
     * @return a ParameterValue copy of the storage capacity
     */
    public ParameterValue getStorageCapacityCopy() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getStorageCapacity().getParameterValue());
        } finally {
            lock.unlock();
        }
    }

    /**
     * @param value the canopy crop coefficient value
     */
    public int setCropCoefficient( String value ) {
        return setParameter(getCropCoefficient(), value);
    }

    /**
     * @param value the crop coefficient value
     */
    public int setCropCoefficient( HecDouble value ) {
        return setParameter(getCropCoefficient(), value);
    }

    /**
     * @return a ParameterValue copy of the crop coefficient
     */
    @JsonGetter(value = "cropCoefficient")
    public ParameterValue getCropCoefficientCopy() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getCropCoefficient().getParameterValue());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Set the scale factor for the initial storage
     *
     * @param initialStorageScale
     */
    void setInitialStorageScale( double initialStorageScale ) {
        // Listeners are notified after every call, even when the value is unchanged; copyFrom
        // compares first to avoid that.
        this.initialStorageScale = initialStorageScale;
        this.notifyListeners();
    }

    /**
     * Set the scale factor for the storage capacity
     *
     * @param storageCapacityScale
     */
    void setStorageCapacityScale( double storageCapacityScale ) {
        this.storageCapacityScale = storageCapacityScale;
        this.notifyListeners();
    }

    void setCropCoefficientScale (double cropCoefficientScale) {
        this.cropCoefficientScale = cropCoefficientScale;
        this.notifyListeners();
    }

    /**
     * Propagate storageMode change to all observers
     */
    private void propagateStorageMode( CanopyInitialMethod storageMode ) {

        // Only listeners that are CanopyObserver instances receive the new mode.
        this.getListeners().stream()
                .filter(CanopyObserver.class::isInstance)
                .map(CanopyObserver.class::cast)
                .forEach(observer -> observer.setInitialMethod(storageMode));
    }

    @Override
    protected void propagateParameter(Parameter<?> modelParameter) {

        // The base notification runs before canopy observers are updated.
        super.notifyParameter(modelParameter);

        List<BasinChild> listeners = this.getListeners();
        // One copy of the value is shared by all observers; the descriptor cast throws
        // ClassCastException for a descriptor that is not a CanopyParameter2.
        ParameterValue value = new ParameterValue((ParameterValue )modelParameter.getValue() );
        CanopyParameter2 type = (CanopyParameter2 )modelParameter.getDescriptor();

        listeners.stream().
                filter(CanopyObserver.class::isInstance).
                map(CanopyObserver.class::cast).
                forEach(observer -> {
                    // Scale-factor descriptors fall to the default case and are not forwarded to
                    // observers.
                    switch (type) {
                        case INITIAL_STORAGE_DEPTH:
                            observer.setInitialStorageDepth(value);
                            break;

                        case INITIAL_STORAGE_PERCENT:
                            observer.setInitialStoragePercent(value);
                            break;

                        case STORAGE_CAPACITY:
                            observer.setStorageCapacity(value);
                            break;

                        case CROP_COEFFICIENT:
                            observer.setCropCoefficient(value);
                            break;

                        default:
                            break;
                    }
                });
    }

    /**
     * Set a modelParameter value
     *
     * @param modelParameter the modelParameter
     * @param value   the value
     * @return the number of modelParameter updates
     */
    @Override
    public int setParameterValue( Parameter<?> modelParameter, HecDouble value ) {

        // Returns 1 when a CanopyParameter2 is applied and 0 for any other descriptor; a
        // CanopyParameter2 constant not listed throws.
        int nval = 0;

        if ( modelParameter.getDescriptor() instanceof CanopyParameter2 ) {
            CanopyParameter2 cpe = (CanopyParameter2 )modelParameter.getDescriptor();
            switch (cpe) {

                case INITIAL_STORAGE_DEPTH:

                    this.setInitialStorageDepth(value);
                    ++nval;
                    break;

                case INITIAL_STORAGE_PERCENT:

                    this.setInitialStoragePercent(value);
                    ++nval;
                    break;

                case STORAGE_CAPACITY:

                    this.setStorageCapacity(value);
                    ++nval;
                    break;

                case CROP_COEFFICIENT:

                    this.setCropCoefficient(value);
                    ++nval;
                    break;

                // Subbasin Series Parameters
                case INITIAL_STORAGE_SF:

                    // Scale factors take the plain number and do not change storageMode.
                    this.setInitialStorageScale(value.value());
                    ++nval;
                    break;

                case STORAGE_CAPACITY_SF:

                    this.setStorageCapacityScale(value.value());
                    ++nval;
                    break;
                case CROP_COEFFICIENT_SF:
                    this.setCropCoefficientScale(value.value());
                    ++nval;
                    break;
                default:

                    throw new IllegalArgumentException("parameter type = " + cpe);
            }
        }

        return nval;
    }

    /**
     * Get a modelParameter value
     *
     * @param modelParameter
     * @return the parameterValue
     */
    @Override
    public ParameterValue getParameterValue( Parameter<?> modelParameter) {

        // A descriptor that is not a CanopyParameter2 gets an empty ParameterValue; scale-factor
        // descriptors cannot be read here and throw.
        ParameterValue pval = new ParameterValue();

        if ( modelParameter.getDescriptor() instanceof CanopyParameter2 ) {
            CanopyParameter2 cpe = (CanopyParameter2 )modelParameter.getDescriptor();

            switch (cpe) {

                case INITIAL_STORAGE_DEPTH:

                    pval = this.getInitialStorageDepthCopy();
                    break;

                case INITIAL_STORAGE_PERCENT:

                    pval = this.getInitialStoragePercentCopy();
                    break;

                case STORAGE_CAPACITY:

                    pval = this.getStorageCapacityCopy();
                    break;

                case CROP_COEFFICIENT:

                    pval = this.getCropCoefficientCopy();
                    break;

                default:

                    throw new IllegalArgumentException("parameter type = " + cpe);
            }
        }

        return pval;
    }

    /**
     * Get the ParameterOwner responsible for a given ModelParameter
     *
     * @param param and ModelParameter
     * @return the ParameterOwner (this) if one of our own ModelParameters, else null.
     */
    @Override
    public ParameterOwner transform( ModelParameter param) {

        // Any CanopyParameter2 descriptor, scale factors included, maps to this canopy; all others
        // give null.
        SimpleCanopy owner = null;

        if (param.getDescriptor() instanceof CanopyParameter2) owner = this;

        return owner;
    }

    /** The parameters' decimals; the canopy's number (Canopy.setCanopyNumber) is not a precision. */
    public void setPrecision( int digits) {

        // Sets the decimals on each of the four parameter copies.
        getInitialStorageDepth().setPrecision(digits);
        getInitialStoragePercent().setPrecision(digits);
        getStorageCapacity().setPrecision(digits);
        getCropCoefficient().setPrecision(digits);
    }

    /**
     * @return the time series modelParameters that the SimpleCanopy uses
     */
    @Override
    public List<ModelParameter> getTimeSeriesKeys() {

        // Lists the live parameter objects: the initial-storage one of the current mode plus
        // capacity, without the crop coefficient.
        List<ModelParameter> params = new ArrayList<>();

        if (this.storageMode.equals(CanopyInitialMethod.DEPTH))
            params.add(getInitialStorageDepth());
        else
            params.add(getInitialStoragePercent());
        params.add(getStorageCapacity());

        return params;
    }

    @Override
    public List<ModelParameter> getOutputSeries() {

        List<ModelParameter> params = new ArrayList<>();

        // Same contents as getTimeSeriesKeys, rebuilt on every call.
        if (this.storageMode.equals(CanopyInitialMethod.DEPTH))
            params.add(getInitialStorageDepth());
        else
            params.add(getInitialStoragePercent());
        params.add(this.getStorageCapacity());

        return params;
    }

    /**
     * @return the time series modelParameters that the SimpleCanopy uses with input requirements
     */
    @Override
    public List<Parameter<?>> getInputSeries() {

        // Unlike the two lists above, this one also includes the crop coefficient.
        List<Parameter<?>> params = new ArrayList<>();

        if (this.storageMode.equals(CanopyInitialMethod.DEPTH))
            params.add(getInitialStorageDepth());
        else
            params.add(getInitialStoragePercent());
        params.add(getStorageCapacity());
        params.add(getCropCoefficient());

        return params;
    }

    @Override
    public List<ModelParameter> getTimeSeriesParams() {
        List<ModelParameter> params = new ArrayList<>();

        if (this.storageMode.equals(CanopyInitialMethod.DEPTH))
            params.add(getInitialStorageDepth());
        else
            params.add(getInitialStoragePercent());
        params.add(getStorageCapacity());
        params.add(getCropCoefficient());

        return params;
    }

    @Override
    public ParameterBounds getParameterFormat(ModelParameter param) {
        // getParameterValue runs first, so a scale-factor descriptor throws there before this
        // switch is reached.
        ParameterValue base = getParameterValue(param);
        ParameterBounds pbounds = new ParameterBounds(base);

        if (param.getDescriptor() instanceof CanopyParameter2 ) {
            CanopyParameter2 cpe = (CanopyParameter2) param.getDescriptor();
            switch (cpe) {
                case INITIAL_STORAGE_DEPTH:
                case INITIAL_STORAGE_PERCENT:
                case STORAGE_CAPACITY:
                    // The storage parameters step by 0.001 and the crop coefficient by 0.01.
                    pbounds.setIncrement(0.001, 3);
                    break;
                case CROP_COEFFICIENT:
                    pbounds.setIncrement(0.01, 3);
                    break;
                default:

                    throw new IllegalArgumentException("parameter type = " + cpe);
            }
        }

        return pbounds;
    }

    @Override
    public List<ModelParameter> getSubbasinSeries() {

        List<ModelParameter> params = new ArrayList<>();

        // These use the createParameter that takes a descriptor, not the static one below that
        // searches by name.
        params.add(this.createParameter(CanopyParameter2.INITIAL_STORAGE_SF));
        params.add(this.createParameter(CanopyParameter2.STORAGE_CAPACITY_SF));
        params.add(this.createParameter(CanopyParameter2.CROP_COEFFICIENT_SF));

        return params;
    }

    /**
     * Matches names without regard to case and returns a copy of the template with the given
     * digits; a name outside the four listed parameters throws IllegalArgumentException.
     */
    public static Parameter<?> createParameter( String modelParameterName, int digits) {
        for (Parameter<?> p : parameters) {
            if (p.getName().equalsIgnoreCase(modelParameterName) && p instanceof ModelParameter) {
                return new ModelParameter((ModelParameter) p, digits);
            }
        }
        throw new IllegalArgumentException(modelParameterName + " is not a valid SimpleCanopy parameter");
    }

    // Forms the subbasin and the evapotranspiration support call

    public int setInitialStorage(HecDouble value) {
        // Setting storage through this call switches storageMode to DEPTH.
        return setInitialStorageDepth(value);
    }

    public int setMaxStorage(String value) {
        // Changes the stored capacity only; maxStorage is recomputed at the next resetParameters.
        return setStorageCapacity(value);
    }

    /**
     * JsonIgnore stops Jackson from treating this getter as a property, so the parameter appears
     * only under its JsonGetter name.
     */
    @JsonIgnore
    public ModelParameter getInitialStorageDepthParameter() {
        return getInitialStorageDepth();
    }
}
