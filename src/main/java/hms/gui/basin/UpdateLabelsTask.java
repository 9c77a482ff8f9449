/*
 * Rewrites four parameter captions on a TemperatureGagePanel so that each ends with its units in
 * parentheses, then revalidates and repaints the panel. The units come from the panel's basin
 * object only when it is non-null and reports itself available. Otherwise each caption ends in
 * empty parentheses.
 */
package hms.gui.basin;

class UpdateLabelsTask implements Runnable
{
    final TemperatureGagePanel owner;

	UpdateLabelsTask(TemperatureGagePanel panel)
	{
		owner = panel;
	}

	@Override
	public void run()
	{
		String text = hms.Messages.getText("SPG_BubblingPressure_L");
		if(owner.basin != null && owner.basin.isAvailable())
		{
			// With a units label of mm, the caption becomes the message text followed by " (mm)";
			// without an available basin it gets " ()" instead.
			text = text.concat(" (" + owner.basin.getBubblingPressure().getUnitsLabel() + ")");
		} else
		{
			text = text.concat(" ()");
		}
		owner.bubblingPressureLabel.setText(text);
		text = hms.Messages.getText("SPG_SaturatedConductivity_L");
		if(owner.basin != null && owner.basin.isAvailable())
		{
			text = text.concat(" (" + owner.basin.getSaturatedConductivity().getUnitsLabel() + ")");
		} else
		{
			text = text.concat(" ()");
		}
		owner.saturatedConductivityLabel.setText(text);
		text = hms.Messages.getText("SPG_BetaZero_L");
		if(owner.basin != null && owner.basin.isAvailable())
		{
			text = text.concat(" (" + owner.basin.getBetaZero().getUnitsLabel() + ")");
		} else
		{
			text = text.concat(" ()");
		}
		owner.betaZeroLabel.setText(text);
		text = hms.Messages.getText("SPG_Imperv_L");
		if(owner.basin != null && owner.basin.isAvailable())
		{
			text = text.concat(" (" + owner.basin.getPercentImperviousArea().getUnitsLabel() + ")");
		} else
		{
			text = text.concat(" ()");
		}
		owner.imperviousLabel.setText(text);
		owner.invalidate();
		owner.validate();
		owner.repaint();
	}
}
