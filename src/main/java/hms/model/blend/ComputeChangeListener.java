/*
 * Keeps one forecast in step with project data notifications: when the current compute
 * specification is the forecast's own run (same type, collator-equal name), only its last
 * execution is cleared, and any other change reloads its DSS records and clears its basin cache.
 * Notifications whose posting class is Forecast are ignored.
 */
package hms.model.blend;

import hms.model.data.DataChangeListener;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;

class ComputeChangeListener extends DataChangeListener {

	private Forecast forecast;

	public ComputeChangeListener( Forecast forecast )
	{
		this.forecast = forecast;
	}

	@Override
	public void unregister()
	{
		super.unregister();

		// After this, any later notification throws a NullPointerException on forecast, which the
		// handlers catch and drop.
		this.forecast = null;
	}

	@Override
	public void onComputeSpecification( ComputeSpecification comp, Class<?> c )
	{
		try  {
				// Ignore notifications posted by a forecast.
				if ( c.equals( Forecast.class ) )
					return;
				
				// A null spec falls to the else branch, so it too triggers a reload.
				if ( comp != null && comp.getType().equals( forecast.getType() ) )
				{
					if ( DataUtil.getCollator().equals( comp.getName(), forecast.getRunName() ) )
					{
						forecast.clearLastExecution();
					}

					else
					{
						forecast.loadDssRecords( false );
						forecast.clearBasinCache();
					}
				}

				else
				{
					forecast.loadDssRecords( false );
					forecast.clearBasinCache();
				}
			}
			
			catch ( NullPointerException x)  {
				// Ignored.
			}

	}

	@Override
	public void onNamedDataChanged( String name, Class<?> c )
	{
		try  {
				// Ignore notifications posted by a forecast.
				if ( c.equals( Forecast.class ) )
					return;
				
				// Unlike the spec handler, this one fetches the spec from the registry, and a
				// match also records the changed name as the current compute name.
				ComputeSpecification comp = ProjectDataRegistry.getComputeSpec();

				if ( comp != null && comp.getType().equals( forecast.getType() ) )
				{
					if ( DataUtil.getCollator().equals( comp.getName(), forecast.getRunName() ) )
					{
						forecast.clearLastExecution();
						forecast.setCurrentComputeName( name );
					}

					else
					{
						forecast.loadDssRecords( false );
						forecast.clearBasinCache();
					}
				}

				else
				{
					forecast.loadDssRecords( false );
					forecast.clearBasinCache();
				}
			}
	
			catch ( NullPointerException x)  {
				// Ignored.
			}

	}

}
