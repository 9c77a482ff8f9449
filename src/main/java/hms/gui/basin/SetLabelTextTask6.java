/*
 * Sets the text of the head loss field to the given string, unless the editor is already disposed.
 */
package hms.gui.basin;

class SetLabelTextTask6 implements Runnable
{

	final String text;
	final ReleaseEditorPanel owner;
	 
	SetLabelTextTask6( ReleaseEditorPanel owner, String text )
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

		owner.headLossField.setText( this.text );
	}

}
