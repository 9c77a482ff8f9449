/*
 * Event-queue task that sets the editor's name label text unless the editor has been disposed.
 */
package hms.gui.basin;

class NoteTextUpdater implements Runnable
{
	final String text;
	final BasinElementEditor owner;

	NoteTextUpdater (BasinElementEditor owner, String text)
	{
		this.owner = owner;
		this.text = text;
	}
	@Override
	public void run ()
	{
		if (owner.disposed)
			return;
		owner.nameLabel.setText (text);
	}
}
