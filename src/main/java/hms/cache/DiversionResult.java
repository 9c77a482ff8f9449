/*
 * Simulation result for a diversion element. getOwner2 copies the diversion's summary statistics
 * into a fresh DiversionResult2: maximum, minimum, their times, volume and depth, once for inflow
 * and once for diverted flow. Each number gets the project's flow, volume or depth precision.
 * getDivertedFlowTable reads the diverted-flow series, converts it to this result's unit system,
 * loads it into a DiversionFlowBuilder and lets the base class fill in the rest before building
 * the table.
 */
package hms.cache;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.model.basin.BasinElement2;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.summary.StatisticMeasure;
import hms.model.data.summary.StatisticType;
import hms.model.project.ElementType;

public class DiversionResult extends SimulationResult {

	DiversionResult(ElementStateStore estate, BasinElement2 element, String messageID) {
		super(estate, element, messageID);
	}

	DiversionResult(ElementStateStore estate, String name, String messageID) {
		// The type is passed as DIVERSION here; getType returns DIVERSION whichever constructor
		// was used.
		super(estate, name, ElementType.DIVERSION, messageID);
	}

	@Override
	public ElementType getType() {
		return ElementType.DIVERSION;
	}

	@Override
	public TimeSeriesBuffer getOwner2() {
		DiversionResult2 owner = new DiversionResult2();
		// Base summary fields are filled first, so a result with no entries still returns them,
		// with every diversion field left at its initial value.
		super.populateSummary(owner);
		if(getEntries() == null || getEntries().size() < 1){
			return owner;
		}
		// Each statistic is copied only when present; absent ones keep the field's initial value.
		// Values are cast to HecDouble or HecTime by statistic kind, so a measure of the other
		// type throws ClassCastException.
		StatisticMeasure measure;
		measure = getMeasure(StatisticType.INFLOW_MAXIMUM);
		if(measure != null){
			HecDouble value = (HecDouble)measure.getValue();
			owner.inflowMaximum.set(value);
			owner.inflowMaximum.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
		}

		measure = getMeasure(StatisticType.INFLOW_MAXIMUM_TIME);
		if(measure != null){
			HecTime value = (HecTime)measure.getValue();
			owner.inflowMaximumTime.set(value);
		}

		measure = getMeasure(StatisticType.INFLOW_MINIMUM);
		if(measure != null){
			HecDouble value = (HecDouble)measure.getValue();
			owner.inflowMinimum.set(value);
			owner.inflowMinimum.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
		}

		measure = getMeasure(StatisticType.INFLOW_MINIMUM_TIME);
		if(measure != null){
			HecTime value = (HecTime)measure.getValue();
			owner.inflowMinimumTime.set(value);

		}

		measure = getMeasure(StatisticType.INFLOW_VOLUME);
		if(measure != null){
			HecDouble value = (HecDouble)measure.getValue();
			// unit system 2: volume is scaled down by 1000
			if(getUnitSystem() == 2){
				value.divide(1000.);
			}
			owner.inflowVolume.set(value);
			owner.inflowVolume.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
		}
		measure = getMeasure(StatisticType.INFLOW_DEPTH);
		if(measure != null){
			HecDouble value = (HecDouble)measure.getValue();
			owner.inflowDepth.set(value);
			owner.inflowDepth.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());

		}


		measure = getMeasure(StatisticType.DIVERSIONFLOW_MAXIMUM);
		if(measure != null){
			HecDouble value = (HecDouble)measure.getValue();
			owner.diversionMaximum.set(value);
			owner.diversionMaximum.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());

		}

		measure = getMeasure(StatisticType.DIVERSIONFLOW_MAXIMUM_TIME);
		if(measure != null){
			HecTime value = (HecTime)measure.getValue();
			owner.diversionMaximumTime.set(value);
		}

		measure = getMeasure(StatisticType.DIVERSIONFLOW_MINIMUM);
		if(measure != null){
			HecDouble value = (HecDouble)measure.getValue();
			owner.diversionMinimum.set(value);
			owner.diversionMinimum.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
		}

		measure = getMeasure(StatisticType.DIVERSIONFLOW_MINIMUM_TIME);
		if(measure != null){
			HecTime value = (HecTime)measure.getValue();
			owner.diversionMinimumTime.set(value);
		}

		measure = getMeasure(StatisticType.DIVERSIONFLOW_VOLUME);
		if(measure != null){
			HecDouble value = (HecDouble)measure.getValue();
			// unit system 2: volume is scaled down by 1000
			if(getUnitSystem() == 2){
				value.divide(1000.);
			}
			owner.diversionVolume.set(value);
			owner.diversionVolume.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
		}
		measure = getMeasure(StatisticType.DIVERSIONFLOW_DEPTH);
		if(measure != null){
			HecDouble value = (HecDouble)measure.getValue();
			owner.diversionDepth.set(value);
			owner.diversionDepth.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());

		}
		return owner;
	}

	/** The form the diversion time-series table calls. */
	public SummaryData getSummary() {
		return getDivertedFlowTable();
	}

	public SummaryData getDivertedFlowTable() {
		DiversionFlowBuilder builder = new DiversionFlowBuilder();

		String filePart = this.getFilePart();
		// With no diverted-flow series the builder keeps an empty map, and every later getFlow
		// lookup on the table gives an unset value.
		HmsTimeSeries hts = getSeries(SeriesType.create(SeriesKind.DIVERTED_FLOW));
		if(hts != null){

			// The series takes this result's file part before it is read.
			hts.setFPart(filePart);
			TimeSeriesContainer tsc = new TimeSeriesContainer();
			hts.read(tsc, false);
			// Units are converted before the values are copied, so the map holds values in the
			// result's unit system.
			HecDataConversion.convertUnits(tsc, getUnitSystem());
			builder.setValues(tsc.getTimes(), new HecDoubleArray(tsc.getValues()));
		}
	
		populateFlow(builder);
		populateBuilder(builder);
		return builder.build5();
	}


}
