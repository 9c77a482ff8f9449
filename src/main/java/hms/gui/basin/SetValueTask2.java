package hms.gui.basin;

/**
 * <p>
 * Sets the value of the spinner on the swing event dispatch thread.
 * </p>
 */
class SetValueTask2 implements Runnable
{

	final Integer value;
	final ReleaseEditorPanel owner;

	SetValueTask2( ReleaseEditorPanel owner, final Integer value )
	{
		this.owner = owner;
		this.value = value;
	}

	@Override
	public void run()
	{
		if ( owner.disposed )
		{
			return;
		}
		// The Integer goes to setValue first. An IllegalArgumentException from setIntValue is
		// ignored, which leaves the value from setValue in place.
		owner.spinner.setValue( this.value );
		try
		{
			owner.spinner.setIntValue( this.value.intValue() );
		}
		catch ( IllegalArgumentException e )
		{
		}
	}

}
