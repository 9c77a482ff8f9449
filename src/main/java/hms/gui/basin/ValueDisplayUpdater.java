/*
 * Shows a pair of coordinates in the editor's latitude and longitude fields, the first value as
 * latitude and the second as longitude. The editor's coordinateMode picks the format: 0 fills
 * degree, minute and second fields from the value's text getters, 1 puts decimal degrees in the
 * degree field and blanks the other two. Any other mode leaves all six fields unchanged.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.geo.CoordinateValue;

class ValueDisplayUpdater implements Runnable {
	final BasinEditor owner;
	final CoordinateValue firstData;
	final CoordinateValue secondData;

	ValueDisplayUpdater(final BasinEditor owner_, 
			final CoordinateValue firstData_, final CoordinateValue secondData_) {		
		this.owner = owner_;
		this.firstData = firstData_;
		this.secondData = secondData_;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}

		// update latitude
		if (owner.coordinateMode == 0) {
			if (this.firstData.isSet()) {
				owner.latDegField.resetText(this.firstData.getDegreesText());
				owner.latMinField.resetText(firstData.getMinutesText());
				owner.latSecField.resetText(firstData.getSecondsText());
			} else {					
				// An unset coordinate clears all three fields rather than keeping earlier text.
				owner.latDegField.resetText("");
				owner.latMinField.resetText("");
				owner.latSecField.resetText("");					
			}
		} else if (owner.coordinateMode == 1) {
			if (this.firstData.isSet()) {
				double degrees = this.firstData.getDegrees();
				ParameterValue pv = new ParameterValue();
				pv.setValue(degrees, 5);
				owner.latDegField.resetText(pv.toString());					
			} else {
				owner.latDegField.resetText("");
			}
			// In decimal mode the minute and second fields are cleared even when the value is
			// unset, since the whole value lives in the degree field.
			owner.latMinField.resetText("");
			owner.latSecField.resetText("");
		}

		// update longitude
		if (owner.coordinateMode == 0) {
			if (this.secondData.isSet()) {
				owner.lonDegField.resetText(this.secondData.getDegreesText());
				owner.lonMinField.resetText(secondData.getMinutesText());
				owner.lonSecField.resetText(secondData.getSecondsText());
			} else {					
				owner.lonDegField.resetText("");
				owner.lonMinField.resetText("");
				owner.lonSecField.resetText("");					
			}
		} else if (owner.coordinateMode == 1) {
			if (this.secondData.isSet()) {
				double degrees = this.secondData.getDegrees();
				ParameterValue pv = new ParameterValue();
				pv.setValue(degrees, 5);
				owner.lonDegField.resetText(pv.toString());					
			} else {
				owner.lonDegField.resetText("");
			}
			owner.lonMinField.resetText("");
			owner.lonSecField.resetText("");
		}
	}
}
