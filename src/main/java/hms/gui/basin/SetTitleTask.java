package hms.gui.basin;

/**
 * <p>
 * Sets the text of the non-level coefficient field in the editor on the swing event dispatch thread.
 * </p>
 */
class SetTitleTask implements Runnable
{

	final String text;
	final DamTopEditor owner;

	/**
	 * Creates a task with the given text.
	 * 
	 * @param text the text to set in the editor.
	 */
	SetTitleTask( DamTopEditor owner, String text )
	{
		this.owner = owner;
		this.text = text;
	}

	/**
	 * Sets the text of the non-level coefficient field in the editor on the swing event dispatch thread.
	 */
	@Override
	public void run()
	{
		// Text queued before disposal is dropped. Only the non-level coefficient field is written.
		if ( owner.disposed )
		{
			return;
		}
		owner.nonLevelCoefField.setText( this.text );
	}

}
