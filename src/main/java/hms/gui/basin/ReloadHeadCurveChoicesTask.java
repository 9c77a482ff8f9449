/*
 * Rebuilds the head curve choices of a release editor on the event dispatch thread. It lists every
 * stage / flow table in the project's paired data container by pattern name. The names are sorted
 * with the shared collator, and the None entry is put first. The previous selection and original
 * value are restored where possible, and then the editor's enabled state is refreshed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * <p>
 * Reloads the head curve combo choices on the swing event dispatch thread.
 * </p>
 */
class ReloadHeadCurveChoicesTask implements Runnable
{

	final ReleaseEditorPanel owner;
	
	/**
	 * Create a new instance.
	 */
	ReloadHeadCurveChoicesTask( ReleaseEditorPanel owner )
	{
		this.owner = owner;
	}

	/**
	 * <p>
	 * Reloads the list of stage / flow table choices for the head curve combo box.
	 * </p>
	 */
	@Override
	public void run()
	{
		if ( owner.disposed )
		{
			return;
		}
		// Read before the model is replaced, so that they can be put back after setModel.
		String current = (String) owner.headCurveCombo.getSelectedItem();
		String origin = owner.headCurveCombo.getOriginalValue();
		List<hms.model.data.PairedData> tables = ProjectDataRegistry.getPairedDataContainer().getDataOfType( PairedDataType.STAGE_FLOW_TABLE );
		Vector<String> heads = new Vector<String>( tables.size() );
		for ( int i = 0; i < tables.size(); i++ )
		{
			// Each table is cast to DataObserver so that its pattern name can serve as the combo
			// entry.
			heads.add( ( ( hms.model.data.DataObserver ) tables.get( i ) ).getPatternName() );
		}
		Collections.sort( heads, DataUtil.getCollator() );
		// Inserted after sorting, so None always sits at index 0 and the combo is never empty.
		heads.add( 0, Messages.getText( "RHD_HeadCurve_None" ) );
		owner.headCurveCombo.setModel( new DefaultComboBoxModel<String>( heads ) );
		if ( current != null && current.length() > 0 )
		{
			owner.headCurveCombo.setSelectedItem( current );
			// No selection after trying the old name makes None both the selection and the
			// original value.
			if ( owner.headCurveCombo.getSelectedItem() == null )
			{
				owner.headCurveCombo.setSelectedItem( Messages.getText( "RHD_HeadCurve_None" ) );
				owner.headCurveCombo.setOriginalValue( Messages.getText( "RHD_HeadCurve_None" ) );
			}
		}
		else
		{
			owner.headCurveCombo.setSelectedItem( Messages.getText( "RHD_HeadCurve_None" ) );
			owner.headCurveCombo.setOriginalValue( Messages.getText( "RHD_HeadCurve_None" ) );
		}
		// A non-empty original value saved before the reload wins over any None original value set
		// above.
		if ( origin != null && origin.length() > 0 )
		{
			owner.headCurveCombo.setOriginalValue( origin );
		}
		owner.updateEnabledState( true );
	}

}
