/*
 * On the Swing event thread, trims the diversion panel back to its 24 fixed components (eight rows
 * of three) and re-adds the three-cell sediment row when the basin has sediment enabled.
 */
package hms.gui.basin;

/**
 * Rebuild the component list by adding back the components that were
 * removed.
 */
class
ComponentRefresher
implements Runnable
{
final DiversionPanel panel;

ComponentRefresher(final DiversionPanel panel)
{
	super();
	this.panel = panel;
}

@Override
public
void run()
{
	if (this.panel.disposed)
	{
		return;
	}

	int nCom = this.panel.getComponentCount();
	if (nCom > 24)
	{
		for (int index = nCom; index > 24; index--)
		{
			this.panel.remove(24);
		}
	}

	if (this.panel.basin.isSedimentEnabled())
	{
		this.panel.add(this.panel.sedimentMethodLabel);
		this.panel.add(this.panel.sedimentMethodBox);
		this.panel.add(this.panel.hiddenButton);
	}

	this.panel.invalidate();
	this.panel.validate();
	this.panel.repaint();
}
}
