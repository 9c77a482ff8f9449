package hms.gui.basin;

/**
 * Sets the maximum flow field on the event thread.
 */
class
MaxLoadUpdater
implements Runnable
{
final String value;
final DiversionPanel panel;

MaxLoadUpdater(final DiversionPanel panel, final String value)
{
	super();
	this.panel = panel;
	this.value = value;
}

@Override
public
void run()
{
	// The panel may have been disposed after this update was queued.
	if (this.panel.disposed)
	{
		return;
	}

	this.panel.maxFlowField.setValue(this.value);
}
}
