/*
 * Serves as the air temperature method when no temperature is chosen. It is inactive, supports no
 * lapse rate, counts no records and lets the record check pass. The per-component methods it
 * creates or copies are NoTemperature objects. Each value request reports an error naming the
 * element and returns NaN: 25350 for values, 25351 for averages, 25352 for minimums and 25354 for
 * maximums, and the array forms report once for each element.
 */
package hms.model.met.temperature;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

/**
 * Air temperature method used when no temperature method is selected. It
 * creates NoTemperature methods, stores no data and reports an error when
 * values are requested.
 *
 */
public class NoTemperatureMethod extends AirTemperatureMethod {

	public NoTemperatureMethod(MetModel model) {
		super(model);
	}

	NoTemperatureMethod(NoTemperatureMethod source, MetModel model) {
		super(source, model);
	}

	@Override
	public AirTemperatureType getTemperatureType() {
		return AirTemperatureType.NO_TEMPERATURE;
	}

	public boolean supportsLapseRate() {
		return false;
	}

	@Override
	public boolean isActive() {
		// Returns false whatever the model's settings are.
		return false;
	}

	@Override
	public synchronized TemperatureTimeSeriesMethod createMet(MetComponent owner) {
		// The unit system is passed as the new method's index argument. The start time is the
		// fixed HecTime(10) from getStartTime.
		TemperatureTimeSeriesMethod method = new NoTemperature(owner, this.getUnitSystem());
		method.setStartTime(this.getStartTime());
		return method;
	}

	@Override
	public synchronized TemperatureTimeSeriesMethod copyMet(TemperatureTimeSeriesMethod source,
			MetComponent owner) {
		// The cast requires source to be a NoTemperature; any other subtype throws
		// ClassCastException. The setIndex call that follows is a no-op in NoTemperature.
		NoTemperature method = new NoTemperature((NoTemperature) source, owner);
		method.setIndex(owner.getUnitSystem());
		return method;
	}

	@Override
	public int countOf(List<BasinElement2> elements) {
		// Zero for any list, including an empty one; sumCounts does the same.
		return 0;
	}

	@Override
	public void applyValues(List<? extends MetComponent> entries, String start, Set<MetComponentType2> required) {
		// Do nothing here by default
	}

	@Override
	public int sumCounts(List<? extends MetComponent> entries) {
		return 0;
	}

	@Override
	public double getValue(Element2 sink, TimeStep step) {
		Object[] oArray = new Object[1];
		oArray[0] = sink.getName();
		// The message takes one argument, the sink's name. The error is reported on every call, so
		// repeated requests give repeated reports.
		this.reportError(25350, oArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return Double.NaN;
	}

	@Override
	public double[] getValues(Element2[] sinks, TimeStep step) {
		// The result holds one NaN for each sink, in order. For example, two sinks give [NaN, NaN]
		// and two reports, and an empty array gives an empty result with no report.
		double[] answer = new double[sinks.length];
		int i = 0;
		for (Element2 element : sinks) {
			// The slot is filled before i advances, so answer[i] stays matched to the element
			// being reported.
			answer[i] = Double.NaN;
			i += 1;
			Object[] oArray = new Object[1];
			oArray[0] = element.getName();
			this.reportError(25350, oArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return answer;
	}

	@Override
	public double getAverage(Element2 sink, TimeStep step) {
		Object[] oArray = new Object[1];
		oArray[0] = sink.getName();
		this.reportError(25351, oArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return Double.NaN;
	}

	@Override
	public double[] getAverages(Element2[] sinks, TimeStep step) {
		double[] answer = new double[sinks.length];
		int i = 0;
		for (Element2 element : sinks) {
			answer[i] = Double.NaN;
			i += 1;
			Object[] oArray = new Object[1];
			oArray[0] = element.getName();
			this.reportError(25351, oArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return answer;
	}

	@Override
	public double getMinimum(Element2 sink, TimeStep step) {
		Object[] oArray = new Object[1];
		oArray[0] = sink.getName();
		this.reportError(25352, oArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return Double.NaN;
	}

	@Override
	public double[] getMinimums(Element2[] sinks, TimeStep step) {
		double[] answer = new double[sinks.length];
		int i = 0;
		for (Element2 element : sinks) {
			answer[i] = Double.NaN;
			i += 1;
			Object[] oArray = new Object[1];
			oArray[0] = element.getName();
			// The array form reports 25352, as the single form does.
			this.reportError(25352, oArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return answer;
	}

	@Override
	public double getMaximum(Element2 sink, TimeStep step) {
		Object[] oArray = new Object[1];
		oArray[0] = sink.getName();
		this.reportError(25354, oArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return Double.NaN;
	}

	@Override
	public double[] getMaximums(Element2[] sinks, TimeStep step) {
		double[] answer = new double[sinks.length];
		int i = 0;
		for (Element2 element : sinks) {
			answer[i] = Double.NaN;
			i += 1;
			Object[] oArray = new Object[1];
			oArray[0] = element.getName();
			// The array form reports 25354, as the single form does.
			this.reportError(25354, oArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return answer;
	}

	@Override
	public void setCount(int index) {
		// Do nothing here by default
	}

	@Override
	public void setTimeSeries(DataSource2 source) {
		// Do nothing here by default
	}

	@Override
	public void applyCommands(List<ParsedLine> props) {
		// Do nothing here by default
	}

	@Override
	public synchronized int printParameters(PrintWriter pw) {
		return 0;
	}

	public HecTime getStartTime() {
		// Returns a new HecTime(10) on each call, so a caller can change it without affecting
		// later calls.
		return new HecTime(10);
	}

	@Override
	public boolean hasAllRecords(Project2 project, List<MetComponent2> errors) {
		// There is nothing to check, so no errors are added and the check always passes.
		return true;
	}

	@Override
	public int applyToBasins(List<Subbasin> subbasins, TimeStep step) {
		// No subbasin is changed, and 0 is returned for any list and step.
		return 0;
	}

}
