package hms.model.basin.loss;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BrentSolver;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleFunction;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.util.BasinFileReader;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

/**
 * Context class for Smith Parlange
 */
public class BasinContext extends HydrologyEvent implements DoubleFunction, BasinSimulation {
    private static final Logger LOGGER = Logger.getLogger(BasinContext.class.getName());
    /**
     * Shared templates. Every instance copies them in its constructor and sets its own decimals,
     * so changes to an instance never reach these.
     */
    private static final ModelParameter initialContentParameter = new ModelParameter(SmithParlangeParameter.INITIAL_CONTENT,
            new ParameterValue(0.001, 0.5, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter residualContentParameter = new ModelParameter(SmithParlangeParameter.RESIDUAL_CONTENT,
            new ParameterValue(0.001, 0.5, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter saturatedContentParameter = new ModelParameter(SmithParlangeParameter.SATURATED_CONTENT,
            new ParameterValue(0.001, 0.5, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter bubblingPressureParameter = new ModelParameter(SmithParlangeParameter.BUBBLING_PRESSURE,
            new ParameterValue(0.001, 1000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
    private static final ModelParameter poreDistributionParameter = new ModelParameter(SmithParlangeParameter.PORE_DISTRIBUTION,
            new ParameterValue(0.001, 0.999, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter saturatedConductivityParameter = new ModelParameter(SmithParlangeParameter.SATURATED_CONDUCTIVITY,
            new ParameterValue(0.01, 250.0, 4, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));
    /**
     * The range -1000 to -200 keeps beta zero below 25, so the suction factor's denominator is
     * never zero.
     */
    private static final ModelParameter betaZeroParameter = new ModelParameter(SmithParlangeParameter.BETA_ZERO,
            new ParameterValue(-1000.0, -200.0, 2, UnitDimension.TEMPERATURE, "C", "F"));
    private static final ModelParameter percentImperviousParameter = new ModelParameter(SmithParlangeParameter.PERCENT_IMPERVIOUS,
            new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
    private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();
    private final ModelParameter initialContentParam;
    private final ModelParameter residualContentParam;
    private final ModelParameter saturatedContentParam;
    private final ModelParameter bubblingPressureParam;
    private final ModelParameter poreDistributionParam;
    private final ModelParameter saturatedConductivityParam;
    private String temperatureGageName;
    private final ModelParameter betaZeroParam;
    private double initialContentValue;
    private double residualContentValue;
    private double saturatedContentValue;
    private double bubblingPressureValue;
    private double poreDistributionValue;
    private double saturatedConductivityValue;
    private double betaZeroValue;
    private BrentSolver solver;
    private static final double[] densityTemperatures;
    private static final double[] waterDensities;
    private static final double[] viscosityTemperatures;
    private static final double[] waterViscosities;
    protected static UnivariateInterpolator interpolator;
    protected static UnivariateFunction densityFunction;
    protected static UnivariateFunction viscosityFunction;
    protected double initialContentScale;
    protected double residualContentScale;
    protected double saturatedContentScale;
    protected double saturatedConductivityScale;
    protected double bubblingPressureScale;
    protected double poreDistributionScale;
    protected double betaZeroScale;
    private double accumPrecip;
    private double savedAccumPrecip;
    /**
     * Minutes on the additionalTime clock. -1.0 means ponding has not started.
     */
    private double pondingTime;
    private double savedPondingTime;
    private double additionalTime;
    private double savedAdditionalTime;
    private boolean pondingFlag;
    private boolean savedPondingFlag;
    /**
     * Per-minute precipitation rate of the previous step. -Float.MAX_VALUE means there was no
     * previous step.
     */
    private double lastPrecipRatio;
    private double savedLastPrecipRatio;
    private double lastTemperature;
    private double savedLastTemperature;
    private double pondingAdditionalTime;
    private SeriesVariation temperatureGageData;

    /**
     * constructor that creates the context for the provided basin.
     *
     * @param basin the basin for which this instance acts.
     */
    public BasinContext(Subbasin basin) {
        super(basin);
        final int decimals = basin.getDecimals();
        this.initialContentParam = new ModelParameter(initialContentParameter);
        this.initialContentParam.setDecimals(decimals);
        this.residualContentParam = new ModelParameter(residualContentParameter);
        this.residualContentParam.setDecimals(decimals);
        this.saturatedContentParam = new ModelParameter(saturatedContentParameter);
        this.saturatedContentParam.setDecimals(decimals);
        this.bubblingPressureParam = new ModelParameter(bubblingPressureParameter);
        this.bubblingPressureParam.setDecimals(decimals);
        this.poreDistributionParam = new ModelParameter(poreDistributionParameter);
        this.poreDistributionParam.setDecimals(decimals);
        this.saturatedConductivityParam = new ModelParameter(saturatedConductivityParameter);
        this.saturatedConductivityParam.setDecimals(decimals);
        this.betaZeroParam = new ModelParameter(betaZeroParameter);
        this.betaZeroParam.setDecimals(decimals);
        this.lossParameter = new ModelParameter(percentImperviousParameter);
        this.lossParameter.setDecimals(decimals);
        this.lossParameter.checkValue(new HecDouble(0.0, -1));
        this.temperatureGageName = "";
        this.temperatureGageData = null;
        this.solver = new BrentSolver();
        this.initialContentScale = 1.0;
        this.residualContentScale = 1.0;
        this.saturatedContentScale = 1.0;
        this.saturatedConductivityScale = 1.0;
        this.bubblingPressureScale = 1.0;
        this.poreDistributionScale = 1.0;
        this.betaZeroScale = 1.0;
    }

    /**
     * constructor for creating a new context from an old one but for a different subbasin
     *
     * @param old    the old context to copy
     * @param basin the subbasin for which this instance acts.
     */
    public BasinContext(BasinContext old, Subbasin basin) {
        super(old, basin);
        this.initialContentParam = new ModelParameter(old.getInitialContentParam());
        this.residualContentParam = new ModelParameter(old.getResidualContentParam());
        this.saturatedContentParam = new ModelParameter(old.getSaturatedContentParam());
        this.bubblingPressureParam = new ModelParameter(old.getBubblingPressureParam());
        this.poreDistributionParam = new ModelParameter(old.getPoreDistributionParam());
        this.saturatedConductivityParam = new ModelParameter(old.getSaturatedConductivityParam());
        this.betaZeroParam = new ModelParameter(old.getBetaZeroParam());
        this.temperatureGageName = old.temperatureGageName;
        this.temperatureGageData = null;
        // The gage entry is taken from the old context, either its held entry or a registry
        // lookup. A fresh SeriesVariation is then bound to this instance. Scale factors below
        // restart at 1.0 and are not copied from old.
        if (this.temperatureGageName != null && this.temperatureGageName.length() > 0) {
            DataEntry entry = old.loadTemperatureGage(true);
            if (entry != null) {
                this.temperatureGageData = new SeriesVariation(this, entry);
            }
        }
        this.solver = new BrentSolver();
        this.initialContentScale = 1.0;
        this.residualContentScale = 1.0;
        this.saturatedContentScale = 1.0;
        this.saturatedConductivityScale = 1.0;
        this.bubblingPressureScale = 1.0;
        this.poreDistributionScale = 1.0;
        this.betaZeroScale = 1.0;
    }

    /**
     * release any resources associated with the run
     */
    @Override
    public void reset() {
        // Gage data is released before the base reset. The solver is dropped too, and only a
        // constructor creates another one.
        if (this.temperatureGageData != null) {
            this.temperatureGageData.release();
            this.temperatureGageData = null;
        }
        this.solver = null;
        super.reset();
    }

    /**
     * If no gage data is held, the dereference throws NullPointerException, which is caught. Only
     * when create is true is the project registry consulted by name. If gage data is held, its
     * entry is returned whatever create is.
     */
    private DataEntry loadTemperatureGage(final boolean create) {
        DataEntry entry = null;
        try {
            entry = this.temperatureGageData.getOwner2();
        } catch (NullPointerException npe) {
            if (create) {
                entry = ProjectDataRegistry.getGageData().getEntry(this.temperatureGageName, GageType.TEMPERATURE_GAGE);
            }
        }
        return entry;
    }

    /**
     * update dependencies after any event
     */
    @Override
    public void update() {
        //no-op
    }

    /**
     * get the type of loss method
     *
     * @return the type of loss method
     */
    @Override
    public LossMethod getLossRateType() {
        return LossMethod.SMITH_PARLANGE;
    }

    /**
     * prepare this object and any children
     */
    @Override
    public void prepare() {
        accumulator = new BasinAccumulatorBase(this);
    }

    private ModelParameter getInitialContentParam() {
        return initialContentParam;
    }

    private ModelParameter getResidualContentParam() {
        return residualContentParam;
    }

    private ModelParameter getSaturatedContentParam() {
        return saturatedContentParam;
    }

    private ModelParameter getBubblingPressureParam() {
        return bubblingPressureParam;
    }

    private ModelParameter getPoreDistributionParam() {
        return poreDistributionParam;
    }

    private ModelParameter getSaturatedConductivityParam() {
        return saturatedConductivityParam;
    }

    private ModelParameter getBetaZeroParam() {
        return betaZeroParam;
    }

    /**
     * get the Initial Content Parameter associated with this Basin
     *
     * @return the Initial Content Parameter
     */
    public ParameterValue getInitialContent() {
        // Returns a copy made under the lock, so callers cannot change the held parameter.
        lock.lock();
        try {
            return new ParameterValue(getInitialContentParam().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * get the Residual Content Parameter associated with this Basin
     *
     * @return the Residual Content Parameter
     */
    public ParameterValue getResidualContent() {
        lock.lock();
        try {
            return new ParameterValue(getResidualContentParam().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * get the Saturated Content Parameter associated with this Basin
     *
     * @return the Saturated Content Parameter
     */
    public ParameterValue getSaturatedContent() {
        lock.lock();
        try {
            return new ParameterValue(getSaturatedContentParam().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * get the Bubbling Pressure Parameter associated with this Basin
     *
     * @return the Bubbling Pressure Parameter
     */
    public ParameterValue getBubblingPressure() {
        lock.lock();
        try {
            return new ParameterValue(getBubblingPressureParam().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * get the Pore Distribution Parameter associated with this Basin
     *
     * @return the Pore Distribution Parameter
     */
    public ParameterValue getPoreDistribution() {
        lock.lock();
        try {
            return new ParameterValue(getPoreDistributionParam().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * get the (Smith-Parlange) Saturated Conductivity Parameter associated with
     * this Basin
     *
     * @return the (Smith-Parlange) Saturated Conductivity Parameter
     */
    public ParameterValue getSaturatedConductivity() {
        lock.lock();
        try {
            return new ParameterValue(getSaturatedConductivityParam().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * get the Beta Zero Parameter associated with this Basin
     *
     * @return the Beta Zero Parameter
     */
    public ParameterValue getBetaZero() {
        lock.lock();
        try {
            return new ParameterValue(getBetaZeroParam().getParams());
        } finally {
            lock.unlock();
        }
    }


    /**
     * get the name of the temperature gage associated with this basin.
     *
     * @return name of the temperature gage.
     */
    public String getTemperatureGage() {
        lock.lock();
        try {
            return this.temperatureGageName;
        } finally {
            lock.unlock();
        }
    }

    /**
     * replace the Initial Content Parameter with the new one represented by the
     * incoming text
     *
     * @param val contains the Initial Content Parameter as text
     * @return error code
     */
    public int setInitialContent(String val) {
        return super.setParameterText(getInitialContentParam(), val);
    }

    /**
     * replace the Initial Content Parameter with the new one represented by the
     * incoming value
     *
     * @param val the Initial Content Parameter
     * @return error code
     */
    public int setInitialContent(HecDouble val) {
        return super.updateValue(getInitialContentParam(), val);
    }

    /**
     * replace the scale factor for the Initial Content Parameter with the
     * new one represented by the incoming value
     *
     * @param sf the scale factor for the Initial Content Parameter
     */
    void setInitialContentScale(double sf) {
        // Package-private. The new scale takes effect on the next computation, and listeners are
        // told at once.
        this.initialContentScale = sf;
        notifyListeners();
    }

    /**
     * replace the Residual Content Parameter with the new one represented by the
     * incoming text
     *
     * @param val contains the Residual Content Parameter as text
     * @return error code
     */
    public int setResidualContent(String val) {
        return super.setParameterText(getResidualContentParam(), val);
    }

    /**
     * replace the Residual Content Parameter with the new one represented by the
     * incoming value
     *
     * @param val the Residual Content Parameter
     * @return error code
     */
    public int setResidualContent(HecDouble val) {
        return super.updateValue(getResidualContentParam(), val);
    }

    /**
     * replace the scale factor for the Residual Content Parameter with the
     * new one represented by the incoming value
     *
     * @param sf the scale factor for the Residual Content Parameter
     */
    void setResidualContentScale(double sf) {
        this.residualContentScale = sf;
        notifyListeners();
    }

    /**
     * replace the Saturated Content Parameter with the new one represented by the
     * incoming text
     *
     * @param val contains the Saturated Content Parameter as text
     * @return error code
     */
    public int setSaturatedContent(String val) {
        return super.setParameterText(getSaturatedContentParam(), val);
    }

    /**
     * replace the Saturated Content Parameter with the new one represented by the
     * incoming value
     *
     * @param val the Saturated Content Parameter
     * @return error code
     */
    public int setSaturatedContent(HecDouble val) {
        return super.updateValue(getSaturatedContentParam(), val);
    }

    /**
     * replace the scale factor for the Saturated Content Parameter with the
     * new one represented by the incoming value
     *
     * @param sf the scale factor for the Saturated Content Parameter
     */
    void setSaturatedContentScale(double sf) {
        this.saturatedContentScale = sf;
        notifyListeners();
    }

    /**
     * replace the Bubbling Pressure Parameter with the new one represented by the
     * incoming text
     *
     * @param val contains the Bubbling Pressure Parameter as text
     * @return error code
     */
    public int setBubblingPressure(String val) {
        return super.setParameterText(getBubblingPressureParam(), val);
    }

    /**
     * replace the Bubbling Pressure Parameter with the new one represented by the
     * incoming value
     *
     * @param val the Bubbling Pressure Parameter
     * @return error code
     */
    public int setBubblingPressure(HecDouble val) {
        return super.updateValue(getBubblingPressureParam(), val);
    }

    /**
     * replace the scale factor for the Bubbling Pressure Parameter with the
     * new one represented by the incoming value
     *
     * @param sf the scale factor for the Bubbling Pressure Parameter
     */
    void setBubblingPressureScale(double sf) {
        this.bubblingPressureScale = sf;
        notifyListeners();
    }

    /**
     * replace the Pore Distribution Parameter with the new one represented by the
     * incoming text
     *
     * @param val contains the Pore Distribution Parameter as text
     * @return error code
     */
    public int setPoreDistribution(String val) {
        return super.setParameterText(getPoreDistributionParam(), val);
    }

    /**
     * replace the Pore Distribution Parameter with the new one represented by the
     * incoming value
     *
     * @param val the Pore Distribution Parameter
     * @return error code
     */
    public int setPoreDistribution(HecDouble val) {
        return super.updateValue(getPoreDistributionParam(), val);
    }

    /**
     * replace the scale factor for the Pore Distribution Parameter with the
     * new one represented by the incoming value
     *
     * @param sf the scale factor for the Pore Distribution Parameter
     */
    void setPoreDistributionScale(double sf) {
        this.poreDistributionScale = sf;
        notifyListeners();
    }

    /**
     * replace the (Smith-Parlange) Saturated Conductivity Parameter with the new one represented by the
     * incoming text
     *
     * @param val contains the (Smith-Parlange) Saturated Conductivity Parameter as text
     * @return error code
     */
    public int setSaturatedConductivity(String val) {
        return super.setParameterText(getSaturatedConductivityParam(), val);
    }

    /**
     * replace the (Smith-Parlange) Saturated Conductivity Parameter with the new one represented by the
     * incoming value
     *
     * @param val the (Smith-Parlange) Saturated Conductivity Parameter
     * @return error code
     */
    public int setSaturatedConductivity(HecDouble val) {
        return super.updateValue(getSaturatedConductivityParam(), val);
    }

    /**
     * replace the scale factor for the (Smith-Parlange) Saturated Conductivity Parameter with the
     * new one represented by the incoming value
     *
     * @param sf the scale factor for the (Smith-Parlange) Saturated Conductivity Parameter
     */
    void setSaturatedConductivityScale(double sf) {
        this.saturatedConductivityScale = sf;
        notifyListeners();
    }

    /**
     * replace the Beta Zero Parameter with the new one represented by the
     * incoming text
     *
     * @param val contains the Beta Zero Parameter as text
     * @return error code
     */
    public int setBetaZero(String val) {
        return super.setParameterText(getBetaZeroParam(), val);
    }

    /**
     * replace the Beta Zero Parameter with the new one represented by the
     * incoming value
     *
     * @param val the Beta Zero Parameter
     * @return error code
     */
    public int setBetaZero(HecDouble val) {
        return super.updateValue(getBetaZeroParam(), val);
    }

    /**
     * replace the scale factor for the Beta Zero Parameter with the
     * new one represented by the incoming value
     *
     * @param sf the scale factor for the Beta Zero Parameter
     */
    void setBetaZeroScale(double sf) {
        this.betaZeroScale = sf;
        notifyListeners();
    }

    /**
     * set the name of the temperature gage associated with this Basin.
     *
     * @param gage name of a temperature gage.
     */
    public void setTemperatureGageName(String gage) {
        boolean changed = false;
        lock.lock();
        try {
            // see if one is already set
            if ((this.temperatureGageName != null) && (gage != null) &&
                    DataUtil.getCollator().equals(this.temperatureGageName, gage))
                return;

            // release gage data since we are changing it
            if (this.temperatureGageData != null) {
                this.temperatureGageData.release();
                this.temperatureGageData = null;
            }
            changed = true;
            this.temperatureGageName = gage;
            if (this.temperatureGageName != null && this.temperatureGageName.length() > 0) {
                DataEntry entry = ProjectDataRegistry.getGageData().getEntry(this.temperatureGageName, GageType.TEMPERATURE_GAGE);
                if (entry != null) {
                    this.temperatureGageData = new SeriesVariation(this, entry);
                }
            }

        } finally {
            lock.unlock();
            // Listeners are notified after the lock is released and only when the name actually
            // changed.
            if (changed) notifyGageChanged();
        }
    }

    /**
     * set the number of places after the decimal point to display in a string representation of a parameter
     * held by this class
     *
     * @param n the number of places after the decimal point to display in a string
     *          representation of a parameter held by this class
     */
    @Override
    public synchronized void setPercentIndex(int n) {
        getResidualContentParam().setDecimals(n);
        getSaturatedContentParam().setDecimals(n);
        getInitialContentParam().setDecimals(n);
        getBubblingPressureParam().setDecimals(n);
        getPoreDistributionParam().setDecimals(n);
        getSaturatedConductivityParam().setDecimals(n);
        getBetaZeroParam().setDecimals(n);
        super.setPercentIndex(n);
    }

    /**
     * validate the parameter
     *
     * @return number of errors found in validation
     * (0 = valid data)
     */
    @Override
    public int validate() {
        int errors = 0;
        errors += super.validate();
        ParameterValue param = null;
        Object[] args = new Object[1];
        args[0] = this.subbasin.getName();

        param = getInitialContentParam().getParams();
        if (!param.isValid()) {
            logError(43050, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (param.getStatus() != 0) {
            logError(43051, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else this.initialContentValue = param.getValue().value();

        ParameterValue parR = getResidualContentParam().getParams();
        if (!parR.isValid()) {
            logError(43052, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (parR.getStatus() != 0) {
            logError(43053, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else this.residualContentValue = parR.getValue().value();

        // Initial content is clamped into [residual, saturated], first raised and then lowered,
        // with only a warning. Example: residual 0.05, saturated 0.40 and initial 0.02 give 0.05.
        // Initial 0.45 gives 0.40. Only the working value changes, not the stored parameter.
        if (param.isValid() && parR.isValid() && param.getStatus() == 0 && parR.getStatus() == 0) {
            if (initialContentValue < residualContentValue) {
                logError(43076, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                initialContentValue = residualContentValue;
            }
        }

        ParameterValue parT = getSaturatedContentParam().getParams();
        if (!parT.isValid()) {
            logError(43054, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (parT.getStatus() != 0) {
            logError(43055, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else this.saturatedContentValue = parT.getValue().value();

        if (param.isValid() && parT.isValid() && param.getStatus() == 0 && parT.getStatus() == 0) {
            if (initialContentValue > saturatedContentValue) {
                logError(43077, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                initialContentValue = saturatedContentValue;
            }
        }

        // Residual above saturated is an error, not a clamp.
        if (parR.isValid() && parT.isValid() && parR.getStatus() == 0 && parT.getStatus() == 0) {
            if (residualContentValue > saturatedContentValue) {
                logError(43078, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            }
        }

        ParameterValue parBP = getBubblingPressureParam().getParams();
        if (!parBP.isValid()) {
            logError(43056, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (parBP.getStatus() != 0) {
            logError(43057, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else this.bubblingPressureValue = parBP.getSiValue().value();

        ParameterValue parPD = getPoreDistributionParam().getParams();
        if (!parPD.isValid()) {
            logError(43058, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (parPD.getStatus() != 0) {
            logError(43059, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else this.poreDistributionValue = parPD.getValue().value();

        ParameterValue parSCIND = getSaturatedConductivityParam().getParams();
        if (!parSCIND.isValid()) {
            logError(43060, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (parSCIND.getStatus() != 0) {
            logError(43061, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else this.saturatedConductivityValue = parSCIND.getSiValue().value();

        // Gage and beta zero checks run only when a temperature gage name is set. Without a gage,
        // betaZeroValue is not refreshed here.
        if (temperatureGageName != null && temperatureGageName.length() > 0) {
            DataEntry entry = loadTemperatureGage(true);
            if (entry == null) {
                Object[] gageArgs = new Object[2];
                gageArgs[0] = temperatureGageName;
                gageArgs[1] = this.subbasin.getName();
                logError(43062, gageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            } else {
                // A positive count from the entry's getIndex() is added to the error total as a
                // whole, not as one error.
                int warns = entry.getIndex();
                if (warns > 0) {
                    logError(43075, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errors += warns;
                }
            }

            // get the beta zero parameter if a temperature gage is set
            ParameterValue parBZ = getBetaZeroParam().getParams();
            if (!parBZ.isValid()) {
                logError(43063, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            } else if (parBZ.getStatus() != 0) {
                logError(43064, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            } else this.betaZeroValue = parBZ.getValue().value();
        }
        return errors;
    }

    /**
     * apply the given set of parameters to this object
     *
     * @param hmsInfo a list of ParsedLines which is presumably from a file.
     * @return always false
     */
    @Override
    public boolean applyProperties(List<ParsedLine> hmsInfo) {
        // Lines already used by another reader are skipped. Reading stops at the first process
        // keyword so later sections stay for their own readers. The return value is always false.
        for (ParsedLine line : hmsInfo) {
            if (line.used) continue;
            switch (SmithParlangeParameter.fromName(line.key)) {
                case INITIAL_CONTENT:
                    setInitialContent(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;
                case RESIDUAL_CONTENT:
                    setResidualContent(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;
                case SATURATED_CONTENT:
                    setSaturatedContent(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;
                case BUBBLING_PRESSURE:
                    setBubblingPressure(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;
                case PORE_DISTRIBUTION:
                    setPoreDistribution(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;
                case SATURATED_CONDUCTIVITY:
                    setSaturatedConductivity(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;
                case BETA_ZERO:
                    setBetaZero(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;
                case PERCENT_IMPERVIOUS:
                    setPercentImpervious(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;
                default:
                    break;
            }
            if (line.used) continue;
            // TemperatureGage is matched without regard to case and only after the parameter
            // switch has declined the line.
            if (line.key.compareToIgnoreCase("TemperatureGage") == 0) {
                line.used = true;
                setTemperatureGageName(line.value);
                continue;
            }
            if (BasinFileReader.isProcessKeyword(line.key)) {
                break;
            }
        }
        return false;
    }

    /**
     * read the loss state from parsed lines
     *
     * @param paramName the internal name of the loss method
     * @param hmsInfo   the parsed lines holding the state
     * @return error code
     */
    @Override
    public int readParameters(String paramName, List<ParsedLine> hmsInfo) {
        setLossRateType(LossMethod.fromInternalName(paramName));
        // If the stored state belongs to another loss method, the records are handed to
        // processRecords and none of the fields below are touched.
        if (!getLossRateTypeField().equals(getLossRateType())) {
            processRecords(hmsInfo);
            return 0;
        }
        // Reads keys until EndLoss. AdditionalTime is stored in pondingAdditionalTime, not
        // additionalTime, so it survives the reset in setSimulating. Double.parseDouble throws
        // NumberFormatException on malformed text.
        for (ParsedLine line : hmsInfo) {
            if (line.used) continue;
            if (line.key.compareToIgnoreCase("Loss") == 0) {
                line.used = true;
            } else if (line.key.compareToIgnoreCase("AccumPrecip") == 0) {
                line.used = true;
                accumPrecip = Double.parseDouble(line.value);
            } else if (line.key.compareToIgnoreCase("PondingTime") == 0) {
                line.used = true;
                pondingTime = Double.parseDouble(line.value);
            } else if (line.key.compareToIgnoreCase("AdditionalTime") == 0) {
                line.used = true;
                pondingAdditionalTime = Double.parseDouble(line.value);
            } else if (line.key.compareToIgnoreCase("LastPrecipRatio") == 0) {
                line.used = true;
                lastPrecipRatio = Double.parseDouble(line.value);
            } else if (line.key.compareToIgnoreCase("LastTemperature") == 0) {
                line.used = true;
                lastTemperature = Double.parseDouble(line.value);
            } else if (line.key.compareToIgnoreCase("EndLoss") == 0) {
                line.used = true;
                break;
            }
        }
        // Marks this object as updating from stored state. setSimulating then decides from
        // pondingTime whether ponding resumes.
        setUpdating(true);
        return 0;
    }

    /**
     * print a summary
     *
     * @param out the PrintWriter to send the output
     * @return error code
     */
    @Override
    public int printSummary(PrintWriter out) {
        int err = super.printSummary(out);
        if (err != 0) return err;
        out.println("    Accum Precip: " + this.accumPrecip);
        out.println("    Ponding Time: " + this.pondingTime);
        out.println("    Additional Time: " + this.additionalTime);
        out.println("    Last Precip Ratio: " + this.lastPrecipRatio);
        out.println("    Last Temperature: " + this.lastTemperature);
        out.println("  End Loss:");
        return 0;
    }

    /**
     * save the state to the tree
     *
     * @param root the tree to get the state
     */
    @Override
    public void saveState(TreeNode root) {
        ContainerNode node = super.createSummary();
        root.addChild(node);
        node.addValue(new DoubleValueNode("AccumPrecip", accumPrecip));
        node.addValue(new DoubleValueNode("PondingTime", pondingTime));
        node.addValue(new DoubleValueNode("AdditionalTime", additionalTime));
        node.addValue(new DoubleValueNode("LastPrecipRatio", lastPrecipRatio));
        node.addValue(new DoubleValueNode("LastTemperature", lastTemperature));
    }

    /**
     * load the state from the tree
     *
     * @param root the tree to load the state
     */
    @Override
    public void loadState(TreeNode root) {
        // Values missing from the tree leave the current fields unchanged. A child with a matching
        // name that is not a DoubleValueNode throws ClassCastException.
        ContainerNode node = this.findSummary(root);
        if (node != null) {
            DoubleValueNode sub = (DoubleValueNode) node.getChild("AccumPrecip");
            if (sub != null) {
                this.accumPrecip = sub.getValue();
            }
            sub = (DoubleValueNode) node.getChild("PondingTime");
            if (sub != null) {
                this.pondingTime = sub.getValue();
            }
            sub = (DoubleValueNode) node.getChild("AdditionalTime");
            if (sub != null) {
                this.additionalTime = sub.getValue();
            }
            sub = (DoubleValueNode) node.getChild("LastPrecipRatio");
            if (sub != null) {
                this.lastPrecipRatio = sub.getValue();
            }
            sub = (DoubleValueNode) node.getChild("LastTemperature");
            if (sub != null) {
                this.lastTemperature = sub.getValue();
            }
        }
    }

    /**
     * print details about this object.
     *
     * @param out receives the details
     * @return error code
     */
    @Override
    public synchronized int printDetails(PrintWriter out) {
        int err = super.printDetails(out);
        if (err != 0) return err;

        getInitialContentParam().writeSummary(out);
        getResidualContentParam().writeSummary(out);
        getSaturatedContentParam().writeSummary(out);
        getPoreDistributionParam().writeSummary(out);
        getBubblingPressureParam().writeSummary(out);
        getSaturatedConductivityParam().writeSummary(out);
        getBetaZeroParam().writeSummary(out);

        if (temperatureGageName != null && temperatureGageName.length() > 0) {
            out.println("     Temperature Gage: " + temperatureGageName);
        }
        return err;
    }


    /**
     * return true if this object is defined
     *
     * @return true if this object is defined
     */
    @Override
    public boolean isDefined() {
        return false;
    }

    /**
     * do the work of infiltration.
     *
     * @param date   a date-time for the current time step
     * @param deltaT delta time in hours
     * @param precip amount of precipitation that is okay to infiltrate
     * @return error code
     */
    @Override
    public int record(LocalDateTime date, double deltaT, double precip) {
        int err = 0;

        double infiltrationRate = 0.0;
        double Ti = this.initialContentValue * this.initialContentScale;
        double Tt = this.saturatedContentValue * this.saturatedContentScale;
        double theta = this.poreDistributionValue * this.poreDistributionScale;
        // Exponent m = (2 + 3 * theta) / theta. Example: theta 0.5 gives 3.5 / 0.5 = 7. theta must
        // be non-zero, and the parameter range starts at 0.001.
        double m = (2 + 3 * theta) / theta;
        double k = this.saturatedConductivityValue * this.saturatedConductivityScale;

        double temp = getGageTemperature(date, deltaT * 60);
        // A temperature equal to -Float.MAX_VALUE selects the branch below, which uses the fixed
        // 25 C correction throughout in place of gage temperature.
        if (temp != -Float.MAX_VALUE) {
            if (!pondingFlag) {
                // fc(t) -- compute the rate for the current content
                double s = computeEffectiveSaturation(Ti);
                double fc = k * Math.pow(s, m);

                // minutes per hour
                fc /= 60.0;
                double kc = k / 60.0;
                double rate = precip / (deltaT * 60);
                // Ponding can only start when the rainfall rate is above saturated conductivity.
                // Both are per minute here. Example: 6 mm over a 0.5 h step is 30 min, so the rate
                // is 0.2/min. With k 6/hr, kc is 0.1/min, and the test passes. It also keeps div1
                // positive so the log below is defined. Since s is at most 1, fc <= kc, so div >=
                // div1 and the log is never negative.
                if (rate > kc) {
                    // compute the wetting front with temperature corrections
                    double div = rate - fc;
                    double div1 = rate - kc;
                    double dwv = (Tt - Ti) * Math.log(div / div1) * computeWettingFront(temp);
                    // First case: the ponding threshold dwv falls inside this step's rainfall. The
                    // start of ponding is interpolated linearly inside the step in minutes, then
                    // refined by solveWettingTime.
                    if ((accumPrecip < dwv) && (dwv < (accumPrecip + precip))) {
                        pondingTime = additionalTime + (dwv - accumPrecip) / rate;
                        pondingFlag = true;
                        pondingTime = solveWettingTime(rate, kc, pondingTime, temp);
                    } else if (lastPrecipRatio != -Float.MAX_VALUE) {
                        div = lastPrecipRatio - fc;
                        div1 = lastPrecipRatio - kc;
                        double dw = (Tt - Ti) * Math.log(div / div1) * computeWettingFront(lastTemperature);
                        if ((dwv < accumPrecip) && (accumPrecip < dw)) {
                            pondingTime = additionalTime + (deltaT * 60);
                            pondingFlag = true;
                            pondingTime = solveWettingTime(rate, kc, pondingTime, temp);
                        }
                    }
                }
            }
            // Once ponding has a positive time, infiltration follows the wetting-shape curve for
            // the time elapsed since ponding. Before that, all of precip infiltrates.
            if (pondingFlag && pondingTime > 0.0) {
                // we have a water balance equation that calculates the current
                // water content
                double td = (additionalTime + pondingAdditionalTime - pondingTime) * 60.0;
                double adjustedRate = computeCumulativeRate(td, temp);
                double w = computeWettingShape(adjustedRate);
                double kp = computeGravityFactor() * interpolateDensity(temp) * 9.80665 / interpolateViscosity(temp);
                double s = computeEffectiveSaturation(Ti);
                double st = Math.pow(s, m);
                double tp = (w * (1.0 - st) + st) * 1000.0;
                infiltrationRate = kp * tp * 60.0;
                infiltrationRate *= (deltaT * 60.0);
                // Infiltration in a step can never exceed the precipitation supplied in that step.
                this.initialAbstraction = Math.min(infiltrationRate, precip);
            } else {
                this.initialAbstraction = precip;
            }
            // These updates run on every step, ponded or not. additionalTime is kept in minutes
            // and lastPrecipRatio as a per-minute rate. The next step's second ponding case relies
            // on both.
            accumPrecip += precip;
            additionalTime += deltaT * 60.0;
            lastPrecipRatio = precip / (deltaT * 60.0);
            lastTemperature = temp;
        } else {
            // Same ponding detection as above, but every temperature correction is evaluated at 25
            // C.
            if (!pondingFlag) {
                // fc(t) -- compute the rate for the current content
                double s = computeEffectiveSaturation(Ti);
                double fc = k * Math.pow(s, m);

                // minutes per hour
                fc /= 60.0;
                double kc = k / 60.0;
                double rate = precip / (deltaT * 60);
                if (rate > kc) {
                    // compute the wetting front at the default temperature
                    double div = rate - fc;
                    double div1 = rate - kc;
                    double dwv = (Tt - Ti) * Math.log(div / div1) * computeWettingFront(25.0);
                    if ((accumPrecip < dwv) && (dwv < (accumPrecip + precip))) {
                        pondingTime = additionalTime + (dwv - accumPrecip) / rate;
                        pondingFlag = true;
                        pondingTime = solveWettingTime(rate, kc, pondingTime, 25.0);
                    } else if (lastPrecipRatio != -Float.MAX_VALUE) {
                        div = lastPrecipRatio - fc;
                        div1 = lastPrecipRatio - kc;
                        double dw = (Tt - Ti) * Math.log(div / div1) * computeWettingFront(25.0);
                        if ((dwv < accumPrecip) && (accumPrecip < dw)) {
                            pondingTime = additionalTime + (deltaT * 60);
                            pondingFlag = true;
                            pondingTime = solveWettingTime(rate, kc, pondingTime, 25.0);
                        }
                    }
                }
            }
            // Ponded infiltration at 25 C. Here k multiplies only the w * (1 - st) term and the
            // result is divided by 60 to get a per-minute rate.
            if (pondingFlag && pondingTime > 0.0) {
                // we have a water balance equation that calculates the current
                // water content
                // we are using minute times, so convert from hours to minutes
                double td = (additionalTime + pondingAdditionalTime - pondingTime) * 60.0;
                double adjustedRate = computeCumulativeRate(td, 25.0);
                double w = computeWettingShape(adjustedRate);
                double s = computeEffectiveSaturation(Ti);
                double st = Math.pow(s, m);
                double tp = k * (w * (1.0 - st) + st);
                tp /= 60.0;
                infiltrationRate = (deltaT * 60.0) * tp;
                this.initialAbstraction = Math.min(infiltrationRate, precip);
            } else {
                this.initialAbstraction = precip;
            }
            accumPrecip += precip;
            additionalTime += deltaT * 60.0;
            lastPrecipRatio = precip / (deltaT * 60.0);
        }
        return err;
    }

    /**
     * reset the ratio at the start of a run.
     *
     * @param deltaT the time step in fractional hours
     * @return error code (0 = no error)
     */
    @Override
    public int checkLimit(double deltaT) {
        ratio = 0.0;
        return 0;
    }

    /**
     * deltaT arrives in minutes, because the caller passes hours * 60. It is truncated to whole
     * minutes with a floor of one. Example: 0.5 min truncates to 0 and is raised to 1, so the
     * retrieval window is never empty.
     */
    private double getGageTemperature(final LocalDateTime time, double deltaT) {
        int dT = (int) deltaT;
        if (dT == 0) dT = 1;
        DataEntry entry = loadTemperatureGage(true);
        doubleContainer temp = new doubleContainer(-Float.MAX_VALUE);
        LocalDateTime endTime = time.plusMinutes(dT);
        // A retrieval that does not report exactly 1 raises a warning and falls back to 25 C. When
        // no gage entry is found, no retrieval or warning happens and the container's value is
        // returned as is.
        if (entry != null && entry.getView().readValues(time, endTime, 2, 1, temp) != 1) {
            Object[] args = new Object[3];
            args[0] = this.temperatureGageName;
            args[1] = super.subbasin.getName();
            args[2] = super.subbasin.getElementType().name();
            ErrorProcessor.notifyError(43072, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            temp.value = 25.0;
        }
        return temp.value;
    }

    /**
     * Returns the ponding time for rate P against per-minute conductivity k. It finds the root of
     * apply(), which is computeWettingShape, starting from the dimensionless time of the first
     * estimate tp. The solver is created only in the constructors and is set to null by reset(),
     * so this must not run after reset() until a new instance exists.
     */
    private double solveWettingTime(double P, double k, double tp, double tempCorrection) {
        double theta = this.poreDistributionValue * this.poreDistributionScale;
        double m = (2 + 3 * theta) / theta;
        double Tt = this.saturatedContentValue * this.saturatedContentScale;
        double Ti = this.initialContentValue * this.initialContentScale;
        double s = computeEffectiveSaturation(Ti);
        double st = Math.pow(s, m);
        double dt = Tt - Ti;
        // Right-hand target (P / k - st) / (1 - st). This assumes initial content is below
        // saturated content, so 1 - st is non-zero. If validate() clamps initial content up to
        // saturated, s is 1, st is 1, and this division is by zero.
        double rightTs = 1.0 / (1 - st) * (P / k - st);
        double ts = computeCumulativeRate(tp, tempCorrection);
        double f = 0.0;
        try {
            // If the solver throws IllegalStateException, the warning is logged and f stays 0.0,
            // so this method returns 0. computeInfiltration then fails its pondingTime > 0.0 test
            // and lets the whole step's precipitation infiltrate.
            f = solver.solve(this, rightTs, ts, 0.8 * ts, 0.001);
        } catch (IllegalStateException ie) {
            LOGGER.log(Level.WARNING, ie, ie::getMessage);
        }
        // Converts the dimensionless root back to a time with (Tt - Ti) / (1 - st). Example: Tt
        // 0.45, Ti 0.30, st 0.2 gives 0.15 / 0.8 = 0.1875 times f.
        return dt / (1 - st) * f;
    }

    /**
     * Capillary term (V / (V - 1)) * bubbling pressure * suction^2 with V = 2 + 3 * theta.
     * Example: theta 0.5 gives V 3.5 and a leading factor of 1.4.
     */
    private double computeWettingFront(double tempCorrection) {
        double sigma = this.bubblingPressureValue * this.bubblingPressureScale;
        double theta = this.poreDistributionValue * this.poreDistributionScale;
        double v1 = 2 + 3 * theta;
        return v1 / (v1 - 1) * sigma * Math.pow(computeSuctionFactor(tempCorrection), 2);
    }

    /**
     * look up the water density
     *
     * @param temperature in Centigrade
     * @return water density at temperature
     */
    private double interpolateDensity(double temperature) {
        // Index 5 of both temperature tables is 25 C, so this default and the catch fallback are
        // the 25 C values.
        doubleContainer v = new doubleContainer(waterDensities[5]); // assume density of water at 25 C
        // Out-of-range temperatures are clamped to the table end values with a warning and are not
        // extrapolated.
        if (temperature < densityTemperatures[0]) {
            //temperature is less than minimum
            Object[] args = new Object[1];
            args[0] = subbasin.getName();
            ErrorProcessor.notifyError(43065, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            v.value = waterDensities[0];
        } else if (temperature > densityTemperatures[densityTemperatures.length - 1]) {
            //temperature is more than maximum
            Object[] args = new Object[1];
            args[0] = subbasin.getName();
            ErrorProcessor.notifyError(43066, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            v.value = waterDensities[waterDensities.length - 1];
        } else {
            try {
                // Linear between table points. Example: 22.5 C gives (998 + 997) / 2 = 997.5.
                // LinearInterpolator reports out-of-range input with an IllegalArgumentException
                // subtype, which is caught below.
                v.value = densityFunction.value(temperature);
            } catch (IllegalArgumentException e) {
                Object[] args = new Object[1];
                args[0] = subbasin.getName();
                ErrorProcessor.notifyError(43067, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                v.value = waterDensities[5];
            }
        }
        return v.value;
    }


    /**
     * look up the water viscosity
     *
     * @param temperature in Centigrade
     * @return the water viscosity at the temperature
     */
    private double interpolateViscosity(double temperature) {
        doubleContainer v = new doubleContainer(waterViscosities[5]); // assume viscosity of water at 25 C
        // Same clamping as density. Example: 22.5 C inside the table gives (0.001000 + 0.000891) /
        // 2 = 0.0009455.
        if (temperature < viscosityTemperatures[0]) {
            //temperature is less than minimum
            Object[] args = new Object[1];
            args[0] = subbasin.getName();
            ErrorProcessor.notifyError(43068, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            v.value = waterViscosities[0];
        } else if (temperature > viscosityTemperatures[viscosityTemperatures.length - 1]) {
            //temperature is more than maximum
            Object[] args = new Object[1];
            args[0] = subbasin.getName();
            ErrorProcessor.notifyError(43069, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            v.value = waterViscosities[waterViscosities.length - 1];
        } else {
            try {
                v.value = viscosityFunction.value(temperature);
            } catch (IllegalArgumentException e) {
                Object[] args = new Object[1];
                args[0] = subbasin.getName();
                ErrorProcessor.notifyError(43070, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                v.value = waterViscosities[5];
            }
        }
        return v.value;
    }

    private double computeConductivity(double temperature) {
        double sigma = this.bubblingPressureValue * this.bubblingPressureScale;
        return sigma * computeSuctionFactor(temperature) * 0.001;
    }

    /**
     * Temperature scaling (beta0 - T) / (beta0 - 25), which is 1.0 at 25 C. Example: beta0 -500
     * and T 10 gives -510 / -525, about 0.971. The parameter range -1000 to -200 keeps the
     * denominator negative and non-zero. If the beta zero parameter is invalid, the factor is 1.0.
     */
    private double computeSuctionFactor(double temperature) {
        double beta0 = 1.0;
        if (this.betaZeroParam.getParams().isValid()) {
            beta0 = this.betaZeroValue * this.betaZeroScale;
            beta0 = (beta0 - temperature) / (beta0 - 25.0);
        }
        return beta0;
    }

    // conductivity factor using the water viscosity at 25 C
    private double computeGravityFactor() {
        double k = this.saturatedConductivityValue * this.saturatedConductivityScale;
        double nu = interpolateViscosity(25);
        return k * nu / 9777.23005 * 0.001 * (1.0 / 3600.0);
    }


    // returns the dimensionless cumulative time for the given time and temperature
    private double computeCumulativeRate(double ts, double tempCorrection) {
        double Tt = this.saturatedContentValue * this.saturatedContentScale;
        double Ti = this.initialContentValue * this.initialContentScale;
        double theta = this.poreDistributionValue * this.poreDistributionScale;
        double V = 2.0 + 3.0 * theta;
        double kp = computeGravityFactor();
        double rho = interpolateDensity(tempCorrection);
        double nu = interpolateViscosity(tempCorrection);
        double kc = computeConductivity(tempCorrection);
        double beta = V / (V - 1) * kc;
        double s = computeEffectiveSaturation(Ti);
        double st = Math.pow(s, V / theta);
        // 9.80665 is standard gravity in m/s^2. It pairs with the kg/m^3 density and kg/(m s)
        // viscosity tables.
        double Ts = ts * kp * rho * 9.80665 / nu;
        Ts /= beta;
        Ts *= ((1.0 - st) / (Tt - Ti)); // uses s and st parameters computed from initial content
        return Ts;
    }

    /**
     * Shape function sqrt(0.25 + 1 / (2 Ts)) + 0.25 + 0.25 * sqrt(Ts / (Ts + 8)). Example: Ts 1
     * gives 0.866 + 0.25 + 0.083, about 1.199. As Ts grows the value approaches 1.0. At Ts 0 the
     * first root is infinite.
     */
    private double computeWettingShape(double Ts) {
        double v = Math.sqrt(Math.pow(0.5, 2.0) + 1.0 / (2.0 * Ts));
        v += 0.25;
        v += 0.25 * Math.sqrt(Ts / (Ts + 8.0));
        return v;
    }


    /**
     * Effective saturation (Ti - residual) / (saturated - residual). Example: 0.30, 0.05 and 0.45
     * give 0.25 / 0.40 = 0.625. It divides by zero when residual equals saturated content.
     */
    private double computeEffectiveSaturation(double Ti) {
        double Tt = this.saturatedContentValue * this.saturatedContentScale;
        double Tc = this.residualContentValue * this.residualContentScale;
        return (Ti - Tc) / (Tt - Tc);
    }

    /**
     * reinitialize state
     */
    @Override
    public void reinitialize() {
        super.reinitialize();
    }

    /**
     * handle parameter changes
     *
     * @param param  the affected parameter
     * @param change the new enabled state when the initial content changes
     */
    @Override
    public void onParameterChanged(ModelParameter param, boolean change) {
        // Only an initial content change toggles the enabled state. Other parameters are ignored.
        if (param.getOwner() instanceof SmithParlangeParameter id && id == SmithParlangeParameter.INITIAL_CONTENT) {
            setEnabled(change);
        }
    }

    /**
     * set the simulation state of this object (true == in simulation, false,
     * not in simulation)
     *
     * @param simulating true to activate simulation, false otherwise
     */
    @Override
    public void setSimulating(boolean simulating) {
        // A loss type read from state that differs from this method forces simulating to false.
        // That in turn resets all ponding state below.
        if (simulating && !getLossRateTypeField().equals(getLossRateType())) {
            Object[] args = new Object[2];
            args[0] = getLossRateTypeField().getName();
            args[1] = getBasin().getName();
            logError(43077, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            simulating = false;
        }

        // additionalTime always restarts at zero. Time carried in from saved state lives in
        // pondingAdditionalTime.
        this.additionalTime = 0.0;
        if (simulating && isEnabled()) {
            // Restarting from stored state: ponding resumes only if pondingTime is not negative.
            // The value -1.0 is the "not ponded" sentinel written below.
            this.pondingFlag = this.pondingTime >= 0;
        } else {
            // Fresh-run state. -1.0 and -Float.MAX_VALUE are the sentinels for "no ponding yet"
            // and "no previous step" that computeInfiltration checks.
            this.accumPrecip = 0.0;
            this.pondingTime = -1.0;
            this.pondingAdditionalTime = 0.0;
            this.lastPrecipRatio = -Float.MAX_VALUE;
            this.lastTemperature = -Float.MAX_VALUE;
            this.pondingFlag = false;
        }
    }

    /**
     * this is called when this object is attached
     *
     * @param data the data source that receives the temperature gage reference
     */
    @Override
    public void registerSources(DataSource2 data) {
        super.registerSources(data);
        if (temperatureGageName != null && temperatureGageName.length() > 0) {
            GageReference ref = null;
            try {
                // Passing false avoids a registry lookup. Without held gage data the reference is
                // created by name only.
                DataEntry entry = loadTemperatureGage(false);
                if (entry != null) {
                    ref = new GageReference(data, this.temperatureGageName, GageType.TEMPERATURE_GAGE, entry);
                } else ref = new GageReference(data, this.temperatureGageName, GageType.TEMPERATURE_GAGE);
            } catch (NullPointerException npe) {
                ref = new GageReference(data, this.temperatureGageName, GageType.TEMPERATURE_GAGE);
            }
            data.addItem(ref);
        }
    }

    /**
     * set this object to mirror the incoming
     *
     * @param event the loss that this object should mirror
     */
    @Override
    public synchronized void copyFrom(HydrologyEvent event) {
        // Only another Smith-Parlange context is copied. Any other loss type leaves this object
        // untouched, including the base-class state.
        LossMethod type = event.getLossRateType();
        if (type.equals(LossMethod.SMITH_PARLANGE)) {
            BasinContext in = (BasinContext) event;
            this.setInitialContent(in.getInitialContent().getValueCopy());
            this.setResidualContent(in.getResidualContent().getValueCopy());
            this.setSaturatedContent(in.getSaturatedContent().getValueCopy());
            this.setSaturatedConductivity(in.getSaturatedConductivity().getValueCopy());
            this.setBubblingPressure(in.getBubblingPressure().getValueCopy());
            this.setPoreDistribution(in.getPoreDistribution().getValueCopy());
            this.setBetaZero(in.getBetaZero().getValueCopy());
            this.setTemperatureGageName(in.getTemperatureGage());
            // Each scale setter notifies listeners, so a scale is set only when it differs, to
            // avoid redundant notifications.
            if (in.initialContentScale != initialContentScale)
                this.setInitialContentScale(in.initialContentScale);
            if (in.residualContentScale != residualContentScale)
                this.setResidualContentScale(in.residualContentScale);
            if (in.saturatedContentScale != saturatedContentScale)
                this.setSaturatedContentScale(in.saturatedContentScale);
            if (in.saturatedConductivityScale != saturatedConductivityScale)
                this.setSaturatedConductivityScale(in.saturatedConductivityScale);
            if (in.bubblingPressureScale != bubblingPressureScale)
                this.setBubblingPressureScale(in.bubblingPressureScale);
            if (in.poreDistributionScale != poreDistributionScale)
                this.setPoreDistributionScale(in.poreDistributionScale);
            if (in.betaZeroScale != betaZeroScale)
                this.setBetaZeroScale(in.betaZeroScale);
            super.copyFrom(event);
        }
    }

    /**
     * apply this function
     *
     * @param var the variable for this function
     * @return function value
     */
    @Override
    public double apply(double var) {
        return computeWettingShape(var);
    }

    /**
     * get the evaporation rate
     *
     * @return the evaporation rate
     */
    @Override
    public double getStorageValue() {
        return 0.0;
    }

    /**
     * get the lateral rate
     *
     * @return the lateral rate
     */
    @Override
    public double getOutputValue() {
        return 0.0;
    }

    /**
     * get the seepage rate
     *
     * @return the seepage rate
     */
    @Override
    public double getSurfaceValue() {
        return 0.0;
    }

    /**
     * get the saturated conductivity value
     *
     * @return the saturated conductivity value
     */
    @Override
    public double getCurrentValue() {
        return this.saturatedConductivityValue;
    }

    /**
     * Initialize the sum at the beginning of a run
     */
    @Override
    public void clear() {
        this.storage = 0.0;
    }

    /**
     * Accumulate the runoff at the end of a time step
     */
    @Override
    public void accumulateStep() {
        // The per-step abstraction is summed into storage, which resetSum zeroes at the start of a
        // run.
        storage += initialAbstraction;
    }

    /**
     * Add the output ordinate to accumulator
     *
     * @param currentTime the current location
     */
    @Override
    public void prepareStep(TimeStep currentTime) {
        getStorageSeries().setAverage(currentTime, storage);
    }

    /**
     * save interior state information
     */
    @Override
    public void snapshot() {
        // pondingAdditionalTime is not part of the snapshot, so restoring leaves it as it is.
        savedAccumPrecip = accumPrecip;
        savedAdditionalTime = additionalTime;
        savedPondingTime = pondingTime;
        savedPondingFlag = pondingFlag;
        savedLastPrecipRatio = lastPrecipRatio;
        savedLastTemperature = lastTemperature;
    }

    /**
     * restore saved internal state information
     */
    @Override
    public void restoreState() {
        accumPrecip = savedAccumPrecip;
        additionalTime = savedAdditionalTime;
        pondingTime = savedPondingTime;
        pondingFlag = savedPondingFlag;
        lastPrecipRatio = savedLastPrecipRatio;
        lastTemperature = savedLastTemperature;
    }

    /**
     * Prepare this object and any children
     */
    @Override
    public void resetState() {
        //no-op
    }

    /**
     * Get if this object supports simulation
     *
     * @return true if this object supports simulation, false otherwise
     */
    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * called at each time step
     *
     * @param currentTime current time in the model simulation
     */
    @Override
    public void setInitialValue(double currentTime) {
        // No functionality needed
    }

    /**
     * not used by this loss method
     *
     * @param gageTime   the time of the gage measurements
     * @param yesterday   the start time
     * @return always 0
     */
    @Override
    public int computeRate(double gageTime, double yesterday) {
        return 0;
    }

    /**
     * notify the listeners of a changed parameter
     *
     * @param owner the changed parameter
     */
    @Override
    protected void notifyParameterChange(Parameter<?> owner) {
        super.onStateChange(owner);
        List<?> list;
        // Listeners are copied under their monitor so callbacks run without holding it and may
        // change the list.
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        ParameterValue val = new ParameterValue((ParameterValue) owner.getValue());
        // batch process listeners based on the SmithParlangeParameter owner
        SmithParlangeParameter id = (SmithParlangeParameter) owner.getOwner();
        list.stream()
                .filter(BasinStateListener.class::isInstance)
                .map(BasinStateListener.class::cast)
                .forEach(och -> {
                    switch (id) {
                        case INITIAL_CONTENT:
                            och.onInitialContentChanged(val);
                            break;
                        case RESIDUAL_CONTENT:
                            och.onResidualContentChanged(val);
                            break;
                        case SATURATED_CONTENT:
                            och.onSaturatedContentChanged(val);
                            break;
                        case BUBBLING_PRESSURE:
                            och.onBubblingPressureChanged(val);
                            break;
                        case PORE_DISTRIBUTION:
                            och.onPoreDistributionChanged(val);
                            break;
                        case SATURATED_CONDUCTIVITY:
                            och.onSaturatedConductivityChanged(val);
                            break;
                        case BETA_ZERO:
                            och.onBetaZeroChanged(val);
                            break;
                        case PERCENT_IMPERVIOUS:
                            och.percentImperviousAreaChanged(val);
                            break;
                        default:
                            //no-op
                    }
                });
    }

    /**
     * triggered when a parameter is removed
     *
     * @param owner the parameter that is no longer active
     */
    @Override
    protected void onParameterRemoved(Parameter<?> owner) {

    }

    /**
     * triggered when a parameter is deleted
     *
     * @param owner the parameter that no longer exists
     */
    @Override
    protected void onParameterAdded(Parameter<?> owner) {

    }

    /**
     * Sends the general listener notification first, then the gage-specific message.
     */
    private void notifyGageChanged() {
        notifyListeners();
        List<?> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        // Each BasinStateListener receives the new gage name, which may be empty or null.
        list.stream()
                .filter(BasinStateListener.class::isInstance)
                .map(BasinStateListener.class::cast)
                .forEach(basin -> basin.onMessage(temperatureGageName));
    }

    /**
     * gage with old name was renamed to new name
     *
     * @param oldName in gage container
     * @param newName in gage container
     * @param type    of gage
     * @return number of gages updated
     */
    @Override
    public int renamePercentSeries(String oldName, String newName, GageType type) {
        int count = 0;
        if (type.equals(GageType.TEMPERATURE_GAGE)) {
            // The collator comparison is the same one setTemperatureGageName uses, so renaming
            // follows the same equality rules.
            if (DataUtil.getCollator().equals(oldName, getTemperatureGage())) {
                setTemperatureGageName(newName);
                ++count;
            }
        }
        return count;
    }

    /**
     * a gage was removed from the gage container
     *
     * @param name of the missing gage
     * @param type of the missing gage
     * @return number of gages updated
     */
    @Override
    public int clearPercentSeries(String name, GageType type) {
        int count = 0;
        if (type.equals(GageType.TEMPERATURE_GAGE)) {
            if (DataUtil.getCollator().equals(name, getTemperatureGage())) {
                // Clearing to "" releases held gage data and notifies listeners through
                // setTemperatureGageName.
                setTemperatureGageName("");
                ++count;
            }
        }
        return count;
    }

    /**
     * set the parameter for the provided parameter owner using the provided value
     *
     * @param owner the parameter type for which the value is being set
     * @param val   the value to use
     * @return number of parameters set
     */
    @Override
    public int setParameterValue(Parameter<?> owner, HecDouble val) {
        // Scale-factor ids take the raw double from val. Owners that are not Smith-Parlange return
        // 0 without changes, and unlisted Smith-Parlange ids throw.
        int count = 0;
        if (owner.getOwner() instanceof SmithParlangeParameter) {
            SmithParlangeParameter id = (SmithParlangeParameter) owner.getOwner();
            switch (id) {
                case INITIAL_CONTENT:
                    setInitialContent(val);
                    ++count;
                    break;
                case RESIDUAL_CONTENT:
                    setResidualContent(val);
                    ++count;
                    break;
                case SATURATED_CONTENT:
                    setSaturatedContent(val);
                    ++count;
                    break;
                case BUBBLING_PRESSURE:
                    setBubblingPressure(val);
                    ++count;
                    break;
                case PORE_DISTRIBUTION:
                    setPoreDistribution(val);
                    ++count;
                    break;
                case SATURATED_CONDUCTIVITY:
                    setSaturatedConductivity(val);
                    ++count;
                    break;
                case BETA_ZERO:
                    setBetaZero(val);
                    ++count;
                    break;
                case PERCENT_IMPERVIOUS:
                    setPercentImpervious(val);
                    ++count;
                    break;
                case INITIAL_CONTENT_SF:
                    setInitialContentScale(val.value());
                    ++count;
                    break;
                case RESIDUAL_CONTENT_SF:
                    setResidualContentScale(val.value());
                    ++count;
                    break;
                case SATURATED_CONTENT_SF:
                    setSaturatedContentScale(val.value());
                    ++count;
                    break;
                case BUBBLING_PRESSURE_SF:
                    setBubblingPressureScale(val.value());
                    ++count;
                    break;
                case PORE_DISTRIBUTION_SF:
                    setPoreDistributionScale(val.value());
                    ++count;
                    break;
                case SATURATED_CONDUCTIVITY_SF:
                    setSaturatedConductivityScale(val.value());
                    ++count;
                    break;
                case BETA_ZERO_SF:
                    setBetaZeroScale(val.value());
                    ++count;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + id);
            }
        }
        return count;
    }

    /**
     * get the parameter value from the parameter owner by type
     *
     * @param owner the parameter type for which the parameter value is being retrieved
     * @return the parameter value
     */
    @Override
    public ParameterValue getParameterValue(Parameter<?> owner) {
        ParameterValue value = new ParameterValue();
        if (owner.getOwner() instanceof SmithParlangeParameter) {
            SmithParlangeParameter id = (SmithParlangeParameter) owner.getOwner();
            // Scale-factor ids are not listed here and fall to the default, which throws.
            // Non-Smith-Parlange owners get an empty ParameterValue.
            switch (id) {
                case INITIAL_CONTENT:
                    value = getInitialContent();
                    break;
                case RESIDUAL_CONTENT:
                    value = getResidualContent();
                    break;
                case SATURATED_CONTENT:
                    value = getSaturatedContent();
                    break;
                case BUBBLING_PRESSURE:
                    value = getBubblingPressure();
                    break;
                case PORE_DISTRIBUTION:
                    value = getPoreDistribution();
                    break;
                case SATURATED_CONDUCTIVITY:
                    value = getSaturatedConductivity();
                    break;
                case BETA_ZERO:
                    value = getBetaZero();
                    break;
                case PERCENT_IMPERVIOUS:
                    value = getPercentImpervious();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + id);
            }
        }
        return value;
    }

    /**
     * get a reference to this object if the provided model parameter is intended for this instance
     *
     * @param parameter the model parameter to check
     * @return the parameter owner if this instance can process the parameter
     */
    @Override
    public ParameterOwner transform(ModelParameter parameter) {
        ParameterOwner sub = null;
        // Claims the parameter only when both the element index and the owner type match.
        if (getIndex() == parameter.getIndex() && parameter.getOwner() instanceof SmithParlangeParameter) {
            sub = this;
        }
        return sub;
    }

    /**
     * sets the index for this parameter so that multiple parameters of the same type can exist
     *
     * @param index the 0-based index for this parameter
     */
    @Override
    public void setIndex(int index) {
        // Every parameter gets the same index so transform() can match parameters to this element.
        super.setIndex(index);
        getInitialContentParam().setIndex(index);
        getResidualContentParam().setIndex(index);
        getSaturatedContentParam().setIndex(index);
        getBubblingPressureParam().setIndex(index);
        getPoreDistributionParam().setIndex(index);
        getSaturatedConductivityParam().setIndex(index);
        getBetaZeroParam().setIndex(index);
    }

    /**
     * get a list of all the model parameters managed by this instance
     *
     * @return the list of all model parameters
     */
    @Override
    public List<ModelParameter> getDisplayParameters() {
        List<ModelParameter> pars = new ArrayList<>();
        pars.add(getInitialContentParam());
        pars.add(getResidualContentParam());
        pars.add(getSaturatedContentParam());
        pars.add(getBubblingPressureParam());
        pars.add(getPoreDistributionParam());
        pars.add(getSaturatedConductivityParam());
        pars.add(getBetaZeroParam());
        return pars;
    }

    /**
     * get a list of all the model parameters managed by this instance of type state
     *
     * @return the list of all model parameters of type state
     */
    @Override
    public List<ModelParameter> getSummaryParameters() {
        List<ModelParameter> pars = new ArrayList<>();
        pars.add(getInitialContentParam());
        pars.add(getResidualContentParam());
        pars.add(getSaturatedContentParam());
        pars.add(getBubblingPressureParam());
        pars.add(getPoreDistributionParam());
        pars.add(getSaturatedConductivityParam());
        pars.add(getBetaZeroParam());
        return pars;
    }

    /**
     * get the parameters of this instance including the loss data
     *
     * @return a list of the parameters and the loss data
     */
    @Override
    public List<Parameter<?>> getAllParameters() {
        List<Parameter<?>> list = new ArrayList<>();
        list.add(getInitialContentParam());
        list.add(getResidualContentParam());
        list.add(getSaturatedContentParam());
        list.add(getBubblingPressureParam());
        list.add(getPoreDistributionParam());
        list.add(getSaturatedConductivityParam());
        list.add(getBetaZeroParam());
        list.add(getLossData());
        return list;
    }

    /**
     * get all model parameters of type input
     *
     * @return the list of all model parameters of type input
     */
    @Override
    public List<ModelParameter> getInputParameters() {
        List<ModelParameter> pars = new ArrayList<>();
        pars.add(getInitialContentParam());
        pars.add(getResidualContentParam());
        pars.add(getSaturatedContentParam());
        pars.add(getBubblingPressureParam());
        pars.add(getPoreDistributionParam());
        pars.add(getSaturatedConductivityParam());
        pars.add(getBetaZeroParam());
        return pars;
    }

    /**
     * get the scale factor parameters
     *
     * @return the list of scale factor parameters
     */
    @Override
    public List<ModelParameter> getOutputParameters() {
        List<ModelParameter> pars = new ArrayList<>();
        pars.add(getParameter(SmithParlangeParameter.INITIAL_CONTENT_SF));
        pars.add(getParameter(SmithParlangeParameter.SATURATED_CONTENT_SF));
        pars.add(getParameter(SmithParlangeParameter.BETA_ZERO_SF));
        pars.add(getParameter(SmithParlangeParameter.BUBBLING_PRESSURE_SF));
        pars.add(getParameter(SmithParlangeParameter.PORE_DISTRIBUTION_SF));
        pars.add(getParameter(SmithParlangeParameter.RESIDUAL_CONTENT_SF));
        pars.add(getParameter(SmithParlangeParameter.SATURATED_CONDUCTIVITY_SF));
        return pars;
    }

    /**
     * get a Parameter instance that represents the requested parameter.
     *
     * @param key   of the requested parameter
     * @param index of the associated element
     * @return a Parameter that represents the requested parameter
     * @throws IllegalArgumentException if the keyword is not a valid parameter.
     */
    static public Parameter<?> getParameterByName(String key, int index) {
        // Name matching ignores case. A copy carrying the requested index is returned, so the
        // shared templates are never handed out.
        for (Parameter<?> p : PARAMETERS) {
            if (p.getTypeName().equalsIgnoreCase(key) && p instanceof ModelParameter) {
                return new ModelParameter((ModelParameter) p, index);
            }
        }
        throw new IllegalArgumentException(key + " is not a valid SmithParlange parameter");
    }

    static {
        // The template fields above are declared earlier in the file, so they are already
        // initialized when this block adds them. Moving these declarations below the block would
        // add nulls.
        PARAMETERS.add(initialContentParameter);
        PARAMETERS.add(residualContentParameter);
        PARAMETERS.add(saturatedContentParameter);
        PARAMETERS.add(bubblingPressureParameter);
        PARAMETERS.add(poreDistributionParameter);
        PARAMETERS.add(saturatedConductivityParameter);
        PARAMETERS.add(betaZeroParameter);
        PARAMETERS.add(percentImperviousParameter);

        // temperature table
        // degree centigrade
        densityTemperatures = new double[]{0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70};
        // kg / m^3
        waterDensities = new double[]{1000, 1000, 1000, 999, 998, 997, 996, 994, 992, 990, 988, 986, 983, 981, 978};
        // degree centigrade
        viscosityTemperatures = new double[]{0, 5, 10, 15, 20, 25, 30, 35, 40, 50, 60, 70};
        // kg / (m sec)
        waterViscosities = new double[]{0.001790, 0.001510, 0.001310, 0.001140, 0.001000, 0.000891, 0.000797, 0.000720, 0.000653, 0.000547, 0.000466, 0.000404};
        // LinearInterpolator needs strictly increasing x values and equal-length arrays. The
        // density tables have 15 points each and the viscosity tables 12 each. Adding a
        // temperature means adding its value at the same index.
        interpolator = new LinearInterpolator();
        densityFunction = interpolator.interpolate(densityTemperatures, waterDensities);
        viscosityFunction = interpolator.interpolate(viscosityTemperatures, waterViscosities);
    }

    // Forms the Smith Parlange table calls; each applies the text and returns non-zero when the
    // model rejects it.

    public int validateInitialContent(String val) {
        return setInitialContent(val);
    }

    public int validateResidualContent(String val) {
        return setResidualContent(val);
    }

    public int validateSaturatedContent(String val) {
        return setSaturatedContent(val);
    }

    public int validateBubblingPressure(String val) {
        return setBubblingPressure(val);
    }

    public int validatePoreDistribution(String val) {
        return setPoreDistribution(val);
    }

    public int validateSaturatedConductivity(String val) {
        return setSaturatedConductivity(val);
    }

    public int validateBetaZero(String val) {
        return setBetaZero(val);
    }

    public int validatePercentImperviousArea(String val) {
        return findIndex(val);
    }

    public String getTemperatureGageName() {
        return getTemperatureGage();
    }
}
