package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import hms.model.basin.BasinElement2;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.summary.StatisticMeasure;
import hms.model.data.summary.StatisticType;
import hms.model.project.ElementType;

/**
 * The Reach result.
 */
public class ReachState extends SimulationResult {

    /**
     * Constructor.
     *
     * @param store parent store.
     * @param element reach element.
     * @param suffix the suffix.
     */
    ReachState(ElementStateStore store, BasinElement2 element, String suffix) {
        super(store, element, suffix);
    }

    /**
     * Constructor.
     *
     * @param parent parent store for record.
     * @param name element name.
     * @param description element description.
     */
    ReachState(ElementStateStore parent, String name, String description) {
        super(parent, name, ElementType.REACH, description);
    }

    @Override
    public ElementType getProjectType() {
        return ElementType.REACH;
    } // end of 'getProjectType'

    @Override
    public TimeSeriesBuffer buildSummary() {

        // Summary fields keep their defaults when there are no elements or a statistic is missing;
        // each block below fills only the measures that getMeasure returns.
        ReachResult summary = new ReachResult();

        //Populate base-class attributes
        super.populateResult(summary);

        // Populate the attributes of this class.
        if ((getElements() == null) || (getElements().size() < 1))
            return summary;

        StatisticMeasure measure;
        StatisticType type;

        type = StatisticType.INFLOW_MAXIMUM;
        measure = getMeasure(type);
        if (measure != null) {
            // The cast requires INFLOW_MAXIMUM measures to hold an HecDouble; a measure of another
            // type here throws ClassCastException.
            HecDouble value = (HecDouble) measure.getValue();
            summary.maxInflow.set(value);
            // Precision is read from the current model each time a summary is built, so summaries
            // follow the model's flow precision setting.
            summary.maxInflow.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
        } // end of if

        type = StatisticType.INFLOW_MAXIMUM_TIME;
        measure = getMeasure(type);
        if (measure != null) {
            // Time statistics carry no precision; only the value is copied.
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
            // Scaling happens before set, so the summary holds the scaled figure; for example
            // 2.5E6 becomes 2500.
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

        type = StatisticType.CHANNELLOSS_VOLUME;
        measure = getMeasure(type);
        if (measure != null) {
            HecDouble value = (HecDouble) measure.getValue();
            // scale the volume to thousands for unit system 2;
            if (getUnitSystem() == 2)
                value.divide(1E3);
            // Channel loss volume follows the same scaling as inflow volume; depth below is never
            // scaled.
            summary.channelLossVolume.set(value);
            summary.channelLossVolume.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
        } // end of if

        type = StatisticType.CHANNELLOSS_DEPTH;
        measure = getMeasure(type);
        if (measure != null) {
            HecDouble value = (HecDouble) measure.getValue();
            summary.channelLossDepth.set(value);
            summary.channelLossDepth.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
        } // end of if
        return summary;
    } // end of 'buildSummary'

    /**
     * Get the channel loss time series for this project element.
     *
     * @return element data
     */
    public ChannelLossSeries getChannelLossSeries() {

        // The builder is created empty; when no channel loss series is found, the built object
        // still exists but holds no losses.
        ChannelLossSeriesBuilder builder = new ChannelLossSeriesBuilder();

        // Fill the base-class attributes.
        this.fillSeriesBuilder(builder);

        // Fill the parent attributes.
        this.fillElementBuilder(builder);

        // Get local variables.
        String fPart = this.getFPart();
        SeriesType type = SeriesType.create(SeriesKind.CHANNEL_LOSS);
        HmsTimeSeries series = this.findSeries(type);

        // Copy the channel loss data.
        if (series != null) {

            // fix the F part.
            series.setFPart(fPart);

            // Values and times are read into separate arrays and paired by index in
            // putChannelLosses.
            HecDoubleArray values = new HecDoubleArray();
            series.getData(values);

            HecTimeArray times = new HecTimeArray();
            series.getTimes(times);

            builder.putChannelLosses(times, values);
        } // end of if

        // Build data object.
        ChannelLossSeries data = builder.buildChannelLossSeries();

        // Return results.
        return data;
    } // end of 'getChannelLossSeries'
}
