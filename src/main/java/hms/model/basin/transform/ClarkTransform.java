package hms.model.basin.transform;

import com.fasterxml.jackson.annotation.JsonGetter;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.RouteElement;
import hms.model.basin.Subbasin;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.util.BasinFileReader;
import hms.util.ParsedLine;
import hms.util.UnitConversions;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The Clark transform model.
 *
 * This class provides methods for managing and manipulating properties of the
 * Clark subbasin model, including its parameters, time-area configurations,
 * and flow path characteristics.
 *
 * Key functionalities include:
 * - Supports various Clark method configurations (specified, Maricopa County,
 * variable).
 * - Provides getters and setters for model parameters,
 * such as time of concentration (Tc), storage coefficient (R), and
 * index excess.
 * - Manages time-area methodologies and associated curves,
 * including loading and validating the curve data.
 * - Notifies various listeners about state or parameter changes to ensure
 * the model remains updated and consistent.
 */
public class ClarkTransform extends AbstractTransform {
    private static final Logger LOGGER = Logger.getLogger(ClarkTransform.class.getName());
    private static final TransformMethod TYPE = TransformMethod.CLARK;

    private static final ModelParameter TC_PARAMETER = new ModelParameter(ClarkParameter.TC,
            new ParameterValue(0.01666667, 1000.0, 4,
                    UnitDimension.NON_DIMENSIONAL, "HR", "HR"));

    private static final ModelParameter R_PARAMETER = new ModelParameter(ClarkParameter.R,
            new ParameterValue(0.01666667, 1000.0, 4,
                    UnitDimension.NON_DIMENSIONAL, "HR", "HR"));

    private static final ModelParameter INDEX_EXCESS_PARAMETER = new ModelParameter(ClarkParameter.INDEX_EXCESS,
            new ParameterValue(0.01, 100.0, 4,
                    UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));

    private static final ModelParameter FLOW_PATH_LENGTH_PARAMETER = new ModelParameter(ClarkParameter.FLOW_PATH_LENGTH,
            new ParameterValue(0.01, 100.0, 4,
                    UnitDimension.LENGTH_LONG, "KM", "MI"));

    private static final ModelParameter FLOW_PATH_SLOPE_PARAMETER = new ModelParameter(ClarkParameter.FLOW_PATH_SLOPE,
            new ParameterValue(0.01, 100.0, 4,
                    UnitDimension.OTHER_DIMENSION, "M/KM", "FT/MI"));


    private static final ModelParameter RESISTANCE_PARAMETER = new ModelParameter(ClarkParameter.RESISTANCE_COEFFICIENT,
            new ParameterValue(0.01, 100.0, 4,
                    UnitDimension.NON_DIMENSIONAL, "", ""));

    /**
     * The order of this list decides which entry findParameter returns first.
     */
    private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();

    static {
        PARAMETERS.add(TC_PARAMETER);
        PARAMETERS.add(R_PARAMETER);
        PARAMETERS.add(INDEX_EXCESS_PARAMETER);
        PARAMETERS.add(FLOW_PATH_LENGTH_PARAMETER);
        PARAMETERS.add(FLOW_PATH_SLOPE_PARAMETER);
        PARAMETERS.add(RESISTANCE_PARAMETER);
    }

    protected ModelParameter tc;
    protected ModelParameter storage;
    protected TimeAreaMethod timeAreaMethod;
    protected String timeAreaCurve;
    private String excessTcCurve;
    private String excessRCurve;
    protected ModelParameter indexExcess;
    private final ModelParameter flowPathLength;
    private final ModelParameter flowPathSlope;
    private final ModelParameter resistanceCoefficient;
    private ClarkMethodType clarkMethod;
    private double[] ordinates;
    private ModelOwnerListener timeAreaCache;
    private ModelOwnerListener excessTcCache;
    private ModelOwnerListener excessRCache;
    private final ModelObserver curveObserver;
    private double tcScale;
    private double rScale;

    /**
     * Constructs a new ClarkTransform with the given subbasin and initializes
     * its default parameters for the Clark method configuration. This method
     * sets up the initial configuration for the transformation model and
     * prepares related parameter objects, such as time of concentration (Tc),
     * storage coefficient, time-area method settings, and flow path
     * characteristics.
     *
     * @param s The subbasin to which this transform is associated. It provides
     *          the hydrological context for the transformation model and
     *          includes relevant subbasin-specific parameters.
     */
    public ClarkTransform(final Subbasin s) {
        super(s);
        int unitSystem = s.getUnitSystem();
        tc = new ModelParameter(TC_PARAMETER, unitSystem);
        storage = new ModelParameter(R_PARAMETER, unitSystem);
        indexExcess = new ModelParameter(INDEX_EXCESS_PARAMETER, unitSystem);
        flowPathLength = new ModelParameter(FLOW_PATH_LENGTH_PARAMETER,
                unitSystem);
        resistanceCoefficient = new ModelParameter(
                RESISTANCE_PARAMETER, unitSystem);
        flowPathSlope = new ModelParameter(FLOW_PATH_SLOPE_PARAMETER);

        // The flow path slope (M/KM or FT/MI) is of no standard dimension: its kind, not the unit
        // system value, converts it when the basin's unit system changes.
        flowPathSlope.setDecimals(unitSystem);

        timeAreaMethod = TimeAreaMethod.DEFAULT;
        timeAreaCurve = "";
        excessTcCurve = "";
        excessRCurve = "";
        curveObserver = new ModelObserver(this);
        clarkMethod = ClarkMethodType.SPECIFIED;
        tcScale = 1.0;
        rScale = 1.0;
    }

    /**
     * Constructs a new ClarkTransform as a deep copy of the given
     * transformation model,
     * associated with the specified subbasin. Copies all parameters and settings
     * from the original model to the new instance, including hydrological
     * parameters, method configurations, and paired data sources.
     *
     * @param rhs The original ClarkTransform instance to copy from. It
     *            serves as the source of all parameter values and method
     *            configurations.
     * @param s   The subbasin to which the new transformation model is
     *            associated.
     */
    public ClarkTransform(final ClarkTransform rhs, final Subbasin s) {
        super(s);

        tc = new ModelParameter(rhs.getTcParameter());
        storage = new ModelParameter(rhs.getStorageParameter());
        indexExcess = new ModelParameter(rhs.getIndexExcessParameter());
        flowPathLength = new ModelParameter(rhs.getFlowPathLengthParameter());
        flowPathSlope = new ModelParameter(rhs.getFlowPathSlopeParameter());
        resistanceCoefficient = new ModelParameter(rhs.getResistanceParameter());

        timeAreaMethod = rhs.getTimeAreaMethod();
        // The getter returns "" unless the source uses paired data, so a copy of a model using
        // another time-area method starts with no time-area curve name.
        timeAreaCurve = rhs.getTimeAreaCurve();
        if ((timeAreaCurve != null) && (timeAreaCurve.length() > 0)) {
            // The curve is fetched through rhs's cache or the registry, and the copy attaches its
            // own listener to it. No listener is shared with rhs.
            DataObserver curve = rhs.loadTimeAreaCurve(true);
            if (curve != null) {
                timeAreaCache = new ModelOwnerListener(this, curve);
            }
        }

        excessTcCurve = rhs.getExcessTcCurve();
        if ((excessTcCurve != null) && (excessTcCurve.length() > 0)) {
            DataObserver curve = rhs.loadExcessTcCurve(true);
            if (curve != null) {
                excessTcCache = new ModelOwnerListener(this, curve);
            }
        }

        excessRCurve = rhs.getExcessRCurve();
        if ((excessRCurve != null) && (excessRCurve.length() > 0)) {
            DataObserver curve = rhs.loadExcessRCurve(true);
            if (curve != null) {
                excessRCache = new ModelOwnerListener(this, curve);
            }
        }

        curveObserver = new ModelObserver(this);
        clarkMethod = rhs.getClarkMethod();

        // Scale factors are not copied; the copy starts at 1.0 for both. Ordinates are not copied
        // and are built on first use.
        tcScale = 1.0;
        rScale = 1.0;
    }

    /**
     * Loads the "Excess-Tc Percent Curve" from the cache, or from the project
     * if permitted.
     *
     * @param create If true, looks the curve up in the project when it is not
     *               cached.
     * @return The percent curve if successfully loaded; otherwise,
     * null.
     */
    @SuppressWarnings("SameParameterValue")
    private DataObserver loadExcessTcCurve(boolean create) {
        DataObserver curve = null;
        try {
            // A missing cache shows up as a NullPointerException from the null field, and that is
            // taken as "not cached". A cache that is present but returns null is not looked up
            // again.
            curve = (DataObserver) excessTcCache.getPairedData();
        } catch (NullPointerException ex) {
            // With create false, an uncached curve yields null. With create true, the project
            // registry is queried by name, but the result is not stored in excessTcCache.
            if (create) {
                String property = excessTcCurve;
                curve = ProjectDataRegistry
                        .getTypedElement(property, PairedDataType.
                                PERCENT_TABLE);
            }
        }

        return curve;
    }

    /**
     * Loads the Excess-R percent curve from the cache, or from the project
     * if permitted.
     *
     * @param create If true, looks the curve up in the project when it is not
     *               cached.
     * @return The percent curve if successfully loaded; otherwise,
     * null.
     */
    @SuppressWarnings("SameParameterValue")
    private DataObserver loadExcessRCurve(boolean create) {
        DataObserver curve = null;
        try {
            // Same rule as loadExcessTcCurve: the NullPointerException marks "not cached", and a
            // registry lookup result is not stored in excessRCache.
            curve = (DataObserver) excessRCache.getPairedData();
        } catch (NullPointerException ex) {
            if (create) {
                String property = excessRCurve;
                curve = ProjectDataRegistry
                        .getTypedElement(property, PairedDataType.
                                PERCENT_TABLE);
            }
        }

        return curve;
    }

    /**
     * Loads the time area curve from the cache, or from the project
     * if permitted.
     *
     * @param create If true, looks the curve up in the project when it is not
     *               cached.
     * @return The percent curve if successfully loaded; otherwise,
     * null.
     */
    DataObserver loadTimeAreaCurve(boolean create) {
        DataObserver curve = null;
        try {
            // Same rule as loadExcessTcCurve: the NullPointerException marks "not cached", and a
            // registry lookup result is not stored in timeAreaCache.
            curve = (DataObserver) timeAreaCache.getPairedData();
        } catch (NullPointerException ex) {
            if (create) {
                String property = timeAreaCurve;
                curve = ProjectDataRegistry
                        .getTypedElement(property, PairedDataType.
                                PERCENT_TABLE);
            }
        }

        return curve;
    }

    /**
     * Passes the given key to the time of concentration parameter.
     *
     * @param s The key to be looked up.
     * @return The result of the lookup.
     */
    public int setTimeOfConcentration(final String s) {
        return lookupTcIndex(s);
    }

    public int setStorageCoefficient(final String s) {
        return lookupStorageIndex(s);
    }

    /*
     * The forms the element tables, editors and the CWMS plugin use. Text values are parsed into
     * the parameter and return its status code.
     */

    public int applyTimeOfConcentration(final String s) {
        return setTimeOfConcentration(s);
    }

    public int applyStorageCoefficient(final String s) {
        return setStorageCoefficient(s);
    }

    public int applyIndexExcess(final String s) {
        return lookupIndexExcess(s);
    }

    public int checkTimeOfConcentration(final String s) {
        return setTimeOfConcentration(s);
    }

    public int checkStorageCoefficient(final String s) {
        return setStorageCoefficient(s);
    }

    public int setTimeOfConcentrationName(final String s) {
        return setTimeOfConcentration(s);
    }

    public int setStorageCoefficientName(final String s) {
        return setStorageCoefficient(s);
    }

    public int setTime(final String s) {
        return setTimeOfConcentration(s);
    }

    public int setStore(final String s) {
        return setStorageCoefficient(s);
    }

    public int setIndexExcess(final String s) {
        return lookupIndexExcess(s);
    }

    public int setFlowpathLength(final String s) {
        return lookupFlowPathLength(s);
    }

    public int setFlowpathSlope(final String s) {
        return lookupFlowPathSlope(s);
    }

    public int setResistanceCoefficient(final String s) {
        return lookupResistance(s);
    }

    public ModelParameter getTimeOfConcentrationParameter() {
        return getTcParameter();
    }

    public ModelParameter getStorageCoefficientParameter() {
        return getStorageParameter();
    }

    public ParameterValue copyTimeOfConcentration() {
        return getTimeOfConcentration();
    }

    public ParameterValue copyStorageCoefficient() {
        return getStorageCoefficient();
    }

    public ParameterValue getTime() {
        return getTimeOfConcentration();
    }

    public ParameterValue getFlowpathLength() {
        return getFlowPathLength();
    }

    public ParameterValue getFlowpathSlope() {
        return getFlowPathSlope();
    }

    /** The time of concentration (excess-Tc) curve, as the editors name it. */
    public String getConcentrationCurve() {
        return getExcessTcCurve();
    }

    /** The storage coefficient (excess-R) curve, as the editors name it. */
    public String getStorageCurve() {
        return getExcessRCurve();
    }

    public void setConcentrationCurve(final String name) {
        setExcessTcCurve(name);
    }

    public void setStorageCurve(final String name) {
        setExcessRCurve(name);
    }

    public ClarkMethodType getMethod() {
        return getClarkMethod();
    }

    public void setMethod(final ClarkMethodType method) {
        setClarkMethod(method);
    }

    public void setClarkMethodType(final ClarkMethodType method) {
        setClarkMethod(method);
    }

    public int lookupTcIndex(final String s) {
        return findIndex(getTcParameter(), s);
    }

    /**
     * Sets the time of concentration (Tc) value for the transformation model.
     * Updates the internal parameter and triggers necessary notifications to
     * propagate changes to listeners.
     *
     * @param value The new time of concentration (Tc) value to be set,
     *              provided as a {@code HecDouble}.
     * @return An integer representing the status of the operation,
     * where {@code 0} typically indicates success.
     */
    public int setTcValue(final HecDouble value) {
        return applyValue(getTcParameter(), value);
    }

    /**
     * Passes the given key to the storage coefficient parameter.
     *
     * @param s The key to be looked up.
     * @return The result of the lookup.
     */
    public int lookupStorageIndex(final String s) {
        return findIndex(getStorageParameter(), s);
    }

    /**
     * Sets the storage value for the transformation model. Updates the
     * internal storage parameter and triggers necessary notifications
     * to propagate changes to listeners.
     *
     * @param value The new storage value to be set, provided as a
     *              {@code HecDouble}.
     * @return An integer representing the status of the operation,
     * where {@code 0} typically indicates success.
     */
    public int setStorageValue(final HecDouble value) {
        return applyValue(getStorageParameter(), value);
    }

    /**
     * Passes the given key to the index excess parameter.
     *
     * @param s The key to be looked up.
     * @return The result of the lookup.
     */
    public int lookupIndexExcess(final String s) {
        return findIndex(getIndexExcessParameter(), s);
    }

    /**
     * Sets the index excess value for the transformation model. Updates the
     * internal index excess parameter and triggers necessary notifications
     * to propagate changes to listeners.
     *
     * @param hecValue The new index excess value to be set,
     *                 provided as a {@code HecDouble}.
     * @return An integer representing the status of the operation,
     * where {@code 0} typically indicates success.
     */
    public int setIndexExcessValue(final HecDouble hecValue) {
        return applyValue(getIndexExcessParameter(), hecValue);
    }


    public int lookupFlowPathLength(String key) {
        return findIndex(getFlowPathLengthParameter(), key);
    }

    /**
     * Sets the flow path length value for the transformation model. Updates the
     * internal flow path length parameter and triggers necessary notifications
     * to propagate changes to listeners.
     *
     * @param hec The new flow path length value to be set,
     *            provided as a {@code HecDouble}.
     * @return An integer representing the status of the operation,
     * where {@code 0} typically indicates success.
     */
    public int setFlowPathLengthValue(final HecDouble hec) {
        return applyValue(getFlowPathLengthParameter(), hec);
    }

    public int lookupFlowPathSlope(String key) {
        return findIndex(getFlowPathSlopeParameter(), key);
    }

    /**
     * Sets the flow path slope value for the transformation model. Updates the
     * internal flow path slope parameter and triggers necessary notifications to
     * propagate changes to listeners.
     *
     * @param value The new flow path slope value to be set,
     *              provided as a {@code HecDouble}.
     * @return An integer representing the status of the operation,
     * where {@code 0} typically indicates success.
     */
    public int setFlowPathSlopeValue(final HecDouble value) {
        return applyValue(getFlowPathSlopeParameter(), value);
    }

    public int lookupResistance(String key) {
        return findIndex(getResistanceParameter(), key);
    }

    /**
     * Sets the resistance value for the transformation model. Updates the internal
     * resistance parameter and triggers necessary notifications to propagate
     * changes to listeners.
     *
     * @param value The new resistance value to be set,
     *              provided as a {@code HecDouble}.
     * @return An integer representing the status of the operation,
     * where {@code 0} typically indicates success.
     */
    public int setResistanceValue(final HecDouble value) {
        return applyValue(getResistanceParameter(), value);
    }

    /**
     * Sets the time-area method for the transformation model. Updates the
     * internal time-area method and notifies listeners if the value is changed.
     *
     * @param timeAreaMethod The new time-area method to be set.
     *                       This parameter must represent a valid time-area method.
     */
    public void setTimeAreaMethod(final TimeAreaMethod timeAreaMethod) {
        boolean notify = false;
        lock.lock();
        try {
            // Notifies only on a real change. The notification is sent after unlocking, from the
            // finally block.
            if (this.timeAreaMethod.equals(timeAreaMethod)) {
                return;
            }
            this.timeAreaMethod = timeAreaMethod;
            notify = true;

        } finally {
            lock.unlock();
            if (notify) {
                notifyTimeAreaMethod();
            }
        }
    }

    /**
     * Sets the time-area curve for the transformation model. Updates the
     * internal configuration and ensures that necessary listeners are notified
     * about the change. Attaches the curve to the model if valid.
     *
     * @param value The name of the time-area curve to be set,
     *              provided as a string.
     */
    public void setTimeAreaCurve(final String value) {
        boolean notify = false;
        lock.lock();
        try {
            // A null on either side always counts as a change. Otherwise names that the collator
            // ranks as equal leave the curve and its cache untouched, with no notification.
            if ((timeAreaCurve == null)
                    || (value == null)
                    || (DataUtil.getCollator().compare(timeAreaCurve, value) != 0)) {
                timeAreaCurve = value;

                // The old listener is detached before the new one is attached. An empty or unknown
                // name therefore leaves no cache, while the name is still stored and reported
                // later by getPriority.
                if (timeAreaCache != null) {
                    timeAreaCache.detach();
                    timeAreaCache = null;
                }

                if ((timeAreaCurve != null) && (timeAreaCurve.length() > 0)) {
                    DataObserver curve = ProjectDataRegistry
                            .getTypedElement(value, PairedDataType.PERCENT_TABLE);
                    if (curve != null) {
                        timeAreaCache = new ModelOwnerListener(this, curve);
                    }
                }

                notify = true;
            }
        } finally {
            // Listeners are notified after the lock is released, so a callback may call back into
            // this model. The early return leaves notify false, so nothing is sent.
            lock.unlock();
            if (notify) {
                notifyTimeAreaCurve(timeAreaCurve);
            }
        }
    }

    /**
     * Sets the curve for adjusting the time of concentration (Tc)
     * based on the excess percentage. Updates the internal configuration
     * and ensures listeners are notified of the changes if necessary.
     *
     * @param excessTcName The name of the curve to be associated with
     *                     the excess Tc percentage adjustments.
     */
    public void setExcessTcCurve(final String excessTcName) {
        boolean notify = false;
        lock.lock();
        try {
            // Same rules as setTimeAreaCurve: null always counts as a change, collator-equal names
            // are ignored, and the old listener is detached before a new lookup.
            if ((excessTcCurve == null)
                    || (excessTcName == null)
                    || (DataUtil.getCollator().compare(excessTcCurve, excessTcName) != 0)) {
                excessTcCurve = excessTcName;

                if (excessTcCache != null) {
                    excessTcCache.detach();
                    excessTcCache = null;
                }

                if ((excessTcCurve != null) && (excessTcCurve.length() > 0)) {
                    DataObserver curve = ProjectDataRegistry
                            .getTypedElement(excessTcName, PairedDataType.PERCENT_TABLE);
                    if (curve != null) {
                        excessTcCache = new ModelOwnerListener(this, curve);
                    }
                }

                notify = true;
            }
        } finally {
            lock.unlock();
            if (notify) {
                notifyExcessTcCurve(excessTcCurve);
            }
        }
    }


    /**
     * Set the excess-R percentage curve.
     *
     * @param excessRName the name of the curve used for excess runoff -> R
     *                    percentages.
     */
    public void setExcessRCurve(final String excessRName) {
        boolean notify = false;
        lock.lock();
        try {
            // Same rules as setTimeAreaCurve: null always counts as a change, collator-equal names
            // are ignored, and the old listener is detached before a new lookup.
            if ((excessRCurve == null)
                    || (excessRName == null)
                    || (DataUtil.getCollator().compare(excessRCurve, excessRName) != 0)) {
                excessRCurve = excessRName;

                if (excessRCache != null) {
                    excessRCache.detach();
                    excessRCache = null;
                }

                if ((excessRCurve != null) && (excessRCurve.length() > 0)) {
                    DataObserver curve = ProjectDataRegistry
                            .getTypedElement(excessRName, PairedDataType.PERCENT_TABLE);
                    if (curve != null) {
                        excessRCache = new ModelOwnerListener(this, curve);
                    }
                }

                notify = true;
            }
        } finally {
            lock.unlock();
            if (notify) {
                notifyExcessRCurve(excessRCurve);
            }
        }
    }

    /**
     * Sets the scaling factor for the Time of Concentration (Tc)
     * in the transformation model. Updates the internal scaling factor
     * and triggers necessary notifications to propagate changes to listeners.
     *
     * @param value The scaling factor value to be applied, provided as a double.
     */
    void setTcScale(final double value) {
        // The scale is set without the lock, and listeners are notified even when the value is
        // unchanged. Cached ordinates are not cleared here.
        tcScale = value;
        notifyListeners();
    }

    /**
     * Sets the scaling factor for the storage coefficient in the transformation
     * model. Updates the internal scaling factor and triggers necessary
     * notifications to propagate changes to listeners.
     *
     * @param value The new scaling factor value to be applied, provided as a
     *              double.
     */
    void setRScale(final double value) {
        rScale = value;
        notifyListeners();
    }

    @Override
    public synchronized void setUnitSystem(final int decimal) {
        getTcParameter().setDecimals(decimal);
        getStorageParameter().setDecimals(decimal);
        getIndexExcessParameter().setDecimals(decimal);
        getFlowPathSlopeParameter().setDecimals(decimal);
        getFlowPathLengthParameter().setDecimals(decimal);
        getResistanceParameter().setDecimals(decimal);
        super.setUnitSystem(decimal);
    }

    @Override
    public TransformMethod getTransformMethod() {
        return TYPE;
    }

    @Override
    public boolean isActive() {
        return (false);
    }

    /**
     * Retrieves the current method of the Clark model being used.
     *
     * @return The current {@code ClarkMethodType} indicating the type of
     * Clark model method in operation.
     */
    public ClarkMethodType getClarkMethod() {
        lock.lock();
        try {
            return clarkMethod;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the Clark model method to be used for calculations.
     *
     * @param clarkMethod The {@code ClarkMethodType} to set.
     *                    If null, the method defaults to {@code ClarkMethodType.SPECIFIED}.
     */
    public void setClarkMethod(ClarkMethodType clarkMethod) {
        boolean notify = false;
        lock.lock();
        try {
            // A null argument stores SPECIFIED. Because null never equals the current value, it
            // notifies even when the method is already SPECIFIED.
            if (this.clarkMethod == clarkMethod) {
                return;
            }
            if (clarkMethod != null) {
                this.clarkMethod = clarkMethod;
            } else {
                this.clarkMethod = ClarkMethodType.SPECIFIED;
            }
            notify = true;
        } finally {
            lock.unlock();
            if (notify) {
                notifyClarkMethod(this.clarkMethod);
            }
        }
    }

    // ///////////////////////////////////////////////////////////
    // / ACCESSOR METHODS
    // ///////////////////////////////////////////////////////////
    public ModelParameter getTcParameter() {
        return tc;
    }

    public ModelParameter getStorageParameter() {
        return storage;
    }

    protected ModelParameter getIndexExcessParameter() {
        return indexExcess;
    }

    private ModelParameter getFlowPathLengthParameter() {
        return flowPathLength;
    }

    private ModelParameter getFlowPathSlopeParameter() {
        return flowPathSlope;
    }

    private ModelParameter getResistanceParameter() {
        return resistanceCoefficient;
    }

    /**
     * Retrieves the time of concentration for the transformation model.
     * This method is annotated with JsonGetter to allow properly naming
     * during JSON serialization.
     *
     * @return A ParameterValue object representing the time of
     * concentration of model, including its value and status.
     */
    @JsonGetter("timeOfConcentration")
    public ParameterValue getTimeOfConcentration() {
        lock.lock();
        try {
            return new ParameterValue(tc.getParams());
        } finally {
            lock.unlock();

        }
    }

    /**
     * Retrieves the storage coefficient for the transformation model.
     * This method is annotated with JsonGetter to allow properly naming
     * during JSON serialization.
     *
     * @return A ParameterValue object representing the storage coefficient
     * of model, including its value and status.
     */
    @JsonGetter("storageCoefficient")
    public ParameterValue getStorageCoefficient() {
        lock.lock();
        try {
            return new ParameterValue(storage.getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves the index excess parameter for the transformation model.
     *
     * @return A {@link ParameterValue} object representing the index excess
     * parameter.
     */
    public ParameterValue getIndexExcess() {
        lock.lock();
        try {
            return new ParameterValue(getIndexExcessParameter().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves the flow path length for the transformation model.
     * This method is annotated with JsonGetter to allow properly naming
     * during JSON serialization.
     *
     * @return A ParameterValue object representing the flow path length of model,
     * including its value and status.
     */
    @JsonGetter("flowpathLength")
    public ParameterValue getFlowPathLength() {
        lock.lock();
        try {
            return new ParameterValue(getFlowPathLengthParameter().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves the flow path slope for the transformation model.
     * This method is annotated with JsonGetter to allow properly naming
     * during JSON serialization.
     *
     * @return A ParameterValue object representing the flow path slope of model,
     * including its value and status.
     */
    @JsonGetter("flowpathSlope")
    public ParameterValue getFlowPathSlope() {
        lock.lock();
        try {
            return new ParameterValue(getFlowPathSlopeParameter().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves the resistance coefficient for the transformation model.
     * This method is annotated with JsonGetter to allow properly naming
     * during JSON serialization.
     *
     * @return A ParameterValue object representing the resistance coefficient of
     * model, including its value and status.
     */
    @JsonGetter("resistanceCoefficient")
    public ParameterValue getResistanceCoefficient() {
        lock.lock();
        try {
            return new ParameterValue(getResistanceParameter().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves the time-area method for the transformation model.
     * This method is annotated with JsonGetter to allow properly naming
     * during JSON serialization.
     *
     * @return The TimeAreaMethod enum, representing the configured time-area
     * method of the transformation model.
     */
    @JsonGetter("timeAreaMethod")
    public TimeAreaMethod getTimeAreaMethod() {
        lock.lock();
        try {
            return timeAreaMethod;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves the time-area percent curve.
     *
     * @return The curve as a string if the time-area method is set to use paired data; otherwise, an empty string.
     */
    public String getTimeAreaCurve() {
        lock.lock();
        try {
            // The stored name is returned only under the paired-data method. Copying, renaming,
            // clearing and printing all go through this getter, so they see "" under any other
            // method even when a name is stored.
            return (timeAreaMethod.equals(TimeAreaMethod.PAIRED_DATA)) ? timeAreaCurve : "";
        } finally {
            lock.unlock();
        }

    }

    /**
     * Retrieves the excess Tc percent curve.
     *
     * @return A string representing the curve.
     */
    public String getExcessTcCurve() {
        lock.lock();
        try {
            return excessTcCurve;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieve the excess R percentage curve.
     *
     * @return the name of the curve
     */
    public String getExcessRCurve() {
        lock.lock();
        try {
            return excessRCurve;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getPriority() {
        // The result counts the problems found, and each problem also posts its own error message.
        // Zero means no problems.
        int count = 0;
        Object[] s = new Object[1];
        s[0] = getBasin().getName();

        ClarkMethodType method = getClarkMethod();
        // CHECK TC
        if (method != ClarkMethodType.MARICOPA_COUNTY) {
            ParameterValue value = getTcParameter().getParams();
            if (!value.isDefined()) {
                notifyError(45900, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else if (value.getStatus() != 0) {
                notifyError(45901, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }

            // CHECK STORAGE
            value = getStorageParameter().getParams();
            if (!value.isDefined()) {
                notifyError(45902, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else if (value.getStatus() != 0) {
                notifyError(45903, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
        }

        if (getTimeAreaMethod().equals(TimeAreaMethod.PAIRED_DATA)) {
            String name = getTimeAreaCurve();
            if ((name == null) || (name.length() < 1)) {
                notifyError(45905, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {
                DataObserver observer = loadTimeAreaCurve(true);
                if (observer == null) {
                    Object[] s1 = new Object[3];
                    s1[0] = getTimeAreaCurve();
                    s1[1] = getBasin().getName();
                    s1[2] = PairedDataType.PERCENT_TABLE.name();
                    notifyError(45906, s1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                } else {
                    // When the curve reports invalid fields, their count is added and the ordinate
                    // checks are skipped. Only the first failing ordinate check is reported per
                    // curve.
                    int test = observer.countInvalidFields();
                    if (test > 0) {
                        count += test;
                    } else {
                        Object[] s2 = new Object[2];
                        s2[0] = getTimeAreaCurve();
                        s2[1] = getBasin().getName();
                        HecDoubleArray x = new HecDoubleArray();
                        HecDoubleArray y = new HecDoubleArray();
                        observer.readOrdinates(x, y);
                        // A time-area curve needs at least two points, x and y of equal length, a
                        // first point at (0, 0) within 0.01, and a monotonic shape.
                        if (!(x.isDefined() && y.isDefined() && (x.numberElements() >= 2)
                                && (y.numberElements() >= 2))) {
                            notifyError(45907, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        } else if (x.numberElements() != y.numberElements()) {
                            notifyError(45914, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;

                        } else if (!x.element(0).equal(0.0, 0.01)
                                || !y.element(0).equal(0.0, 0.01)) {
                            notifyError(45915, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        } else if (!observer.isMonotonic(2, 2)) {
                            notifyError(45908, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        }
                    }
                }
            }
        }

        // INDEX EXCESS IS REQUIRED
        if (method == ClarkMethodType.VARIABLE) {
            ParameterValue value = getIndexExcessParameter().getParams();
            if (!value.isDefined()) {
                notifyError(45909, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else if (value.getStatus() != 0) {
                notifyError(45910, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }

            // EXCESS-TC IS REQUIRED
            String name = getExcessTcCurve();
            if ((name == null) || (name.length() < 1)) {
                notifyError(45911, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {
                DataObserver observer = loadExcessTcCurve(true);
                if (observer == null) {
                    Object[] s2 = new Object[3];
                    s2[0] = name;
                    s2[1] = getBasin().getName();
                    s2[2] = PairedDataType.PERCENT_TABLE.name();
                    notifyError(45906, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                } else {
                    int test = observer.countInvalidFields();
                    if (test > 0) {
                        count += test;
                    } else {
                        Object[] s2 = new Object[2];
                        s2[0] = name;
                        s2[1] = getBasin().getName();
                        HecDoubleArray x = new HecDoubleArray();
                        HecDoubleArray y = new HecDoubleArray();
                        observer.readOrdinates(x, y);
                        if (!(x.isDefined() && y.isDefined() && (x.numberElements() >= 2)
                                && (y.numberElements() >= 2))) {
                            notifyError(45907, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        } else if (x.numberElements() != y.numberElements()) {
                            notifyError(45914, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        } else if (!x.element(0).equal(0.0, 0.01)) {
                            notifyError(45915, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        } else if (y.element(0).lessThanEqual(0.0, 0.01)) {
                            notifyError(45916, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        } else if (!observer.isMonotonic(2, 0)) {
                            notifyError(45908, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        }
                    }
                }
            }

            // EXCESS-R IS REQUIRED
            name = getExcessRCurve();
            if ((name == null) || (name.length() < 1)) {
                notifyError(45912, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {
                DataObserver observer = loadExcessRCurve(true);
                if (observer == null) {
                    Object[] s2 = new Object[3];
                    s2[0] = name;
                    s2[1] = getBasin().getName();
                    s2[2] = PairedDataType.PERCENT_TABLE.name();
                    notifyError(45906, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                } else {
                    int test = observer.countInvalidFields();
                    if (test > 0) {
                        count += test;
                    } else {
                        Object[] s2 = new Object[2];
                        s2[0] = name;
                        s2[1] = getBasin().getName();
                        HecDoubleArray x = new HecDoubleArray();
                        HecDoubleArray y = new HecDoubleArray();
                        observer.readOrdinates(x, y);
                        if (!(x.isDefined() && y.isDefined() && (x.numberElements() >= 2)
                                && (y.numberElements() >= 2))) {
                            notifyError(45907, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        } else if (x.numberElements() != y.numberElements()) {
                            notifyError(45914, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        } else if (!x.element(0).equal(0.0, 0.01)) {
                            notifyError(45915, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        } else if (y.element(0).lessThanEqual(0.0, 0.01)) {
                            notifyError(45916, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        } else if (!observer.isMonotonic(2, 0)) {
                            notifyError(45908, s2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        }
                    }
                }
            }

        } else if (method == ClarkMethodType.MARICOPA_COUNTY) {
            ParameterValue value = getFlowPathLengthParameter().getParams();
            if (!value.isDefined()) {
                notifyError(45921, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else if (value.getStatus() != 0) {
                notifyError(45922, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }

            value = getFlowPathSlopeParameter().getParams();
            if (!value.isDefined()) {
                notifyError(45923, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else if (value.getStatus() != 0) {
                notifyError(45924, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }

            value = getResistanceParameter().getParams();
            if (!value.isDefined()) {
                notifyError(45925, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else if (value.getStatus() != 0) {
                notifyError(45926, s, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
        }
        return (count);
    }

    @Override
    public synchronized void printSummary(PrintWriter writer) {
        super.printSummary(writer);

        ClarkMethodType method = getClarkMethod();
        writer.println("     Clark Method: " + method.toString());

        // Tc and R are printed only when they are user inputs, that is, outside the Maricopa
        // County method.
        if (method != ClarkMethodType.MARICOPA_COUNTY) {
            getTcParameter().writeSummary(writer);
            getStorageParameter().writeSummary(writer);
        }

        writer.println("     Time Area Method: " + timeAreaMethod.toString());

        // The getter yields a name only under the paired-data method, so the curve line is printed
        // only then.
        String name = getTimeAreaCurve();
        if ((name != null) && (name.length() > 0)) {
            writer.println("     Time-Area Percentage Curve: " + name);
        }

        if (method == ClarkMethodType.VARIABLE) {
            getIndexExcessParameter().writeSummary(writer);

            name = getExcessTcCurve();
            if ((name != null) && (name.length() > 0)) {
                writer.println("     Excess-Tc Percentage Curve: " + name);
            }

            name = getExcessRCurve();
            if ((name != null) && (name.length() > 0)) {
                writer.println("     Excess-R Percentage Curve: " + name);
            }
        }

        if (method == ClarkMethodType.MARICOPA_COUNTY) {
            getFlowPathLengthParameter().writeSummary(writer);
            getFlowPathSlopeParameter().writeSummary(writer);
            getResistanceParameter().writeSummary(writer);
        }
    }

    @Override
    public int printDetails(final PrintWriter writer) {
        // A nonzero status from the superclass is returned at once, and nothing is written for
        // this transform.
        int status = super.printDetails(writer);
        if (status != 0) {
            return (status);
        }

        printResidual(writer);
        writer.println("  End Transform:");

        return (0);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void parseLines(List<ParsedLine> records) {
        // Lines already consumed by another reader are skipped. Each line handled here is marked
        // as used.
        for (ParsedLine line : records) {
            if (line.used) {
                continue;
            }
            ClarkParameter enumValue = ClarkParameter.fromNoBlanksName(line.key);
            switch (enumValue) {
                case TC -> {
                    setTcValue(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                }
                case R -> {
                    setStorageValue(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                }
                case INDEX_EXCESS -> {
                    setIndexExcessValue(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                }
                case FLOW_PATH_LENGTH -> {
                    setFlowPathLengthValue(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                }
                case FLOW_PATH_SLOPE -> {
                    setFlowPathSlopeValue(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                }
                case RESISTANCE_COEFFICIENT -> {
                    setResistanceValue(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                }
                default -> { // DEAL WITH THE MORE COMPLEX KEYS
                }
            }

            if (!line.used) {
                if (line.key.compareToIgnoreCase("ClarkMethod") == 0) {
                    line.used = true;
                    setClarkMethod(ClarkMethodType.fromName(line.value));
                } else if (line.key.equalsIgnoreCase("TimeAreaMethod")) {
                    TimeAreaMethod method;
                    method = TimeAreaMethod.fromInternalName(line.value);
                    setTimeAreaMethod(method);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase("PercentageCurve")) {
                    setTimeAreaCurve(line.value);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase("Time-AreaPercentageCurve")) {
                    setTimeAreaCurve(line.value);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase("Excess-TcPercentageCurve")) {
                    setExcessTcCurve(line.value);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase("Excess-RPercentageCurve")) {
                    setExcessRCurve(line.value);
                    line.used = true;
                }
            }
            // The loop stops at the first unhandled process keyword, which leaves that line and
            // every later one to other readers.
            if (!line.used) {
                if (BasinFileReader.isProcessKeyword(line.key)) {
                    break; // DONE WITH THIS RECORD
                }
            }
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public int parseTransform(final String key, final List<ParsedLine> records) {
        int status = 0;

        setTransformType(TransformMethod.fromName(key));
        // When the key names this transform's own method, the residual state is parsed and marked
        // pending. Any other key is parsed as plain records.
        if (getTransformType().equals(getTransformMethod())) {
            status = parseResidual(records);
            setPending(true);

        } else {
            parseLines(records);
        }
        return (status);
    }

    @Override
    public int indexOf(final TimeStep step) {
        int status = 0;
        Subbasin basin = getBasin();
        if (getClarkMethod() == ClarkMethodType.VARIABLE) {
            // The step's excess (the surface's sum over its substeps) drives the convolution.
            double excess = basin.getSurface().getAverageRate();
            // In the variable method, ordinates are recomputed for every step from the current
            // curves, so nothing is cached in ordinates.
            double[] observed = curveObserver.computeOrdinates(excess, step);
            doubleArrayContainer residuals = new doubleArrayContainer();
            residuals.array = residualRunoff;
            double value = convolveStep(residuals.array, excess, observed, residuals);
            getStore().record(step, value);
            // The container's array is written back because convolveStep may hand back a different
            // residual array than the one passed in.
            residualRunoff = residuals.array;

        } else { // THE NORMAL CONSTANT PATTERN
            // In the other methods the cached constant ordinates are reused for every step.
            double[] residuals = computeResidualOrdinates();
            double excess = basin.getSurface().getAverageRate();
            doubleArrayContainer container = new doubleArrayContainer();

            container.array = residualRunoff;
            double value = convolveStep(container.array, excess, residuals, container);
            getStore().record(step, value);
            residualRunoff = container.array;
        }

        return (status);
    }

    double adjustTc(double rp, double ia) {
        double adjusted = getTimeOfConcentration().doubleValue();
        double decimal = getIndexExcess().getHecValue().value();

        DataObserver curve = loadExcessTcCurve(true);
        // The curve is read at the ratio of rp/ia to the index excess, as a percent. For example,
        // rp = 0.5, ia = 1.0 and index excess 0.25 give 100 * 0.5 / 0.25 = 200. A curve value of
        // 80 at that point then yields 0.8 * Tc.
        double ratio = 100.0 * (rp / ia) / decimal;

        double percent = curve.interpolateY(ratio, 2);
        // Only a curve result other than this value, which is the negative of the largest float,
        // rescales Tc. On that value the unscaled Tc is returned and no clamp is applied.
        if (percent != -3.4028234663852886E38) {
            adjusted = percent / 100.0 * adjusted;

            // ADJUSTED TC MAY NOT BE LESS THAN THE STEP; ADJUST IT AND NOTIFY USER.
            if (adjusted < ia) {
                Object[] s = new Object[3];
                s[0] = getBasin().getName();
                ParameterValue dvalue = new ParameterValue();
                dvalue.setValue(adjusted, getTimeOfConcentration().getHecDouble().precision());
                s[1] = dvalue.toString();

                dvalue.setValue(ia, getTimeOfConcentration().getHecDouble().precision());
                s[2] = dvalue.toString();
                notifyError(45918, s, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                adjusted = ia;
            }
        }

        return (adjusted);
    }

    double adjustStorage(double rp, double ia) {
        double storage = getStorageCoefficient().doubleValue();
        double value = getIndexExcess().getHecValue().value();
        DataObserver curve = loadExcessRCurve(true);
        double ratio = 100.0 * (rp / ia) / value;
        double percent = curve.interpolateY(ratio, 2);
        // The same rule as adjustTc applies: at this value the unscaled storage coefficient is
        // returned and no clamp is applied.
        if (percent != -3.4028234663852886E38) {
            storage = percent / 100.0 * storage;

            // R MAY NOT BE LESS THAN HALF THE STEP
            if (storage < (ia / 2.0)) {
                Object[] s = new Object[3];
                s[0] = getBasin().getName();
                ParameterValue dv = new ParameterValue();
                dv.setValue(storage, getStorageCoefficient().getHecDouble().precision());
                s[1] = dv.toString();
                dv.setValue(ia / 2.0, getStorageCoefficient().getHecDouble().precision());
                s[2] = dv.toString();

                notifyError(45919, s, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                storage = ia / 2.0;
            }
        }

        return (storage);
    }

    @Override
    public synchronized void copyFrom(final Transform model) {
        // Every setter called here notifies listeners on its own, so one copy can fire several
        // notifications. Only setTcScale and setRScale are guarded against equal values.
        if (model.getTransformMethod().equals(TYPE)) {
            ClarkTransform clark = (ClarkTransform) model;
            setTcValue(clark.getTimeOfConcentration().getHecDouble());
            setStorageValue(clark.getStorageCoefficient().getHecDouble());
            setIndexExcessValue(clark.getIndexExcess().getHecDouble());

            setFlowPathLengthValue(clark.getFlowPathLength().getHecDouble());
            setFlowPathSlopeValue(clark.getFlowPathSlope().getHecDouble());
            setResistanceValue(clark.getResistanceCoefficient().getHecDouble());

            setTimeAreaMethod(clark.getTimeAreaMethod());
            // The time-area curve comes from getTimeAreaCurve, so it copies as "" unless the
            // source uses paired data.
            setTimeAreaCurve(clark.getTimeAreaCurve());
            setExcessTcCurve(clark.getExcessTcCurve());
            setExcessRCurve(clark.getExcessRCurve());
            setClarkMethod(clark.getClarkMethod());

            // A scale is set only when it differs, because each set notifies listeners.
            if (clark.tcScale != tcScale) {
                setTcScale(clark.tcScale);
            }
            if (clark.rScale != rScale) {
                setRScale(clark.rScale);
            }

        } else if (model.getTransformMethod().equals(TransformMethod.MOD_CLARK)) {
            ModClarkTransform mod = (ModClarkTransform) model;
            setTcValue(mod.getTimeOfConcentration().getHecDouble());
            setStorageValue(mod.getStorageCoefficient().getHecDouble());
            setIndexExcessValue(new HecDouble());
            setFlowPathLengthValue(new HecDouble());
            setFlowPathSlopeValue(new HecDouble());
            setResistanceValue(new HecDouble());
            setTimeAreaMethod(TimeAreaMethod.DEFAULT);
            setTimeAreaCurve("");
            setExcessTcCurve("");
            setExcessRCurve("");
            setClarkMethod(ClarkMethodType.SPECIFIED);
        }
    }

    /**
     * The Clark transform uses several paired data curves which must be attached
     * to the data source of the model processing. These curves must be retrieved
     * from the project via the data source and attached.
     *
     * @param source the data source containing the needed paired data.
     */
    @Override
    public void setDataSource(DataSource2 source) {
        super.setDataSource(source);

        GageReference ref;
        // The stored name is read directly here, so a time-area curve is attached whenever a name
        // is set, whatever the time-area method.
        if (timeAreaCurve != null && timeAreaCurve.length() > 0) {

            try {
                // loadTimeAreaCurve(false) never queries the registry. Without a cached curve, a
                // reference carrying only the name and type is added.
                DataObserver curve = loadTimeAreaCurve(false);
                if (curve != null) {
                    ref = new GageReference(source, timeAreaCurve, PairedDataType.PERCENT_TABLE, curve);
                } else {
                    ref = new GageReference(source, timeAreaCurve, PairedDataType.PERCENT_TABLE);
                }
            } catch (NullPointerException ex) {
                ref = new GageReference(source, timeAreaCurve, PairedDataType.PERCENT_TABLE);
            }

            source.addItem(ref);
        }

        if (excessTcCurve != null && excessTcCurve.length() > 0) {
            try {
                DataObserver curve = loadExcessTcCurve(false);
                if (curve != null) {
                    ref = new GageReference(source, excessTcCurve, PairedDataType.PERCENT_TABLE, curve);
                } else {
                    ref = new GageReference(source, excessTcCurve, PairedDataType.PERCENT_TABLE);
                }
            } catch (NullPointerException ex) {
                ref = new GageReference(source, excessTcCurve, PairedDataType.PERCENT_TABLE);
            }
            source.addItem(ref);
        }

        if (excessRCurve != null && excessRCurve.length() > 0) {
            try {
                DataObserver curve = loadExcessRCurve(false);
                if (curve != null) {
                    ref = new GageReference(source, excessRCurve, PairedDataType.PERCENT_TABLE, curve);
                } else {
                    ref = new GageReference(source, excessRCurve, PairedDataType.PERCENT_TABLE);
                }
            } catch (NullPointerException ex) {
                ref = new GageReference(source, excessRCurve, PairedDataType.PERCENT_TABLE);
            }
            source.addItem(ref);
        }
    }

    @Override
    public int addData(String oldName, String newName, PairedDataType type) {
        // The status counts one per reference renamed here, on top of the superclass count. The
        // time-area curve matches only under the paired-data method.
        int status = super.addData(oldName, newName, type);
        if (type.equals(PairedDataType.PERCENT_TABLE)) {
            if (oldName.equals(getTimeAreaCurve())) {
                setTimeAreaCurve(newName);
                status++;
            }
            if (oldName.equals(getExcessTcCurve())) {
                setExcessTcCurve(newName);
                status++;
            }
            if (oldName.equals(getExcessRCurve())) {
                setExcessRCurve(newName);
                status++;
            }
        }
        return (status);
    }

    /**
     * Clears all curve references
     *
     * @param c    the curve key
     * @param type the paired data type of the parameter
     * @return the number of references changed/removed
     */
    @Override
    public int addData(String c, PairedDataType type) {
        // The status counts one per reference cleared here, on top of the superclass count.
        // Clearing stores "", which detaches any cached curve.
        int status = super.addData(c, type);
        if (type.equals(PairedDataType.PERCENT_TABLE)) {
            if (c.equals(getTimeAreaCurve())) {
                setTimeAreaCurve("");
                status++;
            }
            if (c.equals(getExcessTcCurve())) {
                setExcessTcCurve("");
                status++;
            }
            if (c.equals(getExcessRCurve())) {
                setExcessRCurve("");
                status++;
            }
        }
        return (status);
    }

    /**
     * The Clark transform creates an ordinate container for the ordinates. In the
     * case of a model reset, this ordinate series must be deleted and rebuilt.
     */
    @Override
    public void refreshStore() {
        super.refreshStore();
        // Dropping the cached ordinates forces computeResidualOrdinates to rebuild them with the
        // current parameters.
        clearOrdinates();
    }

    /**
     * The Clark transform creates an ordinate container for the ordinates. In the
     * case of a model reset, this ordinate series must be deleted and rebuilt.
     */
    private void clearOrdinates() {
        ordinates = null;
    }

    /**
     * Build the route element used by the Maricopa County Clark method.
     *
     * @return the route element.
     */
    RouteElement createAnalysis() {
        RouteElement element;
        // A new route element is built on every call, so each analysis simulates afresh.
        element = new RouteElement(getBasin());
        return (element);
    }

    @Override
    protected double[] computeResidualOrdinates() {
        // Ordinates are built once and then reused until clearOrdinates resets them. Changes to
        // Tc, R, the scales or the curves take effect only after refreshStore.
        if (ordinates == null) {
            final intContainer finalSize = new intContainer();


            ClarkMethodType method = getClarkMethod();

            // The unit graph is built for the run's time interval (minutes), as ModelObserver's is.
            final int length = getProject().getInterval();
            double tc, storage;
            // In this method Tc and R are computed from the flow path parameters rather than read.
            // The user-entered values and the scale factors are ignored, and notes reporting the
            // intensity and the derived Tc and R are posted each time the ordinates are rebuilt.
            if (method == ClarkMethodType.MARICOPA_COUNTY) { // CALCULATE IT
                RouteElement element = createAnalysis();
                element.simulate();
                double average = element.computeAverage(false);

                // KEEP THE INTENSITY ABOVE ZERO
                double intensity = average * UnitConversions.MM_TO_INCHES;
                // estimateTc raises intensity to a negative power. A zero intensity would give an
                // infinite Tc, and a negative one would give NaN, so the floor is 0.01.
                intensity = Math.max(intensity, 0.01);

                tc = estimateTc(intensity);
                storage = estimateStorage(tc);
                Object[] args = new Object[2];
                args[0] = getBasin().getName();

                if (getBasin().getUnitSystem() == 1) {
                    HecDouble var = new HecDouble(intensity, 3);
                    args[1] = var + " IN/HR";
                } else {
                    HecDouble var = new HecDouble(intensity * UnitConversions.INCHES_TO_MM, 2);
                    args[1] = var + " MM/HR";
                }
                notifyError(45920, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

                HecDouble tcValue = new HecDouble(tc, 3);
                HecDouble storageValue = new HecDouble(storage, 3);
                Object[] args1 = new Object[3];
                args1[0] = tcValue.toString();
                args1[1] = storageValue.toString();
                args1[2] = getBasin().getName();

                notifyError(45917, args1, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            } else {
                // JUST GET THE CONSTANT VALUES
                tc = getTcParameter().getParams().getHecValue().value() * tcScale;
                storage = getStorageParameter().getParams().getHecValue().value() * rScale;
            }

            DataObserver timeAreaCurve = null;
            boolean timeArea = false;
            if (getTimeAreaMethod().equals(TimeAreaMethod.PAIRED_DATA)) {
                timeArea = true;
                timeAreaCurve = loadTimeAreaCurve(true);
            }

            // DETERMINE HOW MANY ORDINATES TO PRODUCE?
            int status = computeTimeStep(length, tc, storage, finalSize);
            if (status != 0) {
                throw new ModelException2();
            }

            // This array only holds finalSize.value zeros until it is replaced by residuals.array.
            // On a failed build it is reset to null, so the next call rebuilds from scratch.
            ordinates = new double[finalSize.value];
            final intContainer position = new intContainer();
            final doubleArrayContainer residuals = new doubleArrayContainer();
            status = computeUnitHydrograph(length, tc, storage, getBasin().getArea()
                            .getSiValue().value(),
                    timeArea, timeAreaCurve, finalSize.value, position, residuals);
            if (status != 0) {
                ordinates = null;
                throw new ModelException2(); // PASS THE ERROR BACK
            }
            ordinates = residuals.array;
            super.writeSeries(ordinates);
        }
        return (ordinates);
    }

    @Override
    public void setTimeStepEnabled(TimeStep step, boolean changed) {
        // A change reported while the loaded transform type differs from this method is downgraded
        // to "unchanged", with a warning, before the residual is initialised.
        if (changed && !getTransformType().equals(getTransformMethod())) {
            Object[] s = new Object[2];
            s[0] = getTransformType().getDisplayName();
            s[1] = getBasin().getName();
            notifyError(45914, s, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            changed = false;
        }
        initResidual(changed);
    }

    @SuppressWarnings("unused")
    @Override
    public double getSeriesValue(TimeStep step) {
        // The runoff volume is the first residual ordinate; the step argument is not used.
        return (firstResidualOrdinate());
    }

    // ///////////////////////////////////////////////////////////
    // Clark T_c and R Equations For Flowpath Analyses
    // ///////////////////////////////////////////////////////////

    private double estimateTc(double intensity) {
        // Tc In Hours, Intensity In Inches/Hour
        double L = getFlowPathLength().getEnglishValue().value();
        double S = ClarkParameter.FLOW_PATH_SLOPE.toEnglish(getFlowPathSlope()).value();
        double R = getResistanceCoefficient().getHecNumber().value();
        double Tc;

        S = applyLimitCorrection(S);
        // Tc = 11.4 * L^0.5 * R^0.52 * S^-0.31 * i^-0.38. For example, L = 1, R = 1, S = 1 and i =
        // 1 give Tc = 11.4; doubling i lowers Tc by a factor of 2^0.38, about 1.30.
        Tc = 11.4 * Math.sqrt(L) * Math.pow(R, 0.52) * Math.pow(S, -0.31) * Math.pow(intensity, -0.38);
        return (Tc);
    }

    private double estimateStorage(double Tc) {
        // R In Hours, Tc In Hours
        double L = getFlowPathLength().getEnglishValue().value();
        double A = getBasin().getArea().getEnglishValue().value();
        double R;

        // R = 0.37 * Tc^1.11 * A^-0.57 * L^0.80. For example, Tc = 1, A = 1 and L = 1 give 0.37. A
        // larger area lowers R, and a longer flow path raises it.
        R = 0.37 * Math.pow(Tc, 1.11) * Math.pow(A, -0.57) * Math.pow(L, 0.80);
        return (R);
    }

    // ///////////////////////////////////////////////////////////
    // SLOPE LIMITING FUNCTION
    // ///////////////////////////////////////////////////////////
    private double applyLimitCorrection(double percent) {
        // Correct Slopes Over 200
        double slope = percent;
        // Slopes at or below 200 pass through unchanged. Above 200, the slope is replaced by a
        // seventh-degree polynomial in the slope, so the exponent in estimateTc sees the corrected
        // value.
        if (percent > 200.0) {
            slope = 672.5897827
                    - 16.34093666 * percent
                    + 0.1739404649 * Math.pow(percent, 2.0)
                    - 0.0008902683621 * Math.pow(percent, 3.0)
                    + 2.552852266e-06 * Math.pow(percent, 4.0)
                    - 4.203532411e-09 * Math.pow(percent, 5.0)
                    + 3.721179614e-12 * Math.pow(percent, 6.0)
                    - 1.374400319e-15 * Math.pow(percent, 7.0);
        }
        return (slope);
    }

    // ///////////////////////////////////////////////////////////
    // / LISTENER METHODS
    // ///////////////////////////////////////////////////////////

    protected List<ClarkListenerAdapter> getClarkListeners() {
        List<ClarkListenerAdapter> list = new ArrayList<>();
        // Matching listeners are copied while the listener list is locked. Callbacks then run on
        // the copy, outside that lock.
        synchronized (listeners) {
            for (TransformObserver l : listeners) {
                if (l instanceof ClarkListenerAdapter) {
                    list.add((ClarkListenerAdapter) l);
                }
            }
        }
        return (list);
    }

    /**
     * Notifies all registered listeners of a parameter change. The method
     * updates the relevant listener with the new parameter value based
     * on the type of the changed parameter.
     */
    @Override
    protected void notifyParameterChanged(Parameter<?> parameter) {
        // The value is committed before listeners are told. Each listener receives a copy of the
        // new value.
        super.commit(parameter);
        List<ClarkListenerAdapter> list = getClarkListeners();
        ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue());
        // The cast throws a ClassCastException for an owner that is not a ClarkParameter. The
        // scale factor keys reach the default branch and notify no listener.
        ClarkParameter param = (ClarkParameter) parameter.getOwner();
        for (ClarkListenerAdapter o : list) {
            switch (param) {
                case TC -> o.onTcChanged(value);
                case R -> o.onRChanged(value);
                case INDEX_EXCESS -> o.onIndexExcessChanged(value);
                case FLOW_PATH_LENGTH -> o.onFlowPathLengthChanged(value);
                case FLOW_PATH_SLOPE -> o.onFlowPathSlopeChanged(value);
                case RESISTANCE_COEFFICIENT -> o.onResistanceChanged(value);
                default -> {
                }
            }
        }
    }

    /**
     * Notifies all registered listeners of changes to the time-area method.
     * The method retrieves the current time-area method and informs each
     * relevant listener about this update.
     */
    private void notifyTimeAreaMethod() {
        super.notifyListeners();
        List<ClarkListenerAdapter> list = getClarkListeners();
        for (ClarkListenerAdapter listener : list) {
            listener.onTimeAreaMethodChanged(timeAreaMethod);
        }
    }

    private void notifyTimeAreaCurve(String value) {
        super.notifyListeners();
        List<ClarkListenerAdapter> list = getClarkListeners();
        for (ClarkListenerAdapter listener : list) {
            listener.onTimeAreaCurveChanged(value);
        }
    }

    /**
     * Notifies all registered listeners of a change in the Excess Tc curve.
     *
     * @param value The name of the modified Excess Tc curve to be propagated.
     */
    @SuppressWarnings("SameParameterValue")
    private void notifyExcessTcCurve(String value) {
        super.notifyListeners();
        List<ClarkListenerAdapter> list = getClarkListeners();
        for (ClarkListenerAdapter listener : list) {
            listener.onExcessTcCurveChanged(value);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void notifyExcessRCurve(String value) {
        super.notifyListeners();
        List<ClarkListenerAdapter> list = getClarkListeners();
        for (ClarkListenerAdapter listener : list) {
            listener.onExcessRCurveChanged(value);
        }
    }

    private void notifyClarkMethod(ClarkMethodType value) {
        super.notifyListeners();
        List<ClarkListenerAdapter> list = getClarkListeners();
        for (ClarkListenerAdapter listener : list) {
            listener.onClarkMethodChanged(value);
        }
    }

    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        int status = 0;
        // Returns 1 when a Clark parameter was applied and 0 when the owner is not a
        // ClarkParameter. Only this method accepts the scale factor keys.
        if (parameter.getOwner() instanceof ClarkParameter key) {
            switch (key) {
                case TC -> {
                    setTcValue(value);
                    status++;
                }
                case R -> {
                    setStorageValue(value);
                    status++;
                }
                case INDEX_EXCESS -> {
                    setIndexExcessValue(value);
                    status++;
                }
                case FLOW_PATH_LENGTH -> {
                    setFlowPathLengthValue(value);
                    status++;
                }
                case FLOW_PATH_SLOPE -> {
                    setFlowPathSlopeValue(value);
                    status++;
                }
                case RESISTANCE_COEFFICIENT -> {
                    setResistanceValue(value);
                    status++;
                }
                case TC_SF -> {
                    setTcScale(value.value());
                    status++;
                }
                case R_SF -> {
                    setRScale(value.value());
                    status++;
                }
                default ->
                        throw new IllegalArgumentException("parameter" + " type = " + key);
            }
        }
        return (status);
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        ParameterValue value = new ParameterValue();
        // The scale factor keys are rejected here with IllegalArgumentException; an owner that is
        // not a ClarkParameter yields an empty value.
        if (parameter.getOwner() instanceof ClarkParameter key) {
            switch (key) {
                case TC -> value = getTimeOfConcentration();
                case R -> value = getStorageCoefficient();
                case INDEX_EXCESS -> value = getIndexExcess();
                case FLOW_PATH_LENGTH -> value = getFlowPathLength();
                case FLOW_PATH_SLOPE -> value = getFlowPathSlope();
                case RESISTANCE_COEFFICIENT -> value = getResistanceCoefficient();
                default ->
                        throw new IllegalArgumentException("parameter" + " type = " + key);
            }
        }
        return (value);
    }

    @Override
    public ParameterOwner transform(ModelParameter parameter) {
        ParameterOwner owner = null;
        if (parameter.getOwner() instanceof ClarkParameter) {
            owner = this;
        }

        return (owner);
    }

    /**
     * This method retrieves the input parameters for the transformation.
     *
     * @return A {@link List} containing the Tc and storage parameters.
     */
    @Override
    public List<ModelParameter> getInputs() {
        List<ModelParameter> inputs = new ArrayList<>();
        inputs.add(getTcParameter());
        inputs.add(getStorageParameter());
        return (inputs);
    }

    /**
     * This method retrieves the output parameters for the transformation.
     *
     * @return A {@link List} containing the Tc and storage parameters.
     */
    @Override
    public List<ModelParameter> getOutputs() {
        List<ModelParameter> outputs = new ArrayList<>();
        outputs.add(getTcParameter());
        outputs.add(getStorageParameter());
        return (outputs);
    }

    @Override
    public List<Parameter<?>> getSeriesList() {
        List<Parameter<?>> output = new ArrayList<>();
        output.add(getTcParameter());
        output.add(getStorageParameter());
        return output;
    }

    /** With Tc and R, the index excess and the flow path's values, which its kind converts where the base cannot. */
    @Override
    public List<Parameter<?>> getUnitParameters() {
        return List.of(tc, storage, indexExcess, flowPathLength, flowPathSlope, resistanceCoefficient);
    }

    @Override
    public List<ModelParameter> getOutflows() {
        List<ModelParameter> outflows = new ArrayList<>();
        outflows.add(getTcParameter());
        outflows.add(getStorageParameter());
        return (outflows);
    }

    /**
     * This method retrieves the display value for the specified parameter.
     *
     * @param parameter The ModelParameter object representing the
     *                  parameter whose display value is needed.
     * @return A ParameterBounds object built from the value of
     * the specified parameter.
     * @throws IllegalArgumentException If the parameter type is not
     *                                  recognized.
     */
    @Override
    public ParameterBounds getBounds(ModelParameter parameter) {
        // The value lookup runs before the switch, so for keys other than TC and R the lookup may
        // already throw. Only R gets its primary value set.
        ParameterValue localParameter = getParameterValue(parameter);
        ParameterBounds bounds = new ParameterBounds(localParameter);
        if (parameter.getOwner() instanceof ClarkParameter key) {
            switch (key) {
                case TC:
                    break;
                case R:
                    bounds.setPrimaryValue(0.02, 2);
                    break;
                default:
                    throw new IllegalArgumentException("parameter" + " type = " + key);
            }
        }
        return (bounds);
    }

    /**
     * This method retrieves the scale factor parameters of the transformation.
     *
     * @return A list of {@link ModelParameter} objects representing the children.
     */
    @Override
    public List<ModelParameter> getChildren() {
        List<ModelParameter> children = new ArrayList<>();
        // R_SF is listed before TC_SF.
        children.add(getSfParameter(ClarkParameter.R_SF));
        children.add(getSfParameter(ClarkParameter.TC_SF));
        return (children);
    }

    /**
     * Find the first parameter matching the supplied name.
     *
     * @param name the parameter type name.
     * @param dec  parameter precision.
     * @return the parameter.
     */
    public static Parameter<?> findParameter(String name, int dec) {
        // The first case-insensitive match wins, and a copy is returned with the requested
        // precision. The scale factor keys are not in PARAMETERS and cannot be found.
        for (Parameter<?> p : PARAMETERS) {
            if (p.getTypeName().equalsIgnoreCase(name) && p instanceof ModelParameter) {
                return new ModelParameter((ModelParameter) p, dec);
            }
        }
        throw new IllegalArgumentException(name + " is not a valid Clark parameter");
    }

    /**
     * A scale factor (TC_SF or R_SF) as a parameter holding its current value.
     */
    private ModelParameter getSfParameter(ClarkParameter type) {
        double scale = (type == ClarkParameter.TC_SF) ? tcScale : rScale;
        return new ModelParameter(type, new ParameterValue(scale));
    }

    /**
     * The time of concentration scale factor.
     *
     * @return the value.
     */
    double getTcScale() {
        return tcScale;
    }

    /**
     * The storage coefficient scale factor.
     *
     * @return the value.
     */
    double getRScale() {
        return rScale;
    }
}
