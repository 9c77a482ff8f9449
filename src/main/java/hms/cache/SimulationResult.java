package hms.cache;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import hms.model.ProgramSettings;
import hms.model.basin.BasinElement2;
import hms.model.basin.TimeValueSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesFilter;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.summary.StatisticMeasure;
import hms.model.data.summary.StatisticType;
import hms.model.project.ElementType;

import hec.io.TimeSeriesContainer;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Cached results of one element of a compute: the summary statistics the element reported,
 * the time it was computed and the unit system of the values. Each element type has its own
 * subclass, which turns the statistics into its display buffer. Stored in the store's file as
 * a "BasinElement" node.
 */
public abstract class SimulationResult {

  private final ElementStateStore store;
  private final String name;
  private final ElementType type;
  private final String description;
  private final HecTime time = new HecTime(10);
  /** 1 English, 2 SI, as the values were stored. */
  public int unitSystem;
  /** The element's drainage area when the results were taken. */
  private final HecDouble area = new HecDouble();
  private final List<StatisticMeasure> measures = new ArrayList<StatisticMeasure>();
  private final List<ChildElement> children = new ArrayList<ChildElement>();
  /** The elements flowing into this element, as its results name them; see getElementStates. */
  private final List<ElementState> elementStates = new ArrayList<ElementState>();
  /** Where the element's computed series were written: type, DSS file and pathname. */
  private final List<TimeSeriesRecord> seriesRecords = new ArrayList<TimeSeriesRecord>();
  /** The observed flow and stage gages the element was compared with; empty when none. */
  private String observedFlowGage = "";
  private String observedStageGage = "";

  SimulationResult(ElementStateStore store, BasinElement2 owner, String description) {
    this(store, owner.getName(), owner.getElementType(), description);
  }

  SimulationResult(ElementStateStore store, String elementName, ElementType type, String description) {
    this.store = store;
    this.name = elementName;
    this.type = type;
    this.description = description;
  }

  //____________________________________________________________________________
  // Identity

  public String getName() {
    return name;
  }

  public String getElementName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /**
   * The F part of the element's result records: the stores pass the run's record pathname as the
   * description.
   */
  public String getFPart() {
    return description;
  }

  public String getFilePart() {
    return getFPart();
  }

  public List<ChildElement> getChildren() {
    return children;
  }

  /**
   * The elements flowing into this element, in the order of its inflow links. An element is
   * active when it sends its diverted (diversion) or auxiliary (reservoir) flow here rather than
   * its outflow.
   */
  public List<ElementState> getElementStates() {
    return elementStates;
  }

  void removeChild(ChildElement child) {
    children.remove(child);
  }

  /** The element type; each subclass overrides one of the forms with its own type. */
  public ElementType getType() {
    return type;
  }

  public ElementType getProjectType() {
    return type;
  }

  public ElementType getElementType() {
    return type;
  }

  //____________________________________________________________________________
  // Times

  /** The time the element was last computed (the live object). */
  public HecTime getTime() {
    return time;
  }

  public HecTime getLastTime() {
    return time;
  }

  /** True once the element has been computed: its compute time is set. */
  public boolean isAvailable() {
    return time.isDefined();
  }

  public boolean isUsable() {
    return isAvailable();
  }

  public boolean isValid() {
    return isAvailable();
  }

  public HecTime getStartTime() {
    return store.getStartTime(this);
  }

  public HecTime getEndTime() {
    return store.getEndTime(this);
  }

  public HecTime getStart() {
    return getStartTime();
  }

  public HecTime getEnd() {
    return getEndTime();
  }

  //____________________________________________________________________________
  // Statistics

  public int getUnitSystem() {
    return unitSystem;
  }

  /** Converts the stored statistics into the given unit system. */
  public void setUnitSystem(int system) {
    for (StatisticMeasure m : measures) {
      m.convertUnits(system);
    }
    // the drainage area in square miles (English) or square kilometres (SI)
    if (area.isDefined() && unitSystem == 1 && system == 2) {
      area.set(area.value() * 2.589988110336);
    } else if (area.isDefined() && unitSystem == 2 && system == 1) {
      area.set(area.value() / 2.589988110336);
    }
    unitSystem = system;
  }

  public List<StatisticMeasure> getMeasures() {
    return measures;
  }

  public List<StatisticMeasure> getElements() {
    return measures;
  }

  public List<StatisticMeasure> getEntries() {
    return measures;
  }

  /**
   * A copy of the stored statistic of the given type, or null: the display buffers scale the
   * value they take (SI volumes to 1000 M3), and the stored one stays as computed.
   */
  public StatisticMeasure getMeasure(StatisticType statisticType) {
    for (StatisticMeasure m : measures) {
      if (m.getType() == statisticType) {
        return new StatisticMeasure(m);
      }
    }
    return null;
  }

  public StatisticMeasure getStatistic(StatisticType statisticType) {
    return getMeasure(statisticType);
  }

  //____________________________________________________________________________
  // Refreshing from a computed element

  /** Takes the element's compute time, unit system and summary statistics. */
  public void update(BasinElement2 element, HecTime computeTime) {
    updateElement(element, computeTime);
  }

  protected void updateElement(BasinElement2 element, HecTime computeTime) {
    loadFromElement(element, computeTime);
  }

  protected void loadFromElement(BasinElement2 element, HecTime computeTime) {
    if (computeTime != null) {
      time.set(computeTime);
    }
    // The element's unit system (its area value carries none of its own).
    unitSystem = element.getUnitSystem();
    area.set(element.getTotalArea().getValue());
    measures.clear();
    List<StatisticMeasure> list = element.getSummaryMeasures();
    if (list != null) {
      for (StatisticMeasure m : list) {
        measures.add(new StatisticMeasure(m));
      }
    }
    elementStates.clear();
    for (hms.model.basin.BasinElementType link : element.getInflowLinks()) {
      if (link.getUpstream() != null) {
        ElementState state = new ElementState(this);
        state.name = link.getUpstream().getName();
        state.active = link.isDiversion();
        elementStates.add(state);
      }
    }
    observedFlowGage = element.getObservedHydrographGageName() == null ? "" : element.getObservedHydrographGageName();
    observedStageGage = element.getObservedStageGageName() == null ? "" : element.getObservedStageGageName();
    seriesRecords.clear();
    for (HmsTimeSeries series : element.getSeriesByFilter(SeriesFilter.ALL)) {
      if (series != null && series.getSeriesType() != null) {
        TimeSeriesRecord record = new TimeSeriesRecord();
        record.setTimeSeriesType(series.getSeriesType());
        record.setDssFileName(series.DSSFileName());
        record.setDssPathname(series.pathname());
        seriesRecords.add(record);
      }
    }
    store.setDirty(true);
  }

  //____________________________________________________________________________
  // Display buffers

  /**
   * Fills the fields every element shares from its outflow statistics. The result windows read
   * the peak outflow and its time as minimum and minimumTime, the outflow volume (in 1000 M3 in
   * SI, as is outflowVolume) as mean, the outflow depth as sum, the drainage area as stdDev and
   * the unit system as count.
   */
  protected void initResults(TimeSeriesBuffer buffer) {
    buffer.count = unitSystem;
    buffer.unitSystem = unitSystem;
    setNumber(buffer.minimum, StatisticType.OUTFLOW_MAXIMUM);
    setTime(buffer.minimumTime, StatisticType.OUTFLOW_MAXIMUM_TIME);
    setNumber(buffer.maximum, StatisticType.OUTFLOW_MAXIMUM);
    setTime(buffer.maximumTime, StatisticType.OUTFLOW_MAXIMUM_TIME);
    setNumber(buffer.mean, StatisticType.OUTFLOW_VOLUME);
    setNumber(buffer.sum, StatisticType.OUTFLOW_DEPTH);
    setNumber(buffer.total, StatisticType.OUTFLOW_VOLUME);
    buffer.area.set(area);
    buffer.stdDev.set(area);
    setNumber(buffer.peakOutflow, StatisticType.OUTFLOW_MAXIMUM);
    setTime(buffer.peakTime, StatisticType.OUTFLOW_MAXIMUM_TIME);
    setNumber(buffer.peakStage, StatisticType.STAGE_MAXIMUM);
    setNumber(buffer.outflowVolume, StatisticType.OUTFLOW_VOLUME);
    if (unitSystem == 2) {
      buffer.mean.divide(1E3);
      buffer.outflowVolume.divide(1E3);
    }
    setNumber(buffer.outflowDepth, StatisticType.OUTFLOW_DEPTH);
    setNumber(buffer.peakInflow, StatisticType.INFLOW_MAXIMUM);
    setTime(buffer.peakInflowTime, StatisticType.INFLOW_MAXIMUM_TIME);
    setNumber(buffer.peakDiversion, StatisticType.DIVERSIONFLOW_MAXIMUM);
    setTime(buffer.peakDiversionTime, StatisticType.DIVERSIONFLOW_MAXIMUM_TIME);
    // at the program's precision for each kind of value, as the elements' own summary values are
    ProgramSettings settings = ProjectDataRegistry.getSettings();
    for (HecDouble flow : new HecDouble[] {buffer.minimum, buffer.maximum, buffer.peakOutflow, buffer.peakInflow, buffer.peakDiversion}) {
      flow.setPrecision(settings.getFlowPrecision());
    }
    for (HecDouble volume : new HecDouble[] {buffer.mean, buffer.total, buffer.outflowVolume}) {
      volume.setPrecision(settings.getVolumePrecision());
    }
    buffer.sum.setPrecision(settings.getDepthPrecision());
    buffer.outflowDepth.setPrecision(settings.getDepthPrecision());
    buffer.peakStage.setPrecision(settings.getElevationPrecision());
  }

  protected void populateResult(TimeSeriesBuffer buffer) {
    initResults(buffer);
  }

  protected void populateSummary(TimeSeriesBuffer buffer) {
    initResults(buffer);
  }

  protected void fillStatistics(TimeSeriesBuffer buffer) {
    initResults(buffer);
  }

  /**
   * The summary of the observed flow the element was compared with; status stays 0 (not valid)
   * when the element reported no observed flow statistics.
   */
  public FlowSummary getFlowSummary() {
    FlowSummary summary = new FlowSummary();
    summary.unitSystem = unitSystem;
    if (getMeasure(StatisticType.OBSERVED_FLOW_MAXIMUM) != null) {
      summary.status = 1;
    }
    setNumber(summary.maximum, StatisticType.OBSERVED_FLOW_MAXIMUM);
    setTime(summary.maximumTime, StatisticType.OBSERVED_FLOW_MAXIMUM_TIME);
    setNumber(summary.minimum, StatisticType.OBSERVED_FLOW_MINIMUM);
    setTime(summary.minimumTime, StatisticType.OBSERVED_FLOW_MINIMUM_TIME);
    setNumber(summary.volume, StatisticType.OBSERVED_FLOW_VOLUME);
    // in 1000 M3 in SI, as the computed outflow volume is (initResults)
    if (unitSystem == 2) {
      summary.volume.divide(1E3);
    }
    setNumber(summary.depth, StatisticType.OBSERVED_FLOW_DEPTH);
    setNumber(summary.averageFlow, StatisticType.OBSERVED_FLOW_AVERAGE);
    setNumber(summary.rmseStdev, StatisticType.OBSERVED_FLOW_RMSE_STDEV);
    setNumber(summary.nashSutcliffe, StatisticType.OBSERVED_FLOW_NASH_SUTCLIFFE);
    setNumber(summary.percentBias, StatisticType.OBSERVED_FLOW_PERCENT_BIAS);
    setNumber(summary.klingGupta, StatisticType.OBSERVED_FLOW_MODIFIED_KLING_GUPTA);
    // at the precisions of the computed figures of the same kind (initResults); the fit statistics
    // at those of the calibration summary (CalibrationSummaryItem)
    ProgramSettings settings = ProjectDataRegistry.getSettings();
    for (HecDouble flow : new HecDouble[] {summary.maximum, summary.minimum, summary.averageFlow, summary.rmseStdev}) {
      flow.setPrecision(settings.getFlowPrecision());
    }
    summary.volume.setPrecision(settings.getVolumePrecision());
    summary.depth.setPrecision(settings.getDepthPrecision());
    summary.nashSutcliffe.setPrecision(3);
    summary.percentBias.setPrecision(2);
    summary.klingGupta.setPrecision(2);
    summary.gageId = observedFlowGage;
    if (getStartTime() != null) {
      summary.startTime.set(getStartTime());
    }
    return summary;
  }

  /**
   * The summary of the observed stage the element was compared with; status stays 0 (not valid)
   * when the element reported no observed stage statistics.
   */
  public StageSummary getStageSummary() {
    StageSummary summary = new StageSummary();
    if (getMeasure(StatisticType.OBSERVED_STAGE_MAXIMUM) != null) {
      summary.status = 1;
    }
    setNumber(summary.maximum, StatisticType.OBSERVED_STAGE_MAXIMUM);
    setTime(summary.maximumTime, StatisticType.OBSERVED_STAGE_MAXIMUM_TIME);
    setNumber(summary.minimum, StatisticType.OBSERVED_STAGE_MINIMUM);
    setTime(summary.minimumTime, StatisticType.OBSERVED_STAGE_MINIMUM_TIME);
    setNumber(summary.rmse, StatisticType.OBSERVED_STAGE_RMSESTDEV);
    setNumber(summary.nashSutcliffe, StatisticType.OBSERVED_STAGE_NASH_SUTCLIFFE);
    setNumber(summary.percentBias, StatisticType.OBSERVED_STAGE_PERCENT_BIAS);
    setNumber(summary.klingGupta, StatisticType.OBSERVED_STAGE_MODIFIED_KLING_GUPTA);
    // at the computed stage's precision (initResults)
    summary.maximum.setPrecision(ProjectDataRegistry.getSettings().getElevationPrecision());
    summary.minimum.setPrecision(ProjectDataRegistry.getSettings().getElevationPrecision());
    summary.gageId = observedStageGage;
    return summary;
  }

  /**
   * The summary of the observed pool elevation the element was compared with; status stays 0
   * (not valid) when the element reported none. The reservoir result names the gage.
   */
  public PoolElevSummary getPoolElevSummary() {
    PoolElevSummary summary = new PoolElevSummary();
    if (getMeasure(StatisticType.OBSERVED_POOL_ELEVATION_MAXIMUM) != null) {
      summary.status = 1;
    }
    setNumber(summary.maximum, StatisticType.OBSERVED_POOL_ELEVATION_MAXIMUM);
    setTime(summary.maximumTime, StatisticType.OBSERVED_POOL_ELEVATION_MAXIMUM_TIME);
    setNumber(summary.minimum, StatisticType.OBSERVED_POOL_ELEVATION_MINIMUM);
    setTime(summary.minimumTime, StatisticType.OBSERVED_POOL_ELEVATION_MINIMUM_TIME);
    setNumber(summary.rmse, StatisticType.OBSERVED_POOL_ELEVATION_RMSESTDEV);
    setNumber(summary.nashSutcliffe, StatisticType.OBSERVED_POOL_ELEVATION_NASH_SUTCLIFFE);
    setNumber(summary.percentBias, StatisticType.OBSERVED_POOL_ELEVATION_PERCENT_BIAS);
    setNumber(summary.klingGupta, StatisticType.OBSERVED_POOL_ELEVATION_MODIFIED_KLING_GUPTA);
    // at the program's elevation precision, as the computed stage is (initResults)
    summary.maximum.setPrecision(ProjectDataRegistry.getSettings().getElevationPrecision());
    summary.minimum.setPrecision(ProjectDataRegistry.getSettings().getElevationPrecision());
    return summary;
  }

  /**
   * The summary of the observed snow water equivalent the element was compared with; status
   * stays 0 (not valid) when the element reported none. The subbasin result names the gage.
   */
  public SweSummary getSweSummary() {
    SweSummary summary = new SweSummary();
    if (getMeasure(StatisticType.OBSERVED_SWE_MAXIMUM) != null) {
      summary.status = 1;
    }
    setNumber(summary.maximum, StatisticType.OBSERVED_SWE_MAXIMUM);
    setTime(summary.maximumTime, StatisticType.OBSERVED_SWE_MAXIMUM_TIME);
    setNumber(summary.rmse, StatisticType.OBSERVED_SWE_RMSESTDEV);
    setNumber(summary.nashSutcliffe, StatisticType.OBSERVED_SWE_NASH_SUTCLIFFE);
    setNumber(summary.percentBias, StatisticType.OBSERVED_SWE_PERCENT_BIAS);
    setNumber(summary.klingGupta, StatisticType.OBSERVED_SWE_MODIFIED_KLING_GUPTA);
    // at the program's depth precision, as the computed depths are (initResults)
    summary.maximum.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    if (getStartTime() != null) {
      summary.startTime.set(getStartTime());
    }
    return summary;
  }

  private void setNumber(HecDouble target, StatisticType statisticType) {
    StatisticMeasure m = getMeasure(statisticType);
    if (m != null && m.getValue() instanceof HecDouble) {
      target.set((HecDouble) m.getValue());
    }
  }

  private void setTime(HecTime target, StatisticType statisticType) {
    StatisticMeasure m = getMeasure(statisticType);
    if (m != null && m.getValue() instanceof HecTime) {
      target.set((HecTime) m.getValue());
    }
  }

  /**
   * The display buffer of this element. Each subclass overrides one of the four forms; the
   * defaults hand on from getStatistics to getOwner2 to buildSummary to createResults, so every
   * form (and getData) reaches the override.
   */
  public TimeSeriesBuffer createResults() {
    TimeSeriesBuffer buffer = new TimeSeriesBuffer();
    initResults(buffer);
    return buffer;
  }

  public TimeSeriesBuffer buildSummary() {
    return createResults();
  }

  public TimeSeriesBuffer getOwner2() {
    return buildSummary();
  }

  public TimeSeriesBuffer getStatistics() {
    return getOwner2();
  }

  public TimeSeriesBuffer getData() {
    return getStatistics();
  }

  public TimeSeriesBuffer getTimeSeries() {
    return getData();
  }

  public TimeSeriesBuffer getBuffer() {
    return getTimeSeries();
  }

  public TimeSeriesBuffer getResults() {
    return getTimeSeries();
  }

  /**
   * The series of the given type as the compute wrote it, over the store's time window; null
   * when the element wrote no series of that type.
   */
  public HmsTimeSeries findSeries(SeriesType type) {
    for (TimeSeriesRecord record : seriesRecords) {
      if (record.getTimeSeriesType().equals(type)) {
        HmsTimeSeries series = new HmsTimeSeries();
        series.setSeriesType(record.getTimeSeriesType());
        series.setDSSFileName(record.getDssFileName());
        series.setPathname(record.getDssPathname());
        if (getStartTime() != null && getEndTime() != null) {
          series.setStartTime(getStartTime());
          series.setEndTime(getEndTime());
        }
        return series;
      }
    }
    return null;
  }

  /**
   * Reads the series of the given kind under this result's F part, in this result's unit
   * system; null when the element wrote no such series.
   */
  private TimeSeriesContainer readSeries(SeriesKind kind) {
    HmsTimeSeries series = findSeries(SeriesType.create(kind));
    if (series == null) {
      return null;
    }
    series.setFPart(getFPart());
    TimeSeriesContainer container = new TimeSeriesContainer();
    series.read(container, false);
    HecDataConversion.convertUnits(container, getUnitSystem());
    return container.values != null ? container : null;
  }

  /**
   * Loads the element's own series into the builder: outflow as the values, then observed
   * flow, stage and observed stage where the element wrote them.
   */
  protected void fillElementBuilder(ElementBuilder builder) {
    // the reservoir and source tables read the unit system as the record's count, as the buffers' (initResults)
    builder.seriesIndex = builder.unitSystem = getUnitSystem();
    TimeSeriesContainer container = readSeries(SeriesKind.OUTFLOW);
    if (container != null) {
      builder.loadPrimarySeries(container.getTimes(), new HecDoubleArray(container.getValues()));
    }
    container = readSeries(SeriesKind.OBSERVED_FLOW);
    if (container != null) {
      builder.loadSecondarySeries(container.getTimes(), new HecDoubleArray(container.getValues()));
    }
    container = readSeries(SeriesKind.STAGE);
    if (container != null) {
      builder.loadTertiarySeries(container.getTimes(), new HecDoubleArray(container.getValues()));
    }
    container = readSeries(SeriesKind.OBSERVED_STAGE);
    if (container != null) {
      builder.loadQuaternarySeries(container.getTimes(), new HecDoubleArray(container.getValues()));
    }
  }

  protected void writeElement(ElementBuilder builder) {
    fillElementBuilder(builder);
  }

  protected void fillCommonSeries(ElementBuilder builder) {
    fillElementBuilder(builder);
  }

  protected void populateBuilder(ElementBuilder builder) {
    fillElementBuilder(builder);
  }

  /** Loads the element's combined inflow, where it wrote one, as the builder's time values. */
  protected void fillSeriesBuilder(TimeSeriesBuilder builder) {
    TimeSeriesContainer container = readSeries(SeriesKind.COMBINED_INFLOW);
    if (container != null) {
      builder.putValues(container.getTimes(), new HecDoubleArray(container.getValues()));
    }
  }

  /**
   * The combined inflow as the builder's time values, then one series for each element flowing in,
   * in the order of getElementStates: the diverted flow of an active diversion, the auxiliary flow
   * of an active reservoir, else the element's outflow (empty when it has no result).
   */
  protected void writeTimeSeries(TimeSeriesBuilder builder) {
    fillSeriesBuilder(builder);
    for (ElementState state : elementStates) {
      SimulationResult upstream = store.findElement(state.name, getFPart());
      TimeSeriesContainer container = upstream == null ? null : upstream.readSeries(!state.active ? SeriesKind.OUTFLOW
          : upstream.getElementType() == ElementType.DIVERSION ? SeriesKind.DIVERTED_FLOW : SeriesKind.AUXILIARY_FLOW);
      builder.addElement(container == null ? new TimeValueSeries(state.name, new HecTimeArray(), new HecDoubleArray())
          : new TimeValueSeries(state.name, container.getTimes(), new HecDoubleArray(container.getValues())));
    }
  }

  protected void fillSeries(TimeSeriesBuilder builder) {
    fillSeriesBuilder(builder);
  }

  protected void populateFlow(TimeSeriesBuilder builder) {
    fillSeriesBuilder(builder);
  }

  public HmsTimeSeries getSeries(SeriesType type) {
    return findSeries(type);
  }

  /**
   * The element's stored series of the filter's group: sediment series (their kind names
   * sediment), the others, or all.
   */
  public List<HmsTimeSeries> getSeries(SeriesFilter filter) {
    List<HmsTimeSeries> list = new ArrayList<HmsTimeSeries>();
    for (TimeSeriesRecord record : seriesRecords) {
      SeriesType type = record.getTimeSeriesType();
      boolean sediment = type.getType().toString().toLowerCase().contains("sediment");
      if (filter.equals(SeriesFilter.ALL) || filter.equals(SeriesFilter.SEDIMENT) == sediment) {
        list.add(findSeries(type));
      }
    }
    return list;
  }

  public HmsTimeSeries getTimeSeries(SeriesType type) {
    return findSeries(type);
  }

  //____________________________________________________________________________
  // Storage

  /** Adds this result to the store's document as a "BasinElement" node. */
  public void writeXml(Element root) {
    Element element = new Element("BasinElement");
    element.setAttribute("name", name);
    element.setAttribute("type", getElementType().toString());
    writeContent(element);
    root.addContent(element);
  }

  public void readXml(Element element) {
    readContent(element);
  }

  protected void writeContent(Element element) {
    Element timeElement = new Element("ComputeTime");
    timeElement.addContent(time.toString(4));
    element.addContent(timeElement);
    Element unitsElement = new Element("UnitSystem");
    unitsElement.addContent(Integer.toString(unitSystem));
    element.addContent(unitsElement);
    if (area.isDefined()) {
      Element areaElement = new Element("Area");
      areaElement.addContent(Double.toString(area.value()));
      element.addContent(areaElement);
    }
    if (observedFlowGage.length() > 0) {
      Element gage = new Element("ObservedFlowGage");
      gage.setAttribute("name", observedFlowGage);
      element.addContent(gage);
    }
    if (observedStageGage.length() > 0) {
      Element gage = new Element("ObservedStageGage");
      gage.setAttribute("name", observedStageGage);
      element.addContent(gage);
    }
    for (StatisticMeasure m : measures) {
      m.appendTo(element, unitSystem);
    }
    for (ElementState state : elementStates) {
      Element inflow = new Element("Inflow");
      inflow.setAttribute("name", state.name);
      inflow.setAttribute("active", Boolean.toString(state.active));
      element.addContent(inflow);
    }
    for (TimeSeriesRecord record : seriesRecords) {
      record.writeXml(element);
    }
  }

  protected void readContent(Element element) {
    String value = element.getChildText("ComputeTime");
    if (value != null) {
      time.set(value);
    }
    value = element.getChildText("UnitSystem");
    if (value != null) {
      try {
        unitSystem = Integer.parseInt(value.trim());
      } catch (NumberFormatException e) {
        // keeps the unit system it had
      }
    }
    value = element.getChildText("Area");
    if (value != null) {
      area.set(Double.parseDouble(value.trim()));
    }
    Element gage = element.getChild("ObservedFlowGage");
    if (gage != null && gage.getAttributeValue("name") != null) {
      observedFlowGage = gage.getAttributeValue("name");
    }
    gage = element.getChild("ObservedStageGage");
    if (gage != null && gage.getAttributeValue("name") != null) {
      observedStageGage = gage.getAttributeValue("name");
    }
    elementStates.clear();
    for (Object child : element.getChildren("Inflow")) {
      ElementState state = new ElementState(this);
      state.name = ((Element) child).getAttributeValue("name", "");
      state.active = Boolean.parseBoolean(((Element) child).getAttributeValue("active"));
      elementStates.add(state);
    }
    measures.clear();
    for (Object child : element.getChildren("StatisticMeasure")) {
      measures.add(new StatisticMeasure((Element) child));
    }
    seriesRecords.clear();
    for (Object child : element.getChildren("TimeSeries")) {
      seriesRecords.add(TimeSeriesRecord.fromXml((Element) child, store));
    }
  }
}
