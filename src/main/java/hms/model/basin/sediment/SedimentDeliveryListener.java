package hms.model.basin.sediment;

import hms.ParameterValue;

/**
 * Passes sediment delivery ratio changes to a listening model.
 *
 * @noinspection ClassHasNoToStringMethod
 */
public class SedimentDeliveryListener extends SedimentMethodHolder
{
	/**
	 * Every callback is a no-op by default. A listener must override onGradeRatioChanged for
	 * loaded ratios and the per-type callbacks for edited ones to hear both.
	 */
	public SedimentDeliveryListener(final SdrPotential model) { super(model); }

	/**
	 * Response to a change in deposition grade type ratio.
	 *
	 * @param type the transport grade type.
	 * @param value the new loading ratio value.
	 */
	public void onGradeRatioChanged(final GrainType type, final ParameterValue value) {}

	/**
	 * Response to a change in clay deposition ratio.
	 *
	 * @param value   the new clay ratio.
	 */
	public void onClayRatioChanged(final ParameterValue value) {}

	/**
	 * Response to a change in silt deposition ratio.
	 *
	 * @param value   the new silt ratio.
	 */
	public void onSiltRatioChanged(final ParameterValue value) {}

	/**
	 * Response to a change in the sand deposition ratio.
	 *
	 * @param value   the new sand ratio.
	 */
	public void onSandRatioChanged(final ParameterValue value) {}

	/**
	 * Response to a change in the gravel deposition ratio.
	 *
	 * @param value   the new gravel ratio.
	 */
	public void onGravelRatioChanged(final ParameterValue value) {}

	/**
	 * Response to a change in cobble deposition ratio.
	 *
	 * @param value   the new cobble ratio.
	 */
	public void onCobbleRatioChanged(final ParameterValue value) {}

	/**
	 * Response to a change in boulder deposition ratio.
	 *
	 * @param value   the new boulder ratio.
	 */
	public void onBoulderRatioChanged(final ParameterValue value) {}

	/** Stops listening, as the editors name it. */
	public void unregister() { detach(); }
}
