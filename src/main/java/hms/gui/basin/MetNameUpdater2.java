/*
 * Event-thread task that shows the met model name in the panel's label, unless the panel is
 * disposed.
 */
package hms.gui.basin;

class MetNameUpdater2 implements Runnable
{
    final MetEtGagesPanel owner;

	final String metName;

	MetNameUpdater2(MetEtGagesPanel owner, String metName)
	{
		this.owner = owner;
		this.metName = metName;
	}
	
	@Override
	public void run()
	{
	    if(owner.disposed) return;
	    owner.nameLabel.setText(metName);
	}
}
