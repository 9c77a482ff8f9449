/*
 * Event-thread task that shows the given text in the element name label, unless the panel is
 * already disposed.
 */
package hms.gui.basin;

class ElementNameUpdater implements Runnable
{
    final FlowGagePanel owner;

	final String text;

	ElementNameUpdater(FlowGagePanel owner, String text)
	{
		this.owner = owner;
		this.text = text;
	}
	
	@Override
	public void run()
	{
	    if(owner.disposed) return;
	    owner.elementNameLabel.setText(text);
	}
}
