package hms.gui.basin;

import hms.ParameterValue;
import hms.geo.CoordinateValue;

/**
 * The StatsUpdater performs updates on each field in the coordinate display
 * part of the GageEditPanel. If the coordinate value is set, then the details
 * of the coordinate are placed in the degrees, minutes and seconds field. If
 * the details are not set, nothing will be shown in these fields.
 */
class StatsUpdater
	implements Runnable
{
	/**
	 * before holds the latitude and after holds the longitude.
	 */
	final CoordinateValue before;
	final CoordinateValue after;
	final GageEditPanel panel;
	StatsUpdater(GageEditPanel target, CoordinateValue latitude, CoordinateValue longitude)
	{
		panel = target;
		before = latitude;
		after = longitude;
	}
	/**
	 * coordFormat 0 fills the degree, minute and second fields. Format 1 puts decimal degrees in
	 * the degree field and blanks the other two. Any other value leaves all six fields unchanged.
	 * A coordinate that is not set blanks its fields in either format.
	 */
	public void run()
	{
		/** skip if this panel has been disposed */
		if (panel.disposed)
			return;
		/** Update the latitude values to display the current coordinate */
		if (panel.coordFormat == 0)
		{
			if (before.isSet())
			{
				panel.latDegField.setTextValue(before.getDegreesText());
				panel.latMinField.setTextValue(before.getMinutesText());
				panel.latSecField.setTextValue(before.getSecondsText());
			}
			else
			{
				panel.latDegField.setTextValue("");
				panel.latMinField.setTextValue("");
				panel.latSecField.setTextValue("");
			}
		}
		else if (panel.coordFormat == 1)
		{
			if (before.isSet())
			{
				double deg = before.getDegrees();
				ParameterValue val = new ParameterValue();
				val.setValue(deg, 5);
				panel.latDegField.setTextValue(val.toString());
			}
			else
			{
				panel.latDegField.setTextValue("");
			}
			panel.latMinField.setTextValue("");
			panel.latSecField.setTextValue("");
		}
		/** Update the longitude values to display the current coordinate */
		if (panel.coordFormat == 0)
		{
			if (after.isSet())
			{
				panel.lonDegField.setTextValue(after.getDegreesText());
				panel.lonMinField.setTextValue(after.getMinutesText());
				panel.lonSecField.setTextValue(after.getSecondsText());
			}
			else
			{
				panel.lonDegField.setTextValue("");
				panel.lonMinField.setTextValue("");
				panel.lonSecField.setTextValue("");
			}
		}
		else if (panel.coordFormat == 1)
		{
			if (after.isSet())
			{
				double deg = after.getDegrees();
				ParameterValue val = new ParameterValue();
				val.setValue(deg, 5);
				panel.lonDegField.setTextValue(val.toString());
			}
			else
			{
				panel.lonDegField.setTextValue("");
			}
			panel.lonMinField.setTextValue("");
			panel.lonSecField.setTextValue("");
		}
	}
}
