/*
 * Holds one frequency storm event's depths keyed by duration in minutes, inserted in
 * DURATIONS_MINUTES order so array views follow it. Depths arrive from parameter lines or setters;
 * the setters compare first and notify basin listeners and DepthListener instances only on a real
 * change, while readParams writes the map with notifications off. validate checks the depths at
 * the owning method's interval and total duration and at the selected duration. getDepthArray2
 * trims and converts depths up to that duration, and applyDepths loads a distributed series before
 * running the parent's process.
 */
package hms.model.met.gridded;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.util.ParsedLine;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.R;
import hms.model.ModelException2;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;

import java.io.PrintWriter;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class EventRecord extends PrecipEvent
	implements DurationDepthSource, PrecipMethodContract {

	/**
	 * Insertion order is kept; constructors put an undefined HecDouble under each standard
	 * duration, and keys added later by readParams go to the end.
	 */
	private final Map<Integer, HecDouble> depths = new LinkedHashMap<>();
	/**
	 * Selected duration in minutes; Integer.MIN_VALUE marks a record already found empty, and
	 * validate then skips every check.
	 */
	private int duration;

	public EventRecord(int ordinal, SubbasinMet subbasin) {
		super(ordinal, subbasin);
		for (int duration : FrequencyHypotheticalMethod.DURATIONS_MINUTES) {
			depths.put(duration, new HecDouble());
		}
	}

	public EventRecord(EventRecord other, SubbasinMet subbasin) {
		super(other, subbasin);
		for (int duration : FrequencyHypotheticalMethod.DURATIONS_MINUTES) {
			// Builds a new HecDouble from each of the other record's depths instead of sharing its
			// map.
			depths.put(duration, new HecDouble(other.depths.getOrDefault(duration, new HecDouble())));
		}
	}

	@Override
	public PrecipMethodType getType() {
		return PrecipMethodType.FREQ_HYPOTHETICAL;
	}

	@Override
	public MetComponentType getComponentType() {
		return MetComponentType.FREQUENCY_PRECIPITATION;
	}

	/**
	 * Returns the depth for the specified duration, or a new
	 * undefined value if that duration is not stored.
	 * @param duration the duration value in minutes
	 * @return the HecDouble depth value
	 */
	@Override
	public synchronized HecDouble getDepth(int duration) {
		// The undefined default is not stored, so changes to it are not kept.
		return depths.getOrDefault(duration, new HecDouble());
	}

	public HecDoubleArray getDepthValues() {
		return getDepthArray();
	}

	@Override
	public HecDoubleArray getDepthArray() {
		// Index i matches DURATIONS_MINUTES[i] only while no extra keys have been appended.
		double[] doubleArray = depths.values().stream().mapToDouble(HecDouble::value).toArray();
		return new HecDoubleArray(doubleArray);
	}

	@Override
	public ParameterValue getShortestDuration() {
		return getModel().getTimeInterval();
	}

	@Override
	public ParameterValue getLongestDuration() {
		return getModel().getTotalDuration();
	}

	/**
	 * The storm size of this event when the user gives none: the area of its subbasin.
	 */
	public ParameterValue getStormSize() {
		return getBasin().getArea();
	}

	/**
	 * Casts the met model's precipitation method; any other method type throws ClassCastException.
	 */
	private FrequencyHypotheticalMethod getModel() {
		return (FrequencyHypotheticalMethod)getOwner().getMetModel().getPrecipMethod();
	}

	void setDuration(int newDuration) {
		this.duration = newDuration;
	}

	/**
	 * Stores a depth for the specified duration.
	 * @param duration a duration value in minutes
	 * @param depth the depth for the duration
	 */
	@Override
	public synchronized void setDepth(int duration, HecDouble depth) {
		// Returns without notifying when Objects.equals finds the same depth, so repeating a value
		// fires no events; a missing duration compares against a fresh undefined value.
		if (Objects.equals(
			depths.getOrDefault(duration, new HecDouble()),
			depth)) {
			return;
		}
		depths.put(duration, depth);
		notifyDepthsChanged();
	}

	synchronized void setDepths(Map<Integer, HecDouble> values) {
		// Replaces the whole map, which drops durations absent from values and takes their order.
		if (depths.equals(values)) {
			return;
		}
		depths.clear();
		depths.putAll(values);
		notifyDepthsChanged();
	}

	/**
	 * Unnumbered Depth lines are collected in order for a fixed duration list; keys like depth60
	 * go straight into the map under the number after the prefix; End or EndPrecip ends the scan.
	 * Notifications stay off so loading fires no change events.
	 */
	public void readParams(List<ParsedLine> lines) {
		setNotificationsEnabled(false);
		List<HecDouble> list = new ArrayList<>();
		ParameterValue name = new ParameterValue();
		for (ParsedLine line : lines) {
			if (!line.used) {
				if (line.key.compareToIgnoreCase("Depth") == 0) {
					name.setValue(line.value, 2);
					list.add(new HecDouble(name.getValue().value(),
						6));
					line.used = true;
				} else if (line.key.matches("depth\\d*")) {
					line.used = true;
					int indx = Integer.parseInt(line.getKey().substring(5));
					HecDouble d = parseDepth(line.value);
					depths.put(indx, d);
				} else if (line.key.compareToIgnoreCase("End") == 0) {
					line.used = true; break;
				} else if (line.key.compareToIgnoreCase("BeginPrecip") == 0) {
					line.used = true;
				} else if (line.key.compareToIgnoreCase("EndPrecip") == 0) {
					line.used = true;
					break;
				}
			}
		}

		if (!list.isEmpty()) {
			// Unnumbered depths belong to a fixed list of durations
			Integer[] durations = {5, 15, 60, 120, 180, 360, 720, 1440, 2880, 5760, 10080, 14400};
			for (int i = 0; i < list.size(); i++) {
				depths.put(durations[i], list.get(i));
			}
			// Add the durations missing from that list
			HecDouble t10 = new HecDouble(FrequencyHypotheticalMethod.blend5And15(depths.get(5), depths.get(15)));
			HecDouble t30 = new HecDouble(FrequencyHypotheticalMethod.blend15And60(depths.get(15), depths.get(60)));
			HecDouble t4320 = new HecDouble(FrequencyHypotheticalMethod.interpolateLogDepth(depths.get(2880), depths.get(5760)));
			depths.put( 10, t10);
			depths.put( 30, t30);
			depths.put(4320, t4320);
		}

		FrequencyHypotheticalMethod model = getModel();
		boolean annual0 = model.isConvertFromAnnual();
		boolean annual1 = model.isConvertToAnnual();
		ParameterValue area = model.getAreaSize();
		// Converting from annual without converting to annual only logs warning 20052 and leaves
		// depths as read; converting to annual rescales every depth with the scaler picked by the
		// area-size index, and only when the area is positive.
		if (annual0 && ! annual1) {
			report(20052,
				new Object[1],
				ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		} else if (! annual0 && annual1 && area.value() > 0.0) {
			ReturnPeriodScaler annual = ReturnPeriodScaler.forPeriod(area.getIndex());
			annual.setOwner(model);
			Map<Integer, HecDouble> scaled = annual.scale(depths);
			depths.putAll(scaled);

		}
		setNotificationsEnabled(true);
	}

	/**
	 * Fills a buffer sized to the incremental series from values starting at index 1, taking at
	 * most periodCount-1 entries and leaving the rest zero; values needs that many entries after
	 * index 0. Example: series size 5 and periodCount 4 copy values[1..3] into buffer[0..2] and
	 * zero buffer[3..4].
	 */
	public int applyDepths(double[] values, int periodCount) {
		resetState();
		int count = getIncrementalSeries().size();
		double[] buffer = new double[count];
		int low = periodCount-1;
		if (count < low) {
			low = count;
		}
		for (int i=0; i<low; i++) {
			buffer[i] = values[i+1];
		}
		if (count > low) {
			for (int i = low; i < count; i++) {
				buffer[i] = 0d;
			}
		}
		getIncrementalSeries().setValues(buffer);
		return super.process();
	}

	/**
	 * Trims trailing non-positive depths, though an array with no positive depth keeps its full
	 * length. The count is then capped at the selected duration's position in the standard list,
	 * e.g. 60 keeps at most 5; any other duration throws ModelException2. Only the first count
	 * values are converted, and only when the unit system is not 2.
	 */
	HecDoubleArray getDepthArray2() {

		HecDoubleArray answer = new HecDoubleArray();
		double[] values = depths.values().stream().mapToDouble(HecDouble::value).toArray();
		
		int  count = values.length;
		for (int i = count-1; i >= 0; i--) {
			if (values[i] > 0d) {
				count = i+1;
				break;
			}
		}
		switch (duration) {
		case 5:
			count = Math.min(count, 1); break;
		case 10:
			count = Math.min(count, 2); break;
		case 15:
			count = Math.min(count, 3); break;
		case 30:
			count = Math.min(count, 4); break;
		case 60:
			count = Math.min(count, 5); break;
		case 120:
			count = Math.min(count, 6); break;
		case 180:
			count = Math.min(count, 7); break;
		case 360:
			count = Math.min(count, 8); break;
		case 720:
			count = Math.min(count, 9); break;
		case 1440:
			count = Math.min(count, 10); break;
		case 2880:
			count = Math.min(count, 11); break;
		case 4320:
			count = Math.min(count, 12); break;
		case 5760:
			count = Math.min(count, 13); break;
		case 10080:
			count = Math.min(count, 14); break;
		case 14400:
			count = Math.min(count, 15); break;
		default:
			throw new ModelException2();
		}
		if (getUnitSystem() != 2) {
			HecDataConversion.convertDoubleUnits(values, count,
				201,
				101);

		}
		answer.set(values);
		answer.resize( count);

		return answer;
	}

	@Override
	public int validate() {
		int answer = 0;
		if (duration == Integer.MIN_VALUE) {
			return answer;
		}
		// An empty map logs a note and sets the marker, so the note is reported once.
		if (depths.size() == 0) {
			duration = Integer.MIN_VALUE;
			report(22700, new Object[]{getName()},
				ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		} else if (depths.size() > 1){
			// With two or more depths, a start at or above the end is reported first, and the scan
			// for non-rising depths runs only if that passes, so at most one of the two errors is
			// counted.
			if (isStartAboveEnd()) {
				report(20024, null,
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				answer++;
			} else if (hasDecreasingDepth()){
				report(20025, null,
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				answer++;
			}
		}
		// The selected duration's depth must be defined and at least 0.000001; a duration outside
		// the first min(size, list length) standard durations adds nothing.
		for (int i=0; i<Math.min(depths.size(), FrequencyHypotheticalMethod.DURATIONS_MINUTES.length); i++) {
			if (duration == FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]) {
				if (!depths.get(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]).isDefined()
					|| depths.get(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]).value() < 0.000001) {
					report(22702,
								new Object[]{getName()},
								ErrorLevel.ERROR,
								ErrorDestination.DISPLAYLIST);
					answer++;
				}
				return answer;
			}
		}
		return answer;
	}

	@Override
	public synchronized void setInterval(int index) {
		// Converts each stored depth in place from getUnitSystem() into the system given by index,
		// reading that source system before super.setInterval runs.
		int count = Math.min(depths.size(), FrequencyHypotheticalMethod.DURATIONS_MINUTES.length);
		if (count > 0) {
			ParameterValue state = new ParameterValue(R.DEPTH_UNITS,
				getUnitSystem());
			for (int i=0; i<count; i++) {
				state.setValue(depths.get(
					FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]));
				depths.get(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]).set(
					state.valueInSystem(index).value());
			}
		}
		super.setInterval(index);
	}

	@Override
	public synchronized int writeLastModified(PrintWriter output) {
		// A non-zero code from the parent's output is returned at once; depths follow one per line
		// by minutes, formatted with US symbols so decimals use a period.
		int answer = super.writeOutput(output);
		if (answer != 0) {
			return answer;
		}
		DecimalFormatSymbols fmt = new DecimalFormatSymbols(Locale.US);
		depths.forEach((indx, d) ->
			output.println(String.format("     Depth %s: %s", indx, d.string(false, fmt))));
		return 0;
	}

	/**
	 * Basin listeners hear first; then each DepthListener in a snapshot of the list gets the depth
	 * array, and other kinds are skipped by catching the failed cast. The snapshot lets the list
	 * change during delivery.
	 */
	private void notifyDepthsChanged() {
		notifyBasinListeners();
		List<?> snapshot;
		synchronized (listeners) {
			snapshot = new ArrayList<>(listeners);
		}
		HecDoubleArray depths = getDepthArray();
		for (Object listener : snapshot) {
			try {
				((DepthListener)listener).onDepthsChanged(depths);
			} catch (ClassCastException cce) {
				// listeners of other kinds are skipped
			}
		}
	}

	private static HecDouble parseDepth(String str) {
		// Empty text, the literal NaN and unparseable text all give an undefined HecDouble.
		if (!str.isEmpty() && !str.equals("NaN")) {
			try {
				double value = Double.parseDouble(str);
				return new HecDouble(value,
					6);
			} catch (Exception e) {
				// ignore and return
			}
		}
		return new HecDouble();
	}

	@Override
	public int computeDepths(double value) {
		// Always throws UnsupportedOperationException, so depth computation must not be routed
		// through this record.
		throw new UnsupportedOperationException();
	}
}
