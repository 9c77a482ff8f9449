package hms.model.optimization;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.LapseRateMetMethod;
import hms.MessageLog;
import hms.Messages;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.UnitSystem;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.distribution.DistributionOwner;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.data.distribution.UniformDistributionData;
import hms.model.DefaultOption;
import hms.model.Descriptor;
import hms.model.MethodCategory;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyParameter2;
import hms.model.basin.loss.BasinParameter;
import hms.model.basin.loss.DeficitParameter;
import hms.model.basin.loss.ExponentialParameter;
import hms.model.basin.loss.GreenAmptParameter;
import hms.model.basin.loss.InitialLossParameter;
import hms.model.basin.loss.ScsLossParameter;
import hms.model.basin.recession.BoussinesqParameter;
import hms.model.basin.recession.LinearReservoirParameter;
import hms.model.basin.recession.RecessionParameter;
import hms.model.basin.routing.ChannelParameter;
import hms.model.basin.surface.SurfaceParameter;
import hms.model.basin.transform.ClarkParameter;
import hms.model.basin.transform.ReachParameter;
import hms.model.basin.transform.ScsTransformParameter;
import hms.model.basin.transform.SnyderParameter;
import hms.model.met.energybudget.SnowmeltMethod;
import hms.model.met.gridded.PrecipMethod;
import hms.model.project.ElementType;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.jdom.Element;

/**
 * OptimizationVariable: an independent variable to be evaluated by the optimization algorithm
 */
public class OptimizationVariable implements DistributionOwner {

    private TrialProject owner;//manager

    private String targetName; //target element name

    private ModelParameter parameter; //the parameter being optimized
    private HecTime modifiedTime; //the parameter last modified
    private ParameterValue initialValue; //starting value for the optimization algorithm to use
    private ParameterValue finalValue; //final value determined by the optimization
    private ParameterValue lastValue;// parameter value used on the last evaluated function, may not be the best
    private ParameterBounds constraints; //lower and upper bounds for this variable
    private boolean locked; //locked state of the variable
    private boolean autoRound; //all values will be forced to integers
    private HecDoubleArray valueHistory; //set of parameter values evaluated
    private HecPairedData evaluationData; //paired data record of the evaluation history
    private int index;// the order in which the optimizationVariables are solved
    private double scale; //scaled value = scale * value + offset
    private double offset;//scaled value = scale * value + offset

    private BasinElement2 targetElement; //basinComponent container (subbasin, channel, junction ...) -- lazy init

    /**
     * Project based probability distribution for this optimizing parameter
     */
    private ProbabilityDistribution transform;

    /**
     * variable category
     */
    private ParameterKind category;
    private List<OptimizerListener> listeners;
    private ReentrantLock lock = new ReentrantLock();

    /**
     * @param optParent the optimizationCriteria
     */
    public OptimizationVariable(TrialProject optParent) {
        owner = optParent;

        targetName = ""; //the BasinElement
        parameter = null;

        modifiedTime = new HecTime(10);
        modifiedTime.setCurrent();

        category = ParameterKind.UNDEFINED;

        initialValue = new ParameterValue(UnitSystem.DEFAULT, 0); //UNDEFINED
        finalValue = new ParameterValue(UnitSystem.DEFAULT, 0); //UNDEFINED
        lastValue = new ParameterValue(UnitSystem.DEFAULT, 0); //UNDEFINED
        constraints = new ParameterBounds(initialValue); // min/max - UNDEFINED

        locked = false;
        autoRound = false;
        scale = 1.0;
        offset = 0.0;

        evaluationData = new HecPairedData();
        listeners = new ArrayList<OptimizerListener>();

    }

    /**
     * create a copy of an OptimizationVariable with a new owner
     *
     * @param source
     * @param owner
     */
    public OptimizationVariable(OptimizationVariable source, TrialProject owner) {
        this.owner = owner;

        targetName = source.getName(); //the BasinElement
        if (source.getParameter() != null) {
            parameter = new ModelParameter(source.getParameter());
        } else {
            parameter = null;
        }

        modifiedTime = source.getModifiedTime();

        category = source.getCategory();

        initialValue = new ParameterValue(source.getInitialValue());
        finalValue = new ParameterValue(source.getFinalValue());
        lastValue = new ParameterValue(source.getLastValue());
        constraints = new ParameterBounds(source.getConstraints()); // min/max

        locked = source.isLocked();
        autoRound = source.isAutoRound();
        scale = source.getScale();
        offset = source.getOffset();

        evaluationData = new HecPairedData();
        listeners = new ArrayList<OptimizerListener>();

    }

    /**
     * detach the variable from its distribution and notify the listeners that it has been removed
     */
    public void dispose() {
        if (transform != null) {
            transform.detachObservers();
            transform = null;
        }

        // notify the listeners it has been removed
        for (OptimizerListener listener : copyListeners()) {
            listener.detach();
        }
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OptimizationVariable)) {
            return false;
        }
        // Equality is by target name under the project name comparator plus the parameter's
        // method, name and instance; two variables with no parameter and the same target compare
        // equal.
        OptimizationVariable that = (OptimizationVariable) obj;  // use local var for code efficiency

        if (!DataUtil.getNameComparator().equals(this.getName(), that.getName())) {
            return false;
        }

        ModelParameter thisParam = this.getParameter();
        ModelParameter thatParam = that.getParameter();

        if (thisParam == null && thatParam == null) {
            return true;
        } else if (thisParam == null || thatParam == null) {
            return false;
        }
        return thisParam.getMethod().equals(thatParam.getMethod()) &&
                thisParam.getName().equals(thatParam.getName()) && thisParam.getInstance() == thatParam.getInstance();
    }

    @Override
    public int hashCode() {
        int hash = 17;

        // The target name is lower-cased here so that names differing only by case hash alike,
        // which equals depends on if its name comparator ignores case. This throws when the
        // parameter is null, unlike equals, so a variable must have a parameter before it goes
        // into a hashed collection.
        hash = hash * 31 + this.getName().toLowerCase().hashCode();
        hash = hash * 31 + this.getParameter().getMethod().hashCode();
        hash = hash * 31 + this.getParameter().getName().hashCode();
        hash = hash * 31 + this.getInstance();

        return hash;
    }

    protected TrialProject getOwner() {
        return owner;
    }

    /**
     * retrieve the basinComponent name
     *
     * @return name
     */
    @Override
    public String getName() {
        String name;
        lock.lock();    // block until condition holds
        try {
            name = this.targetName;
        } finally {
            lock.unlock();
        }
        return name;
    }

    /**
     * the parameter associated with this analysis variable
     *
     * @return parameter
     */
    public ModelParameter getParameter() {
        ModelParameter param;
        lock.lock();    // block until condition holds
        try {
            param = this.parameter;
        } finally {
            lock.unlock();
        }
        return param;
    }

    /**
     * the parameter set this AnalysisVariable reads from/writes to
     *
     * @return parameterRef parameter
     */
    public ModelParameter getParameterRef() {
        ModelParameter paramRef;
        lock.lock();    // block until condition holds
        try {
            paramRef = this.parameter;
        } finally {
            lock.unlock();
        }
        return paramRef;
    }

    /**
     * populate the basincomponent for this analysis variable.  If this is
     * a scale factor then target is the subbasin
     *
     * @param targetToEvaluate basincomponent name
     * @param basicComponent   flag for basincomponent vs subclasses
     * @return indicator of success or failure
     */

    public int assignTarget(String targetToEvaluate, boolean basicComponent) {

        int success = 0;
        lock.lock();    // block until condition holds
        try {
            // A null or empty target clears the initial, minimum, maximum and final values to
            // undefined and returns -1 instead of looking up a parameter.
            if ((targetToEvaluate == null) || (targetToEvaluate.length() < 1)) {
                success = -1;
                locked = false;
                getInitialValue().getValue().setUndefined(); //no prior selection
                getMinConstraint().getValue().setUndefined();
                getMaxConstraint().getValue().setUndefined();
                getFinalValue().getValue().setUndefined();

                String[] messageParams = new String[1];
                if (this.isScaleFactor()) {
                    messageParams[0] = Messages.getString("Optparam_ALL_SUBBASINS");
                } else if (this.isSnow()) {
                    messageParams[0] = Messages.getString("Optparam_SNOW_PARAMETERS");
                } else if (this.isPrecip()) {
                    messageParams[0] = Messages.getString("Optparam_PRECIP_PARAMETERS");
                } else if (this.getName() != null) {
                    messageParams[0] = this.getName();
                }
                // messageParams[0] is still null when no category matches and the name is null, so
                // this call needs one of the branches above to have set it.
                if (!messageParams[0].isBlank()) {
                    ErrorProcessor.notifyError(10903, messageParams, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
            } else {
                //set the targetElement
                ModelParameter selectedParam = findParameter(targetToEvaluate, 0, basicComponent);

                // Auto rounding is set before setParameter so the constraint setters reached
                // through computeInitialValue already round for integer parameters.
                setAutoRound(selectedParam.isInteger());

                // An UNDEFINED descriptor means findParameter matched nothing; the error is only
                // shown when both the project and the target have a name.
                if (selectedParam.getDescriptor().equals(DefaultOption.UNDEFINED) && !getName().isBlank()) {
                    success = -1;
                    if (!(owner.getName().isBlank() || getName().isBlank())) {
                        Object[] messageParams = new Object[]{targetToEvaluate};
                        ErrorProcessor.notifyError(10900, messageParams, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                    }
                } else {
                    // The initial value and bounds are recomputed only when the descriptor really
                    // changed, so reselecting the same parameter keeps any values the user typed.
                    boolean changed = setParameter(selectedParam); //fireFunctionChanged listener
                    if (changed) {
                        this.initialValue.set(computeInitialValue());
                        // The final value keeps the decimal computeInitialValue gave it beyond the
                        // parameter's; its number is cleared so no old result shows against a new
                        // selection.
                        this.finalValue.getValue().setUndefined(); //clear this out for a new selection
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        return success; //0 -> success, -1 -> failure
    }

    /**
     * find the selected parameter's set value
     *
     * @return parameter initial value
     */
    private ParameterValue computeInitialValue() {
        //reset some of the fields back to their defaults when reassigning a parameter

        ParameterValue pValue = new ParameterValue(UnitSystem.DEFAULT, 0);
        ModelParameter selectedParam = getParameter();

        // Scale factors start at 1.0 with two decimals and take their bounds from the parameter
        // value's own lower and upper limits.
        if (this.isScaleFactor()) {
            pValue.set(selectedParam.getValue());
            pValue.set(1.0, 2);
            applyRange(pValue);
        } else if (this.isPrecip()) {
            PrecipMethod p = getMet();
            pValue = p.getParameterValue(selectedParam);
            applyConstraints(p.createResult(selectedParam));
        } else if (this.isSnow()) {
            SnowmeltMethod p = getMetData();
            pValue = p.getParameterValue(selectedParam);
            applyConstraints(p.computeFor(selectedParam));
        } else {
            BasinElement2 e = findTargetElement(getName());
            if (e != null) {
                pValue = e.getParameterValue((Parameter) selectedParam);
                applyConstraints(e.getBounds(selectedParam));
            } else {
                // With no matching basin element the initial value and both bounds are cleared to
                // an empty HecDouble.
                setInitialValue(new HecDouble());
                setMinConstraint(new HecDouble());
                setMaxConstraint(new HecDouble());
            }
        }
        // A negative precision skips the precision step. Otherwise each bound is raised to the
        // value's precision, never lowered, and the final value gets one more digit; a value with
        // 3 decimals gives bounds of at least 3 and a final value of 4.
        int pVprecision = pValue.getValue().precision();

        if (pVprecision >= 0) {
            if (pVprecision > getMinConstraint().getValue().precision()) {
                getMinConstraint().getValue().setPrecision(pVprecision);
            }
            if (pVprecision > getMaxConstraint().getValue().precision()) {
                getMaxConstraint().getValue().setPrecision(pVprecision);
            }
            getFinalValue().getValue().setPrecision(pVprecision + 1); //push optimization value to respect increased decimal precision
        }

        return pValue;
    }

    /**
     * Essentially override the defaults returned for the parameter
     *
     * @param pBounds an upper and lower bounds object
     */
    private void applyConstraints(ParameterBounds pBounds) {
        ParameterValue minConstraint = pBounds.getMin();
        ParameterValue maxConstraint = pBounds.getMax();
        this.setMinConstraint(minConstraint.getValue());
        this.setMaxConstraint(maxConstraint.getValue());
    }

    /**
     * use the lower and upper limits of a ParameterValue as the constraints
     *
     * @param pValue
     */
    private void applyRange(ParameterValue pValue) {
        setMinConstraintValue(pValue.getMinimumLimit());
        setMaxConstraintValue(pValue.getMaximumLimit());
    }

    /**
     * create a new uniform distribution from the constraints of this variable
     */
    public void rebuildTransform() {
        if (transform != null) {
            transform.detachObservers();
            transform = null;
        }
        // Any old distribution has its observers detached first so it stops notifying this
        // variable; the new uniform distribution covers exactly the current minimum and maximum.
        transform = new UniformDistributionData(this, false);

        ((UniformDistributionData) transform).setLowerLimit(getMinConstraint().doubleValue());
        ((UniformDistributionData) transform).setUpperLimit(getMaxConstraint().doubleValue());
    }

    /**
     * calculate the value of the transform at a particular location
     *
     * @param x value
     * @return y coordinate y = f(x)
     */
    public double transformValue(double x) {
        // The transform is only set by rebuildTransform; before that call this throws a
        // NullPointerException.
        return transform.density2(x);
    }

    /**
     * name displayed to user in optimization variable list
     *
     * @return namewithinstance (instance) ie: Clark Coef (1)
     */
    public String getDisplayName() {
        String value = null;
        ModelParameter fn = getParameter();
        if (fn != null) {
            value = fn.getName();
            // An instance of zero is left out of the name, so "Clark Coef" shows without a number
            // and instance 1 shows as "Clark Coef (1)".
            if (fn.getInstance() > 0) {
                value += " (" + fn.getInstance() + ")";
            }
        }
        return value;
    }

    /**
     * name displayed to user in optimization variable list
     *
     * @return displayString of the parameter
     */
    public String getDisplayString() {
        String value = null;
        ModelParameter fn = getParameter();
        if (fn != null) {
            value = fn.getDisplayString(true);
        }
        return value;
    }

    /**
     * retrieve the parameterType
     *
     * @return parameter descriptor
     */
    public Descriptor getParameterType() {
        return this.getParameter().getDescriptor();
    }

    /**
     * retrieve parameter instance
     *
     * @return something greater than zero for an instance field
     */
    public int getInstance() {
        return this.getParameter().getInstance();
    }


    /**
     * retrieve the path suffix of the parameter
     *
     * @return path suffix
     */
    public String getPathSuffix() {
        return this.getParameter().getPathSuffix();
    }

    /**
     * retrieve the order this optimizationElement is solved in
     *
     * @return zero-based index based on project
     */
    public int getIndex() {
        int value;
        lock.lock();
        try {
            value = this.index;
        } finally {
            lock.unlock();
        }

        return value;
    }

    /**
     * update the order this optimizationElement is solved in
     *
     * @param value zero-based
     */
    public void setIndex(int value) {
        lock.lock();
        try {
            this.index = value;
        } finally {
            lock.unlock();
        }
    }

    /**
     * retrieve the scaleFactor associated with a variable
     *
     * @return scale scale factor
     */
    private double getScale() {
        return scale;
    }


    /**
     * updates the scale factor associated with a variable
     *
     * @param value scale factor
     */
    void setScale(double value) {
        lock.lock();
        try {
            this.scale = value;
        } finally {
            lock.unlock();
        }
    }

    /**
     * retrieve the offset associated with a variable
     *
     * @return offset
     */
    private double getOffset() {
        return offset;
    }

    /**
     * updates the offset associated with a variable
     *
     * @param value offset
     */
    void setOffset(double value) {
        this.lock.lock();
        try {
            this.offset = value;
        } finally {
            lock.unlock();
        }
    }

    /**
     * given a value -> reverse scale transform
     *
     * @param y value
     * @return y with transform removed : x : reverse(f(x)) -> x
     */
    double unscale(double y) {
        double x;
        lock.lock();
        try {
            // A scale of zero gives an infinite or NaN result.
            x = (y - offset) / scale;
        } finally {
            lock.unlock();
        }
        return x;
    }

    /**
     * given a value -> scale transform
     *
     * @param x value
     * @return y with transform applied : y = f(x) = x * scale + offset
     */
    public double scale(double x) {
        return applyScale(x);
    }

    public double applyScale(double x) {
        double y;
        lock.lock();
        try {
            // Worked example: scale 2, offset 1 and x 3.2 give 7.4; with auto rounding that
            // becomes 7.
            y = x * scale + offset;

            //apply rounding if integer
            if (this.isAutoRound()) {
                // Values round half away from zero: 2.5 becomes 3 and -2.5 becomes -3. The int
                // cast limits the result to the int range.
                if (y >= 0) {
                    y = (int) (y + 0.5);
                } else {
                    y = (int) (y - 0.5);
                }
            }
        } finally {
            lock.unlock();
        }
        return y;
    }

    /**
     * retrieve the current lock state of the parameter
     *
     * @return state locked
     */
    public boolean isLocked() {
        boolean rValue;
        lock.lock();
        try {
            rValue = this.locked;
        } finally {
            lock.unlock();
        }
        return rValue;
    }

    /**
     * update the lock state of the parameter
     *
     * @param lock state boolean
     */
    public void setLocked(boolean lock) {
        boolean save = false;
        this.lock.lock();
        try {
            //set value if different
            if (this.locked != lock) {
                this.locked = lock;
                this.markModified();
                save = true;
            }
        } finally {
            this.lock.unlock();
            // Listeners are told after the lock is released, so a listener that calls back into
            // this variable cannot deadlock on it, even from another thread.
            if (save) {
                fireLockedChanged(this.locked);
            }
        }
    }

    /**
     * updates the lock state of the parameter without modifying the time stamp
     * @param lock state boolean
     */
    void setLockedQuiet(boolean lock) {
        // This skips the lock, the modified time stamp and the listeners, so it is only meant for
        // loading saved state.
        this.locked = lock;
    }

    /**
     * retrieve the current auto rounding state of the parameter
     *
     * @return state auto rounding
     */
    private boolean isAutoRound() {
        boolean rValue;
        lock.lock();
        try {
            rValue = this.autoRound;
        } finally {
            lock.unlock();
        }
        return rValue;
    }

    /**
     * update the auto rounding state of the parameter
     *
     * @param value state boolean
     */
    private void setAutoRound(boolean value) {
        boolean save = false;
        lock.lock();
        try {
            // Returning inside the try still releases the lock in finally, and no event fires
            // because save is still false.
            if (autoRound == value) {
                return;
            } else {//value is changing
                this.autoRound = value;
                save = true;
            }
        } finally {
            lock.unlock();
            if (save) {
                fireAutoRoundChanged(this.autoRound);
            }
        }
    }

    /**
     * Updates the targetName OptimizationVariable
     * <p>
     * targetName --> the basincomponent this optimizationVariable pulls parameter data from
     * -- the targetName can be empty if working with precip or scalefactors
     *
     * @param target list to assign to this alternative
     * @param exact  use the exact target string
     */
    public void setTargetName(String target, boolean exact) {
        boolean changed = false;
        lock.lock();
        try {
            // The name comparator decides equality, so a target equal to the current one leaves
            // the name, category and cached element unchanged.
            if (DataUtil.getNameComparator().equals(target, this.targetName)) {
                return;
            }

            if (exact) {
                this.targetName = target;
                this.markModified();
            } else { //set the descriptors to locale instead of english
                if (target.compareTo("Precip Parameters") == 0) {
                    this.targetName = Messages.getString("Optparam_PRECIP_PARAMETERS");
                } else if (target.compareTo("Snow Parameters") == 0) {
                    this.targetName = Messages.getString("Optparam_SNOW_PARAMETERS");
                } else if (target.compareTo("All Subbasins") == 0) {
                    this.targetName = Messages.getString("Optparam_ALL_SUBBASINS");
                } else {
                    this.targetName = target;  //insert specific subbasin name
                }
            }
            // The category comes from the raw target passed in, not the localized name, which is
            // why updateCategory matches English text when exact is false.
            updateCategory(target, exact);
            // The cached element belongs to the old name and is looked up again on the next use.
            this.targetElement = null;
            changed = true;
        } finally {
            lock.unlock();
            if (changed) {
                fireTargetChanged(this.targetName);
            }
        }
    }

    /**
     * determine which category the variable belongs to
     *
     * @param target name
     */
    private void updateCategory(String target, boolean exactString) {

        if ((exactString && target.compareTo(Messages.getString("Optparam_ALL_SUBBASINS")) == 0)
                || (!exactString && target.equalsIgnoreCase("All Subbasins"))) {
            this.setCategory(ParameterKind.SCALE_FACTOR);
        } else if ((exactString && target.compareTo(Messages.getString("Optparam_SNOW_PARAMETERS")) == 0)
                || (!exactString && target.equalsIgnoreCase("Snow Parameters"))) {
            this.setCategory(ParameterKind.SNOW);
        } else if ((exactString && target.compareTo(Messages.getString("Optparam_PRECIP_PARAMETERS")) == 0)
                || (!exactString && target.equalsIgnoreCase("Precip Parameters"))) {
            this.setCategory(ParameterKind.PRECIP);
        } else if ((exactString && (target.isBlank() || target.equals(Messages.getString("OptimizationParam_NoParameter"))))) { //nothing selected
            this.setCategory(ParameterKind.UNDEFINED);
        } else {
            this.setCategory(ParameterKind.ELEMENT);
        }
    }

    /**
     * update the parameter with  newParameter value
     *
     * @param newParameter selected in the data window
     * @return indicates if a change was made
     */
    private boolean setParameter(ModelParameter newParameter) {
        boolean success = false;
        boolean changed = false;
        lock.lock();
        try {
            // Only the descriptor is compared, so a new parameter with the same descriptor but
            // another instance or value does not replace the old one.
            if (parameter == null || newParameter == null || !parameter.getDescriptor().equals(newParameter.getDescriptor())) {
                if (newParameter == null) {
                    parameter = null;
                    ParameterValue pVal = new ParameterValue(UnitSystem.DEFAULT, 0); //UNDEFINED
                    initialValue.set(pVal); //UNDEFINED
                    constraints = new ParameterBounds(pVal);
                } else { //keep a different instance to store in the tree
                    // A copy is kept so later edits to the caller's parameter do not change this
                    // variable.
                    parameter = new ModelParameter(newParameter);
                    initialValue.set(parameter.getValue());
                    constraints = new ParameterBounds(parameter.getValue());
                }
                success = true;
                changed = true;
            }
        } finally {
            lock.unlock();
            if (changed) {
                // The event also fires when the parameter becomes null, and then listeners receive
                // null.
                fireFunctionChanged((Parameter) parameter);
            }
        }
        return success; //true means it changed
    }

    public boolean isScaleFactor() {
        return this.getCategory().equals(ParameterKind.SCALE_FACTOR);
    }

    public boolean isPrecip() {
        return this.getCategory().equals(ParameterKind.PRECIP);
    }

    public boolean isSnow() {
        return this.getCategory().equals(ParameterKind.SNOW);
    }

    /**
     * determine which category the variable belongs to
     *
     * @return category
     */
    public ParameterKind getCategory() {
        ParameterKind value;
        lock.lock();
        try {
            // A blank name forces UNDEFINED here even when another category is stored; this write
            // happens without a category changed event.
            if (getName().isBlank()) {
                this.category = ParameterKind.UNDEFINED;
            }
            value = this.category;
        } finally {
            lock.unlock();
        }
        return value;
    }

    /**
     * update which category the variable belongs to
     */
    public void setCategory(ParameterKind value) {
        boolean save = false;
        lock.lock();
        try {
            if (value.equals(category)) {
                return;
            } else {
                this.category = value;
                save = true;
            }
        } finally {
            lock.unlock();
            if (save) {
                fireCategoryChanged(value);
            }
        }
    }

    /**
     * checks the analysisVariable for valid property values
     *
     * @param messages holds the error messages
     * @return number of errors found
     */
    public int validate(MessageLog messages) {
        int status = 0;
        Object[] messageParam = new Object[2];
        messageParam[0] = getName();
        messageParam[1] = getDisplayString();

        ParameterValue initialValue = this.getInitialValue();

        // Each check below adds one to the error count. Range status 1 means below the lower limit
        // and 2 means above the upper limit; any other non-zero status uses the general message.
        if (!initialValue.isDefined()) {
            status += 1;
            messages.add(17500, messageParam, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else if (initialValue.rangeStatus() != 0) {
            status += 1;
            messages.add(17501, messageParam, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        ParameterValue min = this.getMinConstraint();
        if (!min.isDefined()) {
            status += 1;
            messages.add(17502, messageParam, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {

            int type = min.rangeStatus();
            if (type == 1) {
                String[] messageParam1 = new String[3];
                messageParam1[0] = getName();
                messageParam1[1] = getDisplayString();
                messageParam1[2] = min.getLowerLimit().toString();
                messages.add(17509, messageParam1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                status++;
            } else if (type == 2) {
                String[] messageParam1 = new String[3];
                messageParam1[0] = getName();
                messageParam1[1] = getDisplayString();
                messageParam1[2] = min.getUpperLimit().toString();
                messages.add(17510, messageParam1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                status++;
            } else if (type != 0) {
                status += 1;
                messages.add(17503, messageParam, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        ParameterValue max = this.getMaxConstraint();
        if (!max.isDefined()) {
            status += 1;
            messages.add(17504, messageParam, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            int type = max.rangeStatus();
            if (type == 1) {
                String[] messageParam1 = new String[3];
                messageParam1[0] = getName();
                messageParam1[1] = getDisplayString();
                messageParam1[2] = max.getLowerLimit().toString();
                messages.add(17511, messageParam1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                status++;
            } else if (type == 2) {
                String[] messageParam1 = new String[3];
                messageParam1[0] = getName();
                messageParam1[1] = getDisplayString();
                messageParam1[2] = max.getUpperLimit().toString();
                messages.add(17512, messageParam1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                status++;
            } else if (type != 0) {
                status += 1;
                messages.add(17505, messageParam, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        // The minimum is compared with the maximum only when both are defined; a minimum above the
        // maximum counts as one error.
        if (min.isDefined() && max.isDefined() && min.isGreaterThan(max)) { //if they are both numbers compare and verify min < max
            status += 1;
            messages.add(17506, messageParam, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        // check if the initial value is less than the minimum Constraint
        int pVprecision = Math.max(initialValue.getValue().precision(), min.getValue().precision());
        if (min.isDefined() && initialValue.isDefined() && initialValue.isLessThanTolerance(min, pVprecision)) {
            status += 1;
            messages.add(17507, messageParam, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        // check if the initial value is greater than the maximum Constraint
        pVprecision = Math.max(initialValue.getValue().precision(), max.getValue().precision());
        if (max.isDefined() && initialValue.isDefined() && initialValue.isGreaterThanTolerance(max, pVprecision)) {
            status += 1;
            messages.add(17508, messageParam, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        // This line throws when no parameter is assigned. Baseflow fraction parameters only add a
        // warning and do not raise the count.
        Descriptor name = this.getParameter().getValue().getDescriptor();

        if (name == LinearReservoirParameter.GW1_BASEFLOW_FRACTION ||
                name == LinearReservoirParameter.GW2_BASEFLOW_FRACTION ||
                name == LinearReservoirParameter.GW3_BASEFLOW_FRACTION) {
            messages.add(17513, messageParam, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        return status;
    }

    /**
     * this is the default value for this parameter, taken from the parameter when undefined
     *
     * @return initial value
     */
    public ParameterValue getInitialValue() {
        lock.lock();
        try {
            // An undefined initial value is filled here on read: 1.0 for a scale factor, otherwise
            // the parameter's current value. A getter can therefore change state.
            if (!initialValue.isDefined()) {
                if (isScaleFactor()) {
                    initialValue.set(new HecDouble(1.0, 2));
                } else {
                    ModelParameter param = this.getParameter();
                    if (param != null) {
                        initialValue.set(param.getValue().getValue());
                    }
                }
            }
        } finally { //Lazy init
            lock.unlock();
        }
        return initialValue;
    }

    /**
     * set the HecDouble value of the initial value
     *
     * @param value HecDouble
     * @return status of the update
     */
    public int setInitialValue(HecDouble value) {
        boolean changed = false;
        lock.lock();
        try {
            // setInitialValue does not mark the record modified; setInitialValueText does.
            if (initialValue.getValue().equals(value)) //no change
            {
                return 0;
            }
            changed = true;
            // The return runs the update before finally, so listeners see the new initial value.
            initialValue.set(value);
            return initialValue.checkRange();
        } finally {
            lock.unlock();
            if (changed) {
                fireInitialChanged(this.initialValue);
            }
        }
    }

    /**
     * update the initial value from a string value
     *
     * @param initVal
     * @return status of the update
     */
    public int setInitialValueText(String initVal) {
        boolean changed = false;
        lock.lock();
        try {
            if (initialValue.toString().equalsIgnoreCase(initVal)) //no change
            {
                return 0;
            }
            changed = true;
            this.markModified();
            // Typed text is parsed at the project precision, while loadFrom parses file values
            // with two decimals.
            int projectPrecision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
            return initialValue.set(initVal, projectPrecision);
        } finally {
            lock.unlock();
            if (changed) {
                fireInitialChanged(initialValue);
            }
        }
    }

    /**
     * Retrieve the upper and lower bounds for the parameter
     *
     * @return bounds max and min
     */
    private ParameterBounds getConstraints() {
        return constraints;
    }

    /**
     * return the lower bound for the parameter
     *
     * @return lower bound
     */
    public ParameterValue getMinConstraint() {
        ParameterValue value;
        lock.lock();
        try {
            value = constraints.getMin();
        } finally {
            lock.unlock();
        }
        return value;
    }

    /**
     * update the lower bound for a parameter
     *
     * @param limit lower bound
     */
    public void setMinConstraint(HecDouble limit) {
        boolean changed = false;
        lock.lock();
        try {
            // Changes smaller than 0.00001 count as no change, so tiny edits leave the bound as it
            // is and fire no event.
            if (Math.abs(getMinConstraint().doubleValue() - limit.value()) < 0.00001) //no change
            {
                return;
            }
            constraints.setMin(limit);

            // For integer parameters the bound is stored as a whole number with zero decimals,
            // rounded half away from zero; 2.6 becomes 3.
            if (isAutoRound()) {
                double dVal = getMinConstraint().doubleValue();
                if (dVal >= 0) {
                    constraints.setMin((int) (dVal + 0.5), 0);
                } else {
                    constraints.setMin((int) (dVal - 0.5), 0);
                }
            }
            changed = true;
        } finally {
            lock.unlock();
            if (changed) {
                fireMinChanged(getMinConstraint());
            }
        }
    }

    /**
     * update the lower bound for a parameter
     *
     * @param limit lower bound
     * @return 0 is success and -1 is failure
     */
    public int setMinConstraintText(String limit) {
        boolean changed = false;
        int success = 0;
        lock.lock();
        try {
            if (getMinConstraint().toString().equals(limit)) { //no change
                return success;
            }
            success = constraints.setMin(limit);
            this.markModified();
            // Rounding only follows a successful parse; on failure -1 is returned, but the record
            // is still marked modified and the event still fires.
            if ((success == 0) && isAutoRound()) {
                double dVal = getMinConstraint().doubleValue();
                if (dVal >= 0) {
                    constraints.setMin((int) (dVal + 0.5), 0);
                } else {
                    constraints.setMin((int) (dVal - 0.5), 0);
                }
            }
            changed = true;
        } finally {
            lock.unlock();
            if (changed) {
                fireMinChanged(getMinConstraint());
            }
        }
        return success;
    }

    /**
     * update the lower ParameterValue for a parameter
     *
     * @param limit lower bound
     */
    protected void setMinConstraintValue(ParameterValue limit) {
        boolean changed = false;
        lock.lock();
        try {
            if (getMinConstraint().getValue().equals(limit.getValue())) //no change
            {
                return;
            }
            constraints.setMin(limit);
            changed = true;
        } finally {
            lock.unlock();
            if (changed) {
                fireMinChanged(getMinConstraint());
            }
        }
    }

    /**
     * return the upper bound for the parameter
     *
     * @return upper bound
     */
    public ParameterValue getMaxConstraint() {
        ParameterValue rValue;
        lock.lock();
        try {
            rValue = constraints.getMax();
        } finally {
            lock.unlock();
        }
        return rValue;
    }

    /**
     * set the upper bound for a parameter
     *
     * @param limit upper bound
     */
    public void setMaxConstraint(HecDouble limit) {
        boolean changed = false;
        lock.lock();
        try {
            if (Math.abs(getMaxConstraint().doubleValue() - limit.value()) < 0.00001) //no change
            {
                return;
            }
            constraints.setMax(limit);

            if (isAutoRound()) {
                double dVal = getMaxConstraint().doubleValue();
                if (dVal >= 0) {
                    constraints.setMax((int) (dVal + 0.5), 0);
                } else {
                    constraints.setMax((int) (dVal - 0.5), 0);
                }
            }
            changed = true;
        } finally {
            lock.unlock();
            if (changed) {
                fireMaxChanged(getMaxConstraint());
            }
        }
    }

    /**
     * set the upper bound for a parameter
     *
     * @param limit upper bound
     * @return 0 is success and -1 is failure
     */
    public int setMaxConstraintText(String limit) {
        boolean changed = false;
        int success = 0;
        lock.lock();
        try {
            // Text equality here ignores case, unlike the minimum text setter.
            if (getMaxConstraint().toString().equalsIgnoreCase(limit)) { //no change
                return success;
            }
            success = constraints.setMax(limit);
            this.markModified();

            if ((success == 0) && isAutoRound()) {
                double dVal = getMaxConstraint().doubleValue();
                if (dVal >= 0) {
                    constraints.setMax((int) (dVal + 0.5), 0);
                } else {
                    constraints.setMax((int) (dVal - 0.5), 0);
                }
            }
            changed = true;
        } finally {
            lock.unlock();
            if (changed) {
                fireMaxChanged(getMaxConstraint());
            }
        }
        return success;
    }

    /**
     * update the upper ParameterValue for a parameter
     *
     * @param limit upper bound
     */
    protected void setMaxConstraintValue(ParameterValue limit) {
        boolean changed = false;
        lock.lock();
        try {
            if (getMaxConstraint().getValue().equals(limit.getValue())) //no change
            {
                return;
            }
            constraints.setMax(limit);
            changed = true;
        } finally {
            lock.unlock();
            if (changed) {
                fireMaxChanged(getMaxConstraint());
            }
        }
    }

    /**
     * return the final parameter value determined by the optimization for a parameter
     * @return final value
     */
    ParameterValue getFinalValue() {
        ParameterValue rValue;
        lock.lock();
        try {
            rValue = finalValue;
        } finally {
            lock.unlock();
        }
        return rValue;
    }

    /**
     * set the final parameter value determined by the optimization for a parameter
     *
     * @param value final value
     */
    void setFinalValue(HecDouble value) {
        lock.lock();
        try {
            // The final and last value setters fire no events and do not mark the record modified.
            if (finalValue.getValue().equals(value)) //no change
            {
                return;
            } else {
                this.finalValue.set(value);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * return the last parameter value tested by the optimization for a parameter
     * @return last value
     */
    ParameterValue getLastValue() {
        ParameterValue rValue;
        lock.lock();
        try {
            rValue = lastValue;
        } finally {
            lock.unlock();
        }
        return rValue;
    }

    /**
     * set the last parameter value tested by the optimization for a parameter
     *
     * @param value last value
     */
    void setLastValue(HecDouble value) {
        lock.lock();
        try {
            if (lastValue.getValue().equals(value)) //no change
            {
                return; //for consistency with other field setters
            } else {
                this.lastValue.set(value);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Time the record was last updated
     */
    private void markModified() {
        this.modifiedTime.setCurrent();
    }

    /**
     * Time the record was last updated
     */
    public HecTime getModifiedTime() {
        return new HecTime(this.modifiedTime);
    }

    /**
     * Time the record was last updated
     *
     * @param value new modified time
     */
    private void setModifiedTime(HecTime value) {
        this.modifiedTime.set(value);
    }

    /**
     * determine if an optimization variable currently has a parameter
     *
     * @return indicating if the optimization variable has a parameterRef
     */
    boolean hasParameter() {
        // There is a parameter only when the target name is not empty and a parameter has been
        // assigned.
        boolean hasParameter = true; //assume yes

        String targetElement = this.getName();
        if ((targetElement == null) || (targetElement.length() < 1)) {
            hasParameter = false;
        } else if (this.getParameter() == null) { //if it doesn't have a parameterRef yet -- blank
            hasParameter = false;
        }
        return hasParameter;
    }


    /**
     * apply the precision to the initial value, the constraints and the parameter
     *
     * @param currentPrecision for a particular parameterRef
     */
    protected synchronized void setPrecision2(int currentPrecision) {
        // Every get call here takes the lock in turn; synchronized only orders callers of
        // synchronized methods and does not guard the fields against the lock-based setters.
        this.getInitialValue().setPrecision(currentPrecision);
        this.getMinConstraint().setPrecision(currentPrecision);
        this.getMaxConstraint().setPrecision(currentPrecision);
        this.getParameterRef().setPrecision(currentPrecision);
    }

    /**
     * print the optimizationVariable to the file
     *
     * @param writer file writer
     */
    public synchronized void writeReport(PrintWriter writer) {
        writer.println();
        writer.println("Optimization Variable: ");
        String blComponentName = getName();
        if ((blComponentName != null) && (blComponentName.length() > 0)) {
            // Localized names are written back in English so the report loads the same way in
            // another locale, through setTargetName with exact false.
            if (blComponentName.compareTo(Messages.getString("Optparam_PRECIP_PARAMETERS")) == 0) {
                writer.println("     Target Name: Precip Parameters");
            } else if (blComponentName.compareTo(Messages.getString("Optparam_SNOW_PARAMETERS")) == 0) {
                writer.println("     Target Name: Snow Parameters");
            } else if (blComponentName.compareTo(Messages.getString("Optparam_ALL_SUBBASINS")) == 0) {
                writer.println("     Target Name: All Subbasins");
            } else {
                writer.println("     Target Name: " + blComponentName);
            }
        }
        if (this.hasParameter()) {
            ModelParameter parameter = getParameter();
            writer.println("     Method Category: " + parameter.getMethod().getCategory());
            writer.println("     Parameter Name: " + parameter.getName());
            writer.println("     Instance: " + Integer.toString(this.getInstance()));
            writer.println("     Initial Value: " + this.getInitialValue().format(2));
            writer.println("     Minimum Constraint: " + this.getMinConstraint().format(2));
            writer.println("     Maximum Constraint: " + this.getMaxConstraint().format(2));
            writer.println("     Locked: " + (this.isLocked() ? "Yes" : "No"));
            HecTime optDate = FileUtil.toReportTime(modifiedTime);
            writer.println("     Parameter Modified Date: " + optDate.date());
            writer.println("     Parameter Modified Time: " + optDate.time());
        }
        writer.println("End Optimization Variable:");
    }

    /**
     * load the optimization variable from the optimization report file
     *
     * @param parsedLines list of fileline key/value objects
     */
    public void loadFrom(List<ParsedLine> parsedLines) {
        // pValue is reused for the initial value and both bounds; each value is copied into a
        // setter before the next parse.
        ParameterValue pValue = new ParameterValue();
        MethodCategory methodCategory = MethodCategory.UNDEFINED;
        String parameterName = "";
        int instance = 0;
        String initialValue = "";
        String minConstraint = "";
        String maxConstraint = "";
        boolean locked = false;
        HecTime modDate = new HecTime(0);

        for (ParsedLine parsedLine : parsedLines) {
            // Lines used by an earlier reader are skipped so several variables can read one shared
            // list; reading stops at EndAnalysisVariable.
            if (parsedLine.used) {
                continue;
            }

            //elementName should match the elementName on the tree
            if (parsedLine.key.equalsIgnoreCase("TargetName")) {
                parsedLine.used = true;
                setTargetName(parsedLine.value, false);
            } else if (parsedLine.key.equalsIgnoreCase("MethodCategory")) {
                parsedLine.used = true;
                methodCategory = MethodCategory.fromName(parsedLine.value);
            } else if (parsedLine.key.equalsIgnoreCase("ParameterName")) {
                parsedLine.used = true;
                parameterName = parsedLine.value;
            } else if (parsedLine.key.equalsIgnoreCase("Instance")) {
                parsedLine.used = true;
                // A non-numeric Instance value throws NumberFormatException.
                instance = Integer.parseInt(parsedLine.value);
            } else if (parsedLine.key.equalsIgnoreCase("InitialValue")) {
                parsedLine.used = true;
                initialValue = parsedLine.value;
            } else if (parsedLine.key.equalsIgnoreCase("MinimumConstraint")) {
                parsedLine.used = true;
                minConstraint = parsedLine.value;
            } else if (parsedLine.key.equalsIgnoreCase("MaximumConstraint")) {
                parsedLine.used = true;
                maxConstraint = parsedLine.value;
            } else if (parsedLine.key.equalsIgnoreCase("Locked")) {
                parsedLine.used = true;
                locked = parsedLine.value.equalsIgnoreCase("Yes");
            } else if (parsedLine.key.equalsIgnoreCase("ParameterModifiedDate")) {
                // Empty date and time lines are left unused and the previous date part is kept.
                if ((parsedLine.value != null) && (parsedLine.value.length() > 0)) {
                    modDate.setDate(parsedLine.value);
                    parsedLine.used = true;
                }
            } else if (parsedLine.key.equalsIgnoreCase("ParameterModifiedTime")) {
                if ((parsedLine.value != null) && (parsedLine.value.length() > 0)) {
                    modDate.setTime(parsedLine.value);
                    parsedLine.used = true;
                }
            } else if (parsedLine.key.equalsIgnoreCase("EndAnalysisVariable")
                    || parsedLine.key.equalsIgnoreCase("EndOptimizationVariable")) {
                parsedLine.used = true;
                break;
            }
        }

        // Without a method category the target name may still be set but no parameter or values
        // are applied.
        if (!methodCategory.equals(MethodCategory.UNDEFINED)) {

            //Retrieve the selected parameterRef
            ModelParameter param = findParameter(parameterName, instance, false);
            // Parameters in OTHER_DIMENSION get their instance and lapse rate met method from the
            // element that owns them before use.
            if (param.getValue().getDimension().equals(UnitDimension.OTHER_DIMENSION)) {
                BasinElement2 e = findTargetElement(getName());
                if (e != null) {
                    param.setInstance(instance);
                    ParameterOwner parameterOwner = e.getParameterOwner(param);
                    if (parameterOwner instanceof LapseRateMetMethod) {
                        param.applyUpdate((LapseRateMetMethod) parameterOwner);
                    }
                }
            }

            //assign the parameter to the variable
            setParameter(param);  //does the fireFunctionChanged listener
            // Auto rounding is set before the bounds below so integer parameters get whole-number
            // bounds.
            setAutoRound(param.isInteger());
            computeInitialValue(); // the final value's decimals, as assignTarget's; the file's values follow

            //update the data values
            if ((initialValue != null) && (initialValue.length() > 0)) {
                pValue.set(initialValue, 2);
                this.setInitialValue(pValue.getValue());
            }
            if ((minConstraint != null) && (minConstraint.length() > 0)) {
                pValue.set(minConstraint, 2);
                this.setMinConstraint(pValue.getValue());  // does the fireListener
            }
            if ((maxConstraint != null) && (maxConstraint.length() > 0)) {
                pValue.set(maxConstraint, 2);
                this.setMaxConstraint(pValue.getValue());  //does the fireListener
            }
            // The locked state and saved time are applied last and quietly so loading does not
            // change the stored modified time.
            setLockedQuiet(locked);

            if (modDate.isDefined()) {
                setModifiedTime(FileUtil.fromReportTime(modDate));
            }
        }
    }

    /**
     * locate a parameterRef from the runtime projectRef from the selection on the optimization tab
     *
     * @param fnDescriptor the parameter descriptor text
     * @param instance     the parameter instance
     * @param exactString  use the exact target name
     * @return parameterRef selected from the target element list
     */
    private ModelParameter findParameter(String fnDescriptor, int instance, boolean exactString) {
        // A null or empty descriptor, or an exact search with no match, returns a placeholder with
        // an UNDEFINED descriptor rather than null.
        if ((fnDescriptor == null) || (fnDescriptor.length() == 0)) {
            return new ModelParameter(DefaultOption.UNDEFINED, new ParameterValue()); //blank selection
        } else {
            List<ModelParameter> candidates = getCandidates(); //searched parameters AFTER the user picks the subbasin

            if (exactString) {
                for (ModelParameter parameter : candidates) {
                    if (fnDescriptor.equals(parameter.getDisplayString(true))) {
                        return parameter;
                    }
                }
            } else {
                // Non-exact text like "Manning's n (Main)" splits on parentheses into a name and
                // an instance; "Main" becomes instance 5 and a number is parsed, so other text
                // throws NumberFormatException.
                String[] fnDescriptors = fnDescriptor.split("[()]");
                fnDescriptor = fnDescriptors[0].trim();
                if (fnDescriptors.length > 1) {
                    if (fnDescriptors[1].equalsIgnoreCase("Main")) {
                        instance = 5;
                    } else {
                        instance = Integer.parseInt(fnDescriptors[1]);  //instance
                    }
                }
                for (ModelParameter parameter : candidates) { //first pass use main display descriptor
                    if (fnDescriptor.equals(parameter.getName())) {
                        if (instance == parameter.getInstance()) {
                            return parameter;
                        }
                    } //return the right match
                }
            }
            if (!exactString) {
                // Only the non-exact path falls back to the table of older UI names.
                return findParameterIn(fnDescriptor, instance, candidates);
            } else {
                return new ModelParameter(DefaultOption.UNDEFINED, new ParameterValue()); //blank selection
            }
        }
    }

    /**
     * retrieve the list of candidate parameters for the current category and target
     *
     * @return candidate parameters
     */
    private List<ModelParameter> getCandidates() {
        List<ModelParameter> parameters;
        if (isScaleFactor()) {
            List<BasinElement2> elements = getSubbasins();
            parameters = new ArrayList<ModelParameter>();

            for (BasinElement2 pbe : elements) {
                if (pbe.getElementType().equals(ElementType.SUBBASIN)) {
                    // Parameters of every subbasin are gathered, so a descriptor found in more
                    // than one subbasin is matched by the first one in list order.
                    parameters.addAll(modelParameters(((Subbasin) pbe).getParameters()));
                }
            }
        } else if (isPrecip()) {
            parameters = modelParameters(getMet().getParameterList());
        } else if (isSnow()) {
            parameters = modelParameters(getMetData().getParameterList());
        } else {
            BasinElement2 element = this.findTargetElement(getName());
            if (element != null) { //edge case
                parameters = getOwner().getParameters(element);
            } else {
                parameters = Collections.emptyList();
            }
        }
        return parameters;
    }

    /** The model parameters among the given parameters, in their order. */
    private static List<ModelParameter> modelParameters(List<? extends Parameter<?>> list) {
        List<ModelParameter> result = new ArrayList<>();
        for (Parameter<?> parameter : list) {
            if (parameter instanceof ModelParameter) {
                result.add((ModelParameter) parameter);
            }
        }
        return result;
    }

    private List<BasinElement2> getSubbasins() {
        return getOwner().getBasinElements();
    }

    private PrecipMethod getMet() {
        return getOwner().getPrecipMethod();
    }

    private SnowmeltMethod getMetData() {
        return getOwner().getSnowmeltMethod();
    }

    /**
     * used as a backup to get methods that have multiple instance and UI text does not reflect.  Boussinesq in particular
     *
     * @param lapseRateCode  parameter name
     * @param instance       the parameter instance
     * @param parameterCache candidate parameters
     * @return parameter selected from the subbasin list or a different instance if possible
     */
    private ModelParameter findParameterIn(String lapseRateCode, int instance, List<ModelParameter> parameterCache) {

        if ((lapseRateCode != null) && (lapseRateCode.length() > 0)) {
            Enum<?> returnedField = DefaultOption.UNDEFINED; //blank selection
            // These names map to descriptors. The linear reservoir entries fix the instance at 1
            // or 2, and Manning's n turns plane 1, plane 2 or Main (5) into separate descriptors
            // with instance 0.
            if (lapseRateCode.equalsIgnoreCase("BF Res.1 Storage Coef")) {
                returnedField = LinearReservoirParameter.GW1_ROUTE_COEFFICIENT;
                instance = 1;
            } else if (lapseRateCode.equalsIgnoreCase("BF Res.2 Storage Coef")) {
                returnedField = LinearReservoirParameter.GW2_ROUTE_COEFFICIENT;
                instance = 2;
            } else if (lapseRateCode.equalsIgnoreCase("BF Res.1 Number Steps")) {
                returnedField = LinearReservoirParameter.GW1_NUMBER_RESERVOIRS;
                instance = 1;
            } else if (lapseRateCode.equalsIgnoreCase("BF Res.2 Number Steps")) {
                returnedField = LinearReservoirParameter.GW2_NUMBER_RESERVOIRS;
                instance = 2;
            } else if (lapseRateCode.equalsIgnoreCase("Clark Storage Coefficient")) {
                returnedField = ClarkParameter.R;
            } else if (lapseRateCode.equalsIgnoreCase("Const Rate Scale Factor")) {
                returnedField = InitialLossParameter.CONSTANT_LOSS_RATE_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Deficit Constant Perc Rate")) {
                returnedField = DeficitParameter.PERCOLATION_RATE;
            } else if (lapseRateCode.equalsIgnoreCase("Deficit Constant Perc Rate Scale Factor")) {
                returnedField = DeficitParameter.PERCOLATION_RATE_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Init Deficit Scale Factor")) {
                returnedField = DeficitParameter.INITIAL_DEFICIT_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Max Deficit Scale Factor")) {
                returnedField = DeficitParameter.MAXIMUM_DEFICIT_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Initial Range")) {
                returnedField = ExponentialParameter.INITIAL_LOSS;
            } else if (lapseRateCode.equalsIgnoreCase("Initial Range Scale Factor")) {
                returnedField = ExponentialParameter.INITIAL_LOSS_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Hydr Cond Scale Factor")) {
                returnedField = GreenAmptParameter.HYDRAULIC_CONDUCTIVITY_SF;
            } else if (lapseRateCode.equalsIgnoreCase("WetFront Suct Scale Factor")) {
                returnedField = GreenAmptParameter.WETTING_FRONT_SUCTION_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Init Loss Scale Factor")) {
                returnedField = InitialLossParameter.INITIAL_LOSS_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Number of Steps")) {
                returnedField = ChannelParameter.NUMBER_STEPS;
            } else if (lapseRateCode.equalsIgnoreCase("Manning's n")) {
                if (instance == 1) {//has to be plane 1 in the gui
                    returnedField = ReachParameter.PLANE1_ROUGHNESS;
                    instance = 0;
                } else if (instance == 2) {
                    returnedField = ReachParameter.PLANE2_ROUGHNESS;
                    instance = 0;
                } else if (instance == 5) {
                    returnedField = ReachParameter.CHANNEL_MANNINGS_N;
                    instance = 0;
                }
            } else if (lapseRateCode.equalsIgnoreCase("n-value Ratio")) {
                returnedField = ChannelParameter.N_VALUE_RATIO;
            } else if (lapseRateCode.equalsIgnoreCase("Recession Constant")) {
                returnedField = RecessionParameter.RECESSION_FACTOR;
            } else if (lapseRateCode.equalsIgnoreCase("Initial Baseflow Rate")) {
                returnedField = RecessionParameter.INITIAL_FLOW_RATIO;
            } else if (lapseRateCode.equalsIgnoreCase("Recession Threshold Flow")) {
                returnedField = RecessionParameter.THRESHOLD_FLOW;
            } else if (lapseRateCode.equalsIgnoreCase("Recession Threshold Ratio")) {
                returnedField = RecessionParameter.THRESHOLD_FLOW_TO_PEAK_RATIO;
            } else if (lapseRateCode.equalsIgnoreCase("Boussinesq Conductivity")) {
                returnedField = BoussinesqParameter.HYDRAULIC_CONDUCTIVITY;
            } else if (lapseRateCode.equalsIgnoreCase("Boussinesq Porosity")) {
                returnedField = BoussinesqParameter.POROSITY;
            } else if (lapseRateCode.equalsIgnoreCase("Boussinesq Porosity")) {
                returnedField = BoussinesqParameter.POROSITY;
            } else if (lapseRateCode.equalsIgnoreCase("Init Abstract Scale Factor")) {
                returnedField = ScsLossParameter.INITIAL_ABSTRACTION_SF;
            } else if (lapseRateCode.equalsIgnoreCase("SCS Lag")) {
                returnedField = ScsTransformParameter.LAG;
            } else if (lapseRateCode.equalsIgnoreCase("Pot Retention Scale Factor")) {
                returnedField = ScsLossParameter.POTENTIAL_RETENTION_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Canopy Capacity")) {
                returnedField = CanopyParameter2.STORAGE_CAPACITY;
            } else if (lapseRateCode.equalsIgnoreCase("Canopy Capacity Scale Fact")) {
                returnedField = CanopyParameter2.STORAGE_CAPACITY_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Init Canopy Storage")) {
                returnedField = CanopyParameter2.INITIAL_STORAGE_PERCENT;
            } else if (lapseRateCode.equalsIgnoreCase("Init Canopy Stor Scale Fact")) {
                returnedField = CanopyParameter2.INITIAL_STORAGE_SF;
            } else if (lapseRateCode.equalsIgnoreCase("GW1 Capacity")) {
                returnedField = BasinParameter.GW1_STORAGE_CAPACITY;
            } else if (lapseRateCode.equalsIgnoreCase("GW1 Capacity Scale Factor")) {
                returnedField = BasinParameter.GW1_STORAGE_CAPACITY_SF;
            } else if (lapseRateCode.equalsIgnoreCase("GW1 Init Storage")) {
                returnedField = BasinParameter.GW1_INITIAL_STORAGE;
            } else if (lapseRateCode.equalsIgnoreCase("GW1 Init Stor Scale Factor")) {
                returnedField = BasinParameter.GW1_INITIAL_STORAGE_SF;
            } else if (lapseRateCode.equalsIgnoreCase("GW1 Max Perc Rate")) {
                returnedField = BasinParameter.GW1_PERC_RATE;
            } else if (lapseRateCode.equalsIgnoreCase("GW1 Perc Rate Scale Factor")) {
                returnedField = BasinParameter.GW1_PERC_RATE_SF;
            } else if (lapseRateCode.equalsIgnoreCase("GW1 Storage Coef")) {
                returnedField = BasinParameter.GW1_ROUTE_COEFF;
            } else if (lapseRateCode.equalsIgnoreCase("GW1 Stor Coef Scale Factor")) {
                returnedField = BasinParameter.GW1_ROUTE_COEFF_SF;
            } else if (lapseRateCode.equalsIgnoreCase("GW2 Capacity")) {
                returnedField = BasinParameter.GW2_STORAGE_CAPACITY;
            } else if (lapseRateCode.equalsIgnoreCase("GW2 Capacity Scale Factor")) {
                returnedField = BasinParameter.GW2_STORAGE_CAPACITY_SF;
            } else if (lapseRateCode.equalsIgnoreCase("GW2 Init Storage")) {
                returnedField = BasinParameter.GW2_INITIAL_STORAGE;
            } else if (lapseRateCode.equalsIgnoreCase("GW2 Init Stor Scale Factor")) {
                returnedField = BasinParameter.GW2_INITIAL_STORAGE_SF;
            } else if (lapseRateCode.equalsIgnoreCase("GW2 Max Perc Rate")) {
                returnedField = BasinParameter.GW2_PERC_RATE;
            } else if (lapseRateCode.equalsIgnoreCase("GW2 Perc Rate Scale Factor")) {
                returnedField = BasinParameter.GW2_PERC_RATE_SF;
            } else if (lapseRateCode.equalsIgnoreCase("GW2 Storage Coef")) {
                returnedField = BasinParameter.GW2_ROUTE_COEFF;
            } else if (lapseRateCode.equalsIgnoreCase("GW2 Stor Coef Scale Factor")) {
                returnedField = BasinParameter.GW2_ROUTE_COEFF_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Max Infil Rate")) {
                returnedField = BasinParameter.SOIL_INFILTRATION_RATE;
            } else if (lapseRateCode.equalsIgnoreCase("Max Infil Rate Scale Factor")) {
                returnedField = BasinParameter.SOIL_INFILTRATION_RATE_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Soil Capacity")) {
                returnedField = BasinParameter.SOIL_STORAGE_CAPACITY;
            } else if (lapseRateCode.equalsIgnoreCase("Soil Capacity Scale Factor")) {
                returnedField = BasinParameter.SOIL_STORAGE_CAPACITY_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Init Soil Storage")) {
                returnedField = BasinParameter.SOIL_INITIAL_STORAGE;
            } else if (lapseRateCode.equalsIgnoreCase("Init Soil Stor Scale Factor")) {
                returnedField = BasinParameter.SOIL_INITIAL_STORAGE_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Max Soil Perc Rate")) {
                returnedField = BasinParameter.SOIL_PERC_RATE;
            } else if (lapseRateCode.equalsIgnoreCase("Soil Perc Rate Scale Factor")) {
                returnedField = BasinParameter.SOIL_PERC_RATE_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Surface Capacity")) {
                returnedField = SurfaceParameter.STORAGE_CAPACITY;
            } else if (lapseRateCode.equalsIgnoreCase("Surface Cap. Scale Factor")) {
                returnedField = SurfaceParameter.STORAGE_CAPACITY_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Init Surface Storage")) {
                returnedField = SurfaceParameter.INITIAL_STORAGE_PERCENT;
            } else if (lapseRateCode.equalsIgnoreCase("Init Surf Stor Scale Factor")) {
                returnedField = SurfaceParameter.INITIAL_STORAGE_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Tension Zone Capacity")) {
                returnedField = BasinParameter.SOIL_TENSION_CAPACITY;
            } else if (lapseRateCode.equalsIgnoreCase("Ten. Zone Cap. Scale Factor")) {
                returnedField = BasinParameter.SOIL_TENSION_CAPACITY_SF;
            } else if (lapseRateCode.equalsIgnoreCase("Snyder Lag")) {
                returnedField = SnyderParameter.TP;
            }
            // A match needs both the descriptor and the instance to agree; the first such
            // candidate wins.
            if (returnedField != DefaultOption.UNDEFINED) {
                for (ModelParameter parameter : parameterCache) { //first pass use main display descriptor
                    if (returnedField.equals(parameter.getDescriptor())) {
                        if (instance == parameter.getInstance()) {
                            return parameter;
                        }
                    }
                }
            }
        }
        return new ModelParameter(DefaultOption.UNDEFINED, new ParameterValue());
    }

    /**
     * return the basin element with the given name
     *
     * @param elementName basin element name
     * @return the actual basinElement selected
     */
    private BasinElement2 findTargetElement(String elementName) {
        //lazy loading, but reset if names are different
        if ((targetElement != null) && (!DataUtil.getNameComparator().equals(targetElement.getName(), elementName))) {
            this.targetElement = null;
        }

        BasinModel2 theModel = getOwner().getBasinModel();
        // With no basin model the result is null, and so is a stale cache that was just cleared.
        if ((targetElement == null) && (theModel != null)) {
            targetElement = theModel.getElement(elementName);
        }

        return targetElement;
    }

    /**
     * Set the field to null to reobtain the new value from the model
     */
    void clearTargetElement() {
        targetElement = null;
    }

    /**
     * Update the field with the new value
     *
     * @param previousName lookup key
     * @param currentName  replacement value
     */
    void renameTarget(String previousName, String currentName) {
        if (DataUtil.getNameComparator().equals(previousName, this.getName())) {
            this.setTargetName(currentName, false);
        }
    }

    /**
     * set the array to be used to track the parameter values as the optimization progresses for this parameter
     * size 100's of elements as minimum for efficiency with single element tables
     */
    void initValueHistory() {
        valueHistory = new HecDoubleArray(100);
    }

    /**
     * store a value in the history table
     *
     * @param runtime   index into the history
     * @param parameter parameterRef test value
     */
    void addHistoryValue(int runtime, double parameter) {
        int validElements = valueHistory.numberElements();
        // The array grows by 50 entries at a time; a runtime more than 50 past the end is still
        // beyond the new size.
        if (runtime > (validElements - 1)) { //add rows in blocks to limit the create/destroy/expand/copy
            valueHistory.setSize(validElements + 50);
        }
        valueHistory.set(runtime, parameter);
    }

    /**
     * set optimization test history
     *
     * @param testValues      incoming test value to archive into the parameter history
     * @param optimizeTargets targets having the parameter test value applied
     */
    void setHistory(double[] testValues, double[] optimizeTargets) {
        // The history is sized from testValues but filled from optimizeTargets, so optimizeTargets
        // needs at least testValues.length entries.
        valueHistory.setSize(testValues.length + 50); //leave room for 50 more values

        for (int index = 0; index < testValues.length; ++index) {
            valueHistory.set(index, optimizeTargets[index]);
        }
    }

    /**
     * retrieve the highest value in the history table
     *
     * @return historical max value
     */
    double getHistoryMax() {
        double cMax = getMaxConstraint().getBaseValue().value();    //returned when there is no history
        int numberElements = valueHistory.numberValidElements();
        if (numberElements > 0) {
            double hValue = -10E9;
            double dValue;
            int done = 0;
            // The loop steps back from the newest entry and looks at no more than the newest six,
            // index 0 included.
            for (int i = numberElements - 1; i >= 0; --i)
            {
                dValue = valueHistory.element(i).value();
                hValue = Math.max(hValue, dValue);
                if (++done >= 6) {
                    break; //only want the last 6 values
                }
            }
            return hValue;
        } else {
            return cMax;
        }
    }

    /**
     * retrieve the lowest value in the history table
     *
     * @return historical min value
     */
    double getHistoryMin() {
        double cMin = getMinConstraint().getBaseValue().value();    //returned when there is no history
        int numberElements = valueHistory.numberValidElements();
        if (numberElements > 0) {
            double hValue = 10E9;
            double dValue;
            int done = 0;
            //Step through the array backwards from the last input and keep the minimum value
            for (int i = numberElements - 1; i >= 0; --i)
            {
                dValue = valueHistory.element(i).value();
                hValue = Math.min(hValue, dValue);
                if (++done >= 6) {
                    break; //only want the last 6 values
                }
            }
            return hValue;
        } else {
            return cMin;
        }
    }

    /**
     * write the graphable history data to dss
     *
     * @param dssFileName output file
     * @param fPart       part f
     */
    void writeEvaluationRecord(String dssFileName, String fPart) {

        // get the size of the working array
        int numberElements = valueHistory.numberValidElements();

        //copy the working array to the result array
        double[] resultArray = valueHistory.getDoubleArray(0, numberElements - 1);

        //add xcoordinates to the result array so displayed as a chart
        double[] xIntercept = new double[numberElements];
        for (int i = 0; i < numberElements; ++i) {
            xIntercept[i] = i + 1; //one-based
        }

        ModelParameter parameterRef = this.getParameter();

        HecPairedData pdd = this.getEvaluationData();
        StringBuilder pathOut = new StringBuilder(this.getName());
        String pathSuffix = this.getPathSuffix();
        // The B part is the target name, plus "-" and the path suffix when there is one; the C
        // part is "EVALUATION-" followed by the parameter name.
        if (pathSuffix.length() > 0) {
            pathOut.append("-").append(pathSuffix);
        }
        pdd.setBPart(pathOut.toString());
        pdd.setCPart("EVALUATION-" + parameterRef.getName());
        pdd.setEPart(" ");
        pdd.setFPart(fPart);
        pdd.setDSSFileName(dssFileName);
        pdd.setXType("UNT");
        pdd.setXUnits("");
        pdd.setYType("UNT");
        pdd.setYUnits(parameterRef.getUnits());
        pdd.write(xIntercept, resultArray, numberElements, true);
    }

    /**
     * optimization evaluation structure for DSS write
     *
     * @return evaluation paired data
     */
    private HecPairedData getEvaluationData() {
        return this.evaluationData;
    }

    /**
     * write xml node from the analysisVariable
     *
     * @param parentElement newNode
     */
    void appendXml(Element parentElement) {
        ModelParameter par = getParameter();

        Element nodeElement = new Element("OptimizationVariable");
        nodeElement.setAttribute("displayString", par.getDisplayString(true));
        nodeElement.setAttribute("units", par.getUnits());
        nodeElement.setAttribute("minConstraint", getMinConstraint().format(2));
        nodeElement.setAttribute("maxConstraint", getMaxConstraint().format(2));
        nodeElement.setAttribute("locked", Boolean.toString(isLocked()));
        parentElement.addContent(nodeElement);

        //element name
        Element lineElement = new Element("ElementName");
        lineElement.addContent(getName());
        nodeElement.addContent(lineElement);

        //initial value
        lineElement = new Element("InitialValue");
        lineElement.addContent(getInitialValue().format(2));
        nodeElement.addContent(lineElement);

        Element recordLine;
        // A locked variable reports its initial value as the final value, since it does not
        // change, and writes no last value.
        if (this.isLocked()) {
            ParameterValue value = getInitialValue();

            if (value.isDefined()) {
                recordLine = new Element("FinalValue");
                recordLine.addContent(value.format(2));
                nodeElement.addContent(recordLine);
            }

            //output the active dssFilename and pathname
            recordLine = new Element("EvaluationValueRecord");
            nodeElement.addContent(recordLine);

            HecPairedData pdd = getEvaluationData();

            Element responseLine = new Element("DssFileName");
            responseLine.addContent(pdd.DSSFileName());
            recordLine.addContent(responseLine);

            responseLine = new Element("DssPathname");
            responseLine.addContent(pdd.pathname());
            recordLine.addContent(responseLine);
        } else {
            ParameterValue finValue = getFinalValue();
            if (finValue.isDefined()) {
                recordLine = new Element("FinalValue");
                recordLine.addContent(finValue.format(2));
                nodeElement.addContent(recordLine);
            }
            ParameterValue lastValue = getLastValue();
            if (lastValue.isDefined()) {
                recordLine = new Element("LastValue");
                recordLine.addContent(lastValue.format(2));
                nodeElement.addContent(recordLine);
            }

            //output the active dssFilename and pathname
            recordLine = new Element("EvaluationValueRecord");
            nodeElement.addContent(recordLine);

            HecPairedData pdd = getEvaluationData();

            Element responseLine = new Element("DssFileName");
            responseLine.addContent(pdd.DSSFileName());
            recordLine.addContent(responseLine);

            responseLine = new Element("DssPathname");
            responseLine.addContent(pdd.pathname());
            recordLine.addContent(responseLine);
        }
    }

    /**
     * get the method category of the parameter
     * @return  category enumeration
     */
    MethodCategory getParameterGroup() {
        return this.getParameter().getMethod().getCategory();
    }

    /**
     * Adds a listener to the list that is notified each time a change to data model occurs.
     *
     * @param listener the optimization variable listener
     */
    public void addListener(OptimizerListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a listener from the list that is notified each time a change to data model occurs.
     *
     * @param listener the optimization variable listener
     */
    public void removeListener(OptimizerListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns a copy of the list of listeners.
     *
     * @return a copy of the list of listeners
     */
    private List<OptimizerListener> copyListeners() {
        // Events run on a copy so a listener may add or remove listeners during notification
        // without a ConcurrentModificationException.
        synchronized (listeners) {
            return new ArrayList<OptimizerListener>(listeners);
        }
    }

    /**
     * notify the owner that this variable has been modified
     */
    @Override
    public void update() {
        // Every event first tells the owner that something was modified, then notifies the
        // listeners.
        owner.notifyModified(null);
    }


    /**
     * Fires target changed event
     *
     * @param targetName the value of the target element
     */
    private void fireTargetChanged(String targetName) {
        update();
        // notify listeners
        List<OptimizerListener> list = copyListeners();
        for (OptimizerListener listener : list) {
            listener.onMessage(targetName);
        }
    }

    /**
     * Fires function changed event
     *
     * @param fun the updated function
     */
    private void fireFunctionChanged(Parameter<?> fun) {
        update();
        // notify listeners
        List<OptimizerListener> list = copyListeners();
        for (OptimizerListener listener : list) {
            listener.onFunction(fun);
        }
    }

    /**
     * Fires initial changed event
     *
     * @param value the initial value
     */
    private void fireInitialChanged(ParameterValue value) {
        update();
        // notify listeners
        List<OptimizerListener> list = copyListeners();
        for (OptimizerListener listener : list) {
            listener.onParameter(value);
        }
    }

    /**
     * Fires min changed event
     *
     * @param value the minimum value
     */
    private void fireMinChanged(ParameterValue value) {
        update();
        // notify listeners
        List<OptimizerListener> list = copyListeners();
        for (OptimizerListener listener : list) {
            // Listeners take minimum changes through onParameterRemoved and maximum changes
            // through onParameterChanged.
            listener.onParameterRemoved(value);
        }
    }

    /**
     * Fires max changed event
     *
     * @param value the max value
     */
    private void fireMaxChanged(ParameterValue value) {
        update();
        // notify listeners
        List<OptimizerListener> list = copyListeners();
        for (OptimizerListener listener : list) {
            listener.onParameterChanged(value);
        }
    }

    /**
     * Fires locked changed event
     *
     * @param lock the value
     */
    private void fireLockedChanged(boolean lock) {
        update();
        // notify listeners
        List<OptimizerListener> list = copyListeners();
        for (OptimizerListener listener : list) {
            listener.onStateChanged(lock);
        }
    }

    /**
     * Fires autoround changed event
     *
     * @param round the value
     */
    private void fireAutoRoundChanged(boolean round) {
        update();
        // notify listeners
        List<OptimizerListener> list = copyListeners();
        for (OptimizerListener listener : list) {
            listener.onFlagChanged(round);
        }
    }

    /**
     * Fires category changed event
     *
     * @param category the value
     */
    private void fireCategoryChanged(ParameterKind category) {
        update();
        // notify listeners
        List<OptimizerListener> list = copyListeners();
        for (OptimizerListener listener : list) {
            listener.onKindChanged(category);
        }
    }

    @Override
    public Parameter getDataContainer() {
        return this.getParameterRef();
    }
}
