package hms.gui.basin;

import hms.Messages;

/**
 * <p>
 * Select a value in the direction combo on the swing event dispatch thread.
 * </p>
 */
class SelectDirectionTask implements Runnable
{

	final boolean mainDirection;
	final ReleaseEditorPanel owner;

	/**
	 * Creates an instance with the given parameters.
	 * 
	 * @param mainDirection select the main or auxillary value?
	 */
	SelectDirectionTask( ReleaseEditorPanel owner, boolean mainDirection )
	{
		this.owner = owner;
		this.mainDirection = mainDirection;
	}

	/**
	 * Selects the main or auxillary value in the direction combo.
	 */
	@Override
	public void run()
	{
		if ( owner.disposed )
		{
			return;
		}
		else if ( this.mainDirection )
		{
			// The selection must be the exact localized text used for the combo's items, or
			// nothing will match.
			owner.directionCombo.setSelectedItem( Messages.getText( "RHD_DirectionMain" ) );
			// The original value is set to the same text as the selection, so the loaded choice
			// becomes the combo's reference value.
			owner.directionCombo.setOriginalValue( Messages.getText( "RHD_DirectionMain" ) );
		}
		else
		{
			owner.directionCombo.setSelectedItem( Messages.getText( "RHD_DirectionAuxillary" ) );
			owner.directionCombo.setOriginalValue( Messages.getText( "RHD_DirectionAuxillary" ) );
		}
	}

}
