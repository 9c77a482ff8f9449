package hms.gui.basin;

/**
 * Sets the display label text on the event dispatch thread.
 */
class SetDisplayTextTask implements Runnable
{

	final String text;
	final ReleaseEditorPanel owner;

	/**
	 * <p>
	 * Set the displayed text to the given value in the display label on the swing event dispatch thread.
	 * </p>
	 */
	SetDisplayTextTask( ReleaseEditorPanel owner, String text )
	{
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run()
	{
		// Updates queued before disposal are dropped here.
		if ( owner.disposed )
		{
			return;
		}

		owner.displayLabel.setText( this.text );
	}

}
