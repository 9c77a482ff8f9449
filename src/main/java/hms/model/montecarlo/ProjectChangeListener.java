/*
 * Observes an AnalysisRunner passed to the base observer and sets the owning EventSimulation's
 * finished flag when the runner calls onFinished.
 */
package hms.model.montecarlo;

import hms.model.project.AnalysisObserverBase;
import hms.model.project.AnalysisRunner;

class ProjectChangeListener extends AnalysisObserverBase
{
	final EventSimulation owner;
	ProjectChangeListener( EventSimulation owner, AnalysisRunner project )
	{
		super( project );
		this.owner = owner;
	}
	@Override
	public void onFinished()
	{
		owner.finished.set( true );
	}
}
