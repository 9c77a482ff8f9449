/*
 * Subbasin-specific simulation result that keeps the subbasin area and observed SWE gage, either
 * copied from a model Subbasin or read back from XML. writeContent and readContent handle those
 * two children and then pass the element to the superclass, so subbasin content comes before the
 * shared content. getStatistics turns the stored statistic measures into a SubbasinResults summary
 * and divides volumes by 1000 in unit system 2. buildSeries reads each subbasin time series,
 * converts it to the element's unit system and loads it into a SubbasinSeriesBuilder.
 */
package hms.cache;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.basin.Subbasin;
import hms.model.basin.BasinElement2;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.summary.StatisticMeasure;
import hms.model.data.summary.StatisticType;
import hms.model.project.ElementType;

import org.jdom.Element;

public class SubbasinElement extends SimulationResult {

  SubbasinSeries results = null;
  /**
   * Default used before any Subbasin is loaded; readContent builds its replacement with the same
   * bounds, precision argument and unit labels, so the two places must be kept in step.
   */
  private ParameterValue area = new hms.ParameterValue(0.0000001, 100000000.0, 2, UnitDimension.AREA_LARGE, "KM2", "MI2");
  /**
   * setObservedSweGage and the name/tag constructor store an empty string for no gage, and
   * writeContent omits the ObservedSweGage child when the value is empty.
   */
  private String observedSweGage;

  /**
   * Builds from a model element, which must be a Subbasin or the cast throws ClassCastException;
   * only the area is copied here, while loadFromElement also copies the gage.
   */
  SubbasinElement(ElementStateStore store, BasinElement2 element, String name) {
    super(store, element, name);
    this.setArea(((Subbasin) element).getArea());
  }

  /**
   * Builds an element from only a name and tag; the area keeps its default and the gage stays
   * empty until readContent or loadFromElement sets them.
   */
  SubbasinElement(ElementStateStore store, String name, String tag) {
    super(store, name, ElementType.SUBBASIN, tag);
    this.observedSweGage = "";
  }

  @Override
  public ElementType getElementType() {
    return ElementType.SUBBASIN;
  }
  
  /**
   * Lets the superclass load its state first, then refreshes the gage and area from the Subbasin;
   * a null gage id is stored as an empty string.
   */
  @Override
  protected void loadFromElement(BasinElement2 element, HecTime time) {
    super.loadFromElement(element, time);
    setObservedSweGage(((Subbasin) element).getSweGageId());
    setArea(((Subbasin) element).getArea());
  }
  
  private hms.ParameterValue getArea() {
    return area;
  }


  /**
   * Stores a new ParameterValue constructed from the argument rather than the argument itself.
   */
  private void setArea(hms.ParameterValue area) {
    this.area = new hms.ParameterValue(area);
  }


  private String getObservedSweGage() {
    return observedSweGage;
  }

  private void setObservedSweGage(String observedSweGage) {
    if (observedSweGage == null) {
      this.observedSweGage = "";
    } else {
      this.observedSweGage = observedSweGage;
    }
  }

  /** The observed SWE summary, naming the gage the subbasin was compared with. */
  @Override
  public SweSummary getSweSummary() {
    // Keeps the superclass summary and overwrites only its gageId, so every other summary field
    // comes from the superclass.
    SweSummary summary = super.getSweSummary();
    summary.gageId = getObservedSweGage();
    return summary;
  }

  @Override
  protected void writeContent(Element element) {
    // The area is written as its value formatted through formatValue(2) plus its units label, and
    // readContent later matches that label by prefix.
    Element areaElement = new Element("SubbasinArea");
    areaElement.setAttribute("area", getArea().formatValue(2));
    areaElement.setAttribute("units", getArea().getUnitsLabel());
    element.addContent(areaElement);

    String observed = getObservedSweGage();
    // An empty gage writes no ObservedSweGage child, and readContent then leaves the gage as it
    // was.
    if (observed.length() > 0) {
      Element swe = new Element("ObservedSweGage");
      swe.setAttribute("name", observed);
      element.addContent(swe);
    }
    // Superclass content is appended after the subbasin children, so those children come first in
    // the element.
    super.writeContent(element);
  }

  @Override
  protected void readContent(Element element) {
    // Both subbasin children are optional; a missing one leaves the current area or gage unchanged
    // before the superclass reads its part.
    Element areaElement = element.getChild("SubbasinArea");
    if (areaElement != null) {
      ParameterValue area = new ParameterValue(0.0000001, 100000000.0, 2, UnitDimension.AREA_LARGE, "KM2", "MI2");
      // Units are matched by their upper-cased prefix: "km2" selects unit system 2 and "MI2"
      // selects 1, while any other label keeps the new parameter's default system; the system is
      // set before the value is parsed.
      String aunits = areaElement.getAttributeValue("units").toUpperCase();
      if (aunits.startsWith("KM")) {
        area.setUnitSystem(2);
      } else if (aunits.startsWith("MI")) {
        area.setUnitSystem(1);
      }
      area.setValue(areaElement.getAttributeValue("area"), 2);
      this.setArea(area);
    }
    Element e = element.getChild("ObservedSweGage");
    if (e != null) {
      this.setObservedSweGage(e.getAttributeValue("name"));
    }
    super.readContent(element);
  }

  /**
   * Starts from a fresh SubbasinResults, lets fillStatistics fill the fields shared with other
   * elements, then copies each subbasin measure that exists; a missing measure leaves its field at
   * a default HecDouble or HecTime.
   */
  @Override
  public TimeSeriesBuffer getStatistics() {
    StatisticMeasure measure;
    HecDouble valueDbl;
    HecTime valueTime;
    SubbasinResults b = new SubbasinResults();
    super.fillStatistics(b);

    // With no measures, the summary is returned holding only what fillStatistics set.
    if (this.getMeasures() == null || this.getMeasures().size() < 1) return b;

    // PRECIPITATION TOTAL
    measure = this.getMeasure(StatisticType.PRECIPITATION_TOTAL);
    if (measure != null) {
      // Depth and volume measures must hold a HecDouble and time measures a HecTime, or these
      // casts throw ClassCastException.
      valueDbl = (HecDouble) measure.getValue();
      b.precipTotal.set(valueDbl);
      // Depth totals take the project's depth precision, volumes take the volume precision, and
      // the inflow peak takes the flow precision.
      b.precipTotal.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    }

    // PRECIPITATION VOLUME
    measure = this.getMeasure(StatisticType.PRECIPITATION_VOLUME);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();

      // SI volumes are scaled down by 1000.
      if (this.getUnitSystem() == 2) valueDbl.divide(1000.0);
      // For example, in unit system 2 a stored volume of 2500 reaches precipVolume as 2.5, while
      // in unit system 1 it stays 2500; divide changes valueDbl itself before it is passed to set.
      b.precipVolume.set(valueDbl);
      b.precipVolume.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
    }

    // EXCESS TOTAL
    measure = this.getMeasure(StatisticType.EXCESS_TOTAL);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();
      b.excessTotal.set(valueDbl);
      b.excessTotal.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    }

    // EXCESS VOLUME
    measure = this.getMeasure(StatisticType.EXCESS_VOLUME);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();

      // SI volumes are scaled down by 1000.
      if (this.getUnitSystem() == 2) valueDbl.divide(1000.0);
      b.excessVolume.set(valueDbl);
      b.excessVolume.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
    }

    // LOSS TOTAL
    measure = this.getMeasure(StatisticType.LOSS_TOTAL);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();
      b.lossTotal.set(valueDbl);
      b.lossTotal.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    }

    // LOSS VOLUME
    measure = this.getMeasure(StatisticType.LOSS_VOLUME);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();

      // SI volumes are scaled down by 1000.
      if (this.getUnitSystem() == 2) valueDbl.divide(1000.0);
      b.lossVolume.set(valueDbl);
      b.lossVolume.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
    }

    // LWASS TOTAL
    measure = this.getMeasure(StatisticType.LWASS_TOTAL);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();
      b.lwassTotal.set(valueDbl);
      b.lwassTotal.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    }

    // LWASS VOLUME
    measure = this.getMeasure(StatisticType.LWASS_VOLUME);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();

      // SI volumes are scaled down by 1000.
      if (this.getUnitSystem() == 2) valueDbl.divide(1000.0);
      b.lwassVolume.set(valueDbl);
      b.lwassVolume.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
    }

    // DIRECT FLOW DEPTH
    measure = this.getMeasure(StatisticType.DIRECTFLOW_DEPTH);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();
      b.directFlowDepth.set(valueDbl);
      b.directFlowDepth.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    }

    // DIRECT FLOW VOLUME
    measure = this.getMeasure(StatisticType.DIRECTFLOW_VOLUME);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();

      // SI volumes are scaled down by 1000.
      if (this.getUnitSystem() == 2) valueDbl.divide(1000.0);
      b.directFlowVolume.set(valueDbl);
      b.directFlowVolume.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
    }

    // BASEFLOW DEPTH
    measure = this.getMeasure(StatisticType.BASEFLOW_DEPTH);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();
      b.baseflowDepth.set(valueDbl);
      b.baseflowDepth.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    }

    // BASEFLOW VOLUME
    measure = this.getMeasure(StatisticType.BASEFLOW_VOLUME);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();

      // SI volumes are scaled down by 1000.
      if (this.getUnitSystem() == 2) valueDbl.divide(1000.0);
      b.baseflowVolume.set(valueDbl);
      b.baseflowVolume.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
    }

    // INFLOW MAXIMUM
    measure = this.getMeasure(StatisticType.INFLOW_MAXIMUM);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();
      b.inflowMaximum.set(valueDbl);
      b.inflowMaximum.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
    }

    // INFLOW MAXIMUM TIME
    measure = this.getMeasure(StatisticType.INFLOW_MAXIMUM_TIME);
    if (measure != null) {
      valueTime = (HecTime) measure.getValue();
      // Time results get no precision and are set exactly as the measure returns them.
      b.inflowMaximumTime.set(valueTime);
    }

    // INFLOW VOLUME
    measure = this.getMeasure(StatisticType.INFLOW_VOLUME);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();

      // SI volumes are scaled down by 1000.
      if (this.getUnitSystem() == 2) valueDbl.divide(1000.);
      b.inflowVolume.set(valueDbl);
      b.inflowVolume.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
    }

    // INFLOW DEPTH
    measure = this.getMeasure(StatisticType.INFLOW_DEPTH);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();
      b.inflowDepth.set(valueDbl);
      b.inflowDepth.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    }

    // SWE
    measure = this.getMeasure(StatisticType.SWE_MAXIMUM);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();
      b.sweMaximum.set(valueDbl);
      b.sweMaximum.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    }

    // SWE TIME
    measure = this.getMeasure(StatisticType.SWE_MAXIMUM_TIME);
    if (measure != null) {
      valueTime = (HecTime) measure.getValue();
      b.sweMaximumTime.set(valueTime);
    }

    // MOISTURE DEFICIT MAXIMUM
    measure = this.getMeasure(StatisticType.MOISTURE_DEFICIT_MAXIMUM);
    if (measure != null) {
      valueDbl = (HecDouble) measure.getValue();
      b.moistureDeficitMaximum.set(valueDbl);
      b.moistureDeficitMaximum.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    }

    // MOISTURE DEFICIT MAXIMUM TIME
    measure = this.getMeasure(StatisticType.MOISTURE_DEFICIT_MAXIMUM_TIME);
    if (measure != null) {
      valueTime = (HecTime) measure.getValue();
      b.moistureDeficitMaximumTime.set(valueTime);
    }

    return b;
  }

	/**
	 * fillSeries runs first. Each subbasin series kind that getTimeSeries finds is then read into
	 * a TimeSeriesContainer, converted to this element's unit system and stored in the builder
	 * under its times; a kind with no series leaves its map empty.
	 */
	public SeriesData buildSeries() {
		SeriesKind seriesKind;
		HmsTimeSeries series;
		var builder = new SubbasinSeriesBuilder();
		fillSeries(builder);

		String dssFilename = getFPart();
		int unitSystem = getUnitSystem();

		seriesKind = SeriesKind.INCREMENTAL_PRECIP;
		series = getTimeSeries(SeriesType.create(seriesKind));
    	if (series != null) {
    		var container = new TimeSeriesContainer();
    		series.read(container, false);
    		// Conversion happens before values enter the builder, so SubbasinSeries lookups return
    		// values in this element's unit system.
    		HecDataConversion.convertUnits(container, unitSystem);
    		builder.setIncrementalPrecip(container.getTimes(), new HecDoubleArray(container.getValues()));
    	}

    	seriesKind = SeriesKind.LWASS;
      series = getTimeSeries(SeriesType.create(seriesKind));
      if (series != null) {
        // Points the series at this element's F part before reading it.
        series.setFPart(dssFilename);
        var container = new TimeSeriesContainer();
        series.read(container, false);
        HecDataConversion.convertUnits(container, unitSystem);
        builder.setLwass(container.getTimes(), new HecDoubleArray(container.getValues()));
      }

      seriesKind = SeriesKind.PRECIP_LOSS;
      series = getTimeSeries(SeriesType.create(seriesKind));
      if (series != null) {
        series.setFPart(dssFilename);
        var container = new TimeSeriesContainer();
        series.read(container, false);
        HecDataConversion.convertUnits(container, unitSystem);
        // A read that leaves no values skips the builder, so that map stays empty and the matching
        // SubbasinSeries getter returns an unset HecDouble for every time.
        if (container.values != null)
          builder.setPrecipLoss(container.getTimes(), new HecDoubleArray(container.getValues()));
      }

      seriesKind = SeriesKind.PRECIP_EXCESS;
      series = getTimeSeries(SeriesType.create(seriesKind));
      if (series != null) {
        series.setFPart(dssFilename);
        var container = new TimeSeriesContainer();
        series.read(container, false);
        HecDataConversion.convertUnits(container, unitSystem);
        if (container.values != null)
          builder.setPrecipExcess(container.getTimes(), new HecDoubleArray(container.getValues()));
      }

      seriesKind = SeriesKind.DIRECT_RUNOFF;
      series = getTimeSeries(SeriesType.create(seriesKind));
      if (series != null) {
        series.setFPart(dssFilename);
        var container = new TimeSeriesContainer();
        series.read(container, false);
        HecDataConversion.convertUnits(container, unitSystem);
        if (container.values != null)
          builder.setDirectRunoff(container.getTimes(), new HecDoubleArray(container.getValues()));
      }

      seriesKind = SeriesKind.BASEFLOW;
      series = getTimeSeries(SeriesType.create(seriesKind));
      if (series != null) {
        series.setFPart(dssFilename);
        var container = new TimeSeriesContainer();
        series.read(container, false);
        HecDataConversion.convertUnits(container, unitSystem);
        if (container.values != null)
          builder.setBaseflow(container.getTimes(), new HecDoubleArray(container.getValues()));
      }
			// Common series are filled after the subbasin-specific ones, through the
			// ElementBuilder view of the same builder.
			fillCommonSeries((ElementBuilder)builder);

      // When children are present, fillSeries runs a second time, after all the series above are
      // in place.
      if (getChildren().size() > 0) {
        fillSeries(builder);
      }

			// Returns a SubbasinSeries that shares the builder's maps.
			return builder.build();
	}
}
