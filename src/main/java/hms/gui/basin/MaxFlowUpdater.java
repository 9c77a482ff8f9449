package hms.gui.basin;

/**
 * Sets the maximum volume field on the event thread.
 */
class
MaxFlowUpdater
implements Runnable
{
final String value;
final DiversionPanel panel;

MaxFlowUpdater(final DiversionPanel panel, final String value)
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

	this.panel.maxVolumeField.setValue(this.value);
}
}
