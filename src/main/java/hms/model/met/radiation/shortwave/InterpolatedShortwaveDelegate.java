/*
 * Grid shortwave component for the interpolated method that takes its series definition from the
 * controller's cropped grid snapshot.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.grid.TimeStamp;
import hms.model.met.MetModel;

class InterpolatedShortwaveDelegate extends GridShortwaveComponent {
	final InterpolatedShortwaveController controller;
	public InterpolatedShortwaveDelegate(InterpolatedShortwaveController control, MetModel model) {
		super(model);
		controller = control;
	}
	@Override
	TimeStamp getSeries() {
		return controller.getSeriesDefinition();
	}
}
