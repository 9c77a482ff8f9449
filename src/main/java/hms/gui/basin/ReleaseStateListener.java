package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.hydraulics.HeadDischargePumpListener;

/**
 * Listens to the release structure in the basin model, to refresh the elements of the editor that display structure
 * properties.
 */
class ReleaseStateListener extends HeadDischargePumpListener
{

	/**
	 * This field is nulled in dispose. Each callback then throws a NullPointerException, which is
	 * caught, so late model events are ignored.
	 */
	private ReleaseEditorPanel target;
	final ReleaseEditorPanel owner;

	/**
	 * The owner and target are kept separately. All refresh calls go to the target.
	 */
	public ReleaseStateListener( ReleaseEditorPanel owner, ReleaseEditorPanel target, HeadDischargePump element )
	{
		super( element );
		this.owner = owner;
		this.target = target;
	}

	/**
	 * Releases the structure element listened to.
	 */
	@Override
	public void detach()
	{
		// Detaches from the pump element before dropping the target. After this, no refresh
		// reaches the panel.
		super.detach();
		this.target = null;
	}

	@Override
	public void onStateChange( boolean enabled )
	{
		// Swallowing the NullPointerException here is what turns a callback after dispose into a
		// no-op. The same pattern repeats in every handler below.
		try
		{
			this.target.refreshDirection();
		}
		catch ( NullPointerException e )
		{
			// happens when disposed.
		}
	}

	@Override
	public void onIntakeElevationChanged( @SuppressWarnings ( "unused" ) ParameterValue parameter )
	{
		try
		{
			this.target.refreshIntakeElevation();
		}
		catch ( NullPointerException e )
		{
			// happens when disposed.
		}
	}

	@Override
	public void onDischargeElevationChanged( @SuppressWarnings ( "unused" ) ParameterValue parameter )
	{
		try
		{
			this.target.refreshDischargeElevation();
		}
		catch ( NullPointerException e )
		{
			// happens when disposed.
		}
	}

	@Override
	public void onSwitchOnElevationChanged( @SuppressWarnings ( "unused" ) ParameterValue parameter )
	{
		try
		{
			this.target.refreshSwitchOnElevation();
		}
		catch ( NullPointerException e )
		{
			// happens when disposed.
		}
	}

	@Override
	public void onSwitchOffElevationChanged( @SuppressWarnings ( "unused" ) ParameterValue parameter )
	{
		try
		{
			this.target.refreshSwitchOffElevation();
		}
		catch ( NullPointerException e )
		{
			// happens when disposed.
		}
	}

	@Override
	public void onMinimumRunTimeChanged( @SuppressWarnings ( "unused" ) ParameterValue parameter )
	{
		try
		{
			this.target.refreshMinimumRun();
		}
		catch ( NullPointerException e )
		{
			// happens when disposed.
		}
	}

	@Override
	public void onMinimumRestTimeChanged( @SuppressWarnings ( "unused" ) ParameterValue parameter )
	{
		try
		{
			this.target.refreshMinimumRest();
		}
		catch ( NullPointerException e )
		{
			// happens when disposed.
		}
	}

	@Override
	public void onNumberOfPumpsChanged( @SuppressWarnings ( "unused" ) ParameterValue parameter )
	{
		try
		{
			this.target.refreshNumberOfPumps();
		}
		catch ( NullPointerException e )
		{
			// happens when disposed.
		}
	}

	@Override
	public void onHeadLossChanged( @SuppressWarnings ( "unused" ) ParameterValue parameter )
	{
		try
		{
			this.target.refreshHeadLoss();
		}
		catch ( NullPointerException e )
		{
			// happens when disposed.
		}
	}

	/**
	 * The changed table's name is ignored, and the table is rebuilt asynchronously.
	 */
	@Override
	public void onTableChanged( @SuppressWarnings ( "unused" ) String name )
	{
		try
		{
			this.target.rebuildTable( false );
		}
		catch ( NullPointerException e )
		{
			// happens when disposed.
		}
	}

}
