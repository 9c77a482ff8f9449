package hms.gui.basin;

import hms.Messages;

/**
 * <p>
 * Select a value in the gage combo on the swing event dispatch thread.
 * </p>
 */
class ApplyGageTask implements Runnable
{

	final String text;
	final GageReleasePanel owner;

	ApplyGageTask( GageReleasePanel owner, String text )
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
		// Null and empty names both select None.
		if ( this.text != null && this.text.length() > 0 )
		{
			owner.gageBox.setSelectedItem( this.text );
			owner.gageBox.setOriginalValue( this.text );
			// If the name does not end up selected after trying it, None becomes both the selection and
			// the original value.
			if ( !this.text.equals( owner.gageBox.getSelectedItem() ) )
			{
				owner.gageBox.setSelectedItem( Messages.getText( "RGR_Gage_None" ) );
				owner.gageBox.setOriginalValue( Messages.getText( "RGR_Gage_None" ) );
			}
		}
		else
		{
			owner.gageBox.setSelectedItem( Messages.getText( "RGR_Gage_None" ) );
			owner.gageBox.setOriginalValue( Messages.getText( "RGR_Gage_None" ) );
		}
	}

}
