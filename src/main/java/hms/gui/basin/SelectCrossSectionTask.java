package hms.gui.basin;

import hms.Messages;

/**
 * Selects a cross section in the editor's combo on the event dispatch thread, with None as the
 * fallback.
 */
class SelectCrossSectionTask implements Runnable
{

	final String text;
	final DamTopEditor owner;

	/**
	 * Creates a task to set the currently selected cross section.
	 * 
	 * @param text the name of the cross section to select.
	 */
	SelectCrossSectionTask( DamTopEditor owner, String text )
	{
		this.owner = owner;
		this.text = text;
	}

	/**
	 * Sets the given cross section name, or none, as the selected cross section on the event dispatch thread.
	 */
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
			owner.xsectCombo.setSelectedItem( this.text );
			owner.xsectCombo.setOriginalValue( this.text );
			// If nothing is selected after trying the name, None is used as both the selection and
			// the original value.
			if ( owner.xsectCombo.getSelectedItem() == null )
			{
				owner.xsectCombo.setSelectedItem( Messages.getText( "RNO_Xsect_None" ) );
				owner.xsectCombo.setOriginalValue( Messages.getText( "RNO_Xsect_None" ) );
			}
		}
		else
		{
			owner.xsectCombo.setSelectedItem( Messages.getText( "RNO_Xsect_None" ) );
			owner.xsectCombo.setOriginalValue( Messages.getText( "RNO_Xsect_None" ) );
		}
	}

}
