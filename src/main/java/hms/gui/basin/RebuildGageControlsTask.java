package hms.gui.basin;

/**
 * <p>
 * Rebuild the display on the swing event dispatch thread.
 * </p>
 * <p>
 * Removes the components after the first nine and adds the gage controls again.
 * </p>
 */
class RebuildGageControlsTask implements Runnable
{

	final GageReleasePanel owner;

	RebuildGageControlsTask( GageReleasePanel owner )
	{
		this.owner = owner;
	}

	/**
	 * Remove the gage controls if present. Add new controls.
	 */
	@Override
	public void run()
	{
		// A rebuild queued before disposal does nothing.
		if ( owner.disposed )
		{
			return;
		}

		int countControls = owner.getComponentCount();
		// Only components after the fixed nine are removed. For example, 12 components means 3
		// removals at index 9.
		if ( countControls > 9 )
		{
			for ( int i = countControls; i > 9; i-- )
			{
				owner.remove( 9 );
			}
		}
		if ( owner.gageElement != null )
		{
			owner.add( owner.gageLabel );
			owner.add( owner.gageBox );
			owner.add( owner.gageChooserButton );
		}
		// The enabled state is refreshed after re-adding, since the gage controls may be new.
		owner.updateEnabledState( true );
		owner.invalidate();
		owner.validate();
		owner.repaint();
	}

}
