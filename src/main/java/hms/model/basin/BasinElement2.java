package hms.model.basin;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.CheckResult;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterBounds;
import hms.ParameterKeys;
import hms.ParameterValue;
import hms.Slider;
import hms.geo.BasinFileLocator;
import hms.geo.CoordinateValue;
import hms.model.BasinEditorBase;
import hms.model.ComputeElement;
import hms.model.ComputeElementFactory;
import hms.model.ElementLocation;
import hms.model.Identifiable;
import hms.model.ParameterOwner;
import hms.model.MethodCategory;
import hms.model.ModelException2;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterConstraint;
import hms.model.TimeStep;
import hms.model.basin.b.BlendMethodType;
import hms.model.basin.b.BlendModel;
import hms.model.basin.b.LinearTaperBlend;
import hms.model.basin.b.NoBlend;
import hms.model.basin.b.StepBlend;
import hms.model.basin.sediment.BasinParameters;
import hms.model.basin.sediment.DefaultGradeScale;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.GrainSize;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.SedimentInflowSeries;
import hms.model.basin.sediment.SedimentTransport;
import hms.model.data.DataSource2;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEntry;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesFilter;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.GridEntry;
import hms.model.data.grid.DataType;
import hms.model.data.summary.BasinSeriesSet;
import hms.model.data.summary.StatisticMeasure;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.Project;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.locationtech.jts.geom.Geometry;

/**
 * BasinElement defines a generic element of the basin model. This class
 * provides common behaviors for subclass elements.
 */
@JsonPropertyOrder({"elementType", "name", "lastModifiedTime", "latitude", "longitude", "canvasX", "canvasY", "labelX", "labelY", "area", "schematicProperties", "flowLink"})
public abstract class BasinElement2 extends Identifiable implements MessageLog, Basin, Comparable {

    /**
     * Used for constructing new BasinElement objects.
     */
    public static ComponentBuilder builder() {
        return new ComponentBuilder();
    }
    private static final Logger logger = Logger.getLogger(BasinElement2.class.getName());

    // Creation index of the element
    private final int index;
    // Computation interval of the element, minutes
    private int timeInterval;

    // Set by countAllElements. An element without links keeps whatever value it last had.
    private int depth; // number of upstream elements

    @JsonUnwrapped
    private BasinElementType upstreamLink; // link to the downstream element
    private final List<BasinElementType> links = new Vector<BasinElementType>(); // list of UPSTREAM connector elements

    /**
     * Computations
     */
    private SimulationTimeSeries outflowSeries;
    private SimulationTimeSeries cumulativeOutflowSeries;
    private SimulationTimeSeries unregulatedOutflowSeries;
    private SimulationTimeSeries cumulativeUnregulatedOutflowSeries;
    private boolean computationPoint;
    private ComputationPoint tracker; // computation tracker interface

    private boolean computeFlag;
    private boolean processingFlag;
    private boolean running; // currently being computed
    private double lastResult; // returned result

    // computeSemaphore guards computeState and computeRegulation, and timeSemaphore guards
    // updateTimeFromLinks. Each holds one permit and acts as a lock that is not reentrant.
    protected Semaphore computeSemaphore = new Semaphore(1);
    // routingSemaphore guards the period compute of an element.
    protected Semaphore routingSemaphore = new Semaphore(1);
    // gageLock must be reentrant because getLatestDataTime holds it while calling
    // setGageReferences, which locks it again. timeLock guards computeTime.
    protected ReentrantLock gageLock = new ReentrantLock();
    protected ReentrantLock timeLock = new ReentrantLock();
    protected Semaphore timeSemaphore = new Semaphore(1);
    // The compute status and previous status stay null until resetComputeStatus copies the
    // committed status into them.
    private BasinDataType computeStatus;
    private BasinDataType previousComputeStatus;
    private BasinDataType committedStatus;
    // The sediment compute of a period keeps its own status beside the flow compute status.
    private BasinDataType sedimentStatus;
    /** The step being computed, set by compute(TimeStep, boolean). */
    private TimeStep currentStep;
    // The error count of the element's last validate, stored by the element types.
    protected int errorCount;
    private HecTime computedTime; // time of last compute
    private RegulationState regulationState;
    private boolean regulatedFlag;

    /**
     * Reference User Data
     */
    protected ParameterValue referenceFlow; // peak discharge
    protected String referenceFlowLabel; // label for flow
    protected String referencePicture; // picture reference

    /**
     * Metadata
     */
    protected ParameterValue area;
    protected BlendModel blend; // blended modifier
    // Handles to the parent model and the computation element.
    private final BasinModel2 model;
    private ComputeElement computeElement;
    /** Set once a part of the run is computed; initializeElement clears it. */
    private boolean continuing;
    private DivertedSedimentSeries sedimentSeries;
    private InflowSeriesSet sedimentVolumeSeries;
    private SedimentInflowSeries inflowSeries;
    protected BasinSeriesSet seriesSet;
    // Told when the element finishes a step and a period; none unless one is attached.
    protected ElementComputeListener computeListener;
    private FlowGage observedHydrographGage;
    private StageGage observedStageGage;
    private SedimentGage observedSedimentGage;
    private FlowGageComponent referenceOutflowGage;
    private RatingTableHolder ratingTable;
    private String stageFlowTableName; // name of the stage-flow table
    private boolean hasRatingTable; // has input table
    private boolean tableModified = false;
    private SimulationTimeSeries stageSeries;
    private SimulationTimeSeries unregulatedStageSeries;
    private BasinEditorBase componentListener;
    private boolean regulated;
    protected boolean flagged = false;
    int sequence = -1;

    protected BasinElement2(ComponentBuilder builder) {
        super(builder.name, builder.slot, builder.initialElevation, builder.lowerBound, builder.upperBound, builder.scale);
        index = builder.order;
        model = builder.network;
        parameterContext = model.getUnitSystem();
        upstreamLink = null;
        computationPoint = false;
        tracker = null;
        observedHydrographGage = null;
        observedStageGage = null;
        observedSedimentGage = null;
        hasRatingTable = false;
        stageFlowTableName = "";
        blend = null;
        referenceFlow = new ParameterValue(ParameterKeys.REFERENCE_FLOW, parameterContext);
        referenceFlowLabel = "";
        referencePicture = "";
        area = new ParameterValue(ParameterKeys.AREA, parameterContext);
        ratingTable = null;
        componentListener = null;
        sedimentSeries = null;
        sedimentVolumeSeries = null;
        inflowSeries = null;
        computedTime = new HecTime();
        regulatedFlag = false;
        regulationState = RegulationState.UNKNOWN;
        // Set compute status to not computed at instance creation.
        setCommittedStatus(BasinDataType.NOT_COMPUTED);
    }

    /**
     * Construct a basin element from another basin element. This will be used
     * for copy and paste operations. The blend method and the gage references
     * are copied; connectivity is not copied.
     *
     * @param model the basin model owning the new element
     * @param that the source basin element for the copy
     */
    public BasinElement2(BasinModel2 model, BasinElement2 that) {
        super(that);
        // The copy keeps the source's creation index.
        this.index = that.getIndex();
        this.model = model;
        // parameterContext must be set before area is built below, because the new area is created
        // in this context.
        this.parameterContext = that.parameterContext;
        this.upstreamLink = null;
        // The state is taken directly, without enableComputationPoint, so no observed series move
        // between trackers.
        this.computationPoint = that.isEnabled();
        this.tracker = that.getTracker() != null ? new ComputationPoint(that.getTracker(), this) : null;
        this.referenceFlow = new ParameterValue(that.referenceFlow);
        this.referenceFlowLabel = that.referenceFlowLabel;
        this.referencePicture = that.referencePicture;
        this.area = new ParameterValue(ParameterKeys.AREA, parameterContext);
        this.area.copyFrom(that.area);
        this.computedTime = new HecTime();
        // ratingTable and hasRatingTable are cleared before setStageFlowTableName runs, because
        // the setter uses them to decide whether to create a holder. A non-empty source name gets
        // a fresh holder for this element.
        this.ratingTable = null;
        this.hasRatingTable = false;
        setStageFlowTableName(that.stageFlowTableName);
        this.blend = null;
        if (that.blend != null) {
            blend = copyBlend(that.blend);
        }
        // if the data exists on the from side, the recipient will read the value
        if (that.observedHydrographGage != null) {
            // A gage is copied only where the source has one. The others are created empty on
            // first access.
            this.observedHydrographGage = new FlowGage(that.observedHydrographGage, this);
        }
        if (that.observedStageGage != null) {
            this.observedStageGage = new StageGage(that.observedStageGage, this);
        }
        if (that.observedSedimentGage != null) {
            this.observedSedimentGage = new SedimentGage(that.observedSedimentGage, this);
        }
        if (that.referenceOutflowGage != null) {
            this.referenceOutflowGage = new FlowGageComponent(that.referenceOutflowGage, this);
        }
        this.sedimentSeries = null;
        this.sedimentVolumeSeries = null;
        this.inflowSeries = null;
        this.componentListener = null;
        this.regulatedFlag = false;
        this.regulationState = RegulationState.UNKNOWN;
        // Set compute status to not computed at instance creation.
        setCommittedStatus(BasinDataType.NOT_COMPUTED);
    }

    /**
     * Sets the value of the name property
     *
     * @param value is basin element name
     *
     */
    @Override
    public void setName(String value) {
        // The compute element is rebuilt from the renamed element on the next getComputeElement
        // call.
        super.setName(value);
        // Drop the binding to the computation element when the name changes.
        computeElement = null;
    }

    /**
     * Gets the index for this basin element
     *
     * @return index used to create the element
     */
    public int getIndex() {
        return index;
    }

    /** The same as getIndex, in the form the method classes use. */
    public int getId() {
        return getIndex();
    }

    /** @return The computation interval of this element, minutes. */
    public int getTimeInterval() {
        return timeInterval;
    }

    /**
     * Sets the computation interval; elements with sub models override this to pass the interval
     * on to them.
     *
     * @param interval The computation interval, minutes.
     */
    public void setTimeInterval(int interval) {
        timeInterval = interval;
    }

    /** The same as setTimeInterval, in the form the reach uses. */
    public void setIndex(int interval) {
        setTimeInterval(interval);
    }

    /**
     * Dispose of the component, and all resources associated with it.
     */
    @Override
    public void dispose() {
        // Notifications are off during teardown, so clearing fields and disposing links sends no
        // partial events. They are switched back on after super.dispose.
        setTrackingEnabled(false);

        // Handle the hydrograph observed data reference
        if (observedHydrographGage != null) {
            observedHydrographGage.release();
            observedHydrographGage = null;
        }

        // Handle the stage observed data reference
        if (observedStageGage != null) {
            observedStageGage.release();
            observedStageGage = null;
        }

        // Detach from the meta parameter model
        if (componentListener != null) {
            componentListener.detach();
            componentListener = null;
        }
        // Recur on my parent linkage.
        if (upstreamLink != null) {
            upstreamLink.dispose();
            upstreamLink = null;
        }
        // Recur on my subordinate basin element links.
        if (links != null) {
            // This loop ends only because each link's dispose removes that link from this list. A
            // dispose that left the link in place would loop forever.
            while (links.size() > 0) {
                links.get(0).dispose();
            }
            links.clear();
        }
        // Resources.
        area = null;
        referenceFlow = null;
        hasRatingTable = false;
        blend = null;
        Optional.ofNullable(ratingTable).ifPresent(RatingTableHolder::releaseTable);
        ratingTable = null;
        super.dispose();
        setTrackingEnabled(true);
    }

    /**
     * Handle ending of listener change by notifying the basin model.
     *
     */
    @Override
    public void finishListeners() {
        super.finishListeners();
        // A null model, or a null met during the notification, is logged as a warning instead of
        // being thrown.
        try {
            getModel().dependentDataModified();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Handle ending of listener change by updating the modified time property.
     *
     */
    /** The same as touchModifiedTime, in the form the method classes use. */
    public void markModified() {
        touchModifiedTime();
    }

    /** Called by the element's methods when their data changed: marks the element modified, which updates its listeners. */
    public void refresh() {
        touchModifiedTime();
    }

    /** @return the number of time steps in the current simulation run, 0 outside a run */
    public int getStepCount() {
        return getRun() == null ? 0 : getRun().getStepCount();
    }

    @Override
    public void touchModifiedTime() {
        super.touchModifiedTime();
        // A null model, or a null met while reporting, is logged as a warning instead of being
        // thrown.
        try {
            getModel().componentDataModified();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public boolean isDirty() {
        // This reads the same field that isReady sets.
        return regulated;
    }

    /**
     * @param value the new dirty state
     *
     */
    @Override
    public void setDirty(boolean value) {
        regulated = value;
    }

    /** @return true when this element is a computation point. */
    public synchronized boolean isComputationPoint() {
        return computationPoint;
    }

    /**
     * Sets the computation point state and notifies the listeners
     *
     */
    public synchronized void setComputationPoint(boolean selected) {
        // Listeners are notified and the modified time is touched even when the state did not
        // change, because only the update step returns early.
        updateComputationPoint(selected);
        setEnabledNotify(computationPoint);
    }

    /**
     * Update the computation point state
     *
     */
    public synchronized void updateComputationPoint(boolean selected) {
        // If there is no change in state, don't do anything.
        if (computationPoint == selected) {
            return;
        }

        computationPoint = selected;
        if (computationPoint) {
            enableComputationPoint();
        } else {
            disableComputationPoint();
        }
    }

    /**
     * Accessor for the compute link information maintained by this object.
     *
     * @return the ComputationPoint when it exists
     */
    public ComputationPoint getTracker() {
        return tracker;
    }

    // A new computation point takes over, from the one findUpstreamComputationPoint returns, the
    // observed series of elements in this element's own network. This is done for each of the five
    // observation classes. If a tracker already exists, nothing moves.
    private void enableComputationPoint() {
        if (tracker == null) {
            tracker = new ComputationPoint(this);
            // This is the case of adding a new computation point
            BasinElement2 upstream = findUpstreamComputationPoint();
            // There is an upstream computation point.
            if (upstream != null) {
                ComputationPoint above = upstream.getTracker();
                // For each class of observation data.
                for (int i = 1; i <= 5; ++i) {
                    // The list is copied because removeSeries changes the tracker's own list while
                    // it is being walked.
                    List<CalibrationVariable> active = new ArrayList<CalibrationVariable>(above.getParameterSet(i));
                    // Series of elements in this element's network move from above to this point.
                    for (CalibrationVariable osi : active) {
                        // containsElement matches this element and everything reached through its
                        // links, by exact name.
                        if (containsElement(osi.getVariableName())) {
                            // Drop at above, set at this.
                            above.removeCalibrationVariable(osi, false, i);
                            tracker.addCalibrationVariable(osi, true, i);
                        }
                    }
                }
            }
        }
    }

    // Series routed here go back to the computation point that findUpstreamComputationPoint
    // returns. If there is none, they are dropped along with the tracker.
    private void disableComputationPoint() {
        if (tracker != null) {
            // For each class of observation data.
            for (int i = 1; i <= 5; ++i) {
                List<CalibrationVariable> routed = tracker.getParameterSet(i);
                if (routed.size() > 0) {
                    BasinElement2 upstream = findUpstreamComputationPoint();
                    // Move the series to the upstream computation point.
                    if (upstream != null) {
                        // Iteration runs over a copy because removeSeries shrinks the tracker's
                        // own list.
                        Iterator<CalibrationVariable> iterator = new ArrayList<CalibrationVariable>(routed).iterator();
                        ComputationPoint above = upstream.getTracker();
                        while (iterator.hasNext()) {
                            CalibrationVariable osi = iterator.next();
                            tracker.removeCalibrationVariable(osi, false, i);
                            above.addCalibrationVariable(osi, true, i);
                        }
                    }
                }
            }
            tracker.clearAll();
            tracker = null;
        }
    }

    // Follows upstreamLink to the element it leads to, through getDownstream, and repeats until it
    // finds a computation point. Returns null at the end of the chain, or when the far end is not
    // a BasinElement2.
    public BasinElement2 findUpstreamComputationPoint() {
        BasinElement2 upstream = null;
        if ((getUpstreamLink() != null) && (getUpstreamLink().getDownstream() instanceof BasinElement2)) {
            upstream = (BasinElement2) getUpstreamLink().getDownstream();
            // Is the linked element a computation point, if not,
            // examine its linked element for a computation point.
            if (upstream.isEnabled()) {
                return upstream;
            } else {
                return upstream.findUpstreamComputationPoint();
            }
        }
        return upstream;
    }

    /**
     * Set the drainage area.
     *
     * @param value is the drainage area
     *
     */
    public synchronized int setArea(String value) {
        // If the value is not changed, then don't generate unnecessary
        // events for sub classes.
        int status = 0;
        // The comparison is on the formatted text, ignoring case, so a value that formats the same
        // changes nothing and sends no event. value must not be null. Returns 0 when nothing
        // changed, otherwise the status from setValue.
        if (area.toString().compareToIgnoreCase(value) != 0) {
            // The text is read with the program's decimal separator.
            status = area.setValue(value, DataStore.getSettings().getDecimalSeparator());
            notifyAreaChanged();
        }
        return status;
    }

    /**
     * Set the drainage area.
     *
     * @param value is the drainage area
     *
     */
    public synchronized int setArea(HecDouble value) {
        // If the value is not changed, then don't generate unnecessary
        // events for sub classes.
        int status = 0;
        // Changes and notifies only when the new value is not equal to the stored one.
        if (!area.getValue().equals(value)) {
            status = area.setValue(value);
            notifyAreaChanged();
        }
        return status;
    }

    /**
     * Set the specified reference or peak flow. This is for display only
     *
     * @param value is characteristic maximum discharge
     *
     */
    public int setReferenceFlow(String value) {
        // If the value is not changed, then don't generate unnecessary
        // events for sub classes.
        int status = 0;
        // Same rule as setArea: a case-insensitive text comparison, read with the program's decimal
        // separator. value must not be null.
        if (referenceFlow.toString().compareToIgnoreCase(value) != 0) {
            status = referenceFlow.setValue(value, DataStore.getSettings().getDecimalSeparator());
            notifyReferenceFlowChanged();
        }
        return status;
    }

    /**
     * Set the specified reference or peak flow. This is for display only
     *
     * @param value is characteristic maximum discharge
     *
     */
    public int setReferenceFlow(HecDouble value) {
        // If the value is not changed, then don't generate unnecessary
        // events for sub classes.
        int status = 0;
        if (!referenceFlow.getValue().equals(value)) {
            status = referenceFlow.setValue(value);
            notifyReferenceFlowChanged();
        }
        return status;
    }

    /**
     * Reference flow label
     *
     * @param value is value string
     *
     */
    public int setReferenceFlowLabel(String value) {
        // A null label is ignored. The return is always 0.
        if ((value != null)
                && referenceFlowLabel.compareToIgnoreCase(value) != 0) {
            referenceFlowLabel = value;
            notifyReferenceFlowChanged();
        }
        return 0;
    }

    /**
     * Set the reference picture file path
     *
     * @param value is the picture file path or file name
     * @param saveFilePath true to prefix a bare file name with the base directory
     *
     */
    public int setReferencePicture(String value, boolean saveFilePath) {
        if (saveFilePath) {
            String filePath = value;
            // With saveFilePath set, a value without the platform file separator is taken as a
            // bare name and joined to the base directory, so value must not be null in that case.
            if (filePath.indexOf(System.getProperty("file.separator")) < 0) {
                filePath = FileUtil.joinPath(DataUtil.getBaseDirectory(), filePath);
            }
            value = filePath;
        }
        int status = 0;
        // The comparison ignores case, so a path that differs only in case is not stored.
        if (value != null && referencePicture.compareToIgnoreCase(value) != 0) {
            referencePicture = value;
            notifyReferencePictureChanged();
            touchModifiedTime();
        }
        return status;
    }

    /**
     * Gets the observed gage component
     *
     * @return the observed gage component
     */
    private FlowGage getObservedHydrographGageObject() {
        // Gage objects are created on first access, so even a query such as hasObservedHydrograph
        // allocates an empty gage component.
        if (observedHydrographGage == null) {
            observedHydrographGage = new FlowGage(this);
        }
        return observedHydrographGage;
    }

    /**
     * Gets the observed gage component
     *
     * @return the observed gage component
     */
    private StageGage getObservedStageGageObject() {
        if (observedStageGage == null) {
            observedStageGage = new StageGage(this);
        }
        return observedStageGage;
    }

    /**
     * Gets the observed gage component
     *
     * @return the observed gage component
     */
    private SedimentGage getObservedSedimentGageObject() {
        if (observedSedimentGage == null) {
            observedSedimentGage = new SedimentGage(this);
        }
        return observedSedimentGage;
    }

    /**
     * Set the observed hydrograph gage
     *
     */
    public int setObservedHydrographGage(String value) {
        int status = 0;

        FlowGage ogc = getObservedHydrographGageObject();
        // setGageName returns true only on a change, so an unchanged name sends no event. The
        // return is always 0.
        if (ogc.setGageName(value)) {

            // Notify the listener that we have changed.
            List<BasinEditorBase> list;
            // Listeners are copied under their lock and called outside it, so a listener may add
            // or remove listeners during its callback.
            synchronized (listeners) {
                list = new ArrayList<BasinEditorBase>(listeners);
            }
            for (BasinEditorBase listener : list) {
                try {
                    // A listener that is not a ComponentEventAdapter throws here and is logged as
                    // a warning. The reference outflow setter skips such listeners silently
                    // instead.
                    ComponentEventAdapter bel = (ComponentEventAdapter) listener;
                    bel.setObservedHydrographEnabled(hasObservedHydrograph());
                    bel.setObservedHydrographGage(ogc.getGageName());
                } catch (ClassCastException cce) {
                    logger.log(Level.WARNING, cce, cce::getMessage);
                }
            }

        }
        return status;
    }

    FlowGageComponent getReferenceOutflowGageLink() {
        if (referenceOutflowGage == null) {
            referenceOutflowGage = new FlowGageComponent(this);
        }
        return referenceOutflowGage;
    }

    public String getReferenceOutflowGageName() {
        return getReferenceOutflowGageLink().getGageName();
    }

    public int setReferenceOutflowGage(String value) {
        int status = 0;
        FlowGageComponent ogc = getReferenceOutflowGageLink();
        if (ogc.setGageName(value)) {
            // Notify the listener that we have changed.
            List<BasinEditorBase> list;
            synchronized (listeners) {
                list = new ArrayList<BasinEditorBase>(listeners);
            }
            for (BasinEditorBase listener : list) {
                if (listener instanceof ComponentEventAdapter) {
                    ComponentEventAdapter bel = (ComponentEventAdapter) listener;
                    bel.setReferenceOutflowEnabled(hasReferenceOutflow());
                    bel.setReferenceOutflowGage(ogc.getGageName());
                }
            }
        }
        return status;
    }

    /**
     * hasReferenceOutflow determines that a gage for a comparison hydrograph
     * has been stored.
     *
     * @return true if the gage exists otherwise false to indicate
     * that the value is not defined.
     *
     */
    @JsonIgnore
    public boolean hasReferenceOutflow() {
        return getReferenceOutflowGageLink().hasGage();
    }

    /**
     * Set the observed stage gage
     *
     */
    public int setObservedStageGage(String value) {
        int status = 0;
        StageGage ogc = getObservedStageGageObject();
        if (ogc.setGageName(value)) {
            // Notify the listener that we have changed.
            List<BasinEditorBase> list;
            synchronized (listeners) {
                list = new ArrayList<BasinEditorBase>(listeners);
            }
            for (BasinEditorBase listener : list) {
                try {
                    ComponentEventAdapter bel = (ComponentEventAdapter) listener;
                    bel.setObservedStageEnabled(hasObservedStage());
                    bel.setObservedStageGage(ogc.getGageName());
                } catch (ClassCastException cce) {
                    logger.log(Level.WARNING, cce, cce::getMessage);
                }
            }
        }
        return status;
    }

    /**
     * Set the observed sediment gage
     *
     */
    public int setObservedSedimentGage(String value) {
        int status = 0;
        if (getObservedSedimentGageObject().setGageName(value)) {
            // Notify the listener that we have changed.
            List<BasinEditorBase> list;
            synchronized (listeners) {
                list = new ArrayList<BasinEditorBase>(listeners);
            }
            for (BasinEditorBase listener : list) {
                try {
                    ComponentEventAdapter bel = (ComponentEventAdapter) listener;
                    bel.setObservedSedimentEnabled(hasObservedSediment());
                    bel.setObservedSedimentGage(getObservedSedimentGageObject().getGageName());
                } catch (ClassCastException cce) {
                    logger.log(Level.WARNING, cce, cce::getMessage);
                }
            }
        }
        return status;
    }

    /**
     * Returns true if the observed sediment gage is defined
     *
     * @return true if the observed sediment gage is defined
     *
     */
    boolean isSedimentGageDefined() {
        return getObservedSedimentGageObject().isDefined();
    }

    @Override
    public boolean isReady() {
        // isDirty, setDirty and isReady all share the regulated field. Once it is set, every call
        // here returns true.
        if (regulated) {
            return true;
        }
        for (BasinElementType al : getLinks()) {
            if (al.isDiversionLink()) { // Skip diversion links
                continue;
            }
            if (al.getUpstream().isReady()) {
                return true;
            }
        }
        // An element with no ready non-diversion input sets the field and returns false. The next
        // call then returns true, and isDirty reports true.
        regulated = true;
        return false;
    }

    /**
     * Set the blend method and create the storage for the blend model which is
     * unique for each model element.
     *
     * @param value is the blending method
     *
     */
    public BlendModel setBlendMethod(BlendMethodType value) {
        // If the method type changes, destroy the current blend model.
        if (blend != null && !blend.getMethodType().equals(value)) {
            // Only a different method disposes the model. Asking for the current method keeps the
            // existing model and its parameters.
            blend.releaseListeners();
            blend = null;
        }
        // If there is no existing Blend model then create a new one
        if (blend == null) {
            // createBlend throws IllegalArgumentException for methods it does not handle, such as
            // UNSPECIFIED_BLEND, instead of returning null.
            blend = createBlend(value);
        }
        // An error occurred while instantiating the modifier.
        if (blend == null) {
            Object[] arguments = new Object[1];
            arguments[0] = getName();
            ErrorProcessor.notifyError(40011,
                    arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }
        return blend;
    }

    // The new model is bound to this element's outflow series, which is created here if it does
    // not exist yet.
    private BlendModel createBlend(BlendMethodType blendType) {
        BlendModel bm = null;
        SimulationTimeSeries blendedSeries = getOutflowSeries();
        // Switch on the particular method
        switch (blendType) {
            case LINEAR_TAPER_BLEND:
                bm = new LinearTaperBlend(this, blendedSeries);
                break;
            case NO_BLEND:
                bm = new NoBlend(this, blendedSeries);
                break;
            case STEP_BLEND:
                bm = new StepBlend(this, blendedSeries);
                break;
            default:
                throw new IllegalArgumentException("Blend method = " + blendType);
        }

        return bm;
    }

    // Parameters come from the source model, but the copy is bound to this element's outflow
    // series.
    private BlendModel copyBlend(BlendModel from) {
        BlendModel bm = null;
        SimulationTimeSeries blendedSeries = getOutflowSeries();
        // Switch on the particular method
        switch (from.getMethodType()) {
            case LINEAR_TAPER_BLEND:
                bm = new LinearTaperBlend(
                        (LinearTaperBlend) from, this, blendedSeries);
                break;
            case NO_BLEND:
                bm = new NoBlend((NoBlend) from, this, blendedSeries);
                break;
            case STEP_BLEND:
                bm = new StepBlend((StepBlend) from, this, blendedSeries);
                break;
            default:
                throw new IllegalArgumentException("Blend method = " + from.getMethodType());
        }

        return bm;
    }

    public void setSource(String filename) {
        // No Operation
    }

    /**
     * Accessor to the BasinModel which owns this element.
     *
     * @return parent basin model
     */
    public BasinModel2 getModel() {
        return model;
    }

    public BasinModel2 getBasinModel() {
        return model;
    }

    public String getDescription() {
        return description;
    }

    /** The schematic location of the element. */
    @JsonIgnore
    public ElementLocation getBasinInfo() {
        return getLocation();
    }

    @JsonIgnore
    public ElementLocation getPosition() {
        return getLocation();
    }

    /** The unit system of the element's values. */
    public int getUnitType() {
        return getUnitSystem();
    }

    /** Whether the element's basin model tracks regulation. */
    @JsonIgnore
    public boolean isRegulationEnabled() {
        return getModel().isRegulationEnabled();
    }

    @JsonIgnore
    public boolean isUnregulatedOutputEnabled() {
        return getModel().isUnregulatedOutputRequired();
    }

    /** Decimal places of the element's parameters: those of its basin model. */
    @JsonIgnore
    public int getPrecision() {
        return getModel().getPrecision();
    }

    /**
     * Retrieves the sediment configuration for this project
     *
     * @return the sediment configuration for this project or null if none
     * provided
     *
     */
    @JsonIgnore
    public SedimentBasin getSedimentConfig() {
        return getModel().getSedimentConfig();
    }

    /**
     * Retrieves the grade scale for this sediment configuration
     *
     * @return the grade scale for this sediment configuration
     *
     */
    @JsonIgnore
    public GradeScale2 getGradeScale() {
        SedimentBasin config = getSedimentConfig();
        if (config != null) {
            return config.getGradeScale();
        } else {
            // A default scale is returned when there is no configuration.
            return new DefaultGradeScale();
        }
    }

    /**
     * Retrieves the basin parameters for this sediment configuration
     *
     * @return the basin parameters for this sediment configuration
     *
     */
    @JsonIgnore
    public BasinParameters getBasinParameters() {
        SedimentBasin config = getSedimentConfig();
        if (config != null) {
            return config.getSedimentProperties();
        } else {
            return null;
        }
    }

    /**
     * @return true if the project is equipped with sediment computation
     * otherwise false
     *
     */
    @JsonIgnore
    public boolean hasSediment() {
        return (getSedimentConfig() != null);
    }

    /**
     * @return true if this element computes sediment: by default whenever the project is equipped
     * with sediment computation. A reach overrides this with its own switch.
     */
    @JsonIgnore
    public boolean isSedimentEnabled() {
        return hasSediment();
    }

    /** The same as report, in the form the element classes use. */
    public void addError(int key, Object[] arguments, ErrorLevel level, ErrorDestination destination) {
        report(key, arguments, level, destination);
    }

    /** The same as getName, in the form the method classes use. */
    /** Element kind checks; each element type answers true for its own. */
    public boolean isSink() {
        return false;
    }

    public boolean isReservoir() {
        return false;
    }

    public boolean hasRoute() {
        return false;
    }

    public boolean isComputable() {
        return false;
    }

    public boolean hasCustomParameters() {
        return false;
    }

    /** The area parameter, in the form the editors and appliers read it. */
    public ParameterValue getAreaParameter() {
        return getArea();
    }

    /** The drainage area of the element: its total area including the areas upstream. */
    public ParameterValue getDrainageArea() {
        return getTotalArea();
    }

    /** The same as setObservedHydrographGage. */
    public int setObservedFlowGage(String value) {
        return setObservedHydrographGage(value);
    }

    /** The name of the basin model that holds this element. */
    public String getBasinName() {
        return getModel().getName();
    }

    public String getElementName() {
        return getName();
    }

    /**
     * Passes a message to the basin model.
     */
    @Override
    public void report(int key, Object[] arguments, ErrorLevel level,
                  ErrorDestination destination) {
        getModel().report(key, arguments, level, destination);
    }

    public void reportError(int key, Object[] arguments, ErrorLevel level, ErrorDestination destination) {
        report(key, arguments, level, destination);
    }

    public void reportMessage(int key, Object[] arguments, ErrorLevel level, ErrorDestination destination) {
        report(key, arguments, level, destination);
    }

    public void notifyError(int key, Object[] arguments, ErrorLevel level, ErrorDestination destination) {
        report(key, arguments, level, destination);
    }

    public void addMessage(int key, Object[] arguments, ErrorLevel level, ErrorDestination destination) {
        report(key, arguments, level, destination);
    }

    /**
     * Accessor to the Project which owns this element.
     *
     * @return parent project
     */
    @JsonIgnore
    public Project getProject() {
        return getModel().getProject();
    }

    /** The simulation run the element's basin model computes in. */
    @JsonIgnore
    public Project2 getRun() {
        return getModel().getRun();
    }

    @JsonIgnore
    public Project2 getSimulation() {
        return getModel().getRun();
    }

    public void postMessage(int key, Object[] arguments, ErrorLevel level, ErrorDestination destination) {
        report(key, arguments, level, destination);
    }

    @JsonIgnore
    public HecTime getLastModifiedTime() {
        return getLastModified();
    }

    public void notifyRemoved() {
        // Nothing to do in base class.
    }

    @Override
    @JsonIgnore
    public boolean isChanged() {
        boolean changeFlag = false;
        Project hmp = getProject();
        if (hmp != null) {

            // Pending project changes take precedence over this element's own change state.
            changeFlag = hmp.hasChanges();
            if (!changeFlag) {
                changeFlag = super.isChanged();
            }
        } else {
            changeFlag = super.isChanged();
        }
        return changeFlag;
    }

    /**
     * Accessor for the sediment type
     *
     * @return the cohesive flag
     *
     */
    @JsonIgnore
    public boolean isCohesiveSediment() {
        // This needs a sediment configuration; without one, getSedimentConfig returns null and the
        // call throws. hasSediment tells whether one exists.
        return getSedimentConfig().isCohesiveEnabled();
    }

    /**
     * Accessor for the sediment transport method
     *
     * @return the sediment transport method
     *
     */
    @JsonIgnore
    public SedimentTransport getSedimentTransport() {
        return getSedimentConfig().getTransportPotential();
    }

    /**
     * Accessor for the hindered sediment transport method
     *
     * @return the sediment transport method
     */
    @JsonIgnore
    public SedimentTransport getHinderedSedimentTransport() {
        return getSedimentConfig().getCohesiveTransportPotential();
    }

    /**
     * @return the fall velocity method of the sediment configuration
     */
    @JsonIgnore
    public FallVelocityMethod getFallVelocityMethod() {
        return getSedimentConfig().getFallVelocityMethod();
    }

    public void reset() {
    }

    /** @return The unit system of the basin model that holds this element. */
    public int getUnitSystem() {
        return getModel().getUnitSystem();
    }

    @Override
    public void setUnitSystem(int unitSystem) {
        area.setUnitSystem(unitSystem);
        referenceFlow.setUnitSystem(unitSystem);
        // Marking the gages unloaded makes them read their data again. This also creates the
        // hydrograph and stage gage objects if they do not exist.
        getObservedHydrographGageObject().setLoaded(false);
        getObservedStageGageObject().setLoaded(false);
        if (hasObservedSediment()) {
            getObservedSedimentGageObject().setLoaded(false);
        }
        super.setUnitSystem(unitSystem);
        ComputationPoint op = getTracker();
        if (op != null) {
            op.setUnitSystem(unitSystem);
        }
        touchModifiedTime();

        List<BasinEditorBase> list;
        synchronized (listeners) {
            list = new ArrayList<BasinEditorBase>(listeners);
        }

        ParameterValue uncertain = new ParameterValue(area);
        Stream<BasinEditorBase> stream = list.stream();
        Stream<ComponentEventAdapter> mapped = stream.filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast);

        mapped.forEach(adapter -> adapter.onParameterValue(uncertain));
    }

    /** The window given as date-and-time texts (e.g. "01Jan2020, 00:00"), at this element's interval. */
    public void setTimeWindow(String start, String end) {
        updateTimeWindow(new HecTime(start).getLocalDateTime(), new HecTime(end).getLocalDateTime(), getTimeInterval());
    }

    public void updateTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        timeInterval = interval;

        // Hydrographs
        if (hasObservedHydrograph()) {
            getObservedHydrographGageObject().setTimeWindow(start, end, interval);
        }

        // Stages
        if (hasObservedStage()) {
            getObservedStageGageObject().setTimeWindow(start, end, interval);
        }

        // Reference Flow
        if (hasReferenceOutflow()) {
            getReferenceOutflowGageLink().setTimeWindow(start, end, interval);
        }

        // Observed sediment data
        if (hasObservedSediment()) {
            getObservedSedimentGageSeries().setTimeWindow(start, end, interval);
            getObservedSedimentResidual().setTimeWindow(start, end, interval);
        }

        getOutflowSeries().setTimeWindow(start, end, interval);
        getCumulativeOutflowSeries().setTimeWindow(start, end, interval);

        // The first call to isRegulated can compute the regulation state of the whole upstream
        // network.
        if (isRegulated()) {
            getUnregulatedOutflowSeries().setTimeWindow(start, end, interval);
            getCumulativeUnregulatedOutflowSeries().setTimeWindow(start, end, interval);
        }

        if (hasStageSeries()) {
            getComputedStageSeries().setTimeWindow(start, end, interval);
            SimulationTimeSeries stage = getComputedStageSeries();
            if (!start.isEqual(stage.getStartTime()) || !end.isEqual(stage.getEndTime())
                    || interval != stage.getInterval()) {
                setStageModified(false);
            }
            if (isRegulated()) {
                getUnregulatedStageSeries().setTimeWindow(start, end, interval);
            }
        }

        if (blend != null) {
            blend.setFlowRange(start, end, interval);
        }

        // Each sediment series getter needs a grade scale to return a series.
        if (hasSediment()) {
            // Update the sediment series for this element.
            getSedimentSeries().setTimeWindow(start, end, interval);
            getSedimentVolumeSeries().setTimeWindow(start, end, interval);
            getInflowSeries().setTimeWindow(start, end, interval);

        }
    }

    /** Points the element's result series at the DSS file and F part given. */
    public void setOutputDss(String dssFileName, String fPart) {
        setPathParts(dssFileName, fPart);
    }

    public void setPathParts(String k, String f) {
        // Every path uses this element's name key as its B part. The C part tells the series
        // apart.
        String e = getNameKey();
        getOutflowSeries().setPathParts(k, e, DataUtil.getOutflowCPart(), f);
        getOutflowSeries().setStorageType(2);
        getOutflowSeries().setCategory(getCategory());
        getCumulativeOutflowSeries().setPathParts(k, e, DataUtil.getCumulativeOutflowCPart(), f);
        getCumulativeOutflowSeries().setStorageType(2);
        getCumulativeOutflowSeries().setCategory(getCategory());

        if (isRegulated()) {
            getUnregulatedOutflowSeries().setPathParts(k, e, DataUtil.getUnregulatedOutflowCPart(), f);
            getUnregulatedOutflowSeries().setStorageType(2);
            getUnregulatedOutflowSeries().setCategory(getCategory());

            getCumulativeUnregulatedOutflowSeries().setPathParts(k, e, DataUtil.getCumulativeUnregulatedOutflowCPart(), f);
            getCumulativeUnregulatedOutflowSeries().setStorageType(2);
            getCumulativeUnregulatedOutflowSeries().setCategory(getCategory());
        }


        if (hasStageSeries()) {
            SimulationTimeSeries ss = getComputedStageSeries();
            if (!e.equalsIgnoreCase(ss.getBPart())
                    || !f.equalsIgnoreCase(ss.getFPart())) {
                setStageModified(false);
            }
            ss.setPathParts(k, e, DataUtil.getStageCPart(), f);

            if (isRegulated()) {
                getUnregulatedStageSeries().setPathParts(k, e, DataUtil.getUnregulatedStageCPart(), f);
                getUnregulatedStageSeries().setStorageType(2);
                getUnregulatedStageSeries().setCategory(getCategory());
            }

        }


        // Observed data
        if (hasObservedHydrograph()) {
            getObservedHydrographGageObject().setPathParts(k, e, f);
        }

        if (hasReferenceOutflow()) {
            FlowGageComponent rfc = getReferenceOutflowGageLink();
            rfc.setPathParts(k, e, f);
        }

        if (hasObservedStage()) {
            getObservedStageGageObject().setPathParts(k, e, f);
        }
        if (hasObservedSediment()) {
            getObservedSedimentGageObject().setPathParts(k, e, f);
        }


        // Update the sediment series for this element.
        if (hasSediment()) {
            getSedimentSeries().setPathParts(k, getNameKey(), DataUtil.getSedimentLoadCPart(), f);
            getSedimentVolumeSeries().setPathParts(k, getNameKey(), DataUtil.getSedimentVolumeCPart(), f);
            getInflowSeries().setPathParts(k, getNameKey(), DataUtil.getBulkFlowCPart(), f);
        }

        if (blend != null) {
            blend.setFlowIdentifier(k, getNameKey(), f);
        }

    }

    /**
     * @return the stage-flow table holder of this element
     */
    protected RatingTableHolder getRatingTable() {
        return ratingTable;
    }

    /**
     * Stage-flow table name reference setter
     *
     */
    public void setStageFlowTableName(String value) {

        // Null and empty names both mean no table. A name equal to the current one under
        // DataUtil.nameComparator changes nothing and sends no event.
        if (ratingTable == null && (value == null || value.length() < 1)) {
            // No need to create a table object to remove the name
            return;
        }
        if (ratingTable != null && (value == null || value.length() < 1)) {
            // The name is being cleared
            ratingTable.releaseTable();
            ratingTable = null;
            stageFlowTableName = "";
            hasRatingTable = false;
            notifyStageFlowTableChanged();
        } else if (ratingTable == null && value != null && value.length() > 0) {
            // This is the starting condition, create the object
            ratingTable = new RatingTableHolder(this);
            // set the name and the flag
            ratingTable.setTableName(value);
            stageFlowTableName = value;
            hasRatingTable = true;
            notifyStageFlowTableChanged();
        } else if (ratingTable != null && value != null && value.length() > 0) {
            // Changing the name
            int diff = DataUtil.nameComparator().compare(stageFlowTableName, value);
            if (diff == 0) { // no change, short circuit
                return;
            }
            ratingTable.setTableName(value);
            stageFlowTableName = value;
            hasRatingTable = true;
            notifyStageFlowTableChanged();
        }
    }

    @JsonIgnore
    public BasinSeriesSet getSeriesSet() {
        return seriesSet;
    }

    /**
     * The summary results of the element's compute.
     */
    @JsonIgnore
    public BasinSeriesSet getResults() {
        return getSeriesSet();
    }

    /**
     * Stage-flow table name reference getter
     *
     * @return the stage-flow table name string
     *
     */
    public String getStageFlowTableName() {
        return stageFlowTableName;
    }

    /**
     * Reference Flow parameter getter
     *
     * @return the reference flow value
     *
     */
    public ParameterValue getReferenceFlow() {
        return referenceFlow;
    }

    /**
     * Reference Flow label getter
     *
     * @return the reference flow label string
     *
     */
    public String getReferenceFlowLabel() {
        if (referenceFlowLabel != null) {
            return referenceFlowLabel;
        } else {
            return "";
        }
    }

    @JsonGetter("area")
    public ParameterValue getArea() {
        return area;
    }

    /**
     * Total drainage area of this element and all elements upstream of it
     *
     * @return the total area, undefined when an upstream area is missing
     *
     */
    public ParameterValue getTotalArea() {
        ParameterValue result =
                new ParameterValue(area);
        // Only subbasins and sources carry their own area. Every other type starts from zero and
        // sums its inputs.
        if (getComponentType().equals(ElementType.SUBBASIN)
                || getComponentType().equals(ElementType.SOURCE)) {
            if (!area.getValue().isDefined()) {
                result.getValue().setUndefined();
            }
        } else {
            result.setValue(0.0, -1);
        }
        // A source ends the walk; nothing linked to it is added.
        if (getComponentType().equals(ElementType.SOURCE)) {
            return result;
        }

        // If we have no area here, then we have none upstream
        if (!result.isDefined()) {
            return result;
        }

        List<BasinElementType> links = getLinks();
        for (int i = 0; i < links.size(); ++i) {
            BasinElementType link = links.get(i);

            // Diversion links are left out of the total.
            if (link.isDiversionLink()) {
                continue;
            }
            ParameterValue linkArea = link.getUpstream().
                    getElement().getTotalArea();

            // One undefined upstream total makes the whole total undefined. Inputs of 2.0 and 3.5
            // give 5.5, but 2.0 and an undefined area give undefined.
            if (!linkArea.isDefined()) {
                result.getValue().setUndefined();
                return result;
            }
            HecDouble resultArea = new HecDouble(result.getValue());
            resultArea.add(linkArea.getValue());
            result.setValue(resultArea);
        }

        return result;
    }

    // Unlike getTotalArea, undefined areas count as zero, the sum is in metric units, and any
    // element type with a defined area adds it. Inputs of 2.0 and undefined give 2.0.
    double getTotalAreaValue() {
        double result = 0;
        if (area.isDefined()) {
            result = area.getMetricValue().value();
        }

        if (getComponentType().equals(ElementType.SOURCE)) {
            return result;
        }

        List<BasinElementType> links = getLinks();
        for (int i = 0; i < links.size(); ++i) {
            BasinElementType link = links.get(i);

            if (link.isDiversionLink()) {
                continue;
            }
            result += link.getUpstream().
                    getElement().getTotalAreaValue();
        }

        return result;
    }

    /**
     * Reads the outflow time series for this element
     *
     * @param readFromFile
     * @param container
     * @return the number of values read or an error status
     *
     */
    public int readOutflow(boolean readFromFile, doubleArrayContainer container) {
        // Path parts are rewritten only when the series reports itself dirty. Otherwise the stored
        // path is read as it is after the reset.
        HmsTimeSeries dss = getSeriesTimeSeries();
        // First time read from file.
        if (readFromFile) {
            // Only if modified
            if (dss.dirty()) {
                if (getName() != null) {
                    dss.setBPart(getNameKey());
                }
                dss.setCPart(DataUtil.getOutflowCPart());
            }
            dss.reset();
        }
        int status = dss.read(container);
        // Statuses -1 and -2 are returned without a report; only lower values raise error 40005.
        if (status < -2) {
            Object[] args = new Object[3];
            args[0] = getName();
            args[1] = dss.DSSFileName();
            args[2] = dss.pathname();
            ErrorProcessor.notifyError(
                    40005,
                    args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return status;
    }

    public int readOutflow(HecDoubleArray container) {
        doubleArrayContainer udacacon = new doubleArrayContainer();
        int status = readOutflow(true, udacacon);
        // A positive status is the value count. Zero or a negative status leaves the container
        // empty.
        if (status > 0) {
            container.setSize(status);
            for (int i = 0; i < status; ++i) {
                container.element(i).set(udacacon.array[i]);
            }
        } else {
            container.setSize(0);
        }
        return status;

    }

    /**
     * Retrieves the unregulated outflow series for a regulated element,
     * otherwise the outflow series
     *
     * @return a {@link SimulationTimeSeries} object.
     */
    @Override
    public SimulationTimeSeries getDataSet() {
        // The unregulated series is used only when both the flag and the computed regulation state
        // hold. The sediment getters ending in Safe and getStageSeries apply the same test.
        if (isRegulatedFlag() && isRegulated()) {
            return getUnregulatedOutflowSeries();
        } else {
            return getOutflowSeries();
        }
    }

    /**
     * Getter for the outflow series.
     *
     * @return the outflow series of this element
     *
     */
    public SimulationTimeSeries getOutflowSeries() {
        // The series is created on first use and then shared. This getter and the other flow,
        // cumulative and stage series getters never return null.
        if (outflowSeries == null) {
            double factor = UnitConversion.getFactor(120, 220);
            outflowSeries = new SimulationTimeSeries(
                    DssDataType.INST_VAL, 2, new UnitConversion("M3/S", "CFS", factor));
            outflowSeries.setKind(SeriesKind.OUTFLOW);
        }
        return outflowSeries;
    }

    /**
     * Getter for unregulated series of this element
     *
     * @return the unregulated series of this element
     *
     */
    public SimulationTimeSeries getUnregulatedOutflowSeries() {
        if (unregulatedOutflowSeries == null) {
            double factor = UnitConversion.getFactor(120, 220);
            unregulatedOutflowSeries = new SimulationTimeSeries(
                    DssDataType.INST_VAL, 2, new UnitConversion("M3/S", "CFS", factor));
            unregulatedOutflowSeries.setKind(SeriesKind.UNREGULATED_OUTFLOW);
        }
        return unregulatedOutflowSeries;
    }

    public HmsTimeSeries getSeriesTimeSeries() {
        return getOutflowSeries().getTimeSeries();
    }

    /**
     * Getter for cumulative outflow representation.
     *
     * @return the cumulative outflow series
     *
     */
    public SimulationTimeSeries getCumulativeOutflowSeries() {
        if (cumulativeOutflowSeries == null) {
            double factor = UnitConversion.getFactor(122, 222);
            cumulativeOutflowSeries = new SimulationTimeSeries(
                    DssDataType.INST_VAL, 2,
                    new UnitConversion("1000 M3", "AC-FT", factor));
            cumulativeOutflowSeries.setKind(SeriesKind.CUMULATIVE_OUTFLOW);
        }
        return cumulativeOutflowSeries;
    }

    /**
     * Getter for cumulative unregulated series of this element
     *
     * @return cumulative unregulated series
     *
     */
    public SimulationTimeSeries getCumulativeUnregulatedOutflowSeries() {
        if (cumulativeUnregulatedOutflowSeries == null) {
            double factor = UnitConversion.getFactor(122, 222);
            cumulativeUnregulatedOutflowSeries = new SimulationTimeSeries(
                    DssDataType.INST_VAL, 2,
                    new UnitConversion("1000 M3", "AC-FT", factor));
            cumulativeUnregulatedOutflowSeries.setKind(SeriesKind.CUMULATIVE_UNREGULATED_OUTFLOW);
        }
        return cumulativeUnregulatedOutflowSeries;
    }

    /**
     * Sediment load series getter; null for a regulated element
     *
     * @return the sediment load series or null
     *
     */
    @Override
    public DivertedSedimentSeries getSedimentSeriesSafe() {
        if (isRegulatedFlag() && isRegulated()) {
            return null;
        }
        return getSedimentSeries();
    }

    /**
     * Sediment load series getter
     *
     * @return the sediment load series associated with this element
     *
     */
    private DivertedSedimentSeries getSedimentSeries() {
        if (sedimentSeries == null) {
            GradeScale2 scale = getGradeScale();
            // While the grade scale is null, the series stays null and creation is tried again on
            // the next call.
            if (scale != null) {
                sedimentSeries = new DivertedSedimentSeries(
                        scale,
                        SeriesType.of(SeriesKind.SEDIMENT_LOAD),
                        DssDataType.PER_CUM);
            }
        }
        return sedimentSeries;
    }

    /**
     * Brings the element's sediment parts in line with whether sediment is now enabled. Without
     * sediment the element's sediment series are dropped; they are built again on first use once
     * sediment is on. Elements with sediment methods of their own extend this.
     */
    protected void updateSediment() {
        if (!isSedimentEnabled()) {
            sedimentSeries = null;
            sedimentVolumeSeries = null;
            inflowSeries = null;
        }
    }

    /**
     * Sediment volume series getter; null for a regulated element
     *
     * @return a {@link InflowSeriesSet} object or null
     */
    public InflowSeriesSet getSedimentVolumeSeriesSafe() {
        if (isRegulatedFlag() && isRegulated()) {
            return null;
        }
        return getSedimentVolumeSeries();
    }

    /**
     * Sediment volume series getter
     *
     * @return the sediment volume series associated with this element
     *
     */
    private InflowSeriesSet getSedimentVolumeSeries() {
        if (sedimentVolumeSeries == null) {
            GradeScale2 scale = getGradeScale();
            if (scale != null) {
                sedimentVolumeSeries = new InflowSeriesSet(
                        scale, getBasinParameters(),
                        SeriesType.of(SeriesKind.SEDIMENT_VOLUME),
                        DssDataType.PER_CUM);
            }
        }
        return sedimentVolumeSeries;
    }

    /**
     * Exposes the bulk flow series for the current element; null for a
     * regulated element
     *
     * @return a {@link SedimentInflowSeries} object or null
     */
    public SedimentInflowSeries getInflowSeriesSafe() {
        if (isRegulatedFlag() && isRegulated()) {
            return null;
        }
        return getInflowSeries();
    }

    /**
     * Bulk flow series getter
     *
     * @return the bulk flow series associated with this element
     *
     */
    private SedimentInflowSeries getInflowSeries() {
        // The fast path reads the field once into a local, and creation runs under this element's
        // lock. It uses the getter ending in Safe, so an element created while regulated gets a
        // null volume set.
        SedimentInflowSeries localInflow = inflowSeries;
        if (localInflow != null) {
            return localInflow;
        }
        synchronized (this) {
            if (inflowSeries == null) {
                inflowSeries = new SedimentInflowSeries(
                        getSedimentVolumeSeriesSafe(),
                        getDataSet(),
                        SeriesType.of(SeriesKind.BULK_FLOW));
            }
            return inflowSeries;
        }
    }

    /**
     * Compares the observed sediment data with the computed load and returns
     * the residual series
     *
     * @return a {@link HmsTimeSeries} or null
     */
    @JsonIgnore
    public HmsTimeSeries getObservedSedimentResidualSeries() {
        if (hasObservedSediment() && isSedimentGageDefined()) {
            // The comparison runs again on every call.
            applyObservedSediment();
            return getObservedSedimentResidual().getTimeSeries();
        } else {
            return null;
        }
    }

    private SimulationTimeSeries getObservedSedimentResidual() {
        return getObservedSedimentGageObject().getResidualData();
    }

    /**
     * Returns true if an observed sediment gage has been identified
     *
     * @return true if the element contains an observed sediment gage
     *
     */
    @JsonIgnore
    public boolean hasObservedSediment() {
        return getObservedSedimentGageObject().hasGage();
    }

    /**
     * @return the name of the observed sediment gage
     *
     */
    public String getObservedSedimentGageName() {
        return getObservedSedimentGageObject().getGageName();
    }

    /**
     * @return the observed sediment gage data set
     *
     */
    private SimulationTimeSeries getObservedSedimentGageSeries() {
        return getObservedSedimentGageObject().getLoadData();
    }

    @JsonIgnore
    public HmsTimeSeries getObservedSedimentSeries() {
        if (!hasObservedSediment()) {
            return null;
        }
        loadObservedSediment();
        return getObservedSedimentGageSeries().getTimeSeries();
    }

    /**
     * Copies the sediment load values of the step into the summary
     *
     * @param u_data
     *
     */
    void updateFromRunSediment(TimeStep u_data) {
        // The load series and the series set must exist, so the element needs sediment and must
        // not be both regulated-flagged and regulated. Otherwise the getter returns null and the
        // next line throws.
        DivertedSedimentSeries load = getSedimentSeriesSafe();
        BasinSeriesSet summary = getSeriesSet();
        int groupsize = load.getElementCount();
        // The cumulative fields are seeded from start values only on the first step, and only when
        // the total has an initial value.
        if (u_data.getIndex() == 1
                && load.getSeries().hasInitialValue()) {
            summary.setCumulativeTotal(load.getSeries().getValueAt(u_data));
            // Sediment classes
            for (int i = 0; i < groupsize; ++i) {
                GrainSize size = load.getElement().getGrain(i);
                double mass = load.getSubSeries(i).getValueAt(u_data);
                summary.setCumulativeClassValue(size.getLookupKey(), mass);
            }
        }
        summary.setTotal(load.getSeries().getValueAfter(u_data));
        // Sediment classes
        for (int i = 0; i < groupsize; ++i) {
            GrainSize size = load.getElement().getGrain(i);
            double mass = load.getSubSeries(i).getValueAfter(u_data);
            summary.setClassValue(size.getLookupKey(), mass);
        }
    }

    /**
     * Copies the sediment volume values of the step into the summary
     *
     * @param u_data
     *
     */
    void updateFromRunSedimentVolume(TimeStep u_data) {
        InflowSeriesSet inflow = getSedimentVolumeSeriesSafe();
        BasinSeriesSet summary = getSeriesSet();
        int groupsize = inflow.getElementCount();
        if (u_data.getIndex() == 1 && inflow.getSeries().hasInitialValue()) {
            summary.setCumulativeTotal(inflow.getSeries().getValueAt(u_data));
            // Sediment classes
            for (int i = 0; i < groupsize; ++i) {
                GrainSize size = inflow.getElement().getGrain(i);
                double mass = inflow.getSubSeries(i).getValueAt(u_data);
                summary.setCumulativeClassValue(size.getLookupKey(), mass);
            }
        }
        // Here the end values go into the cumulative fields and overwrite any seeded start values.
        // The load version writes them to the per-step fields instead.
        summary.setCumulativeTotal(inflow.getSeries().getValueAfter(u_data));

        for (int i = 0; i < groupsize; ++i) {
            GrainSize size = inflow.getElement().getGrain(i);
            double mass = inflow.getSubSeries(i).getValueAfter(u_data);
            summary.setCumulativeClassValue(size.getLookupKey(), mass);
        }
    }

    /**
     * hasObservedHydrograph determines that an identifier for a observed hydrograph
     * has been stored.
     *
     * @return true if the identity string exists otherwise false to indicate
     * that the value is not defined.
     *
     */
    @JsonIgnore
    public boolean hasObservedHydrograph() {
        return getObservedHydrographGageObject().hasGage();
    }

    /** True when the element has an observed flow series to compare its computed flow with. */
    @JsonIgnore
    public boolean isSeriesAvailable() {
        return hasObservedHydrograph();
    }

    /**
     * isObservedHydrographDefined determines that the observed hydrograph gage
     * is defined.
     *
     * @return true if the gage is defined
     *
     */
    @JsonIgnore
    public boolean isObservedHydrographDefined() {
        return getObservedHydrographGageObject().isDefined();
    }

    /**
     * getter for the gage component name
     *
     * @return the name of the observed hydrograph gage
     *
     */
    @JsonGetter("observedHydrograph")
    public String getObservedHydrographGageName() {
        return getObservedHydrographGageObject().getGageName();
    }

    /**
     * Retrieves the observed flow data set
     *
     * @return the observed flow data set of the gage component
     *
     */
    public SimulationTimeSeries getObservedFlowSeries() {
        return getObservedHydrographGageObject().getObservedData();
    }

    /**
     * Retrieves the cumulative observed flow
     *
     * @return the cumulative observed flow
     *
     */
    public SimulationTimeSeries getCumulativeObservedFlowSeries() {
        return getObservedHydrographGageObject().getCumulativeData();
    }

    /**
     * Retrieves the residual flow
     *
     * @return the residual flow data set
     *
     */
    private SimulationTimeSeries getResidualFlowSeries() {
        return getObservedHydrographGageObject().getResidualData();
    }

    /**
     * hasObservedStage determines that an identifier for a observed stage series
     * has been stored.
     *
     * @return true if the identity string exists otherwise false to indicate
     * that the value is not defined.
     *
     */
    @JsonIgnore
    public boolean hasObservedStage() {
        return getObservedStageGageObject().hasGage();
    }

    /**
     * Returns true if the observed stage gage is defined
     *
     * @return true if the observed stage gage is defined
     *
     */
    @JsonIgnore
    public boolean isObservedStageDefined() {
        return getObservedStageGageObject().isDefined();
    }

    /**
     * @return the name of the observed stage gage
     */
    public String getObservedStageGageName() {
        return getObservedStageGageObject().getGageName();
    }

    /**
     * hasStageSeries is true when a stage-flow table is assigned, so that a
     * stage series is computed.
     *
     * @return true if the element has a stage-flow table
     *
     */
    @JsonIgnore
    public boolean hasStageSeries() {
        return hasRatingTable;
    }

    /**
     * Getter for the stage series
     *
     * @return the stage series for this object
     *
     */
    public SimulationTimeSeries getStageSeries() {
        if (isRegulatedFlag() && isRegulated()) {
            return getUnregulatedStageSeries();
        } else {
            return getComputedStageSeries();
        }
    }

    /**
     * @return the computed stage series
     */
    private SimulationTimeSeries getComputedStageSeries() {
        if (stageSeries == null) {
            double factor = UnitConversion.getFactor(100, 200);
            stageSeries = new SimulationTimeSeries(
                    DssDataType.INST_VAL, 2, new UnitConversion("M", "FT", factor));
            stageSeries.setKind(SeriesKind.STAGE);
        }
        return stageSeries;
    }

    /**
     * @return the unregulated stage series
     */
    private SimulationTimeSeries getUnregulatedStageSeries() {
        if (unregulatedStageSeries == null) {
            double factor = UnitConversion.getFactor(100, 200);
            unregulatedStageSeries = new SimulationTimeSeries(
                    DssDataType.INST_VAL, 2, new UnitConversion("M", "FT", factor));
            unregulatedStageSeries.setKind(SeriesKind.UNREGULATED_STAGE);
        }
        return unregulatedStageSeries;
    }

    /**
     * @return the element type associated with this element
     *
     */
    public ElementType getElementType() {
        return getComponentType();
    }

    /** The same as getElementType, in the form most callers use. */
    public ElementType getType() {
        return getElementType();
    }

    /** The element's type, as the base object reports it (type name, equality, linking). */
    @Override
    public ElementType getProjectSettings() {
        return getElementType();
    }

    /**
     * The kind of element; each element class names its own through this or getElementType.
     */
    public ElementType getComponentType() {
        return getElementType();
    }

    /**
     * Gets the blend type
     *
     * @return the blend method; NO_BLEND when blend not defined.
     *
     */
    @JsonIgnore
    public BlendMethodType getBlendType() {
        if (blend == null) {
            return BlendMethodType.NO_BLEND;
        }
        return blend.getMethodType();
    }

    /**
     * @return the blend model associated with this element
     *
     */
    @JsonIgnore
    public BlendModel getBlend() {
        return blend;
    }

    /**
     * Retrieves the summary measures associated with this element
     *
     * @return a {@link java.util.List} object.
     */
    @JsonIgnore
    public List<StatisticMeasure> getSummaryMeasures() {
        // An empty list is returned when there is no series set.
        return seriesSet != null ? seriesSet.getMeasures() : new ArrayList<>();
    }

    /**
     * Find a time series for this element
     *
     * @param type is the type of the series to find
     * @return the time series or null when no such type exists
     *
     */
    public HmsTimeSeries findSeries(SeriesType type) {
        HmsTimeSeries result = null;
        List<HmsTimeSeries> list = getSeriesByFilter(SeriesFilter.ALL);
        for (int i = 0, size = list.size(); i < size; ++i) {
            HmsTimeSeries item = list.get(i);
            if (type.equals(item.getSeriesType())) {
                // The first series with a matching type wins.
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * @param filter a {@link SeriesFilter} object.
     * @return a {@link java.util.List} object.
     */
    public List<HmsTimeSeries> getSeriesByFilter(SeriesFilter filter) {
        List<HmsTimeSeries> results = new ArrayList<>();
        if (filter.equals(SeriesFilter.HYDRO)
                || filter.equals(SeriesFilter.ALL)) {
            results.addAll(collectTimeSeries());
        }
        if (hasSediment()
                && (filter.equals(SeriesFilter.SEDIMENT)
                || filter.equals(SeriesFilter.ALL))) {
            results.addAll(collectSedimentSeries());
        }
        return results;
    }

    /**
     * @param filter a {@link SeriesFilter} object.
     * @return a {@link java.util.List} object.
     */
    public List<SeriesType> collectSeriesTypesByFilter(SeriesFilter filter) {
        List<SeriesType> results = new ArrayList<>();
        if (filter.equals(SeriesFilter.HYDRO)
                || filter.equals(SeriesFilter.ALL)) {
            results.addAll(collectSeriesTypes());
        }
        // No hasSediment test is needed, because collectSedimentSeries returns an empty list when
        // there is no sediment.
        if (filter.equals(SeriesFilter.SEDIMENT)
                || filter.equals(SeriesFilter.ALL)) {
            collectSedimentSeries().forEach(item -> results.add(item.getSeriesType()));
        }
        return results;
    }

    /**
     * Enumerate the time series for the given element
     *
     * @return a list of time series for this element
     *
     */
    @JsonIgnore
    public List<HmsTimeSeries> collectTimeSeries() {
        List<HmsTimeSeries> list = new ArrayList<>();
        HmsTimeSeries sts = getSeriesTimeSeries();
        if (sts != null) {
            sts.setSeriesType(SeriesType.of(SeriesKind.OUTFLOW));
            list.add(sts);
            HmsTimeSeries nts = getCumulativeOutflowSeries()
                    .getTimeSeries();
            nts.setSeriesType(SeriesType.of(SeriesKind.CUMULATIVE_OUTFLOW));
            list.add(nts);
        }

        if (isRegulated()) {
            HmsTimeSeries dts = getUnregulatedOutflowSeries().getTimeSeries();
            if (dts != null) {
                list.add(dts);
            }
            HmsTimeSeries dcts = getCumulativeUnregulatedOutflowSeries().getTimeSeries();
            if (dcts != null) {
                list.add(dcts);
            }
        }

        // Observed series are listed only when the gage exists and is defined. collectSeriesTypes
        // lists their types on the gage alone, so a type can appear there with no matching series
        // here.
        if (hasObservedHydrograph() && isObservedHydrographDefined()) {
            HmsTimeSeries ofts = getObservedFlowSeries().getTimeSeries();
            if (ofts != null) {
                ofts.setSeriesType(SeriesType.of(SeriesKind.OBSERVED_FLOW));
                list.add(ofts);
            }
            HmsTimeSeries rofts = getResidualFlowSeries().getTimeSeries();
            if (rofts != null) {
                rofts.setSeriesType(SeriesType.of(SeriesKind.RESIDUAL_FLOW));
                list.add(rofts);
            }
            HmsTimeSeries cofts = getCumulativeObservedFlowSeries().getTimeSeries();
            if (cofts != null) {
                cofts.setSeriesType(SeriesType.of(SeriesKind.CUMULATIVE_OBSERVED_FLOW));
                list.add(cofts);
            }
        }

        if (hasReferenceOutflow()) {
            FlowGageComponent rfgc = getReferenceOutflowGageLink();
            if (rfgc.isDefined()) {
                HmsTimeSeries rfts = rfgc.getObservedData().getTimeSeries();
                if (rfts != null) {
                    rfts.setSeriesType(SeriesType.of(
                            SeriesKind.REFERENCE_FLOW));
                    list.add(rfts);
                }
                HmsTimeSeries crfts = rfgc.getResidualData().getTimeSeries();
                if (crfts != null) {
                    crfts.setSeriesType(SeriesType.of(
                            SeriesKind.RESIDUAL_REFERENCE_FLOW));
                    list.add(crfts);
                }
                HmsTimeSeries rrfts = rfgc.getCumulativeData().getTimeSeries();
                if (rrfts != null) {
                    rrfts.setSeriesType(SeriesType.of(
                            SeriesKind.CUMULATIVE_REFERENCE_FLOW));
                    list.add(rrfts);
                }
            }
        }

        if (hasObservedStage() && isObservedStageDefined()) {
            HmsTimeSeries stage = getObservedStageGageObject().
                    getObservedData().getTimeSeries();
            if (stage != null) {
                stage.setSeriesType(SeriesType.of(SeriesKind.OBSERVED_STAGE));
                list.add(stage);
            }
            if (hasStageSeries()) {
                HmsTimeSeries rstage = getObservedStageGageObject().
                        getResidualData().getTimeSeries();
                if (rstage != null) {
                    rstage.setSeriesType(SeriesType.of(SeriesKind.RESIDUAL_STAGE));
                    list.add(rstage);
                }
            }
        }

        if (hasStageSeries()) {
            // Use the computed time series here.
            HmsTimeSeries rts = getComputedStageSeries().getTimeSeries();
            if (rts != null) {
                list.add(rts);
            }

            if (isRegulated()) {
                HmsTimeSeries urts = getUnregulatedStageSeries().getTimeSeries();
                if (urts != null) {
                    list.add(urts);
                }
            }
        }

        // UNSPECIFIED_BLEND and NO_BLEND add no simulated flow series. For any other type getBlend
        // is non-null, because getBlendType reports NO_BLEND when there is no blend.
        if (getBlendType() != BlendMethodType.UNSPECIFIED_BLEND
                && getBlendType() != BlendMethodType.NO_BLEND) {
            HmsTimeSeries sf = getBlend().getTimeSeries();
            if (sf != null) {
                sf.setSeriesType(SeriesType.of(
                        SeriesKind.SIMULATED_FLOW));
                list.add(sf);
            }
        }

        return list;
    }

    /**
     * @return the types of the hydrologic series of this element.
     */
    @JsonIgnore
    public List<SeriesType> collectSeriesTypes() {
        List<SeriesType> list = new ArrayList<>();
        list.add(SeriesType.of(SeriesKind.OUTFLOW));
        list.add(SeriesType.of(SeriesKind.CUMULATIVE_OUTFLOW));

        if (isRegulated()) {
            list.add(SeriesType.of(SeriesKind.UNREGULATED_OUTFLOW));
            list.add(
                    SeriesType.of(SeriesKind.CUMULATIVE_UNREGULATED_OUTFLOW));
        }

        if (hasObservedHydrograph()) {
            list.add(SeriesType.of(SeriesKind.OBSERVED_FLOW));
            list.add(SeriesType.of(SeriesKind.RESIDUAL_FLOW));
            list.add(
                    SeriesType.of(SeriesKind.CUMULATIVE_OBSERVED_FLOW));
        }

        if (hasReferenceOutflow()) {
            list.add(SeriesType.of(SeriesKind.REFERENCE_FLOW));
            list.add(
                    SeriesType.of(SeriesKind.RESIDUAL_REFERENCE_FLOW));
            list.add(
                    SeriesType.of(SeriesKind.CUMULATIVE_REFERENCE_FLOW));
        }

        if (hasObservedStage()) {
            list.add(SeriesType.of(SeriesKind.OBSERVED_STAGE));
            list.add(
                    SeriesType.of(SeriesKind.RESIDUAL_STAGE));
        }

        if (hasStageSeries()) {
            list.add(SeriesType.of(SeriesKind.STAGE));
            if (isRegulated()) {
                list.add(
                        SeriesType.of(SeriesKind.UNREGULATED_STAGE));
            }
        }

        if (getBlendType() != BlendMethodType.UNSPECIFIED_BLEND
                && getBlendType() != BlendMethodType.NO_BLEND) {
            list.add(SeriesType.of(SeriesKind.SIMULATED_FLOW));
        }

        return list;
    }

    /**
     * Enumerate the sediment time series for the given element
     *
     * @return a list of sediment time series for this element
     *
     */
    @JsonIgnore
    public List<HmsTimeSeries> collectSedimentSeries() {
        List<HmsTimeSeries> list = new ArrayList<>();
        if (!hasSediment()) {
            return list;
        }
        DivertedSedimentSeries sl = getSedimentSeries();
        if (sl == null) {
            sl = getSedimentSeries();
        }
        if (sl != null) {
            list.addAll(sl.getTimeSeries());
        }

        InflowSeriesSet sbs = getSedimentVolumeSeries();
        list.addAll(sbs.getTimeSeries());

        SedimentInflowSeries bs = getInflowSeries();
        list.addAll(bs.getTimeSeries());

        if (hasObservedSediment() && isSedimentGageDefined()) {
            HmsTimeSeries ost = getObservedSedimentSeries();
            if (ost != null) {
                list.add(ost);
            }
            HmsTimeSeries oht = getObservedSedimentResidualSeries();
            if (oht != null) {
                list.add(oht);
            }
        }
        return list;
    }

    /**
     * Data getter for the specified series type
     *
     * @return the element data series identified by argument
     *
     */
    public SimulationTimeSeries getSeriesBySeriesType(SeriesType seriesType) {
        SimulationTimeSeries result;
        switch (seriesType.getKind()) {
            case OUTFLOW:
                result = getOutflowSeries();
                break;
            case CUMULATIVE_OUTFLOW:
                result = getCumulativeOutflowSeries();
                break;
            case UNREGULATED_OUTFLOW:
                result = getUnregulatedOutflowSeries();
                break;
            case SEDIMENT_LOAD:
                // Sediment kinds go through the getters ending in Safe, which return null for a
                // regulated element, and the call then throws. Kinds not listed return null.
                result = getSedimentSeriesSafe().getSeriesByPath(seriesType);
                break;
            case SEDIMENT_VOLUME:
                result = getSedimentVolumeSeriesSafe().getSeriesByPath(seriesType);
                break;
            case BULK_FLOW:
                result = getInflowSeriesSafe().getSeriesByPath(seriesType);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Adds the gage and table references of this element to the source.
     *
     * @param source is the owner of the references being manipulated
     *
     */
    public void setGageReferences(DataSource2 source) {
        // Calling this creates an empty gage component for any gage not accessed before.
        gageLock.lock();
        try {
            String k = getObservedHydrographGageObject().getGageName();
            if (k != null && k.length() > 0) {
                GageReference ref;
                try {
                    DataEntry entry = getObservedHydrographGageObject().getDataEntry();
                    if (entry != null) {
                        ref = new GageReference(source, k,
                                GageType.FLOW_GAGE, entry);
                    } else {
                        ref = new GageReference(source, k,
                                GageType.FLOW_GAGE);
                    }
                } catch (NullPointerException ex) {
                    // A null met while reading the entry is logged, and a reference without data
                    // is still added.
                    logger.log(Level.WARNING, ex, ex::getMessage);
                    ref = new GageReference(source, k,
                            GageType.FLOW_GAGE);
                }
                source.addItem(ref);
            }

            String l = getObservedStageGageObject().getGageName();
            if (l != null && l.length() > 0) {
                GageReference ref;
                try {
                    DataEntry entry = getObservedStageGageObject().getDataEntry();
                    if (entry != null) {
                        ref = new GageReference(source, l,
                                GageType.STAGE_GAGE, entry);
                    } else {
                        ref = new GageReference(source, l,
                                GageType.STAGE_GAGE);
                    }
                } catch (NullPointerException ex) {
                    logger.log(Level.WARNING, ex, ex::getMessage);
                    ref = new GageReference(source, l,
                            GageType.STAGE_GAGE);
                }
                source.addItem(ref);
            }

            String m = getObservedSedimentGageObject().getGageName();
            if (m != null && m.length() > 0) {
                GageReference ref;
                try {
                    DataEntry entry = getObservedSedimentGageObject().getDataEntry();
                    if (entry != null) {
                        ref = new GageReference(source, m,
                                GageType.SEDIMENT_LOAD, entry);
                    } else {
                        ref = new GageReference(source, m,
                                GageType.SEDIMENT_LOAD);
                    }
                } catch (NullPointerException ex) {
                    logger.log(Level.WARNING, ex, ex::getMessage);
                    ref = new GageReference(source, m,
                            GageType.SEDIMENT_LOAD);
                }
                source.addItem(ref);
            }

            if (stageFlowTableName != null && stageFlowTableName.length() > 0) {
                GageReference ref;
                try {
                    // A missing holder or missing data ends in the catch below, which still adds a
                    // reference without data.
                    DataObserver data = ratingTable.getTable(true);
                    if (data != null) {
                        ref = new GageReference(source, stageFlowTableName,
                                PairedDataType.STAGE_FLOW_TABLE, data);
                    } else {
                        ref = new GageReference(source, stageFlowTableName,
                                PairedDataType.STAGE_FLOW_TABLE);
                    }
                } catch (NullPointerException ex) {
                    logger.log(Level.WARNING, ex, ex::getMessage);
                    ref = new GageReference(source, stageFlowTableName,
                            PairedDataType.STAGE_FLOW_TABLE);
                }
                source.addItem(ref);
            }

        } finally {
            gageLock.unlock();
        }
    }

    /**
     * Provides comparison based on name.
     *
     * @param that the other basin element to compare
     * @return 0 for equivalent names, otherwise -1 or 1.
     */
    public int compareByName(BasinElement2 that) {
        String a = this.getName();
        String b = that.getName();
        return DataUtil.nameComparator().compare(a, b);
    }

    /**
     * Populate the argument set with the basin elements linked upstream of
     * this element, recursively.
     *
     * @param search points to the current search list
     * @param downstream if true, do not cross computation points
     * @param findDisabled include diversion links if true
     */
    public void collectLinked(Set<BasinElement2> search,
                  boolean downstream, boolean findDisabled) {
        // loop over elements that are immediately upstream of ours.
        for (BasinElement2 element : getChildElements(findDisabled)) {
            // Membership follows the sorted set's comparator, which for these elements is
            // compareTo by name.
            if (search.contains(element)) { // already in the list
                continue;
            }
            // With downstream set, computation points are neither added nor searched past.
            if (downstream && element.isEnabled()) { // don't cross computation points
                continue;
            }
            search.add(element); // put it in the list
            element.collectLinked(search, downstream, findDisabled); // and recur
        }
    }

    /**
     * Enumerate the children of this element into their topological order:
     * reach-like inputs with their upstream elements first, then source and
     * subbasin inputs, then optionally the diversion inputs.
     *
     * @param findDisabled -- also include the diverted inputs
     */
    public List<BasinElement2> getOrderedElements(boolean findDisabled) {
        ComponentZComparator comparator = new ComponentZComparator();
        List<BasinElement2> ordering = new Vector<BasinElement2>();

        // Sorting reorders this element's live link list, so the new order also holds for every
        // later walk of getLinks.
        sortLinks();
        List<BasinElement2> rl = getReachInputs();
        if (rl.size() > 0) {
            Collections.sort(rl, comparator);
            for (BasinElement2 ordinal : rl) {
                // Each junction, reach, reservoir or diversion input is placed after its own
                // ordered upstream elements, so every element comes after its inputs.
                List<BasinElement2> subordinate = ordinal.getOrderedElements(findDisabled);
                for (BasinElement2 child : subordinate) {
                    ordering.add(child);
                }

                subordinate = null;
                ordering.add(ordinal);
            }
        }

        rl = null;

        // Then add all source and subbasin elements.
        List<BasinElement2> sl = getSourceInputs();
        if (sl.size() > 0) {
            Collections.sort(sl, comparator);
            for (BasinElement2 ordinal : sl) {
                // Sources and subbasins are recursed into only when they have links of their own.
                if (ordinal.getLinks().size() > 0) {
                    List<BasinElement2> subordinate = ordinal.getOrderedElements(findDisabled);
                    for (BasinElement2 child : subordinate) {
                        ordering.add(child);
                    }
                    subordinate = null;
                }
                ordering.add(ordinal);
            }
        }
        sl = null;

        if (findDisabled) {
            // Diversion inputs are appended on their own, without their upstream elements.
            List<BasinElement2> varied = getDivertInputs();
            for (BasinElement2 ordinal : varied) {
                ordering.add(ordinal);
            }
            varied = null;
        }

        return ordering;
    }

    /**
     * Sort the links list of the element
     *
     */
    private void sortLinks() {
        Collections.sort(getLinks(), new ElementZComparator());
    }

    /**
     * Collects the elements upstream of this element up to the computation
     * points, followed by this element.
     *
     * @return the collected elements
     */
    @JsonIgnore
    public List<BasinElement2> collectUpstream() {
        // Inputs come before this element. The walk stops at upstream computation points and
        // leaves them out, and diversion links are not followed. A junction fed by subbasin S,
        // which is not a computation point, and reach R, which is one, gives S then the junction.
        List<BasinElement2> chain = new ArrayList<BasinElement2>();
        for (BasinElement2 element : getChildElements(false)) {
            if (!element.isEnabled()) {
                chain.addAll(element.collectUpstream());
            }
        }
        chain.add(this);
        return chain;
    }

    @Override
    public boolean canLinkChild(Basin parentElement) {
        // A candidate already linked to this element, or one downstream of
        // this element, would create a double or recursive linkage.
        for (BasinElementType links : getLinks()) {
            if (parentElement.equals(links.getUpstream())) {
                return false;
            }
        }
        return !parentElement.containsElement(getName());
    }

    private boolean canLinkParent(Basin childElement) {
        if (getUpstreamLink() != null) {
            return false; // only one downstream link is allowed
        }
        return childElement.canLinkChild(this);
    }

    public boolean containsName(String name) {
        return containsElement(name);
    }

    @Override
    public boolean containsElement(String name) {
        if (name == null) {
            return false;
        }
        // Names match here exactly and case-sensitively, unlike isConnectedTo, which uses
        // DataUtil.nameComparator.
        if (name.equals(getName())) {
            return true;
        }
        List<BasinElementType> linkedList = getLinks();
        if (linkedList == null || linkedList.size() == 0) {
            return false;
        }
        for (BasinElementType linked : linkedList) {
            // Every link is searched, diversion links included.
            if (linked.getUpstream().getElement().containsElement(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the named element is this element or is reached recursively
     * through the linked elements.
     *
     */
    public boolean isConnectedTo(String name) {
        if (name == null || name.isEmpty()) // Invalid condition
        {
            return false;
        }
        if (DataUtil.nameComparator().equals(getName(), name)) {
            return true;
        }
        boolean result = false;

        // Each step checks its own name and then both directions. In this class getDownstreamLink
        // returns null, so the search follows only upstreamLink unless a subclass overrides it.
        BasinElement2 parentElement = getUpstreamElement();
        if (parentElement != null) {
            result = parentElement.isConnectedTo(name);
        }

        if (!result) {
            BasinElementType right = getDownstreamLink();
            if (right != null) {
                Basin downstream = right.getDownstream();
                if (downstream != null) {
                    result = downstream.getElement().isConnectedTo(name);
                }
            }
        }

        return result;
    }

    /**
     * Whether the named element is reached recursively in one direction.
     *
     * @param trackDirection true to follow the alternate link, otherwise the parent link
     * @param name is the name of the model element recursion search.
     *
     */
    public boolean isConnectedTo(String name, boolean trackDirection) {

        if (name == null || name.isEmpty()) // Invalid condition
        {
            return false;
        }

        boolean result = false;
        // This element's own name is not checked. The neighbor's call checks its own name and then
        // continues in both directions.
        if (trackDirection) {
            BasinElementType right = getDownstreamLink();
            if (right != null) {
                Basin downstream = right.getDownstream();
                if (downstream != null) {
                    result = downstream.getElement().isConnectedTo(name);
                }
            }
        } else { // recur on my parent linkage.
            BasinElement2 parentElement = getUpstreamElement();
            if (parentElement != null) {
                result = parentElement.isConnectedTo(name);
            }
        }

        return result;
    }

    /**
     * Latest modification time of the gages and tables referenced by this
     * element.
     */
    HecTime getLatestDataTime() {
        gageLock.lock();
        try {
            HecTime latest = new HecTime(10);
            DataSource2 source = new DataSource2();
            setGageReferences(source);
            for (Iterator iterator = source.iterator(); iterator.hasNext();) {
                GageReference ref = (GageReference) iterator.next();
                // The entry getter used in each branch shows that category 0 references carry
                // time-series entries, 1 carries paired data and 2 carries grids.
                if (ref.getType().getCategory() == 0) {
                    DataEntry entry = ref.getDataEntry();
                    if (entry == null) {
                        continue;
                    }
                    HecTime entryTime = entry.getLastModifiedTime();
                    // While latest is undefined, each entry's time is taken as it is, even an
                    // undefined one. After that, only a defined and later time replaces it.
                    if (!latest.isDefined()) {
                        latest.set(entryTime);
                        continue;
                    }
                    if (entryTime.isDefined() && entryTime.greaterThan(latest)) {
                        latest.set(entryTime);
                    }
                    continue;
                }
                if (ref.getType().getCategory() == 1) {
                    PairedDataEntry entry = (PairedDataEntry) ref.getPairedDataEntry();
                    if (entry == null) {
                        continue;
                    }
                    HecTime entryTime = entry.getLastModifiedTime();
                    if (!latest.isDefined()) {
                        latest.set(entryTime);
                        continue;
                    }
                    if (entryTime.isDefined() && entryTime.greaterThan(latest)) {
                        latest.set(entryTime);
                    }
                    continue;
                }
                if (ref.getType().getCategory() == 2) {
                    GridEntry entry = ref.getGridEntry();
                    if (entry == null) {
                        continue;
                    }
                    HecTime entryTime = entry.getLastModifiedTime();
                    if (!latest.isDefined()) {
                        latest.set(entryTime);
                        continue;
                    }
                    if (entryTime.isDefined() && entryTime.greaterThan(latest)) {
                        latest.set(entryTime);
                    }
                }
            }
            return latest;
        } finally {
            gageLock.unlock();
        }
    }

    /**
     * Latest modification time of this element, its referenced data and,
     * when recursing, of the upstream elements. The search stops once the
     * horizon is passed. Results are cached by element name when a map is
     * given.
     */
    public HecTime computeTime(HecTime horizon, boolean recurse, Optional<Map<String, HecTime>> itemTimes) {
        timeLock.lock();
        try {
            // A cached result for this name is returned at once, so each element is evaluated at
            // most once per map.
            if (itemTimes.isPresent()) {
                HecTime cached = itemTimes.get().get(getName());
                if (cached != null) {
                    return cached;
                }
            }
            HecTime latest = getLastModifiedTime();
            try {
                // The caller only needs to know whether anything is newer than the horizon. Once
                // this element's own time passes it, the search stops and neither data nor
                // upstream elements are read. With an undefined horizon the search never stops
                // early.
                if (horizon.isDefined() && latest.greaterThan(horizon)) {
                    if (itemTimes.isPresent()) {
                        itemTimes.get().put(getName(), latest);
                    }
                    return latest;
                }
            } catch (NullPointerException ex) {
                // A null time makes the comparison throw. That is logged and the search continues.
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
            HecTime dataTime = getLatestDataTime();
            if (dataTime.isDefined()) {
                if (!latest.isDefined()) {
                    latest.set(dataTime);
                } else if (dataTime.greaterThan(latest)) {
                    latest.set(dataTime);
                }
            }
            try {
                if (horizon.isDefined() && latest.greaterThan(horizon)) {
                    if (itemTimes.isPresent()) {
                        itemTimes.get().put(getName(), latest);
                    }
                    return latest;
                }
            } catch (NullPointerException ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
            // Without recursion the result covers only this element and the data it references.
            if (!recurse) {
                if (itemTimes.isPresent()) {
                    itemTimes.get().put(getName(), latest);
                }
                return latest;
            }
            for (BasinElementType link : getLinks()) {
                HecTime linkTime = null;
                if (itemTimes.isPresent()) {
                    linkTime = itemTimes.get().get(link.getUpstream().getName());
                }
                if (linkTime == null) {
                    // Upstream elements are always searched recursively, and they share the same
                    // cache map.
                    linkTime = link.getUpstream().getElement().computeTime(horizon, true, itemTimes);
                }
                if (!linkTime.isDefined()) {
                    continue;
                }
                if (!latest.isDefined()) {
                    latest.set(linkTime);
                } else if (linkTime.greaterThan(latest)) {
                    latest.set(linkTime);
                }
                try {
                    // The loop ends at the first link that pushes latest past a defined horizon.
                    if (!horizon.isDefined() || !latest.greaterThan(horizon)) {
                        continue;
                    }
                } catch (NullPointerException ex) {
                    logger.log(Level.WARNING, ex, ex::getMessage);
                    continue;
                }
                break;
            }
            if (itemTimes.isPresent()) {
                itemTimes.get().put(getName(), latest);
            }
            return latest;
        } finally {
            timeLock.unlock();
        }
    }

    /**
     * Get the computation point state.
     *
     * @return TRUE if the element is a computation point
     */
    @Override
    @JsonIgnore
    public synchronized boolean isEnabled() {
        return computationPoint;
    }

    @Override
    public int addChild(Basin newChild, boolean recurChild) {
        // Seen it before
        List<BasinElementType> linkedList = getLinks();
        for (BasinElementType linked : linkedList) {
            // A child that is already linked returns 0 without a second link being made.
            if (newChild.equals(linked.getUpstream())) {
                return 0; // not necessarily an error, n to 1 model networks
            }
        }

        // With recurChild false, the duplicate and cycle checks in canLinkChild are skipped.
        if (recurChild && !canLinkChild(newChild)) {
            // don't add this in
            return -1;
        }
        ElementType ct = newChild.getProjectSettings();
        // A pinned connection is used when the child is a reach, or when this element is a reach
        // and the child is neither a subbasin nor a source.
        if (ct.equals(ElementType.REACH)
                || (this.getComponentType().equals(ElementType.REACH)
                && !ct.equals(ElementType.SUBBASIN)
                && !ct.equals(ElementType.SOURCE))) {

            if (getComponentType().equals(ElementType.REACH)) {
                // This reach's second point moves to the child's first point.
                getLocation().setFromCanvas(
                        newChild.getRoutingSettings().getCanvasX(),
                        newChild.getRoutingSettings().getCanvasY());
            }
            if (ct.equals(ElementType.REACH)) {
                // A reach child's first point moves to this element's first point.
                newChild.getRoutingSettings().setCanvasPosition(
                        getLocation().getCanvasX(),
                        getLocation().getCanvasY());
            }
            PinnedConnection jc = new PinnedConnection(newChild, this);
            jc.applyUpstream(this);
        } else { // Add the child
            // The new link is not kept here; constructing it is what attaches it to both elements.
            new BasinElementType(newChild, this);
        }

        // Listeners receive the live link list.
        notifyLinksChanged(linkedList);
        return 0;
    }

    /** Connects this element's outflow to the downstream element. */
    public int setDownstream(Basin downstream, boolean validate) {
        return addParent(downstream, validate);
    }

    @Override
    public int addParent(Basin newParent, boolean recurParent) {
        // This node has a parent already, do not allow this,
        BasinElementType check = getUpstreamLink();
        if (check != null) {
            Object[] arguments = new Object[2];
            arguments[0] = getName();
            arguments[1] = check.getDownstream().getName();
            ErrorProcessor.notifyError(40006,
                    arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        // See if the new parent accepts this element as a child.
        if (recurParent && !canLinkParent(newParent)) {
            // don't add this in
            return -1;
        }

        ElementType ppt = newParent.getProjectSettings();
        ElementType mpt = this.getComponentType();
        // A plain link is used when this element is not a reach and either the parent is not a
        // reach or this element is a subbasin or source.
        if (!mpt.equals(ElementType.REACH)
                && (!ppt.equals(ElementType.REACH)
                || mpt.equals(ElementType.SUBBASIN)
                || mpt.equals(ElementType.SOURCE))) {
            new BasinElementType(this, newParent);
        } else {
            if (ppt.equals(ElementType.REACH)
                    && (mpt.equals(ElementType.REACH))) {
                // Reach to reach: this reach starts where the parent reach ends.
                getLocation().setCanvasPosition(
                        newParent.getRoutingSettings().getFromCanvasX(),
                        newParent.getRoutingSettings().getFromCanvasY());
            } else {
                if (ppt.equals(ElementType.REACH)) {
                    // A parent reach's second point moves to this element's first point.
                    newParent.getRoutingSettings().setFromCanvas(
                            getLocation().getCanvasX(),
                            getLocation().getCanvasY());
                }
                if (mpt.equals(ElementType.REACH)) {
                    // A reach under a parent that is not a reach starts at the parent's first
                    // point.
                    getLocation().setCanvasPosition(
                            newParent.getRoutingSettings().getCanvasX(),
                            newParent.getRoutingSettings().getCanvasY());
                }
            }
            new PinnedConnection(this, newParent).applyUpstream(this);
        }

        return 0;
    }

    /**
     * Detaches the element from its linked element and from all of its
     * upstream links; also removes the auxiliary link of a reservoir or a
     * diversion.
     *
     */
    public synchronized static void detach(BasinElement2 root) {
        // The method is static and synchronized, so detaches on all elements run one at a time on
        // the class lock.
        if (root == null) {
            return;
        }
        BasinElement2 parentElement = root.getUpstreamElement();
        if (parentElement != null) {
            // The link to the element that upstreamLink leads to is removed through the second
            // branch of removeChild.
            root.removeChild(parentElement);
        }

        if (root.getComponentType().equals(ElementType.RESERVOIR)) {
            Reservoir reservoir = (Reservoir) root;
            if (reservoir.getAuxiliaryFlow() != null) {
                reservoir.removeAuxiliaryFlow();
            }
        } else if (root.getComponentType().equals(ElementType.DIVERSION)) {
            Diversion diversion = (Diversion) root;
            if (diversion.getDivertToLink() != null) {
                diversion.removeDivertTo();
            }
        }

        // Remove the children after the parent link is excised.
        List<BasinElementType> children = new ArrayList<BasinElementType>(root.getLinks());
        // The links are copied first because each removal disposes a link and changes the live
        // list.
        for (int i = 0; i < children.size(); ++i) {
            root.removeChild(children.get(i).getUpstream());
        }
    }

    @Override
    public int removeChild(Basin formerChildElement) {
        List<BasinElementType> linkedList = getLinks();
        for (BasinElementType linked : linkedList) {
            if (formerChildElement.equals(linked.getUpstream())) {
                // First case: the former child is one of this element's inputs.
                linked.dispose();
                // clear the link
                formerChildElement.notifyLinkAdded(null);
                notifyLinksChanged(linkedList);
                return 0;
            }
        }
        if (upstreamLink != null
                && formerChildElement.equals(
                        upstreamLink.getDownstream())) {
            // Second case: the argument is the element this element's upstreamLink leads to. After
            // clearing, listeners of this element receive a null link.
            upstreamLink.dispose();
            upstreamLink = null;
            // clear the link
            formerChildElement.notifyLinksChanged(
                    formerChildElement.getLinks());
            notifyLinkAdded(
                    upstreamLink);
            return 0;
        }
        Object[] arguments = new Object[2];
        arguments[0] = getName();
        arguments[1] = formerChildElement.getName();
        ErrorProcessor.notifyError(40007,
                arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return -1;
    }

    @Override
    public int addLink(BasinElementType link) {
        for (BasinElementType linked : links) {
            // A link equal to one already held is ignored, and 0 is returned.
            if (link.equals(linked)) {
                return 0; // not necessarily an error, may be shared
            }
        }

        // Add the link to our collection.
        links.add(link);
        notifyLinksChanged(links);
        return 0;
    }

    @Override
    public int setUpstreamLink(BasinElementType link) {
        if (upstreamLink != null) {
            Object[] arguments = new Object[2];
            arguments[0] = getName();
            arguments[1] = upstreamLink.getDownstream().getName();
            ErrorProcessor.notifyError(
                    40006,
                    arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        upstreamLink = link;
        notifyLinkAdded(upstreamLink);
        return 0;
    }

    @Override
    public int removeLink(BasinElementType link) {
        // sanity check to see if this link is
        // in the collection.
        if (links.remove(link)) {
            // Removal touches the modified time but sends no links-changed event. A link not held
            // reports error 40007 and returns -1.
            touchModifiedTime();
            return 0;
        }
        Object[] arguments = new Object[2];
        arguments[0] = getName();
        arguments[1] = link.getUpstream().getName();
        ErrorProcessor.notifyError(40007,
                arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return -1;
    }

    @Override
    public int removeUpstreamLink(BasinElementType link) {
        // link must not be null, because the error path reads its downstream name.
        if ((link != null) && link.equals(upstreamLink)) {
            upstreamLink.dispose();
            upstreamLink = null;
            touchModifiedTime();
            return 0;
        }
        Object[] arguments = new Object[2];
        arguments[0] = getName();
        arguments[1] = link.getDownstream().getName();
        ErrorProcessor.notifyError(40007,
                arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return -1;
    }

    @Override
    public int addEntry(DiversionLink entry) {
        return 0;
    }

    /**
     * Return a list of the elements linked upstream of this element.
     *
     * @param findDisabled also include elements of diversion links
     * @return a {@link java.util.List} object.
     */
    private List<BasinElement2> getChildElements(boolean findDisabled) {
        List<BasinElement2> newElements = new ArrayList<BasinElement2>();
        List<BasinElementType> linkedList = getLinks();
        for (BasinElementType linked : linkedList) {
            if (linked.isDiversionLink()) {
                if (findDisabled) {
                    newElements.add(linked.getUpstream().getElement());
                }
            } else { // add everything else
                newElements.add(linked.getUpstream().getElement());
            }
        }
        return newElements;
    }

    /**
     * Return a list of all elements linked upstream of this element.
     *
     * @return a {@link java.util.List} object.
     */
    public List<BasinElement2> getChildElementsAll() {
        return getChildElements(true);
    }

    /**
     * Return the junction, reach, reservoir and diversion elements linked
     * upstream of this element; diversion links are not included.
     *
     * @return a {@link java.util.List} object.
     */
    protected List<BasinElement2> getReachInputs() {
        List<BasinElement2> reachElements = new Vector<BasinElement2>();
        List<BasinElementType> linkedList = getLinks();
        for (int i = 0; i < linkedList.size(); ++i) {
            BasinElementType linked = linkedList.get(i);

            // don't add diversion links
            if (linked.isDiversionLink()) {
                continue;
            }

            ElementType et =
                    linked.getUpstream().getProjectSettings();
            if (et.equals(ElementType.JUNCTION)
                    || et.equals(ElementType.REACH)
                    || et.equals(ElementType.RESERVOIR)
                    || et.equals(ElementType.DIVERSION)) {
                reachElements.add(linked.getUpstream().getElement());
            }
        }
        return reachElements;
    }

    /**
     * Return the source and subbasin elements linked upstream of this
     * element; diversion links are not included.
     *
     * @return a {@link java.util.List} object.
     */
    protected List<BasinElement2> getSourceInputs() {
        List<BasinElement2> srcElements = new Vector<BasinElement2>();
        List<BasinElementType> linkedList = getLinks();
        for (int i = 0; i < linkedList.size(); ++i) {
            BasinElementType linked = linkedList.get(i);

            // don't add diversion links
            if (linked.isDiversionLink()) {
                continue;
            }

            BasinElement2 element = linked.getUpstream().getElement();
            ElementType et = element.getComponentType();
            if (et.equals(ElementType.SOURCE)
                    || et.equals(ElementType.SUBBASIN)) {
                srcElements.add(element);
            }
        }
        return srcElements;
    }

    /**
     * Return the diversion and reservoir elements linked through diversion
     * links.
     *
     * @return a {@link java.util.List} object.
     */
    protected List<BasinElement2> getDivertInputs() {
        List<BasinElement2> rerouteElements = new Vector<BasinElement2>();
        List<BasinElementType> linkedList = getLinks();
        for (int i = 0; i < linkedList.size(); ++i) {
            BasinElementType linked = linkedList.get(i);

            // Only add these elements
            if (!linked.isDiversionLink()) {
                continue;
            }

            BasinElement2 element = linked.getUpstream().getElement();
            if (element.getComponentType().equals(ElementType.DIVERSION)) {
                rerouteElements.add(element);
            } else if (element.getComponentType().equals(ElementType.RESERVOIR)) {
                rerouteElements.add(element);
            }
        }
        return rerouteElements;
    }

    @Override
    public Basin getUpstreamBasin() {
        if (upstreamLink != null) {
            return upstreamLink.getDownstream();
        } else {
            return null;
        }
    }

    /**
     * Obtain the linked basin element
     */
    public BasinElement2 getUpstreamElement() {
        Basin bm = getUpstreamBasin();
        if (bm != null) {
            return bm.getElement();
        }
        return null;
    }

    public Basin getParentBasin() {
        Basin parent = getUpstreamBasin();
        if (parent != null) {
            return parent.getParentElement();
        }
        return null;
    }

    @Override
    @JsonIgnore
    public Basin getParentElement() {
        return this;
    }

    @Override
    @JsonIgnore
    public BasinElement2 getElement() {
        return this;
    }

    /**
     * Retrieves all links for the element
     *
     * @return all the links for this element
     */
    @Override
    public List<BasinElementType> getLinks() {
        return links;
    }

    public BasinElementType getUpstreamLink() {
        return upstreamLink;
    }

    public BasinElementType getDownstreamLink() {
        return null;
    }

    // Counts the elements upstream of this element and stores the count
    int countAllElements() {
        int result = 0;

        List<BasinElementType> linkedList = getLinks();

        // Every link counts, diversion links included, and each upstream element adds its own
        // count. A junction fed by two subbasins and a reach that itself has one subbasin counts 3
        // + 1 = 4. An element with no links returns 0 and keeps its previous depth.
        if (linkedList.size() > 0) {
            for (BasinElementType linked : linkedList) {
                ++result;
                result += linked.getUpstream().getElement().countAllElements();
            }
            setDepth(result);
        }

        return result;
    }

    void setDepth(int size) {
        depth = size;
    }

    /**
     * The sort (z) value of the element: the count of its upstream elements, set by
     * countAllElements.
     */
    @JsonIgnore
    public double getSortValue() {
        return depth;
    }

    /**
     * Return true if the given element is linked to the same element as this
     * one.
     *
     * @param potentialChild
     * @return a boolean.
     */
    public boolean isSibling(BasinElement2 potentialChild) {
        // Diversion links are included, and a linked element counts as its own sibling.
        boolean found = false;
        if (getUpstreamElement() != null) {
            found = getUpstreamElement().getChildElementsAll()
                    .contains(potentialChild);
        }
        return found;
    }

    /**
     * Moves the link of child1 in front of the link of child2 when it comes
     * after it.
     *
     * @param child1
     * @param child2
     */
    void reorderLinks(BasinElement2 child1, BasinElement2 child2) {
        // index1 holds the position of child2 and index2 holds that of child1. With links to A, B
        // and C, child1 C and child2 A, the result is C, A, B. If child1 already comes before
        // child2, nothing moves.
        List<BasinElementType> linkedList = getLinks();
        int index1 = -1;
        int index2 = -1;
        for (BasinElementType a : linkedList) {
            if (a.getUpstream().getElement().equals(child2)) {
                index1 = linkedList.indexOf(a);
            } else if (a.getUpstream().getElement().equals(child1)) {
                index2 = linkedList.indexOf(a);
            }
        }
        if (index2 > -1 && index1 > -1 && index2 > index1) {
            BasinElementType l1 = linkedList.get(index2);
            BasinElementType l2 = linkedList.get(index1);
            // Remove the link
            linkedList.remove(l1);
            // And re-insert before l2 position
            linkedList.add(linkedList.indexOf(l2), l1);
        }
    }

    /**
     * Implements the event notification of changes to the visuals of this basin
     * element, and of its links.
     */
    @Override
    public void notifySchematicChanged() {
        if (upstreamLink != null) {
            upstreamLink.applyUpstream(this);
        }
        BasinElementType right = getDownstreamLink();
        if (right != null) {
            right.applyUpstream(this);
        }
        for (BasinElementType map : getLinks()) {
            map.applyUpstream(this);
        }

        model.getMapLayers().notifyLayerNamed("Icons");

        super.notifySchematicChanged();
    }

    @Override
    public abstract int computeFlow(TimeStep step, boolean telescope);

    /**
     * @return true if the element has been marked as processed
     *
     */
    protected boolean isProcessing() {
        return processingFlag;
    }

    /**
     * Walks the upstream links and marks this element stale when an upstream
     * element, the element itself or its data changed after the last compute;
     * otherwise marks it as calculating.
     *
     */
    protected void updateTimeFromLinks(HecTime horizon, Optional<Map<String, HecTime>> itemTimes) {
        // Each element has its own single permit, and the recursion takes only the permits of
        // upstream elements, so a link cycle would block here.
        boolean acquired = false;
        try {
            timeSemaphore.acquire();
            acquired = true;
            // Already recurred, skip further processing
            if (isCalculating()) {
                return;
            }
            List<BasinElementType> linkedList = getLinks();
            for (BasinElementType linked : linkedList) {
                final BasinElement2 ap = linked.getUpstream().getElement();
                // Inputs are updated first so their processing flags are current before this
                // element compares against them.
                ap.updateTimeFromLinks(horizon, itemTimes);
                if (!ap.isProcessing()) { // if not then mark us stale
                    // After marking this element stale the loop keeps going, so every remaining
                    // input is still updated.
                    markStale();
                    continue;
                }
                HecTime xTime = ap.getComputedTime();
                HecTime yTime = getComputedTime();
                // An upstream element computed more recently makes us stale.
                if (xTime.isDefined() && yTime.isDefined() && xTime.greaterThan(yTime)) {
                    markStale();
                }
            }
            // A stale element stops here, including one marked stale by the loop above.
            if (!isProcessing()) {
                return;
            }

            // zTime also serves as the horizon for the data search below, so that search stops at
            // the first time later than the last compute.
            HecTime zTime = getComputedTime();
            if (zTime == null || !zTime.isDefined()) {
                markStale();
                return;
            }

            // Element modified after the last compute
            if (getLastModifiedTime().greaterThan(zTime)) {
                markStale();
                return;
            }
            // Data modified after the last compute
            if (computeTime(zTime, false, itemTimes).greaterThan(zTime)) {
                markStale();
                return;
            }
            // Only an element that passes every check becomes calculating, and a repeat visit
            // tests exactly that to skip it. Stale elements are walked again.
            markCalculating();
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
            return;
        } finally {
            if (acquired) {
                timeSemaphore.release();
            }
        }

    }

    // Marking stale also resets the committed status to NOT_COMPUTED, through clearCalculating.
    public void markStale() {
        setProcessing(false);
        clearCalculating();
    }

    protected void invalidate() {
        markStale();
    }

    /**
     * Set the processed flag
     *
     */
    protected void setProcessing(boolean processedState) {
        processingFlag = processedState;
    }

    /** The basin model the element computes in (its simulation and results manager). */
    @JsonIgnore
    public BasinModel2 getComputeContext() {
        return getModel();
    }

    /** The check made before the element is copied: the issues validationResult reports. */
    public hms.ValidationStatus getCopyStatus() {
        CheckResult result = validationResult();
        return new hms.ValidationStatus(result.isValid() ? new ArrayList<String>() : result.getMessages());
    }

    /** A removal while the elements reload is not a real removal: editors stay open. */
    @JsonIgnore
    public boolean isPending() {
        return isReloading();
    }

    /** See isPending: the element goes away only for the reload. */
    @JsonIgnore
    public boolean isSuppressed() {
        return isReloading();
    }

    /** Whether the element can still be chosen: its basin model still holds it. */
    @JsonIgnore
    public boolean isSelectable() {
        return getModel() != null && getModel().getElement(getName()) == this;
    }

    /** Whether a compute can be run to this element (see isComputable). */
    @JsonIgnore
    public boolean isComputeReady() {
        return isComputable();
    }

    /** The time the element's results start from, as a cached analysis gives it; see setLastComputedTime. */
    public void setStartTime(HecTime time) {
        setLastComputedTime(time);
    }

    public CheckResult validationResult() {
        return CheckResult.empty();
    }

    /**
     * @return returns the current calculation state
     *
     */
    protected boolean isCalculating() {
        return running;
    }

    protected void markCalculating() {
        running = true;
    }

    /**
     * Clears the calculating state and resets the compute status.
     *
     */
    protected void clearCalculating() {
        running = false;
        setCommittedStatus(BasinDataType.NOT_COMPUTED);
    }

    /**
     * Marks the calculating linked elements stale, walking downstream.
     */
    void propagateRun() {
        // Walks through getUpstreamElement and stops at the first element that is not calculating.
        // Each element passed is marked stale and its series set takes this element's regulated
        // flag, so each needs a series set.
        BasinElement2 parent = getUpstreamElement();
        if (parent != null
                && parent.isCalculating()) {
            parent.markStale();
            parent.getSeriesSet().setRegulated(isRegulatedFlag());
            parent.propagateRun();
        }
    }

    /**
     * @param changedFlag state of the change flag
     *
     */
    @Override
    protected void notifyChangedFlag(boolean changedFlag) {
        super.notifyChangedFlag(changedFlag);

        // Any change-flag notification sets the calculating state.
        markCalculating();
    }

    /**
     * Provide access to the last computed result, computing first when the
     * element is not processed.
     *
     * @return the output of the last computed result
     *
     */
    public double getResult(BasinElement2 caller,
                    TimeStep time, boolean telescope) {

        // A compute runs only when the element is not marked processing. Otherwise the value last
        // given to setLastResult is returned, which is 0.0 before any value is stored.
        if (!isProcessing()) { // perform the compute operation
            computeFlow(time, telescope);
        }
        return lastResult;
    }

    public double getResult(TimeStep time, boolean telescope) {
        if (!isProcessing()) { // perform the compute operation
            computeFlow(time, telescope);
        }
        return lastResult;
    }

    protected void setLastResult(double value) {
        lastResult = value;
    }

    public abstract void onTimeStep(TimeStep timeIndicator);

    public abstract int writeElement(List<ParsedLine> outfile);

    /**
     * Writes the element's block of the basin file: the header line and its records.
     */
    public void writeTo(PrintWriter out) {
        write(out);
    }

    /**
     * The header line and the element's own records (print writes both). Subclasses that write
     * further records add them after this and end their block with "End:" themselves.
     */
    public int write(PrintWriter out) {
        print(out);
        return 0;
    }

    public int writeHeader(PrintWriter outfile) {
        outfile.println(); // blank
        outfile.println(getComponentType().toString() + ": "
                + getName());
        return 0;
    }

    /**
     * @return true if the compute flag is set
     *
     */
    protected boolean isComputed() {
        return computeFlag;
    }

    /**
     * Sets/clears the compute flag.
     */
    protected void setComputeFlag(boolean selected) {
        computeFlag = selected;
    }

    /** The compute flag in the form the computed elements use: set once this step's inflow is added. */
    protected boolean isInflowComputed() {
        return isComputed();
    }

    protected void setInflowComputed(boolean computed) {
        setComputeFlag(computed);
    }

    /**
     * Copies the user data of another basin element into this one.
     *
     * @param that is source data provider
     *
     */
    public int copyFrom(BasinElement2 that) {
        setArea(that.getArea().getValue());
        setReferenceFlow(that.getReferenceFlow().getValue());
        setReferenceFlowLabel(that.getReferenceFlowLabel());
        setObservedHydrographGage(that.getObservedHydrographGageName());
        setReferenceOutflowGage(that.getReferenceOutflowGageName());
        setObservedStageGage(that.getObservedStageGageName());
        setStageFlowTableName(that.getStageFlowTableName());
        setComputationPoint(that.isEnabled());
        getLatitude().copyFrom(that.getLatitude());
        getLongitude().copyFrom(that.getLongitude());
        return 0;
    }

    /**
     * Write all information about this element to the log file.
     *
     * @param log the PrintWriter used to write the log file.
     *
     */
    @Override
    public void print(PrintWriter log) {
        super.print(log);
        if (isEnabled()) {
            log.println("     Computation Point: Yes");
        }

        if (area.isDefined()) {
            log.println("     Area: " + area.format(2));
        }

        if (referenceFlow.isDefined()) {
            log.println("     Reference Flow: " + referenceFlow.format(2));
        }
        if (referenceFlowLabel.length() > 0) {
            log.println("     Reference Flow Label: "
                    + referenceFlowLabel);
        }
        if (referencePicture.length() > 0) {
            // The base directory is cut off together with the separator after it, which is why the
            // substring starts at the directory length plus one. A picture stored under the base
            // directory prints as its relative name.
            if (referencePicture.startsWith(DataUtil.getBaseDirectory())) {
                String dirPath = DataUtil.getBaseDirectory();
                log.println("     Reference Picture: "
                        + referencePicture.substring(dirPath.length() + 1));
            } else {
                log.println("     Reference Picture: "
                        + referencePicture);
            }
        }
        String s = getObservedHydrographGageObject().getGageName();
        if (s != null && s.length() > 0) {
            log.println("     Observed Hydrograph Gage: " + s);
        }
        s = getObservedStageGageObject().getGageName();
        if (s != null && s.length() > 0) {
            log.println("     Observed Stage Gage: " + s);
        }
        s = getObservedSedimentGageObject().getGageName();
        if (s != null && s.length() > 0) {
            log.println("     Observed Sediment Gage: " + s);
        }
        s = getReferenceOutflowGageLink().getGageName();
        if (s != null && s.length() > 0) {
            log.println("     Reference Outflow Gage: " + s);
        }
        if (ratingTable != null) {
            ratingTable.writeTableName(log);
        }

        if (upstreamLink != null) {
            log.println("     Downstream: " + upstreamLink.getDownstreamName());
        }
    }

    /**
     * isFlagged returns the flagged state
     *
     */
    @JsonIgnore
    public boolean isFlagged() {
        return flagged;
    }

    /**
     * setFlagged modifies the flag state
     *
     * @param wave is a state value
     *
     */
    public void setFlagged(boolean wave) {
        flagged = wave;
    }

    public abstract ParameterValue getParameterValue(Parameter<?> key);

    public int setParameterValue(Parameter<?> parameter, String value) {
        int result = 0;
        // Only numeric parameters are parsed. Others are ignored and 0 is returned.
        if (parameter instanceof ModelParameter) {
            result = setParameterValue(parameter, new HecDouble(value));
        }

        return result;
    }

    public abstract int setParameterValue(Parameter<?> parameter, HecDouble value);

    public abstract void updateParameter(ModelParameter parameter, boolean eventFlag);

    /**
     * The method object of this element that holds the given parameter; an element without
     * method objects holds none.
     */
    public ParameterOwner getParameterOwner(ModelParameter parameter) {
        return null;
    }

    /**
     * Prepares the element and its series for a compute.
     */
    public void initializeElement() {

        // The project must be present, and seriesSet must already be assigned, because several
        // steps below write to it.
        setLastComputedTime(getProject().getComputedTime(getName()));

        // The compute element is replaced on every initialization.
        computeElement = ComputeElementFactory.create(this);

        // Simulated outflow series
        int c = getCategory();
        getOutflowSeries().setCategory(c);
        getOutflowSeries().setOutputFile(
                getRun().getOutputFile());
        // Results are written in the element's unit system, as the junction's local flow is.
        getOutflowSeries().setOutputUnitSystem(getUnitSystem());
        getCumulativeOutflowSeries().setOutputUnitSystem(getUnitSystem());
        getObservedFlowSeries().setOutputUnitSystem(getUnitSystem());
        getResidualFlowSeries().setOutputUnitSystem(getUnitSystem());
        getCumulativeObservedFlowSeries().setOutputUnitSystem(getUnitSystem());
        getComputedStageSeries().setOutputUnitSystem(getUnitSystem());
        getObservedStageGageObject().getObservedSeries().setOutputUnitSystem(getUnitSystem());
        getObservedStageGageObject().getResidualSeries().setOutputUnitSystem(getUnitSystem());
        getSeriesSet().setOutflowPathname(getOutflowSeries().getPathname());
        if (isRegulated()) {
            getUnregulatedOutflowSeries().setOutputUnitSystem(getUnitSystem());
            getUnregulatedStageSeries().setOutputUnitSystem(getUnitSystem());
            getCumulativeUnregulatedOutflowSeries().setOutputUnitSystem(getUnitSystem());
            getUnregulatedOutflowSeries().setCategory(c);
            getUnregulatedOutflowSeries().setOutputFile(
                    getRun().getOutputFile());
            getSeriesSet().setUnregulatedOutflowPathname(getUnregulatedOutflowSeries().getPathname());
        }

        // Observed data
        getObservedHydrographGageObject().setLoaded(false);
        getObservedStageGageObject().setLoaded(false);
        if (hasObservedSediment()) {
            getObservedSedimentGageObject().setLoaded(false);
        }

        initializeSeries();

        // Simulated stage series
        getComputedStageSeries().setOutputFile(
                getRun().getOutputFile());
        getUnregulatedStageSeries().setOutputFile(
                getRun().getOutputFile());

        // Cumulative outflow series
        getCumulativeOutflowSeries().setOutputFile(
                getRun().getOutputFile());
        getCumulativeUnregulatedOutflowSeries().setOutputFile(
                getRun().getOutputFile());

        if (blend != null) {
            blend.initialize();
        }
        // An element with a blend method (set by a forecast's blending) hands each computed step to it.
        computeListener = blend;
        continuing = false;

        if (hasSediment()) {
            // Simulated sediment series
            getSedimentSeries().setCategory(c);
            getSedimentSeries().setOutputFile(
                    getRun().getOutputFile());
            // Read back within the run, so in the element's unit system as the outflow is.
            getSedimentSeries().applyOutputUnitSystem(getUnitSystem());
            int size = getSedimentSeries().getElementCount();
            getSeriesSet().setClassCount(size);

            // Simulated volume series
            getSedimentVolumeSeries().setCategory(c);
            getSedimentVolumeSeries().setOutputFile(
                    getRun().getOutputFile());

            // Simulated bulk flow series
            getInflowSeries().setCategory(c);
            getInflowSeries().setOutputFile(
                    getRun().getOutputFile());
            getInflowSeries().setListener(getSeriesSet());
        }
    }

    /**
     * Sets the regulated flag when the regulation state is regulated
     */
    void resetRegulation() {
        // The regulated flag is only ever set here, never cleared.
        if (getRegulationState().equals(RegulationState.REGULATED)) {
            setRegulatedFlag(true);
        }
    }

    public ComputeElement getComputeElement() {
        if (computeElement != null) {
            return computeElement;
        } else {
            // Creation runs under this element's lock. initializeElement replaces the compute
            // element every time it runs.
            synchronized (this) {
                computeElement = ComputeElementFactory.create(this);
            }
            return computeElement;
        }
    }

    public void beforeCompute(TimeStep u_data) {
    }

    /**
     * The base part of one step's compute: the elements that flow into this one compute the step
     * first, and the step is kept for storeMeteorology.
     *
     * @return a negative status from an upstream element as it is, otherwise 0
     */
    public int compute(TimeStep step, boolean forecast) {
        currentStep = step;
        for (BasinElementType link : getLinks()) {
            int status = link.getUpstream().computeFlow(step, forecast);
            if (status < 0) {
                return status;
            }
        }
        return 0;
    }

    /**
     * Whether the step is the run's first period, whose start the element stores from its initial
     * conditions. A later part of a run split at a time (ProjectComputeRun, ForecastRun) continues
     * from the states and the start values the part before it left.
     */
    public boolean isRunStart(TimeStep step) {
        return step.getIndex() == 1 && !continuing;
    }

    /** A part of the run has been computed: a following part continues from its states. */
    void setContinuing() {
        continuing = true;
    }

    /** The step being computed, as compute kept it; null before the first step of a run. */
    public TimeStep getComputeStep() {
        return currentStep;
    }

    /**
     * Stores the meteorology of the step being computed: the run's meteorologic model brings this
     * element's entry up to that step. An element the model holds no entry for stores nothing.
     */
    protected void storeMeteorology() {
        Project2 run = getRun();
        MetModel meteorology = run == null ? null : run.getMeteorology();
        SubbasinMet entry = meteorology == null ? null : meteorology.getSubbasinMeteorology(getName());
        if (entry != null && currentStep != null) {
            entry.updateStep(currentStep);
        }
    }

    /** Whether the element has data a forecast can adjust (forecast parameters). */
    public boolean hasForecast() {
        return !getForecastParameters().isEmpty();
    }

    /**
     * Readies the routing of a period: the elements that flow into this one and are not computed
     * yet compute the period first (ComputedBasin.computeDownstream starts the same way).
     */
    protected void prepareRoute(TimeStep step) {
        for (BasinElementType link : getLinks()) {
            BasinElement2 upstream = link.getUpstream().getElement();
            if (!upstream.isComputed()) {
                upstream.compute(step);
            }
        }
    }

    /**
     * Readies the sediment of a period: the elements that flow into this one with sediment and
     * no sediment result for the period yet compute it first.
     */
    protected void prepareSediment(TimeStep step) {
        for (BasinElementType link : getLinks()) {
            BasinElement2 upstream = link.getUpstream().getElement();
            BasinDataType state = upstream.getSedimentState();
            if (upstream.isSedimentEnabled()
                    && BasinDataType.PERIOD_COMPUTED != state && BasinDataType.COMPUTED_NO_CHANGE != state) {
                upstream.compute(step);
            }
        }
    }

    /** The series the element's routed flow is written to: the one downstream elements read. */
    @JsonIgnore
    public SimulationTimeSeries getRoutedFlow() {
        return getDataSet();
    }

    /**
     * A compute is cancelled by interrupting the thread it runs on (the task's future is cancelled
     * with interruption); long loops ask here between steps.
     */
    public boolean isCanceled() {
        return Thread.currentThread().isInterrupted();
    }

    /** Stops the compute with a model exception when it has been cancelled. */
    public void checkForCancel() {
        if (isCanceled()) {
            throw new hms.model.ModelException2();
        }
    }

    /**
     * A new time step begins: nothing of it is computed yet, so the step's flow and sediment are
     * computed afresh when asked for.
     */
    public void resetStep() {
        setInflowComputed(false);
        setPreviousComputeStatus(getComputeStatus());
        setComputeStatus(BasinDataType.NOT_COMPUTED);
        setSedimentState(BasinDataType.NOT_COMPUTED);
    }

    /**
     * Readies the element for a new pass over the run (as BasinModel2.initializeElementStates
     * does); unless it starts from a snapshot, nothing of it counts as computed.
     */
    public void initialize(TimeStep step, boolean fromSnapshot) {
        initializeElement();
        if (!fromSnapshot) {
            setComputeStatus(BasinDataType.NOT_COMPUTED);
        }
    }

    /** Before a new run (an optimization trial): nothing of the element is computed. */
    public void resetState() {
        resetStep();
    }

    /** Starts the series set's summaries over for a new pass. */
    public void clearOutput() {
        if (seriesSet != null) {
            seriesSet.computeSeries(false);
        }
    }

    /** Sets the time step the element computes in (the per-step work stays with compute). */
    public void setTimeStep(TimeStep step) {
        currentStep = step;
    }

    /** The time of the element's stored results. */
    public void setResultTime(HecTime time) {
        setLastComputedTime(time);
    }

    /** The reach this element (a junction) flows into. */
    @JsonIgnore
    public BasinElement2 getReach() {
        return getDownstream();
    }

    /** Restores the compute state kept from the last committed compute. */
    protected void restoreState() {
        resetComputeStatus();
    }

    /** A run starts with nothing of the element computed. */
    void initializeRun() {
        currentStep = null;
        setComputeFlag(false);
        setComputeStatus(BasinDataType.NOT_COMPUTED);
        setPreviousComputeStatus(BasinDataType.NOT_COMPUTED);
        setSedimentState(BasinDataType.NOT_COMPUTED);
    }

    /** Readies the element's own parameters for a compute: those of its blend method. */
    public void initializeParameters() {
        if (blend != null) {
            blend.initialize();
        }
    }

    protected void runPostProcessing() {
        if (blend != null) {
            blend.reset();
        }
        // The cumulative series is built before any comparison that reads it.
        accumulateOutflow();
        // Compute the stage from the stage-flow table
        if (hasStageSeries()) {
            // computeStageFromTable throws when there is no table or it is not available, which
            // skips every later step here.
            computeStageFromTable();
        }
        // Get the observed outflow into the process
        String gageName = getObservedHydrographGageName();
        if (gageName != null && gageName.length() > 0) {
            // loadObservedHydrograph compares the gage with the outflow, and
            // applyObservedHydrograph then computes statistics, so they must run in this order.
            loadObservedHydrograph();
            applyObservedHydrograph();
        }

        // The reference gage is compared with the unregulated series only for regulated-flagged
        // elements.
        if (isRegulatedFlag()) {
            FlowGageComponent rfc = getReferenceOutflowGageLink();
            if (rfc.hasGage()) {
                Project mb = getProject();
                rfc.compare(mb, getUnregulatedOutflowSeries());
                rfc.computeStatistics(mb);
            }
        }

        // stage computed from table, do comparison next
        if (hasStageSeries()) {
            String name = getObservedStageGageName();
            if (name != null && name.length() > 0) {
                applyObservedStage();
                // The observed stage reaches the summary as the observed flow does (applyObservedHydrograph),
                // once: a subbasin compares it again in its own post-processing.
                getObservedStageGageObject().computeStatistics(getProject());
            }
        }

    }

    /**
     * Returns the time of the last compute
     *
     * @return a {@link HecTime} object.
     */
    protected HecTime getComputedTime() {
        return computedTime;
    }

    /**
     * Stores the time of the last compute
     *
     */
    public void setLastComputedTime(HecTime time) {
        computedTime = time;
    }

    /**
     * Validates the coordinates and the blend data
     *
     * @return the number of errors found
     */
    public int validate() {
        int status = 0;
        Object[] arguments = new Object[1];
        arguments[0] = getName();
        // Latitude coordinate range check
        CoordinateValue latExp = getLatitude();
        if (latExp.isSet()) {
            double val = latExp.getDegrees();
            // The bounds are inclusive. Each coordinate out of range adds one to the count, and
            // blend validation errors are added after that.
            if ((val < -90.0) || (val > 90.0)) {
                report(
                        40020,
                        arguments, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                status++;
            }

        }
        // Longitude coordinate range check
        CoordinateValue lngExp = getLongitude();
        if (lngExp.isSet()) {
            double val = lngExp.getDegrees();
            if ((val < -180.0) || (val > 180.0)) {
                report(
                        40021,
                        arguments, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                status++;
            }

        }

        if (getBlend() != null) {
            BlendModel blendModel = getBlend();
            status += blendModel.validate();
        }
        return status;
    }

    /**
     * Copies the committed status into the compute and previous statuses
     */
    protected void resetComputeStatus() {
        BasinDataType lastState = getCommittedStatus();
        setComputeStatus(lastState);
        setPreviousComputeStatus(lastState);
        setSedimentState(lastState);
    }

    /** The status of the element's sediment compute for the current period. */
    protected BasinDataType getSedimentState() {
        return sedimentStatus;
    }

    protected void setSedimentState(BasinDataType status) {
        this.sedimentStatus = status;
    }

    public abstract BasinDataType compute(TimeStep compute_time);

    abstract BasinDataType computeInternal(TimeStep compute_time);

    @Override
    public double getStartOutflow(Basin requester, TimeStep compute_time) {
        double val = -3.4028234663852886E38;
        // Only the element this element's upstreamLink leads to receives a value; any other
        // requester gets the missing-value marker. An unlinked element throws here, because
        // getUpstreamBasin returns null.
        if (this.getUpstreamBasin().equals(requester)) {
            val = this.getDataSet().getValueAt(compute_time);
        }
        return val;
    }

    public double getElementValue(Basin requester, TimeStep compute_time) {
        return getStartOutflow(requester, compute_time);
    }

    public double getElementRate(Basin requester, TimeStep compute_time) {
        return getEndOutflow(requester, compute_time);
    }

    @Override
    public double getEndOutflow(Basin requester, TimeStep compute_time) {
        // Same rule as getStartOutflow, applied to the end value of the step.
        double val = -3.4028234663852886E38;
        if (this.getUpstreamBasin().equals(requester)) {
            val = this.getDataSet().getValueAfter(compute_time);
        }
        return val;
    }

    protected BasinDataType getComputeStatus() {
        return computeStatus;
    }

    protected void setComputeStatus(BasinDataType status) {
        this.computeStatus = status;
    }

    protected BasinDataType getPreviousComputeStatus() {
        return previousComputeStatus;
    }

    protected void setPreviousComputeStatus(BasinDataType status) {
        this.previousComputeStatus = status;
    }

    @JsonIgnore
    public BasinDataType getCommittedStatus() {
        return committedStatus;
    }

    public void setCommittedStatus(BasinDataType status) {
        this.committedStatus = status;
    }

    /**
     * Recursion step for state analysis. Each node sets its compute status.
     *
     * @param processed names of the elements already evaluated
     *
     * @return the state of this element
     */
    protected BasinDataType computeState(Optional<SortedSet<String>> processed) {
        boolean acquired = false;
        try {
            // The semaphore has a single permit and is not reentrant, and computeRegulation uses
            // the same one. A cycle in the links would therefore block here when the walk returns
            // to this element.
            computeSemaphore.acquire();
            acquired = true;
            // The processed set keeps shared inputs from being evaluated twice; their committed
            // status is reused instead.
            if (processed.isPresent() && processed.get().contains(this.getName())) {
                return getCommittedStatus();
            }
            BasinDataType status = BasinDataType.COMPUTED_NO_CHANGE;
            List<BasinElementType> linkedList = getLinks();
            for (BasinElementType linked : linkedList) {
                final BasinElement2 ap = linked.getUpstream().getElement();
                BasinDataType astate = ap.computeState(processed);
                if (astate == BasinDataType.NOT_COMPUTED) {
                    status = BasinDataType.NOT_COMPUTED;
                    // Evaluation continues after the first input that needs a compute, so every
                    // input still gets its committed status stored.
                    continue;
                }

                HecTime xTime = ap.getComputedTime();
                HecTime yTime = getComputedTime();
                // An upstream element computed more recently requires a compute.
                if (xTime.isDefined() && yTime.isDefined() && xTime.greaterThan(yTime)) {
                    status = BasinDataType.NOT_COMPUTED;
                }

            }

            // The element's own checks run only when all inputs are current. It needs a compute if
            // it was never computed, was modified after its last compute, or has data newer than
            // that compute.
            if (status == BasinDataType.COMPUTED_NO_CHANGE) {
                HecTime zTime = getComputedTime();
                if (zTime.isDefined()) {
                    if (getLastModifiedTime().greaterThan(zTime)) {
                        status = BasinDataType.NOT_COMPUTED;
                    } else {
                        HecTime aTime = computeTime(zTime, false, Optional.empty());
                        if (aTime.greaterThan(zTime)) {
                            status = BasinDataType.NOT_COMPUTED;
                        }
                    }

                } else { // Computed time not defined
                    status = BasinDataType.NOT_COMPUTED;
                }
            }
            setCommittedStatus(status);
            if (processed.isPresent()) {
                processed.get().add(this.getName());
            }
            return status;
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
            // An interrupted wait is treated as needing a compute, and that state is stored.
            setCommittedStatus(BasinDataType.NOT_COMPUTED);
            return BasinDataType.NOT_COMPUTED;
        } finally {
            if (acquired) {
                computeSemaphore.release();
            }
        }
    }

    /**
     * Whether an upstream link at depth one comes from an element with an
     * erosion method, for sediment computations.
     *
     * @param depth is the distance from the root node
     * @return true if such a link exists
     */
    public boolean hasErosionUpstream(int depth) {
        // Only depth 1 can answer true, and only ErosionElement inputs whose method is neither
        // NONE nor UNSPECIFIED count.
        if (!hasSediment()
                || depth != 1) {
            return false;
        }
        for (BasinElementType link : getLinks()) {
            if (link.getUpstream() instanceof Subbasin) {
                ErosionMethodType cs = ((Subbasin) link.getUpstream()).getErosionMethod();
                if (!cs.equals(ErosionMethodType.NONE)
                        && !cs.equals(ErosionMethodType.UNSPECIFIED)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Computes the regulation state of the element from its upstream elements
     *
     * @return the regulation state for the element
     *
     */
    RegulationState computeRegulation(SortedSet<String> computed) {
        boolean acquired = false;
        try {
            computeSemaphore.acquire();
            acquired = true;
            if (computed.contains(this.getName())) {
                return getRegulationState();
            }
            RegulationState state = getRegulationState();

            // A stored REGULATED state is never lowered here. UNKNOWN becomes UNREGULATED unless
            // some input turns out to be regulated.
            if (state.equals(RegulationState.UNKNOWN)) {
                state = RegulationState.UNREGULATED;
            }
            // Diversion links count toward regulation, unlike the area sums.
            List<BasinElementType> linkedList = getLinks();
            // Regulated when any upstream element is regulated.
            for (BasinElementType linked : linkedList) {
                RegulationState aState
                        = linked.getUpstream().getElement().computeRegulation(computed);
                if (aState.equals(RegulationState.REGULATED)) {
                    state = RegulationState.REGULATED;
                }
            }

            setRegulationState(state);
            computed.add(this.getName());
            return state;
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
            // An interrupted wait returns UNKNOWN without storing it, so the next isRegulated call
            // computes again.
            return RegulationState.UNKNOWN;
        } finally {
            if (acquired) {
                computeSemaphore.release();
            }
        }
    }

    /**
     * Getter for element regulation state
     *
     * @return the regulation state
     *
     */
    public RegulationState getRegulationState() {
        return regulationState;
    }

    /**
     * Setter for the element regulation state
     *
     * @param regState
     *
     */
    private void setRegulationState(RegulationState regState) {
        regulationState = regState;
    }

    /**
     * Getter for regulated state flag
     *
     * @return regulated state flag
     *
     */
    public boolean isRegulatedFlag() {
        return regulatedFlag;
    }

    /**
     * Setter for the regulated state flag
     *
     * @param flag
     *
     */
    private void setRegulatedFlag(boolean flag) {
        regulatedFlag = flag;
    }

    /**
     * @return true if the upstream network is regulated, otherwise return
     * false
     *
     */
    public boolean isRegulated() {
        // With regulation turned off on the model, the answer is false whatever state is stored.
        if (!getModel().isRegulationEnabled()) {
            return false;
        }
        // Get the current status, if it is defined then report otherwise
        // compute before returning the result.
        RegulationState state = getRegulationState();
        if (state.equals(RegulationState.REGULATED)) {
            return true;
        }
        // Only UNKNOWN triggers a computation over the whole upstream network. A stored
        // UNREGULATED gives false without being checked again.
        if (state.equals(RegulationState.UNKNOWN)) {
            // Names in the visited set are ordered by DataUtil.nameOrdering.
            SortedSet<String> set = new TreeSet<String>(DataUtil.nameOrdering());
            computeRegulation(set);
            return getRegulationState().equals(RegulationState.REGULATED);
        }
        return false;
    }

    /**
     * Loads the observed data of the element.
     */
    protected void initializeSeries() {
        if (hasObservedHydrograph()) {
            loadHydrograph();
        }

        if (hasObservedStage()) {
            loadStage();
        }

        if (hasObservedSediment()) {
            loadObservedSediment();
        }

    }

    /**
     * Uses the current simulation discharge to build a cumulative series
     *
     */
    public synchronized void accumulateOutflow() {
        int status = 0;
        SimulationTimeSeries src;
        SimulationTimeSeries des;
        // A regulated-flagged element accumulates the unregulated series and all others accumulate
        // the regular outflow. The other cumulative series is not touched.
        if (isRegulatedFlag()) {
            src = getUnregulatedOutflowSeries();
            des = getCumulativeUnregulatedOutflowSeries();
        } else {
            src = getOutflowSeries();
            des = getCumulativeOutflowSeries();
        }

        des.setStorageType(2);
        des.setCategory(getCategory());
        des.setOutputFile(
                getRun().getOutputFile());
        // The run's output controls decide whether the cumulative outflow is written.
        des.setResultsManager(getRun().getResultsManager());
        int total = src.getValueCount();
        src.setDataMode(2);
        double sum = 0;
        double old = 0;
        int invalidCount = 0;
        int interval = src.getTimeSeries().interval();
        TimeStep date
                = TimeStep.first(getRun());
        LocalDateTime et = getRun().getEndTime().getLocalDateTime();
        LocalDateTime rt = getRun().getSpecification().getTimeSettings().getStartTime().getLocalDateTime();
        // Continue from the value already in the cumulative series
        if (des.getStartTime().isAfter(rt)) {
            old = des.getValueAt(date);
            // A missing start value in the cumulative series counts as an empty start, so the
            // marker is never added into the sum.
            if (old == -3.4028234663852886E38) {
                old = 0;
            }
        }
        // One cumulative value is written per step, at the step's end as the flows are, from the
        // first project step up to, but not including, the project end time; the start holds the
        // volume carried in.
        des.setValue(date, old);
        while (date.getDateTime().isBefore(et)) {
            double value = src.getValueAt(date);
            double pres = src.getValueAfter(date);
            // -3.4028234663852886E38 is treated as the missing-value marker. If either end of a
            // step is missing, that step stores the marker and counts as invalid.
            if (value != -3.4028234663852886E38
                    && pres != -3.4028234663852886E38) {
                // Trapezoidal volume of the interval
                double average = (value + pres) / 2.0 * 60.0 * interval / 1000.0;
                sum = old + average;
                old = sum;
            } else {
                // The running total in old is left as it was, so later valid steps carry on from
                // the last good total, not from zero or from the marker.
                sum = -3.4028234663852886E38;
                ++invalidCount;
            }
            des.setValueAfter(date, sum);
            date = date.next();
        }
        des.complete();
        // The warning fires only when the count of invalid steps reaches the number of source
        // values, for example when every step is missing.
        if (invalidCount >= total) {
            status = -2;
        }
        if (status != 0) {
            Object[] arguments = new Object[1];
            arguments[0] = getName();
            ErrorProcessor.notifyError(40027,
                    arguments, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }

    /**
     * Loads the observed hydrograph
     *
     */
    public synchronized int loadHydrograph() {
        Project dataModel = getProject();
        return getObservedHydrographGageObject().load(dataModel);
    }

    /**
     * Apply the observed hydrograph data
     *
     */
    public synchronized void applyObservedHydrograph() {
        if (!hasObservedHydrograph()) { // no gage
            return;
        }

        Project dataModel = getProject();
        getObservedHydrographGageObject().computeStatistics(dataModel);
        getObservedHydrographGageObject().setCumulativeSource(getRun());
    }

    /**
     * Compares the observed hydrograph with the computed outflow.
     *
     */
    protected int loadObservedHydrograph() {
        if (!hasObservedHydrograph()) { // no gage
            return -1;
        }

        Project dataModel = getProject();
        SimulationTimeSeries hydrograph = getOutflowSeries();
        return getObservedHydrographGageObject().compare(dataModel, hydrograph);
    }

    /**
     * Computes the stage series from the outflow with the stage-flow table.
     *
     * @return the status of the table computation
     */
    public int computeStageFromTable() {
        int status = 0;
        if (ratingTable != null) {
            // An unavailable table is reported and stage is marked unmodified, then the compute is
            // aborted with ModelException2.
            if (!ratingTable.isValid()) {
                Object[] arguments = new Object[2];
                arguments[0] = stageFlowTableName;
                arguments[1] = getName();
                ErrorProcessor.notifyError(
                        40016,
                        arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                setStageModified(false);
                throw new ModelException2(
                        ErrorProcessor.getMessage(
                                40016,
                                arguments));
            }

            HecDoubleArray sfDischarge = new HecDoubleArray();
            // The number of stages equals the number of outflow values read, which is zero when
            // the read fails.
            readOutflow(sfDischarge);
            int count = sfDischarge.numberElements();
            double[] inflows = sfDischarge.getDoubleArray();
            double[] stages = new double[count];
            // The outflow is stored in the element's unit system and the table is read in SI.
            if (getUnitSystem() == 1) {
                HecDataConversion.convertDoubleUnits(inflows, count, 220, 120);
            }

            status = ratingTable.computeValues(count, inflows, stages);
            if (status == 0) {
                // A regulated element receives its stages in the unregulated stage series, through
                // getStageSeries.
                SimulationTimeSeries dStage = getStageSeries();
                dStage.setStorageType(getCategory());
                dStage.setCategory(getCategory());
                dStage.setOutputFile(
                        getRun().getOutputFile());
                dStage.setValues(stages);
                dStage.complete();
                setStageModified(true);
                try {
                    // A part of the compute after its start (a forecast's part after the forecast time) adds
                    // its stages, but the first, handed on by the part before it, to that part's statistics,
                    // as the flows accumulate across the parts.
                    if (dStage.getStartTime().isAfter(getRun().getSpecification().getTimeSettings().getStartTime().getLocalDateTime())) {
                        getSeriesSet().setStage(java.util.Arrays.copyOfRange(stages, 1, count), isRegulatedFlag());
                    } else {
                        getSeriesSet().setStageStatistics(dStage.getStatistics(), isRegulatedFlag());
                    }
                    getSeriesSet().setStagePathname(dStage.getPathname());
                } catch (NullPointerException ex) {
                    logger.log(Level.WARNING, ex, ex::getMessage);
                }

            }

            return status;
        }
        // Reached only when there is no table holder. The element is reported and the compute is
        // aborted.
        Object[] arguments = new Object[1];
        arguments[0] = getName();
        ErrorProcessor.notifyError(
                40010, arguments,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        setStageModified(false);
        throw new ModelException2(
                ErrorProcessor.getMessage(
                        40010,
                        arguments));
    }

    /**
     * @param b
     */
    private void setStageModified(boolean b) {
        tableModified = b;
    }

    /**
     * Loads the observed stage series
     *
     */
    public int loadStage() {
        Project dataModel = getProject();
        return getObservedStageGageObject().load(dataModel);
    }

    /**
     * Compares the observed stage with the computed stage.
     *
     * @return the comparison status, -1 without observed stage
     */
    protected int applyObservedStage() {
        int status = 0;

        if (!hasObservedStage()) { // no gage
            return -1;
        }
        Project dataModel = getProject();
        SimulationTimeSeries stage = getComputedStageSeries();
        status = getObservedStageGageObject().compare(dataModel, stage);
        return status;
    }

    /**
     * Loads the observed sediment series unless the gage is already defined.
     *
     * @return the load status
     */
    public int loadObservedSediment() {
        // A gage that is already defined is not read again, and 0 is returned.
        if (isSedimentGageDefined()) {
            return 0;
        }
        Project dataModel = getProject();
        return getObservedSedimentGageObject().load(dataModel);
    }

    /**
     * Compares the observed sediment data with the computed sediment load.
     */
    protected int applyObservedSediment() {
        int status = 0;

        if (!hasObservedSediment()) { // no gage
            return -1;
        }

        Project dataModel = getProject();
        SimulationTimeSeries cs = getSedimentSeries().getSeries();

        status = getObservedSedimentGageObject()
                .compare(dataModel, cs);
        return status;
    }

    /**
     * Inverse of the volume per unit depth over the total drainage area.
     *
     * @param unitSystem 1 for English units (inches over square miles),
     * otherwise metric (millimeters over square kilometers)
     *
     */
    public double getDepthConversion(int unitSystem) {

        double value;

        if (unitSystem == 1) {
            // For English units, the total area in square miles times 27,878,400 square feet per
            // square mile, divided by 12 inches per foot, gives cubic feet per inch of depth. One
            // square mile gives 2,323,200, so the method returns about 4.30e-7.
            value = getTotalArea().getEnglishValue().value() * 2.78784E07 / 12.0;
        } else {
            // For metric units, square kilometers times 1E06 square meters, divided by 1000
            // millimeters per meter, gives cubic meters per millimeter of depth. One square
            // kilometer gives 1000, so the method returns 0.001.
            value = getTotalArea().getMetricValue().value() * 1E06 / 1000.0;
        }
        // A total area below 1e-06, zero included, gives a result of -1.0 rather than a division
        // by zero, so callers must read a negative result as no usable area.
        if (value < 1e-06) {
            value = -1.0;
        }

        return 1.0 / value;
    }

    private void setEnabledNotify(boolean flag) {
        touchModifiedTime();

        // Notify the listener that we have changed.
        List<BasinEditorBase> list;
        synchronized (listeners) {
            list = new ArrayList<BasinEditorBase>(listeners);
        }

        Stream<BasinEditorBase> stream = list.stream();
        Stream<ComponentEventAdapter> mapped = stream
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast);
        mapped.forEach(adapter -> adapter.setComputationPoint(flag));
    }

    /**
     * Notifies the listeners of a changed parameter.
     *
     * @param source
     */
    public void notifyParameterChanged(Parameter<?> source) {
        touchModifiedTime();
        // Notify the listener that we have changed.
        List<BasinEditorBase> list;
        synchronized (listeners) {
            list = new ArrayList<BasinEditorBase>(listeners);
        }

        for (BasinEditorBase be : list) {
            be.onEvent(source);
        }
    }

    /** Listener invocation for a changed area */
    protected void notifyAreaChanged() {
        touchModifiedTime();

        // Notify the listener that we have changed.
        List<BasinEditorBase> list;
        synchronized (listeners) {
            list = new ArrayList<BasinEditorBase>(listeners);
        }

        ParameterValue uncertain = new ParameterValue(area);

        Stream<BasinEditorBase> stream = list.stream();
        Stream<ComponentEventAdapter> mapped = stream.filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast);
        mapped.forEach(adapter -> adapter.onParameterValue(uncertain));
        // The model is told after the listeners.
        model.elementAreaChanged(this);
    }

    void notifyReferenceFlowUpdate() {
        touchModifiedTime();

        // Notify the listener that we have changed.
        List<BasinEditorBase> list;
        synchronized (listeners) {
            list = new ArrayList<BasinEditorBase>(listeners);
        }

        Stream<BasinEditorBase> stream = list.stream();
        Stream<ComponentEventAdapter> mapped = stream.filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast);
        mapped.forEach(adapter -> adapter.onRefresh());
    }

    @Override
    public void notifyLinksChanged(List<BasinElementType> list) {
        touchModifiedTime();

        // Notify the listener that we have changed.
        List<BasinEditorBase> relations;
        synchronized (listeners) {
            relations = new ArrayList<BasinEditorBase>(listeners);
        }

        Stream<BasinEditorBase> stream = relations.stream();
        Stream<ComponentEventAdapter> mapped = stream.filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast);
        mapped.forEach(adapter -> adapter.onElementsChanged(list));
    }

    @Override
    public void notifyLinkAdded(BasinElementType add) {
        touchModifiedTime();

        List<BasinEditorBase> relations;
        synchronized (listeners) {
            relations = new ArrayList<BasinEditorBase>(listeners);
        }

        Stream<BasinEditorBase> stream = relations.stream();
        Stream<ComponentEventAdapter> mapped = stream.filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast);
        mapped.forEach(adapter -> adapter.onElement(add));
    }

    protected void notifyEntry(DiversionLink entry) {
        touchModifiedTime();

        // Notify the listener that we have changed.
        List<BasinEditorBase> list;
        synchronized (listeners) {
            list = new ArrayList<BasinEditorBase>(listeners);
        }

        Stream<BasinEditorBase> stream = list.stream();
        Stream<ComponentEventAdapter> mapped = stream.filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast);
        mapped.forEach(adapter -> adapter.onEntry(entry));
    }

    /**
     * Listener invocation for a changed stage-flow table
     */
    protected void notifyStageFlowTableChanged() {
        touchModifiedTime();

        // Notify the listener that we have changed.
        List<BasinEditorBase> list;
        synchronized (listeners) {
            list = new ArrayList<BasinEditorBase>(listeners);
        }

        Stream<BasinEditorBase> stream = list.stream();
        Stream<ComponentEventAdapter> mapped = stream.filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast);

        mapped.forEach(adapter -> adapter.ratingTableChanged(ratingTable));
    }

    /** Listener invocation for a changed reference flow or label */
    protected void notifyReferenceFlowChanged() {
        touchModifiedTime();

        // Notify the listener that we have changed.
        List<BasinEditorBase> list;
        synchronized (listeners) {
            list = new ArrayList<BasinEditorBase>(listeners);
        }

        Stream<BasinEditorBase> stream = list.stream();
        Stream<ComponentEventAdapter> mapped = stream.filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast);
        mapped.forEach(adapter -> adapter.referenceFlowChanged(referenceFlow, referenceFlowLabel));

    }

    /** Listener invocation for a changed reference picture */
    protected void notifyReferencePictureChanged() {
        touchModifiedTime();

        // Notify the listener that we have changed.
        List<BasinEditorBase> list;
        synchronized (listeners) {
            list = new ArrayList<BasinEditorBase>(listeners);
        }

        Stream<BasinEditorBase> stream = list.stream();
        Stream<ComponentEventAdapter> mapped = stream.filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast);
        mapped.forEach(adapter -> adapter.referencePictureChanged(referencePicture));
    }

    public void notifyChanged() {
    }

    //
    // Gage reference management
    //
    public int renameGage(String oldGageName,
                 String newGageName, GageType type) {

        int i = 0;
        // Returns the number of references renamed. A flow gage rename covers both the observed
        // hydrograph and the reference outflow gage.
        if (type.equals(GageType.FLOW_GAGE)) {
            // Change the reference name
            if (DataUtil.nameComparator().equals(
                    oldGageName, getObservedHydrographGageName())) {
                setObservedHydrographGage(newGageName);
                ++i;
            }
            if (DataUtil.nameComparator().equals(
                    oldGageName, getReferenceOutflowGageName())) {
                setReferenceOutflowGage(newGageName);
                ++i;
            }
        } else if (type.equals(GageType.STAGE_GAGE)) { // Change the reference name
            if (DataUtil.nameComparator().equals(
                    oldGageName, getObservedStageGageName())) {
                setObservedStageGage(newGageName);
                ++i;
            }
        } else {
            if (type.equals(GageType.SEDIMENT_LOAD)) {
                if (DataUtil.nameComparator().equals(
                        oldGageName, getObservedSedimentGageName())) {
                    setObservedSedimentGage(newGageName);
                    ++i;
                }
            }
        }

        return i;
    }

    public int removeGage(String name, GageType type) {
        int i = 0;
        if (type.equals(GageType.FLOW_GAGE)) {
            // Clear the reference name
            if (DataUtil.nameComparator().equals(
                    name, getObservedHydrographGageName())) {
                // A reference is cleared by setting an empty name, and the count of cleared
                // references is returned.
                setObservedHydrographGage("");
                ++i;
            }
            if (DataUtil.nameComparator().equals(
                    name, getReferenceOutflowGageName())) {
                setReferenceOutflowGage("");
                ++i;
            }
        } else if (type.equals(GageType.STAGE_GAGE)) { // Clear the reference name
            if (DataUtil.nameComparator().equals(name, getObservedStageGageName())) {
                setObservedStageGage("");
                ++i;
            }
        } else {
            if (type.equals(GageType.SEDIMENT_LOAD)) {
                if (DataUtil.nameComparator().equals(
                        name, getObservedSedimentGageName())) {
                    setObservedSedimentGage("");
                    ++i;
                }
            }
        }

        return i;
    }

    //
    // Grid reference management
    //
    public int renameGrid(String oldCropGridName,
                 String newCropGridName, DataType dt) {
        return 0;
    }

    public int removeGrid(String cropGridName, DataType type) {
        return 0;
    }

    //
    // Paired data reference management
    //
    public int renamePairedData(String oldTableName,
                 String newTableName, PairedDataType type) {
        int i = 0;
        if ((type.equals(PairedDataType.STAGE_FLOW_TABLE))
                && DataUtil.nameComparator().equals(
                        oldTableName, getStageFlowTableName())) {
            setStageFlowTableName(newTableName);
            ++i;
        }

        return i;
    }

    public int removePairedData(String tableName, PairedDataType type) {
        int i = 0;
        if ((type.equals(PairedDataType.STAGE_FLOW_TABLE))
                && DataUtil.nameComparator().equals(
                        tableName, getStageFlowTableName())) {
            setStageFlowTableName("");
            ++i;
        }

        return i;
    }

    /**
     * Provides method parameters for blended methods
     *
     * @param method
     * @return the parameters of the blend model for a blending method
     */
    @JsonIgnore
    public List<ModelParameter> getMethodParameters(
            ModelMethod method) {
        List<ModelParameter> results = new ArrayList<>();
        if (method.getCategory().equals(MethodCategory.BLENDING)) {
            BlendModel model = getBlend();
            if (model != null) {
                results.addAll(model.listParameters(method));
            }
        }
        return results;
    }

    /**
     * Assembles all of the blend parameters for the element
     *
     * @return a list of blend parameters
     *
     */
    @JsonIgnore
    public List<ModelParameter> getBlendParameters() {
        List<ModelParameter> results = new ArrayList<ModelParameter>();
        BlendModel model = getBlend();
        if (model != null) {
            results.addAll(model.getAllParameters());
        }
        return results;
    }

    @JsonIgnore
    public List<Parameter<?>> getParameters() {
        return new ArrayList<Parameter<?>>();
    }

    @JsonIgnore
    public List<ModelParameter> getModelParameters() {
        return new ArrayList<ModelParameter>();
    }

    /** The parameters the element's own data supplies; the base element has none. */
    @JsonIgnore
    public List<Parameter<?>> getParameterSources() {
        return new ArrayList<Parameter<?>>();
    }

    /** The parameters a forecast may adjust; the base element has none. */
    @JsonIgnore
    public List<ModelParameter> getForecastParameters() {
        return new ArrayList<ModelParameter>();
    }

    /** A slider for the parameter, labelled with its label and moving between its bounds. */
    public Slider getSlider(ModelParameter parameter) {
        return new Slider(parameter.getLabel(), getBounds(parameter));
    }

    /**
     * Accessor method for obtaining the bounds of model parameters
     *
     * @param parameter is the parameter of interest
     * @return the bounds associated with this parameter
     */
    public ParameterBounds getBounds(ModelParameter parameter) {
        ParameterValue pd = getParameterValue((Parameter) parameter);
        ParameterBounds result
                = new ParameterBounds(pd);
        return result;
    }

    public ParameterConstraint getConstraint(ModelParameter parameter) {
        return null;
    }

    public boolean hasMapFeature() {
        return BasinFileLocator.hasFeatureNamed(model, getName());
    }

    @JsonIgnore
    public Geometry getGeometry() {
        return model.getMapProperties().getGeometry(getName(),
                getElementType());
    }

    @Override
    public List<Basin> getChildren() {
        // An immutable list holding only this element.
        return List.of(this);
    }

    /**
     * Adds the elements linked upstream of this element to the set; see collectLinked.
     */
    public void collectInto(Set<BasinElement2> search, boolean downstream, boolean findDisabled) {
        collectLinked(search, downstream, findDisabled);
    }

    /**
     * Whether the named element is this element or one upstream of it (see containsElement): an
     * element that cannot be offered as its downstream.
     */
    public boolean isLinkedTo(String name) {
        return containsElement(name);
    }

    public HmsTimeSeries getSeries(SeriesType type) {
        return findSeries(type);
    }

    public HmsTimeSeries getTimeSeries(SeriesType type) {
        return findSeries(type);
    }

    /** The links of the elements flowing into this element. */
    @JsonIgnore
    public List<BasinElementType> getInflowLinks() {
        return getLinks();
    }

    /** The element this element flows into, or null. */
    @JsonIgnore
    public BasinElement2 getDownstream() {
        return getUpstreamElement();
    }

    @JsonIgnore
    public Basin getDownstreamElement() {
        return getUpstreamBasin();
    }

    @JsonIgnore
    public Basin getOutflowTarget() {
        return getUpstreamBasin();
    }

    /** The nodes computed for this element; an element without a mesh computes as itself alone. */
    @JsonIgnore
    public List<Basin> getComputeNodes() {
        List<Basin> nodes = new ArrayList<>();
        nodes.add(this);
        return nodes;
    }

    /** Whether the element routes its flow over a surface; a plain element does not. */
    boolean hasSurfaceRouting() {
        return false;
    }

    /** Whether the element routes its flow through a channel of its own; a plain element does not. */
    public boolean hasChannelRouting() {
        return false;
    }

    /** The elements this element flows out to: its one downstream target, if it has one. */
    @JsonIgnore
    public List<Basin> getOutlets() {
        List<Basin> outlets = new ArrayList<>();
        Basin target = getOutflowTarget();
        if (target != null) {
            outlets.add(target);
        }
        return outlets;
    }

    @Override
    public int attachLink(BasinElementType link) {
        return setUpstreamLink(link);
    }

    @Override
    public int detachLink(BasinElementType link) {
        return disconnect(link);
    }

    /**
     * Drops a link leaving this element; elements with links of their own kind take those first.
     */
    public int disconnect(BasinElementType link) {
        return removeUpstreamLink(link);
    }

    /** Drops a diversion link leaving this element; only a diversion holds one of its own. */
    public int removeDiversionLink(DiversionLink link) {
        return disconnect(link);
    }

    @Override
    public int findLinkIndex(BasinElementType link) {
        return addLink(link);
    }

    @Override
    @JsonIgnore
    public BasinElement2 getOwner() {
        return getUpstreamElement();
    }

    @Override
    public int computeStep(TimeStep step, boolean needsTerminal) {
        return computeFlow(step, needsTerminal);
    }

    @Override
    public int applyRecord(DiversionLink record) {
        return addEntry(record);
    }

    @Override
    public int connectTo(Basin other, boolean reset) {
        return addParent(other, reset);
    }

    @Override
    public int linkTo(Basin other, boolean reset) {
        return addChild(other, reset);
    }

    @Override
    public int distanceTo(Basin other) {
        return removeChild(other);
    }

    @Override
    public boolean matchesName(String name) {
        return containsElement(name);
    }

    @Override
    public boolean isUpstreamOf(Basin other) {
        return canLinkChild(other);
    }

    @Override
    public void setLinks(List<BasinElementType> list) {
        notifyLinksChanged(list);
    }

    @Override
    public double getInflow(Basin other, TimeStep step) {
        return getStartOutflow(other, step);
    }

    @Override
    public double getOutflow(Basin other, TimeStep step) {
        return getEndOutflow(other, step);
    }

    @Override
    @JsonIgnore
    public DivertedSedimentSeries getKind() {
        return getSedimentSeriesSafe();
    }

    @Override
    public boolean needsRecompute() {
        return isChanged();
    }

    @Override
    public int compareTo(Object o) {
        // The argument must be a BasinElement2, or the cast throws ClassCastException. Order
        // follows DataUtil.nameComparator, which sorted sets of elements rely on.
        return compareByName((BasinElement2) o);
    }

}
