package hms.model.met.evap;

import hms.model.met.GageChangeListener;
import hms.model.met.SubbasinMet;

/**
 * Listens for gage changes on the temperature or solar radiation methods being used by the
 * {@link MetDrynessRecord}
 * 
 *
 */
class PriestleyTaylorListener extends GageChangeListener {

	
	private MetDrynessRecord owner; ///< The owning object
	
	public PriestleyTaylorListener(SubbasinMet sub, MetDrynessRecord owner) {
		super(sub);
		this.owner = owner;
	}
	
	@Override
	public void detach() {
		// owner is cleared on detach, so forwardGage is only valid while attached.
		owner = null;
		super.detach();
	}
	
	@Override
	public void forwardGage(String newGageName) {
		owner.notifyGage(newGageName);
	}

}
