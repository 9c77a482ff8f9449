/*
 * Rebuilds the three field labels of an ExponentialLossPanel (initial range, initial coefficient,
 * impervious) from localized text plus the unit of the matching parameter. It then lays out and
 * repaints the panel.
 */
package hms.gui.basin;

import hms.Messages;

class BasinLabelRefresher implements Runnable {

	final ExponentialLossPanel panel;

    BasinLabelRefresher(ExponentialLossPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		String text;

		{
			text = Messages.getString("LEX_InitialRange_L");

			// With no element, or one that is not available, the unit is left blank, so the label
			// ends in " ()".
			if ((panel.element != null) && panel.element.isAvailable()) {
				text = text.concat(" (" + panel.element.getInitialParam().getUnits() + ")");
			} else {
				text = text.concat(" ()");
			}

			panel.rangeField.resetText(text);
		}

		{
			text = Messages.getString("LEX_InitialCoef_L");

			if ((panel.element != null) && panel.element.isAvailable()) {
				text = text.concat(" (" + panel.element.getCoefParam().getUnits() + ")");
			} else {
				text = text.concat(" ()");
			}

			panel.coefField.resetText(text);
		}

		{
			text = Messages.getString("LEX_Imperv_L");

			if ((panel.element != null) && panel.element.isAvailable()) {
				text = text.concat(" (" + panel.element.getImperviousParam().getUnits() + ")");
			} else {
				text = text.concat(" ()");
			}

			panel.imperviousField.resetText(text);
		}

		// Invalidating before validate makes the layout recompute for the new label widths before
		// repaint.
		panel.invalidate();
		panel.validate();
		panel.repaint();
	}
}
