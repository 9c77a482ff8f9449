/*
 * Forwards renames of the met component to the GageNameModel, which fires a "name" property
 * change.
 */
package hms.gui.basin;

import hms.model.met.MetComponent2;
import hms.model.met.MetListener;

class GageNameObserver extends MetListener {
	
	final GageNameModel owner;
	
	GageNameObserver(GageNameModel q, MetComponent2 s) {
		super (s);
		owner = q;
	}
	
	
	@Override  
	public void onNameChanged(String newName) {
		owner.setName(newName);
	}
}
