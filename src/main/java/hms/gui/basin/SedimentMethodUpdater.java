package hms.gui.basin;

/**
 * Applies the selected sediment method on the event thread.
 */
class
SedimentMethodUpdater
implements Runnable
{
final DiversionPanel panel;

SedimentMethodUpdater(final DiversionPanel panel)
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

	// The result is ignored; the call only applies or reverts the choice, with its confirmation.
	this.panel.getSedimentMethod();
}
}
