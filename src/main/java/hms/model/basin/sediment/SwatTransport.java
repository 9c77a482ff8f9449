package hms.model.basin.sediment;

import hms.util.ParsedLine;

import java.util.List;

/**
 * The SwatTransport class routes sediment within a basin model
 * element using the SWAT method.
 */
public class SwatTransport extends SedimentRouter
{
	/**
	 * The storage array contains the soil mass stored
	 * in each channel reach prior to the computations.
	 */
	private ValueArray[] storages;

	/**
	 * Construct a new instance of a Sediment Transport container.
	 *
	 * @param parent the parent container for this container.
	 */
	public SwatTransport(final DepositionContext parent) { super(parent); }

	/**
	 * Nothing is copied from the source because this method has no parameters.
	 */
	public SwatTransport(final SwatTransport attributes, final DepositionContext parent) { super(parent); }

	@Override
	public void setTimeStep(@SuppressWarnings("unused") final int interval) {}

	/**
	 * Returns the number of parameters for this method.
	 *
	 * @return the parameter count.
	 */
	@Override
	public int getParameterCount() { return 0; }

	/**
	 * Creates the storage for each deposition class from the element state.
	 *
	 * @param classCount the number of deposition classes for the element.
	 */
	@Override
	public void attachElement(final int classCount, final SedimentState state)
	{
		// One storage per deposition class, seeded from the deposition flux held in the element
		// state.
		storages = new ValueArray[classCount];
		for (var ix = 0; ix < classCount; ++ix) {
			storages[ix] = new ValueArray(getElement());
			storages[ix].copyFrom(state.getDepositionFlux(ix));
		}
	}

	/**
	 * Route sediment through a channel reach.
	 *
	 * @param ix      the current element deposition class index.
	 * @param delta   the time step length.
	 * @param inflow  inflow mass grouped by deposition class.
	 * @param outflow outflow mass grouped by deposition class.
	 * @return the status of the deposition.
	 */
	@Override
	public int route(final int ix, final double delta, final ValueArray inflow, final ValueArray outflow)
	{
		final var capacity = getBasin().getCapacity();
		final var channel = getBasin().getChannelData();
		// Trapezoidal volume over the step. Example: 10 and 20 over a delta of 60 give 900.
		final var volume = 0.5 * (channel.getCurrentValue() + channel.getNextValue()) * delta;

		double ratio = 0;
		// The ratio is capped at 1, so no more than the available load leaves in a step. A
		// capacity of zero or less keeps the ratio at 0 and holds everything in storage.
		if (capacity > 0) ratio = Math.min(volume/capacity, 1.0);

		final var storage = storages[ix];
		final var classCount = inflow.getClassCount();
		for (var jx = 0; jx < classCount; ++jx) {
			// Example: inflow 60 plus storage 40 at a ratio of 0.25 discharges 25 and keeps 75.
			var load = inflow.getClassMass(jx) + storage.getClassMass(jx);
			var discharge = load * ratio;
			outflow.setMass(jx, discharge);
			// The remainder is written back into inflow, never below zero, so on return inflow
			// holds what stays behind.
			inflow.setMass(jx, Math.max(0.0, load-discharge));
		}
		// The remainder carries over into the next call for this class.
		storage.copyFrom(inflow);
		return 0;
	}

	/**
	 * Load the method properties from an input stream.
	 *
	 * @param records the records read from the input stream.
	 */
	@Override
	public void loadProperties(@SuppressWarnings("unused") final List<ParsedLine> records) {}

	/**
	 * Returns the Sediment Transport method.
	 *
	 * @return the sediment transport method.
	 */
	@Override
	public SedimentMethod getMethod() { return SedimentMethod.SWAT; }
}
