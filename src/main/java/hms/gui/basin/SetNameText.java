package hms.gui.basin;

/** Runnable to set element name from
 * asynchronous event, skipped once the panel
 * has been disposed.
 */
class SetNameText
	implements java.lang.Runnable
{
	final String text;
	final LinearReservoirPanel panel;
	SetNameText( LinearReservoirPanel panel, String text )
	{
		this.panel = panel;
		this.text = text;
	}
	public void run()
	{
		// This is checked on each run, because the task can be queued before disposal and run
		// after it.
		if (this.panel.disposed)
			return;
		
			this.panel.elementName.setText( this.text );
    }
}
