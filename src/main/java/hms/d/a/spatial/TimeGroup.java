/*
 * Holds one time axis: a start, an end and an interval in minutes, stored as
 * "/time_group/time<interval>", an int dataset of minute offsets with a "minutes since <start>"
 * units attribute. The writer builds it from an interval, sets start and end, then calls
 * writeTimeGroup. The reader builds it from a group name and loads start, end and interval from
 * that dataset on the first getStart or getEnd. countSteps is the shared rule that turns a time
 * into a step count.
 */
package hms.d.a.spatial;

import hms.hdf.DataAccessException;
import hms.hdf.DataLoader;
import hms.hdf.GroupHandle;
import hms.hdf.ResultsReader;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.NavigableSet;
import java.util.TreeSet;

public class TimeGroup {
	private ZonedDateTime start;
	private ZonedDateTime end;
	/**
	 * Interval in minutes; also the number in the group name.
	 */
	private int index;
	private DataLoader file;
	private NavigableSet<ZonedDateTime> times = null;

	public TimeGroup(DataLoader file, int dateIndex) {
		this.file = file;
		this.index = dateIndex;
	}

	public TimeGroup(DataLoader file, String group) {
		this.file = file;
		setIndexFromName(group);
	}

	public int getIndex() {
		return index;
	}

	public String getGroupName() {
		return groupNameOf(index);
	}

	public static String groupNameOf(int index) {
		return "time" + index;
	}

	private void setIndexFromName(String group) {
		// "time60" gives 60; any other remainder that is not an integer throws
		// NumberFormatException.
		index = Integer.parseInt(group.replace("time", ""));
	}

	public ZonedDateTime getStart() {
		// A null start means not yet loaded; it stays null if the file has no matching dataset.
		if (start == null) {
			ensureLoaded();
		}
		return start;
	}

	public void setStart(ZonedDateTime start) {
		this.start = start;
	}

	public ZonedDateTime getEnd() {
		if (end == null) {
			ensureLoaded();
		}
		return end;
	}

	public void setEnd(ZonedDateTime end) {
		this.end = end;
	}

	public boolean writeTimeGroup() {
		Boolean written = file.withLock(this::writeTimeDataset);
		return written != null && written.booleanValue();
	}

	public long getStepCount() {
		return countSteps(getStart(), getEnd(), index);
	}

	/**
	 * Truncating division plus one: 00:00 to 06:00 by 60 gives 360 / 60 + 1 = 7, and 06:30 also
	 * gives 7. An index of zero throws ArithmeticException.
	 */
	public static long countSteps(ZonedDateTime start, ZonedDateTime end, long index) {
		return Duration.between(start, end).toMinutes() / index + 1;
	}

	public NavigableSet<ZonedDateTime> getTimes() {
		// Built once and cached; the last time may pass the end, e.g. 00:00 to 02:30 by 60 gives
		// 00:00, 01:00, 02:00, 03:00.
		if(times == null) {
			times = new TreeSet<ZonedDateTime>();
			ZonedDateTime time = getStart();
			times.add(time);
			while(time.isBefore(getEnd())) {
				time = time.plusMinutes(index);
				times.add(time);
			}
		}
		return times;
	}

	private Boolean writeTimeDataset() throws DataAccessException {
		boolean written = false;
		GroupHandle timeGroup = file.getOrCreateGroup("time_group", null);
		try {
			// The start field must already be set, because the units attribute reads it directly.
			ResultsReader timeDataset = file.createScalarDataset(getGroupName(), 
					getStepCount(), 1, timeGroup);
			timeDataset.withLock(() -> {
				// Existing attributes mean the offsets were already written, so nothing is
				// rewritten.
				if (!timeDataset.hasAttributes()) {
					timeDataset.setAttribute("units", "minutes since " + start.toString());
					timeDataset.setAttribute("calendar", "Standard");
					timeDataset.writeInts(buildTimeValues());
				}
				return true;
			});
			written = true;
		} catch (Exception e) {
			throw new DataAccessException("Unable to write variable: " + this.getGroupName(), e);
		}
		return written;
	}

	/**
	 * Offsets are multiples of the interval: index 60 with 4 steps gives 0, 60, 120, 180.
	 */
	private int[] buildTimeValues() {
		int[] times = new int[(int) getStepCount()];
		for (int i = 0; i < times.length; i++) {
			times[i] = i * index;
		}
		return times;
	}

	private boolean ensureLoaded() {
		return Boolean.TRUE.equals(file.withLock(() -> {
			loadTimeDataset();
			return true;
		}));
	}

	/**
	 * Start and end are the base time plus the first and last offsets; a missing or differently
	 * formatted units attribute returns false and leaves the fields unchanged.
	 */
	private boolean parseTimeAttributes(ResultsReader timeDataset) throws DataAccessException {
		boolean parsed = false;
		if(timeDataset != null) {
			Object timeAttr = timeDataset.getAttribute("units");
			if (timeAttr != null && timeAttr instanceof String && ((String)timeAttr).startsWith("minutes since ")) {
				String units = (String) timeAttr;
				int[] times = timeDataset.readInts();
				if (times == null) {
					throw new DataAccessException("Unable to read time array for " + timeDataset.getDatasetName());
				}
				start = ZonedDateTime.parse(units.replace("minutes since ", ""));
				end = ZonedDateTime.parse(units.replace("minutes since ", ""));
				start = start.plusMinutes(times[0]);
				end = ZonedDateTime.parse(units.replace("minutes since ", ""));
				end = end.plusMinutes(times[times.length - 1]);
				// The step is taken from the first two offsets. A group with a single time keeps its index.
				if (times.length > 1) {
					index = times[1] - times[0];
				}
				parsed = true;
			}
		}
		return parsed;
	}

	private void loadTimeDataset() throws DataAccessException {
		try {
			ResultsReader timesDataset = file.getDataset(timeDatasetPath());
			if(timesDataset != null) {
				parseTimeAttributes(timesDataset);
			}
		} catch (Exception e) {
			throw new DataAccessException("Unable to get time variable: " + this.getGroupName(), e);
		}
	}

	private String timeDatasetPath() {
		return "/time_group/" + getGroupName();
	}
}
