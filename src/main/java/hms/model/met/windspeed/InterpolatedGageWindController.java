package hms.model.met.windspeed;

import hec.heclib.util.HecTime;

import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Interpolates directly from gage values.
 *
 *
 */
class InterpolatedGageWindController extends GageWindSeries {

	/**
	 * Instantiates a new interpolated gage wind.
	 *
	 * @param model the owning met model
	 */
	public InterpolatedGageWindController(final MetModel model) {
		super(model);
	}

	/**
	 * Prepares values for the run based on the {@link Project2}
	 */
	@Override
	public void prepareValues(final List<? extends MetComponent> components,
			final String projectName, final Set<MetComponentType2> types) {
		final Project2 project = this.getProject();
		final HecTime time = project.getTimeLimit();
		// Skip when the time limit is past the components' reference time.
		if (time.isDefined() && time.greaterThan(this.getDataTime(components))) {
			return;
		}
		//
		// Apply the project to each component that is not skipped.
		//
		final List<MetComponent> single = new ArrayList<>();
		// Each component is checked alone against the time limit, so one component that is past
		// the limit skips only itself.
		for (final MetComponent m : components) {
			single.clear();
			single.add(m);
			if (time.isDefined() && time.greaterThan(this.getDataTime(single))) {
				continue;
			}
			// Throws ClassCastException unless the element is an InterpolatedWindSeries whose
			// series is a gage (array) series.
			GageWindSpeedController series = (GageWindSpeedController) ((InterpolatedWindSeries) m.getWindSpeed()).getDelegate();
			series.computeValues(project);
			// Yields after each component so other threads can run during a long preparation.
			Thread.yield();
		}
	}
}
