package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;

import javax.swing.SwingUtilities;

/**
 * Updates the panel when the name of the watched element changes.
 */
class
ElementNameListener2
extends BasinListenerAdapter2
{
final BasinPanel2 panel;

/**
 * The panel's nameValue label must exist before any label event arrives.
 */
ElementNameListener2(final BasinPanel2 panel, final Subbasin element)
{
	super(element);
	this.panel = panel;
}

@Override
public
void onPropertyChanged(final String previous, final String current)
{
	// Only the new label is shown; the previous one is ignored. The update runs on the event
	// thread.
	SwingUtilities.invokeLater(() -> panel.nameValue.setText(current));
}
}
