package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.Messages;
import hms.ParameterValue;
import hms.model.data.DataUtil;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Defines sediment range interval bounded by minimum and maximum particle
 * sizes. This class provides services to define and manipulate owning lists
 * of sediment data ranges.
 *
 * @see GradeScale
 */
public class GrainSize
{
	/**
	 * Implements a generic name for this grade.
	 */
	private String name;
	/**
	 * Implements a lookup code for this grade.
	 */
	private final String lookupKey;
	/**
	 * Track the minimum and maximum grain size limits.
	 */
	private final ParameterValue maximumSize;
	/**
	 * Both limits feed the geometric mean, so every change to one of them recomputes the mean.
	 */
	private final ParameterValue minimumSize;
	/**
	 * Track the geometric mean for the range.
	 */
	private double geometricMean;
	/**
	 * Track the mean grain size for the range.
	 */
	private final ParameterValue meanGrainSize;

	private GrainType grainType;

	private final List<SedimentGradeListener> listeners;

	/**
	 * A custom grade starts with every size undefined and no lookup key of its own.
	 */
	protected GrainSize(final String name)
	{
		this.name = name;
		lookupKey = "CustomName";
		maximumSize = new ParameterValue();
		minimumSize = new ParameterValue();
		meanGrainSize = new ParameterValue();
		grainType = GrainType.UNSPECIFIED;
		// A negative sentinel marks that no geometric mean has been computed yet.
		geometricMean = -Float.MAX_VALUE;
		listeners = new ArrayList<>();
	}

	/**
	 * Constructs an instance of the SedimentRange class assigning the
	 * key, name, the minimum and maximum range diameter limits.
	 *
	 * @param name      the name for the range.
	 * @param lookupKey the grade key value.
	 * @param maximum   the maximum particle diameter.
	 * @param minimum   the minimum particle diameter.
	 * @param type      the grade type.
	 */
	@SuppressWarnings({"SameParameterValue", "AssignmentOrReturnOfFieldWithMutableType"})
	protected GrainSize(final String name, final String lookupKey, final double maximum, final double minimum, final GrainType type)
	{
		this.name = name;
		this.lookupKey = lookupKey;
		grainType = type;
		maximumSize = new ParameterValue();
		minimumSize = new ParameterValue();
		meanGrainSize = new ParameterValue();
		// The listener list must exist before the setters below run, because they notify.
		listeners = new ArrayList<>();

		setMaximumSize(new HecDouble(maximum));
		setMinimumSize(new HecDouble(minimum));
		// Example: limits of 2.0E-3 and 4.0E-3 give a mean of about 2.83E-3.
		geometricMean = Math.sqrt(minimum * maximum);
		meanGrainSize.assignValue(geometricMean, 4);
	}

	/**
	 * Constructs a grade that is a deep copy of the supplied grade.
	 *
	 * @param grade the source grade object.
	 */
	protected GrainSize(final GrainSize grade)
	{
		name = grade.name;
		lookupKey = grade.lookupKey;
		maximumSize = new ParameterValue(grade.maximumSize);
		minimumSize = new ParameterValue(grade.minimumSize);
		grainType = grade.grainType;
		geometricMean = grade.geometricMean;
		meanGrainSize = new ParameterValue(grade.meanGrainSize);
		// Listeners are not copied; the copy starts with none.
		listeners = new ArrayList<>();
	}

	public void detachListeners()
	{
		if (listeners != null && !listeners.isEmpty()) {
			synchronized(listeners) {
				// Iterates a snapshot because detach calls removeListener, which changes the list
				// during the loop.
				new ArrayList<>(listeners).stream().filter(Objects::nonNull).forEach(SedimentGradeListener::detach);
				listeners.clear();
			}
		}
	}

	/**
	 * Perform a simple validation check for the grade.
	 *
	 * @param messages the message handler.
	 * @return the number of errors found.
	 */
	public int validate(final MessageLog messages)
	{
		int errors = 0;
		final var args = new Object[] { null };

		// -- Check that the minimum and maximum size are defined.
		args[0] = getName();
		// Each limit reports at most one error: either undefined or invalid.
		if (!getMinimumSize().isDefined()) {
			// -- The minimum size is undefined, show an error message.
			messages.report(43600, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
			// -- Check that the minimum is valid.
		else if (minimumSize.getStatus() != 0) {
			// -- The minimum is invalid, show an error message.
			messages.report(43601, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}

		// -- Check that the maximum is defined.
		if (!maximumSize.isDefined()) {
			// -- The maximum is undefined, show an error message.
			messages.report(43602, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
			// -- Check that the maximum is valid.
		else if (maximumSize.getStatus() != 0) {
			// -- The maximum is invalid, show an error message.
			messages.report(43603, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}

		if (!meanGrainSize.isDefined()) {
			// -- The mean is undefined, show an error message.
			messages.report(43604, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else if (meanGrainSize.getStatus() != 0) {
			// -- The mean is invalid, show an error message.
			messages.report(43605, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}

		if (grainType.equals(GrainType.UNSPECIFIED)) {
			// -- The grain type is unspecified, show an error message.
			messages.report(43606, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}

		return errors;

	}

	/**
	 * Returns the name that is assigned to this grain size.
	 *
	 * @return the grain size name.
	 */
	public final synchronized String getName() { return name; }

	/**
	 * Returns the lookup key used to locate the grain size name.
	 * @return the key value for the grade.
	 */
	public final String getLookupKey() { return lookupKey; }

	/**
	 * Returns a description of the grain size.
	 *
	 * @return the grain size description.
	 */
	/** The label shown for the grain class in messages; see getDisplayName. */
	public String getLabel()
	{
		return getDisplayName();
	}

	public String getDisplayName()
	{
		String name;
		// Custom grades show their own name; the others look up display text by key.
		if (getLookupKey().equalsIgnoreCase("CustomName")) name = getName();
		else name = Messages.getText(getLookupKey());
		return name;
	}

	/**
	 * Returns the maximum diameter for this grain size (in mm).
	 *
	 * @return the maximum diameter (in mm).
	 */
	public final ParameterValue getMaximumSize() { return maximumSize; }

	/**
	 * Returns the minimum diameter for the grain size (in mm).
	 *
	 * @return the minimum diameter (in mm).
	 */
	public final ParameterValue getMinimumSize() { return minimumSize; }

	/**
	 * Updates the mean grain size from the geometric mean of the size limits.
	 */
	private void updateGeometricMean()
	{
		// If either limit is undefined, the mean is replaced with a default HecDouble, and
		// geometricMean keeps its last value.
		if (!minimumSize.isDefined() || !maximumSize.isDefined()) {
			var value = new HecDouble();
			setMeanGrainSize(value);
		}
		else {
			geometricMean = Math.sqrt(minimumSize.doubleValue() * maximumSize.doubleValue());
			var value = new HecDouble(geometricMean, 4);
			setMeanGrainSize(value);
		}
	}

	/**
	 * Returns the particle size that marks the specified percentile. 
	 * <p>Computes the percentile size under the assumption that the size range is 
	 * distributed under a logarithmic scale.
	 * @param percentile the percentile for the size.
	 * @return the diameter (mm) that marks the specified size percentile.
	 */
	public double percentileSize(final double percentile)
	{
		var min = getMinimumSize().doubleValue();
		var max = getMaximumSize().doubleValue();

		double size;
		// Percentiles run from 0 to 100; values near either end return the limits directly.
		// Example: limits 0.25 and 0.5 at 50 give about 0.354. Interior values need a minimum
		// above zero for log10.
		if (percentile < 0.001) size = min;
		else if (percentile > 99.999) size = max;
		else {
			var min10 = Math.log10(min);
			var max10 = Math.log10(max);
			var range = (max10-min10) * percentile/100.0;
			size = Math.pow(10.0, min10+range);
		}
		return size;
	}

	/**
	 * Returns the geometric mean for the grade (in mm).
	 */
	public final double getGeometricMean() { return geometricMean; }

	public final GrainType getGrainType() { return grainType; }

	/**
	 * Returns true if the grade is of the clay type.
	 */
	public final boolean isClay() { return getGrainType().equals(GrainType.CLAY); }

	/**
	 * Returns true if the grade is of the silt type.
	 */
	public final boolean isSilt() { return getGrainType().equals(GrainType.SILT); }

	/**
	 * Returns true if the grade is of the sand type.
	 */
	public final boolean isSand() { return getGrainType().equals(GrainType.SAND); }

	/**
	 * Returns true if the grade is of the gravel type.
	 */
	public final boolean isGravel() { return getGrainType().equals(GrainType.GRAVEL); }

	/**
	 * Returns true if the grade is of the cobble type.
	 */
	public final boolean isCobble() { return getGrainType().equals(GrainType.COBBLE); }

	/**
	 * Returns true if the grade is of the boulder type.
	 */
	public final boolean isBoulder() { return getGrainType().equals(GrainType.BOULDER); }

	/**
	 * Returns true if the grade is considered fine.
	 * These are particles below the silt-sand barrier at 0.0625 mm.
	 */
	public final boolean isFine() { return isSilt() || isClay(); }

	/**
	 * Assign the maximum grain size and update the mean grain size.
	 *
	 * @param maximum the maximum grain size value.
	 * @return the status of the assignment.
	 */
	@SuppressWarnings("UnusedReturnValue")
	public synchronized int setMaximumSize(final HecDouble maximum)
	{
		// An unchanged value returns 0 and sends no notification.
		if (FileUtil.matchesRecordValue(maximumSize, maximum)) return 0;

		int result = maximumSize.setValue(maximum);

		// The mean is updated before the maximum is announced. In setMinimumSize the order is
		// reversed, so minimum listeners still see the old mean.
		updateGeometricMean();
		notifyMaximumSize();
		return result;
	}

	/**
	 * Assign the minimum grain size and update the mean grain size.
	 *
	 * @param min the minimum grain size value.
	 * @return the status of the assignment.
	 */
	@SuppressWarnings("UnusedReturnValue")
	public synchronized int setMinimumSize(final HecDouble min)
	{
		// -- No changes.
		if (FileUtil.matchesRecordValue(minimumSize, min)) return 0;

		// -- Set the minimum value.
		int result = minimumSize.setValue(min);

		notifyMinimumSize();
		updateGeometricMean();
		return result;
	}

	@SuppressWarnings("unused")
	public synchronized int setMeanGrainSize(final HecDouble mean)
	{
		// Loaded means arrive here; a later limit change overwrites them with the geometric mean.
		if (FileUtil.matchesRecordValue(meanGrainSize, mean)) return 0;

		int result = meanGrainSize.setValue(mean);
		notifyMeanGrainSize();
		return result;
	}

	/**
	 * Assign the grain size name.
	 *
	 * @param name the name for the grain size.
	 */
	public synchronized void setName(final String name)
	{
		// Names that the collator ranks as equal count as unchanged.
		if (DataUtil.getCollator().compare(name, this.name) == 0) return;
		this.name = name;
		notifyName();
	}

	/**
	 * Assign the grain type for this grain size.
	 *
	 * @param type the grain type to assign.
	 */
	public synchronized void setGrainType(final GrainType type)
	{
		if (grainType.equals(type)) return;
		grainType = type;
		notifyGrainType();
	}

	public void removeListener(final SedimentGradeListener listener)
	{
		synchronized(listeners) { listeners.remove(listener); }
	}

	private void notifyMeanGrainSize()
	{
		List<SedimentGradeListener> listenerList;
		// Listeners run on a snapshot outside the lock, so callbacks may add or remove listeners.
		synchronized(listeners) { listenerList = new ArrayList<>(listeners); }

		final var pv = new ParameterValue(meanGrainSize);
		listenerList.stream().filter(Objects::nonNull).forEach(l -> l.onMeanGrainSizeChanged(pv));
	}

	private void notifyMaximumSize()
	{
		List<SedimentGradeListener>listenerList;
		synchronized(listeners) { listenerList = new ArrayList<>(listeners); }

		final var pv = new ParameterValue(maximumSize);
		listenerList.stream().filter(Objects::nonNull).forEach(l -> l.onMaximumSizeChanged(pv));
	}

	private void notifyMinimumSize()
	{
		List<SedimentGradeListener> listenerList;
		synchronized(listeners) { listenerList = new ArrayList<>(listeners); }

		final var pv = new ParameterValue(minimumSize);
		listenerList.stream().filter(Objects::nonNull).forEach(l -> l.onMinimumSizeChanged(pv));
	}

	private void notifyName()
	{
		List<SedimentGradeListener> listenerList;
		synchronized(listeners) { listenerList = new ArrayList<>(listeners); }
		listenerList.stream().filter(Objects::nonNull).forEach(l -> l.onNameChanged(name));
	}

	private void notifyGrainType()
	{
		List<SedimentGradeListener> listenerList;
		synchronized(listeners) { listenerList = new ArrayList<>(listeners); }
		listenerList.stream().filter(Objects::nonNull).forEach(l -> l.onGrainTypeChanged(grainType));
	}

	/**
	 * Writes the grain size properties to an output stream.
	 *
	 * @param w the output stream.
	 */
	public synchronized void writeDetails(final PrintWriter w)
	{
		w.println("     Sediment Grade: " + getName());
		w.println("     Grade Minimum Size: " + minimumSize.format(2));
		w.println("     Grade Maximum Size: " + maximumSize.format(2));
		w.println("     Mean Grain Size: " + meanGrainSize.format(2));
		w.println("     Grain Type: " + grainType);
		w.println("     End Sediment Grade: " + getName());
	}

	/**
	 * Load the grain size parameters from an input stream.
	 *
	 * @param records the records from the input stream.
	 */
	public void readProperties(final List<ParsedLine> records)
	{
		var pv = new ParameterValue();

		// -- Set properties from location records.
		var n = records.size();
		// Records are applied in order. A MeanGrainSize record survives only if it follows both
		// limit records, since each limit setter recomputes the mean.
		for (var ix = 0; ix < n; ++ix) {
			final var r = records.get(ix);

			if (r.used) continue;

			if (r.key.equalsIgnoreCase("SedimentGrade")) {
				r.used = true;
				setName(r.value);
			}
			else if (r.key.equalsIgnoreCase("GradeMinimumSize")) {
				r.used = true;
				pv.parse(r.value, 2);
				setMinimumSize(pv.toHecDouble());
			}
			else if (r.key.equalsIgnoreCase("GradeMaximumSize")) {
				r.used = true;
				pv.parse(r.value, 2);
				setMaximumSize(pv.toHecDouble());
			}
			else if (r.key.equalsIgnoreCase("MeanGrainSize")) {
				r.used = true;
				pv.parse(r.value, 2);
				setMeanGrainSize(pv.toHecDouble());
			}
			else if (r.key.equalsIgnoreCase("GrainType")) {
				r.used = true;
				setGrainType(GrainType.fromName(r.value));
			}
			else if (r.key.equalsIgnoreCase("EndSedimentGrade")) {
				r.used = true;
				break;
			}
		}
	}
}
