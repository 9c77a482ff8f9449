package hms.model.met.evap;

import hms.model.met.MetListener3;
import hms.model.met.SubbasinMet;

/**
 * Listens for gage changes on the temperature or solar radiation methods being used by the
 * {@link MetDrynessRecord}
 * 
 *
 */
class PriestleyTaylorListener implements MetListener3 {

	
	private MetDrynessRecord owner; ///< The owning object
	/** The subbasin listened to; null once detached. */
	private SubbasinMet sub;
	
	public PriestleyTaylorListener(SubbasinMet sub, MetDrynessRecord owner) {
		this.sub = sub;
		sub.addListener(this);
		this.owner = owner;
	}
	
	public void detach() {
		// owner is cleared on detach, so forwardGage is only valid while attached.
		owner = null;
		if (sub != null) {
			sub.removeListener(this);
			sub = null;
		}
	}
	
	public void forwardGage(String newGageName) {
		owner.notifyGage(newGageName);
	}

	@Override
	public void release() {
		detach();
	}

	/** A gage of the subbasin was renamed (MetComponent.updateGageName). */
	@Override
	public void sourceChanged(String part) {
		forwardGage(part);
	}

	@Override
	public void valueChanged(String part) {
	}

	@Override
	public void titleChanged(String part) {
	}

	@Override
	public void seriesChanged(String part) {
	}

	@Override
	public void noteChanged(String part) {
	}

}
