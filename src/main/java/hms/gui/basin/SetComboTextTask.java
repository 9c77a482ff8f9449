package hms.gui.basin;

/**
 * <p>
 * Sets the text of the value field to the given text on the swing event dispatch thread.
 * </p>
 */
class SetComboTextTask implements Runnable
{

	final String text;
	final ReleaseEditorPanel owner;
	
	SetComboTextTask( ReleaseEditorPanel owner , String text )
	{
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run()
	{
		// Updates that arrive after the owner is disposed are dropped.
		if ( owner.disposed )
		{
			return;
		}

		owner.dischargeElevationField.setText( this.text );
	}

}
