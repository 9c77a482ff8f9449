/*
 * Forwards changes in a paired data container to a release editor so that it refreshes its flow
 * table. The add, remove and rename callbacks react only when the affected data is a stage / flow
 * table and the target is still set. refresh() clears the target, so every callback after it does
 * nothing.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Listener to paired data changes for the stage / flow tables.
 */
class FlowTableListener extends PairedDataListener
{

	/**
	 * Cleared by refresh(); each callback tests it before calling the editor.
	 */
	protected ReleaseEditorPanel target;
	final ReleaseEditorPanel owner;

	public FlowTableListener( ReleaseEditorPanel owner, ReleaseEditorPanel target, PairedDataContainer2 source )
	{
		super( source );
		this.owner = owner;
		this.target = target;
	}

	/**
	 * Disconnect from the model and editor.
	 */
	@Override
	public void refresh()
	{
		// The target is cleared only after the superclass refresh has run.
		super.refresh();
		this.target = null;
	}

	/**
	 * New paired data added.
	 */
	@Override
	public void onPairedDataAdded( PairedData added )
	{
		try
		{
			// Other paired data types are ignored, and a NullPointerException raised here is
			// swallowed as a sign that the editor was disposed.
			if ( added.getType().equals( PairedDataType.STAGE_FLOW_TABLE ) && this.target != null )
			{
				this.target.refreshFlowTable();
			}
		}
		catch ( NullPointerException e )
		{
			// disposed
		}
	}

	/**
	 * Paired data removed.
	 */
	@Override
	public void onPairedDataRemoved( PairedData removed )
	{
		try
		{
			if ( removed.getType().equals( PairedDataType.STAGE_FLOW_TABLE ) && this.target != null )
			{
				this.target.refreshFlowTable();
			}
		}
		catch ( NullPointerException e )
		{
			// disposed
		}
	}

	/**
	 * Paired data renamed.
	 */
	@Override
	public void onPairedDataRenamed( @SuppressWarnings ( "unused" ) String oldName, PairedData renamed )
	{
		try
		{
			if ( renamed.getType().equals( PairedDataType.STAGE_FLOW_TABLE ) && this.target != null )
			{
				this.target.refreshFlowTable();
			}
		}
		catch ( NullPointerException e )
		{
			// already disposed
		}
	}

}
