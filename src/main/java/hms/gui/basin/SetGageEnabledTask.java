package hms.gui.basin;

/**
 * <p>
 * Changes the enabled state on the swing event dispatch thread.
 * </p>
 */
class SetGageEnabledTask implements Runnable
{

	final boolean enabled;
	final GageReleasePanel owner;

	/**
	 * Creates an instance using the given indication of whether saving is permitted.
	 */
	SetGageEnabledTask( GageReleasePanel owner, boolean enabled )
	{
		this.owner = owner;
		this.enabled = enabled;
	}

	/**
	 * Enables or disables editor components based on whether saving is permitted.
	 */
	@Override
	public void run()
	{
		if ( this.enabled )
		{
			// The release method box stays disabled whatever the flag is.
			owner.releaseMethodBox.setEnabled( false );
			if ( owner.gageElement != null )
			{
				// With only the None entry in the list, there is nothing to choose, so the combo
				// and chooser stay disabled.
				if ( owner.gageBox.getModel().getSize() < 2 )
				{
					owner.gageBox.setEnabled( false );
					owner.gageChooserButton.setEnabled( false );
				}
				else
				{
					owner.gageBox.setEnabled( true );
					owner.gageChooserButton.setEnabled( true );
				}
			}
		}
		else
		{
			owner.releaseMethodBox.setEnabled( false );
			if ( owner.gageElement != null )
			{
				owner.gageBox.setEnabled( false );
				owner.gageChooserButton.setEnabled( false );
			}
		}
	}

}
