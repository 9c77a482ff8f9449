package hms.cache;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;

import hms.model.basin.BasinElement2;
import hms.model.basin.Reservoir;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.summary.StatisticMeasure;
import hms.model.data.summary.StatisticType;
import hms.model.project.ElementType;

import org.jdom.Element;

/**
 * The reservoir result.
 */
public class ReservoirResult extends SimulationResult {

    /**
     * Never null: setObservedGage maps null to the empty string, which means no gage.
     */
    private String observedGage;

    /**
     * Constructor.
     *
     * @param store parent store.
     * @param element element.
     * @param suffix the suffix.
     */
    ReservoirResult(ElementStateStore store, BasinElement2 element, String suffix) {
        super(store, element, suffix);
        // The cast requires the element to be a Reservoir; any other element type throws
        // ClassCastException.
        this.setObservedGage(((Reservoir) element).getRouteElement().getObservedGage());
    } // end of (constructor)

    /**
     * Constructor.
     *
     * @param parent parent store for this element.
     * @param name reservoir name.
     * @param description reservoir description.
     */
    ReservoirResult(ElementStateStore parent, String name, String description) {
        super(parent, name, ElementType.RESERVOIR, description);
        // Records created by name start with no gage until readContent or updateElement sets one.
        this.setObservedGage("");
    } // end of (constructor)

    @Override
    public ElementType getProjectType() {
        return ElementType.RESERVOIR;
    } // end of 'getProjectType'

    /**
     * @return the observedGage
     */
    private String getObservedGage() {
        return this.observedGage;
    } // end of 'getObservedGage'

    /**
     * @param observedGage the observedGage to set
     */
    private void setObservedGage(String observedGage) {
        if (observedGage == null)
            this.observedGage = "";
        else
            this.observedGage = observedGage;
    } // end of 'setObservedGage'

    /** The observed pool elevation summary, naming the gage the reservoir was compared with. */
    @Override
    public PoolElevSummary getPoolElevSummary() {
        PoolElevSummary summary = super.getPoolElevSummary();
        summary.gageId = this.getObservedGage();
        return summary;
    } // end of 'getPoolElevSummary'

    @Override
    protected void updateElement(BasinElement2 element, HecTime time) {
        // The base-class update runs first; only then is the gage refreshed from the element.
        super.updateElement(element, time);

        // Make the observed pool elevation gage current.
        this.setObservedGage(((Reservoir) element).getRouteElement().getObservedGage());
    } // end of 'updateElement'

    @Override
    protected void writeContent(Element content) {
        // Get local variables.

        String gage = this.getObservedGage();

        // Only write the gage when one is set.
        if (gage.length() > 0) {
            // The element is written only for a non-empty gage, so a missing child on read means
            // no gage was saved.
            Element e_observed = new Element("ObservedPoolElevationGage");
            e_observed.setAttribute("name", gage);
            content.addContent(e_observed);
        } // end of if

        // Give base-class a chance to serialze too.
        super.writeContent(content);
    } // end of 'writeContent'

    @Override
    protected void readContent(Element content) {
        // Get the observed pool elevation gage name.

        Element e_observed = content.getChild("ObservedPoolElevationGage");

        // A missing child leaves the gage unchanged; a child without a name attribute clears it,
        // since getAttributeValue returns null and the setter turns that into the empty string.
        if (e_observed != null)
            this.setObservedGage(e_observed.getAttributeValue("name"));

        // Give base-class a chance to process content too.
        super.readContent(content);
    } // end of 'readContent'

    @Override
    public TimeSeriesBuffer buildSummary() {
        // Same pattern as the reach summary; storage maximum is a volume and is scaled like inflow
        // volume.
        ReservoirSummary summary = new ReservoirSummary();
        //Populate base-class attributes
        super.populateResult(summary);

        // Populate the stat attributes
        if ((getElements() == null) || (getElements().size() < 1))
            return summary;

        StatisticMeasure measure;
        StatisticType type;

        type = StatisticType.INFLOW_MAXIMUM;
        measure = getMeasure(type);
        if (measure != null) {
            HecDouble value = (HecDouble) measure.getValue();
            summary.maxInflow.set(value);
            summary.maxInflow.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
        } // end of if

        type = StatisticType.INFLOW_MAXIMUM_TIME;
        measure = getMeasure(type);
        if (measure != null) {
            HecTime value = (HecTime) measure.getValue();
            summary.maxInflowTime.set(value);
        } // end of if

        type = StatisticType.INFLOW_MINIMUM;
        measure = getMeasure(type);
        if (measure != null) {
            HecDouble value = (HecDouble) measure.getValue();
            summary.minInflow.set(value);
            summary.minInflow.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
        } // end of if

        type = StatisticType.INFLOW_MINIMUM_TIME;
        measure = getMeasure(type);
        if (measure != null) {
            HecTime value = (HecTime) measure.getValue();
            summary.minInflowTime.set(value);
        } // end of if

        type = StatisticType.INFLOW_VOLUME;
        measure = getMeasure(type);
        if (measure != null) {
            HecDouble value = (HecDouble) measure.getValue();
            // scale the volume to thousands for unit system 2;
            if (getUnitSystem() == 2)
                value.divide(1E3);
            summary.inflowVolume.set(value);
            summary.inflowVolume.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
        } // end of if

        type = StatisticType.INFLOW_DEPTH;
        measure = getMeasure(type);
        if (measure != null) {
            HecDouble value = (HecDouble) measure.getValue();
            summary.inflowDepth.set(value);
            summary.inflowDepth.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
        } // end of if

        type = StatisticType.STORAGE_MAXIMUM;
        measure = getMeasure(type);
        if (measure != null) {
            HecDouble value = (HecDouble) measure.getValue();
            // scale the volume to thousands for unit system 2;
            if (getUnitSystem() == 2)
                value.divide(1E3);
            // For example a storage of 1.2E6 is stored as 1200 under unit system 2.
            summary.storageMaximum.set(value);
            summary.storageMaximum.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
        } // end of if

        type = StatisticType.POOL_ELEVATION_MAXIMUM;
        measure = getMeasure(type);
        if (measure != null) {
            HecDouble value = (HecDouble) measure.getValue();
            summary.poolElevationMaximum.set(value);
            // Elevation uses elevation precision and is never scaled.
            summary.poolElevationMaximum.setPrecision(ProjectDataRegistry.getSettings().getElevationPrecision());
        } // end of if

        return summary;
    } // end of 'buildSummary'

    /**
     * Get the reservoir data.
     *
     * @return element data
     */
    public ReservoirSeries getReservoirSeries() {

        // Storage and elevation are read through a TimeSeriesContainer and converted to the run's
        // unit system; observed elevations are copied without that conversion.
        ReservoirSeriesBuilder builder = new ReservoirSeriesBuilder();

        // Get local variables.
        SeriesType type;
        TimeSeriesContainer container;

        String fPart = this.getFPart();

        type = SeriesType.create(SeriesKind.STORAGE);
        HmsTimeSeries series = this.findSeries(type);
        if (series != null) {
            series.setFPart(fPart);
            container = new TimeSeriesContainer();
            series.read(container, false);
            HecDataConversion.convertUnits(container, getUnitSystem());
            // putStorages replaces any storages already in the builder.
            builder.putStorages(container.getTimes(), new HecDoubleArray(container.getValues()));

        } // end of if

        type = SeriesType.create(SeriesKind.RESERVOIR_ELEVATION);
        series = this.findSeries(type);
        if (series != null) {
            series.setFPart(fPart);
            container = new TimeSeriesContainer();
            series.read(container, false);
            HecDataConversion.convertUnits(container, getUnitSystem());
            builder.putPoolElevations(container.getTimes(), new HecDoubleArray(container.getValues()));
        } // end of if

        // Check for observed elevation series data.
        this.loadObservedElevations(builder);

        // Fill the parent attributes.
        this.fillSeriesBuilder(builder);

        // Fill the parent attributes.
        this.fillElementBuilder(builder);

        // Build data object.
        ReservoirSeries data = builder.buildReservoirSeries();

        // Return results.
        return data;
    } // end of 'getReservoirSeries'

    /**
     * Public so callers can add observed elevations to their own builder; with no observed series
     * the builder's observed map is left unchanged.
     */
    public void loadObservedElevations(ReservoirSeriesBuilder builder) {
        SeriesType type = SeriesType.create(SeriesKind.OBSERVED_RESERVOIR_ELEVATION);
        HmsTimeSeries series = this.findSeries(type);
        if (series != null) {
            HecTimeArray times = new HecTimeArray();
            series.getTimes(times);

            HecDoubleArray values = new HecDoubleArray();
            series.getData(values);

            builder.putObservedElevations(times, values);
            // After this the observed values are held only in the builder's map.
            series.clear(); // no longer needed
        } // end of if
    } // end of 'loadObservedElevations'

} // end of 'ReservoirResult'
