/*
 * Switches the five value fields of an ExponentialLossPanel together. They are either all enabled
 * and opaque or all disabled and not opaque.
 */
package hms.gui.basin;

class FieldsEnabler implements Runnable {

	final boolean enabled;
	final ExponentialLossPanel panel;

	FieldsEnabler(ExponentialLossPanel panel, boolean enabled) {
		this.panel = panel;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		// All three conditions are needed to enable the fields. For example, enabled true with a
		// null element still disables every field.
		if ((panel.element != null) && panel.element.isAvailable() && enabled) {
			panel.coefValue.setEnabled(true);
			panel.coefValue.setOpaque(true);
			panel.rangeValue.setEnabled(true);
			panel.rangeValue.setOpaque(true);
			panel.exponentValue.setEnabled(true);
			panel.exponentValue.setOpaque(true);
			panel.ratioValue.setEnabled(true);
			panel.ratioValue.setOpaque(true);
			panel.imperviousValue.setEnabled(true);
			panel.imperviousValue.setOpaque(true);
		} else {
			panel.coefValue.setEnabled(false);
			panel.coefValue.setOpaque(false);
			panel.rangeValue.setEnabled(false);
			panel.rangeValue.setOpaque(false);
			panel.exponentValue.setEnabled(false);
			panel.exponentValue.setOpaque(false);
			panel.ratioValue.setEnabled(false);
			panel.ratioValue.setOpaque(false);
			panel.imperviousValue.setEnabled(false);
			panel.imperviousValue.setOpaque(false);
		}
	}
}
