/*
 * Supplies gage-based air temperature for a met model, with one GageTemperature per met component.
 * Before a run, applyValues has each component fill its series from its gage. After that, element
 * queries look up the method by the element's basin name. A query reads the instant, daily
 * minimum, maximum or average value for the step, then adjusts it by lapse rate when the element
 * has an elevation offset. A deprecated model-wide lapse-rate component is filled by
 * applyCommands, and upgradeTemperatureData copies its fixed rate onto stations that have none.
 */
package hms.model.met.temperature;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.GageComponent;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class AirTemperatureModel extends AirTemperatureMethod implements GageComponent {

	/**
	 * Model-wide lapse-rate setting read from the LapseRateMethod line. The first constructor
	 * starts it as no-lapse-rate, and setMethod replaces it. The copy constructor leaves it null,
	 * and setMethod then simply creates one.
	 */
	@Deprecated
	private TemperatureComponent method;
	
	AirTemperatureModel(MetModel metModel) {
		super(metModel);
		method = new NoLapseRateMethod(null);
	}

	AirTemperatureModel(AirTemperatureModel m, MetModel model) {
		super(m, model);
	}
	
	@Override
	public AirTemperatureType getTemperatureType() {
		return AirTemperatureType.GAGE_TEMPERATURE;
	}
	
	@Override
	public boolean isGageBased() {
		return true;
	}

	@Override
	public synchronized TemperatureTimeSeriesMethod createMet(MetComponent component) {
		return new GageTemperature(component, getUnitSystem());
	}

	@Override
	public synchronized TemperatureTimeSeriesMethod copyMet(TemperatureTimeSeriesMethod method, MetComponent owner) {
		// The copy is built from the source method, so the owner name is set again to point at the
		// new owner.
		TemperatureTimeSeriesMethod ret = new GageTemperature((GageTemperature)method, owner);
		ret.setOwnerName(owner.getName());
		return ret;
	}

	@Override
	public int sumCounts(List<? extends MetComponent> list) {
		int ret = 0;
		ret += super.sumCounts(list);
		return ret;
	}

	@Override
	public void applyValues(List<? extends MetComponent> components, String pathSeparator, Set<MetComponentType2> types) {
		// The whole pass is skipped when a defined project start lies after the latest time of
		// every component, so no gage data is read at all.
		Project2 project = getProject();
		HecTime start = project.getStartTime();
		if (start.isDefined() && (start.greaterThan(getLatestTime(components)))) {
			return;
		}
		// A single-element list reused per component lets getLatestTime judge each component on
		// its own without a new list per loop.
		List<MetComponent> oneMetComponent = new ArrayList<>();
		for (MetComponent component : components) {
			oneMetComponent.clear();
			oneMetComponent.add(component);
			// A component whose own data ends before the start is skipped, while the others are
			// still filled.
			if (start.isDefined() && (start.greaterThan(getLatestTime(oneMetComponent)))) {
				continue;
			}
			// Each component's temperature method is expected to be a GageTemperature;
			// computeValues reads the gage over the run window and fills its series.
			GageTemperature temperature = (GageTemperature) component.getTemperatureMethod();
			temperature.computeValues(project);
			// Yields between components so other threads can run during a long loop of gage reads.
			Thread.yield();
		}
	}

	@Override
	public double getValue(Element2 element, TimeStep timeStep) {
		// The method is looked up by the element's basin name, not by the element's own name.
		String elementName = element.getBasin().getName();
		TemperatureTimeSeriesMethod method = findMethod(elementName);
		// With no method for that name, message 24251 is logged and the query fails with
		// ModelException2 instead of returning a value.
		if (method == null) {
			logMessage(24251, new Object[] { elementName }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}
		
		double standard = method.getAirTemperature(timeStep);
		double elementElevation = element.getElevationOffset();
		// A NaN elevation offset means no adjustment. Otherwise the value is shifted by the gage's
		// lapse rate from the gage's elevation basis to the element's offset.
		if (!Double.isNaN(elementElevation)) {
			GageTemperature temperature = (GageTemperature)method;
			standard = temperature.applyLapse(timeStep, standard, elementElevation, temperature.getElevationBasis());
		}
		return standard;
	}

	@Override
	public double[] getValues(Element2[] elements, TimeStep timeStep) {
		double[] result = new double[elements.length];
		// getValue throws for any element without a method, so the array is returned only once
		// every slot has been computed.
		Arrays.fill(result, Double.NaN);
		for (int index = 0; index < elements.length; index++) {
			result[index] = getValue(elements[index], timeStep);
		}
		return result;
	}

	@Override
	public double getMinimum(Element2 element, TimeStep timeStep) {
		String elementName = element.getBasin().getName();
		TemperatureTimeSeriesMethod method = findMethod(elementName);
		// Same lookup as getValue, but message 24252 marks a failed minimum query.
		if (method == null) {
			logMessage(24252, new Object[] { elementName }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}
		
		// The daily minimum for the step's date, then lapse-adjusted the same way as the instant
		// value.
		double standard = method.getMinimumTemperature(timeStep);
		double elementElevation = element.getElevationOffset();
		if (!Double.isNaN(elementElevation)) {
			GageTemperature temperature = (GageTemperature)method;
			standard = temperature.applyLapse(timeStep, standard, elementElevation, temperature.getElevationBasis());
		}
		return standard;
	}

	@Override
	public double[] getMinimums(Element2[] elements, TimeStep timeStep) {
		double[] result = new double[elements.length];
		Arrays.fill(result, Double.NaN);
		for (int index = 0; index < elements.length; index++) {
			result[index] = getMinimum(elements[index], timeStep);
		}
		return result;
	}

	@Override
	public double getMaximum(Element2 element, TimeStep timeStep) {
		String elementName = element.getBasin().getName();
		TemperatureTimeSeriesMethod method = findMethod(elementName);
		// Message 24253 marks a failed maximum query.
		if (method == null) {
			logMessage(24253, new Object[] { elementName }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}
		
		double standard = method.getMaximumTemperature(timeStep);
		double elementElevation = element.getElevationOffset();
		if (!Double.isNaN(elementElevation)) {
			GageTemperature temperature = (GageTemperature)method;
			standard = temperature.applyLapse(timeStep, standard, elementElevation, temperature.getElevationBasis());
		}
		return standard;
	}

	@Override
	public double[] getMaximums(Element2[] elements, TimeStep timeStep) {
		double[] result = new double[elements.length];
		Arrays.fill(result, Double.NaN);
		for (int index = 0; index < elements.length; index++) {
			result[index] = getMaximum(elements[index], timeStep);
		}
		return result;
	}

	@Override
	public double getAverage(Element2 element, TimeStep timeStep) {
		String elementName = element.getBasin().getName();
		TemperatureTimeSeriesMethod method = findMethod(elementName);
		// Message 24254 marks a failed average query.
		if (method == null) {
			logMessage(24254, new Object[] { elementName }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}
		
		double standard = method.getAverageTemperature(timeStep);
		double elementElevation = element.getElevationOffset();
		if (!Double.isNaN(elementElevation)) {
			GageTemperature temperature = (GageTemperature)method;
			standard = temperature.applyLapse(timeStep, standard, elementElevation, temperature.getElevationBasis());
		}
		return standard;
	}

	@Override
	public double[] getAverages(Element2[] elements, TimeStep timeStep) {
		double[] result = new double[elements.length];
		Arrays.fill(result, Double.NaN);
		for (int index = 0; index < elements.length; index++) {
			result[index] = getAverage(elements[index], timeStep);
		}
		return result;
	}

	@Deprecated
	private TemperatureComponent getMethod() {
		return method;
	}

	@Deprecated
	public void setMethod(LapseRateMode temp) {
		// Asking for the mode already in use keeps the existing component and its entries. A
		// different mode clears the old one's entries before a fresh one is built.
		if (method != null) {
			if (method.getTemperatureMethod().equals(temp)) {
				return;
			} else {
				method.clearEntries();
				method = null;
			}
		}
		method = createMethod(temp);
	}

	@Deprecated
	private TemperatureComponent createMethod(LapseRateMode newMethod) {
		TemperatureComponent result;
		// Only FIXED and NO_LAPSE_RATE are built; any other mode throws IllegalArgumentException.
		// The components are created without an owner.
		switch (newMethod) {
		case FIXED: 
			result = new FixedLapseRateMethod(null); break;
		case NO_LAPSE_RATE: 
			result = new NoLapseRateMethod(null); break;
		default: 
			throw new IllegalArgumentException("Unknown lapse rate method : " + newMethod);
		}
		return result;
	}

	@Override
    public void upgradeTemperatureData() {
		// Acts only when the model-wide mode is FIXED. Its rate goes to each station whose own
		// mode is NO_LAPSE_RATE, and stations that already have a fixed rate keep it. Example:
		// model rate -6.5, station A with no lapse rate and station B fixed at -5: A becomes fixed
		// -6.5 and B stays -5.
		LapseRateMode type = getMethod().getTemperatureMethod();
		if (type.equals(LapseRateMode.FIXED)) {
			HecDouble rate = ((FixedLapseRateMethod)getMethod()).copyParameters().getHecValue();
			for (MetComponent2 component2 : getStations()) {
				GageTemperature temperature = (GageTemperature)component2;
				LapseRateMode metType = temperature.getLapseRateMethod().getTemperatureMethod();
				if (metType.equals(LapseRateMode.NO_LAPSE_RATE)) {
					// The type must switch to FIXED first, so that getLapseRateMethod returns the
					// FixedLapseRateMethod the next line casts to.
					temperature.setLapseRateType(type);
					((FixedLapseRateMethod)temperature.getLapseRateMethod()).setLapseRateValue(rate);
				}
			}
		}
	}

	@Override
	public void setCount(int precision) {}

	@Override
	public void registerData(DataSource2 registry) {}

	@Override
	public void applyCommands(List<ParsedLine> params) {
		// Notifications stay off while lines are applied, so each setter does not fire on its own,
		// and they are turned back on at the end.
		setNotificationsEnabled(false);
		readBaseProperties(params);
		for (ParsedLine current : params) {
			if (current.used)
				continue;
			if (current.key.equalsIgnoreCase("AirTemperatureParameters")) {
				current.used = true;
			} else if (current.key.equalsIgnoreCase("LapseRateMethod")) {
				// The mode is set first, then the new component reads its own keys from the same
				// list. It marks them used, so this loop skips them afterwards.
				LapseRateMode newMethod = LapseRateMode.fromInternalName(current.value);
				setMethod(newMethod);
				current.used = true;
				getMethod().readProperties(params);
			} else if (current.key.equalsIgnoreCase("End")) {
				current.used = true;
				break;
			}
		}
		setNotificationsEnabled(true);
	}

	@Override
	public synchronized int printParameters(PrintWriter pw) {
		// The base parameters are written, then End:, the key applyCommands stops at. The
		// deprecated lapse-rate component is not written.
		super.printParameters(pw);
		pw.println("End:");
		return 0;
	}

	@Override
	public GageType getDataType() {
		return GageType.TEMPERATURE_GAGE;
	}
}
