/*
 * Runnable that, when run on any thread it is handed to, asks the owning results panel to reload
 * its execute time.
 */
package hms.gui.results;

class GraphRefreshTask implements Runnable
{

	final UncertParamResultsPanel owner;
	
	GraphRefreshTask(UncertParamResultsPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		owner.reloadExecuteTime();
	}


}
