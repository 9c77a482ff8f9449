/*
 * Keeps a basin panel's basin-name label matching the watched basin model by posting each new name
 * to the Swing event thread.
 */
package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

import javax.swing.SwingUtilities;

/**
 * Updates basin panels for name changes.
 */
class
BasinNameListener3
extends BasinListenerAdapter3
{
final BasinPanel2 panel;

BasinNameListener3(final BasinPanel2 panel, BasinModel2 basin)
{
	super(basin);
	this.panel  = panel;
}

@Override
public
void onNameChanged(final String name)
{
	SwingUtilities.invokeLater(() -> panel.basinNameValue.setText(name));
}
}
