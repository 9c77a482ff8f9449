/*
 * Forwards add and remove events from the depth-area analysis manager to the result manager. An
 * added analysis gets watched; a removed one gets a final update notice and then loses its
 * watcher. After detach the manager reference is null, so later events end in the caught
 * NullPointerException and do nothing.
 */
package hms.cache;

import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaManager;
import hms.model.project.ComputeType;

class DepthAreaCacheListener extends hms.model.analysis.DepthAreaListener {

	final DepthAreaResultManager owner;
	private DepthAreaResultManager manager;
	
	public DepthAreaCacheListener(DepthAreaResultManager owner, DepthAreaManager mm, DepthAreaResultManager ser) {
		super(mm);
		this.owner = owner;
		manager = ser;
	}

	@Override
	public void detach() {
		super.detach();
		manager = null;
	}

	@Override
	public void analysisAdded(DepthAreaAnalysis mr) {
		try{
			manager.watchElement(mr);
		}catch(NullPointerException npe){
			// listener already disposed
		}
	}

	@Override
	public void analysisRemoved(DepthAreaAnalysis mr) {
		try{
			manager.notifyElementUpdate(mr);
			manager.removeWatcher(ComputeType.DEPTH_AREA, mr.getName());
		}catch(NullPointerException npe){
			// listener already disposed
		}
	}
}
