/*
 * Rebuilds the flow gage choices of a gage release panel on the event dispatch thread, keeping the
 * current selection and the original value where possible. Gage names come from the registry, are
 * sorted with the shared collator, and get the None entry put first. After the rebuild, the
 * panel's enabled state is recomputed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * <p>
 * Reloads the gage choices combo on the swing event dispatch thread.
 * </p>
 */
@SuppressWarnings ( "null" )
class ReloadGageChoicesTask implements Runnable
{

	final GageReleasePanel owner;

	/**
	 * Create a new instance.
	 */
	ReloadGageChoicesTask( GageReleasePanel owner )
	{
		this.owner = owner;
	}

	/**
	 * <p>
	 * Reloads the list of gage choices for the gage choice combo box.
	 * </p>
	 */
	@Override
	public void run()
	{
		if ( owner.disposed )
		{
			return;
		}
		// Both values are read before setModel replaces the model, so that they can be restored
		// afterwards.
		String current = (String) owner.gageBox.getSelectedItem();
		String origin = owner.gageBox.getOriginalValue();
		List<DataEntry> gages = ProjectDataRegistry.getGageData().getGageList( GageType.FLOW_GAGE );
		Vector<String> gageNames = new Vector<String>();
		int countGages = gages.size();
		for ( int i = 0; i < countGages; i++ )
		{
			DataEntry gage = gages.get( i );
			gageNames.add( gage.getName() );
		}
		Collections.sort( gageNames, DataUtil.getCollator() );
		// None goes in after sorting, so it is always at index 0 and the list is never empty.
		gageNames.add( 0, Messages.getText( "RGR_Gage_None" ) );
		owner.gageBox.setModel( new DefaultComboBoxModel<String>( gageNames ) );
		if ( current != null && current.length() > 0 )
		{
			owner.gageBox.setSelectedItem( current );
			// If the combo reports no selection after trying the old name, None is selected and
			// becomes the original value.
			if ( owner.gageBox.getSelectedItem() == null )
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
		// A non-empty original value read before the reload is restored last and overrides any
		// None original value set above.
		if ( origin != null && origin.length() > 0 )
		{
			owner.gageBox.setOriginalValue( origin );
		}
		// With savePermitted true, a list of fewer than two entries (None alone) leaves the gage
		// box and chooser button disabled.
		owner.updateEnabledState( true );
	}

}
