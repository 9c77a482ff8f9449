/*
 * Copies a coordinate value into the longitude text fields of a HargreavesPanel as a Runnable. The
 * panel's mode picks the layout: 0 fills degrees, minutes and seconds separately, 1 shows decimal
 * degrees in the degrees field only, and any other mode leaves the fields unchanged.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.geo.CoordinateValue;

/**
 * Runs on the event dispatch thread to show the current longitude.
 */
class CoordinateDisplayUpdater implements Runnable {
	// Data members
	final HargreavesPanel panel;
	final CoordinateValue coordinates;

	// Constructors
	CoordinateDisplayUpdater(HargreavesPanel panel,
	                         CoordinateValue coordinates) {
		this.panel = panel;
		this.coordinates = coordinates;
	}

	// Implementation methods
	/** {@inheritDoc} */
	@Override
	public void run() {
		// Check for dispose case
		if (panel.disposed) {
			// A disposed panel is left untouched, so a run queued before disposal does nothing.
			return;
		}

		if (panel.mode == 0) {
			if (coordinates.isSet()) {
				panel.longitudeDegrees.resetText(coordinates.getDegreesText());
				panel.longitudeMinutes.resetText(coordinates.getMinutesText());
				panel.longitudeSeconds.resetText(coordinates.getSecondsText());
			} else {
				panel.longitudeDegrees.resetText("");
				panel.longitudeMinutes.resetText("");
				panel.longitudeSeconds.resetText("");
			}
		} else if (panel.mode == 1) {
			if (coordinates.isSet()) {
				double longitude = coordinates.getDegrees();
				ParameterValue longitudeFormatted = new ParameterValue();
				longitudeFormatted.setValue(longitude, 5);
				panel.longitudeDegrees.resetText(longitudeFormatted.toString());
			} else {
				panel.longitudeDegrees.resetText("");
			}
			// In decimal mode, minutes and seconds are blanked whether or not the value is set.
			panel.longitudeMinutes.resetText("");
			panel.longitudeSeconds.resetText("");
		}
	}
}
