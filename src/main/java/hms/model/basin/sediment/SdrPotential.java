package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.basin.SedimentBasin;
import hms.model.data.DataStore;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Manages a sediment loading model that computes the potential erosion
 * during each time step of a basin model simulation.
 */
public class SdrPotential extends SedimentTransport
{
	/**
	 * The sediment delivery ratio.
	 */
	private final Map<GrainType, ParameterValue> gradeRatios;

	/**
	 * Construct a new initialized instance of a potential sediment load
	 * instance.
	 *
	 * @param basin   the parent sediment basin.
	 * @param decimal the current decimal setting for the application.
	 */
	public SdrPotential(final SedimentBasin basin, final int decimal)
	{
		// Every GrainType, UNSPECIFIED included, gets its own ratio entry, so the map is never
		// missing a type.
		super(basin, decimal);

		gradeRatios = new EnumMap<>(GrainType.class);

		for (final var t : GrainType.values()) {
			// Each ratio takes the application decimal setting as its precision.
			var ratio = new ParameterValue(0.0, 50.0, 4, UnitDimension.NON_DIMENSIONAL, "", "");
			ratio.setPrecision(decimal);
			gradeRatios.put(t, ratio);
		}
	}

	/**
	 * Construct a SDR Potential instance with the specified value.
	 * Used in paste operations.
	 *
	 * @param source   The SDR Potential to use in the creation of this instance.
	 * @param parent   the parent sediment basin.
	 */
	public SdrPotential(final SdrPotential source, final SedimentBasin parent)
	{
		super(source, parent);

		gradeRatios = new EnumMap<>(GrainType.class);
		for (final var t : GrainType.values()) {
			// getGradeRatio already returns a copy, so the two instances share no ratio objects.
			var ratio = new ParameterValue(source.getGradeRatio(t));
			gradeRatios.put(t, ratio);
		}
	}

	/**
	 * Returns the transport method.
	 *
	 * @return the transport method.
	 */
	@Override
	public TransportMethod getMethod() { return TransportMethod.SDR; }

	@Override
	public int checkErrors(final MessageLog messages)
	{
		var errors = 0;
		// Only the grain types that occur in the scale are checked.
		final var gradations = getGradation().getGrains();
		final var args = new Object[1];
		final var set = new HashSet<GrainType>();
		for (var g : gradations) {
			final var t = g.getGrainType();
			// Several grades share a type, so each type is checked and reported only once.
			if (set.contains(t)) continue;

			args[0] = t.name();
			var ratio = gradeRatios.get(t);
			if (!ratio.isDefined()) {
				messages.report(49650, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
			else if (ratio.getStatus() != 0) {
				messages.report(49651, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
			set.add(t);
		}
		return errors;
	}


	private GradeScale2 getGradation()
	{
		return getBasinTarget().getGradeScale();
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	public void setIndex(@SuppressWarnings("unused") final int parameter) {}

	/**
	 * Load a potential sediment load instance from an input stream.
	 *
	 * @param records   the lines to parse into records
	 */
	@Override
	public void loadRecords(final List<ParsedLine> records)
	{
		var ratio = new ParameterValue();
		// A ratio record applies to the most recent GrainType. One that comes before any GrainType
		// record lands under UNSPECIFIED.
		var type = GrainType.UNSPECIFIED;
		for (final var r : records) {
			if (r.used)
				continue;

			if (r.key.equalsIgnoreCase("GrainType")) {
				r.used = true;
				type = GrainType.fromName(r.value);
			}
			else if (r.key.equalsIgnoreCase("SedimentDeliveryRatio")) {
				r.used = true;
				ratio.parse(r.value, 2);
				// Loaded ratios notify through onGradeRatioChanged, not the per-type callbacks
				// that setGradeRatio uses.
				updateGradeRatio(type, ratio.toHecDouble());
			}
			else if (r.key.equalsIgnoreCase("EndGrainType")) {
				r.used = true;
				// Closing the block resets the type, so a stray ratio is not credited to the
				// previous grain type.
				type = GrainType.UNSPECIFIED;
			}
			else if (r.key.equalsIgnoreCase("EndSedimentTransportPotential")) {
				r.used = true;
				break;
			}
		}
	}

	/**
	 * Write the properties for a potential sediment load.
	 *
	 * @param writer the output stream.
	 */
	@Override
	public void writeSummary(final PrintWriter writer)
	{
		super.writeSummary(writer);
		for (final var t : GrainType.values()) {
			// UNSPECIFIED is never written. Every other type writes its block markers even when
			// its ratio is undefined.
			if (t.equals(GrainType.UNSPECIFIED)) continue;

			writer.println("     Grain Type: " + t);
			if (gradeRatios.get(t).isDefined()) writer.println("     Sediment Delivery Ratio: " + gradeRatios.get(t).format(2));
			writer.println("     End Grain Type: " + t);
		}

		writer.println("     End Sediment Transport Potential: " + getMethod());
	}

	/**
	 * Returns the sediment loading for the time step index.
	 *
	 * @param grade the grain size.
	 * @param load the current loading.
	 *
	 * @return the adjusted load.
	 */
	@Override
	public double computeTransport(final DepositionContext context, final GrainSize grade, final double load, @SuppressWarnings("unused") final double volume)
	{
		var multiplier = 1.0;

		var pv = getGradeRatio(grade.getGrainType());
		var ratio = pv.getValue().value();
		// -- Spread the departure of the ratio from one over the time steps.
		
		final var count = context.getTimeSteps();
		// The departure of the ratio from one is spread over the steps, and count must be
		// positive. Example: a ratio of 0.4 over 10 steps gives a delta of 0.06 and a multiplier
		// of 0.94. A ratio of exactly 1 leaves the load unchanged.
		final var delta = Math.abs(ratio - 1.0) / count;

		if (ratio > 1.0) multiplier = 1.0 + delta;
		else multiplier = 1.0 - delta;
		return multiplier * load;
	}

	/**
	 * Adjust the context duration by the potential ratio.
	 *
	 * @param grade	the sediment grade.
	 * @param load   the initial mass load.
	 * @return the adjusted value.
	 */
	@Override
	double computeScaled(final DepositionContext context, final GrainSize grade, final double load)
	{
		return computeTransport(context, grade, context.getDuration(), load);
	}

	/**
	 * Returns the loading ratio for the specified grade type.
	 *
	 * @param type the name of the grade type.
	 * @return the grade ratio.
	 */
	public synchronized ParameterValue getGradeRatio(final GrainType type)
	{
		var ratio = gradeRatios.get(type);
		// A type missing from the map gets a fresh default, which is not stored.
		if (ratio != null) return new ParameterValue(ratio);
		// -- Return a default instance.
		return new ParameterValue(0.0, 50.0, 4, UnitDimension.NON_DIMENSIONAL, "", "");
	}

	private synchronized void updateGradeRatio(final GrainType type, final HecDouble val)
	{
		var ratio = gradeRatios.get(type);
		// Works on the live entry; an unchanged value sends no notification.
		if (FileUtil.sameValue(ratio.toHecDouble(), val)) return;
		ratio.setValue(val);
		notifyGradeRatio(type, new ParameterValue(ratio));
	}

	/**
	 * Sets the loading ratio for the specified delivery type.
	 *
	 * @param type  the grade type.
	 * @param value the new load ratio value.
	 */
	public synchronized void setGradeRatio(final GrainType type, final String value)
	{
		final var ratio = gradeRatios.get(type);
		// The value is compared as text, so it must not be null.
		if (value.equals(ratio.toString())) return;

		var decimal = DataStore.getSettings().getDecimalSeparatorMode();
		ratio.parse(value, decimal);
		// Sends the per-type callback; an UNSPECIFIED ratio is updated without any notification.
		if (type.equals(GrainType.CLAY)) notifyClayRatio(new ParameterValue(ratio));
		else if (type.equals(GrainType.SILT)) notifySiltRatio(new ParameterValue(ratio));
		else if (type.equals(GrainType.SAND)) notifySandRatio(new ParameterValue(ratio));
		else if (type.equals(GrainType.GRAVEL)) notifyGravelRatio(new ParameterValue(ratio));
		else if (type.equals(GrainType.COBBLE)) notifyCobbleRatio(new ParameterValue(ratio));
		else if (type.equals(GrainType.BOULDER)) notifyBoulderRatio(new ParameterValue(ratio));
	}

	private void notifyGradeRatio(final GrainType type, final ParameterValue value)
	{
		// Any ratio change enables the method before the segment listeners are told.
		setEnabled(true);
		getSegments().stream().filter(s -> s instanceof SedimentDeliveryListener)
			.map(c -> (SedimentDeliveryListener)c).forEach(s -> s.onGradeRatioChanged(type, value));
	}

	private void notifyClayRatio(final ParameterValue value)
	{
		setEnabled(true);
		getSegments().stream().filter(s -> s instanceof SedimentDeliveryListener)
			.map(c -> (SedimentDeliveryListener)c).forEach(s -> s.onClayRatioChanged(value));
	}

	private void notifySiltRatio(final ParameterValue value)
	{
		setEnabled(true);
		getSegments().stream().filter(s -> s instanceof SedimentDeliveryListener)
			.map(c -> (SedimentDeliveryListener)c).forEach(s -> s.onSiltRatioChanged(value));
	}

	private void notifySandRatio(final ParameterValue value)
	{
		setEnabled(true);
		getSegments().stream().filter(s -> s instanceof SedimentDeliveryListener)
			.map(c -> (SedimentDeliveryListener)c).forEach(s -> s.onSandRatioChanged(value));
	}

	private void notifyGravelRatio(final ParameterValue value)
	{
		setEnabled(true);
		getSegments().stream().filter(s -> s instanceof SedimentDeliveryListener)
			.map(c -> (SedimentDeliveryListener)c).forEach(s -> s.onGravelRatioChanged(value));
	}

	private void notifyCobbleRatio(final ParameterValue value)
	{
		setEnabled(true);
		getSegments().stream().filter(s -> s instanceof SedimentDeliveryListener)
			.map(c -> (SedimentDeliveryListener)c).forEach(s -> s.onCobbleRatioChanged(value));
	}

	private void notifyBoulderRatio(final ParameterValue value)
	{
		setEnabled(true);
		getSegments().stream().filter(s -> s instanceof SedimentDeliveryListener)
			.map(c -> (SedimentDeliveryListener)c).forEach(s -> s.onBoulderRatioChanged(value));
	}
}
