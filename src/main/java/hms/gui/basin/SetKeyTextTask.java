/*
 * Sets the text of the intake elevation field to the given string, unless the editor is already
 * disposed.
 */
package hms.gui.basin;

class SetKeyTextTask implements Runnable
{

	final String text;
	final ReleaseEditorPanel owner;
	
	SetKeyTextTask( ReleaseEditorPanel owner, String text )
	{
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run()
	{
		if ( owner.disposed )
		{
			return;
		}

		owner.intakeElevationField.setText( this.text );
	}

}
